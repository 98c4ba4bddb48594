/*
 * Runs the whole game on one canvas. The constructor starts a thread that loops forever, and each
 * pass does four things in order: it applies at most one buffered key press through a switch on
 * gameState, advances the world in state 6 (hero movement, monster chase, attacks, effects), frees
 * panels that have closed, and then repaints and waits for paint to set frameReady before sleeping
 * out the rest of the frame. keyPressed only records the key and raises inputPending, so state
 * changes happen on the game thread or inside paint, which also switches states in a few places
 * (splash, messages, saving). loadLevel builds each level from resource archives into two tile
 * layers, an actor array and portal tables. The equipment, bag and shop screens share byte slot
 * arrays holding item id + 1, with 0 meaning empty, and progress is kept in the ROLE record store.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import screens.MenuScreen;

/**
 * Implements Runnable so the constructor can start this same object as the game thread; run and
 * paint hand frames to each other through the static frameReady flag.
 */
public final class GameCanvas extends Canvas implements Runnable {
	// Menu text lists
	private static String[] introText = { "\n\u5929\u4fe3\u5c71\u5927\u51b3\u6218\uff0c\u8f69\u8f95\u6d3e\u5f1f\u5b50\u674e\u51e1\u9065\u51ed\u501f\u5728\u5929\u5c71\u5251\u4fa0\u90a3\u91cc\u5f97\u5230\u7684\u51c4\u7edd\u5929\u4e66\uff0c\u53d1\u52a8\u4e3b\u7ebf\u5251\u9635\u51fb\u6e83\u9b3c\u738b\u6240\u5fa1\u7684\u4e94\u9ab8\u5c38\u9635\uff0c\u4e00\u4e3e\u6b7c\u706d\u9b3c\u754c\uff0c\u5929\u4e0b\u6700\u7ec8\u5f52\u4e3a\u592a\u5e73\u3002\n\n\u6309\u952e\u5e2e\u52a9\uff1a\n\u65b9\u5411\u952e\u53ca2\u30014\u30016\u30018\u952e: \u56db\u65b9\u5411\u884c\u8d70\n\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u9009\u5355\u3001\u786e\u5b9a\n\u53f3\u8f6f\u952e\uff1a\u7cfb\u7edf\u529f\u80fd\u8868\u3001\u53d6\u6d88\nOk\u548c5\u952e\uff1a\u780d\u6740\n1\u952e:\u6c14\u69fd\u6ee1\u540e,\u5fc5\u6740\n" };
	/**
	 * Indexed by menuSelection in state 4, so the order must match cases 0 to 6 of the main menu
	 * switch; paint appends the sound on/off label to whichever item is shown.
	 */
	private static String[] mainMenuItems = { "\u65b0\u7684\u5f00\u59cb", "\u65e7\u7684\u56de\u5fc6", "\u66f4\u591a\u6e38\u620f",
			"\u58f0\u97f3\uff1a", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f" };
	/**
	 * Drawn in place of item 1 of the main menu when no ROLE record exists (hasSave false).
	 */
	private static String noRecordText = "\u6ca1\u6709\u8bb0\u5f55";
	static final String[] tabNames = { "\u72b6\u6001", "\u88c5\u5907", "\u7269\u54c1", "\u4efb\u52a1" };
	/**
	 * Indexed by equipCursor on the equipment screen; paint clamps the index to the last entry,
	 * which is shown while the cursor is on the bag row (equipCursor 4).
	 */
	private static String[] equipTypeNames = { "\u9888\u94fe", "\u6b66\u5668", "\u80f8\u7532", "\u624b\u6307", "\u88c5\u5907" };
	/**
	 * Entry 0 is the title for subTab 22 and entry 1 for subTab 23.
	 */
	private static String[] shopNames = { "\u7269\u54c1\u5e97\u94fa", "\u88c5\u5907\u5e97\u94fa" };
	/**
	 * Option index 0 is the confirming choice: confirmAction acts only when actionCursor is 0, and
	 * index 1 cancels. buyOptions is shown in state 25, sellOptions in 24, useOptions for bag
	 * items in 18 and 20, and unequipOptions for worn items in 18.
	 */
	private static String[] buyOptions = { "\u4e70\u8fdb", "\u53d6\u6d88" };
	private static String[] sellOptions = { "\u5356\u51fa", "\u53d6\u6d88" };
	private static String[] useOptions = { "\u4f7f\u7528", "\u53d6\u6d88" };
	private static String[] unequipOptions = { "\u5378\u4e0b", "\u53d6\u6d88" };
	/**
	 * Order must match menuSelection cases 0 to 3 in state 11: resume, sound toggle, save and back
	 * to the main menu; item 1 gets the sound label appended when drawn.
	 */
	private static String[] pauseMenuItems = { "\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3:", "\u4fdd\u5b58\u6e38\u620f",
			"\u8fd4\u56de\u83dc\u5355" };
	/**
	 * Indexed directly by soundOn, so soundOn must stay 0 or 1.
	 */
	private static String[] soundToggleLabels = { "\u5173", "\u5f00" };
	/**
	 * prepareBattle puts these two labels in front of the kind line and the description line of an
	 * item's detail text.
	 */
	private static String[] infoTabNames = { "\u5c5e\u6027", "\u8bf4\u660e" };
	/**
	 * Labels for equipStats columns 1, 2, 3, 4 and 6 in that order, as prepareBattle lists them.
	 */
	private static String[] statLabels = { "\u751f\u547d", "\u529b\u91cf", "\u9632\u5fa1", "\u5185\u529b\u63d0\u5347",
			"\u9700\u8981\u7b49\u7ea7" };
	/**
	 * Entry 0 labels the gain of a kind-0 consumable (health) and entry 1 that of a kind-1
	 * consumable (energy) in prepareBattle.
	 */
	private static String[] resourceLabels = { "\u8840", "\u5185\u529b" };
	/**
	 * Filled by loadSprites, sized by the count in the first two bytes of /spr.spr, and kept in
	 * step with spriteDescs by index.
	 */
	public static String[] spriteNames;
	public static String[] spriteDescs;
	// NPC lines, indexed by NPC type - 10
	private static String[] dialogTexts = { "\u8981\u6211\u4e3a\u4f60\u505a\u4e8b\uff1f",
			"\u88ab\u79f0\u4f5c\u4e16\u4e0b\u9b3c\u57ce\u7684\u4fbf\u662f\u6b64\u5730\uff0c\u9634\u6c14\u91cd\u7684\u7d27\u3002",
			"\u6211\u7684\u5b9d\u7269\u4e0d\u4f1a\u8ba9\u4f60\u5931\u671b\u7684\u3002",
			"\u57ce\u5916\u5c31\u662f\u9b3c\u57df\u4e86\uff0c\u91cc\u9762\u6709\u8bb8\u591a\u5403\u4eba\u7684\u54e5\u5e03\u6797\uff0c\u4e00\u4e2a\u4eba\u53ef\u4e0d\u8981\u8fdb\u53bb\u3002",
			"\u91c7\u53d6\u884c\u52a8\u5427\uff01",
			"\u5168\u57ce\u6700\u597d\u7684\u4e1c\u897f\u90fd\u5728\u8fd9\u4e86\uff01\u5feb\u6765\u4e70\u5427\uff01",
			"\u6211\u662f\u5929\u4e0b\u7b2c\u4e00\u7684\u5251\u5ba2\uff01\u6c42\u8d25\u5440!" };
	/**
	 * Indexed by roleLevel when an NPC dialog opens, so with one entry roleLevel must be 0 at that
	 * point.
	 */
	private static String[] greetingTexts = { "\u4f60\u597d\uff01" };
	// equipment: id, name, slot, description
	private static String[][] itemInfo;
	// consumables: name, kind, description
	private static String[][] potionInfo;
	// equipment ids that monsters can drop
	private static byte[] itemIdsA;
	// consumable ids that monsters can drop
	private static byte[] bagItemIds;
	// equipment: slot, health, attack, defense, energy, price, required level
	private static int[][] equipStats;
	// consumables: kind, health, -, -, energy, price
	private static int[][] consumableStats;
	/**
	 * Which shop grid has the cursor: 0 is the left grid of the player's own items, 1 the right
	 * grid of goods for sale.
	 */
	private static byte subMode;
	/**
	 * Shop kind: 22 is the consumable shop and 23 the equipment shop; it drops back to 0 when the
	 * trade panel closes.
	 */
	private static byte subTab;
	/**
	 * State that detail and message panels return to; prepareBattle stores the current gameState
	 * here before switching.
	 */
	private static byte previousState;
	/**
	 * Drives both run and paint. As the code uses it: negatives are the startup, confirm and exit
	 * screens; 2 is press-any-key, 3 help text, 4 main menu, 6 play, 8 dialog, 9 loading, 11
	 * pause, 13 defeat, 15 character menu, 16 to 21 its panels, 22 and 23 shops, 24 and 25 sell
	 * and buy details, 26 to 28 messages, 29 saving and 30 task complete.
	 */
	static byte gameState;
	static Font font;
	/**
	 * Font height plus 2 pixels; only the about screen's credit scrolling uses it.
	 */
	private static int lineHeight;
	// Input handling
	private boolean keyUpHeld;
	/**
	 * The four held flags are set by keyPressed in state 6 and all cleared together by
	 * keyReleased, so releasing any key stops every direction at once.
	 */
	private boolean keyDownHeld;
	private boolean keyLeftHeld;
	private boolean keyRightHeld;
	/**
	 * While true, keyPressed records lastKeyCode but drops the press, so nothing queues up during
	 * a level load.
	 */
	private boolean loading; // true while a level is being loaded
	static final Font boldFont;
	static final int fontHeight;
	static final int boldFontHeight;
	private Thread gameThread;
	/**
	 * The run loop spins until at least this many milliseconds have passed since the frame began;
	 * 67 gives roughly 15 frames a second.
	 */
	private static int frameDelay; // minimum milliseconds per frame
	/**
	 * mainPack is replaced by the level's own pack part way through loadLevel and set to null at
	 * its end; commonPack is the fallback for the sprite name text.
	 */
	static ResourceArchive mainPack;
	static ResourceArchive commonPack;
	/**
	 * One generator shared by monster directions, fallback damage and loot rolls.
	 */
	static Random random;
	static Image daoImage;
	private static Image diaHeadImage;
	/**
	 * Loaded when an NPC dialog opens and released by the run loop once dialogA has closed.
	 */
	private static Image[] diaFrames;
	private static Image menuBackground;
	private static Image[] menuButtons;
	/**
	 * Index 0 is the HUD frame, 1 the health fill and 2 the energy fill; paint clips the fills to
	 * a width proportional to current over maximum.
	 */
	private static Image[] hpBars;
	/**
	 * Index 0 is the empty loading bar and 1 the filled one, drawn over it with a clip that grows
	 * with loadStep.
	 */
	private static Image[] loadingImages;
	/**
	 * Eight images loaded per level; enterCharMenu also hands them to mainPanel and uses the
	 * height of entry 0 to place it.
	 */
	private static Image[] mapMonsterImages;
	/**
	 * Image cut into 3 x 3 slices by drawFrame for every framed box; it is loaded on frame 5 of
	 * the startup state.
	 */
	private static Image panelBackground;
	private static Image roleImage;
	private static Image roleStateImage;
	private static Image roleNameImage;
	/**
	 * Digit strip of 11 equal glyphs, 0 to 9 and then '/', read by drawDigits.
	 */
	private static Image numberImage;
	private static Image[] boxImages;
	private static Image[] boxIndexImages;
	private static Image armImage;
	private static Image moneyImage;
	private static Image equipImage;
	/**
	 * Player panel images from loadPlayerImages, shared by the character menu and trade panels and
	 * set to null when either closes.
	 */
	private static Image[] pImages;
	/**
	 * 0 or 1. It indexes soundToggleLabels, gates startMusic and stopMusic, and is what
	 * saveSoundSetting writes.
	 */
	private static byte soundOn;
	/**
	 * Both layers are indexed [col][row]. isWalkable needs A > 0 and B >= 0, while drawMap draws
	 * the absolute value, so a negative id still draws its tile but blocks movement. In dungeons,
	 * B values above 40 mark monster spawn cells.
	 */
	private byte[][] tileIdsA; // base tile ids
	private byte[][] tileIdsB; // overlay tile ids
	/**
	 * Raw bytes of /spr.spr; the first two bytes hold the sprite count, high byte first.
	 */
	public static byte[] resourceBytes;
	public static byte volume;
	/**
	 * Tileset of 16 x 16 cells. Tile id n (counting from 1) sits at column (n-1) % columns and row
	 * (n-1) / columns of this image.
	 */
	private Image mapImage;
	/**
	 * Shared with actors: enterMap stores it in the first free actor slot, which after resetWorld
	 * is index 0, and attackFrom and canMove rely on that slot.
	 */
	private static Creature hero;
	/**
	 * High-water mark of used slots; effect slots below effectCount may be null after finished
	 * effects are removed, and addEffect refills those holes first.
	 */
	private static int actorCount;
	private static int effectCount;
	/**
	 * Fixed capacity of 60 actors and 90 effects; spawnActor and addEffect append without checking
	 * these limits.
	 */
	private static Creature[] actors;
	private static Emitter[] effects;
	// camera offset
	private int x;
	/**
	 * Camera offset in pixels. It is zero or negative, and a world point p is drawn at p + x;
	 * moveCamera keeps x between 240 minus the map width and 0.
	 */
	private int y;
	int mapCols;
	int mapRows;
	/**
	 * Read from the map header. drawMap and the buffer sizes still step in 16-pixel cells through
	 * << 4 and >> 4.
	 */
	private int tileWidth;
	private int tileHeight;
	/**
	 * Cells needed to cover the 240 x 320 screen, plus one for a partly visible cell.
	 */
	private int viewCols; // cells that fit on screen horizontally
	private int viewRows; // cells that fit on screen vertically
	// image cache (name -> Image)
	private static byte imageCacheCount;
	/**
	 * Fixed table of 20 name/image pairs with no eviction; clearImageCache resets the count, and
	 * more than 20 distinct keys between clears would overrun the arrays.
	 */
	private static byte imageCacheMax;
	private static String[] imageCacheKeys;
	private static Image[] imageCache;
	// cache for four-frame animations
	private static byte animCacheCount;
	/**
	 * Same scheme as the image cache, but each entry holds four frames.
	 */
	private static byte animCacheMax;
	private static String[] animCacheKeys;
	private static Image[][] animCache;
	/**
	 * Id of the actor the hero last bumped into, or -1. Fire and 5 act on it, to talk, use a
	 * return portal or attack.
	 */
	private int targetActorId; // id of the actor blocking movement
	/**
	 * Set by canMove to tell a map block apart from an actor block; the monster AI reads them
	 * right after the call.
	 */
	private boolean blockedByTile;
	private boolean blockedByActor;
	/**
	 * Cursor into the map bytes, reset to 0 before enterMap parses the header.
	 */
	private int readPos; // read index into the map data
	/**
	 * Tile index of the hero's last step. A portal fires only when the hero's tile differs from
	 * it, so standing on a portal cell does not reload the map every frame.
	 */
	private int lastMoveKey; // tile the hero stood on last
	/**
	 * Reset to 0 in enterMap; spawnActor pre-increments it, so spawned actors get 1, 2, 3 and so
	 * on per level.
	 */
	private int actorIdCounter;
	/**
	 * Incremented at the top of each loop pass; many states reset it to restart blinking, the
	 * startup steps at frames 4 and 5, and the 20-frame delay of the defeat and task screens.
	 */
	private int frameCounter;
	/**
	 * Shared by the main menu and the pause menu; whoever opens a menu resets it to 0.
	 */
	private int menuSelection = 0;
	/**
	 * Saved and loaded with the role record; it also indexes greetingTexts.
	 */
	private static int roleLevel;
	/**
	 * Wrapped text shown by the help screen, the task panel and item details; the about state and
	 * loadLevel clear it.
	 */
	private static String[] messageLines;
	/**
	 * panelHeight is fixed at five text lines plus 26 pixels. panelWidth and panelContentHeight
	 * are set just before each framed box is shown.
	 */
	private static int panelHeight;
	private static int panelWidth;
	/**
	 * Height of the current framed box, set together with panelWidth.
	 */
	private static int panelContentHeight;
	/**
	 * Map number: 0 is the town. It names the level files /N.pak, /N.map and /N.png and indexes
	 * the portal tables.
	 */
	private int mapIndex; // current map level
	/**
	 * Runs from 0 to 10; the loading bar fills 13 pixels per step, 130 pixels when done.
	 */
	private int loadStep; // progress step while loading a level

	// Portal tile coordinates per map level, list A and list B
	private int[][][] spawnTableA = { { { 9, 1 }, { 9, 2 } }, { { 8, 1 }, { 9, 1 } }, { { 37, 3 }, { 37, 4 } },
			{ { 2, 1 }, { 3, 1 } } };
	/**
	 * Each entry of spawnTableA and spawnTableB is a {col,row} portal cell per map. A {-1,-1}
	 * entry becomes index -1 - mapCols, which no hero tile can equal, so it turns that list off
	 * for the map.
	 */
	private int[][][] spawnTableB = { { { -1, -1 } }, { { 25, 30 }, { 25, 31 } }, { { 4, 37 }, { 4, 38 } },
			{ { -1, -1 } } };
	// next map level to load when a portal is used
	private int[][] nextMapTable = { { 1, -1 }, { 0, 2 }, { 1, 3 }, { 2, -1 } };
	// portal tile indices built from the tables above
	private int[][] portalTiles;
	// hero spawn tile when arriving through a portal
	private int[][] portalTargets = { { 8, 2 }, { -1, -1 }, { 9, 3 }, { 35, 3 }, { 23, 30 }, { 6, 0 }, { 4, 34 },
			{ -1, -1 } };
	// facing direction when arriving through a portal
	private byte[] portalDirs = { 2, 2, 2, 3, 3, 4, 1, 2 };
	/**
	 * Tile column and row where placeHero puts the hero; 16,14 is used for the town at every fresh
	 * start.
	 */
	private int[] heroStartPos;
	/**
	 * Facing given to hero.setDirection after placement; portal trips overwrite it from
	 * portalDirs.
	 */
	private byte entryDir;
	/**
	 * Set by keyPressed and cleared once run has handled the key or by keyReleased, so each press
	 * is acted on at most once.
	 */
	private boolean inputPending;
	/**
	 * Last key after platform remapping. States 17, 19 and 22/23 overwrite it with the keyToAction
	 * result, and paint later reads it in states 26 to 28.
	 */
	private int keyCode;
	private Player bgmPlayer;
	/**
	 * Holds the cells starting at the current scroll cell, (viewCols+1) x (viewRows+1) of them at
	 * 16 pixels each; paint blits it at the sub-cell camera offset.
	 */
	private Image mapBuffer; // off-screen buffer with the visible map cells
	private Image rowBuffer; // one-row buffer used while scrolling
	/**
	 * Drawing contexts of mapBuffer and rowBuffer, taken again in enterMap.
	 */
	private Graphics mapGraphics;
	private Graphics rowGraphics;
	/**
	 * Scroll cell currently held in mapBuffer; drawMap compares it with the camera to decide which
	 * edge to shift in.
	 */
	private int lastScrollX;
	private int lastScrollY;
	/**
	 * Set by enterMap so the next drawMap repaints every cell instead of shifting.
	 */
	private boolean redrawAll; // force a full redraw of mapBuffer
	/**
	 * The constructor sets it to 2. Mode 1 remaps keys through the tables below, and mode 3
	 * changes menu texts and skips music on show/hide.
	 */
	public static int platformMode;
	/**
	 * Paired by index for mode 1: absolute codes 1, 6, 2, 5, 20, 22, 21 become -1 to -7, the codes
	 * the rest of the class uses for up, down, left, right, fire and the two soft keys.
	 */
	private static byte[] keyCodesFrom;
	private static byte[] keyCodesTo;
	/**
	 * dialogA carries the hero's greeting and dialogB the NPC's line; the other panels are the
	 * character menu, its four sub-panels and the shop.
	 */
	private SlidingMenu dialogA;
	private SlidingMenu dialogB;
	private SlidingMenu mainPanel;
	private SlidingMenu rolePanel;
	private SlidingMenu equipPanel;
	private SlidingMenu armPanel;
	private SlidingMenu tradePanel;
	private SlidingMenu taskPanel;
	// equipment slot (4) and bag slot (3) positions
	private int[] gridX = { 68, 21, 67, 114, 45, 74, 103 };
	/**
	 * Positions relative to the panel (x offset by 32). Indices 0 to 3 are the worn slots, matched
	 * to equipStats column 0, and 4 to 6 are the three visible bag cells.
	 */
	private int[] gridY = { 18, 48, 83, 46, 145, 145, 145 };
	/**
	 * Where the slot name label is drawn on the equipment panel.
	 */
	private int textX = 72;
	private int textY = 55;
	private static byte[][] equipTable; // equipment sold in the shop, by level tier
	/**
	 * Consumable ids stocked by the shop's right grid, in display order.
	 */
	private static byte[] potionIds; // consumables sold in the shop
	/**
	 * Worn equipment, one cell per slot kind from equipStats column 0, each holding item id + 1 or
	 * 0.
	 */
	private static byte[] equipSlots;
	/**
	 * Window onto bagSlots starting at a scroll offset: 3 cells on the equipment panel and 6 in
	 * the equipment shop.
	 */
	private static byte[] equipSlotsB;
	/**
	 * Equipment bag of 36 cells holding item id + 1, or 0 when empty.
	 */
	private static byte[] bagSlots;
	/**
	 * Window onto bagSlotsB: 9 cells on the bag panel and 6 in the consumable shop.
	 */
	private static byte[] potionSlots;
	/**
	 * Consumable bag of 36 cells holding item id + 1, or 0 when empty.
	 */
	private static byte[] bagSlotsB;
	/**
	 * Six visible cells of shop goods, refilled by loadPotionSlots or loadArmSlots.
	 */
	private static byte[] armSlots;
	/**
	 * equipCursor 0 to 3 picks a worn slot and 4 means the bag row. bagCursor is the absolute bag
	 * index 0 to 35, and bagScroll, 0 to 33, is the first bag cell in the 3-cell window.
	 */
	private static int equipCursor;
	private static int bagCursor;
	private static int bagScroll;
	/**
	 * potionCursor is the absolute index into bagSlotsB, in rows of three. potionScrollRow is the
	 * first visible row of the 3 x 3 window.
	 */
	private static int potionScrollRow;
	private static int potionCursor;
	/**
	 * 0 selects the confirming option and 1 the cancel option in detail panels.
	 */
	private static int actionCursor;
	/**
	 * Shop grids have two columns. Cursors are absolute cell indices and rows are the first
	 * visible row, so the on-screen cell is cursor - row * 2.
	 */
	private static int gridCursorA;
	private static int gridRowA;
	private static int gridCursorB;
	private static int gridRowB;
	/**
	 * True until the first loadLevel finishes; only then are the bags cleared for a new game and
	 * the window arrays allocated.
	 */
	private boolean firstLoad = true;
	/**
	 * Vertical text offset in pixels; scrollSpeed is its per-step change, moving text up 4 pixels.
	 */
	private int scrollOffset = 0;
	private int scrollSpeed = -4;
	/**
	 * Handshake flag: paint, showNotify and hideNotify set it to 1, and the game thread waits for
	 * it and clears it once per frame.
	 */
	private static int frameReady;
	private boolean musicAllowed = true;
	/**
	 * Whether the ROLE store had a record when the menu loaded; it gates "continue" and the label
	 * of item 1.
	 */
	private boolean hasSave = false;
	/**
	 * Return point of the last return scroll: the map index + 1, or 0 if none, and the tile column
	 * and row next to where it was used.
	 */
	private int returnMapIndex; // map index + 1 of the return portal, 0 if none
	private int returnX;
	private int returnY;
	/**
	 * True only during the loadLevel of a return-portal trip, so loadLevel knows to place the
	 * matching portal.
	 */
	private boolean returning;
	/**
	 * Raw key code before remapping, kept even while loading; confirmation screens and the pause
	 * menu read it to tell the left soft key from fire.
	 */
	private static int lastKeyCode;
	/**
	 * Counts about-screen paints so the credits move once every six paints.
	 */
	private int tickCounter;
	private int creditScroll = 0;
	private String[] creditLines = { "|\u8fd0\u8425\u5546\uff1a\u4e28",
			"\u4e28\u661f\u8fb0\u6e38\u620f\u5de5\u4f5c\u5ba4|", "|\u5ba2\u670d\u7535\u8bdd:|", "|4000000000|",
			"|\u5ba2\u670d\u90ae\u7bb1:|", "|service@studio.example|" };
	private String footerLeft = "";
	private String footerRight = "";

	static {
		// Item rows below share their index with equipStats, 16 entries with ids 0 to 15.
		String[] columnNames = { "ID", "\u9053\u5177\u540d\u5b57", "\u751f\u547d", "\u529b\u91cf", "\u9632\u5fa1", "\u5185\u529b",
				"\u4f69\u5e26\u90e8\u4f4d", "\u9053\u5177\u63cf\u8ff0" };
		// Columns: id text, display name, slot name, description; prepareBattle and the detail
		// panels read columns 1 to 3.
		itemInfo = new String[][] { { "0", "\u73cd\u73e0\u9879\u94fe ", "\u9888\u94fe",
				"\u4f69\u5e26\u9970\u54c1\uff0c\u6548\u679c\u56e0\u4eba\u800c\u5f02\uff0c\u540c\u65f6\u4e5f\u662f\u8eab\u4efd\u7684\u8c61\u5f81\u3002" },
				{ "1", "\u7ea2\u5b9d\u77f3\u9879\u94fe ", "\u9888\u94fe",
						"\u7531\u96be\u5f97\u4e00\u89c1\u7684\u7ea2\u5b9d\u77f3\u4e32\u8054\u505a\u6210\uff0c\u6781\u5176\u73cd\u8d35\uff0c\u4e00\u822c\u4e3a\u5251\u4fa0\u7ea7\u522b\u6240\u62e5\u6709\uff0c\u4f20\u8bf4\u4f69\u5e26\u540e\u6709\u795e\u79d8\u6548\u679c\uff0c\u80fd\u6fc0\u53d1\u81ea\u8eab\u7684\u6f5c\u80fd\u3002" },
				{ "2", "\u7eff\u677e\u77f3\u9879\u94fe ", "\u9888\u94fe",
						"\u7eff\u677e\u77f3\u4e3a\u7a00\u4e16\u73cd\u5b9d\uff0c\u767e\u5e74\u96be\u5bfb\uff0c\u4e32\u8054\u6210\u4e32\u7684\u66f4\u662f\u96be\u5f97\u4e00\u89c1\uff0c\u6709\u9547\u9b42\u8f9f\u90aa\u7684\u4f5c\u7528\uff0c\u53ef\u4ee5\u6fc0\u53d1\u81ea\u5df1\u8eab\u4f53\u5185\u7684\u529f\u529b\u3002" },
				{ "3", "\u9f99\u6cc9\u5b9d\u5251", "\u6b66\u5668 ",
						"\u6c5f\u6e56\u4fa0\u5ba2\u901a\u5e38\u6240\u4f69\u5e26\u7684\u5b9d\u5251\uff0c\u524a\u94c1\u5982\u6ce5\uff0c\u4ea7\u81ea\u9f99\u6cc9\uff0c\u7531\u6b64\u800c\u5f97\u540d\u3002" },
				{ "4", "\u4e4c\u91d1\u5b9d\u5251 ", "\u6b66\u5668",
						"\u7528\u7a00\u6709\u7684\u4e4c\u91d1\u6240\u94f8\u9020\u7684\u5251\uff0c\u5251\u8eab\u6f06\u9ed1\u5149\u4eae\uff0c\u950b\u5229\u5f02\u5e38\uff0c\u96be\u5f97\u4e00\u89c1\uff0c\u662f\u5b9d\u5251\u4e2d\u7684\u4e0a\u54c1\u3002" },
				{ "5", "\u7384\u94c1\u5b9d\u5251 ", "\u6b66\u5668",
						"\u7384\u94c1\u4e43\u662f\u5929\u5916\u98de\u77f3\uff0c\u5760\u843d\u5165\u5730\u540e\u4e3a\u4eba\u6240\u5bfb\u83b7\uff0c\u767e\u5e74\u96be\u5bfb\u3002\u94f8\u6210\u5b9d\u5251\u5a01\u529b\u60ca\u4eba\uff0c\u4e14\u575a\u56fa\u5f02\u5e38\uff0c\u4f46\u81ea\u8eab\u91cd\u91cf\u6781\u5927\uff0c\u987b\u6b66\u529f\u9ad8\u5f3a\u7684\u4eba\u624d\u80fd\u8fd0\u7528\u81ea\u5982\u3002" },
				{ "6", "\u9c7c\u80a0\u5251", "\u6b66\u5668",
						"\u6218\u56fd\u4f20\u8bf4\u4e2d\u7684\u4e94\u628a\u540d\u5251\u4e4b\u4e00\uff0c\u4e3a\u8346\u8f72\u523a\u6740\u79e6\u738b\u800c\u4e13\u95e8\u5236\u4f5c\uff0c\u5251\u8eab\u77ed\u5c0f\uff0c\u4f46\u5a01\u529b\u60ca\u4eba\u3002\u6301\u6b64\u5251\u8005\u6709\u4e07\u592b\u4e0d\u5f53\u4e4b\u52c7\u3002" },
				{ "7", "\u4e03\u661f\u5251 ", "\u6b66\u5668",
						"\u4e09\u56fd\u540d\u76f8\u8bf8\u845b\u4eae\u6240\u4f7f\u7528\u7684\u5b9d\u5251\uff0c\u5251\u8eab\u94f8\u6709\u5317\u6597\u4e03\u661f\uff0c\u6bcf\u6b21\u523a\u51fa\u98ce\u96f7\u9635\u9635\uff0c\u5a01\u529b\u4e0d\u540c\u51e1\u54cd\uff0c\u53ef\u6740\u7fa4\u654c\u4e8e\u987b\u81fe\u4e4b\u95f4\u3002" },
				{ "8", "\u52c7\u8005\u76ae\u7532", "\u80f8\u7532",
						"\u4e00\u822c\u7684\u9632\u5177\u5546\u5e97\u51fa\u552e\u7684\u6700\u666e\u901a\u7684\u9632\u5177\uff0c\u9632\u5fa1\u529b\u666e\u901a\u3002" },
				{ "9", "\u52c7\u8005\u94c1\u7532", "\u80f8\u7532",
						"\u7531\u94c1\u5320\u4e3a\u4eba\u4e13\u95e8\u5b9a\u5236\u7684\u76d4\u7532\uff0c\u80fd\u627f\u53d7\u8f83\u9ad8\u7684\u653b\u51fb\uff0c\u4f46\u7a7f\u7740\u7b28\u91cd\uff0c\u5f71\u54cd\u7075\u6d3b\u6027\uff0c\u5e76\u4e0d\u4e3a\u5927\u4f17\u6240\u559c\u6b22\u3002" },
				{ "10", "\u8fde\u73af\u9501\u7532", "\u80f8\u7532",
						"\u7531\u5bab\u5ef7\u5320\u4eba\u4e13\u95e8\u7814\u7a76\u7684\u6218\u6597\u7528\u76d4\u7532\uff0c\u9632\u5fa1\u529b\u9ad8\uff0c\u7a7f\u7740\u7075\u6d3b\uff0c\u662f\u4e13\u95e8\u4f9b\u519b\u961f\u7684\u5c06\u9886\u4f7f\u7528\u7684\u76d4\u7532\u3002" },
				{ "11", "\u9ec4\u91d1\u9501\u7532", "\u80f8\u7532",
						"\u9632\u5fa1\u529b\u6781\u9ad8\uff0c\u636e\u4f20\u8bf4\u8fd8\u6709\u63d0\u5347\u4f7f\u7528\u4eba\u6218\u6597\u529b\u7684\u6548\u679c\uff0c\u662f\u74e6\u5c97\u519b\u5934\u9886\u7fdf\u8ba9\u66fe\u7ecf\u4f7f\u7528\u8fc7\u7684\u76d4\u7532\uff0c\u540e\u4e3a\u4eba\u6240\u76d7\uff0c\u4e0d\u660e\u53bb\u5411\u3002" },
				{ "12", "\u6218\u795e\u76d4\u7532", "\u80f8\u7532",
						"\u5916\u8868\u666e\u901a\uff0c\u4f20\u8bf4\u4e3a\u5973\u5a32\u7528\u8865\u5929\u77f3\u4e3a\u4f0f\u7fb2\u5236\u4f5c\u7684\u76d4\u7532\uff0c\u7a7f\u6234\u540e\u6709\u8bb8\u591a\u795e\u79d8\u7684\u6548\u679c\uff0c\u5386\u4ee3\u5e1d\u738b\u90fd\u5728\u5bfb\u627e\uff0c\u4f46\u59cb\u7ec8\u6ca1\u6709\u4efb\u4f55\u7ebf\u7d22\u3002" },
				{ "13", "\u7fe1\u7fe0\u6212\u6307 ", "\u624b\u6307",
						"\u7528\u4e0a\u7b49\u7fe1\u7fe0\u6240\u52a0\u5de5\u6210\u7684\u6212\u6307\uff0c\u4f69\u5e26\u540e\u53ef\u4ee5\u589e\u52a0\u7cbe\u529b\u3002" },
				{ "14", "\u767d\u7389\u6212\u6307 ", "\u624b\u6307",
						"\u65b0\u7586\u548c\u7530\u6240\u4ea7\u4e0a\u7b49\u767d\u7389\u52a0\u5de5\u800c\u6210\uff0c\u5341\u5206\u540d\u8d35\uff0c\u80fd\u63d0\u9ad8\u4f7f\u7528\u8005\u7684\u6c14\u8840\u503c\uff0c\u4f7f\u5176\u7cbe\u529b\u65fa\u76db\u3002" },
				{ "15", "\u739b\u7459\u6212\u6307 ", "\u624b\u6307",
						"\u73cd\u8d35\u7684\u739b\u7459\u5236\u4f5c\u6212\u6307\uff0c\u636e\u8bf4\u6709\u5f88\u591a\u6548\u679c\uff0c\u80fd\u4f7f\u4eba\u7cbe\u795e\u632f\u594b\uff0c\u63d0\u9ad8\u653b\u51fb\u529b\u3002" } };
		// Seven rows indexed like consumableStats: name, kind text and description.
		potionInfo = new String[][] { { "\u5c0f\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
				"\u6b66\u6797\u4e2d\u4eba\u7684\u957f\u5907\u836f\u54c1\uff0c\u7528\u7075\u829d\uff0c\u82b1\u9732\u6c34\u7b49\u5236\u4f5c\u800c\u6210\uff0c\u80fd\u8fc5\u901f\u6062\u590d\u8840\u6c14\u3002" },
				{ "\u4e2d\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
						"\u5c06\u9e7f\u8338\uff0c\u4eba\u53c2\u7b49\u73cd\u8d35\u7269\u54c1\u6df7\u5408\uff0c\u518d\u52a0\u4ee5\u7075\u829d\uff0c\u9732\u6c34\u5236\u4f5c\u6210\u7684\u73cd\u8d35\u836f\u6750\uff0c\u8fc5\u901f\u6062\u590d\u8840\u6c14\uff0c\u6548\u679c\u6bd4\u5c0f\u8840\u74f6\u66f4\u52a0\u660e\u663e\u3002" },
				{ "\u5927\u8840\u74f6", "\u4f7f\u7528\u7269\u54c1",
						"\u7528\u5343\u5e74\u4eba\u53c2\uff0c\u5343\u5e74\u7075\u829d\uff0c\u87d2\u86c7\u8840\uff0c\u96ea\u86e4\u6df7\u5408\u5170\u82b1\u6668\u9732\u5236\u4f5c\u800c\u6210\u7684\u5f3a\u529b\u6062\u590d\u836f\u6c34\uff0c\u7ec3\u5236\u6781\u4e3a\u4e0d\u6613\uff0c\u662f\u5c11\u89c1\u7684\u5b9d\u7269\u3002" },
				{ "\u56de\u7a0b\u5377", "\u4f7f\u7528\u7269\u54c1",
						"\u7531\u4e91\u6e38\u9053\u58eb\u5236\u9020\u7684\u795e\u79d8\u7269\u54c1\uff0c\u53ef\u4ee5\u53ec\u5524\u4e00\u9053\u65f6\u7a7a\u4e4b\u95e8\uff0c\u5f80\u8fd4\u4e0e\u5b9d\u5e93\u4e0e\u57ce\u5e02\u4e4b\u95f4\u3002" },
				{ "\u5c0f\u84dd\u74f6", "\u4f7f\u7528\u7269\u54c1",
						"\u56de\u590d\u4f53\u529b\uff0c\u4f7f\u4eba\u7cbe\u795e\u723d\uff0c\u53d1\u6325\u66f4\u5927\u7684\u5a01\u529b\u3002" },
				{ "\u4e2d\u84dd\u74f6", "\u4f7f\u7528\u7269\u54c1",
						"\u53ef\u4ee5\u8fc5\u901f\u6062\u590d\u4f53\u6c14\uff0c\u6548\u679c\u6bd4\u4e2d\u74f6\u66f4\u597d\u3002" },
				{ "\u5927\u84dd\u74f6", "\u4f7f\u7528\u7269\u54c1",
						"\u96ea\u5170\u4e2d\u63d0\u7ec3\u7684\u6781\u54c1\uff0c\u662f\u836f\u4e2d\u738b\u540e\uff0c\u662f\u767e\u5e74\u4e00\u5f97\u7684\u5b9d\u836f\u3002" } };
		// onActorKilled picks one of these at random and stores it + 1 in bagSlots.
		itemIdsA = new byte[] { 0, 1, 3, 4, 8, 9, 10, 13 };
		// onActorKilled picks one of these at random and stores it + 1 in bagSlotsB.
		bagItemIds = new byte[] { 0, 1, 3, 4, 5 };
		// Row 3, for example, is slot 1 (weapon), +10 attack, price 15, no level needed; row 12 is
		// slot 2 with +100 health, +80 defense, +40 energy, price 130, level 30.
		equipStats = new int[][] { { 0, 3, 0, 20, 5, 10, 0 }, { 0, 10, 0, 20, 10, 30, 2 }, { 0, 20, 0, 20, 20, 80, 10 },
				{ 1, 0, 10, 0, 0, 15, 0 }, { 1, 0, 20, 0, 0, 30, 1 }, { 1, 0, 40, 0, 0, 50, 5 },
				{ 1, 0, 60, 0, 0, 80, 10 }, { 1, 0, 100, 0, 0, 120, 16 }, { 2, 5, 0, 20, 5, 10, 0 },
				{ 2, 15, 0, 35, 8, 20, 4 }, { 2, 30, 0, 40, 10, 40, 6 }, { 2, 60, 0, 60, 20, 80, 12 },
				{ 2, 100, 0, 80, 40, 130, 30 }, { 3, 8, 0, 20, 5, 20, 0 }, { 3, 15, 0, 20, 10, 50, 7 },
				{ 3, 30, 0, 20, 25, 90, 13 } };
		// Kind 0 heals by column 1, kind 1 restores energy by column 4, and kind 3 (row 3) is the
		// return scroll; column 5 is the price.
		consumableStats = new int[][] { { 0, 30, 0, 0, 0, 10 }, { 0, 60, 0, 0, 0, 20 }, { 0, 100, 0, 0, 0, 30 },
				{ 3, 0, 0, 0, 0, 20 }, { 1, 0, 0, 0, 20, 15 }, { 1, 0, 0, 0, 30, 20 }, { 1, 0, 0, 0, 60, 30 } };
		// Font.getFont(0, 0, 8) asks for the system face, plain style, small size; boldFont below
		// is system face, bold, medium size.
		lineHeight = (font = Font.getFont(0, 0, 8)).getHeight() + 2;
		boldFont = Font.getFont(0, 1, 0);
		fontHeight = font.getHeight();
		boldFontHeight = boldFont.getHeight();
		random = new Random();
		soundOn = 1;
		volume = 28;
		// All slots start null and actorCount/effectCount at 0.
		actors = new Creature[60];
		effects = new Emitter[90];
		imageCacheMax = 20;
		imageCacheKeys = new String[20];
		imageCache = new Image[imageCacheMax];
		animCacheMax = 20;
		animCacheKeys = new String[20];
		animCache = new Image[animCacheMax][];
		// Five lines of text plus 26 pixels: the header strip above the scrolling text in detail
		// panels.
		panelHeight = fontHeight * 5 + 26;
		// Used only in platform mode 1 by keyPressed.
		keyCodesFrom = new byte[] { 1, 6, 2, 5, 20, 22, 21 };
		keyCodesTo = new byte[] { -1, -2, -3, -4, -5, -6, -7 };
		// Row 0 is the shop stock at low hero levels, row 1 from hero level 6 (charLevel > 5). Ids
		// point into equipStats.
		equipTable = new byte[][] { { 0, 1, 2, 5, 6, 7, 10, 13, 14 }, { 2, 3, 4, 7, 8, 9, 11, 12, 14, 15 } };
		// Every consumable id, 0 to 6, in shop order.
		potionIds = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
		frameReady = 0;
		lastKeyCode = 0;
	}

	/**
	 * Switches to full screen, sets the platform mode and hero start, and allocates empty bags.
	 * Because the actor and effect arrays are static they can outlive an earlier canvas, so they
	 * are emptied here. Then it enters startup state -3 and starts the game thread on this object.
	 */
	public GameCanvas() {
		this.setFullScreenMode(true);
		GameCanvas.platformMode = 2;

		if (platformMode == 3) {
			mainMenuItems = new String[] { "\u65b0\u7684\u5f00\u59cb", "\u65e7\u7684\u56de\u5fc6", "\u66f4\u591a\u6e38\u620f",
					"\u58f0\u97f3\uff1a", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f" };
			pauseMenuItems = new String[] { "\u8fd4\u56de\u6e38\u620f", "\u58f0\u97f3\uff1a", "\u4fdd\u5b58\u6e38\u620f",
					"\u9000\u51fa\u6e38\u620f" };
		} else if (GameCanvas.platformMode == 1) {
			introText[0] = "\n\u6545\u4e8b\u4ece\u4e00\u4e2a\u53eb\u51cc\u4e91\u9704\u7684\u666e\u901a\u5c11\u5e74\u5f00\u59cb\u7684\u3002\u673a\u7f18\u5de7\u5408\uff0c\u4e00\u4f4d\u9ad8\u50e7\u5728\u4e34\u7ec8\u524d\u4f20\u6388\u7ed9\u4ed6\u5bfa\u5185\u4e0d\u5916\u4f20\u7684\u201c\u822c\u82e5\u8ff7\u529f\u201d\uff0c\u5e0c\u671b\u8fd9\u4e2a\u5c11\u5e74\u80fd\u53c2\u900f\u6b64\u68a6\u3002\u800c\u6b64\u65f6\uff0c\u9b54\u6559\u4e2d\u4eba\u8d81\u673a\u5f3a\u653b\u6751\u5e84\uff0c\u5c11\u5e74\u51cc\u4e91\u9704\u4e5f\u7ec8\u4e8e\u6709\u6240\u53c2\u609f\uff0c\u7ec3\u5c31\u4e86\u4e00\u8eab\u6b66\u827a\uff0c\u51c6\u5907\u4e00\u5c55\u8eab\u624b\uff0c\u4f46\u662f\u9b54\u6559\u9b3c\u602a\u4e43\u662f\u4e0d\u6b7b\u4e0d\u706d\uff0c\u4e00\u573a\u8840\u96e8\u8165\u98ce\u6076\u6218\u5728\u6240\u96be\u514d\uff0c\u51cc\u4e91\u9704\u53ea\u6709\u609f\u901a\u6700\u9ad8\u5c42\u795e\u529f\uff0c\u624d\u80fd\u5c06\u654c\u4eba\u5f7b\u5e95\u5f62\u795e\u5168\u706d\u3002\u751f\u6b7b\u4e4b\u6218\u5168\u7531\u4f60\u638c\u63e1\u3002\n\n\u6309\u952e\u5e2e\u52a9\uff1a\n\u65b9\u5411\u952e\u53ca2\u30014\u30016\u30018\u952e: \u56db\u65b9\u5411\u884c\u8d70\n\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u9009\u5355\u3001\u786e\u5b9a\n\u53f3\u8f6f\u952e\uff1a\u7cfb\u7edf\u529f\u80fd\u8868\u3001\u53d6\u6d88\nOk\u548c5\u952e\uff1a\u780d\u6740\n1\u952e:\u6c14\u69fd\u6ee1\u540e,\u5fc5\u6740\n";
		}

		heroStartPos = new int[2];
		heroStartPos[0] = 16;
		heroStartPos[1] = 14;
		entryDir = 3;

		equipSlots = new byte[4];
		bagSlots = new byte[36];
		bagSlotsB = new byte[36];

		// State -3 is the sound prompt; the run loop creates the music player on frame 4 and loads
		// the panel image on frame 5.
		gameState = -3;
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		for (int i = 0; i < effects.length; i++) {
			effects[i] = null;
		}
		GameCanvas.frameDelay = 67;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Resumes music only from the title onward (state 2 and up). Setting frameReady makes sure the
	 * game thread's wait for a painted frame ends even if no paint happens around the show.
	 */
	protected final void showNotify() {
		if (gameState >= 2 && GameCanvas.platformMode != 3) {
			startMusic();
		}
		frameReady = 1;
	}

	/**
	 * Pauses music the same way and releases the game thread's frame wait. It then clears the held
	 * direction keys, so the hero does not keep walking after the canvas comes back.
	 */
	protected final void hideNotify() {
		if (gameState >= 2 && GameCanvas.platformMode != 3) {
			stopMusic();
		}
		frameReady = 1;
		keyReleased(keyCode);
	}

	/**
	 * Does nothing while sound is off; any failure, including a player that was never created, is
	 * swallowed.
	 */
	private void startMusic() {
		if (soundOn == 0)
			return;
		try {
			bgmPlayer.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * Also gated on soundOn, which is why toggleSound must call it before setting soundOn to 0.
	 */
	private void stopMusic() {
		if (soundOn == 0)
			return;
		try {
			bgmPlayer.stop();
			bgmPlayer.realize();
		} catch (Exception ex) {
		}
	}

	/**
	 * Frees the player completely. Afterwards bgmPlayer is null, so later startMusic calls only
	 * hit their swallowed exception.
	 */
	public final void closeMusic() {
		if (bgmPlayer != null) {
			try {
				if (bgmPlayer.getState() == Player.STARTED) {
					bgmPlayer.stop();
				}
			} catch (Exception ex) {
			}
			bgmPlayer.deallocate();
			bgmPlayer.close();
			bgmPlayer = null;
		}
	}

	/**
	 * The order matters: soundOn is raised before startMusic and lowered after stopMusic, because
	 * both return early while it is 0.
	 */
	private void toggleSound() {
		if (soundOn == 0) {
			soundOn = 1;
			startMusic();
		} else {
			stopMusic();
			soundOn = 0;
		}
	}

	/**
	 * Keeps the setting as a single-byte record. The first save adds it, and later saves overwrite
	 * record id 1, the id the first added record gets in a fresh store.
	 */
	public static void saveSoundSetting() {
		byte[] data = new byte[1];
		data[0] = soundOn;
		try {
			RecordStore rs = RecordStore.openRecordStore("SND", true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// Load sprite names and descriptions
	private void loadSprites() {
		// The count comes from the first two bytes as (b0 << 8) | (b1 & 0xff); bytes 0x01 0x2C
		// give 300 entries.
		int count;
		GameCanvas.spriteNames = new String[count = (GameCanvas.resourceBytes = mainPack.getBytes("/spr.spr"))[0] << 8
				| GameCanvas.resourceBytes[1] & 0xff];
		GameCanvas.spriteDescs = new String[count];

		String[] spriteNames = GameCanvas.spriteNames;
		String[] spriteDescs = GameCanvas.spriteDescs;
		String spriteNameFile = "/spr.sps";
		String textName = null;
		if (mainPack != null) {
			textName = mainPack.loadString(spriteNameFile);
		}
		if (textName == null) {
			textName = commonPack.loadString(spriteNameFile);
		}
		// entries are separated by '|', alternating name and description
		int nameIndex1 = 0;
		int tempStart1 = 0;
		// Each '|' closes one field. Even field numbers are names and odd ones descriptions of
		// entry field / 2, so "A|a|B|b|" gives names A, B and descriptions a, b; text after the
		// last '|' is not stored.
		for (int i = 0; i < textName.length(); i++) {
			if (textName.charAt(i) == '|') {
				if (nameIndex1 % 2 == 0) {
					spriteNames[nameIndex1 / 2] = new String(textName.substring(tempStart1, i));
				} else {
					spriteDescs[nameIndex1 / 2] = new String(textName.substring(tempStart1, i));
				}
				// After every field, the name of the current pair is checked against a fixed list
				// and replaced by its display text; the chain stops at the first match.
				if (spriteNames[nameIndex1 / 2].equals("\u674e\u4e16\u6c11")) {
					spriteNames[nameIndex1 / 2] = "\u674e\u51e1\u9065";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5c0f\u602a")) {
					spriteNames[nameIndex1 / 2] = "\u602a\u517d";
				} else if (spriteNames[nameIndex1 / 2].equals("\u536b\u5175")) {
					spriteNames[nameIndex1 / 2] = "\u4e5d\u9ece";
				} else if (spriteNames[nameIndex1 / 2].equals("\u94c1\u5320\u94fa\u8001\u677f")) {
					spriteNames[nameIndex1 / 2] = "\u5929\u97f3";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5c0f\u602a")) {
					spriteNames[nameIndex1 / 2] = "\u5c0f\u54e5\u5e03\u6797";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5438\u8840\u50f5\u5c38")) {
					spriteNames[nameIndex1 / 2] = "\u5438\u8840\u9b3c\u65cf";
				} else if (spriteNames[nameIndex1 / 2].equals("\u9ed1\u5c71\u8001\u5996")) {
					spriteNames[nameIndex1 / 2] = "\u5929\u5c71\u8001\u602a";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5c71\u8d3c")) {
					spriteNames[nameIndex1 / 2] = "\u5c71\u8d3c";
				} else if (spriteNames[nameIndex1 / 2].equals("\u9ab7\u9ac5\u5175")) {
					spriteNames[nameIndex1 / 2] = "\u9b3c\u5175";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5927\u8708\u86a3")) {
					spriteNames[nameIndex1 / 2] = "\u8708\u86a3\u602a";
				} else if (spriteNames[nameIndex1 / 2].equals("\u8840\u8759\u8760")) {
					spriteNames[nameIndex1 / 2] = "\u8759\u8760\u602a";
				} else if (spriteNames[nameIndex1 / 2].equals("\u6bd2\u8718\u86db")) {
					spriteNames[nameIndex1 / 2] = "\u8718\u86db\u602a";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5343\u5e74\u8718\u86db\u738b")) {
					spriteNames[nameIndex1 / 2] = "\u5343\u5e74\u8718\u86db\u7cbe";
				} else if (spriteNames[nameIndex1 / 2].equals("boss")) {
					spriteNames[nameIndex1 / 2] = "boss";
				} else if (spriteNames[nameIndex1 / 2].equals("\u9152\u5e97\u8001\u677f")) {
					spriteNames[nameIndex1 / 2] = "\u711a\u9999";
				} else if (spriteNames[nameIndex1 / 2].equals("\u5927\u5ac2")) {
					spriteNames[nameIndex1 / 2] = "\u592a\u4fe3";
				} else if (spriteNames[nameIndex1 / 2].equals("\u4e91\u6e38\u9053\u58eb")) {
					spriteNames[nameIndex1 / 2] = "\u5408\u6b22";
				} else if (spriteNames[nameIndex1 / 2].equals("\u8001\u8005")) {
					spriteNames[nameIndex1 / 2] = "\u9752\u4e91";
				}
				// Moves to the next field, whose text starts just past this separator.
				nameIndex1++;
				tempStart1 = i + 1;
			}
		}
	}

	/**
	 * Loads from the application's resources and returns null on any failure, so callers that draw
	 * the result need the file to exist.
	 */
	public static Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Brings the title screen back: it reloads the menu images, starts music, checks the ROLE
	 * store for a save, and enters state 2 (press any key). Both the first start (paint in state
	 * -1) and every return to the menu come through here.
	 */
	private void loadMenu() {
		this.frameCounter = 0;

		menuBackground = loadImage("/m.png");
		menuButtons = new Image[2];
		menuButtons[0] = loadImage("/menu0.png");
		menuButtons[1] = loadImage("/menu1.png");

		startMusic();
		// Only the record count matters here; the record itself is read later by loadRole.
		try {
			RecordStore rs = RecordStore.openRecordStore("ROLE", true);
			if (rs.getNumRecords() > 0) {
				this.hasSave = true;
			} else {
				this.hasSave = false;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		gameState = 2;
	}

	/**
	 * Game thread loop that never ends. Input is applied first so a key can change state before
	 * the world updates. The closed-panel sweep runs after the update, and the frame wait at the
	 * bottom keeps each pass to at least frameDelay milliseconds.
	 */
	@Override
	public final void run() {
		while (true) {
			long startTime = System.currentTimeMillis();
			frameCounter++;

			// At most one key is handled per frame; inputPending is cleared after the switch, and
			// keyReleased also clears it.
			if (inputPending) {
				switch (gameState) {
				// About screen: only the right soft key (-7) leaves it, returning to the main
				// menu.
				case -7:
					if (lastKeyCode == -7) {
						messageLines = null;
						gameState = 4;
					}
					break;
				// Confirm before leaving to the menu: -7 goes back into play, and -6 drops the
				// bags, tears the world down fully and reloads the title.
				case -6:
					if (lastKeyCode == -7) {
						gameState = 6;
						break;
					}
					if (lastKeyCode == -6) {
						// Clears the inventory once the return is confirmed, so unsaved items are
						// dropped.
						equipSlots = new byte[4];
						bagSlots = new byte[36];
						bagSlotsB = new byte[36];
						resetWorld(true);
						loadMenu();
					}
					break;
				// Exit screen: any key ends the application. Fire, 5 or the left soft key first
				// ask the platform to open a request and destroy the MIDlet.
				case -5:
					if (lastKeyCode == 53 || lastKeyCode == -5 || lastKeyCode == -6) {
						try {
							iApp.instance.platformRequest("http://games.example/more");
							iApp.instance.notifyDestroyed();
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}
					iApp.quit();
					break;
				// Quit confirmation: only the soft keys count, and MenuScreen.exitChoice decides
				// between the exit screen and the main menu.
				case -4:
					if (lastKeyCode != -6 && lastKeyCode != -7) {
						break;
					}
					if (MenuScreen.exitChoice(lastKeyCode) != 0) {
						gameState = -5;
						break;
					}
					gameState = 4;
					break;
				// Sound prompt: a choice key of -6 turns sound on and any other choice key turns
				// it off, then the splash screen follows.
				case -3:
					if (MenuScreen.isChoiceKey(keyCode)) {
						if (keyCode != -6) {
							soundOn = 0;
						} else {
							soundOn = 1;
						}
						gameState = -2;
					}
					break;
				// Any key leaves the press-any-key title and opens the main menu at its first
				// item.
				case 2:
					menuSelection = 0;
					gameState = 4;
					break;
				// Help text: the right soft key or any key that keyToAction turns into fire
				// returns to the menu.
				case 3:
					if (keyCode == -7 || keyToAction(keyCode) == -5) {
						messageLines = null;
						gameState = 4;
					}
					repaint();
					break;
				// keyToAction folds the left soft key and 5 into fire (-5), and 4 and 6 into left
				// and right, so any of them works here.
				case 4:
					switch (keyToAction(keyCode)) {
					case -5:
						switch (menuSelection) {
						// New game: the menu images are dropped before the load to free memory,
						// and the hero always starts at town cell 16,14.
						case 0:
							menuButtons = null;
							menuBackground = null;
							mapIndex = 0;
							heroStartPos = new int[2];
							heroStartPos[0] = 16;
							heroStartPos[1] = 14;
							System.gc();
							loadLevel(false);
							break;
						// Continue works only with a save; loadLevel(true) reads the map and start
						// cell from the record.
						case 1:
							if (hasSave) {
								menuButtons = null;
								menuBackground = null;
								loadLevel(true);
							}
							break;
						case 2:
							try {
								iApp.instance.platformRequest("http://games.example/more");
								iApp.instance.notifyDestroyed();
							} catch (ConnectionNotFoundException e) {
								e.printStackTrace();
							}
							iApp.quit();
							break;
						// Flips soundOn; paint shows the new label on the next frame.
						case 3:
							toggleSound();
							break;
						// Only menuSelection 4 reaches this case, so the index is 0, the single
						// intro text, wrapped to 220 pixels.
						case 4:
							messageLines = wrapText(introText[menuSelection - 4], 220);
							scrollOffset = 0;
							gameState = 3;
							break;
						case 5:
							gameState = -7;
							break;
						case 6:
							gameState = -4;
							break;
						default:
							break;
						}
						break;
					// Right and left cycle through the seven items with wrap-around: from 6, right
					// goes to 0, and from 0, left goes to 6.
					case -4:
						if (++menuSelection > mainMenuItems.length - 1) {
							menuSelection = 0;
						}
						break;
					case -3:
						if (--menuSelection < 0) {
							menuSelection = mainMenuItems.length - 1;
						}
						break;
					default:
						break;
					}
					break;
				// Play state: raw key codes, not keyToAction, so each arrow and its number key are
				// listed separately.
				case 6:
					switch (keyCode) {
					case -7:
						// show pause menu
						panelWidth = font.stringWidth(pauseMenuItems[0]);
						for (int i = 0; i < pauseMenuItems.length; i++) {
							if (font.stringWidth(pauseMenuItems[i]) > panelWidth) {
								panelWidth = font.stringWidth(pauseMenuItems[i]);
							}
						}
						// The pause box is the widest item plus 8 pixels wide and fontHeight per
						// item plus 10 pixels tall, centred by drawMessageBox.
						panelWidth += 8;
						panelContentHeight = fontHeight * pauseMenuItems.length + 10;
						menuSelection = 0;
						gameState = 11;
						break;
					case -6:
						enterCharMenu();
						break;
					// Fire acts on targetActorId, which canMove set when the hero last walked into
					// a living actor.
					case -5:
					case 53:
						if (targetActorId > 0 && !findActorById(targetActorId).dead) {
							if (findActorById(targetActorId).type >= 10 && findActorById(targetActorId).type <= 16) {
								// talk to an NPC
								Creature npc = findActorById(targetActorId);
								// NPC types 10 to 16 map to dialogTexts 0 to 6 through type - 10.
								Image head = npc.heads[0];
								int index = npc.type - 10;
								diaHeadImage = loadImage("/diaHead.png");
								diaFrames = new Image[2];
								for (int i = 0; i < diaFrames.length; i++) {
									diaFrames[i] = loadImage("/dia" + i + ".png");
								}
								String temp = dialogTexts[index];
								// dialogA holds the wrapped greeting with diaHeadImage as its
								// background. dialogB holds the NPC line with the NPC's head and
								// keeps the index in tick, which the closed-panel sweep later
								// reads to open a shop.
								dialogA = new SlidingMenu(diaFrames, wrapText(greetingTexts[roleLevel], 110), -240,
										320 - diaFrames[0].getHeight(), 0, 320 - diaFrames[0].getHeight(), 1, 0, 20,
										(byte) 0);
								dialogB = new SlidingMenu(diaFrames, wrapText(temp, 110), 240, 0, 0, 0, -1, 0, 20,
										(byte) 0);
								dialogA.background = diaHeadImage;
								dialogA.type = 0;
								dialogA.activate();
								dialogB.background = head;
								dialogB.type = SlidingMenu.TYPE_LOOP;
								dialogB.tick = index;
								// State 8 sends keys to both dialogs until dialogB closes; paint
								// then closes dialogA as well.
								gameState = 8;
								break;
							}
							if (findActorById(targetActorId).type == 17) {
								// return portal
								if (mapIndex > 0) {
									// Used inside a dungeon, a return portal always leads to the
									// town start. returnMapIndex is left set, so loadLevel places
									// a portal back next to the arrival cell.
									returning = true;
									mapIndex = 0;
									heroStartPos = new int[2];
									heroStartPos[0] = 16;
									heroStartPos[1] = 14;
									resetWorld(false);
									loadLevel(false);
									returning = false;
									break;
								}
								// Used in town, it returns to the map and cell saved by the return
								// scroll. returnMapIndex is cleared first, so no portal is spawned
								// on arrival.
								returning = true;
								mapIndex = returnMapIndex - 1;
								returnMapIndex = 0;
								heroStartPos = new int[2];
								heroStartPos[0] = returnX;
								heroStartPos[1] = returnY;
								resetWorld(false);
								loadLevel(false);
								returning = false;
								break;
							}
							// Any other living target is simply attacked.
							hero.setState((byte) 1);
							break;
						}
						// With nothing in front, the hero attacks and throws the weapon effect of
						// level hitCount; spawnHitEffect ignores level 0.
						hero.setState((byte) 1);
						spawnHitEffect(hero.hitCount);
						break;
					case -4:
					case 54:
						keyRightHeld = true;
						break;
					case -3:
					case 52:
						keyLeftHeld = true;
						break;
					case -2:
					case 56:
						keyDownHeld = true;
						break;
					case -1:
					case 50:
						keyUpHeld = true;
						break;
					case 49:
						// special attack once the gauge is full
						if (hero.armor == hero.maxArmor) {
							// Special attack only with a full energy gauge: it fires the level 4
							// effect and empties the gauge.
							hero.setState((byte) 1);
							spawnHitEffect(4);
							hero.armor = 0;
						}
						break;
					default:
						break;
					}
					break;
				case 8:
					dialogA.keyPressed(keyCode);
					dialogB.keyPressed(keyCode);
					break;
				// keyToAction turns the left soft key into -5, and lastKeyCode then separates it
				// from fire and 5, which fall through every inner branch without acting.
				case 11:
					switch (keyToAction(keyCode)) {
					case -7:
						menuSelection = 0;
						gameState = 6;
						break;
					case -5:
						switch (menuSelection) {
						case 0:
							if (lastKeyCode == -6) {
								menuSelection = 0;
								gameState = 6;
								break;
							}
							if (lastKeyCode == -7) {
								menuSelection = 0;
								gameState = 6;
							}
							break;
						case 1:
							if (lastKeyCode == -6) {
								toggleSound();
								break;
							}
							if (lastKeyCode == -7) {
								menuSelection = 0;
								gameState = 6;
							}
							break;
						case 2:
							if (lastKeyCode == -6) {
								showMessage(4);
								break;
							}
							if (lastKeyCode == -7) {
								menuSelection = 0;
								gameState = 6;
							}
							break;
						case 3:
							if (lastKeyCode == -6) {
								gameState = -6;
								break;
							}
							if (lastKeyCode == -7) {
								menuSelection = 0;
								gameState = 6;
							}
							break;
						default:
							break;
						}
						break;
					case -2:
						// Up and down cycle through the four pause items with wrap-around.
						if (++menuSelection > pauseMenuItems.length - 1) {
							menuSelection = 0;
						}
						break;
					case -1:
						if (--menuSelection < 0) {
							menuSelection = pauseMenuItems.length - 1;
						}
						break;
					default:
						break;
					}
					break;
				// Character menu: the panel sees every key first. Right soft sends it -6, which
				// the other screens also use to close a panel.
				case 15:
					mainPanel.keyPressed(keyCode);
					switch (keyToAction(keyCode)) {
					case -7:
						mainPanel.keyPressed(-6);
						break;
					case -5:
						switch (mainPanel.selected) {
						case 0: {
							// Each choice loads its images, builds its panel, closes mainPanel and
							// sets nextState to the new state.
							roleImage = loadImage("/role.png");
							roleStateImage = loadImage("/roleState.png");
							roleNameImage = loadImage("/roleName.png");
							numberImage = loadImage("/number.png");
							rolePanel = new SlidingMenu(pImages, null, 0, -320, 0, 0, 0, 8, 20, (byte) 2);
							mainPanel.keyPressed(-6);
							gameState = 16;
							mainPanel.nextState = 16;
							break;
						}
						case 1: {
							// The 3-cell bag window starts at bag cell 0.
							equipCursor = 0;
							// The equipment shop widens the window to 6 cells; this panel shows 3.
							equipSlotsB = new byte[3];
							loadEquipSlots(0);
							equipImage = loadImage("/equipImg.png");
							boxImages = new Image[2];
							boxIndexImages = new Image[2];
							for (int i = 0; i < boxImages.length; i++) {
								boxImages[i] = loadImage("/box" + i + ".png");
								boxIndexImages[i] = loadImage("/boxIndex" + i + ".png");
							}
							equipPanel = new SlidingMenu(pImages, null, 0, -320, 0, 0, 0, 8, 20, (byte) 2);
							mainPanel.keyPressed(-6);
							gameState = 17;
							mainPanel.nextState = 17;
							break;
						}
						case 2: {
							// The bag screen shows a 3 x 3 window of bagSlotsB, starting at row 0.
							potionScrollRow = 0;
							potionCursor = 0;
							potionSlots = new byte[9];
							loadBagSlots(0);
							armImage = loadImage("/arm.png");
							boxImages = new Image[1];
							boxIndexImages = new Image[1];
							boxImages[0] = loadImage("/box1.png");
							boxIndexImages[0] = loadImage("/boxIndex1.png");
							armPanel = new SlidingMenu(pImages, null, 0, -320, 0, 0, 0, 8, 20, (byte) 2);
							mainPanel.keyPressed(-6);
							gameState = 19;
							mainPanel.nextState = 19;
							break;
						}
						case 3: {
							// Task text is wrapped to 100 pixels for the task panel.
							messageLines = wrapText(
									"\u4efb\u52a1\uff1a\u8fdb\u5165\u5730\u4e0b\u8ff7\u5bab,\u6d88\u706d\u9b54\u738b\uff01\u3002",
									100);
							taskPanel = new SlidingMenu(pImages, null, 0, -320, 0, 0, 0, 8, 20, (byte) 2);
							mainPanel.keyPressed(-6);
							gameState = 21;
							mainPanel.nextState = 21;
							break;
						}
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				// Right soft rebuilds the character menu and closes the stats panel, returning to
				// state 15.
				case 16:
					if (keyCode == -7) {
						enterCharMenu();
						rolePanel.keyPressed(-6);
						rolePanel.nextState = 15;
					}
					break;
				case 17:
					// keyCode is replaced by the mapped action, so later code in this state sees
					// -1 to -7 only.
					keyCode = keyToAction(keyCode);
					if (keyCode == -7) {
						enterCharMenu();
						equipPanel.keyPressed(-6);
						equipPanel.nextState = 15;
						mainPanel.selected = 1;
						break;
					}
					// Up moves the slot cursor toward 0; from the bag row (4) it jumps back to
					// slot 3.
					if (keyCode == -1) {
						if (equipCursor < 4) {
							if (--equipCursor < 0) {
								equipCursor = 0;
							}
							break;
						}
						equipCursor = 3;
						break;
					}
					// Down only moves within the slots, stopping at 4, the bag row.
					if (keyCode == -2) {
						if (equipCursor < 4) {
							equipCursor++;
						}
						break;
					}
					if (keyCode == -3) {
						if (equipCursor < 4) {
							if (--equipCursor < 0) {
								equipCursor = 0;
							}
							break;
						}
						// On the bag row, left moves bagCursor and scrolls the window back when
						// the cursor passes its first cell.
						if (--bagCursor < 0) {
							bagCursor = 0;
						}
						if (bagCursor < bagScroll) {
							if (--bagScroll < 0) {
								bagScroll = 0;
							}
							loadEquipSlots(bagScroll);
						}
						break;
					}
					if (keyCode == -4) {
						if (equipCursor < 4) {
							if (equipCursor < 4) {
								equipCursor++;
							}
							break;
						}
						// Right scrolls the 3-cell window once the cursor is more than two cells
						// past bagScroll. With bagScroll 0 and bagCursor 2, right gives cursor 3,
						// scroll 1, window 1 to 3.
						if (++bagCursor > 35) {
							bagCursor = 35;
						}
						if (bagCursor - bagScroll > 2) {
							if (++bagScroll > 33) {
								bagScroll = 33;
							}
							loadEquipSlots(bagScroll);
						}
						break;
					}
					if (keyCode == -5) {
						// Details open only for a filled cell: a worn slot or the visible bag cell
						// under the cursor.
						boolean valid = false;
						if (equipCursor < 4) {
							if (equipSlots[equipCursor] > 0) {
								valid = true;
							}
						} else if (equipSlotsB[bagCursor - bagScroll] > 0) {
							valid = true;
						}
						if (valid) {
							prepareBattle(0);
							gameState = 18;
						}
					}
					break;
				// Detail panel for equipment: left and right pick confirm or cancel, fire or 5
				// runs confirmAction, and right soft returns.
				case 18:
					if (keyCode == -7) {
						gameState = 17;
						break;
					}
					if (keyCode == -3) {
						actionCursor = 0;
						break;
					}
					if (keyCode == -4) {
						actionCursor = 1;
						break;
					}
					if (keyCode != -5 && keyCode != 53) {
						break;
					}
					confirmAction();
					break;
				case 19:
					keyCode = keyToAction(keyCode);
					if (keyCode == -7) {
						enterCharMenu();
						armPanel.keyPressed(-6);
						armPanel.nextState = 15;
						mainPanel.selected = 2;
						break;
					}
					// Up and down move a whole row of three. The window scrolls one row when the
					// cursor row leaves rows potionScrollRow to potionScrollRow + 2: with scroll
					// row 0 and cursor 7, down gives 10, row 3, so scroll row 1 and the window
					// refills from cell 3.
					if (keyCode == -1) {
						if ((potionCursor -= 3) < 0) {
							potionCursor += 3;
						}
						if (potionCursor / 3 < potionScrollRow) {
							if (--potionScrollRow < 0) {
								potionScrollRow = 0;
							}
							loadBagSlots(potionScrollRow * 3);
						}
						break;
					}
					if (keyCode == -2) {
						if ((potionCursor += 3) > bagSlotsB.length - 1) {
							potionCursor -= 3;
						}
						if (potionCursor / 3 - potionScrollRow > 2) {
							if (++potionScrollRow > (bagSlotsB.length - 1) / 3) {
								potionScrollRow = (bagSlotsB.length - 1) / 3;
							}
							loadBagSlots(potionScrollRow * 3);
						}
						break;
					}
					// potionCursor / 3 * 3 is the start of the cursor's row, so left and right
					// stay inside a row of three.
					if (keyCode == -3) {
						if (potionCursor > potionCursor / 3 * 3) {
							potionCursor--;
						}
						break;
					}
					if (keyCode == -4) {
						if (potionCursor < potionCursor / 3 * 3 + 2) {
							potionCursor++;
						}
						break;
					}
					if (keyCode == -5) {
						// Only a filled cell opens the use panel.
						boolean valid = false;
						if (potionCursor < 4) {
							if (bagSlotsB[potionCursor] > 0) {
								valid = true;
							}
						} else if (potionSlots[potionCursor - potionScrollRow * 3] > 0) {
							valid = true;
						}
						if (valid) {
							prepareBattle(1);
							gameState = 20;
						}
					}
					break;
				// Use/cancel panel for a consumable, handled like state 18.
				case 20:
					if (keyCode == -7) {
						gameState = 19;
						break;
					}
					if (keyCode == -3) {
						actionCursor = 0;
						break;
					}
					if (keyCode == -4) {
						actionCursor = 1;
						break;
					}
					if (keyCode != -5 && keyCode != 53) {
						break;
					}
					confirmAction();
					break;
				// Right soft closes the task panel and returns to the character menu on entry 3.
				case 21:
					if (keyCode == -7) {
						enterCharMenu();
						taskPanel.keyPressed(-6);
						taskPanel.nextState = 15;
						mainPanel.selected = 3;
					}
					break;
				case 22:
				case 23: {
					// shop: left grid is the player's items, right grid the goods for sale
					keyCode = keyToAction(keyCode);
					// Work on copies of the active grid's cursor and row, then write them back to
					// whichever grid is active.
					int targetCursor;
					int targetRow;
					if (subMode == 0) {
						targetCursor = gridCursorA;
						targetRow = gridRowA;
					} else {
						targetCursor = gridCursorB;
						targetRow = gridRowB;
					}
					int startCursor = targetCursor;
					switch (keyCode) {
					case -7:
						tradePanel.keyPressed(-6);
						break;
					// Fire on the left grid opens a sell panel (type 2 consumables, 4 equipment);
					// on the right grid it opens a buy panel (3 or 5), each only for a filled
					// cell.
					case -5:
						if (subMode == 0) {
							if (subTab == 22) {
								if (potionSlots[targetCursor - (targetRow << 1)] > 0) {
									prepareBattle(2);
								}
								break;
							}
							if (subTab == 23 && equipSlotsB[targetCursor - (targetRow << 1)] > 0) {
								prepareBattle(4);
							}
							break;
						}
						if (subMode == 1 && armSlots[targetCursor - (targetRow << 1)] > 0) {
							if (subTab == 22) {
								prepareBattle(3);
							} else if (subTab == 23) {
								prepareBattle(5);
							}
						}
						break;
					// (startCursor / 2 << 1) is the left cell of the cursor's row, so each grid
					// has two columns. Past the left grid's right column, focus jumps to the right
					// grid's left cell on the same screen row: cursor 3, row 0 becomes right-grid
					// cursor gridRowB * 2 + 2.
					case -4:
						if (targetCursor < (startCursor / 2 << 1) + 2) {
							targetCursor++;
						}
						if (subMode == 0) {
							if (targetCursor >= (startCursor / 2 << 1) + 2) {
								gridCursorA = (startCursor / 2 << 1) + 1;
								gridRowA = targetRow;
								gridCursorB = (gridRowB << 1) + (gridCursorA / 2 - gridRowA << 1);
								subMode = 1;
								break;
							}
							gridCursorA = targetCursor;
							gridRowA = targetRow;
							break;
						}
						if (targetCursor >= (startCursor / 2 << 1) + 2) {
							targetCursor = (startCursor / 2 << 1) + 1;
						}
						gridCursorB = targetCursor;
						gridRowB = targetRow;
						break;
					// Mirror of the right move: leaving the right grid's left column returns to
					// the left grid's right cell on the same screen row.
					case -3:
						if (targetCursor >= startCursor / 2 << 1) {
							targetCursor--;
						}
						if (subMode == 1) {
							if (targetCursor < startCursor / 2 << 1) {
								gridCursorB = startCursor / 2 << 1;
								gridRowB = targetRow;
								gridCursorA = (gridRowA << 1) + (gridCursorB / 2 - gridRowB << 1) + 1;
								subMode = 0;
								break;
							}
							gridCursorB = targetCursor;
							gridRowB = targetRow;
							break;
						}
						if (targetCursor < startCursor / 2 << 1) {
							targetCursor = startCursor / 2 << 1;
						}
						gridCursorA = targetCursor;
						gridRowA = targetRow;
						break;
					// Down adds one row, stopping at cell 35. When the cursor row leaves the three
					// visible rows, the view scrolls (at most to row 15) and the active grid's
					// window reloads from cell row * 2.
					case -2:
						targetCursor += 2;
						if (targetCursor > bagSlotsB.length - 1) {
							targetCursor -= 2;
						}
						if (targetCursor / 2 - targetRow > 2) {
							targetRow++;
							if (targetRow > (bagSlotsB.length - 1) / 2 - 2) {
								targetRow = (bagSlotsB.length - 1) / 2 - 2;
							}
							if (subMode == 0) {
								if (gameState == 23) {
									loadEquipSlots(targetRow << 1);
								} else {
									loadBagSlots(targetRow << 1);
								}
							} else if (gameState == 23) {
								loadArmSlots(targetRow << 1);
							} else {
								loadPotionSlots(targetRow << 1);
							}
						}
						if (subMode == 0) {
							gridCursorA = targetCursor;
							gridRowA = targetRow;
							break;
						}
						gridCursorB = targetCursor;
						gridRowB = targetRow;
						break;
					// Up subtracts one row, stopping at 0, and scrolls back and reloads the window
					// when the cursor rises above the first visible row.
					case -1:
						targetCursor -= 2;
						if (targetCursor < 0) {
							targetCursor += 2;
						}
						if (targetCursor / 2 < targetRow) {
							if (--targetRow < 0) {
								targetRow = 0;
							}
							if (subMode == 0) {
								if (gameState == 23) {
									loadEquipSlots(targetRow << 1);
								} else {
									loadBagSlots(targetRow << 1);
								}
							} else if (gameState == 23) {
								loadArmSlots(targetRow << 1);
							} else {
								loadPotionSlots(targetRow << 1);
							}
						}
						if (subMode == 0) {
							gridCursorA = targetCursor;
							gridRowA = targetRow;
							break;
						}
						gridCursorB = targetCursor;
						gridRowB = targetRow;
						break;
					default:
						break;
					}
					break;
				}
				// Sell and buy detail panels: right soft returns to the shop state saved in
				// previousState, and fire or 5 runs confirmAction.
				case 24:
				case 25:
					if (keyCode == -7) {
						gameState = previousState;
						break;
					}
					if (keyCode == -3) {
						actionCursor = 0;
						break;
					}
					if (keyCode == -4) {
						actionCursor = 1;
						break;
					}
					if (keyCode != -5 && keyCode != 53) {
						break;
					}
					confirmAction();
					break;
				// Message boxes: fire returns to the saved state, and paint additionally handles
				// the right soft key in these states.
				case 26:
				case 27:
				case 28:
					if (keyCode == -5) {
						gameState = previousState;
					}
					break;
				default:
					break;
				}
				inputPending = false;
			}
			switch (gameState) {
			// Startup work is spread over separate frames: the music player on frame 4 and the
			// panel image on frame 5.
			case -3:
				if (frameCounter == 4) {
					try {
						bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
						bgmPlayer.realize();
						// loop forever
						bgmPlayer.setLoopCount(-1);
						// Prefetching now keeps the later start call quick; failures leave no
						// usable player, and the music calls swallow that.
						bgmPlayer.prefetch();
					} catch (Exception e) {
					}
					break;
				}
				if (frameCounter == 5) {
					panelBackground = loadImage("/box1.png");
				}
				break;
			// Two arrows held together only set a diagonal facing (5 to 8) without moving. A
			// single arrow moves, with moveHero codes 2 for up, 1 for down, 4 for left and 3 for
			// right.
			case 6: {
				if (keyUpHeld && keyLeftHeld) {
					hero.facing = 5;
				} else if (keyUpHeld && keyRightHeld) {
					hero.facing = 6;
				} else if (keyDownHeld && keyLeftHeld) {
					hero.facing = 7;
				} else if (keyDownHeld && keyRightHeld) {
					hero.facing = 8;
				} else if (keyUpHeld) {
					moveHero(2);
				} else if (keyDownHeld) {
					moveHero(1);
				} else if (keyLeftHeld) {
					moveHero(4);
				} else if (keyRightHeld) {
					moveHero(3);
				} else if (keyLeftHeld) {
					moveHero(4);
				} else {
					// No arrow held: the walk animation resets to its standing frame.
					hero.resetFrame();
				}
				// For each living visible actor: active effects test it for hits (the hero is
				// skipped), monsters of types 1 to 9 chase on even frames, and then its own attack
				// is resolved.
				for (int counter = 0; counter < actorCount; counter++) {
					if (!actors[counter].dead && isOnScreen(actors[counter])) {
						if (actors[counter].type > 0) {
							for (int k = 0; k < effectCount; k++) {
								if (effects[k] != null) {
									effects[k].hitTarget(actors[counter]);
								}
							}
						}
						// monsters turn towards the hero and walk on every other frame
						if (actors[counter].type != 0 && actors[counter].type < 10 && frameCounter % 2 == 0) {
							Creature actor = actors[counter];
							if (!actor.dead) {
								// Distances are in whole cells. In the first 10 frames of every
								// 20, a monster prefers to line up horizontally: within two
								// columns it turns left or right toward the hero. In the other 10
								// it prefers vertical. For a monster one cell right of the hero at
								// frame 4, setDirection(3) turns it toward the hero.
								int dx = Math.abs(actor.posX - hero.posX) / tileWidth;
								int dy = Math.abs(actor.posY - hero.posY) / tileHeight;
								if (frameCounter % 20 < 10) {
									if (dx <= 2 && dx >= 0) {
										if (actor.posX > hero.posX) {
											actor.setDirection(3);
										} else if (actor.posX < hero.posX) {
											actor.setDirection(4);
										}
									} else if (dx == 0 && dy <= 2 && dy >= 0) {
										if (actor.posY > hero.posY) {
											actor.setDirection(1);
										} else if (actor.posY < hero.posY) {
											actor.setDirection(2);
										}
									}
								} else if (dy <= 2 && dy >= 0) {
									if (actor.posY > hero.posY) {
										actor.setDirection(1);
									} else if (actor.posY < hero.posY) {
										actor.setDirection(2);
									}
								} else if (dy == 0 && dx <= 2 && dx >= 0) {
									if (actor.posX > hero.posX) {
										actor.setDirection(3);
									} else if (actor.posX < hero.posX) {
										actor.setDirection(4);
									}
								}
								// canMove tests one step along the monster's facing; when the step
								// fails, the flags it left say why.
								if (!canMove(actor)) {
									int dir = 1;
									// A map block reverses the facing, so a monster bounces
									// between obstacles.
									if (blockedByTile) {
										// turn around when blocked by the map
										switch (actor.facing) {
										case 1:
											dir = 2;
											break;
										case 2:
											dir = 1;
											break;
										case 3:
											dir = 4;
											break;
										case 4:
											dir = 3;
											break;
										default:
											break;
										}
										switch (dir) {
										case 1:
											actor.setDirection(1);
											break;
										case 2:
											actor.setDirection(2);
											break;
										case 3:
											actor.setDirection(3);
											break;
										case 4:
											actor.setDirection(4);
											break;
										default:
											break;
										}
									} else if (blockedByActor) {
										// blocked by the hero: attack
										actor.setState((byte) 1);
									}
								} else if (actor != null) {
									// A free step advances the animation; the position changes
									// only while the actor is active, by speed pixels along its
									// facing (1 up, 2 down, 3 left, 4 right).
									actor.frameIndex++;
									if (actor.active) {
										switch (actor.facing) {
										case 1:
											actor.posY -= actor.speed;
											break;
										case 2:
											actor.posY += actor.speed;
											break;
										case 3:
											actor.posX -= actor.speed;
											break;
										case 4:
											actor.posX += actor.speed;
											break;
										default:
											break;
										}
									}
								}
							}
						}
						// Every visible living actor's attack is resolved, the hero's included.
						attackFrom(actors[counter]);
					}
				}
				// Finished effects are nulled in place, leaving holes below effectCount that
				// addEffect fills again.
				for (int counter = 0; counter < effectCount; counter++) {
					if (effects[counter] != null) {
						if (effects[counter].finished) {
							effects[counter] = null;
						} else {
							effects[counter].update();
						}
					}
				}
				break;
			}
			default:
				break;
			}

			// release closed panels and their images
			switch (gameState) {
			// dialogB.tick holds the NPC index: index 2 opens the consumable shop and index 5 the
			// equipment shop once the dialog has closed.
			case 6:
				if (mainPanel != null && mainPanel.closed) {
					mainPanel = null;
					pImages = null;
				}
				if (dialogA != null && dialogA.closed) {
					dialogA = null;
					targetActorId = -1;
					diaHeadImage = null;
					diaFrames = null;
				}
				if (dialogB != null && dialogB.closed) {
					if (dialogB.tick == 2) {
						openTrade(0);
					} else if (dialogB.tick == 5) {
						openTrade(1);
					}
					dialogB = null;
					targetActorId = -1;
				}
				// When the shop panel has closed, its images are released and subTab returns to 0.
				if (tradePanel != null && tradePanel.closed) {
					tradePanel = null;
					subTab = 0;
					armImage = null;
					moneyImage = null;
					numberImage = null;
					pImages = null;
					boxImages = null;
					boxIndexImages = null;
				}
				break;
			// Back in the character menu, each sub-panel that finished closing is dropped with its
			// images.
			case 15:
				if (rolePanel != null && rolePanel.closed) {
					rolePanel = null;
					roleImage = null;
					roleStateImage = null;
					roleNameImage = null;
					numberImage = null;
				}
				if (equipPanel != null && equipPanel.closed) {
					equipPanel = null;
					equipImage = null;
					boxImages = null;
					boxIndexImages = null;
				}
				if (armPanel != null && armPanel.closed) {
					armPanel = null;
					armImage = null;
					boxImages = null;
				}
				if (taskPanel != null && taskPanel.closed) {
					taskPanel = null;
				}
				break;
			default:
				break;
			}

			// The wait below ends when paint, showNotify or hideNotify sets frameReady; the second
			// loop then yields until frameDelay has passed since the pass began.
			this.repaint();

			// wait until the frame has been painted, then for the rest of the frame time
			while (GameCanvas.frameReady == 0) {
				Thread.yield();
			}
			GameCanvas.frameReady = 0;
			while ((System.currentTimeMillis() - startTime) < GameCanvas.frameDelay)
				Thread.yield();
		}
	}

	/**
	 * A newline is appended so the last segment is always emitted. Character widths are summed;
	 * when the sum reaches width, or a newline is met, the text since segStart up to that
	 * character becomes a line. With width 100 and 12-pixel characters, the ninth character makes
	 * 108, so the first line holds eight characters and the ninth starts the next. An empty text
	 * gives one empty line, and back-to-back newlines give empty lines.
	 */
	private static String[] wrapText(String text, int width) {
		int segStart = 0;
		int charWid = 0;
		Vector vec = new Vector();
		text = new StringBuffer().append(text).append('\n').toString();
		for (int i = 0; i < text.length(); i++) {
			if ((charWid += font.charWidth(text.charAt(i))) >= width || text.charAt(i) == '\n') {
				vec.addElement(new String(text.substring(segStart, i)));
				// The overflowing character starts the next line, but a newline is skipped; the
				// width sum restarts at 0 in both cases.
				segStart = i;
				if (text.charAt(i) == '\n') {
					segStart++;
				}
				charWid = 0;
			}
		}
		String[] textLine = new String[vec.size()];
		for (int i = 0; i < vec.size(); i++) {
			textLine[i] = (String) vec.elementAt(i);
		}
		return textLine;
	}

	/**
	 * Reads the ROLE record in exactly the field order saveRole writes: map index, roleLevel,
	 * start cell, hero stats, then three length-prefixed slot arrays. hero must already exist,
	 * which loadLevel ensures before calling this. Any exception ends reading silently and keeps
	 * the values read so far.
	 */
	private void loadRole() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ROLE", true);
			if (rs.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				this.mapIndex = dis.readInt();
				roleLevel = dis.readInt();
				this.heroStartPos = new int[2];
				// The start cell is in tiles because saveRole divides the hero's pixel position by
				// the tile size.
				this.heroStartPos[0] = dis.readInt();
				this.heroStartPos[1] = dis.readInt();
				hero.maxTimer = dis.readInt();
				hero.charLevel = dis.readInt();
				hero.experience = dis.readInt();
				hero.health = dis.readInt();
				hero.maxHealth = dis.readInt();
				hero.armor = dis.readInt();
				hero.maxArmor = dis.readInt();
				hero.attackDamage = dis.readInt();
				hero.defense = dis.readInt();
				// Each stored length is followed by that many bytes, copied into the existing slot
				// arrays from index 0.
				int len = dis.readInt();
				for (int i = 0; i < len; i++) {
					equipSlots[i] = dis.readByte();
				}
				int len1 = dis.readInt();
				for (int i = 0; i < len1; i++) {
					bagSlots[i] = dis.readByte();
				}
				int len2 = dis.readInt();
				for (int i = 0; i < len2; i++) {
					bagSlotsB[i] = dis.readByte();
				}
				dis.close();
				bais.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes 13 ints followed by the 4 worn, 36 equipment and 36 consumable slot bytes, each array
	 * preceded by its length. The single record is replaced on later saves; failures are
	 * swallowed.
	 */
	private void saveRole() {
		try {
			RecordStore rs = RecordStore.openRecordStore("ROLE", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(this.mapIndex);
			dos.writeInt(roleLevel);
			// The position is stored as the cell holding the hero's top-left corner, so a resume
			// snaps to that cell.
			dos.writeInt(hero.posX / tileWidth);
			dos.writeInt(hero.posY / tileHeight);
			dos.writeInt(hero.maxTimer);
			dos.writeInt(hero.charLevel);
			dos.writeInt(hero.experience);
			dos.writeInt(hero.health);
			dos.writeInt(hero.maxHealth);
			dos.writeInt(hero.armor);
			dos.writeInt(hero.maxArmor);
			dos.writeInt(hero.attackDamage);
			dos.writeInt(hero.defense);
			dos.writeInt(equipSlots.length);
			for (int i = 0; i < equipSlots.length; i++) {
				dos.writeByte(equipSlots[i]);
			}
			dos.writeInt(bagSlots.length);
			for (int i = 0; i < bagSlots.length; i++) {
				dos.writeByte(bagSlots[i]);
			}
			dos.writeInt(bagSlotsB.length);
			for (int i = 0; i < bagSlotsB.length; i++) {
				dos.writeByte(bagSlotsB[i]);
			}
			byte[] saveData = baos.toByteArray();
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, saveData, 0, saveData.length);
			} else {
				rs.addRecord(saveData, 0, saveData.length);
			}
			baos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	// Load a full level (packs, map, actors, portals) while showing the progress bar
	private void loadLevel(boolean isResume) {
		// Runs on the game thread and calls repaintNow after each stage, so the loading bar moves
		// even though the thread is busy. Keys are ignored while loading is true.
		loading = true;
		loadStep = 0;

		loadingImages = new Image[2];
		for (int i = 0; i < 2; i++) {
			loadingImages[i] = loadImage("/load" + i + ".png");
		}
		gameState = 9;
		this.repaintNow();

		loadStep = 0;
		GameCanvas.messageLines = null;

		// The shared pack /m.pak supplies HUD, monster and hit images and the sprite names before
		// the level pack replaces it.
		mainPack = new ResourceArchive("/m.pak");
		this.repaintNow();
		GameCanvas.daoImage = mainPack.loadImage("/dao.png");
		GameCanvas.mapMonsterImages = new Image[8];
		for (int i = 0; i < GameCanvas.mapMonsterImages.length; i++) {
			GameCanvas.mapMonsterImages[i] = mainPack.loadImage("/m" + i + ".png");
		}
		hpBars = new Image[3];
		hpBars[0] = mainPack.loadImage("/hp0.png");
		hpBars[1] = mainPack.loadImage("/hp1.png");
		hpBars[2] = mainPack.loadImage("/hp2.png");
		loadStep = 1;
		this.repaintNow();

		this.loadSprites();
		loadStep = 2;
		this.repaintNow();
		// The hero is created once per game; resetWorld(true) nulls it so a new game starts from a
		// fresh one.
		if (hero == null) {
			hero = new Creature(0, 0);
			hero.power = 1;
		}

		mainPack.release();

		commonPack = new ResourceArchive("/co.pak");
		y = 0;
		x = 0;
		loadStep = 3;
		this.repaintNow();

		// A new game clears the bags only on the very first load; a resume loads the whole role,
		// map index included, before the level file name is built.
		if (!isResume) {
			if (firstLoad) {
				equipSlots = new byte[4];
				bagSlots = new byte[36];
				bagSlotsB = new byte[36];
			}
		} else {
			loadRole();
		}
		String levelFile = new StringBuffer().append("/").append(this.mapIndex).append(".pak").toString();
		// From here mainPack becomes the level pack /N.pak, which enterMap reads the map bytes
		// from.
		gameState = 9;
		this.clearActors();
		clearImageCache();
		mainPack.release();
		mainPack = null;
		System.gc();
		mainPack = new ResourceArchive(levelFile);
		String levelConfig = "";

		loading = true;
		frameCounter = 0;
		gameState = 9;
		loadStep = 4;
		this.repaintNow();
		this.enterMap(new StringBuffer().append("/").append(this.mapIndex).append(".map").toString(),
				new StringBuffer().append("/").append(this.mapIndex).append(".png").toString());
		// placeHero works in tiles; heroStartPos comes from the town start, the save, a portal
		// target or the return point.
		this.placeHero(heroStartPos[0], heroStartPos[1]);
		hero.setDirection(entryDir);
		loadStep = 5;
		this.repaintNow();
		// NPCs of the town
		if (this.mapIndex == 0) {
			// The seven town NPCs, types 10 to 16, at fixed cells, all created with direction 2.
			this.spawnActor(10, 2, 7, 13);
			this.spawnActor(11, 2, 17, 5);
			this.spawnActor(12, 2, 14, 13);
			this.spawnActor(13, 2, 10, 11);
			this.spawnActor(14, 2, 3, 6);
			this.spawnActor(15, 2, 4, 15);
			this.spawnActor(16, 2, 2, 8);
		}
		loadStep = 6;
		this.repaintNow();
		// monsters are placed where the overlay layer holds ids above 40
		if (this.mapIndex > 0) {
			for (int j = 0; j < this.mapCols; j++) {
				for (int k = 0; k < this.mapRows; k++) {
					// Overlay ids 41, 42 and 43 pick the three monster types of each dungeon: map
					// 1 gives types 1 to 3 and map 2 types 4 to 6 (id 42 on map 2 gives 3 * 1 + 1
					// + 1 = 5).
					if (this.tileIdsB[j][k] > 40) {
						// The direction comes from the nonnegative random value % 4 + 1.
						this.spawnActor(3 * (mapIndex - 1) + (this.tileIdsB[j][k] - 41) + 1,
								(random.nextInt() >>> 1) % 4 + 1, j, k);
					}
				}
			}
		}
		loadStep = 7;
		this.repaintNow();
		// Only the trip from a dungeon to town keeps returnMapIndex set, so the portal back
		// appears two cells left of the arrival cell there.
		if (this.returning && returnMapIndex > 0) {
			this.spawnActor(17, 1, heroStartPos[0] - 2, heroStartPos[1]);
		}
		loadStep = 8;
		this.repaintNow();
		// Portal cells become flat indices col + row * mapCols, the same form moveHero computes;
		// map 0's {9,1} becomes 9 + mapCols.
		this.portalTiles = new int[2][];
		this.portalTiles[0] = new int[this.spawnTableA[mapIndex].length];
		for (int i = 0; i < this.portalTiles[0].length; i++) {
			this.portalTiles[0][i] = this.spawnTableA[mapIndex][i][0] + this.spawnTableA[mapIndex][i][1] * this.mapCols;
		}
		loadStep = 9;
		this.repaintNow();
		this.portalTiles[1] = new int[this.spawnTableB[mapIndex].length];
		for (int i = 0; i < this.portalTiles[1].length; i++) {
			this.portalTiles[1][i] = this.spawnTableB[mapIndex][i][0] + this.spawnTableB[mapIndex][i][1] * this.mapCols;
		}

		gameState = 6;
		loading = false;
		loadingImages = null;
		mainPack = null;
		System.gc();
		// The window arrays are allocated once. Screens later replace equipSlotsB and potionSlots
		// with arrays of the size they need.
		if (firstLoad) {
			equipSlotsB = new byte[3];
			potionSlots = new byte[9];
			armSlots = new byte[6];
			firstLoad = false;
		}
		loadStep = 10;
		this.repaintNow();
		loading = false;
	}

	// Drop actor references and empty the image cache
	private static void clearImageCache() {
		// Nulls the first actorCount actor slots and replaces the image cache arrays with empty
		// ones of the same capacity.
		for (int i = 0; i < actorCount; i++) {
			actors[i] = null;
		}
		imageCacheKeys = null;
		imageCache = null;
		System.gc();
		imageCacheKeys = new String[imageCacheMax];
		imageCache = new Image[imageCacheMax];
		imageCacheCount = 0;
	}

	// Return cached image by key; load from pack or file if not cached.
	public static Image getCachedImage(final ResourceArchive pack, final String key) {
		// Linear search by key. On a miss the key takes the next slot and the image comes from the
		// pack when it holds that name, otherwise from the application's resources. Even a null
		// result is cached, so the same key is not tried again.
		int idx = -1;
		for (int i = 0; i < GameCanvas.imageCacheCount; i++) {
			if (key.compareTo(GameCanvas.imageCacheKeys[i]) == 0) {
				idx = i;
				break;
			}
		}
		if (idx == -1) {
			GameCanvas.imageCacheKeys[GameCanvas.imageCacheCount] = key;
			if (pack != null && pack.findIndex(key) >= 0) {
				GameCanvas.imageCache[GameCanvas.imageCacheCount] = pack.loadImage(key);
			} else {
				GameCanvas.imageCache[GameCanvas.imageCacheCount] = loadImage(key);
			}
			GameCanvas.imageCacheCount++;
			return GameCanvas.imageCache[GameCanvas.imageCacheCount - 1];
		}
		return GameCanvas.imageCache[idx];
	}

	// Return four cached frames; the frame files replace the last five characters of the key with 0..3 + ".png"
	public static Image[] getCachedAnimation(final ResourceArchive pack, final String key, int frameCount) {
		// Same lookup over the animation cache. On a miss, "/a0.png" becomes "/a" + i + ".png" for
		// i 0 to 3, all loaded from the given pack.
		int idx = -1;
		for (int i = 0; i < GameCanvas.animCacheCount; i++) {
			if (key.compareTo(GameCanvas.animCacheKeys[i]) == 0) {
				idx = i;
				break;
			}
		}
		if (idx == -1) {
			GameCanvas.animCacheKeys[GameCanvas.animCacheCount] = key;
			GameCanvas.animCache[GameCanvas.animCacheCount] = new Image[4];
			for (int i = 0; i <= 3; i++) {
				GameCanvas.animCache[GameCanvas.animCacheCount][i] = pack
						.loadImage(key.substring(0, key.length() - 5) + i + ".png");
			}
			GameCanvas.animCacheCount++;
			return GameCanvas.animCache[GameCanvas.animCacheCount - 1];
		}
		return GameCanvas.animCache[idx];
	}

	// Load the tile map: header bytes (cols, rows, tile width, tile height) then a pair of tile ids per cell
	private boolean enterMap(String mapFileName, String animBase) {
		// Resets the camera and caches, puts the hero into the next actor slot, then parses the
		// map from mainPack. The header is four signed bytes (cols, rows, tile width, tile
		// height), so each is at most 127.
		y = 0;
		x = 0;
		redrawAll = true;
		clearImageCache();
		System.gc();
		actorIdCounter = 0;
		actors[actorCount++] = hero;
		hero.init();
		readPos = 0;
		// This also nulls mapImage, so the tileset is loaded again right after.
		this.clearActors();
		mapImage = null;
		try {
			mapImage = Image.createImage(new StringBuffer().append("/").append(this.mapIndex).append(".png").toString());
		} catch (IOException ex) {
		}
		System.gc();
		byte[] mapData = mainPack.getBytes(mapFileName);
		mapCols = mapData[readPos++];
		mapRows = mapData[readPos++];
		tileWidth = mapData[readPos++];
		tileHeight = mapData[readPos++];
		tileIdsA = new byte[mapCols][mapRows];
		tileIdsB = new byte[mapCols][mapRows];
		// Cells are stored row by row, two bytes each (base id then overlay id), but kept
		// [col][row]; a 30 x 20 map takes 4 + 1200 bytes.
		for (int i = 0; i < mapRows; i++) {
			for (int j = 0; j < mapCols; j++) {
				tileIdsA[j][i] = mapData[readPos++];
				tileIdsB[j][i] = mapData[readPos++];
			}
		}

		// The extra cell covers a partly visible cell; 16-pixel tiles give 16 columns and 21 rows.
		// The first branch applies only to tiles wider than 240 pixels.
		if (240 / tileWidth == 0) {
			viewCols = 240 / tileWidth;
		} else {
			viewCols = 240 / tileWidth + 1;
		}

		if (320 / tileHeight == 0) {
			viewRows = 320 / tileHeight;
		} else {
			viewRows = 320 / tileHeight + 1;
		}

		// The buffers are created for the first map's view size and kept until resetWorld nulls
		// them; 17 x 22 cells give a 272 x 352 pixel buffer.
		if (mapBuffer == null) {
			mapBuffer = Image.createImage(viewCols + 1 << 4, viewRows + 1 << 4);
		}
		if (rowBuffer == null) {
			rowBuffer = Image.createImage(viewCols + 1 << 4, tileHeight);
		}
		mapGraphics = mapBuffer.getGraphics();
		rowGraphics = rowBuffer.getGraphics();

		mapImage.getWidth();
		mapImage.getHeight();

		return true;
	}

	// Clear effects and the map image
	private void clearActors() {
		for (int i = 0; i < effectCount; i++) {
			effects[i] = null;
		}
		mapImage = null;
		System.gc();
	}

	/**
	 * Normalises keys for menu code: the left soft key and 5 count as fire, and 2, 4, 6 and 8 as
	 * the arrows. The right soft key stays -7, and any other key becomes -1, the same as up.
	 */
	public static int keyToAction(int keyCode) {
		int action;
		switch (keyCode) {
		case -7:
			action = -7;
			break;
		case -6:
		case -5:
		case 53:
			action = -5;
			break;
		case -4:
		case 54:
			action = -4;
			break;
		case -3:
		case 52:
			action = -3;
			break;
		case -2:
		case 56:
			action = -2;
			break;
		case -1:
		case 50:
			action = -1;
			break;
		default:
			action = -1;
			break;
		}
		return action;
	}

	/**
	 * Runs on the UI thread and only records: lastKeyCode always gets the raw code, while keyCode
	 * gets the mapped one for the game thread. In mode 1 the absolute code is looked up in
	 * keyCodesFrom, and -11 is treated as the right soft key.
	 */
	public final void keyPressed(final int code) {
		lastKeyCode = code;
		if (loading)
			return; // ignore while loading
		inputPending = true;

		int internalKeyCode = code;
		if (GameCanvas.platformMode == 1) {
			internalKeyCode = Math.abs(internalKeyCode);
			for (int i = 0; i < GameCanvas.keyCodesFrom.length; i++) {
				if (internalKeyCode == GameCanvas.keyCodesFrom[i]) {
					this.keyCode = GameCanvas.keyCodesTo[i];
					return;
				}
			}
		}

		this.keyCode = internalKeyCode == -11 ? -7 : internalKeyCode;
	}

	// Build the description panel of the selected item
	private void prepareBattle(int type) {
		// Fills messageLines with the detail text of the item under the active cursor and switches
		// to its panel. The type selects the source: 0 the equipment screen, 1 the bag screen, 2 a
		// consumable sold, 3 a consumable bought, 4 equipment sold, 5 equipment bought.
		// frameCounter and scrollOffset restart so the cursor blinks and the text scrolls from the
		// start.
		this.frameCounter = 0;
		actionCursor = 0;
		this.scrollOffset = 0;
		previousState = gameState;
		int itemId = 0;

		if (type == 0) {
			if (equipCursor < 4) {
				itemId = equipSlots[equipCursor] - 1;
			} else {
				itemId = equipSlotsB[bagCursor - bagScroll] - 1;
			}
			gameState = 18;
		} else if (type == 1) {
			itemId = potionSlots[potionCursor - potionScrollRow * 3] - 1;
			gameState = 20;
		} else if (type == 2) {
			itemId = potionSlots[gridCursorA - (gridRowA << 1)] - 1;
			gameState = 24;
		} else if (type == 3) {
			itemId = armSlots[gridCursorB - (gridRowB << 1)] - 1;
			gameState = 25;
		} else if (type == 4) {
			itemId = equipSlotsB[gridCursorA - (gridRowA << 1)] - 1;
			gameState = 24;
		} else if (type == 5) {
			itemId = armSlots[gridCursorB - (gridRowB << 1)] - 1;
			gameState = 25;
		}
		// Types 1 to 3 are consumables. The effect line shows column 1 for kind 0 and column 4 for
		// kind 1; other kinds, such as the return scroll, get no effect line. Selling halves the
		// price, so row 1 at 20 is offered for 10.
		if (type != 0 && type != 4 && type != 5) {
			if (type > 0 && type <= 3) {
				int price = consumableStats[itemId][5];
				// half price when selling
				if (type == 2) {
					price /= 2;
				}
				String effectLine = "";
				if (consumableStats[itemId][0] == 0) {
					effectLine = new StringBuffer().append(resourceLabels[0]).append("\uff1a").append("+")
							.append(consumableStats[itemId][1]).append("\n").toString();
				} else if (consumableStats[itemId][0] == 1) {
					effectLine = new StringBuffer().append(resourceLabels[1]).append("\uff1a").append("+")
							.append(consumableStats[itemId][4]).append("\n").toString();
				}
				messageLines = wrapText(new StringBuffer().append(infoTabNames[0]).append("\uff1a")
						.append(potionInfo[itemId][1]).append("\n").append(infoTabNames[1]).append("\uff1a")
						.append(potionInfo[itemId][2]).append("\n").append(effectLine).append("\u4ef7\u683c")
						.append("\uff1a").append(price).append("\u91d1\u5e01").toString(), 100);
			}
		} else {
			// Types 0, 4 and 5 are equipment: slot, description, health, attack, defense, energy,
			// level needed and price, with selling at half price through integer division (15
			// gives 7).
			int price = equipStats[itemId][5];
			// half price when selling
			if (type == 4) {
				price /= 2;
			}
			messageLines = wrapText(new StringBuffer().append(infoTabNames[0]).append("\uff1a")
					.append(itemInfo[itemId][2]).append("\n").append(infoTabNames[1]).append("\uff1a")
					.append(itemInfo[itemId][3]).append("\n").append(statLabels[0]).append("\uff1a").append("+")
					.append(equipStats[itemId][1]).append("\n").append(statLabels[1]).append("\uff1a").append("+")
					.append(equipStats[itemId][2]).append("\n").append(statLabels[2]).append("\uff1a").append("+")
					.append(equipStats[itemId][3]).append("\n").append(statLabels[3]).append("\uff1a")
					.append(equipStats[itemId][4]).append("\n").append(statLabels[4]).append("\uff1a").append("+")
					.append(equipStats[itemId][6]).append("\n").append("\u4ef7\u683c").append("\uff1a").append(price)
					.append("\u91d1\u5e01").toString(), 100);
		}
		// Detail panels are 124 pixels wide, with one more text line and 8 pixels over panelHeight
		// for the option row.
		panelWidth = 124;
		panelContentHeight = panelHeight + fontHeight + 8;
	}

	/**
	 * Sizes a one-line box to its text plus 4 pixels and selects its state. The caller contexts in
	 * this class are: -1 when a type-9 actor dies (30), 0 when the hero dies (13), 1 when money is
	 * short (26), 2 when equipping fails (27), 3 when no bag cell is free (28), 4 when saving from
	 * the pause menu (29).
	 */
	public final void showMessage(int type) {
		if (type == -1) {
			frameCounter = 0;
			panelWidth = font.stringWidth("\u4efb\u52a1\u5b8c\u6210\uff01") + 4;
			panelContentHeight = fontHeight + 8;
			gameState = 30;
			return;
		}
		if (type == 0) {
			// frameCounter restarts because paint returns to the main menu 20 frames after states
			// 13 and 30 begin.
			frameCounter = 0;
			panelWidth = font.stringWidth("\u6218\u6597\u5931\u8d25") + 4;
			panelContentHeight = fontHeight + 8;
			gameState = 13;
			return;
		}
		if (type == 1) {
			panelWidth = font.stringWidth("\u91d1\u94b1\u4e0d\u591f\uff01") + 4;
			panelContentHeight = fontHeight + 8;
			gameState = 26;
			return;
		}
		if (type == 2) {
			panelWidth = font.stringWidth("\u7b49\u7ea7\u4e0d\u591f\uff01") + 4;
			panelContentHeight = fontHeight + 8;
			gameState = 27;
			return;
		}
		if (type == 3) {
			panelWidth = font.stringWidth("\u7bb1\u5b50\u5df2\u6ee1\uff01") + 4;
			panelContentHeight = fontHeight + 8;
			gameState = 28;
			return;
		}
		if (type == 4) {
			panelWidth = font.stringWidth("\u6b63\u5728\u4fdd\u5b58\u8d44\u6599...") + 4;
			panelContentHeight = fontHeight + 8;
			gameState = 29;
		}
	}

	private static Image[] loadPlayerImages() {
		Image[] imgs = new Image[2];
		for (int i = 0; i < 2; i++) {
			imgs[i] = loadImage("/p" + i + ".png");
		}
		return imgs;
	}

	/**
	 * A new mainPanel is built on each entry, placed from the height of mapMonsterImages[0], with
	 * pImages reloaded; frameCounter restarts for its animation.
	 */
	private void enterCharMenu() {
		this.mainPanel = new SlidingMenu(GameCanvas.mapMonsterImages, null, 0,
				320 + GameCanvas.mapMonsterImages[0].getHeight(), 0, 320 - GameCanvas.mapMonsterImages[0].getHeight(),
				0, -5, 20, (byte) 1);
		pImages = loadPlayerImages();
		gameState = 15;
		this.frameCounter = 0;
	}

	/**
	 * Any release clears every held direction and any unhandled press, so chords end when one key
	 * lifts.
	 */
	protected final void keyReleased(final int keyCode) {
		this.inputPending = false;
		this.keyRightHeld = false;
		this.keyLeftHeld = false;
		this.keyDownHeld = false;
		this.keyUpHeld = false;
	}

	/**
	 * serviceRepaints blocks until the pending paint has run; the loader uses this so each bar
	 * step is actually shown.
	 */
	private void repaintNow() {
		this.repaint();
		this.serviceRepaints();
	}

	// Redraw the map buffer: fully, or by shifting it one cell and drawing the new column or row
	private void drawMap() {
		// Anchor 20 is Graphics.TOP | LEFT. mapBuffer holds cells from (scrollX, scrollY). A full
		// redraw fills it; otherwise the buffer is shifted by one cell and only the new edge
		// column or row is drawn, handling one direction per call and updating lastScrollX or
		// lastScrollY.
		final int drawMode = 20;
		if (this.redrawAll) {
			mapGraphics.setColor(0);
			mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
			// Camera x of -40 gives scroll cell 2; the buffer starts at cell 2.
			final int scrollX = -x >> 4;
			final int scrollY = -y >> 4;
			final int endCol = scrollX + viewCols + 1;
			final int endRow = scrollY + viewRows + 1;
			// Tiles are drawn by clipping to the cell and drawing the whole tileset shifted. With
			// 8 tileset columns, tile 11 sits at column 2, row 1, so the image goes to cellX - 32,
			// cellY - 16.
			final int imgTileW = mapImage.getWidth() >> 4;
			for (int row = scrollY; row < endRow; row++) {
				int tileIndexY = row - scrollY << 4;
				if (row >= 0 && row < mapRows) {
					for (int col = scrollX; col < endCol; col++) {
						if (col >= 0 && col < mapCols) {
							int tileIndex = Math.abs(tileIdsA[col][row]);
							int tileIndexX = col - scrollX << 4;
							mapGraphics.setClip(tileIndexX, tileIndexY, tileWidth, tileHeight);
							if (tileIndex != 0) {
								mapGraphics.drawImage(mapImage, tileIndexX - ((tileIndex - 1) % imgTileW << 4),
										tileIndexY - ((tileIndex - 1) / imgTileW << 4), drawMode);
							}
							int overlay;
							if ((overlay = Math.abs(tileIdsB[col][row])) != 0) {
								mapGraphics.drawImage(mapImage, tileIndexX - ((overlay - 1) % imgTileW << 4),
										tileIndexY - ((overlay - 1) / imgTileW << 4), drawMode);
							}
						}
					}
				}
			}
			lastScrollX = scrollX;
			lastScrollY = scrollY;
			mapGraphics.setClip(0, 0, 240, 320);
			this.redrawAll = false;
			return;
		}
		final int scrollX = -this.x >> 4;
		final int scrollY = -this.y >> 4;
		final int cols = viewCols + 1;
		final int rows = viewRows + 1;
		final int lastRowIndex = scrollY + rows - 1;
		final int lastColIndex = scrollX + cols - 1;
		int imgTileW = mapImage.getWidth() >> 4;
		mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
		// Scrolled right: each buffer row is copied through rowBuffer one cell to the left, and
		// then the new last column is drawn.
		if (this.lastScrollX < scrollX) {
			for (int i = this.viewRows; i >= 0; i--) {
				int j = i * this.tileWidth;
				rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
				rowGraphics.drawImage(mapBuffer, -this.tileWidth, -j, drawMode);
				mapGraphics.drawImage(rowBuffer, 0, j, drawMode);
			}
			mapGraphics.setColor(0);
			if (lastColIndex >= 0 && lastColIndex < mapCols) {
				for (int row = scrollY; row < scrollY + rows; row++) {
					if (row >= 0 && row < mapRows) {
						int tile = Math.abs(tileIdsA[lastColIndex][row]);
						int tileY = row - scrollY << 4;
						mapGraphics.setClip(lastColIndex - scrollX << 4, tileY, tileWidth, tileHeight);
						if (tile != 0) {
							mapGraphics.drawImage(mapImage, (lastColIndex - scrollX << 4) - ((tile - 1) % imgTileW << 4),
									tileY - ((tile - 1) / imgTileW << 4), drawMode);
						}
						int overlay;
						if ((overlay = Math.abs(tileIdsB[lastColIndex][row])) != 0) {
							mapGraphics.drawImage(mapImage,
									(lastColIndex - scrollX << 4) - ((overlay - 1) % imgTileW << 4),
									tileY - ((overlay - 1) / imgTileW << 4), drawMode);
						}
					}
				}
			}
			this.lastScrollX = scrollX;
			return;
		}
		// Scrolled left: rows are copied one cell to the right, and then column scrollX is drawn
		// at buffer x 0.
		if (this.lastScrollX > scrollX) {
			for (int i = this.viewRows; i >= 0; i--) {
				rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
				rowGraphics.drawImage(mapBuffer, 0, -(i << 4), drawMode);
				mapGraphics.drawImage(rowBuffer, this.tileWidth, i << 4, drawMode);
			}
			if (scrollX >= 0 && scrollX < mapCols) {
				for (int row = scrollY; row < scrollY + rows; row++) {
					if (row >= 0 && row < mapRows) {
						int tile = Math.abs(tileIdsA[scrollX][row]);
						int tileY = row - scrollY << 4;
						mapGraphics.setClip(0, tileY, tileWidth, tileHeight);
						if (tile != 0) {
							mapGraphics.drawImage(mapImage, -((tile - 1) % imgTileW << 4),
									tileY - ((tile - 1) / imgTileW << 4), drawMode);
						}
						int overlay;
						if ((overlay = Math.abs(tileIdsB[scrollX][row])) != 0) {
							mapGraphics.drawImage(mapImage, -((overlay - 1) % imgTileW << 4),
									tileY - ((overlay - 1) / imgTileW << 4), drawMode);
						}
					}
				}
			}
			this.lastScrollX = scrollX;
			return;
		}
		// Scrolled down: each row moves up one cell, starting from the top so no row is
		// overwritten before it is copied, and then the new bottom row is drawn.
		if (lastScrollY < scrollY) {
			for (int i = 1; i <= viewRows; i++) {
				rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
				rowGraphics.drawImage(mapBuffer, 0, -i * tileHeight, drawMode);
				mapGraphics.drawImage(rowBuffer, 0, (i - 1) * tileHeight, drawMode);
			}
			if (lastRowIndex >= 0 && lastRowIndex < mapRows) {
				for (int col = scrollX; col < scrollX + cols; col++) {
					if (col >= 0 && col < mapCols) {
						int tile = Math.abs(tileIdsA[col][lastRowIndex]);
						int tileY = lastRowIndex - scrollY << 4;
						mapGraphics.setClip(col - scrollX << 4, tileY, tileWidth, tileHeight);
						if (tile != 0) {
							mapGraphics.drawImage(mapImage, (col - scrollX << 4) - ((tile - 1) % imgTileW << 4),
									tileY - ((tile - 1) / imgTileW << 4), drawMode);
						}
						int overlay;
						if ((overlay = Math.abs(tileIdsB[col][lastRowIndex])) != 0) {
							mapGraphics.drawImage(mapImage, (col - scrollX << 4) - ((overlay - 1) % imgTileW << 4),
									tileY - ((overlay - 1) / imgTileW << 4), drawMode);
						}
					}
				}
			}
			this.lastScrollY = scrollY;
			return;
		}
		// Scrolled up: rows move down one cell, starting from the bottom, and then row scrollY is
		// drawn at buffer y 0.
		if (lastScrollY > scrollY) {
			for (int i = this.viewRows; i >= 0; i--) {
				rowGraphics.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
				rowGraphics.drawImage(mapBuffer, 0, -(i << 4), drawMode);
				mapGraphics.drawImage(rowBuffer, 0, i + 1 << 4, drawMode);
			}
			if (scrollY >= 0 && scrollY < mapRows) {
				for (int col = scrollX; col < scrollX + cols; col++) {
					if (col >= 0 && col < mapCols) {
						int tile = Math.abs(tileIdsA[col][scrollY]);
						mapGraphics.setClip(col - scrollX << 4, 0, tileWidth, tileHeight);
						if (tile != 0) {
							mapGraphics.drawImage(mapImage, (col - scrollX << 4) - ((tile - 1) % imgTileW << 4),
									-((tile - 1) / imgTileW << 4), drawMode);
						}
						int overlay;
						if ((overlay = Math.abs(tileIdsB[col][scrollY])) != 0) {
							mapGraphics.drawImage(mapImage, (col - scrollX << 4) - ((overlay - 1) % imgTileW << 4),
									-((overlay - 1) / imgTileW << 4), drawMode);
						}
					}
				}
			}
			this.lastScrollY = scrollY;
		}
	}

	// Draw a number from a digit strip image; '/' is the eleventh glyph
	private static void drawDigits(final Graphics g, final String numStr, final Image img, final int x, final int y,
			final int digitWidth) {
		// Each character gets a one-glyph clip, and the strip is drawn shifted by -digit *
		// digitWidth so glyph d lands in it. In "12/30", '/' uses glyph 10.
		final int drawMode = 20;
		final int cropHeight = img.getHeight();
		for (int i = 0; i < numStr.length(); i++) {
			int digit;
			if (numStr.charAt(i) == '/') {
				digit = 10;
			} else {
				digit = numStr.charAt(i) - 48;
			}
			g.setClip(x + i * digitWidth, y, digitWidth, cropHeight);
			g.drawImage(img, x + (i - digit) * digitWidth, y, drawMode);
		}
	}

	/**
	 * The text is drawn at the four one-pixel offsets in the outline colour, then once in the fill
	 * colour on top.
	 */
	public static void drawOutlinedText(final Graphics g, final String text, final int x, final int y,
			final int outlineColor, final int fillColor) {
		final int drawMode = 20;
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, drawMode);
		g.drawString(text, x + 1, y, drawMode);
		g.drawString(text, x, y - 1, drawMode);
		g.drawString(text, x, y + 1, drawMode);
		g.setColor(fillColor);
		g.drawString(text, x, y, drawMode);
	}

	// Pause menu box
	private void drawMessageBox(final Graphics g, final int boxX, final int boxY) {
		// The box is sized by the pause menu setup; item 1 gets the sound label unless in platform
		// mode 3, and the selected item is drawn outlined.
		drawFrame(g, panelBackground, boxX, boxY, panelWidth, panelContentHeight);
		g.setClip(boxX, boxY, panelWidth, panelContentHeight);
		for (int i = 0; i < pauseMenuItems.length; i++) {
			g.setColor(16776960);
			String itemText = pauseMenuItems[i];
			if (GameCanvas.platformMode != 3 && i == 1) {
				itemText = new StringBuffer().append(pauseMenuItems[i]).append(soundToggleLabels[soundOn]).toString();
			}
			if (i == menuSelection) {
				drawOutlinedText(g, itemText, boxX + 4, boxY + 5 + i * fontHeight, 16711680, 16776960);
			} else {
				g.drawString(itemText, boxX + 4, boxY + 5 + i * fontHeight, 20);
			}
		}
	}

	/**
	 * Draw a frame box from an image split into 3 x 3 slices (corners, edges).
	 */
	private static void drawFrame(Graphics g, Image image, int x, int y, int w, int h) {
		// Each slice is a third of the image. Each draw clips to the target cell and offsets the
		// image so the matching slice lands in it: the middle of the top row for the top edge, and
		// the bottom row (y + h - 3 * sliceH) for the bottom. With 8-pixel slices and width 60,
		// (60 - 16) / 8 + 1 = 6 top tiles are drawn, and the last one is covered by the corner.
		g.setClip(x, y, w, h);
		g.setColor(6437665);
		g.fillRect(x, y, w, h);

		// The fill comes first, so any area the slices do not cover keeps the plain background
		// colour.
		int sliceW = image.getWidth() / 3;
		int sliceH = image.getHeight() / 3;

		// top and bottom edges
		for (int i = 0; i < (w - sliceW * 2) / sliceW + 1; i++) {
			g.setClip(x + sliceW + sliceW * i, y, sliceW, sliceH);
			g.drawImage(image, x + sliceW + sliceW * i - sliceW, y, 20);
			g.setClip(x + sliceW + sliceW * i, y + h - sliceH, sliceW, sliceH);
			g.drawImage(image, x + sliceW + sliceW * i - sliceW, y + h - sliceH - sliceH * 2, 20);
		}
		// left and right edges
		for (int i = 0; i < (h - sliceH * 2) / sliceH + 1; i++) {
			g.setClip(x, y + sliceH + sliceH * i, sliceW, sliceH);
			g.drawImage(image, x, y + sliceH + sliceH * i - sliceH, 20);
			g.setClip(x + w - sliceW, y + sliceH + sliceH * i, sliceW, sliceH);
			g.drawImage(image, x + w - sliceW - sliceW * 2, y + sliceH + sliceH * i - sliceH, 20);
		}

		// corners
		g.setClip(x, y, sliceW, sliceH);
		g.drawImage(image, x, y, 20);
		g.setClip(x + w - sliceW, y, sliceW, sliceH);
		g.drawImage(image, x + w - sliceW - (sliceW << 1), y, 20);
		g.setClip(x, y + h - sliceH, sliceW, sliceH);
		g.drawImage(image, x, y + h - sliceH - sliceH * 2, 20);
		g.setClip(x + w - sliceW, y + h - sliceH, sliceW, sliceH);
		g.drawImage(image, x + w - sliceW - sliceW * 2, y + h - sliceH - sliceH * 2, 20);
	}

	// Full-screen panel background with border, then the content of the current state
	public final void drawBackground(Graphics g, Image[] bgImages, final int windowX, final int windowY,
			final int windowW, final int windowH) {
		// Always covers the full 240 x 320 window: bgImages[1] tiles the edges and bgImages[0]
		// gives the corners. Afterwards the contents of the current panel state are drawn.
		final int drawMode = 20;
		g.setColor(8474156);
		g.fillRect(windowX, windowY, 240, 320);

		// top and bottom border
		final int edgeW = bgImages[1].getWidth();
		// The top edge uses the first quarter of the edge image and the bottom edge its last
		// quarter, offset by three quarters.
		final int edgeH = bgImages[1].getHeight() / 4;
		for (int col = 0; col < 240 / edgeW; col++) {
			g.setClip(windowX + col * edgeW, windowY, edgeW, edgeH);
			g.drawImage(bgImages[1], windowX + col * edgeW, windowY, drawMode);
			g.setClip(windowX + col * edgeW, windowY + 320 - edgeH, edgeW, edgeH);
			g.drawImage(bgImages[1], windowX + col * edgeW, windowY + 320 - edgeH - edgeH * 3, drawMode);
		}

		// left and right border
		final int sideW = bgImages[1].getWidth() / 2;
		// The side edges use half-size cells of the same image, offset by half a cell.
		final int sideH = bgImages[1].getHeight() / 2;
		for (int row = 0; row < 320 / sideH; row++) {
			g.setClip(windowX, windowY + row * sideH, sideW, sideH);
			g.drawImage(bgImages[1], windowX, windowY + row * sideH - sideH / 2, drawMode);
			g.setClip(windowX + 240 - sideW, windowY + row * sideH, sideW, sideH);
			g.drawImage(bgImages[1], windowX + 240 - sideW - sideW, windowY + row * sideH - sideH / 2, drawMode);
		}

		// corners
		final int cornerW = bgImages[0].getWidth() / 2;
		final int cornerH = bgImages[0].getHeight() / 2;
		g.setClip(windowX, windowY, cornerW, cornerH);
		g.drawImage(bgImages[0], windowX, windowY, drawMode);
		g.setClip(windowX + 240 - cornerW, windowY, cornerW, cornerH);
		g.drawImage(bgImages[0], windowX + 240 - cornerW - cornerW, windowY, drawMode);
		g.setClip(windowX, windowY + 320 - cornerH, cornerW, cornerH);
		g.drawImage(bgImages[0], windowX, windowY + 320 - cornerH - cornerH, drawMode);
		g.setClip(windowX + 240 - cornerW, windowY + 320 - cornerH, cornerW, cornerH);
		g.drawImage(bgImages[0], windowX + 240 - cornerW - cornerW, windowY + 320 - cornerH - cornerH, drawMode);

		final int leftBase = windowX;
		final int topBase = windowY;

		switch (GameCanvas.gameState) {
		case 16: { // character stats
			final int infoLeft = leftBase + 32;
			final int infoTop = topBase;
			g.setClip(0, 0, 240, 320);
			g.drawImage(roleImage, infoLeft + 10,
					infoTop + (320 - roleImage.getHeight()) / 2 - roleNameImage.getHeight() / 2, drawMode);
			g.drawImage(roleNameImage, infoLeft + 14,
					infoTop + (320 + roleImage.getHeight()) / 2 - roleNameImage.getHeight() / 2, drawMode);
			g.drawImage(roleStateImage, infoLeft + 18 + roleImage.getWidth(),
					infoTop + (320 - roleStateImage.getHeight()) / 2, drawMode);

			// digit strip holds 0-9 and '/'
			final int digitWidth = numberImage.getWidth() / 11;
			// Values are drawn in a column 19 pixels apart, in the order of the stat image:
			// maxTimer (the amount the shop spends), level, experience, health/max, attack,
			// defense and energy/max.
			final int valueLeft = infoLeft + 22 + roleImage.getWidth() + 30;
			final int valueTop = infoTop + (320 - roleStateImage.getHeight()) / 2 + 7;

			drawDigits(g, new StringBuffer().append("").append(hero.maxTimer).toString(), numberImage, valueLeft,
					valueTop, digitWidth);
			drawDigits(g, new StringBuffer().append("").append(hero.charLevel).toString(), numberImage, valueLeft,
					valueTop + 19, digitWidth);
			drawDigits(g, new StringBuffer().append("").append(hero.experience).toString(), numberImage, valueLeft,
					valueTop + 38, digitWidth);
			drawDigits(g, new StringBuffer().append("").append(hero.health).append("/").append(hero.maxHealth)
					.toString(), numberImage, valueLeft, valueTop + 57, digitWidth);
			System.out.println(new StringBuffer().append("role.attack===").append(hero.attackDamage).toString());
			drawDigits(g, new StringBuffer().append("").append(hero.attackDamage).toString(), numberImage, valueLeft,
					valueTop + 76, digitWidth);
			drawDigits(g, new StringBuffer().append("").append(hero.defense).toString(), numberImage, valueLeft,
					valueTop + 95, digitWidth);
			drawDigits(g, new StringBuffer().append("").append(hero.armor).append("/").append(hero.maxArmor)
					.toString(), numberImage, valueLeft, valueTop + 114, digitWidth);
			return;
		}
		case 17:
		case 18:
		case 27: { // equipment slots and bag row
			final int offsetX = leftBase + 32;
			// The equipment sprite sheet has 24-pixel cells; item id + 1 in a slot picks cell (id)
			// % columns, (id) / columns.
			int tileCols = equipImage.getWidth() / 24;
			for (int i = 0; i < gridX.length; i++) {
				final int slotX = offsetX + gridX[i];
				final int slotY = topBase + gridY[i];
				// Worn slots 0 to 3 use box image 0 and bag cells 4 to 6 use box image 1.
				int boxIdx = 0;
				if (i >= 4) {
					boxIdx = 1;
				}
				g.setClip(slotX, slotY, boxImages[boxIdx].getWidth(), boxImages[boxIdx].getWidth());
				g.drawImage(boxImages[boxIdx], slotX, slotY, drawMode);
				// blinking cursor
				if (frameCounter / 2 % 2 == 0 && gameState == 17) {
					if (equipCursor < 4 && i == equipCursor) {
						g.drawImage(boxIndexImages[boxIdx], slotX, slotY, drawMode);
					} else if (equipCursor >= 4 && i == 4 + (bagCursor - bagScroll)) {
						g.drawImage(boxIndexImages[boxIdx], slotX, slotY, drawMode);
					}
				}
				// Cells 4 to 6 show the bag window, so bag cell bagScroll + k appears at grid
				// index 4 + k.
				if (i < 4 && equipSlots[i] > 0 || i >= 4 && equipSlotsB[i - 4] > 0) {
					byte itemIndex;
					if (i < 4 && equipSlots[i] > 0) {
						itemIndex = equipSlots[i];
					} else {
						itemIndex = equipSlotsB[i - 4];
					}
					int drawX = slotX + (boxImages[boxIdx].getWidth() - 24) / 2;
					int drawY = slotY + (boxImages[boxIdx].getHeight() - 24) / 2;
					g.setClip(drawX, drawY, 24, 24);
					g.drawImage(equipImage, drawX - 24 * ((itemIndex - 1) % tileCols),
							drawY - 24 * ((itemIndex - 1) / tileCols), drawMode);
				}
			}
			g.setClip(offsetX + textX, topBase + textY, 50, 30);
			drawOutlinedText(g,
					equipTypeNames[equipCursor > equipTypeNames.length - 1 ? equipTypeNames.length - 1 : equipCursor],
					offsetX + textX, topBase + textY, 16711680, 16777215);
			return;
		}
		case 19:
		case 20: { // potion grid
			// The 3 x 3 bag grid is centred horizontally 60 pixels below the top; the cursor
			// blinks every two frames only while browsing (state 19).
			int gridCols = armImage.getWidth() / 24;
			g.setClip(0, 0, 240, 320);
			int boxX = (240 - boxImages[0].getWidth() * 3) / 2;
			for (int i = 0; i < 9; i++) {
				int gx = leftBase + boxX + boxImages[0].getWidth() * (i % 3);
				int gy = topBase + 60 + boxImages[0].getHeight() * (i / 3);
				g.setClip(gx, gy, boxImages[0].getWidth(), boxImages[0].getHeight());
				g.drawImage(boxImages[0], gx, gy, drawMode);
				if (gameState == 19 && potionCursor - potionScrollRow * 3 == i && frameCounter / 2 % 2 == 0) {
					g.drawImage(boxIndexImages[0], gx, gy, drawMode);
				}
				if (potionSlots[i] > 0) {
					int drawX = gx + (boxImages[0].getWidth() - 24) / 2;
					int drawY = gy + (boxImages[0].getHeight() - 24) / 2;
					g.setClip(drawX, drawY, 24, 24);
					g.drawImage(armImage, drawX - 24 * ((potionSlots[i] - 1) % gridCols),
							drawY - 24 * ((potionSlots[i] - 1) / gridCols), drawMode);
				}
			}
			return;
		}
		case 21: { // task text
			g.setClip(0, 0, 240, 320);
			g.setColor(14211288);
			// Lines are spaced fontHeight + 5 apart and the block is centred vertically.
			for (int index = 0; index < messageLines.length; index++) {
				g.drawString(messageLines[index], leftBase + 70,
						topBase + (320 - (fontHeight + 5) * messageLines.length) / 2 + index * (fontHeight + 5), 20);
			}
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 28: { // shop
			// armImage is the consumable sheet in shop 22 and the equipment sheet in shop 23, so
			// one index rule serves both grids.
			int gridCols = armImage.getWidth() / 24;
			int x = leftBase;
			int y = topBase;
			byte tabIndex = 0;
			g.setClip(x, y, 240, 60);
			if (subTab == 22) {
				tabIndex = 0;
			} else if (subTab == 23) {
				tabIndex = 1;
			}
			drawOutlinedText(g, shopNames[tabIndex], x + (240 - font.stringWidth(shopNames[tabIndex])) / 2, y + 10,
					16711680, 16776960);
			// The money value is drawn beside the coin image using 7-pixel digits.
			g.drawImage(moneyImage, x + 15, y + 40, drawMode);
			drawDigits(g, new StringBuffer().append("").append(hero.maxTimer).toString(), numberImage,
					x + 15 + moneyImage.getWidth() + 5, y + 42, 7);
			final int tw = boxImages[0].getWidth();
			final int th = boxImages[0].getHeight();
			// The left grid at x + 10 shows the player's own window (potionSlots or equipSlotsB);
			// the right grid at x + 100 shows the goods in armSlots. Each is 2 columns by 3 rows.
			for (int i = 0; i < 6; i++) {
				int gx = x + 10 + i % 2 * tw;
				int gy = y + 60 + i / 2 * th;
				g.setClip(gx, gy, tw, th);
				g.drawImage(boxImages[0], gx, gy, drawMode);
				if ((gameState == 22 || gameState == 23) && subMode == 0 && gridCursorA - (gridRowA << 1) == i
						&& frameCounter / 2 % 2 == 0) {
					g.drawImage(boxIndexImages[0], gx, gy, drawMode);
				}
				if (subTab == 22) {
					tabIndex = potionSlots[i];
				} else if (subTab == 23) {
					tabIndex = equipSlotsB[i];
				}
				if (tabIndex > 0) {
					int drawX = gx + (tw - 24) / 2;
					int drawY = gy + (th - 24) / 2;
					g.setClip(drawX, drawY, 24, 24);
					g.drawImage(armImage, drawX - 24 * ((tabIndex - 1) % gridCols),
							drawY - 24 * ((tabIndex - 1) / gridCols), drawMode);
				}
			}
			for (int i = 0; i < 6; i++) {
				int gx = x + 100 + i % 2 * tw;
				int gy = y + 60 + i / 2 * th;
				g.setClip(gx, gy, tw, th);
				g.drawImage(boxImages[0], gx, gy, drawMode);
				if ((gameState == 22 || gameState == 23) && subMode == 1 && gridCursorB - (gridRowB << 1) == i
						&& frameCounter / 2 % 2 == 0) {
					g.drawImage(boxIndexImages[0], gx, gy, drawMode);
				}
				if (armSlots[i] > 0) {
					int drawX = gx + (tw - 24) / 2;
					int drawY = gy + (th - 24) / 2;
					g.setClip(drawX, drawY, 24, 24);
					g.drawImage(armImage, drawX - 24 * ((armSlots[i] - 1) % gridCols),
							drawY - 24 * ((armSlots[i] - 1) / gridCols), drawMode);
				}
			}
			return;
		}
		default:
			break;
		}
	}

	/**
	 * The help screen (state 3) scrolls the text up 2 pixels per paint until its bottom fits in
	 * 320 pixels. Panels instead scroll by scrollSpeed every other frame inside the area below a
	 * 26-pixel header. The colour in effect on entry is restored at the end.
	 */
	private void drawScrollText(Graphics g, String[] lines, final int boxX, final int boxY, final int boxWidth,
			final int boxHeight) {
		drawFrame(g, panelBackground, boxX, boxY, boxWidth, boxHeight);
		int fontColor = g.getColor(); // save color
		g.setColor(14211288);
		if (gameState == 3) {
			g.setClip(boxX, boxY + 5, boxWidth, boxHeight - 10);
			// scroll up until the whole text has been shown
			if (10 + fontHeight * lines.length > 320 - scrollOffset) {
				// The step is undone when it would move past the point where the text's bottom
				// fits, so scrolling stops exactly there.
				scrollOffset -= 2;
				if (10 + fontHeight * lines.length <= 320 - scrollOffset) {
					scrollOffset += 2;
				}
			}
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], boxX + 4, boxY + scrollOffset + 5 + i * fontHeight, 20);
			}
		} else {
			// Panel text starts at the bottom of the header area and rises. Text shorter than the
			// area stops once its first line reaches the top: with an area of 60 pixels, offset
			// -60 is kept and -64 is undone.
			g.setClip(boxX + 2, boxY + 26, boxWidth - 4, panelHeight - 26);
			// move every other frame, stopping at the end of the text
			if (frameCounter % 2 == 0) {
				scrollOffset += scrollSpeed;
				if (messageLines.length * fontHeight <= panelHeight - 26) {
					if (scrollOffset < -(panelHeight - 26)) {
						scrollOffset -= scrollSpeed;
					}
				} else if (scrollOffset < -messageLines.length * fontHeight) {
					scrollOffset -= scrollSpeed;
				}
			}
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], boxX + 5, boxY + panelHeight + scrollOffset + i * fontHeight, 20);
			}
		}
		// Detail states reserve a 24 x 24 icon square in the top-left corner.
		if (gameState == 18 || gameState == 20 || gameState == 24 || gameState == 25) {
			g.setClip(boxX + 2, boxY + 2, 26, 26);
			g.setColor(16776960);
			g.fillRect(boxX + 2, boxY + 2, 24, 24);
			g.setColor(255);
			g.drawRect(boxX + 2, boxY + 2, 24, 24);
		}
		int itemIndex = 0;
		switch (gameState) {
		case 18: {
			int tileSets = equipImage.getWidth() / 24;
			int equipIndex;
			if (equipCursor < 4) {
				equipIndex = equipSlots[equipCursor] - 1;
			} else {
				equipIndex = equipSlotsB[bagCursor - bagScroll] - 1;
			}
			g.drawImage(equipImage, boxX + 2 - equipIndex % tileSets * 24, boxY + 2 - equipIndex / tileSets * 24, 20);
			g.setClip(boxX, boxY, boxWidth, boxHeight);
			g.setColor(65280);
			g.drawString(itemInfo[equipIndex][1], boxX + 2 + 24 + 10, boxY + 2, 20);
			String[] selectOptions = unequipOptions;
			if (equipCursor >= 4) {
				selectOptions = useOptions;
			}
			// Option 0 sits at the left edge and option 1 at the right edge. The highlighted one
			// changes colour and shifts one pixel every two frames.
			for (int i = 0; i < selectOptions.length; i++) {
				g.setColor(16776960);
				int idx = 0;
				if (actionCursor == i) {
					g.setColor(16711680);
					idx = frameCounter / 2 % 2;
				}
				g.drawString(selectOptions[i], boxX + 5 + i * (boxWidth - font.stringWidth(selectOptions[i]) - 5) + idx,
						boxY + boxHeight - fontHeight - 4, 20);
			}
			break;
		}
		case 20: {
			int tileSets = armImage.getWidth() / 24;
			int potionIndex = potionSlots[potionCursor - potionScrollRow * 3] - 1;
			g.drawImage(armImage, boxX + 2 - potionIndex % tileSets * 24, boxY + 2 - potionIndex / tileSets * 24, 20);
			g.setClip(boxX, boxY, boxWidth, boxHeight);
			g.setColor(65280);
			g.drawString(potionInfo[potionIndex][0], boxX + 2 + 24 + 10, boxY + 2, 20);
			for (int i = 0; i < useOptions.length; i++) {
				g.setColor(16776960);
				int idx = 0;
				if (actionCursor == i) {
					g.setColor(16711680);
					idx = frameCounter / 2 % 2;
				}
				g.drawString(useOptions[i], boxX + 5 + i * (boxWidth - font.stringWidth(useOptions[i]) - 5) + idx,
						boxY + boxHeight - fontHeight - 4, 20);
			}
			break;
		}
		case 24:
		case 25: {
			// In state 24 the icon and name come from the player's left-grid cell and in state 25
			// from the shop's right-grid cell; subTab picks the consumable or equipment tables.
			int tileSets = armImage.getWidth() / 24;
			if (gameState == 24) {
				if (subTab == 22) {
					itemIndex = potionSlots[gridCursorA - (gridRowA << 1)] - 1;
				} else if (subTab == 23) {
					itemIndex = equipSlotsB[gridCursorA - (gridRowA << 1)] - 1;
				}
			} else if (gameState == 25) {
				itemIndex = armSlots[gridCursorB - (gridRowB << 1)] - 1;
			}
			g.drawImage(armImage, boxX + 2 - itemIndex % tileSets * 24, boxY + 2 - itemIndex / tileSets * 24, 20);
			g.setClip(boxX, boxY, boxWidth, boxHeight);
			g.setColor(65280);
			String desc = "";
			if (subTab == 22) {
				desc = potionInfo[itemIndex][0];
			} else if (subTab == 23) {
				desc = itemInfo[itemIndex][1];
			}
			g.drawString(desc, boxX + 2 + 24 + 10, boxY + 2, 20);
			String[] selectOption = sellOptions;
			if (gameState == 25) {
				selectOption = buyOptions;
			}
			for (int i = 0; i < selectOption.length; i++) {
				g.setColor(16776960);
				int idx = 0;
				if (actionCursor == i) {
					g.setColor(16711680);
					idx = frameCounter / 2 % 2;
				}
				g.drawString(selectOption[i], boxX + 5 + i * (boxWidth - font.stringWidth(selectOption[i]) - 5) + idx,
						boxY + boxHeight - fontHeight - 4, 20);
			}
			break;
		}
		default:
			break;
		}
		g.setColor(fontColor); // restore color
	}

	/**
	 * Draws the current state and, as a side effect in some states, moves the state machine: the
	 * splash steps, menu loading, return to the menu after defeat or completion, and saving.
	 * frameReady is set at the end, so the game thread learns the frame is done.
	 */
	protected final void paint(final Graphics g) {
		final int drawMode = 20;

		g.setFont(font);
		switch (gameState) {
		case -7: { // about screen with scrolling credits
			tickCounter++;
			g.setFont(font);
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawRect(1, 1, 237, 317);
			// Credits move 10 pixels every sixth paint, only when they are taller than the screen,
			// and jump back to the bottom once they have scrolled off the top.
			if (creditLines != null && tickCounter > 5 && creditLines.length * lineHeight > 310 - lineHeight) {
				tickCounter = 0;
				creditScroll -= 10;
				if (creditScroll + creditLines.length * lineHeight < 10) {
					creditScroll = 310 - lineHeight - lineHeight;
				}
			}
			g.setColor(16777215);
			if (creditLines != null) {
				for (int i = 0; i < creditLines.length; i++) {
					int currY;
					// Lines above the top are skipped and drawing stops at the first line below
					// the bottom margin.
					if ((currY = creditScroll + lineHeight * i + 10) + lineHeight >= 0) {
						if (currY > 310 - lineHeight) {
							break;
						}
						g.drawString(creditLines[i], 240 - g.getFont().stringWidth(creditLines[i]) >> 1, currY, 0);
					}
				}
			}
			g.setColor(16777215);
			g.setFont(font);
			if (footerRight != null && !footerRight.equals("")) {
				g.drawString(footerRight, 238 - font.stringWidth(footerRight), 318 - lineHeight, 0);
			}
			if (footerLeft != null && !footerLeft.equals("")) {
				g.drawString(footerLeft, 2, 318 - lineHeight, 0);
			}
			break;
		}
		case -6:
			MenuScreen.drawConfirm(g);
			break;
		case -5:
			MenuScreen.drawExitScreen(g);
			break;
		case -4:
			MenuScreen.drawConfirm(g);
			break;
		case -3:
			// These screens report completion through their return value, and paint advances the
			// state: sound prompt to splash, splash to -1, and -1 to loadMenu.
			if (MenuScreen.drawSoundPrompt(g)) {
				gameState = -2;
			}
			break;
		case -2:
			if (MenuScreen.drawSplash(g)) {
				gameState = -1;
			}
			break;
		case -1:
			loadMenu();
			break;
		case 2:
		case 4: {
			// The first frames alternate white and a light colour as an opening flash, then the
			// background stays black.
			int color;
			// flash at the start
			if (frameCounter <= 4 && frameCounter % 2 == 0) {
				color = 16777215;
			} else if (frameCounter <= 6) {
				color = 14056447;
			} else {
				color = 0;
			}
			g.setColor(color);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(menuBackground, 120, 160, 3);
			if (gameState == 2 && frameCounter / 3 % 2 == 0) {
				drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u5f00\u59cb",
						(240 - font.stringWidth("\u6309\u4efb\u610f\u952e\u5f00\u59cb")) / 2, 295, 16711680, 16776960);
			}
			if (gameState == 4) {
				String menuText = mainMenuItems[menuSelection];
				String itemText = new StringBuffer().append(menuText).append(soundToggleLabels[soundOn]).toString();
				if (menuSelection == 1 && !hasSave) {
					itemText = noRecordText;
				}
				// The selector images are placed around the width of item 0, so every item is
				// centred as if it were that wide.
				int textWidth = font.stringWidth(mainMenuItems[0]);
				int textImageX = (240 - textWidth) / 2 - 21 - 5;
				g.setClip(textImageX + frameCounter % 2, 293, 21, 16);
				g.drawImage(menuButtons[0], textImageX + frameCounter % 2, 276 - 16 * (frameCounter % 4) + 17,
						drawMode);
				g.setClip(textImageX + 26 + textWidth + 5 + (frameCounter + 1) % 2, 293, 21, 16);
				g.drawImage(menuButtons[1], textImageX + 26 + textWidth + 5 + (frameCounter + 1) % 2,
						276 - 16 * (frameCounter % 4) + 17, drawMode);
				g.setClip(textImageX + 26, 295, textWidth, 25);
				if (menuSelection == 2) {
					drawOutlinedText(g, itemText, textImageX + 26, 295, 16776960, 16711680);
					break;
				}
				drawOutlinedText(g, itemText, textImageX + 26, 295, 16711680, 16776960);
			}
			break;
		}
		case 3:
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			drawScrollText(g, messageLines, 0, 0, 240, 320);
			break;
		case 6:
		case 8:
		case 11:
		case 13:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30: {
			// The map and actors are skipped in detail and message states, where a panel covers
			// the screen, except while the equipment, bag or task panel is still sliding
			// (direction != 0).
			if (gameState != 18 && gameState != 20 && gameState != 24 && gameState != 25 && gameState != 26
					&& gameState != 27 && gameState != 28 || gameState == 17 && equipPanel.direction != 0
					|| gameState == 19 && armPanel.direction != 0 || gameState == 21 && taskPanel.direction != 0) {
				drawMap();
				// Adds back the part of the offset below one cell: x = -37 gives scroll cell 2,
				// and the buffer is drawn at -37 + 32 = -5.
				final int camX = x + (-x >> 4 << 4);
				final int camY = y + (-y >> 4 << 4);
				g.setClip(0, 0, 240, 320);
				g.drawImage(mapBuffer, camX, camY, drawMode);
				// draw visible actors sorted by their bottom edge
				final int[] idList = new int[actorCount];
				// Visible actors are ordered by bottom edge with a simple exchange sort, so those
				// lower on screen are drawn later and overlap the ones behind.
				final int[] yList = new int[actorCount];
				int count = 0;
				for (int i = 0; i < yList.length; i++) {
					if (isOnScreen(actors[i])) {
						yList[count] = actors[i].posY + actors[i].frameHeight;
						idList[count] = i;
						count++;
					}
				}
				for (int i = 0; i < count; i++) {
					for (int j = i + 1; j < count; j++) {
						if (yList[i] > yList[j]) {
							int tempY = yList[i];
							yList[i] = yList[j];
							yList[j] = tempY;
							int tempId = idList[i];
							idList[i] = idList[j];
							idList[j] = tempId;
						}
					}
				}
				for (int i = 0; i < count; i++) {
					actors[idList[i]].render(g, x, y);
				}
			}
			g.setClip(0, 0, 240, 320);
			g.setColor(16711680);
			for (int i = 0; i < effectCount; i++) {
				if (effects[i] != null) {
					effects[i].paint(g, x, y);
				}
			}
			if (gameState == 11) {
				drawMessageBox(g, (240 - panelWidth) / 2, (320 - panelContentHeight) / 2);
			} else if (gameState == 13 || gameState == 30) {
				// After 20 frames, about 1.3 seconds, the bags are cleared and the world is torn
				// down fully before returning to the menu.
				if (frameCounter >= 20) {
					// back to the main menu after the message
					equipSlots = new byte[4];
					bagSlots = new byte[36];
					bagSlotsB = new byte[36];
					resetWorld(true);
					loadMenu();
					break;
				}
				drawFrame(g, panelBackground, (240 - panelWidth) / 2, (320 - panelContentHeight) / 2, panelWidth,
						panelContentHeight);
				g.setColor(14211288);
				g.setClip((240 - panelWidth) / 2, (320 - panelContentHeight) / 2, panelWidth, panelContentHeight);
				String glyph;
				if (gameState == 13) {
					glyph = "\u6218\u6597\u5931\u8d25";
				} else {
					glyph = "\u4efb\u52a1\u5b8c\u6210\uff01";
				}
				g.drawString(glyph, (240 - panelWidth) / 2 + 2, (320 - panelContentHeight) / 2 + 2, drawMode);
			}
			// HUD bars
			g.setClip(2, 2, hpBars[0].getWidth(), hpBars[0].getHeight());
			// The fill widths scale with current over maximum: health 50 of 100 on a 60-pixel bar
			// shows 30 pixels. maxHealth and maxArmor must not be 0 here.
			g.drawImage(hpBars[0], 2, 2, drawMode);
			final int hpW = hpBars[1].getWidth();
			final int hpH = hpBars[1].getHeight();
			g.setClip(43, 28, hero.health * hpW / hero.maxHealth, hpH);
			g.drawImage(hpBars[1], 43, 28, drawMode);
			final int arW = hpBars[2].getWidth();
			final int arH = hpBars[2].getHeight();
			g.setClip(41, 33, hero.armor * arW / hero.maxArmor, arH);
			g.drawImage(hpBars[2], 41, 33, drawMode);
			switch (gameState) {
			case 8:
				// Pressing the hero's dialog activates the NPC's, and closing the NPC's dialog
				// closes both.
				this.dialogA.step();
				this.dialogA.paint(g);
				this.dialogB.step();
				this.dialogB.paint(g);
				if (this.dialogA.buttonPressed) {
					this.dialogB.activate();
				}
				if (this.dialogB.closed) {
					this.dialogA.closed = true;
				}
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				// Every open panel steps and paints in this fixed order, so later ones draw on
				// top.
				if (this.mainPanel != null) {
					this.mainPanel.step();
					this.mainPanel.paint(g);
				}
				if (this.rolePanel != null) {
					this.rolePanel.step();
					this.rolePanel.paint(g);
				}
				if (this.equipPanel != null) {
					this.equipPanel.step();
					this.equipPanel.paint(g);
				}
				if (this.armPanel != null) {
					this.armPanel.step();
					this.armPanel.paint(g);
				}
				if (this.taskPanel != null) {
					this.taskPanel.step();
					this.taskPanel.paint(g);
				}
				if (this.tradePanel != null) {
					this.tradePanel.step();
					this.tradePanel.paint(g);
				}
				if (gameState == 18 || gameState == 20 || gameState == 24 || gameState == 25) {
					drawScrollText(g, messageLines, (240 - panelWidth) / 2, (320 - panelContentHeight) / 2, panelWidth,
							panelContentHeight);
				}
				if (gameState != 26 && gameState != 27 && gameState != 28 && gameState != 29) {
					break;
				}
				int boxX = (240 - panelWidth) / 2;
				int boxY = (320 - panelContentHeight) / 2;
				drawFrame(g, panelBackground, boxX, boxY, panelWidth, panelContentHeight);
				g.setColor(14211288);
				g.setClip(boxX + 4, boxY + 4, panelWidth, panelContentHeight);
				// States 26 to 28 read the last key here: the right soft key saves the role and
				// returns to the previous state.
				if (gameState == 26) {
					g.drawString("\u91d1\u94b1\u4e0d\u591f\uff01", boxX + 4, boxY + 4, 20);
					switch (keyToAction(keyCode)) {
					case -7:
						saveRole();
						gameState = previousState;
						break;
					default:
						break;
					}
					break;
				}
				if (gameState == 27) {
					g.drawString("\u7b49\u7ea7\u4e0d\u591f\uff01", boxX + 4, boxY + 4, 20);
					switch (keyToAction(keyCode)) {
					case -7:
						saveRole();
						gameState = previousState;
						break;
					default:
						break;
					}
					break;
				}
				if (gameState == 28) {
					g.drawString("\u7bb1\u5b50\u5df2\u6ee1\uff01", boxX + 4, boxY + 4, 20);
					switch (keyToAction(keyCode)) {
					case -7:
						saveRole();
						gameState = previousState;
						break;
					default:
						break;
					}
					break;
				}
				// Saving runs inside paint, after the message has been drawn, and then play
				// resumes.
				if (gameState == 29) {
					g.setClip(0, 0, 240, 320);
					g.drawString("\u6b63\u5728\u4fdd\u5b58\u8d44\u6599...", boxX + 4, boxY + 4, 20);
					saveRole();
					gameState = 6;
				}
				break;
			default:
				break;
			}
			break;
		}
		case 9: { // loading bar
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			// The filled bar is clipped to 13 pixels per loadStep over the empty bar.
			int barX = 240 - loadingImages[0].getWidth() >> 1;
			g.setClip(barX, 270, loadingImages[0].getWidth(), loadingImages[0].getHeight());
			g.drawImage(loadingImages[0], barX, 270, drawMode);
			g.setClip(barX, 270, 13 * loadStep, loadingImages[0].getHeight());
			g.drawImage(loadingImages[1], barX, 270, drawMode);
			g.setClip(60, 240, 100, 30);
			g.setColor(65280);
			g.drawString("\u8f7d\u5165\u4e2d...", 60, 250, drawMode);
			break;
		}
		default:
			break;
		}
		frameReady = 1;
	}

	// Move the hero and handle portals
	private void moveHero(final int direction) {
		// The hero's tile is taken from the centre of its hitbox: row * mapCols + col, the form
		// stored in portalTiles. When the tile is a portal the hero has just stepped onto, the
		// next map loads with its target cell and facing taken from index mapIndex * 2 + list.
		// From town, list A (index 0) gives cell 8,2, facing 2 and map 1.
		hero.setAimDirection(direction);
		this.targetActorId = -1;
		final int currentTile = (hero.posY + hero.hitY + hero.hitH / 2) / this.tileHeight * this.mapCols
				+ (hero.posX + hero.hitX + hero.hitW / 2) / this.tileWidth;
		boolean isPortal = false;
		int portalIndex = -1;
		// The inner break only leaves the inner loop, so a match in a later list replaces an
		// earlier one.
		for (int i = 0; i < this.portalTiles.length; i++) {
			for (int j = 0; j < this.portalTiles[i].length; j++) {
				if (currentTile == this.portalTiles[i][j]) {
					isPortal = true;
					portalIndex = i;
					break;
				}
			}
		}
		// entering a portal tile changes the map
		if (isPortal && this.lastMoveKey != currentTile) {
			// The target cell and facing are read before mapIndex changes, because both tables are
			// indexed by the current map.
			this.heroStartPos = new int[2];
			this.heroStartPos[0] = this.portalTargets[(mapIndex << 1) + portalIndex][0];
			this.heroStartPos[1] = this.portalTargets[(mapIndex << 1) + portalIndex][1];
			this.entryDir = this.portalDirs[(mapIndex << 1) + portalIndex];
			this.mapIndex = this.nextMapTable[mapIndex][portalIndex];
			this.resetWorld(false);
			this.loadLevel(false);
			return;
		}

		this.lastMoveKey = currentTile;
		// With no portal, the hero steps only if canMove finds room along its facing, and
		// moveCamera then decides whether the view scrolls or the hero moves on screen.
		if (this.canMove(hero)) {
			this.moveCamera(direction);
		}
	}

	// Returns true if the actor can move one step in its facing direction; sets blockedByTile / blockedByActor
	public final boolean canMove(final Creature actor) {
		// Projects the actor's hitbox one speed step along its facing (1 up, 2 down, 3 left, 4
		// right). The frame must stay inside the map, the nine corner, edge-middle and centre
		// points must all be on walkable cells, and no nearby actor may contain five of those
		// points. It returns false on the first failure and sets blockedByTile or blockedByActor
		// for monsters.
		this.blockedByTile = false;
		this.blockedByActor = false;
		int hitX = actor.posX + actor.hitX;
		int hitY = actor.posY + actor.hitY;

		int testX = actor.posX;
		int testY = actor.posY;
		switch (actor.facing) {
		case 1:
			hitY -= actor.speed;
			testY -= actor.speed;
			break;
		case 2:
			hitY += actor.speed;
			testY += actor.speed;
			break;
		case 3:
			hitX -= actor.speed;
			testX -= actor.speed;
			break;
		case 4:
			hitX += actor.speed;
			testX += actor.speed;
			break;
		default:
			break;
		}

		if (testX >= 0 && testY >= 0 && testX + actor.frameWidth < this.mapCols * this.tileWidth
				&& testY + actor.frameHeight < this.mapRows * this.tileHeight) {
			if (!isWalkable((hitX + actor.hitW / 2) / this.tileWidth, hitY / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable((hitX + actor.hitW / 2) / this.tileWidth, (hitY + actor.hitH) / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable(hitX / this.tileWidth, (hitY + actor.hitH / 2) / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable((hitX + actor.hitW) / this.tileWidth, (hitY + actor.hitH / 2) / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable(hitX / this.tileWidth, hitY / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable((hitX + actor.hitW) / this.tileWidth, hitY / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable((hitX + actor.hitW) / this.tileWidth, (hitY + actor.hitH) / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable(hitX / this.tileWidth, (hitY + actor.hitH) / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			if (!isWalkable((hitX + actor.hitW / 2) / this.tileWidth, (hitY + actor.hitH / 2) / this.tileHeight)) {
				this.blockedByTile = true;
				return false;
			}
			boolean canWalk = true;
			for (int i = 0; i < actorCount; i++) {
				if (isOnScreen(actors[i])) {
					// Only actors less than two cells away on both axes are tested, which keeps
					// the check local.
					final int dx = Math.abs(actors[i].posX - actor.posX) / this.tileWidth;
					final int dy = Math.abs(actors[i].posY - actor.posY) / this.tileHeight;
					// Only actors within two cells are tested. The id field names the actor, so
					// comparing it skips the mover.
					if (actors[i].id != actor.id && dx < 2 && dy < 2) {
						if (actors[i].inAttackRect(hitX, hitY)) {
							canWalk = false;
						} else if (actors[i].inAttackRect(hitX + actor.hitW, hitY)) {
							canWalk = false;
						} else if (actors[i].inAttackRect(hitX, hitY + actor.hitH)) {
							canWalk = false;
						} else if (actors[i].inAttackRect(hitX + actor.hitW, hitY + actor.hitH)) {
							canWalk = false;
						} else if (actors[i].inAttackRect(hitX + actor.hitW / 2, hitY + actor.hitH / 2)) {
							canWalk = false;
						}
						if (!canWalk) {
							// A power-1 mover (the hero is created with power 1) records the
							// living actor it bumped as the fire key's target. Other movers count
							// as blocked by an actor only when the blocker is in slot 0, the
							// hero's slot.
							if (actor.power == 1 && actors[i].health > 0) {
								this.targetActorId = actors[i].id;
							} else if (actor.power != 1 && i == 0 && actor.health > 0) {
								this.blockedByActor = true;
								this.targetActorId = actor.id;
							}
							return false;
						}
					}
				}
			}
			return true;
		}
		// Leaving the map bounds clears the fire target for the actor with id 0.
		if (actor.id == 0) {
			this.targetActorId = -1;
		}
		return false;
	}

	// Basic tile walkability check
	private boolean isWalkable(final int col, final int row) {
		// Cells outside the map never count as walkable, so the map edge acts as a wall.
		if (col >= 0 && col < mapCols && row >= 0 && row < mapRows && tileIdsA[col][row] > 0
				&& tileIdsB[col][row] >= 0) {
			return true;
		}
		return false;
	}

	// On-screen test for an actor
	private boolean isOnScreen(final Creature actor) {
		// True when the frame overlaps the 240 x 320 view at the camera position; null or dead
		// actors are never on screen.
		if (actor != null && !actor.dead) {
			if (actor.posX + actor.frameWidth > Math.abs(x) && actor.posY + actor.frameHeight > Math.abs(y)
					&& actor.posX < Math.abs(x) + 240 && actor.posY < Math.abs(y) + 320) {
				return true;
			}
			return false;
		}
		return false;
	}

	// Lookup actor by its id
	private static Creature findActorById(final int id) {
		// Returns null for a negative id or one not in use, and the first match otherwise.
		if (id < 0)
			return null;
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].id == id) {
				return actors[i];
			}
		}
		return null;
	}

	// Scroll the camera while the hero is near the screen centre, otherwise move the hero on screen
	private void moveCamera(final int moveDir) {
		// The direction codes here are 1 to scroll the view down, 2 up, 3 right, 4 left. The view
		// scrolls only when the hero is at or past the screen centre (120, 160) in that direction
		// and the camera can still move. The camera stays between 240 minus the map width and 0: a
		// 640-pixel map gives -400 to 0. Otherwise the hero moves on screen within 240 x 320.
		final int heroCenterX = hero.offX + hero.frameWidth / 2;
		final int heroCenterY = hero.offY + hero.frameHeight / 2;
		final boolean scrollCamera = moveDir == 3 ? heroCenterX >= 120
				: moveDir == 4 ? heroCenterX <= 120
						: moveDir == 1 ? heroCenterY >= 160 : moveDir != 2 || heroCenterY <= 160;
		if (scrollCamera) {
			final int spd = hero.speed;
			boolean scrolled;
			switch (moveDir) {
			case 1:
				// Written this way, the test means y > 320 - mapHeight: the view stops when the
				// map's bottom edge reaches the screen bottom.
				if (y - spd > 320 - this.mapRows * this.tileHeight - spd) {
					y -= spd;
					scrolled = true;
					break;
				}
				scrolled = false;
				break;
			case 2:
				if (y < 0) {
					y += spd;
					scrolled = true;
					break;
				}
				scrolled = false;
				break;
			case 3:
				if (x - spd > 240 - this.mapCols * this.tileWidth - spd) {
					x -= spd;
					scrolled = true;
					break;
				}
				scrolled = false;
				break;
			case 4:
				if (x < 0) {
					x += spd;
					scrolled = true;
					break;
				}
				scrolled = false;
				break;
			default:
				scrolled = true;
				break;
			}
			// When the camera moved, the hero only animates in place; when it could not, for
			// example at a map edge, the hero moves on screen instead.
			if (scrolled) {
				hero.step(moveDir);
				return;
			}
			hero.move(moveDir, 0, 0, 240, 320);
			return;
		}
		hero.move(moveDir, 0, 0, 240, 320);
	}

	// Place hero when entering map at tile coordinate (hx, hy)
	private void placeHero(final int hx, final int hy) {
		// Starts from the top-left with the camera at 0. It replays walking right and then down in
		// speed-sized steps, so the camera and the hero's screen position end in the same split
		// that real walking would give. Cell 16 with 16-pixel tiles and speed 4 takes 64 steps
		// right.
		this.y = 0;
		this.x = 0;
		hero.init();
		for (int i = 0; i < hx * this.tileWidth; i += hero.speed) {
			this.moveCamera(3);
		}
		for (int i = 0; i < hy * this.tileHeight; i += hero.speed) {
			this.moveCamera(1);
		}
	}

	// Release the level: actors, effects, images and caches. If full, the hero too.
	private void resetWorld(final boolean full) {
		// Empties the actor and effect arrays and nulls the images, caches, tile layers and
		// buffers of the level. The next enterMap then rebuilds buffers for the new map's sizes;
		// with full, the hero goes too, so loadLevel creates a new one.
		if (full) {
			hero = null;
		}
		for (int i = 0; i < actorCount; i++) {
			actors[i] = null;
		}
		for (int i = 0; i < effectCount; i++) {
			effects[i] = null;
		}
		actorCount = 0;
		effectCount = 0;
		// The actors are gone, so the id of the one the hero last touched names nobody.
		targetActorId = -1;
		this.mapImage = null;
		hpBars = null;
		this.mapBuffer = null;
		this.rowBuffer = null;
		diaHeadImage = null;
		roleImage = null;
		roleStateImage = null;
		diaFrames = null;
		mapMonsterImages = null;
		daoImage = null;
		clearImageCache();
		animCacheKeys = null;
		animCache = null;
		System.gc();
		// The animation cache is rebuilt empty with its fixed capacity, after the old arrays are
		// released for collection.
		animCacheKeys = new String[animCacheMax];
		animCache = new Image[animCacheMax][];
		animCacheCount = 0;
		this.tileIdsB = null;
		this.tileIdsA = null;
		commonPack = null;
		System.gc();
	}

	/**
	 * Ids rise per level from the counter enterMap resets. The tile position becomes pixels by
	 * multiplying by the tile size, so enterMap must have read the tile size first.
	 */
	private Creature spawnActor(int type, int direction, int tx, int ty) {
		actorIdCounter++;
		Creature actor = new Creature(type, actorIdCounter);
		actor.setDirection(direction);
		actor.posX = tx * tileWidth;
		actor.posY = ty * tileHeight;
		actors[actorCount] = actor;
		actorCount++;
		return actor;
	}

	/**
	 * Big-endian: bytes 0, 0, 1, 0x2C give 300.
	 */
	public static int readInt32(byte[] dc) {
		return dc[0] << 24 | dc[1] << 16 | dc[2] << 8 | dc[3] & 0xff;
	}

	// Resolve an attack of the creature; non-hero attackers only hit the hero
	private void attackFrom(final Creature creature) {
		// Only the hero and monsters (types below 10) attack, and only in state 1. Targets must
		// overlap the attacker on the axis across its facing and contain a point on its front
		// edge. Damage is attack minus the target's defense, or a random 10 to 19 when that is
		// negative: attack 30 against defense 45 deals 10 to 19. NPCs (type 10 and up) are never
		// damaged, and the first hit ends the call.
		if (creature.type < 10 && !creature.dead) {
			if (creature.state == 1) {
				int f1HitY = creature.posY + creature.hitY;
				for (int i = 0; i < actorCount; i++) {
					if (actors[i] != creature && isOnScreen(actors[i])) {
						boolean hitFlag = false;
						byte dir;
						switch (dir = creature.facing) {
						case 1:
						case 2: {
							int f2HitX = actors[i].posX + actors[i].hitX;
							if (!creature.inAttackX(f2HitX) && !creature.inAttackX(f2HitX + actors[i].hitW)
									&& !actors[i].inAttackX(0) && !actors[i].inAttackX(0 + creature.hitW)) {
								break;
							}
							if (dir == 1) {
								if (!actors[i].containsPoint(creature.posX, creature.posY)
										&& !actors[i].containsPoint(creature.posX + creature.frameWidth, creature.posY)
										&& !actors[i].containsPoint(creature.posX + creature.frameWidth / 2, creature.posY)
										&& !actors[i].containsPoint(creature.posX + creature.frameWidth / 2,
												creature.posY + creature.frameHeight / 3)
										|| actors[i].type >= 10) {
									break;
								}
								int damage;
								if ((damage = creature.attackDamage - actors[i].defense) < 0) {
									damage = (random.nextInt() >>> 1) % 10 + 10;
								}
								actors[i].health -= damage;
								hitFlag = true;
								break;
							}
							if (!actors[i].containsPoint(creature.posX, creature.posY + creature.frameHeight)
									&& !actors[i].containsPoint(creature.posX + creature.frameWidth,
											creature.posY + creature.frameHeight)
									&& !actors[i].containsPoint(creature.posX + creature.frameWidth / 2,
											creature.posY + creature.frameHeight)
									&& !actors[i].containsPoint(creature.posX + creature.frameWidth / 2,
											creature.posY + (creature.frameHeight << 1) / 3)
									|| actors[i].type >= 10) {
								break;
							}
							int damage;
							if ((damage = creature.attackDamage - actors[i].defense) < 0) {
								damage = (random.nextInt() >>> 1) % 10 + 10;
							}
							actors[i].health -= damage;
							hitFlag = true;
							break;
						}
						case 3:
						case 4: {
							int f2HitY = actors[i].posY + actors[i].hitY;
							if (!creature.inAttackY(f2HitY) && !creature.inAttackY(f2HitY + actors[i].hitH)
									&& !actors[i].inAttackY(f1HitY) && !actors[i].inAttackY(f1HitY + creature.hitH)) {
								break;
							}
							if (dir == 3) {
								if (!actors[i].containsPoint(creature.posX, creature.posY)
										&& !actors[i].containsPoint(creature.posX, creature.posY + creature.frameHeight / 2)
										&& !actors[i].containsPoint(creature.posX, creature.posY + creature.frameHeight)
										|| actors[i].type >= 10) {
									break;
								}
								int damage;
								if ((damage = creature.attackDamage - actors[i].defense) < 0) {
									damage = (random.nextInt() >>> 1) % 10 + 10;
								}
								actors[i].health -= damage;
								hitFlag = true;
								break;
							}
							if (!actors[i].containsPoint(creature.posX + creature.frameWidth, creature.posY)
									&& !actors[i].containsPoint(creature.posX + creature.frameWidth,
											creature.posY + creature.frameHeight / 2)
									&& !actors[i].containsPoint(creature.posX + creature.frameWidth,
											creature.posY + creature.frameHeight)
									|| actors[i].type >= 10) {
								break;
							}
							int damage;
							if ((damage = creature.attackDamage - actors[i].defense) < 0) {
								damage = (random.nextInt() >>> 1) % 10 + 10;
							}
							actors[i].health -= damage;
							hitFlag = true;
							break;
						}
						default:
							break;
						}
						// Knockback applies only to non-hero targets at least one tile inside the
						// map: 4 pixels vertically or 8 horizontally along the attack. It is
						// undone when canMove rejects the new spot.
						if (hitFlag) {
							// knock the target back if it stays inside the map
							if (actors[i].type != 0 && actors[i].posX > 0
									&& actors[i].posX + actors[i].frameWidth < this.mapCols * this.tileWidth
											- this.tileWidth
									&& actors[i].posY > 0 && actors[i].posY + actors[i].frameHeight < this.mapRows
											* this.tileHeight - this.tileHeight) {
								int oldX = actors[i].posX;
								int oldY = actors[i].posY;
								switch (dir) {
								case 1:
									actors[i].posY -= 4;
									break;
								case 2:
									actors[i].posY += 4;
									break;
								case 3:
									actors[i].posX -= 8;
									break;
								case 4:
									actors[i].posX += 8;
									break;
								default:
									break;
								}
								if (!this.canMove(actors[i])) {
									actors[i].posX = oldX;
									actors[i].posY = oldY;
								}
							}
							// Health must fall below 0 to count as a kill; exactly 0 survives. The
							// hero is never marked dead; its death shows the defeat message, a
							// type-9 death shows the completion message, and only the hero's kills
							// give rewards.
							if (actors[i].health < 0) {
								actors[i].health = 0;
								if (actors[i].type != 0) {
									actors[i].dead = true;
								}
								if (creature == hero) {
									onActorKilled(actors[i]);
								}
								if (actors[i] == hero) {
									this.showMessage(0);
								} else if (actors[i].type == 9) {
									this.showMessage(-1);
								}
							} else {
								// A surviving target records the damage and restarts its hurt
								// timer, unless one is already running (below 20).
								actors[i].lastDamage = creature.attackDamage;
								if (actors[i].hurtTimer >= 20) {
									actors[i].hurtTimer = 0;
								}
							}
							addEffect(new Emitter(5, actors[i].posX + actors[i].frameWidth / 2,
									actors[i].posY + actors[i].frameHeight / 2, 20, 20, 25, 4));
							return;
						}
					}
					// For a monster the loop returns after index 0, the hero's slot, so monsters
					// can only hit the hero.
					if (creature != hero) {
						return;
					}
				}
			}
		}
	}

	// Rewards for a kill: experience, energy and a random drop
	public final void onActorKilled(Creature actor) {
		// Rewards scale with the victim's attack. Attack 45 gives 4 experience, and on a money
		// roll 4 coins. The gauge refills by a fifth of its maximum. A roll of 0 to 4 picks money
		// (0), a consumable (1), equipment (2) or nothing (3 and 4).
		hero.experience += actor.attackDamage / 10;
		addArmor(hero.maxArmor / 5);
		int luckDrop = Math.abs(random.nextInt()) % 5;
		if (luckDrop == 0) {
			hero.maxTimer += actor.attackDamage / 10;
			hero.statusText = new StringBuffer().append("\u5f97\u5230\u91d1\u5e01 ").append(actor.attackDamage / 10)
					.toString();
		} else if (luckDrop == 1) {
			int index = Math.abs(random.nextInt()) % bagItemIds.length;
			if (addPotionSlot((byte) (bagItemIds[index] + 1))) {
				hero.statusText = new StringBuffer().append("\u5f97\u5230").append(potionInfo[bagItemIds[index]][0])
						.toString();
			} else {
				hero.statusText = "\u7bb1\u5b50\u5df2\u6ee1\uff01";
			}
		} else if (luckDrop == 2) {
			int index = Math.abs(random.nextInt()) % itemIdsA.length;
			addBagSlot((byte) (itemIdsA[index] + 1));
			hero.statusText = new StringBuffer().append("\u5f97\u5230").append(itemInfo[itemIdsA[index]][1])
					.toString();
		}
		// The level check runs after every kill, with the level from before the kill.
		boolean levelUp = false;
		if (tryLevelUp(hero.charLevel)) {
			levelUp = true;
		}
		// A status message restarts only when there was a drop or a level-up and the previous
		// message has run its 20 frames.
		if ((luckDrop <= 2 || levelUp) && hero.statusTimer >= 20) {
			hero.statusTimer = 0;
		}
	}

	/**
	 * The first null slot below effectCount is reused, so finished effects do not grow the count;
	 * otherwise the effect is appended.
	 */
	public static void addEffect(Emitter effect) {
		boolean added = false;
		for (int i = 0; i < effectCount; i++) {
			if (effects[i] == null) {
				effects[i] = effect;
				added = true;
				break;
			}
		}
		if (!added) {
			effects[effectCount++] = effect;
		}
	}

	/**
	 * Levels 1 to 4 pick the row of hero.frames; other levels do nothing. The effect starts at the
	 * hero's front edge and moves 10 pixels per step along the facing, with power attack + 20, or
	 * attack + 100 for the level 4 special.
	 */
	private void spawnHitEffect(int level) {
		if (level > 0 && level <= 4) {
			int posX = 0;
			int posY = 0;
			int velocityX = 0;
			int velocityY = 0;
			// Facings 5..8 (two arrows held) use the four-way frame that render shows for them.
			byte dir = (byte) ((hero.facing - 1) % 4 + 1);
			// Facing 6 gives (6 - 1) % 4 + 1 = 2, and the frame size chosen sets the effect's
			// size.
			int effectWidth = hero.frames[level - 1][dir - 1].getWidth();
			int effectHeight = hero.frames[level - 1][dir - 1].getHeight();
			switch (dir) {
			case 1:
				posX = hero.posX + (hero.frameWidth - effectWidth) / 2;
				posY = hero.posY - effectHeight / 2 + 10;
				velocityX = 0;
				velocityY = -10;
				break;
			case 2:
				posX = hero.posX + (hero.frameWidth - effectWidth) / 2;
				posY = hero.posY + hero.frameHeight / 2 - 10;
				velocityX = 0;
				velocityY = 10;
				break;
			case 3:
				posX = hero.posX - effectWidth / 2 + 10;
				posY = hero.posY + (hero.frameHeight - effectHeight) / 2;
				velocityX = -10;
				velocityY = 0;
				break;
			case 4:
				posX = hero.posX + hero.frameWidth / 2 - 10;
				posY = hero.posY + (hero.frameHeight - effectHeight) / 2;
				velocityX = 10;
				velocityY = 0;
				break;
			default:
				break;
			}
			int power = hero.attackDamage + 20;
			if (level == 4) {
				power = hero.attackDamage + 100;
			}
			addEffect(new Emitter(hero.frames[level - 1][dir - 1], posX, posY, velocityX, velocityY, 10,
					power));
		}
	}

	/**
	 * Resets both grid cursors to the first cell. Option 0 opens the consumable shop: a 6-cell
	 * window of the consumable bag on the left and the stock from potionIds on the right. Option 1
	 * opens the equipment shop, with a 6-cell window of the equipment bag and the tiered stock.
	 * Both share the coin, digit and box images loaded here.
	 */
	private void openTrade(int opt) {
		subMode = 0;
		gridRowA = 0;
		gridCursorA = 0;
		gridRowB = 0;
		gridCursorB = 0;
		if (opt == 0) {
			potionSlots = new byte[6];
			loadBagSlots(0);
			loadPotionSlots(0);
			armImage = loadImage("/arm.png");
			gameState = 22;
			subTab = 22;
		} else {
			equipSlotsB = new byte[6];
			loadEquipSlots(0);
			loadArmSlots(0);
			armImage = loadImage("/equipImg.png");
			gameState = 23;
			subTab = 23;
		}
		moneyImage = loadImage("/money.png");
		numberImage = loadImage("/number.png");
		pImages = loadPlayerImages();
		boxImages = new Image[1];
		boxIndexImages = new Image[1];
		boxImages[0] = loadImage("/box1.png");
		boxIndexImages[0] = loadImage("/boxIndex1.png");
		this.tradePanel = new SlidingMenu(pImages, null, 0, -320, 0, 0, 0, 8, 20, (byte) 2);
		tradePanel.keyPressed(-6);
	}

	/**
	 * Copies bag cells offset to offset + length - 1 into the window, so offset + window size must
	 * not pass 36; a 3-cell window at offset 33 shows cells 33 to 35.
	 */
	private static void loadEquipSlots(int offset) {
		for (int i = 0; i < equipSlotsB.length; i++) {
			equipSlotsB[i] = bagSlots[offset + i];
		}
	}

	/**
	 * Same copy for the consumable bag into potionSlots, whose size (9 or 6) sets how many cells
	 * are read.
	 */
	private static void loadBagSlots(int offset) {
		for (int i = 0; i < potionSlots.length; i++) {
			potionSlots[i] = bagSlotsB[offset + i];
		}
	}

	/**
	 * Fills the six goods cells from potionIds starting at offset, storing id + 1 and 0 past the
	 * end of the stock.
	 */
	private static void loadPotionSlots(int offset) {
		for (int i = 0; i < armSlots.length; i++) {
			if (i + offset < potionIds.length) {
				armSlots[i] = (byte) (potionIds[i + offset] + 1);
			} else {
				armSlots[i] = 0;
			}
		}
	}

	/**
	 * The stock tier switches from row 0 to row 1 once the hero's level is above 5; cells past the
	 * tier's length stay empty.
	 */
	private static void loadArmSlots(int offset) {
		int index = 0;
		if (hero.charLevel > 5) {
			index = 1;
		}
		for (int i = 0; i < armSlots.length; i++) {
			if (i + offset < equipTable[index].length) {
				armSlots[i] = (byte) (equipTable[index][i + offset] + 1);
			} else {
				armSlots[i] = 0;
			}
		}
	}

	/**
	 * Carries out the confirming option of a detail panel and returns to the screen it came from.
	 * Cancel (actionCursor 1) just returns.
	 */
	private void confirmAction() {
		switch (gameState) {
		case 18:
			if (actionCursor == 0) {
				boolean success;
				if (equipCursor < 4) {
					// take off: move the item into the first free bag slot
					int slot = equipCursor;
					// Taking an item off moves it into the first empty bag cell, removes its
					// stats, and clears the slot. Removing the weapon (slot 1) resets hitCount. A
					// full bag leaves everything unchanged and shows message 2, the same as a
					// failed level check.
					boolean used = false;
					for (int i = 0; i < bagSlots.length; i++) {
						if (bagSlots[i] != 0) {
							continue;
						}
						bagSlots[i] = equipSlots[slot];
						if (slot == 1) {
							hero.hitCount = 0;
						}
						used = true;
						break;
					}
					if (used) {
						applyItemEffect(equipSlots[slot] - 1, -1);
						equipSlots[slot] = 0;
						loadEquipSlots(bagScroll);
						success = true;
					} else {
						success = false;
					}
				} else {
					// put on: swap with the equipped item of the same slot
					int index = bagCursor - bagScroll;
					// Column 0 of equipStats chooses the worn slot and column 6 the level needed.
					// A free slot takes the item and empties the bag cell; a filled slot swaps,
					// removing the old stats before adding the new ones. bagCursor is absolute, so
					// it indexes bagSlots directly.
					int itemID = equipStats[equipSlotsB[index] - 1][0];
					// The item's required level is compared with the hero level (charLevel).
					if (hero.charLevel >= equipStats[equipSlotsB[index] - 1][6]) {
						if (equipSlots[itemID] == 0) {
							equipSlots[itemID] = equipSlotsB[index];
							bagSlots[bagCursor] = 0;
							applyItemEffect(equipSlots[itemID] - 1, 1);
						} else {
							byte temp = equipSlots[itemID];
							applyItemEffect(equipSlots[itemID] - 1, -1);
							equipSlots[itemID] = equipSlotsB[index];
							bagSlots[bagCursor] = temp;
							applyItemEffect(equipSlots[itemID] - 1, 1);
						}
						// Weapon ids 5 to 7 set hitCount 1 to 3 (id - 4): wearing id 6 makes fire
						// throw the level 2 effect.
						if (itemID == 1 && equipSlots[itemID] - 1 >= 5 && equipSlots[itemID] - 1 <= 7) {
							hero.hitCount = equipSlots[itemID] - 1 - 4;
						}
						loadEquipSlots(bagScroll);
						success = true;
					} else {
						success = false;
					}
				}
				if (!success) {
					showMessage(2);
					break;
				}
				gameState = 17;
				return;
			}
			gameState = 17;
			return;
		case 20:
			if (actionCursor == 0) {
				// Health is capped at its maximum and energy by addArmor. The cell is cleared and
				// the window reloaded whatever the kind, so a return scroll with no free spot is
				// still used up.
				int itemID = potionSlots[potionCursor - potionScrollRow * 3] - 1;
				switch (consumableStats[itemID][0]) {
				case 0: {
					int amount = consumableStats[itemID][1];
					hero.health += amount;
					if (hero.health > hero.maxHealth) {
						hero.health = hero.maxHealth;
					}
					break;
				}
				case 1:
					addArmor(consumableStats[itemID][4]);
					break;
				case 3: {
					// return scroll: place a portal next to the hero
					int tileX = hero.posX / tileWidth;
					// The portal is tried two cells up, down, left and right in that order. The
					// first walkable cell gets a type-17 actor and becomes the return point, with
					// the map stored as index + 1.
					int tileY = hero.posY / tileHeight;
					if (this.isWalkable(tileX, tileY - 2)) {
						this.spawnActor(17, 1, tileX, tileY - 2);
						returnX = tileX;
						returnY = tileY - 2;
						returnMapIndex = mapIndex + 1;
						break;
					}
					if (this.isWalkable(tileX, tileY + 2)) {
						this.spawnActor(17, 1, tileX, tileY + 2);
						returnX = tileX;
						returnY = tileY + 2;
						returnMapIndex = mapIndex + 1;
						break;
					}
					if (this.isWalkable(tileX - 2, tileY)) {
						this.spawnActor(17, 1, tileX - 2, tileY);
						returnX = tileX - 2;
						returnY = tileY;
						returnMapIndex = mapIndex + 1;
						break;
					}
					if (this.isWalkable(tileX + 2, tileY)) {
						this.spawnActor(17, 1, tileX + 2, tileY);
						returnX = tileX + 2;
						returnY = tileY;
						returnMapIndex = mapIndex + 1;
					}
					break;
				}
				default:
					break;
				}
				bagSlotsB[potionCursor] = 0;
				loadBagSlots(potionScrollRow * 3);
			}
			gameState = 19;
			return;
		case 24:
			// sell for half price
			if (actionCursor == 0) {
				// The sale pays half the price, with integer division, into maxTimer; gridCursorA
				// is used as the absolute bag index and the left window reloads from its first
				// visible row.
				if (subTab == 22) {
					hero.maxTimer += consumableStats[bagSlotsB[gridCursorA] - 1][5] / 2;
					bagSlotsB[gridCursorA] = 0;
					loadBagSlots(gridRowA << 1);
				} else if (subTab == 23) {
					hero.maxTimer += equipStats[bagSlots[gridCursorA] - 1][5] / 2;
					bagSlots[gridCursorA] = 0;
					loadEquipSlots(gridRowA << 1);
				}
			}
			gameState = previousState;
			return;
		case 25:
			// buy into the first free slot; 1 = not enough money, 2 = no free slot
			if (actionCursor == 0) {
				// Both scans stop at the first empty cell. With enough money the goods are copied
				// there and paid for; otherwise result becomes 1. No empty cell gives result 2.
				// Result 0 returns straight to the shop, and the others show their message.
				int result = 0;
				boolean found = false;
				if (subTab == 22) {
					for (int i = 0; i < bagSlotsB.length; i++) {
						if (bagSlotsB[i] != 0) {
							continue;
						}
						if (hero.maxTimer >= consumableStats[armSlots[gridCursorB - (gridRowB << 1)] - 1][5]) {
							bagSlotsB[i] = armSlots[gridCursorB - (gridRowB << 1)];
							hero.maxTimer -= consumableStats[armSlots[gridCursorB - (gridRowB << 1)] - 1][5];
						} else {
							result = 1;
						}
						found = true;
						break;
					}
					if (found) {
						loadBagSlots(gridRowA << 1);
					} else {
						result = 2;
					}
				} else if (subTab == 23) {
					for (int i = 0; i < bagSlots.length; i++) {
						if (bagSlots[i] != 0) {
							continue;
						}
						if (hero.maxTimer >= equipStats[armSlots[gridCursorB - (gridRowB << 1)] - 1][5]) {
							bagSlots[i] = armSlots[gridCursorB - (gridRowB << 1)];
							hero.maxTimer -= equipStats[armSlots[gridCursorB - (gridRowB << 1)] - 1][5];
						} else {
							result = 1;
						}
						found = true;
						break;
					}
					if (found) {
						loadEquipSlots(gridRowA << 1);
					} else {
						result = 2;
					}
				}
				if (result == 1) {
					showMessage(1);
					break;
				}
				if (result == 2) {
					showMessage(3);
					break;
				}
				gameState = previousState;
				return;
			}
			gameState = previousState;
			break;
		default:
			break;
		}
	}

	// Add (multiplier 1) or remove (multiplier -1) the stats of an equipment item
	private static void applyItemEffect(int itemID, final int strengthMultiplier) {
		// Slot kinds 0, 2 and 3 change max health, defense and max energy; the weapon (kind 1)
		// changes attack. A multiplier of -1 removes exactly what +1 added: row 0 gives +3 max
		// health, +20 defense and +5 max energy.
		switch (equipStats[itemID][0]) {
		case 0:
		case 2:
		case 3:
			hero.maxHealth += strengthMultiplier * equipStats[itemID][1];
			hero.defense += strengthMultiplier * equipStats[itemID][3];
			hero.maxArmor += strengthMultiplier * equipStats[itemID][4];
			return;
		case 1:
			hero.attackDamage += strengthMultiplier * equipStats[itemID][2];
			break;
		default:
			break;
		}
	}

	/**
	 * Adds to the gauge, capped at maxArmor.
	 */
	private static void addArmor(final int amount) {
		hero.armor += amount;
		if (hero.armor > hero.maxArmor) {
			hero.armor = hero.maxArmor;
		}
	}

	/**
	 * Stores the id in the first empty consumable cell and returns false when all 36 are full.
	 */
	private static boolean addPotionSlot(final byte itemID) {
		for (int i = 0; i < bagSlotsB.length; i++) {
			if (bagSlotsB[i] == 0) {
				bagSlotsB[i] = itemID;
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the id in the first empty equipment cell; with all 36 full the item is not stored.
	 */
	private static void addBagSlot(final byte itemID) {
		for (int i = 0; i < bagSlots.length; i++) {
			if (bagSlots[i] == 0) {
				bagSlots[i] = itemID;
				return;
			}
		}
	}

	// Raise the hero's level when enough experience has been gathered
	private boolean tryLevelUp(final int level) {
		// Up to level 10 the target is (level + 1) * 20, so level 3 needs 80. Up to level 100 it
		// is experience plus (level % 10) percent of it: level 12 with 300 needs 306. At most one
		// level is gained per call.
		int currentLevel;
		hero.expNeeded = (currentLevel = hero.charLevel) <= 10 ? (currentLevel + 1) * 20
				: currentLevel <= 100
						? hero.experience + hero.experience * (currentLevel - currentLevel / 10 * 10) / 100
						: hero.experience;
		if (hero.experience < hero.expNeeded) {
			return false;
		}
		hero.charLevel++;
		// take the equipment stats off while the base stats grow
		byte[] temp = new byte[4];
		// The worn equipment's stats are removed before the base stats grow and re-applied
		// afterwards, so the caps below (200 health, 200 energy, 150 attack, 100 defense) bind the
		// base values only. Health and energy refill to the base maxima before the items go back
		// on.
		for (int i = 0; i < 4; i++) {
			temp[i] = equipSlots[i];
			if (equipSlots[i] > 0) {
				applyItemEffect(equipSlots[i] - 1, -1);
			}
		}
		if (level <= 100) {
			hero.maxHealth += 2;
			hero.maxArmor++;
			hero.attackDamage += 10;
			hero.defense += 10;
			if (hero.maxHealth > 200) {
				hero.maxHealth = 200;
			}
			if (hero.maxArmor > 200) {
				hero.maxArmor = 200;
			}
			if (hero.attackDamage > 150) {
				hero.attackDamage = 150;
			}
			if (hero.defense > 100) {
				hero.defense = 100;
			}
			hero.health = hero.maxHealth;
			hero.armor = hero.maxArmor;
		}
		for (int i = 0; i < 4; i++) {
			if (temp[i] > 0) {
				applyItemEffect(temp[i] - 1, 1);
			}
		}
		return true;
	}
}
