/*
 * MIDlet lifecycle entry that creates one GameCanvas on the first start, shows it on every start,
 * and on destroy drops its references before reporting destruction.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import platform.Settings;

public class GunMidlet extends MIDlet
{
    private Display display;
    public static GunMidlet instance = null;
    private static GameCanvas gameCanvas = null;

    public GunMidlet() 
    {
        instance = this;
        display = Display.getDisplay(this);
        // Stores -6 and -7 as the soft key codes in the shared Settings before any canvas exists.
        Settings.softKeys = new int[]{-6, -7};
    }

    protected void startApp() 
    {
        // startApp also runs when resuming after a pause, so the canvas is built and started once
        // and afterwards only shown again.
        if (gameCanvas == null) 
        {
            gameCanvas = new GameCanvas(this);
            gameCanvas.start();
        }
        display.setCurrent(gameCanvas);
    }


    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    	gameCanvas = null;
    	display = null;
    	System.gc();
    	notifyDestroyed();
    }

    protected void pauseApp()
    {
    }
    
}
