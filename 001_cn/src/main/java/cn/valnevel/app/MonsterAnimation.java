/*
 * Plays a monster's current state through the inherited sprite fields: states 2 and 3 show one
 * looping frame, while 4, 5 and 6 play three frames and then hold the third. setState restarts at
 * frame 1, and update, called each tick, advances one frame every three calls, so a three-frame
 * run reaches frame 3 after six calls and stays there.
 */
package cn.valnevel.app;

public final class MonsterAnimation extends GameSprite {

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
        case 2: case 3: frameCount = 1; frameIndex = 1; break;
        case 4: case 5: case 6: frameCount = 3; frameIndex = 1; break;
        }
        updateFrameData();
    }

    public final void update() {
        frameTimer--;
        if (frameTimer < 0) {
            frameIndex++;
            frameTimer = frameDelay;
            // Holding works by resetting to frameCount, so frameIndex goes back to 3 on every
            // later advance.
            if (frameIndex == frameCount + 1) {
                switch (state) {
                case 2: case 3: frameIndex = 1; break;
                case 4: case 5: case 6: frameIndex = frameCount; break;
                }
            }
            updateFrameData();
        }
    }

    private void updateFrameData() {
        hitType = 0; offsetX = 0; offsetY = 0;
        switch (state) {
        case 2: srcX=0;  srcY=0; width=24; height=24; break;
        case 3: srcX=24; srcY=0; width=24; height=24; break;
        case 4:
            switch (frameIndex) {
            // The wider frames use negative offsets of about half their extra size so they stay
            // centred on the 24×24 cell; for example, a frame 32 wide is 8 over and is shifted by
            // -4.
            case 1: srcX=48; srcY=0; width=32; height=25; offsetX=-4; offsetY=-1; break;
            case 2: srcX=80; srcY=0; width=35; height=25; offsetX=-5; offsetY=-1; break;
            case 3: srcX=253; srcY=0; width=24; height=24; break;
            }
            break;
        case 5:
            switch (frameIndex) {
            case 1: srcX=115; srcY=0; width=32; height=25; offsetX=-4; offsetY=-1; break;
            case 2: srcX=148; srcY=0; width=35; height=25; offsetX=-5; offsetY=-1; break;
            case 3: srcX=277; srcY=0; width=24; height=24; break;
            }
            break;
        case 6:
            switch (frameIndex) {
            case 1: srcX=183; srcY=0; width=24; height=24; break;
            // A 22×22 frame shifted by 1 sits centred in the 24×24 cell.
            case 2: srcX=207; srcY=0; width=22; height=22; offsetX=1; offsetY=1; break;
            case 3: srcX=229; srcY=0; width=24; height=24; break;
            }
            break;
        }
    }
}
