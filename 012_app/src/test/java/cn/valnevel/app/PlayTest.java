package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/**
 * Four seats: the shop, the items shown before the deal (bid first), chip choice and bid, the
 * skill's target choice, the cursor, a single, a computer seat's skill, the round to its end, the
 * score panel, the result screen and the next round.
 */
public class PlayTest {
  /**
   * One canvas is shared by the helpers below and set once the game has started.
   */
  static CardGameCanvas canvas;

  /**
   * phase is a static field of BidGame, read by name. This test uses 1 for bidding, 2 for play, 3
   * for a finished round and 4 for the skill's target choice.
   */
  static int phase() {
    return Emu.getInt(BidGame.class, "phase");
  }

  static int seat() {
    return Emu.getInt(canvas.game, "currentSeat");
  }

  static void waitPhase(final int p) {
    Emu.waitFor("phase " + p, 20000, new Emu.Condition() {
      public boolean holds() {
        return phase() == p;
      }
    });
  }

  /**
   * It is seat 0's turn only while the play phase (2) is on and currentSeat is 0.
   */
  static void waitMyTurn() {
    Emu.waitFor("seat 0 to play", 30000, new Emu.Condition() {
      public boolean holds() {
        return phase() == 2 && seat() == 0;
      }
    });
  }

  @Test
  public void fourSeatRound() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = (CardGameCanvas) Emu.current();
    GameMIDlet.frameDelay = 5;
    // choices: four seats, stake 200, then the shop: item 1 (bid first) for 1500 coins
    Emu.press(-4);
    Emu.press(-2);
    Emu.press(-4);
    Emu.press(-2, 4);
    // Set just before the shop, so buying item 1 for 1500 leaves 2000 - 1500 = 500 coins.
    canvas.coins = 2000;
    Emu.press(-5);
    // State 33 is the shop.
    assertEquals(33, CardGameCanvas.state);
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(500, canvas.coins);
    assertEquals(1, canvas.purchased[1]);
    Emu.press(-7);
    Emu.press(-1); // wraps to "start"
    Emu.press(-5);
    // Every seat starts the round with the chosen stake of 200.
    assertEquals(4, BidGame.playerCount);
    for (int i = 0; i < 4; i++)
      assertEquals(200, BidGame.players[i].score);

    // the items screen comes before the deal; item 1 makes seat 0 bid first
    Emu.waitFor("items", 5000, new Emu.Condition() {
      public boolean holds() {
        return CardGameCanvas.state == 32;
      }
    });
    Emu.press(-2);
    Emu.press(-5);
    // State 10 is the play screen. The deal starts only after the items screen (32) is left.
    assertEquals(10, CardGameCanvas.state);
    waitPhase(1);
    assertEquals(0, seat());
    for (int i = 0; i < 4; i++)
      assertEquals(25, BidGame.players[i].cardCount);
    Emu.press(-4, 2);
    Emu.press(-3);
    assertEquals(1, Emu.getInt(BidGame.class, "bidIndex"));
    // These are more steps than there are bids. The result must still be a bid of 3, both as
    // maxBid and as seat 0's baseX.
    Emu.press(-4, 5);
    Emu.press(-5);
    assertEquals(3, BidGame.maxBid);
    assertEquals(3, BidGame.players[0].baseX);

    // landlord with the 8 bottom cards; the skill at full rage: target choice, then seat 0
    // drops its lowest card and takes the target's highest
    waitMyTurn();
    // 25 + 8 bottom cards = 33.
    assertEquals(33, BidGame.players[0].cardCount);
    int mine = BidGame.players[0].cardCount;
    Emu.press(-7);
    assertEquals(4, phase());
    // The target choice reuses bidIndex.
    Emu.press(-2, 3);
    assertEquals(2, Emu.getInt(BidGame.class, "bidIndex"));
    Emu.press(-1);
    int theirs = BidGame.players[2].cardCount;
    Emu.press(-5);
    assertEquals(0, BidGame.players[0].rage);
    // The swap leaves seat 0's count as it was. The target loses one card and receives none.
    assertEquals(mine, BidGame.players[0].cardCount);
    assertEquals(theirs - 1, BidGame.players[2].cardCount);

    // cursor, raise, lower, then a single
    waitMyTurn();
    Emu.press(-4, 2);
    Emu.press(-3);
    assertEquals(1, BidGame.players[0].cursor);
    Emu.press(-1);
    // cards[i][1] marks the card at index i as raised (1) or not (0).
    assertEquals(1, BidGame.players[0].cards[1][1]);
    Emu.press(-2);
    assertEquals(0, BidGame.players[0].cards[1][1]);
    Emu.press(-1);
    // Set before the single, so seat 1 is at full rage when its turn comes.
    BidGame.players[1].rage = 4;
    Emu.press(-5);
    // 33 - 1 = 32.
    assertEquals(32, BidGame.players[0].cardCount);
    assertEquals(1, BidGame.players[0].turnCount);
    // seat 1 at full rage uses its general's skill (pattern 1) before it plays
    Emu.waitFor("seat 1's skill", 10000, new Emu.Condition() {
      public boolean holds() {
        return PlayerSeat.pendingPattern == 1 && BidGame.players[1].rage == 0;
      }
    });

    // play on: lead singles, pass otherwise, until the round ends
    long end = System.currentTimeMillis() + 120000;
    while (phase() != 3 && System.currentTimeMillis() < end) {
      // Presses count only on the play screen (state 10), so none lands on another screen.
      if (phase() == 2 && seat() == 0 && CardGameCanvas.state == 10) {
        if (canvas.game.lastPlayed == null)
          Emu.press(-1);
        Emu.press(-5);
      }
      Emu.sleep(30);
    }
    assertEquals(3, phase());
    int sum = 0;
    for (int i = 0; i < 4; i++)
      sum += BidGame.players[i].score;
    // Scores only move between seats: 4 × 200 = 800 in all.
    assertEquals(800, sum);
    assertTrue(BidGame.players[0].score != 200);
    // the score panel opens, then goes on to the result screen and the next round
    Emu.press(-5);
    Emu.press(-5);
    assertEquals(21, CardGameCanvas.state);
    int score = BidGame.players[0].score;
    Emu.press(-5);
    assertEquals(32, CardGameCanvas.state);
    // Going on to the next round leaves the score as it is. State 32 is the items screen again.
    assertEquals(score, BidGame.players[0].score);
  }
}
