/*
 * Plays a looping 14-step frame sequence. setAnimation picks one of four variants (ids 2 to 5) and
 * restarts at frame 1; nextFrame advances the frame on a timer; and updateFrameRect writes the
 * source rectangle, size, offsets and hitType for the current frame into the fields inherited from
 * GameSprite. All four variants cut the same regions from the image and differ only in offsets and
 * hitType.
 */
package cn.valnevel.app;

public final class TimedSprite extends GameSprite{

  /**
   * With a reset value of 2 the timer reaches -1 on the third call, so each frame lasts three
   * calls and a full 14-frame loop takes 42.
   */
  private int frameDuration = 2, frameTimer = 2;
  private int animId = 0;
  private int frameCount, frameIndex;
	
  public final int getAnimId(){

    return animId;
  }
	
  public final void setAnimation(int id){

    animId = id;

    frameDuration = 2;
    frameTimer = 2;
		
    // Only frames 1–8 have rectangles below. Frame 8 sets an empty 0x0 size, and frames 9–14 match
    // no case, so they keep that empty size; the loop ends with seven empty frames before
    // restarting at 1.
    frameCount = 14;
    frameIndex = 1;
		
    updateFrameRect();
  }
	
  public final void nextFrame(){

    frameTimer --;

    if(frameTimer < 0){

      frameIndex ++;
			
      frameTimer = frameDuration;
			
      // Wraps from 15 back to 1, so frameIndex stays in 1–14.
      if(frameIndex == (frameCount + 1)){
				
	frameIndex = 1;
      }
			
      updateFrameRect();
    }
  }
	
