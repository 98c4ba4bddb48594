package license;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator shell of 004_cn (carrier splash screens and the exit prompt): the
 * splashes are plain text that ends after a short while or on a key, the prompts are plain text,
 * and the exit keys return the code that lets the game quit.
 */
public class SoftKeys {
  /** The soft-key codes (left, right). */
  public static int[] defaults = { -6, -7 };

  private static long splashStart;

  public static void paintExitPrompt(Graphics g) {
    paintText(g, "Quit the game?", "Yes", "No");
  }

  public static void paintExitConfirm(Graphics g) {
    paintText(g, "Really quit?", "Yes", "No");
  }

  public static boolean updateSplashA(Graphics g) {
    return splash(g, "Splash A");
  }

  public static boolean updateSplashB(Graphics g) {
    return splash(g, "Splash B");
  }

  /** Any code other than 0 lets the game quit. */
  public static int exitKeyPressed(MIDlet midlet, int keyCode) {
    return keyCode == -6 ? 1 : 0;
  }

  public static int exitConfirmKey(int keyCode) {
    return keyCode == -6 ? 1 : 0;
  }

  public static boolean skipSplashKey(int keyCode) {
    splashStart = 0;
    return true;
  }

  private static boolean splash(Graphics g, String text) {
    long now = System.currentTimeMillis();
    if (splashStart == 0)
      splashStart = now;
    paintText(g, text, null, null);
    if (now - splashStart < 1000)
      return false;
    splashStart = 0;
    return true;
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
