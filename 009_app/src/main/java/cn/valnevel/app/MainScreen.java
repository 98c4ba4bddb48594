/*
 * Runs the main menu in phases chosen by the high 16 bits of GameScreen.screenState. In phase 0,
 * paint only advances the phase to 1. In phase 1, one button is drawn over background 9 until the
 * first key sets buttonsShown; after that the itemTable menu is painted with side arrows and keys
 * go to the base class. activateItem maps column 6 codes to screen switches with scroll values,
 * sound toggling or a platform request. Menu images are cached per index and freed with the
 * buttons in onReset. The static pageIndex is also read and changed by ItemListScreen's page
 * controls.
 */
package cn.valnevel.app;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.text.AnimPlayer;
import app.text.Log;
import engine.Platform;
import app.text.BaseCanvas;
import app.text.Sprite;
import app.text.ResourceLoader;
import engine.Storage;
import engine.TextTable;

/**
 * <pre>
 * 
 * 物品列表
 * 
 * >------------
 * > [1] 图片索引，[2] 项目id，
 * > [4] 标签句子索引，
 * > [5] 隐藏属性(0x80:不显示图，0x100:不显示字)，
 * > [6] 功能，[7]、[8] 滚动参数，
 * > [9]~[12] 区域(x, y, w, h)
 * </pre>
 */

public final class MainScreen extends MenuBase{
	/**
	 * Current page, kept within 0 to Resources.pageTitles.length - 1 by the wrap-around in both
	 * screens' key handlers.
	 */
	public static int pageIndex = 0;
    private static Hashtable imageCache = new Hashtable();
    private static int[] buttonPositions = {88, 168};
    /**
     * Starts false and is set by the first key in phase 1. onInit loads the button sprites only
     * while it is false.
     */
    private static boolean buttonsShown = false;
    private static AnimPlayer[] buttons = new AnimPlayer[2];
    /**
     * getTitle maps a negative text index -i to element i of this vector.
     */
    private static Vector extraTexts = new Vector();

    private static int[] layoutBounds;
    /**
     * Column 5 in every row here includes 0x100 (256, 264 = 0x108, 384 = 0x180), so drawEntry
     * draws no text for them; 0x80 in the item 11 row also hides its image.
     */
    private static int[][]itemTable = {
        {0,   -1, 1,  0, 589,  256, 0,  0, 0, 10,  10,  40, 20},
        {0,   0,  2,  1, 1378, 256, 2,  0, 0, 88,  52,  40, itemHeight},
        {-1,  2,  9,  1, 1577, 256, 9,  0, 0, 44,  104 + (itemHeight << 1), 40, itemHeight},
        {-1,  12, 8,  1, 376,  264, 8,  0, 0, 132, 104 + itemHeight, 40, itemHeight},
        {-1,  3,  7,  1, 620,  256, 7,  0, 0, 132, 104 + itemHeight * 2, 40, itemHeight},
        {8,   4,  10, 1, 542,  256, 10, 0, 0, 132, 104 + itemHeight * 3, 40, itemHeight},
        {8,   22, 11, 2, 542,  384, 0,  0, 0},
        {0,   5,  12, 1, 47,   256, 0,  0, 0, 44,  104 + (itemHeight << 2), 40, itemHeight},
        {0,   29, 13, 2, 19,   256, 13, 0, 0, 44,  104, 40, itemHeight},
    };

    private static Hashtable itemRects = new Hashtable();
	
    /**
     * Copies columns 9 to 12 of each 13-entry row into itemRects keyed by item id, then sizes the
     * single-row layout from the first frame of image 0.
     */
    public MainScreen(){
        for(int i=itemTable.length - 1; i>=0; --i){
			int[] rt = new int[4];
			if(itemTable[i].length >= 13){
	        	System.arraycopy(itemTable[i], 9, rt,0, 4);
	        	itemRects.put(new Integer(itemTable[i][2]), rt);
			}
	    }
    	AnimPlayer img = Actor.loadSprite(Resources.imageFiles[0][0], Resources.imageFiles[0][1]);
    	img.setAnim(0, -1);
    	int[] rect = img.getFrameData(0, 0);
    	itemHeight = rect[3] - rect[1];
    	itemWidth = 110;
    	// The row is centred at x 88 and sits 40 pixels above the bottom; for example, itemHeight
    	// 20 gives y = 208 - 20 - 40 = 148.
    	layoutBounds = new int[] {88,208 - itemHeight - 40 , 0,    itemHeight   };
    	prevIndex=selected;
    	itemX= layoutBounds[0]     ;//目录标题位置点
    	
		Actor.unloadSprite(img);
    	
    	GameScreen.setSkinVisible(true,false);
	}	
    
