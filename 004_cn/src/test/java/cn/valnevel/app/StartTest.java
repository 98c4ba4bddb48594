package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** Splashes, title and the main menu's own pages, then the way out. */
public class StartTest {
  /**
   * Set by toMenu; every waitState reads it, so toMenu must run first.
   */
  static Object canvas;

  /**
   * Polls the canvas's state field for up to 10 s and fails if it never equals s.
   */
  static void waitState(final int s) {
    Emu.waitFor("state " + s, 10000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "state") == s;
      }
    });
  }

  /**
   * Starts the MIDlet, then -5 at state 5 leads to the menu (60).
   */
  static void toMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    waitState(5);
    Emu.press(-5);
    waitState(60);
  }

  @Test
  public void menuPagesAndExit() {
    toMenu();
    assertEquals(0, Emu.getInt(canvas, "menuMode"));
    // Without a kept level the menu starts at 1; continue (0) is offered only when a level is
    // kept.
    assertEquals(1, Emu.getInt(canvas, "menuIndex"));
    // next skips the two vendor items 3 and 4; previous from 1 wraps to 8 without a kept level
    Emu.press(-2);
    Emu.press(-2);
    // 1 goes to 2, then past 3 and 4 to 5.
    assertEquals(5, Emu.getInt(canvas, "menuIndex"));
    // Three presses back from 5: to 2 (skipping 4 and 3), to 1, then a wrap to 8.
    Emu.press(-1, 3);
    assertEquals(8, Emu.getInt(canvas, "menuIndex"));

    // help pages wrap, -7 back
    Emu.set(canvas, "menuIndex", new Integer(7));
    Emu.press(-6);
    assertEquals(4, Emu.getInt(canvas, "menuMode"));
    Emu.press(-3);
    assertTrue(Emu.getInt(canvas, "helpPage") > 1);
    Emu.press(-4);
    assertEquals(1, Emu.getInt(canvas, "helpPage"));
    Emu.press(-7);
    assertEquals(0, Emu.getInt(canvas, "menuMode"));

    // settings: toggling and leaving with -7 applies the setting
    Emu.set(canvas, "menuIndex", new Integer(6));
    Emu.press(-6);
    assertEquals(2, Emu.getInt(canvas, "menuMode"));
    Emu.press(-4);
    assertFalse(PipeGameCanvas.soundOn);
    Emu.press(-7);
    assertEquals(0, Emu.getInt(canvas, "menuMode"));
    // The toggled value still holds after leaving.
    assertFalse(PipeGameCanvas.soundOn);

    // exit: confirm, then the prompt quits the MIDlet
    Emu.set(canvas, "menuIndex", new Integer(8));
    Emu.press(-6);
    // The exit prompts use the negative states -4 and then -5.
    waitState(-4);
    Emu.press(-6);
    waitState(-5);
    Emu.press(-6);
    Emu.waitFor("the MIDlet quits", 5000, new Emu.Condition() {
      public boolean holds() {
        return GameMIDlet.instance.display == null;
      }
    });
  }
}
