package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emu;

public class TableTest {
  @Test
  public void storyIntroBetAndTheTable() {
    Play p = new Play();
    p.open(0);
    MahjongTable game = p.game;
    p.waitState(3);
    Emu.press(-5);
    p.waitState(5);
    // the round intro saves the progress
    assertEquals("0", MusicPlayer.loadStrings("level", 1)[0]);
    assertEquals("100000", MusicPlayer.loadStrings("chips", 1)[0]);
    Emu.press(-5);
    // bet entry: digits, -7 clears, 0 cannot be confirmed
    p.waitMessage(1);
    Emu.press(49);
    Emu.press(50);
    assertEquals(12, Emu.getInt(p.canvas, "inputValue"));
    Emu.press(-7);
    Emu.press(-6);
    assertEquals(1, p.message());
    Emu.press(51);
    Emu.press(48, 2);
    Emu.press(-6);
    assertEquals(300, game.betUnit);
    p.waitMessage(4);
    Emu.press(-7);
    p.waitState(6);
    // the computer plays first: it draws and discards, then the player draws
    p.waitDraw();
    assertEquals(1, game.discardCount);
    Emu.press(-5);
    assertEquals(14, game.hand0Size);
    assertEquals(6, game.pendingAnim);
    // the tile cursor wraps and jumps rows
    Emu.press(-3);
    assertEquals(13, Emu.getInt(p.canvas, "cursor"));
    Emu.press(-4);
    Emu.press(-4);
    assertEquals(1, Emu.getInt(p.canvas, "cursor"));
    Emu.press(-1);
    assertEquals(8, Emu.getInt(p.canvas, "cursor"));
    assertEquals(game.tileLayout[16], Emu.getInt(p.canvas, "choiceX"));
    short tile = p.hand(0).tiles[8];
    Emu.press(53);
    assertEquals(13, game.hand0Size);
    assertEquals((tile + 36) / 9, game.discardCoords[0][1]);
    // the computer's turn follows
    p.waitDraw();
    assertTrue(game.discardCount >= 2);
    // call menu: five rows, -7 closes it
    Emu.press(-7);
    p.waitState(8);
    Emu.press(-1);
    assertEquals(4, Emu.getInt(p.canvas, "cursor"));
    Emu.press(-7);
    p.waitState(6);
    // pause: the first key only resumes
    Emu.hide();
    Emu.press(-5);
    assertEquals(5, game.pendingAnim);
    // item menu: eight items, five rows shown
    Emu.press(48);
    p.waitState(8);
    Emu.press(-2, 6);
    assertEquals(4, Emu.getInt(p.canvas, "itemCursor"));
    assertEquals(2, Emu.getInt(p.canvas, "itemScroll"));
    Emu.press(-7);
    p.waitState(6);
    // system menu: help, sound, back to the main menu
    Emu.press(-6);
    p.waitState(8);
    Emu.press(-2);
    Emu.press(-6);
    p.waitState(1);
    Emu.press(-6);
    p.waitState(8);
    Emu.press(-2, 2);
    Emu.press(-6);
    p.waitState(2);
    Emu.press(-3);
    assertEquals(false, MusicPlayer.musicEnabled);
    Emu.press(-6);
    p.waitState(8);
    Emu.press(-2, 3);
    Emu.press(-6);
    p.waitState(9);
    Emu.press(-6);
    Emu.waitFor("the main menu", 5000, new Emu.Condition() {
      public boolean holds() {
        return Emu.current() instanceof GameCanvas && Emu.getInt(Emu.current(), "state") == 4;
      }
    });
  }
}
