/*
 * Walking character on a 24-pixel tile grid that keeps its own position, tile, speed and sprite
 * source instead of inheriting them. setDirection sets a speed of 6 and a walking state. advance
 * is called each tick to animate, keep the position on the grid line of travel, and move. stop
 * returns the mover to a standing state once it sits exactly on a grid point. updateSource turns
 * the state and frame into srcX, width, height and a mirror flag, which callers read through the
 * getters.
 */
package cn.valnevel.app;

/**
 * <h3>简述</h3>
 * 表示会走动的角色，在格子地图上按方向移动并播放帧动画。
 */
public final class Mover {
    // --------------------- ATTRIBUTE
    // 位置
    private int posX;
    private int posY;

    // The current tile this mover occupies, and the next tile.
    private int tileX;
    private int tileY;
    private int nextTileX;
    private int nextTileY;
    // Alternate tile, updated when moving horizontally.
    private int altTileX;

    private int width = 24;
    private int height = 24;

    private int srcX;
    private int srcY;
    /**
     * Returned by getRotate. updateSource sets it to 2 for frames drawn flipped and to 0
     * otherwise.
     */
    private int mirror = 0;

    private int frameCount;
    private int frame;
    /**
     * A delay of 1 means advance moves and animates only on every second call: the timer goes to 0
     * (early return), then to -1 (step), then is reset to 1.
     */
    private int frameDelay = 1;
    private int frameTimer = 1;
    private int state = 0;

    private int speedX;
    private int speedY;

    private int tileSize = 24;

    /**
     * 当前方向
     */
    private int direction = 0;

    /**
     * 附加属性
     */
    private int extra = 0;

    // -------------------- METHOD
    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final int getDirection() {
        return direction;
    }

    public final void setExtra(int extra) {
        this.extra = extra;
    }

