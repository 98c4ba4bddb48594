package screens;

import javax.microedition.lcdui.Graphics;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 008_app (sound prompt, carrier splash, exit confirm and exit
 * screen): plain text; -6 means yes / sound on, -7 no; the splash ends after a short while; the
 * exit choice returns the code that lets the game quit.
 */
public class MenuScreen {
  private static final PlainScreen splash = new PlainScreen(1000);

  /** Draws the sound prompt; the game's keys end it, so it is never finished here. */
  public static boolean drawSoundPrompt(Graphics g) {
    paintText(g, "Sound on?", "Yes", "No");
    return false;
  }

  public static boolean drawSplash(Graphics g) {
    boolean over = splash.over();
    paintText(g, "Splash", null, null);
    return over;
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
    PlainScreen.paint(g, 240, 320, text, left, right);
  }
}
