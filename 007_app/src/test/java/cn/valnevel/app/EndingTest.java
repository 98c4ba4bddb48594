/*
 * Writes saved progress for round 9, chips and items before picking continue from the main menu.
 * It then checks that these values are loaded into the table. It also checks that a final won hand
 * leads through view mode 1 and round 10 back to the main menu canvas at state 4.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class EndingTest {
  @Test
  public void continueTheLastRoundToTheEnding() {
    final Play p = new Play();
    p.start();
    // These saves must be written before pick(1), because continue reads them when the table is
    // created.
    MusicPlayer.saveStrings(new String[] { "9" }, 1, "level");
    MusicPlayer.saveStrings(new String[] { "7000" }, 1, "chips");
    MusicPlayer.saveStrings(new String[] { "0", "1", "0", "2", "0", "0", "0", "0", "3" }, 9, "item");
    // continue: the saved round, chips and items
    p.pick(1);
    MahjongTable game = p.game;
    p.waitState(5);
    assertEquals(9, game.round);
    assertEquals(7000, game.points);
    // Item slots 3 and 8 were saved as "2" and "3".
    assertEquals(2, game.actionCounts[3]);
    assertEquals(3, game.actionCounts[8]);
    Emu.press(-5);
    p.betAndDeal();
    // the tenth hand of round 10, with enough won hands, ends the story
    game.handCount = 9;
    // countdown is a byte field, so it is set through reflection with a Byte.
    Emu.set(game, "countdown", Byte.valueOf((byte) 6));
    p.drawAndWin();
    p.waitState(6);
    assertEquals(1, Emu.getInt(p.canvas, "viewMode"));
    Emu.press(-6);
    p.waitState(4);
    // Leaving view mode 1 advances round from 9 to 10.
    assertEquals(10, game.round);
    Emu.press(-5);
    Emu.waitFor("the main menu", 5000, new Emu.Condition() {
      public boolean holds() {
        return Emu.current() instanceof GameCanvas && Emu.getInt(Emu.current(), "state") == 4;
      }
    });
  }
}
