/*
 * Drives one stage-0 run through pause, leaving and continuing, game over and exit. The tests
 * share the canvas started once in start(), and NAME_ASCENDING runs them by letter prefix, so each
 * begins where the one before stopped: a_ and b_ end in play, c_ at the menu, d_ quits.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** Pause, leaving play and continuing, game over, and exit, in that order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
  static GameCanvas canvas;

  @BeforeClass
  public static void start() {
    // The opening dialog is closed and the hero made invulnerable, so no hit ends the run between
    // tests.
    canvas = Game.startStage0();
    Game.closeStory();
    Game.invulnerable();
  }

  @Test
  public void a_minus7AndHideNotifyPauseThePlay() {
    Emu.press(-7);
    assertEquals(Game.PAUSED, Game.state());
    Emu.press(-7);
    assertEquals(Game.PLAYING, Game.state());
    Emu.hide();
    assertEquals(Game.PAUSED, Game.state());
    Emu.show();
    Emu.press(-7);
    assertEquals(Game.PLAYING, Game.state());
  }

  @Test
  public void b_minus6KeepsTheLevelForContinue() {
    Emu.keyDown(-1);
    Emu.sleep(400);
    Emu.keyUp(-1);
    // Top and the world object are read after the hero has moved, so the checks after continuing
    // tell a kept level from a rebuilt one.
    int top = canvas.player.top;
    Object world = canvas.world;
    Emu.press(-6);
    Game.waitState(Game.MENU);
    assertEquals(0, Emu.getInt(canvas, "menuItem"));
    Emu.press(-5);
    Game.waitState(Game.PLAYING);
    assertEquals(top, canvas.player.top);
    assertTrue(world == canvas.world);
  }

  @Test
  public void c_lastLifeLostGivesGameOverThenTheContinueScreenThenTheMenu() {
    // Clearing the invulnerability first lets zero health take the last life.
    canvas.player.invulnerableTicks = 0;
    canvas.player.lives = 1;
    canvas.player.health = 0;
    Game.waitState(Game.GAME_OVER);
    Emu.press(Canvas.KEY_NUM5);
    Game.waitState(-7);
    Emu.press(Canvas.KEY_NUM1);
    Game.waitState(Game.MENU);
    assertEquals(1, Emu.getInt(canvas, "menuItem"));
  }

  @Test
  public void d_exitAsksTwiceThenQuits() {
    // c_ left the menu on row 1; one press of -1 wraps up to the exit row 7.
    Emu.press(-1);
    assertEquals(7, Emu.getInt(canvas, "menuItem"));
    Emu.press(-5);
    assertEquals(-4, Game.state());
    Emu.press(-7);
    assertEquals(Game.MENU, Game.state());
    Emu.press(-5);
    Emu.press(-6);
    assertEquals(-5, Game.state());
    Emu.press(-6);
    Game.waitFor("the game quits", new Emu.Condition() {
      public boolean holds() {
        return Emu.current() != canvas;
      }
    });
  }
}
