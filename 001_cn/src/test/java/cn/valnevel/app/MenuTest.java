package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import testkit.Emu;

/** The menu: sound, the levels (trial gate, locked level, an open one) and exit. */
public class MenuTest {
  static GameCanvas c;

  /**
   * The state is final so the anonymous condition can capture it; each wait allows 5 seconds.
   */
  static void waitState(final int state) {
    Emu.waitFor("state " + state, 5000, new Emu.Condition() {
      public boolean holds() {
        return c.gameState == state;
      }
    });
  }

  @Test
  public void soundLevelsAndExit() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    c = (GameCanvas) Emu.current();
    Emu.press(-2, 2);
    Emu.press(-5);
    // The first confirm turns sound off with setting 0; the second sets it to 1.
    assertFalse(GameCanvas.soundEnabled);
    assertEquals(0, GameCanvas.soundSetting);
    Emu.press(-5);
    assertEquals(1, GameCanvas.soundSetting);

    // level 4 lies behind the trial gate: the full version is offered and stays unbought
    Emu.press(-1, 2);
    Emu.press(-5);
    assertEquals(1, c.page);
    // Three presses down reach level 4, behind the trial gate: the offer is state 21, the payment
    // state 22.
    Emu.press(-2, 3);
    Emu.press(-5);
    assertEquals(21, c.gameState);
    Emu.press(-5);
    waitState(22);
    assertFalse(c.fullVersion);
    assertEquals(0, c.completedPayments[0]);
    Emu.press(-5);

    // level 2 is not yet open: paying for it fails and leads to the shop
    Emu.press(-1, 2);
    assertEquals(1, c.selectedIndex);
    Emu.press(-5);
    assertEquals(23, c.gameState);
    Emu.press(-5);
    waitState(15);
    assertFalse(c.unlockedLevels[1]);

    // level 1 starts
    Emu.press(-7);
    Emu.press(-5);
    Emu.press(-1);
    Emu.press(-5);
    assertEquals(11, c.gameState);
    assertNotNull(c.hero);
    Emu.press(-5);
    assertEquals(3, c.gameState);

    // back to the level list, then to the main menu, and exit
    Emu.press(-7);
    assertEquals(0, c.gameState);
    Emu.press(-7);
    Emu.press(-2, 3);
    Emu.press(-5);
    // The private running flag is read directly to prove the game has left its loop.
    assertFalse((Boolean) Emu.get(c, "running"));
  }
}
