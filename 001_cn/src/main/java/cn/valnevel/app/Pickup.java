/*
 * Static 24×24 pickup sprite. setState chooses a column in a single row of the source image and a
 * hitType; when the alternate flag is set, it replaces every state with the image at srcX 120.
 */
package cn.valnevel.app;

public final class Pickup extends GameSprite {
    // ----------------------------------------
    private int state;
    private boolean alternate;

    // ---------------------------- CONSTRUCTOR
    public Pickup() {
        state = 0;
    }

    // --------------------------- METHOD
    public final void setAlternate(boolean alternate) {
        // Only stored here. It takes effect on the next setState call, so it must be set before
        // the state.
        this.alternate = alternate;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;

        hitType = 0;
        offsetX = 0;
        offsetY = 0;
        srcY = 0;
        width = 24;
        height = 24;

        // The alternate image always has hitType 0, because the reset above runs before this early
        // return.
        if (alternate) {
            srcX = 120;

            return;
        }

        // States come in pairs sharing one picture, with one of each pair flipped (hitType 2).
        switch (this.state) {
        case 5:
            srcX = 0;

            break;

        case 4:
            srcX = 24;

            break;

        case 9:
            srcX = 48;

            break;

        case 10:
            srcX = 48;
            hitType = 2;

            break;

        case 8:
            srcX = 72;

            break;

        case 7:
            srcX = 72;
            hitType = 2;

            break;

        case 6:
            srcX = 96;

            break;

        case 3:
            srcX = 96;
            hitType = 2;

            break;
        }
    }
}
