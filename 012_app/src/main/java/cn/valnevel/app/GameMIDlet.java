/*
 * Starts the card game. The first startApp makes the CardGameCanvas and a thread that asks it to
 * repaint every frameDelay milliseconds; later startApp calls only show it again. exitGame
 * notifies destruction, then clears instance and canvas, which ends the thread's loop.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance = null;
    static short frameDelay = 80;
    static int frameCount = 0;
    private static CardGameCanvas canvas;
    private Thread gameThread;
    private static boolean started = false;

    public GameMIDlet() {
        instance = this;
    }

    public void startApp() {
        if (!started) {
            started = true;
            canvas = new CardGameCanvas();
            gameThread = new Thread(this);
            gameThread.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitGame() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
        canvas = null;
    }

    public void run() {
        while (instance != null) {
            try {
                frameCount++;
                Thread.sleep(GameMIDlet.frameDelay);
                // Exceptions, such as repaint on a canvas cleared by exitGame, are ignored, and
                // the loop checks instance again.
                canvas.repaint();
            } catch (Exception e) {
            }
        }
    }
}
