package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/**
 * The shop, items before the deal (jokers) and from the in-game menu (double multiplier, reveal,
 * intro), the score view, save and load.
 */
public class MenuTest {
  static CardGameCanvas canvas;

  static int phase() {
    return Emu.getInt(BidGame.class, "phase");
  }

  /**
   * Opens the in-game menu, moves down to 道具, opens the items screen, then moves down row times.
   */
  static void item(int row) {
    Emu.press(-6);
    assertEquals(16, CardGameCanvas.state);
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(32, CardGameCanvas.state);
    Emu.press(-2, row);
    Emu.press(-5);
  }

  @Test
  public void menuItemsAndSave() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = (CardGameCanvas) Emu.current();
    GameMIDlet.frameDelay = 30;
    // shop: items 2 to 5; buying one twice costs nothing more
    canvas.coins = 14003;
    // Up twice from row 0 wraps to row 6 and then reaches row 5, the shop.
    Emu.press(-1, 2);
    Emu.press(-5);
    Emu.press(-2, 2);
    for (int i = 2; i < 6; i++) {
      Emu.press(-5);
      Emu.press(-2);
    }
    // The loop left the row at 0, and up wraps it to item 5, which is already bought.
    Emu.press(-1);
    assertEquals(1, canvas.coins);
    Emu.press(-5);
    assertEquals(1, canvas.coins);
    // Back at the title on row 0, up wraps to 开始 and fire starts a game.
    Emu.press(-7);
    Emu.press(-1);
    Emu.press(-5);
    // the items screen before the deal: the jokers go to seat 0
    Emu.waitFor("items", 5000, new Emu.Condition() {
      public boolean holds() {
        return CardGameCanvas.state == 32;
      }
    });
    // Row 3 is 大小王. Cards whose first value is 52 or more are counted as the jokers.
    Emu.press(-2, 3);
    Emu.press(-5);
    int jokers = 0;
    for (int i = 0; i < 17; i++)
      if (BidGame.players[0].cards[i][0] >= 52)
        jokers++;
    assertEquals(2, jokers);
    Emu.waitFor("seat 0 to play", 30000, new Emu.Condition() {
      public boolean holds() {
        // Fires whenever seat 0 is in phase 1, until phase 2 reaches seat 0.
        if (phase() == 1 && Emu.getInt(canvas.game, "currentSeat") == 0)
          Emu.press(-5);
        return phase() == 2 && Emu.getInt(canvas.game, "currentSeat") == 0;
      }
    });

    int multiplier = Emu.getInt(BidGame.class, "multiplier");
    item(4);
    assertEquals(10, CardGameCanvas.state);
    assertEquals(2 * multiplier, Emu.getInt(BidGame.class, "multiplier"));
    item(5);
    assertFalse(BidGame.players[1].hidden);
    item(2);
    assertEquals(27, CardGameCanvas.state);
    assertFalse(canvas.introDone);
    Emu.press(-5);
    assertTrue(canvas.introDone);
    assertEquals(10, CardGameCanvas.state);

    // the score view, back with -7
    Emu.press(-6);
    // Down twice reaches 积分.
    Emu.press(-2, 2);
    Emu.press(-5);
    assertEquals(6, phase());
    Emu.press(-5);
    Emu.press(-7);
    assertEquals(2, phase());

    // back to the title saves; the saved item level is read back
    Emu.press(-6);
    Emu.press(-1);
    Emu.press(-5);
    assertEquals(0, CardGameCanvas.state);
    // Cleared so that the 9 asserted below can only come from the saved data.
    BidGame.scoreTable[0][4] = 0;
    assertEquals(Boolean.TRUE, Emu.call(canvas.game, "restoreScores"));
    assertEquals(9, BidGame.scoreTable[0][4]);
  }
}
