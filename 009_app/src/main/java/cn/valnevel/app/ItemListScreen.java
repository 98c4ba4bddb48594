/*
 * Shows a small options list built on Menu. Each row of itemTable holds an image index, item id,
 * text index, action code and, in 13-entry rows, a rectangle; paintItem and activateItem read
 * these columns back. Images load lazily into a static cache keyed by image index, filled from
 * onFocusChanged and paintItem and emptied in onReset. onReset also clears built, so the next
 * paint runs init again. The constructor measures the row height from a sprite frame and rebuilds
 * layoutBounds from it.
 */
package cn.valnevel.app;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.text.AnimPlayer;
import app.text.Menu;
import app.text.BaseCanvas;
import app.text.ResourceLoader;
import engine.TextTable;

/**
 * <pre>
 * 
 * 物品列表
 * 
 * >------------
 * > [1] 图片索引，[2] 项目id，
 * > [4] 标签句子索引，[6] 功能，
 * > [9]~[12] 区域(x, y, w, h)
 * </pre>
 */

public final class ItemListScreen extends Menu{
    /**
     * Only a placeholder: the constructor replaces it with bounds derived from rowHeight.
     */
    private static int[] layoutBounds = {-10, 0, 176, 188};
	private static Hashtable imageCache = new Hashtable();
    private static Hashtable itemRects = new Hashtable();
    /**
     * Rows with fewer than 13 entries, such as the item 11 row, have no rectangle and are skipped
     * when onInit fills itemRects.
     */
    private static int[][]itemTable = {
        {0,  -1,  18, 0, 1820, 0, 0,  0, 0, 10,  10, 40, 20},
        {0,  -1,  8,  1, 376,  8, 8,  0, 0, 132, 104 + rowHeight, 40, rowHeight},
        {8,  4,   10, 1, 542,  0, 10, 0, 0, 132, 104 + rowHeight * 3, 40, rowHeight},
        {8,  22,  11, 2, 542,  0, 0,  0, 0},
        {0,  27,  19, 1, 384,  0, 0,  0, 0, 44,  104 + (rowHeight << 2), 40, rowHeight},
        {0,  28,  20, 2, 505,  0, 20, 0, 0, 44,  104 + (rowHeight << 2), 40, rowHeight},
    };	

    public ItemListScreen(){
    	AnimPlayer img = Actor.loadSprite(Resources.imageFiles[12][0], Resources.imageFiles[12][1]);
    	img.setAnim(0, -1);
    	int[] rect = img.getFrameData(0, 0);
    	// rowHeight comes from the first frame's rect as bottom minus top, so all rows share the
    	// sprite's height.
    	rowHeight = rect[3] - rect[1];
    	// The list is centred for five rows in the 208-pixel-high screen and then raised 40
    	// pixels; for example, rowHeight 20 gives y = ((208 - 100) >> 1) - 40 = 14 and height 100.
    	layoutBounds = new int[] {-10,((208 - rowHeight*5) >> 1) - 40 , 88 , rowHeight*5};
    	Actor.unloadSprite(img);
    }

    /**
     * A negative index returns null without loading. Only successful loads are cached, so a failed
     * load is tried again on the next call. Each cached image starts on animation 0.
     */
    private static AnimPlayer loadCachedImage(int index){
    	if(index < 0) return null;
    	Integer key = new Integer(index);
    	AnimPlayer image = (AnimPlayer)imageCache.get(key);
    	if(image == null){
    		image = Actor.loadSprite(Resources.imageFiles[index][0], Resources.imageFiles[index][1]);
	    	if(image != null){
	    		imageCache.put(key,image);
	    		image.setAnim(0, -1);
	    	}	    	
    	}
    	return image;
    }
	
	/**
	 * Negative text indices produce an empty label instead of a table lookup.
	 */
	public final String getItemText(int i){
		if(i >= 0)
			return TextTable.getText(i);
		return "";
	}
	
	public final int[][] getItemTable() {
		return itemTable;
	}

    public final int[] getLayout() {		
		return layoutBounds;
	}
	
	/**
	 * Dispatches on the action column. Code 20 switches to screen 5, then deactivates and resets
	 * this menu and reports the item as handled. Code 8 toggles music only when a title screen
	 * exists. Code 22 cycles the flag 0→1→2→0. Every other case returns false.
	 */
	public final boolean activateItem(int[] ita){
        switch(ita[6]){
        case 20:
			GameScreen.switchScreen(5);
			deactivate();
			reset();
			return true;
        case 8:
	        if(GameScreen.gameScreen.titleScreen!=null){
	        	GameScreen.musicEnabled = !GameScreen.musicEnabled;
	        	if(GameScreen.musicEnabled) 	GameScreen.gameScreen.titleScreen.enableSound();
	        	else 	GameScreen.gameScreen.titleScreen.disableSound();
	        }
	        break;
        case 22: GameScreen.unusedFlag = (GameScreen.unusedFlag+1)%3; break;
        default:break;
        }
		return false;
	}
	
