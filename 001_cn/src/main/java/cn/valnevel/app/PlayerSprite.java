/*
 * Animates a player who walks on a grid of 24-pixel cells in eight directions, coded 50 to 57.
 * setDirection picks the walking animation and works out the neighbouring target cell and the
 * reverse direction from the pending position. setActive swaps between the standing and walking
 * animation for the current direction, and nextFrame, called once per tick, advances the frames.
 * Every animation change goes through setAnimation, which resets the frame counter and timer and
 * then lets updateFrameRect write the source rectangle, size, offsets and hitType into the fields
 * inherited from GameSprite.
 */
package cn.valnevel.app;

public final class PlayerSprite extends GameSprite{

  private int animId = 0;//动画元素的编号

  private int frameCount, frameIndex;//帧的数量和下标,走路时有三帧图
  
  private int frameDuration = 4, frameTimer = 4;//帧的播放间隔和定时器
  //frameTimer 在 nextFrame() 中每执行一次,就会 -1
  
  private boolean active = false;
  /**
   * One of the direction codes 50–57, set by setDirection and read again by setActive to choose
   * the matching animation.
   */
  private int     direction = 0;
  
  /**
   * Target cell in grid units, not pixels; the getters below multiply by 24.
   */
  private int     targetCol, targetRow;
  private int     reverseDirection; // 反方向

  // 精灵当前的方向和活动状态.
  
  public final int getTargetX(){//取得人最终要走向的位置在第几 * 列

    return targetCol * 24;
  }

  public final int getTargetY(){//取得人最终要走向的位置在第几 * 行

    return targetRow * 24;
  }
	
  public final int getReverseDirection(){

    return reverseDirection;
  }
	
  /**
   * Reads pendingX and pendingY, so setPosition must be called first for the target to be the
   * neighbour of the current cell.
   */
  public final void setDirection(int direct){

    // The code is stored even if it matches no case below; then the animation, target cell and
    // reverse direction keep their previous values.
    direction = direct;

    // 每种方向: 设置动画, 目标格子和反方向
		
    switch(direction){

    // Integer division turns pixels into a cell index: pendingX 50 and pendingY 30 give column 2,
    // row 1, so moving up targets column 2, row 0, and getTargetY returns 0.
    case 50: //上
			
      setAnimation(4);
			
      // 目标格子
			
      targetCol = pendingX / 24;
      targetRow = pendingY / 24 - 1;
			
      // Reverse pairs are 50/51, 52/53, 55/56 and 54/57; each case stores the opposite code.
      reverseDirection = 51;
			
      break;
				
    case 51: //下
			
      setAnimation(5);
			
      targetCol = pendingX / 24;
      targetRow = pendingY / 24 + 1;
			
      reverseDirection = 50;
			
      break;
				
    case 52: //左
			
      setAnimation(6);
			
      targetCol = pendingX / 24 - 1;
      targetRow = pendingY / 24;
			
      reverseDirection = 53;
			
      break;
			
    case 53: //右
			
      setAnimation(3);
			
      targetCol = pendingX / 24 + 1;
      targetRow = pendingY / 24;
			
      reverseDirection = 52;
			
      break;

    case 55: //右上
			
      setAnimation(7);
			
      targetCol = pendingX / 24 + 1;
      targetRow = pendingY / 24 - 1;
			
      reverseDirection = 56;
			
      break;

    case 56: //左下
			
      setAnimation(10);
			
      targetCol = pendingX / 24 - 1;
      targetRow = pendingY / 24 + 1;
			
      reverseDirection = 55;
			
      break;

    case 54: //左上
			
      setAnimation(8);
			
      targetCol = pendingX / 24 - 1;
      targetRow = pendingY / 24 - 1;
			
      reverseDirection = 57;
			
      break;

    case 57: //右下
			
      setAnimation(9);
			
      targetCol = pendingX / 24 + 1;
      targetRow = pendingY / 24 + 1;
			
      reverseDirection = 54;
			
      break;
    }
  }

  public final int getDirection(){

    return direction;
  }
	