    public final int getExtra() {
        return extra;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final int getTileX() {
        return tileX;
    }

    public final int getTileY() {
        return tileY;
    }

    public final int getSrcX() {
        return srcX;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getRotate() {
        return mirror;
    }

    public final void setState(int state) {
        this.state = state;

        // Walking states 8, 10, 11 and 12 have four frames and standing states 4 to 7 have one.
        // Every listed state restarts at frame 1. Unlike the sprite classes, frameTimer is left as
        // it is.
        switch (this.state) {
        case 4:
        case 5:
        case 6:
        case 7:
            frameCount = 1;
            frame = 1;
            break;
        case 8:
        case 10:
            frameCount = 4;
            frame = 1;
            break;
        case 11:
        case 12:
            frameCount = 4;
            frame = 1;
            break;
        }

        updateSource();
    }

    public final void advance() {
        // If needed, update the animation.
        frameTimer--;

        // On a waiting tick the source is still refreshed, but the mover neither animates nor
        // moves.
        if (frameTimer >= 0) {
            updateSource();
            return;
        }

        frame++;
        frameTimer = frameDelay;

        // Every listed state loops back to frame 1 after its last frame, so the walking animation
        // cycles through frames 1 to 4 while moving.
        if (frame == (frameCount + 1)) {
            switch (state) {
            case 4:
            case 5:
            case 6:
            case 7:
                frame = 1;
                break;
            case 8:
            case 10:
            case 11:
            case 12:
                frame = 1;
                break;
            }
        }

        // 纵向移动时把X对齐到格子中心，横向移动时把Y对齐到格线。
        if (((direction == 1) || (direction == 2))
                && (posX % tileSize != (tileSize / 2))) {
            // During vertical travel, x goes to the centre of its tile column; for example, posX
            // 50 becomes 48 + 12 = 60.
            posX = ((posX / tileSize) * tileSize) + (tileSize / 2);
        }

        if (((direction == 3) || (direction == 4))
                && (posY % tileSize != 0)) {
            // During horizontal travel, y rounds to the nearest multiple of 24, with halves
            // rounding up; for example, 35 gives (35 + 12) / 24 * 24 = 24, and 37 gives 48.
            posY = ((posY + (tileSize / 2)) / tileSize) * tileSize;
        }

        // Speed is ±6 on one axis, so four steps cover one 24-pixel tile. Starting from a grid
        // point, the fourth step lands on the next one, where stop can succeed.
        posX += speedX;
        posY += speedY;

        // The tile coordinates are calculated by dividing the movers position
        // by the width and height of a tile.
        tileX = posX / tileSize;
        // tileY is taken from posY minus half a tile, so with posX 60 and posY 48 the mover is in
        // tile (2, 1).
        tileY = (posY - (tileSize / 2)) / tileSize;

        // The coordinates for the next tile are calculated based on the
        // current direction.
        // -----------
        nextTileX = tileX;
        // nextTileX and nextTileY hold the neighbouring tile in the direction of travel. Direction
        // 0 leaves them equal to the current tile.
        nextTileY = tileY;

        switch (direction) {
        case 3:
            nextTileX--;
            altTileX--;
            break;

        case 4:
            nextTileX++;
            altTileX = nextTileX + 1;
            break;

        case 1:
            nextTileY--;
            break;

        case 2:
            nextTileY++;
            break;
        }
        // -----------
        updateSource();
    }

    /**
     * 把位置对齐到最近的格子
     */
    public final void snapToGrid() {
        // If the position is not correct, correct it.
        if (posX % tileSize != (tileSize / 2)) {
            // Same rules as in advance, but applied to both axes regardless of direction; values
            // that are already aligned are left alone.
            posX = ((posX / tileSize) * tileSize) + (tileSize / 2);
        }

        if (posY % tileSize != 0) {
            posY = ((posY + (tileSize / 2)) / tileSize) * tileSize;
        }
    }

    /**
     * Stops this mover once it is aligned with the grid.
     */
    public final void stop() {
        // Clearing the timer makes the next advance call step at once. If the mover is between
        // grid points, the call returns here with speed and state unchanged, so the mover keeps
        // walking and stop must be called again on later ticks.
        frameTimer = 0;

        if ((posX % tileSize != (tileSize / 2))
                || (posY % tileSize != 0)) {
            return;
        }

        speedX = 0;
        speedY = 0;
        setDirection(0);

        // setDirection(0) does not change the state, so this switch still sees the walking state
        // and picks the matching standing one: 8 → 5, 10 → 6, 11 → 7, 12 → 4.
        switch (state) {
        case 8:
            setState(5);
            break;
        case 10:
            setState(6);
            break;
        case 11:
            setState(7);
            break;
        case 12:
            setState(4);
            break;
        }
    }

    /**
     * 设置逻辑移动方向，并且改变状态，改变逻辑移动速度等
     * @param direction
     */
    public final void setDirection(int direction) {
        this.direction = direction;

        // Calulate the speed based on the new direction.
        switch (this.direction) {
        // Direction 0 only zeroes the speed and leaves the state alone. Every other direction also
        // calls setState, which restarts the walk at frame 1 even when the direction is unchanged.
        case 0:
            speedX = 0;
            speedY = 0;
            break;

        case 3:
            speedX = -6;
            speedY = 0;
            setState(8);
            break;

        case 4:
            speedX = 6;
            speedY = 0;
            setState(10);
            break;

        case 1:
            speedX = 0;
            speedY = -6;
            setState(11);
            break;

        case 2:
            speedX = 0;
            speedY = 6;
            setState(12);
            break;
        }
    }

    /**
     * 更新帧动画
     */
    private void updateSource() {
        // 默认不扭转图片
        mirror = 0;

        // States 8 and 10 share the same four images, with 10 mirrored, and state 6 is state 5
        // mirrored.
        switch (state) {
        case 4: {
            switch (frame) {
            case 1:
                srcX = 0;
                srcY = 0;
                width = 13;
                height = 28;
                break;
            }

            break;
        }

        case 5: {
            switch (frame) {
            case 1:
                srcX = 26;
                srcY = 0;
                width = 9;
                height = 28;
                break;
            }

            break;
        }

        case 6: {
            mirror = 2;

            switch (frame) {
            case 1:
                srcX = 26;
                srcY = 0;
                width = 9;
                height = 28;
                break;
            }

            break;
        }

        case 7: {
            switch (frame) {
            case 1:
                srcX = 13;
                srcY = 0;
                width = 13;
                height = 28;
                break;
            }

            break;
        }

        case 8: {
            switch (frame) {
            case 1:
                srcX = 115;
                srcY = 0;
                width = 11;
                height = 28;
                break;

            case 2:
                srcX = 138;
                srcY = 0;
                width = 16;
                height = 28;
                break;

            case 3:
                srcX = 163;
                srcY = 0;
                width = 12;
                height = 28;
                break;

            case 4:
                srcX = 175;
                srcY = 0;
                width = 14;
                height = 28;
                break;
            }

            break;
        }

        case 10: {
            mirror = 2;

            switch (frame) {
            case 1:
                srcX = 115;
                srcY = 0;
                width = 11;
                height = 28;
                break;

            case 2:
                srcX = 138;
                srcY = 0;
                width = 16;
                height = 28;
                break;

            case 3:
                srcX = 163;
                srcY = 0;
                width = 12;
                height = 28;
                break;

            case 4:
                srcX = 175;
                srcY = 0;
                width = 14;
                height = 28;
                break;
            }

            break;
        }

        case 11: {
            switch (frame) {
            case 1:
                srcX = 73;
                srcY = 0;
                width = 14;
                height = 28;
                break;

            case 2:
                srcX = 101;
                srcY = 0;
                width = 14;
                height = 28;
                break;

            // States 11 and 12 replay their two images with the mirror flag set for frames 3 and
            // 4, giving a four-step cycle from two source pictures.
            case 3:
                mirror = 2;
                srcX = 101;
                srcY = 0;
                width = 14;
                height = 28;
                break;

            case 4:
                mirror = 2;
                srcX = 73;
                srcY = 0;
                width = 14;
                height = 28;
                break;
            }

            break;
        }

        case 12: {
            switch (frame) {
            case 1:
                srcX = 48;
                srcY = 0;
                width = 13;
                height = 28;
                break;

            case 2:
                srcX = 60;
                srcY = 0;
                width = 13;
                height = 28;
                break;

            case 3:
                mirror = 2;
                srcX = 60;
                srcY = 0;
                width = 13;
                height = 28;
                break;

            case 4:
                mirror = 2;
                srcX = 48;
                srcY = 0;
                width = 13;
                height = 28;
                break;
            }

            break;
        }
        }
    }
}
