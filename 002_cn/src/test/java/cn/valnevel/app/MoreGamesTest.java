package cn.valnevel.app;

import org.junit.Test;

import testkit.Emu;

/** "More games" in the main menu opens the portal and quits. */
public class MoreGamesTest {
  @Test
  public void moreGamesQuits() {
    MenuTest.toMenu();
    // Item 1 opens the portal, and the game must quit within 3 seconds.
    MenuTest.select(1);
    Emu.waitFor("the game to quit", 3000, new Emu.Condition() {
      public boolean holds() {
        return GameMIDlet.gameScreen == null;
      }
    });
  }
}
