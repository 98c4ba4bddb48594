/*
 * Declares one shared constant table of nine signed integers, visible across the package.
 */
package cn.valnevel.app;

interface ConfigTable {
    public static final int[] levelOffsets = {
            2, 3, -18, 8, -40, 3, 4, 4, 5
    };
}
