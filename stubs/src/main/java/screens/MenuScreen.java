package screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the operator shell of 008_app (sound prompt, carrier splash, exit confirm and exit
 * screen): plain text; -6 means yes / sound on, -7 no; the splash ends after a short while; the
 * exit choice returns the code that lets the game quit.
 */
public class MenuScreen {
  private static long splashStart;

  /** Draws the sound prompt; the game's keys end it, so it is never finished here. */
  public static boolean drawSoundPrompt(Graphics g) {
    paintText(g, "Sound on?", "Yes", "No");
    return false;
  }

  public static boolean drawSplash(Graphics g) {
    long now = System.currentTimeMillis();
    if (splashStart == 0)
      splashStart = now;
    paintText(g, "Splash", null, null);
    if (now - splashStart < 1000)
      return false;
    splashStart = 0;
    return true;
  }

  public static boolean isChoiceKey(int keyCode) {
    return keyCode == -6 || keyCode == -7;
  }

  /** Any code other than 0 lets the game quit. */
  public static int exitChoice(int keyCode) {
    return keyCode == -6 ? 1 : 0;
  }

  public static void drawConfirm(Graphics g) {
    paintText(g, "Really quit?", "Yes", "No");
  }

  public static void drawExitScreen(Graphics g) {
    paintText(g, "Goodbye", "OK", null);
  }

  private static void paintText(Graphics g, String text, String left, String right) {
    g.setClip(0, 0, 240, 320);
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0xffffff);
    g.setFont(Font.getDefaultFont());
    g.drawString(text, 120, 160, Graphics.TOP | Graphics.HCENTER);
    if (left != null)
      g.drawString(left, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
    if (right != null)
      g.drawString(right, 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
  }
}
