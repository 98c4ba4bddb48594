package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import cn.valnevel.app.MainCanvas;

/**
 * One line of text that scrolls through a box, as a marquee. The box is {x, y, width, height,
 * text x, text y, step, frames per step}: the text starts at (text x, text y) and moves left by
 * step pixels every frames-per-step draws; once it has left the box it starts again at the right.
 */
public class TextBox {
    private final Graphics g;
    private final int[] box;
    private final Font font;
    private String text;
    private int textX;
    private int ticks;

    public TextBox(Graphics g, String text, int[] box, Font font) {
        this.g = g;
        this.box = box;
        this.font = font;
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        // A new text starts again at the text x, at the start of its step count.
        textX = box[4];
        ticks = 0;
    }

    public void draw() {
        // The canvas gets a new Graphics for each paint on some hosts: draw on the current one.
        Graphics g = MainCanvas.screenGraphics != null ? MainCanvas.screenGraphics : this.g;
        // The clip keeps the moving text inside the box.
        g.setClip(box[0], box[1], box[2], box[3]);
        g.setFont(font);
        g.drawString(text, textX, box[5], Graphics.TOP | Graphics.LEFT);
        // A frames-per-step of 1 or less moves the text on every draw.
        if (++ticks >= box[7]) {
            ticks = 0;
            textX -= box[6];
            // Restarts at the box's right edge, not at the text x. For example, with the box at x
            // 10 and 100 wide and a text 60 wide, it jumps to 110 once textX goes below -50.
            if (textX + font.stringWidth(text) < box[0])
                textX = box[0] + box[2];
        }
    }
}
