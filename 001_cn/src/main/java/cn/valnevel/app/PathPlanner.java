/*
 * Traces a straight walk across a grid of 24-pixel cells from a start cell, turning on some tile
 * types, and records each visited cell as a Bounds entry in the public path vector. init must run
 * first: it stores the start cell and direction and seeds path with a start entry. buildPath
 * clears path and replays the walk from those stored values, one cell per loop pass. At each cell
 * it finds the tile in allTiles, then keeps the direction, changes it through combine, or sets it
 * to 0, which ends the walk after that cell is recorded. opposite and combine are static lookups
 * over the direction codes 30 to 37.
 */
package cn.valnevel.app;

import map.Tile;

import java.util.Vector;

public class PathPlanner {
	private int startX;
	private int startY;
	private int startDir;
	
	public Vector path;
	private Bounds pos;
	
	private int steps;
	
	/**
	 * 工作准备 
	 * @param dir 进入方向
	 */
	public final void init(int x, int y, int dir){
		path = new Vector();
		path.removeAllElements();
		startX = x;
		startY = y;
		startDir = dir;
		steps = 0;
		// Bounds is reused as a path record: x and y are the cell, hitLeft is the direction the
		// cell was entered with, and hitTop is the opposite of the direction leaving it (0 once
		// the walk stops). hitRight is fr before the cell and hitBottom is fr after it. The start
		// entry uses 0 and -1 for entered direction and previous fr, since no step led into it.
		pos = new Bounds();
		pos.x = x;
		pos.y = y;
		pos.hitLeft = 0;
		pos.hitTop = opposite(dir);
		pos.hitRight = -1;
		pos.hitBottom = 0;
		path.addElement(pos);
		pos = null;
	}
	/**
	 * 计算路径
	 */
	public final void buildPath(Vector allTiles, int[][] grid, int gw, int gh,
			Vector allObjects){
		// Clearing and re-adding the start entry makes every call restart from the stored start
		// cell and direction, not from where a previous walk ended.
		path.removeAllElements();
		int x = startX;
		int y = startY;
		int dir = startDir;
		//起点坐标
		pos = new Bounds();
		pos.x = x;
		pos.y = y;
		pos.hitLeft = 0;
		pos.hitTop = opposite(dir);
		pos.hitRight = -1;
		pos.hitBottom = 0;
		path.addElement(pos);
		pos = null;
		
		// fr becomes 1 after a tile of type 11 to 15 and 0 after type 34, 35 or 60, and carries
		// unchanged through plain cells. lastDir and lastFr hold the values in force when the
		// current step was taken.
		int lastDir = startDir;
		int fr = 0;
		int lastFr = 0;
		
		// The loop ends only when a branch sets dir to 0, and the stopping cell is added to path
		// before the test runs again.
		while(dir != 0){
			//获取新位置
			switch(dir){
			case 30:
				y ++;
				break;
			case 31:
				y --;
				break;
			case 32:
				x ++;
				break;
			case 33:
				x --;
				break;
			case 34:
				y ++;
				x ++;
				break;
			case 35:
				y ++;
				x --;
				break;
			case 36:
				y --;
				x ++;
				break;
			case 37:
				y --;
				x --;
				break;
			}
			
			Tile tile = null; 
			// Linear search for the tile whose pixel position is the cell times 24, e.g. cell (3,
			// 2) matches a tile at (72, 48). Each miss resets tile to null, so it is null after
			// the loop when nothing matches.
			for(int i=0; i<allTiles.size(); i++){
				tile = (Tile)allTiles.elementAt(i);
				if(tile.x == x*24 && tile.y == y*24){
					break;
				}
				tile = null;
			}
			
			// Tiles of type 48 and 4 count as an empty cell, so only the grid decides whether the
			// walk continues.
			if(tile == null || tile.type == 48 || tile.type == 4){
				//是普通块，或者没有块(GRID内)
				if(y < gh && x < gw && y >= 0 && x >= 0){
					// A grid value of 1 blocks. The blocked cell is still added as the last entry,
					// with dir already 0, so its hitTop is 0.
					if(grid[x][y] == 1){
						//阻挡
						dir = 0;
						pos = null;
						pos = new Bounds();
						pos.x = x;
						pos.y = y;
						pos.hitLeft = lastDir;
						pos.hitTop = opposite(dir);
						pos.hitRight = lastFr;
						pos.hitBottom = fr;
						path.addElement(pos);
					}else{
						//非阻挡
						lastDir = dir;
						lastFr = fr;
						pos = null;
						pos = new Bounds();
						pos.x = x;
						pos.y = y;
						pos.hitLeft = lastDir;
						pos.hitTop = opposite(dir);
						pos.hitRight = lastFr;
						pos.hitBottom = fr;
						path.addElement(pos);
					}
				}else{
					//出界，停止
					dir = 0;
					fr = lastFr;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}
			}else{
				//是其他几何图形
				
				if(tile.type == 34){
					//上斜坡
					dir = combine(dir, 30, true);
					fr = 0;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 35){
					//下斜坡
					if(tile.hitType == 0){
						dir = combine(dir, 37, true);
					}else if(tile.hitType == 2){
						dir = combine(dir, 36, true);
					}
					fr = 0;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 60){
					//阶梯
					if(tile.hitType == 0){
						dir = combine(dir, 33, true);
					}else if(tile.hitType == 2){
						dir = combine(dir, 32, true);
					}
					fr = 0;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 11){
					//内部（火焰）
					dir = combine(dir, 31, false);
					fr = 1;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 12){
					//上斜坡 阴影
					dir = combine(dir, 30, false);
					fr = 1;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 13){
					//下斜坡 阴影
					if(tile.hitType == 0){
						dir = combine(dir, 37, false);
					}else if(tile.hitType == 2){
						dir = combine(dir, 36, false);
					}
					fr = 1;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 14){
					//阶梯 左右下方阴影
					if(tile.hitType == 0){
						dir = combine(dir, 34, false);
					}else if(tile.hitType == 2){
						dir = combine(dir, 35, false);
					}
					fr = 1;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 15){
					//阶梯 左右上方阴影
					if(tile.hitType == 0){
						dir = combine(dir, 32, false);
					}else if(tile.hitType == 2){
						dir = combine(dir, 33, false);
					}
					fr = 1;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}else if(tile.type == 28){
					//机关，小榴弹
					//查找块上是否有物件
					EffectSprite seg = null;
					for(int i=0; i<allObjects.size(); i++){
						seg = (EffectSprite)allObjects.elementAt(i);
						if(seg.x == tile.x && seg.y == tile.y){
							break;
						}else{
							seg = null;
						}
					}
					//探测其状态
					if(seg.getAnimId() == 4){
						//是爆炸状态
						lastDir = dir;
						lastFr = fr;
						pos = null;
						pos = new Bounds();
						pos.x = x;
						pos.y = y;
						pos.hitLeft = lastDir;
						pos.hitTop = opposite(dir);
						pos.hitRight = lastFr;
						pos.hitBottom = fr;
						path.addElement(pos);
					}else{
						//是站立状态（阻挡）
						dir = 0;
						pos = null;
						pos = new Bounds();
						pos.x = x;
						pos.y = y;
						pos.hitLeft = lastDir;
						pos.hitTop = opposite(dir);
						pos.hitRight = lastFr;
						pos.hitBottom = fr;
						path.addElement(pos);
					}
				}else{
					//其他类型，停止
					dir = 0;
					pos = null;
					pos = new Bounds();
					pos.x = x;
					pos.y = y;
					pos.hitLeft = lastDir;
					pos.hitTop = opposite(dir);
					pos.hitRight = lastFr;
					pos.hitBottom = fr;
					path.addElement(pos);
				}
			}
			
			//进入下一格
			lastDir = dir;
			lastFr = fr;
		}
		
	}
	
