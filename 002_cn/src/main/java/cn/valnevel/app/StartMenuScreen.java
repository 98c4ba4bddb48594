/*
 * Start menu built on MenuBase: it shows a splash until the first key, then the entries from
 * menuItems with cursor arrows beside the focused item, and it runs each entry's action. Splash
 * state, generated labels, caches and the page index are static, so they outlast any one instance.
 * The constructor indexes item rectangles and sizes items from resource 0. onInit opens menu 1,
 * adds one entry per ObjectPool.registry element and loads the splash images on the first run.
 * Labels with a non-negative id come from TextTable and negative ids index textItems. Level 20
 * shows a paged text view whose index MenuScreen shares.
 */
package cn.valnevel.app;

import app.text.AnimPlayer;
import app.text.BaseCanvas;
import app.text.Sprite;
import app.text.Log;
import app.text.ResourceLoader;
import app.text.TextRenderer;
import engine.TextTable;
import data.DataStream;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class StartMenuScreen extends MenuBase {
    /**
     * Set by the first key in state 1; it gates splash painting, splash loading in onInit and the
     * cursor arrows in paintBackground.
     */
    private static boolean splashShown;
    /**
     * Labels for generated entries, which store the negated Vector index in column 4.
     */
    private static Vector textItems;
    private static int[] layout;
    private static int[][] menuItems;
    private static Hashtable spriteCache;
    private static AnimPlayer[] splashImages;
    /**
     * Command ids for generated entries start at 200 and grow by one each, staying apart from the
     * small ids in menuItems.
     */
    private static int nextCommandId = 200;
    private static Hashtable itemSlots;
    /**
     * Centre point for the second splash animation.
     */
    private static int[] splashTextPos;
    /**
     * Current page in GameData.pageIds; read by drawPageInfo and stepped by both this class's and
     * MenuScreen's handleKey.
     */
    public static int selectedIndex = 0;

    static {
        splashShown = false;
        textItems = new Vector();
        // Column 5 holds flags read by drawEntry: bit 128 hides the sprite and bit 256 hides the
        // text (264 is 256 plus 8). The item heights in these rows are the itemHeight value at
        // class initialisation; the constructor's later reassignment does not rebuild them.
        menuItems = new int[][]{
                {0, -1, 1, 0, 748, 256, 0, 0, 0, 10, 10, 40, 20},
                {0, 0, 2, 1, 465, 256, 2, 0, 0, 120, 80, 40, itemHeight},
                {-1, 2, 6, 1, 665, 256, 6, 0, 0, 60, 160 + (itemHeight << 1), 40, itemHeight},
                {0, 1, 4, 1, 429, 256, 4, 0, 0, 60, 160, 40, itemHeight},
                {-1, 12, 5, 1, 440, 264, 5, 0, 0, 180, 160 + itemHeight, 40, itemHeight},
                {1, 3, 20, 1, 1330, 256, 20, 0, 0, 180, 160 + itemHeight * 3, 40, itemHeight},
                {1, 22, 21, 2, 637, 0, 0, 0, 0},
                {1, 5, 9, 1, 138, 256, 0, 0, 0, 60, 160 + (itemHeight << 2), 40, itemHeight},
                {1, 29, 10, 2, 110, 256, 10, 0, 0, 60, 160, 40, itemHeight}
        };
        spriteCache = new Hashtable();
        splashImages = new AnimPlayer[2];
        itemSlots = new Hashtable();
        splashTextPos = (new int[]{120, 160});
    }

    /**
     * Rows are walked from last to first, so with a repeated command id the earlier row's
     * rectangle wins.
     */
    public StartMenuScreen() {
        // index the rectangle of each positioned item by its command id
        for (int i = menuItems.length - 1; i >= 0; i--) {
            if (menuItems[i].length >= 13) {
                int[] arr = new int[4];
                System.arraycopy(menuItems[i], 9, arr, 0, 4);
                itemSlots.put(new Integer(menuItems[i][2]), arr);
            }
        }
        int[] data;
        AnimPlayer anim;
        (anim = DataStream.loadAnim(GameData.resourceTable[0][0], GameData.resourceTable[0][1])).setAnim(0, -1);
        // Item height is element 3 minus element 1 of frame 0's data, and the width is element 2
        // minus element 0 plus 10 px of padding.
        itemHeight = (data = anim.getFrameData(0, 0))[3] - data[1];
        itemWidth = data[2] - data[0] + 10;
        // x 120 is the screen centre; y moves up as the frame grows. With data {-50, -15, 50, 15}:
        // itemHeight 30, itemWidth 110, y = 160 - 15 - 25 = 120.
        layout = new int[]{120, 160 - data[3] - 25, 0, itemHeight};
        prevIndex = selected;
        prevX = -layout[0];
        itemX = layout[0];
        // The animation served only for measuring and is released here.
        DataStream.release(anim);
        GameScreen.setSkinVisible(true, false);
    }

    /**
     * Unlike MenuScreen.getSprite, every column after the first of the resourceTable row is passed
     * as a path. For example a row {id, p1, p2} loads with paths {p1, p2}. A failed load is not
     * cached and returns null.
     */
    private static AnimPlayer getSprite(int spriteId) {
        if (spriteId < 0) return null;
        Integer key = new Integer(spriteId);
        AnimPlayer anim;
        if ((anim = (AnimPlayer) spriteCache.get(key)) == null) {
            String[] paths = new String[GameData.resourceTable[spriteId].length - 1];
            System.arraycopy(GameData.resourceTable[spriteId], 1, paths, 0, paths.length);
            if ((anim = DataStream.loadAnim(GameData.resourceTable[spriteId][0], paths)) != null) {
                spriteCache.put(key, anim);
                anim.setAnim(0, -1);
            }
        }
        return anim;
    }

    /**
     * Adds one entry under parentId for each registry element, walking from the last element to
     * the first. Each element must be a String array, and its first string becomes the label. The
     * entry stores the negated label index in column 4, the registry index in column 7 and group
     * in column 8.
     */
    private void addTextItems(int parentId, int slot0, int slot1, int group) {
        int registrySize = ObjectPool.registry.size();
        // one entry per registry element, labelled with its first string
        for (int i = registrySize - 1; i >= 0; i--) {
            String[] texts = (String[]) ObjectPool.registry.elementAt(i);
            // The index is taken before adding, and onInit puts a placeholder in slot 0 first, so
            // every generated entry gets a negative text id and getTitle never sends it to
            // TextTable.
            int index = textItems.size();
            textItems.addElement(texts[0]);
            insertEntry(parentId, new int[]{-1, 20, nextCommandId++, 3, -index, 0, 14, i, group});
        }
    }

    public final void paint(Graphics g) {
        // In state 1, before the splash is dismissed, only background 5 and the second splash
        // animation are drawn. Afterwards the menu is painted unless the current entry's command
        // is 11 or 13. In state 0 it only passes argument 1 to setStateArg.
        switch (GameScreen.stateCode >> 16) {
            case 1:
                if (!splashShown) {
                    paintBackground(g, 5);
                    if (!splashShown) {
                        splashImages[1].setPosition(splashTextPos[0], splashTextPos[1]);
                        splashImages[1].update();
                        splashImages[1].draw(g);
                    }
                    return;
                }
                switch (getEntry(curMenu)[2]) {
                    case 11:
                    case 13:
                        return;
                }
                super.paint(g);
                switch (curLevel) {
                    case 20:
                        // Level 20 paints over the menu with background 1 and the page view; the
                        // clip is reset first so the whole screen can be drawn.
                        paintBackground(g, 1);
                        BaseCanvas.screenGraphics.setClip(0, 0, 240, 320);
                        drawPageInfo(g);
                        GameScreen.setSkinVisible(false, true);
                        break;
                }
                break;
            case 0:
                GameScreen.setStateArg(1);
                break;
        }
    }

    public final int[][] getMenuTable() {
        return menuItems;
    }

    public final int[] getLayout() {
        return layout;
    }

    /**
     * Clears the screen and draws the chosen background centred. After the splash, except at
     * levels 9 and 20, arrows are drawn on either side of the focused item. With itemWidth 110 and
     * itemHeight 30 they sit at x 120 - 55 - 30 = 35 and 205, at y = layout[1] + 15.
     */
    public final void paintBackground(Graphics g, int spriteIndex) {
        BaseCanvas.screenGraphics.setColor(0x000000);
        BaseCanvas.screenGraphics.fillRect(0, 0, 240, 320);
        AnimPlayer sprite;
        if ((sprite = GameScreen.loadSprite(spriteIndex)) != null) {
            sprite.update();
            sprite.setPosition(120, 160);
            sprite.draw(g);
        }
        if (splashShown) {
            switch (curLevel) {
                case 9:
                case 20:
                    return;
                default:
                    GameScreen.cursorSprites[0].setPosition(layout[0] - (itemWidth >> 1) - itemHeight, layout[1] + (itemHeight >> 1));
                    GameScreen.cursorSprites[0].update();
                    GameScreen.cursorSprites[0].draw(g);
                    GameScreen.cursorSprites[1].setPosition(layout[0] + (itemWidth >> 1) + itemHeight, layout[1] + (itemHeight >> 1));
                    GameScreen.cursorSprites[1].update();
                    GameScreen.cursorSprites[1].draw(g);
                    break;
            }
        }
    }

    /**
     * Dispatches on column 6 and returns true for every listed code, including 3 and 19, which do
     * nothing; any other code returns false. Codes 2, 4, 18 and 10 change the game state, and 4
     * and 10 also set skin visibility. 10 sets new soft-key labels as well.
     */
    public final boolean activateItem(int[] entry) {
        Log.info("OnItemSelected");
        switch (entry[6]) {
            case 2:
                GameScreen.changeState(5);
                break;
            case 4:
                GameScreen.changeState(7);
                GameScreen.setSkinVisible(false, true);
                break;
            case 5:
                // The assignment flips the flag before the test, so enableSound runs when sound
                // has just been turned on.
                if (GameScreen.soundEnabled = !GameScreen.soundEnabled) {
                    GameScreen.titleScreen.enableSound();
                    break;
                } else {
                    GameScreen.titleScreen.disableSound();
                    break;
                }
            case 6:
                // Asks the platform to open a URL. The finally block then destroys the MIDlet
                // whether or not the request failed, and any exception from destroyApp is dropped.
                try {
                    ((MIDlet) GameMIDlet.instance).platformRequest("http://wap.gameportal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        GameMIDlet.instance.destroyApp(true);
                    } catch (Exception ex) {
                    }
                }
                break;
            case 3:
            case 19:
                break;
            case 18:
                GameScreen.changeState(11);
                break;
            case 10:
                GameScreen.changeState(9);
                GameScreen.setNames("确定", "取消");
                GameScreen.setSkinVisible(true, true);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Advances the splash animations only until the splash is dismissed; the null checks cover
     * players that onInit has not loaded yet or onReset has cleared.
     */
    public final void updateLayout() {
        if (!splashShown) {
            AnimPlayer[] arr = splashImages;
            for (int i = 0; i < 2; i++) {
                if (arr[i] != null) {
                    arr[i].update();
                }
            }
        }
    }

    /**
     * Draws the sound toggle with resource 12 or 13 and every other entry with its column 1
     * sprite, always on animation 0. Flag bits in column 5 can suppress the sprite (128) or the
     * text (256). Text is wrapped to 230 px and centred on the rectangle the same way as the
     * sprite.
     */
    public final void drawEntry(Graphics g, int[] entry, int x, int y, int w, int h) {
        AnimPlayer img;
        switch (entry[2]) {
            case 5:
                if (GameScreen.soundEnabled) {
                    img = getSprite(12);
                    break;
                } else {
                    img = getSprite(13);
                    break;
                }
            default:
                img = getSprite(entry[1]);
                break;
        }
        if (img != null) img.setAnim(0, -1);
        if ((entry[5] & 128) == 0 && img != null) {
            img.update();
            img.setPosition(x + (w >> 1), y + (h >> 1));
            img.draw(g);
        }
        if ((entry[5] & 256) == 0) {
            int height = g.getFont().getHeight();
            GameScreen.colorLabel.setAlpha(0xFFFFFF);
            String txt = getTitle(entry[4]);
            GameScreen.colorLabel.drawString(g, GameScreen.colorLabel.wrapText(txt, 230), x + (w >> 1), y + (h >> 1) + (height >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Static so MenuScreen can draw the same page view. Arrows go at x 10 and 230 at mid-height
     * and heading 724 half a text line from the top. The page body is wrapped to 192 px and
     * anchored TOP|LEFT (20) at x 30, three text lines down. The counter sits at the bottom
     * centre, for example "1/5" for index 0 of 5 pages.
     */
    public static void drawPageInfo(Graphics g) {
        GameScreen.cursorSprites[0].setPosition(10, 160);
        GameScreen.cursorSprites[0].update();
        GameScreen.cursorSprites[0].draw(g);
        GameScreen.cursorSprites[1].setPosition(230, 160);
        GameScreen.cursorSprites[1].update();
        GameScreen.cursorSprites[1].draw(g);
        TextRenderer renderer;
        int offsetY = (renderer = GameScreen.colorLabel).textHeight;
        GameScreen.colorLabel.setAlpha(16777215);
        renderer = GameScreen.colorLabel;
        String str = TextTable.getText(724);
        int offsetX = 120;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        boolean highlight = true;
        renderer.drawString(g, str, offsetX, offsetY >> 1, anchor, highlight);
        str = GameScreen.colorLabel.wrapText(TextTable.getText(GameData.pageIds[selectedIndex]), 192);
        GameScreen.colorLabel.drawString(g, str, 30, offsetY * 3, 20);
        str = (selectedIndex + 1) + "/" + GameData.pageIds.length;
        GameScreen.colorLabel.drawString(g, str, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Centres the title over entry's box and places its bottom edge itemSpacing below the top, in
     * red.
     */
    public final void drawTitle(String title, int[] entry) {
        int paintX = entry[0] + (entry[2] >> 1);
        int paintY = entry[1] + itemSpacing;
        BaseCanvas.screenGraphics.setColor(0xFF0000);
        BaseCanvas.drawString(title, paintX, paintY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Only warms the cache with the sprites of the old and new focus, so they are loaded before
     * drawing.
     */
    public final void onFocusChanged(int[] from, int[] to) {
        if (from != null) {
            getSprite(from[1]);
        }
        if (to != null) {
            getSprite(to[1]);
        }
    }

    /**
     * Any positive depth shows the skin with the second flag true; depth 0 or less passes false.
     */
    public final void onDepthChanged(int dep) {
        if (dep > 0) {
            GameScreen.setSkinVisible(true, true);
        } else {
            GameScreen.setSkinVisible(true, false);
        }
    }

    /**
     * Releases both splash players and nulls their slots, then releases every cached sprite and
     * clears the cache, so the next getSprite call loads again.
     */
    public final void onReset() {
        for (int i = 0; i < splashImages.length; i++) {
            if (splashImages[i] != null) {
                DataStream.release(splashImages[i], true, true);
                splashImages[i].setSprite(null);
                splashImages[i] = null;
            }
        }
        AnimPlayer anim;
        for (Enumeration keys = spriteCache.keys(); keys.hasMoreElements(); ) {
            Integer key = (Integer) keys.nextElement();
            DataStream.release(anim = (AnimPlayer) spriteCache.get(key), true, true);
        }
        spriteCache.clear();
    }

    /**
     * Opens menu 1 and adds the placeholder label before the generated entries so that their label
     * indices start at 1. Generated entries go under parent 3 with group 1 and under parent 2 with
     * group 0. On the first run, before the splash is dismissed, it also loads the splash image
     * and sets soft-key labels.
     */
    public final void onInit() {
        pushMenu(1);
        hideSub();
        textItems.addElement("站位字符串");
        this.addTextItems(3, 3, 14, 1);
        this.addTextItems(2, 3, 14, 0);
        if (!splashShown) {
            // Both splash players share one loaded image; player 0 runs animation 0 and player 1
            // runs animation 1.
            Sprite data = ResourceLoader.loadImage("/splash.bmp", new String[]{"/splash.png", "/anylkey.png"});
            for (int i = 0; i < 2; i++) {
                splashImages[i] = DataStream.loadAnim(data);
                splashImages[i].setAnim(i, -1);
            }
            GameScreen.setNames("确认", "返回");
            GameScreen.setSkinVisible(false, false);
        }
    }

    /**
     * A negative id reads textItems at the negated index, for example -3 gives textItems[3]; a
     * zero or positive id is a TextTable id.
     */
    public final String getTitle(int labelId) {
        return labelId >= 0 ? TextTable.getText(labelId) : (String) textItems.elementAt(-labelId);
    }

    /**
     * Acts only in state 1 and reports every key as handled. The first key just dismisses the
     * splash and shows the skin. After that, level 20 pages through GameData.pageIds with
     * wrap-around, as MenuScreen does, and every other key goes to MenuBase.
     */
    public final boolean handleKey(int k) {
        switch (GameScreen.stateCode >> 16) {
            case 1:
                if (!splashShown) {
                    splashShown = true;
                    GameScreen.setSkinVisible(true, false);
                } else {
                    switch (curLevel) {
                        case 20:
                            switch (k) {
                                // previous page
                                case -3:
                                case 50:
                                case 52:
                                    if (--StartMenuScreen.selectedIndex < 0) {
                                        StartMenuScreen.selectedIndex = GameData.pageIds.length - 1;
                                    }
                                    break;
                                // next page
                                case -4:
                                case 54:
                                case 56:
                                    if (++StartMenuScreen.selectedIndex >= GameData.pageIds.length) {
                                        StartMenuScreen.selectedIndex = 0;
                                    }
                                    break;
                                default:
                                    super.handleKey(k);
                                    break;
                            }
                            break;
                        default:
                            super.handleKey(k);
                            break;
                    }
                }
                break;
        }
        return true;
    }
}
