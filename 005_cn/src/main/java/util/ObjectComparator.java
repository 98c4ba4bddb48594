package util;

/**
 * Orders two objects for Missile.sort: negative, zero or positive as a sorts before, with or
 * after b.
 */
public interface ObjectComparator {
    /**
     * Only the sign of the result counts, not its size.
     */
    int compare(Object a, Object b);
}
