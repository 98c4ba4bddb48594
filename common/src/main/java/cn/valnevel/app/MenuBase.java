/*
 * Drives a nested menu that shows one entry at a time. Entries are int rows from the subclass's
 * table: column 0 is the id, 2 the menu id, 3 the depth level, 4 the icon and 5 the flags. build
 * creates the entry vector and the five-slot history arrays, then pushMenu copies the rows under
 * the menu with id 1. handleKey moves between same-level entries with a sliding animation,
 * descends on -6 while saving position, and returns on -7. paint draws the outgoing and incoming
 * entries clipped to one item width while the slide advances 8 pixels per call.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.text.BaseCanvas;
import app.text.Log;

public abstract class MenuBase {

  public static int itemWidth = 20;
  public static int itemHeight = 20;
  public static int itemSpacing = 20;

  private boolean hasSub = false;
  protected int curMenu;
  public static int curLevel;
  /**
   * Index selected before the last move; paint draws it as the outgoing entry.
   */
  public int prevIndex;
  private static boolean wrapAround = true;

  public int selected;

  /**
   * Pixels of slide remaining, reduced by 8 on each paint; while positive, sliding blocks further
   * moves.
   */
  private int slideFrames;
  private int slideStep;
  int itemX;
  int prevX;
  private boolean sliding;

  private Vector entries;
  private int moveDir = -1;
  private boolean built;
  private int stackDepth = 0;
  private int[] savedPositions;
  private int[] savedLevels;
  private int[] savedIcons;
  private int[] savedIds;
  /**
   * Second cursor that paint draws from. findNextItem with preferFocus set moves it.
   */
  private int focus;
  /**
   * Number of entries at the selected entry's level, from countSameLevel. Left and right keys act
   * only when it is above 1.
   */
  private int sameLevelCount;

  private int curId = -1;
  private int curIcon = -1;
  private int entryCount;

  /**
   * build sets it to 6. At 1 or less, paint makes focus follow selected.
   */
  private int visibleCount = 1;

  public abstract String getTitle(int index);

  public abstract int[][] getMenuTable();

  public abstract int[] getLayout();

  public abstract boolean activateItem(int[] entry);

  public abstract void updateLayout();

  public abstract void paintBackground(Graphics graphics, int menuId);

  public abstract void drawEntry(Graphics graphics, int[] entry, int x, int y, int width, int height);

  public abstract void drawTitle(String title, int[] layout);

  public abstract void onFocusChanged(int[] prevEntry, int[] curEntry);

  public abstract void onDepthChanged(int depth);

  public abstract void onReset();

  public abstract void onInit();

  public final int[] getEntry(int idx) {
    return (int[]) this.entries.elementAt(idx);
  }

  /**
   * Does nothing until reset clears built. The history arrays hold 5 slots, and handleKey pushes
   * at most 4.
   */
  public final void build() {
    if (this.built) {
      return;
    }

    this.savedPositions = new int[5];
    this.savedIcons = new int[5];
    this.savedIds = new int[5];
    this.savedLevels = new int[5];
    this.entries = new Vector();
    this.visibleCount = 6;
    if (this.visibleCount <= 0) {
      this.visibleCount = 1;
    }

    onInit();
    this.built = true;
  }

  /**
   * Clears entries, cursors and the history depth, and clears built so the next build runs onInit
   * again.
   */
  public final void reset() {
    onReset();
    this.selected = this.focus = 0;
    this.stackDepth = 0;
    if (this.entries != null) {
      this.entries.removeAllElements();
    }
    this.entryCount = 0;
    this.curIcon = -1;
    this.curMenu = -1;
    curLevel = -1;
    this.built = false;
  }

  /**
   * Restores a saved position packed as (selected << 16) + focus; for example, selected 3 and
   * focus 1 are stored as 0x30001. onDepthChanged fires even when nothing was popped.
   */
  private void popMenu() {
    if (stackDepth > 0) {
      stackDepth--;
      curIcon = savedIcons[stackDepth];
      curLevel = savedLevels[stackDepth];
      selected = (savedPositions[stackDepth] >> 16);
      focus = (savedPositions[stackDepth] & 0xFFFF);
      curId = savedIds[stackDepth];
      countSameLevel(0);
    }
    onDepthChanged(stackDepth);
  }

  /**
   * onFocusChanged receives the old and new rows only when findNextItem actually moved the cursor.
   */
  private boolean moveFocus(int dir, boolean allowFirst) {
    int previous = selected;
    prevIndex = previous;
    boolean moved;
    if (moved = findNextItem(dir, false, 0)) {
      onFocusChanged((int[]) entries.elementAt(previous), (int[]) entries.elementAt(selected));
    }
    return moved;
  }

  /**
   * Steps up to entryCount times in moveDir; wrapAround is never changed, so the index wraps. It
   * succeeds at the first entry whose level equals the start level plus levelOffset, skips deeper
   * entries, and fails at a shallower one. For example, levels [1,2,2,1] from index 0 forward skip
   * indices 1 and 2 and land on 3. A success with a nonzero offset also moves focus.
   */
  private boolean findNextItem(int moveDir, boolean preferFocus, int levelOffset) {
    Vector list;
    int count;
    int[] selectedEntry;
    boolean foundNext = false;
    int steps = 0;
    int index;
    int level;

    if (preferFocus) {
      index = focus;
    } else {
      index = selected;
    }

    selectedEntry = (int[]) (list = entries).elementAt(index);
    level = selectedEntry[3] + levelOffset;
    count = entryCount;
    while (steps++ < count) {
      index += moveDir;
      if (wrapAround) {
        if (index < 0) {
          index += count;
        }
        if (index >= count) {
          index -= count;
        }
      } else if (index < 0 || index >= count) {
        break;
      }

      int[] nextSelected = (int[]) list.elementAt(index);
      // flagged entries are judged by the level of the entry after them
      if ((nextSelected[5] & 3) != 0) {
        // A flagged entry followed by an entry of the wanted level ends the search without
        // success; otherwise it is skipped.
        nextSelected = (int[]) list.elementAt(index + moveDir);
        if (nextSelected[3] != level) {
          continue;
        }
        break;
      }

      if (nextSelected[3] > level) {
        continue;
      }

      if (nextSelected[3] >= level) {
        foundNext = true;
      }
      break;
    }

    if (foundNext) {
      if (preferFocus) {
        this.focus = index;
      } else {
        this.selected = index;
        if (levelOffset != 0) {
          this.focus = this.selected;
        }
      }
    }

    return foundNext;
  }

  /**
   * Returns false only for keys outside the listed codes. -7 goes back, -6 opens or activates, and
   * the two key groups move forward or backward.
   */
  public boolean handleKey(int key) {
    boolean handled = true;
    switch (key) {
    case -7:
      if (stackDepth > 0) {
        popMenu();
      }
      break;
    case -6:
      if (!sliding) {
        slideFrames = 0;
        itemX = getLayout()[0];
        int[] entry;
        int menuId = (entry = (int[]) entries.elementAt(selected))[2];

        // At depth 4 the position is not saved, but descent still proceeds.
        if (stackDepth < 4) {
          savedPositions[stackDepth] = (selected << 16) + focus;
          savedIcons[stackDepth] = curIcon;
          savedIds[stackDepth] = curId;
          savedLevels[stackDepth] = curLevel;
          ++stackDepth;
        }

        onDepthChanged(stackDepth);
        // no child entries: go back and activate the selected item
        if (!findNextItem(1, false, 1)) {
          popMenu();
          // The position was pushed just before, so popMenu undoes that push before the leaf is
          // activated. Both outcomes of activateItem leave the switch.
          if (activateItem((int[]) entries.elementAt(selected))) {
            break;
          }
          break;
        }

        Log.info("进入子菜单.");
        // The entry's column 2 is looked up as a menu id, and the count is redone from the first
        // child found.
        selectMenu(findMenuIndex(menuId));
        countSameLevel(selected);
      }
      break;
    case -4:
    case -2:
    case 54:
    case 56:
      if (sameLevelCount > 1 && !sliding) {
        // The new entry starts one itemWidth right of the layout x and moves left 8 px per paint.
        // With itemWidth 20, slideFrames goes 12, 4, then -4, when it snaps into place.
        moveDir = 1;
        moveFocus(moveDir, false);
        sliding = true;
        prevX = itemX;
        itemX = getLayout()[0] + itemWidth;
        slideFrames = itemWidth;
        slideStep = -8;
      }
      break;
    case -3:
    case -1:
    case 50:
    case 52:
      if (sameLevelCount > 1 && !sliding) {
        moveDir = -1;
        moveFocus(moveDir, false);
        sliding = true;
        prevX = itemX;
        itemX = getLayout()[0] - itemWidth;
        slideFrames = itemWidth;
        slideStep = 8;
      }
      break;
    default:
      handled = false;
    }
    return handled;
  }

  /**
   * Temporarily sets selected to focus for drawing, then restores both. Layout values are x, y,
   * width and height; the clip is itemWidth wide and 2 × itemHeight tall, centred on the layout
   * origin.
   */
  public void paint(Graphics graphics) {
    Graphics graphicsA;
    Graphics graphicsB;
    (graphicsA = BaseCanvas.backBuffer).setClip(0, 0, 240, 320);
    int[] layout = getLayout();
    updateLayout();
    paintBackground(graphics, this.curId);
    if (this.hasSub) {
      drawTitle(getTitle(this.curIcon), layout);
    }

    int savedSelected = this.selected;
    if (this.visibleCount <= 1) {
      this.focus = this.selected;
    }

    int savedFocus = this.focus;
    int y = layout[1];
    int focusY = -1;
    int height = itemHeight;
    this.selected = this.focus;

    entries.elementAt(this.selected);

    int clipX = layout[0] - (itemWidth >> 1);
    int clipY = layout[1] - (itemHeight >> 1);
    int clipWidth = itemWidth;
    int clipHeight = itemHeight << 1;
    (graphicsB = BaseCanvas.backBuffer).setClip(clipX, clipY, clipWidth, clipHeight);
    // The slide is advanced before drawing, so the first frame after a key is already shifted by
    // 8.
    if (this.slideFrames > 0) {
      this.slideFrames -= 8;
      if (this.slideFrames <= 0) {
        this.itemX = getLayout()[0];
        this.sliding = false;
      } else {
        this.itemX += this.slideStep;
        this.prevX += this.slideStep;
      }
    }
    drawEntry(graphics, (int[]) entries.elementAt(prevIndex), prevX, y, layout[2], height);
    int[] current = (int[]) entries.elementAt(this.selected);
    if (this.selected == savedSelected) {
      focusY = y;
    }
    drawEntry(graphics, current, itemX, y, layout[2], height);
    graphicsB = BaseCanvas.backBuffer;
    graphicsB.setClip(0, 0, 240, 320);
    this.selected = savedSelected;
    this.focus = savedFocus;
    // When focus matched selected, focus moves forward only if the drawn row extends past the
    // layout's bottom. Otherwise focus steps once more in the last move direction.
    if (focusY >= 0) {
      int[] bounds = getLayout();
      if (y >= bounds[1]) {
        if (y - height > bounds[1] + bounds[3]) {
          findNextItem(1, true, 0);
        }
        return;
      }
      findNextItem(-1, true, 0);
    } else {
      this.findNextItem(this.moveDir, true, 0);
    }

  }

  /**
   * entryCount, not the vector's size, bounds navigation and counting.
   */
  public final void insertEntry(int index, int[] entry) {
    this.entries.insertElementAt(entry, index);
    ++this.entryCount;
  }

  /**
   * Finds the row whose column 2 is 1 and copies every following row until one is shallower than
   * it. For example, a root at level 1 followed by levels 2, 2, 1, 0 copies three rows. The final
   * forward-then-back move triggers onFocusChanged for the first entry.
   */
  public final void pushMenu(int depth) {
    this.curMenu = this.findMenuIndex(1);
    if (this.curMenu < 0) {
      Log.error(new StringBuffer().append("错误的菜单ID ").append(1).toString());
      return;
    }

    curLevel = 1;
    int[][] table;
    int count = (table = this.getMenuTable()).length;
    int level = table[this.curMenu][3];
    int[] row;
    // copy the rows below the root menu while they stay at a deeper level
    for (int i = this.curMenu + 1; i < count && (row = table[i])[3] >= level; i++) {
      this.insertEntry(this.entryCount, row);
    }

    this.selectMenu(this.curMenu);
    this.countSameLevel(0);
    this.selected = 0;
    this.findNextItem(1, false, 0);
    this.moveFocus(-1, false);
  }

  private void selectMenu(int index) {
    int[] row;
    curLevel = (row = this.getMenuTable()[index])[2];
    this.curIcon = row[4];
    this.curId = row[0];
    if (this.hasSub) {
      this.hasSub = this.curIcon >= 0;
    }
  }

  protected final void hideSub() {
    this.hasSub = false;
  }

  /**
   * Counts entries at the start entry's level, skipping deeper ones and stopping at the first
   * shallower one. For example, levels [1,2,1,1,0] from index 0 give 3.
   */
  private void countSameLevel(int start) {
    this.sameLevelCount = 0;
    if (this.entries == null) {
      return;
    }

    int level = ((int[]) this.entries.elementAt(start))[3];
    int index = start;
    int count = this.entryCount;

    while (index < count) {
      int[] entry = (int[]) this.entries.elementAt(index++);
      int entryLevel = entry[3];
      if ((entry[5] & 3) != 0) {
        if (level > entryLevel) {
          return;
        }
        continue;
      }

      if (level > entryLevel) {
        break;
      }

      if (level == entryLevel) {
        ++this.sameLevelCount;
      }
    }

  }

  /**
   * Linear search on column 2. It returns -1 when no row matches, and pushMenu then logs the error
   * and stops.
   */
  private int findMenuIndex(int id) {
    int[][] table = this.getMenuTable();
    int count = table.length;

    for (int i = 0; i < count; ++i) {
      if (table[i][2] == id) {
        return i;
      }
    }

    return -1;
  }
}
