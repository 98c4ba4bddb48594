/*
 * Loops a four-frame walk for a GameSprite in state 4 or 5. setState restarts at frame 1 with a
 * fresh timer, advance steps the frame on every third call and wraps from 4 to 1, and updateFrame
 * writes a 24x24 source cell with no offsets.
 */
package cn.valnevel.app;

public final class WalkAnimator extends GameSprite {
	
	private int frame;
	private int frameCount;
	private int frameDelay;
	private int delayLeft;
	private int state;
	
	public WalkAnimator(){
		frameDelay = 2;
		delayLeft = frameDelay;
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
		frameDelay = 2;
		delayLeft = frameDelay;
		
		//选择当前动画
		switch(state){
			case 4:
				frameCount = 4;
				frame = 1;
				break;
			case 5:
				frameCount = 4;
				frame = 1;
				break;
		}
		updateFrame();
	}
	/**
	 * 更新动画帧，渐进
	 */
	public final void advance(){
		delayLeft --;
		if(delayLeft < 0){
			delayLeft = frameDelay;
			
			//循环播放
			frame ++;
			if(frame == frameCount+1){
				frame = 1;
			}
			
			//刷新当前帧
			updateFrame();
		}
		
	}
	
	private void updateFrame() {
		hitType = 0;
		offsetX = 0;
		offsetY = 0;
		width = 24;
		height = 24;
		
		srcY = 0;
		// Frame n reads srcX (n - 1) * 24, on row srcY 24 for state 4 and row 0 for state 5. Other
		// states keep the previous srcX.
		switch(state){
			
			case 4:
				
				switch(frame){
					case 1:
						srcX = 0;
						srcY = 24;
						break;
					case 2:
						srcX = 24;
						srcY = 24;
						break;
					case 3:
						srcX = 48;
						srcY = 24;
						break;
					case 4:
						srcX = 72;
						srcY = 24;
						break;
						
				}
				break;
				
			case 5:
				switch(frame){
					case 1:
						srcX = 0;
						srcY = 0;
						break;
					case 2:
						srcX = 24;
						srcY = 0;
						break;
					case 3:
						srcX = 48;
						srcY = 0;
						break;
					case 4:
						srcX = 72;
						srcY = 0;
						break;
				}
				break;
	
			default: break;
		}
	}
}
