package cn.valnevel.app;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A depth-sorted draw queue over images by id. Each draw call queues an entry with its depth; the
 * caller sorts {@link #queue} by {@link #depth} and flushes it with {@link #drawQueued} once a
 * frame, so lower depths are drawn first. Image id N is the resource "/N.png", loaded on first use.
 */
public final class Sprites {
	private static final int CAPACITY = 1024;
	private static final byte REGION = 0, STRING = 1, RECT = 2;
	/** Transform codes: 0 none, 1 mirrored left-right, 2 mirrored top-bottom, 3 turned half round. */
	private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

	/**
	 * Image ids must lie in 0..255; a larger id throws ArrayIndexOutOfBoundsException.
	 */
	private static final Image[] images = new Image[256];
	private static Graphics graphics;

	/**
	 * Entries from queueSize up to CAPACITY are free; once it reaches CAPACITY, further draw calls
	 * are dropped without notice.
	 */
	public static int queueSize;
	/** Entry indices in drawing order. */
	public static int[] queue = new int[CAPACITY];
	/** The depth of each entry, by entry index. */
	public static int[] depth = new int[CAPACITY];

	private static final byte[] kind = new byte[CAPACITY];
	private static final int[] ids = new int[CAPACITY];
	private static final int[] xs = new int[CAPACITY];
	private static final int[] ys = new int[CAPACITY];
	private static final int[] sxs = new int[CAPACITY];
	private static final int[] sys = new int[CAPACITY];
	private static final int[] ws = new int[CAPACITY];
	private static final int[] hs = new int[CAPACITY];
	private static final int[] anchors = new int[CAPACITY];
	private static final byte[] styles = new byte[CAPACITY];
	private static final int[] colors = new int[CAPACITY];
	private static final boolean[] fills = new boolean[CAPACITY];
	private static final String[] texts = new String[CAPACITY];

	private Sprites() {
	}

	/** Sets the graphics of this frame and starts the queue at the given size (0: empty). */
	public static void setGraphics(Graphics g, int start) {
		graphics = g;
		// A start above 0 keeps the earlier entries below it queued.
		queueSize = start;
	}

	public static Image getImage(int id) {
		if (images[id] == null) {
			loadImage(id);
		}
		return images[id];
	}

	public static void loadImage(int id) {
		try {
			images[id] = Image.createImage("/" + id + ".png");
		} catch (IOException e) {
			// A missing or unreadable image stops the caller rather than being drawn as nothing.
			throw new RuntimeException("image " + id + ": " + e);
		}
	}

	public static void drawImage(int id, int x, int y, int anchor, byte transform, int depth) {
		// The image is loaded now to learn its size, so the whole image is queued.
		Image img = getImage(id);
		drawRegion(id, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, transform, depth);
	}

	/**
	 * rect holds sx, sy, w, h in that order.
	 */
	public static void drawRegion(int id, int x, int y, int[] rect, int anchor, byte transform, int depth) {
		drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
	}

	public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor,
			byte transform, int depth) {
		int i = add(REGION, x, y, anchor, depth);
		if (i < 0) {
			return;
		}
		// The image is loaded at queue time, so a missing image fails here and not while flushing.
		getImage(id);
		ids[i] = id;
		sxs[i] = sx;
		sys[i] = sy;
		ws[i] = w;
		hs[i] = h;
		styles[i] = transform;
	}

	/** Queues a text in the graphics' font; style is kept with the entry. */
	public static void drawString(byte style, String text, int x, int y, int anchor, int color, int depth) {
		int i = add(STRING, x, y, anchor, depth);
		if (i < 0) {
			return;
		}
		styles[i] = style;
		texts[i] = text;
		colors[i] = color;
	}

	/** Queues a filled or outlined rectangle; style is the outline's stroke (Graphics.SOLID, DOTTED). */
	public static void fillRect(byte style, int x, int y, int w, int h, boolean fill, int anchor, int color,
			int depth) {
		int i = add(RECT, x, y, anchor, depth);
		if (i < 0) {
			return;
		}
		styles[i] = style;
		ws[i] = w;
		hs[i] = h;
		fills[i] = fill;
		colors[i] = color;
	}

	/**
	 * Returns the new entry's index, or -1 when the queue is full. The queue starts in call order
	 * and is reordered only by the caller's sort.
	 */
	private static int add(byte k, int x, int y, int anchor, int d) {
		if (queueSize >= CAPACITY) {
			return -1;
		}
		int i = queueSize++;
		queue[i] = i;
		depth[i] = d;
		kind[i] = k;
		xs[i] = x;
		ys[i] = y;
		anchors[i] = anchor;
		return i;
	}

	/** Draws the queued entry i. */
	public static void drawQueued(Graphics g, int i) {
		// Anchor 0 stands for TOP|LEFT, so the rectangle shifts below see a set anchor.
		int x = xs[i], y = ys[i], a = anchors[i] == 0 ? Graphics.TOP | Graphics.LEFT : anchors[i];
		switch (kind[i]) {
		case REGION:
			// Only the low two bits choose the transform, so 5 draws as 1 (mirrored).
			g.drawRegion(getImage(ids[i]), sxs[i], sys[i], ws[i], hs[i], TRANSFORMS[styles[i] & 3], x, y, a);
			break;
		case STRING:
			g.setColor(colors[i]);
			g.drawString(texts[i], x, y, a);
			break;
		case RECT:
			// Graphics.fillRect and drawRect take no anchor, so it is applied by hand. With w 30,
			// x 100 and HCENTER the rectangle starts at 85.
			if ((a & Graphics.HCENTER) != 0) {
				x -= ws[i] / 2;
			} else if ((a & Graphics.RIGHT) != 0) {
				x -= ws[i];
			}
			if ((a & Graphics.VCENTER) != 0) {
				y -= hs[i] / 2;
			} else if ((a & Graphics.BOTTOM) != 0) {
				y -= hs[i];
			}
			g.setColor(colors[i]);
			if (fills[i]) {
				g.fillRect(x, y, ws[i], hs[i]);
			} else {
				g.setStrokeStyle(styles[i]);
				g.drawRect(x, y, ws[i], hs[i]);
				// Stroke goes back to solid so later drawing on g is not dotted.
				g.setStrokeStyle(Graphics.SOLID);
			}
			break;
		default:
			break;
		}
	}

	/** Drops a loaded image; the next use loads it again. */
	public static void releaseImage(int id) {
		// An entry already queued with this id reloads the image when it is drawn.
		images[id] = null;
	}

	public static void drawRegion(int id, int x, int y, byte[] rect, int anchor, byte transform, int depth) {
		drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
	}
}
