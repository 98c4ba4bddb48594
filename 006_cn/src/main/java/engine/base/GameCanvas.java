/*
 * Full-screen canvas whose run loop, on its own thread, reads the key last stored by keyPressed.
 * It maps that key to an action code (98 for the right soft key, 99 for the left, otherwise
 * getGameAction), clears the key, repaints unless paused, and sleeps to fill a 100 ms frame. Input
 * callbacks only write static fields that the loop reads or clears, and hideNotify/showNotify
 * toggle the pause.
 */
package engine.base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import util.Util;

/**
 * 游戏图形画布类 该类包括以下基本的游戏功能 a) 刷新 b) 输入循环录采集和处理
 * 
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * These soft-key codes map to action 99 (-6) and action 98 (-7).
	 */
	private static int gameKeyCodeBack = -6;// 手机左功能
	private static int gameKeyCodeFire = -7; // 手机右功能键代码 <br>
	/**
	 * Frame period in milliseconds, so about ten frames per second.
	 */
	private static int deviceFPS = 100;
	public static short screenWidth;
	public static short screenHeight;
	/**
	 * Height before full-screen mode; sizeChanged follows new sizes only while screenHeight still
	 * equals it.
	 */
	private static short initHeight;
	private static boolean paused = false;// 是否暂停游戏 <br>
	private static long frameStart;// 游戏单次循环开始标志 <br>
	private static long frameElapsed;// 游戏单次循环耗时 <br>
	private static int frameCounter = 0; // 帧数计数器 <br>
	private static String label = null;

	private static int actionPending;
	private static boolean pointerDown;
	private static int pointerX;
	private static int pointerY;
	private static boolean dragging;
	private static int dragX;
	private static int dragY;
	private static int lastKey;
	private static int keyState;
	private static short repeatCount;

	public GameCanvas() {
		try {
			// The getGameAction results are discarded and any exception is ignored.
			getGameAction(gameKeyCodeBack);
		} catch (Exception exception) {
		}
		try {
			getGameAction(6);
		} catch (Exception exception1) {
		}
		initHeight = (short) getHeight();
		setFullScreenMode(true);
		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();
	}

	/**
	 * 游戏引擎的心跳 进行刷新, 输入 每隔100ms刷新一次画面
	 */
	public final void run() {

		for (;;) {
			frameCounter++;
			try {
				frameStart = System.currentTimeMillis();
				actionPending = 0;
				// Both keys are zeroed at the end of every iteration, so each keyPressed is
				// handled in the next iteration only.
				if (lastKey != keyState) {
					lastKey = keyState;
					actionPending = mapGameKey(keyState);
					repeatCount = 0;
				} else if (keyState != 0) {
					repeatCount++;
				} else {
					repeatCount = 0;
				}
				mapGameKey(keyState);
				mapKeyCode(keyState);
				if (actionPending != 0) {
					mapKeyCode(keyState);
				}
				lastKey = 0;
				keyState = 0;
				if (pointerDown) {
					pointerDown = false;
				}
				if (!paused) {
					repaint();
					serviceRepaints();
				}
				frameElapsed = System.currentTimeMillis() - frameStart;
				// The sleep fills the rest of the period; 30 ms of work means a 70 ms sleep.
				if (frameElapsed < (long) deviceFPS) {
					Util.sleep(deviceFPS - frameElapsed);
				}
				frameElapsed = System.currentTimeMillis() - frameStart;
			} catch (Exception e) {
			}
		}
	}

	protected final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		if (initHeight == screenHeight) {
			screenHeight = (short) h;
			screenWidth = (short) w;
		}
	}
	
	/**
	 * 绘制画面
	 * 
	 * @param g
	 */
	public final void paint(Graphics g) {
		// While hidden, nothing is drawn.
		if (paused) {
			return;
		}

		 
	}
	
	// ---------- 触屏&键盘操作 ---------- //

	public final void hideNotify() {
		// Pausing also stops repaint in run and drops any pending key.
		paused = true;
		lastKey = 0;
		keyState = 0;
	}

	public final void showNotify() {
		paused = false;
		lastKey = 0;
		keyState = 0;
	}

	public final void keyPressed(int code) {
		keyState = code;
	}

	/**
	 * Has the same mapping as mapGameKey: 0 for no key, 98 and 99 for the soft keys, otherwise the
	 * platform game action.
	 */
	private int mapKeyCode(int state) {
		int ctrl = 0;
		if (state == 0) {
			return ctrl;
		}
		if (state == gameKeyCodeFire) {
			ctrl = 98;
		} else if (state == gameKeyCodeBack) {
			ctrl = 99;
		} else {
			ctrl = getGameAction(state);
		}
		return ctrl;
	}

	public final void keyReleased(int code) {
		// A release clears state only for the key currently held, so releasing an older key does
		// not cancel a newer press.
		if (code == keyState) {
			keyState = 0;
			lastKey = 0;
		}
	}

	private int mapGameKey(int state) {
		int view = 0;
		if (state == 0) {
			return view;
		}
		if (state == gameKeyCodeFire) {
			view = 98;
		} else if (state == gameKeyCodeBack) {
			view = 99;
		} else {
			view = getGameAction(state);
		}
		return view;
	}

	public final void keyRepeated(int i) {
	}
	
	protected final void pointerPressed(int x, int y) {
		// The run loop also clears pointerDown after one iteration.
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}

	protected final void pointerReleased(int x, int y) {
		pointerDown = false;
		dragging = false;
	}

	protected final void pointerDragged(int x, int y) {
		if (!dragging) {
			dragging = true;
		}
		dragX = x;
		dragY = y;
	}

}
