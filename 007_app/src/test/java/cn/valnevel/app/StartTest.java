package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  private Object canvas;

  private void waitState(final int state) {
    Emu.waitFor("state " + state, 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "state") == state;
      }
    });
  }

  @Test
  public void soundPromptSplashMenuMoreGamesAndTheSavedMusicFlag() {
    MIDlet midlet = Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    assertEquals(GameCanvas.class, canvas.getClass());
    // State -3 is the sound prompt shown on start.
    assertEquals(-3, Emu.getInt(canvas, "state"));
    // the sound prompt's answer: -7 leaves the music off, -6 (asked again) turns it on
    Emu.press(-7);
    assertFalse(MusicPlayer.musicEnabled);
    // Setting the state back to -3 shows the prompt again without a restart.
    Emu.set(canvas, "state", new Byte((byte) -3));
    Emu.press(-6);
    assertTrue(MusicPlayer.musicEnabled);
    waitState(4);
    // music off in the sound options
    Emu.press(-2, 4);
    Emu.press(-5);
    waitState(5);
    // -4 turns the music off on this screen.
    Emu.press(-4);
    Emu.press(-6);
    waitState(4);
    // more games: a platform request, then the game exits and saves the music flag
    Emu.press(-1, 2);
    assertEquals(2, Emu.getInt(canvas, "menuIndex"));
    Emu.press(-5);
    assertNull(GameMIDlet.getMidlet());
    assertEquals("0", MusicPlayer.loadStrings("Config", 1)[0]);
    // the next start reads it back
    MusicPlayer.musicEnabled = true;
    // Clearing initialized makes startApp read the saved config again.
    Emu.set(GameMIDlet.class, "initialized", Boolean.FALSE);
    try {
      Emu.call(midlet, "startApp");
    } catch (RuntimeException e) {
      // this MIDlet was destroyed, so it has no display left to show its screen on
    }
    // The saved "0" turns the music off on the next start.
    assertFalse(MusicPlayer.musicEnabled);
  }
}
