/*
 * Drives the player object through three stage modes: stage 0 with eight facings, attacks and
 * skills, stage 1 with four facings and the sprite named car, and stage 2 with eight facings and
 * the sprite named fly. Each update turns held keys into a facing (form) and a state code kept in
 * the inherited direction field. It then runs the branch for the current stage, which moves the
 * player, scrolls the world view, advances the sprite, adds shots to game.effects and handles
 * dying, respawn and the game-over countdown. A contact pass over game.effects then lowers health,
 * and the next update turns zero health into the dying state. enterStage must run before paint or
 * update, since setStage is what picks the sprite and hitbox.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import sprite.Sprite;

/**
 * Relies on the inherited left, top, width, height, speed, health and direction fields; the
 * collision tests show that left is the horizontal centre of the hitbox and top its bottom edge.
 */
public final class Player2 extends GameObject {
    private GameCanvas game;
    private Sprite[] roles;
    /**
     * The sprite paint draws; it stays null until setStage or update assigns one, so paint must
     * not run before enterStage.
     */
    private Sprite currentRole;

    /**
     * Lives left; a finished death takes one, and at zero the state moves to the game-over
     * countdown instead of a respawn.
     */
    public int lives;
    /**
     * Frames of blinking and immunity, counted down by paint rather than update; while above zero,
     * collidesWithEnemy, containsPoint and takeHit all ignore hits.
     */
    public int invulnerableTicks = 30;
    /**
     * Facing chosen from the keys: 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 down-left, 6
     * up-right, 7 down-right; it is also passed as the last argument of spawned shots.
     */
    private int form; // 0..7
    /**
     * While true, each stage branch emits shots whenever fireCooldown has reached zero.
     */
    public boolean firing = false;
    /**
     * When false, update ignores movement keys; the idle branch of every stage sets it back to
     * true.
     */
    public boolean controllable = true;
    /**
     * Copy of firing taken by startAttack and startSkill and written back when their animation
     * finishes, so held fire resumes afterwards.
     */
    private boolean savedFiring = false;
    /**
     * Updates left before the next shot; the countdown costs one update per unit, so a value of n
     * gives one shot every n + 1 updates.
     */
    private int fireCooldown = 0;

    /**
     * 0 none, 1 adds two flanking shots, 2 drops the cooldown to zero, 3 raises it to 5 and the
     * stage 0 sprite speeds; shots are Enemy type powerType + 13.
     */
    public int powerType;
    /**
     * Counts shots, not frames: each shot fired with a non-zero powerType takes one, and at zero
     * powerType reverts to 0.
     */
    public int powerTimer;
    /**
     * Spent by the stage 0 attack, one per finished attack animation; set to 5 by reset and on
     * every respawn, and raised by applyPowerUp.
     */
    public int ammo;

    /**
     * Stage mode 0, 1 or 2; chooses the update branch, and through setStage the sprite, hitbox and
     * starting health.
     */
    public int stage;

    /**
     * Updates spent in the game-over state (direction 4); reaching 20 triggers game over.
     */
    private int count = 0;

    /**
     * Loads all eight sprites up front and applies new-game values through reset; stage, position
     * and current sprite are left to enterStage.
     */
    public Player2(GameCanvas game) {
        this.game = game;

        roles = new Sprite[8];
        roles[0] = new Sprite("/role0.bin"); // движение вверх
        roles[1] = new Sprite("/role1.bin"); // движение вниз
        roles[2] = new Sprite("/role2.bin"); // горизонталь влево/вправо
        roles[3] = new Sprite("/role3.bin"); // диагональ вверх
        roles[4] = new Sprite("/role4.bin"); // диагональ вниз
        roles[5] = new Sprite("/role_fly.bin"); // stage2 движение
        roles[6] = new Sprite("/role_car.bin"); // stage1 движение
        roles[7] = new Sprite("/role_wl.bin");  // смерть

        reset();
    }

    public void init() {
    }

