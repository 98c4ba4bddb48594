package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void splashAndFadeLeadToAnyKeyThenMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final Object canvas = Emu.current();
    assertEquals(GameCanvas.class, canvas.getClass());
    Emu.waitFor("the press-any-key screen", 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "screen") == 1;
      }
    });
    Emu.press(-5);
    assertEquals(2, Emu.getInt(canvas, "screen"));
  }
}
