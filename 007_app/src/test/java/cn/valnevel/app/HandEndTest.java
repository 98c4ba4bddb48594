package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class HandEndTest {
  @Test
  public void winScoreShopTreasureReplayAndExit() {
    final Play p = new Play();
    p.open(0);
    MahjongTable game = p.game;
    p.waitState(3);
    Emu.press(-5);
    p.waitState(5);
    Emu.press(-5);
    p.betAndDeal();
    // a win through the call menu is scored with the bet
    p.drawAndWin();
    p.waitMessage(16);
    assertTrue(game.gained > 0);
    // The gain is a whole multiple of 500, the bet that betAndDeal types.
    assertEquals(0, game.gained % 500);
    // A new game starts with 100000 chips, so the points are that plus the gain.
    assertEquals(100000 + game.gained, game.points);
    assertEquals(1, game.handCount);
    p.waitMessage(27);
    p.waitMessage(4);
    Emu.press(-7);
    p.waitState(6);
    // a second won hand opens the shop
    p.drawAndWin();
    p.waitMessage(16);
    p.waitState(6);
    assertEquals(1, Emu.getInt(p.canvas, "viewMode"));
    int points = game.points;
    // browse, read the details and buy items 2 and 3
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(1, Emu.getInt(p.canvas, "shopState"));
    Emu.press(-6);
    assertEquals(0, Emu.getInt(p.canvas, "shopState"));
    Emu.press(-2);
    Emu.press(53);
    Emu.press(-6);
    assertEquals(1, game.actionCounts[2]);
    assertEquals(1, game.actionCounts[3]);
    // Points drop by exactly the two listed costs and nothing more.
    assertEquals(points - game.actionCosts[2] - game.actionCosts[3], game.points);
    // leaving the shop leads to the next hand; item 2 is used before the deal
    Emu.press(-6);
    p.waitMessage(4);
    Emu.press(-6);
    p.waitState(8);
    Emu.press(-2);
    Emu.press(-6);
    p.waitMessage(21);
    assertEquals(0, game.actionCounts[2]);
    // Item 2 is used up before the deal, and the deal leaves the draw position at 25.
    assertEquals(25, game.drawIndex);
    // item 3 shows the computer's hand for a while during the hand
    p.waitDraw();
    Emu.press(48);
    p.waitState(8);
    Emu.press(-2, 2);
    Emu.press(-6);
    assertEquals(1, game.phase);
    // The reveal starts above 90 ticks. Forcing 3 lets the hand hide again within the wait.
    assertTrue(Emu.getInt(p.canvas, "itemTimer") > 90);
    Emu.set(p.canvas, "itemTimer", Integer.valueOf(3));
    Emu.waitFor("the hand hidden again", 3000, new Emu.Condition() {
      public boolean holds() {
        return p.game.phase == 0;
      }
    });
    // fewer than 6 won hands in a round: the round is played again
    game.handCount = 9;
    // A countdown of 0 on the tenth hand counts as too few won hands.
    Emu.set(game, "countdown", Byte.valueOf((byte) 0));
    p.drawAndWin();
    p.waitState(6);
    assertEquals(1, Emu.getInt(p.canvas, "viewMode"));
    Emu.press(-6);
    p.waitMessage(3);
    // the exit prompt: -7 goes back
    Emu.press(-7);
    // State -22 is the exit prompt.
    p.waitState(-22);
    Emu.press(-7);
    p.waitMessage(3);
    Emu.press(-6);
    p.waitState(5);
    Emu.press(-5);
    p.waitMessage(1);
    // Playing the round again resets the round and the hand count to 0.
    assertEquals(0, game.round);
    assertEquals(0, game.handCount);
  }
}
