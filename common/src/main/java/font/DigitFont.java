package font;

import javax.microedition.lcdui.Graphics;

import app.text.ResourceLoader;
import app.text.Sprite;

/**
 * Draws a text with a sprite font: each character of the charset is one frame (in charset order)
 * of one animation, in cells of a fixed size. Characters outside the charset are skipped.
 */
public final class DigitFont {
	private Sprite sprite;
	private String charset;
	private int anim;
	private int cellW;
	private int cellH;
	private String text = "";

	public DigitFont(String desc, String image, String charset, int anim, int cellW, int cellH) {
		sprite = ResourceLoader.loadImage(desc, new String[] { image });
		this.charset = charset;
		this.anim = anim;
		this.cellW = cellW;
		this.cellH = cellH;
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		// Every character counts a cell, skipped ones too. With "12", cellW 8 and HCENTER at x
		// 100, drawing starts at 92.
		int w = text.length() * cellW;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= cellH >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= cellH;
		}
		for (int i = 0; i < text.length(); i++) {
			// A character's place in charset is its frame number. A character that is not found
			// leaves an empty cell.
			int c = charset.indexOf(text.charAt(i));
			// After dispose the sprite is null and nothing is drawn.
			if (c >= 0 && sprite != null) {
				sprite.drawFrame(g, anim, c, x + i * cellW, y, 0, 0, 0, null);
			}
		}
	}

	/**
	 * Frees the images; later draw calls draw nothing.
	 */
	public final void dispose() {
		ResourceLoader.release(sprite, true, true);
		sprite = null;
	}
}
