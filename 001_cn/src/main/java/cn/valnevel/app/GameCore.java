package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import billing.PayService;
import map.Tile;

/**
 * The game's state, its saves and its purchases; GameCanvas is the same object seen as the
 * screen. Purchase types: 0 full version, 1 continue, 2 level replay (shop item 8), 3 five gems
 * (shop item 9), 4 level unlock, 5 one gem, 6 three gems.
 */
abstract class GameCore extends Canvas {
    static final int LEVELS = 4;
    /** Levels playable without the full version. */
    static final int TRIAL_LEVELS = 3;
    static final int COLS = 10, ROWS = 12;

    /** Written into the saved record beside the unlock state. */
    static int storeMode = 0;

    // menus and screens
    int gameState = 0;
    int page = 0;
    /** 1 while a level is shown, 2 on the menus. */
    int screen = 2;
    int selectedIndex = 0;
    int nextIndex = 1;
    int selectedLevel = 0;
    boolean[] unlockedLevels = new boolean[LEVELS];

    // purchases
    int[] completedPayments = new int[7];
    /**
     * Indexed by purchase type, like CODES and completedPayments.
     */
    int[] requiredPayments = {2, 1, 1, 2, 1, 1, 2};
    static final String[] CODES = {"full", "revive", "replay", "gems5", "unlock", "gems1", "gems3"};
    int purchaseType;
    String billingCode;
    PayService billing = new PayService();
    boolean paymentCancelled;
    int failAction;
    boolean fullVersion;
    int unlockState = -1;
    int unlockFlag = 0;
    boolean offerActive = true;
    Object unlockDialog;
    Object pendingData;

    Profile profile = new Profile();
    /** Shop items 0-7 bought with gems. */
    boolean[] items = new boolean[10];

    // the level
    MapData mapData;
    Image mapImage;
    Image tileImage;
    Vector tiles = new Vector();
    int[][] grid = new int[COLS][ROWS];
    Character hero;
    int exitX = -1, exitY = -1;
    int hearts;
    /** The level's objects in drawing order, and the sheet each one is cut from. */
    Vector actors = new Vector();
    Vector sheets = new Vector();
    /** The EffectSprites standing on type-28 tiles, and one PathPlanner per beam source. */
    Vector traps = new Vector();
    Vector beams = new Vector();
    Route route;
    private Vector points = new Vector();
    /** Beam direction of the TimedSprite ids 2 to 5: up, down, left, right. */
    static final int[] BEAM_DIR = {31, 30, 33, 32};
    private static final java.util.Hashtable IMAGES = new java.util.Hashtable();

    /** Starts paying for one purchase type; GameThread sets the state it ends in. */
    final void buy(int type, int onFail) {
        purchaseType = type;
        // type must be 0 to 6.
        billingCode = CODES[type];
        failAction = onFail;
        paymentCancelled = false;
        gameState = 20;
        // Payment runs on its own thread while state 20 shows the paying screen.
        new GameThread(this).start();
    }

    /** The state the back key returns to from the state a transition led to. */
    int backState = 0;

    /** Goes to state to on screen; the back key then returns to state from. */
    final void transition(int from, int screen, int to) {
        backState = from;
        setScreen(this, screen);
        gameState = to;
    }

    static void setScreen(GameCore g, int screen) {
        g.screen = screen;
    }

    static void setPage(GameCore g, int page) {
        g.page = page;
    }

    /**
     * Builds the selected level from mapData, records of (type, column, row, flags): 1 a wall in
     * the grid, 2 the player, 3 the exit, the other types through addObject.
     */
    static void initMap(GameCore g) {
        if (g.mapData == null || g.mapData.records == null) {
            g.mapData = new MapData(g.selectedLevel);
        }
        clearStage(g);
        byte[][] r = g.mapData.records;
        for (int i = 0; i < r.length; i++) {
            // Cells come straight from the record bytes and must lie in 0..COLS-1 and 0..ROWS-1.
            int type = g.mapData.getRecordType(i), cx = r[i][1], cy = r[i][2];
            int flags = g.mapData.getRecordFlags(i);
            switch (type) {
            case 1:
                g.grid[cx][cy] = 1;
                break;
            case 2:
                g.hero = new Character();
                // The hero's anchor is the bottom centre of his cell: cell (2, 3) gives (60, 96).
                g.hero.setPosition(cx * 24 + 12, cy * 24 + 24);
                g.hero.setState(4);
                break;
            case 3:
                g.exitX = cx;
                g.exitY = cy;
                break;
            default:
                g.addObject(type, cx, cy, flags);
            }
        }
        // The route is built after all records, because waypoints may come in any order.
        g.buildRoute();
        // An image is only loaded or drawn while it is null, and releaseResources clears both.
        if (g.tileImage == null) {
            g.tileImage = GameCanvas.load("/tile.png");
        }
        if (g.mapImage == null) {
            g.mapImage = g.drawMap();
        }
        // Every level starts with full hearts.
        resetStage(g, false);
    }

