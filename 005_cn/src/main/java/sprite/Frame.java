/*
 * One animation frame, drawn by painting each part from the owning sprite's image at the frame
 * position plus the part's offset; later parts draw over earlier ones.
 */
package sprite;

import gfx.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

public final class Frame {
    FramePart[] parts;
    int duration;

    protected final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            FramePart p = parts[i];
            //draw parts
            int tx = (short) ((p.sprite.frameData[p.imageIndex] & 0xffff000000000000L) >> 48);
            int ty = (short) ((p.sprite.frameData[p.imageIndex] & 0x0000ffff00000000L) >> 32);
            int tw = (short) ((p.sprite.frameData[p.imageIndex] & 0x00000000ffff0000L) >> 16);
            int th = (short) ((p.sprite.frameData[p.imageIndex] & 0x000000000000ffffL));
            GraphicsUtil.drawRegion(g, p.sprite.image, x + p.offsetX, y + p.offsetY, (short) tx, (short) ty, (short) tw, (short) th, p.transform);
        }
    }
}
