/*
 * Holds one fixed 24x24 effect frame. setAnimation picks its source column and hit type from an
 * id; it does no timing or frame cycling.
 */
package cn.valnevel.app;

public final class EffectSprite extends GameSprite{

  private int animId = 0;
	
  public final int getAnimId(){

    return animId;
  }
	
  public final void setAnimation(int id){

    animId = id;
		
    hitType = 0;
		
    offsetX = 0;
    offsetY = 0;
		
    width = 24;
    height = 24;
		
    srcY = 0;
		
    // Ids outside 4–9 keep the previous srcX.
    switch(animId){

    case 6:
			
      srcX = 72;
			
      break;
					
    case 7:
			
      srcX = 48;
			
      break;
		
    case 8:

      hitType = 2;
			
      srcX = 72;
			
      break;
				
    case 9:

      hitType = 2;
      
      srcX = 48;
			
      break;

    case 4:

      srcX = 24;

      break;

    case 5:

      srcX = 0;

      break;
    }	
  }
}
