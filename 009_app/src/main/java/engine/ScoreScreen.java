package engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The result of a stage: the score, left with the select or back key.
 */
public final class ScoreScreen {

    public static void paint(Graphics g, int score) {
        g.setColor(0);
        // Clears the whole 176x208 screen; the score is centred at x 88.
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(String.valueOf(score), 88, 96, Graphics.HCENTER | Graphics.TOP);
    }

    /** True when the screen is left. */
    public static boolean handleKey(int keyCode, int score) {
        // Left soft, fire, the digit 5 and right soft all leave.
        return keyCode == -6 || keyCode == -5 || keyCode == 53 || keyCode == -7;
    }
}
