/*
 * Menu that reads its items from the static menuItems table. The constructor measures a row height
 * from resource 12 and places a five-row layout box from it. Each item's sprite is loaded on first
 * use into spriteCache, and onReset releases them all and clears built, so the next paint runs
 * init again. onInit indexes item rectangles into itemSlots and opens group 15. In group 20 the
 * menu shows StartMenuScreen's paged text and moves selectedIndex with the left and right keys.
 */
package cn.valnevel.app;

import app.text.AnimPlayer;
import app.text.BaseCanvas;
import app.text.Menu;
import app.text.ResourceLoader;
import engine.TextTable;
import data.DataStream;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Menu {
    /**
     * Maps a resource index, as an Integer, to its loaded AnimPlayer; getSprite fills it and
     * onReset empties it.
     */
    private static Hashtable spriteCache = new Hashtable();
    /**
     * Columns as this class reads them: 1 is the sprite resource (-1 for none), 2 the command id,
     * 4 the text id and 6 the action code for activateItem. Rows with 13 columns add a rectangle
     * (x, y, w, h) in columns 9 to 12. Those y values use Menu.rowHeight as it is when the class
     * is initialised; the constructor changes rowHeight later but does not rebuild these rows.
     */
    private static int[][] menuItems = {
            {1, -1, 15, 0, 759, 0, 0, 0, 0, 10, 10, 40, 20},
            {1, -1, 5, 1, 440, 8, 5, 0, 0, 180, 160 + Menu.rowHeight, 40, Menu.rowHeight}, {1, 3, 20, 1, 1330, 256, 20, 0, 0, 180, 160 + Menu.rowHeight * 3, 40, Menu.rowHeight}, {1, 22, 21, 2, 637, 0, 0, 0, 0}, {1, 27, 16, 1, 448, 0, 0, 0, 0, 60, 160 + (Menu.rowHeight << 2), 40, Menu.rowHeight},
            {1, 28, 17, 2, 2624, 0, 17, 0, 0, 60, 160 + (Menu.rowHeight << 2), 40, Menu.rowHeight}
    };
    /**
     * Command id to a 4-element copy of that item's rectangle, built in onInit.
     */
    private static Hashtable itemSlots = new Hashtable();
    /**
     * Placeholder box (x, y, w, h); the constructor replaces it.
     */
    private static int[] layout = {-10, 0, 240, 304};

    public MenuScreen() {
        AnimPlayer anim;
        int data[], animIndex = 12;
        (anim = DataStream.loadAnim(GameData.resourceTable[animIndex][0], GameData.resourceTable[animIndex][1])).setAnim(0, -1);
        // Row height is element 3 minus element 1 of frame 0's data, and other menus then share it
        // through the static field.
        Menu.rowHeight = (data = anim.getFrameData(0, 0))[3] - data[1];
        // Box 120 wide at x 60, five rows tall, centred vertically and lifted 32 px. With
        // rowHeight 30: y = ((320 - 150) >> 1) - 32 = 53 and height 150.
        layout = (new int[]{60, ((320 - Menu.rowHeight * 5) >> 1) - 32, 120, Menu.rowHeight * 5});
        // The animation is needed only for this measurement, so it is released right away.
        DataStream.release(anim);
    }

    /**
     * Returns null for a negative id and the cached player if there is one. Otherwise it loads
     * from the first two columns of resourceTable. It caches and sets animation 0 only when the
     * load succeeds, so a failed load returns null and is tried again on the next call.
     */
    private static AnimPlayer getSprite(int spriteID) {
        if (spriteID < 0) return null;
        Integer sprid = new Integer(spriteID);
        AnimPlayer anim;
        if ((anim = (AnimPlayer) spriteCache.get(sprid)) == null && (anim = DataStream.loadAnim(GameData.resourceTable[spriteID][0], GameData.resourceTable[spriteID][1])) != null) {
            spriteCache.put(sprid, anim);
            anim.setAnim(0, -1);
        }
        return anim;
    }

    /**
     * Negative text ids, as used by items with no label, give an empty string.
     */
    public final String getItemText(int textId) {
        if (textId >= 0) {
            return TextTable.getText(textId);
        }
        return "";
    }

    public final int[][] getItemTable() {
        return menuItems;
    }

    public final int[] getLayout() {
        return layout;
    }

    /**
     * Dispatches on column 6. Action 17 changes the game state to 4 and deactivates and resets
     * this menu, returning true. Action 5 toggles sound and, like every other code, returns false.
     */
    public final boolean activateItem(int entry[]) {
        switch (entry[6]) {
            case 17:
                GameScreen.changeState(4);
                deactivate();
                reset();
                return true;
            case 5:
                // The assignment flips soundEnabled first, and the if then tests the new value, so
                // enableSound runs when sound has just been turned on.
                if (GameScreen.soundEnabled = !GameScreen.soundEnabled) {
                    GameScreen.titleScreen.enableSound();
                } else {
                    GameScreen.titleScreen.disableSound();
                }
                break;
        }
        return false;
    }

    /**
     * Clears through BaseCanvas.screenGraphics rather than g, then draws the chosen sprite centred
     * on the screen if it loads.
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
        // Groups 16 and 20 get no scroll cursors.
        switch (Menu.currentGroup) {
            case 16:
            case 20:
                return;
        }
        // Cursor 2 sits at the top centre of the layout box and cursor 3 one row below its bottom.
        // With box {60, 53, 120, 150} and rowHeight 30 they land at (120, 53) and (120, 233).
        GameScreen.cursorSprites[2].setPosition((layout[0]) + (layout[2] >> 1), layout[1]);
        GameScreen.cursorSprites[2].update();
        GameScreen.cursorSprites[2].draw(g);
        GameScreen.cursorSprites[3].setPosition((layout[0]) + (layout[2] >> 1), (layout[1] + layout[3]) + Menu.rowHeight);
        GameScreen.cursorSprites[3].update();
        GameScreen.cursorSprites[3].draw(g);
    }

    public final void paintItem(Graphics g, int[] entry, int state, int x, int y, int w, int h) {
        switch (Menu.currentGroup) {
            case 20:
                // Group 20 ignores the entry and draws the page view; curLevel is set first so
                // StartMenuScreen code that tests it sees level 20.
                MenuBase.curLevel = Menu.currentGroup;
                StartMenuScreen.drawPageInfo(g);
                GameScreen.setSkinVisible(false, true);
                break;
            default:
                AnimPlayer sprite;
                // Command 5 is the sound toggle: resource 12 is shown while sound is on, 13 while
                // it is off.
                switch (entry[2]) {
                    case 5:
                        if (GameScreen.soundEnabled) {
                            sprite = getSprite(12);
                        } else {
                            sprite = getSprite(13);
                        }
                        break;
                    default:
                        sprite = getSprite(entry[1]);
                }
                switch (state) {
                    case 1:
                        // State 1 shifts the item 10 px right and plays animation 1; every other
                        // state resets to animation 0.
                        x += 10;
                        if (sprite != null) {
                            sprite.setAnim(1, -1);
                        }
                        break;
                    default:
                        if (sprite != null) {
                            sprite.setAnim(0, -1);
                        }
                        break;
                }
                if (sprite != null) {
                    sprite.update();
                    sprite.setPosition(x + (w >> 1), y + (h >> 1));
                    sprite.draw(g);
                } else {
                    // With no sprite the label is drawn as text. Adding half the font height to
                    // the centre while anchoring at BOTTOM puts the text's vertical middle on the
                    // rectangle's centre.
                    int height = g.getFont().getHeight();
                    g.drawString(getItemText(entry[4]), x + (w >> 1), y + (h >> 1) + (height >> 1), Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
        }
    }

    /**
     * Centres the title horizontally in rect; because of the BOTTOM anchor, topMargin sets how far
     * the text's bottom edge sits below rect's top.
     */
    public final void drawTitle(String title, int rect[]) {
        int paintX = rect[0] + (rect[2] >> 1);
        int paintY = rect[1] + Menu.topMargin;
        BaseCanvas.screenGraphics.setColor(0xFF0000);
        BaseCanvas.drawString(title, paintX, paintY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Does no drawing; it only makes sure the sprites of the old and new focused items are in the
     * cache before they are painted.
     */
    public final void onFocusChanged(int[] from, int[] to) {
        if (from != null) {
            getSprite(from[1]);
        }
        if (to != null) {
            getSprite(to[1]);
        }
    }

    public final void onDepthChanged(int dep) {
        GameScreen.setSkinVisible(true, true);
    }

    /**
     * Releases each cached sprite's image and detaches it from its player before clearing the map;
     * setting built to false makes the next paint call init again.
     */
    public final void onReset() {
        for (Enumeration keys = spriteCache.keys(); keys.hasMoreElements(); ) {
            Integer sprid = (Integer) keys.nextElement();
            AnimPlayer anim = (AnimPlayer) spriteCache.get(sprid);
            ResourceLoader.release(anim.getSprite(), true, true);
            anim.setSprite(null);
        }
        spriteCache.clear();
        built = false;
    }

    /**
     * Restores the full-screen clip and runs init lazily, so a reset menu rebuilds itself on its
     * next frame.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (!built) {
            init();
        }
        super.paint(g);
    }

    /**
     * Walks the table from last row to first, so when two rows share a command id the earlier
     * row's rectangle is the one kept.
     */
    public final void onInit() {
        // index the rectangle of each positioned item by its command id
        for (int i = menuItems.length - 1; i >= 0; i--) {
            if (menuItems[i].length >= 13) {
                int[] arr = new int[4];
                System.arraycopy(menuItems[i], 9, arr, 0, 4);
                itemSlots.put(new Integer(menuItems[i][2]), arr);
            }
        }
        showMenu(15);
        hideTitle();
        GameScreen.setSkinVisible(true, true);
    }

    /**
     * Only group 20 handles paging itself, and every key is reported as handled. Keys 50 and 52
     * (MIDP number keys 2 and 4) and -3 step back; 54, 56 and -4 step forward. Both directions
     * wrap: with 3 pages, stepping back from 0 gives 2.
     */
    public final boolean handleKey(int k) {
        switch (Menu.currentGroup) {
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
        }
        return true;
    }
}
