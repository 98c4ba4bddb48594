package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: shows the canvas and runs its loop. It also holds the trial credits and
 * the SMS purchase.
 */
public final class GameMIDlet extends MIDlet {
    public static MainCanvas canvas;
    /** Play credits left in the trial; 6 means bought, not counted. */
    public static int playCredits;
    /** 0 before the trial counts, 1 while it counts, 2 once the credits are used up. */
    public static int creditState;
    public static PayManager billing;
    /**
     * Set in the constructor, so getInstance works before startApp.
     */
    private static GameMIDlet instance;
    private boolean started;

    public GameMIDlet() {
        instance = this;
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    /**
     * startApp runs again after a pause. Only the first call builds billing and the canvas, with
     * billing first; later calls just show the canvas again.
     */
    protected void startApp() {
        if (!started) {
            started = true;
            billing = new PayManager();
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Sends the purchase SMS for MainCanvas.purchaseType and grants it only when the payment
     * went through: 1 points, 2 the tool shop, 3 the chosen level, 4 play past the trial.
     */
    public static void requestPurchase() {
        // Any result other than 0 means no payment: nothing is granted and nothing is saved.
        if (billing.pay((byte) MainCanvas.purchaseType) != 0) {
            return;
        }
        switch (MainCanvas.purchaseType) {
        case 1:
            MainCanvas.score += 1000;
            break;
        case 2:
            MainCanvas.shopUnlocked = true;
            break;
        case 3:
            // Unlocks the level after levelId.
            canvas.unlockLevel(MainCanvas.levelId + 1);
            break;
        case 4:
            playCredits = 6;
            creditState = 2;
            break;
        default:
            break;
        }
        // Saves after every successful payment, including purchase types that grant nothing.
        canvas.saveCountSMS();
    }
}
