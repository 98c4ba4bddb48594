package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

public class StartTest {
  @Test
  public void soundPromptSplashAndTitleLeadToTheMenu() {
    Play.start();
    Play.hit(-7);
    assertEquals(0, Emu.getInt(GameCanvas.class, "soundOn"));
    Play.waitState(2);
    Play.hit(-5);
    Play.waitState(4);
  }
}
