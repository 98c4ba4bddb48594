package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** A level played from "new game": cursor, rotation, items, pause, back to menu, timeout. */
public class PlayTest {
  @Test
  public void playPauseKeepAndTimeout() {
    StartTest.toMenu();
    Object canvas = StartTest.canvas;
    Emu.press(-6); // new game: instructions, then play
    StartTest.waitState(20);
    Emu.press(-5);
    StartTest.waitState(30);

    int col = Emu.getInt(canvas, "cursorCol");
    Emu.press(-4);
    // -4 moves the cursor one column to the right.
    assertEquals(col + 1, Emu.getInt(canvas, "cursorCol"));
    int[][][] board = (int[][][]) Emu.get(canvas, "board");
    int row = Emu.getInt(canvas, "cursorRow");
    col = Emu.getInt(canvas, "cursorCol");
    int kind = board[row][col][0], rot = board[row][col][1];
    Emu.press(-5);
    // Only kinds 0-2 rotate: kind 0 has two positions, kinds 1 and 2 have four. For example, kind
    // 1 at rot 3 wraps to 0.
    if (kind <= 2)
      assertEquals((rot + 1) % (kind == 0 ? 2 : 4), board[row][col][1]);

    // item bar: key 1, then the clear item (index 1) blanks two cells off the path
    Emu.press('1');
    assertTrue(((Boolean) Emu.get(canvas, "itemMode")).booleanValue());
    Emu.press(-4);
    Emu.press(-5);
    // The clear item is used up, so the count is 0.
    assertEquals(0, Emu.getInt(canvas, "cleanItems"));
    Emu.press('1');

    // pause and resume; hideNotify pauses too
    Emu.press(-7);
    StartTest.waitState(70);
    Emu.press(-7);
    StartTest.waitState(30);
    // hide() makes the canvas get hideNotify, which must pause just as -7 does.
    Emu.hide();
    StartTest.waitState(70);
    Emu.press(-7);
    StartTest.waitState(30);

    // back to the menu keeping the level: "continue" is offered and restores the board
    Emu.press(-6);
    StartTest.waitState(60);
    assertEquals(0, Emu.getInt(canvas, "menuIndex"));
    Emu.press(-6);
    StartTest.waitState(30);
    // The same array instance: continuing reuses the kept board rather than building a new one.
    assertTrue(Emu.get(canvas, "board") == board);

    // timeout: game over, then the menu no longer offers the old board
    Emu.set(canvas, "timeLeft", new Integer(1));
    StartTest.waitState(40);
    StartTest.waitState(60);
    // Game over drops the kept level, so the menu opens on 1 instead of continue (0).
    assertFalse(((Boolean) Emu.get(canvas, "resumed")).booleanValue());
    assertEquals(1, Emu.getInt(canvas, "menuIndex"));

    // more games: the portal, then the MIDlet quits
    Emu.set(canvas, "menuIndex", new Integer(5));
    Emu.press(-6);
    Emu.waitFor("the MIDlet quits", 5000, new Emu.Condition() {
      public boolean holds() {
        return GameMIDlet.instance.display == null;
      }
    });
  }
}