    /**
     * Adds a level object of the given type at a cell; flags give its direction, state or index.
     * Types 4, 48, 11-15, 34, 35 and 60 are shaped tiles, 28 a trap tile with its EffectSprite.
     */
    void addObject(int type, int cx, int cy, int flags) {
        int px = cx * 24, py = cy * 24;
        GameSprite s = null;
        String sheet = "/pose.png";
        switch (type) {
        case 28:
            EffectSprite trap = new EffectSprite();
            trap.setAnimation(5);
            traps.addElement(trap);
            s = trap;
            // fall through: the tile under it
        case 4: case 48: case 11: case 12: case 13: case 14: case 15: case 34: case 35: case 60:
            tiles.addElement(new Tile(px, py, type, flags));
            if (type != 28) {
                return;
            }
            break;
        case 5:
            Mover m = new Mover();
            // Same bottom-centre anchor as the hero.
            m.setPosition(px + 12, py + 24);
            m.setDirection(flags);
            add(m, "/mover.png");
            return;
        case 6:
            MonsterSprite monster = new MonsterSprite();
            monster.setStartState(flags);
            monster.start();
            s = monster;
            sheet = "/monster.png";
            break;
        case 7:
            points.addElement(new int[] {flags, px, py});
            return;
        case 8:
            PlayerSprite walker = new PlayerSprite();
            walker.setPosition(px, py);
            walker.setDirection(flags);
            walker.setActive(false);
            s = walker;
            sheet = "/player.png";
            break;
        case 9:
            TimedSprite beam = new TimedSprite();
            beam.setAnimation(flags);
            PathPlanner planner = new PathPlanner();
            // flags must be 2 to 5, which index BEAM_DIR as up, down, left, right.
            planner.init(cx, cy, BEAM_DIR[flags - 2]);
            beams.addElement(planner);
            s = beam;
            sheet = "/beam.png";
            // Beams and flames stand at the cell centre.
            px += 12;
            py += 12;
            break;
        case 10:
            CharacterAnimation flame = new CharacterAnimation();
            flame.setState(flags);
            s = flame;
            sheet = "/beam.png";
            px += 12;
            py += 12;
            break;
        case 16:
            FrameAnimator fa = new FrameAnimator();
            fa.setLevel(flags);
            s = fa;
            sheet = "/frame.png";
            break;
        case 17:
            Explosion ex = new Explosion();
            ex.visible = true;
            s = ex;
            sheet = "/explosion.png";
            break;
        case 18:
            EffectAnimation ea = new EffectAnimation();
            ea.setState(flags);
            s = ea;
            sheet = "/effectanim.png";
            break;
        case 19:
            ItemAnimation ia = new ItemAnimation();
            ia.setState(flags);
            s = ia;
            sheet = "/itemanim.png";
            break;
        case 20:
            Flasher fl = new Flasher();
            fl.setState(flags);
            s = fl;
            sheet = "/flasher.png";
            break;
        case 21:
            Cycler cy2 = new Cycler();
            cy2.setState(flags);
            s = cy2;
            sheet = "/cycler.png";
            break;
        case 22:
            Particle pa = new Particle();
            pa.setActive(true);
            pa.setState(flags);
            s = pa;
            sheet = "/particle.png";
            break;
        case 23:
            ColorAnimSprite ca = new ColorAnimSprite();
            ca.setState(flags);
            s = ca;
            sheet = "/color.png";
            break;
        case 24:
            Blinker bl = new Blinker();
            bl.setState(flags);
            s = bl;
            sheet = "/blink.png";
            break;
        case 25:
            WalkAnimator wa = new WalkAnimator();
            wa.setState(flags);
            s = wa;
            sheet = "/walk.png";
            break;
        case 26:
            StaticSprite ss = new StaticSprite();
            ss.setState(flags);
            s = ss;
            break;
        case 27:
            SimplePose sp = new SimplePose();
            sp.setState(flags);
            s = sp;
            sheet = "/blink.png";
            break;
        case 29:
            CharacterPose cp = new CharacterPose();
            cp.setState(flags);
            s = cp;
            break;
        case 30:
            Token tk = new Token();
            tk.setState(flags);
            s = tk;
            sheet = "/token.png";
            break;
        case 31:
            Pickup pk = new Pickup();
            pk.setState(flags);
            s = pk;
            sheet = "/pickup.png";
            break;
        case 32:
            MonsterAnimation ma = new MonsterAnimation();
            ma.setState(flags);
            s = ma;
            sheet = "/monsteranim.png";
            break;
        case 33:
            s = new BoxFrame(flags, 24, 24);
            sheet = "/tile.png";
            break;
        // Unknown types add nothing.
        default:
            return;
        }
        s.setPosition(px, py);
        add(s, sheet);
    }

    /** Puts an object on the level, drawn from the named sheet. */
    final void add(Object o, String sheet) {
        actors.addElement(o);
        // sheets keeps the same index as actors, and paintLevel and tick rely on that pairing.
        sheets.addElement(sheet(sheet));
    }

    static Image sheet(String name) {
        // Sheets are cached by name for the life of the program; clearStage leaves the cache
        // alone.
        Image img = (Image) IMAGES.get(name);
        if (img == null) {
            img = GameCanvas.load(name);
            IMAGES.put(name, img);
        }
        return img;
    }

