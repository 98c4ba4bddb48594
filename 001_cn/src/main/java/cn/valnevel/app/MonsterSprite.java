/*
 * Moves a monster in straight lines. setState (or start, which applies the value given to
 * setStartState) picks a velocity and a facing animation, and nextFrame, called once per tick,
 * steps the position by that velocity. setAnimation can also be called on its own; it changes only
 * the frame fields inherited from GameSprite, never the velocity.
 */
package cn.valnevel.app;

public final class MonsterSprite extends GameSprite{

  //移动间隔和定时器
  private int frameDuration = 1, frameTimer = 1;

  private int animId = 0;//动画编号
  private int velocityX = 0, velocityY = 0;
  private int startState = 0;//开始时的状态
  private int state = 0;
  
  public final void nextFrame(){//移动等实现走动

    frameTimer --;
		
    // With frameDuration 1 the timer goes 1, 0, -1, so the monster moves on every second call; at
    // velocity 6 that is 6 pixels per two calls.
    if(frameTimer < 0){
				
      frameTimer = frameDuration;

      setPosition(x + velocityX, y + velocityY);
    }
  }

  public final void setStartState(int _startState){

    startState = _startState;
  }

  public final void start(){

    setState(startState);
  }
	
  public final int getState(){

    return state;
  }
	
  public final void setState(int _state){//根据状态设置走动的快慢, 方向和动画

    state = _state;
		
    switch(state){

    // State 0 zeroes the velocity but keeps the last animation; an unknown state changes neither.
    case 0://不动

      velocityX = 0;
      velocityY = 0;

      break;

    case 1://向上
			
      velocityX = 0;
      velocityY = -6;
            
      setAnimation(6);
			
      break;
      
    case 2://向下
			
      velocityX = 0;
      velocityY = 6;
			
      setAnimation(7);
			
      break;
				
    case 3://向左
			
      velocityX = -6;
      velocityY = 0;
			
      setAnimation(8);
			
      break;
				
    case 4://向右
			
      velocityX = 6;
      velocityY = 0;
			
      setAnimation(9);
			
      break;
    }		
  }
	
  public final void setAnimation(int id){

    animId = id;

    hitType = 0;

    offsetX = 0;
    offsetY = 0;

    // An id not listed here keeps the previous frame rectangle and size; only hitType and the
    // offsets are reset.
    switch(animId){

    case 6: //朝上

      srcX = 94;
      srcY = 3;

      width = 22;
      height = 24;
			
      offsetX = 1;
      offsetY = 0;
			
      break;
					
    case 7: //朝下

      srcX = 72;
      srcY = 3;

      width = 22;
      height = 24;
			
      offsetX = 1;
      offsetY = 0;
			
      break;
		
    case 8: //朝左

      srcX = 48;
      srcY = 0;

      width = 24;
      height = 27;
			
      offsetX = 1;
      offsetY = -3;
			
      break;
				
    case 9: //朝右

      hitType = 2;

      srcX = 48;
      srcY = 0;

      width = 24;
      height = 27;
			
      offsetX = 1;
      offsetY = -3;

      break;

    case 4:

      srcX = 1;
      srcY = 3;

      width = 22;
      height = 24;

      offsetX = 1;
      offsetY = 0;

      break;

    case 5:

      srcX = 24;
      srcY = 3;

      width = 24;
      height = 24;

      offsetX = 0;
      offsetY = 0;

      break;
    }
  }
}