	/**
	 * 标签处理
	 */
	public final void drawTitle(String label, int []it){
		// Treats it as x, y, w: the label is centred horizontally on the area and its baseline
		// sits topMargin below the top edge.
		int labelX = it[0]+(it[2]>>1);
		int labelY = it[1]+topMargin;
		BaseCanvas.graphics.setColor(0xff0000);
		BaseCanvas.drawString(label , labelX , labelY ,   Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	
	public final void paintItem(Graphics g, int[] it, int state, int x, int y,
			int w, int h) {
		// In group 10 the page controls replace the item drawing and the skin is hidden.
		switch(currentGroup){
		case 10:
				MainScreen.drawPageControls(g);
				GameScreen.setSkinVisible(false, true);
			break;
		default:
			int imgID = it[1];

			/* 画缩略图*/
			AnimPlayer img;
			// The image follows state rather than the row: item 8 shows image 12 or 13 by music
			// state, and item 22 shows 34, 35 or 36 for flag values 0, 1 and 2.
			switch(it[2]){
				case 8: img = loadCachedImage(GameScreen.musicEnabled ? 12 : 13); 	break;
				case 22:  
					imgID = 34;
					switch(GameScreen.unusedFlag){
						case 1: imgID = 35;break;
						case 2: imgID = 36;break;
					}
					img = loadCachedImage(imgID);
					break;
				default: img = loadCachedImage(imgID);
			}
			
			switch (state){
			case 1:/* 高亮表现特效*/
				// The highlighted item is shifted 10 pixels right and plays animation 1; the
				// others fall back to animation 0.
				x += 10;
				if(img != null) img.setAnim(1, -1);
				break;
			default:
				if(img != null) img.setAnim(0, -1);
			}
			/* 如果没有缩略图像，则只画文字 */
			if(img != null) 
			{
				img.update();	
				img.setPosition(x + (w>>1), y + (h >>1));
				img.draw(g);
			}else{
				// With a BOTTOM anchor, putting the baseline half a font height below the centre
				// centres the text vertically.
				int textHeight = g.getFont().getHeight();
				g.drawString(getItemText( it[4]), x + (w>>1), y + (h >>1) + (textHeight >>1), Graphics.BOTTOM | Graphics.HCENTER);
			}
		    break;
		}
	}
	
	public final void paint(Graphics g) {
		
		/* 重画界面*/
		g.setClip(0, 0, 176, 208);
		// Layout is built lazily; after onReset sets built to false, the next paint rebuilds it.
		if(!built){
			init();
		}
		super.paint(g);
	}



	public final void onInit() {
        // Each rectangle is a fresh copy of columns 9 to 12, keyed by item id. A repeated id would
        // be replaced by the later put, which is the lower row, since the loop runs backwards.
        for(int i = itemTable.length - 1; i >= 0; --i){
        	int[] rt = new int[4];
        	if(itemTable[i].length >= 13){
	        	System.arraycopy(itemTable[i], 9, rt,0, 4);
	        	itemRects.put(new Integer(itemTable[i][2]), rt);
        	}
        }
		
        showMenu(18);
        hideTitle();
        GameScreen.setLabels("确认","返回");
        GameScreen.setSkinVisible(true,true);
	}
	
	/**
	 * In group 10, keys 2 and 4 and code -3 go back one page, wrapping to the last; keys 6 and 8
	 * and code -4 go forward, wrapping to 0. The key is always reported as consumed.
	 */
	public final boolean handleKey(int keyCode) {
		switch(currentGroup){
		case 10:
    		switch(keyCode){
			case Canvas.KEY_NUM2:
			case -3:
			case Canvas.KEY_NUM4:
					if(--MainScreen.pageIndex < 0)
						MainScreen.pageIndex = Resources.pageTitles.length -1;
				break;
			case Canvas.KEY_NUM6:
			case -4:
			case Canvas.KEY_NUM8:
					if(++MainScreen.pageIndex >= Resources.pageTitles.length)
						MainScreen.pageIndex = 0;
				break;
			default:
				super.handleKey(keyCode);	
			}
			break;
		default:
				super.handleKey(keyCode);
		}
		return true;
	}	
	
	public final void onDepthChanged(int screenID) {
		GameScreen.setSkinVisible(true, true);
	}
	public final void onFocusChanged(int[]itema, int[]itemb){
		if(itema != null)loadCachedImage(itema[1]);
		if(itemb != null)loadCachedImage(itemb[1]);		
	}
	
	/**
	 * 释放资源
	 */
	public final void onReset(){
		// Each cached sprite is released and detached before the map is cleared, so no entry keeps
		// its image data.
		Enumeration keys = imageCache.keys();
		while(keys.hasMoreElements()){
			Integer key = (Integer)keys.nextElement();
			AnimPlayer image = (AnimPlayer)imageCache.get(key);
			ResourceLoader.release(image.getSprite(), true, true);
			image.setSprite(null);
		}
		imageCache.clear();	
		built = false;
	}

	/**
	 * Clears the 176×208 screen to black, then centres the level image at (88, 104).
	 */
	public final void paintBackground(Graphics g,int scene) {
		BaseCanvas.graphics.setColor(0);
		BaseCanvas.graphics.fillRect(0,0,176,208);//颜色填充屏幕
		AnimPlayer iO=GameScreen.loadLevelImage(scene);
		if(iO!=null){
			iO.update();
			iO.setPosition(88,104);
			iO.draw(g);
		}
	}
}
