package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import testkit.Emu;

/** Starts 013_app up to its main menu and presses keys as a player does (held a little). */
final class Play {
  static Object canvas;

  static Object toMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    waitFor("the title", 20000, "titlePhase", 0);
    press(-5);
    waitFor("the main menu", 5000, "titlePhase", 2);
    return canvas;
  }

  /**
   * The key is held 100 ms, then there is a 300 ms gap, so each press is seen as one down and one
   * up before the next.
   */
  static void press(int key) {
    Emu.keyDown(key);
    Emu.sleep(100);
    Emu.keyUp(key);
    Emu.sleep(300);
  }

  static void waitFor(String what, long ms, final String field, final int value) {
    Emu.waitFor(what, ms, new Emu.Condition() {
      public boolean holds() {
        // mainState is static on MainCanvas. Every other field is read from the canvas.
        return Emu.getInt(field.equals("mainState") ? (Object) MainCanvas.class : canvas, field) == value;
      }
    });
  }

  static int getInt(String field) {
    return Emu.getInt(canvas, field);
  }

  /** The saved "count" record: score, level, flag, unlock mask, 4 tools, credits, credit state. */
  static int[] saved() throws Exception {
    // Opens the store without creating it, so it fails if nothing was saved yet.
    RecordStore rs = RecordStore.openRecordStore("count", false);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
    rs.closeRecordStore();
    int[] v = new int[10];
    for (int i = 0; i < 10; i++)
      v[i] = i == 2 ? (in.readBoolean() ? 1 : 0) : in.readInt();
    return v;
  }
}
