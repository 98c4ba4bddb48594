/*
 * Runs the game loop on its own thread: it advances the running level and repaints about every 60
 * ms, and turns key presses into moves between the numbered game states for menus, level list,
 * shop, gem packs and purchase offers. GameCore holds the level data shared with this class
 * (actors paired with their sheets, tiles, wall grid, traps, beams, hero) as well as the saves and
 * purchases. tick, keyPressed and paint are synchronized on the canvas, so a key never changes
 * state partway through a step or a draw. Each tick steps the actors, rebuilds and tests each beam
 * path, then moves the hero on a 24-pixel cell grid.
 */
package cn.valnevel.app;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import map.Tile;

/**
 * The screen and the loop of the game: menus, shop, purchase screens and the running level.
 * States: 0 menu (page 0 main, page 1 levels), 3 playing, 11 level start, 12 level done,
 * 13 no hearts left, 15 shop, 16 purchase failed (back to the levels), 17 gem packs, 20 paying,
 * 21 full version offer, 22 full version not bought, 23 level unlock offer, 24 continue offer.
 */
public class GameCanvas extends GameCore implements Runnable {
    /** 2: music through an MMAPI player. */
    public static int audioMode;
    /**
     * Read by playMusic and by the main menu label; the menu toggles it through
     * GameMIDlet.setSoundEnabled and then starts or stops the player to match.
     */
    public static boolean soundEnabled = true;
    public static int soundSetting = 1;
    /**
     * Created only when audioMode is 2; while it is null, playMusic and stopMusic do nothing.
     */
    public Player player;

    private MIDlet midlet;
    private boolean running;
    /**
     * While set, the loop keeps repainting but skips tick, so the level stands still.
     */
    private boolean paused;
    /**
     * The game action of the key now held, 0 when none; moveHero prefers it over latched, and
     * keyReleased and hideNotify clear it.
     */
    private int heldAction;
    private Image itemImage;
    /**
     * One LevelConfig reused for every shop slot: setLevel switches it to a slot before that
     * slot's info, cost or picture is read.
     */
    private LevelConfig shopItem = new LevelConfig();
    private Icon exitIcon = new Icon();
    private final Font font = Font.getDefaultFont();

    /**
     * The order matters: mainMenu acts on indexes 0 to 3, and paint adds the on or off mark to
     * index 2.
     */
    static final String[] MAIN = {"开始游戏", "商店", "声音", "退出"};
    /**
     * Purchase types of the three gem packs in menu order: 5 one gem, 6 three gems, 3 five gems,
     * matching the labels 1, 3 and 5.
     */
    static final int[] PACKS = {5, 6, 3};

    /** Starts the game and its loop; audio is the sound mode, the first value has no use here. */
    public void init(int mode, MIDlet midlet, int audio) {
        this.midlet = midlet;
        audioMode = audio;
        setFullScreenMode(true);
        // Reads the saves before the first frame, so the level list and the shop start from the
        // stored progress.
        load(this);
        itemImage = load("/items.png");
        if (audioMode == 2) {
            try {
                InputStream in = getClass().getResourceAsStream("/bg.mid");
                player = Manager.createPlayer(in, "audio/midi");
                // A loop count of -1 repeats the music without end.
                player.setLoopCount(-1);
                player.realize();
            } catch (Exception e) {
                // An audio failure is only logged and the game runs on.
                e.printStackTrace();
            }
        }
        playMusic();
        // Set before the thread starts so the loop in run does not end at once.
        running = true;
        new Thread(this).start();
    }