    /**
     * New-game values only; position, stage and per-life state are set by enterStage.
     */
    public void reset() {
        lives = 3;
        powerType = 0;
        powerTimer = 0;
        ammo = 5;
    }

    /**
     * Maps a level number to a stage mode: 4 and 7 give stage 2, 5 and 8 give stage 1, anything
     * else stage 0. It then clears per-life state, grants 10 immune frames and places the player
     * at x 112 on the bottom row, 16 above the map height.
     */
    public void enterStage(int stage) {
        switch (stage) {
            case 4:
            case 7:
                setStage(2);
                break;
            case 5:
            case 8:
                setStage(1);
                break;
            default:
                setStage(0);
                break;
        }

        direction = 0;
        form = 0;
        firing = false;
        controllable = true;
        savedFiring = false;
        invulnerableTicks = 10;
        fireCooldown = 0;

        left = 112;
        top = game.world.pixelHeight - 16;
        speed = 0;

        // Appends this object to game.sprites on every call; restart leaves that list alone.
        game.sprites.addElement(this);
    }

    /**
     * Same per-life reset as enterStage but at the fixed y 304, keeping the current stage, sprite,
     * hitbox, lives and power-up.
     */
    public void restart() {
        direction = 0;
        form = 0;
        firing = false;
        controllable = true;
        savedFiring = false;
        fireCooldown = 0;
        invulnerableTicks = 10;

        left = 112;
        top = 304;
        speed = 0;
    }

    /**
     * Sets hitbox, starting health and sprite for the stage mode; stages 1 and 2 also drop any
     * power-up. A value outside 0..2 only changes the stage field and direction.
     */
    public void setStage(int stage) {
        this.stage = stage;
        switch (this.stage) {
            case 0:
                health = 1;
                width = 20;
                height = 25;
                currentRole = roles[0];
                break;
            case 1:
                powerType = 0;
                health = 3;
                width = 30;
                height = 37;
                currentRole = roles[6];
                break;
            case 2:
                powerType = 0;
                health = 1;
                width = 30;
                height = 30;
                currentRole = roles[5];
                break;
        }
        // Forcing idle makes the stage's idle branch run next and re-enable control.
        direction = 0;
    }

    // ---- Отрисовка ----
    public void paint(Graphics g) {
        // Nothing is drawn in the game-over state.
        if (direction == 4) return;

        // World to screen: subtract the view origin that the move methods scroll.
        int drawX = left - game.world.viewX;
        int drawY = top - game.world.viewY;

        // While immune the sprite is drawn only on even tick counts, so it shows on every other
        // paint.
        if (invulnerableTicks > 0) {
            if (invulnerableTicks % 2 == 0) {
                currentRole.draw(speed, g, drawX, drawY);
            }
            // The immunity countdown runs here, one step per paint call, so its length in update
            // frames depends on how often paint is called.
            invulnerableTicks--;
            return;
        }

        currentRole.draw(speed, g, drawX, drawY);
    }