    private static AnimPlayer loadCachedImage(int index){
    	if(index < 0) return null;
    	Integer key = new Integer(index);
    	AnimPlayer image = (AnimPlayer)imageCache.get(key);
    	if(image == null){
    		// The first file entry is passed on its own and the rest as an array; a 3-entry record
    		// gives a 2-element imgStrs.
    		String[] imgStrs = new String[Resources.imageFiles[index].length -1];
	    	System.arraycopy(Resources.imageFiles[index], 1, imgStrs, 0, imgStrs.length);
    		image = Actor.loadSpriteFrames(Resources.imageFiles[index][0],imgStrs );
	    	if(image != null){
	    		imageCache.put(key,image);
	    		image.setAnim(0, -1);
	    	}	    	
    	}
    	return image;
    }

	public final void paint(Graphics g) {
		switch(GameScreen.screenState >> 16){// 子状态在高16位
		case 0:GameScreen.setSubState(1); return;
		case 1:
			if(buttonsShown){
				int[] it = getEntry(curMenu);
				// Entries with item id 14 or 16 paint nothing at all. At level 10 the background
				// and page controls are drawn over the menu after super.paint.
				switch(it[2]){
				case 14:
				case 16: return;
				default:
					super.paint(g);
					
					switch(curLevel){
					case 10:
						paintBackground(g,8);
						BaseCanvas.graphics.setClip(0,0,176,208);
						drawPageControls(g);
						GameScreen.setSkinVisible(false, true);
						break;
					default:
					}
				}
			}else{/*画背景*/
				paintBackground(g,9);
				if(!buttonsShown){
					
					/*按钮贴图*/
					buttons[1].setPosition(buttonPositions[0], buttonPositions[1]);
					buttons[1].update();
					buttons[1].draw(g);
				}
			}
			break;
		}
	}
    
    public final int[] getLayout() {
    	return layoutBounds;
	}
    public final String getTitle(int i){
    	if(i >= 0)
    		return TextTable.getText(i);
    	else return (String)extraTexts.elementAt(-i);
     }
    
	public final int[][] getMenuTable() {
		return itemTable;
	}
	
	public final void paintBackground(Graphics g,int scene) {
		BaseCanvas.graphics.setColor(0);
		BaseCanvas.graphics.fillRect(0,0,176,208);//颜色填充屏幕
		AnimPlayer iO=GameScreen.loadLevelImage(scene);
		
		if(iO!=null){
			iO.update();
			iO.setPosition(88,104);
			iO.draw(g);
		}
		if(buttonsShown){
			switch(curLevel){
			case 10:
			case 12:	break;	
			default:/*左右按钮处理*/
				// Arrows sit half the item width plus half the item height to either side of the
				// centre; with itemWidth 110 and itemHeight 20 that is x 23 and 153.
				GameScreen.arrows[0].setPosition(layoutBounds[0] -((itemWidth >> 1) + (itemHeight >> 1)) ,layoutBounds[1] + (itemHeight >> 1));
				GameScreen.arrows[0].update();
				GameScreen.arrows[0].draw(g);
				GameScreen.arrows[1].setPosition(layoutBounds[0] + ((itemWidth >> 1) + (itemHeight >> 1)),layoutBounds[1] + (itemHeight >> 1));
				GameScreen.arrows[1].update();
				GameScreen.arrows[1].draw(g);
			}
		}
	}
	
