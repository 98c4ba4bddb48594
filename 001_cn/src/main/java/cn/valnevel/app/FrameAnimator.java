/*
 * Plays a frame-by-frame sprite animation whose source rectangle in a sprite sheet depends on an
 * animation level and a 1-based frame number. setLevel chooses the frame count, restarts at frame
 * 1 and resets the tick countdown. advanceFrame is called once per tick and steps the frame on
 * every third call. updateBounds, called from both, copies the current frame's rectangle and
 * offsets into the inherited GameSprite fields. Levels 4 to 6 play once and then hand over to the
 * looping levels 7 to 9.
 */
package cn.valnevel.app;

public final class FrameAnimator extends GameSprite {
    /**
     * Reload value for frameTimer. With 2, the frame advances on every third call of advanceFrame,
     * because the countdown must drop below zero.
     */
    private int frameInterval = 2;
    private int frameTimer = 2;

    public final int getLevel() {
        return this.level;
    }

    public final int getFrame() {
        return this.frame;
    }

    /**
     * A level outside 1 to 9 leaves frame and frameTotal unchanged, so updateBounds then only
     * zeroes hitType and the offsets.
     */
    public final void setLevel(int level) {
        this.level = level;
        // Restarting both counters makes the first frame of a new level stay up for the full three
        // ticks, even when the change happens partway through a countdown.
        this.frameInterval = this.frameTimer = 2;
        switch(this.level) {
            case 1:
            case 2:
            case 3:
                this.frameTotal = 3;
                this.frame = 1;
                break;
            case 4:
            case 5:
            case 6:
                this.frameTotal = 7;
                this.frame = 1;
                break;
            case 7:
            case 8:
            case 9:
                this.frameTotal = 3;
                this.frame = 1;
        }

        // Must run after level and frame are set, because the rectangle is looked up from both.
        this.updateBounds();
    }

    public final void advanceFrame() {
        // Trace from a fresh setLevel: the timer goes 2, 1, 0, -1, so the third call increments
        // the frame and reloads the timer to 2.
        --this.frameTimer;
        if(this.frameTimer < 0) {
            ++this.frame;
            this.frameTimer = this.frameInterval;
            // frameTotal + 1 means the last frame has just been passed. For level 4 that is frame
            // 8, after frames 1 to 7 have been shown.
            if(this.frame == this.frameTotal + 1) {
                // levels 4-6 continue into the looping animations 7-9
                switch(this.level) {
                    case 4:
                        // setLevel resets frame to 1, frameTotal to 3 and the timer, and already
                        // refreshes the bounds. The updateBounds call below recomputes the same
                        // values.
                        this.setLevel(7);
                        break;
                    case 5:
                        this.setLevel(8);
                        break;
                    case 6:
                        this.setLevel(9);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        // Levels 7 to 9 wrap back to frame 1. Levels 1 to 3 have no case here, so
                        // their frame is not wrapped.
                        this.frame = 1;
                }
            }

            this.updateBounds();
        }
    }

