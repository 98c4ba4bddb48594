/*
 * Describes one shop item chosen by an index from 0 to 9. setLevel picks the item's icon from a
 * horizontal strip in an image. getInfo and getGemCost read the item's description text and gem
 * price from arrays at the same index, and an index outside 0 to 9 makes both throw
 * ArrayIndexOutOfBoundsException.
 */
package cn.valnevel.app;

public final class LevelConfig extends GameSprite {    
    public final int getLevel() {
        return this.level;
    }
    
    public final String getInfo() {
        return this.levelInfos[this.level];
    }

    public final int getGemCost() {
        return this.gemCosts[this.level];
    }

    /**
     * An index outside 0 to 9 keeps the previous srcX, width and height, but offsetX is still
     * recomputed from them.
     */
    public final void setLevel(int level) {
        this.level = level;
        this.hitType = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.srcY = 0;
        switch(this.level) {
            case 0:
                // Each icon's srcX is the previous srcX plus its width: 0, 28 (0+28), 54 (28+26),
                // 75, 103 and so on.
                this.srcX = 0;
                this.width = 28;
                this.height = 32;
                break;
            case 1:
                this.srcX = 28;
                this.width = 26;
                this.height = 32;
                break;
            case 2:
                this.srcX = 54;
                this.width = 21;
                this.height = 32;
                break;
            case 3:
                this.srcX = 75;
                this.width = 28;
                this.height = 32;
                break;
            case 4:
                this.srcX = 103;
                this.width = 26;
                this.height = 32;
                break;
            case 5:
                this.srcX = 129;
                this.width = 27;
                this.height = 32;
                break;
            case 6:
                this.srcX = 156;
                this.width = 20;
                this.height = 32;
                break;
            case 7:
                this.srcX = 176;
                this.width = 33;
                this.height = 32;
                break;
            case 8:
                this.srcX = 209;
                this.width = 32;
                this.height = 32;
                break;
            case 9:
                this.srcX = 241;
                this.width = 24;
                this.height = 32;
        }

        // centre the icon horizontally in a 32 pixel cell
        this.offsetX = 16 - this.width / 2;
    }

    private int level = 0;
    /**
     * Each entry holds text fields separated by '$'. For indexes 0 to 7, the price stated in the
     * text matches the gemCosts value at the same index.
     */
    private String[] levelInfos = new String[]{"时光之沙$增加60秒过关时间$需1颗红宝石$所有关卡中都有效不会消失", "绝缘手套$硅橡胶制成，电工的必备。$需3颗红宝石$永久使用不会磨损", "圣甲虫别针$增加1颗心（三滴血）$需2颗红宝石$所有关卡中都有效不会消失$在古埃及，圣甲虫代表着复活的力量", "精密放大镜$显示所有隐藏陷阱$需4颗红宝石$永久使用不会磨损$十三世纪末的发明显示所有隐藏陷阱", "幸运金币$每关所得金币数翻三倍$需3颗红宝石$所有关卡中都有效不会消失$这是德维的金币,每关所得金币数翻三倍", "重力靴$可以避免掉入陷阱和悬崖$需4颗红宝石$永久使用不会磨损$这是双沉重的皮靴,它让你站得更稳", "水晶头骨戒指$打开隐藏关卡的道具$需4颗红宝石$用紫水晶雕刻而成调出隐藏结局，这是通关必备的装备。", "伟大力量腰带$可以推动守护石块$需5颗红宝石$永久使用不会磨损$在古老的东方,人们认为力量源于丹田，戴上它可以可以推动守护石块", "录像机$无限次观看当前关的过关录像，仅需1元。", "红宝石礼包$礼包中有5颗红宝石，仅需二元"};
    /**
     * Indexes 8 and 9 cost 0 gems, and their text states a price in yuan instead.
     */
    private int[] gemCosts = new int[]{1, 3, 2, 4, 3, 4, 4, 5, 0, 0};
}
