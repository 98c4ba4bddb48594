/*
 * Animates a GameSprite through states 3 to 7. setState picks a state's frame count and starting
 * frame, and advance moves to the next frame on a countdown timer. Both finish in updateFrame,
 * which writes the inherited source rectangle, size, offsets and hitType for the current state and
 * frame. color is only stored and returned here.
 */
package cn.valnevel.app;

public final class ColorAnimSprite extends GameSprite {
	
	/**
	 * frame counts from 1, and updateFrame has regions only for frames 1 to frameCount.
	 */
	private int frame;
	private int frameCount;
	private int frameDelay;
	private int delayLeft;
	private int state;
	private int color;
	
	public ColorAnimSprite(){
		frameDelay = 2;
		delayLeft = frameDelay;
		state = 0;
		color = 0;
	}
	
	public final void setColor(int c){
		color = c;
	}
	public final int getColor(){
		return color;
	}
	
	/**
	 * 获取当前动画状态
	 * @return
	 */
	public final int getState(){
		return state;
	}
	
	public final int getFrame(){
		return frame;
	}
	
	/**
	 * 安置到指定的状态
	 * @param s
	 */
	public final void setState(int s) {
		
		// Resets the timer so the new state's first frame gets a full delay. A state outside 3 to
		// 7 leaves frame and frameCount as they were.
		state = s;
		frameDelay = 2;
		delayLeft = frameDelay;
		
		//选择当前动画
		switch(state){
			case 3:
				frameCount = 1;
				frame = 1;
				break;
			case 4:
				frameCount = 4;
				frame = 1;
				break;
			case 5:
				frameCount = 3;
				frame = 1;
				break;
			case 6:
				frameCount = 4;
				frame = 1;
				break;
			case 7:
				frameCount = 3;
				frame = 1;
				break;
		}
		updateFrame();
	}
	/**
	 * 更新动画帧，渐进
	 */
	public final void advance(){
		// With frameDelay 2, delayLeft goes 2, 1, 0, -1, so the frame moves on every third call.
		delayLeft --;
		if(delayLeft < 0){
			delayLeft = frameDelay;
			
			//根据状态决定是否保持最后一帧或者循环
			frame ++;
			// States 3 and 7 loop back to frame 1. State 5 stays on its last frame, because frame
			// is set back to frameCount and each later step repeats that.
			if(frame == frameCount+1){
				switch(state){
					case 3:
						frame = 1;
						break;
					case 5:
						frame = frameCount;
						break;
					case 7:
						frame = 1;
						break;
				}
			}
			
			//刷新当前帧
			updateFrame();
		}
		
	}
	
	/*
	 * 按状态和帧设置图块区域与偏移
	 */
	private void updateFrame() {
		// Cleared first so a frame with no offsets does not keep the previous frame's values.
		hitType = 0;
		offsetX = 0;
		offsetY = 0;
		
		
		switch(state){
			
			case 3:
				srcX = 0;
				srcY = 0;
				width = 24;
				height = 24;
				break;
			case 4:
				
				switch(frame){
					case 1:
						srcX = 0;
						srcY = 24;
						width = 24;
						height = 24;
						break;
					case 2:
						srcX = 0;
						srcY = 48;
						width = 24;
						height = 24;
						break;
					case 3:
						srcX = 0;
						srcY = 72;
						width = 24;
						// 20 pixels of height plus offsetY 4 reaches 24, the same bottom as the
						// full frames. The next frame starts at srcY 92, which is 72 + 20.
						height = 24-4;
						
						offsetY = 4;
						break;
					case 4:
						srcX = 0;
						srcY = 92;
						width = 24;
						height = 24-2;
						
						offsetY = 2;
						break;
								
				}
				
				break;
			case 5:
				
				switch(frame){
					case 1:
						srcX = 2;
						srcY = 241;
						// Width 32 is 8 more than 24, and offsetX 6-10 = -4 is half of that.
						width = 24+8;
						height = 24+1;
						
						offsetX = 6-10;
						offsetY = -1;
						break;
					case 2:
						srcX = 0;
						srcY = 266;
						width = 24+12;
						height = 24;
						
						offsetX = 6-13;
						offsetY = 24-24;
						break;
					case 3:
						srcX = 6;
						srcY = 290;
						width = 24;
						height = 24;
						
						offsetX = 6-6;
						offsetY = 24-24;
						break;
								
				}
				
				break;
			case 6:
				
				switch(frame){
					case 1:
						srcX = 0;
						srcY = 114;
						width = 28;
						height = 30;
						
						offsetX = -2;
						offsetY = -6;
						break;
					case 2:
						srcX = 2;
						srcY = 145;
						width = 22;
						height = 33;
						
						offsetX = 1;
						offsetY = -6;
						break;
					case 3:
						srcX = 0;
						srcY = 178;
						width = 24;
						height = 36;
						
						offsetX = 0;
						offsetY = -6;
						break;
					case 4:
						srcX = 0;
						srcY = 214;
						width = 22;
						height = 28;
						
						offsetX = 1;
						offsetY = 2;
						break;
				}
				
				break;
			case 7:
				
				switch(frame){
					case 1:
						srcX = 2;
						srcY = 314;
						width = 24+1;
						height = 24;
						
						offsetX = 6-6;
						offsetY = 24-24;
						break;
					case 2:
						srcX = 1;
						srcY = 338;
						width = 24+4;
						height = 24+1;
						
						offsetX = 6-7;
						offsetY = 24-25;
						break;
					case 3:
						srcX = 1;
						srcY = 363;
						width = 24+4;
						height = 24+1;
						
						offsetX = 6-7;
						offsetY = 0;
						
						break;
								
				}
				
				break;
				
	
			default: break;
		}
	}
}
