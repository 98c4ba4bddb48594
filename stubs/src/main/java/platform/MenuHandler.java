package platform;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 013_app (logo and carrier splash, about page, exit prompt
 * and exit confirm): the screens are plain text, the logo and splash end after a short while or
 * on a key (or a touch), -6 means yes and -7 no, and the exit screen returns the code that lets
 * the game quit.
 */
public class MenuHandler {
  /** The size of the shell's content area. */
  public static int contentWidth = 240;
  public static int contentHeight = 320;

  private static final PlainScreen splash = new PlainScreen(1000);
  static boolean skip;

  public static boolean drawLogo(Graphics g) {
    return splash(g, "Logo");
  }

  public static boolean drawSplash(Graphics g) {
    return splash(g, "Splash");
  }

  public static boolean skipLogo(int keyCode) {
    return keyCode != 0;
  }

  public static void drawExitPrompt(Graphics g) {
    paintText(g, "Quit the game?", "Yes", "No");
  }

  /** The last screen before quitting; either soft key quits. */
  public static boolean drawExitConfirm(Graphics g) {
    paintText(g, "Thanks for playing", "Quit", "Quit");
    return true;
  }

  /** Any code other than 0 means yes. */
  public static int handleExitPromptKey(int keyCode) {
    return keyCode == -6 ? 1 : 0;
  }

  /** Any code other than 0 lets the game quit. */
  public static int handleExitKey(MIDlet midlet, int keyCode) {
    return keyCode == -6 || keyCode == -7 ? 1 : 0;
  }

  public static void drawAbout(Graphics g, Image image, String text) {
    paintText(g, "", null, "Back");
    Font f = Font.getDefaultFont();
    int w = contentWidth - 8, y = 4, start = 0;
    for (int i = 1; i <= text.length(); i++) {
      if (i == text.length() || f.substringWidth(text, start, i + 1 - start) > w) {
        g.drawSubstring(text, start, i - start, 4, y, Graphics.TOP | Graphics.LEFT);
        y += f.getHeight();
        start = i;
      }
    }
  }

  /** Either soft key leaves the about page. */
  public static boolean handleAboutKey(int keyCode) {
    return keyCode == -6 || keyCode == -7;
  }

  private static boolean splash(Graphics g, String text) {
    boolean over = splash.over(skip);
    paintText(g, text, null, null);
    if (over)
      skip = false;
    return over;
  }

  static void paintText(Graphics g, String text, String left, String right) {
    g.setClip(0, 0, contentWidth, contentHeight);
    PlainScreen.paint(g, contentWidth, contentHeight, text, left, right);
  }
}
