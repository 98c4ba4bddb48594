/*
 * A short-lived projectile or effect that lives in `game.effects`. The constructor sets its
 * damage, lifetime, hit box and sprite from `type`. `update` counts the lifetime down, moves it
 * along one of eight directions and advances its animation. When the lifetime runs out, `die()`
 * removes it and, for some types, adds a `Missile` to `game.bullets`. Type 10 works differently:
 * it steers toward the player's `left`/`top` at 4 px per tick and cancels out overlapping team-0
 * effects. Positions are world coordinates, and `paint` subtracts the view offset to get screen
 * coordinates.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import sprite.Sprite;

public final class Enemy {
	private GameCanvas game;
	private Sprite sprite;
	public int type;
	public int team;
	public int x;
	public int y;
	public int damage;

	/**
	 * Pixels moved per tick on each axis. Diagonal directions change both `x` and `y` by `STEP`.
	 * Only type 11 lowers it, to 8.
	 */
	private int STEP = 16;
	/**
	 * Ticks left. Each `update` call decrements it, and the first call that finds it at zero calls
	 * `die()`. With `ttl = 6`, the effect makes 6 moves and is removed on the 7th call.
	 */
	private int ttl;
	/**
	 * Direction codes: 0 = y−, 1 = y+, 2 = x−, 3 = x+, 4 = both −, 5 = x− y+, 6 = x+ y−, 7 = both
	 * +.
	 */
	private int direction;
	/**
	 * Hit box size read by `collidesWithEffect` here and by `Tower.collidesWithEnemy`. A zero size
	 * shrinks the box to the point itself.
	 */
	protected int hitWidth;
	protected int hitHeight;

	/**
	 * `tileX`/`tileY` are stored unchanged as `x`/`y`. A type with no case keeps `ttl` at zero, so
	 * its first `update` removes it.
	 */
	public Enemy(GameCanvas game, int type, int team, int tileX, int tileY,
			int direction) {
		this.game = game;
		this.type = type;
		this.team = team;
		x = tileX;
		y = tileY;
		this.direction = direction;
		switch (this.type) {
			default :
				break;

			case 0 : // 士兵子弹
				damage = 1;
				ttl = 6;
				hitWidth = 7;
				hitHeight = 7;
				sprite = game.normalBullet;
				break;
			case 13 : // 士兵子弹
				damage = 1;
				ttl = 6;
				hitWidth = 7;
				hitHeight = 7;
				sprite = game.normalBulletRight;
				break;
			case 1 : // 主子弹
				damage = 2;
				ttl = 4;
				hitWidth = 7;
				hitHeight = 7;
				sprite = game.normalBullet;
				break;
			case 14 : // 主子弹
				damage = 2;
				ttl = 4;
				hitWidth = 7;
				hitHeight = 7;
				sprite = game.normalBulletRight;
				break;
			case 2 : // 轰炸机
				damage = 3;
				ttl = 6;
				hitWidth = 4;
				hitHeight = 4;
				sprite = game.migBullet;
				break;
			case 15 : // 轰炸机
				damage = 3;
				ttl = 6;
				hitWidth = 4;
				hitHeight = 4;
				sprite = game.migBulletRight;
				break;
			case 3 : // 巡航导弹
				damage = 3;
				ttl = 8;
				hitWidth = 6;
				hitHeight = 6;
				sprite = game.missileBullet;
				break;
			case 16 : // 巡航导弹
				damage = 3;
				ttl = 8;
				hitWidth = 6;
				hitHeight = 6;
				sprite = game.missileBulletRight;
				break;
			case 10 : // 巡航导弹
				damage = 1;
				ttl = 10;
				hitWidth = 6;
				hitHeight = 6;
				sprite = game.missile1Bullet;
				break;
			case 4 : // 炸弹
				damage = 0;
				ttl = 5;
				hitWidth = 4;
				hitHeight = 4;
				sprite = game.bombBullet;
				break;
			case 5 : // 大炮
				damage = 5;
				ttl = 6;
				hitWidth = 12;
				hitHeight = 12;
				sprite = game.artilleryBullet;
				break;
			case 6 : // 大炮
				damage = 0;
				ttl = 5;
				hitWidth = 10;
				hitHeight = 10;
				sprite = game.artilleryBullet2;
				break;
			case 7 : // 火箭筒
				damage = 5;
				ttl = 3;
				hitWidth = 0;
				hitHeight = 0;
				sprite = game.fireBullet;
				break;
			case 8 : // 大炮
				damage = 6;
				ttl = 6;
				hitWidth = 10;
				hitHeight = 10;
				sprite = game.bigBullet;
				break;
			case 9 : // 大炮
				damage = 0;
				ttl = 10;
				hitWidth = 0;
				hitHeight = 0;
				sprite = game.bigMissileBullet;
				break;
			case 11 : // 炸弹
				damage = 1;
				// Half the usual step but a 20-tick lifetime: it covers 160 px on an axis, against
				// 6 × 16 = 96 for type 0.
				STEP = 8;
				ttl = 20;
				hitWidth = 7;
				hitHeight = 7;
				sprite = game.normalBullet;
				break;
			case 12 : // 闪电
				damage = 1;
				ttl = 10;
				hitWidth = 4;
				hitHeight = 32;
				sprite = game.rayBullet;
				break;
		}
	}

	/**
	 * Types with a single animation draw animation 0, types 4 and 11 map their directions onto
	 * fewer animations, and every other type draws the animation indexed by `direction`.
	 */
	public void paint(Graphics g) {
		int tmpx = x - game.world.viewX;
		int tmpy = y - game.world.viewY;

		switch (type) {
			default :

				break;
			case 4 :// 炸弹
				// All four diagonal directions share animation 2. Straight directions fall through
				// to the direction-indexed draw below.
				if (direction >= 4) {
					sprite.draw(2, g, tmpx, tmpy);
					return;
				}
				break;
			case 0 : // 士兵子弹
			case 1 : // 主子弹
			case 8 : // 大炮
			case 12 : // 闪电
			case 13 : // 士兵子弹
			case 14 : // 主子弹
			case 6 : // 大炮
				sprite.draw(0, g, tmpx, tmpy);
				return;
			case 11 : // 炸弹 只有右两个方向动画
				if (direction == 5) {
					sprite.draw(1, g, tmpx, tmpy);
				} else {
					sprite.draw(2, g, tmpx, tmpy);
				}
				return;
		}

		sprite.draw(direction, g, tmpx, tmpy);

	}

	/**
	 * One tick of movement and animation. Type 10 returns early and skips the generic move below.
	 */
	public void update() {
		if (ttl > 0) {
			ttl--;

			if (type == 10) {
				// Scans every effect. Any overlapping team-0 effect is removed together with this
				// one.
				for (int i = 0; i < game.effects.size(); i++) {
					// 友子弹
					Enemy friend = (Enemy) game.effects.elementAt(i);
					if (friend.team == 0 && collidesWithEffect(friend)) {
						friend.die();
						this.die();
					}
				}

				// home in on the player
				int subX = this.x - game.player.left;
				int subY = this.y - game.player.top;
				if (Math.abs(subX) <= 5) {
					if (subY < 0)
						direction = 1;
					else
						direction = 0;
				} else if (Math.abs(subY) <= 5) {
					if (subX < 0) {
						direction = 3;
					} else {
						direction = 2;
					}
				} else if (subX < 0) {
					if (subY < 0)
						direction = 7;
					else
						direction = 6;
				} else {
					if (subY < 0)
						direction = 5;
					else
						direction = 4;
				}
				// Homing always moves 4 px per axis, whatever `STEP` is.
				switch (direction) {
					case 0 :
						y -= 4;
						break;
					case 1 :
						y += 4;
						break;
					case 2 :
						x -= 4;
						break;
					case 3 :
						x += 4;
						break;
					case 4 :
						x -= 4;
						y -= 4;
						break;
					case 5 :
						x -= 4;
						y += 4;
						break;
					case 6 :
						x += 4;
						y -= 4;
						break;
					case 7 :
						x += 4;
						y += 4;
						break;
				}
				sprite.update(direction, -1);
				return;
			}

			switch (type) {
				default :

					break;
				case 7 :// 火箭筒
					// The hit box starts at 0×0. It grows to 32×9 (horizontal) or 9×32 (vertical)
					// only once the animation has passed frame 0.
					if (sprite.getAnimation(direction).frameIndex > 0) {
						if (direction == 2 || direction == 3) {
							hitWidth = 32;
							hitHeight = 9;
						} else {
							hitWidth = 9;
							hitHeight = 32;
						}
					}
					break;

			}

			switch (direction) {
				case 0 :
					y -= STEP;
					break;
				case 1 :
					y += STEP;
					break;
				case 2 :
					x -= STEP;
					break;
				case 3 :
					x += STEP;
					break;
				case 4 :
					x -= STEP;
					y -= STEP;
					break;
				case 5 :
					x -= STEP;
					y += STEP;
					break;
				case 6 :
					x += STEP;
					y -= STEP;
					break;
				case 7 :
					x += STEP;
					y += STEP;
					break;
			}
			// Picks the same animation index that `paint` draws for each type.
			switch (type) {
				default :

					break;
				case 0 : // 士兵子弹
				case 8 : // 大炮
				case 1 : // 主子弹
				case 13 : // 士兵子弹
				case 14 : // 主子弹
					sprite.update(0, -1);
					break;
				case 6 :// 大炮
				case 12 : // 闪电
					sprite.update(0, 1);
					break;
				case 2 : // 轰炸机
				case 15 : // 轰炸机
				case 5 : // 大炮
				case 16 : // 巡航导弹
				case 3 : // 巡航导弹
					sprite.update(direction, -1);
					break;
				case 11 : // 炸弹
					if (direction == 5) {
						sprite.update(1, -1);
					} else {
						sprite.update(2, -1);
					}
					break;
				case 4 : // 炸弹
					if (direction >= 4) {
						sprite.update(2, 1);
					} else
						sprite.update(direction, 1);
					break;

				case 7 : // 火箭筒
				// 必须到 最后一个动作
				case 9 : // 巡航导弹
					sprite.update(direction, 1);
					break;
			}

		} else {
			// Lifetime exhausted.
			die();
		}
	}

	/**
	 * Types 3, 16, 4 and 9 leave a kind-2 `Missile` on their own team at their last position. Type
	 * 6 leaves a kind-3 `Missile` on team 1.
	 */
	public void die() {
		if (type == 3 || type == 16 || type == 4 || type == 9) {
			// 巡航导弹 炸弹
			game.bullets.addElement(new Missile(game, 2, x, y, team));
		} else if (type == 6) {
			// 打靶大炮
			game.bullets
					.addElement(new Missile(game, 3, x, y, 1));
		}
		game.effects.removeElement(this);
	}

	/**
	 * Just a simple quick and dirty collision checker using box collision.
	 */
	private boolean collidesWithEffect(Enemy c) {
		// Horizontally both boxes are centred on `x`. Vertically the other box is centred on
		// `c.y`, but this one spans `y - hitHeight` up to `y`. Example: `y = 50` and `hitHeight =
		// 6` give the range 44..50.
		return c.x + c.hitWidth / 2 > x - hitWidth / 2
				&& c.x - c.hitWidth / 2 < x + hitWidth / 2
				&& c.y + c.hitHeight / 2 > y - hitHeight
				&& c.y - c.hitHeight / 2 < y;
	}
}
