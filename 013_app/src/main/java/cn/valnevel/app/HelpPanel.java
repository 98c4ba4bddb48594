/*
 * Lays out one fixed rules text in a panel inset 10 pixels. The text is wrapped lazily on first
 * use into line start offsets, and the static page index picks which block of linesPerPage lines
 * paint shows, with a page counter drawn at the bottom right. keyPressed keeps page between 0 and
 * the page count minus 1, and because page is static every panel shares it and it keeps its value.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The rules pages of the help menu: the rules text wrapped to the panel and split into pages.
 * Up/left (or 2/4) turns back a page, down/right (or 8/6) turns forward.
 */
public final class HelpPanel {
    public static int page;
    private static final String RULES = "在7x8的棋盘上找出两个相同的图案,"
            + "如果它们之间能用不超过两个拐弯的连线连起来,就可以把它们消去。"
            + "连线只能经过空格或棋盘外沿。"
            + "在时间用完之前消去全部图案即可过关,剩余时间会变成积分。"
            + "连续消去能得到连击奖励并延长时间。"
            + "每三关可以挑战一位新人物。"
            + "积分可以在道具商店购买道具:炸弹自动消去3组图案,重列打乱剩余图案,"
            + "提示显示一组可消去的图案,时间道具延长游戏时间。"
            + "每种道具每局最多购买3次。"
            + "计分:每消去一组图案得2分;连击结束时得到连击数的平方除以3再加1的奖励分;"
            + "过关时剩余的时间全部计入积分。"
            + "关卡:每位人物有三关,随关卡增加,消去后图案会向不同方向移动,"
            + "有的向上下靠拢,有的向左右靠拢,有的向中心聚集。"
            + "未开启的人物可以用积分开启。"
            + "暂停:按左软键打开暂停菜单,可以回到游戏、进入道具商店、查看操作说明、开关声音或回到主菜单。"
            + "游戏进度会自动保存,下次可以从主菜单选择继续游戏。";
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int[] lineStarts;
    private int linesPerPage;

    public HelpPanel(int x, int y, int width, int height, int screenWidth, int screenHeight) {
        this.x = x + 10;
        this.y = y + 10;
        this.width = width - 20;
        // leave room for the back label at the bottom
        this.height = height - 50;
    }

    private int pages() {
        wrap();
        // lineStarts has one more entry than there are lines, and the result is a ceiling: 10
        // lines at 4 per page give (11 - 2) / 4 + 1 = 3 pages.
        return (lineStarts.length - 2) / linesPerPage + 1;
    }

    public void keyPressed(int key) {
        if (key == 1 || key == 3 || key == 50 || key == 52) {
            if (page > 0)
                page--;
        } else if (key == 2 || key == 4 || key == 56 || key == 54) {
            if (page < pages() - 1)
                page++;
        }
    }

    public void keyReleased(int key) {
    }

    public void paint(Graphics g) {
        wrap();
        g.setClip(x, y, width, height);
        g.setFont(font);
        g.setColor(0x000000);
        int first = page * linesPerPage;
        // Line i runs from lineStarts[i] up to lineStarts[i + 1], so the loop must stop one entry
        // short of the end.
        for (int i = first; i < first + linesPerPage && i < lineStarts.length - 1; i++)
            g.drawSubstring(RULES, lineStarts[i], lineStarts[i + 1] - lineStarts[i], x,
                    y + (i - first) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString((page + 1) + "/" + pages(), x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** Splits the text into lines that fit the width, once. */
    private void wrap() {
        if (lineStarts != null)
            return;
        int[] starts = new int[RULES.length() + 1];
        int n = 0, start = 0;
        starts[n++] = 0;
        for (int i = 1; i <= RULES.length(); i++) {
            // A line breaks before character i once the text from start through i no longer fits;
            // the end test comes first so the width call never reads past the text, and it always
            // closes the last line.
            if (i == RULES.length() || font.substringWidth(RULES, start, i + 1 - start) > width) {
                starts[n++] = i;
                start = i;
            }
        }
        lineStarts = new int[n];
        System.arraycopy(starts, 0, lineStarts, 0, n);
        // the last line holds the page number
        linesPerPage = Math.max(1, height / font.getHeight() - 1);
    }
}
