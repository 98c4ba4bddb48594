/*
 * Drives the main menu from the splash: toMenu starts the game and waits for state 4 with phase 1
 * in the high 16 bits, then select turns the carousel to an item and presses -6 once it stops
 * sliding. The test toggles sound, opens and leaves the high-score state 7, and pages the help
 * through StartMenuScreen.selectedIndex.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

/** The main menu's jobs: sound, high scores, help pages. */
public class MenuTest {
  static Object menu;

  static void toMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    Emu.waitFor("the splash", 10000, new Emu.Condition() {
      public boolean holds() {
        // Shift binds before or, so this is 4 | 65536 = 65540: state 4 in the low half, phase 1 in
        // the high half.
        return GameScreen.stateCode == (4 | 1 << 16);
      }
    });
    Emu.press(-5);
    menu = Emu.get(GameScreen.class, "menuScreen");
  }

  static void select(int item) {
    while (Emu.getInt(menu, "selected") != item)
      Emu.press(-4);
    Emu.waitFor("the carousel to stop", 2000, new Emu.Condition() {
      public boolean holds() {
        return !((Boolean) Emu.get(menu, "sliding")).booleanValue();
      }
    });
    Emu.press(-6);
  }

  @Test
  public void soundHighScoresAndHelp() {
    toMenu();
    select(3);
    assertFalse(GameScreen.soundEnabled);
    assertFalse(((Boolean) Emu.get(GameScreen.titleScreen, "soundOn")).booleanValue());
    Emu.press(-6);
    assertTrue(GameScreen.soundEnabled);

    select(2);
    assertEquals(7, GameScreen.stateCode);
    Emu.press(-7);
    assertEquals(4, GameScreen.stateCode & 0xFFFF);

    menu = Emu.get(GameScreen.class, "menuScreen");
    select(4);
    assertEquals(20, MenuBase.curLevel);
    assertEquals(0, StartMenuScreen.selectedIndex);
    Emu.press(-4);
    assertEquals(1, StartMenuScreen.selectedIndex);
    Emu.press(-3, 2);
    // pageIds holds three ids, so the last page index expected here is 2.
    assertEquals(GameData.pageIds.length - 1, StartMenuScreen.selectedIndex);
    Emu.press(-7);
    assertEquals(1, MenuBase.curLevel);
  }
}
