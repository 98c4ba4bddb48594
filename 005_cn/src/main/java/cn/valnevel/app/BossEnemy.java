/*
 * Drives one boss opponent chosen by a type number. The constructor fixes its sprite, box size,
 * start row and step. Each update first turns the boss toward the player, then advances a 100-tick
 * timer that chooses between moving, firing and a dive. It then checks hits both ways and carries
 * out the current state. Shots and missiles it spawns go into the GameCanvas effects and bullets
 * vectors, and player shots found in effects lower its health. Once health runs out, a scripted
 * explosion runs for 32 ticks, then the stage advances and destroy empties the shared vectors.
 */
package cn.valnevel.app;

import gfx.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sprite.Sprite;

/**
 * Position convention used throughout: left is the horizontal centre and top is the bottom edge,
 * so the hit box spans left ± width/2 across and top - height up to top.
 */
public final class BossEnemy extends GameObject {
    /**
     * Shared game whose player, world view, entity vectors, random source and shake timer this
     * boss both reads and writes.
     */
    private GameCanvas game;
    /**
     * Selects the constructor setup and every per-type branch; the branches here cover types 1, 3,
     * 6, 7 and 8.
     */
    private int bossType;
    /**
     * Pixels moved per tick in state 1, and also the horizontal gap to the player that must be
     * exceeded before a move is chosen.
     */
    private int moveSpeed;

    /**
     * State code: 0 idle, 1 moving, 2 firing, 3 dying, 4 dive (types 3 and 8 only); while it is 3,
     * update skips all targeting, timing and hit checks.
     */
    private int state;
    /**
     * Direction read in state 1: 0 moves up, 1 down, 2 left (left decreases), 3 right.
     */
    private int moveDirection;

    private Sprite sprite;
    private Image shadowImage;

    /**
     * World position of the type 8 dive marker, placed at timer 3 and stepped down 16 px a tick;
     * paint draws the shadow V around it.
     */
    private int effectX = 0;
    private int effectY = 0;
    /**
     * Ticks left before the next volley in state 2; set to 19 after each volley so volleys come
     * every 20 ticks, and cleared when firing is chosen so the first volley is immediate.
     */
    private int cooldown = 0;
    /**
     * Counts ticks in the dying state; explosion bursts fall on multiples of 5 up to 25 and the
     * stage ends at 31.
     */
    private int phase = 0;
    /**
     * Counts 0 to 99 and wraps; paces the move-or-fire decision every 20 ticks and the dive every
     * 100, and also indexes animationFrames and the dive script.
     */
    private int timer = 0;
    /**
     * Throttle for retargeting: type 1 checks every fifth tick, types 6 and 7 every sixth.
     */
    private int frameTick = 0;
    /**
     * Per-type pose value: for type 1 it comes from animationFrames and picks the second shot's
     * muzzle and the animation, for type 7 it is the direction given to the centre shot.
     */
    private int variant;
    /**
     * Makes the half-health missile burst fire at most once.
     */
    private boolean minionsPending = true;

    /**
     * Type 1 pose table read at timer / 10; timer stays in 0..99, so the index stays in 0..9, and
     * every entry lies in 0..4, the range the type 1 volley switch handles.
     */
    private final int[] animationFrames = {
        0, 3, 1, 3, 0, 0, 4, 2, 4, 0
    };