    /**
     * Returns null instead of throwing when an image cannot be made; draw and drawMap skip null
     * images.
     */
    static Image load(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void playMusic() {
        try {
            if (player != null && soundEnabled) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMusic() {
        try {
            // Stops only a started player, so calling this while the music is already off does
            // nothing.
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotify() {
        paused = false;
        playMusic();
    }

    public void hideNotify() {
        paused = true;
        // Clearing the held key keeps the hero from walking on if its release arrives while the
        // canvas is hidden.
        heldAction = 0;
        stopMusic();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                tick();
            }
            repaint();
            serviceRepaints();
            // Aims at one frame per 60 ms by subtracting the work time: 22 ms of tick and paint
            // leave a 38 ms sleep, and a frame longer than 55 ms still sleeps 5 ms.
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                running = false;
            }
        }
    }

    /** Cell steps of the hero's directions 1 up, 2 down, 3 left, 4 right. */
    static final int[] DX = {0, 0, 0, -1, 1}, DY = {0, -1, 1, 0, 0};
    /** A direction key pressed since the hero last stood on a cell. */
    private int latched;
    /**
     * The hero's position after the previous update, kept to tell whether he moved this tick.
     */
    private int heroX, heroY;
    /**
     * Counts every tick, even off the level; paintLevel uses its parity to blink an unready hero.
     */
    private int ticks;

    /** One step of the running level: the actors, the beams, then the hero. */
    synchronized void tick() {
        ticks++;
        // Only state 3 with a hero plays; in any other state a tick just counts.
        if (gameState != 3 || hero == null) {
            return;
        }
        // Walks backwards so that removing an actor does not skip the next one; sheets loses the
        // same index so the two vectors stay paired.
        for (int i = actors.size() - 1; i >= 0; i--) {
            if (!step(actors.elementAt(i))) {
                actors.removeElementAt(i);
                sheets.removeElementAt(i);
            }
        }
        for (int i = 0; i < beams.size(); i++) {
            PathPlanner p = (PathPlanner) beams.elementAt(i);
            // The path is rebuilt every tick from the current tiles, walls and traps before it is
            // tested.
            p.buildPath(tiles, grid, COLS, ROWS, traps);
            // Element 0 is skipped; only the cells after it hurt the hero or stop the route.
            for (int j = 1; j < p.path.size(); j++) {
                Bounds b = (Bounds) p.path.elementAt(j);
                if (b.x == hero.getTileX() && b.y == hero.getTileY()) {
                    hurt();
                }
                // A route in state 4 whose nearest cell lies on the beam goes to state 5, and step
                // removes it once its frame passes 6. (x + 12) / 24 rounds to the nearest cell: x
                // 30 gives 42 / 24 = 1.
                if (route != null && route.getState() == 4 && b.x == (route.x + 12) / 24 && b.y == (route.y + 12) / 24) {
                    route.setState(5);
                }
            }
        }
        moveHero();
    }

    /** Moves one actor a step; false once it has finished and leaves the level. */
    private boolean step(Object o) {
        int hx = hero.getTileX(), hy = hero.getTileY();
        if (o instanceof Mover) {
            Mover m = (Mover) o;
            m.advance();
            int d = m.getDirection();
            // A mover stands at the bottom middle of its cell, so it decides at x mod 24 = 12 and
            // y mod 24 = 0; there it reverses if the next cell is not free, swapping 1 with 2 and
            // 3 with 4.
            if (m.getX() % 24 == 12 && m.getY() % 24 == 0 && !free(m.getTileX() + DX[d], m.getTileY() + DY[d])) {
                m.setDirection(d == 1 ? 2 : d == 2 ? 1 : d == 3 ? 4 : 3);
            }
            touch(m.getTileX(), m.getTileY(), hx, hy);
        } else if (o instanceof MonsterSprite) {
            MonsterSprite m = (MonsterSprite) o;
            m.nextFrame();
            int d = m.getState();
            // A monster is placed by its top-left corner, so it decides on exact cell corners and
            // reverses the same way as a mover.
            if (m.x % 24 == 0 && m.y % 24 == 0 && !free(m.x / 24 + DX[d], m.y / 24 + DY[d])) {
                m.setState(d == 1 ? 2 : d == 2 ? 1 : d == 3 ? 4 : 3);
            }
            // Adding 12 before dividing picks the cell holding most of the sprite: x 36 gives 48 /
            // 24 = cell 2.
            touch((m.x + 12) / 24, (m.y + 12) / 24, hx, hy);
        } else if (o instanceof PlayerSprite) {
            PlayerSprite p = (PlayerSprite) o;
            p.nextFrame();
            int tx = p.getTargetX(), ty = p.getTargetY();
            if (p.x == tx && p.y == ty) {
                // on the target cell: go on the same way, or back where the way is shut
                p.setPosition(tx, ty);
                p.setDirection(p.getDirection());
                if (!free(p.getTargetX() / 24, p.getTargetY() / 24)) {
                    p.setDirection(p.getReverseDirection());
                }
                p.setActive(false);
            } else {
                // Moves 3 pixels per axis toward the target each tick; for example, going from x
                // 24 to a target at 48 takes eight ticks.
                p.x += tx > p.x ? 3 : tx < p.x ? -3 : 0;
                p.y += ty > p.y ? 3 : ty < p.y ? -3 : 0;
            }
            touch((p.x + 12) / 24, (p.y + 12) / 24, hx, hy);
        } else if (o instanceof Route) {
            Route r = (Route) o;
            r.advance();
            if (r.getState() == 5) {
                if (r.getFrame() > 6) {
                    // Clearing route as well stops tick from testing the removed route against the
                    // beams.
                    route = null;
                    return false;
                }
            } else {
                // A route in state 5 no longer hurts the hero.
                touch((r.x + 12) / 24, (r.y + 12) / 24, hx, hy);
            }
        } else if (o instanceof Explosion) {
            Explosion e = (Explosion) o;
            e.update();
            if (e.getTimer() == 0) {
                e.visible = false;
                return false;
            }
        } else if (o instanceof CharacterAnimation) {
            CharacterAnimation f = (CharacterAnimation) o;
            f.update();
            // A flame hurts only while its width is above 0.
            if (f.width > 0) {
                touch(f.x / 24, f.y / 24, hx, hy);
            }
        } else if (o instanceof TimedSprite) {
            ((TimedSprite) o).nextFrame();
        } else if (o instanceof FrameAnimator) {
            ((FrameAnimator) o).advanceFrame();
        } else if (o instanceof EffectAnimation) {
            ((EffectAnimation) o).update();
        } else if (o instanceof ItemAnimation) {
            ((ItemAnimation) o).update();
        } else if (o instanceof MonsterAnimation) {
            ((MonsterAnimation) o).update();
        } else if (o instanceof Flasher) {
            ((Flasher) o).advance();
        } else if (o instanceof Cycler) {
            ((Cycler) o).advance();
        } else if (o instanceof Particle) {
            ((Particle) o).advance();
        } else if (o instanceof ColorAnimSprite) {
            ((ColorAnimSprite) o).advance();
        } else if (o instanceof Blinker) {
            ((Blinker) o).advance();
        } else if (o instanceof WalkAnimator) {
            ((WalkAnimator) o).advance();
        }
        // Every other actor stays, including any kind with no branch above.
        return true;
    }

    /** An actor on the hero's cell hurts him. */
    private void touch(int cx, int cy, int hx, int hy) {
        if (cx == hx && cy == hy) {
            hurt();
        }
    }

    /** Loses a heart, then a short time unhurt; the last heart offers the paid continue. */
    private void hurt() {
        // A hit changes nothing while the hero is not ready, so touches on the ticks after a hit
        // cost no further hearts; outside state 3 it does nothing either.
        if (!hero.isReady() || gameState != 3) {
            return;
        }
        // a hit stops the hero on the nearest cell
        hero.snapToGrid();
        hero.snapAndTurn();
        hero.markNotReady(true);
        // With the 3 starting hearts, the third hit reaches 0 and switches to the continue offer
        // in state 24; paint splits the text at the '$' into two lines.
        hearts--;
        if (hearts <= 0) {
            unlockDialog = "心已用完$付费复活继续本关";
            gameState = 24;
        }
    }

    /** A cell the hero and the walkers may enter: inside, no wall, no shaped tile but floor or trap. */
    final boolean free(int cx, int cy) {
        // Anything outside the COLS by ROWS grid counts as blocked, so callers may test the
        // neighbour of an edge cell.
        if (cx < 0 || cy < 0 || cx >= COLS || cy >= ROWS || grid[cx][cy] == 1) {
            return false;
        }
        // Tiles are stored by their top-left pixel, so the cell is scaled by 24 before comparing;
        // each test searches all the tiles.
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = (Tile) tiles.elementAt(i);
            // Types 4, 48 and 28 are the only tile types that can be walked on.
            if (t.x == cx * 24 && t.y == cy * 24 && t.type != 4 && t.type != 48 && t.type != 28) {
                return false;
            }
        }
        return true;
    }

    /** Walks the hero with the direction keys, a cell at a time; walls stop him. */
    private void moveHero() {
        Character h = hero;
        h.update();
        // a walking hero decides on the step that brings him onto a cell
        boolean moved = h.getX() != heroX || h.getY() != heroY;
        heroX = h.getX();
        heroY = h.getY();
        // Acts only when the hero is at a cell centre; a hero with a direction who did not move
        // this tick is skipped, so a walker decides once per cell, while one with direction 0 is
        // checked on every tick.
        if (h.getX() % 24 != 12 || h.getY() % 24 != 0 || h.getDirection() != 0 && !moved) {
            return;
        }
        int cx = h.getTileX(), cy = h.getTileY();
        // Reaching the exit cell ends the level before traps or keys are looked at.
        if (cx == exitX && cy == exitY) {
            h.snapAndTurn();
            levelDone();
            return;
        }
        // the gravity boots (item 5) keep traps from catching the hero
        for (int i = 0; i < traps.size() && !items[5]; i++) {
            EffectSprite t = (EffectSprite) traps.elementAt(i);
            // Only a trap still showing animation 5 fires; switching it to animation 4 keeps it
            // from firing again.
            if (t.x == cx * 24 && t.y == cy * 24 && t.getAnimId() == 5) {
                t.setAnimation(4);
                Explosion e = new Explosion();
                e.visible = true;
                e.setPosition(t.x, t.y);
                add(e, "/explosion.png");
                hurt();
            }
        }
        // A held key wins; otherwise a key tapped since the last decision is used once and then
        // cleared.
        int a = heldAction != 0 ? heldAction : latched;
        latched = 0;
        int dir = a == UP ? 1 : a == DOWN ? 2 : a == LEFT ? 3 : a == RIGHT ? 4 : 0;
        // The hero turns only when the next cell in the chosen direction is free.
        if (dir != 0 && free(cx + DX[dir], cy + DY[dir])) {
            if (h.getDirection() != dir) {
                h.setDirection(dir);
            }
        } else if (h.getDirection() != 0) {
            // With no key he stops; a key toward a blocked cell calls snapAndTurn instead of
            // walking on.
            if (dir == 0) {
                h.stop();
            } else {
                h.snapAndTurn();
            }
        }
    }

    /** The exit reached: the stage and the next level open, and are saved. */
    private void levelDone() {
        gameState = 12;
        // The stored stage only grows, so replaying an earlier level keeps the furthest stage
        // reached.
        if (profile.getStage() < selectedLevel + 1) {
            profile.setStage(selectedLevel + 1);
        }
        // The last level has no next one to unlock.
        if (selectedLevel + 1 < LEVELS) {
            unlockedLevels[selectedLevel + 1] = true;
        }
        // Passing true also writes the unlocked levels.
        saveProfile(this, true);
    }

    /** The shaped tiles in the order of their pictures in the tile sheet. */
    static final int[] TILE_TYPES = {4, 48, 11, 12, 13, 14, 15, 28, 34, 35, 60};

    /**
     * Draws the unchanging part of the level into one image: a sand background, the tile pictures,
     * then the walls on top. initMap keeps the result in mapImage until releaseResources drops it.
     */
    Image drawMap() {
        Image img = Image.createImage(COLS * 24, ROWS * 24);
        Graphics g = img.getGraphics();
        g.setColor(0xc8a060);
        g.fillRect(0, 0, COLS * 24, ROWS * 24);
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = (Tile) tiles.elementAt(i);
            int k = 0;
            // An unknown type stops at the last index and takes the last picture: for type 99, k
            // ends at 10.
            while (k < TILE_TYPES.length - 1 && TILE_TYPES[k] != t.type) {
                k++;
            }
            if (tileImage != null) {
                // The tile's hitType serves as the drawRegion transform.
                g.drawRegion(tileImage, k * 24, 0, 24, 24, t.hitType, t.x, t.y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0x604020);
        for (int x = 0; x < COLS; x++) {
            for (int y = 0; y < ROWS; y++) {
                if (grid[x][y] == 1) {
                    g.fillRect(x * 24, y * 24, 24, 24);
                }
            }
        }
        return img;
    }

    // ---- keys

    protected synchronized void keyPressed(int key) {
        int action = 0;
        try {
            // Key codes -6 and -7 are not passed to getGameAction; any other key that makes it
            // throw leaves action at 0.
            action = key == -6 || key == -7 ? 0 : getGameAction(key);
        } catch (Exception e) {
            // not a game key
        }
        // -6 confirms like FIRE, and -7 goes back.
        boolean ok = action == FIRE || key == -6;
        boolean back = key == -7;
        int move = action == UP ? -1 : action == DOWN ? 1 : 0;
        switch (gameState) {
        case 0:
            if (page == 0) {
                // Adding the length before the modulo keeps the index non-negative: from 0, up
                // gives (0 - 1 + 4) % 4 = 3.
                selectedIndex = (selectedIndex + move + MAIN.length) % MAIN.length;
                if (ok) {
                    mainMenu();
                }
            } else {
                selectedIndex = (selectedIndex + move + LEVELS) % LEVELS;
                if (ok) {
                    chooseLevel(selectedIndex);
                } else if (back) {
                    setPage(this, 0);
                    selectedIndex = 0;
                }
            }
            break;
        case 11:
            if (back) {
                gameState = backState;
            } else if (ok) {
                gameState = 3;
            }
            break;
        case 3:
            // latched keeps the last real direction until moveHero uses it; a key with no game
            // action does not clear it.
            heldAction = action;
            if (action != 0) {
                latched = action;
            }
            if (!back) {
                break;
            }
            // the back key leaves the level for the level list
        case 12:
        case 13:
        case 16:
        case 22:
            if (ok || back) {
                releaseResources(this);
                clearStage(this);
                setPage(this, 1);
                // after a level the cursor is on the next one; a failed purchase has set it
                if (gameState == 12 && nextIndex < LEVELS) {
                    selectedIndex = nextIndex;
                } else if (gameState != 16) {
                    selectedIndex = selectedLevel;
                }
                gameState = 0;
            }
            break;
        case 15:
            // five items a row
            move = move * 5 + (action == LEFT ? -1 : action == RIGHT ? 1 : 0);
            selectedIndex = (selectedIndex + move + 10) % 10;
            if (ok) {
                shop(selectedIndex);
            } else if (back) {
                gameState = 0;
                setPage(this, 0);
                selectedIndex = 0;
            }
            break;
        case 17:
            selectedIndex = (selectedIndex + move + PACKS.length) % PACKS.length;
            if (ok) {
                // The text shown while paying; its counts 1, 3 and 5 follow the PACKS order.
                pendingData = (selectedIndex == 0 ? 1 : selectedIndex == 1 ? 3 : 5) + "颗红宝石";
                buy(PACKS[selectedIndex], 0);
            } else if (back) {
                gameState = 15;
                selectedIndex = 0;
            }
            break;
        case 21:
        case 23:
        case 24:
            if (ok) {
                pendingData = unlockDialog;
                // State 21 buys the full version (type 0), state 23 unlocks the level (type 4),
                // and state 24 buys the continue (type 1).
                buy(gameState == 21 ? 0 : gameState == 23 ? 4 : 1, 0);
            } else if (back) {
                // declining the continue leaves the failure screen
                unlockDialog = null;
                // Declining the full version or the unlock goes to state 0 on whatever page is
                // set.
                gameState = gameState == 24 ? 13 : 0;
            }
            break;
        }
    }

    protected void keyReleased(int key) {
        // Releasing any key stops a held walk.
        heldAction = 0;
    }

    private void mainMenu() {
        switch (selectedIndex) {
        case 0:
            setPage(this, 1);
            // The level list opens with the cursor on the last chosen level.
            selectedIndex = selectedLevel;
            break;
        case 1:
            gameState = 15;
            selectedIndex = 0;
            break;
        case 2:
            // soundEnabled is read right after this call to start or stop the music.
            GameMIDlet.setSoundEnabled(!soundEnabled);
            if (soundEnabled) {
                playMusic();
            } else {
                stopMusic();
            }
            break;
        case 3:
            // The loop flag is cleared before destroyApp is called.
            running = false;
            stopMusic();
            ((GameMIDlet) midlet).destroyApp(true);
            break;
        }
    }

    /** Starts a level: the trial gate first, then the level's own lock. */
    private void chooseLevel(int level) {
        selectedLevel = level;
        // The trial gate comes first: a locked level beyond the trial offers the full version, not
        // the unlock.
        if (!fullVersion && level >= TRIAL_LEVELS) {
            unlockDialog = "试玩版只有" + TRIAL_LEVELS + "关$购买正式版开启全部关卡";
            gameState = 21;
        } else if (!unlockedLevels[level]) {
            unlockDialog = "第" + (level + 1) + "关未开启$付费开启本关";
            gameState = 23;
        } else {
            startLevel(level);
        }
    }

    void startLevel(int level) {
        selectedLevel = level;
        // The level-list cursor moves here after the level is cleared.
        nextIndex = level + 1;
        // Dropping the images makes initMap load the tiles and draw the map again for the new
        // level.
        releaseResources(this);
        mapData = new MapData(level);
        initMap(this);
        // Opens in state 11 on screen 1; the back key there returns to state 0.
        transition(0, 1, 11);
    }

    private void shop(int item) {
        shopItem.setLevel(item);
        pendingData = shopItem.getInfo();
        // Slots 8 and 9 are paid with money as purchase types 2 and 3; slots 0 to 7 cost gems.
        if (item == 8) {
            buy(2, 0);
        } else if (item == 9) {
            buy(3, 0);
        } else if (!items[item]) {
            int cost = shopItem.getGemCost();
            // With enough gems the item is bought at once and saved; with too few, the gem packs
            // open.
            if (profile.getGems() >= cost) {
                profile.setGems(profile.getGems() - cost);
                items[item] = true;
                // Passing false leaves the unlocked levels unwritten.
                saveProfile(this, false);
            } else {
                gameState = 17;
                selectedIndex = 0;
            }
        }
    }

    // ---- drawing

    protected synchronized void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(font);
        switch (gameState) {
        case 0:
            if (page == 0) {
                for (int i = 0; i < MAIN.length; i++) {
                    // Only the sound entry gets an on or off mark.
                    String s = MAIN[i] + (i == 2 ? (soundEnabled ? ":开" : ":关") : "");
                    text(g, s, 100 + i * 30, i == selectedIndex);
                }
            } else {
                text(g, "选择关卡", 40, false);
                for (int i = 0; i < LEVELS; i++) {
                    // A level beyond the trial shows the full-version mark before any lock mark.
                    String s = "第" + (i + 1) + "关"
                            + (!fullVersion && i >= TRIAL_LEVELS ? " 正式版" : unlockedLevels[i] ? "" : " 未开启");
                    text(g, s, 80 + i * 30, i == selectedIndex);
                }
            }
            break;
        case 3:
        case 11:
        case 12:
        case 13:
            paintLevel(g);
            if (gameState == 11) {
                text(g, "第" + (selectedLevel + 1) + "关", h / 2, true);
            } else if (gameState == 12) {
                text(g, "过关!", h / 2, true);
            } else if (gameState == 13) {
                text(g, "失败", h / 2, true);
            }
            break;
        case 15:
            paintShop(g, w, h);
            break;
        case 17:
            text(g, "红宝石不足", 60, false);
            for (int i = 0; i < PACKS.length; i++) {
                text(g, "购买" + (i == 0 ? 1 : i == 1 ? 3 : 5) + "颗红宝石", 110 + i * 30, i == selectedIndex);
            }
            break;
        case 20:
            text(g, "支付中...", h / 2, false);
            // Only the part of the text before any '$' is shown.
            if (pendingData instanceof String) {
                String p = (String) pendingData;
                text(g, p.indexOf('$') < 0 ? p : p.substring(0, p.indexOf('$')), h / 2 + 30, false);
            }
            break;
        case 16:
            text(g, "支付未完成", h / 2, false);
            break;
        case 22:
            text(g, "未购买正式版", h / 2, false);
            break;
        case 21:
        case 23:
        case 24:
            String s = String.valueOf(unlockDialog);
            // The '$' splits the offer into two lines, drawn above and below the middle of the
            // screen.
            int cut = s.indexOf('$');
            text(g, s.substring(0, cut), h / 2 - 20, false);
            text(g, s.substring(cut + 1), h / 2 + 10, false);
            break;
        }
    }

    private void text(Graphics g, String s, int y, boolean selected) {
        g.setColor(selected ? 0xffd040 : 0xffffff);
        // Every line is centred horizontally, with y as its top.
        g.drawString(s, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintShop(Graphics g, int w, int h) {
        g.setColor(0xffffff);
        g.drawString("红宝石: " + profile.getGems(), 4, 4, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 10; i++) {
            // Slots sit on a 5 by 2 grid, 46 pixels apart across and 40 down: slot 7 is at x 8 + 2
            // * 46 = 100, y 30 + 40 = 70.
            int x = 8 + (i % 5) * 46, y = 30 + (i / 5) * 40;
            if (i == selectedIndex) {
                g.setColor(0xffd040);
                g.drawRect(x - 2, y - 2, 36, 36);
            }
            // The shared shopItem is switched to each slot for drawing, then set back to the
            // selected slot for its text.
            shopItem.setLevel(i);
            draw(g, itemImage, shopItem, x, y);
        }
        shopItem.setLevel(selectedIndex);
        String info = shopItem.getInfo();
        int y = 120;
        // The text of an owned item is green.
        g.setColor(items[selectedIndex] ? 0x80ff80 : 0xffffff);
        // The info is split at each '$' into lines, and each line is broken every 12 characters.
        while (info.length() > 0) {
            int cut = info.indexOf('$');
            String line = cut < 0 ? info : info.substring(0, cut);
            info = cut < 0 ? "" : info.substring(cut + 1);
            while (line.length() > 0) {
                int n = Math.min(line.length(), 12);
                g.drawString(line.substring(0, n), 8, y, Graphics.TOP | Graphics.LEFT);
                line = line.substring(n);
                y += font.getHeight();
            }
        }
    }

    /** Draws a sprite's current frame at its own position plus (x, y). */
    static void draw(Graphics g, Image img, GameSprite s, int x, int y) {
        if (img != null && s.width > 0 && s.height > 0) {
            // The sprite's hitType is the transform, and its offsets shift the frame from its
            // position.
            g.drawRegion(img, s.srcX, s.srcY, s.width, s.height, s.hitType,
                    x + s.x + s.offsetX, y + s.y + s.offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    void paintLevel(Graphics g) {
        // Draws, in order, the map, the exit, the actors, the beams, the hero and the status line,
        // so later items cover earlier ones.
        if (mapImage != null) {
            g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (exitX >= 0) {
            exitIcon.setPosition(exitX * 24, exitY * 24);
            draw(g, sheet("/icon.png"), exitIcon, 0, 0);
        }
        for (int i = 0; i < actors.size(); i++) {
            Object o = actors.elementAt(i);
            Image img = (Image) sheets.elementAt(i);
            if (o instanceof GameSprite) {
                // An Explosion is drawn only while it is visible.
                if (!(o instanceof Explosion) || ((Explosion) o).isVisible()) {
                    draw(g, img, (GameSprite) o, 0, 0);
                }
            } else {
                // Any other object is drawn as a Mover, anchored at the bottom middle of its
                // frame.
                Mover m = (Mover) o;
                g.drawRegion(img, m.getSrcX(), 0, m.getWidth(), m.getHeight(), m.getRotate(),
                        m.getX() - m.getWidth() / 2, m.getY() - m.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0xff2020);
        for (int i = 0; i < beams.size(); i++) {
            java.util.Vector path = ((PathPlanner) beams.elementAt(i)).path;
            for (int j = 1; j < path.size(); j++) {
                Bounds a = (Bounds) path.elementAt(j - 1), b = (Bounds) path.elementAt(j);
                // Each beam is drawn as lines between the centres of its cells.
                g.drawLine(a.x * 24 + 12, a.y * 24 + 12, b.x * 24 + 12, b.y * 24 + 12);
            }
        }
        Character h = hero;
        // An unready hero is drawn only on even ticks, so he blinks after a hit.
        if (h != null && (h.isReady() || ticks % 2 == 0)) {
            g.drawRegion(sheet("/character.png"), h.getFrameX(), 0, h.getFrameW(), h.getFrameH(), h.getRotate(),
                    h.getX() - h.getFrameW() / 2 + h.getDrawOffsetX(), h.getY() - h.getFrameH() + h.getDrawOffsetY(),
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffffff);
        // The status line sits below the map, at y = 12 * 24 + 4 = 292.
        g.drawString("第" + (selectedLevel + 1) + "关  心:" + hearts, 4, ROWS * 24 + 4, Graphics.TOP | Graphics.LEFT);
    }
}
