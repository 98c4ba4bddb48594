/*
 * Runs a MIDP game's whole user interface as a state machine keyed on the screen field. paint
 * draws the current screen, and keyPressed and keyReleased move between screens or act on the
 * battle. run advances the match and the tutorial one frame at a time. During play, run updates
 * the player's BattleView and the AiOpponent, grants income on a tick counter, scrolls the view
 * and calls renderFrame to redraw the battlefield into backBuffer. paint then draws that buffer at
 * scrollX, with the selection cursor, the HUD and the scrolling hint text on top. Wins and the
 * sound choice are written to a record store, and the level screen reads the save to unlock a
 * fourth level.
 */
package cn.valnevel.app;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	public static GameCanvas instance;
	private LoadingThread gameThread;
	/**
	 * Once true, the run loop ends and calls GameMIDlet.exitApp.
	 */
	private boolean stopped = false;
	// 字体.
	// Font.
	private Font font;
	private int textColor = 0xf34fff;
	public int offsetX;
	/**
	 * Cleared when the tutorial is left with the left soft key.
	 */
	public boolean tutorialMode = false;
	// 教程步骤.
	public int stage = 0;
	/**
	 * Current screen, one of the constants at the end of the class; paint and keyPressed both
	 * switch on it, while run only acts on INTRO, RUNNING_MAP and STORY.
	 */
	public int screen;
	boolean threadStarted = false;
	/**
	 * Set when a match is left through the pause menu and cleared by showResult; it lets the
	 * menu's second item return to RUNNING_MAP instead of opening level select.
	 */
	private boolean canResume;
	public int loadingStep = 0;
	/**
	 * In tutorial stages 8 to 10 this acts as a timer: 0 means the # key has not yet been pressed
	 * at stage 9, and a positive value is the time of that press.
	 */
	private long lastActionTime;
	private Image faceImage;
	private Image bkImage;
	private Image levelImage;
	private Image backgroundImage;
	private Image headImage;
	private Image buttonImage;
	Image selectorImage;
	private Image tileImage;
	Image bgImage;
	private Image groundImage;

	private int menuIndex = 0;

	public static boolean soundOn;

	private String[] helpLines;

	private int helpPage;

	/**
	 * While true, the loading screen shows its prompt, and the next key press switches to
	 * RUNNING_MAP.
	 */
	boolean waitingForKey;

	/**
	 * Chosen level; showResult also uses it as the index of the character it marks in save record
	 * 1.
	 */
	int levelIndex = 0;

	/**
	 * Either 3 or 4, set by openLevelSelect; it bounds the level cursor and the rows drawn.
	 */
	private int levelCount;

	private int levelMenuY;

	private String[] levelNames = { "初级", "中级", "高级", "死亡级" };

	private static String menuItems[] = { "开始游戏", "继续游戏", "更多游戏", "选项设置",
			"帮助说明", "关于游戏", "退出游戏" };

	private String resultText;

	/**
	 * Counts down once per updateSplash call; the intro starts on the call that reads -900, which
	 * is the 1071st call from 170.
	 */
	int splashTimer = 170;

	public int frameDelay = 50;

	public int tickLength = 750;

	private int linesPerPage = 7;

	/**
	 * 750 / 50 = 15, so income is granted on every 16th frame, because the counter runs from 0 to
	 * 15 before it resets.
	 */
	public int ticksPerUpdate = tickLength / frameDelay;

	private Image cachedImage;

	Image backBuffer;

	private Image armyImage;

	private Graphics bufferGraphics;

	Image bottomBarImage;

	int scrollX = 0;

	int frameCount = 0;

	int selectedIndex;

	private int tickCounter;

	// 消息框.
	private int textStartY;

	/**
	 * textStartY and stringMinY are kept in half-pixels; paint divides them by this factor before
	 * drawing.
	 */
	private int textScale = 2;

	/**
	 * Lowest value textStartY scrolls to; the message is hidden only after it has reached this
	 * value and 8 seconds have passed.
	 */
	private int stringMinY;

	private boolean messageVisible = false;

	private String[] stringContent;

	private long stringTime;

	private int cursorX;

	private int cursorY;

	/**
	 * The cursor rectangle is copied from the selected building by refreshSelection and used as
	 * the clip for the selector image.
	 */
	private int cursorWidth = 22;

	private int cursorHeight;

	/**
	 * True selects from map.towers (changed with up and down); false selects from map.sortedTowers
	 * (changed with left and right). selectedIndex indexes whichever list this flag picks.
	 */
	private boolean selectedTowerList = true;

	private boolean scrolling = false;

	/**
	 * The 1 or 3 key held down; run moves scrollX by 4 pixels per frame for it until keyReleased
	 * clears scrolling.
	 */
	private int scrollKey = 0;

	public BattleView map;

	public AiOpponent sideMap;

	private Image resultImage;

	private Random random;

	private int animFrame;

	private int animTicks;

	// Queued units per type, spawned while below the unit cap.
	private static byte[] spawnQueue = new byte[7];

	private boolean introStarted = false;

	private Image htpImage;

	private int htpIndex = 0;

	/**
	 * Only acts when the loading screen is waiting; any key then starts the match view.
	 */
	private void executeWaitKey(int key) {
		if (waitingForKey) {
			screen = RUNNING_MAP;
			waitingForKey = false;
		}
	}

	/**
	 * Any key on the title face returns to the main menu through resetToMenu.
	 */
	private void executeAnyKey(int key) {
		if (screen == AnyKey) {
			resetToMenu();
		}
	}

	/**
	 * Starts the loading thread once the countdown passes -900, about 53 seconds at the 50 ms
	 * frame delay; introStarted keeps this from firing twice.
	 */
	private void updateSplash() {
		if (introStarted) {
			return;
		}
		if (this.splashTimer-- <= -900) {
			introStarted = true;
			startGameThread();
		}
	}

	/**
	 * Fire, the left soft key or 5 skips the wait and starts the loading thread at once.
	 */
	private void executeIntro(int keyCode) {
		if (introStarted) {
			return;
		}

		if (keyCode == KEY_FIRE || keyCode == KEY_SOFT1
				|| keyCode == Canvas.KEY_NUM5) {
			startGameThread();
		}
	}

	/**
	 * Copies the stored sound flag into soundOn; the settings screen edits this copy and writes it
	 * back only when confirmed.
	 */
	private void showsoundOn() {
		soundOn = GameMIDlet.soundEnabled;
		screen = SETTING;
	}

	/**
	 * Fills helpLines with the controls page for HELP or the credits for ABOUT; both screens draw
	 * from this same array.
	 */
	private void readhelpContents(boolean isFirstPage) {
		if (isFirstPage) {

			this.helpLines = new String[] {"操作说明:", "上下键:选择建筑物!", "左右键:选择兵种!",  "#键:进攻.","*键:后退.", 
					"1键:向左移动屏幕!", "3键:向右移动屏幕!", "0键:维修城堡!",
			"左软键确定,右软键返回"};
		} else {
			this.helpLines = new String[] { "示例游戏工作室",
					"演示团队", "客服电话：", "4000000000", "客服邮箱：",
					"service@studio.example" };
		}
	}

	/**
	 * Images that fail to load are left null by loadImage; the screen starts at SPLASH, and
	 * full-screen mode gives soft keys to keyPressed.
	 */
	public GameCanvas() {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		this.bkImage = loadImage("/png/bk.png");
		this.levelImage = loadImage("/png/level.png");
		this.backgroundImage = loadImage("/png/bakall.png");
		this.headImage = loadImage("/png/head.png");
		this.buttonImage = loadImage("/png/button.png");
		this.tileImage = loadImage("/png/tile.png");
		this.groundImage = loadImage("/png/1.png");

		instance = this;
		random = new Random();
		screen = SPLASH;

		lastActionTime = System.currentTimeMillis();

		setFullScreenMode(true);
	}

	/**
	 * Returns early when threadStarted is set; otherwise it creates and starts a new LoadingThread
	 * for this canvas.
	 */
	private void startGameThread() {
		if (threadStarted) {
			return;
		}
		gameThread = new LoadingThread(this);
		gameThread.start();
	}

	/**
	 * Draws only; the splash and fade cases also advance screen when ScreenManager reports that
	 * their animation has finished.
	 */
	public final void paint(Graphics g) {
		g.setFont(this.font);
		switch (screen) {
		case MENU_MESSAGEBOX_EXIT:
			ScreenManager.instance.drawExitConfirm(g);
			return;
		case QUIT_DIALOG:
		case PAUSE_MENU:
			ScreenManager.instance.drawQuitDialog(g);
			return;
		case SPLASH:
			if (ScreenManager.instance.animateSplash(g)) {
				screen = FADE_FLAT;
				return;
			}
			break;
		case FADE_FLAT:
			if (ScreenManager.instance.animateFade(g)) {
				screen = FADE_FACE;
				return;
			}
			break;
		// Creates the sound player and moves on to the "any key" screen in the same paint call.
		case FADE_FACE:
			// 转场.
			GameMIDlet.soundPlayer = new SoundPlayer();
			screen = AnyKey;
			return;
		case START:
			return;
		case AnyKey:
			// Loaded on demand and dropped again by resetToMenu so that it can be collected.
			if (this.faceImage == null) {
				this.faceImage = loadImage("/png/face.png");
			}
			g.drawImage(this.faceImage, ScreenManager.instance.width >> 1,
					ScreenManager.instance.height >> 1, Graphics.HCENTER
							| Graphics.VCENTER);
			ScreenManager.instance.drawCenteredText(g, "任意键开始游戏", 240, 320);
			return;
		case MAIN_MENU:
			g.setColor(0xfbf3dc);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawImage(backgroundImage, 0, 0, 0);
			// Each row is one font height plus 18 pixels below the last, starting at y = 20, with
			// a level plate behind the text.
			for (int i = 0; i < menuItems.length; i++) {
				// "更多游戏" is drawn in red.
				int borderColor = i == 2 ? 0xff0000 : 0x000000;
				int selectedColor = i == 2 ? 0xf00000 : 0xff00ff;
				g.drawImage(levelImage, (ScreenManager.instance.width - levelImage.getWidth()) / 2, 20 + (this.font.getHeight()+18) * i, Graphics.TOP
						| Graphics.LEFT);
				drawOutlinedText(g, menuItems[i], (ScreenManager.instance.width - this.font.stringWidth(menuItems[i])) / 2, 20 + (this.font.getHeight()+18) * i, borderColor, 0xFFFFFF);

				// The selected row is drawn a second time in place with its highlight border
				// color.
				if(menuIndex == i)
				{
					drawOutlinedText(g, menuItems[i], (ScreenManager.instance.width - this.font.stringWidth(menuItems[i])) / 2, 20 + (this.font.getHeight()+18) * i, selectedColor, 0xFFFFFF);

				}
			}

			break;
		case LEVEL_SELECTION:
		{
			g.setColor(0xfbf3dc);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawImage(bkImage, 14, 34, Graphics.TOP | Graphics.LEFT);
			g.drawImage(headImage, 75, 0, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0x000000);
			g.drawString("等级", 120, 2, Graphics.TOP | Graphics.HCENTER);

			// Rows are 32 pixels apart from levelMenuY; the selected row's name is blue.
			for (int i = 0; i < this.levelCount; i++) {
				g.drawImage(levelImage, 120, this.levelMenuY + 32 * i,
						Graphics.HCENTER | Graphics.VCENTER);

				if (levelIndex == i) {
					g.setColor(0x0000ff);
				} else {
					g.setColor(0x000000);
				}

				g.drawString(levelNames[i], 120, this.levelMenuY + 6 + 32 * i,
						Graphics.BASELINE | Graphics.HCENTER);
			}

			// With only three levels unlocked, the fourth row is still drawn, in grey, but the
			// cursor cannot reach it.
			if (levelCount != 4) {
				g.setGrayScale(0x7f);
				g.drawImage(levelImage, 120, this.levelMenuY + 32 * 3,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawString(levelNames[3], 120, this.levelMenuY + 5 + 32 * 3,
						Graphics.BASELINE | Graphics.HCENTER);
			}

			g.setColor(this.textColor);

			g.drawImage(this.buttonImage, 0, ScreenManager.instance.height
					- this.buttonImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(this.buttonImage, ScreenManager.instance.width
					- this.buttonImage.getWidth(),
					ScreenManager.instance.height - this.buttonImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);

			g.drawString("确定", 6, ScreenManager.instance.height - 3,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", ScreenManager.instance.width - 10,
					ScreenManager.instance.height - 3, Graphics.BOTTOM
							| Graphics.RIGHT);
		}
			return;
		case INTRO:
			return;
		case LOADING:
			// The sprite sheet holds two frames stacked 40 pixels apart.
			if (armyImage == null) {
				armyImage = loadImage("/png/army0/50.png");
			}
			g.setColor(0xfbf3dc);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.setGrayScale(0);
			if (waitingForKey) {
				g.drawString("按任意键继续!", 120, 120, Graphics.BASELINE
						| Graphics.HCENTER);
				return;
			}
			// animTicks counts 0, 1, 2, so the frame flips every third paint; animFrame % 2 moves
			// the sheet up by 0 or 40 pixels inside a 71×40 clip.
			if (animTicks++ > 1) {
				animTicks = 0;
				animFrame++;
			}
			g.setClip(50 + offsetX + 32, 110, 71, 40);
			g.drawImage(armyImage, 50 + offsetX + 32, 110 - animFrame % 2 * 40, 0);
			g.setClip(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawString("请稍候", 120, 160, Graphics.BASELINE | Graphics.HCENTER);
			return;
		case RUNNING_MAP:
			// The battlefield buffer is drawn shifted by scrollX, which run keeps between -200 and
			// 0.
			g.drawImage(backBuffer, scrollX, 0, 0);
			if (map != null) {
				map.paint(g);
			}

			// The selector image is clipped to the building's rectangle; the offset used depends
			// on which side the building lies and on whether it is 46 pixels tall.
			g.setClip(this.cursorX, this.cursorY, this.cursorWidth,
					this.cursorHeight);
			if (this.cursorX > 0) {
				g.drawImage(selectorImage, this.cursorX - 24, this.cursorY - 25,
						0);
			} else {
				if (this.cursorHeight == 46) {
					g.drawImage(selectorImage, this.cursorX, this.cursorY, 0);
				} else {
					g.drawImage(selectorImage, this.cursorX - 23, this.cursorY,
							0);
				}
			}

			g.setClip(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);

			// Paint bottom row.
			g.drawImage(this.bottomBarImage, 0, ScreenManager.instance.height
					- this.bottomBarImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);

			this.drawHud(g);

			// y = textStartY / 2 + height, so a one- or two-line message sits at height - 38. A
			// three-line one scrolls up from height - 20 to height - 57, one half-pixel per frame.
			if (messageVisible) {
				g.setColor(0xffffff);
				for (int i = 0; i < stringContent.length; i++) {
					g.drawString(stringContent[i], 35, this.textStartY / this.textScale
							+ ScreenManager.instance.height + i * 20, Graphics.TOP
							| Graphics.LEFT);
				}
				return;
			}
			break;
		case RESULT:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);

			g.drawImage(resultImage, 120, 160, Graphics.HCENTER
					| Graphics.VCENTER);

			g.setColor(0xffffff);
			g.drawString("退出", ScreenManager.instance.width
					- g.getFont().stringWidth("退出") - 5,
					ScreenManager.instance.height - g.getFont().getHeight() - 2,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(this.resultText, 120, 250, Graphics.TOP
					| Graphics.HCENTER);
			return;
		case PAUSED:
			return;
		case ABOUT:

			g.setColor(0xfbf3dc);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawImage(bkImage, 14, 34, Graphics.TOP | Graphics.LEFT);
			g.drawImage(headImage, 73, 0, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("关于", 120, 0, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);

			for (int i = 0; i < helpLines.length; i++) {
				g.drawString(helpLines[i], 120, 50 + i*25, Graphics.TOP | Graphics.HCENTER);

			}
			g.drawImage(buttonImage, 10, ScreenManager.instance.height - 22, 0);

			g.drawImage(buttonImage, ScreenManager.instance.width
					- buttonImage.getWidth() - 8,
					ScreenManager.instance.height - 22, 0);
			g.setColor(this.textColor);
			g.drawString("确定", 16, ScreenManager.instance.height - 3,
					Graphics.BOTTOM | Graphics.LEFT);

			g.drawString("返回", ScreenManager.instance.width - 16,
					ScreenManager.instance.height - 3, Graphics.BOTTOM
							| Graphics.RIGHT);
			return;

		case SETTING:
			g.setColor(0xfbf3dc);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawImage(bkImage, 14, 34, Graphics.TOP | Graphics.LEFT);
			g.drawImage(headImage, 75, 0, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("设置", 117, 0, Graphics.TOP | Graphics.HCENTER);

			g
					.drawString("声音:" + (soundOn ? "开" : "关"), 120, 160,
							Graphics.BASELINE | Graphics.HCENTER);

			g.drawImage(buttonImage, 8, ScreenManager.instance.height - 22, 0);

			g.drawImage(buttonImage, ScreenManager.instance.width
					- buttonImage.getWidth() - 8,
					ScreenManager.instance.height - 22, 0);
			g.setColor(this.textColor);
			g.drawString("确定", 16, ScreenManager.instance.height - 6,
					Graphics.BOTTOM | Graphics.LEFT);

			g.drawString("返回", ScreenManager.instance.width - 16,
					ScreenManager.instance.height - 6, Graphics.BOTTOM
							| Graphics.RIGHT);
			return;
		case HELP:
			g.setColor(0xfbf3dc);
			g.fillRect(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawImage(bkImage, 14, 34, Graphics.TOP | Graphics.LEFT);
			g.drawImage(headImage, 75, 0, Graphics.TOP
					| Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString("帮助", 120, 0, Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			// Seven lines per page: the nine controls lines give seven on page 0 and two on page
			// 1.
			int startPos = this.helpPage * this.linesPerPage;
			for (int i = 0; i < this.linesPerPage && startPos + i < helpLines.length; i++) {
				// Five-character lines are headings.
				if (helpLines[startPos + i].length() == 5) {
					g.setColor(0x0000ff);
				} else {
					g.setColor(0xffffff);
				}
				g.drawString(helpLines[startPos + i], 120, 70 + i * 20,
						Graphics.BASELINE | Graphics.HCENTER);
			}
			g.drawImage(this.buttonImage, 10, ScreenManager.instance.height - 22,
					0);
			g.drawImage(buttonImage, ScreenManager.instance.width
					- buttonImage.getWidth() - 8,
					ScreenManager.instance.height - 22, 0);

			g.setColor(this.textColor);
			g.drawString("确定", 16, ScreenManager.instance.height - 3,
					Graphics.BOTTOM | Graphics.LEFT);

			g.drawString((this.helpPage + 1) + "/2", 224,
					ScreenManager.instance.height - 3, Graphics.BOTTOM
							| Graphics.RIGHT);
			return;
		case STORY:
			g.drawImage(backBuffer, scrollX, 0, 0);
			if (map != null) {
				map.paint(g);
			}

			g.setClip(this.cursorX, this.cursorY, this.cursorWidth,
					this.cursorHeight);
			if (this.cursorX > 0) {
				g.drawImage(selectorImage, this.cursorX - 24, this.cursorY - 25,
						0);
			} else {
				if (this.cursorHeight == 46) {
					g.drawImage(selectorImage, this.cursorX, this.cursorY, 0);
				} else {
					g.drawImage(selectorImage, this.cursorX - 23, this.cursorY,
							0);
				}
			}

			g.setClip(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			// In the tutorial the bottom bar is placed at a fixed y of 230 rather than being
			// aligned to the screen height.
			g.drawImage(bottomBarImage, 0, 230, 0);

			this.drawHud(g);

			// The clip keeps the scrolling hint inside the bar's text area, 205×45 pixels at (32,
			// 255).
			if (messageVisible) {
				g.setColor(0xffffff);
				g.setClip(32, 255, 205, 45);
				for (int i = 0; i < stringContent.length; i++) {
					g.drawString(stringContent[i], 35, this.textStartY / this.textScale + 300 + i * 19,
							Graphics.TOP | Graphics.LEFT);
				}
			}

			g.setClip(0, 0, ScreenManager.instance.width,
					ScreenManager.instance.height);
			// Each stage draws its own overlay image at its own position; the image is clipped to
			// the top 240×208 area.
			if (stage == 0) {
				drawTutorial(g, 30, 0, stage);
			} else if (stage == 1) {
				drawTutorial(g, 30, 0, stage);
			} else if (stage == 2) {
				drawTutorial(g, 40, 0, stage);
			} else if (stage == 3) {
				drawTutorial(g, 30, 0, stage);
			} else if (stage == 4) {
				drawTutorial(g, 30, 15, stage);
			} else if (stage == 5) {
				drawTutorial(g, 38, 84, stage);
			} else if (stage == 6) {
				drawTutorial(g, 38, 84, stage);
			} else if (stage == 7) {
				drawTutorial(g, 30, 25, stage);
			} else if (stage == 8) {
				drawTutorial(g, 30, 25, stage);
				// Reaching stage 8 clears the timer so that stage 9's overlay shows until # is
				// pressed.
				lastActionTime = 0;
			} else if (stage == 9 && lastActionTime == 0) {
				drawTutorial(g, 30, 25, stage);
			} else if (stage == 10) {
				drawTutorial(g, 30, 25, stage);
			} else if (stage == 11) {
				drawTutorial(g, 28, 25, stage);
			} else if (stage == 12) {
				drawTutorial(g, 38, 84, stage);
			}

			break;
		}
	}

	/**
	 * Reloads the overlay only when the stage number changes or no image is held, so each image is
	 * read once per stage.
	 */
	private void drawTutorial(Graphics g, int x, int y, int filename) {
		if(htpIndex != filename || htpImage == null){
		htpImage = loadImage("/htp/" + filename + ".png");
		htpIndex = filename;}

						g.setClip(0, 0, 240, 208);

						g.drawImage(htpImage , x, y, Graphics.TOP
								| Graphics.LEFT);
	}

	/**
	 * Four levels are shown only when save record 1 reads "111", that is when showResult has
	 * marked all three first levels as won.
	 */
	private void openLevelSelect() {
		levelCount = 3;
		if (GameMIDlet.instance.saveStore.readSave().equals("111")) {
			levelCount = 4;
		}
		screen = LEVEL_SELECTION;
		this.levelMenuY = 32 + 24 + 10;
	}

	/**
	 * Runs one frame per pass: it updates game state for the current screen, repaints
	 * synchronously, then sleeps out the rest of frameDelay.
	 */
	public final void run() {
		while (!stopped) {
			long startTime = System.currentTimeMillis();

			switch (screen) {
			case INTRO:
				if (!introStarted) {
					updateSplash();
				}
				break;
			case RUNNING_MAP:
				frameCount++;

				if (this.map != null) {
					this.map.updateTowers();
				}

				if (this.sideMap != null) {
					this.sideMap.update();
					this.sideMap.updateTowers();
				}

				if (messageVisible) {
					this.textStartY--;
					if (this.textStartY <= this.stringMinY) {
						this.textStartY = this.stringMinY;
					}

					if (System.currentTimeMillis() - this.stringTime >= 8000
							&& this.textStartY == this.stringMinY) {
						messageVisible = false;
						stringContent = null;
					}
				} else {
					// roll is 1..100, so each of the five hints has a 10% chance per frame and no
					// hint is shown the other 50% of the time.
					int roll = Math.abs(random.nextInt() % 100) + 1;
					if (roll <= 10) {
						this.showMessage("上下键:选择建造建筑物!");
					} else if (roll > 10 && roll <= 20) {
						this
								.showMessage("左右键:选择建造兵种!");
					} else if (roll > 20 && roll <= 30) {
						this.showMessage("1键:向左移动地图! 3键:向右移动地图!");
					} else if (roll > 30 && roll <= 40) {
						this.showMessage("*键:后退! #:进攻!");
					} else if (roll > 40 && roll <= 50) {
						this.showMessage("0键:维修城堡!");
					}
				}

				// 刷兵.
				if (this.tickCounter++ >= this.ticksPerUpdate) {
					// Fires every 16th frame (see ticksPerUpdate) and gives income to both sides.
					this.tickCounter = 0;
					if (this.map != null) {
						this.map.addIncome();
					}
					if (this.sideMap != null) {
						this.sideMap.addIncome();
					}
				}

				// 移动地图
				if (this.scrolling) {
					// Key 1 moves the view toward the left end of the field and key 3 toward the
					// right, at 4 pixels per frame.
					if (this.scrollKey == Canvas.KEY_NUM1) {
						scrollX += 4;
					} else if (this.scrollKey == Canvas.KEY_NUM3) {
						scrollX -= 4;
					}
					// The field is 5 × 88 = 440 pixels wide; scrollX stays within [-200, 0] so the
					// view cannot leave it.
					if (scrollX < -200) {
						scrollX = -200;
					}
					if (scrollX > 0) {
						scrollX = 0;
					}
				}

				// A runtime error while drawing the buffer is logged, and the loop keeps running.
				try {
					renderFrame();
				} catch (RuntimeException e) {
					System.out.println("System RunError:" + e.toString());
				}
				break;
			case STORY:
				frameCount++;

				if (this.map != null) {
					this.map.updateTowers();
				}

				if (messageVisible) {
					this.textStartY--;
					if (this.textStartY <= this.stringMinY) {
						this.textStartY = this.stringMinY;
					}

					if (System.currentTimeMillis() - this.stringTime >= 8000
							&& this.textStartY == this.stringMinY) {
						messageVisible = false;
						stringContent = null;
					}
				}

				// 刷兵.
				if (this.tickCounter++ >= this.ticksPerUpdate) {
					this.tickCounter = 0;
					if (this.map != null) {
						this.map.addIncome();
					}

					// Checked only on income ticks: two seconds after # at stage 9, the tutorial
					// moves on to stage 10.
					if (this.stage == 9 && lastActionTime > 0
							&& System.currentTimeMillis() - lastActionTime > 2000) {
						lastActionTime = 0;
						this.stage = 10;
					}
				}

				// 移动地图
				if (this.scrolling) {
					if (this.scrollKey == Canvas.KEY_NUM1) {
						scrollX += 4;
					} else if (this.scrollKey == Canvas.KEY_NUM3) {
						scrollX -= 4;
					}
					if (scrollX < -200) {
						scrollX = -200;
					}
					if (scrollX > 0) {
						scrollX = 0;
					}
				}

				try {
					renderFrame();
				} catch (RuntimeException e) {
					System.out.println("System RunError:" + e.toString());
				}
				break;
			}
			this.repaint();
			this.serviceRepaints();
			long endTime = System.currentTimeMillis();
			// Next frame.
			long elapsed = endTime - startTime;
			try {

				// When a frame takes longer than frameDelay, the thread only yields, so frames run
				// back to back.
				if (this.frameDelay > elapsed) {
					Thread.sleep(this.frameDelay - elapsed);
				} else {
					Thread.yield();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.gc();
		}
		// Reached only after stopped is set, by the exit confirmation or by the menu's third item.
		GameMIDlet.exitApp();
	}

	/**
	 * Drops the face and result images for collection and clears introStarted so the intro can
	 * start again later.
	 */
	private void resetToMenu() {
		screen = MAIN_MENU;
		faceImage = null;
		this.resultImage = null;
		introStarted = false;
	}

	/**
	 * With flag true, the menu cursor lands on the continue item and continuing is allowed.
	 */
	private void resetToMenuWithFlag(boolean flag) {
		screen = MAIN_MENU;
		faceImage = null;
		this.resultImage = null;
		introStarted = false;
		if (flag) {
			menuIndex = 1;
			canResume = true;
		}
	}

	/**
	 * Returns null after logging when the resource cannot be read; callers then draw nothing for
	 * it or fail on first use.
	 */
	public static Image loadImage(String fileName) {

		try {
			return Image.createImage(fileName);
		} catch (IOException e) {
			System.out.println("Load Image error!" + fileName);
		}
		return null;
	}

	/**
	 * Releasing 3 at stage 5 or 1 at stage 6 counts as the tutorial's scroll steps; any release of
	 * 1 or 3 stops scrolling.
	 */
	public final void keyReleased(int key) {
		switch (key) {

		case KEY_NUM1:
		case KEY_NUM3:
			if (key == KEY_NUM3 && stage == 5) {
				stage = 6;
			} else if (key == KEY_NUM1 && stage == 6) {
				stage = 7;
			}

			scrolling = false;
			break;
		}

	}

	/**
	 * Dispatches on the current screen first, then on the key.
	 */
	public final void keyPressed(int keyCode) {

		switch (this.screen) {
		case MENU_MESSAGEBOX_EXIT:
			// A non-zero answer from the exit dialog ends the loop and exits the app.
			if (ScreenManager.instance.handleExitKey(GameMIDlet.midlet(),
					keyCode) != 0) {
				stopped = true;
				GameMIDlet.exitApp();
			}
			break;
		case QUIT_DIALOG:
			if (keyCode == KEY_SOFT1 || keyCode == KEY_SOFT2) {
				// Only the soft keys close the quit dialog: answer 2 goes to the exit
				// confirmation, and any other answer goes back to the menu.
				if (ScreenManager.instance.handleMenuKey(keyCode) == 2) {
					screen = MENU_MESSAGEBOX_EXIT;
				} else {
					screen = MAIN_MENU;
				}
			}
			break;
		case SPLASH:
			if (ScreenManager.instance.handleSplashKey(keyCode)) {
				screen = FADE_FLAT;
			}
			break;
		case START:
			break;
		case AnyKey:
			executeAnyKey(keyCode);
			break;
		case MAIN_MENU:
			switch (keyCode) {
			case KEY_NUM2:
			case KEY_UP:
			case KEY_LEFT:
				// The cursor wraps around the seven items, 0 to 6.
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 6;
				}
				break;
			case KEY_NUM8:
			case KEY_DOWN:
			case KEY_RIGHT:
				menuIndex++;
				if (menuIndex > 6) {
					menuIndex = 0;
				}
				break;
			case KEY_FIRE:
			case KEY_SOFT1:
			case Canvas.KEY_NUM5:
				switch (menuIndex) {
				case 0:
					openLevelSelect();
					// A new game empties the spawn queue left from any previous match.
					spawnQueue = new byte[7];
					break;
				case 1:
					// Continuing resumes the existing map only when canResume is set.
					if (canResume) {
						screen = RUNNING_MAP;
					} else {
						openLevelSelect();
					}
					break;
				case 2:
					try {
						GameMIDlet.midlet().platformRequest(
								"http://portal.example/gamecms/go/jpgd");
						// stopped is set whether or not the platform request throws, so the app
						// exits in both cases.
						stopped = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					stopped = true;
					break;
				case 3:
					this.showsoundOn();
					break;
				case 4:
					readhelpContents(true);
					this.helpPage = 0;
					screen = HELP;
					break;
				case 5:
					readhelpContents(false);
					this.helpPage = 0;
					screen = ABOUT;
					break;

				case 6:
					screen = QUIT_DIALOG;
					break;
				}
				break;
			}
			break;
		case LEVEL_SELECTION:
			switch (keyCode) {
			case KEY_NUM2:
			case KEY_UP:
				levelIndex--;
				if (levelIndex < 0) {
					// Wraps within the unlocked levels, so with levelCount 3, moving up from 0
					// lands on 2.
					levelIndex = this.levelCount - 1;
				}
				break;
			case KEY_NUM8:
			case KEY_DOWN:
				levelIndex++;
				if (levelIndex > (this.levelCount - 1)) {
					levelIndex = 0;
				}
				break;
			case KEY_FIRE:
			case KEY_SOFT1:
			case Canvas.KEY_NUM5:
				// The match is set up by the loading thread.
				startGameThread();
				break;

			case KEY_SOFT2:
				resetToMenu();
				levelIndex = 0;
				break;
			}
			break;
		case INTRO:
			executeIntro(keyCode);
			break;
		case LOADING:
			executeWaitKey(keyCode);
			break;
		case RUNNING_MAP:
			switch (keyCode) {
			case KEY_SOFT2:
				screen = PAUSE_MENU;
				break;
			case KEY_SOFT1:
			case Canvas.KEY_NUM5:
			case KEY_FIRE:
				Building building;
				// Starts building whatever is selected in the list that selectedTowerList chooses.
				if (selectedTowerList) {
					building = (Building) map.towers.elementAt(selectedIndex);
				} else {
					building = (Building) map.sortedTowers.elementAt(selectedIndex);
				}
				if (building != null) {
					building.startBuilding();
				}
				break;
			case Canvas.KEY_NUM6:
			case KEY_RIGHT:
				// The first press moves from the tower list to index 0 of the sorted list; later
				// presses wrap forward within it.
				if (this.map.sortedTowers.size() > 0) {
					if (selectedTowerList) {
						selectedTowerList = false;
						selectedIndex = 0;
					} else {
						selectedTowerList = false;
						selectedIndex++;
						if (selectedIndex >= this.map.sortedTowers.size()) {
							selectedIndex = 0;
						}
					}

					this.refreshSelection();
				}
				break;

			case Canvas.KEY_NUM4:
			case KEY_LEFT:
				if (this.map.sortedTowers.size() > 0) {
					if (selectedTowerList) {
						selectedTowerList = false;
						selectedIndex = 0;
					} else {
						selectedTowerList = false;
						// Moving left past index 0 returns to the top of the tower list instead of
						// wrapping.
						selectedIndex--;
						if (selectedIndex < 0) {
							selectedTowerList = true;
							selectedIndex = 0;
						}
					}

					this.refreshSelection();
				}
				break;

			case Canvas.KEY_NUM8:
			case KEY_DOWN:
				// The first press moves to index 0 of the tower list; later presses wrap forward
				// within it.
				if (!selectedTowerList) {
					selectedTowerList = true;
					selectedIndex = 0;
				} else {
					selectedTowerList = true;
					selectedIndex++;
					if (selectedIndex >= this.map.towers.size()) {
						selectedIndex = 0;
					}
				}

				this.refreshSelection();

				break;
			case Canvas.KEY_NUM2:
			case KEY_UP:
				if (!selectedTowerList) {
					selectedTowerList = true;
					selectedIndex = 0;
				} else {
					selectedTowerList = true;
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = this.map.towers.size() - 1;
					}
				}

				this.refreshSelection();

				break;

			// 手机拖动.
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM3:
				this.scrolling = true;
				this.scrollKey = keyCode;
				break;
			case KEY_STAR:
				// Star, 0 and # act on the whole map: resetTargets, startRepair and
				// advanceMonsters.
				map.resetTargets();
				break;
			case KEY_NUM0:
				map.startRepair();
				break;
			case KEY_POUND:
				map.advanceMonsters();
				break;
			}

			break;
		case RESULT:
			if (keyCode == KEY_SOFT2) {
				// Drops both battle models so their memory can be collected before the menu shows.
				this.map = null;
				this.sideMap = null;

				System.gc();
				resetToMenu();
			}
			break;
		case PAUSED:
			break;
		case ABOUT:
			switch (keyCode) {
			case KEY_NUM5:
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_SOFT2:
				resetToMenu();
				break;
			}
			break;
		case SETTING:
			switch (keyCode) {
			case KEY_UP:
			case KEY_DOWN:
			case KEY_LEFT:
			case KEY_RIGHT:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM4:
				// Any direction key toggles the value shown on screen; nothing is stored yet.
				soundOn = !soundOn;
				break;
			case Canvas.KEY_NUM5:
			case KEY_SOFT1:
			case KEY_FIRE:
				// Confirming stores the choice and writes "t" or "f" to record 2; any store error
				// is ignored.
				GameMIDlet.soundEnabled = soundOn;
				String soundFlag = "";
				if (GameMIDlet.soundEnabled) {
					soundFlag = "t";
				} else {
					soundFlag = "f";
				}

				SaveStore r = GameMIDlet.instance.saveStore;
				try {
					r.recordStore = RecordStore.openRecordStore("Imperial",
							false);

					byte[] data = soundFlag.getBytes();
					r.recordStore.setRecord(2, data, 0,
							data.length);
					r.recordStore.closeRecordStore();

				} catch (Exception e) {

				}

				resetToMenu();
				break;
			case KEY_SOFT2:
				// Back leaves soundOn changed but does not store it; the next visit reloads it
				// from GameMIDlet.soundEnabled.
				resetToMenu();
				break;
			}
			break;
		case HELP:

			switch (keyCode) {
			case KEY_NUM5:
			case KEY_SOFT1:
			case KEY_FIRE:
				resetToMenu();
				break;

			case KEY_NUM8:
			case KEY_DOWN:
				// helpPage is kept at 0 or 1, the two pages of the help text.
				helpPage++;

				if (helpPage > 0) {
					helpPage = 1;
					break;
				}

				break;

			case KEY_NUM2:
			case KEY_UP:
				helpPage--;
				if (helpPage <= 0) {
					helpPage = 0;
					break;
				}

				break;
			}

			break;
		case STORY:
			switch (keyCode) {
			case KEY_SOFT1:
				tutorialMode = false;
				resetToMenu();
				break;
			case Canvas.KEY_NUM5:
			case KEY_FIRE:

				int scriptTowerId = 0;

				// Fire at stage 0 moves to stage 1 and goes on to build; at stages 2 and 7 it only
				// advances the step.
				if(stage == 0)
				{
					stage = 1;
				}else if(stage == 2)
				{
					stage = 3;
					break;
				}else if(stage == 7)
				{
					stage = 8;
					break;
				}

				Building building;
				if (selectedTowerList) {
					building = (Building) map.towers.elementAt(selectedIndex);
				} else {
					building = (Building) map.sortedTowers.elementAt(selectedIndex);
				}
				if (building != null) {
					scriptTowerId = building.startBuilding();
				}

				// Building id 6 from the tower list moves stage 3 to 4; id 6 from the sorted list
				// moves stage 4 to 5.
				if (this.stage == 3) {
					if (selectedTowerList && scriptTowerId == 6) {
						stage = 4;
					}
				}else if(this.stage == 4){
					if (!selectedTowerList && scriptTowerId == 6) {
							stage = 5;
						}
				}

				break;
			case Canvas.KEY_NUM6:
			case KEY_RIGHT:
				// Left and right are ignored before stage 4, and up and down before stage 3.
				if (this.stage < 4) {
					return;
				}

				if (this.map.sortedTowers.size() > 0) {
					if (selectedTowerList) {
						selectedTowerList = false;
						selectedIndex = 0;
					} else {
						selectedTowerList = false;
						selectedIndex++;
						if (selectedIndex >= this.map.sortedTowers.size()) {
							selectedIndex = 0;
						}
					}

					this.refreshSelection();
				}
				break;
			case Canvas.KEY_NUM4:
			case KEY_LEFT:
				if (this.stage < 4) {
					return;
				}

				if (this.map.sortedTowers.size() > 0) {
					if (selectedTowerList) {
						selectedTowerList = false;
						selectedIndex = 0;
					} else {
						selectedTowerList = false;
						selectedIndex--;
						if (selectedIndex < 0) {
							// Unlike the match view, moving left in the tutorial wraps to the end
							// of the sorted list.
							selectedIndex = this.map.sortedTowers.size() - 1;
						}
					}

					this.refreshSelection();
				}

				break;
			case Canvas.KEY_NUM8:
			case KEY_DOWN:
				if (this.stage < 3) {
					return;
				}

				if (!selectedTowerList) {
					selectedTowerList = true;
					selectedIndex = 0;
				} else {
					selectedTowerList = true;
					selectedIndex++;
					if (selectedIndex >= this.map.towers.size()) {
						selectedIndex = 0;
					}
				}

				this.refreshSelection();

				break;
			case Canvas.KEY_NUM2:
			case KEY_UP:
				if (stage < 3) {
					return;
				}

				if (!selectedTowerList) {
					selectedTowerList = true;
					selectedIndex = 0;
				} else {
					selectedTowerList = true;
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = this.map.towers.size() - 1;
					}
				}

				this.refreshSelection();

				break;
			// 手机拖动.
			case Canvas.KEY_NUM3:
				// Scrolling right is allowed from stage 5 and scrolling left from stage 6,
				// matching the scroll steps checked in keyReleased.
				if (this.stage < 5) {
					return;
				}

				this.scrolling = true;
				this.scrollKey = keyCode;
				break;
			// 手机拖动.
			case Canvas.KEY_NUM1:
				if (this.stage < 6) {
					return;
				}

				this.scrolling = true;
				this.scrollKey = keyCode;
				break;

			case KEY_STAR:
				if (this.stage < 10) {
					return;
				}
				// Star is accepted from stage 10; the first press moves stage 10 to 11.
				if (stage == 10) {
					stage = 11;
				}
				map.resetTargets();
				break;
			case KEY_NUM0:
				map.startRepair();
				break;
			case KEY_POUND:
				if (this.stage < 9) {
					return;
				}
				// # is accepted from stage 9; pressing it at stage 9 starts the two-second timer
				// checked in run.
				if (stage == 9) {
					lastActionTime = System.currentTimeMillis();
				}
				map.advanceMonsters();
				break;
			}
			break;
		case DIE_MAINMENU:
			switch (keyCode) {
			case KEY_SOFT1:
			case KEY_FIRE:
				// The left soft key or fire moves to SLEEPING, and the right soft key returns to
				// the menu with continuing allowed.
				this.screen = SLEEPING;
				break;
			case KEY_SOFT2:
				this.resetToMenuWithFlag(true);
				break;
			}
			break;
		case SLEEPING:
			break;
		case PAUSE_MENU:
			// The left soft key leaves for the menu with continuing allowed; the right soft key
			// resumes the match.
			if (keyCode == KEY_SOFT1) {
				this.resetToMenuWithFlag(true);
			} else if (keyCode == KEY_SOFT2) {
				screen = RUNNING_MAP;
			}
			break;
		}

	}

	/**
	 * Moves the cursor onto the selected building's rectangle and shows its description as the
	 * scrolling hint.
	 */
	public final void refreshSelection() {
		Building building;
		if (selectedTowerList) {
			building = (Building) map.towers.elementAt(selectedIndex);
		} else {
			building = (Building) map.sortedTowers.elementAt(selectedIndex);
		}
		if (building != null) {
			this.cursorX = building.px;
			this.cursorY = building.py;
			this.cursorWidth = building.width;
			this.cursorHeight = building.height;

			showMessage(building.description);
		}
	}

	/**
	 * 绘制界面HUD。
	 * 
	 * @param g
	 *            the graphics.
	 */
	private void drawHud(Graphics g) {
		// Draws gold and the unit count as alive/cap, 70 pixels above the bottom, only while a map
		// exists.
		g.setColor(0xFFFFFF);
		if(map != null){
		g.drawString(String.valueOf(map.gold)+"", 48,
				ScreenManager.instance.height - 70, Graphics.TOP | Graphics.LEFT);

		g.drawString(map.aliveCount + "/" + map.unitCap, 88,
				ScreenManager.instance.height - 70, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Four copies offset by one pixel in the border color, with the text drawn on top, give a
	 * one-pixel outline.
	 */
	private static void drawOutlinedText(Graphics g, String s, int x, int y, int borderColor, int frontColor){
		g.setColor(borderColor);
		  g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);  
		  g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);  
		  g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);  
		  g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		  g.setColor(frontColor);
		  g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Synchronized on the canvas; it repaints the whole 440-pixel field into backBuffer, then lets
	 * each side draw and move its soldiers against the other.
	 */
	private synchronized void renderFrame() {
		bufferGraphics = backBuffer.getGraphics();
		// Five 88-pixel columns each stack three layers: a background at y 0, tiles at y 45 and
		// ground at y 135.
		for (int i = 0; i < 5; i++) {
			bufferGraphics.drawImage(bgImage, i * 88, 0, 0);
			bufferGraphics.drawImage(tileImage, i * 88, 45, 0);
			bufferGraphics.drawImage(groundImage, i * 88, 135, 0);
		}
		bufferGraphics.setClip(0, 0, 440, 320);
		if (map != null) {
			map.paintBattle(bufferGraphics, sideMap);
			map.updateSoldiers(bufferGraphics, sideMap);
			// Spawn one queued unit per frame while below the cap.
			if (map.aliveCount < map.unitCap) {
				for (int i = 0; i < spawnQueue.length; i++) {
					// Queued units of type 3 wait while the map has a knight, and type 6 while it
					// has a shield; at most one unit spawns per frame.
					if (spawnQueue[i] > 0 && (i != 3 || !map.hasKnight)
							&& (i != 6 || !map.hasShield)) {
						map.spawn(i, map);
						map.aliveCount++;
						spawnQueue[i]--;
						break;
					}
				}
			}
		}
		if (sideMap != null) {
			sideMap.paintBattle(bufferGraphics, map);
			sideMap.updateSoldiers(bufferGraphics, map);
		}
	}

	/**
	 * Wraps text into lines no wider than 200 pixels, then sets up the scroll range that run and
	 * paint use.
	 */
	public final void showMessage(String text) {
		Vector lines = new Vector();
		StringBuffer buffer = new StringBuffer();
		// Wrap the text at 200 pixels.
		for (int i = 0; i < text.length(); i++) {
			// Breaks before a character that would push the line past 200 pixels, so that
			// character starts the next line.
			if (this.font.stringWidth(buffer.toString() + text.charAt(i)) > 200) {
				lines.addElement(buffer.toString());
				buffer.delete(0, buffer.toString().length());
				buffer.append(text.charAt(i));
			} else {
				buffer.append(text.charAt(i));
			}
		}
		lines.addElement(buffer.toString());
		this.stringContent = new String[lines.size()];
		lines.copyInto(this.stringContent);
		textStartY = 0;
		// Three or more lines scroll from -40 down to -(lines × 38); for example, 3 lines give
		// -114, about 74 frames of scrolling. Shorter messages start at the minimum, -76, and stay
		// still.
		if (stringContent.length > 2) {
			textStartY = -40;
			stringMinY = -stringContent.length * 19 * textScale;
		} else {
			textStartY = -38 * textScale;
			stringMinY = textStartY;
		}
		messageVisible = true;
		stringTime = System.currentTimeMillis();
	}

	/**
	 * result 0 counts as a win and anything else as a loss; the image file name ends with the
	 * result number.
	 */
	public final void showResult(int result) {
		resultText = result == 0 ? "胜利!" : "失败!";
		resultImage = loadImage("/png/gameOver" + result + ".png");
		screen = RESULT;
		System.gc();
		// A finished match cannot be continued from the menu.
		canResume = false;
		if (result == 0) {
			SaveStore store = GameMIDlet.instance.saveStore;
			try {
				StringBuffer buffer = new StringBuffer();
				store.recordStore = RecordStore.openRecordStore("Imperial", false);
				buffer.append(new String(store.recordStore.getRecord(1)));
				// A win sets the chosen level's character of record 1 to '1'. Any failure with the
				// store is silently ignored, and the result screen still shows.
				buffer.setCharAt(levelIndex, '1');
				byte[] data = buffer.toString().getBytes();
				store.recordStore.setRecord(1, data, 0, data.length);
				store.recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only a running match pauses on hide, into the pause menu.
	 */
	public final void hideNotify() {
		if (screen == RUNNING_MAP) {
			screen = PAUSE_MENU;
		}
	}

	// Always selects the tower list, whatever the flag.
	static boolean selectTowerList(GameCanvas canvas, boolean selected) {
		canvas.selectedTowerList = true;
		return true;
	}

	/**
	 * Package-level access to the private cachedImage field.
	 */
	static Image getCachedImage(GameCanvas canvas) {
		return canvas.cachedImage;
	}

	/**
	 * Stores the image and returns it, so a caller can assign and use it in one expression.
	 */
	static Image setCachedImage(GameCanvas canvas, Image image) {
		canvas.cachedImage = image;
		return image;
	}

	// Raw key codes.
	private final static int KEY_UP = -1;

	private final static int KEY_DOWN = -2;

	private final static int KEY_LEFT = -3;

	private final static int KEY_RIGHT = -4;

	private final static int KEY_FIRE = -5;

	private final static int KEY_SOFT1 = -6;

	private final static int KEY_SOFT2 = -7;

	// 退出确认.
	private final static int MENU_MESSAGEBOX_EXIT = -7;

	private final static int QUIT_DIALOG = -4;

	// Show GIF image.
	private final static int SPLASH = -3;

	// One flat.
	private final static int FADE_FLAT = -2;

	// pie face.
	private final static int FADE_FACE = -1;

	/**
	 * paint draws nothing and keyPressed ignores every key on START, INTRO's paint, PAUSED and
	 * SLEEPING.
	 */
	private final static int START = 0;

	// 任意键开始.
	private final static int AnyKey = 1;

	// 主界面.
	private final static int MAIN_MENU = 2;

	// 关卡选择界面.
	private final static int LEVEL_SELECTION = 3;

	private final static int INTRO = 4;

	private final static int LOADING = 5;

	/**
	 * run only advances game state on INTRO, RUNNING_MAP and STORY; on every other screen it just
	 * repaints.
	 */
	private final static int RUNNING_MAP = 9;

	private final static int RESULT = 10;

	private final static int PAUSED = 11;

	// 关于.
	private final static int ABOUT = 12;

	private final static int SETTING = 13;

	private final static int HELP = 14;

	// Tutorial.
	private final static int STORY = 15;

	private final static int DIE_MAINMENU = 16;

	private final static int SLEEPING = 17;

	private final static int PAUSE_MENU = 20;

}
