package engine;

import javax.microedition.lcdui.Graphics;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell's info pages of 009_app (plain text pages and their
 * keys): -6 and -5 confirm, -6 and -7 leave.
 */
public final class InfoPages {
    /** Whether the page was opened from the game rather than from the menu. */
    public static boolean fromGame;

    public static void paint(Graphics g, int page) {
        PlainScreen.paint(g, 176, 208, 90, "Info " + (page + 1), null, null);
    }

    /** True when the page is left. */
    public static boolean handleKey(int keyCode, int page) {
        return keyCode == -7 || keyCode == -6;
    }

    public static boolean isConfirmKey(int keyCode) {
        return keyCode == -6 || keyCode == -5;
    }
}
