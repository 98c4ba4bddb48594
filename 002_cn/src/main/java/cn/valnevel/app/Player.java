/*
 * Simulates the player. Each frame, dy is jumpStart plus an acceleration term that grows with the
 * frame count. Horizontal movement comes from GameRenderer.frameCounter and wraps at the 240-pixel
 * edges, and timed states 0-4 change acceleration and jump strength. GameScene calls update every
 * tick, then hitTest, setState and landOn on contact; update also ends states through setState(-1,
 * true). Sprites, facing, timers, the crash flag and the after-image trail are static, so all
 * instances share them and release frees them for all.
 */
package cn.valnevel.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.text.AnimPlayer;
import app.text.BaseCanvas;
import app.text.RandomUtil;
import data.DataStream;

public final class Player {
  /**
   * speed is the acceleration restored on every landing; baseSpeed is the one update currently
   * applies.
   */
  private int speed = 1;
  private int baseSpeed;
  public int state;
  /**
   * Start velocity of a normal jump; negative values move up the screen.
   */
  private static int baseJump = -16;
  private int jumpSpeed = -16;
  private int x = 120;

  public int y = 160;
  public int dy;
  private int jumpStart = 0;
  private int frame = 0;


  private static int facing = 2;
  private static int[] trailX = new int[] { 0, -5, 5 };

  private static int stateLimit0 = 10;
  /**
   * Whole seconds spent in the current state, derived from elapsedMillis.
   */
  private static int elapsed;
  private static long elapsedMillis;
  private static int gravity = -20;
  private static int limit1 = 5;
  private static int limit3 = 10;
  private static int limit4 = 10;
  private static int scrollRate = 5;
  /**
   * Set by every setState call. update clears it on the first frame with dy >= 0, resetting the
   * body to animation 8 and emptying the trail.
   */
  private static boolean crashed = false;
  private static AnimPlayer body;
  private static Vector trail = new Vector();
  /**
   * While false, update records trail points and paint draws the after-images. Only state 2 sets
   * it false.
   */
  private static boolean idle = true;
  private static AnimPlayer[] afterImages = new AnimPlayer[3];

  /**
   * Loads tuning values 0-8 from ConfigTable.levelOffsets into static fields, including
   * GameScene.scale. For example, values 3 and 4 give (3 << 8) / 4 = 192.
   */
  public Player() {
    int base = ConfigTable.levelOffsets[0];
    GameScene.scale = (base << 8) / ConfigTable.levelOffsets[1];
    baseJump = ConfigTable.levelOffsets[2];
    stateLimit0 = ConfigTable.levelOffsets[3];
    gravity = ConfigTable.levelOffsets[4];
    limit1 = ConfigTable.levelOffsets[5];
    limit3 = ConfigTable.levelOffsets[6];
    limit4 = ConfigTable.levelOffsets[7];
    scrollRate = ConfigTable.levelOffsets[8];
    jumpSpeed = baseJump;
    body = DataStream.loadAnim("/mc.bmp", "/mc.png");
    for (int i = 0; i < 3; i++) {
      afterImages[i] = DataStream.loadAnim("/mc.bmp", "/mc.png");
      afterImages[i].setAnim(10, 1);
    }
    body.setAnim(8, 1);
    facing = 2;
  }

  /**
   * Applies animation `sound` to all three after-images, but only while the trail is active.
   */
  private static void playSound(int sound) {
    if (!idle) {
      for (int i = 0; i < 3; i++) {
        afterImages[i].setAnim(sound, 1);
      }
    }
  }

  public final void setBaseSpeed(int speed) {
    this.speed = speed;
    this.baseSpeed = speed;
  }

  /**
   * Animations come in facing pairs: anim is used for facing 2 and anim + 1 for facing 1.
   */
  private static void setFrame(int anim) {
    if (facing == 2) {
      body.setAnim(anim, 1);
    } else {
      body.setAnim(anim + 1, 1);
    }
  }

  /**
   * Reverts the effect of the current state, applies next, and records it. Called with -1 and
   * timeout false, it only resets the animation and keeps the state and timer unchanged. For
   * example, leaving state 3 through a timeout restores speed to GameScene.scale.
   */
  public final void setState(int next, boolean timeout) {
    crashed = true;
    if (next == -1 && !timeout) {
      int anim = 0;
      setFrame(anim);
      return;
    }
    elapsed = (int) (elapsedMillis = 0L);
    // undo the effect of the state being left
    switch (this.state) {
    case 0:
      this.speed = GameScene.scale;
      this.jumpSpeed = baseJump;
      break;
    case 1:
      this.baseSpeed = this.speed;
      this.frame = 0;
      break;
    case 2:
      this.jumpSpeed = baseJump;
      break;
    case 3:
      this.speed = GameScene.scale;
      break;
    case 4:
      this.speed = GameScene.scale;
      this.jumpSpeed = baseJump;
    }

    byte anim = 0;
    switch (next) {
    case -1:
      anim = 0;
      setFrame(anim);
      break;
    case 0:
      anim = 0;
      // With scale 128 and baseJump -16, state 0 gives speed 32 and jumpSpeed -8.
      this.speed = GameScene.scale >> 2;
      this.jumpSpeed = baseJump >> 1;
      setFrame(anim);
      break;
    case 1:
      anim = 4;
      // With baseSpeed 0, the acceleration product in update is zero, and jumpStart is replaced by
      // gravity.
      this.baseSpeed = 0;
      this.jumpStart = gravity;
      setFrame(anim);
      break;
    case 2:
      anim = 2;
      // update ends state 2 on its next call. Because landOn has already copied the doubled
      // jumpSpeed, exactly one strong jump results.
      this.jumpSpeed = baseJump << 1;
      setFrame(anim);
      idle = false;
      break;
    case 3:
      anim = 0;
      // With scale 128, speed becomes 128 + 42 = 170.
      this.speed = GameScene.scale + GameScene.scale / 3;
      setFrame(anim);
      break;
    case 4:
      anim = 0;
      // With scale 128, speed becomes 512, and the jump is doubled as in state 2.
      this.speed = GameScene.scale << 2;
      this.jumpSpeed = baseJump << 1;
      setFrame(anim);
    }

    this.state = next;
  }

