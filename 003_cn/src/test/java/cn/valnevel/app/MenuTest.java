package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** From the sound prompt through the main menu and its screens to the exit screen. */
public class MenuTest {
  static void waitState(final int s) {
    Emu.waitFor("state " + s, 8000, new Emu.Condition() {
      public boolean holds() {
        return GameScreen.state == s;
      }
    });
  }

  static void menuTo(int index) {
    while (Emu.getInt(GameScreen.class, "menuIndex") != index)
      Emu.press(-4);
  }

  @Test
  public void menusByUse() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    assertEquals(GameScreen.class, Emu.current().getClass());
    // -4 is the sound prompt.
    assertEquals(-4, GameScreen.state);
    Emu.press(-6);                       // sound on
    assertTrue(Sound.enabled);
    waitState(2);                        // the splash ends on its own
    Emu.waitFor("the menu painted", 2000, new Emu.Condition() {
      public boolean holds() {
        // The menu count reaches 7 once it has been painted.
        return Emu.getInt(GameScreen.class, "menuCount") == 7;
      }
    });

    // left/right cycle the seven items
    Emu.press(-3);
    // Left from item 0 wraps to 6, and right from 6 wraps back to 0.
    assertEquals(6, Emu.getInt(GameScreen.class, "menuIndex"));
    Emu.press(-4);
    assertEquals(0, Emu.getInt(GameScreen.class, "menuIndex"));

    // settings: dialogue and sound toggles, back
    menuTo(3);
    Emu.press(-5);
    waitState(4);
    Emu.press(-4);
    assertEquals(1, GameScreen.soundOn);
    Emu.press(-2);
    Emu.press(-4);
    assertFalse(Sound.enabled);
    Emu.press(-7);
    waitState(2);

    // help: four text pages, then the gallery of special hands
    menuTo(4);
    Emu.press(53);
    waitState(5);
    // Five presses over four pages stop on the last one, 3.
    Emu.press(-4, 5);
    assertEquals(3, Emu.getInt(GameScreen.class, "helpPage"));
    Emu.press(53);
    assertEquals(4, Emu.getInt(GameScreen.class, "cursor"));
    Emu.press(-4, 12);                   // the gallery wraps after its 15th hand
    assertEquals(0, Emu.getInt(GameScreen.class, "helpPage"));
    Emu.sleep(300);                      // the gallery paints its tiles and text
    Emu.press(-7);
    waitState(2);

    // about
    menuTo(5);
    Emu.press(-6);
    waitState(6);
    Emu.press(-7);
    waitState(2);

    // continue without a save leads to the mode select; left/right cycle, back
    menuTo(1);
    Emu.press(-6);
    waitState(17);
    // -1 moves the mode cursor to 1.
    Emu.press(-1);
    assertEquals(1, Emu.getInt(GameScreen.class, "cursor"));
    Emu.press(-7);
    waitState(2);

    // exit: the prompt, refused, then accepted, the exit screen, quit
    Emu.press(-7);
    // -7 on the main menu opens the exit prompt (-5). -7 there refuses and -6 accepts.
    waitState(-5);
    Emu.press(-7);
    waitState(2);
    menuTo(6);
    Emu.press(-6);
    waitState(-5);
    Emu.press(-6);
    // State 15 is the exit screen. -6 there quits, which leaves the instance null.
    waitState(15);
    Emu.press(-6);
    assertNull(GameMIDlet.instance);
  }
}
