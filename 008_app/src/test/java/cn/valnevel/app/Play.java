package cn.valnevel.app;

import testkit.Emu;

/** Key presses that last until the game loop has taken them (keyReleased drops an unread key). */
final class Play {
  /**
   * The screen shown after start; the other helpers read its fields.
   */
  static GameCanvas canvas;

  static void start() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = (GameCanvas) Emu.current();
    // box1.png, the frame of every message box, is loaded on the fifth frame of the sound prompt
    waitFor("the sound prompt", new Emu.Condition() {
      public boolean holds() {
        // Past frame 6, the message-box frame loaded on frame five is in place, so keys reach a
        // drawn prompt.
        return Emu.getInt(canvas, "frameCounter") > 6;
      }
    });
  }

  static int state() {
    return Emu.getInt(GameCanvas.class, "gameState");
  }

  static void hit(final int key) {
    // Clearing lastKeyCode first lets the wait below tell this press from an earlier press of the
    // same key.
    Emu.set(GameCanvas.class, "lastKeyCode", Integer.valueOf(0));
    Emu.keyDown(key);
    waitFor("the key arrives", new Emu.Condition() {
      public boolean holds() {
        return Emu.getInt(GameCanvas.class, "lastKeyCode") == key;
      }
    });
    Emu.sleep(20);
    // The key stays down until the game loop has consumed it, since a release drops an unread key.
    waitFor("the key is read", new Emu.Condition() {
      public boolean holds() {
        return !((Boolean) Emu.get(canvas, "inputPending")).booleanValue();
      }
    });
    if (Emu.current() != null) // a key that quits leaves no screen
      Emu.keyUp(key);
    Emu.sleep(100);
  }

  static void hit(int key, int times) {
    for (int i = 0; i < times; i++)
      hit(key);
  }

  /**
   * On timeout the failure message also names the state actually reached.
   */
  static void waitState(final int state) {
    try {
      waitFor("state " + state, new Emu.Condition() {
        public boolean holds() {
          return state() == state;
        }
      });
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + ", still in state " + state());
    }
  }

  /** Holds a key until the condition holds. */
  static void walk(int key, Emu.Condition until) {
    Emu.keyDown(key);
    waitFor("the walk with key " + key, until);
    Emu.keyUp(key);
    Emu.sleep(150);
  }

  static void waitFor(String what, Emu.Condition c) {
    // Every wait in these tests fails after 15 seconds, naming what was awaited.
    Emu.waitFor(what, 15000, c);
  }

  static Creature hero() {
    return (Creature) Emu.get(GameCanvas.class, "hero");
  }

  static void waitPanel(final String name) {
    waitFor(name + " at rest", new Emu.Condition() {
      public boolean holds() {
        return ((SlidingMenu) Emu.get(canvas, name)).awaitingKey;
      }
    });
  }

  /** Waits for a page of the character menu: the menu has slid out (it then sets the state) and the page in. */
  static void page(int state, String panel) {
    waitState(state);
    waitFor("the character menu closes", new Emu.Condition() {
      public boolean holds() {
        return ((SlidingMenu) Emu.get(canvas, "mainPanel")).closed;
      }
    });
    waitPanel(panel);
  }
}
