/*
 * Sets a still 16×24 source frame for states 2–9, with states 5 and 9 reusing the frames of 4 and
 * 8 but with hitType 2. Any other state keeps the old rectangle with hitType 0, and the offsets
 * are never changed here.
 */
package cn.valnevel.app;

public final class CharacterPose extends GameSprite {

    private int state = 0;

    public final void setState(int s) {
        state = s;
        hitType = 0;
        switch (state) {
        case 2: srcX=64; srcY=0; width=16; height=24; break;
        case 3: srcX=48; srcY=0; width=16; height=24; break;
        case 4: srcX=80; srcY=0; width=16; height=24; break;
        case 5: hitType=2; srcX=80; srcY=0; width=16; height=24; break;
        case 6: srcX=16; srcY=0; width=16; height=24; break;
        case 7: srcX=0;  srcY=0; width=16; height=24; break;
        case 8: srcX=32; srcY=0; width=16; height=24; break;
        case 9: hitType=2; srcX=32; srcY=0; width=16; height=24; break;
        }
    }
}
