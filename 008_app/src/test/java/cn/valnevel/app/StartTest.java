/*
 * Walks one MIDlet run from the sound prompt through the main menu in test-name order; each test
 * relies on the menu position and state left by the one before. menuSelection is read from the
 * canvas, while soundOn and messageLines are statics of GameCanvas. The last test confirms exit
 * and waits until iApp's instance is null.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testkit.Emu;

/** The startup screens and the main menu, in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  private static int selection() {
    return Emu.getInt(Play.canvas, "menuSelection");
  }

  @Test
  public void a_soundPromptSplashAndTitleLeadToTheMenu() {
    Play.start();
    // -6 at the prompt turns sound on; 53, the digit 5, moves on from state 2 to state 4.
    Play.hit(-6);
    assertEquals(1, Emu.getInt(GameCanvas.class, "soundOn"));
    Play.waitState(2);
    Play.hit(53);
    Play.waitState(4);
  }

  @Test
  public void b_leftAndRightWrapRoundTheMenu() {
    // From 0 one right gives 1; two lefts wrap to 6, so the menu has seven entries; one right from
    // 6 wraps back to 0.
    Play.hit(-4);
    assertEquals(1, selection());
    Play.hit(-3);
    Play.hit(-3);
    assertEquals(6, selection());
    Play.hit(-4);
    assertEquals(0, selection());
  }

  @Test
  public void c_soundEntryTogglesTheSound() {
    // Three rights from 0 reach the sound entry; sound was on, so -5 turns it off.
    Play.hit(-4, 3);
    Play.hit(-5);
    assertEquals(0, Emu.getInt(GameCanvas.class, "soundOn"));
  }

  @Test
  public void d_helpShowsItsWrappedTextAndClosesOnTheRightSoftKey() {
    // Each later test moves one right from where the last stopped: help opens with -6 in state 3.
    Play.hit(-4);
    Play.hit(-6);
    Play.waitState(3);
    assertTrue(((String[]) Emu.get(GameCanvas.class, "messageLines")).length > 5);
    Play.hit(-7);
    Play.waitState(4);
  }

  @Test
  public void e_aboutClosesOnlyOnTheRightSoftKey() {
    Play.hit(-4);
    Play.hit(-5);
    // In state -7 the select key -5 changes nothing; only -7 returns.
    Play.waitState(-7);
    Play.hit(-5);
    assertEquals(-7, Play.state());
    Play.hit(-7);
    Play.waitState(4);
  }

  @Test
  public void f_exitAsksTwiceThenQuits() {
    // -7 at the first prompt goes back to the menu; the second time -6 leads to another prompt,
    // state -5, where -7 quits.
    Play.hit(-4);
    Play.hit(-5);
    Play.waitState(-4);
    Play.hit(-7);
    Play.waitState(4);
    Play.hit(-5);
    Play.waitState(-4);
    Play.hit(-6);
    Play.waitState(-5);
    Play.hit(-7);
    Play.waitFor("the MIDlet has quit", new Emu.Condition() {
      public boolean holds() {
        return Emu.get(iApp.class, "instance") == null;
      }
    });
    // After quitting, the display shows something other than the canvas and the music player is
    // released.
    assertTrue(Emu.current() != Play.canvas);
    assertNull(Emu.get(Play.canvas, "bgmPlayer"));
  }
}
