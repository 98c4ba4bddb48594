/*
 * Plays a 15-frame sequence for one of four states, writing each frame's source rectangle, draw
 * offset and hitType into the inherited GameSprite fields. setState picks the state and restarts
 * at frame 1, and update, called once per tick, steps the timer and refreshes the frame data. Only
 * frames 1–7 have a visible size: frame 8 zeroes it, and frames 9–15 match no case, so they keep
 * it zero until the cycle loops.
 */
package cn.valnevel.app;

public final class CharacterAnimation extends GameSprite {

    private int frameDelay = 1;
    private int frameTimer = 1;
    private int frameCount;
    private int frameIndex;

    private int state = 0;
    /**
     * Starts true, and setState does not touch it, so a caller must call clearComplete to have
     * update raise it again.
     */
    private boolean complete = true;

    public final boolean isComplete() { return complete; }
    /**
     * Re-arms complete so that update sets it true again once the sequence passes frame 8.
     */
    public final void clearComplete(boolean v) { complete = false; }

    public final int getState() { return state; }

    public final void setState(int s) {
        state = s;
        // A delay of 2 means each frame lasts three update calls: the timer runs 2, 1, 0 and the
        // frame advances on reaching -1.
        frameDelay = 2;
        frameTimer = 2;
        frameCount = 15;
        frameIndex = 1;
        updateFrameData();
    }

    /**
     * Example after setState: frame 9 is reached after 8 advances, which is 24 calls, and that is
     * when complete turns true; frame 16 wraps back to 1 after 45 calls.
     */
    public final void update() {
        frameTimer--;
        if (frameTimer < 0) {
            frameIndex++;
            frameTimer = frameDelay;
            if (frameIndex > 8 && !complete) complete = true;
            if (frameIndex == frameCount + 1) frameIndex = 1;
            updateFrameData();
        }
    }

    private void updateFrameData() {
        // hitType and the offsets are reset first, so each case sets only what it needs.
        hitType = 0; offsetX = 0; offsetY = 0;
        switch (state) {
        // States 2 and 4 place frames 1–4 at minus the frame width (offsetY in 2, offsetX in 4),
        // so they extend back from the sprite, while 3 and 5 start at the anchor; all four states
        // share the same source rectangles.
        case 2:
            hitType = 6;
            switch (frameIndex) {
            case 1: srcX=0;  srcY=0;  width=24; height=15; offsetY=-24; offsetX=-17; break;
            case 2: srcX=24; srcY=0;  width=45; height=21; offsetY=-45; offsetX=-21; break;
            case 3: srcX=0;  srcY=21; width=69; height=18; offsetY=-69; offsetX=-19; break;
            case 4: srcX=0;  srcY=39; width=69; height=18; offsetY=-69; offsetX=-19; break;
            case 5: srcX=0;  srcY=57; width=69; height=24; offsetY=-63; offsetX=-24; break;
            case 6: srcX=0;  srcY=81; width=29; height=24; offsetY=-40; offsetX=-23; break;
            case 7: srcX=34; srcY=81; width=29; height=24; offsetY=-40; offsetX=-23; break;
            case 8: srcX=0;  srcY=0;  width=0;  height=0; break;
            }
            break;
        case 3:
            hitType = 4;
            switch (frameIndex) {
            case 1: srcX=0;  srcY=0;  width=24; height=15; offsetY=0; offsetX=-17; break;
            case 2: srcX=24; srcY=0;  width=45; height=21; offsetY=0; offsetX=-21; break;
            case 3: srcX=0;  srcY=21; width=69; height=18; offsetY=0; offsetX=-19; break;
            case 4: srcX=0;  srcY=39; width=69; height=18; offsetY=0; offsetX=-19; break;
            case 5: srcX=0;  srcY=57; width=69; height=24; offsetY=6; offsetX=-24; break;
            case 6: srcX=0;  srcY=81; width=29; height=24; offsetY=29; offsetX=-23; break;
            case 7: srcX=34; srcY=81; width=29; height=24; offsetY=29; offsetX=-23; break;
            case 8: srcX=0;  srcY=0;  width=0;  height=0; break;
            }
            break;
        case 4:
            hitType = 2;
            switch (frameIndex) {
            case 1: srcX=0;  srcY=0;  width=24; height=15; offsetX=-24; offsetY=7; break;
            case 2: srcX=24; srcY=0;  width=45; height=21; offsetX=-45; offsetY=3; break;
            case 3: srcX=0;  srcY=21; width=69; height=18; offsetX=-69; offsetY=5; break;
            case 4: srcX=0;  srcY=39; width=69; height=18; offsetX=-69; offsetY=5; break;
            case 5: srcX=0;  srcY=57; width=69; height=24; offsetX=-63; offsetY=0; break;
            case 6: srcX=0;  srcY=81; width=29; height=24; offsetX=-40; offsetY=1; break;
            case 7: srcX=34; srcY=81; width=29; height=24; offsetX=-40; offsetY=1; break;
            case 8: srcX=0;  srcY=0;  width=0;  height=0; break;
            }
            break;
        case 5:
            switch (frameIndex) {
            case 1: srcX=0;  srcY=0;  width=24; height=15; offsetX=0; offsetY=7; break;
            case 2: srcX=24; srcY=0;  width=45; height=21; offsetX=0; offsetY=3; break;
            case 3: srcX=0;  srcY=21; width=69; height=18; offsetX=0; offsetY=5; break;
            case 4: srcX=0;  srcY=39; width=69; height=18; offsetX=0; offsetY=5; break;
            case 5: srcX=0;  srcY=57; width=69; height=24; offsetX=6; offsetY=0; break;
            case 6: srcX=0;  srcY=81; width=29; height=24; offsetX=29; offsetY=1; break;
            case 7: srcX=34; srcY=81; width=29; height=24; offsetX=29; offsetY=1; break;
            case 8: srcX=0;  srcY=0;  width=0;  height=0; break;
            }
            break;
        }
    }
}
