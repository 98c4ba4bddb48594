/*
 * Shows one fixed 24x24 cell for a GameSprite, chosen by setState, with offsets and hitType
 * cleared.
 */
package cn.valnevel.app;

public final class StaticSprite extends GameSprite {
	
	private int state;
	
	public StaticSprite(){
		state = 0;
	}
	
	/**
	 * 获取当前动画状态
	 * @return
	 */
	public final int getState(){
		return state;
	}
	/**
	 * 安置到指定的状态
	 * @param s
	 */
	public final void setState(int s) {
		
		state = s;
		
		hitType = 0;
		offsetX = 0;
		offsetY = 0;
		width = 24;
		height = 24;
		
		srcY = 0;
		
		// All states read row 0, and an unlisted state keeps the srcX from the last call.
		switch(state){
			
			case 4:
				srcX = 0;
				break;
			case 3:
				srcX = 24;
				break;
			case 5:
				srcX = 48;
				break;
			case 6:
				srcX = 72;
				break;
	
			default: break;
		}
	}
	
	
}
