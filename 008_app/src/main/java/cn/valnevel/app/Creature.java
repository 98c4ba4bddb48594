package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game actor. Handles animation, collision, rendering.
// Each actor has: position, facing, animation state, sprite images,
// HP/armor values, and animation frame counters.
// Type 0 uses its own sprite sheets and animation sets;
// other types load sprites named after their resource path.
public final class Creature {
    String statusText = "";             // floating status text
    byte facing;                        // facing direction (1-8)
    public byte state = 0;              // animation state (0=standing, 1=attacking)
    int posX;                           // world X position
    int posY;                           // world Y position
    int type;                           // actor type index
    int id;                             // actor id
    int power;
    int health, maxHealth;              // HP / max HP
    int armor, maxArmor;                // armor value / max

    // Combat stats
    int speed;                          // movement speed
    int attackDamage;
    int defense;                        // subtracted from projectile damage
    int maxTimer;
    int charLevel, experience, expNeeded;  // level, experience, experience needed

    // Collision box (for hit detection)
    int hitX, hitY;                     // hitbox offset from position
    int hitW, hitH;                     // hitbox size
    int frameWidth;                     // single frame width
    int frameHeight;                    // single frame height
    int frameIndex;                     // current animation frame
    boolean dead;                       // is dead
    boolean active;                     // hit tests only succeed when set
    int hitCount;
    private int tick;                   // state frame tick counter
    private int stateDuration;          // state animation frame count
    private int readPos;                // reading position for binary data

    private String label;               // display label
    int offX, offY;
    private int cols, rows;             // sprite sheet columns/rows
    private int moveDx, moveDy;         // state transition movement
    private int hitboxDx, hitboxDy;     // hitbox adjustment

    private Image[] sprites;            // sprite sheets per state
    Image[] heads;                      // head sprites (for types 10 and up)
    Image[][] frames;                   // animation frames for type 0

    private String resourcePath;        // resource file path for this actor

    private byte[] aimDirs = new byte[2]; // aim direction buffer

    int hurtTimer = 20;                 // damage number display timer
    int lastDamage;                     // last damage received
    private int hurtTextX;              // damage text X position
    int statusTimer = 20;               // status text display timer
    private int statusTextX;            // status text X position
    private byte lastState;             // previous state

    // Color tables for damage/status text animation
    private static int[] damageColors = {
        65280, 1440533, 2619687, 4323649, 5831256,
        7207277, 9042310, 10680738, 12384700, 13760721
    };
    private static int[] statusColors = {
        16711680, 16584977, 16584977, 16584977, 16589089,
        16593201, 16597313, 16601425, 16605537, 16609649
    };

    // Create an actor of given type and id.
    public Creature(int type, int id) {
        this.id = id;
        this.type = type;
        this.label = GameCanvas.spriteNames[type];

        // Read stats from resource bytes at position (2 + type * volume)
        readPos = 2 + type * GameCanvas.volume;
        readShort();                     // skip unused field
        this.power = readShort();
        this.health = maxHealth = readShort();
        readShort();                     // skip unused field
        this.armor = maxArmor = readShort();
        this.maxTimer = 1000;
        // Rows and columns divide the sheet into frames; 0 would cause a division by zero below.
        this.rows = readShort();
        this.cols = readShort();
        this.speed = readShort();
        this.attackDamage = readShort();
        this.defense = readShort();
        this.hitX = readShort();
        this.hitY = readShort();
        this.hitW = readShort();
        this.hitH = readShort();

        // Load sprite images based on type
        resourcePath = new StringBuffer().append("/").append(GameCanvas.spriteDescs[type]).toString();
        this.dead = false;
        this.hitCount = 0;

        ResourceArchive pak;
        // A sprite in the common pack overrides the main pack.
        if (GameCanvas.commonPack != null && GameCanvas.commonPack.findIndex(new StringBuffer().append(resourcePath).append(".png").toString()) >= 0) {
            pak = GameCanvas.commonPack;
        } else {
            pak = GameCanvas.mainPack;
        }

        if (this.type == 0) {
            // Two sprite sheets plus four animation sets
            this.sprites = new Image[2];
            this.sprites[0] = GameCanvas.loadImage("/mpak14.png");
            this.sprites[1] = GameCanvas.loadImage("/mpak15.png");
            this.frames = new Image[4][4];
            for (int i = 0; i < this.frames.length; i++) {
                this.frames[i] = new Image[4];
                // The new Image[4] is replaced at once by the cached animation.
                this.frames[i] = GameCanvas.getCachedAnimation(pak, new StringBuffer().append("/sk").append(i).append("-").append("0.png").toString(), 3);
            }
        } else if (this.type >= 10) {
            // Sprite with separate head image
            this.sprites = new Image[1];
            this.sprites[0] = GameCanvas.getCachedImage(pak, new StringBuffer().append(this.resourcePath).append(".png").toString());
            this.heads = new Image[1];
            this.heads[0] = GameCanvas.getCachedImage(pak, new StringBuffer().append(this.resourcePath).append("Head.png").toString());
        } else if (this.type == 17) {
            // Never reached: type 17 is handled by the branch above
            this.sprites = new Image[1];
            this.sprites[0] = GameCanvas.getCachedImage(pak, new StringBuffer().append(this.resourcePath).append(".png").toString());
        } else {
            // Standard character: standing + attacking
            this.sprites = new Image[2];
            this.sprites[0] = GameCanvas.getCachedImage(pak, new StringBuffer().append(this.resourcePath).append(".png").toString());
            this.sprites[1] = GameCanvas.getCachedImage(pak, new StringBuffer().append(this.resourcePath).append("f.png").toString());
        }

        // Calculate frame dimensions from sprite sheet
        this.frameWidth = this.sprites[0].getWidth() / this.cols;
        this.frameHeight = this.sprites[0].getHeight() / this.rows;
        init();
    }

