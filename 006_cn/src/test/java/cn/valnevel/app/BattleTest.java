package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** One start, one match played in sequence by keys, the wins that open the fourth level, then 更多游戏. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
  /**
   * Shared by the ordered tests: each test goes on from the screen the one before it left.
   */
  static GameCanvas canvas;

  /** From the menu: start, pick the level, wait for loading, then a key enters the battle. */
  static void startLevel(int key) {
    Emu.press(-5);
    // The first confirm must land on screen 3, the level select.
    assertEquals(3, canvas.screen);
    Emu.press(key);
    Emu.press(-5);
    // Loading is over once the canvas waits for a key and the background image is set.
    Emu.waitFor("loaded", 8000, new Emu.Condition() {
      public boolean holds() {
        return canvas.waitingForKey && canvas.bgImage != null;
      }
    });
  }

  static void waitFor(String what, Emu.Condition c) {
    Emu.waitFor(what, 10000, c);
  }

  @Test
  public void a_theChosenLevelGivesTheComputerItsGold() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = (GameCanvas) Emu.current();
    StartTest.waitScreen(canvas, 1);
    Emu.press(-5);
    startLevel(-2); // 中级
    // Picking 中级 gives the computer side 500 gold before the battle starts.
    assertEquals(500, canvas.sideMap.gold);
    Emu.press(-5);
    assertEquals(9, canvas.screen);
  }

  @Test
  public void b_buildAStructureThenTrainAUnit() {
    final Battle map = canvas.map;
    int gold = map.gold;
    Emu.press(-5); // the barracks, first in the list
    // Gold is taken when the order is placed, before the barracks is finished.
    assertTrue(map.gold < gold);
    waitFor("the barracks", new Emu.Condition() {
      public boolean holds() {
        return map.sortedTowers.size() == 1;
      }
    });
    Emu.press(-4); // to the unit row: the swordsman
    Emu.press(-5);
    assertEquals(1, map.aliveCount);
    waitFor("a swordsman", new Emu.Condition() {
      public boolean holds() {
        return map.soldiers.size() == 1;
      }
    });
  }

  @Test
  public void c_incomeAdvanceRetreatAndScroll() {
    final Battle map = canvas.map;
    final int gold = map.gold;
    waitFor("income", new Emu.Condition() {
      public boolean holds() {
        return map.gold > gold;
      }
    });
    Soldier s = (Soldier) map.soldiers.elementAt(0);
    Emu.press('#');
    // '#' sets the soldier's state to 1 and '*' sets it to 2.
    assertEquals(1, s.state);
    Emu.press('*');
    assertEquals(2, s.state);
    Emu.keyDown('3');
    Emu.sleep(300);
    Emu.keyUp('3');
    int x = canvas.scrollX;
    // Holding '3' scrolls to negative x. After release the view must stay where it is.
    assertTrue(x < 0);
    Emu.sleep(200);
    assertEquals(x, canvas.scrollX);
    Emu.keyDown('1');
    Emu.sleep(300);
    Emu.keyUp('1');
    assertTrue(canvas.scrollX > x);
  }

  @Test
  public void d_pauseResumeAndInterruption() {
    Emu.press(-7);
    // Screen 20 is the pause screen, and 9 is the battle.
    assertEquals(20, canvas.screen);
    Emu.press(-7);
    assertEquals(9, canvas.screen);
    // Hiding the canvas pauses the battle just as -7 does.
    Emu.hide(); // an incoming call
    assertEquals(20, canvas.screen);
    Emu.press(-7);
    assertEquals(9, canvas.screen);
    Emu.press(-7);
    Emu.press(-6); // to the menu, "continue" selected
    assertEquals(2, canvas.screen);
    Emu.press(-5);
    assertEquals(9, canvas.screen);
  }

  @Test
  public void e_winningMarksTheLevelAndThreeWinsOpenTheFourth() throws Exception {
    // Dropping the enemy castle's hp to 0 ends the match as a win.
    canvas.sideMap.currentHp = 0; // the enemy castle falls
    StartTest.waitResult(canvas);
    assertEquals("胜利!", Emu.get(canvas, "resultText"));
    // Record 1 keeps one digit per level. Winning the middle level gives "010".
    assertEquals("010", StartTest.record(1));
    Emu.press(-7);
    for (int i = 0; i < 2; i++) {
      startLevel(-1); // up from the last level: 初级, then 高级
      Emu.press(-5);
      canvas.sideMap.currentHp = 0;
      StartTest.waitResult(canvas);
      Emu.press(-7);
    }
    assertEquals("111", StartTest.record(1));
    Emu.press(-5);
    // With all three digits set, the level select offers a fourth level.
    assertEquals(4, Emu.getInt(canvas, "levelCount"));
    Emu.press(-7);
  }

  @Test
  public void f_moreGamesOpensThePortalAndEnds() {
    Emu.press(-2); // from 继续游戏 down to 更多游戏
    assertEquals(2, Emu.getInt(canvas, "menuIndex"));
    Emu.keyDown(-5);
    // The portal entry ends the MIDlet while the key is still down.
    assertTrue(StartTest.ended());
  }
}
