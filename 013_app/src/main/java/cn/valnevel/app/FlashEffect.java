/*
 * Draws a frame animation once, centred in one 26-pixel board cell; each draw shows the next
 * frame, and active turns false at the first missing frame or past the end.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the bomb frames once over one board cell, one frame per draw.
 */
public final class FlashEffect {
    public boolean active = true;
    private final MainCanvas canvas;
    private final int x;
    private final int y;
    private int frame;

    public FlashEffect(MainCanvas canvas, int row, int col) {
        this.canvas = canvas;
        // With a 20-pixel frame in column 2, x is boardX + 52 + 3.
        x = canvas.boardX + col * 26 + (26 - canvas.bombWidth) / 2;
        y = canvas.boardY + row * 26 + (26 - canvas.bombHeight) / 2;
    }

    public void draw(Graphics g) {
        if (frame >= canvas.bombFrames.length || canvas.bombFrames[frame] == null) {
            active = false;
            return;
        }
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.drawImage(canvas.bombFrames[frame++], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
