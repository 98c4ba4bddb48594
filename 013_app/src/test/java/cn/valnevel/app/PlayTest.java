/*
 * Plays the first levels in name order on one session: level selection, cursor movement, matching,
 * the four tools, winning, the path rule and losing. Helpers reach into the canvas through Emu and
 * rewrite board and paddedBoard together, with paddedBoard shifted by one in each index.
 * matchFirstPair builds a pair next to the first filled cell, so a score or a win can be forced
 * without searching the board.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  @BeforeClass
  public static void start() {
    Play.toMenu();
  }

  /** Makes the cell right of (r, c) hold the same tile, by swapping it with another copy if there is one. */
  static void pairRightOf(int r, int c) {
    int[][] board = (int[][]) Emu.get(Play.canvas, "board");
    int[][] padded = (int[][]) Emu.get(Play.canvas, "paddedBoard");
    int v = board[r][c];
    // The first other copy of v is swapped into the right-hand cell, after which the != v test
    // stops further swaps; the assignment after the loop writes v there even when no copy was
    // found.
    for (int i = 0; i < 8; i++)
      for (int j = 0; j < 7; j++)
        if (board[i][j] == v && !(i == r && j == c) && board[r][c + 1] != v) {
          board[i][j] = board[r][c + 1];
          padded[i + 1][j + 1] = board[r][c + 1];
          board[r][c + 1] = v;
          padded[r + 1][c + 2] = v;
        }
    board[r][c + 1] = padded[r + 1][c + 2] = v;
  }

  /** Puts the cursor on the first tile with a tile right of it, selects it, moves right, selects the twin. */
  static void matchFirstPair() {
    int[][] board = (int[][]) Emu.get(Play.canvas, "board");
    int r = 0, c = 0;
    // Scans row by row for the first filled cell with a filled right neighbour (-1 is empty); c
    // only reaches 5, because column 6 has no right neighbour.
    while (board[r][c] == -1 || board[r][c + 1] == -1)
      if (++c == 6) {
        c = 0;
        r++;
      }
    Emu.set(Play.canvas, "cursorRow", new Integer(r));
    Emu.set(Play.canvas, "cursorCol", new Integer(c));
    pairRightOf(r, c);
    Play.press(53);
    Play.press(-4);
    Play.press(53);
  }

  @Test
  public void a_startLevelSelectAndFirstLevel() throws Exception {
    Play.press(-5);
    Play.waitFor("the level selection", 8000, "gameState", -1);
    Play.press(-4);
    assertEquals(1, MainCanvas.levelId);
    Play.press(-3);
    Play.press(-5);
    Play.waitFor("the first level", 3000, "gameState", 0);
    assertEquals(1, Play.getInt("levelNumber"));
    assertEquals(56, Play.getInt("tilesLeft"));
    // Starting a level uses one trial credit: 2 remain, and the saved credits field (index 8)
    // matches.
    assertEquals(2, GameMIDlet.playCredits);
    assertEquals(2, Play.saved()[8]);
  }

  @Test
  public void b_cursorSelectAndMatch() {
    Play.press(-1);
    Play.press(56);
    Play.press(52);
    Play.press(54);
    assertEquals(4, Play.getInt("cursorRow"));
    assertEquals(3, Play.getInt("cursorCol"));
    matchFirstPair();
    assertEquals(54, Play.getInt("tilesLeft"));
    assertTrue(MainCanvas.score >= 2);
    Emu.waitFor("both cells cleared", 3000, new Emu.Condition() {
      public boolean holds() {
        int[][] board = (int[][]) Emu.get(Play.canvas, "board");
        return board[0][0] == -1 && board[0][1] == -1;
      }
    });
  }

  @Test
  public void c_tools() {
    int tiles = Play.getInt("tilesLeft");
    // 49 spends a bomb that clears three pairs (6 tiles); 51, 42 and 35 lower resetNum, cueNum and
    // timeNum, and the time tool takes timeUsed from 900 to below 500.
    Play.press(49);
    Play.waitFor("the bomb has cleared three pairs", 5000, "gameState", 0);
    assertEquals(tiles - 6, Play.getInt("tilesLeft"));
    assertEquals(2, Play.getInt("bombNum"));
    Play.press(51);
    assertEquals(5, Play.getInt("resetNum"));
    Play.press(42);
    assertEquals(5, Play.getInt("cueNum"));
    Emu.set(Play.canvas, "timeUsed", new Integer(900));
    Play.press(35);
    assertEquals(2, Play.getInt("timeNum"));
    assertTrue(Play.getInt("timeUsed") < 500);
  }

  @Test
  public void d_winLeadsToTheNextLevelAndIsSaved() throws Exception {
    Emu.set(Play.canvas, "tilesLeft", new Integer(2));
    matchFirstPair();
    Play.waitFor("the win screen", 3000, "gameState", 2);
    Emu.sleep(1600);
    Play.press(53);
    Play.waitFor("the next level", 3000, "levelNumber", 2);
    assertEquals(0, Play.getInt("gameState"));
    // The next level start costs another credit, leaving 1, and the saved record holds the current
    // score.
    assertEquals(1, GameMIDlet.playCredits);
    int[] saved = Play.saved();
    assertEquals(MainCanvas.score, saved[0]);
    assertEquals(1, saved[8]);
  }

  /** Fills the board with single tiles, then opens the given cells and sets the two ends to tile 0. */
  static void carve(int[] ends, int[] open) {
    int[][] board = (int[][]) Emu.get(Play.canvas, "board");
    int[][] padded = (int[][]) Emu.get(Play.canvas, "paddedBoard");
    for (int r = 0; r < 8; r++)
      for (int c = 0; c < 7; c++)
        board[r][c] = padded[r + 1][c + 1] = r * 7 + c + 1;
    // a pair far away, so that a move is left after the test's pair
    board[7][5] = padded[8][6] = board[7][6];
    for (int i = 0; i < open.length; i += 2)
      board[open[i]][open[i + 1]] = padded[open[i] + 1][open[i + 1] + 1] = -1;
    for (int i = 0; i < 4; i += 2)
      board[ends[i]][ends[i + 1]] = padded[ends[i] + 1][ends[i + 1] + 1] = 0;
  }

  static void selectBoth(int[] ends) {
    for (int i = 0; i < 4; i += 2) {
      Emu.set(Play.canvas, "cursorRow", new Integer(ends[i]));
      Emu.set(Play.canvas, "cursorCol", new Integer(ends[i + 1]));
      Play.press(53);
    }
  }

  @Test
  public void e_aPathMayBendTwiceNotThrice() {
    int tiles = Play.getInt("tilesLeft");
    // Ends (1,1) and (4,3) with (1,2), (2,2), (3,2) and (3,3) open need three bends (right, down,
    // right, down), so the match is refused and (4,3) stays selected.
    int[] thrice = { 1, 1, 4, 3 };
    carve(thrice, new int[] { 1, 2, 2, 2, 3, 2, 3, 3 });
    selectBoth(thrice);
    assertEquals(tiles, Play.getInt("tilesLeft"));
    assertEquals(4, Play.getInt("selectedRow"));
    // With (2,2), (3,2) and (4,2) open the path goes right, down two, then right, which is two
    // bends, so both tiles go.
    int[] twice = { 2, 1, 4, 3 };
    carve(twice, new int[] { 2, 2, 3, 2, 4, 2 });
    // The refused try left (4,3) selected, so the selection is cleared before the second pair.
    Emu.set(Play.canvas, "selectedRow", new Integer(-1));
    Emu.set(Play.canvas, "selectedCol", new Integer(-1));
    selectBoth(twice);
    assertEquals(tiles - 2, Play.getInt("tilesLeft"));
  }

  @Test
  public void f_everyThirdLevelLeadsToTheLevelSelection() throws Exception {
    // levelNumber 3 makes this win the third of a set, so it ends at the level selection and saves
    // the score.
    Emu.set(Play.canvas, "levelNumber", new Integer(3));
    Emu.set(Play.canvas, "tilesLeft", new Integer(2));
    matchFirstPair();
    Play.waitFor("the win screen", 3000, "gameState", 2);
    Emu.sleep(1600);
    Play.press(53);
    Play.waitFor("the level selection", 3000, "gameState", -1);
    assertEquals(MainCanvas.score, Play.saved()[0]);
    Play.press(53);
    Play.waitFor("a level", 3000, "gameState", 0);
  }

  @Test
  public void g_loseLeadsToTheLevelSelection() {
    // Setting timeUsed to timeLimit runs the clock out, which brings up the fail screen.
    Emu.set(Play.canvas, "timeUsed", new Integer(Play.getInt("timeLimit")));
    Play.waitFor("the fail screen", 3000, "gameState", 3);
    Play.press(53);
    Play.waitFor("the level selection", 3000, "gameState", -1);
  }
}
