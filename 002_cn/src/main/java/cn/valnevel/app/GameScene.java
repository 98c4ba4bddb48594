/*
 * Runs one vertical-scrolling play session. start loads the level-0 parameters from LevelTable,
 * resets the world and lays out 20 starting obstacles. tick then advances the player, resolves the
 * first obstacle contact, scrolls the world while the player climbs, and spawns new obstacles.
 * render draws the background, obstacles, player, UI tile and score, offset by the scroll. Almost
 * all state is static and shared between instances, so the constructor's init must have created
 * the labels and tile, and start must run before tick or render. dispose frees the UI tile, the
 * two score labels and the player's sprites.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.text.AnimPlayer;
import app.text.RandomUtil;
import data.DataStream;
import font.DigitFont;
import sprite.Obstacle;

public final class GameScene {

  private Player player;
  /**
   * Live obstacles in spawn order. tick removes one once it is below the screen (obstacleY +
   * scroll > 320) or once its animation-4 sprite has finished.
   */
  private static Vector items = new Vector();
  public static DigitFont scoreLabel;
  public static DigitFont bestLabel;
  private static DigitFont hiLabel;
  /**
   * World scroll in pixels. It changes only in tick, by -dy while the camera follows the player,
   * and scroll >> 4 is the score.
   */
  private static int scroll = 0;
  /**
   * Scroll value at the last spawn. A new obstacle appears once scroll has moved more than
   * spawnGap past it.
   */
  private static int lastSpawn = 0;
  private static int gapMin;
  private static int gapRange;
  private static int spawnGap = 100;
  private static int level = 0;
  private static int levelLimit;
  private static int altValue;
  private static int sizeRange;
  /**
   * cut0..cut4 are running totals built in loadLevel from columns 3..7. For example, weights 30,
   * 20, 10, 10, 10 give 30, 50, 60, 70, 80.
   */
  private static int cut0;
  private static int cut1;
  private static int cut2;
  private static int cut3;
  private static int cut4;
  private static int altThresh;
  private Player playerRef;
  private static int roll;
  private static int score;
  /**
   * Acceleration passed to Player.setBaseSpeed by start. The Player constructor overwrites it with
   * (levelOffsets[0] << 8) / levelOffsets[1].
   */
  public static int scale = 128;
  private static int altRoll;
  private static int flagThresh;
  private static int minWidth;
  private static int minHeight;
  private static AnimPlayer[] tiles = new AnimPlayer[2];
  private static int bgIndex = 1;
  private static int offsetX = 0;

  /**
   * While false, tick moves scroll by the player's dy and may spawn an obstacle. The dy checks in
   * tick switch it.
   */
  private static boolean scrollingRight = true;

  public GameScene() {
    init();
  }

  private static void init() {
    int[][] rects = { { 83, 546, 321, 94 }, { 83, 689, 321, 94 } };
    for (int i = 0; i <= 0; ++i) {
      tiles[0] = DataStream.loadAnim("/ui.bmp", "/ui.png");
      tiles[0].setAnim(0, -1);
    }

    tiles[0].setPosition(0, 0);
    (scoreLabel = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16)).setText("0");
    (bestLabel = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16)).setText(String
        .valueOf(GameScreen.scores[0][0]));

    // Its text is set only when tick advances the level.
    hiLabel = new DigitFont("/number.bmp", "/number.png", "0123456789", 0, 16, 16);
  }

  /**
   * Copies one LevelTable row into the spawn fields: columns 1-2 are the gap minimum and range,
   * 3-7 the kind weights summed into cut0..cut4, 8-10 the alt threshold, flag threshold and alt
   * value, and 11-13 the size. Column 0 is the score limit for leaving the level. From level 17
   * on, the limit is Integer.MAX_VALUE, so tick never advances past 17.
   */
  private static void loadLevel() {
    gapMin = LevelTable.levelTable[level][1];
    gapRange = LevelTable.levelTable[level][2];
    cut0 = LevelTable.levelTable[level][3];
    cut1 = cut0 + LevelTable.levelTable[level][4];
    cut2 = cut1 + LevelTable.levelTable[level][5];
    cut3 = cut2 + LevelTable.levelTable[level][6];
    cut4 = cut3 + LevelTable.levelTable[level][7];
    altThresh = LevelTable.levelTable[level][8];
    flagThresh = LevelTable.levelTable[level][9];
    altValue = LevelTable.levelTable[level][10];
    minWidth = LevelTable.levelTable[level][11];
    minHeight = LevelTable.levelTable[level][12];
    sizeRange = LevelTable.levelTable[level][13];
    if (level >= 17) {
      levelLimit = Integer.MAX_VALUE;
    } else {
      levelLimit = LevelTable.levelTable[level][0];
    }

  }

  /**
   * Must run before tick. It resets level, scroll, offset and spawn mark, and starts the player at
   * GameScene.scale. The 20 seed obstacles are placed 15 px apart, at y = 0, 15, ..., 285.
   */
  public final void start(Player player) {
    level = 0;
    loadLevel();
    items.removeAllElements();
    offsetX = scroll = lastSpawn = 0;
    (this.player = player).setBaseSpeed(scale);
    this.playerRef = player;
    spawnGap = RandomUtil.randomBelow(0, gapRange) + gapMin;

    for (int i = 0; i < 20; ++i) {
      items.addElement(new Obstacle(RandomUtil.randomBelow(0, 196), i * 15, 44, minWidth,
          minHeight, 0, 1, -1));
    }

  }

  public final void tick() {
    // The limit is compared in score units, scroll / 16. For example, scroll 1616 gives 101, which
    // passes a limit of 100 and moves to the next level.
    if (scroll >> 4 > levelLimit) {
      ++level;
      hiLabel.setText(String.valueOf(levelLimit));
      loadLevel();
    }

    // update returns the player's new world y, so y + scroll is its screen y. Reaching 370, 50
    // below the 320-pixel screen, ends the run: the state argument becomes 4, the score is
    // recorded, and the best label is refreshed.
    if (this.player.update() + scroll >= 370) {
      GameScreen.setStateArg(4);
      GameScreen.insertScore(0, score);
      bestLabel.setText(String.valueOf(GameScreen.scores[0][0]));
    }

    // This runs after the game-over check, so insertScore receives the score from the previous
    // tick.
    score = scroll >> 4;

    for (int index = 0; index < items.size(); ++index) {
      Obstacle item;
      item = (Obstacle) items.elementAt(index);
      // When the sprite check fails, the else branch removes the element and steps index back, so
      // the element that shifts into this slot is not skipped.
      if (item.obstacleY + scroll <= 320 && (item.sprite.state[AnimPlayer.animIdx] != 4 || !item.sprite
          .isFinished())) {
        item.update();
        if (this.player.hitTest(item.obstacleX, item.obstacleY, item.obstacleWidth)) {
          this.player.setState(item.getHitState(), false);
          item.onHit();
          // State 1 is the only hit state that does not snap the player onto the obstacle's top.
          if (this.player.state != 1) {
            this.player.landOn(item.obstacleY);
          }

          if (item.shouldAnimate()) {
            ((Obstacle) items.elementAt(index)).sprite.setAnim(4, 1);
          }
          // Only the first obstacle hit in a tick is handled. The obstacles after it are not
          // updated in that tick.
          break;
        }
      } else {
        items.removeElementAt(index);
        --index;
      }
    }
    Player tracked;
    tracked = this.playerRef;

    // Rising above screen y 160 starts the camera. Falling while still above screen y 320 stops
    // it.
    if (tracked.dy < 0) {
      tracked = this.playerRef;
      if (tracked.y + scroll < 160) {
        scrollingRight = false;
      }
    }

    tracked = this.playerRef;
    if (tracked.dy > 0) {
      tracked = this.playerRef;
      if (tracked.y + scroll < 320) {
        scrollingRight = true;
      }
    }

    if (!scrollingRight) {
      tracked = this.playerRef;
      int dy = tracked.dy;
      offsetX -= 0;
      scroll -= dy;
      // The gap is re-rolled on every scrolling tick, so each spacing test uses a fresh random
      // gap.
      spawnGap = RandomUtil.randomBelow(0, gapRange) + gapMin;
      if (scroll - lastSpawn > spawnGap) {
        Vector list;
        lastSpawn = scroll;
        list = items;
        int spawnX = RandomUtil.randomBelow(0, 196);
        // At world y 0 - scroll, the obstacle's screen y (y + scroll) is 0, the top edge.
        int spawnY = 0 - scroll;
        int spawnWidth = RandomUtil.randomBelow(0, sizeRange) + minWidth;
        int spawnHeight = RandomUtil.randomBelow(0, sizeRange) + minHeight;
        int alt;
        // alt gets altValue only when the roll is below altThresh. For example, roll 15 with
        // threshold 21 gives altValue, and roll 21 gives 0.
        if ((altRoll = RandomUtil.randomBelow(0, 100) + 1) >= altThresh) {
          alt = 0;
        } else {
          alt = altValue;
        }

        int flag;
        if (RandomUtil.randomBelow(0, 100) + 1 < flagThresh) {
          flag = 0;
        } else {
          flag = 1;
        }

        // pick the obstacle kind from the cumulative level weights
        int kind;
        // The order is 0, 1, 3, 4, 2, not ascending. With cuts 30, 50, 60, 70, 80, roll 55 gives
        // kind 3 and roll 80 gives -1.
        if ((roll = RandomUtil.randomBelow(0, 100) + 1) <= cut4) {
          if (roll < cut0) {
            kind = 0;
          } else if (roll < cut1) {
            kind = 1;
          } else if (roll < cut2) {
            kind = 3;
          } else if (roll < cut3) {
            kind = 4;
          } else if (roll < cut4) {
            kind = 2;
          } else {
            kind = -1;
          }
        } else {
          kind = -1;
        }

        list.addElement(new Obstacle(spawnX, spawnY, 44, spawnWidth, spawnHeight, alt, flag, kind));
      }
    }

  }

  public final void render(Graphics graphics) {
    // The background moves at half the scroll speed. Two copies placed 320 apart at bgY % 320 ∓
    // 160 fill the screen; for example, bgY 400 puts them at -80 and 240.
    int bgY = scroll >> 1;
    AnimPlayer background;
    Graphics target = graphics;
    background = GameScreen.loadSprite(bgIndex);
    background.setPosition(120, bgY % 320 - 160);
    background.update();
    background.draw(target);
    background.setPosition(120, bgY % 320 + 160);
    background.draw(target);
    int count = items.size();

    for (int i = 0; i < count; ++i) {
      ((Obstacle) items.elementAt(i)).paint(graphics, offsetX, scroll);
    }

    // Drawn after the obstacles so the player appears on top of them; the UI tile and score are
    // drawn last.
    this.player.paint(graphics, offsetX, scroll);

    for (int i = 0; i <= 0; ++i) {
      tiles[i].update();
      tiles[i].draw(graphics);
    }

    // The label is rebuilt from score every frame and drawn at (65, 23).
    scoreLabel.setText(String.valueOf(score));
    scoreLabel.draw(graphics, 65, 23, 3);
  }

  public final void dispose() {
    for (int i = 0; i <= 0; ++i) {
      DataStream.free(tiles[0]);
      tiles[0] = null;
    }

    scoreLabel.dispose();
    scoreLabel = null;
    bestLabel.dispose();
    bestLabel = null;

    // Player.release frees the static sprites shared by every Player, so a new Player must be
    // constructed before the next start.
    if (player != null) {
      Player.release();
    }

  }
}
