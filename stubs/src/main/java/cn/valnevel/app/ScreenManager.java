package cn.valnevel.app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator shell of 006_cn (carrier splash and fade, quit dialog, exit confirm):
 * the splashes are plain text that ends after a short while or on a key, the dialogs are plain
 * text, -6 means yes and -7 no, and the exit key returns the code that lets the game quit.
 */
public class ScreenManager {
  public static ScreenManager instance;
  public int width;
  public int height;
  private long splashStart;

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
    splashStart = 0;
    return true;
  }

  public void drawCenteredText(Graphics g, String text, int w, int h) {
    g.setColor(0xffffff);
    g.drawString(text, w / 2, h - 40, Graphics.BASELINE | Graphics.HCENTER);
  }

  public void drawQuitDialog(Graphics g) {
    paintText(g, "Quit?", true);
  }

  public void drawExitConfirm(Graphics g) {
    paintText(g, "Really quit?", true);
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
    long now = System.currentTimeMillis();
    if (splashStart == 0)
      splashStart = now;
    paintText(g, text, false);
    if (now - splashStart < 1000)
      return false;
    splashStart = 0;
    return true;
  }

  private void paintText(Graphics g, String text, boolean softKeys) {
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    g.setColor(0xffffff);
    g.setFont(Font.getDefaultFont());
    g.drawString(text, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    if (softKeys) {
      g.drawString("Yes", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("No", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }
}
