package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 006_cn (carrier splash and fade, quit dialog, exit confirm):
 * the splashes are plain text that ends after a short while or on a key, the dialogs are plain
 * text, -6 means yes and -7 no, and the exit key returns the code that lets the game quit.
 */
public class ScreenManager {
  public static ScreenManager instance;
  public int width;
  public int height;
  private final PlainScreen splash = new PlainScreen(1000);

  public ScreenManager(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public boolean animateSplash(Graphics g) {
    return splash(g, "Splash");
  }

  public boolean animateFade(Graphics g) {
    return splash(g, "Fade");
  }

  /** Ends the splash at once. */
  public boolean handleSplashKey(int keyCode) {
    splash.reset();
    return true;
  }

  public void drawCenteredText(Graphics g, String text, int w, int h) {
    g.setColor(0xffffff);
    g.drawString(text, w / 2, h - 40, Graphics.BASELINE | Graphics.HCENTER);
  }

  public void drawQuitDialog(Graphics g) {
    PlainScreen.paint(g, width, height, "Quit?", "Yes", "No");
  }

  public void drawExitConfirm(Graphics g) {
    PlainScreen.paint(g, width, height, "Really quit?", "Yes", "No");
  }

  /** 2 for yes (-6), 1 for no. */
  public int handleMenuKey(int keyCode) {
    return keyCode == -6 ? 2 : 1;
  }

  /** Any code other than 0 lets the game quit. */
  public int handleExitKey(MIDlet midlet, int keyCode) {
    return keyCode == -6 ? 1 : 0;
  }

  private boolean splash(Graphics g, String text) {
    boolean over = splash.over();
    PlainScreen.paint(g, width, height, text, null, null);
    return over;
  }
}