	public final boolean activateItem(int[] ita){
		Log.debug("OnItemSelected");
        switch(ita[6]){
        case 2:
        	GameScreen.scrollX = 0;
        	GameScreen.scrollY = 1;
			GameScreen.switchScreen(7);
			break;
        case 3:
        	if(!Platform.restricted){
        		GameScreen.switchScreen(12);
        	}
			break;
        case 4:
        	break;
        case 5:
        	GameScreen.scrollX = 0;
        	GameScreen.scrollY = 2;
			GameScreen.switchScreen(7);
			break;
        case 7:
			GameScreen.switchScreen(9);
			break;
        case 8:
	        // The assignment toggles the flag first, so the branch tests the new value.
	        if(GameScreen.musicEnabled = !GameScreen.musicEnabled)
	        	GameScreen.titleScreen.enableSound();
	        else
	        	GameScreen.titleScreen.disableSound();
	        break;
        case 9:
		 // The finally block ends the application whether or not the request throws, and any
		 // exception from destroyApp is ignored.
		 try{
			GameMIDlet.instance.platformRequest("http://wap.gameportal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
		 }catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				GameMIDlet.instance.destroyApp(true);
			}catch(Exception ee){
			}
		}
	    break;
        case 13:
			GameScreen.switchScreen(11);
			GameScreen.setLabels("确定","取消");
			GameScreen.setSkinVisible(true,true);
			break;
        case 14:
        	// Codes 14 and 15 take the stored value at slot (0, 0) as scrollX and differ only in
        	// scrollY.
        	GameScreen.scrollX=Storage.read(0,0);
        	GameScreen.scrollY = 1;
			GameScreen.switchScreen(7);
			break;			
        case 15:
        	GameScreen.scrollX=Storage.read(0,0);
        	GameScreen.scrollY = 2;
			GameScreen.switchScreen(7);
			break;			
		case 17:
    	    // Code 17 takes both scroll values from the row's columns 7 and 8.
    	    GameScreen.scrollX = ita[7];
    	    GameScreen.scrollY = ita[8];
			GameScreen.switchScreen(7);
			break;				
		// Only unlisted codes return false; codes 4 and 3 (the latter even when restricted) still
		// count as handled.
		default:
			return false;
        }
        
