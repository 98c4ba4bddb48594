/*
 * Sprite with two animations driven by repeated advance calls: state 4 loops between two 24×24
 * images, and state 5 plays seven frames once. setState must come first, since it sets the frame
 * count, the starting frame and the timer. advance then moves the frame every third call, and
 * updateSource copies that frame's source rectangle, size and offsets into the inherited fields.
 */
package cn.valnevel.app;

public final class Cycler extends GameSprite {
    // -------------
    private int frameCount;
    private int frame;
    private int frameDelay = 1;
    private int frameTimer = 1;
    private int state = 0;

    // ----------------------- METHOD
    public final void setState(int state) {
        this.state = state;
        frameDelay = 2;
        // With a delay of 2 the timer runs 2, 1, 0, -1, so the frame changes on every third
        // advance call.
        frameTimer = frameDelay;

        switch (this.state) {
        case 4:
            frameCount = 2;
            frame = 1;
            break;
        case 5:
            frameCount = 7;
            frame = 1;
            break;
        }

        updateSource();
    }

    public final int getState() {
        return state;
    }

    public final int getFrame() {
        return frame;
    }

    public final void advance() {
        frameTimer--;

        if (frameTimer >= 0) {
            return;
        }

        frameTimer = frameDelay;

        switch (state) {
        case 4:
            frame++;

            if (frame == (frameCount + 1)) {
                frame = 1;
            }

            break;

        // State 5 has no wrap. The frame keeps counting past 7 and updateSource has no case for
        // it, so the frame 7 rectangle stays in place while getFrame reports values above 7.
        case 5:
            frame++;

            break;
        }

        updateSource();
    }

    private void updateSource() {
        hitType = 0;
        offsetX = 0;
        offsetY = 0;

        switch (state) {
        case 4: {
            switch (frame) {
            case 2:
                srcX = 24;
                srcY = 0;
                width = 24;
                height = 24;

                break;

            case 1:
                srcX = 0;
                srcY = 0;
                width = 24;
                height = 24;

                break;
            }

            break;
        }

        // State 5 starts from the image at srcX 24, the same one as state 4's second frame, then
        // grows. The larger frames take negative offsets of about half their extra size; for
        // example 32×32 sits at -4, -4, since (32 - 24) / 2 = 4.
        case 5: {
            switch (frame) {
            case 1:
                srcX = 24;
                srcY = 0;
                width = 24;
                height = 24;
                offsetX = 0;
                offsetY = 0;

                break;

            case 2:
                srcX = 49;
                srcY = 6;
                width = 20;
                height = 20;
                offsetX = 1;
                offsetY = 2;

                break;

            case 3:
                srcX = 69;
                srcY = 3;
                width = 23;
                height = 24;
                offsetX = 0;
                offsetY = 0;

                break;

            case 4:
                srcX = 92;
                srcY = 1;
                width = 30;
                height = 28;
                offsetX = -3;
                offsetY = -2;

                break;

            case 5:
                srcX = 118;
                srcY = 0;
                width = 32;
                height = 32;
                offsetX = -4;
                offsetY = -4;

                break;

            case 6:
                srcX = 154;
                srcY = 0;
                width = 33;
                height = 32;
                offsetX = -4;
                offsetY = -4;

                break;

            case 7:
                srcX = 187;
                srcY = 0;
                width = 33;
                height = 32;
                offsetX = -4;
                offsetY = -4;

                break;
            }

            break;
        }
        }
    }
}
