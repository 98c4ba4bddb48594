package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** A casual match by keys: interrupt, the pause menu, save and continue, a claim, ready and a win, the next hand. */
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
    // -7 on the sound prompt turns sound off. -6 turns it on.
    Emu.press(-7);                        // sound off
    MenuTest.waitState(2);
    MenuTest.menuTo(0);
    Emu.press(-6);
    MenuTest.waitState(17);
    // -1 moves the mode select to lucky.
    if (lucky == 1)
      Emu.press(-1);
    Emu.press(-6);
    MenuTest.waitState(7);
  }

  /** Plays the player's turns (draw, discard the tile under the cursor) until the hand ends. */
  static void playHand() {
    long end = System.currentTimeMillis() + 120000;
    // The two-minute limit stops a hand that never ends from hanging the test.
    while (GameScreen.state == 7 && System.currentTimeMillis() < end) {
      if (table().currentPlayer == 0 && Emu.getInt(game(), "phase") == 2) {
        // 53 both draws and discards, depending on the pending move.
        Emu.keyDown(53);
        Emu.keyUp(53);
      } else {
        Emu.sleep(50);
      }
    }
  }

  /** Gives the player these tiles (codes wrap at 34). */
  static void setHand(MahjongTable t, int[] tiles) {
    for (int i = 0; i < tiles.length; i++)
      t.hands[0].tiles[i] = (short) (tiles[i] % 34);
    t.hands[0].tileCount = (byte) tiles.length;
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
    // 13 tiles, or 14 when the player has already drawn.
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

    // a claim: the player holds two of the computer's last discard and calls pung (up twice, 5)
    MahjongTable t = table();
    LuckyTest.playersTurn();
    // With nothing discarded yet, a draw and a discard let the computer discard.
    if (Emu.getInt(g, "discardTotal") == 0) {
      Emu.press(53, 2);
      LuckyTest.playersTurn();
    }
    short sel = t.selectedTile;
    setHand(t, new int[] { sel, sel, sel + 1, sel + 2, sel + 3, sel + 4, sel + 5, sel + 6, sel + 7, sel + 8,
        sel + 9, sel + 10, sel + 11 });
    int pile = Emu.getInt(g, "discardTotal");
    // Up twice from none selects claim 1, pung.
    Emu.press(-1, 2);
    Emu.press(53);
    // A meld takes four slots, its tiles and a closing -1, as the third hand below shows.
    assertEquals(4, t.hands[0].meldTileCount);
    assertEquals(sel, t.hands[0].meldTiles[0]);
    // The claimed tile leaves the pile, so the mirror shrinks by one.
    assertEquals(pile - 1, Emu.getInt(g, "discardTotal"));
    Emu.press(53);                         // a discard passes the turn

    // ready, then the winning tile drawn: the hand is won and scored
    LuckyTest.playersTurn();
    setHand(t, new int[] { 0, 0, 0, 10, 10, 10, 20, 20, 20, 33 });
    // Up four times selects claim 3, ready.
    Emu.press(-1, 4);                      // 听
    Emu.press(53);
    assertTrue(GameState.playerReady);
    // The next draw takes wall[drawIndex + 1].
    t.wall[t.drawIndex + 1] = 33;
    Emu.press(53);
    MenuTest.waitState(18);
    assertEquals(0, Emu.getInt(g, "winner"));
    int gain = Emu.getInt(g, "gain");
    assertTrue(gain > 0);
    assertEquals(12000 + gain, g.players[0].points);
    assertEquals(8000 - gain, g.players[1].points);
    Emu.press(-4);                         // the result sheet scrolls
    // One right press scrolls 10.
    assertEquals(10, GameScreen.scrollX);

    // the next hand, played by keys (from late in the wall) to its end: the points move
    Emu.press(53);
    MenuTest.waitState(7);
    waitPhase(2);
    assertEquals(1, g.roundIndex);
    int p0 = g.players[0].points;
    // Starting late in the wall leaves at most 35 draws, so the hand ends soon.
    table().drawIndex = 100;
    playHand();
    MenuTest.waitState(18);
    int winner = Emu.getInt(g, "winner");
    // The gain moves between the players, so the sum stays 12000 + 8000.
    assertEquals(20000, g.players[0].points + g.players[1].points);
    assertEquals(p0 + (winner < 0 ? 0 : winner == 0 ? 1 : -1) * Emu.getInt(g, "gain"), g.players[0].points);

    // a third hand: the pung's fourth tile drawn makes a kong (up three times, 5); it leaves the
    // hand and the pile keeps its tiles. Then the hand, five tiles of the second suit, wins on a draw.
    g.players[1].points = 10000;
    Emu.press(53);
    MenuTest.waitState(7);
    waitPhase(2);
    LuckyTest.playersTurn();
    t = table();
    setHand(t, new int[] { 2, 3, 4, 6, 6, 6, 14, 14, 14, 17 });
    // A pung of 27 is already melded, closed by -1.
    System.arraycopy(new short[] { 27, 27, 27, -1 }, 0, t.hands[0].meldTiles, 0, 4);
    t.hands[0].meldTileCount = 4;
    t.wall[t.drawIndex + 1] = 27;
    Emu.press(53);
    pile = Emu.getInt(g, "discardTotal");
    // Up three times selects claim 2, kong.
    Emu.press(-1, 3);
    Emu.press(53);
    assertEquals(27, t.hands[0].meldTiles[3]);
    assertEquals(10, t.hands[0].tileCount);
    // A kong made from the player's own draw leaves the pile as it was.
    assertEquals(pile, Emu.getInt(g, "discardTotal"));
    LuckyTest.playersTurn();
    t.wall[t.drawIndex + 1] = 17;
    Emu.press(53);
    MenuTest.waitState(18);
    assertEquals(0, Emu.getInt(g, "winner"));
  }
}
