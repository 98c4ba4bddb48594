package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void splashesLeadToTheLicenceScreen() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final Object canvas = Emu.current();
    assertEquals(PipeGameCanvas.class, canvas.getClass());
    Emu.waitFor("the licence screen", 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "state") == -6;
      }
    });
  }
}
