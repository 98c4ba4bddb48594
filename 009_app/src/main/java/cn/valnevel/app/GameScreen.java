/*
 * A single canvas routes painting, key presses, key releases and pause or resume to one of several
 * screens chosen by the low 16 bits of screenState, with a sub-state in the high 16 bits.
 * switchScreen changes the screen id: it tears down what the previous screen owned, builds what
 * the new one needs and clears the sub-state. drawScreen runs the start-up chain from logo to menu
 * by calling switchScreen while painting, then draws two corner overlay images over the active
 * screen. A four-row high-score table is read from and written to a record store, and pendingScore
 * is inserted into it when the score screen opens.
 */
package cn.valnevel.app;

import engine.MathUtil;
import app.text.ResourceLoader;
import app.text.AnimPlayer;
import app.text.BaseCanvas;
import app.text.GraphicsState;
import engine.InfoPages;
import engine.Platform;
import app.text.TitleScreen;
import engine.Splash;
import app.text.Sprite;
import app.text.TextRenderer;
import data.DataStream;
import data.RecordStorage;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen
        extends BaseCanvas
        implements CommandListener {
    /**
     * Gates starting, pausing and resuming the title music.
     */
    public static boolean musicEnabled = false;
    public static int unusedFlag = 0;
    /**
     * Page shown by InfoPages on screen 14; reset to 0 whenever play starts.
     */
    public static int pageIndex = 0;
    public static TextRenderer font;
    public static AnimPlayer[] arrows = new AnimPlayer[2];
    public static int scrollX;
    public static int scrollY;
    private String[] ratingNotice = {"\u5b66\u6821\u6559\u80b2\u7c7b", "\u672c\u6e38\u620f\u9002\u5408", "6-12\u5c81\u9002\u7528",
            "\u4eba\u7fa4\u8f6f\u4ef6\u5185\u5bb9", "\u4e3a\u8bfe\u672c\u77e5\u8bc6",
            "\u5de9\u56fa\u548c\u62d3\u5c55\u5305\u62ec", "\u4f46\u4e0d\u9650\u4e8e\u8bed\u6570\u5916"};
    /**
     * Cache for loadLevelImage: currentImage belongs to currentImageId and is released when
     * another id is loaded.
     */
    private static AnimPlayer currentImage = null;
    private static int currentImageId = -1;
    private static AnimPlayer[] skinImages = new AnimPlayer[2];
    /**
     * Which of the two corner overlays drawScreen draws, index 0 left and 1 right; setSkinVisible
     * replaces the whole array.
     */
    private static boolean[] skinVisible = new boolean[2];
    /**
     * Null until the first drawScreen, which loads the overlay images and computes their
     * positions.
     */
    private static short[][] skinPos = null;
    /**
     * Low 16 bits hold the current screen id; high 16 bits hold the sub-state set by setSubState.
     */
    public static int screenState = 0;
    private static MainScreen menuScreen;
    public static TitleScreen titleScreen;
    public static GameCanvas gameScreen;
    public static ItemListScreen playScreen;
    private static AnimPlayer loadingIcon;
    private static AnimPlayer levelImage;
    private static AnimPlayer overlayImage;
    private static TitleScreen aboutScreen;
    private static int[][] recordScores;
    private static String[][] recordNames;
    /**
     * Score waiting to be inserted when screen 9 opens; leaving screen 9 sets it to -1 so the same
     * score is not inserted twice.
     */
    static int pendingScore = 0;
    /**
     * Frames since screen 9 opened; one more score row is revealed every 12 frames.
     */
    private static int scrollTicks;
    private static int[] columnX = new int[4];
    private static int selectedColumn = 0;
    /**
     * Row of the newly inserted score, or -1 when there is none; it is drawn in red when
     * highlightColumn matches the shown column.
     */
    private static int highlightRow = -1;
    private static int highlightColumn = 0;
    private static AnimPlayer scoreFont;

    static {
        String[] commandLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
    }

    /**
     * Screen 7 forwards the pause to the game; screen 5 pauses the title music only when music is
     * on.
     */
    public final void hideNotify() {
        super.hideNotify();
        switch (screenState & 0xFFFF) {
            case 7:
                gameScreen.tickTitle();
                return;
            case 5:
                if ((titleScreen != null) && (musicEnabled)) {
                    titleScreen.pause();
                }
        }
    }


    /**
     * Returns the cached player when the id repeats. Column 0 of an imageFiles row is the primary
     * path and the rest are fallbacks: a row {a, b, c} loads a with fallbacks {b, c}. A negative
     * id drops the cache without releasing the sprite, and a failed load caches null under the new
     * id.
     */
    public static AnimPlayer loadLevelImage(int imageId) {
        if ((imageId == currentImageId) && (currentImage != null)) {
            return currentImage;
        }
        if (imageId >= 0) {
            if (currentImage != null) {
                ResourceLoader.release(currentImage.getSprite(), true, true);
            }
            String[] fallbackPaths = new String[Resources.imageFiles[imageId].length - 1];
            System.arraycopy(Resources.imageFiles[imageId], 1, fallbackPaths, 0, fallbackPaths.length);
            currentImage = Actor.loadSpriteFrames(Resources.imageFiles[imageId][0], fallbackPaths);
            if (currentImage != null) {
                currentImage.setAnim(0, -1);
            }
        } else {
            currentImage = null;
        }
        currentImageId = imageId;
        return currentImage;
    }

    public static void setLabels(String leftLabel, String rightLabel) {
        String[] labels = {leftLabel, rightLabel};
    }

    public static void setSkinVisible(boolean left, boolean right) {
        skinVisible = new boolean[]{
                left, right
        };
    }

    /**
     * Keeps the screen id and replaces the sub-state: screen 7 with sub-state 2 becomes 0x20007.
     */
    public static final void setSubState(int subState) {
        screenState = screenState & 0xFFFF | subState << 16;
    }

    /**
     * Returns the id of the screen that was left. Teardown runs before the new screen is built, so
     * switching a screen to itself rebuilds it.
     */
    public static final int switchScreen(int newScreen) {
        int previous = screenState & 0xFFFF;
        switch (previous) {
            case 7:
                playScreen.reset();
                gameScreen.dispose();
                break;
            case 5:
                if (menuScreen != null) {
                    menuScreen.reset();
                }
                titleScreen.close();
                titleScreen = null;
                break;
            case 8:
                Actor.releaseSpriteData(levelImage, true, true);
                levelImage = null;
                Actor.releaseSpriteData(overlayImage, true, true);
                overlayImage = null;
                aboutScreen = null;
                break;
            case 9:
                pendingScore = -1;
                if (scoreFont != null) {
                    scoreFont = null;
                }
        }

        switch (newScreen) {
            case 7:
                // The game objects are created once and reused; only init and start run on every
                // entry.
                pageIndex = 0;
                if (gameScreen == null) {
                    gameScreen = new GameCanvas();
                }
                if (playScreen == null) {
                    playScreen = new ItemListScreen();
                }
                playScreen.init();
                gameScreen.start(0);
                break;
            case 5:
                setSkinVisible(true, false);
                if (menuScreen == null) {
                    menuScreen = new MainScreen();
                }
                menuScreen.build();
                if (titleScreen == null) {
                    titleScreen = new TitleScreen();
                    // The title music is loaded once per menu visit, since leaving screen 5 closes
                    // and drops it.
                    titleScreen.load("/title.mid", 0);
                }
                if (musicEnabled) {
                    titleScreen.play();
                }
                break;
            case 8:
                levelImage = loadLevelImage(2);
                levelImage.setPosition(88, 104);
                loadingIcon = Actor.loadSprite(Resources.fontFiles[21][0], Resources.fontFiles[21][1]);
                setSkinVisible(true, false);
                break;
            case 9:
                highlightRow = -1;
                loadRecords();
                // Inserts before the first lower score, shifting the rest down and dropping the
                // last. Scores {500, 300, 200, 100} with 250 become {500, 300, 250, 200} and
                // highlight row 2. A score not above any entry changes and saves nothing.
                if (pendingScore > 0) {
                    int score = pendingScore;
                    boolean inserted = false;
                    int row = 0;
                    int[] scores = recordScores[0];
                    highlightRow = -1;
                    highlightColumn = -1;
                    selectedColumn = 0;
                    for (row = 0; row < scores.length; row++) {
                        if (score > scores[row]) {
                            int count = scores.length - (row + 1);
                            if (count > 0) {
                                System.arraycopy(scores, row, scores, row + 1, count);
                            }
                            scores[row] = score;
                            saveRecords();
                            inserted = true;
                            highlightRow = row;
                            highlightColumn = 0;
                            break;
                        }
                    }
                    if (inserted){
                    }
                }
                scoreFont = Actor.loadSprite(Resources.fontFiles[21][0], Resources.fontFiles[21][1]);
                scrollTicks = 0;
                setSkinVisible(true, false);
        }
        // Assigning the plain id clears any sub-state.
        screenState = newScreen;


        return previous;
    }

    public GameScreen(Object first, Object second) {
        super(first, second);
        // Both arrows share one sheet loaded from /arrow.bmp with /arrow.png as fallback, and show
        // animations 0 and 1.
        String[] fallbackPaths = {"/arrow.png"};
        Sprite arrowSheet = ResourceLoader.loadImage("/arrow.bmp", fallbackPaths);
        for (int i = 0; i < 2; i++) {
            arrows[i] = Actor.newSprite(arrowSheet);
            arrows[i].setAnim(i, -1);
        }
        font = new TextRenderer(null, null);
        Platform.init();
        GraphicsState.enabled = true;
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Screens 6, 3, 2 and 4 draw nothing and forward at once, so start-up runs 0, 1, 6, 3, 4 and
     * reaches menu 5 one hop per frame.
     */
    public final void drawScreen() {
        Graphics g = BaseCanvas.graphics;
        switch (screenState & 0xFFFF) {
            case 7:
                if (gameScreen != null) {
                    gameScreen.paint(g);
                }
                break;
            case 5:
                if (menuScreen != null) {
                    menuScreen.paint(g);
                }
                break;
            case 12:
                setSkinVisible(false, false);
                break;
            case 0:
                // The logo and splash screens move on by themselves when their painter reports
                // completion.
                if (Splash.paintLogo(g)) {
                    switchScreen(1);
                }
                break;
            case 1:
                if (Splash.paintSplash(g)) {

                    switchScreen(6);
                }
                break;
            case 6:
                switchScreen(3);
                break;
            case 3:
                switchScreen(4);
                break;
            case 2:
                switchScreen(4);
                break;
            case 4:
                switchScreen(5);
                break;
            case 11:
                Splash.paintExitMenu(g);
                break;
            case 14:
                InfoPages.paint(g, pageIndex);
                break;
            case 8:
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                overlayImage.setPosition(88, 52);
                overlayImage.update();
                overlayImage.draw(g);
                SpriteUtil.drawGlyphs(g, loadingIcon, "0", 4, 88, 105);
                break;
            case 9:
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 208);
                g.getFont().getHeight();
                int rowY = 96;
                // Reveals one row every 12 frames, capped at the 4 stored rows; rows start at y 96
                // and are 46 apart.
                int shown = scrollTicks / 12;
                int rows = shown > 4 ? 4 : shown;
                for (int row = 0; row < rows; row++) {
                    g.setColor(0);
                    if (recordNames[selectedColumn][row] == null) {
                        // Null names from an empty or unreadable store are replaced with empty
                        // text before drawing.
                        recordNames[selectedColumn][row] = "";
                    }
                    font.drawString(g, recordNames[selectedColumn][row], columnX[0], rowY, 36, true);
                    if ((row == highlightRow) && (highlightColumn == selectedColumn)) {
                        font.setColor(16711680);
                    } else {
                        font.setColor(0);
                    }
                    int score = recordScores[selectedColumn][row];
                    // The newest revealed row shows a random number from 0 to 10000 each frame
                    // until the next row appears. Once shown passes 4, no row matches, so every
                    // row shows its stored score.
                    if (row == shown - 1) {
                        score = MathUtil.random(0, 10000);
                    }
                    SpriteUtil.drawGlyphs(g, scoreFont, String.valueOf(score), 4, 100, rowY);
                    rowY += 46;
                }
                scrollTicks += 1;
        }

        int[] indices = {
                0, 1
        };

        if (skinPos == null) {
            // Loaded on the first paint; both sides use /sk.png as fallback.
            skinImages[0] = Actor.loadSpriteFrames("/skl.bmp", new String[]{"/sk.png"});
            skinImages[1] = Actor.loadSpriteFrames("/skr.bmp", new String[]{"/sk.png"});

            skinPos = new short[2][2];
            int[] rect = skinImages[0].getFrameData(0, 0);
            // Positions come from the left image's first frame: x is half its width in from the
            // left edge or from the right edge of the 176-wide screen, and y is half its height
            // above the 208 bottom.
            skinPos[0][0] = ((short) ((rect[2] - rect[0] >> 1) + 0));
            skinPos[1][0] = ((short) (176 - (rect[2] - rect[0] >> 1) + 0));
            g.getFont().getHeight();
            skinPos[0][1] = (skinPos[1][1] = (short) (208 - (rect[3] - rect[1] >> 1) + 0));
        }
        // slot and side are always equal here, since indices is {0, 1}.
        for (int slot = 0; slot < indices.length; slot++) {
            int side = indices[slot];
            int frame = 0;
            if (skinVisible[side]) {
                skinImages[side].setPosition(skinPos[slot][0], skinPos[slot][1]);
                skinImages[side].setAnim(frame, -1);
                skinImages[side].draw(g);
            }
        }
    }

    /**
     * Back in play, an idle play screen is set running with sub-state 2 unless the game is in its
     * state 7; back on the menu, the title music restarts if enabled.
     */
    public final void resumeState() {
        switch (screenState & 0xFFFF) {
            case 7:
                if ((gameScreen.state != 7) && (!playScreen.running)) {
                    playScreen.running = true;
                    setSubState(2);
                }
                gameScreen.refreshTitle();
                gameScreen.clearKeys();
                break;
            case 5:
                if ((titleScreen != null) && (musicEnabled)) {
                    titleScreen.play();
                }
        }
        returnToMenu();
    }

    /**
     * Loads only once, then reuses the cached arrays. A missing store or any read error leaves one
     * column of four zero scores with null names.
     */
    private static void loadRecords() {
        if (recordScores != null) {
            return;
        }
        boolean loaded = false;
        try {
            InputStream stream = RecordStorage.openRead("RECORD_MACROSS_TRAVELLER_TOP");
            if (stream != null) {
                recordScores = new int[1][4];
                recordNames = new String[1][4];
                DataStream reader = new DataStream(stream);
                stream.close();

                for (int i = 0; i <= 0; i++) {
                    for (int j = 0; j < 4; j++) {
                        recordScores[0][j] = reader.readInt();
                        recordNames[0][j] = reader.readString();
                    }
                }
                loaded = true;
            }
        } catch (Exception e) {
        }
        if (!loaded) {
            recordScores = new int[1][4];
            recordNames = new String[1][4];
        }
    }

    /**
     * Writes each of the four rows as an int score, a length byte and up to six name bytes into a
     * 128-byte buffer. Four rows take at most 4 × (4 + 1 + 6) = 44 bytes, and the whole buffer is
     * passed to RecordStorage.write. Errors are ignored.
     */
    private static void saveRecords() {
        if (recordScores == null) {
            return;
        }
        try {
            byte[] data = new byte[128];
            DataStream writer = new DataStream(data);
            for (int i = 0; i <= 0; i++) {
                for (int j = 0; j < 4; j++) {
                    writer.writeInt(recordScores[0][j]);
                    String name = recordNames[0][j];
                    if (name == null) {
                        name = "";
                    }
                    int length = name.length();
                    // Names are cut to six characters before their bytes are written.
                    if (length > 6) {
                        length = 6;
                    }
                    name = name.substring(0, length);
                    length = name.length();
                    byte[] bytes = name.getBytes();
                    writer.writeByte(length);
                    writer.write(bytes, 0, length);
                }
            }
            RecordStorage.write("RECORD_MACROSS_TRAVELLER_TOP", data);
        } catch (Exception e) {
        }
    }

    public final void keyPressed(int keyCode) {
        // The base class sees every press first; the active screen handles it afterwards.
        super.keyPressed(keyCode);
        switch (screenState & 0xFFFF) {
            case 7:
                gameScreen.keyPressed(keyCode);
                return;
            case 9:
                switch (keyCode) {
                    // Key code -6 leaves the score table for the menu; every other key is ignored
                    // here.
                    case -6:
                        switchScreen(5);
                        break;
                    default:
                        return;
                }

                return;
            case 5:
                menuScreen.handleKey(keyCode);
                return;
            case 12:
                if (InfoPages.isConfirmKey(keyCode)) {
                    if (!InfoPages.fromGame) {
                        switchScreen(5);
                        setSkinVisible(true, false);
                    } else {
                        switchScreen(5);
                    }
                    return;
                }
                break;
            case 0:
                if (Splash.isSkipKey(keyCode)) {
                    switchScreen(1);
                }
                break;
            case 6:
                if (InfoPages.isConfirmKey(keyCode)) {
                    switchScreen(3);
                    break;
                }
                break;
            case 14:
                setSkinVisible(false, false);
                if (InfoPages.handleKey(keyCode, pageIndex)) {
                    setSkinVisible(false, false);
                    switchScreen(5);
                }
                break;
            case 8:
                switch (keyCode) {
                    // Key -6 on screen 8 opens the info pages on screen 14.
                    case -6:
                        switchScreen(14);
                        break;
                    default:
                        return;
                }
                return;
            case 11:
                try {
                    // Choice 0 and unknown values stay in the exit menu. Choice 1 makes a platform
                    // request and then falls through to quit like choice 2. Exceptions from the
                    // request or from destroyApp are ignored.
                    int choice = Splash.handleExitMenu(GameMIDlet.instance, keyCode);
                    switch (choice) {
                        case 0:
                        default:
                            return;
                        case 1:
                            String str = "http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
                            GameMIDlet.instance.platformRequest(str);
                        case 2:
                    }
                    GameMIDlet.instance.destroyApp(true);
                } catch (Exception e) {
                }
        }
    }

    public final void keyReleased(int keyCode) {
        // Only screen 7 bypasses the base class handling of releases.
        switch (screenState & 0xFFFF) {
            case 7:
                gameScreen.keyReleased(keyCode);
                return;
            default:
                super.keyReleased(keyCode);
        }
    }
}
