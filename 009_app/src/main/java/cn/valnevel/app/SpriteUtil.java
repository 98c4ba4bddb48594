package cn.valnevel.app;

import app.text.AnimPlayer;
import engine.MathUtil;
import app.text.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Shared sprite helpers and global animation definitions.
 */
public class SpriteUtil {

	public int[][] frames; // 5 ints per frame
        public boolean bossSpawned;
    	public boolean warningShown;
    	public int scriptTime;

	private static int[][][] frameTable;

	/**
	 * Process raw animation data into standardized 5-int frames.
	 * Raw: 4 ints per frame.
	 * Output: 5 ints per frame, the first being a boss id (256 + one of the 10 boss rows) for frame 0
	 * and baseAnimId + 512 for every following frame.
	 */
	public SpriteUtil(int baseAnimId) {
		// The table is static and loaded once, on the first instance built with an id; the
		// no-argument constructor never loads it.
		if (frameTable == null) {
			loadFrameTable();
		}
		scriptTime = 0;
		frames = buildFrames(baseAnimId);
	}
	
	/**
	 * Each output frame copies raw[i][1] into slots 1 and 2 and drops raw[i][0]; the id slot is
	 * built here instead. For baseAnimId 3 with three raw frames, slot 0 reads 259, 515, 515.
	 */
	private static int[][] buildFrames(int baseAnimId) {
		int[][] raw = frameTable[baseAnimId];
		int count = raw.length;
		int[][] result = new int[count][5];
		for (int i = 0; i < count; i++) {
			// Frame 0 gets a different id offset than the frames after it.
			if (i == 0) {
				result[i][0] = baseAnimId % 10 + 256;
			} else {
				result[i][0] = baseAnimId + 512;
			}
			result[i][1] = raw[i][1];
			result[i][2] = raw[i][1];
			result[i][3] = raw[i][2];
			result[i][4] = raw[i][3];
		}
		return result;
	}

	/**
	 * Load animation definitions from the data table.
	 * The animation count is stored in entry 53; the animations start at entry 17.
	 */
	private static void loadFrameTable() {
		// Animation ai is read from GameData.tables[17 + ai], so entries 17 through 17 + animCount - 1
		// must exist.
		int animCount = GameData.tables[53][0];
		int[][][] all = new int[animCount][][];
		for (int ai = 0; ai < animCount; ai++) {
			int[] flat = GameData.tables[17 + ai];
			// Integer division drops a trailing group of fewer than four ints.
			int fc = flat.length / 4;
			all[ai] = new int[fc][4];
			for (int fi = 0; fi < fc; fi++) {
				int base = fi * 4;
				all[ai][fi][0] = flat[base];
				all[ai][fi][1] = flat[base + 1];
				all[ai][fi][2] = flat[base + 2];
				all[ai][fi][3] = flat[base + 3];
			}
		}
		frameTable = all;
	}

	public SpriteUtil() {}

	/**
	 * Create a sprite instance from the file list stored at the given index.
	 */
	public static AnimPlayer createSprite(int dataIndex) {
		String[] filenames = GameData.spriteFiles[dataIndex];
		// Element 0 is the sprite file and the rest are packs; an empty list fails here because fc
		// becomes -1.
		int fc = filenames.length - 1;
		return Actor.loadSpriteFrames(filenames[0], subArray(filenames, 1, fc));
	}

	/**
	 * Release a sprite and its cached data. Always returns null so callers
	 * can write {@code sprite = SpriteUtil.releaseSprite(sprite);}.
	 */
	public static AnimPlayer releaseSprite(AnimPlayer sp) {
		if (sp != null) {
			Actor.releaseSpriteData(sp, true, true);
		}
		return null;
	}
	/**
	 * Extract a sub-range of a String array.
	 *
	 * @param src   source array
	 * @param from  ignored (always copies starting at src[1])
	 * @param count number of elements to copy
	 * @return new String array of the requested sub-range
	 */
	public static String[] subArray(String[] src, int from, int count) {
		String[] r = new String[count];
		// The copy starts at src[1] whatever from holds, so callers get the elements after the
		// first; count must be at most src.length - 1.
		System.arraycopy(src, 1, r, 0, count);
		return r;
	}

	/**
	 * Euclidean distance between two points.
	 *
	 * @return sqrt((x2 - x1)^2 + (y2 - y1)^2)
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		// The squared sum overflows int once a coordinate gap passes about 46340.
		return MathUtil.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * Scale a value by 750/1024 in fixed point.
	 */
	public static int scale(int v) {
		// 750/1024 is about 0.73, so 100 becomes 73; v above about 2.8 million overflows before
		// the shift.
		return (v * 750) >> 10;
	}

	/**
	 * Draw a string of glyphs centred on x.
	 * Digits 0-9 map to frames 4-13; 'b', 'g', 'f' and 'n' map to frames 2, 3, 1 and 24.
	 * Other characters are not drawn.
	 *
	 * @param g     graphics context
	 * @param sp    glyph sprite
	 * @param text  text to draw
	 * @param count unused
	 * @param x     centre X coordinate
	 * @param y     Y coordinate
	 */
	public static void drawGlyphs(Graphics g,
	                                    AnimPlayer sp, String text, int count, int x, int y) {
		Sprite pack = sp.getSprite();

		// Get digit size from frame 4
		int[] digitBB = sp.getFrameData(4, 0);
		// All digits share the width of frame 4, so digit strings centre the same way whatever the
		// digits are.
		int digitW = digitBB[2] - digitBB[0];

		// Compute frame and width of each character
		int len = text.length();
		int[] charW = new int[len + 1];
		int[] index = new int[len];
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			int p = -1;
			int w = 0;
			// Digits 0-9 use frames 4-13
			if (c >= '0' && c <= '9') {
				// Subtracting 0x30 gives the digit value, so '7' maps to frame 11.
				p = c + 4 - 0x30;
				w = digitW;
			}
			else if (c == 0x62) { p = 2; int[] bb = sp.getFrameData(p, 0); w = bb[2] - bb[0]; }  // 'b'
			else if (c == 0x67) { p = 3; int[] bb = sp.getFrameData(p, 0); w = bb[2] - bb[0]; }  // 'g'
			else if (c == 0x66) { p = 1; int[] bb = sp.getFrameData(p, 0); w = bb[2] - bb[0]; }  // 'f'
			else if (c == 0x6e) { p = 24; int[] bb = sp.getFrameData(p, 0); w = bb[2] - bb[0]; } // 'n'
			index[i] = p;
			charW[i] = w;
			// The last slot keeps the total width; unknown characters add 0 and so do not affect
			// centring.
			charW[len] += w; // total width (always accumulated)
		}

		// Center horizontally around x
		int cx = x - (charW[len] >> 1);

		// Draw glyphs left to right
		for (int i = 0; i < len; i++) {
			if (index[i] < 0) continue; // unknown character
			// Frames are painted at their centre, so the pen moves half a width before and half a
			// width after each glyph.
			cx += (charW[i] >> 1);
			pack.drawFrame(g, index[i], 0, cx, y, 0, 0, 0, null);
			if (i < len - 1) // skip half-advance after last glyph
				cx += (charW[i] >> 1);
		}
	}
}
