/*
 * Particle effect sprite whose state chooses one of several short animations. setState sets the
 * frame count and timer, advance steps the frame every fifth call, and updateSource writes the
 * source rectangle, size and offsets into the inherited fields. States 3 and 4 loop over four
 * frames, states 5, 6, 9 and 10 loop over three, and states 7 and 8 play three and then hold the
 * last. Color and active are stored only for callers and affect nothing in this class.
 */
package cn.valnevel.app;

public final class Particle extends GameSprite {
    // -------------
    private int frameCount;
    private int frame;
    private int frameDelay = 4;
    private int frameTimer = 4;
    private int state = 0;
    private int color = 0;
    private boolean active = false;

    // ----------------------- METHOD
    public final void setColor(int color) {
        this.color = color;
    }

    public final int getColor() {
        return color;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return active;
    }

    public final int getState() {
        return state;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setState(int state) {
        this.state = state;
        // The timer counts 3, 2, 1, 0 on four early-return calls and steps on the fifth, so each
        // frame lasts five advance calls.
        frameDelay = 4;
        frameTimer = frameDelay;

        switch (this.state) {
        case 3:
        case 4:
            frameCount = 4;
            frame = 1;
            break;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            // An unlisted state leaves frameCount and frame from the previous state, but the timer
            // is still reset.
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

        // For example, in state 3 the frame goes 1, 2, 3, 4 and then reaches 5 = frameCount + 1,
        // and the switch below decides whether to restart or hold.
        frame++;
        frameTimer = frameDelay;

        if (frame == (frameCount + 1)) {
            switch (state) {
            // Particle:
            case 3:
            case 4:
                frame = 1;
                break;
            case 5:
            case 6:
            case 9:
            case 10:
                frame = 1;
                break;
            // States 7 and 8 do not loop: the frame is pinned at frameCount, which is 3, so every
            // later step redraws the last frame.
            case 7:
            case 8:
                frame = frameCount;

                break;
            }
        }

        // updateSource runs on every stepping call, even when a held state 7 or 8 redraws its last
        // frame unchanged.
        updateSource();
    }

    private void updateSource() {
        hitType = 0;
        offsetX = 0;
        // Offsets are reset first because the state 3 and 4 frames never set them; the frames of
        // states 5 to 10 always set both.
        offsetY = 0;

        switch (state) {
        // States 3 and 4 use two columns of 24×24 cells stacked down the source image, with frame
        // n at srcY 24 × (n - 1). State 3's column starts at srcX 0 or 1, and state 4's at 28 or
        // 29.
        case 3: {
            switch (frame) {
            case 2:
                srcX = 1;
                srcY = 24;
                width = 24;
                height = 24;

                break;

            case 3:
                srcX = 1;
                srcY = 24 * 2;
                width = 24;
                height = 24;

                break;

            case 4:
                srcX = 1;
                srcY = 24 * 3;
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

        case 4: {
            switch (frame) {
            case 2:
                srcX = 24 + 5;
                srcY = 24;
                width = 24;
                height = 24;

                break;

            case 3:
                srcX = 24 + 5;
                srcY = 24 * 2;
                width = 24;
                height = 24;

                break;

            case 4:
                srcX = 24 + 5;
                srcY = 24 * 3;
                width = 24;
                height = 24;

                break;

            case 1:
                srcX = 28;
                srcY = 0;
                width = 24;
                height = 24;

                break;
            }

            break;
        }

        // States 5 and 9 behave identically in this class, as do 6 and 10 further down. The two
        // pairs differ only in the column: srcX 0 versus 28.
        case 5:
        case 9: {
            switch (frame) {
            case 2:
                srcX = 0;
                srcY = 123;
                width = 28;
                height = 24;
                offsetX = -1;
                offsetY = 0;

                break;

            case 3:
                srcX = 0;
                srcY = 147;
                width = 28;
                height = 24;
                offsetX = -1;
                offsetY = 0;

                break;

            case 1:
                srcX = 0;
                srcY = 96;
                width = 26;
                height = 26;
                offsetX = -1;
                offsetY = -2;

                break;
            }

            break;
        }

        case 6:
        case 10: {
            switch (frame) {
            case 2:
                srcX = 28;
                srcY = 123;
                width = 28;
                height = 24;
                offsetX = -1;
                offsetY = 0;

                break;

            case 3:
                srcX = 28;
                srcY = 147;
                width = 28;
                height = 24;
                offsetX = -1;
                offsetY = 0;

                break;

            case 1:
                srcX = 28;
                srcY = 96;
                width = 26;
                height = 26;
                offsetX = -1;
                offsetY = -2;

                break;
            }

            break;
        }

        // States 7 and 8 follow the layout of states 5 and 6, but lower in the source image at
        // rows 173, 198 and 225, with state 8 at srcX 28 or 29. Their third frame is the one held
        // once the animation ends.
        case 7: {
            switch (frame) {
            case 2:
                srcX = 0;
                srcY = 198;
                width = 28;
                height = 27;
                offsetX = -2;
                offsetY = -2;

                break;

            case 3:
                srcX = 0;
                srcY = 225;
                width = 28;
                height = 28;
                offsetX = -2;
                offsetY = -2;

                break;

            case 1:
                srcX = 1;
                srcY = 173;
                width = 24;
                height = 24;
                offsetX = 0;
                offsetY = 0;

                break;
            }

            break;
        }

        case 8: {
            switch (frame) {
            case 2:
                srcX = 28;
                srcY = 198;
                width = 28;
                height = 27;
                offsetX = -2;
                offsetY = -2;

                break;

            case 3:
                srcX = 28;
                srcY = 225;
                width = 28;
                height = 28;
                offsetX = -2;
                offsetY = -2;

                break;

            case 1:
                srcX = 29;
                srcY = 173;
                width = 24;
                height = 24;
                offsetX = 0;
                offsetY = 0;

                break;
            }

            break;
        }
        }
    }
}
