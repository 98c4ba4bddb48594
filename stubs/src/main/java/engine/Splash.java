package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 009_app (logo and splash screens, the exit page): the
 * screens are plain text that ends after a short while or on a key, and the exit page's keys
 * return 0 (stay), 1 (open the portal, then quit: -6) or 2 (quit: -7).
 */
public final class Splash {
    private static final PlainScreen splash = new PlainScreen(1500);

    /** The logo; true when it is over. */
    public static boolean paintLogo(Graphics g) {
        return screen(g, "Logo");
    }

    /** The splash; true when it is over. */
    public static boolean paintSplash(Graphics g) {
        return screen(g, "Splash");
    }

    /** Any key skips the logo. */
    public static boolean isSkipKey(int keyCode) {
        splash.reset();
        return true;
    }

    /** The exit page. */
    public static void paintExitMenu(Graphics g) {
        PlainScreen.paint(g, 176, 208, 90, "More games?", "Yes", "Quit");
    }

    /** The same keys as 002_cn's exit page. */
    public static int handleExitMenu(MIDlet midlet, int keyCode) {
        return app.text.KeyInput.handleExitKey(midlet, keyCode);
    }

    private static boolean screen(Graphics g, String name) {
        boolean over = splash.over();
        PlainScreen.paint(g, 176, 208, 90, name, null, null);
        return over;
    }
}
