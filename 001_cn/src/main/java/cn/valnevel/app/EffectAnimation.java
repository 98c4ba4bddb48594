/*
 * Animates one of three effect states through the inherited sprite fields. setState chooses the
 * frame run and restarts it, and update, called each tick, advances one frame every three calls
 * and refreshes the rectangle.
 */
package cn.valnevel.app;

public final class EffectAnimation extends GameSprite {

    private int frameDelay = 2;
    private int frameTimer = 2;
    private int frameCount;
    private int frameIndex;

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
        case 5: frameCount = 4; frameIndex = 1; break;
        }
        updateFrameData();
    }

    public final void update() {
        frameTimer--;
        if (frameTimer < 0) {
            frameIndex++;
            frameTimer = frameDelay;
            // At the end of a run, state 3 loops its single frame and state 5 holds on its last
            // frame. State 4 is not reset: frameIndex keeps growing, so getFrame returns 5, 6 and
            // so on, and the sprite keeps frame 4's rectangle because no case matches.
            if (frameIndex == frameCount + 1) {
                switch (state) {
                case 3: frameIndex = 1; break;
                case 5: frameIndex = frameCount; break;
                }
            }
            updateFrameData();
        }
    }

    private void updateFrameData() {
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
        case 5:
            hitType = 2;
            switch (frameIndex) {
            // Frames 1–3 are larger than 24×24, and their negative offsets shift them up and left
            // so they spread around the position of the plain 24×24 frame 4.
            case 1: srcX=120; srcY=0;  width=28; height=27; offsetX=-3;  offsetY=-4;  break;
            case 2: srcX=148; srcY=0;  width=37; height=38; offsetX=-7;  offsetY=-8;  break;
            case 3: srcX=185; srcY=0;  width=42; height=38; offsetX=-9;  offsetY=-9;  break;
            case 4: srcX=227; srcY=9;  width=24; height=24; break;
            }
            break;
        }
    }
}
