/*
 * Drives the game by pointer taps alone, in name order on one session: the title, the menu arrows,
 * level selection, a tool, a board cell, the pause menu, the shop's left and right soft areas, and
 * a confirm that leaves the menu and quits.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTest {
  @BeforeClass
  public static void start() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    Play.canvas = Emu.current();
    Play.waitFor("the title", 20000, "titlePhase", 0);
  }

  static void tap(int x, int y) {
    Emu.pointer(x, y);
    // The pause gives the canvas time to handle the tap before the next check.
    Emu.sleep(200);
  }

  @Test
  public void a_touchTitleMenuLevelAndPlay() {
    tap(120, 160);
    Play.waitFor("the main menu", 5000, "titlePhase", 2);
    tap(24, 272);
    assertEquals(9, MainCanvas.menuIndex);
    tap(212, 272);
    assertEquals(0, MainCanvas.menuIndex);
    tap(120, 280);
    Play.waitFor("the level selection", 8000, "gameState", -1);
    tap(43, 130);
    Play.waitFor("the first level", 3000, "gameState", 0);
    tap(10, 10);
    assertEquals(2, Play.getInt("bombNum"));
    Play.waitFor("the bomb is done", 5000, "gameState", 0);
    // The tap point is 40 + 2 * 26 + 5 across and 56 + 1 * 26 + 5 down, which the asserts read as
    // column 2, row 1.
    tap(40 + 52 + 5, 56 + 26 + 5);
    assertEquals(2, Play.getInt("cursorCol"));
    assertEquals(1, Play.getInt("cursorRow"));
    tap(5, 300);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
  }

  @Test
  public void b_touchShopBuyOnTheLeftBackOnTheRight() {
    tap(70, 130);
    Play.waitFor("the tool shop", 2000, "mainState", 6);
    tap(5, 310);
    Play.waitFor("the buy confirm", 2000, "mainState", 12);
    MainCanvas.score = 1000;
    int bombs = Play.getInt("bombNum");
    tap(5, 310);
    Play.waitFor("the message", 2000, "mainState", 13);
    // The first left tap opened the buy confirm and this second one buys once, so bombNum rises by
    // exactly 1.
    assertEquals(bombs + 1, Play.getInt("bombNum"));
    tap(235, 310);
    Play.waitFor("the tool shop", 2000, "mainState", 6);
    tap(235, 310);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
  }

  @Test
  public void c_moreGamesOpensThePortalAndQuits() {
    tap(70, 199);
    Play.waitFor("the confirm", 2000, "mainState", 201);
    tap(5, 310);
    Play.waitFor("the menu", 5000, "mainState", 2);
    tap(212, 272);
    tap(212, 272);
    assertEquals(4, MainCanvas.menuIndex);
    tap(120, 280);
    Emu.waitFor("the game has quit", 3000, new Emu.Condition() {
      public boolean holds() {
        return Emu.current() != Play.canvas;
      }
    });
  }
}
