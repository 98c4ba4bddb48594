package shell;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The shared drawing of the operator-shell stand-ins (license.SoftKeys, platform.Settings,
 * platform.MenuHandler, ui.GameScreens, screens.MenuScreen, app.text.KeyInput, engine.Splash,
 * engine.InfoPages, cn.valnevel.app.ScreenManager, vendor.Table): a plain-text screen (black, a
 * centred line of text, optional left/right soft-key labels), and, as an instance, a splash that
 * ends after a given time or early.
 */
public final class PlainScreen {
  private final long duration;
  private long start;

  /** A splash lasting duration ms from its first check. */
  public PlainScreen(long duration) {
    this.duration = duration;
  }

  /** True once the splash has lasted its time (or at once when early); then it starts over. */
  public boolean over(boolean early) {
    long now = System.currentTimeMillis();
    if (start == 0)
      start = now;
    if (now - start < duration && !early)
      return false;
    start = 0;
    return true;
  }

  public boolean over() {
    return over(false);
  }

  /** Starts the splash over at the next check. */
  public void reset() {
    start = 0;
  }

  /** A screen as large as the clip's far corner. */
  public static void paint(Graphics g, String text, String left, String right) {
    paint(g, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight(), text, left, right);
  }

  /** A w x h screen, the text at half height. */
  public static void paint(Graphics g, int w, int h, String text, String left, String right) {
    paint(g, w, h, h / 2, text, left, right);
  }

  /** A w x h screen, the text's top at y; left and right (if not null) in the bottom corners. */
  public static void paint(Graphics g, int w, int h, int y, String text, String left, String right) {
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    g.setColor(0xffffff);
    g.setFont(Font.getDefaultFont());
    g.drawString(text, w / 2, y, Graphics.TOP | Graphics.HCENTER);
    if (left != null)
      g.drawString(left, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
    if (right != null)
      g.drawString(right, w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
  }
}