    /** The route through the level's waypoints (type 7, flags its index), starting at point 0. */
    private void buildRoute() {
        // With no waypoints, route stays null.
        if (points.size() == 0) {
            return;
        }
        route = new Route();
        route.setLength(points.size());
        for (int i = 0; i < points.size(); i++) {
            int[] p = (int[]) points.elementAt(i);
            // Points are placed by their flags index, so record order does not matter. Point 0 is
            // where the route starts.
            route.setPoint(p[0], p[1], p[2]);
            if (p[0] == 0) {
                route.setPosition(p[1], p[2]);
            }
        }
        route.setState(4);
        points.removeAllElements();
        add(route, "/route.png");
    }

    abstract Image drawMap();

    /**
     * Gives the running level its hearts again, one more with the scarab pin (item 2); with all,
     * the chosen level goes back to the stage reached.
     */
    static void resetStage(GameCore g, boolean all) {
        // 3 hearts, or 4 with item 2.
        g.hearts = g.items[2] ? 4 : 3;
        if (all) {
            // With every level done (stage LEVELS or more), the choice goes back to level 0.
            g.selectedLevel = g.profile.getStage() < LEVELS ? g.profile.getStage() : 0;
        }
    }

    /** Drops the objects of the level. */
    static void clearStage(GameCore g) {
        g.tiles.removeAllElements();
        // A fresh grid clears every wall.
        g.grid = new int[COLS][ROWS];
        g.hero = null;
        g.exitX = g.exitY = -1;
        g.actors.removeAllElements();
        g.sheets.removeAllElements();
        g.traps.removeAllElements();
        g.beams.removeAllElements();
        g.points.removeAllElements();
        g.route = null;
    }

    /** Drops the level's images and map. */
    static void releaseResources(GameCore g) {
        g.mapImage = null;
        g.tileImage = null;
        g.mapData = null;
    }

    // ---- saves: one record store per kind, one record each

    static void saveProgress(GameCore g) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            for (int i = 0; i < g.completedPayments.length; i++) {
                out.writeInt(g.completedPayments[i]);
            }
            write("tomb.progress", buf.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves the unlock state and full version; withProfile saves the profile too. */
    static void saveRecord(GameCore g, boolean withProfile) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(g.unlockState);
            out.writeInt(g.unlockFlag);
            out.writeInt(storeMode);
            out.writeBoolean(g.fullVersion);
            out.writeBoolean(g.offerActive);
            write("tomb.record", buf.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (withProfile) {
            saveProfile(g, false);
        }
    }

    /** Saves stage, gems and bought items; withUnlocks saves the unlocked levels too. */
    static void saveProfile(GameCore g, boolean withUnlocks) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(g.profile.getStage());
            out.writeInt(g.profile.getGems());
            // The menu cursor is saved with the profile, and load restores it.
            out.writeInt(g.selectedIndex);
            for (int i = 0; i < g.items.length; i++) {
                out.writeBoolean(g.items[i]);
            }
            write("tomb.profile", buf.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (withUnlocks) {
            saveUnlocks(g);
        }
    }

    static void saveUnlocks(GameCore g) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            for (int i = 0; i < LEVELS; i++) {
                out.writeBoolean(g.unlockedLevels[i]);
            }
            write("tomb.unlocks", buf.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads back what the saves wrote; a store not yet written keeps the defaults. */
    static void load(GameCore g) {
        // Level 0 is open by default. A saved unlock record replaces all four flags.
        g.unlockedLevels[0] = true;
        try {
            DataInputStream in = read("tomb.progress");
            if (in != null) {
                // Each read must match its save field for field and in the same order; any change
                // to a save's layout breaks the records already stored.
                for (int i = 0; i < g.completedPayments.length; i++) {
                    g.completedPayments[i] = in.readInt();
                }
            }
            in = read("tomb.record");
            if (in != null) {
                g.unlockState = in.readInt();
                g.unlockFlag = in.readInt();
                storeMode = in.readInt();
                g.fullVersion = in.readBoolean();
                g.offerActive = in.readBoolean();
            }
            in = read("tomb.profile");
            if (in != null) {
                g.profile.setStage(in.readInt());
                g.profile.setGems(in.readInt());
                g.selectedIndex = in.readInt();
                for (int i = 0; i < g.items.length; i++) {
                    g.items[i] = in.readBoolean();
                }
            }
            in = read("tomb.unlocks");
            if (in != null) {
                for (int i = 0; i < LEVELS; i++) {
                    g.unlockedLevels[i] = in.readBoolean();
                }
            }
        } catch (Exception e) {
            // One try covers every store, so a failure in one skips the stores read after it.
            e.printStackTrace();
        }
    }

    private static synchronized void write(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            // Each store holds one record. A new store's first record gets id 1, which setRecord
            // and getRecord then use.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            // The store is closed even when the write fails.
            rs.closeRecordStore();
        }
    }

    private static DataInputStream read(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            // The record is copied into memory, so the stream stays readable after the store
            // closes.
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        } finally {
            rs.closeRecordStore();
        }
    }
}
