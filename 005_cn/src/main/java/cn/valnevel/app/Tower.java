/*
 * A static map object held in `game.sprites`, such as a building, vehicle or piece of scenery. The
 * constructor loads its images and sets its health and footprint by `type`. `left`/`top` mark the
 * bottom-centre point, matching the `BOTTOM | HCENTER` anchor used in `paint`. Each `update`
 * subtracts the damage of overlapping effects and removes those effects. Per-type thresholds on
 * health then switch the image index (`direction`), and can spawn `Missile` explosions, shake the
 * screen, award score or grant a power-up. A health of 99 marks the tower as immune: it takes no
 * damage, `collidesWithEnemy` and `containsPoint` return false, and state changes reset health to
 * 99.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tower extends GameObject {
	private int type;
	private GameCanvas game;
	private Image[] images;

	public Tower(GameCanvas game, int type, int tileX, int tileY) {
		this.game = game;
		this.type = type;
		direction = 0;
		this.game.loadImageGroup(this.type);

		switch (this.type) {
			default:
				break;
			case 1 :// 大房子
				images = this.game.roomImages;
				health = 10;
				height = 29;
				width = 60;
				break;
			case 2 :// 楼房
				images = this.game.houseImages;
				health = 15;
				height = 38;
				width = 83;
				break;
			case 3 :// 油车
				images = this.game.truckImages;
				health = 5;
				height = 38;
				width = 51;
				break;
			case 4 :// 树
				images = this.game.treeImages;
				health = 10;
				height = 16;
				width = 16;
				break;
			case 5 :// 电池
				images = this.game.oilImages;
				health = 2;
				height = 16;
				width = 16;
				break;
			case 6 :// 电池
				images = this.game.brokenOilImages;
				health = 99;
				height = 16;
				width = 16;
				break;
			case 7 :// 沙包
				images = this.game.sandImages;
				health = 5;
				height = 16;
				width = 64;
				break;
			case 8 :// 油桶
				images = this.game.bagImages;
				health = 1;
				height = 16;
				width = 16;
				break;
			case 9 :// 死树
				images = this.game.bombImages;
				health = 99;
				height = 12;
				width = 16;
				break;
			case 10 :// 死树
				images = this.game.deadTreeImages;
				health = 99;
				height = 16;
				width = 16;
				break;
			case 11 :// 石头
				images = this.game.stoneImages;
				health = 99;
				height = 16;
				width = 16;
				break;
			case 12 :// 路障
				images = this.game.barrierImages;
				health = 99;
				height = 16;
				width = 34;
				break;
			case 13 :// 飞机
				images = this.game.flyImages;
				health = 99;
				height = 61;
				width = 115;
				break;
			case 14 :// 灯塔
				images = this.game.planeImages;
				health = 99;
				height = 81;
				width = 124;
				break;

			case 15 :// 树
				images = this.game.greenTreeImages;
				health = 99;
				height = 16;
				width = 16;
				break;
				
			case 16 :// 油车
				images = this.game.carImages;
				health = 5;
				height = 38;
				width = 51;
				break;
				
			case 17 :// 路障
				images = this.game.fenceImages;
				health = 99;
				height = 16;
				width = 88;
				break;
				
			case 50 : // 机场
				images = this.game.airportImages;
				health = 99;
				break;
			case 51 : // 陆军
				images = this.game.landImages;
				health = 99;
				break;
			case 52 : // 海军
				images = this.game.shipImages;
				health = 99;
				break;
			case 53 : // 空军
				images = this.game.cloudImages;
				health = 99;
				break;
			case 54 : // 空军
				images = this.game.cloudImages2;
				health = 99;
				break;
		}

		// Turns the tile position into the bottom-centre anchor using the first image's size.
		// Example: a 60×29 image at (10, 20) gives `left = 40` and `top = 49`.
		left = tileX + images[0].getWidth()/2;
		top = tileY + images[0].getHeight();
	}

	public void paint(Graphics g) {
		// Vertical culling only: the tower is drawn only while its bottom edge is at or below the
		// view top and its image top is no lower than 320 in view coordinates.
		if (top - game.world.viewY >= 0
				&& top - game.world.viewY - images[0].getHeight() <= 320) {
			g.drawImage(images[direction], left - game.world.viewX, top
					- game.world.viewY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public void update() {
		Enemy enemy;
		// Lets the one-time spawns below fire only on the tick the image index changes.
		int oldDirection = direction;
		for (int i = 0; i < game.effects.size(); i++) {
			enemy = (Enemy) game.effects.elementAt(i);
			// Type-9 effects pass through towers.
			if (enemy.type != 9 && collidesWithEnemy(enemy)) {
				if (health != 99) {
					health -= enemy.damage;
				}
				enemy.die();
			}
		}
		switch (type) {
			default :
				break;
			case 1 :// 大房子
				// Type 1 at health 0 or below switches to image 2, becomes immune, and spawns a
				// kind-2 `Missile` plus an 8-tick shake. At health 1..5 it switches to image 1 and
				// spawns a kind-0 `Missile` once. A single hit from 10 to 0 jumps straight to
				// image 2.
				if (health <= 0) {
					direction = 2;
					health = 99;
					if (oldDirection != direction) {
						game.bullets.addElement(new Missile(game, 2, left, top, 0));
						game.shakeTimer = 8;
					}
				} else
					if (health <= 5) {
						direction = 1;
						if (oldDirection != direction) {
							game.bullets.addElement(new Missile(game, 0, left, top, 0));
						}
					}
				break;

			case 2 :// 楼房
				// Same scheme as type 1, but the damaged threshold is 10.
				if (health <= 0) {
					direction = 2;
					health = 99;
					if (oldDirection != direction) {
						game.bullets.addElement(new Missile(game, 2, left, top, 0));
						game.shakeTimer = 8;
					}
				} else
					if (health <= 10) {
						direction = 1;
						if (oldDirection != direction) {
							game.bullets.addElement(new Missile(game, 0, left, top, 0));
						}
					}
				break;

			case 3 :// 油车
				// Wrecking spawns a kind-4 `Missile`. The damaged image spawns nothing.
				if (health <= 0) {
					direction = 2;
					health = 99;
					if (oldDirection != direction) {
						game.bullets.addElement(new Missile(game, 4, left, top, 0));
					}
				} else
					if (health <= 3) {
						direction = 1;
					}
				break;
			case 4 :// 树
				// Removed outright, which also adds score.
				if (health <= 0) {
					game.bullets.addElement(new Missile(game, 2, left, top, 0));
					destroy();
				} else
					if (health <= 5) {
						direction = 1;
					}
				break;
			case 5 :// 电池
				if (health <= 0) {
					game.bullets.addElement(new Missile(game, 4, left, top, 0));
					destroy();
				} else
					if (health <= 1) {
						direction = 1;
					}
				break;
			case 6 :// 电池

				break;
			case 7 :// 沙包
				// Switches image and becomes immune without any spawn.
				if (health <= 0) {
					direction = 1;
					health = 99;
				}
				break;
			case 8 :// 油桶
				// Removed, then the player receives `applyPowerUp()`.
				if (health <= 0) {
					destroy();
					game.player.applyPowerUp();
				}
				break;
			case 16 : // 油车
				if (health <= 0) {
					direction = 2;
					health = 99;
					if (oldDirection != direction) {
						game.bullets.addElement(new Missile(game, 4, left, top, 0));
					}
				} else
					if (health <= 4) {
						direction = 1;
					}
				break;
		}
	}

	/**
	 * Movement blocking. The sprite box is taken with `spriteX` as its left edge and `spriteY` as
	 * its bottom edge. Health is ignored here, so immune towers still block, but types 50 and
	 * above never do.
	 */
	public boolean collidesWith(int spriteX, int spriteY, int spriteWidth,
			int spriteHeight) {
		if (type >= 50) {
			return false;
		}
		if (spriteX + spriteWidth > left - width / 2
				&& spriteX < left + width / 2
				&& spriteY > top - height && spriteY - spriteHeight < top) {
			return true;
		}
		return false;
	}

	private void destroy() {
		game.sprites.removeElement(this);
		// Each removal adds 20 to score.
		game.score += 20;
	}

	/**
	 * Compares the effect's centred box against a footprint spanning `left ± width/2` horizontally
	 * and `top - height` to `top` vertically.
	 */
	private boolean collidesWithEnemy(Enemy enemy) {
		return health != 99
				&& enemy.x + enemy.hitWidth / 2 > left - width / 2
				&& enemy.x - enemy.hitWidth / 2 < left + width / 2
				&& enemy.y + enemy.hitHeight / 2 > top - height
				&& enemy.y - enemy.hitHeight / 2 < top;
	}

	/**
	 * The point is widened into a 32×32 square. Example: a 16-wide tower at `left = 100` spans
	 * 92..108, and `posX = 80` matches because 96 > 92 and 64 < 108.
	 */
	public boolean containsPoint(int posX, int posY) {
		if (health == 99) {
			return false;
		}
		int len = 16;
		if (posX + len > left - width / 2 && posX - len < left + width / 2
				&& posY + len > top - height && posY - len < top) {
			return true;
		}
		return false;
	}

	/**
	 * Repeats the image loading the constructor already performed.
	 */
	public void init() {
		game.loadImageGroup(type);
	}
}
