package map;

/**
 * One shaped cell of a level: position in pixels (24 per cell), its type and the transform
 * (0 or 2, mirrored) it is drawn and traced with.
 */
public final class Tile {
    /**
     * x and y are in pixels, not cell indices; all fields stay public and mutable.
     */
    public int x;
    public int y;
    public int type;
    public int hitType;

    public Tile(int x, int y, int type, int hitType) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.hitType = hitType;
    }
}
