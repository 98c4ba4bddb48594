/*
 * Runs the game's canvas as a state machine. drawScreen does the current state's work every frame,
 * keyPressed routes keys by state and sub-state, and changeState frees what the old state loaded
 * before it builds what the new one needs. States 0 to 3 step through to the start menu (4). State
 * 5 is play, with its own sub-states; state 7 animates a high-score table; state 9 hands keys to
 * KeyInput.handleExitKey. Scores live in a 3 by 4 table that is read from the record store
 * "DOODLE" and rewritten by insertScore. After each state's drawing, two overlay sprites are drawn
 * wherever their flags allow.
 */
package cn.valnevel.app;

import font.DigitFont;

import app.text.AnimPlayer;
import engine.AudioManager;
import app.text.BaseCanvas;
import app.text.GraphicsState;
import app.text.Sprite;
import app.text.KeyInput;
import app.text.PointerState;
import app.text.RandomUtil;
import app.text.ResourceLoader;
import app.text.TextRenderer;
import app.text.TitleScreen;

import data.DataStream;
import data.RecordStorage;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas implements CommandListener {

    /**
     * Built in the constructor from /jy.png and colorPalette; state 7 changes its value to mark
     * the newest score.
     */
    public static TextRenderer colorLabel;
    /**
     * Passed unchanged to the TextRenderer constructor that builds colorLabel.
     */
    private static int[] colorPalette = {16777215, 0, 16711680, 0, 65280, 0, 65535, 0, 16776960, 0, 15728782,
            16777215, 15885601, 0, 16777215, -1, 16711680, -1, 65280, -1, 255, -1, 16776960, -1, 8388736, -1,
            15885601, -1, 8355711, 0, 0, 16777215, 15466636, 16777215, 16225308, 0, 16225308, -1};
    /**
     * Four animations cut from /arrow.bmp; the constructor sets entry i to animation i.
     */
    public static AnimPlayer[] cursorSprites;

    /**
     * Starts at 0, so the first frame runs state 0, which waits for a left press, with sub-state 0
     * in the high half.
     */
    public static int stateCode = 0;

    private static StartMenuScreen menuScreen;
    public static TitleScreen titleScreen;

    private static GameRenderer playScreen;
    public static MenuScreen chooseScreen;

    /**
     * Holds 3 rows of 4 scores, filled by loadScores; insertScore puts each new value ahead of the
     * first smaller entry in its row.
     */
    public static int[][] scores;
    private static String[][] scoreNames;

    /**
     * State 7 inserts this value into row 0 only while it is positive; leaving state 7 sets it to
     * -1.
     */
    private static int lastStage = 0;

    /**
     * Counts frames since state 7 began; every 12 frames reveals one more score row.
     */
    private static int animTick;

    public static boolean soundEnabled = true;

    private static int[] columnX;
    /**
     * The score row that state 7 displays; insertScore sets it to the row it touched.
     */
    private static int selectedRow = 0;
    /**
     * Position and row of the last successful insertScore, or -1 when there is none; state 7 uses
     * them to pick the highlight value.
     */
    private static int highlightIndex = -1;
    private static int highlightRow = 0;

    private static DigitFont digitFontA;
    private static DigitFont digitFontB;
    private static DigitFont digitFontC;
    private static DigitFont digitFontD;

    /**
     * One-slot cache used by loadSprite, where an id of -1 means nothing is loaded.
     */
    private static AnimPlayer currentSprite;
    private static int currentSpriteId = -1;

    /**
     * Left and right overlay sprites, drawn at the end of every drawScreen when their skinVisible
     * flag is set; skinPositions stays null until the first frame creates them.
     */
    private static AnimPlayer[] skinSprites;
    private static boolean[] skinVisible;
    private static short[][] skinPositions;

    static {
        cursorSprites = new AnimPlayer[4];
        skinSprites = new AnimPlayer[2];
        skinVisible = new boolean[2];
        columnX = new int[4];
        String[] softKeyLabels = new String[]{ "确定", "返回" };
    }

    /**
     * Returns the cached animation when the same id is asked for again. Otherwise it releases the
     * old animation first, so only one sprite set is held at a time. Row spriteId of
     * GameData.spriteFiles gives the animation file at index 0 and the image files after it, so a
     * row {a, b, c} loads a with images {b, c}. A negative id clears the cache and returns null. A
     * load failure is printed, and the id is still recorded.
     */
    public static AnimPlayer loadSprite(int spriteId) {
        if (spriteId == currentSpriteId && currentSprite != null) {
            return currentSprite;
        }
        if (spriteId >= 0) {
            if (currentSprite != null) {
                ResourceLoader.release(currentSprite.getSprite(), true, true);
            }
            String[] names = new String[GameData.spriteFiles[spriteId].length - 1];
            System.arraycopy(GameData.spriteFiles[spriteId], 1, names, 0, names.length);
            try {
                currentSprite = DataStream.createAnim(GameData.spriteFiles[spriteId][0], names);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentSprite != null) {
                currentSprite.setAnim(0, -1);
            }
        } else {
            currentSprite = null;
        }
        currentSpriteId = spriteId;
        return currentSprite;
    }

    public static void setNames(String leftName, String rightName) {
        String[] names = new String[]{leftName, rightName};
    }

    /**
     * Replaces the whole array, so callers set both overlays at once; drawScreen reads it after
     * the state's own drawing.
     */
    public static void setSkinVisible(boolean left, boolean right) {
        skinVisible = new boolean[]{left, right};
    }

    // The low 16 bits of stateCode hold the state, the high 16 bits its sub-state.
    public static final void setStateArg(int arg) {
        // Keeps the state and swaps the sub-state: stateCode 5 with arg 3 becomes 0x00030005.
        stateCode = (stateCode & 0xFFFF) | (arg << 16);
    }

    /**
     * Cleans up after the state being left, sets up the new one, then stores newState alone, which
     * resets the sub-state to 0; returns the state that was left. Calling it with the current
     * state still runs both halves, so state 4 builds a fresh menu and state 7 reloads its fonts.
     */
    public static final int changeState(int newState) {
        int oldState = stateCode & 0xFFFF;
        switch (oldState) {
            case 4:
                if (menuScreen != null) {
                    menuScreen.reset();
                    // Cleared so that the setup branch builds a fresh menu on the next entry to
                    // state 4.
                    menuScreen = null;
                }
                break;
            case 5:
                chooseScreen.reset();
                GameRenderer.currentScreen.dispose();
                break;
            case 7:
                // Keeps a later entry to state 7 from inserting a value again unless lastStage is
                // first set positive.
                lastStage = -1;
                digitFontA.dispose();
                digitFontB.dispose();
                digitFontC.dispose();
                digitFontD.dispose();
                break;
            case 10:
                ((DigitFont) null).dispose();
                ((DigitFont) null).dispose();
                break;
        }

        switch (newState) {
            case 4:
                // Storage is read only on the first call; later entries reuse the table in memory.
                loadScores();
                if (menuScreen == null) {
                    menuScreen = new StartMenuScreen();
                    menuScreen.build();
                }
                if (titleScreen == null) {
                    titleScreen = new TitleScreen();
                    // Loaded once and kept across states; it plays only while sound is on,
                    // resumeState plays it again and hideNotify pauses it.
                    titleScreen.load("/title.mid", 0);
                }
                if (soundEnabled) {
                    titleScreen.play();
                }
                break;
            case 7:
                highlightIndex = -1;
                loadScores();
                if (lastStage > 0) {
                    insertScore(0, lastStage);
                }
                // Restarts the row-by-row reveal in drawScreen.
                animTick = 0;
                // These fonts exist only while state 7 is current, because leaving state 7
                // disposes all four.
                digitFontA = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
                digitFontB = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
                digitFontC = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
                digitFontD = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
                break;
            case 5:
                if (playScreen == null) {
                    playScreen = new GameRenderer();
                }
                if (chooseScreen == null) {
                    chooseScreen = new MenuScreen();
                }
                // The renderer and the choose screen survive between games; each entry re-runs
                // init, resets frameCounter and starts a new GameScene with a fresh Player.
                chooseScreen.init();
                GameRenderer.frameCounter = 0;
                GameRenderer.currentScreen = new GameScene();
                GameRenderer.currentScreen.start(new Player());
                break;
        }

        stateCode = newState;
        return oldState;
    }

    /**
     * Loads the four cursor animations from /arrow.bmp, builds colorLabel and initialises
     * AudioManager; GameMIDlet creates this canvas once, in startApp.
     */
    public GameScreen(Object midlet, Object display) {
        super(midlet, display);

        Sprite img = ResourceLoader.loadImage("/arrow.bmp", new String[]{"/arrow.png"});
        for (int i = 0; i < 4; i++) {
            cursorSprites[i] = DataStream.createAnim(img);
            cursorSprites[i].setAnim(i, -1);
        }
        GraphicsState.enabled = true;
        colorLabel = new TextRenderer("/jy.png", colorPalette);
        colorLabel.resetGlyphs();
        AudioManager.init();
    }

    public final void commandAction(Command cmd, Displayable d) {
    }

    /**
     * Runs once per frame: first the current state's work, which may switch state, then the
     * overlay sprites on top. States 2 and 3 switch on at once, so the start menu is reached two
     * frames after state 2 begins.
     */
    public final void drawScreen() {
        Graphics g;
        int labelY;
        int visibleRows;
        int selectedIndex;
        int score;
        switch (stateCode & 0xFFFF) {
            case 0:
                g = BaseCanvas.graphics;
                // Only a left press leaves state 0 here; keyPressed also accepts fire.
                if (KeyInput.leftPressed(g)) {
                    changeState(1);
                }
                break;
            case 1:
                g = BaseCanvas.graphics;
                if (KeyInput.rightPressed(g)) {
                    changeState(2);
                }
                break;
            case 2:
                changeState(3);
                break;
            case 3:
                changeState(4);
                break;
            case 4:
                g = BaseCanvas.graphics;
                if (menuScreen != null) {
                    menuScreen.paint(g);
                }
                break;
            case 5:
                g = BaseCanvas.graphics;
                if (playScreen != null) {
                    playScreen.paint(g);
                }
                break;
            case 7:
                g = BaseCanvas.graphics;
                // Sprite set 7 stays in loadSprite's cache, so it is loaded on the first frame
                // only.
                AnimPlayer sprite = loadSprite(7);
                if (sprite != null) {
                    sprite.update();
                    sprite.setPosition(120, 160);
                    sprite.draw(g);
                }
                labelY = 85;
                // One more row is revealed every 12 frames. At animTick 30, alpha is 2, so rows 0
                // and 1 are drawn and row 1 is the newest. At 60, alpha is 5 and visibleRows is
                // capped at 4, so no row counts as newest any more.
                int alpha = animTick / 12;
                visibleRows = alpha;
                if (visibleRows > 4) {
                    visibleRows = 4;
                }
                for (int i = 0; i < visibleRows; i++) {
                    g.setColor(0);
                    // Missing names are stored as empty strings so the font always gets text, and
                    // the change stays in scoreNames.
                    if (scoreNames[selectedRow][i] == null) {
                        scoreNames[selectedRow][i] = "";
                    }
                    digitFontB.setText(scoreNames[selectedRow][i]);
                    digitFontB.draw(g, columnX[0], labelY, 33);
                    // Only the entry placed by the last insertScore, and only in the row on
                    // display, gets the 0xFF0000 value.
                    if (i == highlightIndex && highlightRow == selectedRow) {
                        colorLabel.setAlpha(0xFF0000);
                    } else {
                        colorLabel.setAlpha(0);
                    }
                    score = scores[selectedRow][i];
                    // The newest row shows a fresh random value each frame in place of its stored
                    // score until the next row appears.
                    if (i == alpha - 1) {
                        score = RandomUtil.randomBelow(0, 10000);
                    }
                    digitFontC.setText(String.valueOf(score));
                    digitFontC.draw(g, 130, labelY, 33);
                    // Rows sit 55 pixels apart, at y = 85, 140, 195 and 250.
                    labelY += 55;
                }
                animTick++;
                break;
            case 9:
                // Both overlays are turned off while the exit prompt runs.
                setSkinVisible(false, false);
                setSkinVisible(false, false);
                KeyInput.drawKeys(BaseCanvas.graphics);
                break;
            case 10:
                g = BaseCanvas.graphics;
                AnimPlayer sprite10 = loadSprite(8);
                if (sprite10 != null) {
                    sprite10.update();
                    sprite10.setPosition(120, 160);
                    sprite10.draw(g);
                }
                ((DigitFont) null).draw(g, 120, 60, 3);
                ((DigitFont) null).draw(g, 120, 250, 3);
                break;
        }

        g = BaseCanvas.graphics;
        int[] indices = new int[]{0, 1};
        // Overlay sprites and their positions are built lazily on the first frame, then reused.
        if (skinPositions == null) {
            skinSprites[0] = DataStream.createAnim("/skl.bmp", new String[]{"/sk.png"});
            skinSprites[1] = DataStream.createAnim("/skr.bmp", new String[]{"/sk.png"});
            skinPositions = new short[2][2];
            int[] frame = skinSprites[0].getFrameData(0, 0);
            // labelY is reused here for the frame's width (frame[2] - frame[0]), and labelWidth
            // holds frame[3] - frame[1].
            labelY = frame[2] - frame[0];
            int labelWidth = frame[3] - frame[1];
            // For a frame 40 wide, the left overlay sits at x 20 and the right one at 240 - 20 =
            // 220; for labelWidth 30, both sit at y 320 - 15 = 305.
            skinPositions[0][0] = (short) (labelY >> 1);
            skinPositions[1][0] = (short) (240 - (labelY >> 1));
            g.getFont().getHeight();
            skinPositions[0][1] = (short) (320 - (labelWidth >> 1));
            skinPositions[1][1] = skinPositions[0][1];
        }

        for (int i = 0; i < indices.length; i++) {
            selectedIndex = indices[i];
            if (skinVisible[selectedIndex]) {
                // indices holds 0 and 1 in order, so i always equals selectedIndex.
                skinSprites[selectedIndex].setPosition(skinPositions[i][0], skinPositions[i][1]);
                skinSprites[selectedIndex].setAnim(0, -1);
                skinSprites[selectedIndex].draw(g);
            }
        }
    }

    /**
     * When the game resumes during play (sub-state 3), it opens the pause menu (sub-state 2) unless
     * it is already open.
     */
    public final void resumeState() {
        // Music restarts only if the title track was ever loaded and sound is on.
        if (titleScreen != null && soundEnabled) {
            titleScreen.play();
        }

        switch (stateCode & 0xFFFF) {
            case 5:
                // The pause sub-state (2) is opened only during play sub-state 3, and only while
                // the choose screen isn't already running.
                if (!chooseScreen.running && (stateCode >> 16) == 3) {
                    chooseScreen.running = true;
                    setStateArg(2);
                    returnToMenu();
                    break;
                }
                break;
            case 4:
                returnToMenu();
                break;
        }
    }

    /**
     * Its body runs only while scores is null, so storage is read once per run. Each of the 12
     * entries is an int score followed by a string name, row by row. If the record is missing or
     * any read fails, both tables are replaced by zeroed scores and null names, so entries already
     * read are dropped.
     */
    private static void loadScores() {
        if (scores == null) {
            boolean loaded = false;
            try {
                InputStream stream = RecordStorage.openRead("DOODLE");
                if (stream != null) {
                    scores = new int[3][4];
                    scoreNames = new String[3][4];
                    DataStream dataStream = new DataStream(stream);
                    stream.close();
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 4; col++) {
                            scores[row][col] = dataStream.readInt();
                            scoreNames[row][col] = dataStream.readString();
                        }
                    }
                    loaded = true;
                }
            } catch (Exception ignored) {
            }

            if (!loaded) {
                scores = new int[3][4];
                scoreNames = new String[3][4];
            }
        }
    }

    /**
     * Expects loadScores to have run and row to be 0 to 2; it also makes row the one state 7
     * shows. Row [500, 300, 200, 100] with value 250 becomes [500, 300, 250, 200] and the call
     * returns 2. A value that beats no entry, or only equals one, returns -1 and leaves no
     * highlight.
     */
    public static int insertScore(int row, int value) {
        boolean inserted = false;
        int insertPos = 0;
        int[] rowScores = scores[row];

        highlightIndex = -1;
        highlightRow = -1;
        selectedRow = row;

        for (int i = 0; i < rowScores.length; i++) {
            if (value > rowScores[i]) {
                inserted = true;
                insertPos = i;
                // In that example i is 2, so shift is 1 and the entry at index 2 moves to index 3,
                // dropping the old last entry.
                int shift = rowScores.length - (i + 1);
                if (shift > 0) {
                    System.arraycopy(rowScores, insertPos, rowScores, insertPos + 1, shift);
                }
                rowScores[insertPos] = value;
                // The whole table is rewritten after each insertion, and save errors are ignored,
                // so the table in memory stays updated even when the write fails.
                if (scores != null) {
                    try {
                        byte[] buffer = new byte[128];
                        DataStream dataStream = new DataStream(buffer);
                        for (int r = 0; r < 3; r++) {
                            for (int c = 0; c < 4; c++) {
                                dataStream.writeInt(scores[r][c]);
                                String name = scoreNames[r][c];
                                if (name == null) {
                                    name = "";
                                }
                                int len = name.length();
                                // Names are cut to 6 characters and written as a one-byte length
                                // followed by the name's bytes.
                                if (len > 6) {
                                    len = 6;
                                }
                                name = name.substring(0, len);
                                DataStream stream = dataStream;
                                String text = name;
                                int length = text.length();
                                byte[] bytes = text.getBytes();
                                stream.writeByte(length);
                                stream.write(bytes, 0, length);
                            }
                        }
                        RecordStorage.write("DOODLE", buffer);
                    } catch (Exception ignored) {
                    }
                }
                // Only the first smaller entry takes the value; the search stops here.
                break;
            }
        }

        if (inserted) {
            highlightIndex = insertPos;
            highlightRow = row;
            return insertPos;
        }
        return -1;
    }

    /**
     * Touch input goes only to PointerState, and no state here reacts to it directly.
     */
    public final void pointerPressed(int x, int y) {
        PointerState.pointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        PointerState.pointerReleased(x, y);
    }

    /**
     * Music is paused when the canvas is hidden; resumeState restarts it.
     */
    public final void hideNotify() {
        super.hideNotify();
        if (titleScreen != null) {
            titleScreen.pause();
        }
    }

    /**
     * Every key goes to BaseCanvas first, then is handled by state; during play (state 5) the high
     * half of stateCode picks the sub-state. Codes 52, 53 and 54 are Canvas.KEY_NUM4, KEY_NUM5 and
     * KEY_NUM6.
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        switch (stateCode & 0xFFFF) {
            case 10:
                switch (keyCode) {
                    case -7:
                        changeState(4);
                        return;
                }
                break;
            case 4:
                menuScreen.handleKey(keyCode);
                break;
            case 5:
                switch (stateCode >> 16) {
                    case 2:
                        chooseScreen.handleKey(keyCode);
                        break;
                    case 3:
                        switch (keyCode) {
                            case -4:
                            case 54:
                                // In sub-state 3, key 6 (or -4) sets frameCounter to -1, and key 4
                                // (or -3) sets it to 1.
                                GameRenderer.frameCounter = -1;
                                break;
                            case -3:
                            case 52:
                                GameRenderer.frameCounter = 1;
                                break;
                            case -7:
                                // Opens the choose screen as sub-state 2, the same move
                                // resumeState makes when play resumes.
                                chooseScreen.running = true;
                                setStateArg(2);
                                break;
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 53:
                                // Restarts play with a reset counter and a new Player, then goes
                                // back to sub-state 3.
                                GameRenderer.frameCounter = 0;
                                GameRenderer.currentScreen.start(new Player());
                                setStateArg(3);
                                break;
                            case -7:
                                changeState(4);
                                break;
                        }
                        break;
                    case 0:
                        // Any key leaves sub-state 0, which is where changeState(5) leaves play.
                        setStateArg(1);
                        break;
                }
                break;
            case 7:
                switch (keyCode) {
                    case -7:
                        changeState(4);
                        break;
                }
                break;
            case 9:
                try {
                    // The result of handleExitKey picks the action: 0 does nothing, 1 makes a
                    // platform request and then exits, 2 exits. Any exception, including a failed
                    // platform request, is swallowed.
                    switch (KeyInput.handleExitKey(GameMIDlet.instance, keyCode)) {
                        case 0:
                            break;
                        case 1:
                            GameMIDlet.instance.platformRequest("http://wap.gameportal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                            GameMIDlet.instance.destroyApp(true);
                            break;
                        case 2:
                            GameMIDlet.instance.destroyApp(true);
                            break;
                    }
                } catch (Exception ignored) {
                }
                break;
            case 0:
                // Fire also leaves state 0, alongside the left press checked in drawScreen.
                if (KeyInput.wasFire(keyCode)) {
                    changeState(1);
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }
}
