/*
 * Drives a nested menu over int rows supplied by a subclass. showMenu copies one group's rows into
 * a working list, handleKey moves focus or descends into or activates the focused row, and paint
 * draws the visible rows at one depth and then shifts the scroll position. Column 0 of a row is
 * its background, column 2 its menu id, column 3 its depth, column 4 its title text id, and the
 * low two bits of column 5 mark special rows. Descending pushes focus, scroll, title, background
 * and group onto fixed stacks, which popState unwinds. init must run before showMenu, because init
 * creates the list and the stacks.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Menu {
    private static boolean sharedFlag;
    /**
     * Rows per page; init sets it to 6, and paint ties scroll to focus whenever it is 1 or less.
     */
    private int pageSize ;
    /**
     * Count of rows sharing the depth of a start row, as computed by countSiblings.
     */
    private int siblingCount; 
    /**
     * When true, paint draws the title from currentItem; loadItem clears it when the loaded row's
     * text id is negative.
     */
    private boolean descVisible;
    private int currentBackground;
    /**
     * Title text id (column 4) of the loaded row, -1 when none.
     */
    private int currentItem ;
    /**
     * Working copy of the shown group's rows in table order; itemCount holds its size.
     */
    private Vector items ;
    private int itemCount; 
    private int focusIndex; 
    /**
     * First row paint draws, and the start point for findNextItem when only scrolling.
     */
    private int scrollIndex; 
    
    /**
     * One slot per saved level, indexed by stackDepth; handleKey fills at most four.
     */
    private int[] savedIndexes;
    private int[] savedItemIds;
    private int[] savedGroupIds;
    private int[] savedBackgrounds;
    private int stackDepth;
    /**
     * Last vertical direction pressed, -1 or 1; paint scrolls that way when the focused row was
     * not drawn.
     */
    private int pendingDirection;
    protected boolean built;
    /**
     * Menu id of the loaded group; being static, it is one value across all Menu instances.
     */
    protected static int currentGroup;

    public static int rowHeight = 20;
    public static int topMargin = 20; 

    public boolean running = false;

    private int selectedIndex;

    // 构造函数
    public Menu() {
        this.descVisible = false;
        this.currentBackground = -1;
        this.currentItem = -1;
        this.stackDepth = 0;
        this.pendingDirection = -1;
        this.pageSize = 1;
    }
    
    // 抽象方法 - 子类必须实现
    public abstract int[][] getItemTable();
    public abstract String getItemText(int itemId);
    public abstract int[] getLayout();
    public abstract boolean activateItem(int[] item);
    public abstract void paintBackground(Graphics g, int bgId);
    public abstract void paintItem(Graphics g, int[] item, int index, int x, int y, int width, int height);
    public abstract void drawTitle(String title, int[] layout);
    public abstract void onFocusChanged(int[] oldItem, int[] newItem);
    public abstract void onDepthChanged(int depth);
    public abstract void onReset();
    public abstract void onInit();
    
    /**
     * Allocates the stacks and the list only once; later calls return early until reset clears
     * built.
     */
    public final void init() {
        if (this.built) {
            return;
        }
        this.savedIndexes = new int[5];
        this.savedItemIds = new int[5];
        this.savedBackgrounds = new int[5];
        this.savedGroupIds = new int[5];
        this.items = new Vector();
        this.pageSize = 6;
        if (this.pageSize <= 0) {
            this.pageSize = 1;
        }
        // onInit runs after the list exists, so subclasses can already add to it.
        this.onInit();
        this.built = true;
    }

    public final void reset() {
        // onReset runs before any state is cleared, so it still sees the current rows.
        this.onReset() ;
        this.focusIndex = this.scrollIndex = 0;
        this.stackDepth =0;
        if (this.items != null) {
            this.items.removeAllElements();
        }
        // Clearing built makes the next init allocate a new list and new stacks.
        this.built = false;
        this.itemCount = 0;
        this.currentItem = -1;
        currentGroup = -1;
        this.selectedIndex = -1;
    }

    /**
     * Restores the top saved level, unpacking focus from the high 16 bits and scroll from the low
     * 16 (196609 gives focus 3, scroll 1). onDepthChanged fires even when the stack was already
     * empty.
     */
    private final void popState() {
        if (this.stackDepth>0) {
            this.currentItem = this.savedItemIds[--this.stackDepth];
            currentGroup = this.savedGroupIds[this.stackDepth];
            this.focusIndex = this.savedIndexes[this.stackDepth] >> 16;
            this.scrollIndex = this.savedIndexes[this.stackDepth] & 0xFFFF;
            this.currentBackground = this.savedBackgrounds[this.stackDepth];
            this.countSiblings(this.scrollIndex);
        }
        this.onDepthChanged(stackDepth);
    }

    /**
     * Moves focus one row at its depth and calls onFocusChanged with the old and new rows only
     * when focus actually moved.
     */
    private boolean moveFocus(int direction , boolean updateScrollOnly) {
        int oldFocus = this.focusIndex;
        boolean moved = this.findNextItem(direction, false, 0);
        if (moved) 
        {
            this.onFocusChanged ( (int[])this.items.elementAt(oldFocus),  (int[])this.items.elementAt(this.focusIndex));
        }
        return moved;
    }

    /**
     * Walks from focus (or scroll) in the given direction for up to itemCount steps, looking for a
     * row whose depth equals the start depth plus flag. Deeper rows are skipped, and a shallower
     * row ends the search as not found, so the walk stays inside the current group. Flag 1 finds
     * the first child of the start row.
     */
    private final boolean findNextItem(int direction, boolean updateScrollOnly, int flag) {
        int index;
        if (updateScrollOnly) {
            index = this.scrollIndex;
        } else {
            index = this.focusIndex;
        }
        boolean re_flag = false;

        int item[] = (int[])this.items.elementAt(index);
        int itemDepth = item[3];
        item = null;

        int itemDepth2 = itemDepth + flag;
        int count = 0;
        int totalItems = this.itemCount;

        while (count++ < totalItems) {
            index = index + direction;
            // Out-of-range indexes still use up a step, so the loop always ends after itemCount
            // steps.
            if (index >= 0 && index < totalItems) 
            {
                int [] item2 = (int[]) this.items.elementAt(index);

                // A row with either low flag bit set is judged by the row beyond it; when that row
                // matches, the search stops without moving.
                int tmpDepth = item2[5] & 3;
                if (tmpDepth != 0) 
                {
                    int[] modifierItem = (int[]) this.items.elementAt(index + direction);
                    if (modifierItem[3] != itemDepth2) {
                        // 项目不匹配，继续
                        continue;
                    }
                } else if (item2[3] > itemDepth2) 
                {
                    continue;
                } else if (item2[3] >= itemDepth2) 
                {
                    re_flag = true;
                }

                break;
            }
        }
        if (re_flag) {
            if (updateScrollOnly) {
                this.scrollIndex = index;
            } else {
                this.focusIndex = index;
                // After a descent, the first child also becomes the top drawn row.
                if (flag != 0) {
                    this.scrollIndex = this.focusIndex;
                }
            }
        }
        return re_flag;
    }

    /**
     * Returns false only for keys it does not handle.
     */
    public boolean handleKey(int keyCode) {
        boolean re_flag = true;

        switch (keyCode) {
            case -1:
            case -3:
            case '2': // 50 - KEY_NUM2
            case '4': // 52 - KEY_NUM4
                this.pendingDirection = -1;
                this.moveFocus(this.pendingDirection, false);
                break;

            case -2:
            case -4:
            case '6': // 54 - KEY_NUM6
            case '8': // 56 - KEY_NUM8
                this.pendingDirection = 1;
                this.moveFocus(this.pendingDirection, false);
                break;

            case -6: // 进入子菜单或选中
                int[] item;
                // The current level is pushed before checking for children, so popState can undo
                // the push when the row turns out to have none.
                int g_Item = (item = (int[]) this.items.elementAt(this.focusIndex))[2];
                int oldFocusIndex = this.focusIndex;

                // At most four levels are saved on the stacks.
                if (this.stackDepth < 4) {
                    // Focus 3 with scroll 1 packs to 3 << 16 + 1 = 196609.
                    this.savedIndexes[this.stackDepth] = (this.focusIndex << 16) + this.scrollIndex;
                    this.savedItemIds[this.stackDepth] = this.currentItem;
                    this.savedBackgrounds[this.stackDepth] = this.currentBackground;
                    this.savedGroupIds[this.stackDepth] = currentGroup;
                    ++this.stackDepth;
                }

                this.onDepthChanged(this.stackDepth);
                // Flag 1 looks for a direct child after the focused row and moves both focus and
                // scroll onto it.
                if (this.findNextItem(1, false, 1)) {
                    Log.info("进入子菜单.");
                    // Loads the title, background and group from the table row whose menu id
                    // equals the focused row's column 2.
                    this.loadItem(this.findItemIndex(g_Item));
                    this.countSiblings(oldFocusIndex);
                } else {
                    // With no child, the push is undone and the row goes to the subclass; a true
                    // result closes the menu.
                    this.popState();
                    if (this.activateItem((int[]) this.items.elementAt(this.focusIndex))) {
                        this.running = false;
                    }
                }
                break;

            case -7: // 返回上一级或关闭
                if (this.stackDepth > 0) {
                    this.popState();
                } else {
                    this.running = false;
                }
                break;

            default:
                re_flag = false;
                break;
        }

        return re_flag;
    }

    public final void deactivate() {
        this.running = false;
    }

    /**
     * Temporarily uses focusIndex as the walking cursor while drawing rows at the scroll row's
     * depth. It restores focus and scroll afterwards, then moves scroll by one row so the focused
     * row stays in view; that move shows on the next paint.
     */
    public void paint(Graphics graphics) {
        Graphics gfx = BaseCanvas.screenGraphics;
        // Resets the clip on the shared screen graphics to the full 240 by 320 area before
        // drawing.
        gfx.setClip(0, 0, 240, 320);

        int[] layoutInfo = this.getLayout();
        this.paintBackground(graphics, this.currentBackground);

        if (this.descVisible) {
            String itemName = this.getItemText(this.currentItem);
            this.drawTitle(itemName, layoutInfo);
        }

        int focusY = -1;
        int height = 0;
        int i = this.focusIndex;
        if (this.pageSize <= 1) {
            this.scrollIndex = this.focusIndex;
        }

        int j = this.scrollIndex;
        // Layout is x, y, width, height. With y 40, height 200 and the default margins, rows land
        // at 60, 80 and so on up to 220: nine rows.
        int x = layoutInfo[0];
        int y = layoutInfo[1] + topMargin;
        int itemHeight = rowHeight;
        this.focusIndex = this.scrollIndex;

        int[] item;
        int depth = (item = (int[]) this.items.elementAt(this.focusIndex))[3];

        for (int total = this.itemCount; y < layoutInfo[1] + layoutInfo[3] && height++ < total;) {
            item = (int[]) this.items.elementAt(this.focusIndex);
            int type;
            // Type 1 marks the focused row and 2 marks the others; focusY records where the
            // focused row was drawn.
            if (this.focusIndex == i) {
                type = 1;
                focusY = y;
            } else {
                type = 2;
            }

            // A shallower row ends the group.
            if (item[3] < depth) {
                break;
            }

            // Deeper rows are not drawn; height++ in the loop condition still bounds the loop.
            if (item[3] <= depth) {
                this.paintItem(graphics, item, type, x, y, layoutInfo[2], itemHeight);
                y += itemHeight;
                // Stops once no later row at this depth exists.
                if (!this.findNextItem(1, false, 0) || this.focusIndex == this.scrollIndex) {
                    break;
                }
            }
        }

        this.focusIndex = i;
        this.scrollIndex = j;

        // If the focused row was drawn more than a row past the area's bottom, scroll steps
        // forward; if it was above the top, scroll steps back.
        if (focusY >= 0) {
            int row = focusY;
            layoutInfo = this.getLayout();
            if (row >= layoutInfo[1]) {
                if (row - itemHeight > layoutInfo[1] + layoutInfo[3]) {
                    this.findNextItem(1, true, 0);
                }
            } else {
                this.findNextItem(-1, true, 0);
            }
        } else {
            // If the focused row was not drawn at all, scroll steps toward it in the last key
            // direction.
            this.findNextItem(this.pendingDirection, true, 0);
        }
    }

    /**
     * Copies the rows after the menu's table row into items, stopping at the first row shallower
     * than it, so both same-depth and deeper rows are copied. An unknown id only logs an error.
     * Focus ends on row 0; when a sibling follows row 0, the forward-then-back step also fires
     * onFocusChanged.
     */
    public final void showMenu(int menuId) {
        this.selectedIndex = this.findItemIndex(menuId);
        if (this.selectedIndex < 0) {
            Log.error(new StringBuffer().append("错误的菜单ID ").append(menuId).toString());
        } else {
            currentGroup = menuId;
            int[][] itemTable = this.getItemTable();
            int len = itemTable.length;
            int depth = itemTable[this.selectedIndex][3];

            for (int i = this.selectedIndex + 1; i < len; ++i) {
                int element[];
                if ((element = itemTable[i])[3] < depth) {
                    break;
                }
                this.items.insertElementAt(element, this.itemCount++);
            }

            this.loadItem(this.selectedIndex);
            this.countSiblings(0);
            this.focusIndex = 0;
            this.findNextItem(1, false, 0);
            this.moveFocus(-1, false);
        }
    }

    /**
     * Indexes getItemTable rather than items, taking the group from column 2, the title id from
     * column 4 and the background from column 0.
     */
    private void loadItem(int index) {
        int[] element;
        currentGroup = (element = this.getItemTable()[index])[2];
        this.currentItem = element[4];
        this.currentBackground = element[0];
        if (this.descVisible) {
            this.descVisible = this.currentItem >= 0;
        }
    }

    protected final void hideTitle() {
        this.descVisible = false;
    }

    /**
     * Counts the start row and every later unflagged row at its depth, ignoring deeper rows and
     * flagged rows and stopping at the first shallower row.
     */
    private void countSiblings(int index) {
        this.siblingCount = 0;
        int item[];
        if (this.items != null) {
            item = (int[]) this.items.elementAt(index);
            int depth = item[3];

            int element[];
            
            for (int i = index; i < itemCount; i++) {
                element = (int[]) this.items.elementAt(i);
                int elemDepth = element[3];
                int flags = element[5] & 3;
                if (flags != 0) {
                    if (depth > elemDepth) {
                        break;
                    }
                    continue;
                }
                if (depth > elemDepth) {
                    break;
                }
                if (depth == elemDepth) {
                    this.siblingCount++;
                }
            }
        }
    }

    /**
     * Returns the first table row whose column 2 equals itemId, or -1 when no row matches.
     */
    private int findItemIndex(int itemId) {
        int[][] itemTable = this.getItemTable();
        int len = itemTable.length;

        for (int i = 0; i < len; ++i) {
            if (itemTable[i][2] == itemId) {// 2 表示menu id
                return i;
            }
        }

        return -1;
    }
}