    /**
     * Starts the boss centred on the player's current x, firing, with health 100, then applies the
     * per-type sprite, box size, start top, step, direction and variant.
     */
    public BossEnemy(GameCanvas game, int bossType) {
        this.game = game;
        this.bossType = bossType;
        
        // 动画状态
        state = 2;
        // speed 0 selects animation 0 for the first draw.
        speed = 0;
        health = 100;

        left = this.game.player.left;
        
        switch (this.bossType) {
            case 7:
                this.moveDirection = 2;
                this.variant = 1;
                this.sprite = new Sprite("/boss/boss1.bin");
                left = this.game.player.left;
                width = 130;  // 宽度
                height = 86; // 高度
                top = 80; // 出现顶部位置
                moveSpeed = 4; // 移动速度
                break;
                
            case 1:
                this.moveDirection = 2;
                this.variant = 0;
                this.sprite = new Sprite("/boss/boss2.bin");
                left = this.game.player.left;
                width = 149;  // 宽度
                height = 75; // 高度
                top = 80; // 顶部行程
                moveSpeed = 2; // 移动速度
                break;
                
            case 3:
                this.moveDirection = 1;
                this.variant = 1;
                this.sprite = new Sprite("/boss/boss3.bin");
                left = this.game.player.left;
                width = 80;  // 宽度
                height = 60; // 高度
                top = 80; // 顶部行程
                moveSpeed = 4; // 移动速度
                break;
                
            case 6:
                this.moveDirection = 1;
                this.variant = 1;
                this.sprite = new Sprite("/boss/boss6.bin");
                left = this.game.player.left;
                width = 116;  // 宽度
                height = 80; // 高度
                top = 100; // 顶部行程
                moveSpeed = 4; // 移动速度
                break;
                
            case 8:
                // Only type 8 loads the shadow; paint draws it only when bossType is 8.
                this.shadowImage = GraphicsUtil.loadImage("/sheadow.png");
                this.moveDirection = 1;
                this.variant = 1;
                this.sprite = new Sprite("/boss/boss8.bin");
                left = this.game.player.left;
                width = 30;  // 宽度
                height = 40; // 高度
                top = 80; // 顶部行程
                moveSpeed = 4; // 移动速度
                break;
        }
    }

