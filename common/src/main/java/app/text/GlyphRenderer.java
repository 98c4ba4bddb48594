/*
 * Draws single characters with the phone's medium plain system font, in a set colour over an
 * optional shadow one pixel down and right; widths and line height come from the same font.
 */
package app.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The phone's own font renderer (used when FeatureFlags.nativeEnabled): draws with the system font
 * in its colour over a shadow.
 */
public final class GlyphRenderer {
	public int spaceWidth;
	private Font font;
	private int color = 0xFFFFFF;
	/**
	 * A negative shadow colour means no shadow; reset brings back white text without one.
	 */
	private int shadow = -1;

	public GlyphRenderer(String fontName) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public final void reset() {
		color = 0xFFFFFF;
		shadow = -1;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void setShadowColor(int shadow) {
		this.shadow = shadow;
	}

	public final int getLineHeight() {
		return font.getHeight();
	}

	public final int charWidth(char c) {
		return font.charWidth(c);
	}

	public final void drawChar(Graphics g, char c, int x, int y) {
		g.setFont(font);
		if (shadow >= 0) {
			g.setColor(shadow);
			g.drawChar(c, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
		g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