    // Read a big-endian 16-bit value from resource binary data.
    private int readShort() {
        byte b1 = GameCanvas.resourceBytes[readPos];
        readPos++;
        byte b2 = GameCanvas.resourceBytes[readPos];
        readPos++;
        return (b1 & 0xff) << 8 | b2 & 0xff;
    }

    // Initialize actor position and state.
    public final void init() {
        this.offY = 0;
        this.offX = 0;
        this.posY = 0;
        this.posX = 0;
        this.facing = 2;
        this.state = 0;     // standing
        this.lastState = 0;
        this.active = true;
    }

    // Render actor at screen position (baseX + posX, baseY + posY).
    // Draws the hitbox ellipse, sprite frame, and UI elements (name, HP bar, damage text).
    public final void render(Graphics g, int baseX, int baseY) {
        if (this.dead) return;

        int screenX = baseX + this.posX;
        int screenY = baseY + this.posY;
        this.tick++;

        // Draw a black filled ellipse in the hitbox area
        g.setColor(0);
        // Clipping to the hitbox keeps the ellipse inside that area.
        g.setClip(screenX + this.hitX, screenY + this.hitY, this.hitW, this.hitH);
        g.fillArc(screenX + this.hitX, screenY + this.hitY, this.hitW, this.hitH, 0, 360);

        // Draw sprite frame clipped to frame dimensions
        g.setClip(screenX, screenY, this.frameWidth, this.frameHeight);
        // Selects a frame by offsetting the whole sheet: the column comes from frameIndex and the
        // row from facing - 1.
        g.drawImage(this.sprites[this.state],
                     screenX - (this.frameIndex % this.cols) * this.frameWidth,
                     screenY - (this.facing - 1) % this.rows * this.frameHeight,
                     20);

        // Handle frame advancement for attack animation
        if (this.stateDuration > 0) {
            // The attack lasts stateDuration + 1 render calls, then returns to standing.
            if (this.tick > this.stateDuration) {
                setState((byte) 0);
            } else {
                this.frameIndex++;
            }
        }

        // Draw UI elements for types other than 0
        if (this.type != 0) {
            // Resets the clip to a fixed 240x320 screen before drawing text outside the frame.
            g.setClip(0, 0, 240, 320);
            if (this.type >= 10) {
                // Name label (yellow)
                g.setColor(16776960);
                g.drawString(this.label,
                             screenX + (this.frameWidth - GameCanvas.font.stringWidth(this.label)) / 2,
                             screenY - GameCanvas.fontHeight - 5, 20);
            } else {
                // Health bar (red)
                g.setColor(16711680);
                // Bar width scales health to 20 pixels; maxHealth must not be 0.
                g.fillRect(screenX + (this.frameWidth - 20) / 2, screenY - 6, this.health * 20 / this.maxHealth, 3);
                // Health bar border
                g.setColor(0);
                g.drawRect(screenX + (this.frameWidth - 20) / 2 - 1, screenY - 7, 21, 3 + 1);

                // Damage number animation
                if (this.hurtTimer < 20) {
                    if (this.hurtTimer == 0) {
                        this.hurtTextX = screenX + (this.frameWidth - GameCanvas.boldFont.stringWidth(new StringBuffer().append("-").append(this.lastDamage).toString())) / 2;
                    }
                    // Moves up 2 pixels a frame, giving 10 frames over which colour index
                    // hurtTimer/2 - 1 runs 0 to 9.
                    this.hurtTimer += 2;
                    g.setFont(GameCanvas.boldFont);
                    g.setColor(damageColors[this.hurtTimer / 2 - 1]);
                    g.drawString(new StringBuffer().append("-").append(this.lastDamage).toString(), this.hurtTextX,
                                 screenY - GameCanvas.boldFontHeight - this.hurtTimer, 20);
                    g.setFont(GameCanvas.font);
                }
            }
            return;
        }

        // Type 0: status text animation
        if (this.statusTimer < 20) {
            if (this.statusTimer == 0) {
                this.statusTextX = screenX + (this.frameWidth - GameCanvas.boldFont.stringWidth(this.statusText)) / 2;
            }
            this.statusTimer += 2;
            g.setFont(GameCanvas.boldFont);
            g.setColor(statusColors[this.statusTimer / 2 - 1]);
            g.setClip(0, 0, 240, 320);
            g.drawString(this.statusText, this.statusTextX, screenY - GameCanvas.boldFontHeight - this.statusTimer, 20);
            g.setFont(GameCanvas.font);
        }
    }

