package cn.valnevel.app;

/**
 * Parallel slot coordinate tables, where index i pairs slotX[i] with slotY[i]; the Alt pair
 * differs only in the x of slots 0 and 7.
 */
public interface PathConstants {

    static final int[] slotX = {
            38, 95, 154, 5, 63, 121, 179, 36, 95, 154};
    static final int[] slotY = {
            125, 125, 125, 185, 185, 185, 185, 245, 245, 245};
    static final int[] slotXAlt = {
            39, 95, 154, 5, 63, 121, 179, 39, 95, 154};
    static final int[] slotYAlt = {
            125, 125, 125, 185, 185, 185, 185, 245, 245, 245};

}
