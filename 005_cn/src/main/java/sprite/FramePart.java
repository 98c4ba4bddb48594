package sprite;

/**
 * One placed piece of a frame.
 */
public final class FramePart {
    Sprite sprite; //sprite this part belongs to
    /**
     * Index into the owning sprite's frameData.
     */
    int imageIndex; //index that we can get the image details from
    int offsetX, offsetY; //relative offsets
    int transform; //see GraphicsUtil.drawRegion()
}
