package platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 005_cn (also named config.Settings there): the sound prompt,
 * the carrier splash and the exit prompt and confirm, as plain text. -6 means yes / sound on, -7
 * no / sound off; the splash ends after a short while; the exit keys return the code that lets the
 * game quit.
 */
public class Settings {
    /** The soft-key codes (left, right). */
    public static int[] softKeys = { -6, -7 };

    private static final PlainScreen splash = new PlainScreen(1000);

    /** Waits for a key: handleSoundPromptKey ends the prompt. */
    public static boolean paintSoundPrompt(Graphics g) {
        PlainScreen.paint(g, "Sound on?", "On", "Off");
        return false;
    }

    public static boolean handleSoundPromptKey(int keyCode) {
        return keyCode == -6 || keyCode == -7;
    }

    public static boolean paintSplash(Graphics g) {
        boolean over = splash.over();
        PlainScreen.paint(g, "Splash", null, null);
        return over;
    }

    public static void paintExitConfirm(Graphics g) {
        PlainScreen.paint(g, "Quit the game?", "Yes", "No");
    }

    public static void paintExitPrompt(Graphics g) {
        PlainScreen.paint(g, "Thank you for playing", "Quit", "Quit");
    }

    /** Any code other than 0 lets the game go on to quit. */
    public static int handleExitConfirmKey(int keyCode) {
        return keyCode == -6 ? 1 : 0;
    }

    public static int handleExitPromptKey(MIDlet midlet, int keyCode) {
        return keyCode == -6 ? 1 : 0;
    }
}
