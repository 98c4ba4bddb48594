package screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator shell of 007_app under the names MahjongCanvas uses: the same shell
 * as ui.GameScreens (quit prompt and exit screen).
 */
public class GameScreens extends ui.GameScreens {
  public static final int width = screenWidth;
  public static final int height = screenHeight;

  public static void paintPrompt(Graphics g) {
    drawQuitPrompt(g);
  }

  public static void paintScreen(Graphics g) {
    drawExit(g);
  }

  public static int handleKey(MIDlet midlet, int keyCode) {
    return handleExitKey(midlet, keyCode);
  }
}
