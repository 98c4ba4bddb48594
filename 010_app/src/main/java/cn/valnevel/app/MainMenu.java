/*
 * Shows a fixed seven-row main menu in which each items row pairs a labels index with a selection
 * id. paint centres a framed panel on (120,160), highlights the row whose id equals selectedId,
 * and draws label 6 in red.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;

public final class MainMenu {
	private String[] labels={"开始游戏","继续游戏","游戏设置","游戏帮助","游戏关于","退出游戏","更多游戏"};
	/**
	 * Ids are not in row order, so code that moves the focus must map rows to ids through
	 * getItems.
	 */
	private int[][] items={{0,1},{1,2},{6,5},{2,3},{3,6},{4,8},{5,10}};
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
		int sx = 120 - (h<<1);
		int sy = 160 - (n * h >> 1);
		GraphicsUtil.drawPanel(sx - h, sy - 4, h * 5 + 14, (n + 1) * h + 8, true);
		for (int i = 0; i < items.length; i++) {
			int[] it = items[i];
			if (selectedId == it[1]) {
				GraphicsUtil.drawHighlight(sx - h + 2, sy - 2, h * 5 + 9);
			}
			if (it[0] == 6) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffffff);
			}
			GraphicsUtil.drawString(labels[it[0]], sx, sy);
			// The h+3 row step is larger than the h used to size the panel.
			sy += h + 3;
		}
	}
	public MainMenu(){
		focus=0;
		selectedId=items[0][1];
		chosenId=-1;
	}
	
}
