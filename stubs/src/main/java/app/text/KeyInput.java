package app.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator shell of 002_cn (two logo screens, the "more games" exit page): the
 * logos are plain text that ends after a short while, the exit page is plain text, and its keys
 * return 0 (stay), 1 (open the portal, then quit: -6) or 2 (quit: -7).
 */
public class KeyInput {
  private static long logoStart;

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
    logoStart = 0;
    return true;
  }

  public static void drawKeys(Graphics g) {
    text(g, "More games?", "Yes", "Quit");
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
    long now = System.currentTimeMillis();
    if (logoStart == 0) {
      logoStart = now;
    }
    text(g, name, null, null);
    if (now - logoStart < 1500) {
      return false;
    }
    logoStart = 0;
    return true;
  }

  private static void text(Graphics g, String title, String left, String right) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    g.setFont(Font.getDefaultFont());
    g.drawString(title, 120, 150, Graphics.HCENTER | Graphics.TOP);
    if (left != null) {
      g.drawString(left, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }
}
