/*
 * Static drawing and I/O helpers: wrapping text to a pixel width, loading PNG resources, drawing a
 * clipped image region with a transform, and reading length-prefixed strings.
 */
package gfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图像处理辅助类
 */
public final class GraphicsUtil
{
    static {
        new Random();
        // sine and cosine in 15-degree steps, scaled by 1024
        int[] sinTable = {0, 265, 511, 724, 886, 989, 1024,
                          989, 886, 724, 511, 265, 0, -265, -512,
                          -724, -886, -989, -1024, -989, -886, -724, -512, -265};
        int[] cosTable = {1024, 989, 886, 724, 512, 265, 0,
                          -265, -511, -724, -886, -989, -1024, -989,
                          -886, -724, -512, -265, 0, 265, 512, 724,
                          886, 989};
    }

    public static String[] wrapText(Font f, String in, int maxWidth) {
        Vector txts = new Vector();
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            // A line closes when the next character would exceed maxWidth or when it is '|'; the
            // overflowing character starts the next line while '|' is dropped. With room for three
            // characters, "abcd|e" gives "abc", "d", "e".
            if (f.stringWidth(out.toString() + in.charAt(i)) > maxWidth || in.charAt(i) == '|') {
                txts.addElement(out.toString());
                out.delete(0, out.toString().length());
                if (in.charAt(i) != '|') out.append(in.charAt(i));
            } else {
                out.append(in.charAt(i));
            }
        }
        // The last line is always added, so empty input yields one empty string.
        txts.addElement(out.toString());
        String[] strings = new String[txts.size()];
        txts.copyInto(strings);
        return strings;
    }


    public static Image loadImage(String filename) {
        try {
            if (filename.indexOf(".png") == -1) {
                filename += ".png";
            }
            return Image.createImage(filename);
        } catch (Exception ex) {
            // Any failure gives null instead of an exception.
            return null;
        }
    }

    public static void drawRegion(Graphics g, Image img, int x, int y, int rx, int ry, int rw, int rh, int transform) {
        // Values above 7 are not Sprite transform constants, so they fall back to no transform.
        if (transform > 7) transform = 0;

        int oldCX = g.getClipX(),
            oldCY = g.getClipY(),
            oldCW = g.getClipWidth(),
            oldCH = g.getClipHeight();

        // Transforms 4 to 7 rotate by 90 or 270 degrees, so the drawn area has width and height
        // swapped.
        if (transform < 4) {
            g.setClip(x, y, rw, rh);
        } else {
            g.setClip(x, y, rh, rw);
        }

        g.drawRegion(img, rx, ry, rw, rh, transform, x, y, 0);
        g.setClip(oldCX, oldCY, oldCW, oldCH);
    }

    /**
     * 从流中读入一个字符串
     */
    public static String readString(DataInputStream is)
        throws IOException
    {
        // The prefix counts two-byte chars, not bytes as in readUTF.
        final int len = is.readUnsignedShort();
        StringBuffer sb = new StringBuffer(len);

        for (int i = 0; i < len; i++)
            sb.append(is.readChar());

        return sb.toString();
    }
}
