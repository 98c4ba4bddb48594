/*
 * Static 24×24 token taken from a single column at srcX 0, where each state picks a row and a
 * hitType. States 7 to 10 share the row at srcY 72 and differ only in hitType.
 */
package cn.valnevel.app;

public final class Token extends GameSprite {
    // --------------------------
    private int state = 0;

    // ---------------------METHOD
    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;

        hitType = 0;
        offsetX = 0;
        offsetY = 0;
        srcX = 0;
        width = 24;
        height = 24;

        // srcY is not reset above, so an unlisted state keeps the previous row.
        switch (this.state) {
        case 5:
            srcY = 0;
            break;

        case 6:
            srcY = 24;
            break;

        case 4:
            srcY = 48;
            break;

        case 7:
            srcY = 72;
            break;

        case 8:
            srcY = 72;
            hitType = 6;
            break;

        case 9:
            srcY = 72;
            hitType = 5;
            break;

        case 10:
            srcY = 72;
            hitType = 3;
            break;
        }
    }
}
