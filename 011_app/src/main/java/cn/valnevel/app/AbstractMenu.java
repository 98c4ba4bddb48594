/*
 * Runs a menu tree held as int[] rows from getItemData. Column 0 is the background id, 2 the item
 * id, 3 the nesting level and 4 the title id; rows with either low bit of column 5 set are never
 * selected. open allocates the storage, enterMenu copies the rows under root id 1 into items, and
 * only then can handleKey and paint be used. handleKey moves among siblings with a sliding
 * animation, and it enters or leaves submenus through a stack of saved positions. paint draws the
 * outgoing and incoming entries while the slide runs, and it walks cursor toward the selection.
 * Subclasses supply the data and the drawing through the abstract hooks.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.Logger;
import engine.Screen;

/**
 * 游戏中的菜单抽象层，用于管理菜单项数据、滚动以及事件回调。
 */
public abstract class AbstractMenu {

	/**
	 * Index into items of the selected entry; selectedIndex holds the entry being slid out.
	 */
	public int currentIndex;
	public int selectedIndex;
	/**
	 * Static, so all menus share them; itemSpacing is also the slide distance in pixels.
	 */
	public static int itemHeight = 20;
	public static int itemWidth = 20;
	public static int itemSpacing = 20;
	/**
	 * Static, so all menus share it; it is set from column 2 of the loaded row.
	 */
	public static int focusId;

	protected int rootIndex;

	/**
	 * Passed as the x argument of drawItemAt for the incoming entry; prevDrawY does the same for
	 * the outgoing one.
	 */
	int drawY;
	int prevDrawY;

	/**
	 * When true, findNext wraps past either end instead of stopping.
	 */
	private static boolean wrapAround = true;
	private int visibleCount = 1;
	private Vector items;
	private int itemCount;
	private int cursor;
	/**
	 * These four arrays form a stack of saved menu levels, indexed by stackSize. stackPos packs
	 * the index in its high 16 bits and the cursor in its low 16 bits.
	 */
	private int[] stackPos;
	private int[] stackMenuId;
	private int[] stackFocus;
	private int[] stackBg;
	private int stackSize = 0;
	/**
	 * The number of entries at the current level; moves are ignored unless there are at least two.
	 */
	private int siblingCount;
	/**
	 * Direction of the last move; paint uses it to step cursor.
	 */
	private int lastDir = -1;

	private boolean showTitle = false;
	private boolean initialized;
	/**
	 * True while a slide runs; it blocks further moves and entering.
	 */
	private boolean sliding;
	/**
	 * slideStep is the pixel change per paint (+8 or -8); slideRemain is the distance left.
	 */
	private int slideStep;
	private int slideRemain;
	private int backgroundId = -1;
	private int menuId = -1;

	public abstract void prepareItems();

	public abstract boolean isItemVisible(int[] item);

	public abstract String getItemText(int id);

	public abstract int[][] getItemData();

	public abstract int[] getItemOrigin();

	public abstract void setItemText(String value, int[] item);

	public abstract void onItemMove(int[] from, int[] to);

	public abstract void onIndexChanged(int index);

	public abstract void onOpen();

	public abstract void onClose();

	public abstract void drawItem(Graphics g, int bgId);

	public abstract void drawItemAt(Graphics g, int[] item, int x, int y, int width, int height);

	public final int[] getItem(int index) {
		return (int[]) items.elementAt(index);
	}

	/**
	 * Runs only once until reset clears initialized.
	 */
	public final void open() {
		if (initialized) {
			return;
		}
		stackPos = new int[5];
		stackMenuId = new int[5];
		stackBg = new int[5];
		stackFocus = new int[5];
		items = new Vector();

		visibleCount = 6;
		if (visibleCount <= 0) {
			visibleCount = 1;
		}
		onOpen();
		initialized = true;
	}

	/**
	 * Calls onClose first; it empties items but keeps the stack arrays.
	 */
	public final void reset() {
		onClose();
		cursor = 0;
		currentIndex = 0;
		stackSize = 0;
		if (items != null) {
			items.removeAllElements();
		}
		itemCount = 0;
		menuId = -1;
		rootIndex = -1;
		focusId = -1;
		initialized = false;
	}

	/**
	 * Pops one level. For example, with index 3 and cursor 2 the stored value is 196610, and >>16
	 * gives 3 while &0xffff gives 2. onIndexChanged runs even when the stack is empty.
	 */
	private void goBack() {
		if (stackSize > 0) {
			stackSize--;
			menuId = stackMenuId[stackSize];
			focusId = stackFocus[stackSize];
			currentIndex = stackPos[stackSize] >> 16;
			cursor = stackPos[stackSize] & '\uffff';
			backgroundId = stackBg[stackSize];
			countSiblings(0);
		}
		onIndexChanged(stackSize);
	}

