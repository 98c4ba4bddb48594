package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import testkit.Emu;

public class PlayAgainTest {
  @Test
  public void lostChipsPlayAgainThenExit() {
    Play p = new Play();
    p.open(0);
    MahjongTable game = p.game;
    p.waitState(3);
    Emu.press(-5);
    p.waitState(5);
    Emu.press(-5);
    p.betAndDeal();
    // the computer wins and takes the last chips
    game.points = 100;
    p.drawAndLose();
    p.waitMessage(46);
    // gained holds the amount lost, so the points are 100 minus it.
    assertEquals(100 - game.gained, game.points);
    p.waitMessage(31);
    p.waitMessage(2);
    // play again: a new game from the story text
    Emu.press(-6);
    p.waitState(3);
    // Playing again restores 100000 chips and round 0.
    assertEquals(100000, game.points);
    assertEquals(0, game.round);
    Emu.press(-5);
    p.waitState(5);
    Emu.press(-5);
    p.betAndDeal();
    game.points = 100;
    p.drawAndLose();
    p.waitMessage(2);
    // or quit: the exit prompt, then the exit screen
    Emu.press(-7);
    p.waitState(-22);
    Emu.press(-6);
    p.waitState(-21);
    Emu.press(-6);
    // getMidlet returns null once the game has exited.
    assertNull(GameMIDlet.getMidlet());
  }
}
