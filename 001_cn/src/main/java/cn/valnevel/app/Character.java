/*
 * Tracks one character on a 24-pixel tile grid: its pixel position, the tiles it is in, has just
 * left and faces, and the image region to draw for its current animation state. setDirection sets
 * a speed and a walking state, and setState restarts that state's animation. update is the
 * per-tick step. It advances frames, moves by the speed on each frame advance, recomputes tiles,
 * runs the state-22 countdown and turns finished one-shot animations into resting states.
 * applyFrameData turns state and frameIndex into frameX, frameW, frameH, rotate and draw offsets,
 * which the getters expose.
 */
package cn.valnevel.app;

public class Character {
	/**
	 * Position before the most recent move in update; only used to derive prevTileX and prevTileY.
	 */
	private int prevX, prevY;
	/**
	 * Tile under the position: column posX / 24, row (posY - 12) / 24, refreshed by setPosition
	 * and on each frame advance in update.
	 */
	private int tileX, tileY;
	private int prevTileX, prevTileY;
	private int targetX, targetY;
	/**
	 * Reset to the current tile by setPosition and setDirection; after a move in update it holds
	 * the neighbour in the direction of travel, e.g. direction 1 (speedY -6) gives tileY - 1.
	 */
	private int lastTileX, lastTileY;
	private int turnTileX;
	
	private int posX, posY;
	
	/**
	 * Size of the current image region; applyFrameData sets it to 0 by 0 for frames that draw
	 * nothing.
	 */
	private int frameW = 24;
	private int frameH = 24;
	private int frameX;
	private int frameY;
	private int rotate = 0;
	
	private int drawOffsetX = 0, drawOffsetY = 0;
	
	private int frameCount;
	private int frameIndex;
	/**
	 * update decrements frameTicks and advances a frame only when it drops below 0, so each frame
	 * lasts frameDelay + 1 calls: 2 calls at delay 1, 1 call at delay 0, 17 calls at delay 16.
	 */
	private int frameDelay = 1;
	private int frameTicks = 1;
	
	private boolean stuck = false;
	private boolean moveLock = false;
	private boolean frozen = false;
	
	private int state = 0;
	private int tileSize = 24;
	private int direction = 0;
	private int speedX, speedY;
	
	private boolean paused = false;
	private boolean halted = false;
	
	/**
	 * Counted down once per frame advance while in state 22, and restored to 300 when it expires
	 * or on resetBombTimer.
	 */
	private int bombTimer = 300;
	
	/**
	 * Counted down on every update call (not per frame) while ready is false; ready returns after
	 * 21 calls.
	 */
	private int invincibleTimer = 20;
	private boolean ready = true;
	private boolean visible = true;
	
