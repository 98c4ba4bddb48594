/*
 * Runs one enemy unit: the constructor picks stats and a sprite by type, update advances a
 * per-tick state machine, and paint draws the current animation. Unless the unit is dying, each
 * update chooses facing and state from the player's distance, resizes the hitbox, applies hits
 * from game.effects and contact with the player, and then acts on the state: idle, move, fire
 * projectiles into game.effects, or die with explosions in game.bullets. Position is stored with
 * left as the horizontal centre and top as the bottom edge, so every box spans left ± width/2 and
 * top - height to top. The inherited speed field holds the animation index passed to the sprite,
 * while speed2 is the actual movement step.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import sprite.Sprite;

public final class Monster extends GameObject
{
	// Type constants
	private static final int NORMAL_SOLDIER = 1;
	private static final int FIRE_SOLDIER = 2;
	private static final int MISSILE_SOLDIER = 3;
	private static final int TRIPLE_CANNON = 4;
	private static final int HELICOPTER = 5;
	private static final int ARTILLERY_CANNON = 6;
	private static final int LIGHT_TANK = 7;
	private static final int JEEP = 8;
	private static final int MOTO = 9;
	private static final int HEAVY_TANK = 10;
	private static final int MISSILE_TANK = 11;
	private static final int SMALL_FIGHTER = 13;
	private static final int LARGE_FIGHTER = 14;
	private static final int MIG_BOMBER = 15;

	// State: 0=idle, 1=moving, 2=attacking, 3=dying
	private int state;
	/**
	 * Taken from a GameCanvas field chosen by type rather than created here.
	 */
	private Sprite sprite;
	private GameCanvas game;
	private int type;
	// Ticks left until the next shot while attacking
	private int cooldown = 0;
	/**
	 * Detection range in 16-pixel units: the player must be within reach << 4 pixels on both axes,
	 * so reach 6 gives 96 pixels.
	 */
	private int reach;

	// Patrol system
	private int patrolTick = 0;
	private int patrolUnit;     // randomized dwell time per phase
	private int primaryDir;     // initial random direction (0-3)
	private int secondaryDir;   // opposite of primaryDir

	// Ticks until the next move/attack decision
	private int thinkTick = 0;
	// Direction re-lock for ground enemies (face player every N ticks)
	private int turnCounter = 0;
	// Ticks into the death explosion
	private int attackTick = 0;
	// Movement speed in pixels per tick (0 = stationary)
	private int speed2;
	// Runtime sprite direction (0-3)
	private int facing;

	/**
	 * Sets state 0 and animation 0, places the unit at (x, y) as its bottom-centre, builds a
	 * random patrol, then fixes health, hitbox, step and reach from the type table below.
	 */
	public Monster(GameCanvas gameCanvas, int type, int x, int y)
	{
		this.game = gameCanvas;
		// The incoming type is offset by 60, so 61 becomes NORMAL_SOLDIER (1), and every later
		// check uses the reduced value.
		type -= 60;
		this.type = type;
		state = 0;
		speed = 0;
		left = x;
		top = y;

		// Generate random back-and-forth patrol pattern
		primaryDir = game.randomInt(4);
		patrolUnit = game.randomInt(3) + 2; // dwell 2-4 phase units
		switch (primaryDir)
		{
			case 0: secondaryDir = 1; break; // up → down
			case 1: secondaryDir = 0; break; // down → up
			case 2: secondaryDir = 3; break; // left → right
			case 3: secondaryDir = 2; break; // right → left
		}

		game.loadEnemyDataGroup(type); // load the sprite resources for this type

		switch (type)
		{
			case 1: // NORMAL_SOLDIER
				sprite = game.normalEnemyData;
				health = 2;
				width = 18;
				height = 25;
				speed2 = 4;
				reach = 6;
				break;

			case 2: // FIRE_SOLDIER
				sprite = game.fireEnemyData;
				health = 2;
				width = 14;
				height = 25;
				speed2 = 1;
				reach = 6;
				break;

			case 3: // MISSILE_SOLDIER
				sprite = game.missileEnemyData;
				health = 1;
				width = 14;
				height = 25;
				speed2 = 1;
				reach = 8;
				break;

			case 4: // TRIPLE_CANNON
				sprite = game.artillery1EnemyData;
				health = 5;
				width = 48;
				height = 34;
				speed2 = 0;
				reach = 8;
				break;

			case 5: // HELICOPTER
				sprite = game.flyEnemyData;
				health = 1;
				width = 21;
				height = 26;
				speed2 = 4;
				reach = 6;
				break;

			case 6: // ARTILLERY_CANNON
				sprite = game.artilleryEnemyData;
				health = 2;
				width = 24;
				height = 30;
				speed2 = 0;
				reach = 6;
				break;

			case 7: // LIGHT_TANK
				sprite = game.tank1EnemyData;
				health = 5;
				width = 43;
				height = 42;
				speed2 = 2;
				reach = 10;
				break;

			case 8: // JEEP
				sprite = game.jeepEnemyData;
				health = 3;
				width = 26;
				height = 35;
				speed2 = 3;
				reach = 8;
				break;

			case 9: // MOTO
				sprite = game.motoEnemyData;
				health = 1;
				width = 36;
				height = 38;
				speed2 = 3;
				reach = 6;
				break;

			case 10: // HEAVY_TANK
				sprite = game.tank2EnemyData;
				health = 10;
				width = 43;
				height = 42;
				speed2 = 1;
				reach = 6;
				break;

			case 11: // MISSILE_TANK
				sprite = game.missilesEnemyData;
				health = 3;
				width = 31;
				height = 20;
				speed2 = 0;
				reach = 10;
				break;

			case 13: // SMALL_FIGHTER
				sprite = game.plane1EnemyData;
				health = 2;
				width = 64;
				height = 47;
				speed2 = 4;
				reach = 10;
				break;

			case 14: // LARGE_FIGHTER
				sprite = game.plane2EnemyData;
				health = 4;
				width = 89;
				height = 65;
				speed2 = 4;
				reach = 10;
				break;

			case 15: // MIG_BOMBER
				sprite = game.migEnemyData;
				health = 5;
				width = 39;
				height = 25;
				speed2 = 0;
				reach = 10;
				break;
		}
	}

	/**
	 * Culls by vertical screen position only: the unit is drawn while its bottom edge lies between
	 * 0 and 384 pixels below viewY, and the horizontal position is not tested.
	 */
	public final void paint(Graphics g)
	{
		// Only draw when within the visible area
		if (top - game.world.viewY >= 0 && top - game.world.viewY - 64 <= 320)
		{
			(sprite).draw(speed, g, left - game.world.viewX, top - game.world.viewY);
		}
	}

	/**
	 * Called once per game tick. The order matters: targeting and damage run first, so a unit
	 * killed this tick already takes the dying branch below in the same call.
	 */
	public final void update()
	{
		if (state != 3)
		{
			int dx = left - game.player.left;
			int dy = top - game.player.top;

			// Square range test on both axes; for example, a JEEP with reach 8 reacts while |dx|
			// and |dy| are both at most 128 pixels.
			if (Math.abs(dx) <= reach << 4 && Math.abs(dy) <= reach << 4)
			{
				// Fighters always face down; other enemies turn toward the player every few ticks
				if (type == SMALL_FIGHTER || type == LARGE_FIGHTER)
				{
					facing = 1;
				}
				else if (turnCounter == 4)
				{
					// turnCounter runs 0 to 4, so turning happens on every fifth in-range tick,
					// toward the player along the axis with the larger distance, with a tie facing
					// vertically. For example, dx = 40 and dy = -10 give facing 2 (left), since
					// the monster is to the right of the player.
					if (Math.abs(dy) < Math.abs(dx))
					{
						if (dx > 0) facing = 2;
						else facing = 3;
					}
					else
					{
						if (dy > 0) facing = 0;
						else facing = 1;
					}
					turnCounter = 0;
				}
				else
				{
					turnCounter++;
				}

				// Periodically choose moving or attacking; stationary enemies always attack
				if (thinkTick == 9)
				{
					// A decision comes on every tenth in-range tick (thinkTick 0 to 9). Resetting
					// cooldown to 0 lets the attack case below fire in this same call.
					if (speed2 == 0 || game.randomInt(2) == 0)
					{
						cooldown = 0;
						state = 2;
					}
					else state = 1;
					thinkTick = 0;
				}
				else
				{
					thinkTick++;
				}
			}
			else
			{
				// Player out of range: passive behaviour
				if (speed2 == 0)
				{
					state = 0;
				}
				else if (type == SMALL_FIGHTER || type == LARGE_FIGHTER)
				{
					// Fighters keep flying downward (facing 1) even when the player is out of
					// range.
					facing = 1;
					state = 1;
				}
				else
				{
					// Ground mobiles: wait, then patrol back and forth around the spawn point
					if (patrolTick < patrolUnit << 1)
					{
						// With patrolUnit 3: ticks 0-5 idle, 6-8 walk primaryDir, 9-14 walk
						// secondaryDir, 15-17 walk primaryDir again, and tick 18 idles and
						// restarts. An unblocked unit therefore walks out and back and ends where
						// it started; patrolTick keeps its value while the player is in range.
						state = 0;
						patrolTick++;
					}
					else if (patrolTick < patrolUnit * 3)
					{
						state = 1;
						facing = primaryDir;
						patrolTick++;
					}
					else if (patrolTick < patrolUnit * 5)
					{
						state = 1;
						facing = secondaryDir;
						patrolTick++;
					}
					else if (patrolTick < patrolUnit * 6)
					{
						state = 1;
						facing = primaryDir;
						patrolTick++;
					}
					else
					{
						state = 0;
						patrolTick = 0;
					}
				}
			}

			// Dynamic bounding box adjustment based on facing direction
			switch (type)
			{
				// Horizontal facings (2, 3) use a sideways box; for example, a tank goes from
				// 43x42 to 52x30. Types without a case keep their constructor size.
				case LIGHT_TANK:
				case HEAVY_TANK:
					if (facing == 2 || facing == 3)
					{
						width = 52;
						height = 30;
					}
					else
					{
						width = 43;
						height = 42;
					}
					break;
				case JEEP:
					if (facing == 2 || facing == 3)
					{
						width = 51;
						height = 26;
					}
					else
					{
						width = 26;
						height = 35;
					}
					break;
				case MOTO:
					if (facing == 2 || facing == 3)
					{
						width = 49;
						height = 30;
					}
					else
					{
						width = 36;
						height = 38;
					}
					break;
				case SMALL_FIGHTER:
					if (facing == 2 || facing == 3)
					{
						width = 47;
						height = 64;
					}
					else
					{
						width = 64;
						height = 47;
					}
					break;
				case LARGE_FIGHTER:
					if (facing == 2 || facing == 3)
					{
						width = 65;
						height = 89;
					}
					else
					{
						width = 89;
						height = 65;
					}
					break;
				case ARTILLERY_CANNON:
					if (facing == 2 || facing == 3)
					{
						width = 38;
						height = 30;
					}
					else
					{
						width = 24;
						height = 30;
					}
					break;
			}

			// Collision check against player projectiles
			int i = 0;
			// Each shot's box is centred on shot.x, shot.y with hitWidth and hitHeight; type 9
			// shots and team 1 shots are skipped. Damage can drive health below zero, which still
			// counts as dead below.
			while (i < game.effects.size())
			{
				Enemy shot = (Enemy)game.effects.elementAt(i);
				if (shot.type != 9 && shot.team != 1 && shot.x + shot.hitWidth / 2 > left - width / 2 && shot.x - shot.hitWidth / 2 < left + width / 2 && shot.y + shot.hitHeight / 2 > top - height && shot.y - shot.hitHeight / 2 < top)
				{
					health -= shot.damage;
					shot.die();
				}
				i++;
			}

			// Melee collision with player
			switch (type)
			{
				// Infantry, cannons and the MIG die on contact and give the player one takeHit,
				// but only while player.direction is below 4.
				case NORMAL_SOLDIER:
				case FIRE_SOLDIER:
				case MISSILE_SOLDIER:
				case TRIPLE_CANNON:
				case ARTILLERY_CANNON:
				case MIG_BOMBER:
					// player.left is a centre, so subtracting half the width gives the left edge
					// that collidesWith expects; player.top is passed as the bottom edge.
					if (game.player.direction < 4 && collidesWith(game.player.left - game.player.width / 2, game.player.top, game.player.width, game.player.height))
					{
						health = 0;
						game.player.takeHit();
					}
					break;

				// Vehicles survive contact and kill the player outright unless invulnerableTicks
				// is above zero.
				case LIGHT_TANK:
				case HEAVY_TANK:
				case JEEP:
				case MOTO:
					if (collidesWith(game.player.left - game.player.width / 2, game.player.top, game.player.width, game.player.height) && game.player.invulnerableTicks <= 0)
					{
						game.player.health = 0;
					}
					break;

				// Aircraft die on contact while player.direction is below 4, and they also kill
				// the player unless the player is invulnerable.
				case HELICOPTER:
				case SMALL_FIGHTER:
				case LARGE_FIGHTER:
					if (game.player.direction < 4 && collidesWith(game.player.left - game.player.width / 2, game.player.top, game.player.width, game.player.height))
					{
						health = 0;
						if (game.player.invulnerableTicks <= 0)
						{
							game.player.health = 0;
						}
					}
					break;
			}

			if (health <= 0)
			{
				state = 3;
			}
		}

		stateSwitch:
		switch (state)
		{
			case 0: // Idle
				switch (type)
				{
					// Soldiers have four animations per facing, at offsets 0-3 for idle, move,
					// attack and die, so facing 2 idles on 8, moves on 9, attacks on 10 and dies
					// on 11.
					case NORMAL_SOLDIER:
					case FIRE_SOLDIER:
					case MISSILE_SOLDIER:
						speed = facing << 2;
						break;

					case TRIPLE_CANNON:
					case ARTILLERY_CANNON:
					case MISSILE_TANK:
					case MIG_BOMBER:
						speed = 0;
						break;

					// Vehicles and aircraft use one animation per facing in the idle, moving and
					// attacking states.
					case HELICOPTER:
					case LIGHT_TANK:
					case JEEP:
					case MOTO:
					case HEAVY_TANK:
					case SMALL_FIGHTER:
					case LARGE_FIGHTER:
						speed = facing;
						break;
				}
				break;

			// Only types with a nonzero speed2 get here, because update sets state 1 only for
			// them, so the inner switch needs no case for the stationary types.
			case 1: // Moving
				switch (type)
				{
					case NORMAL_SOLDIER:
					case FIRE_SOLDIER:
					case MISSILE_SOLDIER:
						speed = (facing << 2) + 1;
						break;

					case HELICOPTER:
					case LIGHT_TANK:
					case JEEP:
					case MOTO:
					case HEAVY_TANK:
					case SMALL_FIGHTER:
					case LARGE_FIGHTER:
						speed = facing;
						break;
				}

				if (type == HELICOPTER)
				{
					// Helicopters fly over obstacles and blocked terrain, moving speed2 pixels per
					// tick.
					switch (facing)
					{
						case 0:
							top -= speed2;
							break;
						case 1:
							top += speed2;
							break;
						case 2:
							left -= speed2;
							break;
						case 3:
							left += speed2;
							break;
					}
				}
				else
				{
					switch (facing)
					{
						case 0:
							// Block ground movement when an obstacle or blocked terrain is ahead
							if (!game.collidesWithObstacle(left - width / 2, top - speed2, width, height) && !game.world.isBlocked(left, top - speed2))
							{
								top -= speed2;
							}
							break;
						case 1:
							if (!game.collidesWithObstacle(left - width / 2, top + speed2, width, height))
							{
								top += speed2;
							}
							break;
						case 2:
							if (!game.collidesWithObstacle(left - width / 2, top - speed2, width, height) && !game.world.isBlocked(left - speed2, top))
							{
								left -= speed2;
							}
							break;
						case 3:
							if (!game.collidesWithObstacle(left - width / 2, top - speed2, width, height) && !game.world.isBlocked(left + speed2, top))
							{
								left += speed2;
							}
							break;
					}
				}
				break;

			case 2: // Attacking
			{
				int effOffsetX = 0;
				int effOffsetY = 0;
				int effType = 0;

				// The missile tank ignores cooldown: it plays animation 1 to its end, fires one
				// type 9 shot from 24 pixels above its bottom edge, then goes idle. The early
				// return skips the sprite.update at the end of the method.
				if (type == MISSILE_TANK)
				{
					// Plays the launch animation, then fires a missile
					speed = 1;
					sprite.update(speed, 1);
					if ((sprite).isFinished(speed))
					{
						game.effects.addElement(new Enemy(game, 9, 1, left, top - 24, facing));
						state = 0;
					}
					return;
				}

				// Pick the attack frame
				switch (type)
				{
					case NORMAL_SOLDIER:
					case FIRE_SOLDIER:
					case MISSILE_SOLDIER:
						speed = (facing << 2) + 2;
						break;
					case TRIPLE_CANNON:
					case ARTILLERY_CANNON:
						speed = 1;
						break;
					case HELICOPTER:
					case LIGHT_TANK:
					case JEEP:
					case MOTO:
					case HEAVY_TANK:
					case SMALL_FIGHTER:
					case LARGE_FIGHTER:
						speed = facing;
						break;
					case MIG_BOMBER:
						speed = 0;
						break;
				}

				// A shot fires when cooldown is 0, and cooldown then reloads to 9, so a unit fires
				// every tenth attacking tick; helicopters reload to 4 and fire every fifth. Each
				// case below sets the muzzle point from the bottom-centre position and facing.
				if (cooldown > 0)
				{
					cooldown--;
				}
				else
				{
					// Reset fire rate
					cooldown = 9;

					// Helicopters fire more often
					if (type == HELICOPTER)
					{
						cooldown = 4;
					}

					switch (type)
					{
						case NORMAL_SOLDIER:
							effType = 0;
							switch (facing)
							{
								// Muzzle offsets: facing up starts 25 pixels above the bottom
								// edge, and sideways shots start 11 pixels out and 12 up.
								case 0: effOffsetX = left; effOffsetY = top - 25; break;
								case 1: effOffsetX = left; effOffsetY = top - 5; break;
								case 2: effOffsetX = left - 11; effOffsetY = top - 12; break;
								case 3: effOffsetX = left + 11; effOffsetY = top - 12; break;
							}
							break;

						case FIRE_SOLDIER:
							effType = 7;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 25; break;
								case 1: effOffsetX = left; effOffsetY = top - 5; break;
								case 2: effOffsetX = left - 11; effOffsetY = top - 12; break;
								case 3: effOffsetX = left + 11; effOffsetY = top - 12; break;
							}
							break;

						case MISSILE_SOLDIER:
							effType = 3;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 27; break;
								case 1: effOffsetX = left; effOffsetY = top - 9; break;
								case 2: effOffsetX = left - 11; effOffsetY = top - 15; break;
								case 3: effOffsetX = left + 11; effOffsetY = top - 15; break;
							}
							break;

						case TRIPLE_CANNON:
							effType = 6;
							// Cannons always fire downward, so facing is forced to 1 before
							// the shot is spawned.
							facing = 1;
							effOffsetX = left;
							effOffsetY = top - 15;
							break;

						case JEEP:
							effType = 2;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 45; break;
								case 1: effOffsetX = left; effOffsetY = top; break;
								case 2: effOffsetX = left - 25; effOffsetY = top - 23; break;
								case 3: effOffsetX = left + 25; effOffsetY = top - 23; break;
							}
							break;

						case MOTO:
							effType = 2;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 38; break;
								case 1: effOffsetX = left; effOffsetY = top; break;
								case 2: effOffsetX = left - 25; effOffsetY = top - 23; break;
								case 3: effOffsetX = left + 25; effOffsetY = top - 23; break;
							}
							break;

						case ARTILLERY_CANNON:
							effType = 6;
							// As with the triple cannon, facing is forced downward, so both the
							// shot and later animations use facing 1.
							facing = 1;
							effOffsetX = left;
							effOffsetY = top - 24;
							break;

						case LIGHT_TANK:
						case HEAVY_TANK:
							effType = 5;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 35; break;
								case 1: effOffsetX = left; effOffsetY = top - 8; break;
								case 2: effOffsetX = left - 22; effOffsetY = top - 23; break;
								case 3: effOffsetX = left + 22; effOffsetY = top - 23; break;
							}
							break;

						case HELICOPTER:
							effType = 0;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 27; break;
								case 1: effOffsetX = left; effOffsetY = top; break;
								case 2: effOffsetX = left - 24; effOffsetY = top - 20; break;
								case 3: effOffsetX = left + 24; effOffsetY = top - 20; break;
							}
							break;

						case SMALL_FIGHTER:
							effType = 2;
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 45; break;
								case 1: effOffsetX = left; effOffsetY = top; break;
								case 2: effOffsetX = left - 25; effOffsetY = top - 32; break;
								case 3: effOffsetX = left + 25; effOffsetY = top - 32; break;
							}
							break;

						case LARGE_FIGHTER:
							// Fires six bullets, three from each side
							switch (facing)
							{
								case 0: effOffsetX = left; effOffsetY = top - 65; break;
								case 1: effOffsetX = left; effOffsetY = top; break;
								case 2: effOffsetX = left - 32; effOffsetY = top - 44; break;
								case 3: effOffsetX = left + 32; effOffsetY = top - 44; break;
							}

							// Diagonal shot directions for the facing direction
							int dir = 0;
							int dir1 = 0;
							switch (facing)
							{
								case 0: dir = 4; dir1 = 6; break;
								case 1: dir = 5; dir1 = 7; break;
								case 2: dir = 4; dir1 = 5; break;
								case 3: dir = 6; dir1 = 7; break;
							}

							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX - 16, effOffsetY, dir));
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX - 16, effOffsetY, dir1));
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX - 16, effOffsetY, facing));
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX + 16, effOffsetY, dir));
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX + 16, effOffsetY, dir1));
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX + 16, effOffsetY, facing));
							// Leaves the whole state switch, so the single main projectile below
							// is not added; the final sprite.update still runs.
							break stateSwitch;

						case MIG_BOMBER:
							effType = 1;
							facing = 1; // Always shoot downward

							effOffsetX = left;
							effOffsetY = top - 5;

							// Two extra diagonal shots
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX, effOffsetY, 5));
							game.effects.addElement(new Enemy(game, 1, 1, effOffsetX, effOffsetY, 7));
							break;
					}

					// Spawn the main projectile
					game.effects.addElement(new Enemy(game, effType, 1, effOffsetX, effOffsetY, facing));
				}
				break;
			}

			// Every case returns, so the final sprite.update(speed, -1) is never reached while
			// dying.
			case 3: // Dying
				switch (type)
				{
					case NORMAL_SOLDIER:
					case FIRE_SOLDIER:
						// The death animation is offset 3 for the facing, and remove runs once the
						// sprite reports it finished; MISSILE_SOLDIER has no case here and takes
						// the default.
						speed = 3 + (facing << 2);
						(sprite).update(speed, 1);
						if ((sprite).isFinished(speed))
						{
							remove();
						}
						break;

					case LIGHT_TANK:
					case HEAVY_TANK:
						// No break: tanks add a screen shake on their first dying tick, then share
						// the vehicle explosion below.
						if (attackTick == 0)
						{
							game.shakeTimer = 8;
						}
					case JEEP:
					case MOTO:
					case SMALL_FIGHTER:
					case LARGE_FIGHTER:
						// Two explosions, on the first and sixth tick
						if (attackTick > 5)
						{
							remove();
						}
						else if (attackTick == 0 || attackTick == 5)
						{
							game.bullets.addElement(new Missile(game, 1, left, top, 0));
							attackTick++;
						}
						else
						{
							attackTick++;
						}
						break;

					// Each remaining type (missile soldier, both cannons, helicopter, missile
					// tank, MIG) leaves one type 0 Missile and is removed in the same tick.
					default:
						game.bullets.addElement(new Missile(game, 0, left, top, 0));
						remove();
						break;
				}
				return;
		}

		// Advances the animation chosen above for the idle, moving and attacking states; the
		// missile tank's attack and every dying path return before this line.
		sprite.update(speed, -1);
	}

	/**
	 * Removes this monster from game.sprites and adds 50 to game.score. One time in fifteen it
	 * also calls player.applyPowerUp().
	 */
	private void remove()
	{
		game.sprites.removeElement(this);
		if (game.randomInt(15) == 0)
		{
			game.player.applyPowerUp();
		}
		game.score += 50;
	}

	/**
	 * The argument box is given by its left edge and its bottom edge, while this monster's box is
	 * centred on left; all tests are strict, so touching edges do not count.
	 */
	public final boolean collidesWith(int left, int top, int width, int height)
	{
		return left + width > this.left - this.width / 2 && left < this.left + this.width / 2 && top > this.top - this.height && top - height < this.top;
	}

	/**
	 * Tests a 32x32 box centred on (x, y) against this monster's box, with strict bounds.
	 */
	public final boolean containsPoint(int x, int y)
	{
		return x + 16 > left - width / 2 && x - 16 < left + width / 2 && y + 16 > top - height && y - 16 < top;
	}

	/**
	 * Reloads the sprite resources for the stored type, which is already reduced by 60; the sprite
	 * field itself is not reassigned.
	 */
	public final void init()
	{
		game.loadEnemyDataGroup(type);
	}
}
