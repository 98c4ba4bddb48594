/*
 * Mutable holder for a position (X, Y, Z), an angle, two eight-entry int buffers, two ten-entry
 * flag arrays and an enabled switch, all read and written through plain accessors. Two backups
 * work independently: saveZAndAngle sets a baseline that getZDelta and getSavedAngle measure
 * against, while saveAll and restoreAll copy the full position and angle back and forth.
 */
package cn.valnevel.app;

public final class InputState {
    // 坐标/角度
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetZ = 0;
    private int angle = 0;

    // 缓冲区
    private int[] slotA;
    private int[] slotB;

    // 备份字段
    private int savedOffsetZ = 0;
    private int savedAngle = 0;
    private int snapOffsetX = 0;
    private int snapOffsetY = 0;
    private int snapOffsetZ = 0;
    private int snapAngle = 0;

    // 状态标志
    private int[] flagsA;
    private int[] flagsB;
    private boolean enabled = false;

    public final void setEnabled(boolean b) { enabled = b; }
    public final boolean isEnabled() { return enabled; }

    public InputState() {
        flagsA = new int[10];
        flagsB = new int[10];
        slotA = new int[8];
        slotB = new int[8];
        // The loops clear only indices 0–7, but new Java arrays are already zero-filled, so all
        // ten flags and all slots start at 0.
        for (int i = 0; i < 8; i++) flagsA[i] = 0;
        for (int i = 0; i < 8; i++) flagsB[i] = 0;
        for (int i = 0; i < 8; i++) {
            slotA[i] = 0;
            slotB[i] = 0;
        }
    }

    // === 缓冲区 A ===
    public final void setSlotA(int i, int val) { slotA[i] = val; }
    public final int getSlotA(int i) { return slotA[i]; }

    // === 缓冲区 B ===
    public final void setSlotB(int i, int val) { slotB[i] = val; }
    public final int getSlotB(int i) { return slotB[i]; }

    // === 角度 ===
    public final void setAngle(int a) { angle = a; }
    public final int getAngle() { return angle; }

    // === 标志设置 ===
    public final void setFlagA(int idx) { flagsA[idx] = 1; }
    public final void setFlagB(int idx) { flagsB[idx] = 1; }
    public final void clearFlagA(int idx) { flagsA[idx] = 0; }
    public final void clearFlagB(int idx) { flagsB[idx] = 0; }
    public final boolean isFlagA(int idx) { return flagsA[idx] == 1; }
    public final boolean isFlagB(int idx) { return flagsB[idx] == 1; }

    // === 坐标 X ===
    public final void setOffsetX(int v) { offsetX = v; }
    public final int getOffsetX() { return offsetX; }

    // === 坐标 Y ===
    public final void setOffsetY(int v) { offsetY = v; }
    public final int getOffsetY() { return offsetY; }

    // === 坐标 Z ===
    public final void setOffsetZ(int v) { offsetZ = v; }
    public final int getOffsetZ() { return offsetZ; }

    // === 位移快照 ===
    public final void saveZAndAngle() { savedOffsetZ = offsetZ; savedAngle = angle; }

    // === 全量快照 ===
    public final void saveAll() { snapOffsetX = offsetX; snapOffsetY = offsetY; snapOffsetZ = offsetZ; snapAngle = angle; }
    public final void restoreAll() { offsetX = snapOffsetX; offsetY = snapOffsetY; offsetZ = snapOffsetZ; angle = snapAngle; }
    /**
     * Example: calling saveZAndAngle at Z 10 and then setOffsetZ(25) gives a delta of 15; before
     * any save, the baseline is 0.
     */
    public final int getZDelta() { return offsetZ - savedOffsetZ; }
    public final int getSavedAngle() { return savedAngle; }
}
