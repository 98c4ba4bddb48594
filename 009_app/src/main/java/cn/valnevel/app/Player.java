/*
 * Runs the player's craft: scripted upward flights, eight-way movement clamped to the playfield,
 * timed automatic firing into a shot list, and damage from shots and bombs that armor absorbs
 * first. setAnimState maps animState to an animation through frameTable, and paintHud moves hit
 * and death states on when their animation ends before drawing the health, armor and level bars.
 * Level and stock are read from GameCanvas.saveData and written back to it, marking it dirty on
 * each change.
 */
package cn.valnevel.app;

import app.text.AnimPlayer;
import app.text.BaseCanvas;
import engine.MathUtil;
import app.text.Sprite;
import util.ObjectList;

import javax.microedition.lcdui.Graphics;

/**
 * Player-controlled combat unit with health, armor and level stats and a shadow overlay.
 */
public final class Player extends Actor {

        /**
         * Starts at -1 so the constructor's setType(0) is not skipped by the equality check.
         */
        public int type = -1;
        public int state = 0;
        public int animState;
        /**
         * Overlay drawn at the player's position while cooldown is positive.
         */
        private AnimPlayer shadow;
        public int coins;
        public int health;
        public int stock;
        public int cooldown;
        private int level;
        private int maxHealth;
        private int fireTimer;
        // animation offsets, one row per player type
        private static int[][] frameTable = {
                {0, 2, 3, 4, 5, 12, 10},
                {1, 6, 7, 8, 9, 13, 11}
        };
        private int armor;
        private int maxArmor;
        /**
         * The y value at which a scripted flight in state 5 or 6 stops.
         */
        private int floorY;



        /**
         * Body and shadow both load sprite index 23.
         */
        public Player(GameSave gameSave) {
                super(23, -1);
                this.shadow = SpriteUtil.createSprite(23);
                this.setType(0);
                this.state = 0;
        }

	public final void dispose() {
		super.release();
		this.shadow = SpriteUtil.releaseSprite(this.shadow);
	}

	public final void setType(int type) {
		if (this.type == type) {
			return;
		}
		this.type = type;
	}

	/**
	 * Each case picks a frameTable column for this type, offset by baseAnim, and a nextAnim for
	 * setAnim (-1 where none). For example, type 1 in state 1 gives baseAnim + 7 with nextAnim 2.
	 */
	public final void setAnimState(int anim) {
		this.animState = anim;
		this.nextAnim = -1;
		switch (this.animState) {
                case 0: {
                        this.anim = this.baseAnim + frameTable[this.type][1];
                        break;
                }
                case 1: {
                        this.anim = this.baseAnim + frameTable[this.type][3];
                        this.nextAnim = 2;
                        break;
                }
                case 2: {
                        this.anim = this.baseAnim + frameTable[this.type][4];
                        this.nextAnim = 2;
                        break;
                }
                case 3: {
                        this.anim = this.baseAnim + frameTable[this.type][5];
                        this.nextAnim = 1;
                        break;
                }
                case 4: {
                        // No animation is requested in this state.
                        this.anim = -1;
                        break;
                }
                case 5: {
                        this.anim = this.baseAnim + frameTable[this.type][6];
                        this.nextAnim = -1;
                        // Keeps the current velocity; initValues sets velY -5 before entering this
                        // state.
                        this.floorY = 166;
                        break;
                }
                case 6: {
                        this.anim = this.baseAnim + frameTable[this.type][6];
                        this.nextAnim = -1;
                        this.floorY = -104;
                        this.velX = 0;
                        this.velY = -5;
                        break;
                }
                case 7: {
                        this.anim = this.baseAnim + frameTable[this.type][2];
                        break;
                }
                default: {
                        break;
                }
                }
	}

