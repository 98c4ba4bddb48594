/*
 * Two-state sprite animation. setState picks a frame count and resets the timer, advance is called
 * repeatedly to step the frame, and updateSource writes the 24×24 source rectangle into the
 * inherited sprite fields. State 4 shows one image; state 5 alternates between two.
 */
package cn.valnevel.app;

public final class Blinker extends GameSprite {
    // -------------------------------------------
    private int frameCount;
    private int frame;
    private int frameDelay = 10;
    private int frameTimer = 10;
    private int state = 0;

    // -----------------------
    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
        // Setting a state always replaces the initial delay of 10 with 5, so a frame lasts six
        // advance calls: the timer counts 5 down to -1 before the frame moves.
        frameDelay = 5;
        frameTimer = frameDelay;

        switch (this.state) {
        case 4:
            frameCount = 1;
            frame = 1;
            break;
        case 5:
            frameCount = 2;
            frame = 1;
            break;
        }

        updateSource();
    }

    public final void advance() {
        frameTimer--;

        if (frameTimer >= 0) {
            return;
        }

        frame++;
        frameTimer = frameDelay;

        if (frame == (frameCount + 1)) {
            frame = 1;
        }

        updateSource();
    }

    private void updateSource() {
        hitType = 0;
        offsetX = 0;
        offsetY = 0;
        width = 24;
        height = 24;
        srcY = 0;

        switch (state) {
        // Blinker:
        case 4:
            srcX = 0;

            break;

        case 5: {
            switch (frame) {
            case 2:
                srcX = 24;

                break;

            case 1:
                srcX = 0;

                break;
            }

            break;
        }
        }
    }
}
