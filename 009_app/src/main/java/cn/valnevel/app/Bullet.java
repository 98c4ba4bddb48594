package cn.valnevel.app;

import engine.MathUtil;
import util.ObjectList;

import javax.microedition.lcdui.Graphics;

/**
 * A player's shot, an enemy's missile or a ship's bomb. State 0 flies, 1 plays the end animation
 * (after finish or a hit) and 2 is done.
 */
public final class Bullet extends Actor {
    public boolean applied;
    public int state;
    /**
     * Shots and missiles do 1; bombs are set to 2 with power 10.
     */
    private int damage = 1;
    private int power;

    private Bullet(int spriteId, int animId, int x, int y, int velY) {
        super(spriteId, -1);
        this.anim = animId;
        this.nextAnim = -1;
        this.x = x;
        this.y = y;
        this.velY = velY;
    }

    /** A player's shot of the given kind (the ship type), flying up. */
    public static Bullet create(Actor owner, int kind, int x, int y) {
        // Animation 14 plus the ship type; speed -12 per 50 ms is 12 px up.
        return new Bullet(23, 14 + kind, x, y, -12);
    }

    /** The bombs of a ship type: one over the whole screen. */
    public static ObjectList listFor(int type) {
        ObjectList list = new ObjectList(1);
        // Placed at 88, 104, the middle of the 176x208 screen, and not moving.
        Bullet bomb = new Bullet(23, 16 + type, 88, 104, 0);
        bomb.power = 10;
        bomb.damage = 2;
        list.add(bomb);
        return list;
    }

    /** The missiles an enemy fires: one, falling straight down. */
    public static ObjectList fire(EnemyPlane enemy, int type, int x, int y) {
        ObjectList list = new ObjectList(1);
        // Speed 6 per 50 ms: 6 px down.
        list.add(new Bullet(19, 19, x, y, 6));
        return list;
    }

    public final boolean isActive() {
        return this.state == 0;
    }

    public final boolean hit(EnemyPlane plane) {
        if (MathUtil.intersects(getBounds(), plane.getBounds())) {
            plane.damageFrom(this);
            onHit();
            return true;
        }
        return false;
    }

    public final boolean isOutside(int[] rect) {
        // Done bullets count as outside, so callers drop them with the off-screen ones.
        return this.state == 2 || !MathUtil.intersects(getBounds(), rect);
    }

    /** Moves by the speed per 50 ms of the step (ms). */
    public final void update(int step) {
        // velY -12 with a 100 ms step moves 24 px; integer division rounds toward zero, so velY 6
        // with a 5 ms step moves 0.
        this.x += this.velX * step / 50;
        this.y += this.velY * step / 50;
    }

    public final void paint(Graphics g) {
        // The bullet becomes done only once its end animation has played out.
        if (draw(g) && this.state == 1) {
            this.state = 2;
        }
    }

    public final void finish() {
        this.state = 1;
        this.anim = 18;
        this.nextAnim = 1;
    }

    public final int getPower() {
        return this.power;
    }

    public final int[] getBounds() {
        // Box offsets left, top, right, bottom from the first frame of the current animation.
        int[] f = this.sprite.getFrameData(this.anim, 0);
        return new int[]{this.x + f[0], this.y + f[1], this.x + f[2], this.y + f[3]};
    }

    public final int getDamage() {
        return this.damage;
    }

    public final void onHit() {
        finish();
    }
}
