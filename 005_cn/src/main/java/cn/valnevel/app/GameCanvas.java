/*
 * Runs the whole game on one canvas as a state machine held in the int field state. The thread
 * started by start() runs run(), which advances state about ten times a second, while paint()
 * draws the current state and keyPressed/keyReleased steer it. Every move between major screens
 * passes through STATE_LEVEL_LOAD. In that state run() first releases what leavingState held, then
 * builds what nextAction needs, then switches state. During play this class owns the scene lists,
 * the image and sprite data that game objects read from its public fields, and the story and stage
 * counters that checkLevelTransitions, advanceStage and saveProgress move forward.
 */
package cn.valnevel.app;

import billing.BillingService;
import gfx.GraphicsUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import platform.Settings;
import platform.TrialState;
import sprite.Sprite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the tick loop runs on its own thread while the platform calls paint and
 * the key handlers on its event thread; both sides read and write state, count and the scene
 * lists, and only sprites is guarded with synchronized blocks.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Values for the state field. They are plain tags used as switch labels, so no two may be
     * equal. The negative values are used by the startup splashes, the trial and exit prompts, and
     * the wait after game over.
     */
    private static final int STATE_COVER        = 5;
    private static final int STATE_STAGE_INTRO  = 20;
    private static final int STATE_LEVEL_LOAD   = 10;
    /**
     * paint() passes straight through this state to the cover; keyPressed hands it to TrialState
     * when a key arrives first.
     */
    private static final int STATE_TRIAL_EXIT   = -6;
    private static final int STATE_GAME_OVER    = 40;
    /**
     * Multi-page story screen of six lines per page, shown before stage 0 begins and after stages
     * 4 and 8 end; which text is shown depends on stage at load time.
     */
    private static final int STATE_BEGIN_INTRO  = 45;
    private static final int STATE_WIN          = 50;
    private static final int STATE_MAIN_MENU    = 60;

    private static final int STATE_PLAYING      = 30;
    /**
     * Used only as a nextAction value, never stored in state. The load keeps the current level and
     * world, then adds a boss and the player to sprites and returns to STATE_PLAYING.
     */
    private static final int STATE_BOSS_SPAWN   = 35;
    /**
     * Entered from hideNotify or from the right soft key during play; only -7 or 22 resumes, which
     * also restarts the music.
     */
    private static final int STATE_PAUSED       = 70;

    private static final int STATE_EXIT_CONFIRM = -4;
    private static final int STATE_SPLASH_CMCC  = -3;
    private static final int STATE_SPLASH_ONLINE= -2;
    private static final int STATE_SPLASH_GAME  = -1;
    /**
     * Reached from run() after the game-over timer runs out; the next key of any kind starts a
     * load into the main menu.
     */
    private static final int STATE_CONTINUE_K2  = -7;
    private static final int STATE_EXIT_PROMPT  = -5;
    private static final int STATE_CONFIRM_EXIT = 90;

    /**
     * Logical screen size. Drawing code uses the literal values 240 and 320, and paint fills any
     * larger display area outside this box with gray.
     */
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * Points: raised when props, monsters and bosses are destroyed.
     */
    public int score;

    /**
     * paint() sets this to 0 whenever it draws the new-game or load-save page with either choice
     * highlighted.
     */
    public int loopStep;
    /**
     * The state being left when STATE_LEVEL_LOAD runs; run() switches on it to decide what to
     * release before it builds nextAction.
     */
    private int leavingState;
    /**
     * The state that the next load tick builds and enters. STATE_BOSS_SPAWN is a special case that
     * adds a boss to the current level instead of building a screen.
     */
    private int nextAction;
    /**
     * Zero-based level number from 0 to 8. A fresh level loads map stage + 1, saveProgress stores
     * at most 8, and passing stage 8's closing intro moves it to 9, which leads to the win screen.
     */
    private int stage;
    /**
     * Sub-page of the main menu: 0 is the item list, 1 the sound toggle, 2 the help text, and 3
     * the choice between a new game and loading the save.
     */
    private int menuPage;
    /**
     * The MAIN_MENU index that paint draws in yellow. It moves in step with menuItem, and the two
     * values stay paired: entries 0 and 1 use equal values, and entry i from 2 up matches action i
     * + 2 (for example entry 3 matches action 5, the options page).
     */
    private int selectedItem = 1;
    /**
     * paint() sets this to MAIN_MENU.length, which is 6, on menu page 0; the menu keys wrap
     * selectedItem by it.
     */
    private int menuItemCount;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Bit set of keys held during play: bit 31 up, 30 down, 29 left, 28 right, and bits 17, 19, 23
     * and 25 for keys 1, 3, 7 and 9. isKeyHeld tests it by bit index. It is zeroed whenever play
     * is left or entered, so a key released during a load never stays stuck.
     */
    private int keyState = 0; 
    /**
     * Replaced each time a fresh level is built; its viewX and viewY give the camera position that
     * refreshVisibleSprites tests objects against.
     */
    public MapRenderer world;  //地图渲染器
    public Player2 player;     //当前玩家
    /**
     * Non-null once a boss has been spawned in the current level. The transition checks for stages
     * 1, 3, 6, 7 and 8 test for null, so each of those levels spawns at most one boss.
     */
    private BossEnemy boss;    //大BOSS
    /**
     * Objects that are kept in the level but neither updated nor painted; refreshVisibleSprites
     * moves them into sprites when they come near the view.
     */
    public Vector offscreenSprites = new Vector(); //在屏幕外的东东
    /**
     * Objects updated and painted every tick, kept in depth order by sortSprites. After a boss
     * spawn this list also holds the player. paint and sortSprites lock it because they run on
     * different threads.
     */
    public Vector sprites = new Vector();          //在屏幕内的东东
    /**
     * Every element is cast to Enemy when it is updated and painted, so only Enemy instances may
     * be added.
     */
    public Vector effects = new Vector();
    /**
     * Every element is cast to Missile when it is updated and painted.
     */
    public Vector bullets = new Vector(); //子弹
    /**
     * Tower objects painted right after the map, below every sprite; overlayObstacles is painted
     * next, above this list.
     */
    public Vector groundObstacles = new Vector(); //大地上的固定障碍物
    public Vector overlayObstacles = new Vector(); //浮在大地上的固定障碍物
    /**
     * Scratch array that exists only while sortSprites runs; it is allocated to fit each sort and
     * set to null afterwards.
     */
    private GameObject[] sortBuffer; //排序缓冲区
    /**
     * The entry at index 0 is drawn only when continueGame is set; the other entries are drawn at
     * y = 33 + 25 * index.
     */
    private final String[] MAIN_MENU = new String[] {"继续游戏", "开始游戏", "更多游戏", "选项设定", "帮助关于", "退出游戏"};
    /**
     * Wrapped lines of the text on screen: an in-level dialog (two lines per page), the begin
     * intro, or the help page (six lines per page).
     */
    private String[] textLines;
    private int maxPage;
    private final int lineHeight = font.getHeight() + 2;
    /**
     * While true, play is frozen: run() only animates dialogData, and keyPressed sends fire keys
     * to paging and ignores every other key.
     */
    private boolean showingText = false;
    /**
     * Set by advanceStage in stage 3. paint then shows a full-screen message instead of the level,
     * run() skips updates, and a fire key clears it and opens story 8.
     */
    private boolean planeFound = false;
    /**
     * Offset applied to both axes while shakeTimer counts down. It is indexed by shakeTimer - 1,
     * so shakeTimer must stay between 0 and 8.
     */
    private final int[] shakeOffsets = new int[] { -1, -2, 1, 2, -1, -2, 1, 2 };
    /**
     * Decremented once per painted frame, not per tick, so a shake lasts as many frames as it
     * starts with.
     */
    public int shakeTimer = 0; 
    /**
     * The four keyNHeld flags are set only while storyIndex is 8 and are cleared when a level is
     * built; once all four are true, stage 3 triggers story text 9.
     */
    private boolean key1Held = false;
    private boolean key2Held = false;
    private boolean key3Held = false;
    private boolean key4Held = false;
    /**
     * Index of the last two-line page of the open dialog: 5 lines give 2 (pages 0 to 2), and 4
     * lines give 1.
     */
    private int lastPage;
    /**
     * Number of the last dialog opened. Level triggers compare it with the next page number, and
     * it is reset to 0 when a fresh level is built.
     */
    private int storyIndex = 0;
    private Image coverImage;
    /**
     * Six HUD pictures loaded on entering play and dropped when play is left for anything other
     * than a boss spawn; paint indexes them from 0 to 5.
     */
    private Image[] hudImages;
    /**
     * Scenery image groups filled on demand by loadImageGroup, which skips a group that is already
     * loaded, and set back to null together by releaseImages during loads.
     */
    public Image[] treeImages;
    public Image[] truckImages;
    public Image[] bagImages;
    public Image[] planeImages;
    public Image[] houseImages;
    public Image[] oilImages;
    public Image[] roomImages;
    public Image[] brokenOilImages;
    public Image[] sandImages;
    public Image[] bombImages;
    public Image[] deadTreeImages;
    public Image[] stoneImages;
    public Image[] barrierImages;
    public Image[] flyImages;
    public Image[] greenTreeImages;
    public Image[] carImages;
    public Image[] fenceImages;
    public Image[] airportImages;
    public Image[] landImages;
    public Image[] shipImages;
    public Image[] cloudImages;
    public Image[] cloudImages2;
    /**
     * Bullet sprite data created on every entry into play and dropped when play is left, except
     * when the load is a boss spawn.
     */
    public Sprite normalBullet;
    public Sprite migBullet;
    public Sprite bombBullet;
    public Sprite missileBullet;
    public Sprite artilleryBullet;
    public Sprite artilleryBullet2;
    public Sprite fireBullet;
    public Sprite bigBullet;
    public Sprite bigMissileBullet;
    public Sprite missile1Bullet;
    public Sprite rayBullet;
    public Sprite normalBulletRight;
    public Sprite migBulletRight;
    public Sprite missileBulletRight;
    /**
     * Enemy sprite data loaded on demand by loadEnemyDataGroup and released together by
     * releaseEnemyData.
     */
    public Sprite normalEnemyData;
    public Sprite migEnemyData;
    public Sprite tank1EnemyData;
    public Sprite missileEnemyData;
    public Sprite motoEnemyData;
    public Sprite artilleryEnemyData;
    public Sprite tank2EnemyData;
    public Sprite fireEnemyData;
    public Sprite jeepEnemyData;
    public Sprite flyEnemyData;
    public Sprite missilesEnemyData;
    public Sprite plane1EnemyData;
    public Sprite plane2EnemyData;
    public Sprite artillery1EnemyData;
    /**
     * Explosion sprite data with the same lifetime as the bullet data.
     */
    public Sprite normalBoomEffect;
    public Sprite oilBoomEffect;
    public Sprite artilleryBoomEffect;
    /**
     * Drawn beside the dialog box and advanced by run() on each tick while a dialog is open.
     */
    private Sprite dialogData;
    /**
     * Current page, shared by the dialog (two-line pages), the begin intro and the help page
     * (six-line pages); it returns to 0 when a dialog closes, the intro finishes or help is left.
     */
    private int pageIndex = 0; 
    private Random random;        // 随机数对象
    /**
     * General tick counter whose meaning depends on state: the cover blink phase (0 to 60), the
     * stage-intro, game-over and win timers, the exit walk in stages 2 and 5, and the missile
     * delay in stage 8. Keys skip a timed screen by jumping count to its end value.
     */
    private int count;
    /**
     * Bumped, followed by repaint(), after each load step so the "loading" dots in
     * STATE_LEVEL_LOAD cycle through loadStep % 4. run() resets it to 0 after each load.
     */
    private int loadStep;
    /**
     * True when play was left for the menu with the level kept. The menu then shows Continue, and
     * the next play load calls init() on the kept objects instead of building the level again.
     */
    private boolean continueGame = false;
    /**
     * Static, so the choice made at the sound prompt or on the options page applies to every music
     * call on this canvas.
     */
    public static boolean soundOn = true;
    private Player music;
    /**
     * Open only inside saveProgress or while the save is read on menu page 3; set back to null
     * afterwards.
     */
    private RecordStore saveStore;

    /**
     * Begins at the sound prompt splash with the cover image already loaded; nothing advances on
     * its own until start() launches the tick loop.
     */
    public GameCanvas(GunMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        random = new Random();
        // The player object is created once here and reused across levels through reset,
        // enterStage and restart.
        player = new Player2(this);
        state = STATE_SPLASH_CMCC;
        leavingState = 0;
        nextAction = 0;
        count = 0;
        loadStep = 0;
        loadCover();
    }

    /**
     * Draws the text four times in outlineColor, shifted one pixel left, up, right and down, then
     * once in place in fillColor, which gives a one-pixel border around the glyphs.
     */
    private static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Begins the tick loop on a new thread; run() keeps looping until stopped becomes true and
     * then destroys the MIDlet.
     */
    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * 在手机报错,外界打断时，显示暂停画面
     * {@inheritDoc}
     */
    protected final void hideNotify() {
        // Only active play is switched to the paused screen; other screens carry on where they
        // were when the canvas returns.
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }

        // stopMusic also rewinds the track, so the music restarts from the beginning later.
        if (soundOn) {
            stopMusic();
        }
    }

    /**
     * {@inheritDoc}
     */
    protected final void showNotify() {
        // The music does not resume on a paused screen, so after an interruption the game stays
        // silent until the player unpauses it with -7 or 22.
        if (state != STATE_PAUSED &&
                state != STATE_CONFIRM_EXIT &&
                soundOn) {
            playMusic();
        }
    }

    /**
     * Bumps loadStep and repaints after loading. paint() calls this for every cover frame, so the
     * image is reloaded on each repaint while the cover is shown.
     */
    private void loadCover() {
        try {
            // 加载封面图
            coverImage = Image.createImage("/cover.png");
            loadStep++;
            repaint();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the cover is left and on every main-menu paint, so the cover bitmap is released
     * once the menu is visible; the loadStep bump only affects the loading dots.
     */
    private void clearCover() {
        coverImage = null;
        loadStep++;
        repaint();
    }

    /**
     * Loads one numbered group of scenery images from resources into its public array. Ids 1 to 17
     * and 50 to 54 are handled, and any other id does nothing. A group that is already loaded is
     * kept, so repeated requests are cheap until releaseImages clears everything.
     */
    public final void loadImageGroup(int groupId) {
        switch (groupId) {
        case 1:
            if (roomImages == null) {
                roomImages = new Image[3];
                roomImages[0] = GraphicsUtil.loadImage("/room0.png");
                roomImages[1] = GraphicsUtil.loadImage("/room1.png");
                roomImages[2] = GraphicsUtil.loadImage("/room2.png");
            }
            break;

        case 2:
            if (houseImages == null) {
                houseImages = new Image[3];
                houseImages[0] = GraphicsUtil.loadImage("/house0.png");
                houseImages[1] = GraphicsUtil.loadImage("/house1.png");
                houseImages[2] = GraphicsUtil.loadImage("/house2.png");
            }
            break;

        case 3:
            if (truckImages == null) {
                truckImages = new Image[3];
                truckImages[0] = GraphicsUtil.loadImage("/truck0.png");
                truckImages[1] = GraphicsUtil.loadImage("/truck1.png");
                truckImages[2] = GraphicsUtil.loadImage("/truck2.png");
            }
            break;

        case 4:
            if (treeImages == null) {
                treeImages = new Image[2];
                treeImages[0] = GraphicsUtil.loadImage("/tree0.png");
                treeImages[1] = GraphicsUtil.loadImage("/tree1.png");
            }
            break;

        case 5:
            if (oilImages == null) {
                oilImages = new Image[2];
                oilImages[0] = GraphicsUtil.loadImage("/oil0.png");
                oilImages[1] = GraphicsUtil.loadImage("/oil1.png");
            }
            break;

        case 6:
            if (brokenOilImages == null) {
                brokenOilImages = new Image[1];
                brokenOilImages[0] = GraphicsUtil.loadImage("/brokenoil.png");
            }
            break;

        case 7:
            if (sandImages == null) {
                sandImages = new Image[2];
                sandImages[0] = GraphicsUtil.loadImage("/sand0.png");
                sandImages[1] = GraphicsUtil.loadImage("/sand1.png");
            }
            break;

        case 8:
            if (bagImages == null) {
                bagImages = new Image[1];
                bagImages[0] = GraphicsUtil.loadImage("/bag.png");
            }
            break;

        case 9:
            if (bombImages == null) {
                bombImages = new Image[1];
                bombImages[0] = GraphicsUtil.loadImage("/bomb.png");
            }
            break;

        case 10:
            if (deadTreeImages == null) {
                deadTreeImages = new Image[1];
                deadTreeImages[0] = GraphicsUtil.loadImage("/deadtree.png");
            }
            break;

        case 11:
            if (stoneImages == null) {
                stoneImages = new Image[1];
                stoneImages[0] = GraphicsUtil.loadImage("/stone.png");
            }
            break;

        case 12:
            if (barrierImages == null) {
                barrierImages = new Image[1];
                barrierImages[0] = GraphicsUtil.loadImage("/zhalan.png");
            }
            break;

        case 13:
            if (flyImages == null) {
                flyImages = new Image[1];
                flyImages[0] = GraphicsUtil.loadImage("/fly.png");
            }
            break;

        case 14:
            if (planeImages == null) {
                planeImages = new Image[1];
                planeImages[0] = GraphicsUtil.loadImage("/plane.png");
            }
            break;

        case 15:
            if (greenTreeImages == null) {
                greenTreeImages = new Image[1];
                greenTreeImages[0] = GraphicsUtil.loadImage("/greentree.png");
            }
            break;

        case 16:
            if (carImages == null) {
                carImages = new Image[3];
                carImages[0] = GraphicsUtil.loadImage("/car0.png");
                carImages[1] = GraphicsUtil.loadImage("/car1.png");
                carImages[2] = GraphicsUtil.loadImage("/car2.png");
            }
            break;

        case 17:
            if (fenceImages == null) {
                fenceImages = new Image[1];
                fenceImages[0] = GraphicsUtil.loadImage("/fenet.png");
            }
            break;
        
        case 50:
            if (airportImages == null) {
                airportImages = new Image[1];
                airportImages[0] = GraphicsUtil.loadImage("/airport.png");
            }
            break;

        case 51:
            if (landImages == null) {
                landImages = new Image[1];
                landImages[0] = GraphicsUtil.loadImage("/land.png");
            }
            break;

        case 52:
            if (shipImages == null) {
                shipImages = new Image[1];
                shipImages[0] = GraphicsUtil.loadImage("/ship.png");
            }
            break;

        case 53:
            if (cloudImages == null) {
                cloudImages = new Image[1];
                cloudImages[0] = GraphicsUtil.loadImage("/cloud0.png");
            }
            break;

        case 54:
            if (cloudImages2 == null) {
                cloudImages2 = new Image[1];
                cloudImages2[0] = GraphicsUtil.loadImage("/cloud1.png");
            }
            break;
        }
    }

    /**
     * Drops every scenery group in six batches and bumps loadStep with a repaint after each, so
     * the loading dots can move during a long release; later loadImageGroup calls reload from
     * resources.
     */
    private void releaseImages() {
        treeImages = null;
        truckImages = null;
        bagImages = null;
        planeImages = null;

        loadStep++;
        repaint();

        houseImages = null;
        oilImages = null;
        roomImages = null;
        brokenOilImages = null;

        loadStep++;
        repaint();

        sandImages = null;
        bombImages = null;
        deadTreeImages = null;
        stoneImages = null;

        loadStep++;
        repaint();

        barrierImages = null;
        flyImages = null;
        greenTreeImages = null;
        carImages = null;

        loadStep++;
        repaint();

        fenceImages = null;
        airportImages = null;
        landImages = null;

        loadStep++;
        repaint();

        shipImages = null;
        cloudImages = null;
        cloudImages2 = null;

        loadStep++;
        repaint();
    }

    /**
     * Loads one enemy sprite file by group id, keeping data that is already loaded. Ids 1 to 11
     * and 13 to 15 are handled; 12 and any other id do nothing.
     */
    public final void loadEnemyDataGroup(int groupId) {
        switch (groupId) {
        case 1:
            if (normalEnemyData == null) {
                normalEnemyData = new Sprite("/enemy/nomalE.bin");
            }
            break;
        case 2:
            if (fireEnemyData == null) {
                fireEnemyData = new Sprite("/enemy/fireE.bin");
            }
            break;
        case 3:
            if (missileEnemyData == null) {
                missileEnemyData = new Sprite("/enemy/missleE.bin");
            }
            break;
        case 4:
            if (artillery1EnemyData == null) {
                artillery1EnemyData = new Sprite("/enemy/pao1E.bin");
            }
            break;
        case 5:
            if (flyEnemyData == null) {
                flyEnemyData = new Sprite("/enemy/flyE.bin");
            }
            break;
        case 6:
            if (artilleryEnemyData == null) {
                artilleryEnemyData = new Sprite("/enemy/paoE.bin");
            }
            break;
        case 7:
            if (tank1EnemyData == null) {
                tank1EnemyData = new Sprite("/enemy/tank1.bin");
            }
            break;
        case 8:
            if (jeepEnemyData == null) {
                jeepEnemyData = new Sprite("/enemy/jeep.bin");
            }
            break;
        case 9:
            if (motoEnemyData == null) {
                motoEnemyData = new Sprite("/enemy/moto.bin");
            }
            break;
        case 10:
            if (tank2EnemyData == null) {
                tank2EnemyData = new Sprite("/enemy/tank2.bin");
            }
            break;
        case 11:
            if (missilesEnemyData == null) {
                missilesEnemyData = new Sprite("/enemy/missles.bin");
            }
            break;
        case 13:
            if (plane1EnemyData == null) {
                plane1EnemyData = new Sprite("/enemy/plane1.bin");
            }
            break;
        case 14:
            if (plane2EnemyData == null) {
                plane2EnemyData = new Sprite("/enemy/plane2.bin");
            }
            break;
        case 15:
            if (migEnemyData == null) {
                migEnemyData = new Sprite("/enemy/migE.bin");
            }
            break;
        }
    }

    /**
     * Clears all fourteen enemy data fields in four batches, bumping loadStep and repainting after
     * each batch to step the loading animation.
     */
    private void releaseEnemyData() {
        normalEnemyData = null;
        fireEnemyData = null;
        missileEnemyData = null;
        flyEnemyData = null;

        loadStep++;
        repaint();

        artillery1EnemyData = null;
        artilleryEnemyData = null;
        migEnemyData = null;
        tank1EnemyData = null;

        loadStep++;
        repaint();

        jeepEnemyData = null;
        motoEnemyData = null;
        tank2EnemyData = null;
        missilesEnemyData = null;

        loadStep++;
        repaint();

        plane1EnemyData = null;
        plane2EnemyData = null;

        loadStep++;
        repaint();
    }

    /**
     * For a positive limit this gives 0 to limit - 1: nextInt() % limit lies between -(limit - 1)
     * and limit - 1, and abs folds the negative side, so -7 % 5 = -2 becomes 2. A limit of 0
     * throws ArithmeticException.
     */
    public final int randomInt(int limit) {
        return Math.abs(random.nextInt() % limit);
    }

    /**
     * Draws the current state, and for the first splash states it also moves state forward, so
     * painting drives those transitions. After the switch, any display area beyond 240x320 is
     * filled gray.
     */
    protected final void paint(Graphics g) {
        g.setFont(font);
        switch (state) {
        case STATE_SPLASH_CMCC:
            // Settings reports true once its screen has finished, and the next splash is then
            // shown.
            if (Settings.paintSoundPrompt(g)) {
                state = STATE_SPLASH_ONLINE;
            }
            break;

        case STATE_SPLASH_ONLINE:
            if (Settings.paintSplash(g)) {
                state = STATE_SPLASH_GAME;
            }
            break;

        // These two states pass straight through on consecutive paints, ending on the cover
        // screen.
        case STATE_SPLASH_GAME:
            state = STATE_TRIAL_EXIT;
            break;

        case STATE_TRIAL_EXIT:
            state = STATE_COVER;
            break;

        case STATE_EXIT_PROMPT:
            Settings.paintExitPrompt(g);
            break;

        case STATE_EXIT_CONFIRM:
            Settings.paintExitConfirm(g);
            break;

        case STATE_COVER:
            loadCover();
            g.drawImage(coverImage, 120, 160,
                    Graphics.HCENTER | Graphics.VCENTER);

            // run() cycles count from 0 to 60 on the cover, so the prompt blinks: it is hidden
            // when count is a multiple of 3 (0, 3, 6, and so on) and shown otherwise.
            if (count % 3 != 0) {
                drawOutlinedString(g, "按任意键确定", 120, 160,
                        Graphics.BOTTOM|Graphics.HCENTER, 0xffffff, 0);
                drawOutlinedString(g, "开启无限乐趣", 120, 160,
                        Graphics.TOP|Graphics.HCENTER, 0xffffff, 0);
            }
            break;

        case STATE_LEVEL_LOAD:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);

            // Shows three to six dots depending on loadStep % 4. Each load step bumps loadStep and
            // asks for a repaint, so the dot count changes as loading goes on; anchor 20 is TOP |
            // LEFT.
            switch (loadStep % 4) {
            case 0:
                g.drawString("读取中...", 50, 50, 20);
                break;
            case 1:
                g.drawString("读取中....", 50, 50, 20);
                break;
            case 2:
                g.drawString("读取中.....", 50, 50, 20);
                break;
            case 3:
                g.drawString("读取中......", 50, 50, 20);
                break;
            }
            break;

        case STATE_STAGE_INTRO:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffff00);

            // Title for stages 0 to 8, drawn with anchor 17 (TOP | HCENTER).
            switch (stage) {
            case 0:
                g.drawString("序章", 120, 50, 17);
                break;

            case 1:
                g.drawString("前哨", 120, 50, 17);
                break;

            case 2:
                g.drawString("罪恶之镇", 120, 50, 17);
                break;

            case 3:
                g.drawString("营地", 120, 50, 17);
                break;

            case 4:
                g.drawString("穿越海峡", 120, 50, 17);
                break;

            case 5:
                g.drawString("追踪", 120, 50, 17);
                break;

            case 6:
                g.drawString("丛林之战", 120, 50, 17);
                break;

            case 7:
                g.drawString("目标接近", 120, 50, 17);
                break;

            case 8:
                g.drawString("直捣贼穴", 120, 50, 17);
                break;
            }
            break;

        case STATE_PLAYING:
            int k;
            GameObject sprite;
            Enemy effect;
            Missile bullet;

            // The plane message replaces the whole scene and HUD until a fire key clears
            // planeFound.
            if (planeFound) {
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffff00);
                g.drawString("佩恩在机场里找到", 120, 160, Graphics.BOTTOM
                        | Graphics.HCENTER);
                g.drawString("了一个简易飞行器", 120, 160, Graphics.TOP
                        | Graphics.HCENTER);
                return;
            }

            // Shifts the whole scene by the same amount on both axes; for example shakeTimer 3
            // uses shakeOffsets[2] = 1 and moves everything one pixel right and down.
            if (shakeTimer > 0) {
                g.translate(shakeOffsets[shakeTimer - 1], shakeOffsets[shakeTimer - 1]);
            }

            // Draw order sets layering: map, ground obstacles, overlay obstacles, depth-sorted
            // sprites, effects, then bullets, with the HUD drawn last on top.
            world.paint(g);

            for (int i = 0; i < groundObstacles.size(); i++) {
                Tower tile = (Tower) groundObstacles.elementAt(i);
                tile.paint(g);
            }

            for (int i = 0; i < overlayObstacles.size(); i++) {
                Tower tile = (Tower) overlayObstacles.elementAt(i);
                tile.paint(g);
            }

            // Locked because sortSprites empties and refills this list on the game thread, and
            // painting during the refill would see a partial list.
            synchronized (sprites) {
                for (k = 0; k < sprites.size(); k++) {
                    sprite = (GameObject) sprites.elementAt(k);
                    sprite.paint(g);
                }
            }

            for (k = 0; k < effects.size(); k++) {
                effect = (Enemy) effects.elementAt(k);
                effect.paint(g);
            }

            for (k = 0; k < bullets.size(); k++) {
                bullet = (Missile) bullets.elementAt(k);
                bullet.paint(g);
            }

            // The shift is undone before the HUD is drawn so the HUD stays still, and the
            // countdown happens here, once per painted frame.
            if (shakeTimer > 0) {
                g.translate(-shakeOffsets[shakeTimer - 1], -shakeOffsets[shakeTimer - 1]);
                shakeTimer--;
            }

            // Bottom HUD strip 16 pixels high; lives are shown at the top left, and ammo and the
            // power readout are shown in the strip.
            g.setColor(0x000000);
            g.fillRect(0, 304, 240, 16);
            g.drawImage(hudImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(hudImages[5], 24, 9, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffff00);

            g.drawString(String.valueOf(player.lives), 32, 4,
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(hudImages[3], 180, 320, Graphics.BOTTOM
                    | Graphics.LEFT);
            g.drawImage(hudImages[5], 196, 315, Graphics.BOTTOM
                    | Graphics.LEFT);
            g.drawString(String.valueOf(player.ammo), 204, 320,
                    Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(hudImages[2], 120, 320, Graphics.BOTTOM
                    | Graphics.LEFT);
            g.drawImage(hudImages[5], 136, 315, Graphics.BOTTOM
                    | Graphics.LEFT);

            // With powerType 0 a fixed icon is shown; any other type shows the remaining
            // powerTimer as a number.
            if (player.powerType == 0) {
                g.drawImage(hudImages[4], 144, 315, Graphics.BOTTOM
                        | Graphics.LEFT);
            } else {
                g.drawString(String.valueOf(player.powerTimer), 144,
                        320, Graphics.BOTTOM | Graphics.LEFT);
            }

            // A 26x16 clip window shows one band of hudImages[1]. The image's bottom edge sits at
            // 320 + 16 * powerType, so each step of powerType lowers the image 16 pixels and
            // exposes a band 16 pixels higher in it; for example powerType 1 puts the bottom at
            // 336.
            g.setClip(16, 304, 26, 16);
            g.drawImage(hudImages[1], 16, (320 + 16 * player.powerType),
                    Graphics.BOTTOM | Graphics.LEFT);
            // Restores the full clip so the dialog and the later border fill are not cut to the
            // HUD window.
            g.setClip(0, 0, 240, 320);

            // 绘制关卡故事文本
            if (showingText) {
                g.setColor(0x000000);
                g.fillRect(13, 30, 100, 50);
                dialogData.draw(0, g, 113, 30);

                g.setColor(0xffffff);
                int firstLine = pageIndex << 1;
                for (int line = 0; line < 2 && firstLine + line < textLines.length; line++) {
                    g.drawString(textLines[line + firstLine], 13, 35 + lineHeight * line, 0);
                }
            }
            break;

        case STATE_GAME_OVER:
            // Resets the menu highlight to Start, ready for the menu that follows this screen.
            selectedItem = 1;
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xff0000);
            g
                    .drawString("GAME OVER", 120, 160, Graphics.BOTTOM
                            | Graphics.HCENTER);
            break;

        case STATE_BEGIN_INTRO:
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffff00);

            int startChar = pageIndex * 6;
            for (int line = 0; line < 6 && startChar + line < textLines.length; line++) {
                g
                        .drawString(textLines[line + startChar], 120, 35
                                + lineHeight * line, Graphics.TOP
                                | Graphics.HCENTER);
            }
            break;

        case STATE_WIN:
            selectedItem = 1;
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffff00);
            g.drawString("YOU WIN", 120, 160, Graphics.BOTTOM
                    | Graphics.HCENTER);
            break;

        case STATE_MAIN_MENU:
            // Releases the cover on every menu paint. The loadStep bump this causes has no effect
            // here, because loadStep is only read in STATE_LEVEL_LOAD and is reset after each
            // load.
            clearCover(); 

            switch (menuPage) {
            case 0: {
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);

                g.setColor(0xffffff);
                menuItemCount = MAIN_MENU.length;
                // paint sets this to 2 every time it draws the menu, so entry 2 is drawn red
                // whenever it is not the selected entry.
                hoverItem = 2;

                // The Continue entry at index 0 appears only when the level was kept by leaving
                // play with the confirm key.
                if (continueGame) {
                    if (selectedItem == 0) {
                        g.setColor(0xffff00);
                    } else {
                        g.setColor(0xffffff);
                    }

                    g.drawString(MAIN_MENU[0], 120, 33, Graphics.TOP
                            | Graphics.HCENTER);
                }

                // Entries from index 1 are drawn at y = 33 + 25 * i, so entry 5 lands at y = 158;
                // selected entries are yellow.
                for (int i = 1; i < MAIN_MENU.length; i++) {
                    if (i == selectedItem) {
                        g.setColor(0xffff00);
                    } else if (i == hoverItem) {
                        g.setColor(0xff0000);
                    } else {
                        g.setColor(0xffffff);
                    }

                    g.drawString(MAIN_MENU[i], 120, 33 + i * 25, Graphics.TOP | Graphics.HCENTER);
                }
            }
                break;

            // 设置音乐
            case 1:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffff00);
                if (soundOn) {
                    g.drawString("声音　　开", 120, 80, Graphics.TOP
                            | Graphics.HCENTER);
                } else {
                    g.drawString("声音　　关", 120, 80, Graphics.TOP
                            | Graphics.HCENTER);
                }
                g
                        .drawString("确定", 0, 320, Graphics.BOTTOM
                                | Graphics.LEFT);
                break;

            // 帮助关于页面
            case 2:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("帮助关于", 120, 5, Graphics.TOP | Graphics.HCENTER);
                g.drawString("确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(0xffff00);

                int startChar2 = pageIndex * 6;
                for (int line = 0; line < 6 && startChar2 + line < textLines.length; line++) {
                    g.drawString(textLines[line + startChar2], 15, 35 + lineHeight * line, 0);
                }

                // Shown one-based; for example pageIndex 0 with maxPage 2 reads "1/3".
                g.drawString((pageIndex + 1) + "/" + (maxPage + 1), 220, 300, Graphics.BOTTOM
                        | Graphics.RIGHT);
                break;

            // 确定开始新游戏
            case 3:
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("开始新游戏", 120, 80, Graphics.TOP | Graphics.HCENTER);
                g.drawString("读取自动存档", 120, 100, Graphics.TOP
                        | Graphics.HCENTER);
                g.setColor(0xffff00);

                // menuItem is 5 or 6 on this page; the chosen line is drawn again in yellow over
                // its white copy.
                switch (menuItem) {
                case 5:
                    g.drawString("开始新游戏", 120, 80, Graphics.TOP | Graphics.HCENTER);
                    loopStep = 0;
                    break;
                case 6:
                    g.drawString("读取自动存档", 120, 100, Graphics.TOP | Graphics.HCENTER);
                    loopStep = 0;
                    break;
                }
                break;
            }
            break;

        case STATE_PAUSED:
            drawOutlinedString(g, "游戏暂停中", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 0xffff00, 0xff0000);
            break;
        } 

        // Resets the clip to the whole display before filling the strips right of x = 240 and
        // below y = 320, which exist only on displays larger than the logical screen.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0xaaaaaa);
        g.fillRect(0, 320, getWidth(), getHeight() - 320);
        g.fillRect(240, 0, getWidth() - 240, 320);
    }

    /**
     * Opens story page index, wrapped to 100 pixels. Setting storyIndex here also marks progress
     * for the level triggers in checkLevelTransitions.
     */
    private void showStoryText(int index) {
        storyIndex = index;
        showingText = true;
        textLines = GraphicsUtil.wrapText(font, TextData.pages[this.storyIndex], 100);

        if (textLines.length % 2 == 0) {
            lastPage = textLines.length / 2 - 1; 
        } else {
            lastPage = textLines.length / 2;
        }
    }

    /**
     * Handles one key according to state. Screen changes are only requested here by setting
     * leavingState, state and nextAction, and the game thread performs the load on its next tick.
     * The raw codes are grouped with Canvas constants: -1 to -4 as directions, -5 and 20 as fire,
     * -6 and 21 as confirm, and -7 and 22 as cancel or pause.
     */
    protected final void keyPressed(int keyCode) {
        switch (state) {
        // Any key after the game-over wait starts a load into the main menu.
        case STATE_CONTINUE_K2:
            leavingState = STATE_GAME_OVER;
            state = STATE_LEVEL_LOAD;
            nextAction = STATE_MAIN_MENU;
            return;

        case STATE_TRIAL_EXIT:
            // TrialState consumes the key first. When it reports the key as handled, the trial
            // flags decide between the menu, possibly after launching billing, and returning to
            // the cover.
            if (TrialState.handleKey(keyCode)) {
                if (!TrialState.returnToCover && TrialState.enabled){

                    if (BillingService.isAvailable()) {
                        BillingService.launch(GunMidlet.instance);
                    }
                    state = STATE_MAIN_MENU;
                } else {
                    state = STATE_COVER; 
                    TrialState.returnToCover = false; 
                }
                return;
            }
            break;

        case STATE_EXIT_PROMPT:
            // The confirm key exits only if Settings accepts it with a non-zero result, while -7
            // exits at once; destroyApp failures are ignored.
            if (keyCode == -6){
                if (Settings.handleExitPromptKey(GunMidlet.instance, keyCode) != 0) {
                    try {
                        GunMidlet.instance.destroyApp(true);
                    } catch (Exception ex) {
                    }
                }
            }

            if (keyCode == -7){
                try {
                    GunMidlet.instance.destroyApp(true);
                } catch (Exception ex) {
                }
                return;
            }
            break;

        // Confirming here opens the exit prompt, and -7 returns to the menu.
        case STATE_EXIT_CONFIRM:
            if (keyCode == -6){
                if (Settings.handleExitConfirmKey(keyCode) != 0) {
                    try {
                        state = STATE_EXIT_PROMPT;
                    } catch (Exception ex) {
                    }
                }
            }

            if (keyCode == -7){
                state = STATE_MAIN_MENU;
                return;
            }
            break;

        case STATE_SPLASH_CMCC:
            // Once Settings accepts a key, -6 turns sound on and -7 turns it off; any other
            // accepted key leaves soundOn as it was.
            if (Settings.handleSoundPromptKey(keyCode)) {
                state = STATE_SPLASH_ONLINE;
                if (keyCode == -6){
                    soundOn = true;
                }
                if (keyCode == -7){
                    soundOn = false;
                }
            }
            break;

        // Any key leaves the cover through a load into the menu; count is zeroed so later timers
        // start from 0.
        case STATE_COVER:
            leavingState = STATE_COVER;
            state = STATE_LEVEL_LOAD;
            nextAction = STATE_MAIN_MENU;
            count = 0;
            break;

        // Keys are ignored while resources load; keyReleased ignores them as well.
        case STATE_LEVEL_LOAD:
            break;

        case STATE_STAGE_INTRO:
            switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case 20:
            case 21:
            case 22:
            case Canvas.KEY_NUM5:
                // Setting count to 30 makes run() see count of at least 30 on its next tick and
                // start loading the level, which skips the rest of the title's wait.
                count = 30;
                break;
            }
            break;

        case STATE_PLAYING:
            // An open dialog takes every key; only fire keys act, turning the page.
            if (showingText) {
                switch (keyCode) {
                case -5:
                case 20:
                case Canvas.KEY_NUM5:
                    pageIndex++;
                    if (pageIndex > lastPage) { //再次读完本页，结束这段文本提示。
                        pageIndex = 0;
                        showingText = false;
                        textLines = null;

                        // Story 4 closes stage 0 and story 14 closes stage 8, and both lead to the
                        // multi-page begin intro. Stories 9, 12 and 13 close stages 3, 6 and 7;
                        // for those the next stage is saved and its title shown.
                        if (storyIndex == 4 || storyIndex == 14) {
                            continueGame = false;
                            leavingState = STATE_PLAYING;
                            state = STATE_LEVEL_LOAD;
                            nextAction = STATE_BEGIN_INTRO;
                        } else if (storyIndex == 9 || storyIndex == 12 || storyIndex == 13) {
                            // stage is raised before saving, so the stored value is the level to
                            // resume at.
                            stage++;
                            saveProgress();
                            continueGame = false;
                            leavingState = STATE_PLAYING;
                            state = STATE_LEVEL_LOAD;
                            nextAction = STATE_STAGE_INTRO;
                        }
                    }
                    return;
                }

                return;
            }

            // While the plane message shows, only a fire key acts: it clears the message, calls
            // player.setStage(2) and opens story 8, which enables the four direction flags that
            // lead to story 9.
            if (planeFound) {
                switch (keyCode) {
                case -5:
                case 20:
                case Canvas.KEY_NUM5:
                    planeFound = false;
                    player.setStage(2);
                    showStoryText(8);
                    break;
                }

                return;
            }

            switch (keyCode) {
            case -7:
            case 22:
                // Pauses and silences play; the same key resumes from the paused state.
                stopMusic();
                state = STATE_PAUSED;
                return;

            case -6:
            case 21:
                // Returns to the menu but keeps the level: continueGame makes the load skip
                // clearing the world and lists, and selectedItem 0 highlights Continue.
                continueGame = true;
                selectedItem = 0;
                leavingState = STATE_PLAYING;
                state = STATE_LEVEL_LOAD;
                nextAction = STATE_MAIN_MENU;
                return;

            case -5:
            case 20:
            case Canvas.KEY_NUM5:
                // Fire toggles shooting. Clamping count to 1 ends the stage 2 and 5 exit walk on
                // the next tick; in stage 8 it sets the missile delay back to 1.
                player.firing = !player.firing; 
                if (count > 1) {
                    count = 1;
                }
                return;

            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                // Sets the held bit for right (bit 28). While story 8 is the current dialog,
                // pressing right also records one of the four directions that open story 9.
                keyState |= 0x10000000;
                if (storyIndex == 8) {
                    key4Held = true;
                }
                return;

            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                keyState |= 0x20000000;
                if (storyIndex == 8) {
                    key3Held = true;
                }
                return;

            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                keyState |= 0x40000000;
                if (storyIndex == 8) {
                    key2Held = true;
                }
                return;

            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                keyState |= 0x80000000;
                if (storyIndex == 8) {
                    key1Held = true;
                }
                return;

            // Throws only when ammo remains; the break then leads to the method's return like the
            // other cases.
            case Canvas.KEY_STAR:
                if (player.ammo > 0) {
                    player.startAttack();
                }
                break;

            // Keys 1, 3, 7 and 9 set bits 17, 19, 23 and 25, which keyReleased clears again.
            case Canvas.KEY_NUM1:
                keyState |= 0x20000;
                return;

            case Canvas.KEY_NUM3:
                keyState |= 0x80000;
                return;

            case Canvas.KEY_NUM7:
                keyState |= 0x800000;
                return;

            case Canvas.KEY_NUM9:
                keyState |= 0x2000000;
                return;
            }

            return;

        case STATE_PAUSED:
            switch (keyCode) {
            case -7:
            case 22:
                playMusic();
                state = STATE_PLAYING;
                break;
            }
            break;

        case STATE_CONFIRM_EXIT:
            switch (keyCode) {
            case -7:
            case 22:
                state = STATE_COVER;
                break;
            }
            break;

        case STATE_GAME_OVER:
            switch (keyCode) {
            case -6:
            case -5:
            case 20:
            case 21:
            case Canvas.KEY_NUM5:
                // Setting count to 40 ends the game-over wait on the next tick.
                count = 40;
                break;
            }
            break;

        case STATE_BEGIN_INTRO:
            switch (keyCode) {
            case -6:
            case -5:
            case 20:
            case 21:
            case Canvas.KEY_NUM5:
                pageIndex++;

                // After the last page a press ends the intro; for example with maxPage 2 the press
                // that takes pageIndex to 3 advances stage.
                if (pageIndex > maxPage) {
                    pageIndex = 0;
                    stage++;

                    // Stage 8's closing intro pushes stage to 9, which goes to the win screen
                    // without saving.
                    if (stage > 8) {
                        leavingState = STATE_BEGIN_INTRO;
                        state = STATE_LEVEL_LOAD;
                        nextAction = STATE_WIN;
                        return;
                    }

                    // 保存进度到RMS，然后切换到游戏流程。
                    saveProgress();
                    leavingState = STATE_BEGIN_INTRO;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_STAGE_INTRO;
                }
                break;
            }
            break;

        case STATE_WIN:
            switch (keyCode) {
            case -6:
            case -5:
            case 20:
            case 21:
            case Canvas.KEY_NUM5:
                // Setting count to 50 ends the win screen on the next tick.
                count = 50;
                break;
            }
            break;

        case STATE_MAIN_MENU:
            switch (menuPage) {
            case 0: 
                switch (keyCode) {
                case -6:
                case -5:
                case 20:
                case 21:
                case Canvas.KEY_NUM5:
                    // menuItem codes the action: 0 Continue, 1 Start, 2 and 3 billing, 4 external
                    // request then exit, 5 options page, 6 help page, 7 exit confirm.
                    switch (menuItem) {
                    case 0: 
                        leavingState = STATE_MAIN_MENU;
                        state = STATE_LEVEL_LOAD;
                        nextAction = STATE_PLAYING;
                        break;

                    // If a record store named Gun exists, the new-game or load-save page opens
                    // with new game highlighted; otherwise the game starts at stage 0 at once.
                    case 1: { 
                        boolean selected = false; 
                        String storeName = "Gun";

                        String[] recordStores = RecordStore.listRecordStores(); 
                        if (recordStores != null) {
                            int i = recordStores.length;
                            // Scans the store names from last to first and stops at the first
                            // match.
                            while (--i >= 0) {
                                if ((recordStores[i]).equals(storeName)) {
                                    selected = true;
                                    break;
                                }
                            }
                        }

                        if (selected) {
                            menuPage = 3;
                            menuItem = 5;
                        } else 
                        {
                            player.reset();
                            continueGame = false;
                            stage = 0;

                            leavingState = STATE_MAIN_MENU;
                            state = STATE_LEVEL_LOAD;
                            nextAction = STATE_STAGE_INTRO;
                        }

                    }
                        break;

                    case 2: 
                        // Billing runs only when TrialState.enabled is set; otherwise state
                        // switches to the trial screen.
                        if (TrialState.enabled) {
                            if (BillingService.isAvailable()) {
                                BillingService.launch(GunMidlet.instance);
                            }
                        } else {
                            state = STATE_TRIAL_EXIT;
                        }
                        break;

                    case 3: 
                        if (TrialState.enabled){
                            BillingService.open(
                                    GunMidlet.instance);
                        } else {
                            state = STATE_TRIAL_EXIT;
                        }
                        break;

                    // Issues the platform request and then ends the MIDlet; any exception is
                    // printed and the menu stays.
                    case 4:
                        try {
                            GunMidlet.instance.platformRequest("http://games.example/more");
                            GunMidlet.instance.destroyApp(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 5: 
                        menuPage = 1;
                        break;

                    case 6:
                        menuPage = 2; 
                        break;

                    case 7:
                        state = STATE_EXIT_CONFIRM;
                        break;
                    }

                    break;

                case -4:
                case -2:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM8:
                    // Moving down skips menuItem values 2 and 3, so from 1 it goes to 2, then 3,
                    // then 4 while selectedItem goes from 1 to 2. Past 7 it wraps to 0 when
                    // Continue is shown and to 1 otherwise, and selectedItem wraps the same way
                    // past 5.
                    menuItem++;
                    selectedItem++;

                    if (menuItem == 2) {
                        menuItem++; 
                    }
                    if (menuItem == 3) {
                        menuItem++; 
                    }

                    if (continueGame) {
                        if (menuItem > 7) {
                            menuItem = 0;
                        }

                        if (selectedItem > menuItemCount - 1) {
                            selectedItem = 0;
                        }
                    } else {
                        if (menuItem > 7) {
                            menuItem = 1;
                        }

                        if (selectedItem > menuItemCount - 1) {
                            selectedItem = 1;
                        }
                    }
                    break;

                case -3:
                case -1:
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM4:
                    // Moving up skips 3 and 2 on the way down to 1. Without Continue, menuItem 0
                    // or below wraps to 7 and selectedItem 0 or below wraps to 5; with Continue
                    // the wrap happens below 0.
                    menuItem--;
                    selectedItem--;

                    if (menuItem == 3) {
                        menuItem--; 
                    }
                    if (menuItem == 2) {
                        menuItem--; 
                    }
                    if (continueGame) {
                        if (menuItem < 0) {
                            menuItem = 7; 
                        }

                        if (selectedItem < 0) {
                            selectedItem = menuItemCount - 1;
                        }
                    } else {
                        if (menuItem <= 0) {
                            menuItem = 7; 
                        }
                        if (selectedItem <= 0) {
                            selectedItem = menuItemCount - 1;
                        }
                    }
                    break;
                }
                break;

            // Any direction key flips the sound flag, and a confirm key returns to the item list;
            // the change takes effect at the next playMusic call.
            case 1: 
                switch (keyCode) {
                case -6:
                case -5:
                case 20:
                case 21:
                case Canvas.KEY_NUM5:
                    menuPage = 0;
                    break;

                case -4:
                case -3:
                case -2:
                case -1:
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM8:
                    soundOn = !soundOn;
                    break;
                }
                break;

            // Help pages wrap in both directions between 0 and maxPage; leaving help resets
            // pageIndex to 0.
            case 2: 
                switch (keyCode) {
                case -7:
                case -6:
                case 21:
                case 22:
                    menuPage = 0;
                    pageIndex = 0;
                    break;

                case -4:
                case -2:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM8:
                    pageIndex++;
                    if (pageIndex > maxPage) {
                        pageIndex = 0;
                    }
                    break;

                case -3:
                case -1:
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM4:
                    pageIndex--;
                    if (pageIndex < 0) {
                        pageIndex = maxPage;
                    }
                    break;
                }
                break;
            case 3: 
                switch (keyCode) {
                case -6:
                case -5:
                case 20:
                case 21:
                case Canvas.KEY_NUM5:
                    switch (menuItem) {
                    case 5:
                        continueGame = false;
                        stage = 0;
                        player.reset();

                        leavingState = STATE_MAIN_MENU;
                        state = STATE_LEVEL_LOAD;
                        nextAction = STATE_STAGE_INTRO;
                        break;

                    // Reads the saved stage as one int from record 1. An empty store starts at
                    // stage 0; if opening or reading throws, the exception is printed and stage
                    // keeps its earlier value.
                    case 6:
                    {
                        continueGame = false;

                        try {
                            saveStore = RecordStore.openRecordStore("Gun", false);
                            if (saveStore.getNumRecords() == 0) {
                                stage = 0; 
                            } else {
                                byte[] data = saveStore.getRecord(1);
                                DataInputStream in = new DataInputStream(
                                        new ByteArrayInputStream(data));
                                stage = in.readInt(); 
                                in.close();
                            }
                            saveStore.closeRecordStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveStore = null;

                        player.reset();

                        leavingState = STATE_MAIN_MENU;
                        state = STATE_LEVEL_LOAD;
                        nextAction = STATE_STAGE_INTRO;
                    }
                        break;
                    }
                    break;

                // menuItem toggles between 5 (new game) and 6 (load save) in either direction.
                case -2:
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    menuItem++;
                    if (menuItem > 6) {
                        menuItem = 5;
                    }
                    break;

                case -1:
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    menuItem--;
                    if (menuItem < 5) {
                        menuItem = 6;
                    }
                    break;

                // Back returns to the item list with Start highlighted.
                case -7:
                case 22:
                    menuPage = 0;
                    menuItem = 1;
                    break;
                }
                break;
            }
            break;
        } 
    }

  
    /**
     * Clears the keyState bits that keyPressed set; each mask is the complement of one bit, so
     * 0xefffffff clears bit 28 (right) and 0x7fffffff clears bit 31 (up). Releases outside play
     * are ignored.
     */
    protected final void keyReleased(int keyCode) {
        switch (state) {
        case STATE_LEVEL_LOAD:
            return;

        case STATE_STAGE_INTRO:
            return;

        case STATE_COVER:
            return;

        case STATE_PLAYING:
            switch (keyCode) {
            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                keyState &= 0xefffffff;
                break;

            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                keyState &= 0xdfffffff;
                break;

            case -2:
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                keyState &= 0xbfffffff;
                break;

            case -1:
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                keyState &= 0x7fffffff;
                break;

            case Canvas.KEY_NUM1:
                keyState &= ~0x20000;
                break;

            case Canvas.KEY_NUM3:
                keyState &= ~0x80000;
                break;

            case Canvas.KEY_NUM7:
                keyState &= ~0x800000;
                break;

            case Canvas.KEY_NUM9:
                keyState &= 0xfdffffff;
                break;
            }
            return;

        default:
            return;
        }
    }

    /**
     * 判断按键状态中的某一位是否处于按下状态
     * 
     * @param keyCode
     *            按键状态位
     * @return boolean
     */
    public final boolean isKeyHeld(int keyCode) {
        // The argument is a bit position, so isKeyHeld(31) tests up and isKeyHeld(28) tests right.
        if (((keyState >>> keyCode) & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 角色死亡，切换到GAME OVER画面
     */
    public final void triggerGameOver() {
        // Clearing continueGame makes the load discard the world and object lists, so the next
        // play builds the level again.
        continueGame = false;
        leavingState = STATE_PLAYING;
        state = STATE_LEVEL_LOAD;
        nextAction = STATE_GAME_OVER;
    }

    /**
     * 游戏主循环
     */
    public final void run() {
        // Each pass runs one tick of the current state, requests a repaint, then sleeps to fill a
        // 100 ms frame. The loop ends when stopped becomes true, after which the MIDlet is
        // destroyed.
        long start, passed;
        while (!stopped) {
            start = System.currentTimeMillis();

            switch (state) {
            case STATE_COVER:
                // Counts 0 to 60 and wraps; paint uses this count for the blinking prompt.
                if (count < 60) {
                    count++;
                } else {
                    count = 0;
                }
                break;

            // Runs a whole load within one tick. First it releases what the leaving state
            // (leavingState) held, then it builds what nextAction needs. The repeated repaints only
            // animate the loading text.
            case STATE_LEVEL_LOAD:
            	
                // Release phase: only the listed leaving states free anything, and any other value
                // goes straight to the build phase.
                switch (leavingState) {
                case STATE_COVER:
                    clearCover();
                    break;

                // Leaving play always stops and closes the music player, because every re-entry
                // into play creates a new one.
                case STATE_PLAYING:
                    stopMusic();
                    
                    if (music != null){
                        music.close();
                        music = null;
                    }
                    loadStep++;
                    repaint();
                    // A boss spawn keeps the world, HUD, dialog and bullet data, but drops scenery
                    // and enemy data and empties every list, player included; the boss spawn build
                    // adds the boss and the player back.
                    if (nextAction == STATE_BOSS_SPAWN) {
                        releaseImages();
                        releaseEnemyData();
                        offscreenSprites.removeAllElements();
                        sprites.removeAllElements();
                        effects.removeAllElements();
                        bullets.removeAllElements();
                        overlayObstacles.removeAllElements();
                        groundObstacles.removeAllElements();
                        System.gc();
                        break;
                    }
                    // Any other exit from play drops the HUD, the dialog and all bullet and
                    // explosion data in batches, each followed by a loading repaint.
                    dialogData = null;
                    hudImages = null;
                    loadStep++;
                    repaint();
                    normalBoomEffect = null;
                    oilBoomEffect = null;
                    artilleryBoomEffect = null;
                    normalBullet = null;
                    normalBulletRight = null;
                    loadStep++;
                    repaint();
                    migBullet = null;
                    bombBullet = null;
                    missileBullet = null;
                    migBulletRight = null;
                    missileBulletRight = null;
                    missile1Bullet = null;
                    artilleryBullet = null;
                    loadStep++;
                    repaint();
                    artilleryBullet2 = null;
                    fireBullet = null;
                    bigBullet = null;
                    bigMissileBullet = null;
                    rayBullet = null;
                    loadStep++;
                    repaint();
                    releaseImages();
                    releaseEnemyData();

                    // When continuing, the world and object lists survive so Continue can resume
                    // the level; the next play load calls init() on each kept object.
                    if (!continueGame) {
                        boss = null;
                        offscreenSprites.removeAllElements();
                        sprites.removeAllElements();
                        effects.removeAllElements();
                        bullets.removeAllElements();
                        overlayObstacles.removeAllElements();
                        groundObstacles.removeAllElements();
                        world.release();
                        world = null;
                    }
                    keyState = 0;
                    break;

                case STATE_GAME_OVER:
                    loadStep++;
                    repaint();
                    break;

                case STATE_BEGIN_INTRO:
                    textLines = null;
                    loadStep++;
                    repaint();
                    break;

                case STATE_MAIN_MENU:
                    loadStep++;
                    repaint();
                    textLines = null;
                    loadStep++;
                    repaint();
                    break;
                }
                // Build phase: loads whatever the target state needs, then sets state to it.
                switch (nextAction) {
                // The stage title needs no resources; its own timer later requests the play load.
                case STATE_STAGE_INTRO:
                    state = STATE_STAGE_INTRO;
                    break;

                case STATE_PLAYING:
                    // Creates a new music player on every entry into play, since leaving play
                    // closed the old one.
                    createMusicPlayer();

                    dialogData = new Sprite("/dialog.bin");
                    loadStep++;
                    repaint();
                    hudImages = new Image[6];
                    hudImages[0] = GraphicsUtil.loadImage("/screen0.png");
                    hudImages[1] = GraphicsUtil.loadImage("/screen1.png");
                    hudImages[2] = GraphicsUtil.loadImage("/screen2.png");
                    hudImages[3] = GraphicsUtil.loadImage("/screen3.png");
                    hudImages[4] = GraphicsUtil.loadImage("/screen4.png");
                    hudImages[5] = GraphicsUtil.loadImage("/screen5.png");
                    loadStep++;
                    repaint();
                    normalBoomEffect = new Sprite("/bullet/normalBoom.bin");
                    oilBoomEffect = new Sprite("/bullet/oilBoom.bin");
                    artilleryBoomEffect = new Sprite("/bullet/paoBoom.bin");
                    loadStep++;
                    repaint();
                    normalBullet = new Sprite("/bullet/nomalB.bin");
                    migBullet = new Sprite("/bullet/migB.bin");
                    normalBulletRight = new Sprite("/bullet/nomalBR.bin");
                    migBulletRight = new Sprite("/bullet/migBR.bin");
                    bombBullet = new Sprite("/bullet/bombB.bin");
                    loadStep++;
                    repaint();
                    missileBullet = new Sprite("/bullet/missleB.bin");
                    missileBulletRight = new Sprite("/bullet/missleBR.bin");
                    missile1Bullet = new Sprite("/bullet/missle1B.bin");
                    artilleryBullet = new Sprite("/bullet/paoB.bin");
                    artilleryBullet2 = new Sprite("/bullet/paoB1.bin");
                    loadStep++;
                    repaint();
                    fireBullet = new Sprite("/bullet/fireB.bin");
                    bigBullet = new Sprite("/bullet/bigB.bin");
                    bigMissileBullet = new Sprite("/bullet/bigMB.bin");
                    rayBullet = new Sprite("/bullet/rayB.bin");
                    loadStep++;
                    repaint();

                    // Continuing: every kept obstacle and object is re-initialised, with a loading
                    // step each, instead of building the level again.
                    if (continueGame) {
                        for (int i = 0; i < groundObstacles.size(); i++) {
                            Tower tile = (Tower) groundObstacles.elementAt(i);
                            tile.init();
                            loadStep++;
                            repaint();
                        }

                        for (int i = 0; i < overlayObstacles.size(); i++) {
                            Tower tile = (Tower) overlayObstacles.elementAt(i);
                            tile.init();
                            loadStep++;
                            repaint();
                        }

                        for (int i = 0; i < sprites.size(); i++) {
                            GameObject sprite = (GameObject) sprites.elementAt(i);
                            sprite.init();
                            loadStep++;
                            repaint();
                        }

                        for (int i = 0; i < offscreenSprites.size(); i++) {
                            GameObject sprite = (GameObject) offscreenSprites.elementAt(i);
                            sprite.init();
                            loadStep++;
                            repaint();
                        }
                    } else {
                        // Fresh level: resets the story counter and the four direction flags,
                        // empties every list, replaces the world and loads map stage + 1.
                        storyIndex = 0;
                        boss = null;
                        key1Held = key2Held = key3Held = key4Held = false;
                        offscreenSprites.removeAllElements();
                        sprites.removeAllElements();
                        effects.removeAllElements();
                        bullets.removeAllElements();
                        overlayObstacles.removeAllElements();
                        groundObstacles.removeAllElements();
                        loadStep++;
                        repaint();

                        if (world != null) {
                            world.release();
                            world = null;
                            loadStep++;
                            repaint();
                        }

                        world = new MapRenderer(this);
                        // The map number is one-based, so stage 0 loads map 1.
                        world.loadMap(stage + 1);
                        loadStep++;
                        repaint();
                        // Moves objects near the view into sprites before the first frame; then
                        // the player is placed for this stage and the list is sorted for drawing.
                        refreshVisibleSprites();
                        player.enterStage(stage);
                        sortSprites();

                        // Stages 0, 1, 2, 3, 5 and 6 open with a dialog; stages 4, 7 and 8 begin
                        // without one.
                        switch (stage) {
                        case 0:
                            showStoryText(0);
                            break;

                        case 1:
                            showStoryText(5);
                            break;

                        case 2:
                            showStoryText(6);
                            break;

                        case 3:
                            showStoryText(7);
                            break;

                        case 5:
                            showStoryText(10);
                            break;

                        case 6:
                            showStoryText(11);
                            break;
                        }
                    }

                    // Clears held keys, starts the music if enabled and prefetched, and enters
                    // play.
                    keyState = 0;
                    playMusic();
                    state = STATE_PLAYING;
                    break;

                // Adds a boss for the current stage and puts the player back in sprites after
                // restart, since the boss-spawn release emptied the list.
                case STATE_BOSS_SPAWN:
                    keyState = 0;
                    createMusicPlayer();
                    boss = new BossEnemy(this, stage);
                    sprites.addElement(boss);
                    player.restart();
                    sprites.addElement(player);
                    playMusic();
                    state = STATE_PLAYING;
                    break;

                case STATE_GAME_OVER:
                    state = STATE_GAME_OVER;
                    break;

                case STATE_BEGIN_INTRO:
                    switch (stage) {
                    case 0:
                        // Intro text is wrapped to 128 pixels; only stages 0, 4 and 8 have texts,
                        // and any other stage keeps the previous lines.
                        textLines = GraphicsUtil.wrapText(font, TextData.storyPages[0], 128);
                        maxPage = textLines.length / 6;
                        break;

                    case 4:
                        textLines = GraphicsUtil.wrapText(font, TextData.storyPages[1], 128);
                        maxPage = textLines.length / 6;
                        break;

                    case 8:
                        textLines = GraphicsUtil.wrapText(font, TextData.storyPages[2], 128);
                        maxPage = textLines.length / 6;
                        break;
                    }
                    state = STATE_BEGIN_INTRO;
                    break;

                case STATE_WIN:
                    state = STATE_WIN;
                    break;

                case STATE_MAIN_MENU: {
                    count = 0;
                    // The help text is wrapped to 145 pixels on every menu load, ready for menu
                    // page 2.
                    textLines = GraphicsUtil.wrapText(font, "游戏规则：|通过所有关卡，打败路上的敌人，胜利就在你眼前|操作说明：|2上8下4左6右1左上3右上7左下9右下，或者导航方向键控制方向，5键或者导航中键射击，*键投掷手雷。|左软键：确认/返回菜单|右软键：取消/暂停游戏|运营商:星河示例工作室|客服电话:4000000000|客服邮箱:help@mail.example", 145);
                    maxPage = textLines.length / 6;
                    System.out.println(maxPage + "  " + textLines.length);
                    state = STATE_MAIN_MENU;
                    menuPage = 0;

                    // The menu opens on Continue when the level was kept, and on Start otherwise.
                    if (continueGame) {
                        menuItem = 0; 
                    } else {
                        menuItem = 1; 
                    }
                }
                    break;
                }

                // Resets the loading animation after each load, so the next load starts with three
                // dots.
                loadStep = 0;
                break;

            case STATE_STAGE_INTRO:
                // The title shows for about 30 ticks, roughly three seconds, unless a key jumps
                // count ahead.
                count++;
                if (count >= 30) {
                    leavingState = STATE_STAGE_INTRO;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_PLAYING;
                    count = 0;
                }
                break;

            case STATE_PLAYING:
                // Sorted on every tick, even while a dialog is open, so depth order follows
                // movement.
                sortSprites(); // 按坐标排序场景对象

                if (showingText) {
                    dialogData.update(0, -1);
                    break;
                }

                if (planeFound) {
                    break;
                }

                // The player is updated first and on its own. The loop skips Player2 so the player
                // is not updated a second time when it is in sprites.
                player.update(); 

                for (int i = 0; i < sprites.size(); i++) {
                    GameObject sprite = (GameObject) sprites.elementAt(i);

                    if (!(sprite instanceof Player2)) {
                        sprite.update();
                    }
                }

                for (int i = 0; i < effects.size(); i++) {
                    Enemy effect = (Enemy) effects.elementAt(i);
                    effect.update();
                }

                for (int i = 0; i < bullets.size(); i++) {
                    Missile bullet = (Missile) bullets.elementAt(i);
                    bullet.update();
                }

                // Runs after all updates, so transitions see this tick's positions and kills.
                checkLevelTransitions();
                break;

            case STATE_GAME_OVER:
                count++;
                // After about 40 ticks the game waits in STATE_CONTINUE_K2 for a key instead of
                // loading at once.
                if (count >= 40) { 
                    continueGame = false;
                    leavingState = STATE_GAME_OVER;
                    state = STATE_CONTINUE_K2;
                    nextAction = STATE_MAIN_MENU;
                }
                break;

            case STATE_WIN:
                count++;
                // After about 50 ticks the game loads the menu with no level kept.
                if (count >= 50) { 
                    count = 0;
                    continueGame = false;
                    leavingState = STATE_WIN;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_MAIN_MENU;
                }
                break;
            }

            repaint();

            passed = System.currentTimeMillis() - start;

            // Fills the frame to 100 ms: a tick that took 30 ms sleeps 70 ms, and one taking 100
            // ms or more does not sleep. Splash states always sleep 70 ms.
            if (passed < 100) {
                try {
                    if (state == STATE_SPLASH_CMCC ||
                            state == STATE_SPLASH_ONLINE ||
                            state == STATE_SPLASH_GAME) {
                        Thread.sleep(70L);
                    } else {
                        Thread.sleep(100L - passed);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Once the loop ends the thread reference is dropped and the MIDlet is destroyed.
        thread = null;
        try {
            midlet.destroyApp(true);
            midlet = null;
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called each play tick after updates. Each stage compares player.top and player.left with
     * fixed thresholds, and most also scan sprites for Monster objects, to open a dialog, spawn a
     * boss or end the level. Only sprites is scanned, so monsters still in offscreenSprites do not
     * block a transition.
     */
    private void checkLevelTransitions() {
        switch (stage) {
        case 0:
            // Each story page triggers once: a check requires storyIndex below the page number,
            // and showStoryText raises storyIndex to it.
            if (storyIndex <= 0 && player.top < 720 && player.left > 160) {
                showStoryText(1);
                return;
            }

            // For example, with storyIndex 1 and player.top at 600, page 2 opens on this tick.
            if (storyIndex < 2 && player.top < 624) {
                showStoryText(2);
                return;
            }

            if (storyIndex < 3 && player.top < 400 && player.left < 160) {
                showStoryText(3);
                return;
            }

            if (storyIndex < 4 && player.top < 160) {
                showStoryText(4);
                return;
            }
            break;

        case 1:
            // Stage 1 spawns its boss once the player is near the top and no Monster is in view;
            // boss == null makes this happen once, and advanceStage then moves to stage 2.
            if (player.top < 128 && boss == null) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }

                if (clear) {
                    leavingState = STATE_PLAYING;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_BOSS_SPAWN;
                }
            }
            break;

        case 2:
        case 5:
            // Stages 2 and 5 have no boss. When the field is clear, the player is made to walk out
            // for a countdown starting at 31, with control and firing off, and the stage advances
            // when count reaches 1.
            if (player.top < 128) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }

                // count is still 0 only before the walk starts, so the walk is started once; the
                // same tick then decrements count to 30.
                if (clear && count == 0) {
                    count = 31;
                    player.direction = 6;
                    player.controllable = false; 
                    player.firing = false;
                }

                // With count 0 (not yet clear) this returns without changes; with count 1 the
                // stage is saved and its title loaded, about 30 ticks after the walk began.
                if (count <= 1) {
                    if (count == 1) { 
                        stage++;
                        saveProgress(); 
                        continueGame = false;
                        leavingState = STATE_PLAYING;
                        state = STATE_LEVEL_LOAD;
                        nextAction = STATE_STAGE_INTRO;
                        count = 0;
                    }
                    return;
                }

                count--;
            }
            break;

        case 3:
            // The boss is withheld while player.stage is 2, which is set after the plane message
            // in this stage.
            if (player.top < 128 && boss == null && player.stage != 2) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }

                if (clear) {
                    leavingState = STATE_PLAYING;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_BOSS_SPAWN;
                }
            }

            // Story 9 opens once all four directions have been pressed while story 8 was current;
            // dismissing it advances the stage.
            if (key1Held && key2Held && key3Held && key4Held && storyIndex < 9) {
                showStoryText(9);
                return;
            }
            break;

        case 4:
            // Stage 4 ends when the player reaches the top with no Monster in view, going to the
            // begin intro with a fresh level to follow.
            if (player.top < 128) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }

                if (clear) {
                    continueGame = false;
                    leavingState = STATE_PLAYING;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_BEGIN_INTRO;
                }
            }
            break;

        case 6:
            // storyIndex below 12 stops the boss from being spawned again after the closing dialog
            // of this stage has opened.
            if (player.top < 128 && boss == null && storyIndex < 12) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }

                if (clear) {
                    leavingState = STATE_PLAYING;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_BOSS_SPAWN;
                }
            }
            break;

        case 7:
            if (player.top < 128 && boss == null && storyIndex < 13) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }

                if (clear) {
                    leavingState = STATE_PLAYING;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_BOSS_SPAWN;
                }
            }
            break;

        case 8:
            // When the player is in the band 80 < left < 160 above top 1200 with player.stage 1,
            // an Enemy of type 9 is added at the player's x and the view top, and count starts the
            // delay.
            if (player.top < 1200 && player.left > 80 && player.left < 160 && player.stage == 1 && count == 0) {
                effects.addElement(new Enemy(this, 9, 1, player.left, world.viewY, 1));
                count++;
            }

            // The spawn tick already takes count to 2, so the Missile is added ten ticks after the
            // spawn; the player is then set to stage 0 with 30 ticks of invulnerability and count
            // returns to 0.
            if (count > 0 && count < 11) {
                count++;
            } else if (count == 11) {
                bullets.addElement(new Missile(this, 0, player.left, player.top, 0));
                player.setStage(0);
                player.invulnerableTicks = 30;
                count = 0;
            }

            // storyIndex below 14 stops a second boss after the closing dialog has opened.
            if (player.top < 128 && boss == null && storyIndex < 14) {
                boolean clear = true;
                for (int j = 0; j < sprites.size(); j++) {
                    GameObject object = (GameObject) sprites.elementAt(j);
                    if (object instanceof Monster) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    leavingState = STATE_PLAYING;
                    state = STATE_LEVEL_LOAD;
                    nextAction = STATE_BOSS_SPAWN;
                }
            }

            break;
        }
    }

    /**
     * Moves the story on for the current stage: stage 1 saves and goes to the next title, stage 3
     * shows the plane message with control restored, and stages 6 to 8 open their closing dialogs,
     * which advance when dismissed. Other stages do nothing.
     */
    public final void advanceStage() {
        switch (stage) {
        case 1:
            stage++;
            saveProgress(); 
            continueGame = false;
            leavingState = STATE_PLAYING;
            state = STATE_LEVEL_LOAD;
            nextAction = STATE_STAGE_INTRO;
            break;

        case 3:
            planeFound = true;
            player.controllable = true;
            break;

        case 6:
            showStoryText(12);
            break;

        case 7:
            showStoryText(13);
            break;

        case 8:
            showStoryText(14);
            break;
        }
    }

    /**
     * Orders sprites for drawing: sortByTop sorts descending by top, the pair pass puts the larger
     * left first among equal tops, and the list is refilled in reverse. The result is ascending
     * top, then ascending left. For example tops and lefts (50,3), (10,0), (50,7) become (10,0),
     * (50,3), (50,7).
     */
    private void sortSprites() {
        int objectAmount = sprites.size();

        if (objectAmount == 0) {
            return;
        }

        // A new buffer is allocated on every call, sized to the current list.
        sortBuffer = new GameObject[objectAmount];
        sprites.copyInto(sortBuffer); 
        sortByTop(0, objectAmount - 1); 

        // Any pair with equal tops and the smaller left first is swapped; since equal tops sit
        // together after the sort, this orders each group by left, largest first.
        for (int i = 0; i < sortBuffer.length - 1; i++) {
            for (int j = i + 1; j < sortBuffer.length; j++) {
                if (sortBuffer[i].top == sortBuffer[j].top && sortBuffer[i].left < sortBuffer[j].left) {

                    GameObject temp = sortBuffer[i];
                    sortBuffer[i] = sortBuffer[j];
                    sortBuffer[j] = temp;
                }
            }
        }

        // Locked so paint never walks a half-filled list.
        synchronized (sprites) {
            sprites.removeAllElements();
            for (int i = (sortBuffer.length - 1); i >= 0; i--) {
                sprites.addElement(sortBuffer[i]);
            }
        }
        sortBuffer = null;
    }

    /**
     * 更新屏幕的东东
     */
    public final void refreshVisibleSprites() {
        // An object counts as visible when top - viewY is between -32 and 400 and left - viewX is
        // between -32 and 272; for example with viewY 1000, tops from 968 to 1400 qualify. Bosses
        // are never moved back out.
        for (int i = 0; i < offscreenSprites.size(); i++) {
            GameObject sprite = (GameObject) offscreenSprites.elementAt(i);

            if (sprite.top - world.viewY >= -32 && sprite.top - world.viewY <= 368 + 32 &&
                    sprite.left - world.viewX >= -32 && sprite.left - world.viewX <= 240 + 32) {
                sprites.addElement(sprite);
                offscreenSprites.removeElementAt(i);
                // Steps back after removeElementAt so the element that slid into slot i is not
                // skipped.
                i--;
            }
        }

        for (int j = 0; j < sprites.size(); j++) {
            GameObject sprite = (GameObject) sprites.elementAt(j);

            if (sprite instanceof BossEnemy) {
                continue;
            }

            if (!(sprite.top - world.viewY >= -32 && sprite.top - world.viewY <= 368 + 32
                    && sprite.left - world.viewX >= -32 && sprite.left - 
                    world.viewX <= 240 + 32)) {

                offscreenSprites.addElement(sprite);
                sprites.removeElementAt(j);
                j--;
            }
        }
    }

    // 按 top 值从大到小快速排序
    private void sortByTop(int low, int high) {
        // Quicksort in descending order by top, using the first element's top as the pivot. It
        // recurses on the left part and loops on the right part, which limits recursion depth for
        // the right side. It requires low <= high within a filled sortBuffer.
        while (true) {
            int a = low;
            int b = high;

            int x = sortBuffer[low].top;
            while (a < b) {
                while (sortBuffer[a].top > x) {
                    a++;
                }

                while (sortBuffer[b].top < x) {
                    b--;
                }

                // Swaps the out-of-place pair and steps past both; when a and b meet on an element
                // equal to the pivot, this also moves them apart so the loop ends.
                if (a <= b) { 
                    GameObject sprite = sortBuffer[a];
                    sortBuffer[a] = sortBuffer[b];
                    sortBuffer[b] = sprite;

                    a++;
                    b--;
                }
            }

            if (b > low) {
                sortByTop(low, b);
            }
            if (a >= high) {
                return;
            }
            low = a;
        }
    }

    /**
     * 是否撞到障碍
     */
    public final boolean collidesWithObstacle(int x, int y, int width, int height) {
        // Only Tower objects currently in sprites are tested; the obstacle lists and off-screen
        // objects are not consulted.
        for (int i = 0; i < sprites.size(); i++) {
            GameObject object = (GameObject) sprites.elementAt(i);

            if (!(object instanceof Tower)) {
                continue;
            }

            if (object.collidesWith(x, y, width, height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 游戏进度保存当前关
     */
    private void saveProgress() {
        // Stores stage as one int in record 1 of the Gun store, creating the store when needed;
        // values above 8 are stored as 8. The first write to a new store uses addRecord, which
        // gives record id 1 and matches the setRecord path and the loader. Failures are printed
        // and ignored.
        try {
            saveStore = RecordStore.openRecordStore("Gun", true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);

            if (stage > 8) {
                out.writeInt(8);
            } else {
                out.writeInt(stage);
            }

            byte[] data = byteStream.toByteArray();
            if (saveStore.getNumRecords() == 0) {
                saveStore.addRecord(data, 0, data.length);
            } else {
                saveStore.setRecord(1, data, 0, data.length);
            }

            out.close();
            saveStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveStore = null;
    }

    /**
     * 播放背景音乐
     */
    private void playMusic() {
        // Starts only when sound is on and the player is prefetched, which holds after
        // createMusicPlayer and after stop(); a player that is already playing is left alone.
        if (!soundOn || music == null || music.getState() != Player.PREFETCHED) {
            return;
        }

        try {
            music.start();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only on a playing track; rewinding to media time 0 makes the next start begin from the
     * top.
     */
    private void stopMusic() {
        if (music == null || music.getState() != Player.STARTED){
            return;
        }

        try {
            music.stop();
            music.setMediaTime(0);
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    private void createMusicPlayer() {
        // Realising and prefetching here lets start() begin quickly; a loop count of -1 repeats
        // the track without end. Exceptions are printed, and music then keeps whatever value it
        // had.
        InputStream stream = this.getClass().getResourceAsStream("/bj.mid");

        try {
            music = Manager.createPlayer(stream, "audio/midi");
            music.realize();
            music.prefetch();
            music.setLoopCount(-1); 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 引用GunMidlet变量
     */
    private GunMidlet midlet;

    /**
     * Set by start(), cleared when run() ends.
     */
    private Thread thread;

    /**
     * When true, run() leaves its loop and destroys the MIDlet.
     */
    private boolean stopped = false;

    /**
     * Current screen, written from both the event thread (key handlers and paint) and the game
     * thread.
     */
    private int state;
    /**
     * Action code for the main menu and page 3. Page 0 uses 0, 1 and 4 to 7, stepping over 2 and
     * 3; page 3 uses 5 and 6.
     */
    private int menuItem;

    /**
     * Index drawn in red on the menu; paint sets it to 2 on every menu frame.
     */
    private int hoverItem;
}
