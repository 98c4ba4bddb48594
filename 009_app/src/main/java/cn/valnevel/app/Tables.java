package cn.valnevel.app;

/**
 * Per ship type: the starting stock (lives).
 */
final class Tables {
    /**
     * One row per ship type: 3 lives for both.
     */
    static final int[][] counts = {{3}, {3}};
}
