package engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the operator shell's info pages of 009_app (plain text pages and their
 * keys): -6 and -5 confirm, -6 and -7 leave.
 */
public final class InfoPages {
    /** Whether the page was opened from the game rather than from the menu. */
    public static boolean fromGame;

    public static void paint(Graphics g, int page) {
        text(g, "Info " + (page + 1), null, null);
    }

    /** True when the page is left. */
    public static boolean handleKey(int keyCode, int page) {
        return keyCode == -7 || keyCode == -6;
    }

    public static boolean isConfirmKey(int keyCode) {
        return keyCode == -6 || keyCode == -5;
    }

    static void text(Graphics g, String title, String left, String right) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(title, 88, 90, Graphics.HCENTER | Graphics.TOP);
        if (left != null) {
            g.drawString(left, 2, 206, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(right, 174, 206, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }
}
