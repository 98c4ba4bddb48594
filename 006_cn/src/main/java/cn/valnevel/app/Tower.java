/*
 * Draws one building of a battle side and, for type 6, attacks soldiers. The constructor loads the
 * image for the board's side and type and fills positions with x,y pairs per side: one pair for
 * types 0 to 5 and three pairs, chosen by board.level, for types 6 to 14. paint recomputes x and y
 * from these tables on every call, animates type 13 as a two-frame strip, and for type 6 runs a
 * timed attack that plays a three-frame effect and deals towerDamage. Targets come from the
 * soldiers of the Battle passed to paint, while range, timing and damage come from the tower's own
 * board.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tower {
    /**
     * Loaded by the first type 6 tower constructed and shared by all towers after that.
     */
    public static Image effectImage;
    private int type;
    private Image image;
    public int width;
    private int height;
    /**
     * positions[side] holds x,y pairs; paint reads pair number level.
     */
    public int[][] positions = new int[2][];
    private Battle board;
    private int frame;
    /**
     * Number of frames stacked vertically in the image; only type 13 sets it to 2.
     */
    private int frameCount = 1;
    /**
     * tick and frame drive the type 13 strip for that type and the attack effect for type 6, so no
     * single tower uses them for both.
     */
    private int tick;
    private int x;
    private int y;
    private Soldier target;
    private boolean attacking;
    /**
     * Millisecond time of the last hit, or a backdated time set when a target is first acquired.
     */
    private long lastAttackTime;

    public Tower(int id, Battle boardRef) {
        type = id;
        board = boardRef;
        // The image is chosen by board.side and type, and its size later sets the drawing clip.
        image = GameCanvas.loadImage(new StringBuffer().append("/png/city").append(board.side).append("/").append(type)
                .append(".png").toString());
        width = image.getWidth();
        height = image.getHeight();

        switch (type) {
            case 0:
                positions[0] = new int[] { 23, 18 };
                positions[1] = new int[] { 376, 18 };
                break;
            case 1:
                positions[0] = new int[] { 23, 39 };
                positions[1] = new int[] { 376, 39 };
                break;
            case 2:
                positions[0] = new int[] { 23, 15 };
                positions[1] = new int[] { 368, 15 };
                break;
            case 3:
                positions[0] = new int[] { 23, 37 };
                positions[1] = new int[] { 368, 37 };
                break;
            case 4:
                positions[0] = new int[] { 23, 9 };
                positions[1] = new int[] { 353, 9 };
                break;
            case 5:
                positions[0] = new int[] { 23, 38 };
                positions[1] = new int[] { 353, 38 };
                break;
            case 6:
                // Types 6 and up give three pairs, one for each board.level value from 0 to 2.
                positions[0] = new int[] { 62, 18, 70, 15, 82, 9 };
                positions[1] = new int[] { 388, 19, 380, 15, 369, 10 };
                if (effectImage == null) {
                    effectImage = GameCanvas.loadImage("/png/paoEffect.png");
                }
                break;
            case 7:
                positions[0] = new int[] { 53, 43, 59, 48, 73, 42 };
                positions[1] = new int[] { 388, 44, 383, 48, 370, 40 };
                break;
            case 8:
                positions[0] = new int[] { 0, 0, 44, 38, 43, 33 };
                positions[1] = new int[] { 0, 0, 404, 39, 401, 35 };
                break;
            case 9:
                positions[0] = new int[] { 44, 55, 51, 58, 45, 59 };
                positions[1] = new int[] { 398, 66, 396, 60, 396, 59 };
                break;
            case 10:
                positions[0] = new int[] { 0, 0, 0, 0, 67, 33 };
                positions[1] = new int[] { 0, 0, 0, 0, 381, 32 };
                break;
            case 11:
                positions[0] = new int[] { 29, 38, 30, 39, 31, 40 };
                positions[1] = new int[] { 416, 32, 416, 33, 410, 34 };
                break;
            case 12:
                positions[0] = new int[] { 39, 72, 34, 76, 44, 76 };
                positions[1] = new int[] { 404, 69, 408, 73, 398, 75 };
                break;
            case 13:
                positions[0] = new int[] { 54, 59, 60, 65, 70, 59 };
                positions[1] = new int[] { 389, 60, 386, 65, 373, 61 };
                frameCount = 2;
                break;
            case 14:
                positions[0] = new int[] { 0, 0, 55, 81, 64, 81 };
                positions[1] = new int[] { 0, 0, 379, 81, 367, 82 };
                break;
        }
    }

    // Whether the soldier has come within this tower's reach on its side of the field.
    private boolean inRange(Soldier soldier) {
        // x and width come from the last paint call. For side 0 with x 23, width 40 and towerRange
        // 100, soldiers with posX up to 163 are in range.
        if (board.side == 0) {
            return x + width + board.towerRange >= soldier.posX;
        }
        // Side 1 compares the soldier's right edge with the point towerRange to the left of the
        // tower; a side other than 0 or 1 is never in range.
        return board.side == 1 && soldier.posX + soldier.image.getWidth() >= x - board.towerRange;
    }

    public final void paint(Graphics graphics, Battle battle) {
        // Types below 6 ignore board.level. For example, type 6 on side 1 at level 2 reads pair 2,
        // giving x 369 and y 10 + 10 = 20.
        int level = (type < 6) ? 0 : board.level;
        x = positions[board.side][level << 1];
        y = positions[board.side][(level << 1) + 1] + 10;

        if (type == 13) {
            // frame advances on every 21st paint call, since tick counts from 0 to 20 before
            // resetting.
            if (tick++ >= 20) {
                tick = 0;
                frame++;
            }
        }

        // The clip limits drawing to a strip one frame high, and it stays set when paint returns.
        graphics.setClip(x, y, width, height / frameCount);
        if (type == 13) {
            // Shifting the image up by frame % frameCount strip heights shows that frame; with
            // height 80, odd frames draw at y - 40.
            graphics.drawImage(image, x, y - frame % frameCount * height / frameCount, 0);
        } else {
            graphics.drawImage(image, x, y, 0);
        }

        if (type == 6 && board.ready) {
            // An acquired target is kept between hits. It is dropped only after a hit that kills
            // it or finds it out of range.
            if (target != null) {
                // Attacks start at most once every towerInterval seconds after the previous one.
                if (!attacking && System.currentTimeMillis() - lastAttackTime >= board.towerInterval * 1000) {
                    attacking = true;
                    frame = 0;
                }

                if (attacking) {
                    // Each effect frame is drawn on 10 calls; the 11th resets tick, advances frame
                    // and draws the next frame. The hit therefore lands on the 33rd call.
                    if (tick++ < 10) {
                        int effectX = (board.side == 0) ? x + 10 : x - 16;
                        // effectImage holds three frames stacked vertically, drawn 10 pixels right
                        // of the tower on side 0 and 16 pixels left of it on side 1.
                        graphics.setClip(effectX, y + 5, effectImage.getWidth(), effectImage.getHeight() / 3);
                        graphics.drawImage(effectImage, effectX, y + 5 - frame % 3 * effectImage.getHeight() / 3, 0);
                    } else {
                        tick = 0;
                        frame++;

                        // After three effect frames the hit lands: hp drops by towerDamage and the
                        // target is dropped if dead or now out of range.
                        if (frame == 3) {
                            attacking = false;
                            GameMIDlet.soundPlayer.playSound(3);
                            this.target.hp -= this.board.towerDamage;
                            this.target.shellHit = true;

                            if (this.target.hp <= 0) {
                                this.target.die();
                                this.target = null;
                                this.attacking = false;
                            } else if (!inRange(this.target)) {
                                this.target = null;
                                this.attacking = false;
                            }

                            // The interval is measured from the hit, not from when the effect
                            // began.
                            lastAttackTime = System.currentTimeMillis();
                            // On the call that lands the hit, no effect frame is drawn.
                            return;
                        }

                        int effectX = (board.side == 0) ? x + 10 : x - 16;
                        graphics.setClip(effectX, y + 5, effectImage.getWidth(), effectImage.getHeight() / 3);
                        graphics.drawImage(effectImage, effectX, y + 5 - frame % 3 * effectImage.getHeight() / 3, 0);
                    }
                }
            } else {
                // The first soldier of the passed battle found in range becomes the target, and
                // the scan stops there.
                for (int index = 0; index < battle.soldiers.size(); index++) {
                    Soldier soldier = (Soldier) battle.soldiers.elementAt(index);
                    if (inRange(soldier)) {
                        target = soldier;
                        if (board.side == 0) {
                            // Backdating lastAttackTime makes the first shot come sooner; side 0
                            // backdates half as much as side 1, for example towerInterval 4 gives 200
                            // ms versus 400 ms.
                            lastAttackTime = System.currentTimeMillis() - board.towerInterval * 100 / 2;
                        } else {
                            lastAttackTime = System.currentTimeMillis() - board.towerInterval * 100;
                        }
                        return;
                    }
                }
            }
        }
    }
}
