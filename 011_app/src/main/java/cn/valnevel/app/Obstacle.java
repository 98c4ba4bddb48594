package cn.valnevel.app;

import engine.ResourceData;
import engine.ResourceLoader;
import engine.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * 障碍和道具的动作表现
 */
public class Obstacle {

	public int speed;
	public Sprite mainSprite;
	public int kind;
	public int posX;
	public int posY;
	public int hitHeight;
	public int minX;
	public int maxX;
	private int auxType;
	private int hitCount;
	private Sprite auxSprite;

	public Obstacle(int x, int y, int hitH, int minX, int maxX, int speed, int kind, int auxType) {
		this.speed = 5;
		hitCount = 0;
		posX = x;
		posY = y;
		// hitHeight is always 44, whatever hitH is passed in.
		hitHeight = 44;
		this.minX = minX;
		this.maxX = maxX;
		this.speed = speed;
		this.auxType = auxType;
		this.kind = kind;

		mainSprite = Obstacle.loadSprite("/ding.bmp", "/ding.png");
		if (this.kind == 0) {
			mainSprite.setAnimation(3, -1);
		} else if (speed > 0) {
			posX = this.minX;
			mainSprite.setAnimation(2, -1);
		} else {
			mainSprite.setAnimation(0, -1);
		}
		auxSprite = Obstacle.loadSprite("/dan.bmp", "/dan.png");
		if (this.auxType != -1) {
			auxSprite.setAnimation(this.auxType, -1);
		}
	}

	public Obstacle() {
	}

	/**
	 * Every call counts as a hit; the obstacle is passable only when kind is 0.
	 */
	public final boolean isPassable() {
		hitCount++;
		return kind == 0;
	}

	/**
	 * Playing a pickup animation for a real item and then setting auxType to -1 makes each item
	 * usable only once.
	 */
	public final void consumeAux() {
		if (auxType != -1) {
			if (auxType == 3 || auxType == 4) {
				auxSprite.setAnimation(5, 1);
			} else {
				auxSprite.setAnimation(6, 1);
			}
		}
		auxType = -1;
	}

	public final int getAuxType() {
		return auxType;
	}

	public final void render(Graphics g, int offsetX, int offsetY) {
		mainSprite.setPosition(posX + offsetX, posY + offsetY);
		mainSprite.nextFrame();
		mainSprite.draw(g);
		// The aux sprite goes on drawing after it is consumed until its pickup animation has
		// finished.
		if (auxType == -1 && auxSprite.isAnimEnd()) {
			return;
		}
		auxSprite.setPosition(posX + offsetX + 22, posY + offsetY);
		auxSprite.nextFrame();
		auxSprite.draw(g);
	}

	public static Sprite fromResource(ResourceData resource) {
		Sprite sprite = Sprite.create();
		sprite.load(resource);
		return sprite;
	}

	public static Sprite loadSprite(String first, String second) {
		return loadSpriteFrames(first, new String[]{second});
	}

	public static Sprite loadSpriteFrames(String headerPath, String[] framePaths) {
		ResourceData resource = ResourceLoader.load(headerPath, framePaths);
		Sprite sprite = Sprite.create();
		sprite.load(resource);
		return sprite;
	}

	public static void releaseSprite(Sprite sprite) {
		if (sprite != null) {
			ResourceLoader.release(sprite.getHandle(), false, false);
		}
	}

	public static void releaseSpriteForce(Sprite sprite, boolean a, boolean b) {
		if (sprite != null) {
			ResourceLoader.release(sprite.getHandle(), true, true);
		}
	}
}
