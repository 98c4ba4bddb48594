/*
 * Drives the bouncing player and its timed power-up states. The constructor reads tuning values
 * from GameConfig and loads the player and trail sprites into static fields. Each update computes
 * velocity from jumpStart plus a sine of baseSpeed*tick, drifts sideways by the tilt and wraps at
 * the screen edges, then ends any state whose time is up. moveTo restarts the arc after a landing.
 * changeState first undoes the current state's changes to maxSpeed, baseJump and baseSpeed, then
 * applies the new state's changes.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.MathUtil;
import engine.Screen;
import engine.Sprite;

/**
 * 管理玩家的跳转及变态等状态
 */
public final class Player {

	private int posX = 120;
	public int posY = 160;
	/**
	 * The vertical change per frame; negative while rising.
	 */
	public int velocity;
	/**
	 * maxSpeed is copied into baseSpeed, the phase rate, on each landing.
	 */
	private int maxSpeed = 1;
	private int baseSpeed;
	/**
	 * baseJump is copied into jumpStart, the constant part of velocity, on each landing.
	 */
	private int baseJump = -16;
	private int jumpStart = 0;
	private int tick = 0;

	public int state;

	private static int jumpPower = -16;
	private static int stageTimeLimit = 10;
	private static int jumpLimit = -20;
	private static int stateLimit0 = 5;
	private static int stateLimit3 = 10;
	private static int stateLimit4 = 10;
	private static int gravity = 5;

	/**
	 * 2 and 1 are the two facings; facing 1 uses the frame after the base one.
	 */
	private static int moveDir = 2;
	private static int elapsedSeconds = 0;
	private static long elapsedMillis = 0;
	/**
	 * Set by changeState; update clears it at the top of the arc, switching to frame 8 and hiding
	 * the trail.
	 */
	private static boolean jumping = false;
	private static boolean trailHidden = true;
	private static Sprite playerSprite;
	private static Sprite[] trailSprites = new Sprite[3];
	private static Vector trailPoints = new Vector();

	public Player() {
		int[] mc = GameConfig.values;
		// For example, values 3 and 6 give (3<<8)/6 = 128.
		GameScene.unitSpeed = (mc[0] << 8) / mc[1];
		jumpPower = mc[2];
		stageTimeLimit = mc[3];
		jumpLimit = mc[4];
		stateLimit0 = mc[5];
		stateLimit3 = mc[6];
		stateLimit4 = mc[7];
		gravity = mc[8];
		baseJump = jumpPower;

		playerSprite = Obstacle.loadSprite("/mc.bmp", "/mc.png");
		Sprite sprite = playerSprite;
		for (int i = 0; i < 3; i++) {
			trailSprites[i] = Obstacle.loadSprite("/mc.bmp", "/mc.png");
			trailSprites[i].setAnimation(10, 1);
		}
		sprite.setAnimation(8, 1);
		moveDir = 2;
	}

	private static void setTrailFrames(int direction) {
		int i;
		if (trailHidden) {
			return;
		}
		for (i = 0; i < 3; i++) {
			trailSprites[i].setAnimation(direction, 1);
		}
	}

	public final void setMaxSpeed(int speed) {
		maxSpeed = speed;
		baseSpeed = speed;
	}

	private static void setPlayerFrame(int frame) {
		if (moveDir == 2) {
			playerSprite.setAnimation(frame, 1);
		} else {
			playerSprite.setAnimation(frame + 1, 1);
		}
	}

	/**
	 * On a landing without an item, only the frame is reset. State 0 quarters maxSpeed (128
	 * becomes 32) and halves the jump. State 3 gives 128+42 = 170, and state 4 gives 512 with a
	 * doubled jump.
	 */
	public final void changeState(int newState, boolean force) {
		jumping = true;
		if (newState == -1 && !force) {
			setPlayerFrame(0);
			return;
		}
		elapsedMillis = 0;
		elapsedSeconds = 0;
		switch (state) {
			case 0:
				maxSpeed = GameScene.unitSpeed;
				baseJump = jumpPower;
				break;
			case 1:
				baseSpeed = maxSpeed;
				tick = 0;
				break;
			case 2:
				baseJump = jumpPower;
				break;
			case 3:
				maxSpeed = GameScene.unitSpeed;
				break;
			case 4:
				maxSpeed = GameScene.unitSpeed;
				baseJump = jumpPower;
				break;
		}
		switch (newState) {
			case -1:
				setPlayerFrame(0);
				break;
			case 0:
				maxSpeed = GameScene.unitSpeed >> 2;
				baseJump = jumpPower >> 1;
				setPlayerFrame(0);
				break;
			// baseSpeed 0 keeps the sine argument at zero, so velocity stays at jumpLimit plus
			// that fixed term.
			case 1:
				baseSpeed = 0;
				jumpStart = jumpLimit;
				setPlayerFrame(4);
				break;
			// The next update ends state 2. The doubled jump still applies because GameScene calls
			// moveTo right after changeState, copying baseJump into jumpStart.
			case 2:
				baseJump = jumpPower << 1;
				setPlayerFrame(2);
				trailHidden = false;
				break;
			case 3:
				maxSpeed = GameScene.unitSpeed + (GameScene.unitSpeed / 3);
				setPlayerFrame(0);
				break;
			case 4:
				maxSpeed = GameScene.unitSpeed << 2;
				baseJump = jumpPower << 1;
				setPlayerFrame(0);
				break;
		}
		state = newState;
	}