	/**
	 * Called once per frame; cooldown falls by the frame's deltaTime in every state, including
	 * state 8 and death.
	 */
	public final void handleInput(boolean[] input, ObjectList shots) {
		int dt = BaseCanvas.deltaTime;
		int dir = 0;
		if (this.cooldown > 0) {
			this.cooldown -= dt;
		}
		// State 8 freezes movement and firing.
		if (this.animState == 8) {
			return;
		}
		// Scripted flights move by velocity directly, not through tick, so no clamping applies.
		// From y=288 at velY -5, y is 168 after 24 frames and 163 after 25, which ends the flight.
		if (this.animState == 5 || this.animState == 6) {
			this.x += this.velX;
			this.y += this.velY;
			if (this.y > this.floorY) {
				return;
			}
			this.velY = 0;
			if (this.animState == 5) {
				this.setAnimState(0);
				return;
			}
			// True only in state 6, which then switches to 8.
			if (!(this.animState != 6)) {
				this.setAnimState(8);
			}
			return;
		}
		// A dead player neither moves nor fires.
		if (this.health <= 0) {
			return;
		}
		int vx = 0;
		int vy = 0;
		// Inputs 0 to 3 are up, down, left and right, and opposite keys cancel. Up plus right at
		// speed 5 gives velX 5 and velY -5.
		if (input[0]) {
			--vy;
		}
		if (input[1]) {
			++vy;
		}
		if (input[2]) {
			--vx;
		}
		if (input[3]) {
			++vx;
		}
		this.velX = this.speedX * vx;
		this.velY = this.speedY * vy;
		// One bullet per 600 units of accumulated deltaTime while alive and not in a scripted
		// state.
		this.fireTimer -= BaseCanvas.deltaTime;
		if (this.fireTimer <= 0) {
			this.fireTimer = 600;
			shots.add(Bullet.create(this, dir + this.type, this.x, this.y));
		}
		super.tick();
		// Keeps x within 10..166 and y within 10..198.
		if (this.x < 10) {
			this.x = 10;
		} else if (this.x > 166) {
			this.x = 166;
		}
		if (this.y < 10) {
			this.y = 10;
		} else if (this.y > 198) {
			this.y = 198;
		}
	}

	public final void paintHud(Graphics g, AnimPlayer spr) {
		int heartIdx;
		int armorIdx;
		int lvlIdx;
		int j;
		// When the current animation ends, a hit (1 or 2) returns to 0 if health remains, else to
		// death (3); death then moves to 4, which has no animation.
		if (super.draw(g)) {
			switch (this.animState) {
			case 1: 
			case 2: {
				if (this.health > 0) {
					this.setAnimState(0);
					break;
				}
				this.setAnimState(3);
				break;
			}
			case 3: {
				this.setAnimState(4);
			}
			}
		}
		if (this.cooldown > 0) {
			AnimPlayer shadowSpr = this.shadow;
			// Uses the raw frameTable value with no baseAnim offset.
			int shadowAnim = frameTable[this.type][2];
			if (shadowAnim != shadowSpr.state[AnimPlayer.animIdx]) {
				shadowSpr.setAnim(shadowAnim, -1);
			}
			if (!shadowSpr.isFinished()) {
				shadowSpr.setPosition(this.x, this.y);
				shadowSpr.update();
				shadowSpr.draw(g);
			}
		}
		Sprite hudPack = spr.getSprite();
		int[] bb = spr.getFrameData(0, 0);
		int barH = bb[3] - bb[1];
		// Half the height of HUD frame 0; the panel is drawn centred at x 88.
		int hudY = barH >> 1;
		hudPack.drawFrame(g, 0, 0, 88, hudY, 0, 0, 0, null);
		bb = spr.getFrameData(4, 0);
		int heartW = bb[2] - bb[0] - 3;
		int heartX = 88 - 61;
		int heartY = hudY + 1;
		// Rounds the percentage up to whole tenths: health 7 of 10 gives 7 icons; armor 1 of 3
		// gives 33 percent, and (33+9)/10 gives 4 icons.
		heartIdx = (this.health * 100 / this.maxHealth + 9) / 10;
		for (j = 0; j < heartIdx; ++j) {
			hudPack.drawFrame(g, 4, 0, heartX, heartY, 0, 0, 0, null);
			heartX += heartW;
		}
		bb = spr.getFrameData(5, 0);
		int armorW = bb[2] - bb[0];
		// Armor icons start at the right end of ten slots and step leftwards.
		int armorX = 88 + armorW * 10 - 25;
		int armorY = hudY - 2;
		armorIdx = (this.armor * 100 / this.maxArmor + 9) / 10;
		for (j = 0; j < armorIdx; ++j) {
			hudPack.drawFrame(g, 5, 0, armorX, armorY, 0, 0, 0, null);
			armorX -= armorW;
		}
		// Level 0..4 as a percentage: level 3 gives 75 percent, which rounds up to 8 icons, and
		// level 4 gives 10.
		lvlIdx = this.level * 100 / 4;
		bb = spr.getFrameData(6, 0);
		int lvlW = bb[2] - bb[0];
		int lvlX = 88 - 31;
		int lvlY = hudY + 5;
		lvlIdx = (lvlIdx + 9) / 10;
		for (j = 0; j < lvlIdx; ++j) {
			hudPack.drawFrame(g, 6, 0, lvlX, lvlY, 0, 0, 0, null);
			lvlX -= lvlW;
		}
	}

