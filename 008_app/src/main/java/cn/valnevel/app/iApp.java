package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet entry point. Creates GameCanvas and manages app lifecycle.
public class iApp extends MIDlet {
    public static GameCanvas gameView;  // single game canvas instance
    private static Display display;     // MIDP display
    public static iApp instance;        // singleton instance

    public iApp() {
        instance = this;
        gameView = new GameCanvas();
        display = Display.getDisplay(this);
    }

    // MIDlet lifecycle: start — set current displayable.
    protected void startApp() {
        display.setCurrent(gameView);
    }

    // MIDlet lifecycle: pause — nothing to do.
    protected void pauseApp() {}

    // MIDlet lifecycle: destroy — save settings and release resources.
    protected void destroyApp(boolean unconditional) {
        // Platform mode 3 skips saving the sound setting and closing the music.
        if (unconditional && GameCanvas.platformMode != 3) {
            GameCanvas.saveSoundSetting();
            gameView.closeMusic();
        }
    }

    // Quit the game cleanly.
    public static void quit() {
        if (GameCanvas.platformMode != 3) {
            GameCanvas.saveSoundSetting();
            gameView.closeMusic();
        }
        // quit does its own cleanup, so destroyApp(false) skips the duplicate save and close.
        instance.destroyApp(false);
        instance.notifyDestroyed();
        instance = null;
    }
}