    /**
     * direction is the state code: 0 idle, 1 moving, 2 skill, 3 attack, 4 game-over countdown, 5
     * dying, 6 control off. Only 1 is cleared each frame, so movement lasts only while a key is
     * held, while other states persist until their branch ends them.
     */
    public void update() {
        // сброс состояния движения каждый кадр
        if (direction == 1)
            direction = 0;

        // -1..-4: стрелки вверх/вниз/влево/вправо; 49, 55, 51, 57: клавиши 1, 7, 3, 9
        if (controllable && direction != 3) {
            // Later checks win: with left and up held, up sets form 0, left sets 2, and the
            // diagonal test below sets 4.
            if (game.isKeyHeld(-1)) {
                form = 0;
                direction = 1;
            }
            if (game.isKeyHeld(-2)) {
                form = 1;
                direction = 1;
            }
            if (game.isKeyHeld(-3)) {
                form = 2;
                direction = 1;
            }
            if (game.isKeyHeld(-4)) {
                form = 3;
                direction = 1;
            }
            // Stage 1 gets no diagonals, so its form stays in 0..3, which its hitbox, speed and
            // shot offsets depend on.
            if (stage != 1) {
                if (game.isKeyHeld(-3) && game.isKeyHeld(-1) || game.isKeyHeld(49)) {
                    form = 4;
                    direction = 1;
                }
                if (game.isKeyHeld(-3) && game.isKeyHeld(-2) || game.isKeyHeld(55)) {
                    form = 5;
                    direction = 1;
                }
                if (game.isKeyHeld(-4) && game.isKeyHeld(-1) || game.isKeyHeld(51)) {
                    form = 6;
                    direction = 1;
                }
                if (game.isKeyHeld(-4) && game.isKeyHeld(-2) || game.isKeyHeld(57)) {
                    form = 7;
                    direction = 1;
                }
            }
        }

        // A hit that left health at zero or below, from the contact pass or takeHit, starts the
        // dying state here; states 4 and 5 are excluded so a death in progress is not restarted.
        if (health <= 0 && direction != 5 && direction != 4) {
            direction = 5; // смерть
        }

        // Логика по стадиям
        stageLogic:
        switch (stage) {
            // In every stage, speed is only the first argument of the sprite calls; movement
            // itself is a fixed 4 pixels per axis in the move methods.
            case 0:

                switch (direction) {
                    // Idle: the sprite argument depends on facing and rises under powerType 3,
                    // e.g. facing left gives 6, or 13 with powerType 3.
                    case 0: // стоим
                        controllable = true;
                        switch (form) {
                            case 0:
                            case 1:
                                speed = 0;
                                if (powerType == 3)
                                    speed = 6;
                                break;
                            case 2:
                                speed = 6;
                                if (powerType == 3)
                                    speed = 13;
                                break;
                            case 3:
                                speed = 0;
                                if (powerType == 3)
                                    speed = 12;
                                break;
                            case 4:
                            case 5:
                                speed = 5;
                                break;
                            case 6:
                            case 7:
                                speed = 0;
                                break;
                        }
                        break;
                    case 1: // движение
                        // Starts at 1, or 4 under powerType 3 for straight facings, and some
                        // facings override it: left ends at 7, or 10 with powerType 3, and up-left
                        // and down-left end at 6.
                        speed = 1;
                        if (powerType == 3 && form < 4){
                            speed = 4;
                        }
                        switch (form) {
                            case 0:
                                moveUp();
                                currentRole = roles[0];
                                break;
                            case 1:
                                moveDown();
                                currentRole = roles[1];
                                break;
                            case 2:
                                moveLeft();
                                currentRole = roles[2];
                                speed = 7;
                                if (powerType == 3)
                                    speed = 10;
                                break;
                            case 3:
                                moveRight();
                                currentRole = roles[2];
                                break;
                            case 4:
                                // Each axis is tried on its own, so sliding along a wall still
                                // moves along the free axis.
                                moveUp(); moveLeft();
                                currentRole = roles[3];
                                speed = 6;
                                break;
                            case 5:
                                moveDown(); moveLeft();
                                currentRole = roles[4];
                                speed = 6;
                                break;
                            case 6:
                                moveUp(); moveRight();
                                currentRole = roles[3];
                                break;
                            case 7:
                                moveDown(); moveRight();
                                currentRole = roles[4];
                                break;
                        }
                        // анимация движения
                        currentRole.update(speed, -1);
                        break;
                    case 2: // умение (startSkill)
                        // Skill animation with a facing-dependent speed; when it finishes, held
                        // fire returns and the idle branch of the next update restores the control
                        // that startSkill removed; nothing is spawned.
                        speed = 3;
                        if (form == 2) {
                            speed = 9;
                        } else if (form == 4 || form == 5) {
                            speed = 8;
                        }
                        currentRole.update(speed, 1);
                        if (currentRole.isFinished(speed)) {
                            firing = savedFiring;
                            direction = 0;
                        }
                        break;
                    case 3: // атака (startAttack), расходует ammo
                        speed = 2;
                        if (form == 2)
                            speed = 8;
                        else if (form == 4 || form == 5)
                            speed = 7;
                        currentRole.update(speed, 1);
                        if (currentRole.isFinished(speed)) {
                            // The spawn point is taken when the attack animation finishes, not
                            // when it starts.
                            int skillX = 0, skillY = 0;
                            // Every facing spawns at x = left and 20 above top, except down, which
                            // spawns 10 above.
                            switch (form) {
                                case 0: skillX = left;         skillY = top - 20; break;
                                case 1: skillX = left;         skillY = top - 10; break;
                                case 2: skillX = left;         skillY = top - 20; break;
                                case 3: skillX = left;         skillY = top - 20; break;
                                case 4: skillX = left;         skillY = top - 20; break;
                                case 5: skillX = left;         skillY = top - 20; break;
                                case 6: skillX = left;         skillY = top - 20; break;
                                case 7: skillX = left;         skillY = top - 20; break;
                            }
                            firing = savedFiring;
                            ammo--;

                            // The attack is an Enemy of type 4 with the facing as its last
                            // argument, added to game.effects.
                            game.effects.addElement(new Enemy(game,
                                    4,
                                    0,
                                    skillX, skillY, form
                            ));
                            direction = 0;
                            // Leaving the stage switch skips normal fire on this frame, while the
                            // contact pass below still runs.
                            break stageLogic;
                        }
                        break;
                    case 4: // смерть
                        // count goes from 0 to 20 over 20 updates and the 21st calls
                        // triggerGameOver, then resets, so it repeats every 21 updates if the
                        // state persists.
                        if (count >= 20) {
                            count = 0;
                            game.triggerGameOver();
                        }else{
                            count++;
                        }
                        break stageLogic;
                    case 5:
                        // Plays the death sprite to its end before a life is taken; fire and
                        // control stay off meanwhile.
                        firing = false;
                        controllable = false;
                        currentRole = roles[7];
                        speed = 1;
                        currentRole.update(speed, 1);
                        if (currentRole.isFinished(speed)) {
                            // With lives left the player respawns in place with 10 immune frames,
                            // health 1 and power-up, ammo and fire state reset; otherwise the
                            // countdown state begins.
                            lives--;
                            if (lives <= 0) {
                                direction = 4;// смерть
                                count = 0;
                            } else {
                                invulnerableTicks = 10;
                                health = 1;
                                direction = 0;// воскрешение
                                currentRole = roles[0];
                                powerType = 0;
                                powerTimer = 0;
                                ammo = 5;
                                form = 0;
                                firing = false;
                                controllable = true;
                                savedFiring = false;
                                fireCooldown = 0;
                                speed = 0;
                            }
                        }
                        break stageLogic;
                    case 6: // управление отключено
                        // No branch here leaves state 6; it lasts until direction is changed from
                        // outside, showing the death sprite at speed 0.
                        firing = false;
                        controllable = false;
                        currentRole = roles[7];
                        speed = 0;
                        break;
                }

                // стрельба
                if (fireCooldown > 0) {
                    // One update is spent per countdown step, so after a shot with cooldown 1 the
                    // next comes two updates later.
                    fireCooldown--;
                } else if (firing && fireCooldown == 0) {
                    // обычные пули

                    int bulletX = 0, bulletY = 0;
                    // Spawn point for shots: x = left and 20 above top, or 10 above when facing
                    // down.
                    switch (form) {
                        case 0: bulletX = left;         bulletY = top - 20; break;
                        case 1: bulletX = left;         bulletY = top - 10; break;
                        case 2: bulletX = left;         bulletY = top - 20; break;
                        case 3: bulletX = left;         bulletY = top - 20; break;
                        case 4: bulletX = left;         bulletY = top - 20; break;
                        case 5: bulletX = left;         bulletY = top - 20; break;
                        case 6: bulletX = left;         bulletY = top - 20; break;
                        case 7: bulletX = left;         bulletY = top - 20; break;
                    }

                    switch (powerType) {
                        case 0:
                            // Base fire: one shot every two updates.
                            fireCooldown = 1;
                            break;
                        case 1:
                            fireCooldown = 1;
                            // Flanking shots use the two neighbouring facings: up adds up-left and
                            // up-right (4, 6), left adds 4 and 5, up-left adds up and left (0, 2).
                            int f1 = 0, f2 = 0;
                            switch (form) {
                                case 0: f1 = 4; f2 = 6; break;
                                case 1: f1 = 5; f2 = 7; break;
                                case 2: f1 = 4; f2 = 5; break;
                                case 3: f1 = 6; f2 = 7; break;
                                case 4: f1 = 0; f2 = 2; break;
                                case 5: f1 = 1; f2 = 2; break;
                                case 6: f1 = 0; f2 = 3; break;
                                case 7: f1 = 1; f2 = 3; break;
                            }

                            game.effects.addElement(new Enemy(game,
                                    powerType + 13,
                                    0,
                                    bulletX, bulletY, f1
                            ));

                            game.effects.addElement(new Enemy(game,
                                    powerType + 13,
                                    0,
                                    bulletX, bulletY, f2
                            ));
                            break;
                        case 2:
                            // No cooldown: a shot on every update.
                            fireCooldown = 0;
                            break;
                        case 3:
                            // One shot every six updates.
                            fireCooldown = 5;
                            break;
                    }
                    // лимит
                    if (powerType != 0){
                        // The timer is checked before the main shot is made, so the shot that uses
                        // up a power-up is already created with type 13.
                        powerTimer--;
                        if (powerTimer <= 0) {
                            powerType = 0;
                        }
                    }

                    // Main shot along the current facing.
                    game.effects.addElement(new Enemy(game,
                            powerType + 13,
                            0,
                            bulletX, bulletY, form
                    ));

                }
                break;

            // Stage 1: left and right use a 48 by 28 hitbox, other facings 30 by 37, and speed
            // equals form so each facing has its own sprite argument.
            case 1:
                if (form != 2 && form != 3) {
                    width = 30;
                    height = 37;
                } else {
                    width = 48;
                    height = 28;
                }
                speed = form;
                switch (direction) {
                    case 0: // стоим
                        controllable = true;
                        break;
                    case 1: // движение
                        switch (form) {
                            case 0:
                                moveUp();
                                break;
                            case 1:
                                moveDown();
                                break;
                            case 2:
                                moveLeft();
                                break;
                            case 3:
                                moveRight();
                                break;
                        }
                        currentRole.update(speed, -1);
                        break;
                    case 4: // смерть
                        if (count >= 20) {
                            count = 0;
                            game.triggerGameOver();
                        }else{
                            count++;
                        }
                        break stageLogic;
                    // No death animation here: a Missile is added at the player's position, a life
                    // is taken, and respawn is immediate with health 3.
                    case 5: // гибель
                        firing = false;
                        controllable = false;
                        game.bullets.addElement(new Missile(game,
                                0, left, top, 0
                        ));
                        lives--;
                        if (lives <= 0) {
                            direction = 4;// смерть
                            count = 0;
                            break stageLogic;
                        } else {
                            invulnerableTicks = 10;
                            health = 3;
                            direction = 0;// воскрешение
                            powerType = 0;
                            powerTimer = 0;
                            ammo = 5;
                            form = 0;
                            firing = false;
                            controllable = true;
                            savedFiring = false;
                            fireCooldown = 0;
                            speed = 0;
                        }
                        // Respawn leaves only the inner switch, so the fire block below runs, but
                        // with firing false and cooldown 0 it fires nothing.
                        break;
                    case 6: // управление отключено
                        firing = false;
                        controllable = false;
                        break;
                }
                if (fireCooldown > 0) {
                    fireCooldown--;
                } else if (firing && fireCooldown == 0) {// стрельба
                    // Always Enemy type 8 with cooldown 1; power-ups play no part in this stage's
                    // fire.
                    fireCooldown = 1;
                    int bulletX = 0, bulletY = 0;
                    switch (form) {
                        // Offsets place the shot ahead of the hitbox: 40 above for up, at top for
                        // down, 32 to the side for left and right.
                        case 0: bulletX = left;      bulletY = top -40; break;
                        case 1: bulletX = left;      bulletY = top; break;
                        case 2: bulletX = left -32;  bulletY = top - 20; break;
                        case 3: bulletX = left +32;  bulletY = top - 20; break;
                    }

                    game.effects.addElement(new Enemy(game,
                            8,
                            0,
                            bulletX, bulletY, form
                    ));
                }
                break;

            // Stage 2: eight facings with no attack or skill; the sprite also animates while idle,
            // with speed 0, 1 or 2 by facing.
            case 2:
                switch (direction) {
                    case 0:
                        controllable = true;
                        switch (form) {
                            case 0:
                            case 1:
                                speed = 0;
                                break;
                            case 2:
                                speed = 1;
                                break;
                            case 3:
                                speed = 2;
                                break;
                            case 4:
                            case 5:
                                speed = 1;
                                break;
                            case 6:
                            case 7:
                                speed = 2;
                                break;
                        }
                        currentRole.update(speed, 1);
                        break;
                    case 1: // движение
                        // As in stage 0, each axis moves on its own; vertical facings use speed 0,
                        // left-leaning 1 and right-leaning 2.
                        switch (form) {
                            case 0:
                                speed = 0;
                                moveUp();
                                break;
                            case 1:
                                speed = 0;
                                moveDown();
                                break;
                            case 2:
                                moveLeft();
                                speed = 1;
                                break;
                            case 3:
                                speed = 2;
                                moveRight();
                                break;
                            case 4:
                                moveUp(); moveLeft();
                                speed = 1;
                                break;
                            case 5:
                                moveDown(); moveLeft();
                                speed = 1;
                                break;
                            case 6:
                                speed = 2;
                                moveUp(); moveRight();
                                break;
                            case 7:
                                speed = 2;
                                moveDown(); moveRight();
                                break;
                            }
                        currentRole.update(speed, -1);
                        break;
                    case 4: // смерть
                        if (count >= 20) {
                            count = 0;
                            game.triggerGameOver();
                        }else{
                            count++;
                        }
                        break stageLogic;
                    case 5: // гибель
                        firing = false;
                        controllable = false;
                        game.bullets.addElement(new Missile(game,
                                0, left, top, 0
                        ));
                        lives--;
                        if (lives <= 0) {
                            direction = 4;// смерть
                            count = 0;
                            break stageLogic;
                        } else {
                            invulnerableTicks = 10;
                            health = 1;
                            direction = 0;// воскрешение
                            powerType = 0;
                            powerTimer = 0;
                            ammo = 5;
                            form = 0;
                            firing = false;
                            controllable = true;
                            savedFiring = false;
                            fireCooldown = 0;
                            speed = 0;
                        }
                        break;
                    case 6: // управление отключено
                        firing = false;
                        controllable = false;
                        break;
                }
                if (fireCooldown > 0) {
                    fireCooldown--;
                } else if (firing && fireCooldown == 0) {// стрельба
                    // Shots go upward from 36 above top: vertical facings shoot straight up (0),
                    // left-leaning ones from 8 pixels left with facing 4, right-leaning from 8
                    // right with facing 6.
                    int bulletX = left , bulletY = top - 36;
                    int f1 = 0;

                    switch (form){
                        case 0:
                        case 1: f1 = 0;
                        break;
                        case 2:
                        case 4:
                        case 5: bulletX = left - 8; f1 = 4;
                        break;
                        case 3:
                        case 6:
                        case 7: bulletX = left + 8; f1 = 6;
                        break;
                    }

                    // powerType 3 has no case; setStage clears the power-up on entry and
                    // applyPowerUp folds 3 into 1 in this stage.
                    switch (powerType) {
                        case 0:
                            fireCooldown = 1;
                            break;
                        case 1:
                            fireCooldown = 1;
                            int f4 = 0, f5 = 0;
                            // Flanking shots here: vertical facings add 4 and 6, left-leaning 0
                            // and 2, right-leaning 0 and 3.
                            switch (form) {
                                case 0:
                                case 1: f4 = 4; f5 = 6; break;
                                case 2:
                                case 4:
                                case 5: f4 = 0; f5 = 2; break;
                                case 3:
                                case 6:
                                case 7: f4 = 0; f5 = 3; break;
                            }
                            game.effects.addElement(new Enemy(game,
                                    powerType + 13,
                                    0,
                                    bulletX, bulletY, f4
                            ));

                            game.effects.addElement(new Enemy(game,
                                    powerType + 13,
                                    0,
                                    bulletX, bulletY, f5
                            ));
                            break;
                        case 2:
                            fireCooldown = 0;
                            break;
                    }

                    // Same shot-counting timer as stage 0.
                    if (powerType != 0){
                        powerTimer--;
                        if (powerTimer <= 0) {
                            powerType = 0;
                        }
                    }
                    game.effects.addElement(new Enemy(game,
                            powerType + 13,
                            0,
                            bulletX, bulletY, f1
                    ));
                }
                break;
        }

        // Runs for every stage, including frames that left the stage switch early.
        game.refreshVisibleSprites();

        // Contact pass: entries of type 9 or team 0 are skipped, and a hit subtracts the entry's
        // damage from health and calls its die method; the dying state follows at the start of the
        // next update.
        for (int i = 0; i < game.effects.size(); i++) {
            Enemy e = (Enemy)game.effects.elementAt(i);
            if (e.type == 9 || e.team == 0) continue;
            if (collidesWithEnemy(e)) {
                health -= e.damage;
                e.die();
            }
        }
    }

