package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/**
 * The shop: gems buy items, and the scarab pin and gravity boots take effect in a level;
 * everything paid in money ends unpaid and grants nothing.
 */
public class ShopTest {
  @Test
  public void gemsBuyItemsAndMoneyPurchasesFail() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    GameCanvas c = MenuTest.c = (GameCanvas) Emu.current();
    Emu.press(-2);
    Emu.press(-5);
    assertEquals(15, c.gameState);
    // not enough gems: the gem packs are offered, and paying for one fails
    Emu.press(-5);
    assertEquals(17, c.gameState);
    Emu.press(-5);
    MenuTest.waitState(15);
    assertEquals(0, c.profile.getGems());
    assertEquals(0, c.completedPayments[5]);

    // Gems are set directly: 7 - 2 = 5 after item 2, then 5 - 4 = 1 after item 5.
    c.profile.setGems(7);
    Emu.press(-4, 2); // item 2 costs 2 gems
    Emu.press(-5);
    assertEquals(5, c.profile.getGems());
    assertTrue(c.items[2]);
    Emu.press(-2);
    Emu.press(-3, 2); // item 5 costs 4 gems
    Emu.press(-5);
    assertEquals(1, c.profile.getGems());
    assertTrue(c.items[5]);

    // item 9, the gem pack: unpaid, back in the shop with no gems added
    Emu.press(-4, 4);
    assertEquals(9, c.selectedIndex);
    Emu.press(-5);
    MenuTest.waitState(15);
    assertEquals(1, c.profile.getGems());

    // the saved profile reads back
    GameCanvas fresh = new GameCanvas();
    GameCore.load(fresh);
    assertEquals(1, fresh.profile.getGems());
    assertTrue(fresh.items[2]);
    assertFalse(fresh.items[0]);

    // item 8, the replay: unpaid, the stage is reset and the level list follows
    Emu.press(-3);
    Emu.press(-5);
    MenuTest.waitState(16);
    assertTrue(c.offerActive);
    Emu.press(-5);
    assertEquals(0, c.gameState);
    assertEquals(1, c.page);

    // level 2 starts with a heart more, and its trap does not catch the hero
    c.unlockedLevels[1] = true;
    Emu.press(-2);
    Emu.press(-5);
    // Four hearts, one more than the 3 a level starts with in LevelTest.
    assertEquals(4, c.hearts);
    Emu.press(-5);
    LevelTest.c = c;
    LevelTest.walk(-4, 3);
    LevelTest.walk(-2, 4);
    assertEquals(5, c.hero.getTileY());
    // The trap shows animation 5 instead of 4, and the hero stands at row 5.
    assertEquals(5, ((EffectSprite) c.traps.elementAt(0)).getAnimId());
  }
}
