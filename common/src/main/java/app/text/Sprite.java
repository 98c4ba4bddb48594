package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite description (the .bmp file) over its image pages (the .png files). The description is
 * plain text, whitespace-separated integers:
 *
 * <pre>
 * frameCount
 *   page sx sy w h dx dy      one line per frame: source rectangle on page, offset from the position
 * animCount
 *   n frame0 dur0 ... frameN-1 durN-1   one line per animation: frame ids and durations (75 ms units)
 * </pre>
 */
public final class Sprite {
	String key;
	int refs;
	Image[] pages;
	private int[][] frames;
	private int[][] anims;

	/**
	 * Numbers are read strictly in file order, so each count must match the rows after it.
	 */
	Sprite(byte[] desc, Image[] pages) {
		this.pages = pages;
		int[] v = parse(desc);
		int p = 0;
		frames = new int[v[p++]][];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new int[7];
			System.arraycopy(v, p, frames[i], 0, 7);
			p += 7;
		}
		anims = new int[v[p++]][];
		for (int i = 0; i < anims.length; i++) {
			// n frame/duration pairs fill 2n ints: frame k at 2k, its duration at 2k + 1.
			anims[i] = new int[v[p++] * 2];
			System.arraycopy(v, p, anims[i], 0, anims[i].length);
			p += anims[i].length;
		}
	}

	private static int[] parse(byte[] b) {
		// Each number needs a digit and a separator, so b.length / 2 + 1 slots hold them all; "1
		// 2" (3 bytes) gets 2 slots.
		int[] v = new int[b.length / 2 + 1];
		int n = 0;
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '-' || (b[i] >= '0' && b[i] <= '9')) {
				boolean neg = b[i] == '-';
				if (neg) {
					i++;
				}
				int x = 0;
				for (; i < b.length && b[i] >= '0' && b[i] <= '9'; i++) {
					x = x * 10 + (b[i] - '0');
				}
				v[n++] = neg ? -x : x;
			}
		}
		return v;
	}

	public final int getFrameId(int anim, int frame) {
		return anims[anim][frame << 1];
	}

	/** Fills x1, y1, x2, y2 of the frame, relative to the sprite's position. */
	public final void fillFrameData(int[] out, int id, int a, int b, int c) {
		int[] f = frames[id];
		// Example: dx -4 and w 16 give x1 -4 and x2 12.
		out[0] = f[5];
		out[1] = f[6];
		out[2] = f[5] + f[3];
		out[3] = f[6] + f[4];
	}

	public final int getFrameCount(int anim) {
		return anims[anim].length >> 1;
	}

	public final int getFrameDuration(int anim, int frame) {
		return anims[anim][(frame << 1) + 1];
	}

	public final void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int a, int b, AnimPlayer player) {
		int[] f = frames[getFrameId(anim, frame)];
		Image page = pages[f[0]];
		// Pages are null after a release that frees images; those frames are skipped.
		if (page != null) {
			g.drawRegion(page, f[1], f[2], f[3], f[4], 0, x + f[5], y + f[6], Graphics.TOP | Graphics.LEFT);
		}
	}
}