    /**
     * The player box spans left ± width/2 and from top - height down to top; the other box is
     * centred on e.x, e.y. Example: left 112, width 20 gives 102..122, and e.x 130 with hitWidth
     * 20 reaches down to 120, so they overlap. Strict comparisons mean touching edges do not
     * count.
     */
    private boolean collidesWithEnemy(Enemy e) {
        if (e.team == 0 || e.type == 9 || invulnerableTicks > 0) return false;

        // AABB проверка
        return (e.x + e.hitWidth/2 > left - width/2 && e.x - e.hitWidth/2 < left + width/2 &&
                e.y + e.hitHeight/2 > top - height && e.y - e.hitHeight/2 < top);
    }

    /**
     * A blocked step, against obstacles or the map point just above the head, leaves position and
     * view unchanged. The player stays at y 48 or lower, and the view scrolls up 4 once the bottom
     * edge is under 128 pixels below its top, never past 0.
     */
    private void moveUp() {
        if (game.collidesWithObstacle(left - width / 2, top - 4, width, height) || game.world.isBlocked(left, top - 4 - height)) {
            return;
        }
        top -= 4;
        if (top < 48) {
            top = 48;
        }
        if (top - game.world.viewY < 128) {
            game.world.viewY -= 4;
            if (game.world.viewY < 0) {
                game.world.viewY = 0;
            }
        }
    }

