/*
 * Starts the game MIDlet and checks that GameScreen is shown first. It waits up to 10 s for the
 * menu state, then checks that -4 moves the menu selection from 0 to 1. Once sliding has ended, it
 * checks that -3 moves the selection back to 0.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void logoAndSplashLeadToTheMovingMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    assertEquals(GameScreen.class, Emu.current().getClass());
    Emu.waitFor("the main menu", 10000, new Emu.Condition() {
      public boolean holds() {
        // 5 | 1 << 16 is 65541, which is 5 with bit 16 set.
        return GameScreen.screenState == (5 | 1 << 16);
      }
    });
    Emu.press(-5);
    assertTrue(((Boolean) Emu.get(MainScreen.class, "buttonsShown")).booleanValue());
    final Object menu = Emu.get(GameScreen.class, "menuScreen");
    assertEquals(0, Emu.getInt(menu, "selected"));
    Emu.keyDown(-4);
    Emu.keyUp(-4);
    assertEquals(1, Emu.getInt(menu, "selected"));
    Emu.waitFor("the carousel to slide", 2000, new Emu.Condition() {
      public boolean holds() {
        return !((Boolean) Emu.get(menu, "sliding")).booleanValue();
      }
    });
    Emu.press(-3);
    assertEquals(0, Emu.getInt(menu, "selected"));
  }
}
