/*
 * Runs one climbing game in static state. startStage seeds 20 platforms and loads stage 0. Each
 * update advances the stage once the score passes its limit, steps the player, moves the on-screen
 * platforms and stops at the first landing. It also raises the camera while the player rises, and
 * adds a platform above whenever the camera has climbed more than a random gap. render draws the
 * scrolling background, the platforms, the player and the score. The score is scrollY >> 4.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.MathUtil;
import engine.NumberText;
import engine.Sprite;

/**
 * 游戏主场景，负责按关卡生成障碍物、道具和镜头滚动逻辑。
 */
public final class GameScene {

	/**
	 * The spawn gap in scroll pixels is gapBase plus a random part up to gapRange.
	 */
	private static int gapBase;
	private static int gapRange;
	private static int nextGap = 100;
	private static int lastSpawnY = 0;
	private static int roll;
	/**
	 * These are cumulative upper bounds for the item roll, built in loadStageData.
	 */
	private static int thresholdA;
	private static int thresholdB;
	private static int thresholdC;
	private static int thresholdD;
	private static int thresholdE;
	private static int scrollX = 0;
	/**
	 * Added to world y to get screen y; it grows as the camera climbs.
	 */
	private static int scrollY = 0;
	/**
	 * When false, the camera follows the player upward.
	 */
	private static boolean movingRight = true;

	private static Vector obstacles = new Vector();
	private static int stageIndex = 0;
	/**
	 * The score above which the next stage row is loaded.
	 */
	private static int stageLimit;
	private static int itemGap;
	private static int spawnRange;
	private static int minSpan;
	private static int maxSpan;
	private static int speedRoll;
	private static int speedChance;
	private static int kindChance;
	private static int lastScore;
	public static int unitSpeed = 128;

	private static int backgroundIndex = 1;
	private static Sprite[] uiSprites = new Sprite[2];
	public static NumberText scoreDisplay;
	public static NumberText bestDisplay;
	private static NumberText levelDisplay;
	private Player player;
	private Player activePlayer;

	public GameScene() {
		init();
	}

