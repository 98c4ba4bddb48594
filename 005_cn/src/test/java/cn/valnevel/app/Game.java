package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import testkit.Emu;

/** Steps through 005_cn's screens for the tests. */
final class Game {
  static final int COVER = 5, LOAD = 10, INTRO = 20, PLAYING = 30, GAME_OVER = 40, CHAPTER = 45, WIN = 50,
      MENU = 60, PAUSED = 70;

  static GameCanvas canvas;

  static int state() {
    return Emu.getInt(canvas, "state");
  }

  static void waitState(final int state) {
    waitFor("state " + state, new Emu.Condition() {
      public boolean holds() {
        return state() == state;
      }
    });
    Emu.sleep(120);
  }

  static void waitFor(String what, Emu.Condition c) {
    Emu.waitFor(what, 20000, c);
  }

  static boolean showingText() {
    return ((Boolean) Emu.get(canvas, "showingText")).booleanValue();
  }

  /** Starts the MIDlet with no save and goes through the sound prompt (soundKey) to the cover. */
  static void startToCover(int soundKey) {
    Emu.start("cn.valnevel.app.GameMIDlet");
    try {
      RecordStore.deleteRecordStore("Gun");
    } catch (Exception e) {
      // no save yet
    }
    canvas = (GameCanvas) Emu.current();
    waitState(-3);
    Emu.press(soundKey);
    waitState(COVER);
  }

  /** Sound prompt, splash, cover, menu, new game, stage title: stage 0 in play. */
  static GameCanvas startStage0() {
    startToCover(-6);
    Emu.press(Canvas.KEY_NUM0);
    waitState(MENU);
    Emu.press(-5);
    waitState(INTRO);
    Emu.press(-5);
    waitState(PLAYING);
    return canvas;
  }

  /** Turns the story pages until the dialog closes. */
  static void closeStory() {
    for (int i = 0; i < 10 && showingText(); i++)
      Emu.press(Canvas.KEY_NUM5);
  }

  static void waitStory(final int index) {
    waitFor("story page " + index, new Emu.Condition() {
      public boolean holds() {
        return showingText() && Emu.getInt(canvas, "levelIndex") == index;
      }
    });
  }

  /** No hit can end the hero while a test plays. */
  static void invulnerable() {
    canvas.player.invulnerableTicks = 1000000;
  }

  /** Writes the autosave, leaves play with -6 and loads the save from the new-game page. */
  static void loadStage(int stage) throws Exception {
    RecordStore rs = RecordStore.openRecordStore("Gun", true);
    byte[] data = new byte[] { 0, 0, 0, (byte) stage };
    if (rs.getNumRecords() == 0)
      rs.addRecord(data, 0, 4);
    else
      rs.setRecord(1, data, 0, 4);
    rs.closeRecordStore();
    if (state() == INTRO) {
      Emu.press(-5);
      waitState(PLAYING);
      closeStory();
    }
    if (state() == PLAYING) {
      Emu.press(-6);
      waitState(MENU);
    }
    while (Emu.getInt(canvas, "menuItem") != 1)
      Emu.press(-2);
    Emu.press(-5);
    Emu.press(-2);
    Emu.press(-5);
    waitState(INTRO);
    Emu.press(-5);
    waitState(PLAYING);
    closeStory();
    invulnerable();
  }

  /** Kills every monster and puts the hero at the top of the map, where the exits are. */
  static void reachTop() {
    Vector[] lists = { canvas.sprites, canvas.offscreenSprites };
    for (int l = 0; l < 2; l++)
      for (int i = 0; i < lists[l].size(); i++)
        if (lists[l].elementAt(i) instanceof Monster)
          ((Monster) lists[l].elementAt(i)).health = 0;
    canvas.world.viewY = 0;
    canvas.player.top = 120;
  }

  /** Once the boss of the stage is up, it is shot down. */
  static void killBoss() {
    waitFor("the boss", new Emu.Condition() {
      public boolean holds() {
        return Emu.get(canvas, "boss") != null && state() == PLAYING;
      }
    });
    ((BossEnemy) Emu.get(canvas, "boss")).health = 0;
  }

  static int savedStage() throws Exception {
    RecordStore rs = RecordStore.openRecordStore("Gun", false);
    byte[] d = rs.getRecord(1);
    rs.closeRecordStore();
    return d[3];
  }
}
