/*
 * Models one platform with an optional item on it. The constructor loads a platform sprite and an
 * item sprite and picks their starting animations from kind, speed and auxType. GameScene-style
 * callers then call update each frame to slide the platform between minX and maxX, and paint to
 * draw both sprites at a camera offset. onHit uses up the item: it plays a one-shot animation and
 * sets auxType to -1, which getHitState then reports. The static helpers wrap ResourceLoader so
 * that sprites are loaded and released in one place.
 */
package sprite;

import app.text.AnimPlayer;
import app.text.ResourceLoader;
import app.text.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 障碍和道具的动作表现
 */
public class Obstacle {

	/**
	 * Pixels added to obstacleX per update; the sign gives the direction, and update flips it at
	 * either bound.
	 */
	public int speed;
	public AnimPlayer sprite;
	public int kind;
	public int obstacleX;
	public int obstacleY;
	public int obstacleWidth;
	public int minX;
	public int maxX;
	/**
	 * -1 means no item; otherwise it is the animation index used on auxSprite.
	 */
	private int auxType;
	private int hitCount;
	private AnimPlayer auxSprite;

	public Obstacle(int x, int y, int hitH, int minX, int maxX, int speed, int kind, int auxType) {
		this.speed = 5;
		hitCount = 0;
		obstacleX = x;
		obstacleY = y;
		// obstacleWidth is always 44, whatever hitH is passed in.
		obstacleWidth = 44;
		this.minX = minX;
		this.maxX = maxX;
		this.speed = speed;
		this.auxType = auxType;
		this.kind = kind;

		sprite = Obstacle.loadSprite("/ding.bmp", "/ding.png");
		// Kind 0 keeps animation 3; other kinds start with animation 2 or 0, depending on the sign
		// of speed.
		if (this.kind == 0) {
			sprite.setAnim(3, -1);
		} else if (speed > 0) {
			// A platform moving with positive speed ignores x and starts at its left bound.
			obstacleX = this.minX;
			sprite.setAnim(2, -1);
		} else {
			sprite.setAnim(0, -1);
		}
		// The item sprite is loaded even when auxType is -1; its animation is only set when an
		// item exists.
		auxSprite = Obstacle.loadSprite("/dan.bmp", "/dan.png");
		if (this.auxType != -1) {
			auxSprite.setAnim(this.auxType, -1);
		}
	}

	public Obstacle() {
	}

	/**
	 * Counts the call and returns true only for kind 0.
	 */
	public final boolean shouldAnimate() {
		hitCount++;
		return kind == 0;
	}

	/**
	 * Items 3 and 4 play animation 5 once and other items play 6. Clearing auxType afterwards
	 * makes later calls do nothing.
	 */
	public final void onHit() {
		if (auxType != -1) {
			if (auxType == 3 || auxType == 4) {
				auxSprite.setAnim(5, 1);
			} else {
				auxSprite.setAnim(6, 1);
			}
		}
		auxType = -1;
	}

	public final int getHitState() {
		return auxType;
	}

	/**
	 * Moves along between minX and maxX, turning at the ends; a moving platform (kind 1) turns its
	 * animation with it.
	 */
	public final void update() {
		obstacleX += speed;
		if (obstacleX < minX || obstacleX > maxX) {
			speed = -speed;
			if (kind == 1) {
				if (speed > 0) {
					sprite.setAnim(2, -1);
				} else if (speed < 0) {
					sprite.setAnim(1, -1);
				}
			}
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		sprite.setPosition(obstacleX + offsetX, obstacleY + offsetY);
		sprite.update();
		sprite.draw(g);
		// After the item is used, it is still drawn until its one-shot animation finishes, then it
		// is skipped.
		if (auxType == -1 && auxSprite.isFinished()) {
			return;
		}
		// 22 is half of the fixed 44-pixel width.
		auxSprite.setPosition(obstacleX + offsetX + 22, obstacleY + offsetY);
		auxSprite.update();
		auxSprite.draw(g);
	}

	/**
	 * Wraps an already loaded Sprite without going through ResourceLoader.
	 */
	public static AnimPlayer fromResource(Sprite resource) {
		AnimPlayer sprite = AnimPlayer.create();
		sprite.setSprite(resource);
		return sprite;
	}

	public static AnimPlayer loadSprite(String first, String second) {
		return loadSpriteFrames(first, new String[]{second});
	}

	public static AnimPlayer loadSpriteFrames(String headerPath, String[] framePaths) {
		Sprite resource = ResourceLoader.loadImage(headerPath, framePaths);
		AnimPlayer sprite = AnimPlayer.create();
		sprite.setSprite(resource);
		return sprite;
	}

	/**
	 * Null-safe; releases with both flags false.
	 */
	public static void releaseSprite(AnimPlayer sprite) {
		if (sprite != null) {
			ResourceLoader.release(sprite.getSprite(), false, false);
		}
	}

	/**
	 * The a and b arguments are not used; both flags are passed as true.
	 */
	public static void releaseSpriteForce(AnimPlayer sprite, boolean a, boolean b) {
		if (sprite != null) {
			ResourceLoader.release(sprite.getSprite(), true, true);
		}
	}
}