	public final void setVisible(boolean flag) {
		visible = flag;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	/**
	 * Sets ready to false whatever the argument is; update restores it after invincibleTimer runs
	 * out.
	 */
	public final void markNotReady(boolean flag) {
		ready = false;
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * Derives tiles from the pixel position, e.g. (36, 60) gives tileX 36 / 24 = 1 and tileY (60 -
	 * 12) / 24 = 2; lastTile starts equal to the tile.
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
		targetX = posX;
		targetY = posY;
		tileX = posX / tileSize;
		tileY = (posY - 12) / tileSize;
		lastTileX = tileX;
		lastTileY = tileY;
	}
	
	public final void clearSpeedY(int i) {
		speedY = 0;
	}
	
	public final void clearSpeedX(int i) {
		speedX = 0;
	}
	
	public final int getSpeedY() {
		return speedY;
	}
	
	public final int getSpeedX() {
		return speedX;
	}
	
	public final void setHalted(boolean flag) {
		halted = flag;
	}
	
	public final boolean isHalted() {
		return halted;
	}
	
	public final void setPaused(boolean flag) {
		paused = flag;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final void setMoveLock(boolean flag) {
		moveLock = flag;
	}
	
	public final boolean isMoveLock() {
		return moveLock;
	}
	
	public final void setFrozen(boolean flag) {
		frozen = flag;
	}
	
	public final boolean isFrozen() {
		return frozen;
	}
	
	/**
	 * Sets stuck to true whatever the argument is; nothing in this class sets it back to false.
	 */
	public final void markStuck(boolean flag) {
		stuck = true;
	}
	
	public final boolean isStuck() {
		return stuck;
	}
	
	public final int getState() {
		return state;
	}
	
	public final int getDirection() {
		return direction;
	}
	
	public final int getFrame() {
		return frameIndex;
	}
	
	public final int getX() {
		return posX;
	}
	
	public final int getY() {
		return posY;
	}
	
	public final int getTileX() {
		return tileX;
	}
	
	public final int getTileY() {
		return tileY;
	}
	
	public final int getLastTileX() {
		return lastTileX;
	}
	
	public final int getLastTileY() {
		return lastTileY;
	}
	
	public final int getPrevTileX() {
		return prevTileX;
	}
	
	public final int getPrevTileY() {
		return prevTileY;
	}
	
	public final int getFrameX() {
		return frameX;
	}
	
	public final int getFrameW() {
		return frameW;
	}
	
	public final int getFrameH() {
		return frameH;
	}
	
	public final int getRotate() {
		return rotate;
	}
	
	public final int getDrawOffsetX() {
		return drawOffsetX;
	}
	
	public final int getDrawOffsetY() {
		return drawOffsetY;
	}
	

	/**
	 * Restarts the animation of the given state at frame 1 with its frame count and delay, then
	 * refreshes the image region at once so the getters match the new state before the next
	 * update.
	 */
	public final void setState(int state) {
		this.state = state;
		frameDelay = 1;
		frameTicks = 1;
		// States not listed here, such as 0, keep their previous frameCount and frameIndex, and
		// only the delay is reset to 1.
		switch (this.state) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 18:
		case 19:
		case 20:
		case 21:
			frameCount = 1;
			frameIndex = 1;
			break;

		case 8:
		case 10:
		case 11:
		case 12:
			frameDelay = 1;
			frameTicks = 1;
			frameCount = 6;
			frameIndex = 1;
			break;

		case 14:
			frameCount = 5;
			frameIndex = 1;
			break;

		case 15:
		case 16:
		case 17:
			frameCount = 4;
			frameIndex = 1;
			break;

		// A delay of 0 makes state 22 advance a frame, move, and tick bombTimer on every update
		// call.
		case 22:
			frameDelay = 0;
			frameTicks = 0;
			frameCount = 4;
			frameIndex = 1;
			break;

		case 23:
		case 24:
		case 25:
		case 26:
			frameCount = 3;
			frameIndex = 1;
			break;

		case 27:
			frameCount = 5;
			frameIndex = 1;
			break;

		case 28:
			frameCount = 3;
			frameIndex = 1;
			break;

		case 29:
			frameCount = 7;
			frameIndex = 1;
			break;

		case 30:
		case 31:
		case 32:
		case 33:
			frameCount = 3;
			frameIndex = 1;
			break;

		case 34:
			frameDelay = 1;
			frameTicks = 1;
			frameCount = 6;
			frameIndex = 1;
			break;

		// Delay 16 holds the single frame for 17 update calls before update moves on to state 4.
		case 40:
			frameDelay = 16;
			frameTicks = 16;
			frameCount = 1;
			frameIndex = 1;
			break;
		}
		
		applyFrameData();
	}
	
	public final void resetBombTimer() {
		bombTimer = 300;
	}

	/**
	 * Call once per tick. Position, tiles, animation and the state-22 countdown change only on a
	 * frame advance, but the image region and the ready countdown are refreshed on every call.
	 */
	public final void update() {
		frameTicks--;
		// frameTicks reaching -1 marks a frame advance; it is reloaded from frameDelay so the next
		// advance is frameDelay + 1 calls away.
		if (frameTicks < 0) {
			frameIndex++;
			frameTicks = frameDelay;
			prevX = posX;
			prevY = posY;
			// Moving only on frame advances ties walking speed to the animation rate: at speed 6
			// and delay 1, one 24-pixel tile takes 4 advances, i.e. 8 calls.
			posY += speedY;
			posX += speedX;
			
			if (direction == 1 || direction == 2) {
				// 水平居中
				if (targetX % 24 != 12) {
					targetX = targetX / 24 * 24 + 12;
				}
			} else if (direction == 3 || direction == 4) {
				// 垂直居中
				if (targetY % 24 != 0) {
					targetY = (targetY + 12) / 24 * 24;
				}
			}
			
			// Tiles of the position before this move, for comparison with the new tileX and tileY.
			prevTileX = prevX / tileSize;
			prevTileY = (prevY - 12) / tileSize;
			
			tileX = posX / tileSize;
			tileY = (posY - 12) / tileSize;
			lastTileX = tileX;
			lastTileY = tileY;
			
			// Shifts lastTile one tile toward the direction of travel; directions 1 and 2 move up
			// and down (speedY -6 and 6), 3 and 4 move left and right.
			switch (direction) {
			case 1:
				lastTileY--;
				break;
			case 2:
				lastTileY++;
				break;
			case 3:
				lastTileX--;
				turnTileX--;
				break;
			case 4:
				lastTileX++;
				turnTileX = lastTileX + 1;
				break;
			}
			
			// From a fresh 300 the countdown expires on the 301st frame advance, which at state
			// 22's delay of 0 is 301 update calls.
			if (state == 22) {
				bombTimer--;
				if (bombTimer < 0) {
					bombTimer = 300;
					// 计时结束，按当前方向直接切换状态
					switch (direction) {
					case 0:
						state = 4;
						break;

					case 1:
						state = 11;
						break;

					case 2:
						state = 12;
						break;

					case 3:
						state = 8;
						break;

					case 4:
						state = 10;
						break;
					}
				}
			}
			// frameIndex is one past the last frame: looping states restart at 1, and one-shot
			// states call setState to enter a resting state. States 29 and 34 have no case, so
			// their frameIndex keeps growing and their last image region stays.
			if (this.frameIndex == this.frameCount + 1) {
				// 动画结束后循环或转入其它状态
				switch (state) {
				case 4:
				case 5:
				case 6:
				case 7:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
					frameIndex = 1;
					break;

				case 8:
				case 10:
				case 11:
				case 12:
					frameIndex = 1;
					break;

				// One-shot states finish by resting: 14, 23, 27, 28, 30 and 40 go to 4; 15, 25 and
				// 32 go to 5; 16, 26 and 33 go to 6; 17, 24 and 31 go to 7.
				case 14:
				case 27:
				case 28:
				case 30:
					setState(4);
					break;

				case 15:
				case 32:
					setState(5);
					break;

				case 16:
				case 33:
					setState(6);
					break;

				case 17:
				case 31:
					setState(7);
					break;

				case 23:
					setState(4);
					break;

				case 24:
					setState(7);
					break;

				case 25:
					setState(5);
					break;

				case 26:
					setState(6);
					break;

				case 40:
					setState(4);
					break;
				}
			}
		}

		// Runs even without a frame advance, so the region always matches the current state and
		// frame.
		applyFrameData();
		
		if (ready == false) {
			invincibleTimer--;
			if (invincibleTimer < 0) {
				invincibleTimer = 20;
				ready = true;
			}
		}
	}

	/**
	 * Column one step ahead of the character. It is taken from the state, with states 5, 8 and 20
	 * looking left and 6, 10 and 21 looking right, and in state 22 from the sign of speedX; e.g.
	 * posX 36 in state 8 gives 1 - 1 = 0.
	 */
	public final int getAheadTileX() {
		// 看哪个方向的状态，已决定所处TileX
		int X = posX / tileSize;
		switch (state) {
		case 5:
		case 8:
		case 20:
			X--;
			break;

		case 6:
		case 10:
		case 21:
			X++;
			break;
		}

		// State 22 has no facing of its own, so the direction of motion decides; with speedX 0 the
		// current column is returned.
		if (state == 22) {

			if (this.speedX > 0) {
				X++;
			}
			if (this.speedX < 0) {
				X--;
			}
		}
		
		return X;
	}
	
	/**
	 * Row one step ahead: states 4, 12 and 18 look down (+1), 7, 11 and 19 look up (-1), and state
	 * 22 follows the sign of speedY; e.g. posY 60 in state 12 gives (60 - 12) / 24 + 1 = 3.
	 */
	public final int getAheadTileY() {
		int Y = (posY - 12) / tileSize;
		switch (state) {
		case 4:
		case 12:
		case 18:
			Y++;
			break;

		case 7:
		case 11:
		case 19:
			Y--;
			break;
		}

		if (state == 22) {
			if (this.speedY > 0) {
				Y++;
			}
			if (this.speedY < 0) {
				Y--;
			}
		}

		return Y;
	}

	/**
	 * Moves posX to the middle of its column, rounding down by tile (40 and 47 both become 36).
	 * Moves posY to the nearest multiple of 24 with halves rounding up (30 becomes 24, 36 becomes
	 * 48). The tile fields are left unchanged until the next update.
	 */
	public final void snapToGrid() {
		if (posX % 24 != 12) {
			posX = posX / 24 * 24 + 12;
		}
		// 垂直居中
		if (posY % 24 != 0) {
			posY = (posY + 12) / 24 * 24;
		}
	}

	/**
	 * Stops only when the character is already aligned, with posX at a column middle and posY on a
	 * multiple of 24. Otherwise it does nothing and movement continues, so a later call can stop
	 * it at the next aligned position.
	 */
	public final void stop() {
		if (posX % 24 == 12 && posY % 24 == 0) {
			// setDirection(0) zeroes both speeds without changing state; the switch below then
			// swaps each walking state for the resting state facing the same way.
			this.setDirection(0);
			switch (state) {
			case 8:
			case 20:
				this.setState(5);
				return;
			case 10:
			case 21:
				this.setState(6);
				break;
			case 11:
			case 19:
				this.setState(7);
				return;
			case 12:
			case 18:
				this.setState(4);
				return;
			}
		}
	}

	/**
	 * Unlike stop, this acts at any position: it zeroes the speed, clears halted and maps walking
	 * states 8, 10, 11 and 12 to resting states 5, 6, 7 and 4; states 18 to 21 are left as they
	 * are.
	 */
	public final void snapAndTurn() {
		targetX = posX;
		targetY = posY;
		this.setDirection(0);
		this.halted = false;
		switch (state) {
		case 8:
			this.setState(5);
			break;
		case 10:
			this.setState(6);
			break;
		case 11:
			this.setState(7);
			break;
		case 12:
			this.setState(4);
			break;
		}

		// 居中
		targetX = targetX / 24 * 24 + 12;
		targetY = (targetY + 12) / 24 * 24;
	}

	/**
	 * Resets lastTile and turnTileX to the current tile. Directions 1 to 4 set a speed of 6 pixels
	 * per frame advance and call setState, which restarts the walk animation even if the direction
	 * is unchanged. Direction 0 only zeroes speed, and other values leave speed and state as they
	 * are.
	 */
	public final void setDirection(int dir) {
		direction = dir;
		lastTileX = tileX;
		turnTileX = tileX;
		lastTileY = tileY;

		switch (direction) {
		case 0:
			speedX = 0;
			speedY = 0;
			break;
			
		case 1:
			speedX = 0;
			speedY = -6;
			this.setState(11);
			break;
			
		case 2:
			speedX = 0;
			speedY = 6;
			this.setState(12);
			break;
			
		case 3:
			speedX = -6;
			speedY = 0;
			this.setState(8);
			break;
			
		case 4:
			speedX = 6;
			speedY = 0;
			this.setState(10);
		}
	}
	
	// 根据状态和当前帧设置图片区域及绘制偏移
	private void applyFrameData() {
		// Offsets and rotation are cleared on every call, but frameX, frameW and frameH persist
		// when no case matches, so unmatched states or frames keep the last region set.
		drawOffsetX = 0;
		drawOffsetY = 0;
		rotate = 0;
		
		switch (this.state) {
		case 4:
			switch (frameIndex) {
			case 1:
				frameX = 20;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;
			}
			break;

		case 5:
			switch (frameIndex) {
			case 1:
				frameX = 0;
				frameY = 0;
				frameW = 8;
				frameH = 32;
				break;
			}
			break;
			
		case 6:
			// Rotate 2 marks the right-facing states 6, 10, 16, 21, 26 and 33, which reuse the
			// regions of their left-facing counterparts 5, 8, 15, 20, 25 and 32 with mirrored x
			// offsets.
			rotate = 2;
			switch (frameIndex) {
			case 1:
				frameX = 0;
				frameY = 0;
				frameW = 8;
				frameH = 32;
				break;
			}
			break;
			
		case 7:
			switch (frameIndex) {
			case 1:
				frameX = 8;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;
			}
			break;
			
		case 8:
			switch (frameIndex) {
			case 1:
				frameX = 32;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;

			case 2:
				frameX = 44;
				frameY = 0;
				frameW = 17;
				frameH = 32;
				break;

			case 3:
				frameX = 61;
				frameY = 0;
				frameW = 9;
				frameH = 32;
				drawOffsetX = -1;
				break;

			case 4:
				frameX = 70;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;

			case 5:
				frameX = 83;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 6:
				frameX = 101;
				frameY = 0;
				frameW = 10;
				frameH = 32;
				break;
			}
			break;
			
		case 10:
			rotate = 2;
			switch (frameIndex) {
			case 1:
				frameX = 32;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;

			case 2:
				frameX = 44;
				frameY = 0;
				frameW = 17;
				frameH = 32;
				break;

			case 3:
				frameX = 61;
				frameY = 0;
				frameW = 9;
				frameH = 32;
				drawOffsetX = 1;
				break;

			case 4:
				frameX = 70;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;

			case 5:
				frameX = 83;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 6:
				frameX = 101;
				frameY = 0;
				frameW = 10;
				frameH = 32;
				break;
			}
			break;
			
		case 11:
			switch (frameIndex) {
			case 1:
				frameX = 111;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;

			case 2:
				frameX = 123;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				drawOffsetX = 1;
				break;

			case 3:
				frameX = 135;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;

			case 4:
				frameX = 148;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				drawOffsetX = 1;
				break;

			case 5:
				frameX = 160;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;

			case 6:
				frameX = 172;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;
			}
			break;
			
		case 12:
			switch (frameIndex) {
			case 1:
				frameX = 197;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				drawOffsetX = -1;
				break;

			case 2:
				frameX = 185;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				drawOffsetX = -1;
				break;

			case 3:
				frameX = 197;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				drawOffsetX = -1;
				break;

			case 4:
				frameX = 209;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;

			case 5:
				frameX = 221;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;

			case 6:
				frameX = 209;
				frameY = 0;
				frameW = 12;
				frameH = 32;
				break;
			}
			break;
			
		case 14:
			drawOffsetY = 4;
			switch (frameIndex) {
			case 1:
				frameX = 233;
				frameY = 0;
				frameW = 11;
				frameH = 32;
				break;

			case 2:
				frameX = 244;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;

			case 3:
				frameX = 257;
				frameY = 0;
				frameW = 15;
				frameH = 32;
				break;

			case 4:
				frameX = 272;
				frameY = 0;
				frameW = 11;
				frameH = 32;
				break;

			case 5:
				frameX = 283;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;
			}
			break;
			
		case 15:
			drawOffsetX = -4;
			switch (frameIndex) {
			case 1:
				frameX = 340;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 2:
				drawOffsetX = -8;
				frameX = 358;
				frameY = 0;
				frameW = 14;
				frameH = 32;
				break;

			case 3:
				drawOffsetX = -8;
				frameX = 372;
				frameY = 0;
				frameW = 14;
				frameH = 32;
				break;

			case 4:
				frameX = 386;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;
			}
			break;
			
		case 16:
			rotate = 2;
			drawOffsetX = 4;
			switch (frameIndex) {
			case 1:
				frameX = 340;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 2:
				drawOffsetX = 8;
				frameX = 358;
				frameY = 0;
				frameW = 14;
				frameH = 32;
				break;

			case 3:
				drawOffsetX = 8;
				frameX = 372;
				frameY = 0;
				frameW = 14;
				frameH = 32;
				break;

			case 4:
				frameX = 386;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;
			}
			break;
			
		case 17:
			drawOffsetY = -4;
			switch (frameIndex) {
			case 1:
				frameX = 296;
				frameY = 0;
				frameW = 9;
				frameH = 32;
				break;

			case 2:
				frameX = 305;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;

			case 3:
				frameX = 318;
				frameY = 0;
				frameW = 13;
				frameH = 32;
				break;

			case 4:
				frameX = 331;
				frameY = 0;
				frameW = 9;
				frameH = 32;
				break;
			}
			break;
			
		case 18:
			switch (frameIndex) {
			case 1:
				frameX = 825;
				frameY = 0;
				frameW = 19;
				frameH = 32;
				break;
			}
			break;
			
		case 19:
			switch (frameIndex) {
			case 1:
				frameX = 844;
				frameY = 0;
				frameW = 15;
				frameH = 32;
				break;
			}
			break;
			
		case 20:
			switch (frameIndex) {
			case 1:
				frameX = 859;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;
			}
			break;
			
		case 21:
			rotate = 2;
			switch (frameIndex) {
			case 1:
				frameX = 859;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;
			}
			break;
			
		case 22:
			switch (frameIndex) {
			case 1:
				frameX = 615;
				frameY = 0;
				frameW = 20;
				frameH = 32;
				break;

			case 2:
				frameX = 635;
				frameY = 0;
				frameW = 20;
				frameH = 32;
				break;

			case 3:
				frameX = 655;
				frameY = 0;
				frameW = 20;
				frameH = 32;
				break;

			case 4:
				frameX = 675;
				frameY = 0;
				frameW = 20;
				frameH = 32;
				break;
			}				  
			break;

		case 23:
			switch (frameIndex) {
			case 1:
				frameX = 233;
				frameY = 0;
				frameW = 11;
				frameH = 32;
				break;

			case 2:
				frameX = 404;
				frameY = 0;
				frameW = 27;
				frameH = 32;
				break;

			case 3:
				frameX = 431;
				frameY = 0;
				frameW = 19;
				frameH = 32;
				break;
			}
			break;
			
		case 24:
			switch (frameIndex) {
			case 1:
				frameX = 296;
				frameY = 0;
				frameW = 9;
				frameH = 32;
				break;

			case 2:
				frameX = 474;
				frameY = 0;
				frameW = 20;
				frameH = 32;
				break;

			case 3:
				frameX = 494;
				frameY = 0;
				frameW = 21;
				frameH = 32;
				break;
			}
			break;
			
		case 25:
			switch (frameIndex) {
			case 1:
				frameX = 340;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 2:
				frameX = 514;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;

			case 3:
				frameX = 530;
				frameY = 0;
				frameW = 17;
				frameH = 32;
				break;
			}
			break;
			
		case 26:
			rotate = 2;
			switch (frameIndex) {
			case 1:
				frameX = 340;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 2:
				frameX = 514;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;

			case 3:
				frameX = 530;
				frameY = 0;
				frameW = 17;
				frameH = 32;
				break;
			}
			break;
			
		case 27:
			switch (frameIndex) {
			case 1:
			case 3:
				frameX = 548;
				frameY = 0;
				frameW = 27;
				frameH = 32;
				break;

			case 2:
			case 4:
				frameX = 575;
				frameY = 0;
				frameW = 26;
				frameH = 32;
				break;

			case 5:
				frameX = 601;
				frameY = 0;
				frameW = 14;
				frameH = 32;
				break;
			}
			break;
			
		case 28:
			switch (frameIndex) {
			case 1:
				frameX = 887;
				frameY = 0;
				frameW = 21;
				frameH = 32;
				drawOffsetX = -2;
				break;

			case 2:
				frameX = 908;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				drawOffsetX = -1;
				break;

			case 3:
				frameX = 926;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;
			}
			break;

		case 29:
			switch (frameIndex) {
			case 1:
				frameX = 726;
				frameY = 0;
				frameW = 15;
				frameH = 32;
				break;

			case 2:
				frameX = 741;
				frameY = 0;
				frameW = 15;
				frameH = 32;
				break;

			case 3:
				frameX = 756;
				frameY = 0;
				frameW = 15;
				frameH = 32;
				break;

			case 4:
				frameX = 771;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 5:
				frameX = 790;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			case 6:
				frameX = 807;
				frameY = 0;
				frameW = 18;
				frameH = 32;
				break;

			// The last frame of state 29 is zero-sized; with no end-of-animation case for 29, it
			// stays empty after this.
			case 7:
				frameX = 0;
				frameY = 0;
				frameW = 0;
				frameH = 0;
				break;
			}
			break;
			
		case 30:
			switch (frameIndex) {
			case 1:
			case 3:
				frameX = 825;
				frameY = 0;
				frameW = 19;
				frameH = 32;
				break;

			// Only the size is cleared here, so frames 1 to 3 of states 30 to 33 alternate between
			// one region and an empty one.
			case 2:
				frameW = 0;
				frameH = 0;
				break;
			}
			break;
			
		case 31:
			switch (frameIndex) {
			case 1:
			case 3:
				frameX = 844;
				frameY = 0;
				frameW = 15;
				frameH = 32;
				break;

			case 2:
				frameW = 0;
				frameH = 0;
				break;
			}
			break;
			
		case 32:
			switch (frameIndex) {
			case 1:
			case 3:
				frameX = 859;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;

			case 2:
				frameW = 0;
				frameH = 0;
				break;
			}
			break;
			
		case 33:
			rotate = 2;
			switch (frameIndex) {
			case 1:
			case 3:
				frameX = 859;
				frameY = 0;
				frameW = 16;
				frameH = 32;
				break;

			case 2:
				frameW = 0;
				frameH = 0;
				break;
			}
			break;
			
		// Six frames alternate the same region with an empty one, and state 34 has no
		// end-of-animation case, so the empty frame 6 persists.
		case 34:
			switch (frameIndex) {
			case 1:
			case 3:
			case 5:
				frameX = 825;
				frameY = 0;
				frameW = 19;
				frameH = 32;
				break;

			case 2:
			case 4:
			case 6:
				frameX = 825;
				frameY = 0;
				frameW = 0;
				frameH = 0;
				break;
			}
			break;
			
		case 40:
			switch (frameIndex) {
			case 1:
				frameX = 695;
				frameY = 0;
				frameW = 19;
				frameH = 32;
				break;
			}
			break;
		}
	}
}
