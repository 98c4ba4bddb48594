/*
 * Plays one whole round through the emulator: a new game from the start menu, the deal up to
 * bidding (phase 1), then a loop that presses keys only on seat 0's turns until phase 3 or two
 * minutes pass, and finally a check that exactly one seat emptied its hand.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

/** Start menu, a new game, the deal, the bidding and a round played to its end. */
public class RoundTest {
  static Object canvas;

  static int phase() {
    return Emu.getInt(BidGame.class, "phase");
  }

  static int seat() {
    return Emu.getInt(Emu.get(canvas, "game"), "currentSeat");
  }

  @Test
  public void roundPlaysToItsEnd() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    GameMIDlet.frameDelay = 30;
    Emu.press(-1); // wraps to "start"
    Emu.press(-5);
    assertEquals(10, CardGameCanvas.state);
    Emu.waitFor("bidding", 10000, new Emu.Condition() {
      public boolean holds() {
        return phase() == 1;
      }
    });
    assertEquals(17, BidGame.players[0].cardCount);
    long end = System.currentTimeMillis() + 120000;
    while (phase() != 3 && System.currentTimeMillis() < end) {
      if (phase() == 1 && seat() == 0) {
        Emu.press(-4, 3);
        Emu.press(-5);
      } else if (phase() == 2 && seat() == 0) {
        // When nothing is on the table the loop sends -1 before confirming; with a play to answer
        // it confirms alone.
        if (Emu.get(Emu.get(canvas, "game"), "lastPlayed") == null) {
          Emu.press(-1);
        }
        Emu.press(-5);
      }
      Emu.sleep(30);
    }
    assertEquals(3, phase());
    int out = 0;
    for (int i = 0; i < 3; i++) {
      if (BidGame.players[i].cardCount == 0)
        out++;
    }
    assertEquals(1, out);
    assertEquals(10, Math.abs(Emu.getInt(canvas, "coins")));
  }
}
