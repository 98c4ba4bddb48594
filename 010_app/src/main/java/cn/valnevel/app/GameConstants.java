package cn.valnevel.app;

import java.util.Random;

public interface GameConstants {
    Random random = new Random();
    int[] colors = Colors.initColors();
    /**
     * Three groups of four rows each; the first group has single-frame rows, the others four-frame
     * cycles.
     */
    int[][][] animTable = {{{1},{0},{2},{3}},{{1, 6, 1, 7},{0, 4, 0, 5},{2, 8, 2, 9},{3, 10, 3, 11}},{{1, 6, 1, 7},{0, 4, 0, 5},{2, 8, 2, 9},{3, 10, 3, 11}}};
    byte[][] layerOrder = {{0, 0, 1, 1},{0, 1, 2, 3},{0, 1, 4, 5},{0, 1, 4, 5}};
    byte[][] shapeOrder = {{0, 0, 1, 1},{2, 3, 4, 5, 5, 3},{6, 7, 8, 9, 9, 8, 7, 6},{6, 7, 8, 9, 9, 8, 7, 6}};
    /** Builds the colour table in a class: the suite's class loader cannot run a static method of an interface. */
    class Colors {
	 /**
	  * Only colorTab is returned; drawNameWithColor indexes it with a single digit, so valid
	  * indices are 0 to 4.
	  */
	 static int[] initColors(){
        int upperGradient[] = {0x4000, 0x1008, 0x8010};
        int lowerGradient[ ] = {0x800000,0xc00000,0xff0000,0x00ff80,0x00ffc0,0x00ffff,0x00c000,0x00ff00};
       int colorTab[] = {0x000000, 0xffffffff,
                           0xff0000,
                           0x00ff00,
                           0x0000ff,
        	};
		return colorTab;
	}
    }

}
