/*
 * Runs stages 1 to 8 to their ends by writing each autosave and loading it with Game.loadStage,
 * which leaves the stage in play with its story closed and the hero invulnerable. Each test checks
 * how its stage ends, by boss, scripted exit, plane or chapter page, and that the next stage is
 * saved by the time its title shows. Tests share one canvas and run in letter order, each loading
 * its own stage from whatever state the last left.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** Stages 1-8 from their autosaves: bosses, scripted exits, the plane, chapter pages, the win. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagesTest {
  static GameCanvas canvas;

  @BeforeClass
  public static void start() {
    canvas = Game.startStage0();
    Game.closeStory();
  }

  /**
   * Waits for INTRO with the stage field at stage, then checks the saved record holds the same
   * number.
   */
  static void nextStageSaved(final int stage) throws Exception {
    Game.waitFor("the title of stage " + stage, new Emu.Condition() {
      public boolean holds() {
        return Game.state() == Game.INTRO && Emu.getInt(canvas, "stage") == stage;
      }
    });
    assertEquals(stage, Game.savedStage());
  }

  static void toNextStageAfterStory(int page, int stage) throws Exception {
    Game.waitStory(page);
    Game.closeStory();
    nextStageSaved(stage);
  }

  static boolean planeFound() {
    return ((Boolean) Emu.get(canvas, "planeFound")).booleanValue();
  }

  /**
   * Stage 3 walked up past its props by keys, its boss, then the plane is found and 5 takes off
   * into the flying tutorial.
   */
  static void stage3ToTheTutorial() throws Exception {
    Game.loadStage(3);
    assertEquals(Game.PLAYING, Game.state());
    Game.walkToTop();
    Game.killBoss();
    Game.waitFor("the plane", new Emu.Condition() {
      public boolean holds() {
        return planeFound();
      }
    });
    // Pressing 5 at the plane clears planeFound and sets player.stage to 2, the value stages 4 and
    // 7 start with.
    Emu.press(Canvas.KEY_NUM5);
    assertFalse(planeFound());
    assertEquals(2, canvas.player.stage);
    Game.waitStory(8);
    Game.closeStory();
  }

  @Test
  public void a_stage1BossComesBackAfterLeavingWithMinus6AndLoading() throws Exception {
    Game.loadStage(1);
    Game.reachTop();
    Game.waitFor("the boss", new Emu.Condition() {
      public boolean holds() {
        return Emu.get(canvas, "boss") != null;
      }
    });
    Game.waitState(Game.PLAYING);
    // The boss's arrival puts the hero at top 304, off the exit line reachTop set.
    assertEquals(304, canvas.player.top);
    // Loading the same save again leaves no boss, so it must be brought up anew before stage 2 is
    // saved.
    Game.loadStage(1);
    assertNull(Emu.get(canvas, "boss"));
    Game.reachTop();
    Game.killBoss();
    nextStageSaved(2);
  }

  @Test
  public void b_stage2ExitsByScriptAtTheTop() throws Exception {
    Game.loadStage(2);
    Game.reachTop();
    Game.waitFor("the scripted exit", new Emu.Condition() {
      public boolean holds() {
        // The scripted exit shows as controllable going false; stage 3's title and save then
        // follow with no key pressed.
        return !canvas.player.controllable;
      }
    });
    nextStageSaved(3);
  }

  @Test
  public void c_stage3BossPlaneAndFlyingTutorial() throws Exception {
    stage3ToTheTutorial();
    // One press of each arrow satisfies the tutorial, which then shows page 9 and moves to stage
    // 4.
    Emu.press(-1);
    Emu.press(-2);
    Emu.press(-3);
    Emu.press(-4);
    toNextStageAfterStory(9, 4);
  }

  @Test
  public void d_stage3AgainTheTutorialWaitsForTheKeys() throws Exception {
    stage3ToTheTutorial();
    // Without the arrows, half a second on the story index is still 8 with no dialog up: the
    // tutorial does not move on by itself.
    Emu.sleep(500);
    assertEquals(8, Emu.getInt(canvas, "storyIndex"));
    assertFalse(Game.showingText());
  }

  @Test
  public void e_stage4EndsWithTheChapterPage() throws Exception {
    Game.loadStage(4);
    assertEquals(2, canvas.player.stage);
    Game.reachTop();
    Game.waitState(Game.CHAPTER);
    assertEquals(4, Emu.getInt(canvas, "stage"));
    // Stage is still 4 while the chapter page shows; -5 is pressed until it gives way to stage 5.
    while (Game.state() == Game.CHAPTER)
      Emu.press(-5);
    nextStageSaved(5);
  }

  @Test
  public void f_stage5InTheTankExitsByScript() throws Exception {
    Game.loadStage(5);
    assertEquals(1, canvas.player.stage);
    Game.reachTop();
    // Stage 5 exits at the top with no boss, straight to stage 6.
    nextStageSaved(6);
  }

  @Test
  public void g_stage6Boss() throws Exception {
    Game.loadStage(6);
    Game.reachTop();
    Game.killBoss();
    toNextStageAfterStory(12, 7);
  }

  @Test
  public void h_stage7BossInTheAir() throws Exception {
    Game.loadStage(7);
    assertEquals(2, canvas.player.stage);
    Game.reachTop();
    Game.killBoss();
    toNextStageAfterStory(13, 8);
  }

  @Test
  public void i_stage8StrikeBossEpilogueAndWin() throws Exception {
    Game.loadStage(8);
    final Player2 player = canvas.player;
    assertEquals(1, player.stage);
    // Holding up runs until player.stage falls from 1 to 0.
    Emu.keyDown(-1);
    Game.waitFor("the strike on the tank", new Emu.Condition() {
      public boolean holds() {
        return player.stage == 0;
      }
    });
    Emu.keyUp(-1);
    Game.invulnerable();
    Game.reachTop();
    Game.killBoss();
    Game.waitStory(14);
    Game.closeStory();
    Game.waitState(Game.CHAPTER);
    while (Game.state() == Game.CHAPTER)
      Emu.press(-5);
    Game.waitState(Game.WIN);
    Emu.press(-5);
    Game.waitState(Game.MENU);
    // After the win screen the menu opens on row 1, and the save still holds stage 8.
    assertEquals(1, Emu.getInt(canvas, "menuItem"));
    assertEquals(1, Emu.getInt(canvas, "selectedItem"));
    assertTrue(Game.savedStage() == 8);
  }
}
