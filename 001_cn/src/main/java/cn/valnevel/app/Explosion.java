/*
 * Loops a three-frame image strip at srcX 0, 24 and 48, advancing every third update call, while a
 * separate timer counts down from 10 to 0 per call; the inherited sprite fields stay untouched
 * until the first advance.
 */
package cn.valnevel.app;

public final class Explosion extends GameSprite {
	private int frameCount;
	private int frameIndex;
	private int frameDelay = 2;
	private int frameTicks = 2;
	private int timer = 10;

	public final void resetTimer() {
		timer = 10;
	}

	public final int getTimer() {
		return timer;
	}

	public boolean visible;
	public final boolean isVisible() {
		return visible;
	}
	
	public Explosion() {
		super();
		frameCount = 3;
		frameIndex = 1;
	}
	
	public final void update() {
		frameTicks--;
		if (frameTicks < 0) {
			frameIndex++;
			frameTicks = frameDelay;
			if (frameIndex == frameCount + 1) {
				frameIndex = 1;
			}
			
			// These inherited sprite fields are rewritten only on frame advances.
			hitType = 0;
			offsetX = 0;
			offsetY = 0;
			width = 24;
			height = 24;
			
			srcY = 0;
			switch (frameIndex) {
			case 1: srcX = 0; break;
			case 2: srcX = 24; break;
			case 3: srcX = 48; break;
			}
		}
		// The timer stops at 0 rather than going negative; resetTimer starts it again.
		if (timer >0) timer--;
	}
}
