/*
 * Starts stage 0 through Game and checks the starting stage and sound flag. It then holds key -1
 * until the player has moved up, and presses -5 until a team-0 object appears among the canvas
 * effects.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void startsStage0WithTheHeroMovingAndFiring() {
    final GameCanvas canvas = Game.startStage0();
    assertEquals(0, Emu.getInt(canvas, "stage"));
    assertTrue(GameCanvas.soundOn);
    Game.closeStory();
    final Player2 player = canvas.player;
    // The starting top is kept so the wait measures movement relative to where the player began,
    // at least 12 units up.
    final int top = player.top;
    Emu.keyDown(-1);
    Game.waitFor("the hero walks up", new Emu.Condition() {
      public boolean holds() {
        return player.top <= top - 12;
      }
    });
    Emu.keyUp(-1);
    Emu.press(-5);
    assertTrue(player.firing);
    Game.waitFor("a shot of the hero", new Emu.Condition() {
      public boolean holds() {
        // Every element of effects is cast to Enemy, and the first one with team 0 ends the wait.
        for (int i = 0; i < canvas.effects.size(); i++)
          if (((Enemy) canvas.effects.elementAt(i)).team == 0)
            return true;
        return false;
      }
    });
  }
}
