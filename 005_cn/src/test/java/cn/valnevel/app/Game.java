package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import testkit.Emu;

/** Steps through 005_cn's screens for the tests. */
final class Game {
  /**
   * The values the canvas's state field takes. Prompts use negative states: -3 for sound, -4 and
   * -5 for exit, and -7 after game over.
   */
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
    // Sleeps past the change so the new screen has time to run before the next press.
    Emu.sleep(120);
  }

  static void waitFor(String what, Emu.Condition c) {
    // Every wait in these tests gets the same 20 s limit.
    Emu.waitFor(what, 20000, c);
  }

  static boolean showingText() {
    return ((Boolean) Emu.get(canvas, "showingText")).booleanValue();
  }

  /** Starts the MIDlet with no save and goes through the sound prompt (soundKey) to the cover. */
  static void startToCover(int soundKey) {
    Emu.start("cn.valnevel.app.GameMIDlet");
    try {
      // Deleted after start so each run begins with no save. A missing store throws, and that is
      // ignored.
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
    // At most ten presses, so a dialog that never closes cannot loop forever.
    for (int i = 0; i < 10 && showingText(); i++)
      Emu.press(Canvas.KEY_NUM5);
  }

  static void waitStory(final int index) {
    waitFor("story page " + index, new Emu.Condition() {
      public boolean holds() {
        return showingText() && Emu.getInt(canvas, "storyIndex") == index;
      }
    });
  }

  /** No hit can end the hero while a test plays. */
  static void invulnerable() {
    // A million ticks outlasts any test.
    canvas.player.invulnerableTicks = 1000000;
  }

  /** Writes the autosave, leaves play with -6 and loads the save from the new-game page. */
  static void loadStage(int stage) throws Exception {
    RecordStore rs = RecordStore.openRecordStore("Gun", true);
    // The stage goes in byte 3 of the four; for example, stage 3 gives {0, 0, 0, 3}. savedStage
    // reads the same byte.
    byte[] data = new byte[] { 0, 0, 0, (byte) stage };
    // Record 1 is added to an empty store, and overwritten otherwise.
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
    // Item 1 is new game; -5 opens its page, and -2 moves from the preselected new game to the
    // entry that loads the save.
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

  static void killMonsters() {
    // Off-screen monsters are killed too; otherwise they could come into view alive later.
    Vector[] lists = { canvas.sprites, canvas.offscreenSprites };
    for (int l = 0; l < 2; l++)
      for (int i = 0; i < lists[l].size(); i++)
        if (lists[l].elementAt(i) instanceof Monster)
          ((Monster) lists[l].elementAt(i)).health = 0;
  }

  /** Kills every monster and puts the hero at the top of the map, where the exits are. */
  static void reachTop() {
    killMonsters();
    // Top 120 is above the exit line at 128, which walking() checks.
    canvas.world.viewY = 0;
    canvas.player.top = 120;
  }

  /** In play, no boss up yet and the hero still below the exit line (top 128). */
  static boolean walking() {
    return state() == PLAYING && Emu.get(canvas, "boss") == null && canvas.player.top >= 128;
  }

  /**
   * Kills every monster, then walks the hero up to the exit (top < 128) by keys: up and to one
   * side at once, turning to the other side each time the hero stops. Fails once three turns in a
   * row take the hero no higher, as where props or tiles wall the exit off.
   */
  static void walkToTop() {
    killMonsters();
    Player2 p = canvas.player;
    // -3 and -4 are left and right. turnsNoHigher counts consecutive turns that gained no height.
    int side = -3, turnsNoHigher = 0;
    // Up stays held for the whole walk and is released in finally, so no later test inherits it.
    Emu.keyDown(-1);
    try {
      while (walking()) {
        int start = p.top, left, top;
        Emu.keyDown(side);
        do {
          left = p.left;
          top = p.top;
          Emu.sleep(1000);
        } while (walking() && (p.left != left || p.top != top));
        Emu.keyUp(side);
        if (!walking())
          break;
        if (p.top < start)
          turnsNoHigher = 0;
        else if (++turnsNoHigher == 3)
          throw new AssertionError("the hero is walled off from the exit at left=" + p.left + ", top=" + p.top);
        side = side == -3 ? -4 : -3;
      }
    } finally {
      Emu.keyUp(-1);
    }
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
    // Record 1, byte 3 is the stage, as loadStage writes it.
    RecordStore rs = RecordStore.openRecordStore("Gun", false);
    byte[] d = rs.getRecord(1);
    rs.closeRecordStore();
    return d[3];
  }
}
