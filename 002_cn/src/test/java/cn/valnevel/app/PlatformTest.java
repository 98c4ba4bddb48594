package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.text.AnimPlayer;
import sprite.Obstacle;
import testkit.Emu;

/** Breaking and moving platforms, items, new platforms and level steps while playing. */
public class PlatformTest {
  @Test
  public void platformsItemsAndLevels() {
    MenuTest.toMenu();
    MenuTest.select(0);
    PlayTest.waitPhase(3);
    final Player p = PlayTest.player();
    PlayTest.holdPlayer(p);
    final Vector items = (Vector) Emu.get(GameScene.class, "items");
    // A breaking platform carrying item 2 (a higher jump) under the player, a moving one far above
    // the screen, so it stays in play for the whole higher jump.
    final Obstacle breaking = new Obstacle(100, p.y + 40, 44, 20, 200, 0, 0, 2);
    final Obstacle moving = new Obstacle(100, p.y - 1160, 44, 20, 200, 5, 1, -1);
    items.removeAllElements();
    items.addElement(breaking);
    items.addElement(moving);
    Emu.set(GameScene.class, "levelLimit", new Integer(0));
    Emu.press(-7);
    Emu.waitFor("a landing on the platform, taking its item", 5000, new Emu.Condition() {
      public boolean holds() {
        return breaking.getHitState() == -1;
      }
    });
    assertEquals(2 * ConfigTable.levelOffsets[2], Emu.getInt(p, "jumpStart"));
    assertEquals(4, breaking.sprite.state[AnimPlayer.animIdx]);
    Emu.waitFor("the broken platform to go", 3000, new Emu.Condition() {
      public boolean holds() {
        return !items.contains(breaking);
      }
    });
    Emu.waitFor("the moving platform to turn", 5000, new Emu.Condition() {
      public boolean holds() {
        return moving.speed < 0;
      }
    });
    assertTrue(moving.obstacleX > 190);
    assertEquals(1, Emu.getInt(GameScene.class, "level"));
    assertEquals(LevelTable.levelTable[1][1], Emu.getInt(GameScene.class, "gapMin"));
    assertTrue(items.size() > 1);
  }
}
