/*
 * Starts the game by creating one MainGameCanvas, showing it and running it on its own thread.
 * Static instance and gameCanvas let other code reach the running app, and exitApp clears both.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    
    public static MainGameCanvas gameCanvas;
    
    private Thread gameThread;
    
    public GameMIDlet(){
    	instance = this;
    }
    
	protected void startApp() {
        // Only the first start builds the canvas and thread; a later start reuses the canvas,
        // calls its showNotify and re-shows the current screen.
        if( gameCanvas==null ){
			gameCanvas = new MainGameCanvas();
			Display.getDisplay(this).setCurrent(gameCanvas);
		}else{
			gameCanvas.showNotify();
		    Display.getDisplay(this).setCurrent(Display.getDisplay(this).getCurrent());
		}
		if( gameThread==null ){
			gameThread = new Thread( gameCanvas );
			gameThread.start();
		}
	}

	protected void destroyApp(boolean arg0) {   
	}
	
	protected void pauseApp() {
		gameCanvas.hideNotify();
	}

	public static void exitApp() {
		instance.destroyApp(true);
	    instance.notifyDestroyed();
	    instance = null;
	    gameCanvas = null;
	}
	
}