	/**
	 * True when the player, moving down or still, crossed the platform's y this frame within its
	 * span. For example, with bottom 200, posY 205 and velocity 10, the previous y is 195, so it
	 * is a hit.
	 */
	public final boolean hitTest(int left, int bottom, int width) {
		if (posY >= bottom && posX >= left && posX <= left + width
				&& velocity >= 0 && posY - velocity <= bottom) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps velocity consistent with the snap. For example, with posY 205, target 200 and velocity
	 * 10, velocity becomes 5.
	 */
	public final void moveTo(int targetY) {
		velocity = (velocity + targetY) - posY;
		posY = targetY;
		jumpStart = baseJump;
		baseSpeed = maxSpeed;
		tick = 0;
	}

	public final int update() {
		velocity = jumpStart + MathUtil.sin(baseSpeed * ++tick);
		if (velocity >= 0 && jumping) {
			setPlayerFrame(8);
			trailHidden = true;
			trailPoints.removeAllElements();
			jumping = false;
		}
		int[] point;
		if (!trailHidden) {
			int tmpY = posX;
			point = new int[]{tmpY, posY};
			trailPoints.addElement(point);
			if (trailPoints.size() > 3) {
				trailPoints.removeElementAt(0);
			}
		}
		posY += velocity;
		// The tilt product moves the player sideways, and a change of sign turns the sprite.
		// restoreSequence keeps its place in the animation.
		int offset = PhysicsConfig.gravity * gravity;
		posX -= offset;
		int savedFrameState = playerSprite.frameState[Sprite.INDEX_SEQ];
		int currentFrame = playerSprite.frameState[Sprite.INDEX_FRAME];
		if (offset < 0 && moveDir == 1) {
			if (playerSprite.frameState[Sprite.INDEX_FRAME] == 7 || playerSprite.frameState[Sprite.INDEX_FRAME] == 6) {
				playerSprite.setAnimation(currentFrame - 1, -1);
			} else {
				playerSprite.setAnimation(currentFrame - 1, 1);
				setTrailFrames(10);
			}
			playerSprite.restoreSequence(savedFrameState);
			moveDir = 2;
		}
		if (offset > 0 && moveDir == 2) {
			if (playerSprite.frameState[Sprite.INDEX_FRAME] == 7 || playerSprite.frameState[Sprite.INDEX_FRAME] == 6) {
				playerSprite.setAnimation(currentFrame + 1, -1);
			} else {
				playerSprite.setAnimation(currentFrame + 1, 1);
				setTrailFrames(11);
			}
			playerSprite.restoreSequence(savedFrameState);
			moveDir = 1;
		}
		// Leaving one side of the 240-pixel screen brings the player in at the other.
		if (posX > 240) {
			posX = 0;
		}
		if (posX < 0) {
			posX = 240;
		}

		Player tmpPlayer = this;
		elapsedMillis += Screen.frameMillis;
		elapsedSeconds = (int) (elapsedMillis / 1000L);
		// Each state ends after its own limit in seconds; state 0 uses stageTimeLimit and state 1
		// uses stateLimit0.
		switch (tmpPlayer.state) {
			case 0:
				if (elapsedSeconds >= stageTimeLimit) {
					tmpPlayer.changeState(-1, true);
					break;
				}
				break;
			case 1:
				if (elapsedSeconds >= stateLimit0) {
					tmpPlayer.changeState(-1, true);
					break;
				}
				break;
			case 2:
				tmpPlayer.changeState(-1, true);
				break;
			case 3:
				if (elapsedSeconds >= stateLimit3) {
					tmpPlayer.changeState(-1, true);
					break;
				}
				break;
			case 4:
				if (elapsedSeconds >= stateLimit4) {
					tmpPlayer.changeState(-1, true);
					break;
				}
				break;
		}
		return posY;
	}

	public final void render(Graphics g, int offsetX, int offsetY) {
		playerSprite.setPosition(posX + offsetX, posY + offsetY);
		// When one-shot animation 4 or 5 ends, it moves on to 6 or 7.
		if (playerSprite.isAnimEnd()) {
			if (playerSprite.frameState[Sprite.INDEX_FRAME] == 4) {
				playerSprite.setAnimation(6, -1);
			} else if (playerSprite.frameState[Sprite.INDEX_FRAME] == 5) {
				playerSprite.setAnimation(7, -1);
			}
		}
		if (!trailHidden) {
			for (int i = 0; i < trailPoints.size(); i++) {
				int[] point = (int[]) trailPoints.elementAt(i);
				trailSprites[i].setPosition(point[0] + offsetX, point[1] + offsetY);
				trailSprites[i].nextFrame();
				trailSprites[i].draw(g);
			}
		}
		playerSprite.nextFrame();
		playerSprite.draw(g);
	}

	/**
	 * Frees the static sprites shared by all players; a new Player must be built before the next
	 * update or render.
	 */
	public static void release() {
		Obstacle.releaseSprite(playerSprite);
		playerSprite = null;
		for (int i = 0; i < 3; i++) {
			Obstacle.releaseSprite(trailSprites[i]);
			trailSprites[i] = null;
		}
	}
}