	public final void paintInfo(Graphics g, AnimPlayer spr, AnimPlayer glyphSpr) {
		Sprite pack = spr.getSprite();
		int[] bb = spr.getFrameData(2, 0);
		// Places the coin frame with its left edge at x 3, centred vertically on y 208; the count
		// is drawn 14 to the right.
		int x = 3 + (bb[2] - bb[0] >> 1);
		int y = 208 - (bb[3] - bb[1] >> 1);
		pack.drawFrame(g, 2, 0, x, y, 0, 0, 0, null);

		String str = new StringBuffer().append("").append(this.coins).toString();
		SpriteUtil.drawGlyphs(g, glyphSpr, str, 4, x + 14, y);
		// Draws stock - 1 icons in a row above the coin frame, spaced by icon width + 2, so a
		// stock of 3 shows two.
		if (this.stock > 1) {
			int nameY = 208 - (bb[3] - bb[1] + 6);
			int[] buttonBB = spr.getFrameData(14, 0);
                        int bw = buttonBB[2] - buttonBB[0];
                        int bh = buttonBB[3] - buttonBB[1];
                        int x2 = 3 + (bw >> 1);
                        nameY -= bh >> 1;
                        for (int k = 0; k < this.stock - 1; ++k) {
				pack.drawFrame(g, 14, 0, x2, nameY, 0, 0, 0, null);
				x2 += bw + 2;
			}
		}
	}

        public final void setState(int state) {
            this.state = state;
        }

	/**
	 * With no stock left, the large deltas clamp the stock to its table cap and the level to 0.
	 */
	public final void reset() {
		this.initValues();
		if (this.stock <= 0) {
			this.addStock(10000);
			this.changeLevel(-10000);
		}
	}

	/**
	 * Starts below the playfield at y 288 with velY -5 in state 5, so the craft flies up to y 166.
	 * A cooldown of 5000 keeps the shadow shown and isReady false until it runs out.
	 */
	public final void initValues() {
		this.health = 10;
		this.maxHealth = 10;
		// Row type of GameData.tables holds column 0 as the stock cap and column 3 as the starting
		// armor.
		this.maxArmor = this.armor = GameData.tables[0 + this.type][3];
		this.coins = 3;
		this.level = GameCanvas.saveData.levels[this.type];
		this.stock = GameCanvas.saveData.counts[this.type];
		this.x = 88;
		this.y = 288;
		this.speedX = 5;
		this.speedY = 5;
		this.velX = 0;
		this.velY = -5;
		this.cooldown = 5000;
		this.setAnimState(5);
	}

	/**
	 * Costs one stock and two levels, with the level floored at 0.
	 */
	public final void downgrade() {
		this.addStock(-1);
		this.changeLevel(-2);
	}

