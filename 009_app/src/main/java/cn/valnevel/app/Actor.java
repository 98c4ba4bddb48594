/*
 * Wraps a body sprite and an optional effect sprite with a position, a per-tick velocity and a
 * cached bounding box. tick moves the actor and rebuilds the box. draw switches each sprite to its
 * requested animation, then positions, updates and paints it, and reports whether the body
 * animation has ended. Sprites come from SpriteUtil.createSprite indices into
 * GameData.spriteFiles, and release hands their data back to ResourceLoader.
 */
package cn.valnevel.app;

import app.text.AnimPlayer;
import app.text.ResourceLoader;
import app.text.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * Thin sprite wrapper that adds movement, animation state, and optional effect overlay.
 *
 */
public class Actor {

	/**
	 * Null when the constructor's spriteLoad is negative; draw and updateBounds read it.
	 */
	public AnimPlayer sprite;
	private AnimPlayer effect;
	/**
	 * Animation id and second setAnim argument that draw pushes to the effect sprite whenever it
	 * is playing a different animation.
	 */
	public int effectAnim;
	public int effectFrame;

	public int baseAnim;    // base animation id
	public int anim;        // current animation
	public int nextAnim;    // second argument passed with the current animation

	/**
	 * Added to x and y on each active tick; speedX and speedY are per-axis multipliers that
	 * subclasses use to build these.
	 */
	public int velX;
	public int velY;
	public int speedX;
	public int speedY;

	public int x;
	public int y;

	public int width;
	public int height;

	public boolean active;

	/**
	 * Counts every tick call, including ticks while inactive.
	 */
	public int tickCount;
	public int bounds[]; // bounding box [left, top, right, bottom]

	/**
	 * A negative index skips loading, so that sprite field stays null.
	 */
	public Actor(int spriteLoad, int effectLoad) {
		active = true;

		if (spriteLoad >= 0) {
			sprite = SpriteUtil.createSprite(spriteLoad);
		}
		if (effectLoad >= 0) {
			effect = SpriteUtil.createSprite(effectLoad);
		}
	}

	// -------------------------------------------------------------------------
	// Movement
	// -------------------------------------------------------------------------

	public final void tick() {

		// Incremented before the active check, so inactive actors still count ticks.
		++tickCount;

		if (!active) {
			return;
		}
		x += velX;
		y += velY;
		// Rebuilt after every move so collision tests see the new position.
		this.updateBounds();
	}

	/**
	 * Builds the box lazily on first request, then returns the cached array until tick or
	 * updateBounds replaces it.
	 */
	public int[] getBounds() {
		if (this.bounds == null) {
			this.updateBounds();
		}
		return this.bounds;
	}

	public void updateBounds() {
		int bb[];
		// The current animation's frame 0 box is relative to the origin and is shifted by x, y;
		// for example [-8,-6,8,6] at (50,100) gives [42,94,58,106]. A finished sprite gives a
		// zero-size box at (x, y).
		if (!this.sprite.isFinished()) {
			bb = this.sprite.getFrameData(this.sprite.state[AnimPlayer.animIdx], 0);
		} else {
			bb = new int[4];
		}
		bb[0] += x;
		bb[1] += y;
		bb[2] += x;
		bb[3] += y;
		this.bounds = bb;
	}

	// -------------------------------------------------------------------------
	// Render
	// -------------------------------------------------------------------------

	public boolean draw(Graphics g) {

		int currentAnim;


		// The effect is painted first so the body sprite is drawn over it.
		if (this.effect != null) {

			currentAnim = this.effect.state[AnimPlayer.animIdx];

			// setAnim is called only on a change, so an animation in progress is not restarted on
			// every draw.
			if (currentAnim != this.effectAnim) {
				this.effect.setAnim(this.effectAnim, this.effectFrame);
			}

			if (!this.effect.isFinished()) {
				this.effect.setPosition(x, y);
				this.effect.update();
				this.effect.draw(g);
			}
		}

		if (this.sprite != null) {

			currentAnim = this.sprite.state[AnimPlayer.animIdx];
			if (currentAnim != this.anim) {
				this.sprite.setAnim(this.anim, this.nextAnim);
			}

			if (!this.sprite.isFinished()) {
				this.sprite.setPosition(x, y);
				this.sprite.update();
				this.sprite.draw(g);
                                // Only builds the box if none is cached yet.
                                this.getBounds();                           
			}
		}
		// Callers such as Player.paintHud use a true result to move to the next state once an
		// animation has played out.
		if (this.sprite.isFinished()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fields are nulled after release so a second call does nothing.
	 */
	public void release() {
		if (this.sprite != null) {
			Actor.releaseSpriteData(this.sprite, true, true);
			this.sprite = null;
		}

		if (this.effect != null) {
			Actor.releaseSpriteData(this.effect, true, true);
			this.effect = null;
		}
	}

	public Actor() {}

	public static AnimPlayer newSprite(Sprite data) {
		AnimPlayer sp = AnimPlayer.create();
		sp.setSprite(data);
		return sp;
	}

	public static AnimPlayer loadSprite(String filename, String packFile) {
		String sa[] = new String[1];
		sa[0] = packFile;
		return loadSpriteFrames(filename, sa);
	}

	public static AnimPlayer loadSpriteFrames(String filename, String packs[]) {
		Sprite data = ResourceLoader.loadImage(filename, packs);
		AnimPlayer sprite = newSprite(data);
		return sprite;
	}

	/**
	 * Releases with both flags false, unlike releaseSpriteData, which passes true for both.
	 */
	public static void unloadSprite(AnimPlayer sp) {
		if (sp != null) {
			ResourceLoader.release(sp.getSprite(), false, false);
		}
	}

	public static void releaseSpriteData(AnimPlayer sp, boolean destroyImage, boolean clearUsedSize) {
		if (sp != null) {
			ResourceLoader.release(sp.getSprite(), true, true);
		}
	}
}
