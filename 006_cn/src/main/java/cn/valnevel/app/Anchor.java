/*
 * Holds a board reference and position, plus frame counters that start at zero.
 */
package cn.valnevel.app;

public final class Anchor {
    int frame;
    int frameTicks;
    int x;
    int y;
    Battle board;

    public Anchor(Battle boardRef, int posX, int posY) {
        x = posX;
        y = posY;
        board = boardRef;
    }
}
