/*
 * Creates the game's single GameScreen on first start and drops it on destroy; the constructor
 * publishes the instance, takes the Display and seeds the random generator with the clock before
 * startApp runs.
 */
package cn.valnevel.app;

import app.text.RandomUtil;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private static Display display;
    public static GameMIDlet instance;
    public static GameScreen gameScreen;

    protected void startApp() {
        // startApp runs again after each pause; the null check keeps the screen already made.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this, display);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // A null gameScreen is what the exit tests check to see the game has quit.
        gameScreen = null;
        display = null;
        notifyDestroyed();
    }

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        RandomUtil.setSeed(System.currentTimeMillis());
    }
}
