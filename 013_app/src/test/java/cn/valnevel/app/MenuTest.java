/*
 * Walks the main menu in name order on one session, each method starting where the last left off:
 * cursor moves that skip hidden entries, the help pages, the music switch, the about page, and the
 * exit prompt, whose final double confirm ends the run by replacing the current displayable.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  @BeforeClass
  public static void start() {
    Play.toMenu();
  }

  @Test
  public void a_menuSkipsHiddenEntriesAndContinueOnFirstLaunch() {
    // From index 0 one -2 press lands on 4, so the entries between are skipped on a first launch;
    // the asserts show 56 stepping on like -2 and 50 back like -1.
    Play.press(-2);
    assertEquals(4, MainCanvas.menuIndex);
    Play.press(56);
    assertEquals(6, MainCanvas.menuIndex);
    Play.press(-1);
    assertEquals(4, MainCanvas.menuIndex);
    Play.press(50);
    assertEquals(0, MainCanvas.menuIndex);
  }

  @Test
  public void b_helpRulesPagesControlsAndBack() {
    Play.press(-2);
    Play.press(-2);
    Play.press(-5);
    Play.waitFor("the help list", 2000, "mainState", 4);
    Play.press(-5);
    assertEquals(1, Play.getInt("helpPage"));
    // Inside the rules, the asserts show -2 turning HelpPanel's static page forward and -1 back.
    Play.press(-2);
    assertEquals(1, HelpPanel.page);
    Play.press(-1);
    assertEquals(0, HelpPanel.page);
    Play.press(-7);
    assertEquals(0, Play.getInt("helpPage"));
    Play.press(-2);
    Play.press(-5);
    assertEquals(2, Play.getInt("helpPage"));
    Play.press(-7);
    Play.press(-2);
    Play.press(-5);
    Play.waitFor("the menu", 2000, "mainState", 2);
  }

  @Test
  public void c_settingsSwitchTheMusic() {
    // The cursor is still where the help test left it, so one more move reaches index 7.
    Play.press(-2);
    assertEquals(7, MainCanvas.menuIndex);
    Play.press(-5);
    Play.waitFor("the settings", 2000, "mainState", 9);
    boolean before = MainCanvas.musicOn;
    Play.press(-5);
    assertEquals(!before, MainCanvas.musicOn);
    Play.press(-7);
    Play.waitFor("the menu", 2000, "mainState", 2);
  }

  @Test
  public void d_aboutAndBack() {
    Play.press(-2);
    Play.press(-5);
    Play.waitFor("the about page", 2000, "mainState", 66);
    Play.press(-7);
    Play.waitFor("the menu", 2000, "mainState", 2);
  }

  @Test
  public void e_exitPromptNoThenYesQuits() {
    Play.press(-2);
    assertEquals(9, MainCanvas.menuIndex);
    Play.press(-5);
    Play.waitFor("the exit prompt", 2000, "mainState", -5);
    Play.press(-7);
    Play.waitFor("the menu", 2000, "mainState", 2);
    Play.press(-5);
    Play.waitFor("the exit prompt", 2000, "mainState", -5);
    Play.press(-6);
    Play.waitFor("the exit confirm", 2000, "mainState", -6);
    Play.press(-6);
    Emu.waitFor("the game has quit", 3000, new Emu.Condition() {
      public boolean holds() {
        return Emu.current() != Play.canvas;
      }
    });
  }
}
