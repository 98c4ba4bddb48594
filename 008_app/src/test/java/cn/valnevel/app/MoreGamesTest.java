/*
 * From the start screen, reaches state 4 and selects the third entry with two -4 presses, then
 * waits until iApp.instance is null, meaning the MIDlet has quit.
 */
package cn.valnevel.app;

import org.junit.Test;

import testkit.Emu;

public class MoreGamesTest {
  @Test
  public void moreGamesOpensTheLinkAndQuits() {
    Play.start();
    Play.hit(-7);
    Play.waitState(2);
    Play.hit(-5);
    Play.waitState(4);
    Play.hit(-4, 2);
    Play.hit(-5);
    Play.waitFor("the MIDlet has quit", new Emu.Condition() {
      public boolean holds() {
        return Emu.get(iApp.class, "instance") == null;
      }
    });
  }
}
