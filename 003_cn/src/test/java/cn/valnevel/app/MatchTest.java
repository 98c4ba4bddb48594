package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** A casual match by keys: interrupt, the pause menu, save and continue, a hand to its end, the next. */
public class MatchTest {
  static GameState game() {
    return (GameState) Emu.get(GameScreen.instance, "game");
  }

  static MahjongTable table() {
    return (MahjongTable) Emu.get(game(), "table");
  }

  static void waitPhase(final int p) {
    Emu.waitFor("phase " + p, 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(game(), "phase") == p;
      }
    });
  }

  /** From the start to a new match in the given mode (0 casual, 1 lucky). */
  static void newMatch(int lucky) {
    Emu.start("cn.valnevel.app.GameMIDlet");
    Emu.press(-7);                        // sound off
    MenuTest.waitState(2);
    MenuTest.menuTo(0);
    Emu.press(-6);
    MenuTest.waitState(17);
    if (lucky == 1)
      Emu.press(-1);
    Emu.press(-6);
    MenuTest.waitState(7);
  }

  /** Plays the player's turns (draw, discard the tile under the cursor) until the hand ends. */
  static void playHand() {
    long end = System.currentTimeMillis() + 120000;
    while (GameScreen.state == 7 && System.currentTimeMillis() < end) {
      if (table().currentPlayer == 0 && Emu.getInt(game(), "phase") == 2) {
        Emu.keyDown(53);
        Emu.keyUp(53);
      } else {
        Emu.sleep(50);
      }
    }
  }

  static void pauseTo(int item) {
    Emu.press(-6);
    MenuTest.waitState(3);
    Emu.press(-2, item);
    Emu.press(53);
  }

  @Test
  public void matchByKeys() {
    newMatch(0);
    waitPhase(2);
    GameState g = game();
    assertEquals(13, table().hands[0].tileCount - (table().hands[0].tileCount == 14 ? 1 : 0));

    // an incoming call, then any key resumes
    Emu.hide();
    MenuTest.waitState(9);
    Emu.press(53);
    MenuTest.waitState(7);

    // the pause menu: resume, settings, help, about
    pauseTo(0);
    MenuTest.waitState(7);
    pauseTo(1);
    MenuTest.waitState(4);
    Emu.press(-7);
    MenuTest.waitState(3);
    Emu.press(-2, 2);
    Emu.press(53);
    MenuTest.waitState(5);
    Emu.press(-7);
    MenuTest.waitState(3);
    Emu.press(-2, 3);
    Emu.press(53);
    MenuTest.waitState(6);
    Emu.press(-7);
    MenuTest.waitState(3);

    // back to the main menu with a save, then continue
    g.players[0].points = 12000;          // the save must bring back the points it holds
    g.players[1].points = 8000;
    Emu.press(-1);
    Emu.press(53);
    Emu.press(-6);
    MenuTest.waitState(2);
    MenuTest.menuTo(1);
    Emu.press(-6);
    MenuTest.waitState(7);
    waitPhase(2);
    assertEquals(12000, g.players[0].points);
    assertEquals(8000, g.players[1].points);

    // a hand played by keys to its end: the points move from the loser to the winner
    playHand();
    MenuTest.waitState(18);
    int winner = Emu.getInt(g, "winner"), gain = Emu.getInt(g, "gain");
    assertEquals(20000, g.players[0].points + g.players[1].points);
    if (winner >= 0) {
      assertTrue(gain > 0);
      assertEquals((winner == 0 ? 12000 : 8000) + gain, g.players[winner].points);
    }
    Emu.press(-4);                         // the result sheet scrolls
    assertEquals(10, GameScreen.scrollX);

    // the next hand
    Emu.press(53);
    MenuTest.waitState(7);
    waitPhase(2);
    assertEquals(1, g.roundIndex);
  }
}
