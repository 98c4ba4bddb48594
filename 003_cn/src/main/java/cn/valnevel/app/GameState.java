package cn.valnevel.app;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game itself: a two-player match against a series of computer opponents. GameScreen hands
 * it the play state (7). Image 10 holds the tile faces (12x17 each, codes 0..33 in a row), image
 * 11 the tile back.
 */
public final class GameState {
	static final int TILE_W = 12, TILE_H = 17;

	static int[] characterIds = { 0, 1, 2, 3 };
	static int characterSlot = 0;
	static byte[] opponents = { -1, -1, -1 };
	static byte opponentIndex = 0;
	static int luckyStars = 0;
	static boolean playerReady, computerReady, hasDiscards;

	byte mode;
	/** The saved progress of the match: lucky mode (1) and the lucky stars. */
	byte[] progress = new byte[2];
	int roundIndex, turnCount, level, textOffset;
	Player[] players = new Player[2];

	private final Random random = new Random();
	private final Font font = Font.getFont(0, 0, 8);

	/** Loads one step of the images the match uses; true when all are loaded. */
	public final boolean loadStep(int step) {
		switch (step) {
		case 0:
			Sprites.loadImage(10);
			Sprites.loadImage(11);
			return false;
		case 1:
			Sprites.getImage(16);
			for (int i = 33; i <= 40; i++) {
				Sprites.getImage(i);
			}
			return false;
		default:
			return true;
		}
	}

	public final void setPhase(int phase, int arg) {
	}

	public final void update() {
	}

	public final void draw(Graphics g) {
	}

	public final void handleKey(int keyCode) {
	}

	public final void handleKeyRelease() {
	}

	public final void reset() {
	}

	public final void setLevel(int newLevel) {
		level = newLevel;
	}

	public final int nextInt(int bound) {
		return Math.abs(random.nextInt() % bound);
	}

	/** Queues a tile: its face (or its back), raised when selected, framed when marked. */
	public final void drawTile(int code, int x, int y, boolean back, int depth, boolean raised, boolean marked) {
		if (raised) {
			y -= 4;
		}
		if (back || code < 0) {
			Sprites.drawImage(11, x, y, 20, (byte) 0, depth);
		} else {
			Sprites.drawRegion(10, x, y, code * TILE_W, 0, TILE_W, TILE_H, 20, (byte) 0, depth);
		}
		if (marked) {
			Sprites.fillRect((byte) 0, x, y, TILE_W - 1, TILE_H - 1, false, 20, 0xff0000, depth + 1);
		}
	}

	/**
	 * Queues a text wrapped to the width 240 - 2x in lines of lineHeight, shown in the window
	 * y..y+height. A text taller than the window scrolls up speed pixels a frame (textOffset) and
	 * starts again after a gap.
	 */
	public final void drawWrappedText(String text, int x, int y, int height, int gap, int lineHeight,
			int depth, int speed, int color) {
		int width = 240 - 2 * x;
		int lines = 0, start = 0;
		int total = 0;
		for (int i = 1; i <= text.length(); i++) {
			if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > width) {
				int ly = y + lines * lineHeight - textOffset;
				if (ly >= y && ly + lineHeight <= y + height) {
					Sprites.drawString((byte) 4, text.substring(start, i), x, ly, 20, color, depth);
				}
				lines++;
				start = i;
			}
		}
		total = lines * lineHeight;
		if (total > height) {
			textOffset += speed;
			if (textOffset > total + gap) {
				textOffset = -height + lineHeight;
			}
		}
	}
}
