/*
 * A sprite that records an index plus the width and height it was built with.
 */
package cn.valnevel.app;

public final class BoxFrame extends GameSprite {

    public int index;

    public BoxFrame(int index, int w, int h) {
        this.index = index;
        width = w;
        height = h;
    }
}