    // Set actor animation state. Only changes if current tick exceeds duration.
    // State 0 = standing, State 1 = attacking.
    public final void setState(byte targetState) {
        // Changes are ignored during an attack, so an attack cannot be interrupted or restarted.
        if (this.tick <= this.stateDuration) return;

        this.state = targetState;
        switch (this.state) {
            case 0:
                // Standing state: reset animation
                this.stateDuration = 0;
                this.tick = 0;
                // Going back to standing negates the stored offsets, undoing the shift that the
                // attack applied below.
                this.moveDx = -this.moveDx;
                this.moveDy = -this.moveDy;
                this.hitboxDx = -this.hitboxDx;
                this.hitboxDy = -this.hitboxDy;
                if (this.type == 0) {
                    this.frameIndex = 1;
                    this.cols = 3;
                } else if (this.type == 9) {
                    this.frameIndex = 0;
                    this.cols = 1;
                } else {
                    this.frameIndex = 0;
                    this.cols = 2;
                }
                break;

            case 1:
                // Attack state: set attack animation parameters
                this.frameIndex = 0;
                this.tick = 0;
                if (this.type == 0) {
                    this.cols = 3;
                } else if (this.type == 2 || this.type == 3 || this.type == 8 || this.type == 9) {
                    this.cols = 1;
                } else {
                    this.cols = 2;
                }
                // The attack lasts as many ticks as it has columns.
                this.stateDuration = this.cols;
                // Offsets are set only coming from standing; for other types and facings 5 to 8
                // the last values are reused.
                if (this.lastState == 0) {
                    // Set movement offsets based on facing direction
                    switch (this.type) {
                        case 0:
                            switch (this.facing) {
                                case 1:
                                    this.moveDx = -6;
                                    this.moveDy = -4;
                                    this.hitboxDx = 6;
                                    this.hitboxDy = 4;
                                    break;
                                case 2:
                                    this.moveDx = -6;
                                    this.moveDy = -2;
                                    this.hitboxDx = 6;
                                    this.hitboxDy = 2;
                                    break;
                                case 3:
                                    this.moveDx = -12;
                                    this.moveDy = -4;
                                    this.hitboxDx = 10;
                                    this.hitboxDy = 4;
                                    break;
                                case 4:
                                    this.moveDx = 6;
                                    this.moveDy = -4;
                                    this.hitboxDx = 0;
                                    this.hitboxDy = 4;
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }

        // Apply movement offset
        this.posX += this.moveDx;
        this.posY += this.moveDy;
        this.hitX += this.hitboxDx;
        this.hitY += this.hitboxDy;

        // Recalculate frame dimensions for this state
        this.frameWidth = this.sprites[this.state].getWidth() / this.cols;
        this.frameHeight = this.sprites[this.state].getHeight() / this.rows;
        this.lastState = this.state;
    }

    // Move actor in given direction (1: +Y, 2: -Y, 3: +X, 4: -X).
    // Updates offset and position, increments frame index.
    public final void move(int direction, int param1, int param2, int param3, int param4) {
        switch (direction) {
            case 1:
                // offY and offX are limited to 0 to 320 and 0 to 240 and change by speed; posX and
                // posY change only through step.
                if (this.offY < 320) {
                    this.offY += this.speed;
                    step(direction);
                    return;
                }
                break;
            case 2:
                if (this.offY > 0) {
                    this.offY -= this.speed;
                    step(direction);
                    return;
                }
                break;
            case 3:
                if (this.offX < 240) {
                    this.offX += this.speed;
                    step(direction);
                    return;
                }
                break;
            case 4:
                if (this.offX > 0) {
                    this.offX -= this.speed;
                    step(direction);
                    return;
                }
                break;
        }
    }

    // Advance position by one step in the given direction.
    // Updates position and increments walk frame.
    public final void step(int direction) {
        // The walk frame keeps growing; render wraps it with % cols.
        this.frameIndex++;
        switch (direction) {
            case 1:
                this.posY += this.speed;
                return;
            case 2:
                this.posY -= this.speed;
                return;
            case 3:
                this.posX += this.speed;
                return;
            case 4:
                this.posX -= this.speed;
                return;
        }
    }

    // Check if point (a, b) is inside actor's collision box.
    public final boolean inAttackRect(int a, int b) {
        if (this.active &&
            a >= this.posX + this.hitX &&
            b >= this.posY + this.hitY &&
            a <= this.posX + this.hitX + this.hitW &&
            b <= this.posY + this.hitY + this.hitH) {
            return true;
        }
        return false;
    }

    // Check if point (a, b) is inside actor's full sprite bounds.
    public final boolean containsPoint(int a, int b) {
        if (this.active &&
            a >= this.posX &&
            b >= this.posY &&
            a <= this.posX + this.frameWidth &&
            b <= this.posY + this.frameHeight) {
            return true;
        }
        return false;
    }

    // Check if given X is within actor's attack width.
    public final boolean inAttackX(int a) {
        if (this.active && a >= this.posX + this.hitX && a <= this.posX + this.hitX + this.hitW) {
            return true;
        }
        return false;
    }

    // Check if given Y is within actor's attack height.
    public final boolean inAttackY(int a) {
        if (this.active && a >= this.posY + this.hitY && a <= this.posY + this.hitY + this.hitH) {
            return true;
        }
        return false;
    }

    // Reset walk frame to idle frame (1).
    public final void resetFrame() {
        if (this.state == 0) {
            this.frameIndex = 1;
        }
    }

    // Set facing direction explicitly.
    public final void setDirection(int dir) {
        switch (dir) {
            case 1:
                this.facing = 1;
                return;
            case 2:
                this.facing = 2;
                return;
            case 3:
                this.facing = 3;
                return;
            case 4:
                this.facing = 4;
                return;
            case 5:
                this.facing = 5;
                return;
            case 6:
                this.facing = 6;
                return;
            case 7:
                this.facing = 7;
                return;
            case 8:
                this.facing = 8;
                return;
        }
    }

    // Face the opposite of the given direction (1-8); for diagonals
    // also record the two axis directions of the new facing.
    public final void setAimDirection(int aim) {
        switch (aim) {
            case 1:
                setDirection(2);
                return;
            case 2:
                setDirection(1);
                return;
            case 3:
                setDirection(4);
                return;
            case 4:
                setDirection(3);
                return;
            case 5:
                // Case 5 uses break and case 6 uses return; the effect is the same since nothing
                // follows the switch.
                setDirection(8);
                this.aimDirs[0] = 2;
                this.aimDirs[1] = 4;
                break;
            case 6:
                setDirection(7);
                this.aimDirs[0] = 2;
                this.aimDirs[1] = 3;
                return;
            case 7:
                setDirection(6);
                this.aimDirs[0] = 1;
                this.aimDirs[1] = 4;
                return;
            case 8:
                setDirection(5);
                this.aimDirs[0] = 1;
                this.aimDirs[1] = 3;
                return;
        }
    }
}
