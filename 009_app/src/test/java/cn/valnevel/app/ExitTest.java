/*
 * Moves the main-menu carousel once with -3, presses -6 twice into screen state 11, and -7 must
 * then quit so that GameMIDlet drops its screen.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import testkit.Emu;

public class ExitTest {
  @Test
  public void exitPageQuits() {
    PlayTest.toMenu();
    MenuTest.move(Emu.get(GameScreen.class, "menuScreen"), -3, 1);
    Emu.press(-6);
    Emu.press(-6);
    assertEquals(11, GameScreen.screenState);
    Emu.press(-7);
    assertNull(GameMIDlet.gameScreen);
  }
}
