package cn.valnevel.app;

import testkit.Emu;

/** Test helper: starts a new game up to the bet entry and reads the table's own state. */
final class Play {
  /**
   * Replaced by the table canvas once pick reaches that screen.
   */
  Object canvas;
  MahjongTable game;

  int state() {
    return Emu.getInt(canvas, "state");
  }

  void waitState(final int state) {
    Emu.waitFor("state " + state, 15000, new Emu.Condition() {
      public boolean holds() {
        return state() == state;
      }
    });
  }

  int message() {
    // messageIndex points into game.messages, and the value there is the message code.
    return game.messages[Emu.getInt(canvas, "messageIndex")];
  }

  void waitMessage(final int code) {
    Emu.waitFor("message " + code, 15000, new Emu.Condition() {
      public boolean holds() {
        // Messages count only while the state is 7, the message view.
        return state() == 7 && message() == code;
      }
    });
  }

  /** Waits until it is the player's turn to draw. */
  void waitDraw() {
    Emu.waitFor("the player's draw", 15000, new Emu.Condition() {
      public boolean holds() {
        // The player's turn to draw: state 6, player 0 to move, pending animation 5, stage 0.
        return state() == 6 && game.currentPlayer == 0 && game.pendingAnim == 5 && Emu.getInt(game, "stage") == 0;
      }
    });
  }

  PlayerHand hand(int player) {
    return ((PlayerHand[]) Emu.get(game, "hands"))[player];
  }

  /** Starts the MIDlet and picks a main menu row (0 new game, 1 continue). */
  void open(int row) {
    start();
    pick(row);
  }

  void start() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    // -6 answers the sound prompt. State 4 is the main menu.
    Emu.press(-6);
    waitState(4);
  }

  void pick(int row) {
    // Rows are counted down from the first entry.
    Emu.press(-2, row);
    Emu.press(-5);
    Emu.waitFor("the table screen", 5000, new Emu.Condition() {
      public boolean holds() {
        return Emu.current() instanceof MahjongCanvas;
      }
    });
    canvas = Emu.current();
    game = (MahjongTable) Emu.get(canvas, "game");
  }

  /** Bets 500 at the bet entry and declines the treasure: the hand is dealt. */
  void betAndDeal() {
    waitMessage(1);
    Emu.press(53);
    // Keys 53, 48, 48 type the digits 5, 0, 0, a bet of 500.
    Emu.press(48, 2);
    Emu.press(-6);
    waitMessage(4);
    // -7 declines the treasure offer.
    Emu.press(-7);
    waitState(6);
  }

  /** Draws, then gives the player a complete hand and wins through the call menu. */
  void drawAndWin() {
    waitDraw();
    Emu.press(-5);
    PlayerHand h = hand(0);
    // Four runs of consecutive ids plus the pair 27, 27 make a complete 14-tile hand.
    short[] win = { 0, 1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 27, 27 };
    System.arraycopy(win, 0, h.tiles, 0, 14);
    h.tileCount = 14;
    Emu.press(-7);
    waitState(8);
    // Up once, then confirm, picks the win entry of the call menu.
    Emu.press(-1);
    Emu.press(-5);
  }

  /** Draws and discards; the computer's next draw completes its hand. */
  void drawAndLose() {
    waitDraw();
    Emu.press(-5);
    // The same hand with one 27 missing, so a drawn 27 completes it.
    short[] ready = { 0, 1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 27 };
    System.arraycopy(ready, 0, hand(1).tiles, 0, 13);
    ((short[]) Emu.get(game, "wall"))[game.drawIndex + 1] = 27;
    Emu.set(game, "shuffleCount", Byte.valueOf((byte) 0));
    Emu.press(-5);
  }
}