  /**
   * true shows the one-frame standing animation for the current direction and false the
   * three-frame walking one; a direction outside 50–57 leaves the animation unchanged.
   */
  public final void setActive(boolean stop){

    active = stop;
		
    if(active){
			
      //设置站立画面
			
      switch(direction){

      case 50:
				
	setAnimation(14);
				
	break;
					
      case 51:
				
	setAnimation(15);
				
	break;
					
      case 52:
				
	setAnimation(16);
				
	break;
				
      case 53:
				
	setAnimation(13);
				
	break;

      case 55:
				
	setAnimation(17);
				
	break;

      case 56:
				
	setAnimation(20);
				
	break;

      case 54:
				
	setAnimation(18);
				
	break;
				
      case 57:
				
	setAnimation(19);
				
	break;
      }		
    }else{//设置走动画面
			
      // The walking ids here are the same ones setDirection picks, so setActive(false) restarts
      // the walk cycle from frame 1.
      switch(direction){ //依方向来播放

      case 50:
				
	setAnimation(4);
				
	break;
					
      case 51:
				
	setAnimation(5);
				
	break;
					
      case 52:
				
	setAnimation(6);
				
	break;
				
      case 53:
				
	setAnimation(3);
				
	break;

      case 55:
				
	setAnimation(7);
				
	break;

      case 56:
				
	setAnimation(10);
				
	break;

      case 54:
				
	setAnimation(8);
				
	break;
				
      case 57:
				
	setAnimation(9);
				
	break;
      }
    }
  }

  public final boolean isActive(){

    return active;
  }
	
  /**
   * Every call resets the timer to 6, replacing the initial 4 from the field declaration.
   */
  private void setAnimation(int id){//根据动画编号设置帧数和下标

    animId = id;
		
    frameDuration = 6;
    frameTimer = 6;

    // set frame count and frameIndex depending on the direction facing对应方向的帧数量和下标
		
    switch(animId){//*** 搂到的图片 ***

    case 3: //走时, 向右
    case 4: //走时, 向上
    case 5: //走时, 向下
    case 6: //走时, 向左

      // 走路时都是每个方向有三帧图片存在的:

      frameCount = 3; 
      frameIndex = 1;
			
      break;

    case 8:  //走时, 左上
    case 9:  //走时, 右下
    case 7:  //走时, 右上
    case 10: //走时, 左下
			
      frameCount = 3;
      frameIndex = 1;
			
      break;

    case 13: //站时，面向右
    case 16: //站时, 面向左
    case 14: //站时，面向上
    case 15: //站时, 面向下
    case 17: //站时，面向右上
    case 18: //站时, 面向左上
    case 19: //站时，面向右下
    case 20: //站时, 面向左下

      // 站立时只有一帧!

      frameCount = 1;
      frameIndex = 1;
			
      break;
			
    // Other ids keep the previous frameCount and frameIndex.
    default:
      break;
    }
		
    // Runs after frameIndex is set, so the rectangle matches frame 1 at once instead of waiting
    // for the next frame change.
    updateFrameRect();//根据动画编号, 帧数和下标,设置精灵在屏幕上的显示画面位置
  }
	
  public final void nextFrame(){//每隔 frameDuration 次调用切换到下一帧
		
    // From a reset value of 6 the timer reaches -1 on the seventh call, so each frame lasts seven
    // calls.
    frameTimer --;//animate parts

    if(frameTimer <  0){

      frameIndex ++;

      frameTimer = frameDuration;
			
      // Runs once. When frameIndex passes frameCount it wraps to 1: with 3 frames the sequence is
      // 1, 2, 3, 1, and a standing animation with 1 frame stays on frame 1.
      for(;;){

	if(frameIndex == (frameCount + 1)){ //播完最后一帧后回到第一帧
					
	  frameIndex = 1;
	}

	break;
      }

      updateFrameRect();
    }
  }