  private void updateFrameRect(){

    // Reset before the switch, so an id outside 2–5 gets hitType 0 and zero offsets but keeps the
    // last rectangle.
    hitType = 0;

    offsetX = 0;
    offsetY = 0;

    switch(animId){

    // Variant 2 uses hitType 6, and for frames 1–4 its offsetY is minus the frame width (frame 2:
    // width 45, offsetY -45).
    case 2:

      hitType = 6;

      switch(frameIndex){

      case 1:
	
	srcX = 0;
	srcY = 0;
	
	width = 24;
	height = 15;
	
	offsetY = -24;
	offsetX = -17;
			
	break;
					
      case 2:
	
	srcX = 24;
	srcY = 0;
	
	width = 45;
	height = 21;
	
	offsetY = -45;
	offsetX = -21;
			
	break;
				
      case 3:
	
	srcX = 0;
	srcY = 21;
	
	width = 69;
	height = 18;
	
	offsetY = -69;
	offsetX = -19;
			
	break;
				
      case 4:
	
	srcX = 0;
	srcY = 39;
	
	width = 69;
	height = 18;
	
	offsetY = -69;
	offsetX = -19;
			
	break;
				
      case 5:
	
	srcX = 0;
	srcY = 57;
	
	width = 69;
	height = 24;
	
	offsetY = -63;
	offsetX = -24;
			
	break;
				
      case 6:
	
	srcX = 0;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetY = -40;
	offsetX = -23;
			
	break;
				
      case 7:
	
	srcX = 34;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetY = -40;
	offsetX = -23;
			
	break;
					
      case 8:
	
	srcX = 0;
	srcY = 0;
	
	//空帧
	
	width = 0;
	height = 0;
					
	break;
      }
				
      break;

    // Variant 3 uses hitType 4, with offsetY 0 for frames 1–4, rising to 29 by frame 6.
    case 3:

      hitType = 4;

      switch(frameIndex){

      case 1:
	
	srcX = 0;
	srcY = 0;
	
	width = 24;
	height = 15;
	
	offsetY = 0;
	offsetX = -17;
			
	break;
					
      case 2:
	
	srcX = 24;
	srcY = 0;
	
	width = 45;
	height = 21;
	
	offsetY = 0;
	offsetX = -21;
			
	break;
				
      case 3:
	
	srcX = 0;
	srcY = 21;
	
	width = 69;
	height = 18;
	
	offsetY = 0;
	offsetX = -19;
			
	break;
				
      case 4:
	
	srcX = 0;
	srcY = 39;
	
	width = 69;
	height = 18;
	
	offsetY = 0;
	offsetX = -19;
			
	break;
				
      case 5:
	
	srcX = 0;
	srcY = 57;
	
	width = 69;
	height = 24;
	
	offsetY = 6;
	offsetX = -24;
			
	break;
				
      case 6:
	
	srcX = 0;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetY = 29;
	offsetX = -23;
			
	break;
				
      case 7:
	
	srcX = 34;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetY = 29;
	offsetX = -23;
			
	break;
					
      case 8:
	
	srcX = 0;
	srcY = 0;
	
	//空帧
	
	width = 0;
	height = 0;
					
	break;
      }
				
      break;

    // Variant 4 uses hitType 2, and for frames 1–4 its offsetX is minus the frame width (frame 3:
    // width 69, offsetX -69).
    case 4:

      hitType = 2;

      switch(frameIndex){

      case 1:
	
	srcX = 0;
	srcY = 0;
	
	width = 24;
	height = 15;
	
	offsetX = -24;
	offsetY = 7;
			
	break;
					
      case 2:
	
	srcX = 24;
	srcY = 0;
	
	width = 45;
	height = 21;
	
	offsetX = -45;
	offsetY = 3;
			
	break;
				
      case 3:
	
	srcX = 0;
	srcY = 21;
	
	width = 69;
	height = 18;
	
	offsetX = -69;
	offsetY = 5;
			
	break;
				
      case 4:
	
	srcX = 0;
	srcY = 39;
	
	width = 69;
	height = 18;
	
	offsetX = -69;
	offsetY = 5;
			
	break;
				
      case 5:
	
	srcX = 0;
	srcY = 57;
	
	width = 69;
	height = 24;
	
	offsetX = -63;
	offsetY = 0;
			
	break;
				
      case 6:
	
	srcX = 0;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetX = -40;
	offsetY = 1;
			
	break;
				
      case 7:
	
	srcX = 34;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetX = -40;
	offsetY = 1;
			
	break;
					
      case 8:
	
	srcX = 0;
	srcY = 0;
	
	//空帧
	
	width = 0;
	height = 0;
					
	break;
      }
				
      break;

    // Variant 5 sets no hitType, so it keeps the reset value 0; its offsetX is 0 for frames 1–4.
    case 5:

      switch(frameIndex){

      case 1:
	
	srcX = 0;
	srcY = 0;
	
	width = 24;
	height = 15;
	
	offsetX = 0;
	offsetY = 7;
			
	break;
					
      case 2:
	
	srcX = 24;
	srcY = 0;
	
	width = 45;
	height = 21;
	
	offsetX = 0;
	offsetY = 3;
			
	break;
				
      case 3:
	
	srcX = 0;
	srcY = 21;
	
	width = 69;
	height = 18;
	
	offsetX = 0;
	offsetY = 5;
			
	break;
				
      case 4:
	
	srcX = 0;
	srcY = 39;
	
	width = 69;
	height = 18;
	
	offsetX = 0;
	offsetY = 5;
			
	break;
				
      case 5:
	
	srcX = 0;
	srcY = 57;
	
	width = 69;
	height = 24;
	
	offsetX = 6;
	offsetY = 0;
			
	break;
				
      case 6:
	
	srcX = 0;
	srcY = 81;
	
	width = 29;
	height = 24;
	
	offsetX = 29;
	offsetY = 1;
			
	break;
				
      case 7:
	
	srcX = 34;
	srcY = 81;
	
	width = 29;
	height = 24;
		
	offsetX = 29;
	offsetY = 1;
			
	break;
					
      case 8:
	
	srcX = 0;
	srcY = 0;
	
        //空帧
        
	width = 0;
	height = 0;
					
	break;
      }
				
      break;
    }
  }
}
