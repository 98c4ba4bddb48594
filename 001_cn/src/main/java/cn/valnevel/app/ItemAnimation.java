/*
 * Two-state item animation on the inherited sprite fields. setState restarts the run, and update,
 * called each tick, advances a frame every three calls and refreshes the rectangle.
 */
package cn.valnevel.app;

public final class ItemAnimation extends GameSprite {

    private int frameDelay = 1;
    private int frameTimer = 1;
    private int frameCount;
    private int frameIndex;

    public boolean looping = false;

    private int state = 0;

    public final int getState() { return state; }
    public final int getFrame() { return frameIndex; }

    public final void setState(int s) {
        state = s;
        frameDelay = 2;
        frameTimer = 2;
        switch (state) {
        case 3: frameCount = 1; frameIndex = 1; break;
        case 4: frameCount = 4; frameIndex = 1; break;
        }
        updateFrameData();
    }

    public final void update() {
        frameTimer--;
        if (frameTimer < 0) {
            frameIndex++;
            frameTimer = frameDelay;
            // Only state 3 wraps, looping its single frame. In state 4, frameIndex runs past 4 and
            // getFrame keeps counting, while the sprite stays on frame 4's rectangle because no
            // case matches.
            if (frameIndex == frameCount + 1) {
                switch (state) {
                case 3: frameIndex = 1; break;
                }
            }
            updateFrameData();
        }
    }

    private void updateFrameData() {
        // Offsets and hitType are zeroed on each refresh; any other state leaves the rectangle
        // unchanged.
        hitType = 0; offsetX = 0; offsetY = 0;
        switch (state) {
        case 3: srcX=0;  srcY=0; width=24; height=24; break;
        case 4:
            switch (frameIndex) {
            case 1: srcX=24; srcY=0; width=24; height=24; break;
            case 2: srcX=48; srcY=0; width=24; height=24; break;
            case 3: srcX=72; srcY=0; width=24; height=24; break;
            case 4: srcX=96; srcY=0; width=24; height=24; break;
            }
            break;
        }
    }
}
