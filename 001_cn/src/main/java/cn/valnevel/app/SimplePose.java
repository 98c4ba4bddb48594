/*
 * Fixes a 24×24 frame on row 0 with zero offsets. State 4 uses srcX 24 and state 5 uses srcX 0,
 * while any other state keeps the previous srcX.
 */
package cn.valnevel.app;

public final class SimplePose extends GameSprite {

    private int state = 0;

    public final int getState() { return state; }

    public final void setState(int s) {
        state = s;
        hitType = 0; offsetX = 0; offsetY = 0; width = 24; height = 24; srcY = 0;
        switch (state) {
        case 4: srcX = 24; break;
        case 5: srcX = 0;  break;
        }
    }
}