		return true;
	}

	public final void updateLayout() {
		// Button animations advance only while the buttons are on screen.
		if(buttonsShown) return;
		for(int j = 0; j < buttons.length; j++){
			if(buttons[j] != null)
				buttons[j].update();
		}		
	}

	public final void drawEntry(Graphics g, int[] it,int x, int y,
			int w, int h) {
		AnimPlayer image;
		
		switch (it[2]){
			case 8: image = loadCachedImage(GameScreen.musicEnabled ? 12 : 13); 	break;
			default: image = loadCachedImage(it[1]);
		}
		if(image != null) image.setAnim(0, -1);
		/* 没有被图片本身的隐藏标志给隐藏*/
		if((it[5]&0x80) == 0){	
			if(image != null){
					image.update();	
					image.setPosition(x + (w>>1), y + (h >>1));
					image.draw(g);
			}
		}
		/* 没有被文字本身的隐藏标志给隐藏 */
		if((it[5]&0x100) == 0){
				int textHeight = g.getFont().getHeight();
	            GameScreen.font.setColor(0xffffff);
	            String itemStr = getTitle(it[4]);
	            //截取字数
	            itemStr = GameScreen.font.truncate(itemStr,166);
	            GameScreen.font.drawString(g, itemStr, x + (w>>1), y + (h >>1) + (textHeight >>1), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	/**
	 * Draws arrows at x 10 and 166, the title of page pageIndex, and a 1-based counter at the
	 * bottom centre; for example, pageIndex 0 of three pages shows "1/3".
	 */
	public static void drawPageControls(Graphics g){
			/*换页控件绘出*/
			int FONT_HEIGHT = GameScreen.font.textHeight;
			GameScreen.arrows[0].setPosition(10,104);
			GameScreen.arrows[0].update();
			GameScreen.arrows[0].draw(g);
			GameScreen.arrows[1].setPosition(166,104);
			GameScreen.arrows[1].update();
			GameScreen.arrows[1].draw(g);
			/*绘制标题 */
			GameScreen.font.setColor(0xffffff);
            String itemStr = TextTable.getText(Resources.pageTitles[pageIndex]);
            //截取字数
            itemStr = GameScreen.font.truncate(itemStr,176);
            GameScreen.font.drawString(g, itemStr, 30, FONT_HEIGHT + (FONT_HEIGHT >> 1) , Graphics.TOP | Graphics.LEFT);
           
            GameScreen.font.drawString(g,String.valueOf(MainScreen.pageIndex + 1) +"/"+ Resources.pageTitles.length  , 88 , 208, 
            		Graphics.BOTTOM | Graphics.HCENTER);
	}	
	
	public final void drawTitle(String label, int []it){
		int labelX = it[0]+(it[2]>>1);
		int labelY = it[1]+itemSpacing;
		BaseCanvas.graphics.setColor(0xff0000);
		BaseCanvas.drawString(label , labelX , labelY ,   Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	
	/**
	 * 按键处理
	 */
	public final boolean handleKey(int keyCode) {
		// The first key in phase 1 only reveals the menu and is otherwise swallowed. Keys in any
		// other phase are ignored, but true is always returned.
		switch(GameScreen.screenState >> 16){
		case 1:
			if(!buttonsShown){
				buttonsShown = true;
				GameScreen.setSkinVisible(true,false);
				break;
			}
			switch(curLevel){
			case 10:
	    		switch(keyCode){
				case Canvas.KEY_NUM2:
				case -3:
				case Canvas.KEY_NUM4:
						if(--pageIndex < 0)
								pageIndex = Resources.pageTitles.length -1;
					break;
				case Canvas.KEY_NUM6:
				case -4:
				case Canvas.KEY_NUM8:
						if(++pageIndex >= Resources.pageTitles.length)
								pageIndex = 0;
					break;
				default:
					super.handleKey(keyCode);	
				}
				break;
			default:
					super.handleKey(keyCode);
			}
			break;
		default:
			break;
		}
		return true;
	}	
	
	public final void onDepthChanged(int screenID) {
		// Levels deeper than the top set the second skin flag, and the top level clears it.
		if(screenID > 0){
			GameScreen.setSkinVisible(true, true);
		}
		else{
			GameScreen.setSkinVisible(true, false);
		}
	}
	public final void onFocusChanged(int[]itema, int[]itemb){
		if(itema != null)loadCachedImage(itema[1]);
		if(itemb != null)loadCachedImage(itemb[1]);		
	}
	
    public final void onInit() {
    	
        // The button sprites are loaded only before the menu has been revealed. A placeholder
        // string is appended to extraTexts on every call.
        pushMenu(1);
        hideSub();
        extraTexts.addElement("站位字符串");
        if(!buttonsShown){
			String[] strs = Resources.spriteFiles[9];
			// The button sprites share one Sprite. Button j uses animation j.
			Sprite img_data = ResourceLoader.loadImage(strs[0], SpriteUtil.subArray(strs,1, strs.length-1));

		    for(int i=0; i < buttons.length; i++){
				buttons[i] = Actor.newSprite(img_data);
				buttons[i].setAnim(i, -1);
			}
		    buttons[1].setPosition(88, 69);
			GameScreen.setLabels("确认","返回");
		    GameScreen.setSkinVisible(false,false);
	    }
    }
	
	/**
	 * 释放资源
	 */
	public final void onReset(){
		// Releases and drops both buttons so they cannot be drawn with freed data, then releases
		// every cached menu image and empties the cache.
		for(int i = 0; i < buttons.length; i++){
			if(buttons[i] != null){
				Actor.releaseSpriteData(buttons[i], true, true);
				buttons[i].setSprite(null);
				buttons[i] = null;
			}
		}	
		Enumeration keys = imageCache.keys();
		while(keys.hasMoreElements()){
			Integer key = (Integer)keys.nextElement();
			AnimPlayer image = (AnimPlayer)imageCache.get(key);
			Actor.releaseSpriteData(image, true, true);
		}
		imageCache.clear();	
	}
}