  private void updateFrameRect(){//根据动画编号, 帧数和下标,设置精灵在屏幕上的显示画面位置

    // Reset first, so cases that set no hitType or offsets drop the values left by the previous
    // animation; an id with no case below keeps the old rectangle.
    hitType = 0;

    offsetX = 0;
    offsetY = 0;

    switch(animId){//*** 动画编号 ***

    case 4: //上

      hitType = 0;

      for(;;){
				
	// A frameIndex outside 1–3 matches no branch and keeps the previous rectangle.
	if(frameIndex == 1){

	  srcX = 24;
	  srcY = 0;

	  width = 24;
	  height = 24;
	}else if(frameIndex == 2){

	  srcX = 48;
	  srcY = 0;

	  width = 24;
	  height = 24;
	}else if(frameIndex == 3){

	  srcX = 72;
	  srcY = 0;

	  width = 24;
	  height = 24;
	}

	break;
      }

      break;

    case 5: //下

      for(;;){
				
	if(frameIndex == 1){
	
	  srcX = 24;
	  srcY = 0;

	  width = 24;
	  height = 24;
	}else if(frameIndex == 2){

	  srcX = 48;
	  srcY = 0;

	  width = 24;
	  height = 24;
	}else if(frameIndex == 3){

	  srcX = 72;
	  srcY = 0;

	  width = 24;
	  height = 24;
	}
	break;
      }
			
      break;

    // All three frames of left and right walking use the same 7x24 region at (80, 24) with offsetX
    // 7, so stepping the frame shows the same image.
    case 6: //左
			
      for(;;){
			
	if(frameIndex == 1){
	
	  srcX = 80;
	  srcY = 24;

	  width = 7;
	  height = 24;

	  offsetX = 7;
	}else if(frameIndex == 2){

	  srcX = 80;
	  srcY = 24;

	  width = 7;
	  height = 24;

	  offsetX = 7;
	}else if(frameIndex == 3){

	  srcX = 80;
	  srcY = 24;

	  width = 7;
	  height = 24;

	  offsetX = 7;
	}

	break;
      }

      break;

    case 3: //右
			
      for(;;){
			
	if(frameIndex == 1){
			
	  srcX = 80;
	  srcY = 24;

	  width = 7;
	  height = 24;

	  offsetX = 7;
	}else if(frameIndex == 2){

	  srcX = 80;
	  srcY = 24;

	  width = 7;
	  height = 24;

	  offsetX = 7;
	}else if(frameIndex == 3){

	  srcX = 80;
	  srcY = 24;

	  width = 7;
	  height = 24;

	  offsetX = 7;
	}

	break;
      }

      break;

    case 14: // 站时，面向上

      //start of stand-at-top

      srcX = 0;
      srcY = 0;

      width = 24;
      height = 24;

      break;

    case 15: // 站时, 面向下

      //start of stand-at-bottom

      srcX = 0;
      srcY = 0;

      width = 24;
      height = 24;

      break;

    case 16: // 站时, 面向左
			
      //start of stand-at-left
			
      srcX = 80;
      srcY = 24;

      width = 7;
      height = 24;

      offsetX = 7;
			
      break;

    case 13: // 站时, 面向右

      //start of stand-at-right

      srcX = 80;
      srcY = 24;

      width = 7;
      height = 24;

      offsetX = 7;

      //end of stand-at-right

      break;

    // Among the standing poses only 17 and 20 set hitType 2; the others keep the reset value 0.
    case 17: // 站时, 面向右上

      hitType = 2;

      srcX = 0;
      srcY = 24;

      width = 20;
      height = 24;

      offsetX = 2;

      break;

    case 18: // 站时, 面向左上

      srcX = 0;
      srcY = 24;

      width = 20;
      height = 24;

      offsetX = 2;

      break;

    // Diagonal walks share the 20x24 strip at srcY 24 with offsetX 2. Ids 8 and 9 step srcX
    // through 0, 20, 40, while 7 and 10 step through 20, 40, 60 and set hitType 2.
    case 9: // 走时, 右下

      for(;;){
	
	if(frameIndex == 1){
				
	  srcX = 0;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 2){

	  srcX = 20;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 3){

	  srcX = 40;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}

	break;
      }

      break;

    case 19: // 站时，面向右下

      srcX = 0;
      srcY = 24;

      width = 20;
      height = 24;

      offsetX = 2;

      break;

    case 10: // 走时, 左下

      hitType = 2;

      for(;;){
				
	if(frameIndex == 1){

	  srcX = 20;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 2){

	  srcX = 40;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 3){

	  srcX = 60;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}

	break;
      }

      break;

    case 8: // 走时, 左上

      for(;;){
				
	if(frameIndex == 1){

	  srcX = 0;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 2){

	  srcX = 20;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 3){

	  srcX = 40;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}

	break;
      }

      break;

    case 7: // 走时, 右上

      hitType = 2;

      for(;;){
				
	if(frameIndex == 1){

	  srcX = 20;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 2){

	  srcX = 40;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}else if(frameIndex == 3){

	  srcX = 60;
	  srcY = 24;

	  width = 20;
	  height = 24;

	  offsetX = 2;
	}

	break;
      }

      break;

    case 20: // 站时, 面向左下

      hitType = 2;

      srcX = 0;
      srcY = 24;

      width = 20;
      height = 24;

      offsetX = 2;

      break;
    }
  }
}
