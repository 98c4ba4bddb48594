package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import testkit.Emu;

public class StartTest {
  /**
   * Reads the canvas's screen field by name and waits for up to 8 seconds.
   */
  static void waitScreen(final Object canvas, final int screen) {
    Emu.waitFor("screen " + screen, 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "screen") == screen;
      }
    });
  }

  /** Waits for the result screen, then lets the frame that showed it finish, as a player would. */
  static void waitResult(Object canvas) {
    waitScreen(canvas, 10);
    Emu.sleep(300);
  }

  static String record(int id) throws Exception {
    // Opened without create, so the game must already have made the store, or this throws.
    RecordStore rs = RecordStore.openRecordStore("Imperial", false);
    String s = new String(rs.getRecord(id));
    rs.closeRecordStore();
    return s;
  }

  @Test
  public void splashLeadsToTheMenuWhoseEntriesOpenAndReturn() throws Exception {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final Object canvas = Emu.current();
    assertEquals(GameCanvas.class, canvas.getClass());
    waitScreen(canvas, 1); // splash and fade end on their own: "press any key"
    Emu.press(-5);
    assertEquals(2, Emu.getInt(canvas, "screen"));

    // Options: the sound setting is toggled and saved to record 2.
    Emu.press(-2, 3);
    Emu.press(-5);
    assertEquals(13, Emu.getInt(canvas, "screen"));
    // -3 switches sound off, and -6 leaves and saves the flag.
    Emu.press(-3);
    Emu.press(-6);
    assertEquals(2, Emu.getInt(canvas, "screen"));
    assertFalse(GameMIDlet.soundEnabled);
    assertEquals("f", record(2));

    // Help has two pages.
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(14, Emu.getInt(canvas, "screen"));
    Emu.press(-2, 2);
    // helpPage counts from 0, so 1 is the second page.
    assertEquals(1, Emu.getInt(canvas, "helpPage"));
    Emu.press(-5);

    // About, then back.
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(12, Emu.getInt(canvas, "screen"));
    Emu.press(-7);
    assertEquals(2, Emu.getInt(canvas, "screen"));

    // Continue with no match to resume opens the level select with three levels.
    Emu.press(-1, 4);
    // Four steps up from About land on Continue, at menu index 1.
    Emu.press(-5);
    assertEquals(3, Emu.getInt(canvas, "screen"));
    // Without any level won, the select offers three levels.
    assertEquals(3, Emu.getInt(canvas, "levelCount"));
    Emu.press(-7);

    // Exit: the quit dialog, "no" returns, "yes" asks to confirm, and confirming ends the MIDlet.
    Emu.press(-1, 2);
    Emu.press(-5);
    // Negative screen ids are dialogs: -4 is the quit dialog and -7 the confirmation.
    assertEquals(-4, Emu.getInt(canvas, "screen"));
    Emu.press(-7);
    assertEquals(2, Emu.getInt(canvas, "screen"));
    Emu.press(-5);
    Emu.press(-6);
    assertEquals(-7, Emu.getInt(canvas, "screen"));
    Emu.keyDown(-6); // the MIDlet ends before the key is released
    assertTrue(ended());
  }

  /** The emulator went back to its launcher. */
  static boolean ended() {
    Emu.sleep(300);
    // Once the MIDlet ends, the emulator's current MIDlet is no longer the game.
    return !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
  }
}
