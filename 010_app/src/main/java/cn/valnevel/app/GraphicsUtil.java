/*
 * Static drawing helpers that all use the shared graphics field, which callers must set before any
 * draw call. Text is drawn with a one-pixel black shadow under the current colour, and panels,
 * frames, highlights and arrows use fixed colours plus the corner image. Other helpers read game
 * data from MainGameCanvas.gameState: state slots based at GameState.values[65], length-prefixed
 * strings in textPool or charData, and grid rows of 17 cells. It also maps key codes to direction
 * numbers.
 */
package cn.valnevel.app;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    public static Graphics graphics;
    private static Image frameImage;
   
    /**
     * Fills a box w+1 wide and 20 high in orange and draws its bottom edge at y+20, then restores
     * the caller's colour so later text keeps it.
     */
    public static void drawHighlight(final int x, final int y, final int w){
        final int col = graphics.getColor();
        graphics.setColor(0xff7200);
        graphics.fillRect(x, y, w+1, 20);
        graphics.drawLine(x, y+20, x+w, y+20);
        graphics.setColor(col);
    }
    /**
     * Leaves the dark blue fill colour set; with frame true, drawFrame runs and leaves white set
     * instead.
     */
    public final static void drawPanel(final int x, final int y, final int w, final int h, final boolean frame){
        graphics.setColor(0x0b3b68);
        graphics.fillRect(x, y, w, h);
        if(frame){
            drawFrame(x,y,w,h);
        }
    }
    /**
     * The shadow goes one pixel right and down in black first, so the text in the caller's colour
     * lands on top of it.
     */
    public final static void drawString(String str,int x,int y){
        if( str==null ){
			return;
		}
        int currentColor = graphics.getColor();
        graphics.setColor(0);
        graphics.drawString(str,x+1,y+1,0);
        graphics.setColor(currentColor);
        graphics.drawString(str,x,y,0);
    }
    /**
     * Draws the lines at y+1, y+2 and y+3, not at y, each from x to x+width-1, and leaves c3 as
     * the current colour.
     */
    public static void drawThreeLines(final int x, final int y, final int width, final int c1, final int c2, final int c3) {
    
        graphics.setColor(c1);
        graphics.drawLine(x,y+1,x+width-1,y+1);
        graphics.setColor(c2);
        graphics.drawLine(x,y+2,x+width-1,y+2);
        graphics.setColor(c3);
        graphics.drawLine(x,y+3,x+width-1,y+3);

    }
    /**
     * Draws three nested one-pixel outlines (light, darker, black), each one pixel further in,
     * with 8-pixel gaps at the corners that drawCorner fills. The clip is saved first because
     * drawCorner narrows it to 8x8.
     */
    public final static void drawFrame(int x,int y,int width,int height){
        
        // 保存当前Clip
        final int clip[]= new int[] {graphics.getClipX(), graphics.getClipY(),
        		graphics.getClipWidth(), graphics.getClipHeight()};
        
        graphics.setColor(0xcc9933);
        graphics.drawLine(x+8,y,x+width-8,y);
        graphics.drawLine(x+8,y+height-1,x+width-8,y+height-1);
        graphics.drawLine(x,y+8,x,y+height-8);
        graphics.drawLine(x+width-1,y+8,x+width-1,y+height-8);
        graphics.setColor(0x996600);  
        graphics.drawLine(x+8,y+1,x+width-8,y+1);
        graphics.drawLine(x+8,y+height-2,x+width-8,y+height-2);
        graphics.drawLine(x+1,y+8,x+1,y+height-8);
        graphics.drawLine(x+width-2,y+8,x+width-2,y+height-8);
        graphics.setColor(0x0);  
        graphics.drawLine(x+8,y+2,x+width-8,y+2);
        graphics.drawLine(x+8,y+height-3,x+width-8,y+height-3);
        graphics.drawLine(x+2,y+8,x+2,y+height-8);
        graphics.drawLine(x+width-3,y+8,x+width-3,y+height-8);
		
        // Source offsets 0, 8, 24 and 16 select 8-pixel-wide slices of the corner image for the
        // top-left, top-right, bottom-left and bottom-right corners.
        GraphicsUtil.drawCorner(x, y, 0);
        GraphicsUtil.drawCorner(x + width - 8, y, 8);
        GraphicsUtil.drawCorner(x, y + height - 8, 24);
        GraphicsUtil.drawCorner(x + width - 8,  y + height - 8, 16);
        
        graphics.setColor(0xffffffff);
        // 恢复原始Clip
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
    /**
     * The image loads on first use; if loading throws, frameImage stays null and the next call
     * tries again. The 8x8 clip plus the left shift by sx means only image columns sx to sx+7
     * appear.
     */
    private static void drawCorner(int x, int y, int sx) {
        if (frameImage == null) {
    		try {
    			frameImage = Image.createImage("/f.png");
    		} catch (final IOException e) {
    		}
    	}
        graphics.setClip(x, y, 8, 8);
        graphics.drawImage(frameImage, x - sx, y, 0);
    	
	}
    public final static void drawBevel(final int x0, final int y0,
            final int w0, final int h0, final int L,
            final int rgb0, final int rgb1) {
    	 // The bar is centred on y0+2: a grey line w0-4 wide, then lines of length L in rgb1 above
    	 // and below and in rgb0 on the centre, which cover the grey's left part. A 3-pixel
    	 // vertical tick in rgb0 is drawn at x+w.
    	 final int x = x0;
         final int y = y0+2;
         final int w = w0-4;
         graphics.setColor(72,72,72);
         // 中间(灰)
         graphics.drawLine(x,y, x+w, y);
         graphics.setColor(rgb1);
         graphics.drawLine(x, y-1, x+L,y - 1);
         graphics.drawLine(x, y+1, x+L,y + 1);
         graphics.setColor(rgb0);
         graphics.drawLine(x, y, x + L, y);
         graphics.drawLine(x + w, y - 1, x + w, y + 1);
    }
    // 按键码转换为方向/动作编号
    public final static int keyToDirection(int key) {
        // Each negative code and its number key (2, 8, 4 or 6) give 1 to 4. Codes -6, -7 and -5
        // give 5, 6 and 7, and star gives 8. Any other key gives 0; for example KEY_NUM4 gives 3.
        int direction = 0;
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                direction = 1;
            break;
            case -2:
            case Canvas.KEY_NUM8:
                direction = 2;
            break;
            case -3:
            case Canvas.KEY_NUM4:
                direction = 3;
            break;
            case -4:
            case Canvas.KEY_NUM6:
                direction = 4;
            break;
            case Canvas.KEY_STAR:
                direction = 8;
            break;
            case -6:
                direction = 5;
            break;
            case -7:
                direction = 6;
            break;
            case -5:
                direction = 7;
            break;
        }
        return direction;
    }
    /**
     * Each range test includes the lower bound and excludes the upper one, so isInRange7to9
     * accepts 7, 8 and 9. The 0 < i test in isInRange1to2 is the same as 1 <= i.
     */
    public static boolean isInRange7to9(int i) {
        return (7 <= i && i < 10);
    }
    public static boolean isInRange10to12(int i) {
        return (10 <= i && i < 13);
    }
    public static boolean isInRange13to15(int i) {
        return (13 <= i && i < 16);
    }
    public static boolean isInRange1to2(int i) {
        return (0 < i && i < 3);
    }
    public static boolean isInRange5to6(int i) {
        return (5 <= i && i < 7);
    }
    public static boolean isInRange3to4(int i) {
        return (3 <= i && i < 5);
    }
    public static final short sideMasks[] = {0xe0, 0xc0, 0xe0, 0x10, 0x30, 0x10};
    /**
     * Slots sit in charData from base GameState.values[65]; with a base of 100, offset 2 is
     * charData[102]. Values are cut to 16-bit chars, so getState returns 0 to 65535.
     */
    public static final void setState(int offset, int value) {
        MainGameCanvas.gameState.charData[GameState.values[65] + offset] = (char) value;
    }
    public final static int getState(int offset) {
        return MainGameCanvas.gameState.charData[GameState.values[65] + offset];
    }
    public final static void drawStatusIcons() {
        // 左侧状态图标
        int frozen;
        // 右侧状态图标
        int poison;
        // Modes 3 and 28 skip the bottom panel at y 302, but the icons are still drawn.
        if ((MainGameCanvas.mode != 3) && (MainGameCanvas.mode != 28)) {
            // UI背景图
        	int gx = 0;
        	int gy = 302;
        	drawPanel(gx, gy, 240,18, true); 
        }
        graphics.setColor(0xffffffff); 
        // A slot value n > 0 shows iconImages[n-1], bottom-aligned to y 317. The slot 2 icon sits
        // at x 4, and the slot 3 icon is right-aligned to x 236.
        if ((frozen = getState(2)) > 0) {
            // 在左侧显示状态图标
            graphics.drawImage(MainGameCanvas.iconImages[frozen - 1], 4, 317 - MainGameCanvas.iconImages[frozen - 1].getHeight(), 0);
        }
        if ((poison = getState(3)) > 0) {
            // 在右侧显示状态图标，注意坐标偏移
            graphics.drawImage(MainGameCanvas.iconImages[poison - 1], 236 - MainGameCanvas.iconImages[poison - 1].getWidth(), 317 - MainGameCanvas.iconImages[poison - 1].getHeight(), 0);
        }
    }
    public static int randomByte() {
        // Keeps the low 8 bits of a random int, giving 0 to 255.
        return GameConstants.random.nextInt() & 255;
    }
    public static final int flagAbove15(int flag) {
        return (flag > 15) ? 1: 0;
    }
    public static String getString(int code) {
        // 负数编码：经地址表取字符串
        if (code < 0) {
            // 取地址
            int codex = MainGameCanvas.gameState.textOffsets[ -code];
            if (MainGameCanvas.gameState.textPool[codex] > 0) {
                // 字符串长度
                // 截取字符串
                return new String(MainGameCanvas.gameState.textPool, codex + 1, MainGameCanvas.gameState.textPool[codex]);
            }
        }
        // 正数编码：直接取字符串
        else if (code > 0) {
            if (MainGameCanvas.gameState.charData[code] > 0) {
                // 字符串长度
                // 截取字符串
                return new String(MainGameCanvas.gameState.charData, code + 1, MainGameCanvas.gameState.charData[code]);
            }
        }
        // 空串
        return null;
    }
    public final static void drawStringList(int x, int y, int listCode) {
        int count;
        // 列表项目总数
        count = MainGameCanvas.gameState.charData[listCode];
        // 从上到下依次显示指定列表所列出的字符串，共 count 条
        for (int i = 0; i < count; i++) {
            // 第i条字符串在字符串列表中的编码
            // 显示
            drawString(getString(MainGameCanvas.gameState.charData[listCode + i + 1]), x, y);
            y += 20;
        }
    }
    public final static void drawIntList(int x, int y, int[] list) {
        for (int i = 0; i < list.length; i++) {
            // 显示(右对齐)
            drawStringRightAligned(x, y, Integer.toString(list[i]));
            y += 20;
        }
    }
    public final static void drawNameWithColor(int x, int y) {
    	// The name code is read from charData at getState(53) + getState(52). The name must be at
    	// least three chars with a decimal digit at index 2 that is a valid colors index (0 to 4),
    	// or substring, parseInt or the array access throws. The text from index 3 on is drawn in
    	// that colour over a black shadow.
    	int id = getState(53);
    	int index = getState(52);
        String s = getString(MainGameCanvas.gameState.charData[id + index]);
        if (s == null) {
			return;
		}
        graphics.setColor(0x0);
        graphics.drawString(s.substring(3), x+1, y+1,0);
        graphics.setColor(GameConstants.colors[Integer.parseInt(s.substring(2,3))]);
        graphics.drawString(s.substring(3), x, y,0);
    }
    public final static void drawStringRightAligned(int xend, int y, String str) {
        if (str == null) {
			return;
		}
        int col = graphics.getColor();
        // Width is measured with MainGameCanvas.font, so the text ends at xend only when graphics
        // draws with that font.
        xend = xend - MainGameCanvas.font.stringWidth(str);
        graphics.setColor(0);
        graphics.drawString(str, xend + 1, y + 1, 0);
        graphics.setColor(col);
        graphics.drawString(str, xend,  y, 0);
    }
    public final static void drawArrow(int x, int y, int direction) {
        // Each GA row holds three vertex offsets inside a 7x7 box for directions 0 to 3 (up, down,
        // left, right). Because frameTick & 3 < 2 on two frames out of four, the GX nudge of one
        // pixel makes the arrow bob.
        final byte GA[][] = {{3, 0, 0, 3, 6, 3},{3, 6, 0, 3, 6, 3},
        		{0, 3, 3, 0, 3, 6},{6, 3, 3, 0, 3, 6}};
        // 四个方向的偏移
        final  byte GX[][]={{0,-1},{0,1},{-1,0},{1,0}};
        // 随帧计数来回偏移
        if ((MainGameCanvas.frameTick & 3) < 2) {
            x += GX[direction][0];
            y += GX[direction][1];
        }
        graphics.setColor(0xffffffff);
        // 画三角形
        graphics.fillTriangle(x + GA[direction][0], y + GA[direction][1],x + GA[direction][2], y + GA[direction][3],x + GA[direction][4],y + GA[direction][5]);
    }
    public static void drawMoney(int y){
    	// The panel spans x 116 to 240 and is 24 high, with the label at the left and
    	// GameState.values[5] right-aligned to 236.
    	int ww=124,x=120-4;
    	drawPanel(x,y,ww,24,true);
        int color = 0xffffffff;
        graphics.setColor(color);
        drawString(("钱"),x+4,y+2);
        drawStringRightAligned(236,y+2,Integer.toString(GameState.values[5]));    	
    }
    public final static void drawStats(int charCode, int x0, int y0, int x2, int y2,int width,int height, boolean clip){
        // 等级文本
        int yy0 = y0 + 2;
        // Rows are 20 pixels apart from y0+2. The name is grid cell 2 of the character's attribute
        // code; level is stats[charCode+147], current/max life is +7/+126, and current/max magic
        // is +14/+133. The frame at x2, y2 is drawn only when clip is true.
        drawString(getString(getGridCell(getAttribute(charCode), 2)), x0, yy0);
        graphics.setColor(0xd8d8);
        drawString("等级", x0 + 48, yy0);
        graphics.setColor(0xffffffff);
        drawStringRightAligned(x0 + 48 + 60, yy0, Integer.toString(MainGameCanvas.gameState.stats[charCode + 147]));
        // 血量行
        yy0 += 20;
        graphics.setColor(0xd8d8);
        drawString(("生命"), x0, yy0);
        graphics.setColor(0xffffffff);
        drawString(Integer.toString(MainGameCanvas.gameState.stats[charCode + 7]), x0 + 48, yy0);
        drawString(("/"), x0 + 48 + 30, yy0);
        drawString(Integer.toString(MainGameCanvas.gameState.stats[charCode + 126]), x0 + 48 + 40, yy0);
        // 法量行
        yy0 += 20;
        graphics.setColor(0xd8d8);
        drawString(("法术"), x0, yy0);
        graphics.setColor(0xffffffff);
        drawString(Integer.toString(MainGameCanvas.gameState.stats[charCode + 14]), x0 + 48, yy0);
        drawString(("/"), x0 + 48 + 30, yy0);
        drawString(Integer.toString(MainGameCanvas.gameState.stats[charCode + 133]), x0 + 48 + 40, yy0);
        if (clip) {
        	drawFrame(x2, y2, width, height);
        }
    }
    public static int getAttribute(int charcode) {
        // Reads charData at base getState(11) plus charcode.
        return MainGameCanvas.gameState.charData[getState(11) + charcode];
    }
    public static int getGridCell(int charcode, int index) {
        // Rows are 17 cells long from base getState(8); with charcode 2, index 3 and base 40, the
        // cell is charData[77]. Reads are sign-extended as short, so stored values above 32767
        // return negative, and setGridCell keeps only the low 16 bits.
        return (short)MainGameCanvas.gameState.charData[17 * charcode + (getState(8) + index)];
    }
    public static void setGridCell(int charcode, int index, int data) {
        MainGameCanvas.gameState.charData[17 * charcode + (getState(8) + index)] = (char)data;
    }
}
