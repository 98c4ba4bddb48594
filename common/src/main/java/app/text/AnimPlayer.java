/*
 * Plays a sprite animation whose animation, frame, timer, loop count and finished flag live in the
 * int array state at the static offsets. After create and setSprite, setAnim picks an animation,
 * update advances frames by BaseCanvas.deltaTime, and draw passes the current frame and position
 * to the sprite. getFrameData keeps one frame's data in a reused array keyed by frame id.
 */
package app.text;

import javax.microedition.lcdui.Graphics;

public final class AnimPlayer {
	

	/**
	 * Offsets into state, one after another: x 0, y 1, size 2, animation 3, frame 4, timer 5,
	 * loops left 6, finished 7, so stateSize is 8.
	 */
	private static int zeroIdx = 0;
	private static int posIdx = zeroIdx + 1;
	private static int sizeIdx = posIdx + 1;
	public static int animIdx = sizeIdx + 1;
	public static int frameIdx = animIdx + 1;
	private static int frameTimer = frameIdx + 1;
	private static int loopsLeft = frameTimer + 1;
	private static int finishedFlag = loopsLeft + 1;
	private static int stateSize = finishedFlag + 1;
	
	public int[] state;
	/**
	 * Slot 4 holds the id of the frame whose data is cached, -1 for none; the sprite fills the
	 * other slots.
	 */
	private int[] frameCache;
	private Sprite sprite;

	private AnimPlayer() {
		frameCache = new int[] {
			-1, -1, -1, -1, -1
		};
		reset();
	}

	private void reset() {
		if (state != null) {  
			for (int i = state.length - 1; i >= 0; --i) {
				state[i] = 0;
			}
		} else {        
			state = new int[stateSize];
		}

		if (frameCache != null) {
			// Invalidates the cached frame so the next getFrameData call refills it.
			frameCache[frameCache.length - 1] = -1;
		}

                state[animIdx] = -1;
                state[loopsLeft] = 1;
		sprite = null;
	}

	public final void setPosition (int x , int y) {
		state[0] = x;
		state[posIdx] = y;
	}

	public final Sprite getSprite() {
		return sprite;
	}

	public final void setSprite(Sprite s) {
		sprite = s;
		if (sprite != null) {
			// Together these leave no animation selected, with loopsLeft at -2 and the finished
			// flag clear.
			setAnim(-1,1);
			setAnim(-1,-1);
       }
	}
	
	public final void setAnim(int anim, int loopt) {
		if (sprite == null) {
			Log.warn("zAnimPlayer.SetAnim().sprite is not set");
			
		}
		else {
                state[finishedFlag] = 0;
                      state[animIdx] = anim;    
		// Example: loopt 1 gives 0, one play then finished; loopt 3 gives 2, three plays; loopt 0
		// or less stays negative and update never counts it down.
		state[loopsLeft] = loopt - 1;// negative values mean a continuous loop
		setFrame(0);
		}
	}

	/**
	 * Returns the box of frame `type` of animation `indexInQueue`. It is direct
	 * access to the data fields (ie not a copy).
	 */
	public final int[] getFrameData(int indexInQueue, int type) {
		int[] fr = this.frameCache;
		int id = sprite.getFrameId (indexInQueue, type);
		boolean newFrameData = !(fr != null && fr[4] == id);
		if (newFrameData) {
			this.sprite.fillFrameData(fr, id, 0, 0, 0);
			fr[4] = id;
		}
		return fr;
	}

	public final int setFrame (int idx) {
		if (sprite == null) {
			Log.debug("zAnimPlayer.SetFrame().sprite is not set");
			return -1;
		}

        if (state[animIdx] < 0) {
            return -1;
        }

        int frameCount = state[animIdx] >= 0 ? sprite.getFrameCount (state[animIdx]) : -1;
        while (idx > frameCount) {
            idx -= frameCount;
        }
                state[frameIdx] = idx;
                state[frameTimer] = 0;

		return idx;
	}
	
	public final boolean isPaused()
	{
		return false;
	}

	public final boolean isFinished() {
		if (sprite == null) {
			return true;
		}
		if (state[animIdx] < 0) {
			return true;
		}
		if (state[loopsLeft] < 0) {
			return false;
		}
		if (state[finishedFlag] != 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void draw (Graphics g) {

		if (sprite == null) {
			return;
		}
		if (state[animIdx] < 0) {
			return;
		}
		
		
		sprite.drawFrame(g, state[animIdx], state[frameIdx], state[0], state[posIdx], state[sizeIdx],0,0, this);
	}

	public final void update() {
		if (sprite == null) {
			return;
		}
		int dt = BaseCanvas.deltaTime;
		int[] state = this.state;
		if (dt == 1) {
			Log.warn("zAnimPlayer.Update was called with DT equal 1, the player is currently working as a Time Based Player, it should be more than 1 ms ?");
		}
		if (state[finishedFlag] != 0 || state[animIdx] < 0) { // it is already finished do not continue
			return;
		}
		// With a stored duration of 2 (150 ms) and dt 50, the timer reads 0, 50, 100, 150 on
		// successive calls, so the frame advances on the fourth call; the excess over the duration
		// carries into the next frame.
		int duration = state[animIdx] >= 0 ? this.sprite.getFrameDuration(state[animIdx], state[frameIdx]) * 75
				: 0; // frame durations are in units of 75 ms
		// a frame with a zero duration is never advanced
		if (duration != 0) {
			// check for transition change
			if (state[frameTimer] >= duration) {
				state[frameTimer] -= duration;
				if (state[frameIdx] < this.sprite.getFrameCount(state[animIdx]) - 1) {
					state[frameIdx]++;
				} else if (state[loopsLeft] == 0) {
		            state[finishedFlag] = 1;
				} else {
					if (state[loopsLeft] > 0) {
						state[loopsLeft]--;
					}
					state[frameIdx] = 0;
				}
			}
			state[frameTimer] += dt;
		}
	}


	/**
	 * The only way to build a player, since the constructor is private.
	 */
	public static final AnimPlayer create()
    {
            Log.debug("zAnimPlayer.Create by New");
            return new AnimPlayer();
    }

}
