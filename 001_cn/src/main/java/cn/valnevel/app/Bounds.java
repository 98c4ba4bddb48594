/*
 * Mutable position plus four hit-edge coordinates, with no methods or checks.
 */
package cn.valnevel.app;

/**
 * <h3>简述</h3>
 * 用于记录游戏精灵的碰撞相关的信息。
 */
public final class Bounds {

    public int x;
    public int y;

    /**
     * 定义一个精灵的碰撞区间
     */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
}
