/*
 * Sets up persistent settings and the game screen for the MIDlet. The constructor loads the sound
 * flag from the "Imperial" record store. startApp then creates the canvas, the ScreenManager sized
 * to it and the canvas thread, but only once.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMIDlet extends MIDlet {
  public static GameMIDlet instance;
  public static boolean soundEnabled;
  public static SoundPlayer soundPlayer;
  public SaveStore saveStore = new SaveStore();
  private GameCanvas canvas;

  public GameMIDlet() {
    instance = this;
    // The game opens "Imperial" without create: record 1 holds the progress, record 2 the sound flag.
    try {
      // Passing true creates the store when it is absent, so a first run reaches the empty-store
      // branch instead of failing.
      RecordStore rs = RecordStore.openRecordStore("Imperial", true);
      // An empty store gets its two records in order, so record 2 exists before it is read below.
      if (rs.getNumRecords() == 0) {
        rs.addRecord("000".getBytes(), 0, 3);
        rs.addRecord("t".getBytes(), 0, 1);
      }
      // Sound is on only when record 2 is exactly "t". Any failure leaves soundEnabled at its
      // default false.
      soundEnabled = new String(rs.getRecord(2)).equals("t");
      rs.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void startApp() {
    // The null check keeps a resume after pauseApp from building a second canvas and game thread.
    if (canvas == null) {
      canvas = new GameCanvas();
      // ScreenManager is created from the canvas size before the thread starts running the canvas.
      ScreenManager.instance = new ScreenManager(canvas.getWidth(), canvas.getHeight());
      new Thread(canvas).start();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public static MIDlet midlet() {
    return instance;
  }

  public static void exitApp() {
    // This relies on the constructor having set instance.
    instance.notifyDestroyed();
  }
}
