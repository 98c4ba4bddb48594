/*
 * Starts the game and moves the menu cursor down, then hides and shows the canvas: hiding must set
 * paused, stop the music player and freeze the tick count, and showing must clear paused, start
 * the player and let the ticks grow again.
 */
package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void canvasShowsAndPausesAndResumes() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    final GameCanvas canvas = (GameCanvas) Emu.current();
    assertEquals(0, canvas.gameState);
    Emu.press(-2);
    assertEquals(1, canvas.selectedIndex);

    // no audio device here: a playing player stands in for the music
    final Vector calls = new Vector();
    // The proxy records each method name called on it and answers getState with STARTED, so the
    // canvas treats the music as playing; every other call returns null.
    canvas.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
        new InvocationHandler() {
          public Object invoke(Object p, Method m, Object[] a) {
            calls.addElement(m.getName());
            return m.getName().equals("getState") ? Integer.valueOf(Player.STARTED) : null;
          }
        });
    Emu.hide();
    assertTrue((Boolean) Emu.get(canvas, "paused"));
    assertTrue(calls.contains("stop"));
    final int ticks = Emu.getInt(canvas, "ticks");
    Emu.sleep(300);
    // Equal ticks after 300 ms mean the loop is halted.
    assertEquals(ticks, Emu.getInt(canvas, "ticks"));
    Emu.show();
    assertEquals(false, Emu.get(canvas, "paused"));
    assertTrue(calls.contains("start"));
    Emu.waitFor("the loop runs again", 2000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(canvas, "ticks") > ticks;
      }
    });
  }
}
