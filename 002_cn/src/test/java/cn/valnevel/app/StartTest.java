/*
 * Follows start-up from the first screen: -5 leads to state 1, the splash then reaches state 4
 * with phase 1, and the next -5 shows the menu with the splash flagged as shown. One tap of -4
 * selects item 1 at once, and -3 after the slide returns to item 0.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void logosAndSplashLeadToTheMovingMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    assertEquals(GameScreen.class, Emu.current().getClass());
    Emu.press(-5);
    assertEquals(1, GameScreen.stateCode);
    Emu.waitFor("the splash of the main menu", 10000, new Emu.Condition() {
      public boolean holds() {
        return GameScreen.stateCode == (4 | 1 << 16);
      }
    });
    Emu.press(-5);
    final Object menu = Emu.get(GameScreen.class, "menuScreen");
    assertTrue(((Boolean) Emu.get(StartMenuScreen.class, "splashShown")).booleanValue());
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
