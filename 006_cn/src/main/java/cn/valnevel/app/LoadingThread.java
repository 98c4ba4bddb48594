/*
 * Prepares a new battle on a background thread. It resets canvas fields, creates a BattleView and
 * an AiOpponent, initialises both, and loads any images not already held. threadStarted is true
 * while the work runs and false at the end, when waitingForKey becomes true. offsetX starts at 0
 * and rises by one after each of eight steps. A RuntimeException is only printed, leaving
 * threadStarted true and waitingForKey false.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Image;

final class LoadingThread extends Thread {
    private final GameCanvas canvas;

    LoadingThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            canvas.screen = 5;
            canvas.threadStarted = true;
            canvas.offsetX = 0;
            // map and sideMap are both cleared here, so the null checks below always build fresh
            // ones.
            canvas.map = null;
            canvas.splashTimer = 170;
            canvas.sideMap = null;
            canvas.waitingForKey = false;

            GameCanvas.selectTowerList(canvas, true);
            canvas.selectedIndex = 0;
            canvas.scrollX = 0;

            // Images kept from an earlier run are reused; only missing ones are loaded.
            if (canvas.selectorImage == null) {
                canvas.selectorImage = GameCanvas.loadImage("/png/selectFrame.png");
            }
            if (canvas.backBuffer == null) {
                canvas.backBuffer = Image.createImage(440, 320);
            }
            canvas.offsetX++;
            canvas.frameCount = 0;

            if (canvas.map == null) {
                canvas.map = new BattleView();
            }
            canvas.offsetX++;

            if (canvas.sideMap == null) {
                // canvas.levelIndex is passed as the AI difficulty, which fixes its starting gold.
                canvas.sideMap = new AiOpponent(canvas.levelIndex);
            }
            canvas.offsetX++;
            canvas.map.init();
            canvas.offsetX++;
            // init resets gold, so the level's starting gold is kept across it.
            int gold = canvas.sideMap.gold;
            canvas.sideMap.init();
            canvas.sideMap.gold = gold;
            canvas.offsetX++;

            if (canvas.bottomBarImage == null) {
                canvas.bottomBarImage = GameCanvas.loadImage("/png/state.png");
            }
            canvas.offsetX++;
            if (GameCanvas.getCachedImage(canvas) == null) {
                GameCanvas.setCachedImage(canvas, GameCanvas.loadImage("/png/number.png"));
            }
            canvas.offsetX++;
            canvas.refreshSelection();
            canvas.offsetX++;
            Soldier.loadImages();
            canvas.stage = 0;
            // The background path is always /png/20.png, built after stage is set to 0.
            canvas.bgImage = GameCanvas.loadImage(new StringBuffer().append("/png/2").append(0).append(".png").toString());
            canvas.waitingForKey = true;
            canvas.threadStarted = false;
            System.gc();
        } catch (RuntimeException caught) {
            caught.printStackTrace();
        }
    }
}
