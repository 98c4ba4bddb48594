/*
 * Holds one seat's per-round game state (tiles, melds, counters, flags) and draws two character
 * portraits. reset() restores per-round fields and picks the opponent character. update() advances
 * a frame counter through per-mode sequences, and draw() renders both portraits. Because
 * characterIndex is static, every Player shares one opponent character, and the most recent
 * constructor, reset() or draw() call decides which.
 */
package cn.valnevel.app;

public final class Player {
	private boolean human;
	String name;
	int seat;
	int lastAction = -1;
	int facing = 0;
	/**
	 * Static, so it is shared by all Player instances; it chooses both the NAMES entry and the
	 * portrait image.
	 */
	static int characterIndex = -1;
	int actionCount = 0;
	int points = 10000;
	int bonus = 0;
	int[] handTiles = new int[14];
	int[] sideCountersA = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] sideCountersB = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] sideCountersC = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] tileCounts = new int[] { 0, 0, 0, 0, 0, 0, 0 };
	int[][] meldTable = { { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 },
			{ 0, -1, -1 } };
	int[][] bufferTable = { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
			{ -1, -1, -1 } };
	int[] tileIds = new int[18];
	int[] discards = new int[14];
	int currentTile = -1;
	int turn;
	int[][] pairs = new int[4][2];
	int round;
	static String[] NAMES = { "林黛玉", "贾探春", "王熙凤", "薛宝钗" };
	int[] wins = new int[12];
	boolean[] flags = { false, false, false, false, false };
	boolean ready = false;
	boolean hasWon = false;
	boolean pending = false;
	boolean chosen = false;
	byte phase = 0;
	byte mode;
	private int offsetX = 0;
	private int offsetY = 0;
	private int moveX = 0;
	private int moveY = 0;
	private byte nextFrame = 0;
	private byte currentFrame = 0;
	private int frameIndex = 0;
	private byte[] frameSequence;
	private byte[] frameOffsets;
	/**
	 * X that puts frame image 16 flush against the right edge of the 240-pixel-wide screen; the
	 * opponent portrait is drawn there.
	 */
	private int rightX = 240 - Sprites.getImage(16).getWidth();
	private int unused = 0;

	/**
	 * The third and sixth arguments are ignored, and characterIdx replaces the shared
	 * characterIndex for every Player.
	 */
	public Player(int characterIdx, boolean isHuman, int unusedIndex, int offsetX, int offsetY, int unusedValue, int seat) {
		Player.characterIndex = characterIdx;
		human = isHuman;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.seat = seat;
	}

	/**
	 * Allocates fresh arrays instead of clearing the old ones, so references taken earlier keep
	 * the old contents. handTiles, discards, bufferTable, points and bonus are left unchanged and
	 * carry over.
	 */
	public final void reset() {
		lastAction = -1;
		chosen = false;
		actionCount = 0;
		// Wraps an index above 3 to 0, then steps past the character selected in GameState so the
		// opponent never matches it. For example, selected 2 with index 2 gives 3, and selected 3
		// with index 3 gives (3 + 1) % 4 = 0.
		if (characterIndex + 1 > 4) {
			characterIndex = 0;
		}
		if (characterIndex == GameState.characterIds[GameState.characterSlot]) {
			characterIndex = (characterIndex + 1) % 4;
		}
		name = NAMES[characterIndex];
		wins = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		tileIds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		sideCountersA = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		sideCountersB = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		sideCountersC = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		tileCounts = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		meldTable = new int[][] { { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 } };
		pairs = new int[4][2];
		flags = new boolean[] { false, false, false, false, false };
		ready = false;
		hasWon = false;
		pending = false;
		chosen = false;
		currentTile = -1;
		phase = 0;
	}

	/**
	 * The first block sets currentFrame when characterIndex is 1 to 4, and the second sets
	 * nextFrame when it is 0 to 3. Both read and advance the same frameIndex, so for indices 1 to
	 * 3 a ten-entry sequence ends after five calls. In mode 1 from 0, each call reads indices 0
	 * and 1, then 2 and 3, and so on, until the second block reaches 10 and calls setMode(0).
	 */
	public final void update() {
		moveX = 0;
		moveY = 0;
		switch (characterIndex) {
		case 1:
		case 2:
		case 3:
		case 4:
			switch (mode) {
			case 0:
				currentFrame = 0;
				moveX += offsetX;
				moveY += offsetY;
				break;
			case 1:
			case 4:
				frameSequence = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				currentFrame = frameSequence[frameIndex];
				frameOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				offsetY += frameOffsets[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			case 9:
				frameSequence = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				currentFrame = frameSequence[frameIndex];
				frameOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				offsetY += frameOffsets[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			case 10:
				frameSequence = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				currentFrame = frameSequence[frameIndex];
				frameOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				offsetY += frameOffsets[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			case 2:
			case 8:
				frameSequence = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
				currentFrame = frameSequence[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					// Modes 2 and 8 wrap here instead of ending; when the second block also runs,
					// it reaches 10 first and calls setMode(0).
					frameIndex = 0;
				}
				break;
			case 3:
				frameSequence = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				currentFrame = frameSequence[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Cleared again so the second block's sums start from zero instead of adding to the first
		// block's.
		moveX = 0;
		moveY = 0;
		switch (characterIndex + 1) {
		case 1:
		case 2:
		case 3:
		case 4:
			switch (mode) {
			case 0:
				nextFrame = 0;
				moveX += offsetX;
				moveY += offsetY;
				break;
			case 1:
			case 4:
			case 9:
				frameSequence = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
				nextFrame = frameSequence[frameIndex];
				frameOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				offsetY += frameOffsets[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			case 2:
			case 8:
			case 10:
				frameSequence = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				nextFrame = frameSequence[frameIndex];
				frameOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				offsetY += frameOffsets[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			case 3:
				frameSequence = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				nextFrame = frameSequence[frameIndex];
				moveX += offsetX;
				moveY += offsetY;
				frameIndex++;
				if (frameIndex >= frameSequence.length) {
					setMode((byte) 0);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Restarting frameIndex is needed because each sequence is read at frameIndex, and a leftover
	 * 10 would index past the ten-entry arrays.
	 */
	public final void setMode(byte newMode) {
		mode = newMode;
		frameIndex = 0;
	}

	/**
	 * Draws the selected character at x 0, y = 320 minus the frame height (bottom left) using
	 * currentFrame. It then draws the opponent at rightX, y 0 (top right) using nextFrame.
	 * Selected ids 0 to 3 map to drawSeat1 to drawSeat4, and any other id draws nothing.
	 */
	public final void draw() {
		switch (GameState.characterIds[GameState.characterSlot]) {
		case 0:
			drawSeat1(0, 320 - Sprites.getImage(16).getHeight(), currentFrame);
			break;
		case 1:
			drawSeat2(0, 320 - Sprites.getImage(16).getHeight(), currentFrame);
			break;
		case 2:
			drawSeat3(0, 320 - Sprites.getImage(16).getHeight(), currentFrame);
			break;
		case 3:
			drawSeat4(0, 320 - Sprites.getImage(16).getHeight(), currentFrame);
			break;
		default:
			break;
		}
		// Repeats reset()'s wrap-and-skip, so the opponent stays distinct even if the selection
		// changed after the last reset.
		if (characterIndex + 1 > 4) {
			characterIndex = 0;
		}
		if (characterIndex == GameState.characterIds[GameState.characterSlot]) {
			characterIndex = (characterIndex + 1) % 4;
		}
		switch (characterIndex + 1) {
		case 1:
			drawSeat1(rightX, 0, nextFrame);
			break;
		case 2:
			drawSeat2(rightX, 0, nextFrame);
			break;
		case 3:
			drawSeat3(rightX, 0, nextFrame);
			break;
		case 4:
			drawSeat4(rightX, 0, nextFrame);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws frame image 16, then a 53×51 cell of image 34 inset 7 pixels. frameIval picks the
	 * cell, and only 0 to 2 are valid; for example, 2 selects the cell starting at x 106.
	 * drawSeat2 to drawSeat4 differ only in using images 36, 38 and 40.
	 */
	private static void drawSeat1(int x, int y, int frameIval) {
		int[][] framedata = new int[][] { { 0, 0, 53, 51 }, { 53, 0, 53, 51 }, { 106, 0, 53, 51 } };
		Sprites.drawImage(16, x, y, 20, (byte) 0, 20);
		Sprites.drawRegion(34, x + 7, y + 7, framedata[frameIval], 20, (byte) 0, 30);
	}

	private static void drawSeat2(int x, int y, int frameIval) {
		int[][] framedata = new int[][] { { 0, 0, 53, 51 }, { 53, 0, 53, 51 }, { 106, 0, 53, 51 } };
		Sprites.drawImage(16, x, y, 20, (byte) 0, 20);
		Sprites.drawRegion(36, x + 7, y + 7, framedata[frameIval], 20, (byte) 0, 30);
	}

	private static void drawSeat3(int x, int y, int frameIval) {
		int[][] framedata = new int[][] { { 0, 0, 53, 51 }, { 53, 0, 53, 51 }, { 106, 0, 53, 51 } };
		Sprites.drawImage(16, x, y, 20, (byte) 0, 20);
		Sprites.drawRegion(38, x + 7, y + 7, framedata[frameIval], 20, (byte) 0, 30);
	}

	private static void drawSeat4(int x, int y, int frameIval) {
		int[][] framedata = new int[][] { { 0, 0, 53, 51 }, { 53, 0, 53, 51 }, { 106, 0, 53, 51 } };
		Sprites.drawImage(16, x, y, 20, (byte) 0, 20);
		Sprites.drawRegion(40, x + 7, y + 7, framedata[frameIval], 20, (byte) 0, 30);
	}
}
