/*
 * Drives the main menu carousel through about, sound options, help and the quit prompt. It waits
 * on the canvas state after each step and finally checks that the music flag saved under "Config"
 * is "0".
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class MenuTest {
  /**
   * Set once the MIDlet has started and used by waitState to poll the current screen.
   */
  private Object canvas;

  /**
   * Polls the state field for up to 8 seconds.
   */
  private void waitState(final int state) {
    Emu.waitFor("state " + state, 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "state") == state;
      }
    });
  }

  @Test
  public void menuPagesSoundAndQuit() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    Emu.press(-6);
    waitState(4);
    // the carousel wraps both ways
    Emu.press(-1);
    // One -1 press gives index 6, and two -2 presses then give 6 → 0 → 1, so the carousel wraps in
    // both directions.
    assertEquals(6, Emu.getInt(canvas, "menuIndex"));
    Emu.press(-2, 2);
    assertEquals(1, Emu.getInt(canvas, "menuIndex"));
    // about, then back
    Emu.press(-2, 2);
    Emu.press(-5);
    waitState(6);
    // The about text must contain string 8 of the MusicPlayer string table.
    assertTrue(new String((char[]) Emu.get(canvas, "textChars")).indexOf(new MusicPlayer(null).getString(8)) >= 0);
    Emu.press(-6);
    waitState(4);
    // sound options: -3 turns the music off
    Emu.press(-2);
    Emu.press(-5);
    waitState(5);
    Emu.press(-3);
    assertFalse(MusicPlayer.musicEnabled);
    Emu.press(-6);
    waitState(4);
    // help
    Emu.press(-2);
    Emu.press(53);
    waitState(6);
    // Help text must begin with string 1 of the same table.
    assertTrue(new String((char[]) Emu.get(canvas, "textChars")).startsWith(new MusicPlayer(null).getString(1)));
    Emu.press(-5);
    waitState(4);
    // quit prompt: -7 back to the menu, -6 to the exit screen
    Emu.press(-2);
    Emu.press(-5);
    waitState(-4);
    Emu.press(-7);
    waitState(4);
    Emu.press(-5);
    waitState(-4);
    Emu.press(-6);
    waitState(-5);
    Emu.press(-6);
    // The saved flag is "0" because music was turned off at the sound options above.
    assertEquals("0", MusicPlayer.loadStrings("Config", 1)[0]);
  }
}
