package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** The shop: gems buy items; everything paid in money ends unpaid and grants nothing. */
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

    c.profile.setGems(3);
    Emu.press(-4, 2); // item 2 costs 2 gems
    Emu.press(-5);
    assertEquals(1, c.profile.getGems());
    assertTrue(c.items[2]);

    // item 9, the gem pack: unpaid, back in the shop with no gems added
    Emu.press(-2);
    Emu.press(-4, 2);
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
  }
}
