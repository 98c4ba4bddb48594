/*
 * Loads a sprite from a binary resource and exposes its animations by index. The constructor
 * reads, in order, an image byte block, a table of packed source regions, and animations built
 * from frames built from parts; each part points back at this sprite so frames can reach the image
 * and regions. Images are cached per path in a static table shared by all sprites. The
 * index-taking methods ignore out-of-range ids.
 */
package sprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private Animation[] animations;
    private String path;

    long[] frameData; // packed source regions of the image
    Image image;

    /**
     * Keyed by the .bin path, so every Sprite loaded from the same file reuses one Image.
     */
    private static Hashtable imageCache = new Hashtable();
    public Sprite(String newPath) {
        path = newPath;
        // A path without ".bin" gets it appended, so "boom" loads "boom.bin".
        if (path.indexOf(".bin") == -1) {
            path += ".bin";
        }
        DataInputStream s = null;
        try {
            s = new DataInputStream(this.getClass().getResourceAsStream(path));

            //get the image
            int size = s.readInt();
            byte[] imgbuffer = new byte[size];
            // The image bytes are read even on a cache hit so the stream is positioned at the
            // region table.
            s.readFully(imgbuffer);
            if (imageCache.containsKey(path)) {
                image = (Image) imageCache.get(path);
            } else {
                image = Image.createImage(imgbuffer, 0, imgbuffer.length);
                imageCache.put(path, image);
            }

            //set up frame information cache
            byte numFrameData = s.readByte();
            frameData = new long[numFrameData];
            for (int i = 0; i < numFrameData; i++) {
                frameData[i] = s.readLong();
            }

            //set up animations
            byte numAnimations = s.readByte();
            animations = new Animation[numAnimations];
            for (int a = 0; a < numAnimations; a++) { //for each animation
                animations[a] = new Animation();
                byte numFrames = s.readByte();
                animations[a].frames = new Frame[numFrames];
                for (int f = 0; f < numFrames; f++) { //for each frame
                    animations[a].frames[f] = new Frame();
                    animations[a].frames[f].duration = s.readShort();
                    s.readLong(); // frame id, not used

                    byte numParts = s.readByte();
                    animations[a].frames[f].parts = new FramePart[numParts];

                    for (int i = 0; i < numParts; i++) { //for each frame part
                        animations[a].frames[f].parts[i] = new FramePart();
                        animations[a].frames[f].parts[i].imageIndex = s.readByte();
                        animations[a].frames[f].parts[i].offsetX = s.readShort();
                        animations[a].frames[f].parts[i].offsetY = s.readShort();
                        animations[a].frames[f].parts[i].transform = s.readByte();
                        animations[a].frames[f].parts[i].sprite = this;
                    }
                }
            }
        } catch (IOException ioe) {
            // A read error is printed and the constructor returns with only the tables read so
            // far.
            ioe.printStackTrace();
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public final void update(int animationid, int loops) {
        if (animationid < 0 || animationid > animations.length - 1) return;
        animations[animationid].advance(loops);
    }

    public final void draw(int animationid, Graphics g, int x, int y) {
        if (animationid < 0 || animationid > animations.length - 1) return;
        animations[animationid].draw(g, x, y);
    }

    public final Animation getAnimation(int animationid) {
        if (animationid < 0 || animationid > animations.length - 1) return null;
        return animations[animationid];
    }

    public final boolean isFinished(int animationid) {
        // An unknown id counts as finished, as does an animation not yet started or one that has
        // used up its loops.
        if (animationid < 0 || animationid > animations.length - 1) return true;
        Animation a = animations[animationid];
        return !a.playing;
    }


}
