/*
 * Drives one new game through a fixed run of tests that share the static hero and whatever the
 * emulated MIDlet was left in, so NAME_ASCENDING order matters and each test starts where the
 * previous one stopped. newGame keys through to state 6. Later tests hold keys with Play.walk
 * until a condition holds, then read canvas and GameCanvas fields through Emu. portal, enter,
 * readReturnScroll and enterTown build the portal trips used by the return-scroll tests. The last
 * test leaves to the menu and expects the earlier save back, not the level won later.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** A new game: walking, attacks, the pause and character menus, a portal, a kill, save and load. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  /**
   * Set by newGame and read by every later test, because each test continues the previous one's
   * game.
   */
  private static Creature hero;

  /**
   * Starts the MIDlet and presses through the startup screens, waiting for states 2, 4 and 6 in
   * turn before each next key, then caches the hero; ShopTest starts its game here too.
   */
  static void newGame() {
    Play.start();
    Play.hit(-7);
    Play.waitState(2);
    Play.hit(-5);
    Play.waitState(4);
    Play.hit(-5);
    Play.waitState(6);
    hero = Play.hero();
  }


  @Test
  public void a_newGameLoadsTheTownWithItsPeople() {
    newGame();
    // Map 0 with 8 actors and the hero at tile 16 (16 pixels a tile, so x 256) is the fresh town.
    assertEquals(0, Emu.getInt(Play.canvas, "mapIndex"));
    assertEquals(8, Emu.getInt(GameCanvas.class, "actorCount"));
    assertEquals(16 * 16, hero.posX);
  }

  @Test
  public void b_arrowsAndDigitKeysWalk() {
    // The start position is captured first; each walk holds its key until the hero has moved at
    // least one 16-pixel tile.
    final int x = hero.posX, y = hero.posY;
    Play.walk(-3, new Emu.Condition() {
      public boolean holds() {
        return hero.posX <= x - 16;
      }
    });
    // Key 50, the digit 2, must walk up like the arrow key does.
    Play.walk(50, new Emu.Condition() {
      public boolean holds() {
        return hero.posY <= y - 16;
      }
    });
    // Facing 1 is left by the last walk, the upward one.
    assertEquals(1, hero.facing);
  }

  @Test
  public void c_specialAttackNeedsAFullGaugeAndWorksFacingDiagonally() {
    // The armor is the gauge, so the first special attack must start from a full one.
    assertEquals(hero.maxArmor, hero.armor);
    // Holding two direction keys at once turns the hero to facing 5; both are released, in reverse
    // order, before key 49 is pressed.
    Emu.keyDown(-1);
    Emu.keyDown(-3);
    Play.waitFor("facing up and left", new Emu.Condition() {
      public boolean holds() {
        return hero.facing == 5;
      }
    });
    Emu.keyUp(-3);
    Emu.keyUp(-1);
    // Key 49 empties the gauge and spawns effects; the second press, with the gauge at 0, must
    // leave armor at 0.
    Play.hit(49);
    assertEquals(0, hero.armor);
    assertTrue(Emu.getInt(GameCanvas.class, "effectCount") > 0);
    Play.hit(49);
    assertEquals(0, hero.armor);
  }

  @Test
  public void d_pauseMenuTogglesSoundSavesAndResumes() {
    // In the pause menu (state 11) the first down plus -6 must switch sound on; a second down plus
    // -6 picks the next row and the game is back in state 6; the menu is then opened and closed
    // once more with -7.
    Play.hit(-7);
    Play.waitState(11);
    Play.hit(-2);
    Play.hit(-6);
    assertEquals(1, Emu.getInt(GameCanvas.class, "soundOn"));
    Play.hit(-2);
    Play.hit(-6);
    Play.waitState(6);
    Play.hit(-7);
    Play.waitState(11);
    Play.hit(-7);
    Play.waitState(6);
  }

  @Test
  public void e_characterMenuOpensItsFourPages() {
    // pages and panels pair by index: main-menu entry i opens state pages[i] with panel panels[i].
    int[] pages = { 16, 17, 19, 21 };
    String[] panels = { "rolePanel", "equipPanel", "armPanel", "taskPanel" };
    Play.hit(-6);
    Play.waitState(15);
    for (int i = 0; i < pages.length; i++) {
      Play.waitPanel("mainPanel");
      if (i > 0) // each page hands the menu back with its own entry selected
        Play.hit(-4);
      Play.hit(-5);
      Play.page(pages[i], panels[i]);
      Play.hit(-7);
      Play.waitState(15);
    }
    Play.waitPanel("mainPanel");
    Play.hit(-7);
    Play.waitState(6);
  }

  @Test
  public void f_hidingTheCanvasStopsTheMusicAndTheWalk() {
    // The right key is held while the canvas is hidden; hiding must clear the held flag and stop
    // the background Player.
    Emu.keyDown(-4);
    Emu.hide();
    assertFalse(((Boolean) Emu.get(Play.canvas, "keyRightHeld")).booleanValue());
    javax.microedition.media.Player bgm = (javax.microedition.media.Player) Emu.get(Play.canvas, "bgmPlayer");
    assertTrue(bgm.getState() != javax.microedition.media.Player.STARTED);
    // Showing again before releasing the key leaves no key held for the next test.
    Emu.show();
    Emu.keyUp(-4);
  }

  @Test
  public void g_portalLeadsToTheDungeon() {
    // Walks up to y 32 and then left until the map index turns 1; arriving puts the hero at tile
    // (8, 2) of the dungeon.
    Play.walk(-1, new Emu.Condition() {
      public boolean holds() {
        return hero.posY <= 32;
      }
    });
    Play.walk(-3, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(Play.canvas, "mapIndex") == 1;
      }
    });
    Play.waitState(6);
    assertEquals(8 * 16, hero.posX);
    assertEquals(2 * 16, hero.posY);
  }

  @Test
  public void h_killEarnsExperienceAndALevel() {
    // Keeps the last actor of type 1 in the array as the target monster.
    Creature monster = null;
    Creature[] actors = (Creature[]) Emu.get(GameCanvas.class, "actors");
    for (int i = 0; i < actors.length; i++)
      if (actors[i] != null && actors[i].type == 1)
        monster = actors[i];
    hero.experience = 18; // one kill short of level 1
    final Creature target = monster;
    // Walks down until the canvas targets that monster, then presses -5 at most ten times until it
    // is dead.
    Play.walk(-2, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(Play.canvas, "targetActorId") == target.id;
      }
    });
    for (int i = 0; i < 10 && !target.dead; i++)
      Play.hit(-5);
    assertTrue(target.dead);
    // 18 plus 3 for the kill gives 21, enough for level 1, and levelling up refills health.
    assertEquals(21, hero.experience);
    assertEquals(1, hero.charLevel);
    assertEquals(hero.maxHealth, hero.health);
  }

  /**
   * The first actor of type 17 in the array; null when none is on the map.
   */
  private static Creature portal() {
    Creature[] actors = (Creature[]) Emu.get(GameCanvas.class, "actors");
    for (int i = 0; i < actors.length; i++)
      if (actors[i] != null && actors[i].type == 17)
        return actors[i];
    return null;
  }

  /**
   * Walks with the given key until the portal is the targeted actor, presses -5, then waits until
   * the map index equals map and the state is 6, so the trip is over before the caller reads
   * positions.
   */
  private static void enter(int key, final Creature portal, final int map) {
    Play.walk(key, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(Play.canvas, "targetActorId") == portal.id;
      }
    });
    Play.hit(-5);
    Play.waitFor("map " + map, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(Play.canvas, "mapIndex") == map && Play.state() == 6;
      }
    });
  }

  // Reads the return scroll from the bag; the portal it opens stands by the hero.
  private static Creature readReturnScroll() {
    ((byte[]) Emu.get(GameCanvas.class, "bagSlotsB"))[0] = 4;
    // Bag slot 0 was set to 4 just above; the path is main menu, two rights, the item page (state
    // 19), -5 into state 20 and -5 to use the scroll, then -7 back through state 15 to 6; the
    // portal is looked up only after state 6.
    Play.hit(-6);
    Play.waitState(15);
    Play.waitPanel("mainPanel");
    Play.hit(-4, 2);
    Play.hit(-5);
    Play.page(19, "armPanel");
    Play.hit(-5);
    Play.waitState(20);
    Play.hit(-5);
    Play.waitState(19);
    Play.hit(-7);
    Play.waitState(15);
    Play.waitPanel("mainPanel");
    Play.hit(-7);
    Play.waitState(6);
    return portal();
  }

  /**
   * Picks the key from where the portal stands, checking y before x: above gives -1, below -2,
   * then left -3, else -4; e.g. a portal on the hero's row at a smaller x gives -3.
   */
  private static void enterTown(Creature portal) {
    enter(portal.posY < hero.posY ? -1 : portal.posY > hero.posY ? -2 : portal.posX < hero.posX ? -3 : -4, portal, 0);
  }

  @Test
  public void i_returnScrollOpensAPortalToTownAndBack() {
    // returnX and returnY are read in tiles before leaving; coming back must put the hero at 16
    // times each, and the town arrival is x 256.
    Creature portal = readReturnScroll();
    int x = Emu.getInt(Play.canvas, "returnX"), y = Emu.getInt(Play.canvas, "returnY");
    enterTown(portal);
    assertEquals(16 * 16, hero.posX);
    // Walking left reaches the town's portal back to map 1.
    enter(-3, portal(), 1);
    assertEquals(x * 16, hero.posX);
    assertEquals(y * 16, hero.posY);
  }

  @Test
  public void ia_fireRightAfterAPortalToTownSwings() {
    Creature portal = readReturnScroll();
    enterTown(portal);
    Play.hit(-5); // the dungeon portal's id is stale in town: a swing, no dialog
    // State 6 still holding shows no dialog was opened.
    assertEquals(6, Play.state());
  }

  @Test
  public void j_backToTheMenuAsksFirstAndKeepsTheBagOnCancel() {
    // The bag slot is filled before the exit prompt, so cancelling can be shown to keep it and
    // confirming to clear it.
    byte[] bag = (byte[]) Emu.get(GameCanvas.class, "bagSlotsB");
    bag[0] = 1;
    // Pause menu, up, then -6 asks in state -6; -7 cancels back to state 6.
    Play.hit(-7);
    Play.waitState(11);
    Play.hit(-1);
    Play.hit(-6);
    Play.waitState(-6);
    Play.hit(-7);
    Play.waitState(6);
    assertEquals(1, ((byte[]) Emu.get(GameCanvas.class, "bagSlotsB"))[0]);
    // The second round confirms with -6 and lands in state 2, and the bag slot must then be empty.
    Play.hit(-7);
    Play.hit(-1);
    Play.hit(-6);
    Play.waitState(-6);
    Play.hit(-6);
    Play.waitState(2);
    assertEquals(0, ((byte[]) Emu.get(GameCanvas.class, "bagSlotsB"))[0]);
  }

  @Test
  public void k_continueLoadsTheSavedGame() {
    // From state 2: -5 to state 4, one right, then -5 loads the saved game into state 6.
    Play.hit(-5);
    Play.waitState(4);
    Play.hit(-4);
    Play.hit(-5);
    Play.waitState(6);
    // Town map and level 0 show the earlier save was loaded, not the level-1 game that was just
    // left.
    assertEquals(0, Emu.getInt(Play.canvas, "mapIndex"));
    assertEquals(0, Play.hero().charLevel);
  }
}
