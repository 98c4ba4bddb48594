package cn.valnevel.app;

/**
 * Holds the current frame's rectangle in the image, a draw offset in pixels, and a position;
 * subclasses rewrite the frame fields whenever their animation changes.
 */
public class GameSprite{

  public int width=0,height=0,srcX=0,srcY=0;//当前帧的宽和高, 以及帧在图片中的位置
  
  public int offsetX=0;
  public int offsetY=0;//绘制当前帧时的偏移, 精确到象素

  public int hitType = 0;
  
  public int pendingX, pendingY;//设置的位置
  public int x, y;//当前显示的位置

  public final void setPosition(int px, int py){//设置怪或人的位置

    pendingX = px;
    pendingY = py;
    
    // Both pairs are set to the same values, so after this call the shown position and the pending
    // position always agree.
    x = pendingX;
    y = pendingY;
  }

  public final int getX(){//让 x 通向外界, 其他类或函数可 ".getX()" 来取得精灵X坐标

    return x;
  }

  public final int getY(){
    
    return y;
  }
}
