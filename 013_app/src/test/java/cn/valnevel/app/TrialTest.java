/*
 * Walks the trial's play-credit rules through the running game, the tests running in name order
 * and each continuing the session the last one left. The credit count falls 3, 2, 1, 0 as levels
 * start, and the saved record mirrors it. Levels are ended by setting timeUsed to timeLimit.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {
  @BeforeClass
  public static void start() {
    Play.toMenu();
    Play.press(-5);
    // Every test begins on the level selection, gameState -1.
    Play.waitFor("the level selection", 8000, "gameState", -1);
  }

  /**
   * Fails the running level by using up its time, goes back to the level selection and presses to
   * select again.
   */
  static void loseAndSelectAgain() {
    Emu.set(Play.canvas, "timeUsed", new Integer(Play.getInt("timeLimit")));
    Play.waitFor("the fail screen", 3000, "gameState", 3);
    Play.press(53);
    Play.waitFor("the level selection", 3000, "gameState", -1);
    Play.press(53);
  }

  @Test
  public void a_aLevelUsesACreditAndTheCountIsSaved() throws Exception {
    assertEquals(3, GameMIDlet.playCredits);
    Play.press(-5);
    Play.waitFor("the first level", 3000, "gameState", 0);
    assertEquals(2, GameMIDlet.playCredits);
    assertEquals(1, GameMIDlet.creditState);
    // The saved record keeps the same numbers: slot 8 the credits, slot 9 the credit state.
    int[] saved = Play.saved();
    assertEquals(2, saved[8]);
    assertEquals(1, saved[9]);
  }

  @Test
  public void b_aLockedLevelOpensForPointsOrAnUnpaidPurchase() {
    Emu.set(Play.canvas, "timeUsed", new Integer(Play.getInt("timeLimit")));
    Play.waitFor("the fail screen", 3000, "gameState", 3);
    Play.press(53);
    Play.waitFor("the level selection", 3000, "gameState", -1);
    // a record where only the first portrait is open
    Emu.set(Play.canvas, "unlockMask", new Integer(1000000000));
    // With 400 points the unlock fails with a message and the mask stays unchanged.
    MainCanvas.score = 400;
    Play.press(-4);
    Play.press(-5);
    Play.waitFor("the unlock offer", 2000, "mainState", 11);
    Play.press(-6);
    Play.waitFor("the message", 2000, "mainState", 13);
    assertEquals("积分不足哦", Emu.get(Play.canvas, "message"));
    assertEquals(1000000000, Play.getInt("unlockMask"));
    Play.press(-7);
    Play.waitFor("the level selection", 2000, "mainState", 100);
    // With 500 points it succeeds: the mask's second digit turns to 1 and the score drops to 0.
    MainCanvas.score = 500;
    Play.press(-5);
    Play.waitFor("the unlock offer", 2000, "mainState", 11);
    Play.press(-6);
    Play.waitFor("the message", 2000, "mainState", 13);
    assertEquals(1100000000, Play.getInt("unlockMask"));
    assertEquals(0, MainCanvas.score);
    Play.press(-7);
    Play.press(-5);
    Play.waitFor("the fourth level", 3000, "levelNumber", 4);
    assertEquals(1, GameMIDlet.playCredits);
  }

  @Test
  public void c_pastTheLastCreditPlayGoesOnOnlyThroughAPurchase() throws Exception {
    loseAndSelectAgain();
    Play.waitFor("the last credited level", 3000, "gameState", 0);
    assertEquals(0, GameMIDlet.playCredits);
    assertEquals(0, Play.saved()[8]);
    // With no credits left, selecting starts nothing: gameState stays -1, credit state 2, billing
    // set.
    loseAndSelectAgain();
    Emu.sleep(500);
    assertEquals(-1, Play.getInt("gameState"));
    assertEquals(0, GameMIDlet.playCredits);
    assertEquals(2, GameMIDlet.creditState);
    assertTrue(GameMIDlet.billing != null);
    Play.press(-7);
    Play.waitFor("the menu", 5000, "mainState", 2);
    Play.press(-5);
    Emu.sleep(500);
    assertEquals(2, MainCanvas.mainState);
    assertFalse(GameMIDlet.playCredits > 0);
  }
}
