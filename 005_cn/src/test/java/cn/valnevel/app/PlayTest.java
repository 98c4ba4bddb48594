/*
 * Plays stage 0 from a fresh start through its dialog, shooting, grenade, movement keys and story
 * triggers to the chapter page and stage 1's autosave, then the new-game page and a power-up drop.
 * All tests share the one canvas and player from start(), and NAME_ASCENDING runs them by letter,
 * each starting where the last stopped: e_ ends on stage 1's title, f_ on stage 0's title, which
 * g_ enters.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** Stage 0 in order: dialogs, fire, props, grenade, moves, story triggers, chapter, autosave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  static GameCanvas canvas;
  static Player2 player;

  @BeforeClass
  public static void start() {
    canvas = Game.startStage0();
    player = canvas.player;
  }

  /**
   * Returns the first Tower in canvas.sprites whose type field equals type, or null if that list
   * holds none.
   */
  static Tower prop(int type) {
    for (int i = 0; i < canvas.sprites.size(); i++) {
      Object o = canvas.sprites.elementAt(i);
      if (o instanceof Tower && Emu.getInt(o, "type") == type)
        return (Tower) o;
    }
    return null;
  }

  @Test
  public void a_storyDialogTurnsItsPagesWith5() {
    assertTrue(Game.showingText());
    int last = Emu.getInt(canvas, "lastPage");
    // Each press of 5 moves pageIndex on by exactly one, from 0 up to lastPage.
    for (int page = 0; page < last; page++) {
      Emu.press(Canvas.KEY_NUM5);
      assertEquals(page + 1, Emu.getInt(canvas, "pageIndex"));
    }
    Emu.press(-5);
    assertFalse(Game.showingText());
    Game.invulnerable();
  }

  @Test
  public void b_autoFireBreaksTheBarrelForAPowerUpAndWrecksTheRoom() {
    final Tower barrel = prop(8), room = prop(1);
    // In play 5 switches auto-fire on; -5 at the end switches it off again.
    Emu.press(Canvas.KEY_NUM5);
    assertTrue(player.firing);
    Game.waitFor("the barrel breaks", new Emu.Condition() {
      public boolean holds() {
        return !canvas.sprites.contains(barrel);
      }
    });
    // The broken barrel must leave either a power type or more than 5 ammo, and score at least 20.
    assertTrue(player.powerType != 0 || player.ammo > 5);
    assertTrue(canvas.score >= 20);
    Game.waitFor("the room is a wreck", new Emu.Condition() {
      public boolean holds() {
        return room.direction == 2;
      }
    });
    Emu.press(-5);
    assertFalse(player.firing);
  }

  @Test
  public void c_grenadeNeedsAmmo() {
    final int ammo = player.ammo;
    Emu.press(Canvas.KEY_STAR);
    Game.waitFor("a grenade", new Emu.Condition() {
      public boolean holds() {
        return player.ammo == ammo - 1;
      }
    });
    // With no ammo the star key throws nothing; ammo is put back to 5 for the tests that follow.
    player.ammo = 0;
    Emu.press(Canvas.KEY_STAR);
    Emu.sleep(500);
    assertEquals(0, player.ammo);
    player.ammo = 5;
  }

  /**
   * Holds key for 300 ms, waits 150 ms, then checks only the sign of each axis's change: for
   * KEY_NUM1 both left and top must drop, giving (-1, -1).
   */
  static void move(int key, int dx, int dy) {
    int x = player.left, y = player.top;
    Emu.keyDown(key);
    Emu.sleep(300);
    Emu.keyUp(key);
    Emu.sleep(150);
    assertEquals("key " + key + " x", dx, Integer.signum(player.left - x));
    assertEquals("key " + key + " y", dy, Integer.signum(player.top - y));
  }

  @Test
  public void d_movesWithArrowsDigitsAndDiagonals() {
    // Arrows and the digits 2, 8, 4, 6 move on one axis; 1, 9, 3, 7 move diagonally.
    move(-1, 0, -1);
    move(-2, 0, 1);
    move(-3, -1, 0);
    move(-4, 1, 0);
    move(Canvas.KEY_NUM2, 0, -1);
    move(Canvas.KEY_NUM8, 0, 1);
    move(Canvas.KEY_NUM4, -1, 0);
    move(Canvas.KEY_NUM6, 1, 0);
    move(Canvas.KEY_NUM1, -1, -1);
    move(Canvas.KEY_NUM9, 1, 1);
    move(Canvas.KEY_NUM3, 1, -1);
    move(Canvas.KEY_NUM7, -1, 1);
  }

  @Test
  public void e_storyTriggersThenChapterPageThenStage1Saved() throws Exception {
    // to the right and up: the first trigger
    Emu.keyDown(-4);
    Game.waitFor("right of 160", new Emu.Condition() {
      public boolean holds() {
        return player.left > 160;
      }
    });
    Emu.keyUp(-4);
    Emu.keyDown(-1);
    Game.waitStory(1);
    Emu.keyUp(-1);
    Game.closeStory();
    // further up the map
    player.top = 380;
    // Setting top and viewY together jumps up the map instead of walking: 380 with 250 reaches
    // page 2, and 150 with 20 reaches page 4.
    canvas.world.viewY = 250;
    Game.waitStory(2);
    Game.closeStory();
    Emu.keyDown(-3);
    Game.waitStory(3);
    Emu.keyUp(-3);
    Game.closeStory();
    player.top = 150;
    canvas.world.viewY = 20;
    Game.waitStory(4);
    Game.closeStory();
    Game.waitState(Game.CHAPTER);
    // The chapter page may take several presses of -5, so it is pressed until the state changes.
    while (Game.state() == Game.CHAPTER)
      Emu.press(-5);
    Game.waitState(Game.INTRO);
    assertEquals(1, Emu.getInt(canvas, "stage"));
    // savedStage reads byte 3 of record 1 of the Gun store, so the autosave already holds 1 by the
    // time stage 1's title shows.
    assertEquals(1, Game.savedStage());
  }

  @Test
  public void f_newGamePageOffersNewOverTheAutosave() {
    Emu.press(-5);
    Game.waitState(Game.PLAYING);
    Game.closeStory();
    Emu.press(-6);
    Game.waitState(Game.MENU);
    // -2 then -5 opens the new-game page (menuPage 3) on row 5; moving down and back up leaves row
    // 5 picked, which starts stage 0 over the stage 1 save.
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(3, Emu.getInt(canvas, "menuPage"));
    assertEquals(5, Emu.getInt(canvas, "menuItem"));
    Emu.press(-2);
    Emu.press(-1);
    Emu.press(-5);
    Game.waitState(Game.INTRO);
    assertEquals(0, Emu.getInt(canvas, "stage"));
  }

  @Test
  public void g_aKilledSoldierCanLeaveAPowerUp() {
    Emu.press(-5);
    Game.waitState(Game.PLAYING);
    Game.closeStory();
    Game.invulnerable();
    Emu.keyDown(-3);
    Emu.sleep(300);
    Emu.keyUp(-3);
    // the one-in-fifteen draw comes out
    Emu.set(canvas, "random", new java.util.Random() {
      public int nextInt() {
        return 0;
      }
    });
    // powerType is cleared so a drop shows as 1, and the score is kept to check the 50 points the
    // kill gives.
    player.powerType = 0;
    int points = canvas.score;
    Monster soldier = null;
    // The first Monster in offscreenSprites is moved 40 left of the hero on the same row, the side
    // the hero just walked toward.
    for (int i = 0; soldier == null; i++)
      if (canvas.offscreenSprites.elementAt(i) instanceof Monster)
        soldier = (Monster) canvas.offscreenSprites.elementAt(i);
    soldier.left = player.left - 40;
    soldier.top = player.top;
    final Monster target = soldier;
    Emu.press(Canvas.KEY_NUM5);
    Game.waitFor("the soldier falls", new Emu.Condition() {
      public boolean holds() {
        // The soldier counts as dead once it is in neither sprite list.
        return !canvas.sprites.contains(target) && !canvas.offscreenSprites.contains(target);
      }
    });
    assertEquals(1, player.powerType);
    assertEquals(points + 50, canvas.score);
  }
}