	public final void updateBounds() {
		int w;
		int h;
		if (!this.sprite.isFinished()) {
			int[] bounds = this.sprite.getFrameData(this.sprite.state[AnimPlayer.animIdx], 0);
			w = bounds[2] - bounds[0];
			h = bounds[3] - bounds[1];
		} else {
			h = 0;
			w = 0;
		}
		// The box is centred on x, y and is 20 percent of the frame width and 80 percent of its
		// height. A 40x30 frame at (88,150) gives width 8, height 24 and [84,138,92,162].
		int width = (w << 1) / 10;
		int height = (h << 3) / 10;
		int[] r = new int[4];
		r[0] = this.x - (width >> 1);
		r[1] = this.y - (height >> 1);
		r[2] = this.x + (width >> 1);
		r[3] = this.y + (height >> 1);
		this.bounds = r;
	}

	/**
	 * No weapon during the entry flight or once dead; otherwise element 0 of Bullet.listFor(type).
	 */
	public final Bullet getWeapon() {
		if (this.animState == 5 || this.health <= 0) {
			return null;
		}
                return (Bullet) Bullet.listFor(this.type).get(0);
	}

	public final boolean isReady() {
		if (this.cooldown <= 0 && this.health >= 0) {
			return true;
		}
		return false;
	}


	public final boolean hitByShot(Bullet shot) {
		if (MathUtil.intersects(shot.getBounds(), this.getBounds())) {
			// Armor absorbs a whole hit at one point each, whatever the shot's damage; otherwise
			// health drops by the damage, giving state 3 at zero or below and state 2 above it.
			if (this.armor > 0) {
                                --this.armor;
                                this.setAnimState(1);
                            }
                        else {
				this.health -= shot.getDamage();
				if (this.health <= 0) {
					this.setAnimState(3);
				} else {
					this.setAnimState(2);
				}
			}
			shot.onHit();
			return false;
		}
		return false;
	}

	public final boolean hitByBomb(EnemyPlane bomb) {
		// A bomb still cooling down from an earlier hit is ignored.
		if (bomb.cooldown > 0) {
			return false;
		}
		if (MathUtil.intersects(bomb.getBounds(), this.getBounds())) {
			if (this.armor > 0) {
                                --this.armor;
				this.setAnimState(1);
			} else {
				// Bomb damage is taken from getPoints.
				this.health -= bomb.getPoints();
				if (this.health <= 0) {
					this.setAnimState(3);
				} else {
					this.setAnimState(2);
				}
			}
			// Starts the bomb's cooldown, so the check above skips it on the following frames.
			bomb.resetCooldown();
			return false;
		}
		return false;
	}

	public final boolean pickUp(EnemyPlane item) {
		if (MathUtil.intersects(item.getBounds(), this.getBounds())) {
			// Type 768 adds a coin and 769 raises the level by one; any other type gives nothing.
			switch (item.type) {
			case 768: {
				++this.coins;
				break;
			}
			case 769: {
				this.changeLevel(1);
			}
			}
			// Every overlapping item is set to state 3, whatever its type.
			item.setState(3);
			return false;
		}
		return false;
	}

	/**
	 * Clamps the level to 0..4 before storing it for this type and marking the save dirty.
	 */
	private void changeLevel(int delta) {
		level += delta;
		if (level < 0) {
			level = 0;
		} else if (level > 4) {
			level = 4;
		}
		GameCanvas.saveData.levels[type] = level;
		GameCanvas.saveData.markDirty();
	}

	public final void addStock(int delta) {
		stock += delta;
		// Caps the stock at column 0 of this type's GameData.tables row, then stores it for this
		// type and marks the save dirty.
		if ((stock > GameData.tables[type][0])) {
			stock = GameData.tables[type][0];
		}
		GameCanvas.saveData.counts[type] = stock;
		GameCanvas.saveData.markDirty();
	}
}
