/*
 * Continues one game through the two town shops and the character menu. Tests run in name order
 * and share the static hero and the bags, so each starts where the last one ended. talkTo walks
 * into a keeper, steps through the dialog in state 8 and waits for the shop's state and trade
 * panel. Gold is read from hero.maxTimer, and goods are checked in the bagSlotsB and bagSlots byte
 * arrays, which the later tests equip and use.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** The two town shops, reached by talking to their keepers, and the character menu's item pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
  /**
   * Set in the first test, right after PlayTest.newGame.
   */
  private static Creature hero;

  /**
   * Reads a static byte array of GameCanvas by field name.
   */
  private static byte[] slots(String name) {
    return (byte[]) Emu.get(GameCanvas.class, name);
  }


  /** Walks into the keeper with the given actor id, talks and waits for the shop. */
  private static void talkTo(int key, final int id, int shopState) {
    Play.walk(key, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(Play.canvas, "targetActorId") == id;
      }
    });
    Play.hit(-5);
    // Talking opens the dialog in state 8 first; one more -5 leaves it for the shop.
    Play.waitState(8);
    Play.waitPanel("dialogB");
    Play.hit(-5);
    Play.waitState(shopState);
    Play.waitPanel("tradePanel");
  }

  @Test
  public void a_talkingToTheKeeperOpensTheItemShop() {
    PlayTest.newGame();
    hero = Play.hero();
    // x 232 lies left of the start at 256; from there the item keeper, actor 3, is straight up,
    // and its shop is state 22.
    Play.walk(-3, new Emu.Condition() {
      public boolean holds() {
        return hero.posX <= 232;
      }
    });
    talkTo(-1, 3, 22);
  }

  @Test
  public void b_itemShopBuysAndSellsAtHalfPrice() {
    int gold = hero.maxTimer;
    // Two rights pick the third cell; -5 opens state 25 and -5 again returns to state 22, leaving
    // one of the good in bag cell 1.
    Play.hit(-4, 2);
    Play.hit(-5);
    Play.waitState(25);
    Play.hit(-5);
    Play.waitState(22);
    Play.hit(-5);
    Play.hit(-5);
    Play.waitState(22);
    // The buy costs 20; the later sale gives back 5, so gold ends 15 below the start.
    assertEquals(gold - 20, hero.maxTimer);
    assertEquals(1, slots("bagSlotsB")[1]);
    // Two lefts return to the first cell; state 24 confirms the sale and bag cell 0 empties.
    Play.hit(-3, 2);
    Play.hit(-5);
    Play.waitState(24);
    Play.hit(-5);
    Play.waitState(22);
    assertEquals(gold - 15, hero.maxTimer);
    assertEquals(0, slots("bagSlotsB")[0]);
  }

  @Test
  public void c_itemShopLastCellHoldsNoUnknownGood() {
    // On the last cell -5 must not leave state 22, since no good lies there.
    Play.hit(-4, 2);
    Play.hit(-2, 3);
    Play.hit(-4);
    Play.hit(-5);
    assertEquals(22, Play.state());
    Play.hit(-7);
    Play.waitState(6);
  }

  @Test
  public void d_equipmentShopSellsTheSecondTierWithoutUnknownGoods() {
    // Level 6 is set before talking so that the equipment keeper, actor 6 with shop state 23,
    // offers its second tier.
    hero.charLevel = 6;
    Play.walk(-2, new Emu.Condition() {
      public boolean holds() {
        return hero.posY >= 232;
      }
    });
    talkTo(-3, 6, 23);
    Play.hit(-4, 2);
    // -5 on the cell five rows down must stay in state 23; the buy after that puts item 4 into
    // bagSlots cell 0.
    Play.hit(-2, 5);
    Play.hit(-5);
    assertEquals(23, Play.state());
    Play.hit(-1, 5);
    Play.hit(-4);
    Play.hit(-5);
    Play.waitState(25);
    Play.hit(-5);
    Play.waitState(23);
    assertEquals(4, slots("bagSlots")[0]);
    Play.hit(-7);
    Play.waitState(6);
  }

  @Test
  public void e_equipmentPageEquipsAndTakesOff() {
    // Equipping item 4 into equipSlots cell 1 must add 10 attack; taking it off must return it to
    // bag cell 0 and restore the attack.
    int attack = hero.attackDamage;
    Play.hit(-6);
    Play.waitState(15);
    Play.waitPanel("mainPanel");
    Play.hit(-4);
    Play.hit(-5);
    Play.page(17, "equipPanel");
    Play.hit(-2, 4);
    Play.hit(-5);
    Play.waitState(18);
    Play.hit(-5);
    Play.waitState(17);
    assertEquals(4, slots("equipSlots")[1]);
    assertEquals(attack + 10, hero.attackDamage);
    Play.hit(-1, 3);
    Play.hit(-5);
    Play.waitState(18);
    Play.hit(-5);
    Play.waitState(17);
    assertEquals(0, slots("equipSlots")[1]);
    assertEquals(4, slots("bagSlots")[0]);
    assertEquals(attack, hero.attackDamage);
  }

  @Test
  public void f_equipmentBagRowScrollsToItsLastCellAfterTheShop() {
    // Far more rights than the row has cells: the cursor must stop on cell 35 with the scroll at
    // 33.
    Play.hit(-2, 4);
    Play.hit(-4, 36);
    assertEquals(35, Emu.getInt(GameCanvas.class, "bagCursor"));
    assertEquals(33, Emu.getInt(GameCanvas.class, "bagScroll"));
  }

  @Test
  public void g_itemsPageUsesAPotion() {
    // Health 50 plus the potion's 30 gives 80, and the potion's bag cell empties.
    hero.health = 50;
    Play.hit(-7);
    Play.waitState(15);
    Play.waitPanel("mainPanel");
    Play.hit(-4);
    Play.hit(-5);
    Play.page(19, "armPanel");
    Play.hit(-4); // the potion left after the sale sits in the second cell
    Play.hit(-5);
    Play.waitState(20);
    Play.hit(-5);
    Play.waitState(19);
    assertEquals(80, hero.health);
    assertEquals(0, slots("bagSlotsB")[1]);
  }
}
