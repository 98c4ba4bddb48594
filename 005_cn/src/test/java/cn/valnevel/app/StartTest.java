package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  static void waitState(final Object canvas, final int state) {
    Emu.waitFor("state " + state, 8000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "state") == state;
      }
    });
  }

  /** Sound prompt, splash, cover, menu, new game, stage title: stage 0 in play. */
  static GameCanvas startStage0() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    try {
      RecordStore.deleteRecordStore("Gun");
    } catch (Exception e) {
      // no save yet
    }
    GameCanvas canvas = (GameCanvas) Emu.current();
    waitState(canvas, -3);
    Emu.press(-6);
    waitState(canvas, 5);
    Emu.press(Canvas.KEY_NUM0);
    waitState(canvas, 60);
    Emu.press(-5);
    waitState(canvas, 20);
    Emu.press(-5);
    waitState(canvas, 30);
    return canvas;
  }

  @Test
  public void startsStage0WithTheHeroMovingAndFiring() {
    GameCanvas canvas = startStage0();
    assertEquals(0, Emu.getInt(canvas, "stage"));
    assertTrue(GameCanvas.soundOn);
    // the opening story page, then play
    while (((Boolean) Emu.get(canvas, "showingText")).booleanValue())
      Emu.press(Canvas.KEY_NUM5);
    final Player2 player = canvas.player;
    final int top = player.top;
    Emu.keyDown(-1);
    Emu.waitFor("the hero walks up", 3000, new Emu.Condition() {
      public boolean holds() {
        return player.top <= top - 12;
      }
    });
    Emu.keyUp(-1);
    Emu.press(-5);
    assertTrue(player.firing);
    final GameCanvas c = canvas;
    Emu.waitFor("a shot of the hero", 3000, new Emu.Condition() {
      public boolean holds() {
        for (int i = 0; i < c.effects.size(); i++)
          if (((Enemy) c.effects.elementAt(i)).team == 0)
            return true;
        return false;
      }
    });
  }
}
