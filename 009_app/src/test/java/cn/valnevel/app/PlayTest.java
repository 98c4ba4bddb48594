/*
 * Provides the helpers the other tests use to reach the menu, start a stage and wait on the game's
 * lists, plus one long run of a stage. toMenu waits for screen state 5 with 1 in the high half and
 * presses -5. startStage presses -6, waits for state 1 and presses -6 four times into state 5. The
 * test flies, fires, picks up a coin, toggles sound in the pause menu and clears the stage. It
 * then checks that the score is recorded and that the save reloads after saveData is cleared.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;
import util.ObjectList;

public class PlayTest {
  static void toMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    Emu.waitFor("the main menu", 10000, new Emu.Condition() {
      public boolean holds() {
        return GameScreen.screenState == (5 | 1 << 16);
      }
    });
    Emu.press(-5);
  }

  /** From the menu's first item: loading, then ship, variant, row and slot 0. */
  static GameCanvas startStage() {
    Emu.press(-6);
    final GameCanvas game = GameScreen.gameScreen;
    assertEquals(0, game.state);
    // Loading may take up to 8 s; state 1 means the bar has filled.
    Emu.waitFor("the loading bar to fill", 8000, new Emu.Condition() {
      public boolean holds() {
        return game.state == 1;
      }
    });
    Emu.press(-6, 4);
    assertEquals(5, game.state);
    return game;
  }

  /** From the menu's first item: the high-score table, until its four rows are drawn. */
  static void openScores() {
    MenuTest.move(Emu.get(GameScreen.class, "menuScreen"), -4, 3);
    Emu.press(-6);
    assertEquals(9, GameScreen.screenState);
    Emu.waitFor("the four rows of scores", 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(GameScreen.class, "scrollTicks") > 48;
      }
    });
  }

  static Player player(GameCanvas game) {
    return (Player) Emu.get(game, "player");
  }

  /**
   * Waits up to 10 s for the named ObjectList field of the game to hold at least one element.
   */
  static void waitFor(String what, final GameCanvas game, final String list) {
    Emu.waitFor(what, 10000, new Emu.Condition() {
      public boolean holds() {
        return ((ObjectList) Emu.get(game, list)).size() > 0;
      }
    });
  }

  @Test
  public void flyFireBombPauseClearAndSave() {
    toMenu();
    openScores(); // a fresh start: no game played, no stored scores
    Emu.press(-6);
    final GameCanvas game = startStage();
    final Player p = player(game);
    Emu.waitFor("the ship to fly in", 5000, new Emu.Condition() {
      public boolean holds() {
        return p.animState == 0;
      }
    });
    // Holding right must move the ship, and after release it must stay put; 52 then moves it back
    // until x is 88 or less.
    int x = p.x;
    Emu.keyDown(-4);
    Emu.sleep(300);
    Emu.keyUp(-4);
    assertTrue(p.x > x);
    x = p.x;
    Emu.sleep(200);
    assertEquals(x, p.x);
    Emu.keyDown(52);
    Emu.waitFor("the ship back in the middle", 2000, new Emu.Condition() {
      public boolean holds() {
        return p.x <= 88;
      }
    });
    Emu.keyUp(52);
    waitFor("a shot", game, "playerShots");
    waitFor("an enemy", game, "enemies");
    waitFor("a coin", game, "pickups");
    Emu.waitFor("the coin to be picked up", 8000, new Emu.Condition() {
      public boolean holds() {
        return p.coins == 4;
      }
    });
    // -6 spends one coin, so 4 become 3.
    Emu.press(-6);
    assertEquals(3, p.coins);
    Emu.press(-7);
    // The high 16 bits of screenState are 2 in the pause menu and back to 1 after resuming.
    assertEquals(2, GameScreen.screenState >> 16);
    boolean sound = GameScreen.musicEnabled;
    Emu.press(-6);
    assertEquals(!sound, GameScreen.musicEnabled);
    Emu.press(-7);
    assertEquals(1, GameScreen.screenState >> 16);
    waitFor("the boss", game, "hazards");
    Emu.waitFor("the stage to be cleared", 15000, new Emu.Condition() {
      public boolean holds() {
        return game.state == 7;
      }
    });
    // levelData[0][1] of 1 marks the stage cleared in the save data.
    assertEquals(1, GameCanvas.saveData.levelData[0][1]);
    int score = GameScreen.pendingScore;
    assertTrue(score > 0);
    Emu.press(-6);
    assertEquals(5, GameScreen.screenState & 0xFFFF);
    openScores();
    assertEquals(score, ((int[][]) Emu.get(GameScreen.class, "recordScores"))[0][0]);
    Emu.press(-6);
    assertEquals(5, GameScreen.screenState & 0xFFFF);
    // Clearing the static means the next -6 must read the save again to bring levelData back.
    GameCanvas.saveData = null;
    Emu.press(-6);
    assertEquals(1, GameCanvas.saveData.levelData[0][1]);
  }
}
