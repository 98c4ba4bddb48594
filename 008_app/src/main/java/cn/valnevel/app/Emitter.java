package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Particle emitter (also used as projectile). Two modes:
//   mode 0: burst of particles drawn as small filled circles
//   mode 1: single image projectile that can hit a creature
// Marked finished when all particles die or the projectile hits.
public final class Emitter {
    private byte mode = 0;        // 0=particle, 1=projectile
    boolean finished = false;
    private Particle[] particles;
    private int imageWidth;
    private int imageHeight;
    private Image image = null;
    private int damage;           // projectile damage value

    public Emitter(int type, int posX, int posY, int width, int height,
                   int rotation, int verticalRange) {
        // Particle mode
        particles = new Particle[25];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
            int rndA = GameCanvas.random.nextInt();
            int rndB = GameCanvas.random.nextInt();
            // The unsigned shift keeps the value non-negative, so the modulo gives a life of 0 to
            // 3.
            int rndC = GameCanvas.random.nextInt() >>> 1;
            particles[i].posX = posX;
            particles[i].posY = posY;
            // Signed random values make each velocity range from -19 to 19, which spreads the
            // burst in all directions.
            particles[i].velX = rndA % 20;
            particles[i].velY = rndB % 20;
            particles[i].maxAge = rndC % 4;
            if (image == null) {
                rndA = GameCanvas.random.nextInt() >>> 1;
                // Diameter is 0 to 4 pixels; size 0 draws nothing.
                particles[i].size = rndA % 5;
            }
        }
    }

    public Emitter(Image img, int startX, int startY, int velX, int velY,
                   int duration, int dmg) {
        // Projectile mode
        mode = 1;
        damage = dmg;
        image = img;
        particles = new Particle[1];
        // A projectile lasts 10 updates after its first, unless it hits something first.
        particles[0] = new Particle(startX, startY, velX, velY, 10);
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    // Render all live particles at (baseX + posX, baseY + posY).
    public final void paint(Graphics g, int baseX, int baseY) {
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].dead) {
                if (image == null) {
                    g.fillArc(particles[i].posX + baseX, particles[i].posY + baseY,
                              particles[i].size, particles[i].size, 0, 360);
                } else {
                    // Anchor 20 is TOP | LEFT, so position means the image's top-left corner.
                    g.drawImage(image, particles[i].posX + baseX,
                                particles[i].posY + baseY, 20);
                }
            }
        }
    }

    // Update particle positions. Marks emitter finished when all die.
    public final void update() {
        int aliveCount = 0;
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].dead) {
                particles[i].posX += particles[i].velX;
                particles[i].posY += particles[i].velY;
                particles[i].age++;
                if (particles[i].age > particles[i].maxAge) {
                    particles[i].dead = true;
                }
                // The particle that dies on this update is still counted, so finished is set one
                // update later.
                aliveCount++;
            }
        }
        if (aliveCount == 0) {
            finished = true;
        }
    }

    // Check projectile collision with target creature.
    public final void hitTarget(Creature target) {
        if (finished || mode != 1) return;

        int dealt = 0;
        int roll = 0;

        for (int i = 0; i < particles.length; i++) {
            int cx = particles[i].posX;
            int cy = particles[i].posY;
            // Tests five points of the projectile image: top centre, left middle, right middle,
            // bottom centre and centre.
            if (!target.containsPoint(cx + imageWidth / 2, cy) &&
                !target.containsPoint(cx, cy + imageHeight / 2) &&
                !target.containsPoint(cx + imageWidth, cy + imageHeight / 2) &&
                !target.containsPoint(cx + imageWidth / 2, cy + imageHeight) &&
                !target.containsPoint(cx + imageWidth / 2, cy + imageHeight / 2)) {
                continue;
            }
            finished = true;
            // Targets of type 10 and up end the projectile but take no damage.
            if (target.type < 10) {
                // Calculate projectile damage
                dealt = damage - target.defense;
                // When defense exceeds damage, a random 10 to 19 is used instead, so a hit always
                // does some damage.
                if (dealt < 0) {
                    roll = GameCanvas.random.nextInt() >>> 1;
                    dealt = roll % 10 + 10;
                }
                target.health -= dealt;

                // Knockback
                if (target.posX > 0 && target.posX + target.frameWidth < (iApp.gameView.mapCols << 4) - 16 &&
                    target.posY > 0 && target.posY + target.frameHeight < (iApp.gameView.mapRows << 4) - 16) {
                    target.posX += particles[i].velX;
                    target.posY += particles[i].velY;
                    // The push is undone if the new spot is blocked.
                    if (!iApp.gameView.canMove(target)) {
                        target.posX -= particles[i].velX;
                        target.posY -= particles[i].velY;
                    }
                }
                // A health of exactly 0 counts as alive; only a negative value kills.
                if (target.health < 0) {
                    target.health = 0;
                    target.dead = true;
                    iApp.gameView.onActorKilled(target);
                    if (target.type == 9) {
                        iApp.gameView.showMessage(-1);
                    }
                } else {
                    // The damage number shows the raw damage value, not the amount after defense.
                    target.lastDamage = damage;
                    // Setting hurtTimer to 0 starts the 10-frame floating damage number in render.
                    target.hurtTimer = 0;
                }
                GameCanvas.addEffect(new Emitter(5, target.posX + target.frameWidth / 2,
                                   target.posY + target.frameHeight / 2, 20, 20, 25, 4));
            }
            return;
        }
    }
}
