/*
 * Runs the game's screens as one state machine on a full-screen canvas. The byte `state` chooses
 * both what paint draws each frame and how keyPressed reacts, and setState is the usual way to
 * switch, because it records the previous screen and resets the per-screen cursor, menu index and
 * help page. Most drawing goes through Sprites calls that queue entries; paint then sorts the
 * queue by depth and renders it once the current screen is done. While in play (state 7), frame
 * updates, drawing and keys are all handed to a GameState. saveGame and loadGame keep a
 * fixed-order byte record in the record store.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import vendor.Table;

public final class GameScreen extends Canvas {
	/**
	 * Set to true by saveGame and read back as the first field by loadGame; the main menu's second
	 * entry checks it after loadGame to choose between resuming (state 1) and a fresh start (state
	 * 17). A failed load leaves it unchanged.
	 */
	private static boolean recordSaved = false;
	/**
	 * Horizontal text offset used by the help screen; the result screen (18) moves it in steps of
	 * 10 within 0..185.
	 */
	public static int scrollX = 0;
	/**
	 * Vertical text offset used by the help screen; the result screen moves it in steps of 10
	 * within -95..0.
	 */
	public static int scrollY = 0;

	protected static final Font smallFont = Font.getFont(0, 0, 8);

	/**
	 * Run on a new thread when the left soft key is pressed in state 21; state 22 then reads
	 * OrderTask.retCode and OrderTask.status to show the outcome.
	 */
	private OrderTask loader;

	/**
	 * Current screen. Negative values are the startup and exit screens: -4 sound prompt, -3
	 * splash, -2 starts the menu music, -5 exit prompt. State 7 is live play.
	 */
	static byte state;
	/**
	 * Written by setState; settings (4), help (5) and about (6) return to it, so they go back to
	 * whichever screen opened them, either the main menu (2) or the pause menu (3).
	 */
	private static byte prevState;
	/**
	 * Page index on the help screen. The text topic wraps it into its page count, and the hand
	 * list (cursor 4) keeps it within 0..14, one index per entry.
	 */
	private static int helpPage;
	/**
	 * Shared by every screen and reset to 0 by setState. The loading screen (1) uses it as a step
	 * counter, and the main menu (2) as a frame counter for the scrolling background and the
	 * blinking arrow.
	 */
	private static int cursor;
	/**
	 * Difficulty chosen on state 16: 0, 1 or 2.
	 */
	static int savedCursor;
	/**
	 * Frame counter, incremented once per paint; tick % 4 drives the blinking arrows and the
	 * bobbing buttons.
	 */
	public static int tick;
	/**
	 * The settings screen shows 0 as on; the left and right keys flip it between 0 and 1.
	 */
	public static int soundOn;
	private static boolean flag;
	private GameState game;
	private Sound menu;
	public static boolean flagA;
	public static boolean flagB;
	static GameScreen instance;

	private GameMIDlet midlet;

	/**
	 * Main-menu selection, 0..6. setState zeroes it, so paint restores it from menuIndexSaved on
	 * every main-menu frame.
	 */
	private static int menuIndex;
	private static int menuIndexSaved;
	/**
	 * Row of menuRects drawn as the label of the selected entry. Both indices start at 0 and wrap
	 * at 7, so it stays equal to menuIndex.
	 */
	private static int subMenuIndex;
	/**
	 * Set to menuRects.length (7) on each main-menu frame; the left and right keys use it to wrap
	 * subMenuIndex.
	 */
	private static int menuCount;
	/**
	 * The title image starts at x 240 (off the right edge) and slides left 12 px per frame.
	 */
	private static int titleStartX;
	/**
	 * Splits the 320 px height into three equal gaps around images 56 and 25; with heights 100 and
	 * 60 it is (320 - 160) / 3 = 53.
	 */
	private static int blockGap;
	/**
	 * Only ever incremented, so the title slide-in plays once and the title then stays clamped at
	 * the centre.
	 */
	private static int scrollStep;

	/**
	 * Each row is an {x, y, w, h} source rectangle in image 72 for one menu label. Row k is the
	 * label for menuIndex action k (row 2, at y 75, goes with the exit action).
	 */
	private int[][] menuRects;
	/**
	 * Blink counters for states 20, 19 and 12/13. Even values draw the hint in black and odd
	 * values in red, so the text flashes every frame.
	 */
	private static int blinkCountB;
	private static int blinkCountA;
	private static int blinkCount;
	/**
	 * Filled by state 12 from skillIndex; the default case keeps the previous text.
	 */
	private static String[] hintText;
	/**
	 * Spreads five images of height h over 290 px: rowGapA = (290 - 5h) / 5, rowGapB = h / 2 and
	 * rowStep is their sum. For h = 40 this gives 18, 20 and 38, so in state 11 the images are
	 * centred 58 px apart, starting at y 20.
	 */
	private int rowGapA;
	private int rowGapB;
	private int rowStep;
	/**
	 * Selected skill, 0..4 with wrap-around. It chooses the hint text in state 12 and the game
	 * phase used when the skill is cast.
	 */
	private static int skillIndex;
	/**
	 * Advances every frame in state 11; % 4 shifts the arrow 0..3 px left to make it jitter.
	 */
	private static int arrowPhase;
	/**
	 * Row height in the pause menu. The gap is (320 - 5 * 30) / 6 = 28, so row j sits at y 28 +
	 * 58j.
	 */
	private static int itemHeight;
	/**
	 * Stored in the save record. In state 22, when it is true the back key returns to play rather
	 * than to the main menu.
	 */
	public static boolean hasSave;
	/**
	 * Row 0 is shown for status "1300", row 1 for "1301" and row 2 for retCode "1".
	 */
	private static String[][] resultMessages;
	/**
	 * Polled while state 23 is painted; once it is true it is cleared and the screen moves to 22.
	 */
	public static boolean connecting;
	private String[] moreGamesPrompt;
	/**
	 * Reset to 0 when a match starts from state 17 and when play continues from state 18.
	 */
	private static byte pendingAction;

	/**
	 * Drawn one line per 20 px row on the about screen (6).
	 */
	private static final String[] aboutLines;
	/**
	 * One array per help topic, paged nine lines at a time. Topic 0 has 34 lines, so it gives 4
	 * pages and the last page holds 7 lines.
	 */
	private static String[][] helpLines;
	/**
	 * Page count: (length - 1) / 9 + 1, for example (34 - 1) / 9 + 1 = 4. Only the text topic
	 * recomputes it; the hand list keeps the last value.
	 */
	private int helpPageCount;
	/**
	 * Chosen in state 17: false for the first option and true for the second.
	 */
	public static boolean hardMode;
	/**
	 * While true, the pause menu shows the return-to-menu overlay, and keys go to its yes/no
	 * branch first.
	 */
	private static boolean confirmExit;
	/**
	 * Opened by openStore; saveGame and loadGame each close it before they return.
	 */
	private static RecordStore recordStore;
	/**
	 * Two rows of {points, Player.characterIndex}; filled when leaving a mode-2 game from the
	 * pause menu, and stored in the save record.
	 */
	int[][] scores;
	/**
	 * Kept at 0 or above on every paint and zeroed when any key is pressed in state 8.
	 */
	private static int scrollFloor;
	/**
	 * Stored in the save record and set to 0 when a new game starts. In state 18, status 2
	 * combined with mode 2 sends the player back to state 17.
	 */
	static byte status;
	int[] shuffleSlots;

	static {
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
		// Starting at -4 makes the first paint show the sound prompt, then the splash (-3), then
		// the menu.
		GameScreen.state = -4;
		GameScreen.prevState = -4;
		GameScreen.helpPage = 0;
		GameScreen.cursor = 0;
		GameScreen.savedCursor = 0;
		GameScreen.tick = 0;
		GameScreen.soundOn = 0;
		GameScreen.flag = false;
		GameScreen.flagA = false;
		GameScreen.flagB = false;
		GameScreen.titleStartX = 240;
		// Needs Sprites images 56 and 25 to be loadable when the class initialises, because their
		// heights are read here.
		GameScreen.blockGap = (320 - Sprites.getImage(56).getHeight()
				- Sprites.getImage(25).getHeight()) / 3;
		GameScreen.itemHeight = 30;
		GameScreen.hasSave = false;
		// Activation results shown by state 22, one inner array per outcome, drawn one line per
		// row.
		GameScreen.resultMessages = new String[][] {
				{ "雀神MM麻将天开眼", "激活成功，本游戏", "激活扣费8元。" },
				{ "激活成功，本次", "激活不扣费。" }, { "激活失败，请重试。" } };
		GameScreen.connecting = false;
		GameScreen.pendingAction = 0;
		aboutLines = new String[] { "运营商：示例娱乐", "（演示城）网络集团",
				"开发商：演示工作室", "游戏工作组", "客服电话：000-00000000", "客服邮箱：",
				"help@game-support.example" };
		GameScreen.helpLines = new String[][] { {"", "游戏操作：", "左右方向键：光标移动",
				"左软键：", "确定/暂停/菜单", "右软键：退出/返回", "确认键/数字键5：", "确认出牌",
				"幸运模式中*键调出技", "能菜单", "", "模式介绍：", "休闲模式不能使用任何",
				"技能；幸运模式中每一", "局，玩家可猜一次骰子", "的单双，猜中奖励一颗",
				"幸运星，有幸运星的情", "况下可发动技能。确认", "键可查看技能效果。",
				"技能介绍：", "偷梁换柱：自己选的一",
				"张牌和对手的一张随机", "牌互换；", "妙手回春：将自己摸到",
				"的牌和桌面上的一张牌", "互换；", "星光暗淡：让对手少一",
				"颗幸运星；", "逆转乾坤：选一张牌堆",
				"中背面的牌和自己选择", "的牌兑换；", "借尸还魂：将桌面上随",
				"机一张牌和对手的随机", "一张牌互换；" }, };
		GameScreen.hardMode = false;
		GameScreen.confirmExit = false;
		GameScreen.scrollFloor = 0;
		final String[] newGamePrompt = { "开始新游戏将会", "清除您以前的记录，", "您确定开始新游戏吗" };
		GameScreen.status = 0;
		final int[][] pairs = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
		final int[] slots = { 0, 0, 0, 0 };
	}

	/**
	 * Builds the per-instance layout data, publishes this object in the static `instance` field
	 * and switches the canvas to full-screen mode.
	 */
	public GameScreen(GameMIDlet midlet) {
		loader = new OrderTask();
		menu = new Sound();
		menuRects = new int[][] { { 0, 0, 61, 15 }, { 0, 15, 61, 15 },
				{ 0, 75, 61, 15 }, { 0, 30, 61, 15 }, { 0, 45, 61, 15 },
				{ 0, 60, 61, 15 }, { 0, 90, 61, 15 } };
		// Image 26's height sets the skill-menu spacing; see the rowGapA field.
		rowGapA = (290 - (Sprites.getImage(26).getHeight() * 5)) / 5;
		rowGapB = Sprites.getImage(26).getHeight() / 2;
		rowStep = rowGapA + rowGapB;
		moreGamesPrompt = new String[] { "你确定要访问更多", "游戏并退出游戏么？" };
		scores = new int[][] { { 0, 0 }, { 0, 0 } };
		shuffleSlots = new int[4];
		this.midlet = midlet;
		instance = this;
		setFullScreenMode(true);
		game = new GameState();
	}

	/**
	 * Switches screens. It first loads image 59 when play (7) starts, which state 8 draws centred.
	 * It stores the old state in prevState and zeroes cursor, menuIndex and helpPage, so a screen
	 * that needs to keep a selection must save it elsewhere (menuIndexSaved, savedCursor). Calling
	 * it with the current state sets prevState to that same state.
	 */
	public static void setState(byte newState) {
		if (newState == 7) {
			Sprites.loadImage(59);
		}
		helpPage = 0;
		menuIndex = 0;
		prevState = state;
		state = newState;
		cursor = 0;
	}

	protected final void paint(final Graphics graphics) {
		// One tick per painted frame; nothing here calls repaint, so the frame rate depends on
		// whatever repaints the canvas.
		tick++;
		scrollFloor = Math.max(0, scrollFloor);
		graphics.setFont(smallFont);
		Sprites.setGraphics(graphics, 0);
		switch (state) {
		case -5:
			Table.drawExitPrompt(graphics);
			break;

		case -4:
			// Table.drawSoundPrompt returns true once the prompt is done, and the next frame moves
			// on to the splash.
			if (Table.drawSoundPrompt(graphics)) {
				state = -3;
			}
			break;

		case -3:
			if (Table.drawSplash(graphics)) {
				state = -2;
			}
			break;

		// Passes through to the main menu in one frame, after loading menu sound 0 and starting
		// playback.
		case -2:
			state = 2;
			menu.load(0);
			Sound.play();
			break;

		case -1:
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, 240, 320);
			new Launcher(GameMIDlet.instance, this);
			setState((byte) 2);
			break;

		// Step-by-step loading: each frame draws a bar 15 * (cursor + 1) px wide and calls
		// game.loadStep with the step number. For example, step 3 draws 60 of the 160 px frame.
		// When loadStep returns true, play starts in phase 15.
		case 1: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			Sprites.drawRegion(22, 48, 176, 0, 0, 160, 15, 20, (byte) 0, 2);
			Sprites.drawRegion(22, 53, 181, 0, 15, 15 * (cursor + 1), 5, 20, (byte) 0, 1);
			if (game.loadStep(cursor)) {
				setState((byte) 7);
				game.setPhase(15, 0);
			}
			cursor++;
			break;
		}

		case 2: {
			graphics.setColor(0);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
			// menuRects never changes size, so this is always 7; it is refreshed here for the key
			// handler's wrap.
			menuCount = menuRects.length;
			menuIndex = menuIndexSaved;
			int x = 0;
			// Tiles image 57 in a 3x3 grid of 128 px cells. Each tile shifts left and down by
			// cursor % 32, so the pattern drifts diagonally and snaps back every 32 frames; for
			// example, cursor 33 gives an offset of 1.
			while (x < 3) {
				int y = 0;
				while (y < 3) {
					Sprites.drawImage(57,
							0 + (x << 7) - cursor % 32,
							0 + (y << 7) + cursor % 32,
							6, (byte) 0, 0);
					++y;
				}
				++x;
			}
			// The title moves 12 px per frame from x 240 until it reaches the centre, (240 -
			// width) / 2. With a 200 px image the centre is 20: step 18 gives 24, and step 19
			// gives 12, which is clamped to 20.
			int ox = titleStartX - scrollStep * 12;
			// 锁范围
			if(ox < (240 - Sprites.getImage(56).getWidth())/2) {
				ox = (240 - Sprites.getImage(56).getWidth())/2;
			}
			Sprites.drawImage(56, ox, blockGap,
					20, (byte) 0, 2);
			scrollStep++;
			Sprites.drawImage(25,
					(240 - Sprites.getImage(25).getWidth()) / 2,
					(blockGap<<1) + Sprites.getImage(56).getHeight(),
					20, (byte) 0, 2);
			// Draws the selected entry's label from image 72 using the rectangle in
			// menuRects[subMenuIndex], centred on x 120 at the middle of image 25.
			Sprites.drawRegion(72,
					120,
					(blockGap<<1) + Sprites.getImage(56).getHeight() + Sprites.getImage(25).getHeight()/2,
					menuRects[subMenuIndex][0],
					menuRects[subMenuIndex][1],
					menuRects[subMenuIndex][2],
					menuRects[subMenuIndex][3], 3, (byte) 0, 2);
			// The arrow moves 5 px left on odd frames and back on even ones, so it twitches at the
			// frame rate.
			switch (cursor % 2) {
				case 0:
					Sprites.drawImage(8, (240 - Sprites.getImage(25).getWidth()) / 2 - Sprites.getImage(8).getWidth(),(blockGap<<1) + Sprites.getImage(56).getHeight() + 20, 20, (byte) 0, 2);
					break;
				case 1:
					Sprites.drawImage(8, (240 - Sprites.getImage(25).getWidth()) / 2 - Sprites.getImage(8).getWidth() - 5,(blockGap<<1) + Sprites.getImage(56).getHeight() + 20, 20, (byte) 0, 2);
					break;
				default:
					break;
			}
			Sprites.drawString((byte) 4, "确定", 2, 315, 36, 0, 5);
			Sprites.drawString((byte) 4, "退出", 238, 315, 40, 0, 5);
			cursor++;
			break;
		}

		case 3: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			final String[] options = { "回到游戏", "游戏设置", "游戏帮助", "游戏关于", "回主菜单" };
			for (int j = 0; j < options.length; ++j) {
				int color;
				if (j == cursor) {
					color = 0xff0000;
				} else {
					color = 0;
				}
				// Row j is placed at gap + j * (itemHeight + gap), where gap = (320 - 5 *
				// itemHeight) / 6; the selected row is drawn in red.
				Sprites.drawString((byte) 4, options[j], 120, (320 - itemHeight * 5) / 6 + j * (itemHeight + (320 - itemHeight * 5) / 6), 17, color, 10);
			}
			// Two arrows flank the selected row, mirrored by the byte flag. The source x is 0 only
			// when tick % 4 == 0 and 11 otherwise, so the first frame shows one frame in four.
			Sprites.drawRegion(46, 80, (320 - itemHeight * 5) / 6 + cursor * (itemHeight + (320 - itemHeight * 5) / 6), tick % 4 == 0 ? 0
					: 11, 0, 11, 16, 24, (byte) 1, 1);
			Sprites.drawRegion(46, 160, (320 - itemHeight * 5) / 6 + cursor * (itemHeight + (320 - itemHeight * 5) / 6), tick % 4 == 0 ? 0
					: 11, 0, 11, 16, 20, (byte) 0, 1);
			// The confirmation overlay is queued at depth 99 and 100, so the depth sort draws it
			// over the menu entries queued at depth 10.
			if (confirmExit) {
				Sprites.fillRect((byte) 1, 0, 0, 240, 320, true, 20, 0, 99);
				Sprites.drawString((byte) 4, "是否返回主菜单", 120, 160, 17, 0xffffff, 100);
				Sprites.drawString((byte) 4, "是", 2, 310, 36, 0xffffff, 100);
				Sprites.drawString((byte) 4, "否", 238, 310, 40, 0xffffff, 100);
			}
			break;
		}

		case 4:
			Sprites.drawString((byte) 4, "游戏设置", 120, 57, 17, 16711680, 10);
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 2);
			Sprites.drawString((byte) 4, "对话", 52, 144, 20, 0, 10);
			Sprites.drawString((byte) 4, (soundOn == 0) ? "开" : "关", 156, 144, 20, 0, 10);
			Sprites.drawString((byte) 4, "音效", 52, 231, 20, 0, 10);
			Sprites.drawString((byte) 4, Sound.enabled ? "开" : "关", 156, 231, 20, 0, 10);
			// Rows sit at y 144 and 231, 87 px apart, so cursor * 87 moves the arrows to the
			// selected row.
			Sprites.drawRegion(46, 144, 144 + cursor * 87, tick % 4 == 0 ? 0
					: 11, 0, 11, 16, 20, (byte) 1, 20);
			Sprites.drawRegion(46, 176, 144 + cursor * 87, tick % 4 == 0 ? 0
					: 11, 0, 11, 16, 20, (byte) 0, 20);
			break;

		case 5: {
			// The text topic wraps helpPage into 0..helpPageCount - 1. For example, with 4 pages,
			// 4 becomes (4 + 4) % 4 = 0 and -1 becomes 3.
			if (cursor != 4) {
				helpPageCount =(helpLines[cursor].length - 1) / 9 + 1;
				if (helpPage >= helpPageCount || helpPage < 0) {
					helpPage = (helpPage + helpPageCount) % helpPageCount;
				}
			}
			final int t = helpPage * 9;
			final String title = "游戏帮助";
			if (cursor != 4) {
				drawHelpTitle(title);
			} else {
				Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			}
			// Cursor 4 switches to the special-hand list. gameInfo, contents and drawArray are
			// aligned by index 0..14, the same range helpPage wraps through in keyPressed.
			if (cursor == 4) {
				final String[] gameInfo = { "国士无双", "九莲宝灯", "红孔雀", "绿一色", "清老头", "字一色", "百万石",
						"十八罗汉", "四连刻", "四暗刻", "大车轮", "大三元", "大四喜", "小四喜", "东北新干线" };
				final String[] contents = {
						"由“东、南、西、北、中、发、白、一万、九万、一饼、九饼、么鸡、九条”组成。除了用作做将的一对外，其它各种牌只能有1个。",
						"“清一色”中分别有3个点数为“一”“九”的牌，点数“二、三、四、五、六、七、八”各1张。",
						"与“绿一色”相反，由“红中、么鸡、五条、七条、九条”构成的“对对和”胡牌形式。（难度比“绿一色”还要大）",
						"由“绿发、二条、三条、四条、六条、八条”组成的胡牌形式。（因为这几张牌的颜色为不掺杂其它颜色的纯绿色故名“绿一色”）",
						"全部由“一万、九万、一筒、九筒、么鸡、九条”的刻子组成的“对对和”形式。",
						"顾名思义，构成胡牌的全部牌均为“字牌”，形式必为“对对和”。",
						"指清一色的万牌的数值之和达到或者超过100，最高可达130.",
						"所胡牌中含有4组杠子的牌形，因其胡牌后共有牌18张，故又称“十八罗汉”。",
						"所胡的牌中含有同花色且牌点数相连的4组刻子或杠子的牌形。", "所胡的牌中含有，4组暗刻或暗杠的牌形。",
						"“二筒到八筒”的“七对子”", "所胡牌中含有，由“中、发、白”三元牌组成3组刻子或杠子的牌形。",
						"所胡牌中含有，由“东、南、西、北”四风牌组成4组刻子或杠子的牌形。",
						"所胡牌中含有，由“东、南、西、北”四风牌组成3组刻子或杠子及1组将牌的牌形。",
						"东北新干线有“东、北”的刻子、杠、将牌加“一条龙”。" };
				// Each row holds the 14 tile codes of one hand, drawn 12 px apart starting at x 4.
				final byte[][] drawArray = { {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 0}, {0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 2}, {18, 18, 18, 22, 22, 22, 24, 24, 24, 26, 26, 26, 31, 31}, {19, 19, 19, 20, 21, 23, 23, 23, 25, 25, 25, 32, 32, 32}, {0, 0, 0, 8, 8, 8, 9, 9, 9, 17, 17, 17, 18, 18}, {27, 27, 27, 29, 29, 29, 30, 30, 31, 31, 31, 32, 32, 32}, {4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8}, {0, 0, 0, 5, 5, 5, 11, 11, 11, 21, 21, 21, 30, 30}, {10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13, 32, 32}, {4, 4, 4, 7, 7, 7, 16, 16, 16, 26, 26, 26, 28, 28}, {10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16}, {0, 1, 2, 9, 9, 31, 31, 31, 32, 32, 32, 33, 33, 33}, {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 5, 5}, {27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 5, 5, 5}, {27, 27, 27, 30, 30, 9, 10, 11, 12, 13, 14, 15, 16, 17} };
				Sprites.drawString((byte) 4, gameInfo[helpPage], scrollX + 120, 30, 33, 16711680, 111);
				for(int i=0; i<14; ++i) {
					game.drawTile(drawArray[helpPage][i], i*12+4, 64, false, 101, false, false);
				}
				game.drawWrappedText(contents[helpPage], 20, 194, 100, 8, 20, 101, 2, 0);
			} else {
				Sprites.drawString((byte) 4, "5键切换帮助", scrollX+120, 25+scrollY, 17, 0, 111);
				for (int k = 0; k < 9 && t + k < helpLines[cursor].length; ++k) {
					Sprites.drawString((byte) 4, helpLines[cursor][t + k], scrollX+120, 50 + k * 20+scrollY, 17, 0, 111);
				}
			}
			// The page arrows hide at the first and last page; this uses helpPageCount as it
			// stands for the current topic.
			if (helpPage != 0)  {
				Sprites.drawString((byte) 4, "<<", scrollX+120 - 1, scrollY+320-30, 40, 0, 111);
			}
			if (helpPage != helpPageCount - 1) {
				Sprites.drawString((byte) 4, ">>", scrollX+120 + 1, scrollY+320-30, 36, 0, 111);
			}
			break;
		}

		case 6:
			drawHelpTitle("关于");
			for (int k = 0; k < aboutLines.length; ++k) {
				Sprites.drawString((byte) 4, aboutLines[k], 120, 40 + k * 20, 17, 0, 1);
			}
			break;

		case 7:
			// Game logic advances once per painted frame, before that frame is drawn.
			game.update();
			game.draw(graphics);
			break;

		case 8:
			Sprites.drawImage(59, (240 - Sprites.getImage(59).getWidth()) / 2,
					(320 - Sprites.getImage(59).getHeight()) / 2,
					20,
					(byte) 0, 200);
			break;

		// Paused screen entered from hideNotify; any key returns to play.
		case 9:
			graphics.translate(0, 0);
			Sprites.drawString((byte) 4, "按任意键继续", 120, 160, 17, 0xffffff, 100);
			break;

		case 11: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			// Five skill images are stacked at y rowGapB + k * (rowStep + rowGapB). The arrow's y,
			// 2 * rowGapB + skillIndex * (rowStep + rowGapB), lines up with the selected row.
			Sprites.drawImage(19, 120, rowGapB, 17, (byte) 0, 0);
			Sprites.drawImage(26, 120, rowStep + (rowGapB << 1), 17, (byte) 0, 0);
			Sprites.drawImage(31, 120, (rowStep << 1) + rowGapB * 3, 17, (byte) 0, 0);
			Sprites.drawImage(58, 120, rowStep * 3 + (rowGapB << 2), 17, (byte) 0, 0);
			Sprites.drawImage(65, 120, (rowStep << 2) + rowGapB * 5, 17, (byte) 0, 0);
			Sprites.drawImage(8, 
					120 - Sprites.getImage(8).getWidth() - arrowPhase % 4 - Sprites.getImage(26).getWidth() / 2, 
					(rowGapB<<1)+skillIndex * (rowStep+rowGapB),
					17, (byte) 0, 2);
			++arrowPhase;
			break;
		}

		case 12: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			Sprites.getImage(9).getWidth();
			int color;
			if (blinkCount % 2 == 0) {
				color = 0;
			} else {
				color = 0xff0000;
			}
			// The hint depends on skillIndex; cases 0..4 match the skills that the key handler
			// maps to game phases 21, 20, 22, 19 and 27.
			switch (skillIndex) {
			case 0:
				hintText = new String[] { "将桌面上一张牌和电脑的一张",
						"牌互换,左软键使用, 右软键返回" };
				break;
			case 1:
				hintText = new String[] { "将桌面上一张牌和自己的一张",
						"牌互换,左软键使用, 右软键返回" };
				break;
			case 2:
				hintText = new String[] { "将自己的一张牌跟产生的牌中",
						"的一张互换,左软键使用,右软键返回" };
				break;
			case 3:
				hintText = new String[] { "将自己的一张牌跟对手产生的",
						"一张牌互换,左软键使用,右软键返回" };
				break;
			case 4:
				hintText = new String[] { "让对手失去幸运星,左软键使用",
						",右软键返回" };
				break;
			default:
				break;
			}
			for (int l = 0; l < hintText.length; ++l) {
				Sprites.drawString((byte) 4, hintText[l], 120, 10 + l * 25, 17, color, 5);
			}
			++blinkCount;
			break;
		}

		case 13: {
			Sprites.fillRect((byte) 1, 0, 0, 240, 320, true, 20, 0xffffff, 0);
			Sprites.fillRect((byte) 1, 2, 2, 236, 316, true, 20, 0xffedcd, 1);
			Sprites.getImage(9).getWidth();
			int col;
			if (blinkCount % 2 == 0) {
				col = 0;
			} else {
				col = 0xff0000;
			}
			final String[] lucky = { "对不起,你", "没有幸运星" };
			for (int line = 0; line < lucky.length; ++line) {
				Sprites.drawString((byte) 4, lucky[line], 120, 160 + line * 25, 17, col,
						5);
			}
			++blinkCount;
			break;
		}

		case 14:
			Sprites.fillRect((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			Sprites.drawImage(70, 240 - Sprites.getImage(70).getWidth(), (320 - Sprites.getImage(70).getHeight()) / 2,
					20, (byte) 0, 2);
			// Shows the portrait for the current opponent's code, 0..3, at the left edge; any
			// other code shows none.
			switch (GameState.opponents[GameState.opponentIndex]) {
			case 0:
				Sprites.drawImage(33, 2, (320 - Sprites.getImage(33).getHeight()) / 2, 20,
						(byte) 0, 99);
				break;
			case 1:
				Sprites.drawImage(35, 2, (320 - Sprites.getImage(35).getHeight()) / 2, 20,
						(byte) 0, 99);
				break;
			case 2:
				Sprites.drawImage(37, 2, (320 - Sprites.getImage(37).getHeight()) / 2, 20,
						(byte) 0, 99);
				break;
			case 3:
				Sprites.drawImage(39, 2, (320 - Sprites.getImage(39).getHeight()) / 2, 20,
						(byte) 0, 99);
				break;
			default:
				break;
			}
			break;

		case 15: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			Table.drawExitScreen(graphics);
			break;
		}

		case 16: {
			// the match is won: the level of the next match
			drawHelpTitle("选择难度");
			// The three levels are laid out horizontally at x 60, 120 and 180; the selected one is
			// red.
			final String[] levels = { "简单", "普通", "困难" };
			for (int j = 0; j < levels.length; ++j) {
				Sprites.drawString((byte) 4, levels[j], 60 + j * 60, 160, 17, j == cursor ? 0xff0000 : 0, 10);
			}
			break;
		}

		case 17: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			// i is the centre y of the upper button: one third of the free height plus half a
			// button. With a 60 px image this is (320 - 120) / 3 + 30 = 96, and the lower centre
			// (i << 1) + 30 is 222.
			int i = (320 - (Sprites.getImage(25).getHeight() << 1))
					/ 3 + Sprites.getImage(25).getHeight() / 2;
			// The selected option's label (67 or 66) bobs up by tick % 4, and the arrow is drawn
			// beside it.
			switch (cursor) {
			case 0:
				Sprites.drawImage(25, 120, i, 3, (byte) 0, 2);
				Sprites.drawImage(67, 120, i - tick % 4,
						3, (byte) 0, 3);
				Sprites.drawImage(25, 120, (i << 1) + Sprites.getImage(25).getHeight() / 2, 3, (byte) 0,
						2);
				Sprites.drawImage(66, 120, (i << 1) + Sprites.getImage(25).getHeight() / 2, 3, (byte) 0,
						3);
				Sprites.drawImage(8, (240 - Sprites.getImage(25).getWidth()) / 2 - Sprites.getImage(8).getWidth() - tick % 4, i, 3, (byte) 0, 2);
				break;
			case 1:
				Sprites.drawImage(25, 120, i, 3, (byte) 0, 2);
				Sprites.drawImage(67, 120, i, 3, (byte) 0, 3);
				Sprites.drawImage(25, 120, (i << 1) + Sprites.getImage(25).getHeight() / 2, 3, (byte) 0,
						2);
				Sprites.drawImage(66, 120, (i << 1) + Sprites.getImage(25).getHeight() / 2 - tick % 4, 3, (byte) 0,
						3);
				Sprites.drawImage(8, (240 - Sprites.getImage(25).getWidth()) / 2 - Sprites.getImage(8).getWidth() - tick % 4,
						(i << 1) + Sprites.getImage(25).getHeight() / 2, 3, (byte) 0, 2);
				break;
			default:
				break;
			}
			break;
		}

		case 18:
			game.drawResult();
			break;

		case 19: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			int color;
			if (blinkCountA % 2 == 0) {
				color = 0;
			} else {
				color = 0xff0000;
			}
			final String[] help = { "桌面上还没有牌", "还不能使用此项", "技能" };
			for (int s = 0; s < help.length; ++s) {
				Sprites.drawString((byte) 4, help[s], 120, 10 + s * 25,
						17, color, 5);
			}
			++blinkCountA;
			break;
		}

		case 20: {
			Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
			int color;
			if (blinkCountB % 2 == 0) {
				color = 0;
			} else {
				color = 0xff0000;
			}
			final String[] tips = { "玩家或电脑听", "牌之后不可以", "使用技能" };
			for (int s2 = 0; s2 < tips.length; ++s2) {
				Sprites.drawString((byte) 4, tips[s2], 120, 10 + s2 * 25,
						17, color, 5);
			}
			++blinkCountB;
			break;
		}

		case 21:
			Sprites.drawImage(74, 0, 0, 20, (byte) 0, 0);
			Sprites.drawString((byte) 4, "确认", 0, 320, 36, 0xffffff, 2);
			Sprites.drawString((byte) 4, "返回", 240, 320, 40, 0xffffff, 2);
			break;

		case 22:
			// OrderTask.retCode is compared with the text "null" while activation is pending. "0"
			// with status "1300" or "1301" picks a success message, and "1" picks the failure
			// message.
			if (OrderTask.retCode.equals("null")) {
				Sprites.drawString((byte) 4, "激活中...", 120, 160, 33, 0xffffff, 20);
			} else {
				if (OrderTask.retCode.equals("0")) {
					if (OrderTask.status.equals("1300")) {
						Sprites.drawString((byte) 4, resultMessages[0][0], 120, 120, 33,
								0xffffff, 20);
						Sprites.drawString((byte) 4, resultMessages[0][1], 120, 140, 33,
								0xffffff, 20);
						Sprites.drawString((byte) 4, resultMessages[0][2], 120, 160, 33,
								0xffffff, 20);
						Sprites.drawString((byte) 4, "返回", 240, 320, 40, 0xffffff, 2);
						break;
					}
					if (OrderTask.status.equals("1301")) {
						Sprites.drawString((byte) 4, resultMessages[1][0], 120, 140,
								33, 0xffffff, 20);
						Sprites.drawString((byte) 4, resultMessages[1][1], 120, 160,
								33, 0xffffff, 20);
						Sprites.drawString((byte) 4, "返回", 240, 320, 40, 0xffffff, 2);
					}
				} else if (OrderTask.retCode.equals("1")) {
					Sprites.drawString((byte) 4, resultMessages[2][0], 120, 160,
							33, 0xffffff, 20);
					Sprites.drawString((byte) 4, "返回", 240, 320, 40, 0xffffff, 2);
				}
			}
			break;

		case 23:
			Sprites.drawString((byte) 4, "连接中...", 120, 160, 17, 0xffffff, 3);
			// The connecting screen is shown for at least one frame before the switch to the
			// result screen.
			if (connecting) {
				connecting = false;
				setState((byte) 22);
			}
			break;

		case 24: {
			Sprites.fillRect((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
			Sprites.drawImage(73, 0, 0, 20, (byte) 0, 1);
			for (int i = 0; i < moreGamesPrompt.length; ++i) {
				Sprites.drawString((byte) 4, moreGamesPrompt[i], 120, 135 + i * 25, 17, 0xffffff,
						2);
			}
			Sprites.drawString((byte) 4, "确定", 2, 310, 36, 0xffffff, 2);
			Sprites.drawString((byte) 4, "返回", 238, 310, 40, 0xffffff, 2);
			break;
		}

		case 25:
			Sprites.drawString((byte) 4, "网络连接失败！", 120, 10, 17, 0xffffff, 2);
			Sprites.drawString((byte) 4, "返回", 240, 320, 40, 0xffffff, 2);
			break;

		default:
			break;
		}

		// sort the queued draws by depth, then render them
		for (int i = 1; i < Sprites.queueSize; ++i) {
			// Insertion sort on depth. The strict < comparisons keep equal-depth entries in the
			// order they were queued, so draw calls at the same depth render in call order. For
			// example, depths 5, 2, 5, 1 become 1, 2, 5, 5, with the two 5s in their original
			// order.
			if (Sprites.depth[Sprites.queue[i]] < Sprites.depth[Sprites.queue[i - 1]]) {
				int entry = Sprites.queue[i];
				int j;
				for (j = i - 1; Sprites.depth[entry] < Sprites.depth[Sprites.queue[j]]; --j) {
					Sprites.queue[j + 1] = Sprites.queue[j];
					// When the shifted entry reaches slot 0, j is stepped to -1 before leaving
					// the loop. That makes the store below hit slot 0, and it stops queue[-1] from
					// being read in the loop condition.
					if (j == 0) {
						--j;
						break;
					}
				}
				Sprites.queue[j + 1] = entry;
			}
		}
		for (int i = 0; i < Sprites.queueSize; ++i) {
			Sprites.drawQueued(graphics, Sprites.queue[i]);
		}
		// Emptying the queue after rendering means each frame starts with only its own draw calls.
		Sprites.queueSize = 0;
	}

	/**
	 * Draws background image 4 and a red title centred at y 20, both at depth 0 and 10.
	 */
	private static void drawHelpTitle(final String contents) {
		Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
		Sprites.drawString((byte) 4, contents, 120, 20, 33, 16711680, 10);
	}

	/**
	 * Keys are routed by the current state. Digit keys use their character codes (50 '2', 52 '4',
	 * 53 '5', 54 '6', 56 '8'), each paired with a negative device key. -6 and -7 are the left and
	 * right soft keys: -6 confirms and -7 goes back.
	 */
	public final void keyPressed(final int keyCode) {
		super.keyPressed(keyCode);
		switch (state) {
		case -5:
			// The exit prompt moves to the exit screen only when the left soft key is pressed and
			// Table.exitPromptKey accepts it; the right soft key returns to the menu.
			if (keyCode == -6 && Table.exitPromptKey(keyCode) != 0) {
				state = 15;
			}
			if (keyCode == -7) {
				state = 2;
				return;
			}
			break;

		case -4:
			// Once the prompt accepts a key, Table.soundOption 0 turns sound off and any other
			// value turns it on.
			if (Table.soundPromptKey(keyCode)) {
				state = -3;
				if (Table.soundOption == 0) {
					Sound.enabled = false;
					return;
				}
				Sound.enabled = true;
				return;
			}
			break;

		case 0:
			if (keyCode == 53) {
				helpPage = 130;
				return;
			}
			break;

		case 2:
			switch (keyCode) {
			case -7:
				setState((byte) -5);
				return;
			case -6:
			case -5:
			case 53:
				// menuIndex matches the label row shown. Entries 0 and 1 start play, 2 leaves the
				// game, 3..5 open settings, help and about, and 6 opens the exit prompt.
				switch (menuIndex) {
				case 0:
					status = 0;
					game.mode = 2;
					setState((byte) 17);
					return;
				case 1:
					// loadGame fills mode, progress, opponents and scores. If recordSaved is still
					// false afterwards, it falls through to the same new-game path as entry 0.
					loadGame();
					if (recordSaved) {
						setState((byte) 1);
						return;
					}
					status = 0;
					game.mode = 2;
					setState((byte) 17);
					return;
				case 2:
					Table.exitScreenKey(GameMIDlet.getMidlet(), -6);
					GameMIDlet.exitGame();
					return;
				case 3:
					setState((byte) 4);
					return;
				case 4:
					setState((byte) 5);
					return;
				case 5:
					setState((byte) 6);
					return;
				case 6:
					setState((byte) -5);
					return;
				default:
					return;
				}
			// Right and left step both indices and wrap them; menuIndexSaved keeps the choice
			// across the setState calls that zero menuIndex.
			case -4:
			case 54:
				++menuIndex;
				subMenuIndex ++;
				if(subMenuIndex > menuCount - 1) {
					subMenuIndex = 0;
				}
				if(menuIndex > 6) {
					menuIndex = 0;
				}
				menuIndexSaved = menuIndex;
				return;
			case -3:
			case 52:
				subMenuIndex --;
				--menuIndex;
				if(menuIndex < 0) {
					menuIndex = 6;
				}
				if(subMenuIndex < 0) {
					subMenuIndex = menuCount - 1;
				}
				menuIndexSaved = menuIndex;
				return;
			default:
				return;
			}

		case 3:
			if (confirmExit) {
				switch (keyCode) {
				// setState(3) here also sets prevState to 3 and moves the cursor to the first
				// entry.
				case -7:
					confirmExit = false;
					setState((byte) 3);
					return;
				case -6:
					confirmExit = false;
					// Only mode 2 copies each player's points and the character index into scores
					// before saving. Save errors are ignored, so the player still returns to the
					// menu and the game is reset.
					switch (game.mode) {
					case 2:
						for (int j = 0; j < scores.length; ++j) {
							scores[j][0] = game.players[j].points;
							scores[j][1] = Player.characterIndex;
						}
						break;
					default:
						break;
					}
					try {
						saveGame();
					} catch (Exception ex) {
					}
					setState((byte) 2);
					game.reset();
					return;
				default:
					return;
				}
			}
			switch (keyCode) {
			case -7:
				setState((byte) 7);
				return;
			case -6:
			case -5:
			case 53:
				switch (cursor) {
				case 0:
					setState((byte) 7);
					return;
				case 1:
					setState((byte) 4);
					return;
				case 2:
					setState((byte) 5);
					return;
				case 3:
					setState((byte) 6);
					return;
				case 4:
					confirmExit = true;
					return;
				default:
					return;
				}
			case -2:
			case 56:
				// Down and up wrap the cursor through the five entries, 0..4.
				cursor = (cursor == 4) ? 0 : (cursor + 1);
				return;
			case -1:
			case 50:
				cursor = (cursor == 0) ? 4 : (cursor - 1);
				return;
			default:
				return;
			}

		case 4:
			switch (keyCode) {
			case -11:
			case -7:
			case -6:
			case -5:
				// Returns to the screen that opened settings, because setState saved it in
				// prevState when settings was entered.
				setState(prevState);
				return;
			case -4:
			case -3:
			case 52:
			case 54:
				switch (cursor) {
				case 0:
					soundOn = ((soundOn == 0) ? 1 : 0);
					return;
				case 1:
					// The assignment flips Sound.enabled, and the new value decides whether to
					// start playback or stop the current sound.
					if ((Sound.enabled = !Sound.enabled)) {
						Sound.play();
						return;
					}
					Sound.current.stop();
					return;
				default:
					return;
				}
			case -2:
			case 56:
				// There are only two rows, so down always selects row 1 and up row 0.
				cursor = 1;
				return;
			case -1:
			case 50:
				cursor = 0;
				return;
			default:
				return;
			}

		case 5:
			switch (keyCode) {
			case -7:
			case -6:
				helpPage = 0;
				setState(prevState);
				return;
			case -5:
			case 53:
				// Toggles between the text topic (0) and the hand list (4). textOffset is reset so
				// the wrapped description starts from the top.
				cursor = (cursor == 0) ? 4 : 0;
				game.textOffset = 0;
				return;
			case -4:
			case 54:
				// The hand list wraps through its 15 entries, while text pages stop at the first
				// and last page.
				if (cursor == 4) {
					++helpPage;
					if (helpPage > 14) {
						helpPage = 0;
					}
					game.textOffset = 0;
					return;
				}
				if (helpPage < helpPageCount - 1) {
					++helpPage;
					return;
				}
				return;
			case -3:
			case 52:
				if (cursor == 4) {
					--helpPage;
					if (helpPage < 0) {
						helpPage = 14;
					}
					game.textOffset = 0;
					return;
				}
				if (helpPage > 0) {
					--helpPage;
					return;
				}
				return;
			default:
				return;
			}

		case 6:
			switch (keyCode) {
			case -11:
			case -7:
			case -6:
				setState(prevState);
				return;
			default:
				break;
			}
			break;

		case 7:
			game.handleKey(keyCode);
			return;

		case 8:
			scrollFloor = 0;
			setState((byte) 2);
			return;

		case 9:
			setState((byte) 7);
			return;

		// The skill menu wraps skillIndex through 0..4; the left soft key opens the selected
		// skill's hint (12).
		case 11:
			switch (keyCode) {
			case -7:
				setState((byte) 7);
				return;
			case -6:
			case -5:
			case 53:
				setState((byte) 12);
				return;
			case -2:
			case 56:
				++skillIndex;
				if (skillIndex > 4) {
					skillIndex = 0;
					return;
				}
				return;
			case -1:
			case 50:
				--skillIndex;
				if (skillIndex < 0) {
					skillIndex = 4;
					return;
				}
				return;
			default:
				return;
			}

		case 12:
			switch (keyCode) {
			case -7:
				setState((byte) 11);
				return;
			case -6:
			case -5:
			case 53:
				// A skill needs at least one lucky star, otherwise state 13 is shown. Any skill is
				// refused (state 20) once either side is ready. Skills 0 and 1 also need discards
				// on the table (state 19). On success, play resumes in that skill's phase and one
				// star is spent, floored at 0.
				if (GameState.luckyStars > 0) {
					switch (skillIndex) {
					case 0:
						if (GameState.playerReady || GameState.computerReady) {
							setState((byte) 20);
							return;
						}
						if (!GameState.hasDiscards) {
							setState((byte) 19);
							return;
						}
						setState((byte) 7);
						game.setPhase(21, 0);
						if (--GameState.luckyStars < 0) {
							GameState.luckyStars = 0;
							return;
						}
						return;
					case 1:
						if (GameState.playerReady || GameState.computerReady) {
							setState((byte) 20);
							return;
						}
						if (!GameState.hasDiscards) {
							setState((byte) 19);
							return;
						}
						setState((byte) 7);
						game.setPhase(20, 0);
						if (--GameState.luckyStars < 0) {
							GameState.luckyStars = 0;
							return;
						}
						return;
					case 2:
						if (GameState.playerReady || GameState.computerReady) {
							setState((byte) 20);
							return;
						}
						setState((byte) 7);
						game.setPhase(22, 0);
						if (--GameState.luckyStars < 0) {
							GameState.luckyStars = 0;
							return;
						}
						return;
					case 3:
						if (GameState.playerReady || GameState.computerReady) {
							setState((byte) 20);
							return;
						}
						setState((byte) 7);
						game.setPhase(19, 0);
						if (--GameState.luckyStars < 0) {
							GameState.luckyStars = 0;
							return;
						}
						return;
					case 4:
						if (GameState.playerReady || GameState.computerReady) {
							setState((byte) 20);
							return;
						}
						setState((byte) 7);
						game.setPhase(27, 0);
						if (--GameState.luckyStars < 0) {
							GameState.luckyStars = 0;
							return;
						}
						return;
					default:
						return;
					}
				}
				setState((byte) 13);
				return;
			default:
				return;
			}

		case 13:
			switch (keyCode) {
			case -7:
			case -6:
			case -5:
			case 53:
				setState((byte) 11);
				return;
			default:
				return;
			}

		case 14:
			switch (keyCode) {
			case -7:
			case -6:
			case -5:
			case 53:
				setState((byte) 2);
				return;
			default:
				return;
			}

		case 15:
			// Leaves the game once Table.exitScreenKey returns a non-zero value for the key.
			if (Table.exitScreenKey(GameMIDlet.getMidlet(), keyCode) != 0) {
				GameMIDlet.exitGame();
				return;
			}
			break;

		case 16:
			switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// The chosen level is kept in savedCursor, because setState zeroes cursor.
				savedCursor = cursor;
				setState((byte) 2);
				return;
			case -4:
			case 54:
				cursor = (cursor == 2) ? 0 : (cursor + 1);
				return;
			case -3:
			case 52:
				cursor = (cursor == 0) ? 2 : (cursor - 1);
				return;
			default:
				return;
			}

		case 17:
			switch (keyCode) {
			case -7:
				setState((byte) 2);
				return;
			case -6:
			case -5:
			case 53:
				// Both options start a fresh match: round 0, phase 0, three empty opponent slots
				// (-1) and turn count 0. They differ only in hardMode.
				flagA = false;
				flagB = false;
				switch (cursor) {
				case 0:
					hardMode = false;
					game.roundIndex = 0;
					game.setPhase(0, 0);
					GameState.opponents = new byte[] { -1, -1, -1 };
					setState((byte) 7);
					pendingAction = 0;
					game.turnCount = 0;
					return;
				case 1:
					hardMode = true;
					game.roundIndex = 0;
					game.setPhase(0, 0);
					GameState.opponents = new byte[] { -1, -1, -1 };
					setState((byte) 7);
					pendingAction = 0;
					game.turnCount = 0;
					return;
				default:
					return;
				}
			case -2:
			case 56:
				// With two options, stepping either way and wrapping at 0..1 simply toggles the
				// selection.
				--cursor;
				if (cursor < 0) {
					cursor = 1;
					return;
				}
				return;
			case -1:
			case 50:
				++cursor;
				if (cursor > 1) {
					cursor = 0;
					return;
				}
				return;
			default:
				return;
			}

		case 18:
			switch (keyCode) {
			case -5:
			case 53:
				scrollX = 0;
				scrollY = 0;
				// Confirming resets the scroll offsets. It then returns to mode select when status
				// is 2 in mode 2; otherwise it goes through the loading screen, which restarts
				// play in phase 15.
				if (status == 2 && game.mode == 2) {
					setState((byte) 17);
					return;
				}
				game.setPhase(15, 0);
				pendingAction = 0;
				setState((byte) 1);
				return;
			case -4:
			case 54:
				// Each scroll step moves 10 px and clamps at the limit; for example, scrollX 180
				// becomes 190 and is clamped to 185. The break at a limit reaches the return after
				// the switch.
				if (scrollX >= 185) {
					break;
				}
				scrollX += 10;
				if (scrollX >= 185) {
					scrollX = 185;
					return;
				}
				return;
			case -3:
			case 52:
				if (scrollX <= 0) {
					break;
				}
				scrollX -= 10;
				if (scrollX <= 0) {
					scrollX = 0;
					return;
				}
				return;
			case -2:
			case 56:
				if (scrollY >= 0) {
					break;
				}
				scrollY += 10;
				if (scrollY >= 0) {
					scrollY = 0;
					return;
				}
				return;
			case -1:
			case 50:
				// The vertical limit is -95; for example, -90 becomes -100 and is clamped to -95.
				if (scrollY <= -95) {
					break;
				}
				scrollY -= 10;
				if (scrollY <= -95) {
					scrollY = -95;
					return;
				}
				return;
			default:
				break;
			}
			return;

		case 19:
			switch (keyCode) {
			case -7:
			case -6:
			case -5:
			case 53:
				setState((byte) 11);
				return;
			default:
				return;
			}

		case 20:
			switch (keyCode) {
			case -7:
			case -6:
			case -5:
			case 53:
				setState((byte) 11);
				return;
			default:
				return;
			}

		case 21:
			switch (keyCode) {
			case -7:
				setState((byte) 2);
				return;
			case -6:
				// Each press starts a new thread running the same OrderTask and shows the
				// connecting screen (23).
				new Thread(loader).start();
				setState((byte) 23);
				return;
			default:
				return;
			}

		case 22:
			switch (keyCode) {
			case -7:
				// With hasSave set, play resumes in phase 15 at the current level and the state is
				// saved; save errors are printed, and the screen stays in play.
				if (hasSave) {
					setState((byte) 7);
					game.setLevel(game.level);
					game.setPhase(15, 0);
					try {
						saveGame();
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
				setState((byte) 2);
				return;
			default:
				return;
			}

		case 24:
			switch (keyCode) {
			case -7:
				setState((byte) 2);
				return;
			case -6:
				try {
					// After the platform request, a 200 ms pause comes before the game exits. If
					// the request throws ConnectionNotFoundException, the game stays on this
					// screen.
					midlet.platformRequest("http://games.example/more");
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					GameMIDlet.exitGame();
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				return;
			default:
				return;
			}

		case 25:
			if (keyCode == -7) {
				setState((byte) 2);
				return;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Key releases matter only during play, where they are passed to the game.
	 */
	public final void keyReleased(final int keyCode) {
		if (state == 7) {
			game.handleKeyRelease();
		}
	}

	/**
	 * Opens the "save" store, creating it if needed. Any exception is swallowed, leaving
	 * recordStore as it was.
	 */
	private static void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("save", true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes the record in a fixed order: saved flag, mode, each progress byte, opponent index,
	 * status, hasSave, each opponent byte, then two ints per score row. With three opponents the
	 * record is 24 + progress.length bytes. loadGame must read the fields in this same order, with
	 * the same array lengths.
	 */
	void saveGame() throws Exception {
		openStore();
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(
				stream);
		// The flag is set before writing, so the stored record always begins with true.
		recordSaved = true;
		dataOutputStream.writeBoolean(recordSaved);
		dataOutputStream.writeByte(game.mode);
		for (int i = 0; i < game.progress.length; ++i) {
			dataOutputStream.writeByte(game.progress[i]);
		}
		dataOutputStream.writeByte(GameState.opponentIndex);
		dataOutputStream.writeByte(status);
		dataOutputStream.writeBoolean(hasSave);
		for (int j = 0; j < GameState.opponents.length; ++j) {
			dataOutputStream.writeByte(GameState.opponents[j]);
		}
		for (int k = 0; k < scores.length; ++k) {
			dataOutputStream.writeInt(scores[k][0]);
			dataOutputStream.writeInt(scores[k][1]);
		}
		final byte[] array = stream.toByteArray();
		// loadGame reads record 1, so the save overwrites it once it exists
		if (recordStore.getNumRecords() > 0) {
			recordStore.setRecord(1, array, 0, array.length);
		} else {
			recordStore.addRecord(array, 0, array.length);
		}
		// The streams are closed after the record is written, and the store is closed last.
		stream.close();
		dataOutputStream.close();
		recordStore.closeRecordStore();
	}

	/**
	 * Reads record 1 field by field in saveGame's order and returns true. Any exception, including
	 * a missing record, closes the store, prints the error and returns false. Fields read before
	 * the failure keep their new values.
	 */
	public final boolean loadGame() {
		openStore();
		try {
			final ByteArrayInputStream stream = new ByteArrayInputStream(
					recordStore.getRecord(1));
			final DataInputStream dataInputStream = new DataInputStream(stream);
			recordSaved = dataInputStream.readBoolean();
			game.mode = dataInputStream.readByte();
			// The loops use the current lengths of progress and opponents, so the record is read
			// correctly only if those lengths match the ones used when it was saved.
			for (int i = 0; i < game.progress.length; ++i) {
				game.progress[i] = dataInputStream.readByte();
			}
			GameState.opponentIndex = dataInputStream.readByte();
			status = dataInputStream.readByte();
			hasSave = dataInputStream.readBoolean();
			for (int j = 0; j < GameState.opponents.length; ++j) {
				GameState.opponents[j] = dataInputStream.readByte();
			}
			for (int k = 0; k < scores.length; ++k) {
				scores[k][0] = dataInputStream.readInt();
				scores[k][1] = dataInputStream.readInt();
			}
			stream.close();
			dataInputStream.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception ex) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Redraws as soon as the canvas becomes visible again.
	 */
	public final void showNotify() {
		this.repaint();
	}

	/**
	 * Moving away from the canvas during play switches to the paused screen (9); a key press there
	 * returns to play.
	 */
	public final void hideNotify() {
		if (state == 7) {
			setState((byte) 9);
		}
	}

	/**
	 * Fills each slot of the array with a different value from candidates by rejection sampling.
	 * For example, if game.nextInt returns 2, then 2, then 0 for two slots, the first slot gets 6,
	 * the repeated 2 is rejected, and the second slot gets 4.
	 */
	public final void shuffle(final int[] array) {
		final int[] candidates = { 4, 5, 6, 7, 8, 9 };
		for (int i = 0; i < array.length; ++i) {
			int nextInt;
			// The loop retries until it finds a slot that has not been used, and used slots are
			// marked -1. nextInt(5) is passed 5, while candidates has 6 entries. If nextInt(5) yields
			// 0..4, the value 9 is never picked. An array longer than 5 would then loop forever,
			// because once five values are taken no unused slot is left.
			for (nextInt = game.nextInt(5); candidates[nextInt] == -1; nextInt = game.nextInt(5)) {
			}
			array[i] = candidates[nextInt];
			// Marking the picked entry -1 keeps the same value from being placed twice.
			candidates[nextInt] = -1;
		}
	}
}
