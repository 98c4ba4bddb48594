package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import testkit.Emu;

/** The exit page: -1 and other keys stay, -6 opens the portal and quits. */
public class ExitTest {
  @Test
  public void exitPageStaysThenQuits() {
    MenuTest.toMenu();
    MenuTest.select(6);
    Emu.press(-6);
    // State 9 is the exit page; -1 leaves it there, and the second -6 quits, clearing gameScreen.
    assertEquals(9, GameScreen.stateCode);
    Emu.press(-1);
    assertEquals(9, GameScreen.stateCode);
    Emu.press(-6);
    Emu.waitFor("the game to quit", 3000, new Emu.Condition() {
      public boolean holds() {
        return GameMIDlet.gameScreen == null;
      }
    });
  }
}