    /**
     * Tests the map point just below the feet; top is capped at map height minus 16, and the view
     * follows once the player is over 272 pixels below its top, stopping at map height minus 320.
     */
    private void moveDown() {
        if (game.collidesWithObstacle(left - width / 2, top + 4, width, height) || game.world.isBlocked(left, top + 4)) {
            return;
        }
        top += 4;
        if (top > game.world.pixelHeight - 16) {
            top = game.world.pixelHeight - 16;
        }
        if (top - game.world.viewY > 272) {
            game.world.viewY += 4;
            if (game.world.viewY > game.world.pixelHeight - 320) {
                game.world.viewY = game.world.pixelHeight - 320;
            }
        }
    }

    /**
     * Tests the map point 4 pixels past the left edge; x never goes below 16, and the view scrolls
     * once the player is under 64 pixels from its left side, never past 0.
     */
    private void moveLeft() {
        if (game.collidesWithObstacle(left - width / 2 - 4, top, width, height) || game.world.isBlocked(left - 4 - width / 2, top)) {
            return;
        }
        left -= 4;
        if (left < 16) {
            left = 16;
        }
        if (left - game.world.viewX < 64) {
            game.world.viewX -= 4;
            if (game.world.viewX < 0) {
                game.world.viewX = 0;
            }
        }
    }

