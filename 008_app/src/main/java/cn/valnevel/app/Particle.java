/*
 * Holds one particle's position, per-update velocity, size and age; Emitter moves it each update
 * and marks it dead once age exceeds maxAge.
 */
package cn.valnevel.app;

// Individual particle data. Used by Emitter for rendering.
public final class Particle {
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int size;
    public int maxAge;
    public int age;
    public boolean dead;

    public Particle() {}

    public Particle(int x, int y, int vx, int vy, int life) {
        posX = x;
        posY = y;
        velX = vx;
        velY = vy;
        maxAge = life;
    }
}
