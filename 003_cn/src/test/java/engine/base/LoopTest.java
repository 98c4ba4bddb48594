package engine.base;

import org.junit.Test;

import testkit.Emu;

/** The canvas-only MIDlet: its game loop runs once the canvas is shown. */
public class LoopTest {
  @Test
  public void framesAdvance() {
    Emu.start("engine.base.MyMidlet");
    Emu.waitFor("frames", 5000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(GameCanvas.class, "frameCount") > 2;
      }
    });
  }
}
