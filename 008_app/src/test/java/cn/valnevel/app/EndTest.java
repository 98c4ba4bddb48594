/*
 * Saves a game while mapIndex is set to the boss level, then continues it from the title. Name
 * ordering makes the tests run in sequence. First the boss walks toward the hero and wins,
 * returning to state 2. Then a second continue gives the hero 10000 health and the boss 1, and the
 * hero's attacks must kill it and reach state 30.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** The boss level, reached through a saved game: a loss and a win both lead back to the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndTest {
  /**
   * Scans the static actors array and returns the first entry of type 9, or null when none exists.
   */
  private static Creature boss() {
    Creature[] actors = (Creature[]) Emu.get(GameCanvas.class, "actors");
    for (int i = 0; i < actors.length; i++)
      if (actors[i] != null && actors[i].type == 9)
        return actors[i];
    return null;
  }

  private static void continueGame() {
    Play.hit(-5);
    Play.waitState(4);
    Play.hit(-4);
    Play.hit(-5);
    Play.waitState(6);
    // Continuing must restore the boss level saved in test a.
    assertEquals(3, Emu.getInt(Play.canvas, "mapIndex"));
    // Monsters start facing a random way: the boss goes back to the hero's column, facing him.
    boss().posX = Play.hero().posX;
    boss().setDirection(2);
  }

  @Test
  public void a_savedGameOnTheBossLevelContinuesThere() {
    PlayTest.newGame();
    final Creature hero = Play.hero();
    Play.walk(-1, new Emu.Condition() {
      public boolean holds() {
        // Walking with -1 stops once posY is at most 8 * 16 = 128.
        return hero.posY <= 8 * 16;
      }
    });
    Emu.set(Play.canvas, "mapIndex", Integer.valueOf(3)); // the save below records the boss level
    Play.hit(-7);
    Play.waitState(11);
    Play.hit(-2, 2);
    Play.hit(-6);
    Play.waitState(6);
    Play.hit(-7);
    Play.waitState(11);
    Play.hit(-1);
    Play.hit(-6);
    Play.waitState(-6);
    Play.hit(-6);
    Play.waitState(2);
    continueGame();
  }

  @Test
  public void b_theBossWalksUpAndDefeatsTheHero() {
    // Relies on test a having left the boss in the hero's column and facing him.
    final Creature boss = boss();
    final int y = boss.posY;
    Play.waitState(13);
    // The boss has moved by the time state 13 appears.
    assertTrue(boss.posY > y);
    assertEquals(0, Play.hero().health);
    Play.waitState(2);
  }

  @Test
  public void c_killingTheBossWins() {
    continueGame();
    final Creature hero = Play.hero();
    final Creature boss = boss();
    hero.health = 10000;
    boss.health = 1;
    Play.walk(-1, new Emu.Condition() {
      public boolean holds() {
        // Walking continues until the canvas targets the boss.
        return Emu.getInt(Play.canvas, "targetActorId") == boss.id;
      }
    });
    // Up to 10 presses of -5, stopping as soon as the state leaves 6.
    for (int i = 0; i < 10 && Play.state() == 6; i++)
      Play.hit(-5);
    assertTrue(boss.dead);
    assertEquals(30, Play.state());
    Play.waitState(2);
  }
}
