/*
 * Tracks the pointer position: a press stores its coordinates in pointerX and pointerY, and a
 * release sets both back to -1, the same value they start with.
 */
package app.text;

import java.util.Vector;

public final class PointerState {

	private static boolean pointerDown = false;
	private static boolean dragging = false;

	private static Vector pendingEvents = new Vector(5);
	private static Vector eventPool;

	static {
		new Vector(5);
		eventPool = new Vector(5);
		String[] buttonLabels = {"5", "l", "r", "a", "b", "c", "d"};
		int[][][] buttonLayouts = {{{0, 0, 30, 20, 36, -6, 1}, {30, 0, 30, 20, 40, -7, 2}}, new int[0][],
				{{0, 0, 30, 20, 36, -6, 1}, {30, 0, 30, 20, 40, -7, 2}}};
	}

	private static int pointerX = -1;
	private static int pointerY = -1;
	
	private static int[] slots = new int[]{
		0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	private static int slotIndex = 0;

	public static void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
	}

	public static void pointerReleased(int x, int y) {
		// The release coordinates are not kept; -1 in both marks that no pointer is down.
		pointerX = -1;
		pointerY = -1;
	}
}
