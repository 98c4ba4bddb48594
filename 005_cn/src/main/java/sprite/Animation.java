package sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one animation's frames and its playback state. Sprite fills in the frames; this class only
 * plays them.
 */
public final class Animation {
    protected Frame[] frames;  // frames of this animation
    public int frameIndex;     // index of current frame being displayed
    boolean playing = false;   // playing or not

    private int loopsLeft = 0; // how many more times we're gonna do this loop
    private long lastTickTime;

    /**
     * numloops counts full passes through the frames. After the final pass, playing becomes false
     * and frameIndex stays on the last frame.
     */
    protected final void advance(int numloops) {
        synchronized (this) {
            // When idle, a non-zero numloops starts playing; while playing,
            // numloops is ignored and frames advance by their durations.

            if (!playing && numloops == 0) return;

            if (!playing) { //start the loop
                loopsLeft = numloops;
                playing = true;
                frameIndex = 0;
                lastTickTime = System.currentTimeMillis();
            } else { //is playing
                // Each frame stays up for its own duration in milliseconds before the next one is
                // shown.
                if (System.currentTimeMillis() - lastTickTime < frames[frameIndex].duration) return;
                lastTickTime = System.currentTimeMillis();

                frameIndex++;
                if (frameIndex >= frames.length) {
                    loopsLeft--;
                    if (loopsLeft == 0) {
                        // Stepping back keeps frameIndex in range, so draw keeps showing the last
                        // frame after playback stops.
                        frameIndex--;
                        playing = false;
                    } else {
                        frameIndex = 0;
                    }
                }
            }
        }
    }

    protected final void draw(Graphics g, int x, int y) {
        frames[frameIndex].draw(g, x, y);
    }
}
