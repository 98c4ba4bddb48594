/*
 * Shows a fixed five-row pause menu laid out like the main menu, pairing each labels index with a
 * selection id and highlighting the row whose id equals selectedId.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

public final class PauseMenu {
	private String[] labels = {"返回游戏","游戏保存","游戏设置","游戏帮助","回主菜单"};
	/**
	 * Ids run 0, 1, 3, 4, 5 with no 2, so the chosen id is not a row index.
	 */
	private int[][] items = {{0,0},{1,1},{2,3},{3,4},{4,5}};
	public static int focus;
	public int selectedId;
	public int chosenId;
	public int getChosen(){
		return chosenId;
	}
	public final int[][] getItems(){
		return items;
	}
	public final void paint(Graphics g){
		int n = items.length;
		int h = g.getFont().getHeight();
		int sx = 120 - (h << 1);
		int sy = 160 - (n * h >> 1);
		g.setColor(0xffffff);
		GraphicsUtil.drawPanel(sx - h, sy - 4, h * 5 + 14, (n + 1) * h + 8, true);
		for (int i = 0; i < n; i++) {
			int[] it = items[i];
			if (selectedId == it[1]) {
				GraphicsUtil.drawHighlight(sx - h + 2, sy - 2, h * 5 + 9);
			}
			GraphicsUtil.drawString(labels[it[0]], sx, sy);
			sy += h + 3;
		}
	}
	public PauseMenu(){
		focus=0;
		// Selection starts on the first row's id, and chosenId -1 means nothing chosen yet.
		selectedId=items[0][1];
		chosenId=-1;
	}
}
