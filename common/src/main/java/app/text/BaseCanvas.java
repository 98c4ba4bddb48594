package app.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas with a frame loop: each frame the game draws (drawScreen) into one
 * off-screen 240x320 image, which is then shown. Frames run on the display's event thread, in
 * turn with the key events, once GraphicsState.enabled is set, and not while the canvas is hidden.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	public static Graphics graphics;
	public static Graphics backBuffer;
	public static Graphics screenGraphics;
	/** Time of the last frame in ms (two names). */
	public static int deltaTime;
	public static int frameMillis;
	public static int screenHeight = 320;
	/**
	 * Target frame period: 50 ms gives about 20 frames a second.
	 */
	private static final int FRAME_MS = 50;

	private static Image screen;
	private static String profileName;
	private static long profileStart;
	private boolean hidden;
	private long lastFrame;

	public BaseCanvas(Object midlet, Object display) {
		setFullScreenMode(true);
		// All drawing goes to one 240 x 320 image; graphics, backBuffer and screenGraphics are the
		// same object.
		screen = Image.createImage(240, 320);
		graphics = backBuffer = screenGraphics = screen.getGraphics();
		KeyState.initKeyMaps();
		((Display) display).setCurrent(this);
		lastFrame = System.currentTimeMillis();
		Thread t = new Thread(this);
		// The frame thread starts last, after the static graphics and key maps exist.
		t.start();
	}

	public abstract void drawScreen();

	public abstract void resumeState();

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			// Sleeps what is left of the 50 ms, at least 1 ms; a 70 ms frame still sleeps 1 ms.
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
				// An interrupt ends the frame loop for good.
				return;
			}
		}
	}

	public void paint(Graphics g) {
		long now = System.currentTimeMillis();
		if (GraphicsState.enabled && !hidden) {
			// lastFrame is updated on every paint, even when no frame runs, so a disabled or
			// hidden spell does not produce one large delta.
			deltaTime = frameMillis = (int) (now - lastFrame);
			KeyState.update();
			try {
				drawScreen();
			} catch (RuntimeException e) {
				// A game exception is printed and the image still shown, so one bad frame does not
				// stop the loop.
				e.printStackTrace();
			}
		}
		lastFrame = now;
		// The image is drawn on every paint, so the last frame stays on screen while frames are
		// not running.
		g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void showNotify() {
		hidden = false;
		resumeState();
	}

	protected void hideNotify() {
		hidden = true;
	}

	/** Starts afresh after a break: keys held before it are dropped and the frame clock restarts. */
	public void returnToMenu() {
		KeyState.clearAll();
		lastFrame = System.currentTimeMillis();
	}

	protected void keyPressed(int keyCode) {
		KeyState.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KeyState.keyReleased(keyCode);
	}

	public static void drawString(String s, int x, int y, int anchor) {
		screenGraphics.drawString(s, x, y, anchor);
	}

	public static void beginProfile(String name) {
		profileName = name;
		profileStart = System.currentTimeMillis();
	}

	public static void endProfile() {
		Log.debug(profileName + ": " + (System.currentTimeMillis() - profileStart) + " ms");
	}
}
