package cn.valnevel.app;

/**
 * Resource names by id (a sprite description, then its pages): imageFiles are the backgrounds
 * (1-9) and menu icons, fontFiles and spriteFiles the glyph and button sprites; pageTitles are the
 * help pages' text ids.
 */
final class Resources {
    static final String[][] imageFiles = new String[37][];
    static final String[][] fontFiles = new String[22][];
    static final String[][] spriteFiles = new String[10][];
    /**
     * The help has as many pages as this has entries; the last page index is length - 1.
     */
    static final int[] pageTitles = {5001, 5002, 5003};

    static {
        for (int i = 0; i < imageFiles.length; i++) {
            // Ids 1 to 9 are the backgrounds; all others the icons.
            imageFiles[i] = i >= 1 && i <= 9 ? new String[]{"/bg.bmp", "/bg.png"} : new String[]{"/icon.bmp", "/icon.png"};
        }
        for (int i = 0; i < fontFiles.length; i++) {
            fontFiles[i] = new String[]{"/spr.bmp", "/spr.png"};
        }
        for (int i = 0; i < spriteFiles.length; i++) {
            spriteFiles[i] = new String[]{"/spr.bmp", "/spr.png"};
        }
    }
}
