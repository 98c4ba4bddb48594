/*
 * Sprite that either loops along a closed list of waypoints or plays a one-shot animation.
 * setLength allocates the point arrays and setPoint fills them. In state 4, advance moves 3 pixels
 * per call toward the next waypoint and turns at each one, wrapping from the last point back to
 * the first. In state 5, it steps through six frames. updateSource writes the source rectangle,
 * size and offsets into the inherited fields.
 */
package cn.valnevel.app;

public final class Route extends GameSprite {
    // -----------------------
    private int frame;
    private int frameDelay = 1;
    private int frameTimer = 1;
    private int state = 0;

    // -----------------------
    private int length;
    private int[] xs;
    private int[] ys;

    // -----------------------
    private int prevIndex = 0;
    private int nextIndex = 0;

    // -----------------------
    private int stepX = 0;
    private int stepY = 0;

    // ---------------- METHOD
    public final void setLength(int length) {
        // Calling this again replaces the arrays and drops the earlier points. setPoint accepts
        // indices 0 to length - 1.
        this.length = length;

        // Create the arrays
        xs = new int[this.length];
        ys = new int[this.length];
    }

    public final int getLength() {
        return length;
    }

    public final void setPoint(int index, int pointX, int pointY) {
        xs[index] = pointX;
        ys[index] = pointY;
    }

    public final void setState(int state) {
        this.state = state;
        frameDelay = 2;
        frameTimer = frameDelay;

        // State 4 uses a delay of 0, so advance moves on every call; state 5 keeps the delay of 2
        // and changes frame every third call. Neither state resets the waypoint indices or steps.
        switch (this.state) {
        case 4:
            frame = 1;
            frameDelay = 0;
            frameTimer = 0;
            break;
        case 5:
            frame = 1;
            break;
        }

        updateSource();
    }

    public final int getState() {
        return state;
    }

    public final int getFrame() {
        return frame;
    }

    public final void advance() {
        frameTimer--;

        if (frameTimer >= 0) {
            return;
        }

        frameTimer = frameDelay;

        switch (state) {
        case 4:
            // Steps start at 0, so the route only gets going if the sprite was placed on point 0
            // first. The first call then finds it at nextIndex 0 and turns toward point 1.
            setPosition(x + stepX, y + stepY);

            // 到达下一个路点后，朝再下一个路点转向
            if ((x == xs[nextIndex]) && (y == ys[nextIndex])) {
                prevIndex = nextIndex;
                nextIndex++;

                if (nextIndex == length) {
                    nextIndex = 0;
                }

                // Consecutive points must share x or y, and the gap between them must be a
                // multiple of 3, or the exact-equality test above never matches again. Example
                // with points (0,0), (30,0), (30,30): from (0,0) stepX becomes 3, ten calls reach
                // (30,0), and then stepY becomes 3.
                if (xs[prevIndex] == xs[nextIndex]) {
                    if (ys[prevIndex] > ys[nextIndex]) {
                        stepY = -3;
                        stepX = 0;
                    } else {
                        stepY = 3;
                        stepX = 0;
                    }
                }

                if (ys[prevIndex] == ys[nextIndex]) {
                    if (xs[prevIndex] > xs[nextIndex]) {
                        stepX = -3;
                        stepY = 0;
                    } else {
                        stepX = 3;
                        stepY = 0;
                    }
                }
            }

            break;

        case 5:
            // State 5 has no wrap. Past frame 6, updateSource finds no case and the last rectangle
            // stays.
            frame++;

            break;
        }

        updateSource();
    }

    private void updateSource() {
        hitType = 0;
        offsetX = 0;
        offsetY = 0;

        switch (state) {
        // Route:
        case 4: {
            switch (frame) {
            case 1:
                srcX = 0;
                srcY = 0;
                width = 23;
                height = 24;
                
                break;
            }

            break;
        }

        case 5: {
            switch (frame) {
            case 1:
                srcX = 23;
                srcY = 6;
                width = 20;
                height = 20;
                offsetX = 1;
                offsetY = 2;

                break;

            case 2:
                srcX = 43;
                srcY = 3;
                width = 23;
                height = 24;
                offsetX = 0;
                offsetY = 0;

                break;

            case 3:
                srcX = 66;
                srcY = 1;
                width = 30;
                height = 28;
                offsetX = -3;
                offsetY = -2;

                break;

            case 4:
                srcX = 96;
                srcY = 0;
                width = 32;
                height = 32;
                offsetX = -4;
                offsetY = -4;

                break;

            case 5:
                srcX = 128;
                srcY = 0;
                width = 33;
                height = 32;
                offsetX = -4;
                offsetY = -4;

                break;

            case 6:
                srcX = 161;
                srcY = 0;
                width = 33;
                height = 32;
                offsetX = -4;
                offsetY = -4;

                break;
            }

            break;
        }
        }
    }
}
