/*
 * Draws and drives the app through the static mode. paint draws the main menu, the party status,
 * the status with the pause menu over it, or a settings, help or about page, and keyPressed
 * handles the same modes. GraphicsUtil.keyToDirection first turns each key into a direction. Both
 * menus go through choose, which moves selectedId and sets chosenId on confirm; menuChosen or
 * pauseChosen then changes mode. run repaints about every 100 ms while GameMIDlet.instance is set,
 * and gameState must be loaded before game or pause mode is shown, because the status view reads
 * it.
 */
package cn.valnevel.app;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas: the main menu, the party status view, the pause menu and the pages they lead to.
 */
public class MainGameCanvas extends Canvas implements Runnable {
	/**
	 * Set by menuChosen from the starting data or the save, and null until a game starts.
	 */
	public static GameState gameState;
	public static int mode;
	public static Image[] iconImages;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int frameTick;
	public static boolean soundOn = true;

	static final int MODE_MENU = 0, MODE_GAME = 1, MODE_PAUSE = 2, MODE_SETTINGS = 4, MODE_HELP = 5, MODE_ABOUT = 6;

	private static final String[][] helpPages = {
		{"上下键选择菜单项", "确定键(左软键或中键)选择", "右软键返回"},
		{"游戏中按右软键暂停", "暂停菜单可保存游戏", "状态页上下键选择队员"}};
	private static final String[] aboutLines = {"队伍状态", "版本 1.0"};

	/**
	 * Replaced by a fresh MainMenu when the pause menu goes back to the main menu.
	 */
	private MainMenu mainMenu = new MainMenu();
	private PauseMenu pauseMenu;
	/** The mode that settings and help return to. */
	private int returnMode;
	/**
	 * Index of the help page being shown; openPage resets it to 0.
	 */
	private int page;

