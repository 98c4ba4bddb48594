/*
 * Draws decimal numbers from an image of digit glyphs, runs two short countdown animations, and
 * also holds a static list-scroll helper. drawNumber splits a value into digits from right to left
 * and calls paint for each one. paint clips to one cell and offsets the image so that the glyph
 * for index shows there. drawAnimated lowers timeout once per call and places the combo image and
 * the number from it; mode 1 also draws through next, which must be set beforehand.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberSprite {

    private Image image;
    private byte charWidth, charHeight, index;
    private int framesPerRow;

    NumberSprite next;
    int value, timeout;
    private int mode; //动画效果

    public NumberSprite() {
    }


    /**
     * cellWidth and cellHeight are ignored here, so cells are fixed at 8 by 10 pixels; mode stays
     * 0, so drawNumber spaces digits by the full cell width.
     */
    public NumberSprite(Image image, byte cellWidth, byte cellHeight) {
        this.image = image;
        charHeight = 10;
        charWidth = 8;
        this.framesPerRow = image.getWidth() / 8;
        image.getHeight();
    }

    public NumberSprite(Image image, byte cellWidth, byte cellHeight, int v,
                        int mode) {
        this.image = image;
        this.charHeight = cellHeight;
        this.charWidth = cellWidth;
        this.framesPerRow = image.getWidth() / cellWidth;
        image.getHeight();

        this.value = v;
        this.mode = mode;
        // timeout is the number of calls the animation lasts; any other mode leaves it at 0.
        switch (mode) {
            case 1:
                timeout = 20;

                break; //当前帧跳到下一帧间的停留时间
            case 2:
                timeout = 10;
        }
    }

    //动画计算。被调用一次，内部变量跳一次，进行相应的内容改动
    public final void drawAnimated(Graphics g, int x, int y) {

        switch (mode) {
            case 1:
                timeout--; //timeout内部变量减，取值范围为[0,20]
                if (timeout < 0) {
                    timeout = 0;
                }
                // Mode 1 starts at 20, so only the first call, with timeout 19, takes this branch:
                // the image draws 10 times and next draws at comboWidth + 3 + 26 - 6 past x. From
                // 18 down, the y offset -16*(17-timeout) goes from +16 at 18 to -112 at 10.
                if (timeout > 18) {
                    for (int i = 0; i < timeout / 2 + 1; i++) {
                        g.drawImage(MainCanvas.comboImage, x, y,
                                    Graphics.TOP | Graphics.LEFT);
                    }
                    next.drawNumber(g, x + MainCanvas.comboImage.getWidth() + 3 +
                                    26 - (20 - timeout) * 6, y, value);
                } else {
                    for (int i = 0; i < timeout / 2 + 1; i++) {
                        g.drawImage(MainCanvas.comboImage, x, y - 16 * (17 - timeout),
                                    Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, x + MainCanvas.comboImage.getWidth() + 3,
                                   y + 2 - 16 * (17 - timeout), value);
                    }
                }
                break;
            case 2:
                timeout--;
                if (timeout < 0) {
                    timeout = 0;
                }
                // Mode 2 starts at 10, so the first call has timeout 9 and draws at y - 16; each
                // later call moves it 2 pixels down until it rests at y + 2 when timeout is 0.
                for (int i = 0; i < timeout + 1; i++) {
                    drawNumber(g, x, y + 2 - 2 * timeout, value);
                }

                break;
        }
    }

    public final void drawNumber(Graphics g, int x, int y, int value) {
        int len = 0;
        int value_tmp = value;
        // This loop counts digits, and a value of 0 gives len 0, which is why zero is drawn
        // separately below.
        while (value_tmp != 0) {
            value_tmp /= 10;
            len++;
        }

        int spacing = this.charWidth;
        // Animated sprites place digits 10 pixels closer together than the cell width.
        if (mode != 0) {
            spacing = spacing - 10;
        }

        // Drawing starts at the rightmost digit: for 305 with spacing 8, len is 3 and 5 lands at
        // x+16, 0 at x+8, and 3 at x.
        int i, _x = x + (len - 1) * spacing;
        value_tmp = value;
        if (value != 0) {
            for (i = 0; i < len; i++) {
                index = (byte) (value_tmp % 10);
                paint(g, _x, y);
                value_tmp /= 10;
                _x -= spacing;
            }
        } else {
            index = 0;
            paint(g, x, y);
        }
    }

    private void paint(Graphics g, int x, int y) {
        int clipXOld = g.getClipX();
        int clipYOld = g.getClipY();
        int clipHeightOld = g.getClipHeight();
        int clipWidthOld = g.getClipWidth();

        // The whole image is shifted so that the chosen cell lands at (x, y) inside a one-cell
        // clip: with 10 frames per row and index 3, it is drawn at x - 3*charWidth. The old clip
        // is then restored for the caller.
        g.setClip(x, y, charWidth, charHeight);

        int x1 = x - charWidth * (index % framesPerRow);
        int y1 = y - charHeight * (index / framesPerRow);
        g.drawImage(image, x1, y1, 0);

        g.setClip(clipXOld, clipYOld, clipWidthOld, clipHeightOld);

    }

    /**
     * Returns the new first visible index for listCount items shown listHeight at a time. The sign
     * of direction sets the way, and zero returns offset unchanged. With pageScroll, moving past
     * either end wraps to the other end.
     */
    public static int computeScroll(boolean pageScroll, int offset, int direction,
                                    int listHeight, int listCount) {
        if (direction > 0) {
            if (offset == listCount - listHeight && pageScroll) {
                return 0; //到了底部再按下
            }
        } else if (direction < 0) {
            if (offset == 0 && pageScroll) {
                return listCount - listHeight; //到了上端再按上
            } else if (offset == 0) {
                return offset;
            }
        } else {
            return offset;
        }

        // Clamping example: listCount 10, listHeight 4, offset 5, direction 2 gives 7, and 7+4 >=
        // 10 so it becomes 6. The second clamp gives 0 when the list is shorter than listHeight.
        offset += direction;
        if (offset + listHeight >= listCount) {
            offset = listCount - listHeight;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }
}
