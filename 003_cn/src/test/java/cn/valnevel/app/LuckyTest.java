package cn.valnevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import testkit.Emu;

/** Lucky mode: the dice guess, the five skills and their refusals; then "more games" quits. */
public class LuckyTest {
  /** Tile counts of the given hands and of a part of a pile. */
  static int[] count(MahjongTable t, int hand, int[] pile, int from, int to) {
    // One counter per tile code 0..33. Summing a hand with a pile part shows that a swap between
    // them keeps every count.
    int[] c = new int[34];
    for (int i = 0; i < t.hands[hand].tileCount; i++)
      c[t.hands[hand].tiles[i]]++;
    for (int i = from; i < to; i++)
      c[pile[i]]++;
    return c;
  }

  static int[] hand(MahjongTable t, int hand) {
    int[] tiles = new int[t.hands[hand].tileCount];
    for (int i = 0; i < tiles.length; i++)
      tiles[i] = t.hands[hand].tiles[i];
    return tiles;
  }

  static int[] wall(MahjongTable t) {
    int[] w = new int[136];
    for (int i = 0; i < 136; i++)
      w[i] = t.wall[i];
    return w;
  }

  /** Waits for the player's turn before a draw, while the computer waits. */
  static void playersTurn() {
    Emu.waitFor("the player's turn", 10000, new Emu.Condition() {
      public boolean holds() {
        MahjongTable t = MatchTest.table();
        return t.currentPlayer == 0 && t.pendingAnim == 5 && t.working == 0;
      }
    });
  }

  /** Opens the skill list, picks skill i, reads its description and uses it. */
  static void useSkill(int i) {
    Emu.press(42);
    MenuTest.waitState(11);
    // -2 moves the skill cursor until it reaches skill i.
    while (Emu.getInt(GameScreen.class, "skillIndex") != i)
      Emu.press(-2);
    Emu.press(53);
    MenuTest.waitState(12);
    Emu.keyDown(53);
  }

  @Test
  public void diceAndSkills() {
    MatchTest.newMatch(1);
    MatchTest.waitPhase(1);
    GameState g = MatchTest.game();
    Emu.press(-4);                        // guess odd
    Emu.press(53);
    int[] dice = (int[]) Emu.get(g, "dice");
    // The stars start at 0 and the single toggle makes guess 1 (odd), so there is one star only on
    // an odd sum.
    assertEquals((dice[0] + dice[1]) % 2 == 1 ? 1 : 0, GameState.luckyStars);

    // without a star every skill is refused (13)
    GameState.luckyStars = 0;
    useSkill(0);
    MenuTest.waitState(13);
    Emu.press(53);
    MenuTest.waitState(11);
    Emu.press(-7);
    MenuTest.waitState(7);

    GameState.luckyStars = 5;
    playersTurn();
    MahjongTable t = MatchTest.table();
    int[] discards = (int[]) Emu.get(g, "discards");
    if (Emu.getInt(g, "discardTotal") == 0) {
      useSkill(0);                        // nothing on the table yet (19)
      MenuTest.waitState(19);
      Emu.press(53);
      Emu.press(-7);
      MenuTest.waitState(7);
    }

    // 4: the computer loses a star
    g.players[1].bonus = 1;
    useSkill(4);
    assertEquals(0, g.players[1].bonus);
    // Each skill used costs one star: 5 stars become 4.
    assertEquals(4, GameState.luckyStars);
    MenuTest.waitState(7);

    // 3: the player's tile for one of the computer's
    int[] both = count(t, 0, hand(t, 1), 0, t.hands[1].tileCount);
    useSkill(3);
    assertArrayEquals(both, count(t, 0, hand(t, 1), 0, t.hands[1].tileCount));
    assertEquals(3, GameState.luckyStars);
    MenuTest.waitState(7);

    // 2: the player's tile for one still in the wall
    int[] withWall = count(t, 0, wall(t), t.drawIndex + 1, 136);
    useSkill(2);
    assertArrayEquals(withWall, count(t, 0, wall(t), t.drawIndex + 1, 136));
    MenuTest.waitState(7);

    // after a discard each side: 1 and 0 swap a table tile with the player's, the computer's
    MatchTest.waitPhase(2);
    // The first 53 draws and the second discards, so the computer discards too.
    Emu.press(53);
    Emu.press(53);
    playersTurn();
    int n = Emu.getInt(g, "discardTotal");
    int[] mine = count(t, 0, discards, 0, n);
    useSkill(1);
    assertArrayEquals(mine, count(t, 0, discards, 0, n));
    MenuTest.waitState(7);
    int[] theirs = count(t, 1, discards, 0, n);
    useSkill(0);
    assertArrayEquals(theirs, count(t, 1, discards, 0, n));
    // Five skills used take all five stars.
    assertEquals(0, GameState.luckyStars);
    MenuTest.waitState(7);

    // once a side is ready, skills are refused (20)
    GameState.luckyStars = 1;
    t.player1Ready = 1;
    // The pause lets update copy player1Ready into computerReady before the skill is tried.
    Emu.sleep(200);
    useSkill(4);
    MenuTest.waitState(20);
    Emu.keyUp(53);
    Emu.press(53);
    MenuTest.waitState(11);

    // "more games" from the main menu quits
    Emu.press(-7);
    MenuTest.waitState(7);
    MatchTest.pauseTo(4);
    Emu.press(-6);
    MenuTest.waitState(2);
    MenuTest.menuTo(2);
    Emu.press(-6);
    // A null instance means the MIDlet has quit.
    assertNull(GameMIDlet.instance);
  }
}
