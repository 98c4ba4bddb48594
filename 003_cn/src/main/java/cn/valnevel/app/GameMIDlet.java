/*
 * Entry point of the MIDlet. The constructor stores the instance and sets a 240×320 screen and
 * soft key codes in Table. startApp builds the GameScreen and one repaint thread on the first call
 * only. run then sleeps frameDelay milliseconds (50, about 20 repaints a second) before each
 * repaint, and counts frames only while GameScreen.state is 7, which pauseApp switches to 9.
 */
package cn.valnevel.app;

import vendor.Table;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	public static GameMIDlet instance = null;
	static short frameDelay = 50;
	private static int frameCount = 0;
	private static GameScreen canvas;
	private Thread gameThread;
	private static boolean started = false;

	public GameMIDlet() {
		instance = this;
		Table.screenWidth = 240;
		Table.screenHeight = 320;
		Table.softKeyCodes = new int[] { -6, -7 };
	}

	public void startApp() {
		if (!started) {
			started = true;
			canvas = new GameScreen(this);
			gameThread = new Thread(this);
			gameThread.start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
		if (GameScreen.state == 7) {
			GameScreen.setState((byte) 9);
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Leaves instance null, so getMidlet returns null from then on.
	 */
	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
		canvas = null;
	}

	public void run() {
		while (true) {
			try {
				if (GameScreen.state == 7) {
					frameCount++;
				}
				Thread.sleep(GameMIDlet.frameDelay);
				canvas.repaint();
			} catch (Exception e) {
			}
		}
	}

	public static void setSoundOn(boolean flag) {
		Sound.enabled = flag;
	}

	public static MIDlet getMidlet() {
		return instance;
	}
}
