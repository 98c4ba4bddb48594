/*
 * Checks the logo skip, the sound toggle and the help pages from one fresh MIDlet start. move
 * presses a key and then waits up to 2 s for the carousel's sliding flag to clear, so each press
 * starts from a settled carousel.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class MenuTest {
  static void move(final Object menu, int key, int times) {
    for (int i = 0; i < times; i++) {
      Emu.press(key);
      Emu.waitFor("the carousel to slide", 2000, new Emu.Condition() {
        public boolean holds() {
          return !((Boolean) Emu.get(menu, "sliding")).booleanValue();
        }
      });
    }
  }

  @Test
  public void logoSkipSoundAndHelpPages() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    Emu.press(-5);
    assertEquals(1, GameScreen.screenState);
    Emu.waitFor("the main menu", 10000, new Emu.Condition() {
      public boolean holds() {
        // screenState keeps one value in its low 16 bits and another above them; the menu counts
        // as reached at 5 with 1 in the high half.
        return GameScreen.screenState == (5 | 1 << 16);
      }
    });
    Emu.press(-5);
    Object menu = Emu.get(GameScreen.class, "menuScreen");
    // Key 54, the digit 6, moves twice to the sound page; -6 flips musicEnabled and a second -6
    // restores it.
    move(menu, 54, 2);
    boolean sound = GameScreen.musicEnabled;
    Emu.press(-6);
    assertEquals(!sound, GameScreen.musicEnabled);
    Emu.press(-6);
    assertEquals(sound, GameScreen.musicEnabled);
    move(menu, -2, 2);
    Emu.press(-6);
    assertEquals(10, MenuBase.curLevel);
    Emu.press(-4);
    assertEquals(1, MainScreen.pageIndex);
    // Two presses of 52 from page 1 must end on the last page, index 2 of the three titles.
    Emu.press(52, 2);
    assertEquals(Resources.pageTitles.length - 1, MainScreen.pageIndex);
    Emu.press(-7);
    assertEquals(1, MenuBase.curLevel);
  }
}
