/*
 * Runs one game screen as a state machine driven by a per-frame paint call and key events. State 0
 * loads resources and draws a progress bar. States 1 to 4 are menus that pick the ship type, the
 * variant, the row and the slot. State 5 is a vertically scrolling shooter stage, and state 7
 * shows the score. start must run first: it reads the save record into the static saveData and
 * enters state 0. setState(5) builds the object lists and stage script that paint and the key
 * handlers then use. Stage progress is shared with the static changeFlags through activeFlags and
 * stageCleared.
 */
package cn.valnevel.app;

import app.text.BaseCanvas;
import app.text.AnimPlayer;
import app.text.TitleScreen;
import engine.ScoreScreen;
import app.text.Sprite;
import engine.Viewport;
import data.DataStream;
import data.RecordStorage;
import util.ObjectList;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas {

    /**
     * Menu or play phase: 0 loading, 1 ship type, 2 variant, 3 row, 4 slot, 5 stage, 7 score;
     * paint and keyPressed branch on it, and setState is the only place that changes it after
     * start.
     */
    public int state;
    /**
     * Static so that the static changeFlags can unlock slots in it; levelData[row][slot] non-zero
     * means the slot can be played.
     */
    public static GameSave saveData;
    /**
     * Full-screen rectangle handed to shots, effects, enemies and pickups so they can tell when
     * they have left the play area.
     */
    private static int[] CLIP_RECT = new int[]{0, 0, 176, 208};

    /**
     * Row chosen in state 3, wrapping within 0 to 2; it picks the levelData row, the stage
     * background and part of the script id.
     */
    private int selectedRow;

    /**
     * Slot chosen in state 4, laid out as two rows of six; for example slot 8 is grid row 1,
     * column 2.
     */
    private int selectedSlot;
    /**
     * Held directions indexed 0 up, 1 down, 2 left, 3 right; set on press and cleared on release
     * during the stage, recreated on entering state 5, and null before the first stage.
     */
    private boolean[] keysHeld;

    /**
     * Background image index passed to GameScreen.loadLevelImage; -1 during loading means paint
     * draws no background.
     */
    private int stageIndex;

    /**
     * Grows by scrollSpeed every stage frame; paint only uses its remainder modulo scrollPeriod.
     */
    private int scrollOffset;

    private int scrollSpeed;

    /**
     * Height of background frame 0, used as the wrap length of the scroll; paint divides by it, so
     * it must not be zero.
     */
    private int scrollPeriod;

    /**
     * Score worked out when the stage ends and shown in state 7.
     */
    private int finalScore;

    /**
     * Enemies spawned from script rows 1 and up; when one is removed it drops items into pickups.
     */
    private ObjectList enemies;

    /**
     * Planes spawned from script row 0; the stage is cleared once this list empties after that
     * spawn.
     */
    private ObjectList hazards;

    /**
     * Items dropped by removed enemies, offered to the player every frame.
     */
    private ObjectList pickups;

    /**
     * Player bullets, passed to player.handleInput and tested against enemies and hazards.
     */
    private ObjectList playerShots;

    /**
     * Bullets produced by enemy updates; they hurt the player and are all dropped by
     * setEnemiesState.
     */
    private ObjectList effects;
    private Player player;
    /**
     * Loading step counter, advanced by 2 per advanceLoad call and drawn as up to ten bars.
     */
    private int loadProgress;

    private AnimPlayer glyphSprite;
    private AnimPlayer spriteB;
    private AnimPlayer spriteC;
    private AnimPlayer spriteD;
    private AnimPlayer spriteE;
    private AnimPlayer mainSprite;
    private AnimPlayer spriteF;
    private AnimPlayer spriteG;
    private AnimPlayer spriteH;
    /**
     * Stage script built in setState(5): each row of frames holds type, countdown, reload, start
     * time and end time.
     */
    private SpriteUtil track;
    public TitleScreen titleScreen;

    /**
     * Weapon bought with a coin; it strikes once in paint and is dropped once its state reaches 2.
     */
    private Bullet heldItem;
    // bit 8 is set once the stage has ended
    private static int activeFlags = 2;
    /**
     * Set only in state 0, so key events are ignored while loading; every setState call clears it
     * before the switch.
     */
    private static boolean inputLocked;
    /**
     * True only after the boss row has spawned and every hazard is gone; changeFlags(8) reads it
     * to unlock the next slot.
     */
    private static boolean stageCleared;

    /**
     * With positive power, damages every enemy that canAttack and sets it to state 1. With zero or
     * less, puts every enemy in state 3, which ends the stage. Either way every effect bullet is
     * dropped. Hazards are not touched here.
     */
    private void setEnemiesState(int power) {
        int count = this.enemies.size();
        for (int index = 0; index < count; index++) {
            EnemyPlane plane = (EnemyPlane) this.enemies.get(index);
            if (power > 0) {
                if (plane.canAttack()) {
                    plane.applyDamage(power);
                    plane.setState(1);
                }
            } else {
                plane.setState(3);
            }
        }
        this.effects.clear();
    }

    /**
     * Shows the skin and unlocks input first, then lets each state override that. State 0 has no
     * break, so it also runs the skin-hiding code of state 7.
     */
    private void setState(int newState) {
        GameScreen.setSkinVisible(true, true);
        this.state = newState;
        inputLocked = false;
        switch (this.state) {
            case 0:
                GameScreen.pageIndex = 0;
                this.stageIndex = -1;
                inputLocked = true;
            case 7:
                GameScreen.setSkinVisible(false, false);
                break;
            case 1:
                GameScreen.pageIndex = 0;
                this.stageIndex = 1;
                break;
            case 5:
                GameScreen.pageIndex++;
                stageCleared = false;
                this.heldItem = null;
                // Stage backgrounds are images 5 to 7, one per row; menus use 1 to 4, and loading
                // uses none.
                this.stageIndex = (5 + this.selectedRow);
                GameScreen.setSkinVisible(false, false);
                this.player.reset();
                this.keysHeld = new boolean[4];
                this.enemies = new ObjectList();
                this.hazards = new ObjectList();
                this.pickups = new ObjectList();
                this.playerShots = new ObjectList();
                this.effects = new ObjectList();

                AnimPlayer levelImage = GameScreen.loadLevelImage(this.stageIndex);
                int[] frameRect = levelImage.getFrameData(0, 0);
                // Vertical extent of the frame; for example a top of -100 and a bottom of 100
                // gives a wrap period of 200.
                this.scrollPeriod = (frameRect[3] - frameRect[1]);
                this.scrollSpeed = 5;
                // One script per row and slot pair: row 1, slot 3 gives script 15, and the 36
                // pairs map to 0 through 35.
                this.track = new SpriteUtil(12 * this.selectedRow + this.selectedSlot);
                // Replaces activeFlags, clearing bit 8, so the stage loop in paint runs again.
                changeFlags(1, 40);
                // Starts the intro animation that paint overlays at (88, 83) until it finishes.
                this.mainSprite.setAnim(7, 1);
                break;
            case 2:
                this.stageIndex = 2;
                break;
            case 3:
                GameScreen.pageIndex = 0;
                this.stageIndex = 3;
                break;
            case 4:
                this.stageIndex = 4;
                break;
            case 6:
                this.stageIndex = 0;
                break;
        }
    }

    /**
     * Lets every plane in the list test a hit on the player through hitByBomb, but only while the
     * player reports ready.
     */
    private static boolean pushToGame(ObjectList list, Player player) {
        if (!player.isReady()) {
            return false;
        }
        int count = list.size();
        for (int index = 0; index < count; index++) {
            EnemyPlane plane = (EnemyPlane) list.get(index);
            player.hitByBomb(plane);
        }
        return false;
    }

    /**
     * Replaces activeFlags wholesale rather than adding bits, and returns the old value. Only 8
     * has extra work: if the stage was cleared, it unlocks the next slot of the same row. For
     * example, clearing row 2, slot 4 sets levelData[2][5]. Slot 11 is the last one and unlocks
     * nothing.
     */
    private static int changeFlags(int newFlags, int extra) {
        int previous = activeFlags;
        activeFlags = newFlags;
        switch (newFlags) {
            case 8: {
                GameCanvas canvas = GameScreen.gameScreen;
                // unlock the next slot after a cleared stage
                if ((stageCleared) && (canvas.selectedSlot < 11)) {
                    saveData.levelData[canvas.selectedRow][(canvas.selectedSlot + 1)] = 1;
                    saveData.markDirty();
                }
                break;
            }
            default:
                break;
        }
        return previous;
    }

    /**
     * An inactive shot returns true without testing. Otherwise a hit is tried only against planes
     * that canAttack. paint calls it only for the work shot.hit does and never reads the result.
     */
    private static boolean canHit(Bullet shot, EnemyPlane plane) {
        if (!shot.isActive()) {
            return true;
        }
        if (!plane.canAttack()) {
            return false;
        }
        return shot.hit(plane);
    }

    /**
     * Loads the save record, falls back to defaults on any exception (it only prints the stack
     * trace), runs the first loading step and enters state 0. It must run before paint or the key
     * handlers, which rely on saveData and the sprites it sets up.
     */
    public final void start(int mode) {
        Viewport.init(GameData.screenWidth, GameData.screenHeight);
        saveData = new GameSave();
        try {
            // A null stream means no record exists yet, so the freshly built defaults stay.
            InputStream stream = RecordStorage.openRead("RECORD_MACROSS_TRAVELLER_FLY");
            if (stream != null) {
                DataStream reader = new DataStream(stream);
                stream.close();
                // The record is 53 ints in this order: one skipped value, score, hiScore, 2x5
                // records, 3x12 level flags, 2 levels and 2 counts. Reads must keep this order.
                reader.readInt();
                saveData.score = reader.readInt();
                saveData.hiScore = reader.readInt();
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 5; j++) {
                        saveData.records[i][j] = reader.readInt();
                    }
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 12; j++) {
                        saveData.levelData[i][j] = reader.readInt();
                    }
                }
                for (int i = 0; i < 2; i++) {
                    saveData.levels[i] = reader.readInt();
                }
                for (int i = 0; i < 2; i++) {
                    saveData.counts[i] = reader.readInt();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // the first slot of every row is always unlocked
            for (int i = 0; i < saveData.levelData.length; i++) {
                saveData.levelData[i][0] = 1;
            }
            // The counts read from the record are always overwritten here from Tables.counts.
            for (int i = 0; i < 2; i++) {
                saveData.counts[i] = Tables.counts[i][0];
            }
        }
        this.loadProgress = 0;
        // Counts as the first loading step, so paint's first call starts at 2.
        advanceLoad();
        this.selectedRow = 0;
        this.selectedSlot = 0;
        this.state = 0;
        setState(this.state);
    }

    /**
     * Each call moves loading on by 2 percent and creates resources at set points: 0, 10 and 30.
     * Because the steps are even, the odd points are never reached, and passing 100 after 51 calls
     * moves on to the ship choice.
     */
    private void advanceLoad() {
        // Created on the first call because paint draws the loading bar from this sprite in state
        // 0.
        if (this.mainSprite == null) {
            this.mainSprite = SpriteUtil.createSprite(11);
        }
        switch (this.loadProgress) {
            case 0:
                this.titleScreen = new TitleScreen();
                // After loading the title music, refreshTitle starts it or mutes it according to
                // the music setting.
                this.titleScreen.load("/title.mid", 0);
                refreshTitle();
                break;
            case 10:
                this.player = new Player(saveData);
                break;
            case 30:
                this.glyphSprite = SpriteUtil.createSprite(24);
                break;
        }
        this.loadProgress += 2;
        if (this.loadProgress > 100) {
            // Loading is done: ship, variant, row and slot are chosen next (states 1 to 4).
            setState(1);
        }
    }

    /**
     * Empties and drops each object list that exists, releases every sprite and assigns back what
     * releaseSprite returns, then closes the title music.
     */
    public final void dispose() {
        if (this.enemies != null) {
            this.enemies.clear();
            this.enemies = null;
        }
        if (this.hazards != null) {
            this.hazards.clear();
            this.hazards = null;
        }
        if (this.pickups != null) {
            this.pickups.clear();
            this.pickups = null;
        }
        if (this.playerShots != null) {
            this.playerShots.clear();
            this.playerShots = null;
        }
        if (this.effects != null) {
            this.effects.clear();
            this.effects = null;
        }
        this.glyphSprite = SpriteUtil.releaseSprite(this.glyphSprite);
        this.spriteB = SpriteUtil.releaseSprite(this.spriteB);
        this.spriteC = SpriteUtil.releaseSprite(this.spriteC);
        this.spriteD = SpriteUtil.releaseSprite(this.spriteD);
        this.spriteE = SpriteUtil.releaseSprite(this.spriteE);
        this.mainSprite = SpriteUtil.releaseSprite(this.mainSprite);
        this.spriteF = SpriteUtil.releaseSprite(this.spriteF);
        this.spriteG = SpriteUtil.releaseSprite(this.spriteG);
        this.spriteH = SpriteUtil.releaseSprite(this.spriteH);
        // player is not null-checked here, so dispose assumes advanceLoad has already reached
        // step 10.
        this.player.dispose();
        if (this.titleScreen != null) {
            this.titleScreen.close();
            this.titleScreen = null;
        }
    }

    /**
     * Plays the title music when music is enabled and disables its sound otherwise; it does
     * nothing before loading step 0 or after dispose.
     */
    public final void refreshTitle() {
        if (this.titleScreen == null) {
            return;
        }
        if (!GameScreen.musicEnabled) {
            this.titleScreen.disableSound();
        } else {
            this.titleScreen.play();
        }
    }

    /**
     * Pauses the title music if it has been loaded.
     */
    public final void tickTitle() {
        if (this.titleScreen == null) {
            return;
        }
        this.titleScreen.pause();
    }

    /**
     * Forgets every held direction so the ship stops moving; it does nothing before the first
     * stage has built the array.
     */
    public final void clearKeys() {
        if (this.keysHeld == null) {
            return;
        }
        for (int key = 0, i = this.keysHeld.length; key < i; key++) {
            this.keysHeld[key] = false;
        }
    }

    /**
     * Dispatches on the upper 16 bits of GameScreen.screenState: 0 moves to sub-state 1, 1 drives
     * this canvas's menus and stage, and 2 forwards to the pause screen. Each direction accepts a
     * negative device code or a digit key: 50, 52, 53, 54 and 56 are the MIDP codes for keys 2, 4,
     * 5, 6 and 8.
     */
    public final void keyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }
        switch (GameScreen.screenState >> 16) {
            case 0:
                GameScreen.setSubState(1);
                break;
            case 1:
                switch (this.state) {
                    case 1: {
                        // Ship type toggles between 0 and 1. setType runs after every key, so a
                        // confirm or back key rewrites the same type.
                        int i = this.player.type;
                        switch (keyCode) {
                            case -3:
                            case 52:
                                i--;
                                break;
                            case -4:
                            case 54:
                                i++;
                                break;
                            case -5:
                            case -6:
                            case 53:
                                setState(2);
                                break;
                            case -7:
                                GameScreen.switchScreen(5);
                                break;
                        }
                        if (i >= 2) {
                            i = 0;
                        } else if (i < 0) {
                            i = 1;
                        }
                        this.player.setType(i);
                        break;
                    }
                    case 2: {
                        // Variant cycles through 0 to 3; for example left from 0 wraps to 3.
                        int j = this.player.state;
                        switch (keyCode) {
                            case -3:
                            case 52:
                                j--;
                                break;
                            case -4:
                            case 54:
                                j++;
                                break;
                            case -5:
                            case -6:
                            case 53:
                                setState(3);
                                break;
                            case -7:
                                setState(1);
                                break;
                        }
                        if (j >= 4) {
                            j = 0;
                        } else if (j < 0) {
                            j = 3;
                        }
                        this.player.setState(j);
                        break;
                    }
                    case 3:
                        switch (keyCode) {
                            case -3:
                            case 52:
                                this.selectedRow--;
                                break;
                            case -4:
                            case 54:
                                this.selectedRow++;
                                break;
                            case -5:
                            case -6:
                            case 53:
                                setState(4);
                                break;
                            case -7:
                                setState(2);
                                break;
                        }
                        if (this.selectedRow < 0) {
                            this.selectedRow = 2;
                        } else if (this.selectedRow >= 3) {
                            this.selectedRow = 0;
                        }
                        break;
                    case 4: {
                        // The slot is split into a 2x6 grid so that up and down move by six. For
                        // example, slot 5 plus right gives column 6, which wraps to 0, so slot 0.
                        // Slot 9 plus down gives row 2, which wraps to 0, so slot 3.
                        int row = this.selectedSlot / 6;
                        int col = this.selectedSlot % 6;
                        switch (keyCode) {
                            case -3:
                            case 52:
                                col--;
                                break;
                            case -4:
                            case 54:
                                col++;
                                break;
                            case -1:
                            case 50:
                                row--;
                                break;
                            case -2:
                            case 56:
                                row++;
                                break;
                            case -5:
                            case -6:
                            case 53:
                                // Only unlocked slots start a stage; a locked slot ignores
                                // confirm.
                                if (saveData.levelData[this.selectedRow][this.selectedSlot] != 0) {
                                    setState(5);
                                }
                                break;
                            case -7:
                                setState(3);
                                break;
                        }
                        if (row < 0) {
                            row = 1;
                        } else if (row >= 2) {
                            row = 0;
                        }
                        if (col < 0) {
                            col = 5;
                        } else if (col >= 6) {
                            col = 0;
                        }
                        this.selectedSlot = (row * 6 + col);
                        break;
                    }
                    case 5:
                        switch (keyCode) {
                            case -4:
                            case 54:
                                this.keysHeld[3] = true;
                                break;
                            case -3:
                            case 52:
                                this.keysHeld[2] = true;
                                break;
                            case -1:
                            case 50:
                                this.keysHeld[0] = true;
                                break;
                            case -2:
                            case 56:
                                this.keysHeld[1] = true;
                                break;
                            case -7:
                                // Opens the pause screen; returning here skips nothing else, since
                                // the outer switches end right after.
                                GameScreen.playScreen.running = true;
                                GameScreen.setSkinVisible(true, true);
                                GameScreen.setSubState(2);
                                return;
                            case -5:
                            case -6:
                            case 53:
                                // One weapon at a time: a coin is spent only when nothing is held
                                // and the player returns a weapon. paint fires it on the next
                                // frame.
                                if (this.heldItem == null) {
                                    if (this.player.coins > 0) {
                                        Bullet weapon = this.player.getWeapon();
                                        if (weapon != null) {
                                            this.heldItem = weapon;
                                            this.player.coins -= 1;
                                        }
                                    }
                                }
                                break;
                        }

                        break;
                    case 7:
                        // The score screen decides when its input is finished; then play switches
                        // to screen 5.
                        if (ScoreScreen.handleKey(keyCode, this.finalScore)) {
                            GameScreen.switchScreen(5);
                        }
                        break;
                }
                break;
            case 2:
                GameScreen.playScreen.handleKey(keyCode);
                break;
        }
    }

    /**
     * Only clears held directions during the stage; every other release is ignored, so menu moves
     * act on press alone.
     */
    public final void keyReleased(int keyCode) {
        if (inputLocked) {
            return;
        }
        switch (GameScreen.screenState >> 16) {
            case 1:
                switch (this.state) {
                    case 5:
                        switch (keyCode) {
                            case -4:
                            case 54:
                                this.keysHeld[3] = false;
                                break;
                            case -3:
                            case 52:
                                this.keysHeld[2] = false;
                                break;
                            case -1:
                            case 50:
                                this.keysHeld[0] = false;
                                break;
                            case -2:
                            case 56:
                                this.keysHeld[1] = false;
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Called once per frame. Sub-state 0 moves to 1. Sub-state 1 clears the screen, draws the
     * background, runs the current state's logic and drawing, then saves. Sub-state 2 draws the
     * pause screen until it stops running.
     */
    public final void paint(Graphics graphics) {

        switch (GameScreen.screenState >> 16) {
            case 0:
                GameScreen.setSubState(1);
                break;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);

                if (this.stageIndex >= 0) {
                    AnimPlayer background = GameScreen.loadLevelImage(this.stageIndex);
                    if (this.state == 5) {
                        // the background is drawn twice so the scroll wraps around
                        background.update();
                        // For example, a period of 200 and an offset of 450 place one copy at y
                        // 154 and the other at -46. Together they cover the screen and repeat
                        // every 200 pixels.
                        int y = 104 + this.scrollOffset % this.scrollPeriod;
                        background.setPosition(88, y);
                        background.draw(graphics);
                        background.setPosition(88, y - this.scrollPeriod);
                        background.draw(graphics);
                    } else {
                        background.setPosition(88, 104);
                        background.update();
                        background.draw(graphics);
                    }
                }
                switch (this.state) {
                    case 5: {
                        // Hides the skin again every frame, undoing any setState or pause screen
                        // that showed it.
                        GameScreen.setSkinVisible(false, false);
                        this.scrollOffset += this.scrollSpeed;
                        int j = this.playerShots.size();
                        int i = 0;
                        // After a removal, i and j step back so the element that slid into slot i
                        // is not skipped and the loop stops at the new end.
                        while (i < j) {
                            Bullet shot = (Bullet) this.playerShots.get(i);
                            if (shot.isOutside(CLIP_RECT)) {
                                shot.release();
                                this.playerShots.remove(i);
                                i--;
                                j--;
                            } else {
                                shot.update(BaseCanvas.frameMillis);
                            }
                            i++;
                        }
                        j = this.effects.size();
                        i = 0;
                        while (i < j) {
                            Bullet effect = (Bullet) this.effects.get(i);
                            if (effect.isOutside(CLIP_RECT)) {
                                effect.release();
                                this.effects.remove(i);
                                i--;
                                j--;
                            } else {
                                effect.update(BaseCanvas.frameMillis);
                            }
                            i++;
                        }
                        j = this.enemies.size();
                        i = 0;
                        while (i < j) {
                            EnemyPlane enemy = (EnemyPlane) this.enemies.get(i);
                            // A removed enemy drops its items into pickups before it is released.
                            if (enemy.isGone(CLIP_RECT)) {
                                enemy.dropItem(this.pickups);
                                enemy.release();
                                this.enemies.remove(i);
                                i--;
                                j--;
                            } else {
                                enemy.update(this.effects, CLIP_RECT);
                            }
                            i++;
                        }
                        j = this.hazards.size();
                        i = 0;
                        while (i < j) {
                            EnemyPlane hazard = (EnemyPlane) this.hazards.get(i);
                            // Hazards leave only through state 3 and are updated without the clip
                            // rectangle, unlike enemies.
                            if (hazard.state == 3) {
                                hazard.release();
                                this.hazards.remove(i);
                                i--;
                                j--;
                            } else {
                                hazard.update(this.effects, null);
                            }
                            i++;
                        }
                        j = this.pickups.size();
                        i = 0;
                        while (i < j) {
                            EnemyPlane pickup = (EnemyPlane) this.pickups.get(i);
                            if (pickup.state == 3) {
                                pickup.release();
                                this.pickups.remove(i);
                                i--;
                                j--;
                            } else {
                                pickup.update(this.effects, CLIP_RECT);
                            }
                            i++;
                        }
                        // Lists are not resized inside these loops, so the counts taken here hold.
                        // Every shot is tried against every enemy, then against every hazard.
                        int shotCount = this.playerShots.size();
                        int targetCount = this.enemies.size();
                        i = 0;
                        while (i < shotCount) {
                            Bullet shot = (Bullet) this.playerShots.get(i);
                            int m = 0;
                            while (m < targetCount) {
                                EnemyPlane enemy = (EnemyPlane) this.enemies.get(m);
                                canHit(shot, enemy);
                                m++;
                            }
                            i++;
                        }
                        shotCount = this.playerShots.size();
                        targetCount = this.hazards.size();
                        i = 0;
                        while (i < shotCount) {
                            Bullet shot = (Bullet) this.playerShots.get(i);
                            int m = 0;
                            while (m < targetCount) {
                                EnemyPlane hazard = (EnemyPlane) this.hazards.get(m);
                                canHit(shot, hazard);
                                m++;
                            }
                            i++;
                        }
                        // Each pickup is offered to the player every frame; pickups are removed by
                        // the state 3 check above.
                        int listSize = this.pickups.size();
                        i = 0;
                        while (i < listSize) {
                            EnemyPlane pickup = (EnemyPlane) this.pickups.get(i);
                            this.player.pickUp(pickup);
                            i++;
                        }
                        // The weapon strikes exactly once: power hits enemies (which also clears
                        // enemy bullets) and every hazard. applied then stops repeats, and the
                        // item is only painted until its state reaches 2.
                        if ((this.heldItem != null) && (!this.heldItem.applied)) {
                            setEnemiesState(this.heldItem.getPower());
                            j = this.hazards.size();
                            for (i = 0; i < j; i++) {
                                EnemyPlane hazard = (EnemyPlane) this.hazards.get(i);
                                hazard.damageFrom(this.heldItem);
                            }
                            this.heldItem.applied = true;
                            this.heldItem.finish();
                        }
                        // Enemy bullets can hurt the player only while the player reports ready,
                        // and only active ones count.
                        if (this.player.isReady()) {
                            listSize = this.effects.size();
                            for (i = 0; i < listSize; i++) {
                                Bullet effect = (Bullet) this.effects.get(i);
                                if (effect.isActive()) {
                                    this.player.hitByShot(effect);
                                }
                            }
                        }
                        pushToGame(this.enemies, this.player);
                        pushToGame(this.hazards, this.player);
                        // Moves the player by the held directions and hands it the shot list so
                        // new player bullets join it.
                        this.player.handleInput(this.keysHeld, this.playerShots);
                        int[] frameRect = this.mainSprite.getFrameData(12, 0);
                        // Draws frame 12 in the bottom-right corner with a 2-pixel margin; a
                        // 20-pixel-wide frame gets x = 176 - 10 - 2 = 164.
                        this.mainSprite.getSprite().drawFrame(graphics, 12, 0, 176 - (frameRect[2] - frameRect[0] >> 1) - 2, 208 - (frameRect[3] - frameRect[1] >> 1) - 2, 0, 0, 0, null);
                        this.player.paintInfo(graphics, this.mainSprite, this.glyphSprite);
                        // Drawing order sets layering: hazards, enemies, player shots, enemy
                        // bullets, pickups, hazard health bars, weapon, HUD, then the message
                        // animation on top.
                        j = this.hazards.size();
                        for (i = 0; i < j; i++) {
                            EnemyPlane hazard = (EnemyPlane) this.hazards.get(i);
                            hazard.draw(graphics);
                        }
                        j = this.enemies.size();
                        for (i = 0; i < j; i++) {
                            EnemyPlane enemy = (EnemyPlane) this.enemies.get(i);
                            enemy.draw(graphics);
                        }
                        j = this.playerShots.size();
                        for (i = 0; i < j; i++) {
                            Bullet shot = (Bullet) this.playerShots.get(i);
                            shot.paint(graphics);
                        }
                        j = this.effects.size();
                        for (i = 0; i < j; i++) {
                            Bullet effect = (Bullet) this.effects.get(i);
                            effect.paint(graphics);
                        }
                        j = this.pickups.size();
                        for (i = 0; i < j; i++) {
                            EnemyPlane pickup = (EnemyPlane) this.pickups.get(i);
                            pickup.draw(graphics);
                        }
                        j = this.hazards.size();
                        for (i = 0; i < j; i++) {
                            EnemyPlane hazard = (EnemyPlane) this.hazards.get(i);
                            hazard.drawHealthBar(graphics, this.mainSprite);
                        }
                        if (this.heldItem != null) {
                            this.heldItem.paint(graphics);
                            if (this.heldItem.state == 2) {
                                this.heldItem = null;
                            }
                        }
                        this.player.paintHud(graphics, this.mainSprite);
                        // Message animations (intro 7, warning 8, clear 9, game over 13) show
                        // centred at (88, 83) until they finish.
                        if (!this.mainSprite.isFinished()) {
                            this.mainSprite.setPosition(88, 83);
                            this.mainSprite.update();
                            this.mainSprite.draw(graphics);
                        }
                        // Bit 8 clear means the stage is live; once changeFlags(8) sets it, the
                        // code waits for the end animation instead.
                        if ((activeFlags & 0x8) == 0) {
                            // Death first starts animation state 3; once the player reaches state
                            // 4, a life is used. Each break leaves the stage case, so no spawning
                            // happens on that frame.
                            if (this.player.health <= 0) {
                                if (this.player.animState == 4) {
                                    this.player.downgrade();
                                    // Out of stock ends the stage as lost, so changeFlags(8)
                                    // unlocks nothing.
                                    if (this.player.stock <= 0) {
                                        stageCleared = false;
                                        changeFlags(8, 0);
                                        this.mainSprite.setAnim(13, 1);
                                        this.player.setAnimState(3);
                                        setEnemiesState(0);
                                        break;
                                    }
                                    // Lives remain, so the player is restored and play goes on.
                                    this.player.initValues();
                                    break;
                                }
                                this.player.setAnimState(3);
                                break;
                            }
                            // bossSpawned marks that the boss has spawned; killing every hazard after
                            // that clears the stage with a bonus stock.
                            if (this.track.bossSpawned) {
                                if (this.hazards.size() <= 0) {
                                    this.player.cooldown = 100000;
                                    this.player.addStock(1);
                                    // stageCleared must be set before changeFlags(8), because that
                                    // call reads it to unlock the next slot.
                                    stageCleared = true;
                                    changeFlags(8, 0);
                                    setEnemiesState(0);
                                    this.mainSprite.setAnim(9, 1);
                                    this.player.setAnimState(6);
                                    break;
                                }
                            } else {
                                // Shows the warning once, when the boss row's countdown falls
                                // below 3000 before the boss has spawned.
                                if (!this.track.warningShown && this.track.frames[0][1] < 3000) {
                                    this.mainSprite.setAnim(8, 5);
                                    this.track.warningShown = true;
                                }
                            }
                            // spawn enemies (rows 1..n) and the boss (row 0) from the stage script
                            SpriteUtil script = this.track;
                            ObjectList enemyList = this.enemies;
                            ObjectList hazardList = this.hazards;
                            // Script time grows by the frame delta and is compared with each row's
                            // start and end times.
                            script.scriptTime += BaseCanvas.deltaTime;

                            for (i = 1; i < script.frames.length; ++i) {
                                if (script.scriptTime >= script.frames[i][3] && script.scriptTime <= script.frames[i][4]) {
                                    // Each row counts down only inside its time window. For
                                    // example, a reload of 1000 with a 50 ms delta spawns that
                                    // row's enemy every 20 frames once the countdown first reaches
                                    // zero.
                                    int n = script.frames[i][1] - BaseCanvas.deltaTime;
                                    if (n <= 0) {
                                        enemyList.addAll(EnemyPlane.createEnemy(script.frames[i][0], false));
                                        n = script.frames[i][2];
                                    }

                                    script.frames[i][1] = n;
                                }
                            }

                            // The boss row spawns only once, because bossSpawned is set at its first
                            // spawn.
                            if (!script.bossSpawned && script.scriptTime >= script.frames[0][3] && script.scriptTime <= script.frames[0][4]) {
                                int m = script.frames[0][1] - BaseCanvas.deltaTime;
                                if (m <= 0) {
                                    hazardList.addAll(EnemyPlane.createEnemy(script.frames[0][0], true));
                                    m = script.frames[0][2];
                                    script.bossSpawned = true;
                                }

                                script.frames[0][1] = m;
                            }
                        } else if (this.mainSprite.isFinished()) {
                            if (this.player.health <= 0) {
                                this.player.health = 1;
                            }
                            // Health is raised to at least 1 first. For example, health 30, stock
                            // 2 and slot 4 score 30 + 200 + 40 = 270.
                            this.finalScore = (this.player.health + this.player.stock * 100) + this.selectedSlot * 10;
                            GameScreen.pendingScore = this.finalScore;
                            GameScreen.setSkinVisible(false, false);
                            setState(7);
                        }
                        break;
                    }
                    // Draws the loading frame, then one bar per started tenth of progress:
                    // progress 34 gives (34 + 9) / 10 = 4 bars.
                    case 0: {
                        Sprite frameSet = this.mainSprite.getSprite();
                        frameSet.drawFrame(graphics, 16, 0, 88, 166, 0, 0, 0, null);
                        int progress = this.loadProgress;
                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > 100) {
                            progress = 100;
                        }
                        int percent = progress * 100 / 100;
                        int bars = (percent + 9) / 10;
                        int[] barRect = this.mainSprite.getFrameData(15, 0);
                        int barWidth = barRect[2] - barRect[0];
                        // The row starts four and a half bar widths left of 88; with a width of
                        // 10, bars go at x 43 through 133, spaced evenly around 88.
                        int x = 88 - (barWidth * 5 - (barWidth >> 1));
                        int bar = 0;
                        while (bar < bars) {
                            frameSet.drawFrame(graphics, 15, 0, x, 166, 0, 0, 0, null);
                            x += barWidth;
                            bar++;
                        }
                        // One loading step per painted frame, so loading finishes after about
                        // fifty frames and then setState(1) takes over.
                        advanceLoad();
                        break;
                    }
                    case 7:
                        ScoreScreen.paint(graphics, this.finalScore);
                        break;
                }
                // Runs on every frame of sub-state 1, whichever state is showing.
                saveData.save(false);
                return;
            case 2:
                GameScreen.playScreen.paint(graphics);
                // The pause screen clears running when it closes, which returns control to this
                // canvas.
                if (!GameScreen.playScreen.running) {
                    GameScreen.setSubState(1);
                }
                break;
        }
    }
}