	/**
	 * Reverses both steps of a direction code, e.g. 34 (x+1, y+1) gives 37 (x-1, y-1). 0 and
	 * unknown codes give 0.
	 */
	private static int opposite(int dir){
		switch(dir){
		case 30: return 31;
		case 31: return 30;
		case 32: return 33;
		case 33: return 32;
		case 34: return 37;
		case 35: return 36;
		case 36: return 35;
		case 37: return 34;
		case 0: return 0;
		}
		return 0;
	}
	
	/**
	 * 合并方向
	 * @param start 起点方向
	 * @param hit 阻挡方向
	 * @param type 阻挡类型 true:代表滑动下落，false:代表重叠
	 */
	private static int combine(int start, int hit, boolean type){
		// With false, the result is opposite(hit), except that a hit equal to start gives 0; e.g.
		// start 32 with hit 34 gives 37. Any start or hit outside 30 to 37 leaves ret at 0.
		int ret = 0;
		// With true, a straight start with a straight hit, or a diagonal with a diagonal, keeps
		// start. A diagonal start flips its y step on hit 30 or 31 and its x step on 32 or 33,
		// e.g. 34 with 32 gives 35. A straight start with a diagonal hit moves along the other
		// axis by the hit's step there, reversed when the hit shares start's step, e.g. 30 with 34
		// gives 33.
		switch(start){
		case 30:
			switch(hit){
			case 30:
				if(type){//30
					ret = 30;
				}else{//停止
					ret = 0;
				}
				break;
			case 31:
				if(type){//30
					ret = 30;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//30
					ret = 30;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//30
					ret = 30;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//33
					ret = 33;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//32
					ret = 32;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//32
					ret = 32;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//33
					ret = 33;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 31:
			switch(hit){
			case 30:
				if(type){//31
					ret = 31;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//31
					ret = 31;
				}else{//停止
					ret = 0;
				}
				break;
			case 32:
				if(type){//31
					ret = 31;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//31
					ret = 31;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//32
					ret = 32;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//33
					ret = 33;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//33
					ret = 33;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//32
					ret = 32;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 32:
			switch(hit){
			case 30:
				if(type){//32
					ret = 32;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//32
					ret = 32;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//32
					ret = 32;
				}else{//停止
					ret = 0;
				}
				break;
			case 33:
				if(type){//32
					ret = 32;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//31
					ret = 31;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//30
					ret = 30;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//30
					ret = 30;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//31
					ret = 31;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 33:
			switch(hit){
			case 30:
				if(type){//33
					ret = 33;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//33
					ret = 33;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//33
					ret = 33;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//33
					ret = 33;
				}else{//停止
					ret = 0;
				}
				break;
			case 34:
				if(type){//30
					ret = 30;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//31
					ret = 31;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//31
					ret = 31;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//30
					ret = 30;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 34:
			switch(hit){
			case 30:
				if(type){//36
					ret = 36;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//36
					ret = 36;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//35
					ret = 35;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//35
					ret = 35;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//34
					ret = 34;
				}else{//停止
					ret = 0;
				}
				break;
			case 35:
				if(type){//34
					ret = 34;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//34
					ret = 34;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//34
					ret = 34;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 35:
			switch(hit){
			case 30:
				if(type){//37
					ret = 37;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//37
					ret = 37;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//34
					ret = 34;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//34
					ret = 34;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//35
					ret = 35;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//35
					ret = 35;
				}else{//停止
					ret = 0;
				}
				break;
			case 36:
				if(type){//35
					ret = 35;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//35
					ret = 35;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 36:
			switch(hit){
			case 30:
				if(type){//34
					ret = 34;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//34
					ret = 34;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//37
					ret = 37;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//37
					ret = 37;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//36
					ret = 36;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//36
					ret = 36;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//36
					ret = 36;
				}else{//停止
					ret = 0;
				}
				break;
			case 37:
				if(type){//36
					ret = 36;
				}else{//34
					ret = 34;
				}
				break;
			}
			break;
		case 37:
			switch(hit){
			case 30:
				if(type){//35
					ret = 35;
				}else{//31
					ret = 31;
				}
				break;
			case 31:
				if(type){//35
					ret = 35;
				}else{//30
					ret = 30;
				}
				break;
			case 32:
				if(type){//36
					ret = 36;
				}else{//33
					ret = 33;
				}
				break;
			case 33:
				if(type){//36
					ret = 36;
				}else{//32
					ret = 32;
				}
				break;
			case 34:
				if(type){//37
					ret = 37;
				}else{//37
					ret = 37;
				}
				break;
			case 35:
				if(type){//37
					ret = 37;
				}else{//36
					ret = 36;
				}
				break;
			case 36:
				if(type){//37
					ret = 37;
				}else{//35
					ret = 35;
				}
				break;
			case 37:
				if(type){//37
					ret = 37;
				}else{//停止
					ret = 0;
				}
				break;
			}
			break;
		}
		
		
		return ret;
	}
	
	
}
