package cn.valnevel.app;

/**
 * Resource names and text ids: spriteFiles rows are a sprite description then its pages
 * (backgrounds by id), resourceTable rows the menu icons by id, pageIds the help pages' texts.
 */
final class GameData {
    /**
     * Each row has the same description file and then one page named by its index, e.g. row 3
     * gives "/bg3.png"; resourceTable rows do the same with icons.
     */
    static final String[][] spriteFiles = new String[9][];
    static final String[][] resourceTable = new String[30][];
    static final int[] pageIds = {3001, 3002, 3003};

    static {
        for (int i = 0; i < spriteFiles.length; i++) {
            spriteFiles[i] = new String[]{"/bg.bmp", "/bg" + i + ".png"};
        }
        for (int i = 0; i < resourceTable.length; i++) {
            resourceTable[i] = new String[]{"/icon.bmp", "/icon" + i + ".png"};
        }
    }
}
