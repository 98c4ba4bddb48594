package cn.valnevel.app;

/**
 * The story texts. pages: the story dialogs shown in play, by index (0-4 stage 0, 5-7 and 10-11 at
 * the start of stages 1-3, 5 and 6, 8-9 the flying tutorial, 12-14 after the bosses of stages 6,
 * 7 and 8). storyPages: the chapter pages shown after stages 0, 4 and 8. A '|' breaks the line.
 */
public final class TextData {
    /**
     * Entries are looked up by index. Inserting or removing one shifts every later dialog, and the
     * story indexes the tests wait for would shift with them.
     */
    public static final String[] pages = {
        "佩恩：敌军占领了小镇，我得一路向北杀出去。",
        "佩恩：右边的房子里有埋伏，小心。",
        "佩恩：打爆油桶，也许能找到补给。",
        "佩恩：按*键投掷手雷，对付成群的敌人。",
        "佩恩：总算冲出了小镇。",
        "佩恩：前哨守卫森严，清理干净再前进。",
        "佩恩：这个镇子到处是敌人的火力点。",
        "佩恩：前面就是敌军营地，机场应该在附近。",
        "飞行教学：分别按上、下、左、右键，熟悉飞行器的操控。",
        "佩恩：操控没问题了，出发穿越海峡！",
        "佩恩：敌军头目逃跑了，开坦克追上去！",
        "佩恩：穿过这片丛林，就能接近敌军基地。",
        "佩恩：丛林守卫已被击毁，继续前进。",
        "佩恩：目标就在前方，准备最后一战。",
        "佩恩：贼穴已被捣毁，任务完成！",
    };

    /**
     * One entry for each chapter page, in the order given above; each uses '|' line breaks.
     */
    public static final String[] storyPages = {
        "第一章|佩恩逃出了被占领的小镇。敌军的前哨就在北方，他必须找到交通工具，继续追查敌军头目的下落。",
        "第二章|飞越海峡之后，佩恩在对岸发现了敌军的车队。头目就在其中，一场追击战开始了。",
        "尾声|敌军的巢穴化为灰烬，头目再也无法作恶。佩恩望着升起的太阳，踏上了归途。",
    };
}
