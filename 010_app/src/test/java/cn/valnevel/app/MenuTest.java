package cn.valnevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import testkit.Emu;

/** The main menu and its pages, the party status view, the pause menu, save and continue, exit. */
public class MenuTest {
  static Object canvas;

  static void paint() throws Exception {
    Method m = MainGameCanvas.class.getDeclaredMethod("paint", new Class[] { Graphics.class });
    m.setAccessible(true);
    m.invoke(canvas, new Object[] { Image.createImage(240, 320).getGraphics() });
  }

  static void choose(int id) {
    MainMenu menu = (MainMenu) Emu.get(canvas, "mainMenu");
    // Presses down until the menu reaches id. An id the menu lacks never ends the loop.
    while (menu.selectedId != id)
      Emu.press(-2);
    Emu.press(-6);
  }

  @Test
  public void menusStatusSaveAndContinue() throws Exception {
    Emu.start("cn.valnevel.app.GameMIDlet");
    canvas = Emu.current();
    assertEquals(MainGameCanvas.MODE_MENU, MainGameCanvas.mode);

    // continue without a save stays in the menu
    choose(2);
    assertEquals(MainGameCanvas.MODE_MENU, MainGameCanvas.mode);
    // settings, help (pages wrap), about
    choose(3);
    // Any direction toggles sound from its starting value, true.
    Emu.press(-1);
    assertFalse(MainGameCanvas.soundOn);
    Emu.press(-7);
    choose(6);
    assertEquals(MainGameCanvas.MODE_HELP, MainGameCanvas.mode);
    // Back from page 0 wraps to the last of the two pages, index 1.
    Emu.press(-3);
    assertEquals(1, Emu.getInt(canvas, "page"));
    paint();
    Emu.press(-7);
    choose(8);
    assertEquals(MainGameCanvas.MODE_ABOUT, MainGameCanvas.mode);
    Emu.press(-7);

    // a new party: the status view with coloured names, stats, money and status icons
    choose(1);
    assertEquals(MainGameCanvas.MODE_GAME, MainGameCanvas.mode);
    assertEquals("赵灵儿", GraphicsUtil.getString(GraphicsUtil.getGridCell(GraphicsUtil.getAttribute(1), 2)));
    assertEquals("林月如", GraphicsUtil.getString(GraphicsUtil.getGridCell(GraphicsUtil.getAttribute(2), 2)));
    assertEquals(500, GameState.values[5]);
    Emu.press(-2);
    assertEquals(2, GraphicsUtil.getState(52));
    // Two presses up from member 2 give 1 and then wrap to 3, so the party has three members.
    Emu.press(-1, 2);
    assertEquals(3, GraphicsUtil.getState(52));
    // These are set before the save so that the loaded party can be checked for them.
    GraphicsUtil.setState(2, 1);
    GraphicsUtil.setState(3, 2);
    paint();

    // pause: save, back to the game; hideNotify pauses too
    Emu.press(-7);
    assertEquals(MainGameCanvas.MODE_PAUSE, MainGameCanvas.mode);
    paint();
    Emu.press(-2);
    Emu.press(-6);
    assertEquals(MainGameCanvas.MODE_GAME, MainGameCanvas.mode);
    Emu.hide();
    assertEquals(MainGameCanvas.MODE_PAUSE, MainGameCanvas.mode);
    Emu.press(-6);
    assertEquals(MainGameCanvas.MODE_GAME, MainGameCanvas.mode);
    GameState saved = MainGameCanvas.gameState;

    // pause -> main menu, then continue loads the saved party
    Emu.press(-7);
    // Up wraps to the last pause row, which leads back to the main menu.
    Emu.press(-1);
    Emu.press(-6);
    assertEquals(MainGameCanvas.MODE_MENU, MainGameCanvas.mode);
    // Cleared so that the state asserted next can only come from the record store.
    MainGameCanvas.gameState = null;
    choose(2);
    assertEquals(MainGameCanvas.MODE_GAME, MainGameCanvas.mode);
    // A new object shows that load built it rather than keeping the old one.
    assertTrue(MainGameCanvas.gameState != saved);
    assertEquals(3, GraphicsUtil.getState(52));
    assertEquals(2, GraphicsUtil.getState(3));

    // exit
    Emu.press(-7);
    Emu.press(-1);
    Emu.press(-6);
    assertEquals(MainGameCanvas.MODE_MENU, MainGameCanvas.mode);
    // more games opens the portal and stays in the menu
    choose(5);
    assertEquals(MainGameCanvas.MODE_MENU, MainGameCanvas.mode);
    choose(10);
    // Exit clears GameMIDlet.instance.
    assertNull(GameMIDlet.instance);
  }
}