	/**
	 * Saves the old index in selectedIndex so paint can slide it out; onItemMove fires only if a
	 * target was found.
	 */
	private boolean moveSelection(int dir, boolean refresh) {
		selectedIndex = currentIndex;
		boolean found = findNext(dir, false, 0);
		if (found) {
			onItemMove((int[]) items.elementAt(selectedIndex), (int[]) items.elementAt(currentIndex));
		}
		return found;
	}

	/**
	 * Steps from cursor or from currentIndex for at most itemCount steps. It skips deeper rows,
	 * succeeds on a row at the start level plus strict, and stops on a shallower row. For example,
	 * from level 1 with strict 0, the levels 2, 2, 1 land on the third row. With strict 1, the
	 * first row must be a child, or the search fails.
	 */
	private boolean findNext(int direction, boolean adjustCursor, int strict) {
		int index = adjustCursor ? cursor : currentIndex;
		boolean identical = false;
		Vector items = this.items;
		int count = itemCount;
		int[] tmpItem = (int[]) items.elementAt(index);
		int baseLevel = tmpItem[3] + strict;
		for (int i = 0; i++ < count;) {
			index += direction;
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
			int[] alt = (int[]) items.elementAt(index);
			// A flagged row is skipped unless the row beyond it is at baseLevel, in which case the
			// search stops without a match.
			if ((alt[5] & 3) != 0) {
				tmpItem = (int[]) items.elementAt(index + direction);
				if (tmpItem[3] != baseLevel) {
					continue;
				}
			} else {
				if (alt[3] > baseLevel) {
					continue;
				}
				if (alt[3] >= baseLevel) {
					identical = true;
				}
			}
			break;
		}
		if (identical) {
			if (adjustCursor) {
				cursor = index;
				return identical;
			}
			currentIndex = index;
			// Entering a submenu moves the cursor along with the selection.
			if (strict != 0) {
				cursor = currentIndex;
			}
		}
		return identical;
	}

	/**
	 * Returns true for every key it recognises, even when nothing changes, and false for any other
	 * key.
	 */
	public boolean handleKey(int key) {
		boolean handled = true;
		AbstractMenu menu;
		int index;
		int[] tmpItem;
		switch (key) {
			// Goes back only when a level has been entered.
			case -7 :
				if (stackSize > 0) {
					goBack();
				}
				return handled;
			case -6 :
				if (!sliding) {
					slideRemain = 0;
					drawY = getItemOrigin()[0];
					menu = this;
					tmpItem = (int[]) items.elementAt(menu.currentIndex);
					index = tmpItem[2];
					// Only four levels are pushed even though the arrays hold five; when the stack
					// is full, entering still proceeds without saving.
					if (menu.stackSize < 4) {
						// index in the high 16 bits, cursor in the low 16 bits
						menu.stackPos[menu.stackSize] = (menu.currentIndex << 16) + menu.cursor;
						menu.stackMenuId[menu.stackSize] = menu.menuId;
						menu.stackBg[menu.stackSize] = menu.backgroundId;
						menu.stackFocus[menu.stackSize] = focusId;
						menu.stackSize++;
					}
					menu.onIndexChanged(menu.stackSize);
					// Succeeds only if the next row is a child; otherwise goBack undoes the push
					// just made.
					if (menu.findNext(1, false, 1)) {
						Logger.info("进入子菜单.");
						menu.loadItem(menu.findMenuIndexById(index));
						menu.countSiblings(menu.currentIndex);
					} else {
						menu.goBack();
						if (menu.isItemVisible((int[]) menu.items.elementAt(menu.currentIndex))) {
							;
						}
					}
				}
				return handled;
			case -4 :
			case -2 :
			// Codes 54 and 56 are the number keys 6 and 8 in Canvas. The new entry starts
			// itemSpacing to the right and slides left 8 pixels per paint.
			case 54 :
			case 56 :
				if (siblingCount > 1 && !sliding) {
					lastDir = 1;
					moveSelection(lastDir, false);
					sliding = true;
					prevDrawY = drawY;
					drawY = getItemOrigin()[0] + itemSpacing;
					slideRemain = itemSpacing;
					slideStep = -8;
				}
				return handled;
			case -3 :
			case -1 :
			// Codes 50 and 52 are the number keys 2 and 4; this is the mirror of the forward case.
			case 50 :
			case 52 :
				if (siblingCount > 1 && !sliding) {
					lastDir = -1;
					moveSelection(lastDir, false);
					sliding = true;
					prevDrawY = drawY;
					drawY = getItemOrigin()[0] - itemSpacing;
					slideRemain = itemSpacing;
					slideStep = 8;
				}
				return handled;
		}
		handled = false;
		return handled;
	}

