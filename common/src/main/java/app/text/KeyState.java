package app.text;

import java.util.Hashtable;

/*
 * Key state tracking. Key presses and releases are collected as bit masks
 * and turned into per-frame transition states by update().
 */
public final class KeyState {

	/*
	 * These bitfields detail the state of the keys:
	 * 	justPressed = Keys pressed since the previous update.
	 * 	justReleased = Keys released since the previous update.
	 * 	heldKeys = Keys held down as of the last update.
	 * 	currentKeys = Keys held down right now.
	 * 	pressedBits = Presses collected since the previous update.
	 * 	releasedBits = Releases collected since the previous update.
	 */
	private static int repeatTimer;

	/*
	 * Key codes are mapped to key bits: keyCodeMap is checked first, then
	 * actionCodeMap. Unmapped key codes yield 1.
	 */
	private static Hashtable actionCodeMap;
	private static Hashtable keyCodeMap;
	private static int justPressed;
	private static int justReleased;
	private static int heldKeys;
	private static int currentKeys;
	private static int pressedBits, releasedBits;

	// ---------------------------------------------------------------------

	/**
	 * Updates the button state arrays.
	 */

	public static void update() {
		int conflicts;

		justPressed = pressedBits;
		// A key pressed and released within the same frame is reported as pressed now; its release
		// is held back to the next update so both edges are seen.
		if ((conflicts = pressedBits & releasedBits) != 0) {
			justReleased = releasedBits & ~conflicts;
			releasedBits = conflicts;
		}
		else {
			justReleased = releasedBits;
			releasedBits = 0;
		}

		// Releases are cleared before presses are added, so a key in both masks ends up held.
		heldKeys &= ~justReleased;
		heldKeys |= justPressed;

		pressedBits = 0;

		// While the repeat timer is positive, all key state is wiped after every update;
		// Integer.MAX_VALUE keeps it from ever counting down.
		if (repeatTimer > 0) {
			if (repeatTimer != Integer.MAX_VALUE) {
	
				repeatTimer -= BaseCanvas.deltaTime;
			}
			clearAll();
		}
	}

	// ---------------------------------------------------------------------

	/**
	 * Initializes the key maps.
	 */

	public static void initKeyMaps() {
		resetMaps(); // Reset the key maps.

		// Record the keycodes associated with the phone number keys and
		// the * and # keys.
		keyCodeMap.put(new Integer(48), new Integer(64)); // 0
		keyCodeMap.put(new Integer(49), new Integer(128)); // 1
		keyCodeMap.put(new Integer(50), new Integer(256)); // 2
		keyCodeMap.put(new Integer(51), new Integer(512)); // 3
		keyCodeMap.put(new Integer(52), new Integer(1024)); // 4
		keyCodeMap.put(new Integer(53), new Integer(2048)); // 5
		keyCodeMap.put(new Integer(54), new Integer(4096)); // 6
		keyCodeMap.put(new Integer(55), new Integer(8192)); // 7
		keyCodeMap.put(new Integer(56), new Integer(16384)); // 8
		keyCodeMap.put(new Integer(57), new Integer(32768)); // 9
		keyCodeMap.put(new Integer(35), new Integer(131072)); // #
		keyCodeMap.put(new Integer(42), new Integer(65536)); // *

		// Establish the 5way d-pad mappings.
		actionCodeMap.put(new Integer(-5), new Integer(32)); // Action
		actionCodeMap.put(new Integer(-1), new Integer(2)); // Up
		actionCodeMap.put(new Integer(-2), new Integer(4)); // Down
		actionCodeMap.put(new Integer(-3), new Integer(8)); // Left
		actionCodeMap.put(new Integer(-4), new Integer(16)); // Right

		// Soft keys on either side of the display.
		keyCodeMap.put(new Integer(-6), new Integer(262144));
		keyCodeMap.put(new Integer(-7), new Integer(524288));
	}

	/**
	 * The key press handler. The value passed in is the key code of the
	 * pressed key.
	 *
	 * @param code The keycode to check.
	 */

	protected static void keyPressed(int code) {
		// Unmapped codes give bit 1 and codes seen before initKeyMaps() give 0, so either can
		// still set state bits.
		int button = toBits(code);
		pressedBits |= button;
		currentKeys |= button;
	}

	/**
	 * The key release handler. The value passed in is the key code of the
	 * released key.
	 *
	 * @param code The keycode of the released key.
	 */

	protected static void keyReleased(int code) {
		int button = toBits(code);
		// currentKeys drops the bit at once, but heldKeys only changes at the next update().
		releasedBits |= button;
		currentKeys &= ~button;
	}

	/**
	 * Replaces the key maps with empty ones.
	 */

	public static void resetMaps() {
		actionCodeMap = new Hashtable();
		keyCodeMap = new Hashtable();
	}
	
	// ---------------------------------------------------------------------
	// Toolbox methods
	// ---------------------------------------------------------------------

	/*
	 * Converts a key code into its key bit using the key maps. Returns 0
	 * while the maps are not initialized.
	 */

	private static int toBits(int i) {
		Integer button;

		// Both maps are created together by resetMaps(), so checking one covers both.
		if (keyCodeMap == null) {
			return 0;
		}

		button = new Integer(i);
		Integer mapped;
		
		// First, attempt to resolve a direct mapping, then an action
		// mapping; if neither matches, 1 is returned.
		if ((mapped = (Integer) keyCodeMap.get(button)) != null) {
			return mapped.intValue();
		} else if ((mapped = (Integer) actionCodeMap.get(button)) != null) {
			return mapped.intValue();
		} else {
			return 1;
		}
	}

	public static void clearAll() {
		justPressed = 0;
		justReleased = 0;
		heldKeys = 0;
		currentKeys = 0;
		pressedBits = 0;
		releasedBits = 0;
	}
}
