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
    static final int TRIAL_LEVELS = 2;
    static final int COLS = 10, ROWS = 12;

    /** Written into the saved record beside the unlock state. */
    static int storeMode = 0;

    // menus and screens
    int gameState = 0;
    int page = 0;
    int screen = 2;
    int selectedIndex = 0;
    int nextIndex = 1;
    int selectedLevel = 0;
    boolean[] unlockedLevels = new boolean[LEVELS];

    // purchases
    int[] completedPayments = new int[7];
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

    /** Starts paying for one purchase type; GameThread sets the state it ends in. */
    final void buy(int type, int onFail) {
        purchaseType = type;
        billingCode = CODES[type];
        failAction = onFail;
        paymentCancelled = false;
        gameState = 20;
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
        g.selectedIndex = page == 1 ? g.selectedLevel : 0;
    }

    /** Builds the selected level from mapData: the grid, the shaped tiles and the player. */
    static void initMap(GameCore g) {
        if (g.mapData == null || g.mapData.records == null) {
            g.mapData = new MapData(g.selectedLevel);
        }
        clearStage(g);
        byte[][] r = g.mapData.records;
        for (int i = 0; i < r.length; i++) {
            int type = g.mapData.getRecordType(i), cx = r[i][1], cy = r[i][2];
            int flags = g.mapData.getRecordFlags(i);
            switch (type) {
            case 1:
                g.grid[cx][cy] = 1;
                break;
            case 2:
                g.hero = new Character();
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
        if (g.tileImage == null) {
            g.tileImage = GameCanvas.load("/tile.png");
        }
        if (g.mapImage == null) {
            g.mapImage = g.drawMap();
        }
        resetStage(g, false);
    }

    /** Adds a level object of the given type at a cell. */
    void addObject(int type, int cx, int cy, int flags) {
        tiles.addElement(new Tile(cx * 24, cy * 24, type, flags));
    }

    abstract Image drawMap();

    /** Restarts the running level's counters; with all, the profile's cursor goes back too. */
    static void resetStage(GameCore g, boolean all) {
        g.hearts = 3;
        if (all) {
            g.selectedLevel = g.profile.getStage() < LEVELS ? g.profile.getStage() : 0;
        }
    }

    /** Drops the objects of the level. */
    static void clearStage(GameCore g) {
        g.tiles.removeAllElements();
        g.grid = new int[COLS][ROWS];
        g.hero = null;
        g.exitX = g.exitY = -1;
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
        g.unlockedLevels[0] = true;
        try {
            DataInputStream in = read("tomb.progress");
            if (in != null) {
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
            e.printStackTrace();
        }
    }

    private static synchronized void write(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    private static DataInputStream read(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 0) {
                return null;
            }
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        } finally {
            rs.closeRecordStore();
        }
    }
}
