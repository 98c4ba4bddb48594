/*
 * Loads a numbered tile map from a binary resource, adds the sprites it lists to the game's lists,
 * and scrolls the map through an offscreen buffer that wraps around like a ring. loadMap must run
 * first. It sets the tile grid, the map's pixel size, the view origin and the cached visible tile
 * range, then paints the first visible tiles. paint compares the current view's tile range with
 * the cached one and draws only the newly exposed strips into the buffer. It then copies the
 * buffer to the screen in one, two or four pieces, depending on where the view wraps. isBlocked
 * reads the same grid for collisions, and release drops the arrays and images.
 */
package cn.valnevel.app;

import gfx.GraphicsUtil;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
		private GameCanvas game;
		public MapRenderer(GameCanvas game) {
			this.game = game;			
		}		
		
		/// <summary>
		/// 加载指定编号的地图
		/// </summary>		
		protected final void loadMap(int c)
		{
			try
			{
				// For example, c = 3 reads "/map/3.map". Any read failure is caught below, and the
				// view setup still runs with whatever fields were set.
				DataInputStream dis = new DataInputStream(this.getClass().
						getResourceAsStream("/map/" + c + ".map"));				
				short flag;
				// 读取标记,负数表示带有图块图片信息
				if ((flag = dis.readShort()) < 0)
				{
					// 跳过一个未使用的字符串
					GraphicsUtil.readString(dis);					
					// 读取地图使用的图块图片
					String imagename = "/map/" + GraphicsUtil.readString(dis);
					// The tile image is replaced only when the flag is negative; otherwise the
					// image from an earlier load stays in place.
					tileImage = GraphicsUtil.loadImage(imagename);
				}				
				// 地图图块列数
				columnCount = dis.readShort();					
				// 地图图块行数
				rowCount = dis.readShort();
				// 地图图块大小(两个字节,以第二个为准)
				tileSize = dis.readByte();
				tileSize = dis.readByte();
				// 每个图块: 低8位为第1层帧号+1, 8-15位为第2层帧号+1,
				// 16-19位为第1层变换, 20-23位为第2层变换, 负数为障碍
				tiles = new int[rowCount][columnCount];				
				// 读取地图图块数据
				for (int r = 0; r < rowCount; r++)
				{
					for (int c2 = 0; c2 < columnCount; c2++)
					{
						// 读取一个地图图块
						tiles[r][c2] = dis.readInt();
					}
				}
				
				// 读取地图精灵数量(无符号字节)
				int npc;
				// readByte is signed, so a count byte of -56 becomes 200, which allows up to 255
				// sprites.
				if ((npc = dis.readByte()) < 0)
					npc += 256;
				
				// 读取地图精灵数据
				for (int i = 0; i < npc; i++)
				{
					byte npcid;
					short mapx, mapy;
					// 读取一个精灵数据		
					npcid = dis.readByte();												
					// 跳过一个未使用的字节
					dis.readByte();					
					mapx = dis.readShort();
					mapy = dis.readShort();			
					// Map pixel size here is the tile count times 16. Because the comparison is
					// strict, a position exactly on the far edge is still accepted.
					if (mapx > columnCount << 4 || mapy > rowCount << 4)
						continue;
					// 按编号加入对应的列表
					if (npcid < 50) {		
						// Ids below 50 (including negative bytes) become Tower sprites here, 50 to
						// 52 go to groundObstacles, 53 to 59 go to overlayObstacles, and 60 and
						// above become Monster sprites.
						game.offscreenSprites.addElement(new Tower(game, npcid, mapx, mapy));		
					} else if (npcid < 53) {					
						game.groundObstacles.addElement(new Tower(game, npcid, mapx, mapy));
					} else if (npcid < 60) {
						game.overlayObstacles.addElement(new Tower(game, npcid, mapx, mapy));
					} else {	
						game.offscreenSprites.addElement(new Monster(game, npcid, mapx, mapy));
					}
				}
				dis.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A fixed 16 px per tile is used, not tileSize, so 40 columns give 640 px.
			this.pixelWidth = columnCount << 4;
			this.pixelHeight = rowCount << 4;
			// The view starts horizontally centred and at the bottom of the map; with a 640 px map
			// and a 240 px screen, viewX is 200.
			this.viewX = (this.pixelWidth - game.SCREEN_WIDTH) / 2;
			this.viewY = this.pixelHeight - game.SCREEN_HEIGHT;
		
			
			if (game.SCREEN_HEIGHT % this.tileSize == 0)
			{
				this.bufferHeight = game.SCREEN_HEIGHT;
			}
			else
			{
				// Rounds the screen height up to a whole number of tiles: a height of 250 with 16
				// px tiles gives 15 * 16 + 16 = 256.
				this.bufferHeight = game.SCREEN_HEIGHT / this.tileSize * this.tileSize + this.tileSize;
			}

			// 如果还没有离屏图像就创建
			if (this.buffer == null)
			{
				// The buffer is one tile larger than the screen on each axis, so partly visible
				// tiles fit. Later loads reuse the existing buffer.
				this.buffer = Image.createImage(game.SCREEN_WIDTH + this.tileSize, this.bufferHeight + this.tileSize);
				this.bufferGraphics = this.buffer.getGraphics();
			}

			// 限制视图在地图范围内
			if (this.viewX < 0) {
				this.viewX = 0;
			}
			if (this.viewY < 0) {
				this.viewY = 0; 
			}
			// This runs after the zero clamp, so on a map narrower than the screen the view ends
			// up negative.
			if (this.viewX > this.pixelWidth - game.SCREEN_WIDTH) { 
				this.viewX = this.pixelWidth - game.SCREEN_WIDTH;
			}
			if (this.viewY > this.pixelHeight - game.SCREEN_HEIGHT) {
				this.viewY = this.pixelHeight - game.SCREEN_HEIGHT;
			}

			// 计算屏幕覆盖的图块范围
			startColumn = this.viewX >> 4;
			startRow = this.viewY >> 4;
			// Addition binds before the shift, so this is (viewX + width) >> 4. For example, viewX
			// 200 with width 240 covers columns 12 to 27.
			endColumn = this.viewX + game.SCREEN_WIDTH >> 4;
			endRow = this.viewY + game.SCREEN_HEIGHT >> 4;
			// 把可见图块绘制到缓冲区
			drawTiles(startColumn, startRow, endColumn, endRow);			
		}

		/// <summary>
		/// 销毁MapRenderer占用的所有资源
		/// </summary>
		public final void release()
		{			
			this.tileImage = null;
			this.tiles = null;			
			// With the buffer set to null, the next loadMap creates a fresh one.
			this.buffer = null;
			this.bufferGraphics = null;
		
		}

		/// <summary>
		/// 拷贝离屏图像内容到指定区域
		/// </summary>
		/// <param name="g">目的绘图环境</param>
		/// <param name="mapx">离屏图像的起始x坐标</param>
		/// <param name="mapy">离屏图像的起始y坐标</param>
		/// <param name="w">矩形宽</param>
		/// <param name="h">矩形高</param>
		/// <param name="tox">目的x坐标</param>
		/// <param name="toy">目的y坐标</param>
		private void drawRegion(Graphics g, int mapx, int mapy, int w, int h, int tox, int toy)
		{
			// The clip limits drawing to the target rectangle, and the whole buffer is offset so
			// that buffer point (mapx, mapy) lands on (tox, toy).
			g.setClip(tox, toy, w, h);
			g.drawImage(this.buffer, tox - mapx, toy - mapy, 0);
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		}
		
		/**
		 * Coordinates are in pixels; each cell is 16 px. Anything outside the map counts as
		 * blocked, as does any tile whose top bit is set.
		 */
		public final boolean isBlocked(int x, int y)
		{
			// stop if x or y out of range of map
			if (x < 0 || x >= this.pixelWidth || y < 0 || y >= this.pixelHeight) {
				return true;
			}
			// negative tile values mark blocked cells
			if (tiles[y >> 4][x >> 4] < 0){
				return true;
			}else{
				return false;
			}
		}

		/// <summary>
		/// 绘制指定位置的图块到缓冲区
		/// </summary>
		private void drawTiles(int startColumn, int startRow, int endColumn, int endRow)
		{
			int column, row;
			int tile;
			// Map tile (column, row) lands in buffer slot (column mod this, row mod this), which
			// makes the buffer a wrapping window. With a 256 px wide buffer there are 16 slots, so
			// column 20 is drawn at x 64.
			int bufferTilesColumn = buffer.getWidth() >> 4;
			int bufferTilesRow = buffer.getHeight() >> 4;
			int frameId, transform, fcolumn, frow, offx0, offy0, offx1, offy1;			
			// The loops also stop at the map's last row and column when the requested end lies
			// beyond them.
			for (row = startRow; row <= endRow && row < rowCount; row++)
			{
				for (column = startColumn; column <= endColumn && column < columnCount; column++)
				{
					// 读取地图第column列，row行的图块 tiles[row][column]
					if ((tile = tiles[row][column]) != 0)
					{
						// 第1层图块的变换
						transform = (tile & 0x0F0000) >> 16;
						// 第1层图块在图片上的帧序号
						frameId = (tile & 0xFF) - 1;
						// A layer byte of 0 means the layer is empty, which gives frameId -1 and
						// skips drawing.
						if (frameId >= 0) {
							offx0 = column % bufferTilesColumn << 4;
							offy0 = row % bufferTilesRow << 4;
							// Frames sit in a single row of 16 px cells, so the source x is
							// frameId * 16.
							fcolumn = frameId;
							frow = 0;
							// 绘制第1层图块
							GraphicsUtil.drawRegion(bufferGraphics, tileImage, offx0, offy0, fcolumn << 4, frow << 4, tileSize, tileSize, transform);
						}
						// 第2层图块的变换
						transform = (tile & 0xF00000) >> 20;
						// 第2层图块在图片上的帧序号
						frameId = ((tile & 0xFF00) >> 8) - 1;
						// 绘制第2层图块
						if (frameId >= 0) {
							offx1 = column % bufferTilesColumn << 4;
							offy1 = row % bufferTilesRow << 4;
							fcolumn = frameId;
							frow = 0;
							GraphicsUtil.drawRegion(bufferGraphics, tileImage, offx1, offy1, fcolumn << 4, frow << 4, tileSize, tileSize, transform);
						}
					}
				}
			}
		}

		
		public final void paint(Graphics g)
		{
			
			int startColumn, startRow, endColumn, endRow;
			startColumn = this.viewX >> 4;
			startRow = this.viewY >> 4;
			endColumn = this.viewX + game.SCREEN_WIDTH >> 4;
			endRow = this.viewY + game.SCREEN_HEIGHT >> 4;
			// 当视图水平移动的时候
			if (startColumn != this.startColumn || endColumn != this.endColumn)
			{
				// 只绘制新露出的右边或者左边图块
				if (endColumn > this.endColumn) {
				// ColumnRight
				drawTiles(this.endColumn + 1, startRow, endColumn, endRow);
				} else if (startColumn < this.startColumn) {
					// Moving left exposes columns before the old start; only one side is drawn per
					// call.
					drawTiles(startColumn, startRow, this.startColumn - 1, endRow);
				}
			// The cache is updated after drawing, so the next paint compares against the range now
			// held in the buffer.
			this.startColumn = startColumn;
			this.endColumn = endColumn;
			}
			// 当视图垂直移动的时候, 只绘制新露出的下边或者上边图块
			if (startRow != this.startRow || endRow != this.endRow){
				if (endRow > this.endRow) {
					// The vertical strip uses the new column range, so after a diagonal move it
					// also covers the new corner.
					drawTiles(startColumn, this.endRow + 1, endColumn, endRow);
				} else if (startRow < this.startRow) {
					drawTiles(startColumn, startRow, endColumn, this.startRow - 1);
				}
				this.startRow = startRow;
				this.endRow = endRow;
			}

			int x, y;
			int w = this.buffer.getWidth();
			int h = this.buffer.getHeight();				
			// Compute the offset in the MapRenderer image buffer in pixels
			x = this.viewX % w;
			y = this.viewY % h; 
			
			int dsx = x;
			int sex = (this.viewX + game.SCREEN_WIDTH) % w; 
			int dsy = y;
			int sey = (this.viewY + game.SCREEN_HEIGHT) % h;	
			// 视图在缓冲区内不跨越边界, 直接从buffer拷贝到屏幕

			if (dsx <= sex && dsy <= sey) {	
				drawRegion(g, x, y, game.SCREEN_WIDTH, game.SCREEN_HEIGHT, 0, 0);
			} else if (dsy <= sey) { // 水平方向跨越缓冲区边界, 画2遍
				// With w 256 and viewX 200: x is 200, w0 is 56 and sex is 440 % 256 = 184. The
				// second copy starts at buffer x 0 and is drawn at screen x 56, and 56 + 184 makes
				// up the 240 px width.
				int w0 = w - x;			
				drawRegion(g, x, y, w0, game.SCREEN_HEIGHT, 0, 0);
				drawRegion(g, 0, y, sex, game.SCREEN_HEIGHT, w0, 0);	
			} else if (dsx <= sex) { // 垂直方向跨越缓冲区边界, 画2遍
				int h0 = h - y;
				drawRegion(g, x, y, game.SCREEN_WIDTH, h0, 0, 0);
				drawRegion(g, x, 0, game.SCREEN_WIDTH, sey, 0, h0);
			} else { // 两个方向都跨越缓冲区边界, 画4遍
				int w0 = w - x;
				int h0 = h - y;		
				// Both axes wrap, so the four buffer corners are drawn as four screen quadrants.
				drawRegion(g, x, y, w0, h0, 0, 0);
				drawRegion(g, 0, y, sex, h0, w0, 0);
				drawRegion(g, x, 0, w0, sey, 0, h0);
				drawRegion(g, 0, 0, sex, sey, w0, h0);
			}
		}

		/// <summary>
		/// 视图在地图上的x坐标
		/// </summary>
		public int viewX;
		/// <summary>
		/// 视图在地图上的y坐标
		/// </summary>
		public int viewY;

		/// <summary>
		/// 地图像素宽，高
		/// </summary>
		public int pixelWidth, pixelHeight;

		/// <summary>
		/// 地图图块行列
		/// </summary>
		private int rowCount, columnCount;
		
		/// <summary>
		/// 地图图块大小
		/// </summary>
		private int tileSize;

		/// <summary>
		/// 视图画布高度
		/// </summary>
		private int bufferHeight;

		/// <summary>
		/// 地图块
		/// </summary>
		private int[][] tiles;

		/// <summary>
		/// 离屏画布
		/// </summary>
		private Image buffer;

		/// <summary>
		/// 离屏画布图形设备
		/// </summary>
		private Graphics bufferGraphics;

		/// <summary>
		/// 图块图片
		/// </summary>
		private Image tileImage;
		
		/// <summary>
		/// 当前屏幕地图起始开始索引
		/// </summary>
		private int startColumn, startRow, endColumn, endRow;
}
