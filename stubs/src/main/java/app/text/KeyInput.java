package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 002_cn (two logo screens, the "more games" exit page): the
 * logos are plain text that ends after a short while, the exit page is plain text, and its keys
 * return 0 (stay), 1 (open the portal, then quit: -6) or 2 (quit: -7).
 */
public class KeyInput {
  private static final PlainScreen logo = new PlainScreen(1500);

  /** Logo screen 1; true when it is over. */
  public static boolean leftPressed(Graphics g) {
    return logo(g, "Logo 1");
  }

  /** Logo screen 2; true when it is over. */
  public static boolean rightPressed(Graphics g) {
    return logo(g, "Logo 2");
  }

  /** Any key skips the first logo. */
  public static boolean wasFire(int keyCode) {
    logo.reset();
    return true;
  }

  public static void drawKeys(Graphics g) {
    PlainScreen.paint(g, 240, 320, 150, "More games?", "Yes", "Quit");
  }

  public static int handleExitKey(MIDlet midlet, int keyCode) {
    switch (keyCode) {
      case -6:
        return 1;
      case -7:
        return 2;
      default:
        return 0;
    }
  }

  private static boolean logo(Graphics g, String name) {
    boolean over = logo.over();
    PlainScreen.paint(g, 240, 320, 150, name, null, null);
    return over;
  }
}
