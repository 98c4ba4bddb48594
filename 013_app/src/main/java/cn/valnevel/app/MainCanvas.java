/*
 * Runs a tile-linking puzzle game on a fixed 240 by 320 full-screen canvas. A loop thread started
 * by start() advances a state machine about every 70 ms, then repaints and waits for the paint to
 * finish, so update and drawing alternate. mainState selects the screen and gameState the phase of
 * play; key and pointer events from the UI thread become per-frame entries of keyStates, which
 * updateKeys ages after each update. Play keeps an 8 by 7 board inside a 10 by 9 copy with an
 * empty border, links two equal tiles by a depth-first search of at most three straight segments,
 * removes the pair and slides the rest as the level's gravity mode says. Images are loaded a few
 * per frame behind progress bars and dropped between screens, and score, unlocks, tool stocks and
 * credits are kept in record 1 of the record store named count.
 */
package cn.valnevel.app;

import platform.GameCore;
import platform.MenuHandler;
import ui.TextBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Shared state is held in plain fields: the loop thread runs the updates, and the UI thread calls
 * paint and the key and pointer handlers. serviceRepaints makes the loop wait for each paint, and
 * paint itself moves mainState on in a few transit states.
 */
public final class MainCanvas extends Canvas implements PathConstants, Runnable
{
	private String[] ratingText = { "社会教育类", "本游戏适合", "6-50岁人群", "软件内容为", "交通标识认知" };
	/**
	 * Pairs cleared in the running combo; the combo ends, and pays into bonusScore, once
	 * comboTimer passes 40 frames with no match.
	 */
	private int comboCount;
	/**
	 * Frames since the last cleared pair; its parity also picks which of the two frames of the
	 * cursor image drawGame shows.
	 */
	private int comboTimer;
	/**
	 * Points still to be moved into score, one per game frame, while showBonus is true.
	 */
	private int bonusScore;
	private boolean showBonus = false;
	public static Image comboImage;
	private Image comboNumImage;
	/**
	 * Raw code of the latest key press, cleared after every frame and on release. The title, main
	 * menu, about, exit and quit screens read it instead of keyStates; pointerPressed writes codes
	 * such as -5 and -6 here to imitate keys.
	 */
	private int lastKeyCode;
	public static Image comboNumBigImage;
	/**
	 * Combo number sprites on show; updateGame drops each one once its timeout reaches 0.
	 */
	private Vector comboEffects;
	private Vector timeEffects;
	private Image nameImage;
	private Image starImage;
	private Image connectImage;
	private Image seeImage;
	private int frameCounter;
	private int[][] buttonPositions = { { 42, 232 }, { 100, 232 }, { 160, 235 } };
	private Image[] buttonImages;
	private int[] buttonWidths = { 20, 25, 14 };
	private int buttonIndex = 0;
	private int[] buttonOffsets = { 0, 116, 0 };
	private boolean showHint = false;
	private Image backImage;
	private Image buyImage;
	private Image okImage;
	/**
	 * Tool hints shown on the stage loading screen, one picked by tipIndex in 0..3.
	 */
	private String[] toolHints;
	private int tipIndex;
	private int paintErrors;
	private String[] helpItems;
	private String[] soundItems;
	private String[] toolDescriptions;
	private String[] lockedText;
	/**
	 * Tiles still on the board: 56 at the deal, minus 2 per cleared pair; zero or less ends the
	 * level as won.
	 */
	private int tilesLeft;
	/**
	 * Persisted flag; paint draws the reset warning and every game phase only while it is true.
	 */
	static boolean gameTime = true;
	/**
	 * Read in two ways: as the cursor's starting column in board coordinates, and as the last
	 * left-hand column (padded columns 1..3 against 4..7) for the split gravity modes and
	 * fillSpace.
	 */
	private int centerCol;
	/**
	 * Starting cursor row, and the last upper row (padded rows 1..4 against 5..8) for gravity mode
	 * 6 and fillSpace.
	 */
	private int centerRow;
	public int lineColor;
	/**
	 * A path drawer is removed, and board resynced from paddedBoard, once its drawCount exceeds
	 * this.
	 */
	private int pathFrames;
	public int tileHalfWidth;
	public int tileHalfHeight;
	/**
	 * Queue of link animations; drawGame draws only the first, so paths from quick matches play
	 * one after another.
	 */
	private Vector pathDrawers;
	private Vector flashEffects;
	private Vector shuffleBag;
	/**
	 * Slide rule picked per level in startLevel and applied by tryMatch after each removal: 0
	 * none, 1..4 whole columns or rows, 5 and 6 split at the centre, 7..10 a row shift plus column
	 * pulls, 11 and 12 fillSpace.
	 */
	private int gravityMode;
	/**
	 * 1-based level; three levels share a portrait, so portraitIndex is (levelNumber - 1) / 3.
	 */
	private int levelNumber;
	public int boardX;
	public int boardY;
	/**
	 * Cursor cell in board coordinates, columns 0..6 and rows 0..7, wrapped at the edges in
	 * updateGame.
	 */
	private int cursorCol;
	private int cursorRow;
	public static int score;
	/**
	 * Game frames used in this level; play ends once it exceeds timeLimit. Combos and the time
	 * tool subtract from it.
	 */
	private int timeUsed;
	/**
	 * Tool stocks, persisted by saveCountSMS; each use pre-decrements the count and updateGame
	 * clamps it back to zero.
	 */
	private int bombNum;
	private int resetNum;
	private int cueNum;
	private int timeNum;
	/**
	 * Frames allowed for a level, set in startLevel from the portrait.
	 */
	private int timeLimit;
	private int menuX;
	private int menuY;
	private Image tileImage;
	/**
	 * Visible board, 8 rows by 7 columns: -1 is empty, any other value is a tile kind and its cell
	 * in tileImage. It lags paddedBoard while a link path is still animating.
	 */
	private int[][] board;
	/**
	 * Board the game rules use: a ring of -1 around a copy of board, so board[r][c] lives at
	 * paddedBoard[r + 1][c + 1] and paths can run outside the tiles.
	 */
	private int[][] paddedBoard;
	/**
	 * Scratch copy of paddedBoard for one search; cells on the path being tried are marked -2.
	 */
	private int[][] searchBoard;
	private Image topBarImage;
	private Image bottomBarImage;
	private Image numsImage;
	private Image timeBarImage;
	public Image[] bombFrames;
	private Image passImage;
	private Image failImage;
	private Image coverImage;
	private Image otherBgImage;
	private Image mainMenuImage;
	private Image arrowRightImage;
	private Image popMenuImage;
	private Image handImage;
	private Image[] levelIcons;
	private Image headBgImage;
	private Image[] portraits;
	/**
	 * Steps of the last path found, as N, S, E or W, stored from the target end back to the first
	 * step.
	 */
	private Vector pathDirs;
	/**
	 * Tiles of each kind in a deal; the 56 tiles are split into groups of this size, the last
	 * group taking the remainder.
	 */
	private int groupSize;
	private int groupCount;
	/**
	 * Kinds available in tileImage for a deal.
	 */
	private int tileKinds;
	/**
	 * Off-screen image, 182 by 208 so it holds 7 by 8 tiles of 26 pixels, into which drawMap
	 * paints the board every frame.
	 */
	private Image mapImage;
	private Graphics mapGraphics;
	private int mapWidth;
	private int mapHeight;
	private int mapX;
	private int mapY;
	private int bottomBarY;
	/**
	 * First tile chosen for a pair, in board coordinates; -1 in both means nothing is chosen.
	 */
	private int selectedCol;
	private int selectedRow;
	private boolean hasSelection;
	private boolean matched;
	// order in which the path search tries each direction
	private static int northOrder = 0;
	private static int southOrder = 1;
	private static int eastOrder = 2;
	private static int westOrder = 3;
	/**
	 * Directions tried from each cell; the four order fields must stay a permutation of 0 ..
	 * dirCount - 1 so findPath tries each direction once.
	 */
	private static int dirCount = 4;
	/**
	 * Limit on straight segments: findPath counts the first step as a turn too, so 3 allows a path
	 * with two bends.
	 */
	private static int maxTurns = 3;
	/**
	 * Frames spent on a result screen; keys only count after resultDelay frames.
	 */
	private int resultTimer;
	private static int resultDelay = 20;
	private int menuWidth;
	private int menuHeight;
	private int timeBarWidth;
	private int timeBarHeight;
	public int bombWidth;
	public int bombHeight;
	private int numHeight;
	private int topBarWidth;
	private int topBarHeight;
	private int menuItemWidth;
	private int menuItemHeight;
	private boolean bombActive;
	private int bombTimer;
	private String[] pauseItems;
	private int nameWidth;
	private int nameX;
	private int scrollSpeed;
	private int scrollOffset;
	/**
	 * Title sequence step, drawn by paint and advanced by updateMenu: 3 intro animation, 0 title
	 * with prompt, 1 title scrolling away, 2 menu.
	 */
	private int titlePhase;
	private String[] mainMenuItems;
	private Image timeIconImage;
	private Image selectImage;
	private Image levelBgImage;
	private int portraitIndex;
	private Image soundOnImage;
	private Image soundOffImage;
	private Image toolsImage;
	private int galleryIndex;
	/**
	 * Unlocked levels, recounted from zero when the gallery opens; gallery navigation wraps only
	 * when it is 7.
	 */
	private int unlockedCount;
	private int unlockMask;
	private int helpPage;
	private int helpSelection;
	/**
	 * mainState to go back to when the shop is left: 3 from the pause menu, 100 from play.
	 */
	private int shopReturnState;
	/**
	 * Level highlighted on the level select screen, 0..6; persisted. Level i is unlocked when
	 * isLevelUnlocked(i + 1) holds.
	 */
	public static int levelId;
	private int shopSelection;
	private String message;
	/**
	 * mainState shown after the message screen is closed.
	 */
	public int messageReturnState;
	/**
	 * Pairs the running bomb has cleared; the bomb stops at 3.
	 */
	private int bombStep;
	private String[] toolLabels;
	private TextBox toolTextBox;
	/**
	 * Main menu entry; also the row of the ten-row mainMenuImage strip drawn for it.
	 */
	public static int menuIndex;
	private int pauseSelection;
	/**
	 * Per-frame key slots: 0 idle, 1 pressed this frame, 2 held, 3 pressed again quickly, -1
	 * released this frame. Slots 0..4 are up, down, left, right and select as updateGame uses
	 * them, 5 and 6 the soft keys, 7..13 the number, star and hash keys.
	 */
	public static byte[] keyStates;
	/**
	 * A state waiting for the next updateKeys, so a press and a release within one frame are each
	 * seen for a frame.
	 */
	private static byte[] keyPending;
	private static boolean keysEnabled;
	/**
	 * Frames since the last press of a new key; a second press of the same key within 4 frames
	 * counts as state 3.
	 */
	private static int keyHoldTicks;
	private static int lastKey;
	private static boolean suspended;
	private static long lastTime;
	private GameMIDlet midlet;
	private long frameStart;
	private long frameElapsed;
	/**
	 * Target frame time in milliseconds; run sleeps for whatever part of it the frame did not use.
	 */
	private long frameDelay;
	/**
	 * Set to 1 by start; state 14 only reacts once it is set.
	 */
	private int running;
	private Thread currentThread;
	/**
	 * run loops while this still names its own thread, so replacing or clearing it ends the loop.
	 */
	private static Thread mainThread;
	public static boolean musicOn;
	/**
	 * Top-level screen, driven by run and paint: negative values and 101 are start-up and exit
	 * screens, 0 loading, 2 title and menu, 3 pause, 4 help, 6 shop, 7 controls, 8 and 15 gallery,
	 * 9 sound, 10..13 notices and purchase confirmations, 66 about, 67 reset warning, 100 the
	 * game, 201 quit confirmation.
	 */
	public static int mainState;
	/**
	 * Phase within mainState 100: -2 stage loading, -1 level select, 0 play, 100 bomb running, 2
	 * level cleared, 3 time out, 4 idle wait, 201 scoring, 202 back to level select.
	 */
	public int gameState;
	private int auxState;
	private int auxCounter;
	public static int screenWidth;
	public static int screenHeight;
	public static Graphics screenGraphics;
	private static Random random;
	private static Font smallFont;
	private static Font mediumFont;
	private static Font largeFont;
	private int barWidth;
	private int barHeight;
	private int barY;
	/**
	 * Step counter shared by the loading screens of state 0 and gameState -2 and by the short wait
	 * of state -1; each user sets it to 0 before starting.
	 */
	private int count;
	private MusicPlayer musicPlayer;
	private HelpPanel helpPanel;
	/**
	 * Level indices, 0..6, of the unlocked portraits in gallery order; galleryIndex indexes this
	 * array.
	 */
	private int[] galleryOrder;
	private NumberSprite numberSprite;
	private int introFrame;
	/**
	 * X of each portrait head in the intro's scrolling strip.
	 */
	private int[] headX;
	private static String aboutText;
	private boolean firstLaunch = false;
	private static String[] resetWarning;
	/**
	 * Score shown on the unlock offer, indexed by levelId - 1.
	 */
	private static int[] unlockCosts = { 500, 700, 900, 1100, 1300, 1500 };
	/**
	 * Buys left per tool in the shop; reset to 3 whenever a run starts and after each cleared
	 * level.
	 */
	private static int[] purchaseLimits = { 3, 3, 3, 3 };
	private Image arrowImage;
	/**
	 * Copies of GameMIDlet.playCredits and creditState as last written to or read from the record.
	 */
	private int[] check = { 0, 0 };
	private int blinkCounter = 0;
	static int purchaseType;
	static boolean shopUnlocked = false;
	private static byte[] pngHead;
	private static byte[] pngEnd;

