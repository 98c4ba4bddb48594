/*
 * Runs the card game screens from the static state: a start screen of seven option rows, play
 * handed to BidGame, an in-game menu, the round result, the general's intro, the items list and
 * the shop. During play a key is only stored; the next paint runs game.tick, then applies it
 * through onKey and confirmBid, then renders, so game logic and input share the painting thread.
 * Other screens handle keys directly and move a highlighted row. Every paint ends by sorting the
 * Sprites draw queue by depth, drawing it and emptying it.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CardGameCanvas extends Canvas {

    /**
     * Set by the constructor; setState reads it, so a canvas must exist before any state change.
     */
    static CardGameCanvas instance;
    static byte state;
    static boolean humanFirst;
    /**
     * Copied from battleMode when a new game starts.
     */
    static byte coinsLevel;
    static byte flagA;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // own states; 16 in-game menu, 21 round result, 27 intro and 32 items are the ones BidGame asks for
    static final byte STATE_START = 0;
    static final byte STATE_PLAY = 10;
    static final byte STATE_SHOP = 33;

    BidGame game;
    /**
     * Ranges from 0 to 2. The start screen shows the stake as 100 × (battleMode + 1), so 1 shows
     * 200.
     */
    byte battleMode;
    byte gameMode;
    /**
     * The shop judges a purchase by whether buyItem lowered this value.
     */
    int coins;
    int maxCount;
    int bonusCoins;
    /**
     * General index from 0 to 5, shown one higher.
     */
    byte pickedIndex;
    /**
     * One flag per item, set to 1 once bought; only flagged items can be used from the items
     * screen.
     */
    byte[] purchased = new byte[6];
    boolean introDone = true;
    /**
     * Toggles between 3 and 4 on the start screen.
     */
    byte seats = 3;
    private byte row;
    /**
     * Holds the last key pressed in play until the next paint; a newer key replaces one not yet
     * applied.
     */
    private int pendingKey;
    private boolean keyPending;

    private static final String[] itemNames = {"双倍怒气", "优先叫牌", "武将介绍", "大小王", "双倍倍数", "看牌"};
    /**
     * Prices in the order of itemNames.
     */
    private static final int[] itemPrices = {2, 1500, 2, 4000, 2000, 8000};

    public CardGameCanvas() {
        setFullScreenMode(true);
        instance = this;
        this.game = new BidGame();
        this.game.restoreScores();
        state = STATE_START;
    }

    public static void setState(byte newState) {
        state = newState;
        // Every state change starts at row 0, except the result screen. That screen starts on row
        // 1 when the game asked to exit, and saves scores on entry.
        instance.row = 0;
        if (newState == 21) {
            instance.row = (byte) (instance.game.exitRequested ? 1 : 0);
            instance.game.saveScores();
        }
    }

    public static void clearScreen(int color) {
        Sprites.fillRect((byte) 0, 0, 0, 240, 320, true, 20, color, 0);
    }

    /** One general per seat: the player's own, then the next ones in turn. */
    byte[] buildCardBytes(int slot) {
        // With slot 4 and 4 players, this gives 4, 5, 0, 1.
        byte[] types = new byte[BidGame.playerCount];
        for (int i = 0; i < types.length; i++) {
            types[i] = (byte) ((slot + i) % 6);
        }
        return types;
    }

    private void newGame() {
        // playerCount is set before loadScores and newRound run.
        BidGame.playerCount = this.seats;
        coinsLevel = this.battleMode;
        // Scores are reset only when humanFirst is false; otherwise the kept scores are loaded as
        // they are.
        if (!humanFirst) {
            this.game.resetScores(false, this.seats, this.pickedIndex);
        }
        nextRound();
    }

    private void nextRound() {
        this.game.loadScores(humanFirst, this.seats, this.pickedIndex);
        this.game.newRound();
        setState(STATE_PLAY);
    }

    private void toStart() {
        // Scores are saved before going back to the start screen.
        this.game.saveScores();
        setState(STATE_START);
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        Sprites.setGraphics(g, 0);
        switch (state) {
            case STATE_START: {
                // The line order matches the row numbers keyPressed acts on, from row 0 for seats
                // to row 6 for start.
                String[] lines = {"人数: " + this.seats, "底分: " + (100 * (this.battleMode + 1)),
                        "模式: " + this.gameMode, "武将: " + (this.pickedIndex + 1),
                        "自由对局: " + (humanFirst ? "是" : "否"), "商店", "开始"};
                drawList(lines);
                break;
            }
            case STATE_PLAY:
                this.game.tick();
                // a key takes effect after the tick, so it meets the turn as that tick left it
                if (this.keyPending) {
                    this.keyPending = false;
                    this.game.onKey(this.pendingKey);
                    this.game.confirmBid();
                }
                this.game.renderFrame();
                // While a tip shows, the seats are refreshed every frame.
                if (this.game.showingTip) {
                    this.game.updateSeats();
                }
                break;
            case 16:
                drawList(new String[]{"继续", "道具", "积分", "返回主菜单"});
                break;
            case 21: {
                String[] lines = new String[BidGame.players.length + 2];
                for (int i = 0; i < BidGame.players.length; i++) {
                    lines[i] = (i + 1) + ": " + BidGame.players[i].score;
                }
                lines[lines.length - 2] = "继续";
                lines[lines.length - 1] = "返回主菜单";
                for (int i = 0; i < lines.length; i++) {
                    Sprites.drawString((byte) 4, lines[i], 120, 60 + i * 24, 17, i == lines.length - 2 + this.row ? 16776960 : 16777215, 2);
                }
                break;
            }
            case 27:
                Sprites.drawString((byte) 4, "武将介绍 " + (this.pickedIndex + 1), 120, 150, 17, 16777215, 2);
                break;
            case 32:
            case STATE_SHOP: {
                String[] lines = new String[6];
                for (int i = 0; i < 6; i++) {
                    // The items screen marks unbought items with " -", while the shop shows each
                    // price.
                    lines[i] = itemNames[i] + (state == 32 ? (this.purchased[i] == 1 ? "" : " -") : " " + itemPrices[i]);
                }
                drawList(lines);
                Sprites.drawString((byte) 4, "金币 " + this.coins, 120, 300, 17, 16777215, 2);
                break;
            }
            default:
                break;
        }
        if (this.game.toastVisible) {
            this.game.drawToast(0, 0);
        }
        // sort the queued draws by depth (equal depths keep their order), then draw them
        for (int i = 1; i < Sprites.queueSize; i++) {
            int entry = Sprites.queue[i];
            int j = i - 1;
            while (j >= 0 && Sprites.depth[Sprites.queue[j]] > Sprites.depth[entry]) {
                Sprites.queue[j + 1] = Sprites.queue[j];
                j--;
            }
            Sprites.queue[j + 1] = entry;
        }
        for (int i = 0; i < Sprites.queueSize; i++) {
            Sprites.drawQueued(g, Sprites.queue[i]);
        }
        // Emptied so the next frame queues its draws from scratch.
        Sprites.queueSize = 0;
    }

    private void drawList(String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            Sprites.drawString((byte) 4, lines[i], 120, 60 + i * 24, 17, i == this.row ? 16776960 : 16777215, 2);
        }
    }

    protected void keyPressed(int key) {
        switch (state) {
            case STATE_START:
                switch (key) {
                    case -1:
                    case 50:
                        // Up wraps over the 7 rows, so row 0 goes to 6.
                        this.row = (byte) ((this.row + 6) % 7);
                        break;
                    case -2:
                    case 56:
                        this.row = (byte) ((this.row + 1) % 7);
                        break;
                    case -3:
                    case -4:
                    case 52:
                    case 54: {
                        // -3 and KEY_NUM4 step back, the others step forward; battleMode 0 stepped
                        // back is (0 + 3 − 1) % 3 = 2.
                        int step = key == -3 || key == 52 ? -1 : 1;
                        switch (this.row) {
                            case 0:
                                // Seats toggle whatever the step.
                                this.seats = (byte) (this.seats == 3 ? 4 : 3);
                                break;
                            case 1:
                                this.battleMode = (byte) ((this.battleMode + 3 + step) % 3);
                                break;
                            case 2:
                                this.gameMode = (byte) ((this.gameMode + 3 + step) % 3);
                                break;
                            case 3:
                                this.pickedIndex = (byte) ((this.pickedIndex + 6 + step) % 6);
                                break;
                            case 4:
                                humanFirst = !humanFirst;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case -5:
                    case -6:
                    case 53:
                        // Confirm acts only on the shop and start rows; on other rows it does
                        // nothing.
                        if (this.row == 5) {
                            setState(STATE_SHOP);
                        } else if (this.row == 6) {
                            newGame();
                        }
                        break;
                    case -7:
                        GameMIDlet.exitGame();
                        break;
                    default:
                        break;
                }
                break;
            case STATE_PLAY:
                this.pendingKey = key;
                this.keyPending = true;
                break;
            case 16:
            case 21:
            case 32:
            case STATE_SHOP: {
                // Row counts are 4 for the in-game menu, 2 for the result and 6 for items and the
                // shop.
                int rows = state == 16 ? 4 : state == 21 ? 2 : 6;
                switch (key) {
                    case -1:
                    case 50:
                        this.row = (byte) ((this.row + rows - 1) % rows);
                        break;
                    case -2:
                    case 56:
                        this.row = (byte) ((this.row + 1) % rows);
                        break;
                    case -5:
                    case -6:
                    case 53:
                        choose();
                        break;
                    case -7:
                        // From the result or the shop, -7 saves and goes to the start screen; from
                        // the menu or items it resumes play.
                        if (state == 21 || state == STATE_SHOP) {
                            toStart();
                        } else {
                            setState(STATE_PLAY);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 27:
                // Any key leaves the intro and marks it done.
                this.introDone = true;
                setState(STATE_PLAY);
                break;
            default:
                break;
        }
    }

    private void choose() {
        switch (state) {
            case 16:
                switch (this.row) {
                    case 0:
                        setState(STATE_PLAY);
                        break;
                    case 1:
                        setState((byte) 32);
                        break;
                    case 2:
                        // Sets the BidGame phase to 6, then resumes play.
                        BidGame.setPhase((byte) 6);
                        setState(STATE_PLAY);
                        break;
                    default:
                        // Row 3, or any row past it, returns to the start screen.
                        toStart();
                        break;
                }
                break;
            case 21:
                if (this.row == 0) {
                    nextRound();
                } else {
                    toStart();
                }
                break;
            case 32:
                if (this.purchased[this.row] == 1) {
                    int item = this.row;
                    // setState runs before useItem, so any state useItem sets is kept.
                    setState(STATE_PLAY);
                    this.game.useItem(item);
                }
                break;
            case STATE_SHOP: {
                int before = this.coins;
                this.game.buyItem(this.row);
                // A purchase is judged by a drop in coins; if buyItem takes nothing, the flag
                // stays as it was.
                if (this.coins < before) {
                    this.purchased[this.row] = 1;
                }
                break;
            }
            default:
                break;
        }
    }
}
