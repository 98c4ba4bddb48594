package cn.valnevel.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testkit.Emu;

/** Level 3: the mover, the monster and the walker turn at walls; a walker's touch costs a heart. */
public class WalkersTest {
  static GameCanvas c;

  /** The first actor of the class; the actors are reordered as they move. */
  static Object actor(String name) {
    for (int i = 0; i < c.actors.size(); i++)
      if (c.actors.elementAt(i).getClass().getSimpleName().equals(name))
        return c.actors.elementAt(i);
    throw new AssertionError(name);
  }

  @Test
  public void walkersTurnAtWallsAndHurt() {
    Emu.start("cn.valnevel.app.GameMIDlet");
    c = (GameCanvas) Emu.current();
    Emu.press(-5);
    c.unlockedLevels[2] = true; // as if level 2 were done
    Emu.press(-2, 2);
    Emu.press(-5);
    Emu.press(-5);
    assertEquals(3, c.gameState);
    assertEquals(2, c.selectedLevel);
    final Mover mover = (Mover) actor("Mover");
    final MonsterSprite monster = (MonsterSprite) actor("MonsterSprite");
    final PlayerSprite walker = (PlayerSprite) actor("PlayerSprite");
    final CharacterAnimation flame = (CharacterAnimation) actor("CharacterAnimation");
    final int frame = flame.srcX;
    Emu.waitFor("all turn back at the right wall", 10000, new Emu.Condition() {
      public boolean holds() {
        return mover.getDirection() == 3 && monster.getState() == 3 && walker.getDirection() == 52 && flame.srcX != frame;
      }
    });
    LevelTest.c = c;
    LevelTest.paintFrames();

    // the mover comes back along row 4 to the hero
    LevelTest.walk(-2, 2);
    assertEquals(3, c.hero.getTileY());
    Emu.waitFor("the mover's touch", 10000, new Emu.Condition() {
      public boolean holds() {
        return c.hearts == 2;
      }
    });
  }
}
