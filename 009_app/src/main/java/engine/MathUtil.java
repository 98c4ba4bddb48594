package engine;

import app.text.RandomUtil;

/**
 * Integer maths of the game: random ranges, box overlap and square roots.
 */
public final class MathUtil {

    /** A random number from min up to (not including) max. */
    public static int random(int min, int max) {
        // random(2, 5) gives 2, 3 or 4.
        return min + RandomUtil.randomBelow(0, max - min);
    }

    /** Whether two boxes (left, top, right, bottom) overlap. */
    public static boolean intersects(int[] a, int[] b) {
        // Strict comparisons: boxes that only share an edge do not overlap.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    /** Integer square root (rounded down); 0 for 0 or less. */
    public static int sqrt(int v) {
        int r = 0;
        // Builds the root one bit at a time, from 2^15 down.
        for (int bit = 1 << 15; bit > 0; bit >>= 1) {
            int t = r | bit;
            // Squares of 46341 and up overflow to negative ints; the second test rejects them,
            // capping the root at 46340.
            if (t * t <= v && t * t > 0) {
                r = t;
            }
        }
        return r;
    }
}
