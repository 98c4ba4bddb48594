/*
 * Static 24×24 icon whose state picks a cell in a grid six columns wide: states 0–5 fill the first
 * row and states from 6 up use the second. For example, state 8 gives srcX 48, srcY 24.
 */
package cn.valnevel.app;

public final class Icon extends GameSprite {
    // ------------------------------------------
    private int state;

    // ---------------------------- CONSTRUCTOR
    public Icon() {
        state = 0;
    }

    // --------------------- METHOD
    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
        hitType = 0;
        offsetX = 0;
        offsetY = 0;
        width = 24;
        height = 24;

        if (this.state < 6) {
            srcX = this.state * 24;
            srcY = 0;
        }

        if (this.state >= 6) {
            srcX = (this.state - 6) * 24;
            srcY = 24;
        }
    }
}