    /**
     * Mirror of moveLeft: the view follows past screen x 176 and stops at map width minus 240, so
     * the player moves without scrolling between screen x 64 and 176.
     */
    private void moveRight() {
        if (game.collidesWithObstacle(left - width / 2 + 4, top, width, height) || game.world.isBlocked(left + 4 + width / 2, top)) {
            return;
        }
        left += 4;
        if (left > game.world.pixelWidth - 16) {
            left = game.world.pixelWidth - 16;
        }
        if (left - game.world.viewX > 176) {
            game.world.viewX += 4;
            if (game.world.viewX > game.world.pixelWidth - 240) {
                game.world.viewX = game.world.pixelWidth - 240;
            }
        }
    }

    public boolean collidesWith(int x, int y, int width, int height) {
        return false;
    }

    /**
     * Point test with a 16-pixel margin, equal to a 32 by 32 square around the point meeting the
     * player box; always false while immune.
     */
    public boolean containsPoint(int pX, int pY) {
        if (invulnerableTicks > 0)
            return false;
        return (pX + 16 > left - width / 2 && pX - 16 < left + width / 2 &&
                pY + 16 > top - height && pY - 16 < top);
    }

    /**
     * Rolls randomInt(4) + 1; stage 1 takes no power-ups and stage 2 turns 3 and 4 into 1. Values
     * 1 and 2 give 50 shots of that type and 3 gives 5, added to the count when the type matches
     * and replacing it otherwise; 4 adds 5 ammo. Example: powerType 1 with 20 shots left plus
     * another 1 gives 70.
     */
    public void applyPowerUp() {
        if (stage == 1) return;

        int d = game.randomInt(4) + 1;
        if (stage == 2 && d > 2) {
            d = 1;
        }

        switch (d){
            case 1:
            case 2:
                if (powerType == d ){
                    powerTimer += 50;
                }else{
                    powerTimer = 50;
                    powerType = d;
                }
                break;
            case 3:
                if (powerType == d){
                    powerTimer += 5;
                }else{
                    powerTimer = 5;
                    powerType = d;
                }
                break;
            case 4:
                ammo += 5;
                break;
        }
    }

    /**
     * Contact with a soldier or cannon: one point of health, unless invulnerable.
     */
    public void takeHit() {
        // Health reaching zero is acted on by the next update, which starts the dying state.
        if (invulnerableTicks <= 0)
            health--;
    }

    public void startAttack() {
        // Only stage 0 has attacks; when the animation for state 3 ends, update spends one ammo
        // and spawns the attack.
        if (stage != 0)
            return;
        // Attacks leave controllable set, unlike startSkill, but movement keys are ignored until
        // the animation ends. Normal fire is paused and restored then.
        direction = 3;
        savedFiring = firing;
        firing = false;
    }

    /**
     * Only stage 0; unlike an attack, control is removed, and the idle branch restores it after
     * the skill animation finishes.
     */
    public void startSkill() {
        if (stage != 0)
            return;
        direction = 2; // умение
        savedFiring = firing;
        firing = false;
        controllable = false; // управление отключено на время умения
    }
}
