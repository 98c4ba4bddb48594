/*
 * Goes through the pause menu's help and back to the menu, then loses two lives in a row. dieSoon
 * waits for the ship to finish flying in, leaves it one health, no cooldown and no armor, and
 * holds -1 until the caller releases it. Each loss may take up to 20 s. The first death must drop
 * stock from 2 to 1, the second ends the game in state 7, and -6 then returns to the menu.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class GameOverTest {
  static void dieSoon(final Player p) {
    Emu.waitFor("the ship to fly in", 8000, new Emu.Condition() {
      public boolean holds() {
        return p.animState == 0;
      }
    });
    p.health = 1;
    p.cooldown = 0;
    Emu.keyDown(-1);
    Emu.set(p, "armor", new Integer(0));
  }

  @Test
  public void pauseMenuHelpAndBackThenLivesAndGameOver() {
    PlayTest.toMenu();
    GameCanvas game = PlayTest.startStage();
    // Pause, down, then -6 opens help group 10, and one right turns to page 1.
    Emu.press(-7);
    Emu.press(-2);
    Emu.press(-6);
    assertEquals(10, Emu.getInt(GameScreen.playScreen, "currentGroup"));
    Emu.press(-4);
    assertEquals(1, MainScreen.pageIndex);
    Emu.press(-7);
    Emu.press(-2);
    // Two -6 presses from the second pause row return to the menu, 5 in the low 16 bits of
    // screenState.
    Emu.press(-6, 2);
    assertEquals(5, GameScreen.screenState & 0xFFFF);

    game = PlayTest.startStage();
    final Player p = PlayTest.player(game);
    p.stock = 2;
    dieSoon(p);
    Emu.waitFor("a life lost", 20000, new Emu.Condition() {
      public boolean holds() {
        return p.stock == 1;
      }
    });
    Emu.keyUp(-1);
    dieSoon(p);
    final GameCanvas g = game;
    Emu.waitFor("game over", 20000, new Emu.Condition() {
      public boolean holds() {
        return g.state == 7;
      }
    });
    Emu.keyUp(-1);
    assertTrue(p.stock <= 0);
    Emu.press(-6);
    assertEquals(5, GameScreen.screenState & 0xFFFF);
  }
}