	static
	{
		// Fourteen slots, one past the highest slot, 13, that keyPressed maps to.
		keyStates = new byte[14];
		keyPending = new byte[14];
		keysEnabled = true;
		lastKey = -1;
		suspended = false;
		lastTime = 0L;
		mainThread = null;
		random = new Random();
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		smallFont.getHeight();
		mediumFont.getHeight();
		largeFont.getHeight();
		// PNG signature and IEND chunk, stripped from the packed images
		pngHead = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 };
		pngEnd = new byte[] { 73, 69, 78, 68, -82, 66, 96, -126 };
	}

	/**
	 * Sets up all fields, makes sure the saved record exists and loads it, then loads the intro
	 * images. start must be called afterwards to run the game loop.
	 */
	public MainCanvas(GameMIDlet midlet)
	{
		setFullScreenMode(true);
		// Loaded first because numberSprite is built from it; the field is set back to null
		// further down and loaded again with the stage images.
		if (numsImage == null)
		{
			numsImage = loadImage("res1", "nums.png");
		}
		frameCounter = 0;
		scrollSpeed = 20;
		numberSprite = new NumberSprite(numsImage, (byte) 8, (byte) 10);
		new Vector();
		paintErrors = 0;
		comboEffects = new Vector();
		timeEffects = new Vector();
		helpItems = new String[] { "游戏规则", "操作说明", "返\u3000\u3000回" };
		soundItems = new String[] { "【音乐设置】", "关", "开" };
		toolDescriptions = new String[] { "自动消除3组图案,1次/200分,按1键使用炸弹道具",
				"重新排列剩余图案,1次/200分,按3键使用重列道具",
				"给你提示,1次/100分,按*键使用提示道具",
				"延长时间安心游戏,1次/400分,按#键使用时间道具" };
		lockedText = new String[] { "完成新的关卡才能", "获得新的女孩写真!", "加油哦！" };
		toolHints = new String[] { "按1键使用炸弹道具", "按3键使用重列道具", "按*键使用提示道具", "按#键使用时间道具" };
		aboutText = "示例工作室为《疯狂炼金术》游戏的软件著作权人。示例工作室授权示例工作室在中国大陆从事本游戏的商业运营。示例工作室同时负责处理本游戏的运营的相关客户服务及技术支持客服电话：4000000000客服邮箱：service@mail.example";
		resetWarning = new String[] { "选择“确定”将重新开始,", "并且重置游戏的所有记录,", "是否继续？" };
		centerCol = 3;
		centerRow = 4;
		lineColor = 2502135;
		pathFrames = 3;
		tileHalfWidth = 13;
		tileHalfHeight = 13;
		pathDrawers = new Vector();
		flashEffects = new Vector();
		shuffleBag = new Vector();
		gravityMode = 0;
		levelNumber = 1;
		bombNum = 3;
		resetNum = 6;
		cueNum = 6;
		timeNum = 3;
		timeLimit = 2000;
		tileImage = null;
		board = new int[8][7];
		paddedBoard = new int[10][9];
		searchBoard = new int[10][9];
		topBarImage = null;
		bottomBarImage = null;
		numsImage = null;
		timeBarImage = null;
		bombFrames = new Image[5];
		passImage = null;
		failImage = null;
		coverImage = null;
		otherBgImage = null;
		nameImage = null;
		mainMenuImage = null;
		arrowRightImage = null;
		popMenuImage = null;
		handImage = null;
		levelIcons = new Image[7];
		portraits = new Image[7];
		pathDirs = new Vector();
		groupSize = 4;
		tileKinds = 36;
		mapImage = null;
		mapGraphics = null;
		selectedCol = -1;
		selectedRow = -1;
		hasSelection = false;
		matched = false;
		resultTimer = 0;
		bombActive = false;
		bombTimer = 0;
		pauseItems = new String[] { "回到游戏", "道具商店", "操作说明", "声音开关", "回主菜单" };
		scrollOffset = 0;
		titlePhase = 3;
		mainMenuItems = new String[] { "开始游戏", "继续游戏", "游戏圈圈", "精品推荐", "更多游戏 ", "画廊模式", "游戏帮助",
				"游戏设置", "关于我们", "退出游戏" };
		timeIconImage = null;
		selectImage = null;
		levelBgImage = null;
		portraitIndex = 0;
		soundOnImage = null;
		soundOffImage = null;
		toolsImage = null;
		galleryIndex = 0;
		unlockedCount = 1;
		// one decimal digit per level, 1 = unlocked
		unlockMask = 1111111000;
		helpPage = 0;
		helpSelection = 0;
		shopReturnState = 0;
		levelId = 0;
		shopSelection = 0;
		message = "";
		bombStep = 0;
		toolLabels = new String[] { "1键强力炸弹", "3键重新排列", "*键文字提示", "#键延长时间" };
		menuIndex = 0;
		pauseSelection = 0;
		this.midlet = null;
		frameDelay = 70L;
		running = 0;
		currentThread = null;
		musicOn = false;
		mainState = -1;
		gameState = 0;
		auxState = 0;
		auxCounter = 0;
		barWidth = 150;
		barHeight = 10;
		barY = 160;
		count = 0;
		musicPlayer = null;
		helpPanel = null;
		this.midlet = midlet;
		setFullScreenMode(true);
		// Fixed logical screen; every layout below and every hard-coded touch zone assumes 240 by
		// 320.
		screenWidth = 240;
		screenHeight = 320;
		// With 240 by 320 this gives a bar 211 pixels wide at y 261.
		barWidth = screenWidth * 15 / 17;
		barHeight = 10;
		barY = screenHeight * 18 / 22;
		// Start-up begins at state -4; paint and run move it on.
		mainState = -4;
		int contentWidth = MenuHandler.contentWidth;
		int contentHeight = MenuHandler.contentHeight;
		helpPanel = new HelpPanel((screenWidth - contentWidth) / 2, (screenHeight - contentHeight) / 2, contentWidth,
				contentHeight, screenWidth, screenHeight);
		// Counted against the default mask, before the saved mask is read; the gallery recounts
		// later.
		for (int i = 0; i < 7; i++)
		{
			if (isLevelUnlocked(i + 1))
			{
				unlockedCount++;
			}
		}

		try
		{
			// An empty store marks the first launch; a record of defaults is added so that record
			// 1 exists for the read below and for saveCountSMS, which only replaces it.
			RecordStore recordStore = RecordStore.openRecordStore("count", true);
			if (recordStore.getNumRecords() == 0)
			{
				firstLaunch = true;
				System.out.println("RMS_COUN is null");
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				dataOutputStream.writeInt(0);
				dataOutputStream.writeInt(0);
				dataOutputStream.writeBoolean(gameTime);
				dataOutputStream.writeInt(unlockMask);
				dataOutputStream.writeInt(bombNum);
				dataOutputStream.writeInt(resetNum);
				dataOutputStream.writeInt(cueNum);
				dataOutputStream.writeInt(timeNum);
				// A new install starts with 3 play credits; check[1] is still 0 from its
				// initializer.
				check[0] = (GameMIDlet.playCredits = 3);
				dataOutputStream.writeInt(check[0]);
				dataOutputStream.writeInt(check[1]);
				byte[] numArray = byteArrayOutputStream.toByteArray();
				recordStore.addRecord(numArray, 0, numArray.length);
				dataOutputStream.close();
				recordStore.closeRecordStore();
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		try
		{
			System.out.println("==========loadCountSMS==========");
			// Reads record 1 field by field in the order saveCountSMS writes it; a failure stops
			// reading and keeps the values read up to then.
			RecordStore recordStore = RecordStore.openRecordStore("count", true);
			if (recordStore.getNumRecords() > 0)
			{
				byte[] record = recordStore.getRecord(1);
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
				System.out.println("==========1==== ======");
				score = dataInputStream.readInt();
				System.out.println(new StringBuffer("=========score===========").append(score).toString());

				System.out.println("==========2==========");
				levelId = dataInputStream.readInt();
				System.out.println("=========levelId===========" + levelId);

				System.out.println("==========3==========");
				gameTime = dataInputStream.readBoolean();
				System.out.println("=========gameTime===========" + gameTime);

				System.out.println("==========4==========");
				unlockMask = dataInputStream.readInt();
				System.out.println("=========al===========" + unlockMask);

				System.out.println("==========5==========");
				bombNum = dataInputStream.readInt();
				System.out.println("=========bombNum===========" + bombNum);

				System.out.println("==========6==========");
				resetNum = dataInputStream.readInt();
				System.out.println("=========resetNum===========" + resetNum);

				System.out.println("==========7==========");
				cueNum = dataInputStream.readInt();
				System.out.println("=========cueNum===========" + cueNum);

				System.out.println("==========8==========");
				timeNum = dataInputStream.readInt();
				System.out.println("=========timeNum===========" + timeNum);

				System.out.println("==========9==========");
				check[0] = (GameMIDlet.playCredits = dataInputStream.readInt());
				System.out.println("=========check[0]===========" + check[0]);
				check[1] = (GameMIDlet.creditState = dataInputStream.readInt());
				System.out.println("=========check[1]===========" + check[1]);
				System.out.println("==========10==========");
				dataInputStream.close();
			}
			recordStore.closeRecordStore();
			System.out.println("============end=============");
		}
		catch (Exception exception2)
		{
			exception2.printStackTrace();
		}

		// Must run before headX is filled, as the spacing uses headBgImage's width.
		loadImages();
		headX = new int[levelIcons.length];
		for (int i = 0; i < headX.length; i++)
		{
			// Heads start off the right edge, one background width apart: with a 40-pixel
			// background the first three sit at x 256, 296 and 336.
			headX[i] = screenWidth + 16 + headBgImage.getWidth() * i;
		}
	}

	/**
	 * mainThread is set before the thread starts, so run's loop condition holds from its first
	 * check.
	 */
	public final void start()
	{
		mainThread = new Thread(this);
		mainThread.start();
		running = 1;
	}

	/**
	 * Game loop: each pass, while the canvas is shown, runs the update for mainState, ages the key
	 * states, repaints and waits for the paint, then sleeps out the rest of the 70 ms frame. While
	 * hidden it only sleeps.
	 */
	public final void run()
	{
		try
		{
			currentThread = Thread.currentThread();
			while (mainThread == currentThread)
			{
				frameStart = System.currentTimeMillis();
				if (isShown())
				{
					// resume the background music while it is switched on
					if (mainState >= 2 && musicPlayer != null && musicOn && !musicPlayer.isPlay)
					{
						musicPlayer.play();
					}
					switch (mainState)
					{
					// Exit confirmation: only a soft key can end the game, and only when
					// MenuHandler.handleExitKey answers non-zero.
					case -6:
						if ((lastKeyCode != -7 && lastKeyCode != -6) || MenuHandler.handleExitKey(midlet, lastKeyCode) == 0)
						{
							break;
						}
						exitGame();
						break;
					// Exit prompt: a non-zero answer saves progress and moves to the confirmation
					// state -6; any other soft key answer returns to the menu.
					case -5:
						if (lastKeyCode != -6 && lastKeyCode != -7)
						{
							break;
						}
						if (MenuHandler.handleExitPromptKey(lastKeyCode) != 0)
						{
							mainState = -6;
							saveCountSMS();
							break;
						}
						mainState = 2;
						break;
					// A key that skipLogo accepts jumps past the logo; paint also moves on when
					// drawLogo reports it is done.
					case -4:
						if (MenuHandler.skipLogo(lastKeyCode))
						{
							mainState = -3;
						}
						break;
					// Short wait of 21 frames before the loading screen.
					case -1:
						count++;
						if (count > 20)
						{
							count = 0;
							mainState = 0;
						}
						break;
					// Loading steps, one per frame, each loading only images still null, so coming
					// back here after releaseResources reloads just what was freed. The paint for
					// state 0 shows count out of 20 as a progress bar.
					case 0:
						switch (++count)
						{
						case 1:
							if (coverImage == null)
								coverImage = loadImage("res1", "cover.png");
							if (otherBgImage == null)
								otherBgImage = loadImage("res1", "otherbg.png");
							break;
						case 2:
							if (mainMenuImage == null)
								mainMenuImage = loadImage("res1", "mainmenu.png");
							break;
						case 3:
							if (connectImage == null)
								connectImage = loadImage("res1", "connect.png");
							if (starImage == null)
								starImage = loadImage("res1", "star.png");
							if (arrowImage == null)
								arrowImage = loadImage("res1", "arrow.png");
							if (seeImage == null)
								seeImage = loadImage("res1", "see.png");
							buttonImages = new Image[3];
							buttonImages[0] = connectImage;
							buttonImages[1] = connectImage;
							buttonImages[2] = seeImage;
							break;
						case 4:
							if (nameImage == null)
								nameImage = loadImage("res1", "name.png");
							break;
						case 5:
							if (arrowRightImage == null)
								arrowRightImage = loadImage("res1", "rarrow.png");
							break;
						// On a return visit handImage is still loaded, so the menu opens at step
						// 6; on the first pass hand.png loads here and the menu opens at step 21,
						// which leaves the bar time to fill.
						case 6:
							if (handImage != null)
							{
								initMapImage();
								mainState = 2;
								break;
							}
							handImage = loadImage("res1", "hand.png");
							// fall through: the button images are loaded in the same step
						case 7:
							if (buyImage == null)
								buyImage = loadImage("res1", "buy.png");
							if (backImage == null)
								backImage = loadImage("res1", "back.png");
							if (okImage == null)
								okImage = loadImage("res1", "ok.png");
							break;
						case 21:
							initMapImage();
							mainState = 2;
							break;
						default:
							break;
						}
						break;
					// Title and main menu; updateMenu works from lastKeyCode.
					case 2:
						updateMenu();
						break;
					// Pause menu: up and down wrap over the five entries; select or the left soft
					// key runs the entry.
					case 3:
						if (keyStates[0] == 1)
						{
							pauseSelection--;
							pauseSelection = pauseSelection < 0 ? pauseItems.length - 1 : pauseSelection;
							break;
						}
						if (keyStates[1] == 1)
						{
							pauseSelection++;
							pauseSelection = pauseSelection > pauseItems.length - 1 ? 0 : pauseSelection;
							break;
						}
						if (keyStates[4] != 1 && keyStates[5] != 1)
						{
							break;
						}
						switch (pauseSelection)
						{
						// Resuming also cancels a bomb that was running when the game was paused.
						case 0:
							mainState = 100;
							gameState = 0;
							bombActive = false;
							break;
						// Opens the shop with a text box placed inside the tools image for the
						// selected tool's description; leaving the shop returns to this pause
						// menu.
						case 1:
						{
							int h = mediumFont.getHeight();
							int w = toolsImage.getWidth() * 11 / 13;
							int ah = toolsImage.getHeight() / 4;
							int ax = ((screenWidth - toolsImage.getWidth()) >> 1) + 5;
							int ay = (3 * screenHeight + toolsImage.getHeight()) / 6 + (ah - h) / 2;
							int[] param = { ax, ay, w, ah, ax + 40, ay, 1, 2 };
							toolTextBox = new TextBox(screenGraphics, toolDescriptions[0], param, mediumFont);
							shopSelection = 0;
							mainState = 6;
							shopReturnState = 3;
							break;
						}
						case 2:
							mainState = 7;
							break;
						// Entry 3 toggles the music in place; the pause menu stays open.
						case 3:
							changeState();
							break;
						// Entry 4 asks for confirmation in state 201 before leaving the game.
						case 4:
							mainState = 201;
							break;
						default:
							break;
						}
						break;
					// Help: page 0 is a menu of three items; choosing item i sets page (i + 1) %
					// 3, so item 0 opens page 1 with HelpPanel reset to its first page, item 1
					// opens page 2, and item 2 gives page 0 and returns to the main menu.
					case 4:
						switch (helpPage)
						{
						case 0:
							if (keyStates[0] == 1)
							{
								helpSelection--;
								helpSelection = helpSelection < 0 ? helpItems.length - 1 : helpSelection;
								break;
							}
							if (keyStates[1] == 1)
							{
								helpSelection++;
								helpSelection = helpSelection > helpItems.length - 1 ? 0 : helpSelection;
								break;
							}
							if (keyStates[4] == 1)
							{
								helpPage = (helpSelection + 1) % helpItems.length;
								if (helpSelection == 0)
								{
									HelpPanel.page = 0;
								}
								else if (helpSelection == 2)
								{
									mainState = 2;
								}
							}
							break;
						// Page 1 keys go to helpPanel in keyPressed; here only the right soft key
						// leads back.
						case 1:
							if (keyStates[6] == 1)
							{
								helpPage = 0;
							}
							break;
						case 2:
							if (keyStates[6] == 1)
							{
								helpPage = 0;
							}
							break;
						default:
							break;
						}
						break;
					// Shop: up and down wrap over the four tools and update the description, the
					// left soft key asks to buy the selected tool in state 12, the right soft key
					// leaves.
					case 6:
						if (keyStates[0] == 1)
						{
							shopSelection--;
							shopSelection = shopSelection < 0 ? 3 : shopSelection;
							if (toolTextBox != null)
								toolTextBox.setText(toolDescriptions[shopSelection]);
						}
						else if (keyStates[1] == 1)
						{
							shopSelection++;
							shopSelection = shopSelection > 3 ? 0 : shopSelection;
							if (toolTextBox != null)
								toolTextBox.setText(toolDescriptions[shopSelection]);
						}
						if (keyStates[5] == 1)
						{
							mainState = 12;
							break;
						}
						if (keyStates[6] == 1)
						{
							mainState = shopReturnState;
						}
						break;
					case 7:
						if (keyStates[6] == 1)
							mainState = 3;
						break;
					// Gallery: left and right move galleryIndex and go through state 15 to load
					// the new portrait. With all 7 unlocked the index wraps; otherwise left does
					// nothing on the first portrait, moving right past the last shows the notice
					// of state 10, and with a single portrait any move does.
					case 8:
						if (unlockedCount == 7)
						{
							if (keyStates[2] == 1)
							{
								galleryIndex--;
								mainState = 15;
							}
							else if (keyStates[3] == 1)
							{
								galleryIndex++;
								mainState = 15;
							}
							galleryIndex = galleryIndex < 0 ? 6 : galleryIndex;
							galleryIndex = galleryIndex > 6 ? 0 : galleryIndex;
						}
						else if (keyStates[2] == 1)
						{
							if (galleryIndex > 0)
							{
								galleryIndex--;
								mainState = 15;
								if (galleryIndex < 0)
								{
									galleryIndex = 0;
									mainState = 10;
								}
								if (unlockedCount == 1)
									mainState = 10;
							}
						}
						else if (keyStates[3] == 1)
						{
							galleryIndex++;
							mainState = 15;
							if (galleryIndex >= galleryOrder.length)
							{
								galleryIndex = galleryOrder.length - 1;
								mainState = 10;
							}
							if (unlockedCount == 1)
								mainState = 10;
						}
						// Leaving drops all seven portraits and asks for a collection.
						if (keyStates[6] == 1)
						{
							mainState = 2;
							for (int i = 0; i < 7; i++)
								portraits[i] = null;
							System.gc();
						}
						break;
					// Sound setting: select or the left soft key toggles the music, the right soft
					// key returns to the menu.
					case 9:
						if (keyStates[4] == 1 || keyStates[5] == 1)
							changeState();
						if (keyStates[6] == 1)
							mainState = 2;
						break;
					case 10:
						if (keyStates[6] == 1)
							mainState = 8;
						break;
					// Unlock offer for levelId: with 500 points or more, the level's digit is set
					// in unlockMask and 500 are taken; otherwise a purchase of type 3 is
					// requested. Either way a message follows, then the level select.
					case 11:
						if (keyStates[5] == 1)
						{
							if (score >= 500)
							{
								unlockLevel(levelId + 1);
								messageReturnState = 100;
								score -= 500;
								message = "购买成功！";
							}
							else
							{
								messageReturnState = 100;
								purchaseType = 3;
								GameMIDlet.requestPurchase();
								message = "积分不足哦";
							}
							mainState = 13;
							break;
						}
						if (keyStates[6] == 1)
						{
							mainState = 100;
						}
						break;
					// Buying the tool chosen in the shop needs its price in points and a buy left
					// in purchaseLimits. Short of points with buys left, a purchase of type 1 is
					// requested; with no buys left only the limit message is shown. The message
					// screen then returns to the shop.
					case 12:
						if (keyStates[5] == 1)
						{
							switch (shopSelection)
							{
							case 0:
								if (score >= 200 && purchaseLimits[0] > 0)
								{
									bombNum++;
									score -= 200;
									messageReturnState = 6;
									purchaseLimits[0]--;
									message = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (purchaseLimits[0] > 0)
								{
									purchaseType = 1;
									GameMIDlet.requestPurchase();
									message = "积分不足!加油哦";
									break;
								}
								message = "每局已达上限";
								break;
							case 1:
								if (score >= 200 && purchaseLimits[1] > 0)
								{
									resetNum++;
									score -= 200;
									purchaseLimits[1]--;
									messageReturnState = 6;
									message = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (purchaseLimits[1] > 0)
								{
									purchaseType = 1;
									GameMIDlet.requestPurchase();
									message = "积分不足!加油哦";
									break;
								}
								message = "每局已达上限";
								break;
							case 2:
								if (score >= 100 && purchaseLimits[2] > 0)
								{
									cueNum++;
									score -= 100;
									purchaseLimits[2]--;
									messageReturnState = 6;
									message = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (purchaseLimits[2] > 0)
								{
									purchaseType = 1;
									GameMIDlet.requestPurchase();
									message = "积分不足!加油哦";
									break;
								}
								message = "每局已达上限";
								break;
							case 3:
								if (score >= 400 && purchaseLimits[3] > 0)
								{
									timeNum++;
									score -= 400;
									purchaseLimits[3]--;
									messageReturnState = 6;
									message = "购买成功！";
									break;
								}
								messageReturnState = 6;
								if (purchaseLimits[3] > 0)
								{
									purchaseType = 1;
									GameMIDlet.requestPurchase();
									message = "积分不足!加油哦";
									break;
								}
								message = "每局已达上限";
								break;
							default:
								break;
							}
							mainState = 13;
							break;
						}
						if (keyStates[6] == 1)
						{
							mainState = 6;
						}
						break;
					// Message screen: the right soft key goes to messageReturnState.
					case 13:
						if (keyStates[6] == 1)
						{
							mainState = messageReturnState;
							System.gc();
						}
						break;
					// Black continue screen: once start has run, select or the left soft key goes
					// to loading state 0 with gameState 0.
					case 14:
						if (running == 1 && (keyStates[4] == 1 || keyStates[5] == 1))
						{
							mainState = 0;
							gameState = 0;
						}
						break;
					// Loads the portrait at galleryIndex if needed and drops every other gallery
					// portrait, then shows the gallery. Paint shows a loading text while this
					// state is current.
					case 15:
						for (int i = 0; i < galleryOrder.length; i++)
						{
							if (i == galleryIndex)
							{
								if (portraits[galleryOrder[i]] == null)
									portraits[galleryOrder[i]] = loadImage("res1", "peo_" + galleryOrder[i] + ".png");
							}
							else
							{
								portraits[galleryOrder[i]] = null;
								System.gc();
							}
						}
						mainState = 8;
						break;
					// About screen, left when MenuHandler.handleAboutKey accepts the key.
					case 66:
						if (MenuHandler.handleAboutKey(lastKeyCode))
						{
							mainState = 2;
						}
						break;
					case 67:
						confirmReset();
						System.out.println("   67   mainState ");
						break;
					// The game, driven by gameState.
					case 100:
						switch (gameState)
						{
						case -2:
							loadStageImages();
							break;
						case -1:
							updateLevelSelect();
							break;
						case 0:
							updateGame();
							break;
						// Level cleared: input waits resultDelay (20) frames, then select goes to
						// scoring.
						case 2:
							resultTimer++;
							if (resultTimer >= resultDelay && keyStates[4] == 1)
							{
								gameState = 201;
							}
							break;
						// Time ran out: select or the left soft key returns to the level select
						// through gameState 202.
						case 3:
							if (keyStates[4] != 1 && keyStates[5] != 1)
							{
								break;
							}
							gameState = 202;
							break;
						case 4:
							checkIdle();
							break;
						case 100:
							// the bomb clears one pair every few frames
							bombTimer++;
							if (bombTimer == 9)
							{
								bombStep++;
								if (!autoMatch())
								{
									gameState = 2;
									bombActive = false;
								}
								if (bombActive && bombStep == 3)
								{
									if (tilesLeft <= 0)
									{
										resultTimer = 0;
										gameState = 2;
										System.out.println(" <<<---- 游戏胜利   --->>>");
									}
									else
									{
										gameState = 0;
									}
									bombActive = false;
								}
							}
							break;
						// Scoring runs once; upscore sets the next gameState.
						case 201:
							upscore();
							break;
						case 202:
							updateLevelSelectAfterWin();
							break;
						default:
							break;
						}
						break;
					case 101:
						mainState = -2;
						break;
					case 102:
					case 103:
						mainState = 2;
						break;
					// Quit confirmation: the right soft key returns to the pause menu, the left
					// one frees the game images and reloads the menu through state 0.
					case 201:
						if (lastKeyCode == -7)
						{
							mainState = 3;
						}
						if (lastKeyCode == -6)
						{
							releaseResources();
							count = 0;
							mainState = 0;
						}
						break;
					default:
						break;
					}
					// Keys are aged after the update, so a state of 1 or -1 is seen by exactly one
					// update; lastKeyCode is cleared for the same reason.
					updateKeys();
					lastKeyCode = 0;
					try
					{
						repaint();
						serviceRepaints();
					}
					catch (Exception exception)
					{
					}
				}

				try
				{
					// sleep for the rest of the frame
					frameElapsed = System.currentTimeMillis() - frameStart;
					// A negative elapsed time, as after a clock change, skips the sleep.
					if (frameElapsed >= 0L && frameElapsed < frameDelay)
					{
						Thread.sleep(frameDelay - frameElapsed);
					}
				}
				catch (Exception exception3)
				{
					exception3.printStackTrace();
				}
			}
		}
		catch (Exception exception4)
		{
		}
	}

	public final void exitGame()
	{
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * Clears the screen to black, then draws the screen for mainState. Some transit states are
	 * only moved on here, so together with run the start-up sequence passes from the splash
	 * through 101 and -2 to loading state 0 within a few frames.
	 */
	public final void paint(Graphics g)
	{
		// Asks for a collection when under 150000 bytes are free, before drawing adds to the heap.
		if (Runtime.getRuntime().freeMemory() < 150000L)
			System.gc();
		screenGraphics = g;
		if (g != null)
		{
			screenGraphics.setColor(0);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		switch (mainState)
		{
		case -7:
			mainState = -2;
			return;
		case -6:
			if (MenuHandler.drawExitConfirm(g))
			{
				return;
			}
			break;
		case -5:
			MenuHandler.drawExitPrompt(g);
			return;
		case -4:
			if (MenuHandler.drawLogo(g))
			{
				mainState = -3;
				return;
			}
			break;
		// When the splash finishes the background music player is created; run starts it later
		// only while musicOn is set.
		case -3:
			if (MenuHandler.drawSplash(g))
			{
				musicPlayer = new MusicPlayer("/bg.mid", "MIDI");
				mainState = 101;
				return;
			}
			break;
		case -2:
			mainState = 0;
			return;
		// Loading progress: count 0..20 becomes a bar and a percentage.
		case 0:
			try
			{
				int progress = count;
				if (count <= 20)
				{
					int x = (screenWidth - barWidth) / 2;
					if (progress > 0)
					{
						// Bar width grows with count: at count 10 with the 211-pixel bar it is 10
						// * 211 / 20 - 1 = 104 pixels.
						drawProgressBar(screenGraphics, 0xffffff, 0x00b9ff, progress * barWidth / 20 - 1, barHeight - 1, x + 1,
								barY + 1, 1);
					}
					screenGraphics.setFont(mediumFont);
					screenGraphics.setColor(0xffff00);
					// Percentage is count * 5 - 2, floored at 0: count 0 shows 0, count 1 shows 3,
					// count 20 shows 98.
					String text = "读取中..."
							.concat(String.valueOf(count * 100 / 20 - 2 < 0 ? 0 : count * 100 / 20 - 2)).concat("%");
					int tx = (screenWidth - mediumFont.stringWidth(text)) / 2;
					screenGraphics.setClip(tx, barY - mediumFont.getHeight(), barWidth, mediumFont.getHeight());
					screenGraphics.drawString(text, tx, barY - mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				return;
			}
			catch (Exception exception5)
			{
				paintErrors++;
				return;
			}
		case 1:
			return;
		case 2:
		{
			screenGraphics.setClip(0, 0, MenuHandler.contentWidth, MenuHandler.contentHeight);
			screenGraphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			int sx = (screenWidth - nameWidth) >> 1;
			switch (titlePhase)
			{
			// Title prompt: the hint blinks, drawn for 5 of every 10 frames.
			case 0:
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(nameImage, sx, scrollOffset + 20, Graphics.TOP | Graphics.LEFT);
				if (showHint)
				{
					screenGraphics.setClip(sx + 124, scrollOffset + 79, starImage.getWidth() / 3, starImage.getHeight());
					screenGraphics.setClip(0, 0, screenWidth, screenHeight);
					screenGraphics.setColor(0);
					screenGraphics.setFont(smallFont);
					if (blinkCounter++ % 10 < 5)
					{
						screenGraphics.drawString("按确定键进入游戏", screenWidth >> 1, screenHeight - 8,
								Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				if (frameCounter > 28)
					return;
				break;
			// Scroll-away step: the title is drawn at scrollOffset, which updateMenu raises by 22
			// each frame.
			case 1:
				screenGraphics.drawImage(nameImage, sx, scrollOffset, Graphics.TOP | Graphics.LEFT);
				return;
			case 2:
			{
				int itemX = (screenWidth - menuItemWidth) >> 1;
				int itemY = screenHeight - menuItemHeight * 3 / 2;
				screenGraphics.drawImage(arrowRightImage, itemX - 7 - arrowRightImage.getWidth(),
						itemY + (menuItemHeight - arrowRightImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				screenGraphics.drawImage(arrowRightImage, itemX + menuItemWidth + 4,
						itemY + (menuItemHeight - arrowRightImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				screenGraphics.setClip(itemX, itemY, menuItemWidth, menuItemHeight);
				screenGraphics.drawImage(mainMenuImage, itemX, itemY - menuIndex * menuItemHeight, Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 3:
				// intro animation: pairs of tiles get linked and blown up
				introFrame++;
				// Timeline by introFrame: tile pairs of kinds 5, 7 and 9 are selected and exploded
				// in turn up to frame 38, the second and third with a link line; the heads strip
				// runs until frame 42; the portrait then slides off in three bands starting after
				// frames 42, 52 and 62; after frame 90 the title takes over.
				screenGraphics.drawImage(portraits[0], 0, 0, 0);
				if (introFrame > 42)
				{
					screenGraphics.setClip(0 - ((introFrame - 42) << 3), 0, screenWidth, 100);
					screenGraphics.drawImage(portraits[0], 0 - ((introFrame - 42) << 3), 0, 0);
					screenGraphics.setClip(0, 100, screenWidth, 100);
					screenGraphics.drawImage(portraits[0], 0 - (introFrame - 52) * (introFrame > 52 ? 8 : 0), 0, 0);
					screenGraphics.setClip(0, 200, screenWidth, 120);
					screenGraphics.drawImage(portraits[0], 0 - (introFrame - 62) * (introFrame > 62 ? 8 : 0), 0, 0);
				}
				// Heads move 10 pixels a frame; after frame 8, a head that has moved far enough
				// left is placed behind the last one so the strip keeps running.
				for (int i = 0; i < headX.length; i++)
				{
					headX[i] -= 10;
					if (introFrame > 8 && headBgImage.getWidth() * headX.length - screenWidth + headX[i] < 0)
					{
						headX[i] = headX[headX.length - 1] + headBgImage.getWidth() * i + headBgImage.getWidth();
					}
				}
				if (introFrame < 43)
				{
					for (int i = 0; i < levelIcons.length; i++)
					{
						screenGraphics.drawImage(headBgImage, headX[i] - 16, 0, 0);
						screenGraphics.drawImage(levelIcons[i], headX[i], 13, 0);
					}
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				if (introFrame < 10)
				{
					drawTile(screenGraphics, 2 * screenWidth / 3, screenHeight / 3, 5);
					drawTile(screenGraphics, 2 * screenWidth / 3 + 26, screenHeight / 3, 5);
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				if (introFrame > 3 && introFrame < 9)
				{
					screenGraphics.setClip(2 * screenWidth / 3, screenHeight / 3, 28, 28);
					screenGraphics.drawImage(selectImage, 2 * screenWidth / 3, screenHeight / 3, Graphics.TOP | Graphics.LEFT);
					if (introFrame > 6)
					{
						screenGraphics.setClip(2 * screenWidth / 3 + 26, screenHeight / 3, 28, 28);
						screenGraphics.drawImage(selectImage, 2 * screenWidth / 3 + 26, screenHeight / 3,
								Graphics.TOP | Graphics.LEFT);
					}
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				// introFrame 10..14 picks bomb frames 0..4, the whole array.
				if (introFrame > 9 && introFrame < 15)
				{
					screenGraphics.drawImage(bombFrames[introFrame - 10], 2 * screenWidth / 3, screenHeight / 3,
							Graphics.TOP | Graphics.LEFT);
				}
				if (introFrame < 22)
				{
					drawTile(screenGraphics, screenWidth / 2, screenHeight / 3, 7);
					drawTile(screenGraphics, screenWidth / 2 + 26, 2 * screenHeight / 3, 7);
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				if (introFrame > 16 && introFrame < 21)
				{
					screenGraphics.setClip(screenWidth / 2, screenHeight / 3, 28, 28);
					screenGraphics.drawImage(selectImage, screenWidth / 2, screenHeight / 3, Graphics.TOP | Graphics.LEFT);
					if (introFrame > 18)
					{
						screenGraphics.setClip(screenWidth / 2 + 26, 2 * screenHeight / 3, 28, 28);
						screenGraphics.drawImage(selectImage, screenWidth / 2 + 26, 2 * screenHeight / 3,
								Graphics.TOP | Graphics.LEFT);
						screenGraphics.setClip(0, 0, screenWidth, screenHeight);
						screenGraphics.setColor(lineColor);
						screenGraphics.drawLine(screenWidth / 2 + 13, screenHeight / 3 + 13, screenWidth / 2 + 13,
								2 * screenHeight / 3 + 13);
						screenGraphics.drawLine(screenWidth / 2 + 13 - 1, screenHeight / 3 + 13, screenWidth / 2 + 13 - 1,
								2 * screenHeight / 3 + 13);
						screenGraphics.drawLine(screenWidth / 2 + 13, 2 * screenHeight / 3 + 13, screenWidth / 2 + 26 + 13,
								2 * screenHeight / 3 + 13);
						screenGraphics.drawLine(screenWidth / 2 + 13, 2 * screenHeight / 3 + 13 + 1,
								screenWidth / 2 + 26 + 13, 2 * screenHeight / 3 + 13 + 1);
					}
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				if (introFrame > 21 && introFrame < 27)
				{
					screenGraphics.drawImage(bombFrames[introFrame - 22], screenWidth / 2, screenHeight / 3,
							Graphics.TOP | Graphics.LEFT);
					screenGraphics.drawImage(bombFrames[introFrame - 22], screenWidth / 2 + 26, 2 * screenHeight / 3,
							Graphics.TOP | Graphics.LEFT);
				}
				if (introFrame < 34)
				{
					drawTile(screenGraphics, screenWidth / 3, screenHeight / 2, 9);
					drawTile(screenGraphics, 2 * screenWidth / 3, screenHeight / 2 + 26, 9);
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				if (introFrame > 27 && introFrame < 32)
				{
					screenGraphics.setClip(screenWidth / 3, screenHeight / 2, 28, 28);
					screenGraphics.drawImage(selectImage, screenWidth / 3, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
					if (introFrame > 29)
					{
						screenGraphics.setClip(2 * screenWidth / 3, screenHeight / 2 + 26, 28, 28);
						screenGraphics.drawImage(selectImage, 2 * screenWidth / 3, screenHeight / 2 + 26,
								Graphics.TOP | Graphics.LEFT);
						screenGraphics.setClip(0, 0, screenWidth, screenHeight);
						screenGraphics.setColor(lineColor);
						screenGraphics.drawLine(screenWidth / 3 + 13, screenHeight / 2 + 13, screenWidth / 3 + 13,
								screenHeight / 2 + 13 + 26);
						screenGraphics.drawLine(screenWidth / 3 + 13 - 1, screenHeight / 2 + 13, screenWidth / 3 + 13 - 1,
								screenHeight / 2 + 13 + 26);
						screenGraphics.drawLine(screenWidth / 3 + 13, screenHeight / 2 + 13 + 26, 2 * screenWidth / 3 + 13,
								screenHeight / 2 + 13 + 26);
						screenGraphics.drawLine(screenWidth / 3 + 13, screenHeight / 2 + 13 + 1 + 26,
								2 * screenWidth / 3 + 13, screenHeight / 2 + 13 + 26 + 1);
					}
				}
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				if (introFrame > 33 && introFrame < 39)
				{
					screenGraphics.drawImage(bombFrames[introFrame - 34], screenWidth / 3, screenHeight / 2,
							Graphics.TOP | Graphics.LEFT);
					screenGraphics.drawImage(bombFrames[introFrame - 34], 2 * screenWidth / 3, screenHeight / 2 + 26,
							Graphics.TOP | Graphics.LEFT);
				}
				// Ends the intro and frees its images; the title and menu images come from the
				// loading steps instead.
				if (introFrame > 90)
				{
					introFrame = 0;
					titlePhase = 0;
					frameCounter = 0;
					releaseResources();
				}
				break;
			default:
				break;
			}
			return;
		}
		// Pause menu over the level's portrait; the hand marks pauseSelection in 22-pixel steps.
		case 3:
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(portraits[portraitIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
			System.out.println(menuX + "  and  " + menuY);
			screenGraphics.drawImage(popMenuImage, menuX, menuY, Graphics.TOP | Graphics.LEFT);
			if (!musicOn)
				screenGraphics.drawImage(soundOffImage, menuX + 66, menuY + 69, Graphics.TOP | Graphics.LEFT);
			else
				screenGraphics.drawImage(soundOnImage, menuX + 66, menuY + 69, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(handImage, menuX - 6, menuY + 7 + pauseSelection * 22, Graphics.TOP | Graphics.LEFT);
			return;
		case 4:
			System.out.println("mainState" + mainState);
			drawHelp();
			return;
		case 5:
			System.out.println("y()");
			return;
		// Shop screen; the hand marks shopSelection in 20-pixel steps, matching the touch rows in
		// pointerPressed.
		case 6:
		{
			System.out.println("drawbuy()");
			System.out.println("mainState" + mainState);
			int x = (screenWidth - toolsImage.getWidth()) >> 1;
			int y = (screenHeight - toolsImage.getHeight()) >> 1;
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(portraits[portraitIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(toolsImage, x, y, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(handImage, x - 3, y + 10 + 20 * shopSelection, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setColor(0xffffff);
			if (toolTextBox != null)
			{
				toolTextBox.draw();
			}
			screenGraphics.setColor(0x000000);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(buyImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		case 7:
		{
			System.out.println("p()");
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(portraits[portraitIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setColor(0x000000);
			screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int top = (screenHeight - mediumFont.getHeight()) / 3 - 40;
			screenGraphics.drawString("上下左右", (screenWidth - mediumFont.stringWidth("上下左右")) / 2, top,
					Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("键控制光标", (screenWidth - mediumFont.stringWidth("鍵控制光標")) / 2,
					top + mediumFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("按下确定键", (screenWidth - mediumFont.stringWidth("按下確定鍵")) / 2,
					top + (mediumFont.getHeight() << 1) + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[0], (screenWidth - mediumFont.stringWidth(toolHints[0])) / 2,
					top + mediumFont.getHeight() * 3 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[1], (screenWidth - mediumFont.stringWidth(toolHints[1])) / 2,
					top + (mediumFont.getHeight() << 2) + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[2], (screenWidth - mediumFont.stringWidth(toolHints[2])) / 2,
					top + mediumFont.getHeight() * 5 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[3], (screenWidth - mediumFont.stringWidth(toolHints[3])) / 2,
					top + mediumFont.getHeight() * 6 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("左软键:菜单/确认", (screenWidth - mediumFont.stringWidth("左软键:菜单/确认")) / 2,
					top + mediumFont.getHeight() * 7 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("右软键:返回", (screenWidth - mediumFont.stringWidth("右软键:返回")) / 2,
					top + (mediumFont.getHeight() << 3) + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		// Gallery arrows depend on the level index: level 0 gets only the right arrow, level 6
		// only the left, any other both.
		case 8:
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			if (portraits[galleryOrder[galleryIndex]] == null)
			{
				screenGraphics.drawString("载入中...", (screenWidth - mediumFont.stringWidth("载入中...")) / 2,
						screenHeight - mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				break;
			}
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(portraits[galleryOrder[galleryIndex]], 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			if (galleryOrder[galleryIndex] == 0)
			{
				screenGraphics.setClip(screenWidth - arrowImage.getWidth() / 2, screenHeight / 2, 45, 49);
				screenGraphics.drawImage(arrowImage, screenWidth - arrowImage.getWidth() / 2 - 45, screenHeight / 2,
						Graphics.TOP | Graphics.LEFT);
				break;
			}
			if (galleryOrder[galleryIndex] == 6)
			{
				screenGraphics.setClip(0, screenHeight / 2, 45, 49);
				screenGraphics.drawImage(arrowImage, 0, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
				break;
			}
			screenGraphics.setClip(screenWidth - arrowImage.getWidth() / 2, screenHeight / 2, 45, 49);
			screenGraphics.drawImage(arrowImage, screenWidth - arrowImage.getWidth() / 2 - 45, screenHeight / 2,
					Graphics.TOP | Graphics.LEFT);
			screenGraphics.setClip(0, screenHeight / 2, 45, 49);
			screenGraphics.drawImage(arrowImage, 0, screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			return;
		// Sound setting: the hand points at the value line two font heights below the title.
		case 9:
		{
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			int titleX = (screenWidth - mediumFont.stringWidth(soundItems[0])) / 2;
			int valueX = (screenWidth - mediumFont.stringWidth(soundItems[1])) / 2;
			int titleY = (screenHeight - mediumFont.getHeight() * 3) / 2;
			int valueY = titleY + (mediumFont.getHeight() << 1);
			screenGraphics.drawString(soundItems[0], titleX, titleY, Graphics.TOP | Graphics.LEFT);
			if (musicOn)
				screenGraphics.drawString(soundItems[2], valueX, valueY, Graphics.TOP | Graphics.LEFT);
			else
				screenGraphics.drawString(soundItems[1], valueX, valueY, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(handImage, valueX - handImage.getWidth(), valueY, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		case 10:
		{
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			int tx = (screenWidth - mediumFont.stringWidth(lockedText[0])) / 2;
			int ty = (screenHeight - (mediumFont.getHeight() << 1)) / 2;
			screenGraphics.drawString(lockedText[0], tx, ty, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(lockedText[1], tx, ty + mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(lockedText[2], (screenWidth - mediumFont.stringWidth(lockedText[2])) / 2,
					ty + mediumFont.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		// Unlock offer: the cost comes from unlockCosts[levelId - 1] and is drawn with the current
		// score.
		case 11:
		{
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			String line1 = "想随我进入游戏？";
			String line2 = "赶紧用积分激活吧！";
			String line3 = "需要" + unlockCosts[levelId - 1] + "积分";
			screenGraphics.drawString("目前积分为：" + score, (screenWidth - mediumFont.stringWidth("目前积分为：     ")) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2 - (mediumFont.getHeight() << 1),
					Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(line1, (screenWidth - mediumFont.stringWidth(line1)) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(line2, (screenWidth - mediumFont.stringWidth(line2)) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2 + mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(line3, (screenWidth - mediumFont.stringWidth(line3)) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2 + (mediumFont.getHeight() << 1),
					Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(okImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		// Purchase confirmation: name and price of the tool at shopSelection.
		case 12:
		{
			System.out.println("x()");
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			String toolName = "";
			String price = "";
			switch (shopSelection)
			{
			case 0:
				toolName = "强力炸弹";
				price = "只需200积分";
				break;
			case 1:
				toolName = "重新排列";
				price = "只需200积分";
				break;
			case 2:
				toolName = "图案提示";
				price = "只需100积分";
				break;
			case 3:
				toolName = "时间延长";
				price = "只需400积分";
				break;
			default:
				break;
			}
			String line1 = "购买" + toolName;
			String line2 = "为游戏添活力";
			screenGraphics.drawString(line1, (screenWidth - mediumFont.stringWidth(line1)) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(line2, (screenWidth - mediumFont.stringWidth(line2)) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2 + mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(price, (screenWidth - mediumFont.stringWidth(price)) / 2,
					(screenHeight - mediumFont.getHeight() * 3) / 2 + (mediumFont.getHeight() << 1),
					Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(buyImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		case 13:
			System.out.println("z()");
			System.out.println("mainState" + mainState);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			screenGraphics.drawString(message, (screenWidth - mediumFont.stringWidth(message)) / 2,
					(screenHeight - mediumFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		case 14:
		{
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.setColor(0x000000);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			screenGraphics.setFont(mediumFont);
			int tx = (screenWidth - mediumFont.stringWidth("按中键继续游戏")) / 2;
			int ty = (screenHeight - mediumFont.getHeight()) / 2;
			screenGraphics.setColor(0xffffff);
			screenGraphics.drawString("按中键继续游戏", tx, ty, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// Loading notice while state 15 swaps gallery portraits.
		case 15:
			System.out.println("mainState" + mainState);
			System.out.println("S()");
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.setColor(0x000000);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			screenGraphics.setColor(0xffffff);
			screenGraphics.drawString("载入中...", (screenWidth - mediumFont.stringWidth("载入中...")) / 2,
					screenHeight - mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
			return;
		case 66:
			MenuHandler.drawAbout(screenGraphics, null, aboutText);
			return;
		case 67:
			// Reset warning of state 67; confirmReset reads the left soft key as confirm and the
			// right one as cancel.
			if (gameTime)
			{
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				screenGraphics.setFont(smallFont);
				screenGraphics.setColor(0x000000);
				int tx = (screenWidth - smallFont.stringWidth(resetWarning[0])) / 2;
				int tx1 = (screenWidth - smallFont.stringWidth(resetWarning[1])) / 2;
				int tx2 = (screenWidth - smallFont.stringWidth(resetWarning[2])) / 2;
				int ty = (screenHeight - (smallFont.getHeight() << 1)) / 3;
				screenGraphics.drawString(resetWarning[0], tx, ty, Graphics.TOP | Graphics.LEFT);
				screenGraphics.drawString(resetWarning[1], tx1, ty + (smallFont.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
				screenGraphics.drawString(resetWarning[2], tx2, ty + (smallFont.getHeight() << 2), Graphics.TOP | Graphics.LEFT);
				screenGraphics.drawImage(okImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				screenGraphics.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			}
			break;
		// Game drawing by gameState, only while gameTime is set.
		case 100:
			if (gameTime)
			{
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				switch (gameState)
				{
				// Stage loading: the same bar as state 0 plus the tip picked by tipIndex.
				case -2:
				{
					int progress = count;
					String[] labels = toolLabels;
					if (count <= 20)
					{
						int x = (screenWidth - barWidth) / 2;
						if (progress > 0)
						{
							drawProgressBar(screenGraphics, 0xffffff, 0x00b9ff, progress * barWidth / 20 - 1, barHeight - 1,
									x + 1, barY + 1, 1);
						}
						screenGraphics.setFont(mediumFont);
						screenGraphics.setColor(0xffff00);
						String text = "读取中..."
								.concat(String.valueOf(count * 100 / 20 - 2 < 0 ? 0 : count * 100 / 20 - 2)).concat("%");
						int tx = (screenWidth - mediumFont.stringWidth(text)) / 2;
						screenGraphics.setClip(0, 0, screenWidth, screenHeight);
						screenGraphics.drawString(text, tx, barY - mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
						if (0 < labels.length)
						{
							mediumFont.stringWidth(labels[0]);
							String tip = toolHints[tipIndex];
							screenGraphics.drawString(tip, (screenWidth - mediumFont.stringWidth(tip)) / 2,
									barY - mediumFont.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
						}
					}
					return;
				}
				case -1:
					System.out.print("gamestate" + gameState);
					drawLevelSelect();
					return;
				case 0:
				case 100:
					drawGame();
					return;
				// Cleared screen: while link or flash effects remain the board is still drawn, so
				// the last pair finishes its animation first.
				case 2:
				{
					if (pathDrawers.size() <= 0 && flashEffects.size() <= 0)
					{
						screenGraphics.setClip(0, 0, screenWidth, screenHeight);
						screenGraphics.drawImage(portraits[portraitIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
						drawTopBar();
						drawBottomBar();
						screenGraphics.drawImage(passImage, (screenWidth - passImage.getWidth()) / 2,
								(screenHeight - passImage.getHeight()) * 5 / 6 + 25, Graphics.TOP | Graphics.LEFT);
						// Every third level closes a portrait's set, and upscore then returns to
						// the level select; an extra line says so.
						if (levelNumber % 3 == 0)
						{
							screenGraphics.drawString("可以挑战新人物", (screenWidth - mediumFont.stringWidth("可以挑战新人物")) / 2,
									(screenHeight - passImage.getHeight()) / 2 + passImage.getHeight() + 15,
									Graphics.TOP | Graphics.LEFT);
						}
						String hint = "按中键或5键继续";
						int hintWidth = mediumFont.stringWidth(hint);
						mediumFont.getHeight();
						int hintX = (screenWidth - hintWidth) / 2;
						int hintY = screenHeight / 2 + 5;
						screenGraphics.setFont(mediumFont);
						screenGraphics.setColor(0);
						screenGraphics.drawString(hint, hintX, hintY, Graphics.TOP | Graphics.LEFT);
						return;
					}
					drawGame();
					break;
				}
				// Time-out screen.
				case 3:
					screenGraphics.setClip(0, 0, screenWidth, screenHeight);
					screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					screenGraphics.drawImage(failImage, (screenWidth - failImage.getWidth()) / 2,
							(screenHeight - failImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
					screenGraphics.setFont(mediumFont);
					screenGraphics.drawImage(backImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
					return;
				case 4:
					System.out.print("L（）！~！~！~！~！！");
					screenGraphics.setClip(0, 0, screenWidth, screenHeight);
					break;
				// Scoring and return phases leave the cleared black screen for that frame.
				case 201:
				case 202:
					System.out.print("upscore             ####################");
					return;
				default:
					break;
				}
			}
			break;
		// Transit state: run normally changes 101 to -2 first; if paint sees it, -7 leads on to
		// -2.
		case 101:
			mainState = -7;
			return;
		case 102:
		case 103:
			return;
		case 201:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("确定返回？", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("确定", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			return;
		default:
			break;
		}
	}

	public final void hideNotify()
	{
		// Pauses the music; showNotify does nothing, and the run loop restarts playback on a later
		// frame while musicOn is set and mainState is 2 or more.
		if (musicOn && musicPlayer != null && musicPlayer.isPlay)
		{
			System.out.print("暂停-->");
			musicPlayer.stop();
		}
		// Leaving the screen during play opens the pause menu. Loading, level selection and the
		// result screens are left as they are.
		if (mainState == 100 && (gameState == 0 || gameState == 100))
		{
			mainState = 3;
		}
	}

	public final void showNotify()
	{
	}

	/**
	 * Strict test: points on the rectangle's border are outside.
	 */
	private static boolean inRect(int px, int py, int x, int y, int w, int h)
	{
		if (px > x && px < x + w && py > y && py < y + h)
			return true;
		return false;
	}

	/**
	 * Turns a touch into the key the current screen reads: a keyStates slot for screens updated
	 * from keyStates, lastKeyCode for those reading raw codes. Hit areas are fixed for the 240 by
	 * 320 layout.
	 */
	public final void pointerPressed(int px, int py)
	{
		// Start-up and exit screens are handled by GameCore.
		if (mainState == -4 || mainState == -5 || mainState == -6)
		{
			GameCore.pointerPressed(px, py);
			return;
		}

		Logger.log("x:" + px + ",y:" + py);
		switch (mainState)
		{
		case 2:
			switch (titlePhase)
			{
			case 0:
				lastKeyCode = -5;
				return;
			case 1:
				return;
			case 2:
				// Left arrow acts as code -3, right arrow as -4 and the menu item itself as -5,
				// which updateMenu reads.
				if (inRect(px, py, 20, 265, arrowRightImage.getWidth(), arrowRightImage.getHeight()))
				{
					lastKeyCode = -3;
					return;
				}
				if (inRect(px, py, 208, 265, arrowRightImage.getWidth(), arrowRightImage.getHeight()))
				{
					lastKeyCode = -4;
					return;
				}
				if (inRect(px, py, 34, 257, 170, 43))
				{
					lastKeyCode = -5;
				}
				return;
			default:
				break;
			}
			return;
		// Pause rows are tested 23 pixels apart from menuY, one row per entry.
		case 3:
			for (int i = 0; i < pauseItems.length; i++)
			{
				if (inRect(px, py, menuX, menuY + i * 23, menuWidth, 23))
				{
					pauseSelection = i;
					keyStates[4] = 1;
					return;
				}
			}
			return;
		case 4:
			switch (helpPage)
			{
			// Uses the same layout as drawHelp page 0, items two font heights apart.
			case 0:
			{
				int tx = (screenWidth - mediumFont.stringWidth("操作说明")) / 2;
				int ty = (screenHeight - mediumFont.getHeight() * ((helpItems.length << 1) - 1)) / 2;
				int rowHeight = mediumFont.getHeight();
				for (int i = 0; i < helpItems.length; i++)
				{
					if (inRect(px, py, tx, ty + (rowHeight << 1) * i, mediumFont.stringWidth(helpItems[i]), rowHeight))
					{
						helpSelection = i;
						keyStates[4] = 1;
						return;
					}
				}
				return;
			}
			case 1:
			case 2:
				if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
						backImage.getWidth(), backImage.getHeight()))
				{
					keyStates[6] = 1;
				}
				return;
			default:
				break;
			}
			return;
		// Bottom corners act as the soft keys; a touch on a tool row selects it without buying.
		case 6:
		{
			if (inRect(px, py, 0, screenHeight - backImage.getHeight(), backImage.getWidth(), backImage.getHeight()))
			{
				keyStates[5] = 1;
				return;
			}
			if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
					backImage.getWidth(), backImage.getHeight()))
			{
				keyStates[6] = 1;
				return;
			}
			int x = (screenWidth - toolsImage.getWidth()) >> 1;
			int y = (screenHeight - toolsImage.getHeight()) >> 1;
			for (int i = 0; i < 4; i++)
			{
				if (inRect(px, py, x - 3, y + 10 + i * 20, 125, 20))
				{
					shopSelection = i;
					toolTextBox.setText(toolDescriptions[shopSelection]);
					return;
				}
			}
			return;
		}
		case 7:
		case 8:
		case 13:
			if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
					backImage.getWidth(), backImage.getHeight()))
				keyStates[6] = 1;
			return;
		case 9:
		{
			int x = (screenWidth - mediumFont.stringWidth(soundItems[1])) / 2;
			int ty = (screenHeight - mediumFont.getHeight() * 3) / 2;
			int ty1 = ty + (mediumFont.getHeight() << 1);
			if (inRect(px, py, x - handImage.getWidth(), ty1, handImage.getWidth() + mediumFont.stringWidth(soundItems[1]),
					mediumFont.getHeight()))
			{
				keyStates[4] = 1;
			}
			if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
					backImage.getWidth(), backImage.getHeight()))
				keyStates[6] = 1;
			return;
		}
		case 10:
			keyStates[6] = 1;
			return;
		case 11:
		case 12:
			if (inRect(px, py, 0, screenHeight - backImage.getHeight(), backImage.getWidth(), backImage.getHeight()))
			{
				keyStates[5] = 1;
				return;
			}
			if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
					backImage.getWidth(), backImage.getHeight()))
				keyStates[6] = 1;
			return;
		case 66:
			System.out.println("pointerPressed  + about");
			return;
		case 67:
			if (inRect(px, py, 0, screenHeight - backImage.getHeight(), backImage.getWidth(), backImage.getHeight()))
			{
				keyStates[5] = 1;
			}
			if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
					backImage.getWidth(), backImage.getHeight()))
			{
				keyStates[6] = 1;
			}
			return;
		case 100:
			switch (gameState)
			{
			// Level slots are 40 by 50 pixels at PathConstants.slotX and slotY; touching one
			// selects and enters it.
			case -1:
				for (int i = 0; i < levelIcons.length; i++)
				{
					if (inRect(px, py, PathConstants.slotX[i], PathConstants.slotY[i], 40, 50))
					{
						levelId = i;
						keyStates[5] = 1;
						return;
					}
				}
				if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
						backImage.getWidth(), backImage.getHeight()))
				{
					keyStates[6] = 1;
				}
				return;
			// Play touch zones: bottom corners are the soft keys, four top-bar zones map to the
			// bomb, reset, hint and time slots in the order drawTopBar draws the counts, and a
			// touch on the board moves the cursor there and selects.
			case 0:
				if (inRect(px, py, 0, 297, 45, 23))
				{
					keyStates[5] = 1;
					return;
				}
				if (inRect(px, py, 197, 297, 43, 23))
				{
					keyStates[6] = 1;
					return;
				}
				if (inRect(px, py, 0, 0, 56, 22))
				{
					keyStates[11] = 1;
					return;
				}
				if (inRect(px, py, 57, 0, 60, 23))
				{
					keyStates[13] = 1;
					return;
				}
				if (inRect(px, py, 118, 0, 60, 23))
				{
					keyStates[8] = 1;
					return;
				}
				if (inRect(px, py, 180, 0, 60, 23))
				{
					keyStates[12] = 1;
					return;
				}
				if (!inRect(px, py, mapX, mapY, mapWidth, mapHeight))
				{
					return;
				}
				// With mapX 40, a touch at x 100 is column (100 - 40) / 26 = 2.
				cursorCol = (px - mapX) / 26;
				cursorRow = (py - mapY) / 26;
				keyStates[4] = 1;
				return;
			case 2:
				keyStates[4] = 1;
				return;
			case 3:
				keyStates[6] = 1;
				return;
			case 4:
				keyStates[4] = 1;
				return;
			default:
				return;
			}
		// Quit confirmation: the left corner confirms as -6, the right one goes back as -7.
		case 201:
			if (inRect(px, py, 0, screenHeight - backImage.getHeight(), backImage.getWidth(), backImage.getHeight()))
			{
				lastKeyCode = -6;
				return;
			}
			if (inRect(px, py, screenWidth - backImage.getWidth(), screenHeight - backImage.getHeight(),
					backImage.getWidth(), backImage.getHeight()))
			{
				lastKeyCode = -7;
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Keys the game reacts to, by absolute code, since negative device codes are folded by the
	 * callers: 1..7, 21 and 22, the ASCII digit codes 48..57, 42 for star and 35 for hash.
	 */
	private static boolean isValidKey(int keyCode)
	{
		switch (keyCode)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 21:
		case 22:
		case 35:
		case 42:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Records the raw code, then maps the key to a keyStates slot; a press while the slot still
	 * holds this frame's release is deferred through keyPending so the release is seen first.
	 */
	public final void keyPressed(int keyCode)
	{
		lastKeyCode = keyCode;
		System.out.print(lastKeyCode);
		int abs = Math.abs(keyCode);
		if (!isValidKey(abs))
		{
			return;
		}

		// On help page 1 all keys go to helpPanel, and the right soft key codes 7 and 22 close the
		// page.
		if (mainState == 4 && helpPage == 1)
		{
			helpPanel.keyPressed(abs);
			if (abs == 22 || abs == 7)
				helpPage = 0;
			return;
		}

		if (!keysEnabled)
		{
			return;
		}

		// Slot map: up 1 or '2', down 2 or '8', left 3 or '4', right 4 or '6', select 5 or '5',
		// soft keys 6 or 21 and 7 or 22, then '7' to 7, '*' to 8, '9' to 9, '0' to 10, '1' to 11,
		// '#' to 12, '3' to 13.
		int key = -1;
		switch (abs)
		{
		case 1:
		case 50:
			key = 0;
			break;
		case 2:
		case 56:
			key = 1;
			break;
		case 3:
		case 52:
			key = 2;
			break;
		case 4:
		case 54:
			key = 3;
			break;
		case 5:
		case 53:
			key = 4;
			break;
		case 6:
		case 21:
			key = 5;
			break;
		case 7:
		case 22:
			key = 6;
			break;
		case 35:
			key = 12;
			break;
		case 42:
			key = 8;
			break;
		case 48:
			key = 10;
			break;
		case 49:
			key = 11;
			break;
		case 51:
			key = 13;
			break;
		case 55:
			key = 7;
			break;
		case 57:
			key = 9;
			break;
		default:
			break;
		}

		// a quick repeat of the same key counts as holding it
		if (key >= 0 && lastKey == key && keyHoldTicks < 4)
		{
			if (key >= 0 && key < keyStates.length)
			{
				// Only the cursor moves in updateGame accept state 3 as a press.
				keyStates[key] = 3;
			}
		}
		else if (key >= 0)
		{
			// A new key restarts the hold count.
			keyHoldTicks = 0;
			lastKey = key;
			if (key >= 0 && key < keyStates.length)
			{
				// The slot still shows this frame's release, so the press waits in keyPending
				// until updateKeys has let the release count.
				if (keyStates[key] == -1)
				{
					keyPending[key] = 1;
					return;
				}
				keyStates[key] = 1;
				keyPending[key] = 0;
			}
		}
	}

	/**
	 * Marks the slot released; if the press has not yet been seen by an update, the release is
	 * deferred through keyPending instead.
	 */
	public final void keyReleased(int keyCode)
	{
		lastKeyCode = 0;
		int abs = Math.abs(keyCode);
		if (!isValidKey(abs))
		{
			return;
		}

		// Every release on the help screens goes to helpPanel.
		if (mainState == 4)
		{
			helpPanel.keyReleased(abs);
			return;
		}

		if (!keysEnabled)
		{
			return;
		}

		int key = -1;
		switch (abs)
		{
		case 1:
		case 50:
			key = 0;
			break;
		case 2:
		case 56:
			key = 1;
			break;
		case 3:
		case 52:
			key = 2;
			break;
		case 4:
		case 54:
			key = 3;
			break;
		case 5:
		case 53:
			key = 4;
			break;
		case 6:
		case 21:
			key = 5;
			break;
		case 7:
		case 22:
			key = 6;
			break;
		case 35:
			key = 12;
			break;
		case 42:
			key = 8;
			break;
		case 48:
			key = 10;
			break;
		case 49:
			key = 11;
			break;
		case 51:
			key = 13;
			break;
		case 55:
			key = 7;
			break;
		case 57:
			key = 9;
			break;
		default:
			break;
		}

		if (key >= 0 && key < keyStates.length)
		{
			// Press not yet seen: keep it for this frame and release on the next.
			if (keyStates[key] == 1)
			{
				keyPending[key] = -1;
				return;
			}
			keyStates[key] = -1;
			keyPending[key] = 0;
		}
	}

	/**
	 * Advances the key states once per frame: direction and select keys go from
	 * pressed to held, the other keys only count for a single frame.
	 */
	private static void updateKeys()
	{
		keyHoldTicks++;
		// Slots 0..4: a deferred state replaces the current one, otherwise 1 becomes 2 and -1
		// becomes 0. Example: pressed and released within one frame, slot 4 reads 1 for one
		// update, then -1, then 0.
		for (int i = 0; i <= 4; i++)
		{
			if (keyPending[i] == 0)
			{
				if (keyStates[i] == 1)
				{
					keyStates[i] = 2;
				}
				else if (keyStates[i] == -1)
				{
					keyStates[i] = 0;
				}
			}
			else
			{
				keyStates[i] = keyPending[i];
				keyPending[i] = 0;
			}
		}
		// Slots 5..13 hold a press for one update only.
		for (int i = 5; i <= 13; i++)
		{
			keyStates[i] = 0;
		}
	}

	/**
	 * Frees the portraits and every play and intro image, keeping the menu images (cover,
	 * background, menu strip, hand and soft-key labels) for the screens that remain.
	 */
	private void releaseResources()
	{
		for (int i = 0; i < portraits.length; i++)
			portraits[i] = null;
		comboImage = null;
		comboNumImage = null;
		comboNumBigImage = null;
		failImage = null;
		levelBgImage = null;
		passImage = null;
		popMenuImage = null;
		toolsImage = null;
		soundOnImage = null;
		soundOffImage = null;
		topBarImage = null;
		bottomBarImage = null;
		timeBarImage = null;
		numsImage = null;
		timeIconImage = null;
		for (int i = 0; i < bombFrames.length; i++)
			bombFrames[i] = null;
		selectImage = null;
		for (int i = 0; i < levelIcons.length; i++)
			levelIcons[i] = null;
		headBgImage = null;
		tileImage = null;
		System.gc();
	}

	/**
	 * Loads the images the intro animation draws: bomb frames, selection frame, heads background,
	 * tiles, level icons and the first portrait.
	 */
	private void loadImages()
	{
		for (int i = 0; i < bombFrames.length; i++)
			if (bombFrames[i] == null)
				bombFrames[i] = loadImage("res1", "bom_" + i + ".png");
		selectImage = loadImage("res1", "select.png");
		if (headBgImage == null)
			headBgImage = loadImage("res1", "headbg.png");
		if (tileImage == null)
			tileImage = loadImage("res1", "tile.png");
		for (int i = 0; i < levelIcons.length; i++)
			if (levelIcons[i] == null)
				levelIcons[i] = loadImage("res1", "level_" + i + ".png");
		portraits[0] = loadImage("res1", "peo_0.png");
	}

	/**
	 * Stage loading, one step per call, with count advanced first: step 1 frees the title images
	 * and falls into step 3, steps up to 16 load game images still null, and step 21 computes the
	 * layout and opens the level select. Callers set count to 0 beforehand.
	 */
	private void loadStageImages()
	{
		switch (++count)
		{
		case 1:
			coverImage = null;
			mainMenuImage = null;
			for (int i = 0; i < 3; i++)
				buttonImages[i] = null;
			buttonImages = null;
			nameImage = null;
			connectImage = null;
			seeImage = null;
			starImage = null;
			arrowRightImage = null;
			System.gc();
		case 3:
			if (comboImage == null)
				comboImage = loadImage("res1", "combo.png");
			if (comboNumImage == null)
				comboNumImage = loadImage("res1", "comNum.png");
			if (comboNumBigImage == null)
				comboNumBigImage = loadImage("res1", "comNumBig.png");
			break;
		case 4:
			if (failImage == null)
				failImage = loadImage("res1", "fail.png");
			break;
		case 5:
			if (levelBgImage == null)
				levelBgImage = loadImage("res1", "levelbg.png");
			if (passImage == null)
				passImage = loadImage("res1", "pass.png");
			break;
		case 6:
			if (popMenuImage == null)
				popMenuImage = loadImage("res1", "popmenu.png");
			break;
		case 7:
			if (toolsImage == null)
				toolsImage = loadImage("res1", "tools.png");
			break;
		case 8:
			break;
		case 9:
			if (soundOnImage == null)
				soundOnImage = loadImage("res1", "sound_on.png");
			if (soundOffImage == null)
				soundOffImage = loadImage("res1", "sound_off.png");
			break;
		case 10:
			if (topBarImage == null)
				topBarImage = loadImage("res1", "topbg.png");
			break;
		case 11:
			// When the bottom bar is already loaded the layout is finished here at step 11;
			// otherwise it is loaded and the step falls into step 12.
			if (bottomBarImage != null)
			{
				computeLayout();
				bottomBarY = screenHeight - topBarHeight;
				menuX = (screenWidth - menuWidth) / 2;
				menuY = (screenHeight - menuHeight) / 2;
				gameState = -1;
				return;
			}
			bottomBarImage = loadImage("res1", "bottombg.png");
		case 12:
			if (timeBarImage == null)
				timeBarImage = loadImage("res1", "time.png");
			break;
		case 13:
			if (numsImage == null)
				numsImage = loadImage("res1", "nums.png");
			if (timeIconImage == null)
				timeIconImage = loadImage("res1", "timeicon.png");
			break;
		case 14:
			for (int i = 0; i < bombFrames.length; i++)
				if (bombFrames[i] == null)
					bombFrames[i] = loadImage("res1", "bom_" + i + ".png");
			if (selectImage == null)
				selectImage = loadImage("res1", "select.png");
			break;
		case 15:
			for (int i = 0; i < levelIcons.length; i++)
				if (levelIcons[i] == null)
					levelIcons[i] = loadImage("res1", "level_" + i + ".png");
			if (headBgImage == null)
				headBgImage = loadImage("res1", "headbg.png");
			break;
		case 16:
			if (tileImage == null)
				tileImage = loadImage("res1", "tile.png");
			break;
		case 21:
			computeLayout();
			bottomBarY = screenHeight - topBarHeight;
			menuX = (screenWidth - menuWidth) / 2;
			menuY = (screenHeight - menuHeight) / 2;
			gameState = -1;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws every other column of the bar, shading from white at the left towards red 0, green 185
	 * and full blue at the right end.
	 */
	private static void drawProgressBar(Graphics g, int borderColor, int barColor, int width, int height, int x, int y,
			int padding)
	{
		int totalSteps = width * 1 + height * 0;
		for (int step = 0; step < totalSteps; step++)
		{
			if (step % 2 == 0)
			{
				// Example for a 104-pixel bar at column 52: red 255 - 127 = 128, green 255 - 35 =
				// 220, blue 255.
				g.setColor(255 + step * -255 / totalSteps, 255 + step * -70 / totalSteps, 255 + step * 0 / totalSteps);
				g.drawLine(x + step, y + 0, x + step + 0, y + 0 + height);
			}
		}
	}

	/**
	 * Menu entry 0: with credits left, a first launch goes straight into stage loading, while any
	 * later one first shows the reset warning of state 67. With no credits, a purchase of type 4
	 * is requested and the menu stays.
	 */
	public final void startGame()
	{
		if (GameMIDlet.playCredits > 0)
		{
			if (firstLaunch)
			{
				mainState = 100;
				count = 0;
				gameState = -2;
				tipIndex = Math.abs(random.nextInt() % 4);
				firstLaunch = false;
				for (int i = 0; i < purchaseLimits.length; i++)
					purchaseLimits[i] = 3;
				return;
			}
			mainState = 67;
			System.out.println(" mainstate 67");
			return;
		}
		// With no credits left, play goes on only through a purchase, which sets the count to 6.
		if (GameMIDlet.playCredits == 0)
		{
			purchaseType = 4;
			GameMIDlet.requestPurchase();
			GameMIDlet.creditState = 2;
		}
	}

	/**
	 * Menu entry 1: with credits left, goes to stage loading keeping the saved progress; with
	 * none, a purchase of type 4 is requested.
	 */
	public final void resetGame()
	{
		if (GameMIDlet.playCredits > 0)
		{
			mainState = 100;
			count = 0;
			gameState = -2;
			tipIndex = Math.abs(random.nextInt() % 4);
			for (int i = 0; i < purchaseLimits.length; i++)
				purchaseLimits[i] = 3;
			return;
		}
		if (GameMIDlet.playCredits == 0)
		{
			purchaseType = 4;
			GameMIDlet.requestPurchase();
			GameMIDlet.creditState = 2;
		}
	}

	/**
	 * Title sequence and main menu logic, read from lastKeyCode: phases 0 to 2 as in titlePhase,
	 * then menu movement and selection.
	 */
	private void updateMenu()
	{
		frameCounter++;
		switch (titlePhase)
		{
		case 0:
			showHint = true;
			if (lastKeyCode == -5)
			{
				titlePhase = 1;
			}
			return;
		case 1:
			// Example: with a 200-pixel title, nameX is 20 and scrolling stops once scrollOffset
			// reaches 220, after 10 frames of 22.
			if (nameX - scrollOffset + nameWidth > 0)
			{
				scrollOffset += scrollSpeed + 2;
				return;
			}
			titlePhase = 2;
			return;
		case 2:
			// Traced: from 6 the index goes 5 then 4; from 4 it goes 3, 2, 1; below 0 it wraps to
			// the last entry, and on a first launch entry 1 becomes 0.
			if (lastKeyCode == -1 || lastKeyCode == -3 || lastKeyCode == 50)
			{
				// entries 2, 3 and 5 are skipped
				if (--menuIndex == 5)
					menuIndex = 4;
				if (menuIndex == 3)
					menuIndex = 2;
				if (menuIndex == 2)
					menuIndex = 1;
				menuIndex = menuIndex < 0 ? mainMenuItems.length - 1 : menuIndex;
				if (firstLaunch && menuIndex == 1)
					menuIndex = 0;
				return;
			}
			else if (lastKeyCode == -2 || lastKeyCode == -4 || lastKeyCode == 56)
			{
				System.out.println("我是右键firstgame" + firstLaunch + menuIndex);
				// Down: the chained checks carry 2 on to 3 and 3 on to 4, and 5 to 6, so from 1
				// the index lands on 4 and from 4 on 6; on a first launch 0 goes past 1 straight
				// to 4.
				menuIndex = ++menuIndex > mainMenuItems.length - 1 ? 0 : menuIndex;
				if (firstLaunch && menuIndex == 1)
					menuIndex = 2;
				if (menuIndex == 2)
					menuIndex = 3;
				if (menuIndex == 3)
					menuIndex = 4;
				if (menuIndex == 5)
					menuIndex = 6;
				return;
			}
			else if (lastKeyCode == -5 || lastKeyCode == 53 || lastKeyCode == -6)
			{
				// Select: 0 and 1 start play through startGame and resetGame, 2 and 3 pass through
				// state 102 back to the menu, 5 opens the gallery, 6 help, 7 sound, 8 about, 9 the
				// exit prompt.
				switch (menuIndex)
				{
				case 0:
					startGame();
					return;
				case 1:
					resetGame();
					return;
				case 2:
				case 3:
					mainState = 102;
					return;
				// Asks the platform to open an external page and exits the game whether or not the
				// request is accepted.
				case 4:
					try
					{
						GameMIDlet.getInstance().platformRequest(
								"http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
						exitGame();
						return;
					}
					catch (Exception e)
					{
						exitGame();
						return;
					}
				// Builds galleryOrder from the unlock digits, e.g. {0, 1, 3} with levels 1, 2 and
				// 4 unlocked, then loads the first portrait through state 15.
				case 5:
				{
					galleryIndex = 0;
					unlockedCount = 0;
					for (int i = 0; i < 7; i++)
						if (isLevelUnlocked(i + 1))
							unlockedCount++;
					galleryOrder = new int[unlockedCount];
					int idx = 0;
					for (int i = 0; i < 7; i++)
						if (isLevelUnlocked(i + 1))
							galleryOrder[idx++] = i;
					mainState = 8;
					mainState = 15;
					return;
				}
				case 6:
					mainState = 4;
					helpSelection = 0;
					return;
				case 7:
					mainState = 9;
					return;
				case 8:
					mainState = 66;
					return;
				case 9:
					mainState = -5;
					return;
				default:
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Help screens by helpPage: 0 the three-item menu with a hand at helpSelection, 1 the
	 * HelpPanel text, 2 the controls list.
	 */
	private void drawHelp()
	{
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		switch (helpPage)
		{
		case 0:
		{
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setFont(mediumFont);
			screenGraphics.setColor(0x000000);
			int tx = (screenWidth - mediumFont.stringWidth("操作说明")) / 2;
			int ty = (screenHeight - mediumFont.getHeight() * ((helpItems.length << 1) - 1)) / 2;
			int rowHeight = mediumFont.getHeight();
			for (int i = 0; i < helpItems.length; i++)
			{
				screenGraphics.drawString(helpItems[i], tx, ty + (rowHeight << 1) * i, Graphics.TOP | Graphics.LEFT);
			}
			screenGraphics.drawImage(handImage, tx - handImage.getWidth(), ty + (rowHeight << 1) * helpSelection,
					Graphics.TOP | Graphics.LEFT);
			break;
		}
		case 1:
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			helpPanel.paint(screenGraphics);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 2:
		{
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(otherBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setColor(0x000000);
			screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int top = (screenHeight - mediumFont.getHeight()) / 3 - 40;
			screenGraphics.drawString("上下左右或", (screenWidth - mediumFont.stringWidth("上下左右或")) / 2, top,
					Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("2，4，6，8键控制光标", (screenWidth - mediumFont.stringWidth("2，4，6，8鍵控制光標")) / 2,
					top + mediumFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("按下确定键或5键消去", (screenWidth - mediumFont.stringWidth("按下確定鍵或5鍵消去")) / 2,
					top + (mediumFont.getHeight() << 1) + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[0], (screenWidth - mediumFont.stringWidth(toolHints[0])) / 2,
					top + mediumFont.getHeight() * 3 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[1], (screenWidth - mediumFont.stringWidth(toolHints[1])) / 2,
					top + (mediumFont.getHeight() << 2) + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[2], (screenWidth - mediumFont.stringWidth(toolHints[2])) / 2,
					top + mediumFont.getHeight() * 5 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString(toolHints[3], (screenWidth - mediumFont.stringWidth(toolHints[3])) / 2,
					top + mediumFont.getHeight() * 6 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("左软键:菜单/确认", (screenWidth - mediumFont.stringWidth("左软键:菜单/确认")) / 2,
					top + mediumFont.getHeight() * 7 + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.drawString("右软键:返回", (screenWidth - mediumFont.stringWidth("右软键:返回")) / 2,
					top + (mediumFont.getHeight() << 3) + 2, Graphics.TOP | Graphics.LEFT);
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(backImage, screenWidth, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
		default:
			break;
		}
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Level select keys: directions move the highlight, select enters the level or offers to
	 * unlock it, the right soft key goes back to the menu through loading state 0.
	 */
	private void updateLevelSelect()
	{
		// levels 0-2 form the first row, 3-6 the second
		if (keyStates[0] == 1)
		{
			// Up and down both switch rows, landing on level 3 or level 0.
			if (levelId >= 0 && levelId <= 2)
				levelId = 3;
			else if (levelId >= 3 && levelId <= 6)
				levelId = 0;
		}
		else if (keyStates[1] == 1)
		{
			if (levelId >= 0 && levelId <= 2)
				levelId = 3;
			else if (levelId >= 3 && levelId <= 6)
				levelId = 0;
		}
		else if (keyStates[2] == 1)
		{
			// Left and right wrap within the row: from 0 left gives 2, from 6 right gives 3.
			if (levelId >= 0 && levelId <= 2)
			{
				--levelId;
				levelId = levelId < 0 ? 2 : levelId;
			}
			else if (levelId >= 3 && levelId <= 6)
			{
				--levelId;
				levelId = levelId < 3 ? 6 : levelId;
			}
		}
		else if (keyStates[3] == 1)
		{
			if (levelId >= 0 && levelId <= 2)
			{
				levelId++;
				levelId = levelId > 2 ? 0 : levelId;
			}
			else if (levelId >= 3 && levelId <= 6)
			{
				levelId++;
				levelId = levelId > 6 ? 3 : levelId;
			}
		}

		if (keyStates[4] == 1 || keyStates[5] == 1)
		{
			// The first entry of a run sets creditState to 1, from which startLevel begins
			// charging credits.
			if (firstLaunch || GameMIDlet.creditState == 0)
			{
				firstLaunch = false;
				GameMIDlet.creditState = 1;
			}
			// With no credits, a purchase of type 4 is requested and the screen stays on the level
			// select, reloading its images if they were freed.
			if (GameMIDlet.playCredits == 0)
			{
				purchaseType = 4;
				GameMIDlet.requestPurchase();
				GameMIDlet.creditState = 2;
				gameState = -1;
				if (levelBgImage == null)
					levelBgImage = loadImage("res1", "levelbg.png");
				for (int i = 0; i < levelIcons.length; i++)
					if (levelIcons[i] == null)
						levelIcons[i] = loadImage("res1", "level_" + i + ".png");
			}
			// Entering a level frees every other portrait, the level select background and the
			// icons before loading this level's portrait.
			if (isLevelUnlocked(levelId + 1) && GameMIDlet.playCredits > 0)
			{
				portraitIndex = levelId;
				for (int i = 0; i < portraits.length; i++)
				{
					if (i != portraitIndex && portraits[i] != null)
					{
						portraits[i] = null;
						System.gc();
					}
				}
				if (levelBgImage != null)
				{
					levelBgImage = null;
					System.gc();
				}
				for (int i = 0; i < levelIcons.length; i++)
				{
					if (levelIcons[i] != null)
					{
						levelIcons[i] = null;
						System.gc();
					}
				}
				if (portraits[portraitIndex] == null)
					portraits[portraitIndex] = loadImage("res1", "peo_" + portraitIndex + ".png");
				startLevel(0);
				return;
			}
			// A locked level with credits left opens the unlock offer.
			if (GameMIDlet.playCredits > 0)
			{
				mainState = 11;
			}
		}
		else if (keyStates[6] == 1)
		{
			// Back: frees the game images and returns to the menu through loading state 0.
			releaseResources();
			count = 0;
			mainState = 0;
		}
	}

	/**
	 * Levels are stored as decimal digits of the unlock mask, level 1 being
	 * the 10^9 digit.
	 */
	private boolean isLevelUnlocked(int index)
	{
		// Example with the default 1111111000: level 1 uses digit 10^9, 1111111000 / 10^9 = 1,
		// odd, so unlocked; level 8 would use 10^2, giving 11111110, even, so locked.
		int digit = 1;
		for (int j = 0; j < 10 - index; j++)
		{
			digit *= 10;
		}
		if (unlockMask / digit % 2 == 1)
			return true;
		return false;
	}

	/**
	 * Adds the level's power of ten only while the level reads as locked, so repeat calls leave
	 * the mask unchanged; a 0 digit becomes 1.
	 */
	public final void unlockLevel(int index)
	{
		if (!isLevelUnlocked(index))
		{
			int digit = 1;
			for (int j = 0; j < 10 - index; j++)
			{
				digit *= 10;
			}
			unlockMask += digit;
		}
	}

	/**
	 * Level select: slot backgrounds for all levels, icons only for unlocked ones, and the hand
	 * rotated by 270 degrees beside the slot of levelId.
	 */
	private void drawLevelSelect()
	{
		System.out.println("drawlevel()");
		if (levelBgImage != null)
			screenGraphics.drawImage(levelBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < levelIcons.length; i++)
		{
			screenGraphics.drawImage(headBgImage, PathConstants.slotX[i], PathConstants.slotY[i], Graphics.TOP | Graphics.LEFT);
			if (levelIcons[i] != null && isLevelUnlocked(i + 1))
				screenGraphics.drawImage(levelIcons[i], PathConstants.slotXAlt[i] + 16, PathConstants.slotYAlt[i] + 13,
						Graphics.TOP | Graphics.LEFT);
		}

		screenGraphics.drawRegion(handImage, 0, 0, handImage.getWidth(), handImage.getHeight(), Sprite.TRANS_ROT270,
				PathConstants.slotX[levelId] + 29, PathConstants.slotY[levelId] + 33, Graphics.TOP | Graphics.LEFT);
		screenGraphics.drawImage(backImage, screenWidth, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Toggles the music: stops the player when on and playing, starts it when off and stopped,
	 * then flips musicOn; does nothing before the player exists.
	 */
	private void changeState()
	{
		if (musicPlayer == null)
			return;
		if (musicOn && musicPlayer.isPlay)
			musicPlayer.stop();
		else if (!musicOn && !musicPlayer.isPlay)
			musicPlayer.play();
		musicOn = !musicOn;
	}

	/**
	 * One frame of play: ages combo and time effects, settles combos, moves the cursor, handles
	 * selection and matching, applies tools, and counts time. run calls it while gameState is 0.
	 */
	private void updateGame()
	{
		comboTimer++;
		for (int i = 0; i < comboEffects.size(); i++)
		{
			NumberSprite sprite = (NumberSprite) comboEffects.elementAt(i);
			if (sprite.timeout == 0)
			{
				comboEffects.removeElement(sprite);
			}
		}
		for (int i = 0; i < timeEffects.size(); i++)
		{
			NumberSprite sprite = (NumberSprite) timeEffects.elementAt(i);
			if (sprite.timeout == 0)
			{
				timeEffects.removeElement(sprite);
			}
		}
		// a combo ends when no pair was cleared for 40 frames
		if (comboTimer > 40)
		{
			if (comboCount > 0)
			{
				// Example: a combo of 5 pairs adds 5 * 5 / 3 + 1 = 9 bonus points.
				bonusScore += comboCount * comboCount / 3 + 1;
			}
			comboTimer = 0;
			comboCount = 0;
		}

		// Bonus drains into score one point per frame, so 9 bonus points take 9 frames.
		if (bonusScore > 0)
		{
			bonusScore--;
			score++;
			showBonus = true;
		}
		else
		{
			bonusScore = 0;
			showBonus = false;
		}

		// Reloads this level's portrait if it was freed, and drops the level select images.
		if (portraits[portraitIndex] == null)
			portraits[portraitIndex] = loadImage("res1", "peo_" + portraitIndex + ".png");

		if (levelBgImage != null)
			levelBgImage = null;

		for (int i = 0; i < levelIcons.length; i++)
		{
			if (levelIcons[i] != null)
				levelIcons[i] = null;
		}

		if (portraits[portraitIndex] == null)
			portraits[portraitIndex] = loadImage("res1", "peo_" + portraitIndex + ".png");

		// The left soft key pauses with the first entry highlighted; the right one opens the shop,
		// or while shopUnlocked is false requests a purchase of type 2 and sets billing.state to
		// 1.
		if (keyStates[5] == 1)
		{
			mainState = 3;
			pauseSelection = 0;
		}
		else if (keyStates[6] == 1)
		{
			int h = mediumFont.getHeight();
			int w = toolsImage.getWidth() * 11 / 13;
			int ah = toolsImage.getHeight() / 4;
			int ax = ((screenWidth - toolsImage.getWidth()) >> 1) + toolsImage.getWidth() / 13;
			int ay = (3 * screenHeight + toolsImage.getHeight()) / 6 + (ah - h) / 2;
			int[] param = { ax, ay, w, ah, ax + 40, ay, 1, 2 };
			toolTextBox = new TextBox(screenGraphics, toolDescriptions[0], param, mediumFont);
			shopSelection = 0;
			if (!shopUnlocked)
			{
				purchaseType = 2;
				GameMIDlet.requestPurchase();
				GameMIDlet.billing.state = 1;
			}
			else
			{
				mainState = 6;
			}
			shopReturnState = 100;
		}
		else if (keyStates[0] == 1 || keyStates[0] == 3)
		{
			// One move per frame, taken from a fresh press (1) or a quick repeat (3); a held key
			// (2) does not move the cursor.
			cursorRow--;
		}
		else if (keyStates[1] == 1 || keyStates[1] == 3)
		{
			cursorRow++;
		}
		else if (keyStates[2] == 1 || keyStates[2] == 3)
		{
			cursorCol--;
		}
		else if (keyStates[3] == 1 || keyStates[3] == 3)
		{
			cursorCol++;
		}
		// The cursor wraps on all four sides of the 8 by 7 board.
		cursorRow = cursorRow < 0 ? 7 : cursorRow;
		cursorRow = cursorRow > 7 ? 0 : cursorRow;
		cursorCol = cursorCol < 0 ? 6 : cursorCol;
		cursorCol = cursorCol > 6 ? 0 : cursorCol;

		// Select on a tile: the first pick only sets hasSelection here and is stored below; a
		// second pick of another cell with the same kind tries to link the two, and any other pick
		// moves the selection.
		if ((keyStates[4] == 1 || keyStates[5] == 1) && board[cursorRow][cursorCol] != -1)
		{
			if (selectedCol == -1 && selectedRow == -1)
				hasSelection = true;
			if (selectedCol != -1 && selectedRow != -1 && board[selectedRow][selectedCol] != -1)
			{
				hasSelection = true;
				if ((cursorCol != selectedCol || cursorRow != selectedRow)
						&& board[selectedRow][selectedCol] == board[cursorRow][cursorCol])
					matched = tryMatch(selectedRow, selectedCol, cursorRow, cursorCol, 2);
			}
			// A match restarts the combo timer, counts the combo and shows its number at two
			// sizes.
			if (matched)
			{
				matched = false;
				comboTimer = 0;
				comboCount++;
				NumberSprite combo = new NumberSprite(comboNumImage, (byte) 40, (byte) 40, comboCount, 1);
				combo.next = new NumberSprite(comboNumBigImage, (byte) 60, (byte) 60, combo.value, 1);
				// every combo gives back some time
				int timeBonus = comboCount << 1;
				// The time refund is twice the combo count: the third pair of a combo gives back 6
				// frames, with timeUsed kept at 0 or more.
				timeUsed -= timeBonus;
				NumberSprite timeSprite = new NumberSprite(comboNumImage, (byte) 40, (byte) 40, timeBonus, 2);
				if (timeUsed < 0)
					timeUsed = 0;
				comboEffects.addElement(combo);
				timeEffects.addElement(timeSprite);
				// tilesLeft follows paddedBoard, not the lagging board.
				tilesLeft -= 2;

				// Clearing the board settles the pending bonus and the open combo at once and goes
				// to the cleared screen.
				if (tilesLeft <= 0)
				{
					score += bonusScore;
					bonusScore = 0;
					score += comboCount * comboCount / 3 + 1;
					resultTimer = 0;
					gameState = 2;
					comboEffects.removeAllElements();
					timeEffects.removeAllElements();
				}
				else if (!findMatch(0))
				{
					// No pair can be linked: both branches reshuffle until one can; one reset is
					// charged when any are left, and the clamp below returns a count of -1 to 0.
					if (--resetNum >= 0)
					{
						while (!findMatch(0))
						{
							shuffle();
						}
					}
					else
					{
						do
						{
							shuffle();
						}
						while (!findMatch(0));
					}
				}
			}
			else
			{
				selectedCol = cursorCol;
				selectedRow = cursorRow;
			}
		}

		// Tool keys: '3' reshuffles until a link exists, '*' shows one link as a hint, '#' gives
		// back 500 frames, '1' starts the bomb. Each pre-decrement is also the stock check; at
		// zero it goes to -1 and is clamped back below.
		if (tilesLeft > 0)
		{
			if (keyStates[13] == 1 && --resetNum >= 0)
			{
				do
				{
					shuffle();
				}
				while (!findMatch(0));
			}
			if (keyStates[8] == 1 && --cueNum >= 0)
			{
				findMatch(1);
			}
			if (keyStates[12] == 1 && --timeNum >= 0)
			{
				timeUsed = timeUsed - 500 < 0 ? 0 : timeUsed - 500;
			}
			if (keyStates[11] == 1 && --bombNum >= 0 && !bombActive)
			{
				bombStep = 0;
				gameState = 100;
				bombActive = true;
			}
		}
		// Time stops while the bomb runs; past timeLimit the time-out screen follows.
		if (!bombActive)
		{
			timeUsed++;
			if (timeUsed > timeLimit)
			{
				resultTimer = 0;
				gameState = 3;
			}
		}
		if (cueNum < 0)
			cueNum = 0;
		if (resetNum < 0)
			resetNum = 0;
		if (timeNum < 0)
			timeNum = 0;
		if (bombNum < 0)
			bombNum = 0;
	}

	/**
	 * Draws the play screen: portrait, time bar, top and bottom bars, the board image, effects,
	 * cursor and selection, the first link path, and flashes.
	 */
	private void drawGame()
	{
		screenGraphics.drawImage(portraits[portraitIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
		screenGraphics.drawImage(timeIconImage, 2, 26, Graphics.TOP | Graphics.LEFT);
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.setColor(0x000000);
		screenGraphics.fillRect(7, 42, timeBarWidth, timeBarHeight);
		// The clip keeps the part of the time bar matching the time left: with a 100-pixel bar and
		// 900 of 1800 frames used, 50 pixels show.
		screenGraphics.setClip(7, 42, timeBarWidth, timeBarHeight * (timeLimit - timeUsed) / timeLimit);
		// the time bar blinks faster as time runs out
		int blinkPeriod = -1;
		// Example for timeLimit 1800: past 1350 frames the bar blinks with period 8, past 1500
		// with 6, past 1650 with 4; it shows in the upper half of each period, e.g. residues 4..7
		// of 8.
		if (timeUsed > timeLimit * 3 / 4)
		{
			blinkPeriod = 8;
		}
		if (timeUsed > timeLimit * 5 / 6)
		{
			blinkPeriod = 6;
		}
		if (timeUsed > timeLimit * 11 / 12)
		{
			blinkPeriod = 4;
		}
		if (blinkPeriod == -1)
		{
			screenGraphics.drawImage(timeBarImage, 7, 42, Graphics.TOP | Graphics.LEFT);
		}
		else if (timeUsed % blinkPeriod > blinkPeriod / 2 - 1)
		{
			screenGraphics.drawImage(timeBarImage, 7, 42, Graphics.TOP | Graphics.LEFT);
		}
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		drawTopBar();
		drawBottomBar();
		// The board is redrawn into mapImage every frame, then copied to the screen.
		drawMap(mapGraphics);
		screenGraphics.drawImage(mapImage, mapX, mapY, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < comboEffects.size(); i++)
		{
			NumberSprite sprite = (NumberSprite) comboEffects.elementAt(i);
			sprite.drawAnimated(screenGraphics, 60, 60);
		}
		for (int i = 0; i < timeEffects.size(); i++)
		{
			NumberSprite sprite = (NumberSprite) timeEffects.elementAt(i);
			sprite.drawAnimated(screenGraphics, 10, 160);
		}
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		if (gameState != 100)
		{
			// Cursor and selection are hidden while the bomb runs; each uses the half of
			// selectImage picked by comboTimer's parity.
			screenGraphics.setClip(boardX + cursorCol * 26 - 1, boardY + cursorRow * 26, 28, 28);
			screenGraphics.drawImage(selectImage, boardX + cursorCol * 26 - 1 - comboTimer % 2 * (selectImage.getWidth() / 2),
					boardY + cursorRow * 26, Graphics.TOP | Graphics.LEFT);
			if (hasSelection)
			{
				screenGraphics.setClip(boardX + selectedCol * 26 - 1, boardY + selectedRow * 26, 28, 28);
				screenGraphics.drawImage(selectImage,
						boardX + selectedCol * 26 - 1 - comboTimer % 2 * (selectImage.getWidth() / 2),
						boardY + selectedRow * 26, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Once the first path has been drawn more than pathFrames times it is dropped and board is
		// refreshed from paddedBoard, so removed tiles and the slide appear only then.
		if (pathDrawers.size() > 0)
		{
			PathDrawer drawer = (PathDrawer) pathDrawers.elementAt(0);
			drawer.draw();
			if (drawer.drawCount > pathFrames)
			{
				pathDrawers.removeElementAt(0);
				for (int r = 0; r < 8; r++)
				{
					for (int c = 0; c < 7; c++)
					{
						board[r][c] = paddedBoard[r + 1][c + 1];
					}
				}
			}
		}
		for (int i = 0; i < flashEffects.size(); i++)
		{
			FlashEffect effect = (FlashEffect) flashEffects.elementAt(i);
			if (effect.active)
			{
				effect.draw(screenGraphics);
			}
			else
			{
				flashEffects.removeElementAt(i);
			}
		}
	}

	/**
	 * Tool counts in the top bar, a quarter of its width apart, in the order bomb, reset, hint,
	 * time.
	 */
	private void drawTopBar()
	{
		screenGraphics.drawImage(topBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int y = (topBarHeight - numHeight) / 2;
		int x = topBarWidth / 6 + 3;
		int xdiff = topBarWidth / 4;
		numberSprite.drawNumber(screenGraphics, x, y, bombNum);
		numberSprite.drawNumber(screenGraphics, x + xdiff * 2, y, cueNum);
		numberSprite.drawNumber(screenGraphics, x + xdiff, y, resetNum);
		numberSprite.drawNumber(screenGraphics, x + xdiff * 3, y, timeNum);
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Level number above the bottom bar, score centred in it, and the bonus still draining 30
	 * pixels higher.
	 */
	private void drawBottomBar()
	{
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.drawString("当前关卡: " + levelNumber, (screenWidth - mediumFont.stringWidth("当前关卡:   ")) / 2,
				bottomBarY - mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		screenGraphics.drawImage(bottomBarImage, 0, bottomBarY, Graphics.TOP | Graphics.LEFT);
		numberSprite.drawNumber(screenGraphics, screenWidth >> 1, screenHeight - (bottomBarImage.getHeight() + numHeight) / 2,
				score);
		if (showBonus)
		{
			numberSprite.drawNumber(screenGraphics, screenWidth >> 1,
					screenHeight - (bottomBarImage.getHeight() + numHeight) / 2 - 30, bonusScore);
		}
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Scores a cleared level: unused frames are added to score and the shop limits refilled.
	 * Without credits a purchase of type 4 is requested and the level select shown; with credits
	 * the next level is dealt unless the set of three is done, and progress is saved.
	 */
	public final void upscore()
	{
		// Example: with timeLimit 1800 and 1200 frames used, 600 points are added.
		score += timeLimit - timeUsed;
		for (int i = 0; i < purchaseLimits.length; i++)
			purchaseLimits[i] = 3;
		if (GameMIDlet.playCredits == 0)
		{
			purchaseType = 4;
			GameMIDlet.requestPurchase();
			GameMIDlet.creditState = 2;
			gameState = -1;
			if (levelBgImage == null)
				levelBgImage = loadImage("res1", "levelbg.png");
			for (int i = 0; i < levelIcons.length; i++)
				if (levelIcons[i] == null)
					levelIcons[i] = loadImage("res1", "level_" + i + ".png");
			return;
		}
		if (GameMIDlet.playCredits > 0)
		{
			// every third level leads back to the level selection
			if (levelNumber % 3 == 0)
			{
				gameState = -1;
				if (levelBgImage == null)
					levelBgImage = loadImage("res1", "levelbg.png");
				for (int i = 0; i < levelIcons.length; i++)
					if (levelIcons[i] == null)
						levelIcons[i] = loadImage("res1", "level_" + i + ".png");
			}
			else
			{
				// startLevel(1) deals the next level and advances levelNumber.
				startLevel(1);
				gameState = 0;
			}
			saveCountSMS();
		}
	}

	/**
	 * Returns to the level select, reloading its background and icons; reached from the time-out
	 * screen through gameState 202.
	 */
	private void updateLevelSelectAfterWin()
	{
		System.out.println("I()@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		gameState = -1;
		if (levelBgImage == null)
			levelBgImage = loadImage("res1", "levelbg.png");
		for (int i = 0; i < levelIcons.length; i++)
			if (levelIcons[i] == null)
				levelIcons[i] = loadImage("res1", "level_" + i + ".png");
		mainState = 100;
		gameState = -1;
	}

	/**
	 * Waits resultDelay frames, then any fresh key press returns to the level select.
	 */
	private void checkIdle()
	{
		resultTimer++;
		if (resultTimer < resultDelay)
			return;
		for (int i = 0; i < keyStates.length; i++)
		{
			if (keyStates[i] == 1)
			{
				gameState = -1;
				return;
			}
		}
	}

	/**
	 * Returns a value in 0..max from the remainder of a random int by max + 1, made non-negative;
	 * max 0 gives 0 and a negative max gives -1.
	 */
	private static int randomInt(int min, int max)
	{
		if (max == 0)
			return 0;
		if (max < 0)
			return -1;
		try
		{
			return Math.abs(random.nextInt() % (max + 1));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Takes sizes from the loaded stage images and places the board: centred after a 23-pixel left
	 * margin, and vertically between the top bar and the bottom bar. topBarImage, numsImage,
	 * bombFrames, timeBarImage, popMenuImage, levelIcons and bottomBarImage must be loaded.
	 */
	private void computeLayout()
	{
		topBarWidth = topBarImage.getWidth();
		topBarHeight = topBarImage.getHeight();
		numsImage.getWidth();
		numHeight = numsImage.getHeight();
		bombWidth = bombFrames[0].getWidth();
		bombHeight = bombFrames[0].getHeight();
		timeBarWidth = timeBarImage.getWidth();
		timeBarHeight = timeBarImage.getHeight();
		menuWidth = popMenuImage.getWidth();
		menuHeight = popMenuImage.getHeight();
		levelIcons[0].getWidth();
		levelIcons[0].getHeight();
		// With the 182-pixel board: (240 - 182 - 23) / 2 + 23 = 40.
		mapX = (screenWidth - mapWidth - 23) / 2 + 23;
		mapY = topBarHeight + (screenHeight - bottomBarImage.getHeight() - mapHeight - topBarHeight) / 2;
		boardX = mapX;
		boardY = mapY;
	}

	/**
	 * Called at the end of menu loading: takes title and menu sizes, fixes the board at 7 by 8
	 * tiles of 26 pixels, creates mapImage, then opens the title screen.
	 */
	private void initMapImage()
	{
		nameWidth = nameImage.getWidth();
		nameImage.getHeight();
		menuItemWidth = mainMenuImage.getWidth();
		// The menu image is a strip of ten items stacked vertically.
		menuItemHeight = mainMenuImage.getHeight() / 10;
		nameX = (screenWidth - nameWidth) / 2;
		mapWidth = 182;
		mapHeight = 208;
		mapX = (screenWidth - mapWidth - 23) / 2 + 23;
		mapY = topBarHeight + (screenHeight - mapHeight - (topBarHeight << 1)) / 2;
		try
		{
			// A failure only logs; drawGame draws through mapImage and mapGraphics afterwards.
			mapImage = Image.createImage(mapWidth, mapHeight);
			mapGraphics = mapImage.getGraphics();
		}
		catch (Exception exception)
		{
			Logger.log("create mapImage error!");
		}
		mainState = 2;
	}

	/**
	 * Deals a new board. mode 0 starts the first level of the current
	 * portrait, mode 1 advances to the next level.
	 */
	private void startLevel(int mode)
	{
		// Each deal costs a credit once creditState is non-zero, except while playCredits is 6;
		// the new count is saved at once.
		if (GameMIDlet.creditState != 0 && GameMIDlet.playCredits != 6)
		{
			GameMIDlet.playCredits--;
			saveCountSMS();
		}
		cursorCol = centerCol;
		cursorRow = centerRow;
		tilesLeft = 56;
		timeUsed = 0;
		comboCount = 0;
		comboTimer = 0;
		// Rounds up: 56 tiles give 14 groups of 4 or 28 groups of 2.
		groupCount = 56 % groupSize == 0 ? 56 / groupSize : 56 / groupSize + 1;
		Vector kinds = new Vector();
		Vector pool = new Vector();

		// With at most 36 groups each kind is a candidate once; more groups would repeat kinds.
		if (groupCount <= tileKinds)
		{
			for (int i = 0; i < tileKinds; i++)
				kinds.addElement(new Integer(i));
		}
		else
		{
			for (int i = 0; i < groupCount / tileKinds; i++)
			{
				for (int j = 0; j < tileKinds; j++)
				{
					kinds.addElement(new Integer(j));
				}
			}
			for (int i = 0; i < groupCount % tileKinds; i++)
			{
				kinds.addElement(new Integer(i));
			}
		}

		// Each group but the last takes a different random kind, adding groupSize tiles of it to
		// the pool.
		for (int i = 0; i < groupCount - 1; i++)
		{
			int pick = randomInt(0, kinds.size() - 1);
			for (int j = 0; j < groupSize; j++)
				pool.addElement(kinds.elementAt(pick));
			kinds.removeElementAt(pick);
		}

		int pick = randomInt(0, kinds.size() - 1);
		// Tiles for the final group: 56 - 13 * 4 = 4 with groupSize 4, 56 - 27 * 2 = 2 with
		// groupSize 2, so every kind gets an even count.
		int rest = 56 - (groupCount - 1) * groupSize;
		for (int j = 0; j < rest; j++)
			pool.addElement(kinds.elementAt(pick));

		// Tiles are dealt by drawing random entries out of the pool until all 56 cells are filled.
		for (int r = 0; r < 8; r++)
		{
			for (int c = 0; c < 7; c++)
			{
				int index = randomInt(0, pool.size() - 1);
				board[r][c] = ((Integer) pool.elementAt(index)).intValue();
				pool.removeElementAt(index);
			}
		}

		// the padded board has an empty border so paths may run around the edge
		for (int r = 0; r < 10; r++)
		{
			for (int c = 0; c < 9; c++)
			{
				if (r != 0 && r != 9 && c != 0 && c != 8)
				{
					paddedBoard[r][c] = board[r - 1][c - 1];
				}
				else
				{
					paddedBoard[r][c] = -1;
				}
			}
		}

		// The deal is painted into mapImage right away; drawGame repaints it each frame as well.
		drawMap(mapGraphics);

		mainState = 100;
		gameState = 0;
		if (pathDrawers != null && pathDrawers.size() > 0)
		{
			pathDrawers.removeAllElements();
		}
		if (flashEffects != null && flashEffects.size() > 0)
		{
			flashEffects.removeAllElements();
		}
		selectedCol = -1;
		selectedRow = -1;
		hasSelection = false;

		// Mode 0 starts a portrait's first level; both modes reshuffle until at least one link
		// exists.
		if (mode == 0)
		{
			levelNumber = portraitIndex * 3 + 1;
			while (!findMatch(0))
			{
				shuffle();
			}
		}
		else if (mode == 1)
		{
			while (!findMatch(0))
			{
				shuffle();
			}
			levelNumber++;
		}

		// how the tiles slide after a pair is removed
		switch (levelNumber)
		{
		case 1:
		case 2:
			gravityMode = 0;
			break;
		case 3:
		case 4:
			gravityMode = 1;
			break;
		case 5:
			gravityMode = 2;
			break;
		case 6:
			gravityMode = 4;
			break;
		case 7:
			gravityMode = 0;
			break;
		case 8:
			gravityMode = 3;
			break;
		case 9:
			gravityMode = 5;
			break;
		case 10:
			gravityMode = 6;
			break;
		case 11:
			gravityMode = 7;
			break;
		case 12:
			gravityMode = 8;
			break;
		case 13:
			gravityMode = 0;
			break;
		case 14:
			gravityMode = 9;
			break;
		case 15:
			gravityMode = 10;
			break;
		case 16:
			gravityMode = 11;
			break;
		case 17:
			gravityMode = 12;
			break;
		case 18:
			gravityMode = 0;
			break;
		case 19:
			gravityMode = 1;
			break;
		case 20:
			gravityMode = 3;
			break;
		case 21:
			gravityMode = 6;
			break;
		case 22:
			gravityMode = 0;
			break;
		case 23:
			gravityMode = 8;
			break;
		case 24:
			gravityMode = 9;
			break;
		case 25:
			gravityMode = 0;
			break;
		case 26:
			gravityMode = 11;
			break;
		case 27:
			gravityMode = 12;
			break;
		case 28:
		case 29:
		case 30:
			gravityMode = 0;
			break;
		default:
			break;
		}

		bombActive = false;
		// portraitIndex follows levelNumber, so level 4 uses portrait 1.
		portraitIndex = (levelNumber - 1) / 3;

		// Limits are in frames: 1800 is about 126 seconds at the 70 ms frame target.
		if (portraitIndex == 0)
			timeLimit = 1800;
		else if (portraitIndex == 1 || portraitIndex == 2)
			timeLimit = 1550;
		else if (portraitIndex == 3 || portraitIndex == 9)
			timeLimit = 1400;
		else
			timeLimit = 1600;

		// The groupSize set here applies to the next deal: portraits 4 and up deal pairs instead
		// of groups of four.
		if (portraitIndex < 4)
		{
			groupSize = 4;
			return;
		}
		groupSize = 2;
	}

	/**
	 * Paints into mapImage: the portrait shifted by the board's screen position so it lines up
	 * with the portrait behind it, then each tile at 26-pixel spacing.
	 */
	private void drawMap(Graphics g)
	{
		g.setClip(0, 0, mapWidth, mapHeight);
		g.drawImage(portraits[portraitIndex], 0 - mapX, 0 - mapY, Graphics.TOP | Graphics.LEFT);
		for (int r = 0; r < 8; r++)
		{
			for (int c = 0; c < 7; c++)
			{
				drawTile(g, c * 26, r * 26, board[r][c]);
			}
		}
	}

	/**
	 * tileImage is a vertical strip of 26-pixel cells, one per kind; clipping to the cell and
	 * moving the strip up by kind * 26 shows that kind, e.g. kind 3 draws the strip 78 pixels
	 * higher. -1 draws nothing.
	 */
	private void drawTile(Graphics g, int x, int y, int tile)
	{
		g.setClip(x, y, 26, 26);
		if (tile != -1)
		{
			g.drawImage(tileImage, x, y - tile * 26, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Looks for a path of at most three turns between two tiles. mode 1 only
	 * shows the path as a hint, mode 2 removes the pair.
	 */
	private boolean tryMatch(int row1, int col1, int row2, int col2, int mode)
	{
		// The search runs on a copy, so the marks it leaves do not touch paddedBoard.
		for (int r = 0; r < 10; r++)
		{
			for (int c = 0; c < 9; c++)
			{
				searchBoard[r][c] = paddedBoard[r][c];
			}
		}

		// try the directions towards the target first
		if (row2 == row1)
		{
			if (col2 > col1)
			{
				eastOrder = 0;
				westOrder = 3;
			}
			else
			{
				westOrder = 0;
				eastOrder = 3;
			}
			northOrder = 1;
			southOrder = 2;
		}
		else if (col2 == col1)
		{
			if (row2 > row1)
			{
				southOrder = 0;
				northOrder = 3;
			}
			else
			{
				northOrder = 0;
				southOrder = 3;
			}
			westOrder = 1;
			eastOrder = 2;
		}
		else
		{
			if (row2 > row1)
			{
				southOrder = 0;
				northOrder = 3;
			}
			else
			{
				northOrder = 0;
				southOrder = 3;
			}
			if (col2 > col1)
			{
				eastOrder = 1;
				westOrder = 2;
			}
			else
			{
				westOrder = 1;
				eastOrder = 2;
			}
		}

		pathDirs.removeAllElements();
		// The start cell is set empty in the copy, as findPath refuses occupied cells other than
		// the target.
		searchBoard[row1 + 1][col1 + 1] = -1;

		// findPath works in padded coordinates, hence the +1 on both cells.
		if (findPath(row1 + 1, col1 + 1, row2 + 1, col2 + 1, -1, 0) == 1)
		{
			switch (mode)
			{
			case 1:
				pathDrawers.addElement(new PathDrawer(this, row1, col1, pathDirs));
				break;
			case 2:
			{
				// Mode 2 removes the pair from paddedBoard at once, while board keeps showing it
				// until the path animation ends.
				score += 2;
				paddedBoard[row1 + 1][col1 + 1] = -1;
				paddedBoard[row2 + 1][col2 + 1] = -1;
				hasSelection = false;
				selectedCol = -1;
				selectedRow = -1;
				pathDrawers.addElement(new PathDrawer(this, row1, col1, pathDirs));
				flashEffects.addElement(new FlashEffect(this, row1, col1));
				flashEffects.addElement(new FlashEffect(this, row2, col2));
				// Padded coordinates of both removed cells, for the slide rules below.
				int c2 = col2 + 1;
				int r2 = row2 + 1;
				int c1 = col1 + 1;
				int r1 = row1 + 1;
				// Slides after removal, all on paddedBoard rows 1..8 and columns 1..7: 1 columns
				// down, 2 columns up, 3 rows left, 4 rows right; 7 and 8 add column pulls from
				// below or above to the row shift of 3; 5 and 6 split at centerCol or centerRow
				// and push each half outwards; 11 and 12 call fillSpace.
				switch (gravityMode)
				{
				case 1:
					shiftColumn(c1, 1, 8, 0);
					shiftColumn(c2, 1, 8, 0);
					break;
				case 2:
					shiftColumn(c1, 1, 8, 1);
					shiftColumn(c2, 1, 8, 1);
					break;
				case 3:
				case 7:
				case 8:
					shiftRow(r1, 1, 7, 0);
					shiftRow(r2, 1, 7, 0);
					// Mode 7: in each column from c1 rightwards whose cell in the removed row is
					// now empty, tiles below rise to fill it; then the same for the second cell.
					if (gravityMode == 7)
					{
						for (int c = c1; c <= 7; c++)
						{
							if (paddedBoard[r1][c] == -1)
							{
								for (int r = r1; r <= 8; r++)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, r1, 8, 1);
										break;
									}
								}
							}
						}
						for (int c = c2; c <= 7; c++)
						{
							if (paddedBoard[r2][c] == -1)
							{
								for (int r = r2; r <= 8; r++)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, r2, 8, 1);
										break;
									}
								}
							}
						}
						break;
					}
					// Mode 8: as mode 7, but tiles above drop into the gap.
					if (gravityMode == 8)
					{
						for (int c = c1; c <= 7; c++)
						{
							if (paddedBoard[r1][c] == -1)
							{
								for (int r = r1; r > 0; r--)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, 1, r1, 0);
										break;
									}
								}
							}
						}
						for (int c = c2; c <= 7; c++)
						{
							if (paddedBoard[r2][c] == -1)
							{
								for (int r = r2; r > 0; r--)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, 1, r2, 0);
										break;
									}
								}
							}
						}
					}
					break;
				case 4:
				case 9:
				case 10:
					shiftRow(r1, 1, 7, 1);
					shiftRow(r2, 1, 7, 1);
					// Modes 9 and 10 do the same for the rightward row shift, walking the columns
					// leftwards from the removed cell.
					if (gravityMode == 9)
					{
						for (int c = c1; c > 0; c--)
						{
							if (paddedBoard[r1][c] == -1)
							{
								for (int r = r1; r <= 8; r++)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, r1, 8, 1);
										break;
									}
								}
							}
						}
						for (int c = c2; c > 0; c--)
						{
							if (paddedBoard[r2][c] == -1)
							{
								for (int r = r2; r <= 8; r++)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, r2, 8, 1);
										break;
									}
								}
							}
						}
						break;
					}
					if (gravityMode == 10)
					{
						for (int c = c1; c > 0; c--)
						{
							if (paddedBoard[r1][c] == -1)
							{
								for (int r = r1; r > 0; r--)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, 1, r1, 0);
										break;
									}
								}
							}
						}
						for (int c = c2; c > 0; c--)
						{
							if (paddedBoard[r2][c] == -1)
							{
								for (int r = r2; r > 0; r--)
								{
									if (paddedBoard[r][c] != -1)
									{
										shiftColumn(c, 1, r2, 0);
										break;
									}
								}
							}
						}
					}
					break;
				case 5:
					if (c1 <= centerCol)
						shiftRow(r1, 1, centerCol, 0);
					else
						shiftRow(r1, centerCol + 1, 7, 1);
					if (c2 <= centerCol)
					{
						shiftRow(r2, 1, centerCol, 0);
						break;
					}
					shiftRow(r2, centerCol + 1, 7, 1);
					break;
				case 6:
					if (r1 <= centerRow)
						shiftColumn(c1, 1, centerRow, 1);
					else
						shiftColumn(c1, centerRow + 1, 8, 0);
					if (r2 <= centerRow)
					{
						shiftColumn(c2, 1, centerRow, 1);
						break;
					}
					shiftColumn(c2, centerRow + 1, 8, 0);
					break;
				case 11:
					fillSpace(r1, c1, 0);
					fillSpace(r2, c2, 0);
					break;
				case 12:
					fillSpace(r1, c1, 1);
					fillSpace(r2, c2, 1);
					break;
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
		return false;
	}

	/**
	 * Packs the tiles of a column range together: direction 0 towards the
	 * bottom end, direction 1 towards the top end.
	 */
	private void shiftColumn(int col, int from, int to, int direction)
	{
		// Ranges of one cell or less are left alone.
		if (from >= to)
			return;
		int length = to - from + 1;
		int[] column = new int[length];
		for (int i = 0; i < length; i++)
		{
			column[i] = -1;
		}
		switch (direction)
		{
		// Example, rows 1..8 holding a, -, b, c, -, d, -, e from the top: reading up from row 8
		// collects e, d, c, b, a, which are written back from row 8 upwards, leaving rows 1..3
		// empty.
		case 0:
		{
			int count = 0;
			for (int i = 0; i < length; i++)
			{
				if (paddedBoard[to - i][col] != -1)
					column[count++] = paddedBoard[to - i][col];
			}
			for (int i = 0; i < length; i++)
				paddedBoard[to - i][col] = column[i];
			return;
		}
		// The same packing read downwards from row from, so the tiles gather at the top of the
		// range.
		case 1:
		{
			int count = 0;
			for (int i = 0; i < length; i++)
			{
				if (paddedBoard[from + i][col] != -1)
					column[count++] = paddedBoard[from + i][col];
			}
			for (int i = 0; i < length; i++)
				paddedBoard[from + i][col] = column[i];
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Packs the tiles of a row range together: direction 0 towards the left
	 * end, direction 1 towards the right end.
	 */
	private void shiftRow(int row, int from, int to, int direction)
	{
		if (from >= to)
			return;
		int length = to - from + 1;
		int[] cells = new int[length];
		for (int i = 0; i < length; i++)
		{
			cells[i] = -1;
		}
		switch (direction)
		{
		// Example, columns 1..7 holding -, a, -, b, c, -, d: tiles are collected left to right and
		// written back from column 1, giving a, b, c, d, -, -, -.
		case 0:
		{
			int count = 0;
			for (int i = 0; i < length; i++)
			{
				if (paddedBoard[row][from + i] != -1)
					cells[count++] = paddedBoard[row][from + i];
			}
			for (int i = 0; i < length; i++)
				paddedBoard[row][from + i] = cells[i];
			return;
		}
		case 1:
		{
			int count = 0;
			for (int i = 0; i < length; i++)
			{
				if (paddedBoard[row][to - i] != -1)
					cells[count++] = paddedBoard[row][to - i];
			}
			for (int i = 0; i < length; i++)
				paddedBoard[row][to - i] = cells[i];
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves the tiles of the quadrant around the given cell towards the board
	 * centre (mode 0) or away from it (mode 1).
	 */
	private void fillSpace(int row, int col, int mode)
	{
		// Quadrants in padded coordinates: 2 is columns 1..3 with rows 1..4, 1 columns 4..7 with
		// rows 1..4, 3 columns 1..3 with rows 5..8, 4 the rest; e.g. row 2, column 6 is quadrant
		// 1.
		int quadrant;
		if (col <= centerCol)
		{
			if (row <= centerRow)
			{
				quadrant = 2;
			}
			else
			{
				quadrant = 3;
			}
		}
		else if (row <= centerRow)
		{
			quadrant = 1;
		}
		else
		{
			quadrant = 4;
		}
		switch (quadrant)
		{
		// Quadrant 1, mode 0: the row's right half packs left against the centre line, then each
		// emptied column from col rightwards packs rows 1..row downwards. Mode 1 packs the row
		// half right and the columns' upper half upwards.
		case 1:
			if (mode == 0)
			{
				shiftRow(row, centerCol + 1, 7, 0);
				for (int c = col; c <= 7; c++)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r > 0; r--)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, 1, row, 0);
								break;
							}
						}
					}
				}
			}
			else if (mode == 1)
			{
				shiftRow(row, centerCol + 1, 7, 1);
				for (int c = col; c >= centerCol + 1; c--)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r <= centerRow; r++)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, 1, centerRow, 1);
								break;
							}
						}
					}
				}
			}
			break;
		// Quadrant 3, lower left: mode 0 packs the row half right towards the centre and lifts
		// tiles from below; mode 1 packs it left and pushes the lower half of each column down.
		case 3:
			if (mode == 0)
			{
				shiftRow(row, 1, centerCol, 1);
				for (int c = col; c > 0; c--)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r <= 8; r++)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, row, 8, 1);
								break;
							}
						}
					}
				}
			}
			else if (mode == 1)
			{
				shiftRow(row, 1, centerCol, 0);
				for (int c = col; c <= centerCol; c++)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r > centerRow; r--)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, centerRow + 1, 8, 0);
								break;
							}
						}
					}
				}
			}
			break;
		// Quadrant 4: mode 0 packs the row half left towards the centre and lifts tiles from
		// below; mode 1 packs it right and pushes the lower half down.
		case 4:
			if (mode == 0)
			{
				shiftRow(row, centerCol + 1, 7, 0);
				for (int c = col; c <= 7; c++)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r <= 8; r++)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, row, 8, 1);
								break;
							}
						}
					}
				}
			}
			else if (mode == 1)
			{
				shiftRow(row, centerCol + 1, 7, 1);
				for (int c = col; c >= centerCol + 1; c--)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r > centerRow; r--)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, centerRow + 1, 8, 0);
								break;
							}
						}
					}
				}
			}
			break;
		// Quadrant 2, upper left: mode 0 packs right towards the centre and lets tiles above drop;
		// mode 1 packs left and pushes the upper half up.
		default:
			if (mode == 0)
			{
				shiftRow(row, 1, centerCol, 1);
				for (int c = col; c > 0; c--)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r > 0; r--)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, 1, row, 0);
								break;
							}
						}
					}
				}
			}
			else if (mode == 1)
			{
				shiftRow(row, 1, centerCol, 0);
				for (int c = col; c <= centerCol; c++)
				{
					if (paddedBoard[row][c] == -1)
					{
						for (int r = row; r <= centerRow; r++)
						{
							if (paddedBoard[r][c] != -1)
							{
								shiftColumn(c, 1, centerRow, 1);
								break;
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Depth-first search over the padded board; returns 1 when the target is
	 * reached within the allowed turns and records the steps in pathDirs.
	 */
	private int findPath(int row, int col, int targetRow, int targetCol, int dir, int turns)
	{
		// Leaving the padded 10 by 9 grid ends this branch; the border ring itself is empty and
		// can be walked.
		if (row < 0 || row >= 10 || col < 0 || col >= 9)
			return -1;
		// Turn count example: the first step from dir -1 counts 1 and each switch between vertical
		// and horizontal adds 1, so an L-shaped path counts 2 and a U-shaped one 3; a fourth
		// segment exceeds maxTurns.
		if (turns > maxTurns)
			return -1;
		// The target is accepted before the occupancy test, since it holds a tile.
		if (row == targetRow && col == targetCol)
			return 1;
		if (searchBoard[row][col] != -1)
			return -1;

		// Marks the cell as on the current path so the search cannot loop back through it; the
		// mark is undone if no path leads on from here.
		searchBoard[row][col] = -2;
		int found = -1;
		// Tries the four directions in the order set by tryMatch, stopping at the first success.
		for (int i = 0; found != 1 && i != dirCount; i++)
		{
			if (i == northOrder)
			{
				// Continuing vertically keeps the count; arriving from a horizontal move or from
				// the start adds a turn.
				int next = dir != northOrder && dir != southOrder ? turns + 1 : turns;
				found = findPath(row - 1, col, targetRow, targetCol, northOrder, next);
				// Steps are recorded as the recursion unwinds, so the step into the target is
				// added first.
				if (found == 1)
					pathDirs.addElement("N");
			}
			else if (i == southOrder)
			{
				int next = dir != northOrder && dir != southOrder ? turns + 1 : turns;
				found = findPath(row + 1, col, targetRow, targetCol, southOrder, next);
				if (found == 1)
					pathDirs.addElement("S");
			}
			else if (i == eastOrder)
			{
				int next = dir != eastOrder && dir != westOrder ? turns + 1 : turns;
				found = findPath(row, col + 1, targetRow, targetCol, eastOrder, next);
				if (found == 1)
					pathDirs.addElement("E");
			}
			else if (i == westOrder)
			{
				int next = dir != eastOrder && dir != westOrder ? turns + 1 : turns;
				found = findPath(row, col - 1, targetRow, targetCol, westOrder, next);
				if (found == 1)
					pathDirs.addElement("W");
			}
		}
		if (found != 1)
			searchBoard[row][col] = -1;
		return found;
	}

	/**
	 * Reshuffles the remaining tiles among the occupied cells only, so empty cells stay empty,
	 * then copies the result to board.
	 */
	private void shuffle()
	{
		if (shuffleBag.size() > 0)
		{
			shuffleBag.removeAllElements();
		}
		for (int r = 1; r <= 8; r++)
		{
			for (int c = 1; c <= 7; c++)
			{
				if (paddedBoard[r][c] != -1)
					shuffleBag.addElement(new Integer(paddedBoard[r][c]));
			}
		}
		for (int r = 1; r <= 8; r++)
		{
			for (int c = 1; c <= 7; c++)
			{
				if (paddedBoard[r][c] != -1)
				{
					int index = randomInt(0, shuffleBag.size() - 1);
					paddedBoard[r][c] = ((Integer) shuffleBag.elementAt(index)).intValue();
					shuffleBag.removeElementAt(index);
				}
			}
		}
		for (int r = 1; r <= 8; r++)
		{
			for (int c = 1; c <= 7; c++)
			{
				board[r - 1][c - 1] = paddedBoard[r][c];
			}
		}
	}

	/**
	 * Scans pairs of equal tiles in reading order and calls tryMatch on each until one links; mode
	 * 1 shows that link as a hint, mode 0 only tests. Returns false when no pair links.
	 */
	private boolean findMatch(int mode)
	{
		for (int r = 1; r <= 8; r++)
		{
			for (int c = 1; c <= 7; c++)
			{
				if (paddedBoard[r][c] != -1)
				{
					for (int tr = r; tr <= 8; tr++)
					{
						// Candidates start right after the first tile in its row and cover every
						// later row, so each pair is tried once.
						for (int tc = tr == r ? c + 1 : 1; tc <= 7; tc++)
						{
							if (paddedBoard[r][c] == paddedBoard[tr][tc] && tryMatch(r - 1, c - 1, tr - 1, tc - 1, mode))
							{
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * One bomb step: removes the first linkable pair in reading order and lowers tilesLeft. With
	 * no tiles left it returns false; otherwise the board is shuffled, bombStep lowered so the
	 * step is repeated, and true returned.
	 */
	private boolean autoMatch()
	{
		// Restarts the bomb's 9-frame timer for the next step.
		bombTimer = 0;
		int left = 0;
		for (int r = 1; r <= 8; r++)
		{
			for (int c = 1; c <= 7; c++)
			{
				if (paddedBoard[r][c] != -1)
					left++;
			}
		}
		if (left <= 0)
			return false;
		int before = left;
		for (int r = 1; r <= 8; r++)
		{
			for (int c = 1; c <= 7; c++)
			{
				if (paddedBoard[r][c] != -1)
				{
					for (int tr = r; tr <= 8; tr++)
					{
						for (int tc = tr == r ? c + 1 : 1; tc <= 7; tc++)
						{
							if (paddedBoard[r][c] == paddedBoard[tr][tc] && tryMatch(r - 1, c - 1, tr - 1, tc - 1, 2))
							{
								tilesLeft -= 2;
								return true;
							}
						}
					}
				}
			}
		}
		// no pair could be removed: shuffle and retry this step
		if (before == left && left > 0)
		{
			bombStep--;
			shuffle();
			return true;
		}
		return false;
	}

	/**
	 * Reset warning: the left soft key sets unlocks, tools and score back to their defaults, saves
	 * and starts stage loading; the right soft key returns to the menu.
	 */
	private void confirmReset()
	{
		if (keyStates[5] == 1)
		{
			mainState = 100;
			count = 0;
			gameState = -2;
			tipIndex = Math.abs(random.nextInt() % 4);
			unlockMask = 1111111000;
			bombNum = 3;
			resetNum = 6;
			cueNum = 6;
			timeNum = 3;
			score = 0;
			for (int i = 0; i < purchaseLimits.length; i++)
				purchaseLimits[i] = 3;
			saveCountSMS();
			return;
		}
		if (keyStates[6] == 1)
		{
			mainState = 2;
			titlePhase = 2;
			menuIndex = 0;
		}
	}

	/**
	 * Loads a PNG from the jar; if it is missing, the image is taken from the
	 * packed resource file, whose entries lack the PNG header and trailer.
	 */
	private Image loadImage(String pack, String name)
	{
		try
		{
			try
			{
				// First choice: a plain PNG at the jar root.
				Image image = Image.createImage("/" + name);
				System.out.println("加载图片->" + name);
				return image;
			}
			catch (Exception e)
			{
				System.out.println("加载图片失败");
				// Fallback index in the pack resource: an entry count, then for each entry a name,
				// a file, an offset and a length.
				InputStream is = this.getClass().getResourceAsStream("/" + pack);
				DataInputStream dis = new DataInputStream(is);
				int entries = dis.readInt();
				int length = 0;
				int offset = 0;
				String fileName = null;
				for (int i = 0; i < entries; i++)
				{
					String entryName = dis.readUTF();
					String entryFile = dis.readUTF();
					offset = dis.readInt();
					length = dis.readInt();
					if (entryName.equals(name))
					{
						fileName = entryFile;
						break;
					}
				}
				if (fileName != null)
				{
					is.close();
					InputStream fileStream = this.getClass().getResourceAsStream("/" + fileName);
					fileStream.skip(offset);
					// The stored bytes go at offset 8, between the 8 header bytes and the 8
					// trailer bytes, giving length + 16 bytes for createImage.
					byte[] buf = new byte[length + 16];
					fileStream.read(buf, 8, length);
					System.arraycopy(pngHead, 0, buf, 0, 8);
					System.arraycopy(pngEnd, 0, buf, length + 8, 8);
					return Image.createImage(buf, 0, buf.length);
				}
				// An unknown name gives null, as does an I/O error below.
				return null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Rewrites record 1 in the order the constructor reads it: score, levelId, gameTime,
	 * unlockMask, the four tool counts, then playCredits and creditState. Errors are only printed.
	 */
	public final void saveCountSMS()
	{
		try
		{
			System.out.println("==========saveCountSMS==========");
			RecordStore recordStore = RecordStore.openRecordStore("count", true);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// check is refreshed from GameMIDlet first, so the saved credit fields are current.
			check[0] = GameMIDlet.playCredits;
			check[1] = GameMIDlet.creditState;
			dataOutputStream.writeInt(score);
			dataOutputStream.writeInt(levelId);
			dataOutputStream.writeBoolean(gameTime);
			dataOutputStream.writeInt(unlockMask);
			dataOutputStream.writeInt(bombNum);
			dataOutputStream.writeInt(resetNum);
			dataOutputStream.writeInt(cueNum);
			dataOutputStream.writeInt(timeNum);
			dataOutputStream.writeInt(check[0]);
			dataOutputStream.writeInt(check[1]);
			System.out.println("score:" + score + "  levelId:" + levelId + "  gameTime:" + gameTime + "  al:" + unlockMask
					+ "  bombNum：" + bombNum + "  resetNum：" + resetNum + "   cueNum：" + cueNum + "   timeNum：" + timeNum
					+ "   check[0]:" + check[0] + "  check[1]" + check[1]);
			recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
			recordStore.closeRecordStore();
			System.out.println("============end=============");
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
}
