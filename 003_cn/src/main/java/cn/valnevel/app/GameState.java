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
	/**
	 * A face is cut from image 10 at x = code * 12, so code 5 starts at x 60.
	 */
	static final int TILE_W = 12, TILE_H = 17;

	static int[] characterIds = { 0, 1, 2, 3 };
	static int characterSlot = 0;
	/**
	 * -1 in slot 0 means the opponents are not chosen yet. startRound fills all three.
	 */
	static byte[] opponents = { -1, -1, -1 };
	static byte opponentIndex = 0;
	static int luckyStars = 0;
	static boolean playerReady, computerReady, hasDiscards;

	byte mode;
	/** The saved progress of the match: lucky mode (1) and the lucky stars. */
	byte[] progress = new byte[2];
	int roundIndex, turnCount, level, textOffset;
	Player[] players = new Player[2];

	private static final String[] CLAIMS = { "吃", "碰", "杠", "听", "胡" };
	private final Random random = new Random();
	private MahjongTable table;
	/** -1 none, 15 start a round, 1 the dice guess, 2 play, 3 the hand is over. */
	private int phase = -1;
	private boolean newMatch;
	private int cursor;
	/** The claim chosen with up/down (a move of the table: 0 chow .. 4 win), -1 none. */
	private int claim = -1;
	/**
	 * 136 slots, one per tile of the set, so the mirrored pile cannot outgrow it.
	 */
	private final int[] discards = new int[136];
	private int discardTotal;
	private int winner, gain, guess;
	private final int[] dice = new int[2];
	private boolean diceShown;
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

	/**
	 * 0 starts a new match, 15 (re)starts a round (in update), 19/20/21/22/27 use a skill.
	 */
	public final void setPhase(int newPhase, int arg) {
		switch (newPhase) {
		case 0:
			level = GameScreen.savedCursor;
			players = new Player[2];
			table = null;
			newMatch = true;
			luckyStars = 0;
			opponentIndex = 0;
			GameScreen.status = 0;
			phase = 15;
			break;
		case 15:
			phase = 15;
			break;
		case 21: // a table tile with one of the computer's
			// Needs discardTotal > 0, because nextInt divides by its bound.
			swap(discards, nextInt(discardTotal), table.hands[1].tiles, nextInt(table.hands[1].tileCount));
			break;
		case 20: // a table tile with the player's own
			swap(discards, nextInt(discardTotal), table.hands[0].tiles, cursor);
			break;
		case 22: // the player's own tile with one of the wall's undrawn tiles
			short[] wall = table.wall;
			// Picks w in drawIndex+1..135, the undrawn part. With drawIndex 100 that is 101..135.
			int w = table.drawIndex + 1 + nextInt(135 - table.drawIndex);
			short t = wall[w];
			wall[w] = table.hands[0].tiles[cursor];
			table.hands[0].tiles[cursor] = t;
			break;
		case 19: // the player's own tile with one of the computer's
			t = table.hands[0].tiles[cursor];
			int c = nextInt(table.hands[1].tileCount);
			table.hands[0].tiles[cursor] = table.hands[1].tiles[c];
			table.hands[1].tiles[c] = t;
			break;
		case 27: // the computer loses a lucky star
			if (players[1].bonus > 0) {
				players[1].bonus--;
			}
			break;
		default:
			break;
		}
		// The table's selected tile follows the swapped top of the pile. Otherwise trackDiscards
		// would write the old tile back into the last slot.
		if (newPhase > 15 && discardTotal > 0) {
			table.selectedTile = (short) discards[discardTotal - 1];
		}
	}

	private void swap(int[] pile, int i, short[] hand, int j) {
		int t = pile[i];
		pile[i] = hand[j];
		hand[j] = (short) t;
	}

	public final void update() {
		if (phase == 15) {
			startRound();
		}
		if (phase != 2) {
			return;
		}
		// The computer acts only on its turn, while the hand runs, when the table is idle, and at
		// least 300 ms after the last step.
		if (table.currentPlayer > 0 && table.drawIndex != 0 && table.working == 0
				&& System.currentTimeMillis() - table.timestamp >= 300) {
			table.chooseDiscard();
		}
		// The pile is mirrored before the flags, which read discardTotal.
		trackDiscards();
		playerReady = table.player0Ready > 0;
		computerReady = table.player1Ready > 0;
		hasDiscards = discardTotal > 0;
		// Progress is refreshed every frame so that a save holds the current mode and stars.
		progress[0] = (byte) (GameScreen.hardMode ? 1 : 0);
		progress[1] = (byte) luckyStars;
		players[0].update();
		// drawIndex 0 marks the hand as over.
		if (table.drawIndex == 0) {
			endHand();
		}
	}

	/** Picks the opponents, brings in the next one, or deals the next hand. */
	private void startRound() {
		int human = characterIds[characterSlot];
		if (opponents[0] == -1) {
			// Collects the three characters other than the human's, then shuffles them: slot i is
			// swapped with a random slot 0..i.
			for (int i = 0, c = 0; c < 4; c++) {
				if (c != human) {
					opponents[i++] = (byte) c;
				}
			}
			for (int i = 2; i > 0; i--) {
				int j = nextInt(i + 1);
				byte o = opponents[i];
				opponents[i] = opponents[j];
				opponents[j] = o;
			}
		}
		// players[0] is null after a new match or reset(). A continued match then takes its points
		// and progress back from the save.
		if (players[0] == null) {
			newOpponent();
			if (!newMatch) {
				// continued from the save
				int[][] scores = GameScreen.instance.scores;
				for (int j = 0; j < 2; j++) {
					players[j].points = scores[j][0];
				}
				GameScreen.hardMode = progress[0] == 1;
				luckyStars = progress[1];
			}
			newMatch = false;
		} else if (players[1].points <= 0 && opponentIndex == 2) {
			// the last opponent is beaten: the match is won, the next one's level is chosen
			GameScreen.status = 2;
			phase = -1;
			GameScreen.setState((byte) 16);
			return;
		} else if (players[1].points <= 0) {
			// the opponent is beaten: the next one comes, and the match is saved
			opponentIndex++;
			newOpponent();
			// The phase stays 15, so the next update deals the new opponent's first hand.
			phase = 15;
			GameScreen.setState((byte) 14);
			save();
			return;
		}
		if (opponentIndex > 0 && !GameScreen.hasSave) {
			// past the first opponent the game must be activated
			GameScreen.setState((byte) 21);
			return;
		}
		deal();
	}

	private void newOpponent() {
		players[0] = new Player(characterIds[characterSlot], true, 0, 0, 0, 0, 0);
		players[1] = new Player(opponents[opponentIndex], false, 1, 0, 0, 0, 1);
		players[0].reset();
		players[1].reset();
		table = new MahjongTable(new short[362]);
		// the first deal opens a round; its number sets how soon the computer declares ready
		table.handCount = 10;
		table.round = (byte) level;
		roundIndex = 0;
	}

	private void save() {
		GameScreen gs = GameScreen.instance;
		for (int j = 0; j < 2; j++) {
			gs.scores[j][0] = players[j].points;
			gs.scores[j][1] = Player.characterIndex;
		}
		try {
			gs.saveGame();
		} catch (Exception e) {
		}
	}

	private void deal() {
		table.resetHands();
		table.dealHand();
		if (table.drawIndex != 25) {
			// the first deal of a round only opens it
			table.dealHand();
		}
		table.betUnit = 1000;
		table.stage = 0;
		table.pendingAnim = 5;
		table.messageCount = 0;
		table.working = 0;
		table.timestamp = System.currentTimeMillis();
		discardTotal = 0;
		cursor = 0;
		claim = -1;
		winner = -1;
		turnCount = 0;
		diceShown = false;
		// There is an even chance that the computer gets a lucky star each hand.
		if (nextInt(2) == 0) {
			players[1].bonus++;
		}
		// In hard mode each hand starts with the dice guess (phase 1).
		phase = GameScreen.hardMode ? 1 : 2;
	}

	/** Mirrors the table's discard pile: a discard adds the tile, a claim takes the last away. */
	private void trackDiscards() {
		// Adds at most one tile per call. A smaller count from the table only shortens the mirror,
		// and an equal count resyncs the top tile.
		int n = table.discardCount;
		if (n < discardTotal) {
			discardTotal = n;
		} else if (n > discardTotal) {
			discards[discardTotal++] = table.selectedTile;
		} else if (n > 0 && discards[n - 1] != table.selectedTile) {
			discards[n - 1] = table.selectedTile;
		}
	}

	private void endHand() {
		phase = 3;
		// A first message of 12 counts as a drawn hand: no winner and no points move.
		boolean drawn = table.messageCount > 0 && table.messages[0] == 12;
		winner = drawn ? -1 : table.currentPlayer;
		gain = 0;
		if (winner >= 0) {
			// The gain falls back to betUnit (1000 from deal) when the table scored nothing. The
			// points only move between the two players, so their sum is kept.
			gain = table.gained > 0 ? table.gained : table.betUnit;
			players[winner].points += gain;
			players[1 - winner].points -= gain;
			players[0].setMode((byte) (winner == 0 ? 1 : 2));
		}
		roundIndex++;
		// The player at zero or below ends the match (state 8).
		if (players[0].points <= 0) {
			GameScreen.status = 2;
			GameScreen.setState((byte) 8);
			return;
		}
		GameScreen.setState((byte) 18);
	}

	public final void draw(Graphics g) {
		// Nothing is drawn before the table exists or while a round is being started.
		if (table == null || phase == 15) {
			return;
		}
		Sprites.drawImage(4, 0, 0, 20, (byte) 0, 0);
		players[0].draw();
		boolean open = phase == 3;
		PlayerHand h = table.hands[1];
		for (int i = 0; i < h.tileCount; i++) {
			// The computer's tiles stay face down until the hand is over (phase 3).
			drawTile(h.tiles[i], 4 + i * TILE_W, 20, !open, 10, false, false);
		}
		drawMelds(h, 4, 42);
		for (int i = 0; i < discardTotal; i++) {
			// Rows of 14, each TILE_H + 1 apart. Tile 15 lands at x 16, y 82. The last discard is
			// framed.
			drawTile(discards[i], 4 + i % 14 * TILE_W, 64 + i / 14 * (TILE_H + 1), false, 10, false,
					i == discardTotal - 1);
		}
		h = table.hands[0];
		drawMelds(h, 70, 212);
		// The cursor tile is raised only on the player's turn in play.
		boolean mine = table.currentPlayer == 0 && phase == 2;
		for (int i = 0; i < h.tileCount; i++) {
			drawTile(h.tiles[i], 70 + i * TILE_W, 296, false, 10, mine && i == cursor, false);
		}
		Sprites.drawString((byte) 4, Player.NAMES[players[1].characterIndex] + " " + players[1].points
				+ (GameScreen.hardMode ? " ★" + players[1].bonus : ""), 4, 2, 20, 0, 40);
		Sprites.drawString((byte) 4, players[0].points + (GameScreen.hardMode ? " ★" + luckyStars : "")
				+ (playerReady ? " 听" : ""), 70, 236, 20, 0, 40);
		String hint = !mine ? "" : claim >= 0 ? CLAIMS[claim] : table.pendingAnim == 5 ? "摸牌" : "出牌";
		Sprites.drawString((byte) 4, hint, 70, 254, 20, 0xff0000, 40);
		if (phase == 1) {
			Sprites.fillRect((byte) 0, 20, 120, 200, 60, true, 20, 0, 50);
			Sprites.drawString((byte) 4, "猜骰子: " + (guess == 1 ? "<单>  双" : " 单  <双>"), 120, 130, 17,
					0xffffff, 51);
		}
		if (diceShown && phase == 2 && turnCount == 0) {
			Sprites.drawString((byte) 4, "骰子 " + dice[0] + "+" + dice[1], 120, 170, 17, 0xff0000, 51);
		}
	}

	private void drawMelds(PlayerHand h, int x, int y) {
		for (int i = 0, n = 0; i < h.meldTileCount; i++) {
			if (h.meldTiles[i] >= 0) {
				drawTile(h.meldTiles[i], x + n++ * TILE_W, y, false, 10, false, false);
			}
		}
	}

	/** The result of the hand (state 18), moved by GameScreen's scroll. */
	final void drawResult() {
		// The sheet moves left with scrollX and down with scrollY.
		int x = 4 - GameScreen.scrollX, y = 20 + GameScreen.scrollY;
		Sprites.fillRect((byte) 0, 0, 0, 240, 320, true, 20, 0, 0);
		String head = winner < 0 ? "流局" : winner == 0 ? "你胡了!" : "电脑胡了";
		Sprites.drawString((byte) 4, head, x + 116, y, 17, 0xffff00, 2);
		Sprites.drawString((byte) 4, "番种 " + table.yakuCount + "  得分 " + gain, x, y + 24, 20, 0xffffff, 2);
		Sprites.drawString((byte) 4, "你 " + players[0].points + "   " + Player.NAMES[players[1].characterIndex]
				+ " " + players[1].points, x, y + 44, 20, 0xffffff, 2);
		for (int j = 0; j < 2; j++) {
			PlayerHand h = table.hands[j];
			for (int i = 0; i < h.tileCount; i++) {
				drawTile(h.tiles[i], x + i * TILE_W, y + 70 + j * 40, false, 3, false, false);
			}
			drawMelds(h, x + 180, y + 70 + j * 40);
		}
		Sprites.drawString((byte) 4, "5键继续", 120, 310, 33, 0xffffff, 5);
	}

	public final void handleKey(int keyCode) {
		if (phase == 1) {
			// the dice guess: odd (1) or even (0); a right guess wins a lucky star
			switch (keyCode) {
			case -3:
			case -4:
			case 52:
			case 54:
				guess = 1 - guess;
				break;
			case -5:
			case 53:
				dice[0] = nextInt(6) + 1;
				dice[1] = nextInt(6) + 1;
				// guess 1 wins on an odd sum: 3 + 4 = 7, and 7 % 2 = 1.
				if ((dice[0] + dice[1]) % 2 == guess) {
					luckyStars++;
				}
				diceShown = true;
				phase = 2;
				break;
			default:
				break;
			}
			return;
		}
		switch (keyCode) {
		// The soft keys pause in any phase but the dice guess. Key 42 opens the skills only in
		// hard mode during play.
		case -6:
		case -7:
			GameScreen.setState((byte) 3);
			return;
		case 42:
			if (GameScreen.hardMode && phase == 2) {
				GameScreen.setState((byte) 11);
			}
			return;
		default:
			break;
		}
		// The cursor and claim keys act only on the player's turn in play.
		if (phase != 2 || table.currentPlayer != 0) {
			return;
		}
		int n = table.hands[0].tileCount;
		switch (keyCode) {
		case -3:
		case 52:
			// The cursor wraps: left from 0 goes to n - 1, and right from n - 1 goes to 0.
			cursor = cursor > 0 ? cursor - 1 : n - 1;
			break;
		case -4:
		case 54:
			cursor = cursor < n - 1 ? cursor + 1 : 0;
			break;
		case -1:
		case 50:
			// The claim cycles through -1, 0..4 and back to -1.
			claim = claim < 4 ? claim + 1 : -1;
			break;
		case -2:
		case 56:
			claim = claim > -1 ? claim - 1 : 4;
			break;
		case -5:
		case 53:
			if (claim >= 0) {
				table.applyMove((byte) claim, (short) cursor);
				claim = -1;
			} else {
				if (table.pendingAnim == 6) {
					// turnCount counts the moves applied with pendingAnim 6. The dice stay on
					// screen while it is 0.
					turnCount++;
				}
				table.applyMove(table.pendingAnim, (short) cursor);
			}
			// The mirror is resynced at once so that a claim's removal shows this frame. The
			// cursor is then kept inside the now smaller hand.
			trackDiscards();
			cursor = Math.min(cursor, table.hands[0].tileCount - 1);
			break;
		default:
			break;
		}
	}

	public final void handleKeyRelease() {
	}

	/** Leaves the match (back to the main menu); continue brings it back from the save. */
	public final void reset() {
		players = new Player[2];
		table = null;
		newMatch = false;
		phase = -1;
	}

	public final void setLevel(int newLevel) {
		level = newLevel;
	}

	public final int nextInt(int bound) {
		// Gives 0..bound-1. The bound must be positive.
		return Math.abs(random.nextInt() % bound);
	}

	/** Queues a tile: its face (or its back), raised when selected, framed when marked. */
	public final void drawTile(int code, int x, int y, boolean back, int depth, boolean raised, boolean marked) {
		if (raised) {
			// A selected tile is raised 4 pixels.
			y -= 4;
		}
		// A negative code shows the tile back.
		if (back || code < 0) {
			Sprites.drawImage(11, x, y, 20, (byte) 0, depth);
		} else {
			Sprites.drawRegion(10, x, y, code * TILE_W, 0, TILE_W, TILE_H, 20, (byte) 0, depth);
		}
		if (marked) {
			// The frame is one pixel smaller than the tile and drawn one layer above it.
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
		// With x 10 the lines are 220 wide.
		int width = 240 - 2 * x;
		int lines = 0, start = 0;
		int total = 0;
		for (int i = 1; i <= text.length(); i++) {
			// A line ends before the character that would make it too wide. The end of the text
			// closes the last line. An empty text draws nothing.
			if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > width) {
				int ly = y + lines * lineHeight - textOffset;
				// Only lines wholly inside the window are drawn.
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
				// A negative offset brings the text back in from the window's bottom line.
				textOffset = -height + lineHeight;
			}
		}
	}
}
