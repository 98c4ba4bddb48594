package cn.valnevel.app;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The screen and the loop of the game: menus, shop, purchase screens and the running level.
 * States: 0 menu (page 0 main, page 1 levels), 3 playing, 11 level start, 12 level done,
 * 13 no hearts left, 15 shop, 16 purchase failed (back to the levels), 17 gem packs, 20 paying,
 * 21 full version offer, 22 full version not bought, 23 level unlock offer.
 */
public class GameCanvas extends GameCore implements Runnable {
    /** 2: music through an MMAPI player. */
    public static int audioMode;
    public static boolean soundEnabled = true;
    public static int soundSetting = 1;
    public Player player;

    private MIDlet midlet;
    private int softKey;
    private boolean running;
    private boolean paused;
    private int heldAction;
    private Image itemImage;
    private LevelConfig shopItem = new LevelConfig();
    private final Font font = Font.getDefaultFont();

    static final String[] MAIN = {"开始游戏", "商店", "声音", "退出"};
    static final int[] PACKS = {5, 6, 3};

    /** softKey: the key code of the left soft key; audio: the sound mode. */
    public void init(int softKey, MIDlet midlet, int audio) {
        this.softKey = softKey;
        this.midlet = midlet;
        audioMode = audio;
        setFullScreenMode(true);
        load(this);
        itemImage = load("/items.png");
        if (audioMode == 2) {
            try {
                InputStream in = getClass().getResourceAsStream("/bg.mid");
                player = Manager.createPlayer(in, "audio/midi");
                player.setLoopCount(-1);
                player.realize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playMusic();
        running = true;
        new Thread(this).start();
    }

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
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /** One step of the running level. */
    void tick() {
    }

    Image drawMap() {
        Image img = Image.createImage(COLS * 24, ROWS * 24);
        Graphics g = img.getGraphics();
        g.setColor(0xc8a060);
        g.fillRect(0, 0, COLS * 24, ROWS * 24);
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

    protected void keyPressed(int key) {
        int action = 0;
        try {
            action = key == -6 || key == -7 ? 0 : getGameAction(key);
        } catch (Exception e) {
            // not a game key
        }
        boolean ok = action == FIRE || key == -6;
        boolean back = key == -7;
        int move = action == UP ? -1 : action == DOWN ? 1 : 0;
        switch (gameState) {
        case 0:
            if (page == 0) {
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
            heldAction = action;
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
                if (gameState == 12 && nextIndex < LEVELS) {
                    selectedIndex = nextIndex;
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
            }
            break;
        case 17:
            selectedIndex = (selectedIndex + move + PACKS.length) % PACKS.length;
            if (ok) {
                buy(PACKS[selectedIndex], 0);
            } else if (back) {
                gameState = 15;
                selectedIndex = 0;
            }
            break;
        case 21:
        case 23:
            if (ok) {
                buy(gameState == 21 ? 0 : 4, 0);
            } else if (back) {
                unlockDialog = null;
                gameState = 0;
            }
            break;
        }
    }

    protected void keyReleased(int key) {
        heldAction = 0;
    }

    private void mainMenu() {
        switch (selectedIndex) {
        case 0:
            setPage(this, 1);
            break;
        case 1:
            gameState = 15;
            selectedIndex = 0;
            break;
        case 2:
            GameMIDlet.setSoundEnabled(!soundEnabled);
            if (soundEnabled) {
                playMusic();
            } else {
                stopMusic();
            }
            break;
        case 3:
            running = false;
            stopMusic();
            GameMIDlet.instance.destroyApp(true);
            break;
        }
    }

    /** Starts a level: the trial gate first, then the level's own lock. */
    private void chooseLevel(int level) {
        selectedLevel = level;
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
        nextIndex = level + 1;
        releaseResources(this);
        mapData = new MapData(level);
        initMap(this);
        transition(0, 1, 11);
    }

    private void shop(int item) {
        shopItem.setLevel(item);
        pendingData = shopItem.getInfo();
        if (item == 8) {
            buy(2, 0);
        } else if (item == 9) {
            buy(3, 0);
        } else if (!items[item]) {
            int cost = shopItem.getGemCost();
            if (profile.getGems() >= cost) {
                profile.setGems(profile.getGems() - cost);
                items[item] = true;
                saveProfile(this, false);
            } else {
                gameState = 17;
                selectedIndex = 0;
            }
        }
    }

    // ---- drawing

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setFont(font);
        switch (gameState) {
        case 0:
            if (page == 0) {
                for (int i = 0; i < MAIN.length; i++) {
                    String s = MAIN[i] + (i == 2 ? (soundEnabled ? ":开" : ":关") : "");
                    text(g, s, 100 + i * 30, i == selectedIndex);
                }
            } else {
                text(g, "选择关卡", 40, false);
                for (int i = 0; i < LEVELS; i++) {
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
            break;
        case 16:
            text(g, "支付未完成", h / 2, false);
            break;
        case 22:
            text(g, "未购买正式版", h / 2, false);
            break;
        case 21:
        case 23:
            String s = String.valueOf(unlockDialog);
            int cut = s.indexOf('$');
            text(g, s.substring(0, cut), h / 2 - 20, false);
            text(g, s.substring(cut + 1), h / 2 + 10, false);
            break;
        }
    }

    private void text(Graphics g, String s, int y, boolean selected) {
        g.setColor(selected ? 0xffd040 : 0xffffff);
        g.drawString(s, getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void paintShop(Graphics g, int w, int h) {
        g.setColor(0xffffff);
        g.drawString("红宝石: " + profile.getGems(), 4, 4, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 10; i++) {
            int x = 8 + (i % 5) * 46, y = 30 + (i / 5) * 40;
            if (i == selectedIndex) {
                g.setColor(0xffd040);
                g.drawRect(x - 2, y - 2, 36, 36);
            }
            shopItem.setLevel(i);
            draw(g, itemImage, shopItem, x, y);
        }
        shopItem.setLevel(selectedIndex);
        String info = shopItem.getInfo();
        int y = 120;
        g.setColor(items[selectedIndex] ? 0x80ff80 : 0xffffff);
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
            g.drawRegion(img, s.srcX, s.srcY, s.width, s.height, s.hitType,
                    x + s.x + s.offsetX, y + s.y + s.offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    void paintLevel(Graphics g) {
        if (mapImage != null) {
            g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffffff);
        g.drawString("第" + (selectedLevel + 1) + "关  心:" + hearts, 4, ROWS * 24 + 4, Graphics.TOP | Graphics.LEFT);
    }
}
