/*
 * Models one battlefield unit whose stats come from its owning Battle's saveData and whose
 * behaviour is a state machine advanced only by render. Each render call chooses the sprite sheet
 * for the current state, steps a frame timer that fires on every sixth call, moves the unit
 * through advanceFrame, and picks a soldier to fight through seekTarget and relativePosition. It
 * then draws the unit, its health bar and any overlay effects. Attack states run animateAttack,
 * which hits the target or the base when a cycle ends and then restores the pre-fight state
 * through setState. The static images are shared by all units and must be loaded by loadImages
 * before any Soldier is constructed.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Soldier {

    private static Image	dieImage;
    public static Image shellImage;

    /**
     * Indexed by armyType, so its order must match the seven rows of armyImages and the seven stat
     * blocks in saveData.
     */
    public static String[] unitNames = { "剑士", "火枪兵", "法师", "英雄", "火炮", "骑兵",
            "领主" };

    /**
     * Row is armyType; column side*2 holds the walking sheet and side*2+1 the attack sheet, with
     * frames stacked vertically.
     */
    private static Image[][] armyImages = new Image[7][4];
    public int armyType;
    private int maxHp;
    public int hp;
    private int attackDamage;
    /**
     * Milliseconds, taken as the saved value times 100.
     */
    private int attackInterval;
    private int attackRange;
    private int moveStep;
    public int posX;
    public int posY;
    public Image image;
    /**
     * 0 idle, 1 walking, 2 moving back, 3 attacking forward, 4 dying, 5 attacking backwards, 6
     * attacking the base.
     */
    public int state;
    private Battle owner;
    /**
     * Attacks start only once this is at least attackInterval ms in the past; setState back-dates
     * it so a new attack state strikes at once.
     */
    private long lastAttackTick = 0L;
    /**
     * Number of frames in one attack cycle; the hit is applied when frameIndex reaches this value.
     */
    private int attackFrames = 3;
    /**
     * Per-type frame height of the walking sheet, used both for clipping and for stepping between
     * stacked frames.
     */
    private static byte[] barOffsets = { 31, 28, 27, 32, 24, 40, 30 };
    /**
     * Per-type frame height of the attack sheet.
     */
    private static byte[] attackBarOffsets = { 30, 28, 27, 42, 24, 40, 30 };
    private int width;
    private int frameIndex;
    private int frameTimer;
    /**
     * Maps the walk step counter to a frame row; types 2, 4 and 5 switch to a two-frame loop in
     * the constructor.
     */
    private int[] frameSequence = { 0, 1, 2, 1 };
    /**
     * Set once the unit has walked; a backward attack (state 5) uses it to decide between resuming
     * the walk and going idle.
     */
    private boolean walking = false;
    private boolean attacking;
    private boolean fired;
    private long spawnTime;
    public Soldier target;
    /**
     * Set by heal and cleared after 15 effect steps; while set, the blood overlay is drawn.
     */
    private boolean hurt;
    private static Image bloodImage0;
    private int hurtFrame;
    private static Image bloodImage1;
    private int hurtTimer;
    private static Image gunEffectImage;
    private static Image gunEffectImageAlt;
    /**
     * State saved just before entering an attack, restored when the target dies or leaves range.
     */
    private int stateBeforeFight;
    public boolean shellHit;
    private int shellFrame;
    private int shellTimer;
    /**
     * Set once the dying animation has advanced one frame; nothing here removes the unit.
     */
    public boolean finishedDying;
    /**
     * Set on a unit when it takes a hit; an idle unit with this flag starts walking on its next
     * render.
     */
    private boolean pendingWalk;
    public boolean canAct = true;

    /**
     * Requires loadImages to have run, since the attack sheet width is read here. Stats occupy
     * seven ints per type in saveData: hp at offset 0, then damage, interval, range, and move step
     * at offset 6. Type 2 starts its heal timer at construction.
     */
    public Soldier(int armyType, int x, int y, Battle battle) {
        this.armyType = armyType;
        owner = battle;
        posX = x;
        posY = y;

        loadStats();

        hp = owner.saveData[armyType * 7];
        if (armyType == 2 || armyType == 4 || armyType == 5) {
            frameSequence = new int[] { 0, 1, 0, 1 };
        }
        if (armyType == 1 || armyType == 4 || armyType == 6) {
            attackFrames = 4;
        }
        if (armyType == 2) {
            attackFrames = 2;
        }

        image = armyImages[armyType][owner.side << 1];
        maxHp = hp;
        width = armyImages[armyType][(owner.side << 1) + 1].getWidth();
        if (armyType == 2) {
            spawnTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads every stat except hp, so it can be called again to refresh stats without restoring
     * health.
     */
    public final void loadStats() {
        int base = armyType * 7;
        attackDamage = owner.saveData[base + 1];
        attackInterval = owner.saveData[base + 2] * 100;
        attackRange = owner.saveData[base + 3];
        moveStep = owner.saveData[base + 6];
    }

    /**
     * Drawing and game logic share this call, so the unit only acts while it is rendered. Frame
     * counters advance on every sixth call: frameTimer counts 0 to 5, then resets and bumps
     * frameIndex.
     */
    public final void render(Graphics g, Battle battle) {
        int yOffset = 0;
        switch (state) {
            case 0: // idle
                // The switch to walking happens here, but this call still draws the idle frame.
                if (pendingWalk) {
                    setState(1);
                }
                yOffset = barOffsets[armyType];
                image = armyImages[armyType][owner.side << 1];
                seekTarget(battle);
                // The clip exposes exactly one frame of the vertically stacked sheet.
                g.setClip(posX, posY - yOffset, image.getWidth(), yOffset);
                g.drawImage(image, posX, posY - yOffset, 0);
                break;
            case 1: // walking
                seekTarget(battle);
                yOffset = barOffsets[armyType];
                image = armyImages[armyType][owner.side << 1];
                if (frameTimer++ >= 5) {
                    frameTimer = 0;
                    frameIndex++;
                    advanceFrame();
                }
                g.setClip(posX, posY - yOffset, image.getWidth(), yOffset);
                // Example: frameIndex 6 gives frameSequence[2], so a sheet row one frame height up
                // is shown.
                g.drawImage(image, posX, posY - yOffset - frameSequence[frameIndex % 4]
                        * yOffset, 0);
                break;
            case 2: // moving back
                seekTarget(battle);
                yOffset = barOffsets[armyType];
                image = armyImages[armyType][owner.side << 1];
                if (frameTimer++ >= 5) {
                    frameTimer = 0;
                    frameIndex++;
                    advanceFrame();
                }
                int drawY = posY - yOffset - frameSequence[frameIndex % 4] * yOffset;
                g.setClip(posX, posY - yOffset, image.getWidth(), yOffset);
                // Same as walking, but mirrored so the unit faces back toward its own side.
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR,
                        posX, drawY, 0);
                break;
            case 3: // attacking forward
                yOffset = attackBarOffsets[armyType];
                image = armyImages[armyType][(owner.side << 1) + 1];
                animateAttack(image, g, battle, yOffset);
                break;
            case 4: // dying
                image = dieImage;
                // frameIndex becomes 1 after six calls, which marks the death animation finished.
                if (frameTimer++ >= 5) {
                    frameTimer = 0;
                    frameIndex++;
                    if (frameIndex > 0) {
                        finishedDying = true;
                    }
                }
                g.setClip(posX + 10, posY - 41, 18, 41);
                // The dying sheet has two frames 41 px high, alternated by frameIndex parity.
                g.drawImage(image, posX + 10, posY - 41 - (frameIndex % 2) * 41, 0);
                break;
            case 5: // attacking backwards
                yOffset = attackBarOffsets[armyType];
                image = armyImages[armyType][(owner.side << 1) + 1];
                animateAttack(image, g, battle, yOffset);
                break;
            case 6: // attacking base
                yOffset = attackBarOffsets[armyType];
                image = armyImages[armyType][(owner.side << 1) + 1];
                animateAttack(image, g, battle, yOffset);
                seekTarget(battle);
                break;
        }
        // Type 2 heals through the Battle once per interval after spawnTime; fired blocks a repeat
        // until the blood effect or an attack cycle clears it.
        if (armyType == 2 && !fired
                && System.currentTimeMillis() - spawnTime >= attackInterval) {
            fired = true;
            owner.healInRange(attackDamage, posX, attackRange);
        }
        // Dying units get no bar or overlays, and yOffset stays 0 there, so the bar code must be
        // skipped.
        if (state != 4) {
            // health bar background
            g.setClip(posX + (image.getWidth() - 15) / 2, posY - yOffset - 3, 18,
                    4);
            g.setColor(0, 0, 0);
            g
                    .fillRect(posX + (image.getWidth() - 15) / 2, posY - yOffset - 3, 17,
                            3);
            // health bar
            if (owner.side == 0) {
                g.setColor(0x0, 0xff, 0x0);
            } else {
                g.setColor(0xffd118);
            }
            // Fill width scales hp onto 15 px with integer division; for example hp 30 of maxHp 60
            // gives 7 px.
            g.fillRect(posX + (image.getWidth() - 15) / 2 + 1, posY - yOffset
                    - 3 + 1, 15 * hp / maxHp, 1);
            // blood effect
            if (hurt) {
                if (hurtTimer++ >= 5) {
                    hurtTimer = 0;
                    hurtFrame++;
                    // After 15 steps (90 render calls) the effect ends and the type 2 heal timer
                    // restarts from now.
                    if (hurtFrame == 15) {
                        hurt = false;
                        hurtTimer = 0;
                        hurtFrame = 0;
                        spawnTime = System.currentTimeMillis();
                        fired = false;
                    }
                }
                // Type 2 uses a two-frame 22x27 sheet; the rest use a three-frame 30x30 sheet
                // centred on the unit.
                if (armyType == 2) {
                    g.setClip(posX, posY - 27, 22, 27);
                    g.drawImage(bloodImage0, posX, posY - 27 - hurtFrame % 2 * 27, 0);
                } else {
                    int bloodX = posX + (image.getWidth() - 30) / 2;
                    g.setClip(bloodX, posY - 30, 30, 30);
                    g.drawImage(bloodImage1, bloodX, posY - 30 - hurtFrame % 3 * 30, 0);
                }
            }
            // shell hit effect
            if (shellHit) {
                if (shellTimer++ >= 5) {
                    shellTimer = 0;
                    shellFrame++;
                    // The shell overlay runs four 22 px frames, then clears itself.
                    if (shellFrame == 4) {
                        shellHit = false;
                        shellTimer = 0;
                        shellFrame = 0;
                    }
                }
                int shellX = posX + (image.getWidth() - 20) / 2;
                g.setClip(shellX, posY - 22, 20, 22);
                g.drawImage(shellImage, shellX, posY - 22 - shellFrame % 4 * 22, 0);
            }
        }
    }

    /**
     * Runs one attack cycle of attackFrames steps; when frameIndex reaches attackFrames the sound
     * plays and damage is applied. Afterwards frameIndex wraps to 0, so a completed cycle is never
     * drawn past the last frame.
     */
    private void animateAttack(Image frames, Graphics g, Battle battle, int frameHeight) {
        if (!attacking && System.currentTimeMillis() - lastAttackTick >= attackInterval) {
            attacking = true;
        }
        if (attacking && frameTimer++ >= 5) {
            frameTimer = 0;
            frameIndex++;
            if (frameIndex == attackFrames) {
                attacking = false;
                // 减血逻辑 /////////////////////////////////////////////
                if (armyType == 0 || armyType == 3 || armyType == 5) {
                    GameMIDlet.soundPlayer.playSound(1);
                } else if (armyType == 1 || armyType == 6) {
                    GameMIDlet.soundPlayer.playSound(2);
                } else if (armyType == 4) {
                    GameMIDlet.soundPlayer.playSound(3);
                }
                // Type 2 deals no direct damage; its effect comes from the heal in render.
                if (armyType != 2) {
                    if (state == 6) {
                        // Base damage is five times the unit damage, and reaching 0 ends the game
                        // in favour of this unit's side.
                        battle.currentHp -= attackDamage * 5;
                        if (battle.currentHp <= 0) {
                            GameCanvas.instance.showResult(owner.side);
                        }
                        if (armyType == 4) {
                            // The shell explosion is placed at the centre of the base chosen by
                            // the passed Battle's side.
                            int effectX = battle.side == 0 ? 23 + battle.leftBase.width / 2
                                    : 440 - battle.leftBase.width / 2;
                            battle.effects.addElement(new Anchor(battle, effectX, posY));
                        }
                    } else {
                        if (target != null) {
                            // The fight ends when the target is dead or has left range ahead (1)
                            // or behind (4); death is only noticed here, one cycle after the hit
                            // that caused it.
                            if (target.hp <= 0
                                    || relativePosition(target) == 1
                                    || relativePosition(target) == 4) {
                                if (target.hp <= 0) {
                                    target.die();
                                }

                                // An idle unit that could act goes back to idle; a backward attack
                                // returns to walking or idle; any other attack returns to the
                                // saved state.
                                if (canAct && stateBeforeFight == 0) {
									setState(0);
								} else {
									if (state == 5) {
										if (walking) {
											setState(1);
										} else {
											setState(0);
										}
									} else {
										setState(stateBeforeFight);
									}
								}
								target = null;
                            }
                            // Re-checked because the block above may have cleared target.
                            if (target != null) {// this先判断一下
                                target.pendingWalk = true;
                                // The hit also sets pendingWalk on the target, which makes an idle
                                // target start walking.
                                target.hp -= attackDamage;
                                if (armyType == 4) {
                                    target.shellHit = true;
                                }
                            }
                        }
                    }
                }
                // Only type 2 refreshes its attack timer here, so its next cycle waits a full
                // interval.
                if (armyType == 2) {
                    lastAttackTick = System.currentTimeMillis();
                    fired = false;
                }
            }
            frameIndex %= attackFrames;
        }
        g.setClip(posX, posY - frameHeight, frames.getWidth(), frameHeight);
        // State 5 mirrors the sheet so the unit faces backwards.
        if (state != 5) {
            g.drawImage(frames, posX, posY - frameHeight - frameIndex
                    * frameHeight, 0);
        } else {
            g.drawRegion(frames, 0, 0, frames.getWidth(), frames.getHeight(),
                    Sprite.TRANS_MIRROR, posX, posY - frameHeight
                            - frameIndex * frameHeight, 0);
        }
        // Muzzle effects sit on the side the unit faces: for side 0 forward is to the right, for
        // side 1 it is mirrored, and a backward attack swaps sides.
        if (armyType == 4) {
            int effectX = 0;
            if (owner.side == 0) {
                if (state == 3 || state == 6) {
                    effectX = posX + 33;
                } else if (state == 5) {
                    effectX = posX - 16;
                }
            } else {
                if (state == 3 || state == 6) {
                    effectX = posX - 16;
                } else if (state == 5) {
                    effectX = posX + 33;
                }
            }
            g.setClip(effectX, posY - 24 - 6, 16, 13);
            // Each effect frame is 13 px high and follows the attack frameIndex.
            g.drawImage(Tower.effectImage, effectX, posY - 24 - 6 - frameIndex * 13,
                    0);
        } else if (armyType == 1) {
            int effectX = 0;
            Image effectSprite = gunEffectImage;
            if (owner.side == 0) {
                if (state == 3 || state == 6) {
                    effectX = posX + 24;
                } else if (state == 5) {
                    effectX = posX - 14;
                    effectSprite = gunEffectImageAlt;
                }
            } else {
                if (state == 3 || state == 6) {
                    effectX = posX - 14;
                    effectSprite = gunEffectImageAlt;
                } else if (state == 5) {
                    effectX = posX + 24;
                }
            }
            g.setClip(effectX, posY - 17 - 8, 14, 16);
            // Gun effect frames are 16 px high, so frameIndex << 4 selects the row; the alternate
            // image is used when firing to the left.
            g.drawImage(effectSprite, effectX, posY - 17 - 8 - (frameIndex << 4), 0);
        } else if (armyType == 6) {
            int effectX = 0;
            Image effectSprite = gunEffectImage;
            if (owner.side == 0) {
                if (state == 3 || state == 6) {
                    effectX = posX + 25;
                } else if (state == 5) {
                    effectX = posX - 14;
                    effectSprite = gunEffectImageAlt;
                }
            } else {
                if (state == 3 || state == 6) {
                    effectX = posX - 14;
                    effectSprite = gunEffectImageAlt;
                } else if (state == 5) {
                    effectX = posX + 25;
                }
            }
            g.setClip(effectX, posY - 18 - 8, 14, 16);
            g.drawImage(effectSprite, effectX, posY - 18 - 8 - (frameIndex << 4), 0);
        }
    }

    /**
     * Loads only entries that are still null, so repeated calls reuse images. It bumps
     * GameCanvas.instance.offsetX 33 times in every call: 28 in the loop and five after it.
     * Walking and attack paths come from state / 2 as folder and army plus state % 2 as name, for
     * example army 3 at index 1 gives /png/army0/31.png.
     */
    public static void loadImages() {
        for (int army = 0; army < 7; army++) {
            for (int state = 0; state < 4; state++) {
                GameCanvas.instance.offsetX++;
                if (armyImages[army][state] == null) {
                    armyImages[army][state] = GameCanvas
                            .loadImage("/png/army" + state / 2 + "/" + army + state % 2 + ".png");
                }
            }
        }
        if (bloodImage0 == null) {
            bloodImage0 = GameCanvas.loadImage("/png/army0/blood0.png");
            bloodImage1 = GameCanvas.loadImage("/png/army0/blood1.png");
        }
        GameCanvas.instance.offsetX++;
        if (dieImage == null) {
            dieImage = GameCanvas.loadImage("/png/army0/die.png");
        }
        GameCanvas.instance.offsetX++;
        if (shellImage == null) {
            shellImage = GameCanvas.loadImage("/png/jiZhong.png");
        }
        GameCanvas.instance.offsetX++;
        if (Tower.effectImage == null) {
            Tower.effectImage = GameCanvas.loadImage("/png/paoEffect.png");
        }
        GameCanvas.instance.offsetX++;
        if (gunEffectImage == null) {
            gunEffectImage = GameCanvas.loadImage("/png/gunEffect.png");
            gunEffectImageAlt = GameCanvas.loadImage("/png/gunEffect1.png");
        }
        GameCanvas.instance.offsetX++;
    }

    /**
     * Re-entering the current state does nothing, so animations are not restarted. Every real
     * change resets the frame counters. State 4 has no case: only the counters reset, and death
     * goes through die instead.
     */
    public final void setState(int newState) {
        if (state == newState) {
            return;
        }
        frameTimer = 0;
        frameIndex = 0;
        switch (newState) {
            case 0:
            case 1:
                state = newState;
                canAct = true;
                pendingWalk = false;
                break;
            case 2:
                pendingWalk = false;
                attacking = false;
                state = newState;
                break;
            case 3:
            case 6:
                lastAttackTick = System.currentTimeMillis() - attackInterval;
                state = newState;
                break;
            case 5:
                lastAttackTick = System.currentTimeMillis() - attackInterval;
                state = newState;
                break;
        }
    }

    /**
     * Enters dying without resetting the frame counters, unlike setState.
     */
    public final void die() {
        image = dieImage;
        state = 4;
    }

    /**
     * Moves the unit once per animation step. The step is moveStep divided by tickLength /
     * frameDelay / 5 with integer division; for example tickLength 1000 and frameDelay 50 give a
     * divisor of 4, so moveStep 8 moves 2 px. A divisor of 0 throws ArithmeticException.
     */
    private void advanceFrame() {
        if (state == 1) {
            walking = true;
            if (owner.side == 0) {
                posX += moveStep
                        / (GameCanvas.instance.tickLength / GameCanvas.instance.frameDelay / 5);
            } else {
				posX -= moveStep
						/ (GameCanvas.instance.tickLength / GameCanvas.instance.frameDelay / 5);
			}
        } else if (state == 2) {
            if (owner.side == 0) {
				posX -= moveStep
						/ (GameCanvas.instance.tickLength / GameCanvas.instance.frameDelay / 5);
			} else {
				posX += moveStep
						/ (GameCanvas.instance.tickLength / GameCanvas.instance.frameDelay / 5);
			}
            // Moving back stops at this unit's own base edge, derived from leftBase.width; the
            // unit then idles directly, bypassing setState.
            int stopX = owner.side == 0 ? 23 + owner.leftBase.width
                    : 440 - owner.leftBase.width;
            if (owner.side == 0 && posX <= stopX || owner.side == 1
                    && posX >= stopX) {
                posX = stopX;
                state = 0;
                canAct = true;
                image = armyImages[armyType][owner.side << 1];
            }
        }
    }

    /**
     * Skipped while moving back, so a retreating unit ignores soldiers. Side 0 picks the non-dying
     * soldier with the smallest x and side 1 the largest, with ties going to lower hp. Element 0
     * seeds the search without a state check. An empty list means no target, so the unit checks
     * its reach against the base instead.
     */
    private void seekTarget(Battle battle) {
        if (state == 2) {
            return;
        }
        Soldier target = null;
        if (battle.soldiers.size() != 0) {
            target = (Soldier) battle.soldiers.elementAt(0);
            for (int i = 0; i < battle.soldiers.size(); i++) {
                if (owner.side == 0) {
                    if (((Soldier) battle.soldiers.elementAt(i)).state != 4
                            && ((Soldier) battle.soldiers.elementAt(i)).posX < target.posX) {
						target = (Soldier) battle.soldiers.elementAt(i);
					}
                } else if (owner.side == 1) {
                    if (((Soldier) battle.soldiers.elementAt(i)).state != 4
                            && ((Soldier) battle.soldiers.elementAt(i)).posX > target.posX) {
						target = (Soldier) battle.soldiers.elementAt(i);
					}
                }
            }
            for (int i = 0; i < battle.soldiers.size(); i++) {
                if (((Soldier) battle.soldiers.elementAt(i)).state != 4
                        && ((Soldier) battle.soldiers.elementAt(i)).posX == target.posX
                        && ((Soldier) battle.soldiers.elementAt(i)).hp < target.hp) {
					target = (Soldier) battle.soldiers.elementAt(i);
				}
            }
        }
        if (target != null) {
            int position;
            // Ahead in range attacks forward, behind in range attacks backward, and behind out of
            // range retreats; ahead out of range keeps the current state.
            if ((position = relativePosition(target)) != 1) {
                if (position == 2) {
                    stateBeforeFight = state;
                    setState(3);
                    this.target = target;
                    return;
                }
                if (position == 3) {
                    stateBeforeFight = state;
                    setState(5);
                    this.target = target;
                    return;
                }
                if (position == 4) {
                    setState(2);
                    return;
                }
            }
            return;
        }
        if (owner.side == 0) {
            // positions[1][0] is used as the far base x for side 0, and positions[0][0] plus width
            // for side 1.
            if (posX + width + attackRange >= battle.leftBase.positions[1][0]) {
                setState(6);
                return;
            }
        } else if (owner.side == 1) {
            if (posX - attackRange <= battle.leftBase.positions[0][0]
                    + battle.leftBase.width) {
                setState(6);
                return;
            }
        }
    }

    /**
     * Classifies the other soldier along x: 1 ahead beyond range, 2 ahead within range or
     * overlapping, 3 behind within range, 4 behind beyond range. "Ahead" means +x for side 0 and
     * -x for side 1. Later checks override earlier ones where they overlap. Example for side 0
     * with posX 100, width 20 and range 10, against a width-20 soldier: at x 125 it gives 2, at x
     * 70 it gives 3, and at x 60 it gives 4.
     */
    private int relativePosition(Soldier other) {
        int result = 0;
        if (owner.side == 0) {
            if (posX + attackRange + width < other.posX) {
				result = 1;
			}
            if (posX + attackRange + width >= other.posX
                    && other.posX + other.width >= posX) {
				result = 2;
			}
            if (other.posX + other.width < posX + width
                    && other.posX + other.width >= posX - attackRange) {
				result = 3;
			}
            if (other.posX + other.width < posX - attackRange) {
				result = 4;
			}
        } else if (owner.side == 1) {
            if (other.posX + other.width < posX - attackRange) {
				result = 1;
			}
            if (other.posX + other.width >= posX - attackRange
                    && other.posX <= posX) {
				result = 2;
			}
            if (other.posX > posX && posX + width + attackRange >= other.posX) {
				result = 3;
			}
            if (posX + width + attackRange < other.posX) {
				result = 4;
			}
        }
        return result;
    }

    /**
     * Also sets hurt, which plays the blood overlay; hp is capped at maxHp but has no lower limit.
     */
    public final void heal(int healAmount) {
        hurt = true;
        hp += healAmount;
        if (hp > maxHp) {
            hp = maxHp;
        }
    }
}
