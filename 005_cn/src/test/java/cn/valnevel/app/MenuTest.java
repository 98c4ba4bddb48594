package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import testkit.Emu;

public class MenuTest {
  static int menuItem() {
    return Emu.getInt(Game.canvas, "menuItem");
  }

  static int page() {
    return Emu.getInt(Game.canvas, "menuPage");
  }

  /** Sound off at the prompt, then the menu's rows, sound option, help pages and more games. */
  @Test
  public void soundOffThenMenuRowsOptionsHelpAndMoreGames() {
    // -7 at the sound prompt turns sound off.
    Game.startToCover(-7);
    assertFalse(GameCanvas.soundOn);
    Emu.press(Canvas.KEY_NUM9);
    Game.waitState(Game.MENU);
    final GameCanvas canvas = Game.canvas;
    // rows: new game, more games, options, help, exit; the billing codes 2, 3 are skipped
    int[] codes = { 4, 5, 6, 7, 1 };
    for (int i = 0; i < codes.length; i++) {
      // The down arrow and key 8 alternate, which shows that both move down.
      Emu.press(i % 2 == 0 ? -2 : Canvas.KEY_NUM8);
      assertEquals(codes[i], menuItem());
      // selectedItem counts the five rows from 1; after the fifth step it wraps back to 1.
      assertEquals(i == 4 ? 1 : i + 2, Emu.getInt(canvas, "selectedItem"));
    }
    // Key 2 moves up, wrapping from new game (1) to exit (7).
    Emu.press(Canvas.KEY_NUM2);
    assertEquals(7, menuItem());
    Emu.press(-1);
    Emu.press(-1);
    assertEquals(5, menuItem());
    // sound option: arrows toggle, 5 goes back
    Emu.press(Canvas.KEY_NUM5);
    assertEquals(1, page());
    Emu.press(-4);
    assertTrue(GameCanvas.soundOn);
    Emu.press(Canvas.KEY_NUM5);
    assertEquals(0, page());
    // help: pages forward and back, -7 goes back
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(2, page());
    int last = Emu.getInt(canvas, "maxPage");
    assertTrue(last > 0);
    Emu.press(Canvas.KEY_NUM6);
    // Key 6 turns to the next page, and pages count from 0.
    assertEquals(1, Emu.getInt(canvas, "pageIndex"));
    Emu.press(-3);
    Emu.press(-3);
    // Two -3 presses from page 1 wrap past 0 to the last page.
    assertEquals(last, Emu.getInt(canvas, "pageIndex"));
    Emu.press(-7);
    assertEquals(0, page());
    // more games: the link, then the game quits
    Emu.press(-1);
    Emu.press(-1);
    assertEquals(4, menuItem());
    Emu.press(-5);
    Game.waitFor("the game quits", new Emu.Condition() {
      public boolean holds() {
        // The quit shows as the current displayable no longer being the canvas.
        return Emu.current() != canvas;
      }
    });
  }
}
