/*
 * Sprite animated through setState followed by repeated advance calls, with four states of two
 * kinds. States 3 and 4 each show one fixed 24×24 image, while 5 and 6 play three frames once and
 * stop. advance moves the frame every third call, and updateSource writes the matching source
 * rectangle, size and offsets into the inherited sprite fields.
 */
package cn.valnevel.app;

public final class Flasher extends GameSprite {
    // ----------------------------------------------------
    private int frameCount;
    private int frame;
    private int frameDelay = 2;
    private int frameTimer = 2;
    private int state = 0;

    // ---------------------MEHTOD
    public final int getState() {
        return state;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setState(int state) {
        this.state = state;
        frameDelay = 2;
        frameTimer = frameDelay;

        switch (this.state) {
        case 3:
        case 4:
            // These are single-frame states: the frame goes from 1 to 2, hits frameCount + 1 and
            // is set back to 1, so the image never changes.
            frameCount = 1;
            frame = 1;
            break;
        case 5:
        case 6:
            frameCount = 3;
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
            switch (state) {
            case 3:
            case 4:
                frame = 1;
                break;

            // States 5 and 6 keep counting past 3. updateSource has no case for frame 4 or later,
            // so the third frame's rectangle stays in place.
            case 5:
            case 6:
                break;
            }
        }

        updateSource();
    }

    private void updateSource() {
        hitType = 0;
        offsetX = 0;
        offsetY = 0;

        switch (state) {
        case 3: {
            // The frame is ignored here, so state 3 always gives the image at srcX 0 and state 4
            // always gives the one at srcX 24.
            switch (frame) {
            default:
                srcX = 0;
                srcY = 0;
                width = 24;
                height = 24;

                break;
            }

            break;
        }

        case 4: {
            switch (frame) {
            default:
                srcX = 24;
                srcY = 0;
                width = 24;
                height = 24;

                break;
            }

            break;
        }

        case 5: {
            switch (frame) {
            case 1:
                srcX = 49;
                srcY = 5;
                width = 24;
                height = 25;
                offsetX = 0;
                offsetY = 0;

                break;

            case 2:
                srcX = 98;
                srcY = 0;
                width = 37;
                height = 33;
                offsetX = -7;
                offsetY = -5;

                break;

            case 3:
                srcX = 174;
                srcY = 0;
                width = 39;
                height = 33;
                offsetX = -8;
                offsetY = -5;

                break;
            }

            break;
        }

        // State 6 differs from state 5 only in its first two source images. Both end on the same
        // 39×33 frame at srcX 174, shifted by -8, -5.
        case 6: {
            switch (frame) {
            case 1:
                srcX = 74;
                srcY = 5;
                width = 24;
                height = 25;
                offsetX = 0;
                offsetY = 0;

                break;

            case 2:
                srcX = 137;
                srcY = 0;
                width = 37;
                height = 33;
                offsetX = -7;
                offsetY = -5;

                break;

            case 3:
                srcX = 174;
                srcY = 0;
                width = 39;
                height = 33;
                offsetX = -8;
                offsetY = -5;

                break;
            }

            break;
        }
        }
    }
}
