package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import data.DataStream;
import data.RecordStorage;
import sprite.Obstacle;
import testkit.Emu;

/** Play, pause and game over, from the main menu and back. */
public class PlayTest {
  static GameScene scene() {
    return GameRenderer.currentScreen;
  }

  static Player player() {
    return (Player) Emu.get(scene(), "player");
  }

  static int phase() {
    return GameScreen.stateCode >> 16;
  }

  static void waitPhase(final int phase) {
    Emu.waitFor("phase " + phase, 5000, new Emu.Condition() {
      public boolean holds() {
        return GameScreen.stateCode == (5 | phase << 16);
      }
    });
  }

  /**
   * Pauses play and holds the player at rest in mid-screen, to fall from there once play resumes,
   * so where it lands does not hang on how long the test took to get here.
   */
  static void holdPlayer(Player p) {
    Emu.press(-7);
    p.y = 160 - Emu.getInt(GameScene.class, "scroll");
    Emu.set(p, "jumpStart", new Integer(0));
    Emu.set(p, "frame", new Integer(0));
  }

  /** Only one platform, under the player, so the run is the same every time. */
  static Obstacle onePlatform(Player p) {
    holdPlayer(p);
    Vector items = (Vector) Emu.get(GameScene.class, "items");
    Obstacle o = new Obstacle(100, p.y + 40, 44, 20, 200, 0, 1, -1);
    items.removeAllElements();
    items.addElement(o);
    Emu.press(-7);
    return o;
  }

  @Test
  public void playPauseGameOverAndBack() throws Exception {
    MenuTest.toMenu();
    MenuTest.select(0);
    waitPhase(3);
    final Player p = player();
    onePlatform(p);
    Emu.waitFor("a bounce off the platform", 5000, new Emu.Condition() {
      public boolean holds() {
        return p.dy < 0;
      }
    });
    Emu.press(-7);
    assertEquals(2, phase());
    int y = p.y;
    Emu.sleep(300);
    assertEquals(y, p.y);
    Emu.press(-6);
    assertTrue(!GameScreen.soundEnabled);
    Emu.press(-6);
    assertTrue(GameScreen.soundEnabled);
    Emu.press(-7);
    waitPhase(3);

    Emu.hide();
    y = p.y;
    Emu.sleep(300);
    assertEquals(y, p.y);
    Emu.show();
    assertEquals(2, phase());
    Emu.press(-7);
    waitPhase(3);

    Emu.waitFor("the screen to scroll", 5000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(GameScene.class, "score") > 0;
      }
    });
    Emu.press(-3);
    Emu.waitFor("a move left", 2000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(p, "x") < 100;
      }
    });
    Emu.press(-4);
    Emu.waitFor("a move right", 2000, new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(p, "x") > 150;
      }
    });

    // A fresh table; with no platform left the player falls off the screen.
    GameScreen.scores[0] = new int[4];
    ((Vector) Emu.get(GameScene.class, "items")).removeAllElements();
    waitPhase(4);
    int score = Emu.getInt(GameScene.class, "score");
    assertEquals(score, GameScreen.scores[0][0]);
    // The table is saved by the game thread, which may still be writing it.
    Emu.waitFor("the score table saved", 5000, new Emu.Condition() {
      public boolean holds() {
        return RecordStorage.openRead("DOODLE") != null;
      }
    });
    assertEquals(score, new DataStream(RecordStorage.openRead("DOODLE")).readInt());
    Emu.hide();
    Emu.show();
    Emu.sleep(300);
    assertEquals(4, phase());
    assertEquals(0, GameScreen.scores[0][1]);

    Emu.press(-6);
    waitPhase(3);
    assertTrue(player() != p);
    Emu.press(-7);
    Emu.press(-4, 2);
    Emu.press(-6);
    Emu.press(-6);
    assertEquals(4, GameScreen.stateCode & 0xFFFF);
  }
}