    /**
     * Maps the pair (level, frame) to a source rectangle (srcX, srcY, width, height) and an offset
     * pair. hitType and the offsets are reset first, so a pair with no case ends with zero offsets
     * and the previous rectangle. Every frame lies in one strip at srcY 0, and each srcX is the
     * previous srcX plus its width. For example, level 4 frames start at 0, 46 (0+46), 81 (46+35),
     * 108, 127, 145 and 155.
     */
    private void updateBounds() {
        this.hitType = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        switch(this.level) {
            case 1:
            case 2:
            case 3:
                switch(this.frame) {
                    case 1:
                        this.srcX = 155;
                        this.srcY = 0;
                        this.width = 21;
                        this.height = 52;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    case 2:
                        // Frames 2 and 3 of levels 1 to 3 set a zero-size rectangle.
                        this.srcX = 0;
                        this.srcY = 0;
                        this.width = 0;
                        this.height = 0;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    case 3:
                        this.srcX = 0;
                        this.srcY = 0;
                        this.width = 0;
                        this.height = 0;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    default:
                        return;
                }
            case 4:
            case 5:
            case 6:
                switch(this.frame) {
                    case 1:
                        this.srcX = 0;
                        this.srcY = 0;
                        this.width = 46;
                        this.height = 33;
                        this.offsetX = -12;
                        this.offsetY = 25;
                        return;
                    case 2:
                        this.srcX = 46;
                        this.srcY = 0;
                        this.width = 35;
                        this.height = 33;
                        this.offsetX = -6;
                        this.offsetY = 25;
                        return;
                    case 3:
                        this.srcX = 81;
                        this.srcY = 0;
                        this.width = 27;
                        this.height = 33;
                        this.offsetX = -5;
                        this.offsetY = 25;
                        return;
                    case 4:
                        this.srcX = 108;
                        this.srcY = 0;
                        this.width = 19;
                        this.height = 52;
                        this.offsetX = 2;
                        this.offsetY = 0;
                        return;
                    case 5:
                        this.srcX = 127;
                        this.srcY = 0;
                        this.width = 18;
                        this.height = 52;
                        this.offsetX = 2;
                        this.offsetY = 0;
                        return;
                    case 6:
                        this.srcX = 145;
                        this.srcY = 0;
                        this.width = 10;
                        this.height = 52;
                        this.offsetX = 6;
                        this.offsetY = 0;
                        return;
                    case 7:
                        // Frame 7 reuses the 21 by 52 rectangle at 155, the same one as frame 1 of
                        // levels 1 to 3.
                        this.srcX = 155;
                        this.srcY = 0;
                        this.width = 21;
                        this.height = 52;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    default:
                        return;
                }
            case 7:
                switch(this.frame) {
                    case 1:
                        // Levels 7 to 9 each use three equal-width frames placed side by side,
                        // here at 176, 199 and 222 for width 23.
                        this.srcX = 176;
                        this.srcY = 0;
                        this.width = 23;
                        this.height = 52;
                        this.offsetX = 0;
                        this.offsetY = 0;
                        return;
                    case 2:
                        this.srcX = 199;
                        this.srcY = 0;
                        this.width = 23;
                        this.height = 52;
                        this.offsetX = 0;
                        this.offsetY = 0;
                        return;
                    case 3:
                        this.srcX = 222;
                        this.srcY = 0;
                        this.width = 23;
                        this.height = 52;
                        this.offsetX = 0;
                        this.offsetY = 0;
                        return;
                    default:
                        return;
                }
            case 8:
                switch(this.frame) {
                    case 1:
                        this.srcX = 245;
                        this.srcY = 0;
                        this.width = 27;
                        this.height = 52;
                        this.offsetX = -1;
                        this.offsetY = 0;
                        return;
                    case 2:
                        this.srcX = 272;
                        this.srcY = 0;
                        this.width = 27;
                        this.height = 52;
                        this.offsetX = -1;
                        this.offsetY = 0;
                        return;
                    case 3:
                        this.srcX = 299;
                        this.srcY = 0;
                        this.width = 27;
                        this.height = 52;
                        this.offsetX = -1;
                        this.offsetY = 0;
                        return;
                    default:
                        return;
                }
            case 9:
                switch(this.frame) {
                    case 1:
                        this.srcX = 326;
                        this.srcY = 0;
                        this.width = 20;
                        this.height = 52;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    case 2:
                        this.srcX = 346;
                        this.srcY = 0;
                        this.width = 20;
                        this.height = 52;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    case 3:
                        this.srcX = 366;
                        this.srcY = 0;
                        this.width = 20;
                        this.height = 52;
                        this.offsetX = 1;
                        this.offsetY = 0;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * 1-based index into the current level's frames, valid from 1 to frameTotal.
     */
    private int frame;
    private int frameTotal;
    /**
     * Stays 0 until setLevel is called, and updateBounds has no rectangle for 0.
     */
    private int level = 0;
}
