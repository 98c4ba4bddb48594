/*
 * MIDP entry point. The constructor loads several game classes by name and keeps the instance and
 * its Display in statics. startApp builds and shows the single GameCanvas on first start and only
 * notifies it on later resumes. pauseApp hides the canvas and stops its player when
 * GameCanvas.audioMode is 2.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;
    private static Display display;
    private static GameCanvas gameCanvas;

    public GameMIDlet() {
        try {
            // Trigger eager initialization of core classes
            Class.forName("cn.valnevel.app.d");
            Class.forName("cn.valnevel.app.GameSystemSort");
            Class.forName("cn.valnevel.app.GameSystemDrawAgian");
            Class.forName("cn.valnevel.app.MapData");
            Class.forName("cn.valnevel.app.j");
            Class.forName("cn.valnevel.app.f");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        instance = this;
        display = Display.getDisplay(this);
    }

    public void startApp() {
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
            gameCanvas.init(-3, this, 2);
            display.setCurrent(gameCanvas);
        } else {
            gameCanvas.showNotify();
        }
    }

    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.hideNotify();
        }
        if (GameCanvas.audioMode == 2) {
            // Any exception while checking or stopping the player is printed and ignored, so
            // pausing still completes.
            try {
                if (gameCanvas.player.getState() == 400) { // Player.STARTED
                    gameCanvas.player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Keeps soundEnabled and soundSetting in step: true goes with 1 and false goes with 0.
     */
    public static void setSoundEnabled(boolean enabled) {
        if (enabled) {
            GameCanvas.soundEnabled = true;
            GameCanvas.soundSetting = 1;
        } else {
            GameCanvas.soundEnabled = false;
            GameCanvas.soundSetting = 0;
        }
    }

    public static MIDlet getMidlet() {
        return instance;
    }
}
