/*
 * Runs the pause menu, the tool shop and the return to the main menu in name order, on one session
 * opened at the first level. Each method relies on the screen and selection the previous one left.
 * MainCanvas.score is set directly to give or take points, and the shop is bought from four times
 * to reach the per-game limit of three.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseShopTest {
  @BeforeClass
  public static void start() {
    Play.toMenu();
    Play.press(-5);
    Play.waitFor("the level selection", 8000, "gameState", -1);
    Play.press(-5);
    Play.waitFor("the first level", 3000, "gameState", 0);
  }

  @Test
  public void a_pauseMenuHelpSoundResume() {
    Play.press(-6);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
    Play.press(-2);
    Play.press(-2);
    Play.press(-5);
    Play.waitFor("the controls page", 2000, "mainState", 7);
    Play.press(-7);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
    Play.press(-2);
    boolean music = MainCanvas.musicOn;
    Play.press(-5);
    assertEquals(!music, MainCanvas.musicOn);
    Play.press(-1);
    Play.press(-1);
    Play.press(-1);
    Play.press(-5);
    Play.waitFor("the game again", 2000, "mainState", 100);
    assertEquals(0, Play.getInt("gameState"));
  }

  @Test
  public void b_shopFromPlayNeedsAnUnpaidPurchase() {
    // Without a paid purchase this press during play leaves mainState at 100 and the shop locked.
    Play.press(-7);
    assertEquals(100, MainCanvas.mainState);
    assertFalse(MainCanvas.shopUnlocked);
  }

  @Test
  public void c_toolShopBuysWithPointsAtMostThreeTimes() {
    Play.press(-6);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
    Play.press(-2);
    Play.press(-5);
    Play.waitFor("the tool shop", 2000, "mainState", 6);
    // 1000 points cover three buys: the score ends at 400, so each bomb costs 200, and the fourth
    // attempt only shows the limit message.
    MainCanvas.score = 1000;
    int bombs = Play.getInt("bombNum");
    for (int i = 0; i < 4; i++) {
      Play.press(-6);
      Play.waitFor("the buy confirm", 2000, "mainState", 12);
      Play.press(-6);
      Play.waitFor("the message", 2000, "mainState", 13);
      Play.press(-7);
      Play.waitFor("the tool shop", 2000, "mainState", 6);
    }
    assertEquals(bombs + 3, Play.getInt("bombNum"));
    assertEquals(400, MainCanvas.score);
    assertEquals("每局已达上限", Emu.get(Play.canvas, "message"));
  }

  @Test
  public void d_pointsShortAskForAnUnpaidPurchase() {
    // With the score at 0 the buy is refused, so resetNum and the score stay the same and the
    // points-short message is shown.
    MainCanvas.score = 0;
    Play.press(-2);
    int resets = Play.getInt("resetNum");
    Play.press(-6);
    Play.press(-6);
    Play.waitFor("the message", 2000, "mainState", 13);
    assertEquals(resets, Play.getInt("resetNum"));
    assertEquals(0, MainCanvas.score);
    assertEquals("积分不足!加油哦", Emu.get(Play.canvas, "message"));
    Play.press(-7);
    Play.press(-7);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
  }

  @Test
  public void e_backToMenuAfterConfirmThenContinueAndReset() {
    Play.press(-1);
    Play.press(-1);
    assertEquals(4, Play.getInt("pauseSelection"));
    Play.press(-5);
    Play.waitFor("the confirm", 2000, "mainState", 201);
    Play.press(-7);
    Play.waitFor("the pause menu", 2000, "mainState", 3);
    Play.press(-5);
    Play.waitFor("the confirm", 2000, "mainState", 201);
    Play.press(-6);
    Play.waitFor("the menu", 5000, "mainState", 2);
    Play.press(-2);
    assertEquals(1, MainCanvas.menuIndex);
    Play.press(-5);
    Play.waitFor("the level selection", 8000, "gameState", -1);
    Play.press(-7);
    Play.waitFor("the menu", 5000, "mainState", 2);
    Play.press(-1);
    Play.press(-5);
    Play.waitFor("the reset confirm", 2000, "mainState", 67);
    Play.press(-7);
    Play.waitFor("the menu", 2000, "mainState", 2);
    // With 50 points set before a new game is confirmed over the saved one, the asserts check that
    // the new game zeroes the score and sets bombNum back to 3.
    MainCanvas.score = 50;
    Play.press(-5);
    Play.press(-6);
    Play.waitFor("the level selection", 8000, "gameState", -1);
    assertEquals(0, MainCanvas.score);
    assertEquals(3, Play.getInt("bombNum"));
  }

  @Test
  public void f_aWinIsStillPaidOutWhenTheResultScreenIsHidden() {
    Play.press(53);
    Play.waitFor("a level", 3000, "gameState", 0);
    // tilesLeft 2 makes the next match the last, so one pair wins the level.
    Emu.set(Play.canvas, "tilesLeft", new Integer(2));
    PlayTest.matchFirstPair();
    Play.waitFor("the win screen", 3000, "gameState", 2);
    final int score = MainCanvas.score;
    // Hiding and showing the display while the win screen is up must not lose the payout; the
    // score still has to rise after the later key press.
    Emu.hide(); // an incoming call
    Emu.show();
    Emu.sleep(1600);
    Play.press(53);
    Emu.waitFor("the time left paid out", 3000, new Emu.Condition() {
      public boolean holds() {
        return MainCanvas.score > score;
      }
    });
  }
}