	/**
	 * Draws the background, the optional title and the two entries inside a clip one itemSpacing
	 * wide, then restores the full 240x320 clip.
	 */
	public void paint(Graphics g) {
		Graphics tmpGraphics = Screen.canvasGraphics;
		tmpGraphics.setClip(0, 0, 240, 320);
		int[] tmpOrigin = getItemOrigin();
		prepareItems();
		drawItem(g, backgroundId);
		if (showTitle) {
			setItemText(getItemText(menuId), tmpOrigin);
		}
		int itemSelectedIndex = currentIndex;
		if (visibleCount <= 1) {
			cursor = currentIndex;
		}
		int tmpCursor = cursor;
		int itemX = tmpOrigin[0];
		int itemY = tmpOrigin[1];
		int focusY = -1;
		int itemWidth = tmpOrigin[2];
		int itemHeight = AbstractMenu.itemHeight;
		Vector items = this.items;
		currentIndex = cursor;
		int[] tmpItem = (int[]) items.elementAt(currentIndex);
		tmpGraphics = Screen.canvasGraphics;
		tmpGraphics.setClip(itemX - (itemSpacing >> 1), itemY - (itemHeight >> 1), itemSpacing, itemHeight << 1);
		// With itemSpacing 20, slideRemain goes 12, then 4, moving drawY to origin+12 and then
		// origin+4. On the third paint it reaches -4, so drawY snaps to the origin and sliding
		// ends.
		if (slideRemain > 0) {
			slideRemain -= 8;
			if (slideRemain <= 0) {
				drawY = getItemOrigin()[0];
				sliding = false;
			} else {
				drawY += slideStep;
				prevDrawY += slideStep;
			}
		}
		drawItemAt(g, (int[]) items.elementAt(selectedIndex), prevDrawY, itemY, itemWidth, itemHeight);
		tmpItem = (int[]) items.elementAt(currentIndex);
		if (currentIndex == itemSelectedIndex) {
			focusY = itemY;
		}
		drawItemAt(g, tmpItem, drawY, itemY, itemWidth, itemHeight);

		tmpGraphics = Screen.canvasGraphics;
		tmpGraphics.setClip(0, 0, 240, 320);
		currentIndex = itemSelectedIndex;
		cursor = tmpCursor;
		// focusY is set only when cursor equals the selection. Otherwise cursor steps one entry in
		// lastDir, so it catches up over later frames.
		if (focusY >= 0) {
			int[] origin = getItemOrigin();
			if (focusY >= origin[1]) {
				if (focusY - itemHeight > origin[1] + origin[3]) {
					findNext(1, true, 0);
				}
				return;
			}
			findNext(-1, true, 0);
		} else {
			findNext(lastDir, true, 0);
		}
	}

	/**
	 * items must only grow through here, because searches are bounded by itemCount, not by the
	 * vector size.
	 */
	public final void insertItem(int index, int[] item) {
		items.insertElementAt(item, index);
		itemCount++;
	}

	/**
	 * The menuId argument is not used; the root is always the row with id 1. Rows after it are
	 * copied until a row shallower than the root.
	 */
	public final void enterMenu(int menuId) {
		rootIndex = findMenuIndexById(1);
		if (rootIndex < 0) {
			Logger.error(new StringBuffer().append("错误的菜单ID ").append(1).toString());
			return;
		}
		focusId = 1;
		int[][] tmpData = getItemData();
		int tmpRootIndex = tmpData.length;
		int tmpItemLevel = tmpData[rootIndex][3];

		for (int index = rootIndex + 1; index < tmpRootIndex; index++) {
			int[] tmpItem = tmpData[index];
			if (tmpItem[3] < tmpItemLevel) {
				break;
			}

			insertItem(itemCount, tmpItem);
		}

		loadItem(rootIndex);
		countSiblings(0);
		currentIndex = 0;
		// A forward search, then a backward move, so onItemMove can fire for the starting entry.
		findNext(1, false, 0);
		moveSelection(-1, false);
	}

	/**
	 * index refers to the getItemData table, not to items. showTitle can be turned off here when
	 * the title id is negative, but never on.
	 */
	private void loadItem(int index) {
		int[] item = getItemData()[index];
		focusId = item[2];
		menuId = item[4];
		backgroundId = item[0];
		if (showTitle) {
			showTitle = menuId >= 0;
		}
	}

	protected final void stopScroll() {
		showTitle = false;
	}

	/**
	 * Counts rows at the start level until the first shallower row; flagged rows are not counted.
	 * For example, levels 1, 2, 2, 1, 0 give 2.
	 */
	private void countSiblings(int index) {
		siblingCount = 0;
		if (items == null) {
			return;
		}
		int[] item = (int[]) items.elementAt(index);
		int baseLevel = item[3];
		for (int i = index; i < itemCount; i++) {
			int[] alt = (int[]) items.elementAt(i);
			int curLevel = alt[3];
			if ((alt[5] & 3) != 0) {
				if (baseLevel > curLevel) {
					break;
				}
			} else {
				if (baseLevel > curLevel) {
					break;
				}
				if (baseLevel == curLevel) {
					siblingCount++;
				}
			}
		}
	}

	/**
	 * Returns the first table row whose column 2 equals the id, or -1 if none does.
	 */
	private int findMenuIndexById(int focusId) {
		int[][] data = getItemData();
		int length = data.length;
		for (int i = 0; i < length; i++) {
			if (data[i][2] == focusId) {
				return i;
			}
		}
		return -1;
	}
}
