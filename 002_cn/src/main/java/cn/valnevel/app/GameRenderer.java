/*
 * Paints one frame: the 240x320 screen is cleared to black, then the work depends on the upper 16
 * bits of GameScreen.stateCode. In states 0 and 1 it only passes a new argument to
 * GameScreen.setStateArg. State 3 ticks and renders currentScreen, and state 4 draws a centred
 * sprite between the score and best labels. State 2 paints chooseScreen until that screen stops
 * running.
 */
package cn.valnevel.app;

import app.text.AnimPlayer;

import javax.microedition.lcdui.Graphics;

public final class GameRenderer {
    public static int frameCounter;
    public static GameScene currentScreen;

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        // Only the high half of stateCode picks the case, so the low 16 bits never affect what is
        // painted here; any other value draws just the black screen.
        switch (GameScreen.stateCode >> 16) {
            case 0:
                GameScreen.setStateArg(1);
                break;
            case 1:
                GameScreen.setStateArg(3);
                break;
            case 3:
                currentScreen.tick();
                currentScreen.render(g);
                break;
            case 4:
                AnimPlayer sprite;
                (sprite = GameScreen.loadSprite(4)).setPosition(120, 160);
                sprite.update();
                sprite.draw(g);
                GameScene.scoreLabel.draw(g, 120, 115, Graphics.HCENTER | Graphics.VCENTER);
                GameScene.bestLabel.draw(g, 120, 235, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                GameScreen.chooseScreen.paint(g);
                // The check comes after the paint, so the choose screen is drawn once more on the
                // frame where it stops, and only then is argument 3 set.
                if (!GameScreen.chooseScreen.running) {
                    GameScreen.setStateArg(3);
                }
                break;
        }
    }
}
