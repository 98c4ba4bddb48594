/*
 * Enemy and pickup actors follow waypoint routes, alternating between waiting at a waypoint and
 * gliding in a straight line to the next one. createEnemy builds one enemy from lazily built
 * enemy, boss and route tables, giving it a randomly shifted private copy of its route. update
 * advances either the wait countdown or the glide each frame, and can fire through Bullet on each
 * arrival. damageFrom, draw and setState drive a hit, dying and removed state sequence that
 * isGone, canAttack and dropItem read. A killed enemy with a drop timer can spawn a pickup that
 * reuses the same movement code.
 */
package cn.valnevel.app;

import app.text.BaseCanvas;
import engine.MathUtil;
import app.text.AnimPlayer;
import app.text.Sprite;
import util.ObjectList;

import javax.microedition.lcdui.Graphics;

public final class EnemyPlane
        extends Actor {
    // Default route, each waypoint: x, y, wait time, speed
    private static int[][] routeTable = {{186, 26, 1000, 3}, {88, 104, 3000, 3}, {-1000, 52, 1000000, 3}};
    /**
     * Enemy id the actor was built with, passed to Bullet.fire on each arrival; pickups use 768.
     */
    public int type;
    private int hp;
    private int maxHp;
    /**
     * 0 normal, 1 hit, 2 dying, 3 finished and ready for removal; inside this class only setState
     * writes it.
     */
    public int state = 0;
    /**
     * A value above zero makes the actor fire on each waypoint arrival; only its sign is read
     * here.
     */
    private int fireDelay = 8001;
    private int routeIndex;
    private int nextRouteIndex;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int moveSpeed;
    /**
     * While gliding, the distance covered so far on the segment; while waiting, the remaining
     * wait, counted down by BaseCanvas.deltaTime.
     */
    private int moveProgress;
    private int moveLength;
    private boolean moving = false;
    private int[][] route;
    private boolean showHealth;
    private boolean enteredRect;
    private boolean outside;
    private int dropTimer;
    public int cooldown;
    /**
     * Built once by initTables and shared by every instance; offsetRoute copies rows before
     * shifting them, so the cached routes stay unchanged.
     */
    private static int[][][] routeCache = null;
    private static int[][] enemyTable = null;
    private static int[][] bossTable = null;

    /**
     * Returns a one-element list. Boss ids index bossTable from 256 and normal ids index
     * enemyTable from 512; each row holds hp at [1], route id at [2], base animation at [3], fire
     * delay at [4] and, for normal enemies, drop timer at [5].
     */
    public static ObjectList createEnemy(int enemyId, boolean boss) {
        // Bosses use sprite 21 and normal enemies sprite 19, for both the body and the effect
        // layer.
        int spriteId = 21;
        if (enemyTable == null) {
            initTables();
        }
        int[] enemyData;
        if (boss) {
            enemyData = bossTable[(enemyId - 256)];
        } else {
            spriteId = 19;
            enemyData = enemyTable[(enemyId - 512)];
        }
        // One random shift per call is applied to every waypoint, so spawned enemies do not all
        // fly exactly the same path.
        int offsetX = MathUtil.random(-10, 10);
        int offsetY = MathUtil.random(-20, 20);
        int[] firstPoint = getRoute(enemyData[2])[0];
        int stepX = 0;
        int stepY = 0;
        ObjectList enemies = new ObjectList(1);
        for (int i = 0; i <= 0; i++) {
            EnemyPlane enemy = new EnemyPlane(spriteId, spriteId, enemyId, null);
            enemy.maxHp = (enemy.hp = enemyData[1]);
            enemy.baseAnim = enemyData[3];
            if (i == 0) {
                enemy.offsetRoute(enemyData[2], offsetX, offsetY);
                int[] frameRect = enemy.sprite.getFrameData(enemy.baseAnim, 0);
                int extent = frameRect[3] - frameRect[0];
                if (firstPoint[0] >= 88) {
                    stepX = 5;
                } else {
                    stepX = -5;
                }
                stepY = -(extent + 2);
            } else {
                enemy.offsetRoute(enemyData[2], offsetX + i * stepX, offsetY + i * stepY);
            }
            // Start by waiting at waypoint 0 for its wait time, then glide from there once the
            // wait runs out.
            enemy.setRouteIndex(0, false);
            enemy.setState(0);
            enemy.fireDelay = enemyData[4];
            // Only bosses show a health bar and use the dying animation at baseAnim + 3.
            enemy.showHealth = boss;
            if (!boss) {
                enemy.dropTimer = enemyData[5];
            }
            if (boss) {
                // The boss effect layer uses the animation two after the body, starting at frame
                // -1.
                enemy.effectAnim = (enemy.baseAnim + 2);
                enemy.effectFrame = -1;
            } else {
                enemy.effectAnim = -1;
            }
            enemies.add(enemy);
        }
        return enemies;
    }

    /**
     * Route ids start at 8 because initTables stores the route read from GameData.tables[i + 8] at
     * index i, so id 8 is routeCache[0]; ids outside the built range throw.
     */
    private static int[][] getRoute(int routeId) {
        if (routeCache == null) {
            initTables();
        }
        return routeCache[(routeId - 8)];
    }

    /**
     * Starts on the shared default routeTable, waiting at its first waypoint; createEnemy and
     * dropItem then replace the route through offsetRoute.
     */
    private EnemyPlane(int spriteId, int effectId, int type, int[][] initialRoute) {
        super(spriteId, effectId);
        this.type = type;
        this.route = routeTable;
        setRouteIndex(0, false);
    }

    /**
     * Deep-copies every waypoint so the shift never touches routeCache; only x (column 0) and y
     * (column 1) move, while wait and speed are kept. Example: a waypoint {88, 40, 500, 2} with dx
     * 5 and dy -10 becomes {93, 30, 500, 2}.
     */
    private void offsetRoute(int routeId, int dx, int dy) {
        int[][] source = getRoute(routeId);
        int[][] result = new int[source.length][];
        for (int i = 0; i < source.length; i++) {
            result[i] = new int[source[i].length];
            for (int j = 0; j < source[i].length; j++) {
                result[i][j] = source[i][j];
                switch (j) {
                    case 0:
                        result[i][j] += dx;
                        break;
                    case 1:
                        result[i][j] += dy;
                        break;
                }
            }
        }
        this.route = result;
    }

    /**
     * Indices past the end wrap by modulo, and negative indices become 0. The waypoint after the
     * last one is 1, not 0, so a looping route skips its entry point: with three waypoints, index
     * 2 leads to 1. The segment takes its speed and wait from the current waypoint.
     */
    private void setRouteIndex(int index, boolean move) {
        if (index >= this.route.length) {
            index %= this.route.length;
        } else if (index < 0) {
            index = 0;
        }
        this.routeIndex = index;
        if (this.routeIndex >= this.route.length - 1) {
            this.nextRouteIndex = 1;
        } else {
            this.nextRouteIndex = (this.routeIndex + 1);
        }
        setSegment(this.route[this.routeIndex][0], this.route[this.routeIndex][1], this.route[this.nextRouteIndex][0], this.route[this.nextRouteIndex][1], this.route[this.routeIndex][3], this.route[this.routeIndex][2], move);
    }

    /**
     * With move true, a glide of moveLength units starts at progress 0; with move false,
     * moveProgress holds the wait and moveLength is 0. In both cases the actor snaps to the start
     * point.
     */
    private void setSegment(int startX, int startY, int endX, int endY, int speed, int wait, boolean move) {
        this.fromX = startX;
        this.fromY = startY;
        this.toX = endX;
        this.toY = endY;
        this.moveSpeed = speed;
        this.moving = move;
        if (move) {
            this.moveProgress = 0;
            this.moveLength = SpriteUtil.distance(startX, startY, endX, endY);
        } else {
            this.moveProgress = wait;
            this.moveLength = 0;
        }
        this.x = startX;
        this.y = startY;
    }

    /**
     * An actor is never gone before its bounds first overlap rect, so one spawned outside the area
     * survives until it flies in. After that it is gone as soon as it stops overlapping, and at
     * once in state 3.
     */
    public final boolean isGone(int[] rect) {
        if (this.state == 3) {
            return true;
        }
        if (this.enteredRect) {
            if (MathUtil.intersects(getBounds(), rect) == true) {
                return false;
            }
            return true;
        }
        if (MathUtil.intersects(getBounds(), rect) == true) {
            this.enteredRect = true;
        }
        return false;
    }

    public final void update(ObjectList shots, int[] targetRect) {
        long elapsed = BaseCanvas.deltaTime;
        this.tickCount += 1;
        if (this.cooldown > 0) {
            // Cooldown counts down in BaseCanvas.deltaTime units and may go below zero.
            this.cooldown = ((int) (this.cooldown - elapsed));
        }
        // Moves only while alive or when maxHp is not positive, which keeps hp-less pickups
        // moving.
        if ((this.maxHp <= 0) || (this.hp > 0)) {
            if (this.moving) {
                // Glide speed is added once per frame, not scaled by elapsed time.
                this.moveProgress += this.moveSpeed;
                if (this.moveProgress >= this.moveLength) {
                    this.moveProgress = this.moveLength;
                    this.x = this.toX;
                    this.y = this.toY;
                    // On arrival, the target becomes the start of a new wait at the next waypoint,
                    // whose coordinates equal toX and toY.
                    setRouteIndex(this.nextRouteIndex, false);
                    if (this.fireDelay > 0) {
                        shots.addAll(Bullet.fire(this, this.type, this.x, this.y));
                    }
                } else {
                    // Interpolate the position along the current segment
                    int length = this.moveLength;
                    if (length < 0) {
                        length = SpriteUtil.distance(this.fromX, this.fromY, this.toX, this.toY);
                    }
                    if (this.moveProgress >= length) {
                        this.x = this.toX;
                        this.y = this.toY;
                    } else {
                        // Linear interpolation with integer division: from (0, 0) to (80, 60) with
                        // length 100 and progress 25 gives (20, 15).
                        this.x = this.fromX + (this.toX - this.fromX) * this.moveProgress / length;
                        this.y = this.fromY + (this.toY - this.fromY) * this.moveProgress / length;
                    }
                }
            } else {
                // Once the wait reaches zero, the glide from the current waypoint starts.
                this.moveProgress = ((int) (this.moveProgress - elapsed));
                if (this.moveProgress <= 0) {
                    setRouteIndex(this.routeIndex, true);
                }
            }
        }
        this.outside = false;
        if (targetRect != null) {
            // outside is true when the bounds do not intersect the target, so canAttack is
            // blocked while apart.
            this.outside = (MathUtil.intersects(getBounds(), targetRect) != true);
        }
    }

    /**
     * Only a killed enemy with a positive drop timer that has reached state 3 drops anything; the
     * pickup is added to list and is independent of this enemy from then on.
     */
    public final void dropItem(ObjectList list) {
        if (this.dropTimer <= 0) {
            return;
        }
        if (this.hp > 0) {
            return;
        }
        if (this.state != 3) {
            return;
        }
        int startX = this.x;
        int startY = this.y;
        // The pickup uses sprite 11, no effect layer and type 768; its maxHp stays 0, so update
        // moves it even with hp 0.
        EnemyPlane item = new EnemyPlane(11, -1, 768, null);
        item.setState(0);
        int offsetX = MathUtil.random(-10, 10);
        int offsetY = MathUtil.random(-20, 20) + 100;
        item.offsetRoute(10, offsetX, offsetY);
        item.setRouteIndex(0, false);
        int[][] itemRoute = getRoute(10);
        // Overrides the segment so the pickup glides at speed 5 from the dead enemy's position to
        // the shifted waypoint 1 of route 10; afterwards it follows that shifted route.
        item.setSegment(startX, startY, itemRoute[1][0] + offsetX, itemRoute[1][1] + offsetY, 5, 0, true);
        item.fireDelay = 0;
        item.baseAnim = 2;
        item.anim = 2;
        list.add(item);
    }

    /**
     * False while apart from the target rect of the last update, while dying or removed, or at
     * zero hp.
     */
    public final boolean canAttack() {
        if ((this.outside) || (this.state == 3) || (this.state == 2)) {
            return false;
        }
        if (this.hp <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Switches to the hit animation before damage is applied; once that animation ends, draw
     * chooses between normal and dying.
     */
    public final int damageFrom(Bullet missile) {
        setState(1);
        return applyDamage(missile.getDamage());
    }

    public final int applyDamage(int damage) {
        // hp may go negative; the dying transition happens in draw, not here.
        this.hp -= damage;
        if (this.hp <= 0) {
            return 0;
        }
        return 0;
    }

    /**
     * Builds a box centred on x and y from the size of the current animation's first frame;
     * halving by shift rounds odd sizes down. Width 20 and height 14 at (88, 104) give {78, 97,
     * 98, 111}.
     */
    public final int[] getBounds() {
        int[] frame = this.sprite.getFrameData(this.anim, 0);
        int width = frame[2] - frame[0];
        int height = frame[3] - frame[1];
        int[] bounds = new int[4];
        bounds[0] = (this.x - (width >> 1));
        bounds[1] = (this.y - (height >> 1));
        bounds[2] = (this.x + (width >> 1));
        bounds[3] = (this.y + (height >> 1));
        return bounds;
    }

    public final boolean draw(Graphics g) {
        // State changes happen after drawing, and only once super.draw reports that the current
        // animation has finished.
        boolean finished = super.draw(g);
        drawHealthBar(g, null);
        switch (this.state) {
            case 1:
                if (finished) {
                    if (this.hp > 0) {
                        setState(0);
                    } else {
                        setState(2);
                    }
                }
                break;
            case 2:
                if (finished) {
                    setState(3);
                }
                break;
        }
        return finished;
    }

    /**
     * Only state 0 leaves the actor active, and states 3 and above set anim to -1. The hit state
     * plays baseAnim + 1; the dying state plays baseAnim + 3 for bosses and animation 18
     * otherwise.
     */
    public final void setState(int newState) {
        int animId = -1;
        int next = -1;
        this.state = newState;
        this.active = false;
        switch (this.state) {
            case 0:
                animId = this.baseAnim;
                this.active = true;
                break;
            case 1:
                animId = this.baseAnim + 1;
                next = 3;
                break;
            case 2:
                if (this.showHealth) {
                    animId = this.baseAnim + 3;
                } else {
                    animId = 18;
                }
                next = 1;
        }
        this.anim = animId;
        this.nextAnim = next;
    }

    /**
     * Draws nothing for non-boss actors or when no HUD player is given. Frame 10 is drawn at x 88,
     * and cells of frame 11 follow one width apart from cellX.
     */
    public final void drawHealthBar(Graphics g, AnimPlayer hud) {
        if (!this.showHealth) {
            return;
        }
        if (hud == null) {
            return;
        }
        Sprite image = hud.getSprite();
        int[] cell = hud.getFrameData(11, 0);
        int barWidth = (cell[2] - cell[0]) * 10;
        int barY = 208 - (cell[3] - cell[1]);
        image.drawFrame(g, 10, 0, 88, barY, 0, 0, 0, null);
        int cellX = 88 - barWidth + 2;
        int cellY = barY - 3;
        // Scaled to at most 20 cells and rounded up: hp 50 of 100 gives 100 and then 10 cells, and
        // hp 1 of 100 gives 2 and then 1 cell. barWidth is ten cells, so a full bar of 20 cells
        // runs from 88 - barWidth + 2 to 88 + barWidth + 2.
        int cells = 200 * this.hp / this.maxHp;
        cells = (cells + 9) / 10;
        for (int i = 0; i < cells; i++) {
            image.drawFrame(g, 11, 0, cellX, cellY, 0, 0, 0, null);
            cellX += (cell[2] - cell[0]);
        }
    }

    public final int getPoints() {
        if (this.showHealth) {
            return 5;
        }
        return 3;
    }

    public final void resetCooldown() {
        // 2000 units of BaseCanvas.deltaTime until update counts it back down.
        this.cooldown = 2000;
    }

    /**
     * Route i is read from GameData.tables[i + 8] as groups of four values: x, y, wait and speed.
     * x goes through SpriteUtil.scale, y is multiplied by 665/1024 (100 becomes 64), wait is
     * multiplied by 5 and speed is halved before scaling. The enemy and boss tables hold the same
     * row arrays as GameData.tables, since arraycopy copies references.
     */
    private static void initTables() {
        int[][][] routes = new int[GameData.tables[16][0]][][];
        for (int i = 0; i < routes.length; i++) {
            int[] data = GameData.tables[(i + 8)];
            int count = data.length / 4;
            routes[i] = new int[count][4];
            for (int k = 0; k < count; k++) {
                int base = (k << 2);
                routes[i][k][0] = SpriteUtil.scale(data[base]);
                routes[i][k][1] = (data[(base + 1)] * 665 >> 10);
                routes[i][k][2] = SpriteUtil.scale(data[(base + 2)] * 5);
                routes[i][k][3] = SpriteUtil.scale(data[(base + 3)] / 2);
            }
        }
        routeCache = routes;
        enemyTable = new int[GameData.tables[90][0]][];
        System.arraycopy(GameData.tables, 54, enemyTable, 0, enemyTable.length);
        bossTable = new int[GameData.tables[101][0]][];
        System.arraycopy(GameData.tables, 91, bossTable, 0, bossTable.length);
    }
}
