/*
 * One -4 step of the main-menu carousel and -6 on that page must end the game, leaving
 * GameMIDlet's screen null.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import testkit.Emu;

public class MoreGamesTest {
  @Test
  public void moreGamesOpensThePortalAndQuits() {
    PlayTest.toMenu();
    MenuTest.move(Emu.get(GameScreen.class, "menuScreen"), -4, 1);
    Emu.press(-6);
    assertNull(GameMIDlet.gameScreen);
  }
}
