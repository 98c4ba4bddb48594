package cn.valnevel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import testkit.Emu;

/**
 * Every level's solution connects the three fans (the flow tracer's rules); a win shows the whole
 * dialogue, saves progress, tallies, unlocks level select; after chapter 3 the name form saves a
 * high score that the table then shows; a level kept while level select is browsed continues whole.
 */
public class WinTest {
  /**
   * Taken from StartTest.canvas after toMenu runs.
   */
  static Object canvas;

  /**
   * Each move is {col, row, rotation} and the board is indexed [row][col], so every solution piece
   * gets its solved rotation. State 45 follows once the tracer finds the fans connected.
   */
  static void solve() throws Exception {
    int[][][] board = (int[][][]) Emu.get(canvas, "board");
    int[][] moves = (int[][]) Emu.get(canvas, "solutionPieces");
    for (int i = 0; i < moves.length; i++)
      board[moves[i][1]][moves[i][0]][1] = moves[i][2];
    Emu.press('0'); // any key lets the tracer run again
    StartTest.waitState(45);
  }

  /** Turns some pieces of the solution another way and lets the tracer run a few frames. */
  static void turn(int[][] turns) {
    int[][][] board = (int[][][]) Emu.get(canvas, "board");
    int[][] moves = (int[][]) Emu.get(canvas, "solutionPieces");
    for (int i = 0; i < moves.length; i++)
      board[moves[i][1]][moves[i][0]][1] = moves[i][2];
    for (int i = 0; i < turns.length; i++)
      board[turns[i][1]][turns[i][0]][1] = turns[i][2];
    // Without a key press the tracer does not run on the turned board.
    Emu.press('0');
    Emu.sleep(500);
  }

  /**
   * Sets state last, after chapter, level and the target states, so the loader never starts from a
   * half-set request. It ends in play (30).
   */
  static void load(int chapter, int level) {
    Emu.set(canvas, "chapter", new Integer(chapter));
    Emu.set(canvas, "level", new Integer(level));
    Emu.set(canvas, "toState", new Integer(30));
    Emu.set(canvas, "fromState", new Integer(60));
    Emu.set(canvas, "state", new Integer(10));
    StartTest.waitState(30);
  }

  @Test
  public void levelsWinSaveAndScores() throws Exception {
    StartTest.toMenu();
    canvas = StartTest.canvas;
    load(0, 2);
    // The turns are {col, row, rotation}, laid over the solution.
    turn(new int[][] { { 3, 0, 3 }, { 4, 0, 3 } }); // a T piece branches off the top row
    turn(new int[][] { { 7, 8, 3 }, { 7, 9, 2 } }); // a ring through a T piece
    load(0, 0);
    solve();
    // the dialogue starts at its first line and pages to the tally
    assertEquals(0, Emu.getInt(canvas, "helpPage"));
    String[][][] dialogues = (String[][][]) Emu.get(canvas, "dialogues");
    // One -5 per line of the dialogue for chapter 0, level 0 reaches the tally (52).
    Emu.press(-5, dialogues[0][0].length);
    StartTest.waitState(52);
    RecordStore rs = RecordStore.openRecordStore("level", false);
    // The first int of record 1 is the progress after one level won: 1.
    assertEquals(1, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
    rs.closeRecordStore();
    Emu.press(-5); // skip the tally: the next level loads
    StartTest.waitState(30);
    assertEquals(1, Emu.getInt(canvas, "level"));

    for (int c = 0; c < 3; c++)
      for (int l = (c == 0 ? 1 : 0); l < 3; l++) {
        // Level 0-1 is already loaded by the tally skip above, so only the other levels are loaded
        // here.
        if (c != 0 || l != 1)
          load(c, l);
        solve();
        Emu.press(-5, dialogues[c][l].length);
        StartTest.waitState(52);
        Emu.press(-5);
        // Only within a chapter does the next level load by itself. After chapter 3's last level
        // the win screen follows instead.
        if (l < 2)
          StartTest.waitState(30);
      }
    // chapter 3 done: win screen, picture, then the name form
    StartTest.waitState(50);
    Emu.press(-5);
    StartTest.waitState(55);
    Emu.press(-5);
    StartTest.waitState(80);
    Displayable form = Emu.current();
    ((TextField) Emu.get(canvas, "nameField")).setString("WEN");
    ((javax.microedition.lcdui.CommandListener) canvas).commandAction((Command) Emu.get(canvas, "okCommand"), form);
    StartTest.waitState(60);
    assertEquals(3, Emu.getInt(canvas, "menuMode"));
    HighScores scores = (HighScores) Emu.get(canvas, "scores");
    assertEquals("WEN", scores.names[0]);
    assertTrue(scores.scores[0] > 0);
    Emu.press(-7);
    assertEquals(0, Emu.getInt(canvas, "menuMode"));

    // level select: every chapter is open now
    Emu.set(canvas, "menuIndex", new Integer(2));
    Emu.press(-6);
    assertEquals(1, Emu.getInt(canvas, "menuMode"));
    Emu.press(-1);
    // Chapter 2, the third, can be chosen, so every chapter is open.
    assertEquals(2, Emu.getInt(canvas, "chapter"));
    Emu.press(-6);
    assertEquals(5, Emu.getInt(canvas, "menuMode"));
    Emu.press(-2);
    Emu.press(-6);
    StartTest.waitState(30);
    assertEquals(2, Emu.getInt(canvas, "chapter"));

    // keep level 3-2, browse level select to 2-2 and leave it: "continue" gives back 3-2 whole
    int[] fans = (int[]) ((int[]) Emu.get(canvas, "fanRows")).clone();
    int[] source = (int[]) Emu.get(canvas, "pipeCounts");
    Emu.press(-6);
    StartTest.waitState(60);
    Emu.set(canvas, "menuIndex", new Integer(2));
    Emu.press(-6);
    Emu.press(-2);
    Emu.press(-6);
    Emu.press(-2);
    // Two -7 presses back out of both level-select pages.
    Emu.press(-7, 2);
    // Two presses up from index 2 land on 0, which is continue.
    Emu.press(-1, 2); // "continue"
    Emu.press(-6);
    StartTest.waitState(30);
    assertEquals(2, Emu.getInt(canvas, "chapter"));
    assertEquals(1, Emu.getInt(canvas, "level"));
    assertArrayEquals(fans, (int[]) Emu.get(canvas, "fanRows"));
    assertArrayEquals(source, (int[]) Emu.get(canvas, "pipeCounts"));
    solve();
  }
}
