package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import testkit.Emu;

/**
 * Level 1: the map, the effects, the hero's walk to the exit; then level 2: the beam, trap and
 * route, and the paid continue when the hearts run out.
 */
public class LevelTest {
  static GameCanvas c;

  static void waitFor(String what, Emu.Condition cond) {
    Emu.waitFor(what, 8000, cond);
  }

  /** Taps a direction key n times, a cell each, waiting for the hero to stand again. */
  static void walk(int key, int n) {
    for (int i = 0; i < n; i++) {
      Emu.press(key);
      waitFor("the hero stands", new Emu.Condition() {
        public boolean holds() {
          return c.hero.getDirection() == 0;
        }
      });
    }
  }

  /** Paints a few frames off screen: every actor's frame lies inside its sheet. */
  static void paintFrames() {
    Image img = Image.createImage(240, 320);
    for (int i = 0; i < 20; i++) {
      c.paint(img.getGraphics());
      Emu.sleep(60);
    }
  }

  @Test
  public void levelsLoadWalkAndEnd() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    c = MenuTest.c = WalkersTest.c = (GameCanvas) Emu.current();
    Emu.press(-5);
    Emu.press(-5);
    assertEquals(11, c.gameState);
    // the map: the walls in the grid, the floor tiles, one object of each effect class
    assertEquals(1, c.grid[0][0]);
    assertEquals(1, c.grid[2][2]);
    assertEquals(2, c.tiles.size());
    assertEquals(8 * 24 + 12, c.hero.getX() + 7 * 24);
    Vector names = new Vector();
    for (int i = 0; i < c.actors.size(); i++)
      names.addElement(c.actors.elementAt(i).getClass().getSimpleName());
    for (String n : new String[] {"Explosion", "EffectAnimation", "ItemAnimation", "Flasher", "Cycler",
        "Particle", "ColorAnimSprite", "Blinker", "WalkAnimator", "StaticSprite", "SimplePose",
        "CharacterPose", "Token", "Pickup", "MonsterAnimation", "BoxFrame", "FrameAnimator",
        "CharacterAnimation"})
      assertTrue(n, names.contains(n));
    Emu.press(-5);
    assertEquals(3, c.gameState);
    final Particle f = (Particle) c.actors.elementAt(names.indexOf("Particle"));
    final int frame = f.getFrame();
    waitFor("the particle animates", new Emu.Condition() {
      public boolean holds() {
        return f.getFrame() != frame;
      }
    });
    // the effect and the item in state 4 run on to their last frame
    final EffectAnimation ea = (EffectAnimation) WalkersTest.actor("EffectAnimation");
    final ItemAnimation ia = (ItemAnimation) WalkersTest.actor("ItemAnimation");
    ea.setState(4);
    ia.setState(4);
    waitFor("the fourth frames", new Emu.Condition() {
      public boolean holds() {
        return ea.getFrame() >= 4 && ia.getFrame() >= 4;
      }
    });
    paintFrames();

    // a wall below: the hero stays; to the right he walks to the exit
    walk(-2, 1);
    assertEquals(1, c.hero.getTileY());
    Emu.keyDown(-4);
    Emu.sleep(300);
    assertEquals(10, c.hero.getState());
    waitFor("the exit", new Emu.Condition() {
      public boolean holds() {
        return c.gameState == 12;
      }
    });
    Emu.keyUp(-4);
    assertEquals(8, c.hero.getTileX());
    assertEquals(1, c.profile.getStage());
    assertTrue(c.unlockedLevels[1]);
    GameCanvas saved = new GameCanvas();
    GameCore.load(saved);
    assertEquals(1, saved.profile.getStage());
    assertTrue(saved.unlockedLevels[1]);

    // the next level is chosen
    Emu.press(-5);
    assertEquals(1, c.selectedIndex);
    Emu.press(-5);
    Emu.press(-5);
    assertEquals(3, c.gameState);
    assertEquals(1, c.selectedLevel);

    // the beam stops at the standing trap; the route walks its loop
    PathPlanner beam = (PathPlanner) c.beams.elementAt(0);
    Bounds end = (Bounds) beam.path.lastElement();
    assertEquals(4, end.x);
    assertEquals(5, end.y);
    final Route route = c.route;
    waitFor("the route walks", new Emu.Condition() {
      public boolean holds() {
        return route.x > 6 * 24;
      }
    });
    paintFrames();

    // on the trap: it blows up, the hero loses a heart and is unhurt for a while
    walk(-4, 3);
    walk(-2, 4);
    assertEquals(4, c.hero.getTileX());
    assertEquals(5, c.hero.getTileY());
    EffectSprite trap = (EffectSprite) c.traps.elementAt(0);
    assertEquals(4, trap.getAnimId());
    assertEquals(2, c.hearts);
    assertFalse(c.hero.isReady());
    // the beam now runs on through the trap, bends down at the shadow tile and ends the route
    waitFor("the route dies", new Emu.Condition() {
      public boolean holds() {
        return c.route == null;
      }
    });
    assertEquals(5, route.getState());
    end = (Bounds) beam.path.lastElement();
    assertEquals(8, end.x);
    assertEquals(11, end.y);
    // standing in the beam costs the remaining hearts, one at a time
    assertNotEquals(0, c.hearts);
    waitFor("no hearts left", new Emu.Condition() {
      public boolean holds() {
        return c.gameState == 24;
      }
    });
    assertEquals(0, c.hearts);
    // the continue is offered: unpaid, the stage is reset and the level list follows
    Emu.press(-5);
    MenuTest.waitState(16);
    assertEquals(1, c.purchaseType);
    assertEquals(3, c.hearts);
    assertNull(c.hero);
    Emu.press(-5);
    assertEquals(0, c.gameState);
    assertEquals(0, c.selectedIndex);
  }
}
