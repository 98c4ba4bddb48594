package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 007_app (sound prompt, carrier splash, quit prompt and exit
 * screen): the screens are plain text, the splash ends after a short while or on a key, -6 means
 * yes and -7 no, and the exit keys return the code that lets the game quit. screens.GameScreens
 * is the same shell under its other names.
 */
public class GameScreens {
  public static final int screenWidth = 240;
  public static final int screenHeight = 320;

  private static final PlainScreen splash = new PlainScreen(1000);

  public static boolean drawStart(Graphics g) {
    paintText(g, "Sound on?", "Yes", "No");
    return false;
  }

  /** -6 (sound on) or -7 (off) ends the sound prompt; the answer goes to setSoundEnabled. */
  public static boolean handleStartKey(int keyCode) {
    if (keyCode != -6 && keyCode != -7) {
      return false;
    }
    try {
      // stubs cannot depend on 007_app, so the game's entry for the answer is found by its name
      Class.forName("cn.valnevel.app.GameMIDlet").getMethod("setSoundEnabled", boolean.class)
          .invoke(null, Boolean.valueOf(keyCode == -6));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return true;
  }

  public static boolean drawSplash(Graphics g) {
    boolean over = splash.over();
    paintText(g, "Splash", null, null);
    return over;
  }

  public static void drawQuitPrompt(Graphics g) {
    paintText(g, "Quit the game?", "Yes", "No");
  }

  /** 2 means quit. */
  public static int handleQuitPromptKey(int keyCode) {
    return keyCode == -6 ? 2 : 0;
  }

  public static void drawExit(Graphics g) {
    paintText(g, "Thanks for playing", "Exit", null);
  }

  /** Any code other than 0 lets the game quit. */
  public static int handleExitKey(MIDlet midlet, int keyCode) {
    return keyCode == -6 ? 1 : 0;
  }

  static void paintText(Graphics g, String text, String left, String right) {
    PlainScreen.paint(g, screenWidth, screenHeight, text, left, right);
  }
}