    @Override
    public void paint(Graphics g) {
        // World to screen conversion subtracts the view origin; each shadow copy below uses the
        // same subtraction.
        int drawX = left - game.world.viewX;
        int drawY = top - game.world.viewY;
        // speed is passed as the animation index, not as a velocity.
        sprite.draw(speed, g, drawX, drawY);
        
        // Shadows show once the type 8 dive is past its rise ticks 0 to 2: five copies in a V, the
        // centre at the marker and pairs 28 and 56 px to each side lifted 10 and 20 px.
        if (bossType == 8 && state == 4 && timer > 2) {
            g.drawImage(shadowImage, effectX - game.world.viewX, effectY - game.world.viewY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(shadowImage, effectX - 28 - game.world.viewX, effectY - 10 - game.world.viewY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(shadowImage, effectX + 28 - game.world.viewX, effectY - 10 - game.world.viewY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(shadowImage, effectX - 56 - game.world.viewX, effectY - 20 - game.world.viewY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(shadowImage, effectX + 56 - game.world.viewX, effectY - 20 - game.world.viewY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    @Override
    public void update() {
        // Targeting, the timer, hit checks and the half-health burst all pause once dying, so the
        // death script runs on its own.
        if (state != 3) {
            // Positive playerRelativeX means the boss is right of the player; e.g. boss at 150 and
            // player at 100 give 50, so direction 2 moves it left toward the player.
            int playerRelativeX = left - game.player.left;
            int playerRelativeY = top - game.player.top;
            
            // 攻击方向更新相关逻辑
            switch (bossType) {
                case 1: // boss2
                    // frameTick counts 0 to 4 and resets after each check.
                    if (frameTick == 4) {
                        if (playerRelativeX > 0) {
                            moveDirection = 2;
                        } else {
                            moveDirection = 3;
                        }
                        frameTick = 0;
                    } else {
                        frameTick++;
                    }
                    // Example: timer 65 gives index 6, so variant is 4 and the volley's second
                    // shot leaves from left + 88 with direction 7.
                    variant = animationFrames[timer / 10];
                    break;
                
                case 7: // boss1
                    // Besides turning toward the player, this sets the centre shot's direction: 5
                    // when the boss is more than 40 px right of the player, 7 when more than 40 px
                    // left, else 1.
                    if (frameTick == 5) {
                        if (playerRelativeX > 0) {
                            moveDirection = 2;
                        } else {
                            moveDirection = 3;
                        }
                        if (Math.abs(playerRelativeX) > 40) {
                        	if(playerRelativeX > 0) {
                        		variant = 5;
                        	} else {
                        		variant = 7;
                        	}
                        } else {
                            variant = 1;
                        }
                        frameTick = 0;
                    } else {
                        frameTick++;
                    }
                    break;
                
                case 6: // boss6
                    if (frameTick == 5) {
                        if (Math.abs(playerRelativeX) > 30) {
                            // Type 6 uses vertical moves only while it is more than 30 px off
                            // horizontally: up (0) when the vertical gap is under 48 and top is at
                            // least 48, down (1) when the gap is over 80. Between those gaps
                            // moveDirection stays as it was.
                            if (Math.abs(playerRelativeY) < 48 && top >= 48) {
                                moveDirection = 0;
                            } else if (Math.abs(playerRelativeY) > 80) {
                                moveDirection = 1;
                            }
                        } else if (playerRelativeX > 0) {
                            moveDirection = 2;
                        } else {
                            moveDirection = 3;
                        }
                        frameTick = 0;
                    } else {
                        frameTick++;
                    }
                    break;
                
                case 8: // boss8
                    // Type 8 retargets every tick. When more than 30 px off horizontally it rises
                    // if the vertical gap is under 48 and its screen y (top - viewY) is at least
                    // 40, falls if the gap is over 80, and otherwise switches to firing. Because
                    // this runs before the state switch, that last case also replaces a dive or a
                    // move with firing.
                    if (Math.abs(playerRelativeX) > 30) {
                        if (Math.abs(playerRelativeY) < 48 && top - game.world.viewY >= 40) {
                            moveDirection = 0;
                        } else if (Math.abs(playerRelativeY) > 80) {
                            moveDirection = 1;
                        } else {
                            state = 2;
                        }
                    } else if (playerRelativeX > 0) {
                        moveDirection = 2;
                    } else {
                        moveDirection = 3;
                    }
                    break;
            }
            
            // 攻击状态切换逻辑
            timer++;
            // Wrapping keeps timer in 0..99.
            if (timer == 100) {
                timer = 0;
            }
            // timer is only 0 right after it wraps around
            if (timer == 0 && (bossType == 3 || bossType == 8)) {
                state = 4;
            } else if (timer % 20 == 0) {
                if (Math.abs(playerRelativeX) > moveSpeed && game.randomInt(2) != 0) {
                    state = 1;
                    // Type 3 ignores the player here and heads toward x 120: right when left is
                    // below 120, left otherwise.
                    if (bossType == 3) {
                        if (left < 120) {
                            moveDirection = 3;
                        } else {
                            moveDirection = 2;
                        }
                    }
                } else {
                    cooldown = 0;
                    state = 2;
                }
            }
            
            // 与玩家的碰撞检测
            if (collidesWith(game.player.left - game.player.width / 2, game.player.top, game.player.width, game.player.height) && game.player.invulnerableTicks <= 0) {
                game.player.health = 0;
            } 
            
            for (int i = 0; i < game.effects.size(); i++) {
                Enemy effectEnemy = (Enemy)game.effects.elementAt(i);
                // Each effect not on team 1 that overlaps the boss box costs health equal to its
                // damage and is told to die; the effect's box is its x and y ± half its hit size.
                if (effectEnemy.team != 1
                        && effectEnemy.x + effectEnemy.hitWidth / 2 > left - width / 2
                        && effectEnemy.x - effectEnemy.hitWidth / 2 < left + width / 2
                        && effectEnemy.y + effectEnemy.hitHeight / 2 > top - height
                        && effectEnemy.y - effectEnemy.hitHeight / 2 < top) {
                	health -= effectEnemy.damage;
                    effectEnemy.die();
                }
            }
            
            // health为0或小于0时的处理
            if (health <= 0) {
                state = 3; // 进入死亡状态
            } else if (minionsPending && health <= 50) {
            	minionsPending = false;
            	// health到50时的处理
                game.shakeTimer = 8;
                game.bullets.addElement(new Missile(game, 0, left - 64, top, 0));
                game.bullets.addElement(new Missile(game, 1, left, top, 0));
                game.bullets.addElement(new Missile(game, 0, left + 64, top, 0));
            } 
        }
        
        // 状态处理
        stateSwitch:
        switch (state) {
            // Only type 1 animates while idle, using variant as the animation.
            case 0: // idle状态
                switch (bossType) {
                    case 1: // boss2
                        speed = variant;
                        break;
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                        speed = 0;
                        break;
                }
                break;
                
            // Moves one step of moveSpeed each tick until the next decision changes state; type 6
            // leaves once its move animation finishes.
            case 1: // 移动状态
                switch (bossType) {
                    case 7: // boss1
                        speed = 0;
                        break;
                    case 1: // boss2
                        speed = variant+5;
                        break;
                    case 3: // boss3
                        speed = 0;
                        break;
                    case 6: // boss6
                        speed = 1;
                        break;
                    case 8: // boss8
                        speed = 1;
                        break;
                }
                
                switch (moveDirection) {
                    case 0: top -= moveSpeed; break;
                    case 1: top += moveSpeed; break;
                    case 2: left -= moveSpeed; break;
                    case 3: left += moveSpeed; break;
                }
                
                // Type 6 advances its sprite with argument 1 and returns early, so the closing
                // sprite.update(speed, -1) is skipped; when animation 1 reports finished it goes
                // idle with an 8-tick shake.
                if (bossType == 6) {
                    sprite.update(speed, 1);
                    if (sprite.isFinished(speed)) {
                        state = 0; // idle状态
                        game.shakeTimer = 8;
                    }
                    return;
                }
                break;
                
            case 2: // 攻击状态
                // Example: after a volley, cooldown 19 counts down over the next 19 ticks and the
                // volley repeats on the 20th.
                if (cooldown > 0) {
                    cooldown--;
                } else {
                    cooldown = 19;
                    int x = 0;
                    int y = 0;
                    int enemyType = 0;
                    int spawnDirection = 0;
                    
                    switch (bossType) {
                        case 7: // boss1
                            speed = 0;
                            // Coin flip between a fan of five and a pair. The fan is a type 0 shot
                            // from the centre aimed by variant plus four type 11 shots at ±22 and
                            // ±56 px in alternating directions 5 and 7. The pair is two type 12
                            // shots 40 px either side.
                            if (game.randomInt(2) == 0) {
                                x = left;
                                y = top + 10;
                                enemyType = 0;
                                spawnDirection = variant;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                x = left - 56;
                                y = top - 26;
                                enemyType = 11;
                                spawnDirection = 5;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                x = left - 22;
                                spawnDirection = 7;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                x = left + 22;
                                spawnDirection = 5;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                x = left + 56;
                                spawnDirection = 7;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                            } else {
                                x = left - 40;
                                y = top;
                                enemyType = 12;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, 1));
                                x = left + 40;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, 1));
                            }
                            break;
                        case 1: // boss2
                            // Type 1 fires two shots per volley: a type 10 shot 20 px below top,
                            // then a type 5 shot whose offset and direction come from variant.
                            speed = variant;
                            game.effects.addElement(new Enemy(game, 10, 1, left, top + 20, 1));
                            switch (variant) {
                                case 0:
                                    x = left + 11;
                                    y = top + 30;
                                    spawnDirection = 1;
                                    break;
                                    
                                case 1:
                                    x = left - 80;
                                    y = top - 55;
                                    spawnDirection = 2;
                                    break;
                                    
                                case 2:
                                    x = left + 108;
                                    y = top - 55;
                                    spawnDirection = 3;
                                    break;
                                    
                                case 3:
                                    x = left - 53;
                                    y = top + 18;
                                    spawnDirection = 5;
                                    break;
                                    
                                case 4:
                                    x = left + 88;
                                    y = top + 18;
                                    spawnDirection = 7;
                                    break;
                            }
                            
                            game.effects.addElement(new Enemy(game, 5, 1, x, y, spawnDirection));
                            break;
                            
                        case 3: // boss3
                            speed = 1;
                            // Either one type 12 shot 60 px above top, or six type 11 shots, three
                            // from each of left - 12 and left + 12, in directions 1, 5 and 7.
                            if (game.randomInt(2) == 0) {
                                x = left;
                                y = top - 60;
                                enemyType = 12;
                                spawnDirection = 1;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                            } else {
                                x = left - 12;
                                y = top;
                                enemyType = 11;
                                spawnDirection = 1;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 5;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 7;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                x = left + 12;
                                spawnDirection = 1;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 5;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 7;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                            }
                            break;
                            
                        case 6: // boss6
                            speed = 2;
                            // Same pattern as type 3 with a 15 px spread 43 px above top, or a
                            // single type 12 shot 70 px up.
                            if (game.randomInt(2) == 0) {
                                x = left;
                                y = top - 70;
                                enemyType = 12;
                                spawnDirection = 1;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                            } else {
                                x = left - 15;
                                y = top - 43;
                                enemyType = 11;
                                spawnDirection = 1;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 5;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 7;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                x = left + 15;
                                spawnDirection = 1;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 5;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                                spawnDirection = 7;
                                game.effects.addElement(new Enemy(game, enemyType, 1, x, y, spawnDirection));
                            }
                            break;
                            
                        case 8: // boss8
                            speed = 0;
                            x = left - 6;
                            y = top - 15;
                            // Three-way random pick of shot type 3, 10 or 4; type 4 also switches
                            // to animation 2 and fires from the centre 20 px above top instead of
                            // 6 px left and 15 up.
                            int rand = game.randomInt(3);
                            
                            switch (rand) {
                                case 0:
                                    enemyType = 3;
                                    break;
                                case 1:
                                    enemyType = 10;
                                    break;
                                case 2:
                                    speed = 2;
                                    x = left;
                                    y = top - 20;
                                    enemyType = 4;
                                    break;
                            }
                            
                            game.effects.addElement(new Enemy(game, enemyType, 1, x, y, 1));
                            break;
                    }
                }
                break;
                
            case 3: // death状态
                // Each type picks its death animation. Type 8 then runs its own copy of the phase
                // script and returns early, advancing its sprite with 1 and skipping the final
                // update with -1.
                switch (bossType) {
                    case 7: // boss1
                        speed = 0;
                        break;
                    case 1: // boss2
                        speed = variant;
                        break;
                    case 3: // boss3
                        speed = 2;
                        break;
                    case 6: // boss6
                        speed = 3;
                        break;
                    case 8: // boss8
                        speed = 3;
                        sprite.update(speed, 1);
                        // Same schedule as the shared script below: bursts on phases 0, 5, ..., 25
                        // and the stage change at 31.
                        switch (phase) {
                        case 0:
                        case 5:
                        case 10:
                        case 15:
                        case 20:
                        case 25:
                            game.shakeTimer = 8;
                            game.player.direction = 6;
                            game.player.controllable = false;
                            game.player.firing = false;
                            game.bullets.addElement(new Missile(game, 0, left - 64, top - 64, 0));
                            game.bullets.addElement(new Missile(game, 0, left - 32, top - 64, 0));
                            game.bullets.addElement(new Missile(game, 1, left, top - 64, 0));
                            game.bullets.addElement(new Missile(game, 0, left + 32, top - 64, 0));
                            game.bullets.addElement(new Missile(game, 0, left + 64, top - 64, 0));
                            game.bullets.addElement(new Missile(game, 0, left - 64, top - 32, 0));
                            game.bullets.addElement(new Missile(game, 0, left - 32, top - 32, 0));
                            game.bullets.addElement(new Missile(game, 1, left, top - 32, 0));
                            game.bullets.addElement(new Missile(game, 0, left + 32, top - 32, 0));
                            game.bullets.addElement(new Missile(game, 0, left + 64, top - 32, 0));
                            game.bullets.addElement(new Missile(game, 1, left - 64, top, 0));
                            game.bullets.addElement(new Missile(game, 0, left - 32, top, 0));
                            game.bullets.addElement(new Missile(game, 0, left, top, 0));
                            game.bullets.addElement(new Missile(game, 0, left + 32, top, 0));
                            game.bullets.addElement(new Missile(game, 1, left + 64, top, 0));
                            break;
                        case 31:
                            game.advanceStage(); // 切换关卡
                            destroy();
                            return;
                        }

                        phase++;
                        return;
                    }
                    
                // Six bursts, one every 5 ticks. Each shakes the screen, locks the player out of
                // control and firing, sets the player's direction to 6, and lays a 5 by 3 grid of
                // 15 missiles at 32 px steps from left - 64 to left + 64 and from top - 64 down to
                // top. Type 1 missiles sit in the two upper centre cells and at both ends of the
                // bottom row.
                switch (phase)
                {
                case 0:
                case 5:
                case 10:
                case 15:
                case 20:
                case 25:
                    game.shakeTimer = 8;
                    game.player.direction = 6;
                    game.player.controllable = false;
                    game.player.firing = false;
                    game.bullets.addElement(new Missile(game, 0, left - 64, top - 64, 0));
                    game.bullets.addElement(new Missile(game, 0, left - 32, top - 64, 0));
                    game.bullets.addElement(new Missile(game, 1, left, top - 64, 0));
                    game.bullets.addElement(new Missile(game, 0, left + 32, top - 64, 0));
                    game.bullets.addElement(new Missile(game, 0, left + 64, top - 64, 0));
                    game.bullets.addElement(new Missile(game, 0, left - 64, top - 32, 0));
                    game.bullets.addElement(new Missile(game, 0, left - 32, top - 32, 0));
                    game.bullets.addElement(new Missile(game, 1, left, top - 32, 0));
                    game.bullets.addElement(new Missile(game, 0, left + 32, top - 32, 0));
                    game.bullets.addElement(new Missile(game, 0, left + 64, top - 32, 0));
                    game.bullets.addElement(new Missile(game, 1, left - 64, top, 0));
                    game.bullets.addElement(new Missile(game, 0, left - 32, top, 0));
                    game.bullets.addElement(new Missile(game, 0, left, top, 0));
                    game.bullets.addElement(new Missile(game, 0, left + 32, top, 0));
                    game.bullets.addElement(new Missile(game, 1, left + 64, top, 0));
                    break;
                    
                // On the 32nd dying tick the stage advances and the boss removes itself; leaving
                // through the label skips phase++ but still runs the final sprite update.
                case 31:
                    game.advanceStage(); // 切换关卡
                    destroy();
                    break stateSwitch;
                }
                phase++;
                break;
                
            // Entered only when timer wraps to 0, so the dive script runs off timer values
            // counting up from 0.
            case 4: // 移动闪烁状态 - 3和8形态专用
                switch (bossType) {
                    case 3: // boss3
                        speed = 1;
                        // Example for type 3: ticks at timer 0 to 4 lower it by 40 each (200 px),
                        // timer 5 to 9 raise it back by 200, and timer 10 returns it to idle with
                        // no net shift.
                        if (timer < 5) {
                            top += 40; // 下移
                        } else if (timer < 10) {
                            top -= 40; // 上移
                        } else {
                            state = 0; // idle状态
                        }
                        break;
                        
                    case 8: // boss8
                        speed = 1;
                        // Type 8 rises 120 px over timer 0 to 2 and pins the marker at the
                        // player's x, 16 px below the view top, at timer 3. From timer 4 to 15 it
                        // moves the marker down 16 px a tick, dropping a type 3 missile 32 px
                        // above it on each odd tick from 5 to 15 (six in all). It then sinks 120
                        // px over timer 16 to 18 and goes idle at 19.
                        if (timer < 3) {
                            top -= 40; // 上移
                        } else if (timer == 3) {
                            effectX = game.player.left;
                            effectY = game.world.viewY + 16;
                        } else if (timer < 16) {
                            if (timer == 5 || timer == 7 || timer == 9 || timer == 11 || timer == 13 || timer == 15) {
                               game.shakeTimer = 8; // 设置震动效果
                               game.bullets.addElement(new Missile(game, 3, effectX, effectY - 32, 2));
                            }
                            effectY += 16; // 逐渐下移
                        } else if (timer < 19) {
                            top += 40; // 下移
                        } else {
                            state = 0; // idle状态
                        }
                        break;
                }
                break;
        }
        
        // Advances the current animation with argument -1 each tick; the early returns above skip
        // this.
        sprite.update(speed, -1);
    }
    
    @Override
    public void init() {
    }
    
    /**
     * Tests the boss box against a box whose x is its left edge and y its bottom edge; strict
     * comparisons mean boxes that only touch do not collide. Example: left 100 and width 130 span
     * x 35 to 165.
     */
    public boolean collidesWith(int x, int y, int width, int height) {
        // 矩形碰撞检测
        return (x + width > left - this.width / 2 && 
               x < left + this.width / 2 &&
               y > top - this.height && 
               y - height < top);
    }
    
    /**
     * Tests a 32 by 32 box centred on the point, 16 px on each side, against the boss box.
     */
    public boolean containsPoint(int x, int y) {
        // 点碰撞检测
        return (x + 16 > left - this.width / 2 && 
               x - 16 < left + this.width / 2 &&
               y + 16 > top - this.height && 
               y - 16 < top);
    }
    
    /**
     * Removes the boss from game.sprites and empties both the bullets and effects vectors, so
     * every remaining shot and missile vanishes with it; it is called only from the end of the
     * death script.
     */
    private void destroy() {
        shadowImage = null;
        game.sprites.removeElement(this);
        game.bullets.removeAllElements();
        game.effects.removeAllElements();
        // destroy() adds 100 to score instead of setting it.
        game.score += 100;
    }
}
