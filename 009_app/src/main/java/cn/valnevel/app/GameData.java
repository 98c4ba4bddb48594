package cn.valnevel.app;

/**
 * Screen size, sprite files by id (a sprite description, then its pages) and the game's tables:
 * ship rows 0-1 (stock cap, -, -, armour), routes from row 8 (x, y, wait, speed per waypoint, in
 * 240x320 units; count in row 16), stage scripts 17-52 (per row: -, countdown, start, end; row 0
 * the boss; count in row 53), enemies 54-89 (-, hp, route, animation, fire delay, drop; count in
 * row 90) and bosses 91-100 (count in row 101).
 */
final class GameData {
    static final int screenWidth = 176;
    static final int screenHeight = 208;
    static final String[][] spriteFiles = new String[25][];
    static final int[][] tables = new int[102][];

    static {
        // Every sprite id points at the same pair of files.
        for (int i = 0; i < spriteFiles.length; i++) {
            spriteFiles[i] = new String[]{"/spr.bmp", "/spr.png"};
        }
        for (int i = 0; i < tables.length; i++) {
            tables[i] = new int[]{0};
        }
        tables[0] = new int[]{5, 0, 0, 1};
        tables[1] = new int[]{5, 0, 0, 2};
        // Route 0: three waypoints down x 120, from above the screen to below it, pausing 200 at y
        // 100.
        tables[8] = new int[]{120, -20, 0, 16, 120, 100, 200, 16, 120, 380, 0, 16};
        // Route 1 stops at y 80 with a very long wait.
        tables[9] = new int[]{120, -40, 0, 16, 120, 80, 100000, 0};
        tables[10] = new int[]{120, 0, 0, 10, 120, 102, 1000, 10, 120, 400, 0, 10};
        tables[16] = new int[]{3};
        // All 36 stage rows and all 36 enemy rows share one set of values.
        for (int i = 0; i < 36; i++) {
            tables[17 + i] = new int[]{0, 4000, 3000, 1000000, 0, 700, 0, 1000000};
            tables[54 + i] = new int[]{0, 1, 8, 0, 1, 1};
        }
        tables[53] = new int[]{36};
        tables[90] = new int[]{36};
        for (int i = 0; i < 10; i++) {
            tables[91 + i] = new int[]{0, 3, 9, 4, 1};
        }
        tables[101] = new int[]{10};
    }
}
