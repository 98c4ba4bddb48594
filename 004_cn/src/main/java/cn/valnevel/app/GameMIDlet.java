/*
 * Runs the MIDlet lifecycle: the first startApp builds and starts one shared PipeGameCanvas, later
 * calls resume it through showNotify, pauseApp calls hideNotify, and destroyApp drops the canvas
 * and display before notifying destruction.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import license.SoftKeys;

public class GameMIDlet extends MIDlet {
  public Display display;
  public static GameMIDlet instance;
  private static PipeGameCanvas canvas;

  protected void startApp() {
    if (canvas == null) {
      canvas = new PipeGameCanvas(this);
      canvas.start();
    } else {
      canvas.showNotify();
    }
    display.setCurrent(canvas);
  }

  protected void destroyApp(boolean b) {
    canvas = null;
    display = null;
    System.gc();
    notifyDestroyed();
  }

  public GameMIDlet() {
    instance = this;
    display = Display.getDisplay(this);
    SoftKeys.defaults = new int[] { -6, -7 };
  }

  protected void pauseApp() {
    if (canvas != null)
      canvas.hideNotify();
  }
  
  /**
   * Only sets PipeGameCanvas.soundOn to the value of b.
   */
  public static void setGameFlag(boolean b) {
    if(b) PipeGameCanvas.soundOn = true;
    else PipeGameCanvas.soundOn = false;
  }
}
