/*
 * Starts the game fresh and checks that startup reaches the title (mainState 2, titlePhase 0), and
 * that one key down and up there opens the main menu (titlePhase 2).
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void logoSplashAndIntroLeadToTheMainMenu() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final Object canvas = Emu.current();
    assertEquals(MainCanvas.class, canvas.getClass());
    Emu.waitFor("the title with its press-OK hint", 20000, new Emu.Condition() {
      public boolean holds() {
        return MainCanvas.mainState == 2 && Emu.getInt(canvas, "titlePhase") == 0;
      }
    });
    Emu.keyDown(-5);
    Emu.sleep(100);
    Emu.keyUp(-5);
    Emu.waitFor("the main menu", 5000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "titlePhase") == 2;
      }
    });
  }
}
