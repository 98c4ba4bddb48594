package engine;

import app.text.BaseCanvas;

/**
 * The game's screen size: text is clipped to its height.
 */
public final class Viewport {
    public static int width;
    public static int height;

    public static void init(int w, int h) {
        width = w;
        height = h;
        // Text clipping follows the same height.
        BaseCanvas.screenHeight = h;
    }
}
