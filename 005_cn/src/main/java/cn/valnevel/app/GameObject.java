/*
 * Abstract base for game entities, holding position, size, speed, direction and health, with
 * subclasses supplying drawing, per-tick updates, rectangle and point hit tests, and
 * initialisation.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject
{
    protected int left;		//x轴坐标
    protected int top;		//y轴坐标
    protected int width;	//宽
    protected int height;	//高
    protected int speed;	//速度
    protected int direction;//运动方向
    protected int health;

    public abstract void paint(Graphics g);
    public abstract void update();
    public abstract boolean collidesWith(int X, int Y, int Width, int Height);
    public abstract boolean containsPoint(int X, int Y);
    public abstract void init();
}
