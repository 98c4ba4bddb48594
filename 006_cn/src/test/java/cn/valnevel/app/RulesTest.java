/*
 * Plays single matches through key presses to check game rules. The first test launches the MIDlet
 * and loses a match. The second builds a chain of structures and checks unit and castle stats. The
 * third repairs the castle. Name ordering is fixed because the second and third tests reuse the
 * static canvas and the structures built earlier.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
  static GameCanvas canvas;

  /**
   * Starts a match from the menu with two presses of -5. It waits until loading has finished and a
   * key is awaited, then a third press must reach screen 9.
   */
  static void startMatch() {
    Emu.press(-5);
    Emu.press(-5);
    Emu.waitFor("loaded", 8000, new Emu.Condition() {
      public boolean holds() {
        return canvas.waitingForKey && canvas.bgImage != null;
      }
    });
    Emu.press(-5);
    assertEquals(9, canvas.screen);
  }

  /** Moves down the structure list to the entry and builds it. */
  static void build(final int command) {
    final Battle map = canvas.map;
    // The cursor moves down at most 12 times. If the command is never selected, the current entry
    // is built and the wait below times out.
    for (int i = 0; i < 12 && ((Building) map.towers.elementAt(canvas.selectedIndex)).command != command; i++)
      Emu.press(-2);
    Emu.press(-5);
    Emu.waitFor("building " + command, 8000, new Emu.Condition() {
      public boolean holds() {
        // A structure counts as finished once unlocked[command] turns true.
        return map.unlocked[command];
      }
    });
    Emu.sleep(100); // the frame that completes it ends
  }

  @Test
  public void a_anEnemySwingCostsTheCastleFiveTimesItsDamageUntilItFalls() throws Exception {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = (GameCanvas) Emu.current();
    StartTest.waitScreen(canvas, 1);
    Emu.press(-5);
    startMatch();
    final Battle map = canvas.map;
    final Battle enemy = canvas.sideMap;
    Emu.waitFor("an enemy swordsman", 15000, new Emu.Condition() {
      public boolean holds() {
        return enemy.soldiers.size() > 0;
      }
    });
    ((Soldier) enemy.soldiers.elementAt(0)).posX = 66; // at the player's castle
    Emu.waitFor("a swing at the castle", 8000, new Emu.Condition() {
      public boolean holds() {
        return map.currentHp < map.maxHp;
      }
    });
    // The castle starts at 1500 and loses five times the swordsman's saveData[1] per swing. With a
    // damage of 4, that gives 1500 - 20 = 1480.
    assertEquals(1500 - 5 * enemy.saveData[1], map.currentHp);
    // At 1 hp, the next swing ends the match.
    map.currentHp = 1;
    StartTest.waitResult(canvas);
    assertEquals("失败!", Emu.get(canvas, "resultText"));
    // A loss leaves every level unmarked in the progress record.
    assertEquals("000", StartTest.record(1));
    Emu.press(-7);
  }

  @Test
  public void b_upgradesChangeTheirUnitStatsAndOnlyCastlesRaiseTheCastle() {
    startMatch();
    final Battle map = canvas.map;
    canvas.ticksPerUpdate = 1; // short build times
    // Enough gold that no build in the chain waits for income.
    map.gold = 9999;
    build(0);
    Emu.press(-4);
    Emu.press(-5);
    Emu.waitFor("a swordsman", 8000, new Emu.Condition() {
      public boolean holds() {
        return map.soldiers.size() == 1;
      }
    });
    Emu.press(-2); // back to the structures
    build(5); // 剑术
    assertEquals(0, map.level);
    assertEquals(2, Emu.getInt(map.soldiers.elementAt(0), "attackDamage"));
    // Read before any upgrade, so the later assert shows the 法杖 build left it unchanged.
    int gunnerInterval = map.saveData[9];
    // Each build waits for its own unlock, so the chain runs in this order. After it, level must
    // be 1 and maxHp 3000.
    int[] chain = { 2, 1, 3, 7, 11, 12 };
    for (int i = 0; i < chain.length; i++)
      build(chain[i]);
    assertEquals(1, map.level); // 中型城堡
    assertEquals(3000, map.maxHp);
    build(16);
    build(8);
    build(24); // 法杖: the mage's heal interval
    // Only saveData[16] changes here.
    assertEquals(15, map.saveData[16]);
    assertEquals(gunnerInterval, map.saveData[9]);
    assertEquals(1, map.level);
  }

  @Test
  public void c_key0RepairsTheCastleForGold() {
    // This depends on test b having run first and having left this match open.
    final Battle map = canvas.map; // 军需处 (2) is built above
    // The castle is set 100 below its maximum so any repair shows as a rise.
    final int hp = map.currentHp = map.maxHp - 100;
    Emu.press('0');
    Emu.waitFor("repairs", 4000, new Emu.Condition() {
      public boolean holds() {
        return map.currentHp > hp;
      }
    });
  }
}
