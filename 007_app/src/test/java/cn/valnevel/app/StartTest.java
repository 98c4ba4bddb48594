package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void soundPromptAndSplashLeadToTheMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final Object canvas = Emu.current();
    assertEquals(GameCanvas.class, canvas.getClass());
    assertEquals(-3, Emu.getInt(canvas, "state"));
    Emu.press(-6);
    Emu.waitFor("the main menu", 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "state") == 4;
      }
    });
  }
}
