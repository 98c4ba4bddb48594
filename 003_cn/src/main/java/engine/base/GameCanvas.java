/*
 * Implements a full-screen canvas that runs its own game loop on a separate thread. Each pass
 * reads the raw key stored by keyPressed and sets keyAction when a new press arrived, or otherwise
 * updates repeatCount. It then clears the key, repaints and services the repaint unless paused,
 * and sleeps out the remainder of the frame. The input callbacks and the loop share static fields
 * with no synchronization, and hideNotify/showNotify toggle the paused flag that gates painting.
 */
package engine.base;

import util.DebugUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 重定义的Canvas
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Raw key codes that both translate methods map to 99 and 98 instead of passing them to
   * getGameAction.
   */
  private static int leftSoftKeyCode = -6;
  private static int rightSoftKeyCode = -7;
  public static short screenWidth ;
  public static short screenHeight ;
  /**
   * Height read before full-screen mode is set; sizeChanged only takes new sizes while
   * screenHeight still equals it.
   */
  private static short initialHeight ;
  private static boolean paused;
  private static long frameStartTime ,frameElapsed;
  private static int frameCount ;


    /**
     * Target frame length in milliseconds: a pass that takes 30 ms sleeps 70 more.
     */
    private static int frameDelay = 100;

    private static String label = null;

  // key and pointer attributes
  private static int keyAction;
  private static boolean pointerDown;
  private static int pointerX;
  private static int pointerY;
  private static boolean dragging;
  private static int dragX;
  private static int dragY;
  private static int lastKey;
  private static int currentKey;
  private static short repeatCount;

  /**
   * 构造函数
   */
  public GameCanvas() {
    // Any exception from getGameAction is swallowed so construction continues.
    try {
      this.getGameAction( -6);
    }
    catch (Exception e) {
    }
    ;
    try {
      this.getGameAction(6);
    }
    catch (Exception e) {
    }
    ;
    // Must be read before setFullScreenMode so sizeChanged can compare against the pre-full-screen
    // height.
    initialHeight = (short) this.getHeight();
    GameCanvas.this.setFullScreenMode(true);
    screenHeight = (short) GameCanvas.this.getHeight();
    screenWidth = (short) GameCanvas.this.getWidth();
  }

  /**
   * 游戏循环
   */
  public final void run() {
    while (true) {
      frameCount++;
      try {
        GameCanvas.frameStartTime = System.currentTimeMillis();
        keyAction = 0;
        // Both key fields are zeroed at the end of every pass, so this branch runs whenever
        // keyPressed stored a nonzero code since the last pass; a pass with no new press has
        // currentKey 0 and resets repeatCount.
        if (lastKey != currentKey) {
          lastKey = currentKey;
          keyAction = translateKeyAlt(currentKey) ;
          repeatCount = 0;
        }
        else {
          if (currentKey != 0) {
            repeatCount++;
          }
          else {
            repeatCount = 0;
          }
        }

        translateKeyAlt(currentKey) ;
        translateKey(currentKey) ;
        if (keyAction != 0) {
          translateKey(currentKey) ;
        }

        // Consumes the press so each keyPressed call is seen by at most one pass.
        lastKey = 0;
        currentKey = 0;
        if (pointerDown) {
          pointerDown = false;
        }


        if (!paused) {
          repaint();
          serviceRepaints();
        }
        // frame delay
        GameCanvas.frameElapsed = System.currentTimeMillis() - GameCanvas.frameStartTime;
        // Sleeps only the unused part of the frame; a pass longer than frameDelay does not sleep.
        if (GameCanvas.frameElapsed < GameCanvas.frameDelay) {
          DebugUtil.sleep( GameCanvas.frameDelay - GameCanvas.frameElapsed);
        }
        GameCanvas.frameElapsed = System.currentTimeMillis() - GameCanvas.frameStartTime;
      }
      catch (Exception e) {
      }
    }
  }

  protected final void sizeChanged(int w, int h) {
    super.sizeChanged(w, h);
    // Once a size different from initialHeight is stored, later size changes are ignored.
    if (GameCanvas.initialHeight == GameCanvas.screenHeight) {
      GameCanvas.screenHeight = (short) h;
      GameCanvas.screenWidth = (short) w;

    }

  }

  public final void paint(Graphics g) {
    if (paused) {
      return;
    }

  }

  /**
   * Clearing the key state drops any press made before the canvas was hidden.
   */
  public final void hideNotify() {
    paused = true;
    lastKey = 0;
    currentKey = 0;
  }

  public final void showNotify() {
    paused = false;
    lastKey = 0;
    currentKey = 0;
  }

  public final void keyPressed(int keyCode) {
    currentKey = keyCode;
  }

  /**
   * Returns 0 for no key, 98 or 99 for the soft keys, and the platform game action for any other
   * code.
   */
  private int translateKey(int keyCode) {
    int translated = 0;
    if (keyCode == 0) {
      return 0;
    }
    if (keyCode == rightSoftKeyCode) {
      return 98;
    }
    if (keyCode == leftSoftKeyCode) {
      return 99;
    }
    translated = this.getGameAction(keyCode);

    return translated;
  }

  /**
   * Releasing a key other than the one last pressed leaves the stored key in place.
   */
  public final void keyReleased(int keyCode) {
    if (keyCode == currentKey) {
      lastKey = 0;
      currentKey = 0;
    }
  }

  private int translateKeyAlt(int keyCode) {

    int translated = 0;
    if (keyCode == 0) {
      return 0;
    }
    if (keyCode == rightSoftKeyCode) {
      return 98;
    }
    if (keyCode == leftSoftKeyCode) {
      return 99;
    }
    translated = this.getGameAction(keyCode);

    return translated;

  }

  public final void keyRepeated(int keyCode) {
  }

  protected final void pointerPressed(int x, int y) {
    pointerDown = true;
    pointerX = x;
    pointerY = y;
  }

  protected final void pointerReleased(int x, int y) {
    pointerDown = false;
    dragging = false;
  }
  /**
   * dragging stays true until pointerReleased, while dragX and dragY track the latest drag
   * position.
   */
  protected final void pointerDragged(int x, int y) {
    if (!dragging) {
      dragging = true;
    }
    dragX = x;
    dragY = y;
  }


}