	public MainGameCanvas() {
		setFullScreenMode(true);
		iconImages = new Image[2];
		try {
			iconImages[0] = Image.createImage("/frozen.png");
			iconImages[1] = Image.createImage("/poison.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		// The loop ends once GameMIDlet.instance is null, and serviceRepaints waits for the paint
		// to finish before the sleep.
		while (GameMIDlet.instance != null) {
			frameTick++;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	public void showNotify() {
	}

	/** Play stops at the pause menu until the player goes back to the game. */
	public void hideNotify() {
		// Only game mode switches to pause; every other mode is left as it was.
		if (mode == MODE_GAME) {
			openPause();
		}
	}

	protected void paint(Graphics g) {
		GraphicsUtil.graphics = g;
		g.setFont(font);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		switch (mode) {
		case MODE_MENU:
			mainMenu.paint(g);
			break;
		case MODE_GAME:
			paintStatus(g);
			break;
		case MODE_PAUSE:
			paintStatus(g);
			pauseMenu.paint(g);
			break;
		case MODE_SETTINGS:
			paintPage(g, "游戏设置", new String[] {soundOn ? "声音:开" : "声音:关"});
			break;
		case MODE_HELP:
			paintPage(g, "游戏帮助 " + (page + 1) + "/" + helpPages.length, helpPages[page]);
			break;
		case MODE_ABOUT:
			paintPage(g, "游戏关于", aboutLines);
			break;
		}
	}

	/** The party: the chosen member's name in colour, then each member's level, HP and MP. */
	private void paintStatus(Graphics g) {
		GraphicsUtil.drawPanel(0, 0, 240, 28, true);
		GraphicsUtil.drawNameWithColor(8, 6);
		GraphicsUtil.drawThreeLines(0, 27, 240, 0xcc9933, 0x996600, 0);
		// The member count sits in charData at the index getState(53) gives. The chosen member is
		// 1-based, so member i is chosen when i + 1 equals it.
		int members = gameState.charData[GraphicsUtil.getState(53)];
		int chosen = GraphicsUtil.getState(52);
		for (int i = 0; i < members; i++) {
			// Rows are 74 pixels apart: member 0 at y 32, member 1 at 106.
			int y = 32 + i * 74;
			GraphicsUtil.drawPanel(0, y, 240, 70, false);
			GraphicsUtil.drawStats(i, 8, y, 0, y, 240, 70, true);
			// Bar length is 80 × current / maximum in whole numbers, so 45 of 90 HP gives 40
			// pixels.
			GraphicsUtil.drawBevel(150, y + 26, 84, 5, 80 * gameState.stats[i + 7] / gameState.stats[i + 126], 0xff0000, 0x800000);
			GraphicsUtil.drawBevel(150, y + 46, 84, 5, 80 * gameState.stats[i + 14] / gameState.stats[i + 133], 0x0000ff, 0x000080);
			if (i + 1 == chosen) {
				GraphicsUtil.drawArrow(222, y + 4, 2);
			}
		}
		GraphicsUtil.drawMoney(270);
		GraphicsUtil.drawStatusIcons();
	}

	private void paintPage(Graphics g, String title, String[] lines) {
		GraphicsUtil.drawPanel(10, 40, 220, 240, true);
		g.setColor(0xffff00);
		GraphicsUtil.drawString(title, 24, 52);
		g.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawString(lines[i], 24, 92 + i * 24);
		}
		GraphicsUtil.drawString("返回", 200, 300);
	}

	protected void keyPressed(int keyCode) {
		int d = GraphicsUtil.keyToDirection(keyCode);
		switch (mode) {
		case MODE_MENU:
			if (choose(mainMenu.getItems(), mainMenu, null, d)) {
				menuChosen(mainMenu.getChosen());
			}
			break;
		case MODE_GAME:
			if (d == 6) {
				openPause();
			} else if (d == 1 || d == 2) {
				int members = gameState.charData[GraphicsUtil.getState(53)];
				// The selection wraps: with 3 members, up from 1 gives 0 and becomes 3, and down
				// from 3 gives 4 and becomes 1.
				int chosen = GraphicsUtil.getState(52) + (d == 1 ? -1 : 1);
				GraphicsUtil.setState(52, chosen < 1 ? members : chosen > members ? 1 : chosen);
			}
			break;
		case MODE_PAUSE:
			if (d == 6) {
				mode = MODE_GAME;
			} else if (choose(pauseMenu.getItems(), null, pauseMenu, d)) {
				pauseChosen(pauseMenu.getChosen());
			}
			break;
		case MODE_SETTINGS:
			// Any of directions 1 to 4 toggles sound; 5 and above go back to the mode that opened
			// the page.
			if (d >= 1 && d <= 4) {
				soundOn = !soundOn;
			} else if (d >= 5) {
				mode = returnMode;
			}
			break;
		case MODE_HELP:
			if (d == 3 || d == 4) {
				// Adding length − 1 steps back with wraparound: with 2 pages, left from 0 gives 1
				// and right from 1 gives 0.
				page = (page + (d == 3 ? helpPages.length - 1 : 1)) % helpPages.length;
			} else if (d >= 5) {
				mode = returnMode;
			}
			break;
		case MODE_ABOUT:
			if (d >= 5) {
				mode = MODE_MENU;
			}
			break;
		}
	}

	/**
	 * Up and down move a menu's selectedId over its rows; 5 or 7 (-6 or -5) sets chosenId and
	 * returns true.
	 */
	private static boolean choose(int[][] items, MainMenu main, PauseMenu pause, int d) {
		// One of main and pause is expected to be non-null. The confirm directions mark the
		// current selection without moving it.
		int selected = main != null ? main.selectedId : pause.selectedId;
		if (d == 5 || d == 7) {
			if (main != null) {
				main.chosenId = selected;
			} else {
				pause.chosenId = selected;
			}
			return true;
		}
		if (d != 1 && d != 2) {
			return false;
		}
		int row = 0;
		// Each row's second element is an item id, and selected must be an id in items for this
		// scan to stop.
		while (items[row][1] != selected) {
			row++;
		}
		// With 5 rows, up from row 0 gives (0 + 4) % 5 = 4.
		row = (row + (d == 1 ? items.length - 1 : 1)) % items.length;
		if (main != null) {
			main.selectedId = items[row][1];
		} else {
			pause.selectedId = items[row][1];
		}
		return false;
	}

	private void menuChosen(int id) {
		switch (id) {
		case 1:
			try {
				// If the starting data cannot be read, the trace is printed and the mode stays on
				// the menu.
				gameState = GameState.newGame();
				mode = MODE_GAME;
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// With no save, load gives null and the main menu stays.
			GameState saved = GameState.load();
			if (saved != null) {
				gameState = saved;
				mode = MODE_GAME;
			}
			break;
		case 5:
			try {
				// A failure is printed and the mode does not change.
				GameMIDlet.instance.platformRequest(GameMIDlet.instance.getAppProperty("MIDlet-Info-URL"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			openPage(MODE_SETTINGS, MODE_MENU);
			break;
		case 6:
			openPage(MODE_HELP, MODE_MENU);
			break;
		case 8:
			mode = MODE_ABOUT;
			break;
		case 10:
			GameMIDlet.exitApp();
			break;
		}
	}

	private void pauseChosen(int id) {
		switch (id) {
		case 0:
			mode = MODE_GAME;
			break;
		case 1:
			gameState.save();
			mode = MODE_GAME;
			break;
		case 3:
			openPage(MODE_SETTINGS, MODE_PAUSE);
			break;
		case 4:
			openPage(MODE_HELP, MODE_PAUSE);
			break;
		case 5:
			mainMenu = new MainMenu();
			mode = MODE_MENU;
			break;
		}
	}

	private void openPause() {
		// A new PauseMenu is made each time, so the pause menu starts from its own initial
		// selection.
		pauseMenu = new PauseMenu();
		mode = MODE_PAUSE;
	}

	private void openPage(int pageMode, int from) {
		// returnMode is where settings and help go back to on directions 5 and above.
		page = 0;
		returnMode = from;
		mode = pageMode;
	}
}
