package platform;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator shell of 005_cn (also named config.Settings there): the sound prompt,
 * the carrier splash and the exit prompt and confirm, as plain text. -6 means yes / sound on, -7
 * no / sound off; the splash ends after a short while; the exit keys return the code that lets the
 * game quit.
 */
public class Settings {
    /** The soft-key codes (left, right). */
    public static int[] softKeys = { -6, -7 };

    private static long splashStart;

    /** Waits for a key: handleSoundPromptKey ends the prompt. */
    public static boolean paintSoundPrompt(Graphics g) {
        paintText(g, "Sound on?", "On", "Off");
        return false;
    }

    public static boolean handleSoundPromptKey(int keyCode) {
        return keyCode == -6 || keyCode == -7;
    }

    public static boolean paintSplash(Graphics g) {
        long now = System.currentTimeMillis();
        if (splashStart == 0)
            splashStart = now;
        paintText(g, "Splash", null, null);
        if (now - splashStart < 1000)
            return false;
        splashStart = 0;
        return true;
    }

    public static void paintExitConfirm(Graphics g) {
        paintText(g, "Quit the game?", "Yes", "No");
    }

    public static void paintExitPrompt(Graphics g) {
        paintText(g, "Thank you for playing", "Quit", "Quit");
    }

    /** Any code other than 0 lets the game go on to quit. */
    public static int handleExitConfirmKey(int keyCode) {
        return keyCode == -6 ? 1 : 0;
    }

    public static int handleExitPromptKey(MIDlet midlet, int keyCode) {
        return keyCode == -6 ? 1 : 0;
    }

    static void paintText(Graphics g, String text, String left, String right) {
        int w = g.getClipX() + g.getClipWidth(), h = g.getClipY() + g.getClipHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.setFont(Font.getDefaultFont());
        g.drawString(text, w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
        if (left != null)
            g.drawString(left, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        if (right != null)
            g.drawString(right, w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
