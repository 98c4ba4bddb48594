package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.jar.Manifest;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import order.OrderGateway;
import testkit.Emu;

/** The next opponent, the activation answered unpaid by the stand-in gateway, and the game over. */
public class ProgressTest {
  /** Ends the hand in a draw: the wall is run down to its last tiles. */
  static void drawnHand() {
    // Waits for phase 2 first, so the draw index is moved inside a hand in progress.
    MatchTest.waitPhase(2);
    // Per the method comment, 132 puts the draw index at the wall's last tiles, so the hand ends
    // without a winner.
    MatchTest.table().drawIndex = 132;
    MatchTest.playHand();
  }

  @Test
  public void opponentsActivationGameOver() throws Exception {
    // Started before the match so the order request made later in the test finds it listening.
    HttpServer gateway = OrderGateway.start(18003);
    try {
      MatchTest.newMatch(0);
      // the part's JAD properties (Order-URL) as ./run gives them
      Manifest jad = (Manifest) Emu.get(Emu.get(MIDletBridge.class, "emulator"), "jad");
      // A relative path: the test must run from the folder that holds 003_cn.jad.
      jad.read(new FileInputStream("003_cn.jad"));
      GameState g = MatchTest.game();

      // the opponent loses all points: after the result the next one comes, the match is saved
      drawnHand();
      MenuTest.waitState(18);
      // A winner of -1 means the drawn hand has no winner.
      assertEquals(-1, Emu.getInt(g, "winner"));
      // The opponent's points are zeroed before the result is confirmed, so this result knocks
      // them out.
      g.players[1].points = 0;
      Emu.press(53);
      MenuTest.waitState(14);
      // opponentIndex goes from 0 to 1, and the character shown follows opponents[1].
      assertEquals(1, GameState.opponentIndex);
      assertEquals(GameState.opponents[1], Player.characterIndex);
      Emu.press(53);
      MenuTest.waitState(2);

      // continuing past the first opponent needs the activation, which the gateway refuses
      MenuTest.menuTo(1);
      Emu.press(-6);
      MenuTest.waitState(21);
      Emu.press(-6);
      MenuTest.waitState(22);
      // With retCode "1" nothing is saved, so continuing stays closed.
      assertEquals("1", OrderTask.retCode);
      assertFalse(GameScreen.hasSave);
      Emu.press(-7);
      MenuTest.waitState(2);
      Emu.press(-6);
      MenuTest.waitState(21);
      Emu.press(-7);
      MenuTest.waitState(2);

      // a new match; the player runs out of points: game over
      MenuTest.menuTo(0);
      Emu.press(-6);
      MenuTest.waitState(17);
      Emu.press(-6);
      MenuTest.waitState(7);
      assertEquals(0, GameState.opponentIndex);
      MatchTest.waitPhase(2);
      // The player's points are zeroed before the drawn hand, so the match ends in game over.
      g.players[0].points = 0;
      drawnHand();
      MenuTest.waitState(8);
      assertEquals(2, GameScreen.status);
      Emu.press(53);
      MenuTest.waitState(2);

      // a paid answer (set by this test alone) activates the game: continuing opens the next
      // opponent; the last one beaten, the match is won and the next level chosen
      OrderGateway.paid = true;
      MenuTest.menuTo(1);
      Emu.press(-6);
      MenuTest.waitState(21);
      Emu.press(-6);
      MenuTest.waitState(22);
      assertTrue(GameScreen.hasSave);
      Emu.press(-7);
      MenuTest.waitState(7);
      g = MatchTest.game();
      // Jumps to opponent index 2 so that one more win ends the match.
      GameState.opponentIndex = 2;
      MatchTest.waitPhase(2);
      g.players[0].points = 1000;
      g.players[1].points = 0;
      drawnHand();
      MenuTest.waitState(18);
      Emu.press(53);
      MenuTest.waitState(16);
      Emu.press(-4);
      Emu.press(53);
      MenuTest.waitState(2);
      MenuTest.menuTo(0);
      Emu.press(-6);
      MenuTest.waitState(17);
      Emu.press(-6);
      MenuTest.waitState(7);
      assertEquals(1, g.level);
    } finally {
      OrderGateway.paid = false;
      // stop(0) frees port 18003 at once for the next run.
      gateway.stop(0);
    }
  }
}
