package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void canvasShowsAndPausesAndResumes() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final Object canvas = Emu.current();
    assertEquals(GameCanvas.class, canvas.getClass());
    assertEquals(0, Emu.getInt(canvas, "gameState"));
    Emu.press(-2);
    assertEquals(1, Emu.getInt(canvas, "selectedIndex"));
    Emu.hide();
    assertTrue((Boolean) Emu.get(canvas, "paused"));
    Emu.show();
    assertEquals(false, Emu.get(canvas, "paused"));
  }
}
