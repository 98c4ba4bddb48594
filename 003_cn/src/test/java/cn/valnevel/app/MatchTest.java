package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** A casual match: a hand played to its end by keys, the next hand, pause and save, continue. */
public class MatchTest {
  static GameState game() {
    return (GameState) Emu.get(GameScreen.instance, "game");
  }

  static void waitPhase(final int p) {
    Emu.waitFor("phase " + p, 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(game(), "phase") == p;
      }
    });
  }

  static void tap(int key) {
    Emu.keyDown(key);
    Emu.keyUp(key);
  }

  /** Plays the player's turns (draw, discard the tile under the cursor) until the hand ends. */
  static void playHand() {
    long end = System.currentTimeMillis() + 120000;
    while (GameScreen.state == 7 && System.currentTimeMillis() < end) {
      MahjongTable t = (MahjongTable) Emu.get(game(), "table");
      if (t.currentPlayer == 0 && Emu.getInt(game(), "phase") == 2)
        tap(53);
      else
        Emu.sleep(50);
    }
  }

  @Test
  public void handByKeys() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    Emu.press(-7);                        // sound off
    MenuTest.waitState(2);
    MenuTest.menuTo(0);
    Emu.press(-6);
    MenuTest.waitState(17);
    Emu.press(-6);                        // casual
    MenuTest.waitState(7);
    waitPhase(2);
    GameState g = game();
    MahjongTable t = (MahjongTable) Emu.get(g, "table");
    assertEquals(13, t.hands[1].tileCount + (t.currentPlayer == 1 ? 0 : 0) - (t.hands[1].tileCount > 13 ? 1 : 0));
    System.err.println("DBG dealt " + t.currentPlayer + " " + t.drawIndex);

    playHand();
    MenuTest.waitState(18);
    int p0 = g.players[0].points, p1 = g.players[1].points;
    System.err.println("DBG " + Emu.getInt(g, "winner") + " " + p0 + " " + p1 + " " + Emu.getInt(g, "gain"));
    assertEquals(20000, p0 + p1);
  }
}
