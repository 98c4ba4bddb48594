package license;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 004_cn (carrier splash screens and the exit prompt): the
 * splashes are plain text that ends after a short while or on a key, the prompts are plain text,
 * and the exit keys return the code that lets the game quit.
 */
public class SoftKeys {
  /** The soft-key codes (left, right). */
  public static int[] defaults = { -6, -7 };

  private static final PlainScreen splash = new PlainScreen(1000);

  public static void paintExitPrompt(Graphics g) {
    PlainScreen.paint(g, "Quit the game?", "Yes", "No");
  }

  public static void paintExitConfirm(Graphics g) {
    PlainScreen.paint(g, "Really quit?", "Yes", "No");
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
    splash.reset();
    return true;
  }

  private static boolean splash(Graphics g, String text) {
    boolean over = splash.over();
    PlainScreen.paint(g, text, null, null);
    return over;
  }
}
