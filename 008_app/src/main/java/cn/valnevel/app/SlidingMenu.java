/*
 * Animates a panel that slides onto the 240 by 320 screen along one axis, settles at its target,
 * and after a key press slides back out the way it came, then closes and writes nextState into
 * GameCanvas.gameState. step() advances position, speed and text scrolling once per frame,
 * keyPressed() reverses the motion or moves the tab selection, and paint() draws one of three
 * layouts picked by mode. Text scrolls only in the panel last passed to activate(), held in a
 * static field shared by every instance.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlidingMenu
{
    private int x;
    private int y;
    private int yt;
    /**
     * Margin past the top or bottom edge that a leaving panel must cross before it closes.
     */
    private int yd;
    private static SlidingMenu activeMenu;
    /**
     * Taken from GameCanvas.fontHeight once, when the class is first loaded; a later font change is not
     * seen here.
     */
    private static int lineHeight = GameCanvas.fontHeight;
    /**
     * Text window height, two lines, also fixed at class load.
     */
    private static int textAreaHeight = 2 * lineHeight;
    private int targetX;
    private int targetY;
    private Image[] images;
    public Image background;
    private String[] lines;
    private int frameCount;
    private int speedX;
    private int speedY;
    private int accelX;
    private int accelY;
    private byte mode = 0;
    public static byte TYPE_STOP = 0;
    public static byte TYPE_LOOP = 1;
    public byte type = 0;
    /**
     * Motion state: -1 or 1 vertical, -2 or 2 horizontal, 0 settled at the target.
     */
    public byte direction = -1;
    /**
     * Direction of entry; keyPressed() leaves by setting direction to its negation.
     */
    private byte entryDirection = direction;
    public boolean awaitingKey = false;
    public boolean closed = false;
    public byte nextState = 6;
    public int selected;
    public boolean buttonPressed = false;
    public int tick;

    /**
     * A positive speed gets acceleration 20, a negative dy only -3 and leaves direction at -1; a
     * nonzero dx sets a horizontal direction, overriding the vertical one.
     */
    SlidingMenu(Image[] images, String[] lines, int x, int y, int tick, int targetY, int dx, int dy, int ccr, byte mode)
    {
        this.images = images;
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.targetX = 0;
        this.targetY = targetY;
        this.speedX = dx;
        this.speedY = dy;
        this.yd = 20;
        this.mode = mode;
        // The sign of the initial speed decides the slide direction and its acceleration
        if (this.speedY < 0)
        {
            this.accelY = -3;
        }
        else if (this.speedY > 0)
        {
            this.accelY = 20;
            this.direction = 1;
            this.entryDirection = 1;
        }
        if (this.speedX < 0)
        {
            this.accelX = -20;
            this.direction = -2;
            this.entryDirection = -2;
        }
        else if (this.speedX > 0)
        {
            this.accelX = 20;
            this.direction = 2;
            this.entryDirection = 2;
        }
    }

    /**
     * Moves the panel one frame; reaching the target sets direction 0, and leaving the screen
     * closes it and sets GameCanvas.gameState.
     */
    public final void step()
    {
        if (closed)
        {
            return;
        }
        switch (direction)
        {
        case -1:
        case 1:
            // Position moves by the old speed before speed grows: dy -10 with acceleration -3
            // gives steps of -10, -13, -16.
            this.y += this.speedY;
            this.speedY += this.accelY;
            // Entry -1 rises from below and stops at targetY; after reversal it falls until past
            // 320 + yd, then closes.
            if (entryDirection == -1)
            {
                if (direction == entryDirection)
                {
                    if (this.y < this.targetY)
                    {
                        this.y = this.targetY;
                        this.direction = 0;
                    }
                }
                else if (this.y > 320 + yd)
                {
                    this.y = 320 + yd;
                    closed = true;
                    GameCanvas.gameState = nextState;
                }
            }
            else if (direction == entryDirection)
            {
                if (this.y > this.targetY)
                {
                    this.y = targetY;
                    this.direction = 0;
                }
            }
            else if (this.y < -yd)
            {
                this.y = -yd;
                closed = true;
                GameCanvas.gameState = nextState;
            }
            break;
        case -2:
        case 2:
            // Horizontal motion mirrors this: entry -2 comes from the right and leaves past 240,
            // entry 2 leaves past -240.
            this.x += this.speedX;
            this.speedX += this.accelX;
            if (entryDirection == -2)
            {
                if (direction == entryDirection)
                {
                    if (this.x < this.targetX)
                    {
                        this.x = this.targetX;
                        this.direction = 0;
                    }
                }
                else if (this.x > 240)
                {
                    this.x = 240;
                    closed = true;
                    GameCanvas.gameState = nextState;
                }
            }
            else if (direction == entryDirection)
            {
                if (this.x > this.targetX)
                {
                    this.x = this.targetX;
                    this.direction = 0;
                }
            }
            else if (this.x < -240)
            {
                x = -240;
                closed = true;
                GameCanvas.gameState = nextState;
            }
            break;
        case 0:
            frameCount++;
            // A panel without text waits for a key as soon as it settles.
            if (lines == null)
            {
                awaitingKey = true;
                return;
            }
            // Only the active menu scrolls its text upwards
            if (0 == 0 && activeMenu == this)
            {
                // With yt 0 the first line sits just below the text window, so lowering yt by 2
                // per frame scrolls the text into view.
                yt -= 2;
                if (-yt > textAreaHeight)
                {
                    // Text shorter than the window halts after rising a full window, yt += 2
                    // undoing this frame's step: lineHeight 12 gives window 24, and yt holds at
                    // -24.
                    if (lines.length * lineHeight < textAreaHeight)
                    {
                        if (type == TYPE_LOOP)
                        {
                            awaitingKey = true;
                        }
                        else
                        {
                            buttonPressed = true;
                        }
                        yt += 2;
                    }
                    else
                    {
                        // Longer text scrolls until every line has passed; 5 lines of 12 pixels
                        // clamp yt at -60.
                        if (-yt > lines.length * lineHeight)
                        {
                            yt = -lines.length * lineHeight;
                            if (type == TYPE_LOOP)
                            {
                                awaitingKey = true;
                                return;
                            }
                            buttonPressed = true;
                            return;
                        }
                    }
                    
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Ignored until step() sets awaitingKey. Action -5 reverses: speeds restart at 0 and
     * accelerations flip sign, so the panel speeds back out the way it came and step() closes it.
     */
    public final void keyPressed(int kc)
    {
        if (closed)
        {
            return;
        }
        if (awaitingKey)
        {
            switch (GameCanvas.keyToAction(kc))
            {
            case -5:
                awaitingKey = false;
                direction = (byte)( -entryDirection);
                speedY = 0;
                speedX = 0;
                accelY = -accelY;
                accelX = -accelX;
                break;
            default:
                break;
            }
            // Only mode 1 also moves the selection, wrapping within tabs 0 to 3.
            if (mode != 1)
            {
                return;
            }
            switch (GameCanvas.keyToAction(kc))
            {
            case -4:
                selected++;
                if (selected > 3)
                {
                    selected = 0;
                    return;
                }
                return;
            case -3:
                selected--;
                if (selected < 0)
                {
                    selected = 3;
                    return;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Replaces the static active menu, so only the latest activated panel scrolls text.
     */
    public final void activate()
    {
        activeMenu = this;
    }

    public final void paint(Graphics g)
    {
        int yy = 0;
        int xx = 0;
        if (closed)
        {
            return;
        }
        g.setClip(0, 0, 240, 320);
        switch (mode)
        {
        case 2:
            iApp.gameView.drawBackground(g, images, x, y, 240, 320);
            return;
        case 0:
            xx = x;
            yy = x + images[0].getWidth();
            // Panels that entered moving up or left put images[1] on the left and images[0], with
            // background, to its right.
            if (entryDirection < 0)
            {
                xx = x + images[1].getWidth();
                yy = x;
            }
            g.drawImage(background, xx, y, 20);
            g.drawImage(images[0], xx, y, 20);
            g.drawImage(images[1], yy, y, 20);
            xx = x + images[0].getWidth() + 2;
            if (entryDirection < 0)
            {
                xx = x + 2;
            }
            g.setColor(14211288);
            // The clip is a textAreaHeight-tall window centred vertically in images[1]; lines
            // start at its bottom edge offset by yt.
            g.setClip(xx + 5, y + (images[1].getHeight() - textAreaHeight) / 2, images[1].getWidth() - 10, textAreaHeight);
            for (int i = 0; i < lines.length; i++)
            {
                g.drawString(lines[i], xx + 5, y + images[1].getHeight() - (images[1].getHeight() - textAreaHeight) / 2 + yt + i * lineHeight, 20);
            }
            break;
        case 1:
            g.setClip(x, y, images[0].getWidth(), images[0].getHeight());
            g.drawImage(images[0], x, y, 20);
            // Four tabs 40 pixels apart; tab i draws images[2i+1], and a selected tab other than 3
            // alternates with images[2i+2] every two frames, so mode 1 needs eight images.
            for (int i = 0; i < 4; i++)
            {
                xx = y + 8;
                // Tab 2 sits 4 pixels lower; a selected tab 3 bobs down a pixel instead.
                if (i == 2)
                {
                    xx = y + 12;
                }
                else
                {
                    if (i == 3)
                    {
                        if (selected == i)
                        {
                            xx += (frameCount >> 1) % 2;
                        }
                    }
                }
                if (selected != i)
                {
                    g.drawImage(images[(i << 1) + 1], x + i * 40 + 20, xx, 20);
                }
                else
                {
                    // GameCanvas.daoImage marks the selected tab 16 pixels to its left, wobbling
                    // one pixel.
                    g.drawImage(GameCanvas.daoImage, x + i * 40 + 20 - 16 + (frameCount >> 1) % 2, xx + 5, 20);
                    if (i == 3)
                    {
                        g.drawImage(images[(i << 1) + 1], x + i * 40 + 20, xx, 20);
                    }
                    else if ((frameCount >> 1) % 2 == 0)
                    {
                        g.drawImage(images[(i << 1) + 1], x + i * 40 + 20, xx, 20);
                    }
                    else
                    {
                        g.drawImage(images[(i << 1) + 1 + 1], x + i * 40 + 20, xx, 20);
                    }
                }
            }

            // The selected tab's name goes 20 pixels above the bar, clipped to a box one pixel
            // wider than its text on each side.
            xx = x + 40 * selected + 10;
            yy = y - 20;
            g.setClip(xx - 1, yy - 1, GameCanvas.font.stringWidth(GameCanvas.tabNames[selected]) + 2, GameCanvas.font.getHeight() + 2);
            GameCanvas.drawOutlinedText(g, GameCanvas.tabNames[selected], xx, yy, 16711680, 16777215);
            return;
        default:
            break;
        }
    }

}