	private static void init() {
		for (int i = 0; i <= 0; i++) {
			uiSprites[0] = Obstacle.loadSprite("/ui.bmp", "/ui.png");
			uiSprites[0].setAnimation(0, -1);
		}
		Sprite sprite = uiSprites[0];
		sprite.setPosition(0, 0);

		scoreDisplay = new NumberText("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
		scoreDisplay.setText("0");
		bestDisplay = new NumberText("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
		bestDisplay.setText(String.valueOf(StageTable.scores[0][0]));
		levelDisplay = new NumberText("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
	}

	/**
	 * Reads the current stage row. For example, with columns 3 to 7 all 10, A through E become 10,
	 * 20, 30, 40 and 50.
	 */
	private static void loadStageData() {
		int[][] tbl = MenuTable.rows;
		gapBase = tbl[stageIndex][1];
		gapRange = tbl[stageIndex][2];
		int base = tbl[stageIndex][3];
		thresholdA = base;
		thresholdB = base + tbl[stageIndex][4];
		thresholdC = thresholdB + tbl[stageIndex][5];
		thresholdD = thresholdC + tbl[stageIndex][6];
		thresholdE = thresholdD + tbl[stageIndex][7];
		speedChance = tbl[stageIndex][8];
		kindChance = tbl[stageIndex][9];
		itemGap = tbl[stageIndex][10];
		minSpan = tbl[stageIndex][11];
		maxSpan = tbl[stageIndex][12];
		spawnRange = tbl[stageIndex][13];
		// From stage 17 on, the limit can never be passed, so the stage stays fixed.
		if (stageIndex >= 17) {
			stageLimit = Integer.MAX_VALUE;
		} else {
			stageLimit = tbl[stageIndex][0];
		}
	}

	/**
	 * Must run before update or render, since both use player. Platforms sit every 15 pixels from
	 * y 0 to 285.
	 */
	public final void startStage(Player p) {
		stageIndex = 0;
		loadStageData();
		obstacles.removeAllElements();
		scrollX = 0;
		scrollY = 0;
		lastSpawnY = 0;
		player = p;
		player.setMaxSpeed(unitSpeed);
		activePlayer = p;
		nextGap = MathUtil.randomRange(0, gapRange) + gapBase;

		for (int i = 0; i < 20; i++) {
			obstacles.addElement(new Obstacle(MathUtil.randomRange(0, 196), i * 15, 44, minSpan, maxSpan, 0, 1, -1));
		}
	}

	public final void update() {
		// levelDisplay shows the limit just passed.
		if (scrollY >> 4 > stageLimit) {
			stageIndex++;
			levelDisplay.setText(String.valueOf(stageLimit));
			loadStageData();
		}
		// update returns the player's world y. At screen y 370 or more, that is 50 pixels below
		// the 320 bottom, the previous frame's score is recorded.
		if (player.update() + scrollY >= 370) {
			StageTable.prepare(4);
			StageTable.record(0, lastScore);
			bestDisplay.setText(String.valueOf(StageTable.scores[0][0]));
		}

		lastScore = scrollY >> 4;

		// A platform is kept while it is above the screen bottom and not at the end of animation
		// 4. Removing one decrements index, so the next platform is not skipped.
		for (int index = 0; index < obstacles.size(); index++) {
			Obstacle obstacle = (Obstacle) obstacles.elementAt(index);
			if (obstacle.posY + scrollY <= 320
					&& (obstacle.mainSprite.frameState[Sprite.INDEX_FRAME] != 4 || !obstacle.mainSprite.isAnimEnd())) {
				obstacle.posX += obstacle.speed;
				if (obstacle.posX < obstacle.minX || obstacle.posX > obstacle.maxX) {
					obstacle.speed = -obstacle.speed;
					if (obstacle.kind == 1) {
						if (obstacle.speed > 0) {
							obstacle.mainSprite.setAnimation(2, -1);
						} else if (obstacle.speed < 0) {
							obstacle.mainSprite.setAnimation(1, -1);
						}
					}
				}
				// On a landing, the item is applied and used up, and the player snaps to the
				// platform unless in state 1. The break also leaves later platforms unmoved this
				// frame.
				if (player.hitTest(obstacle.posX, obstacle.posY, obstacle.hitHeight)) {
					player.changeState(obstacle.getAuxType(), false);
					obstacle.consumeAux();
					if (player.state != 1) {
						player.moveTo(obstacle.posY);
					}
					if (obstacle.isPassable()) {
						((Obstacle) obstacles.elementAt(index)).mainSprite.setAnimation(4, 1);
					}
					break;
				}
			} else {
				obstacles.removeElementAt(index);
				index--;
			}
		}

		GameScene self = this;
		// Following starts when the player rises above screen y 160 and stops once it falls while
		// on screen.
		if (activePlayer.velocity < 0 && self.activePlayer.posY + scrollY < 160) {
			movingRight = false;
		}
		if (self.activePlayer.velocity > 0 && self.activePlayer.posY + scrollY < 320) {
			movingRight = true;
		}

		if (!movingRight) {
			int playerY = self.activePlayer.velocity;

			scrollX -= 0;
			// velocity is negative while rising, so -12 raises scrollY by 12.
			scrollY -= playerY;
			nextGap = MathUtil.randomRange(0, gapRange) + gapBase;
			if (scrollY - lastSpawnY > nextGap) {
				lastSpawnY = scrollY;
				Vector vector = obstacles;
				int index = MathUtil.randomRange(0, 196);
				// The world y that appears at the top edge of the screen.
				int yOffset = 0 - scrollY;
				int tmpSpeedChance = MathUtil.randomRange(0, spawnRange) + minSpan;
				int tmpSpawnRange = MathUtil.randomRange(0, spawnRange) + maxSpan;
				speedRoll = MathUtil.randomRange(0, 100) + 1;
				int speed = speedRoll < speedChance ? itemGap : 0;
				// Moving platforms get speed itemGap; kind is 1 when the roll reaches kindChance.
				int tmpKind = (MathUtil.randomRange(0, 100) + 1 >= kindChance) ? 1 : 0;

				// pick the item type from the cumulative thresholds, -1 means none
				roll = MathUtil.randomRange(0, 100) + 1;
				// With thresholds 10, 20, 30, 40 and 50, rolls of 5, 15, 25, 35, 45 and 55 give 0,
				// 1, 3, 4, 2 and -1.
				int auxType = (roll > thresholdE
						? -1
						: (roll < thresholdA
								? 0
								: (roll < thresholdB
										? 1
										: (roll < thresholdC
												? 3
												: (roll < thresholdD ? 4 : (roll < thresholdE ? 2 : -1))))));
				vector.addElement(new Obstacle(index, yOffset, 44, tmpSpeedChance, tmpSpawnRange, speed, tmpKind, auxType));
			}
		}
	}

	public final void render(Graphics g) {
		// The background scrolls at half speed in two copies 320 apart. For example, scrollY 700
		// gives an offset of 30, placing them at -130 and 190.
		int bgOffset = scrollY >> 1;
		Graphics graphics = g;
		Sprite sprite = StageTable.getBackground(backgroundIndex);
		sprite.setPosition(120, (bgOffset % 320) - 160);
		sprite.nextFrame();
		sprite.draw(graphics);

		sprite.setPosition(120, (bgOffset % 320) + 160);
		sprite.draw(graphics);

		int size = obstacles.size();
		for (int i = 0; i < size; i++) {
			((Obstacle) obstacles.elementAt(i)).render(g, scrollX, scrollY);
		}
		player.render(g, scrollX, scrollY);
		for (int i = 0; i <= 0; i++) {
			uiSprites[i].nextFrame();
			uiSprites[i].draw(g);
		}
		scoreDisplay.setText(String.valueOf(lastScore));
		scoreDisplay.draw(g, 65, 23, 3);
	}

	/**
	 * Player.release is static, so it frees the shared sprites of every Player.
	 */
	public final void release() {
		for (int i = 0; i <= 0; i++) {
			Obstacle.releaseSprite(uiSprites[0]);
			uiSprites[0] = null;
		}
		scoreDisplay.release();
		scoreDisplay = null;
		bestDisplay.release();
		bestDisplay = null;
		if (player != null) {
			Player.release();
		}
	}
}
