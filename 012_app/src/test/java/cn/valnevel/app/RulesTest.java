package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

/**
 * Three seats in free play with the result screen after each round: a rocket and a spring, then a
 * computer seat's bomb and a counter-spring; coins, bonus coins, seat scores and statistics; a
 * computer seat's four of a kind with two singles, and a longer straight that is refused.
 */
public class RulesTest {
  static CardGameCanvas canvas;

  static int phase() {
    return Emu.getInt(BidGame.class, "phase");
  }

  /** Seat 0 bids first and bids 3, then gets the given hand on its first turn. */
  static void landlordWith(byte[] hand) {
    Emu.set(canvas.game, "shuffleSeed", new Integer(0));
    Emu.waitFor("bidding", 20000, new Emu.Condition() {
      public boolean holds() {
        return phase() == 1;
      }
    });
    Emu.press(-4, 3);
    Emu.press(-5);
    Emu.waitFor("seat 0 to lead", 10000, new Emu.Condition() {
      public boolean holds() {
        return phase() == 2 && Emu.getInt(canvas.game, "currentSeat") == 0;
      }
    });
    assertEquals(0, BidGame.players[0].side);
    give(0, hand);
  }

  /** Replaces a seat's hand, no card raised. */
  static void give(int seat, byte[] hand) {
    for (int i = 0; i < hand.length; i++) {
      BidGame.players[seat].cards[i][0] = hand[i];
      BidGame.players[seat].cards[i][1] = 0;
    }
    BidGame.players[seat].cardCount = (byte) hand.length;
  }

  static void waitResult() {
    Emu.waitFor("the result screen", 20000, new Emu.Condition() {
      public boolean holds() {
        return CardGameCanvas.state == 21;
      }
    });
  }

  static short stat(int column) {
    return ((short[][]) Emu.get(BidGame.class, "winStats"))[3][column];
  }

  @Test
  public void springAndCounterSpring() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = (CardGameCanvas) Emu.current();
    // mode 1, general 4 (index 3), free play, start
    Emu.press(-2, 2);
    Emu.press(-4);
    Emu.press(-2);
    Emu.press(-4, 3);
    Emu.press(-2);
    Emu.press(-4);
    Emu.press(-2, 2);
    Emu.press(-5);
    assertEquals(3, BidGame.players[0].rawType);
    canvas.maxCount = 95;

    // the two jokers as the landlord's only cards: rocket (x2) and spring (x2)
    landlordWith(new byte[] { 53, 52 });
    Emu.press(-1);
    Emu.press(-4);
    Emu.press(-1);
    Emu.press(-5);
    waitResult();
    assertEquals(4, Emu.getInt(BidGame.class, "multiplier"));
    assertEquals(24, BidGame.players[0].scoreChange);
    assertEquals(-12, BidGame.players[1].scoreChange);
    assertEquals(10, canvas.coins);
    assertEquals(1, canvas.bonusCoins);
    assertEquals(5, canvas.maxCount);
    assertEquals(1, stat(2));
    assertEquals(24, stat(1));

    // next round: seat 1 holds only a bomb and beats the landlord's single: bomb (x2) and
    // counter-spring (x2)
    Emu.press(-5);
    landlordWith(new byte[] { 4, 8 });
    BidGame.players[1].cards[0][0] = 20;
    BidGame.players[1].cards[1][0] = 21;
    BidGame.players[1].cards[2][0] = 22;
    BidGame.players[1].cards[3][0] = 23;
    BidGame.players[1].cardCount = 4;
    Emu.press(-1);
    Emu.press(-5);
    waitResult();
    assertEquals(0, BidGame.players[1].cardCount);
    assertEquals(4, Emu.getInt(BidGame.class, "multiplier"));
    assertEquals(-24, BidGame.players[0].scoreChange);
    assertEquals(0, BidGame.players[0].score);
    assertEquals(0, canvas.coins);
    assertEquals(1, stat(3));

    // next round: seat 1 takes the lead with a single, then goes out with four of a kind and two
    // singles; the played cards are counted once each
    Emu.press(-5);
    landlordWith(new byte[] { 44, 6 });
    give(1, new byte[] { 48, 0, 1, 2, 3, 20, 36 });
    give(2, new byte[] { 7, 10 });
    Emu.press(-1);
    Emu.press(-5);
    Emu.waitFor("seat 0 to pass", 10000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas.game, "currentSeat") == 0 && canvas.game.lastPlayed[1] == 12;
      }
    });
    Emu.press(-5);
    waitResult();
    assertEquals(0, BidGame.players[1].cardCount);
    assertEquals(1, PlayerSeat.weights[5]);
    assertEquals(1, PlayerSeat.weights[9]);

    // next round: a straight of six does not answer seat 2's straight of five
    Emu.press(-5);
    landlordWith(new byte[] { 12, 16, 20, 24, 28, 32, 48 });
    canvas.game.lastPlayed = new byte[] { 12, 7, 5 };
    canvas.game.setLeader(2);
    for (int i = 0; i < 6; i++) {
      Emu.press(-1);
      Emu.press(-4);
    }
    Emu.press(-5);
    assertEquals(7, BidGame.players[0].cardCount);
  }
}