  /**
   * A hit needs the player at or below the surface y and within [x, x + width] horizontally. It
   * also needs dy >= 0, and the previous y (y - dy) at or above the surface, so only downward
   * crossings count. For example, surface 200, y 205 and dy 10 give a previous y of 195, which is
   * a hit.
   */
  public final boolean hitTest(int x, int y, int width) {
    if (this.y >= y && this.x >= x && this.x <= width + x && this.dy >= 0 && this.y - this.dy <= y) {
      return true;
    }
    return false;
  }

  /**
   * dy is increased by however far y is moved. The arc then restarts from frame 0 with jumpStart =
   * jumpSpeed and baseSpeed = speed.
   */
  public final void landOn(int surfaceY) {
    this.dy = this.dy + surfaceY - this.y;
    this.y = surfaceY;
    this.jumpStart = this.jumpSpeed;
    this.baseSpeed = this.speed;
    this.frame = 0;
  }

  public final int update() {
    // frame is pre-incremented, so the acceleration term grows by baseSpeed each call until the
    // next landing resets frame.
    this.dy = this.jumpStart + RandomUtil.roundShift8(this.baseSpeed * ++this.frame);
    if (this.dy >= 0 && crashed) {
      setFrame(8);
      idle = true;
      trail.removeAllElements();
      crashed = false;
    }

    if (!idle) {
      int curX = this.x;
      int curY = this.y;
      // The trail keeps the last three positions before each move, oldest first, matching the
      // three after-images.
      trail.addElement(new int[] { curX, curY });
      if (trail.size() > 3) {
        trail.removeElementAt(0);
      }
    }

    this.y += this.dy;
    // Horizontal input is scaled by scrollRate and subtracted, so a positive GameRenderer.frameCounter moves
    // the player left.
    int shift = GameRenderer.frameCounter * scrollRate;
    this.x -= shift;
    // The frame is saved so the turned animation continues from the same point.
    int frameIndex = body.state[AnimPlayer.frameIdx];
    int animIndex = body.state[AnimPlayer.animIdx];
    // turn the body around when the horizontal direction changes
    if (shift < 0 && facing == 1) {
      // Animations 6 and 7 are replayed in loop mode (-1) after a turn; the others replay once and
      // also update the after-images.
      if (body.state[AnimPlayer.animIdx] != 7 && body.state[AnimPlayer.animIdx] != 6) {
        body.setAnim(animIndex - 1, 1);
        playSound(10);
      } else {
        body.setAnim(animIndex - 1, -1);
      }
      body.setFrame(frameIndex);
      facing = 2;
    }

    if (shift > 0 && facing == 2) {
      if (body.state[AnimPlayer.animIdx] != 7 && body.state[AnimPlayer.animIdx] != 6) {
        body.setAnim(animIndex + 1, 1);
        playSound(11);
      } else {
        body.setAnim(animIndex + 1, -1);
      }
      body.setFrame(frameIndex);
      facing = 1;
    }

    // Horizontal wrap: moving past 240 jumps to 0, and moving below 0 jumps to 240.
    if (this.x > 240) {
      this.x = 0;
    }

    if (this.x < 0) {
      this.x = 240;
    }

    // States 0, 1, 3 and 4 expire once their limit in seconds is reached. State 2 expires on the
    // first update after it is set.
    elapsed = (int) ((elapsedMillis += BaseCanvas.frameMillis) / 1000L);
    switch (state) {
    case 0:
      if (elapsed >= stateLimit0) {
        setState(-1, true);
      }
      break;
    case 1:
      if (elapsed >= limit1) {
        setState(-1, true);
      }
      break;
    case 2:
      setState(-1, true);
      break;
    case 3:
      if (elapsed >= limit3) {
        setState(-1, true);
      }
      break;
    case 4:
      if (elapsed >= limit4) {
        setState(-1, true);
      }
    }

    return this.y;
  }

  public final void paint(Graphics graphics, int offsetX, int offsetY) {
    body.setPosition(this.x + offsetX, this.y + offsetY);
    // When a landing animation finishes, animation 4 switches to looping 6 and animation 5 to
    // looping 7.
    if (body.isFinished()) {
      if (body.state[AnimPlayer.animIdx] == 4) {
        body.setAnim(6, -1);
      } else {
        if (body.state[AnimPlayer.animIdx] == 5) {
          body.setAnim(7, -1);
        }
      }
    }

    if (!idle) {
      for (int i = 0; i < trail.size(); ++i) {
        int[] point = (int[]) trail.elementAt(i);
        afterImages[i].setPosition(point[0] + offsetX, point[1] + offsetY);
        afterImages[i].update();
        afterImages[i].draw(graphics);
      }
    }

    body.update();
    body.draw(graphics);
  }

  /**
   * Frees the static sprites shared by all instances. A Player must be constructed again before
   * the next update or paint.
   */
  public static void release() {
    DataStream.free(body);
    body = null;
    for (int i = 0; i < 3; i++) {
      DataStream.free(afterImages[i]);
      afterImages[i] = null;
    }
  }
}
