/*
 * Runs one table of a bidding card game for three or four seats. It shuffles a 54- or 108-card
 * deck, deals it, and takes bids until one seat wins the bottom cards. It then scores the hand
 * into per-slot tables that persist in a RecordStore. tick() advances the logic after first
 * adopting the phase queued by setPhase, while renderFrame() draws the current phase and steps the
 * frame-counted animations. onKey() and confirmBid() turn keys into bids or forward them to seat
 * 0. Most state is static and shared with PlayerSeat, and loadScores() must run before newRound(),
 * since it builds the players array that both walk.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class BidGame {

    CardGameCanvas game;
    /**
     * One generator serves both the deck shuffle and the random first-bidder seed in newRound, so
     * both draw from the same sequence.
     */
    static Random random = new Random();
    /**
     * Built by createPlayers with exactly playerCount entries. Seat 0 is the one that receives key
     * input in onKey, and the score tables store seat scores in this seat order.
     */
    static PlayerSeat[] players;
    /**
     * Per-slot records for three-seat games, 12 columns each. Column 1 is read back as lastBid and
     * columns 2 to 7 hold the six item levels written by equipItem. Columns 8 to 10 hold the three
     * seat scores, and column 11 is read back as bidLevel.
     */
    static short[][] scoreTable = new short[10][12];
    /**
     * Same record layout for four-seat games, one column wider. Seat scores take columns 8 to 11,
     * so the bidLevel source moves to column 12.
     */
    static short[][] scoreTableExt = new short[10][13];
    /**
     * Statistics rows that tick updates in humanFirst games with three seats. Column 1 holds seat
     * 0's running score. Columns 2 and 3 count its gains and losses while it holds side 0, and
     * columns 4 and 5 count them while it holds any other side.
     */
    private static short[][] winStats = new short[10][6];
    /**
     * Same layout as winStats, but tick, loadScores and resetScores use it for four-seat games.
     */
    private static short[][] loseStats = new short[10][6];
    /**
     * Level per item for six items; buyItem treats a level of 9 as already bought, and equipItem
     * leaves it at 9.
     */
    private static short[] itemLevels = new short[6];
    /**
     * Uses of each item in the current round. newRound clears it, so useItem's once-per-round
     * checks start fresh every round.
     */
    private static short[] itemUses = new short[6];
    static byte bidLevel = 1;
    static byte playerCount = 4;
    /**
     * Phase being run now. tick copies nextPhase into it at its start, so every setPhase call
     * takes effect on the following tick rather than mid-frame. Phase 7 prepares and deals, 0
     * animates the deal, 1 is bidding, 2 is play, 3 and 6 show the score panel, 4 is a seat
     * choice, 5 lasts one frame, and 8 and 9 play effect sequences.
     */
    private static byte phase = 7;
    private static byte nextPhase = 7;
    /**
     * Bids made in the current bidding round; bidding closes once it reaches playerCount or
     * someone bids 3.
     */
    private static byte playedCount;
    static byte lastBid;
    /**
     * Highest bid so far, 0 to 3. It is drawn in the header and becomes the base stake of the
     * final score.
     */
    static byte maxBid = 0;
    /**
     * Stake multiplier applied to the final score; applyBonus, the spring doublings in tick and
     * item 4 raise it during a round.
     */
    private static short multiplier = 1;
    /**
     * Value drawn in the header. It lags multiplier while the flash runs and is copied from it
     * when the flash ends.
     */
    private static short scoreMultiplier = 1;
    /**
     * Seat of the highest bidder, which receives the bottom cards; before any bid it is the seat
     * that opens the bidding.
     */
    private static byte leaderSeat;
    /**
     * Card codes 0 to 53, repeated twice for four seats. Codes below 52 have rank code / 4 and
     * suit code % 4, while 52 and 53 are the two jokers.
     */
    private static byte[] deck;
    private static short[][] handPositions = {{109, 50}, {77, 80}, {109, 103}, {141, 80}, {109, 80}};
    private int dealTimer = 0;
    /**
     * Random number fixed per round; its value modulo playerCount picks the seat that bids first.
     */
    private int shuffleSeed;
    private static short[][] bidPositions = {{49, 154}, {0, 33}, {108, 0}, {229, 29}};
    /**
     * Rows of {x, y, bid value} for the bid buttons shown to seat 0, rebuilt by updateBidOptions
     * as maxBid rises.
     */
    private short[][] bidOptions;
    /**
     * Shared cursor with three meanings: the selected bid button in phase 1, the chosen seat in
     * phase 4, and the step counter of phase 7. setPhase resets it to 0 on every change.
     */
    private static byte bidIndex = 0;
    /**
     * Set by a confirm key in phase 1 and consumed by confirmBid, which keeps the key event apart
     * from applying the bid; while set, the selected button is drawn pressed.
     */
    private static boolean bidPressed;
    /**
     * Set whenever the canvas is switched to state 21 from here: true when key -7 ends the result
     * panel, false when a game finishes or a confirm leaves.
     */
    boolean exitRequested;
    private boolean animating = true;
    /**
     * Three 34-pixel frames of a highlight, indexed by frameIndex, which renderFrame cycles 0, 1,
     * 2.
     */
    private int[][] frameRects = {{0, 0, 34, 34}, {34, 0, 34, 34}, {68, 0, 34, 34}};
    private byte frameIndex = 0;
    private byte arrowFrame = 0;
    private boolean sortByValue = true;
    /**
     * Seat whose turn it is, advanced by advanceTurn and wrapped to 0 after the last seat.
     */
    private byte currentSeat;
    byte[] lastPlayed;
    /**
     * Seat whose play currently leads the trick, or -1 when the trick is empty. When the turn
     * comes back to this seat while nobody is out, tick clears the trick.
     */
    byte leaderIndex;
    /**
     * Multiplier flash: applyBonus starts it, and renderFrame counts nine frames before showing
     * the new multiplier.
     */
    private static boolean flashing = false;
    private static byte flashCounter = 0;
    /**
     * Set when maxCount rolls over into a bonus coin; drawScorePanel plays the sliding banner once
     * and clears it.
     */
    private boolean scoreShown = false;
    /**
     * Outcome of the last game for seat 0, choosing which badge the score panel draws in phase 3.
     */
    private boolean lastWon = false;
    /**
     * Ticks since the last action. tick waits until it reaches 10 before letting a seat act, and
     * key handling resets it, so seat 0's turn is not taken over while keys are being pressed.
     */
    private int idleTicks = 0;
    /**
     * Whether the three-seat header draws the bottom cards face up; tick sets it when the bidding
     * winner takes them.
     */
    private boolean revealed;
    /**
     * Counters that drawScorePanel animates toward game.coins and game.maxCount; the panel opening
     * and setPhase both restart them.
     */
    private static int displayScore1 = 0;
    private static int displayScore2 = 0;
    /**
     * Whether the score panel is open in phases 3 and 6; the first key there only opens it, and
     * later keys act.
     */
    private static boolean panelOpen = false;
    /**
     * Positions of the two halves of the bonus banner, which slide toward each other from opposite
     * screen edges.
     */
    private int slideX = 0;
    private int slideY = 240;
    private byte slideTicks = 0;
    /**
     * Effect selected by startEffect; renderFrame plays it for as many frames as its frame list
     * holds.
     */
    private int animType;
    private boolean effectActive;
    private byte effectFrame;
    private byte tipFrame;
    private byte stage1 = 1;
    private byte stage2 = 1;
    private byte stage3 = 1;
    /**
     * Set by classifyHand when a play is four or more of one rank, enabling the falling blast
     * inside effect type 5.
     */
    private boolean fourOfKind = false;
    private int effectY = 0;
    /**
     * Origin of the three banners of effect type 6, moved 35 pixels up and left each frame.
     */
    int bannerX = 240;
    int bannerY = 320;
    /**
     * Frames the toast has been shown, 0 to 10; drawToast derives the band height from it.
     */
    public int toastTimer = 0;
    public boolean toastVisible;
    private String toastText;
    /**
     * Speech label drawn beside a seat for ten frames. showLabel fills all of these fields and
     * renderFrame reads them.
     */
    private static String labelText;
    private static int labelLength;
    private static int labelTimer;
    private static int labelWidth;
    private static int labelHeight;
    private static int labelLineHeight;
    /**
     * Table side of the labelled seat, 1 to 3, taken from PlayerSeat.typeTable; it chooses the
     * pointer icon, its offset and the label position.
     */
    private static int labelAlign;
    private static int labelX;
    private static int labelY;
    private static String labelLine;
    private static byte[][] labelIcons = {{0, 0, 5, 5}, {5, 0, 7, 5}, {12, 0, 5, 5}};
    /**
     * Seat type bytes from game.buildCardBytes, kept so a new game started in onKey can rebuild
     * the same seats.
     */
    private byte[] lastHand;
    /**
     * Scratch copy of seat scores while createPlayers replaces the seats.
     */
    private static int[] savedScores = new int[4];
    private RecordStore recordStore;
    /**
     * Frame of the three-step spin drawn in phase 8, cycling 0, 1, 2.
     */
    private int spinFrame = 0;
    int scrollX = 0;
    int wipeTimer = 0;
    int wipeX = 0;
    int wipeX2 = 240;
    /**
     * Staggered burst counters of phase 8. Each one starts when the previous one reaches its last
     * frame, and all three reset when the phase ends.
     */
    int stepA = 0;
    int stepB = 0;
    int stepC = 0;
    private int pendingChoice = 0;
    /**
     * Set once the phase 8 bursts end; the scrolling strip and the title slide-in then run until
     * the phase finishes.
     */
    boolean wipeDone = false;
    /**
     * Title images for phase 8, both lists indexed by PlayerSeat.pendingPattern, so that value
     * must stay within 0 to 5.
     */
    short[] imageIdsA = {72, 68, 76, 8, 93, 94};
    short[] imageIdsB = {36, 73, 6, 74, 91, 92};
    private int[][] sprites = {{0, 0, 18, 19}, {18, 0, 10, 10}, {18, 10, 6, 7}, {24, 10, 5, 5}};
    boolean showingTip = false;
    private int seatX;
    private int seatY;
    private byte dealTick = 0;
    /**
     * Set when the phase 4 choice applies skill 0; phase 8 then continues into the card flip of
     * phase 9 instead of returning to play.
     */
    private boolean trumpRevealed = false;
    private byte flipFrame = 0;
    /**
     * Card-sized frames from full width to narrow, played forward then back for the flip in phase
     * 9.
     */
    private int[][] dealRects = {{0, 0, 20, 29}, {0, 6, 16, 23}, {0, 13, 11, 16}, {0, 22, 5, 7}};
    private byte dealFrame = 0;

    static {
        // Defaults used until restoreScores reads a saved record, which overwrites every cell of
        // all four tables.
        scoreTable[0][0] = 1;
        scoreTableExt[0][0] = 1;
        winStats[0][0] = 1;
        loseStats[0][0] = 1;
        scoreTable[1][1] = 1;
        scoreTableExt[1][1] = 1;
        // Default starting scores: 10 in columns 8 and 10 (20 in column 10 of row 1), column 9
        // left at 0, and column 11 set to 1 so loadScores reads bidLevel 1.
        for (int i = 0; i < scoreTable.length; i++) {
            scoreTable[i][8] = 10;
            scoreTable[i][10] = i == 1 ? (short) 20 : (short) 10;
            scoreTable[i][11] = 1;
        }
        // Same defaults for the four-seat table, with columns 9 and 11 left at 0 and column 12 as
        // the bidLevel source.
        for (int i = 0; i < scoreTableExt.length; i++) {
            scoreTableExt[i][8] = 10;
            scoreTableExt[i][10] = i == 1 ? (short) 20 : (short) 10;
            scoreTableExt[i][12] = 1;
        }
        // Column 0 of every statistics row is 1; the resets below only touch columns 1 and up, so
        // it keeps that value.
        for (int i = 0; i < winStats.length; i++) {
            winStats[i][0] = 1;
        }
        for (int i = 0; i < loseStats.length; i++) {
            loseStats[i][0] = 1;
        }
        bidLevel = 1;
    }

    public BidGame() {
        short[][] buttonRects = {{95, 159, 41, 21}, {145, 159, 41, 21}};
        // Takes the canvas singleton, so CardGameCanvas.instance must be set before this object is
        // built; every later use of game reads this reference.
        game = CardGameCanvas.instance;
    }

    /**
     * Resets one slot's record. With statsOnly it zeroes columns 1 to 5 of the statistics row for
     * the given seat count and leaves column 0. Otherwise it sets column 1 and puts every seat
     * score at 100, 200 or 300 for battleMode 0, 1 or 2; any other mode leaves the scores as they
     * were. The three-seat branch writes three score columns, the four-seat branch four.
     */
    public final void resetScores(boolean statsOnly, int seats, int slot) {
        int column = 1;
        if (statsOnly) {
            if (seats == 3) {
                while (column < winStats[slot].length) {
                    winStats[slot][column] = 0;
                    column++;
                }
                return;
            }
            while (column < loseStats[slot].length) {
                loseStats[slot][column] = 0;
                column++;
            }
            return;
        }
        if (seats == 3) {
            // Runs once, for column 1 only.
            while (column < 2) {
                scoreTable[slot][1] = 1;
                column++;
            }
            switch (game.battleMode) {
                case 0:
                    scoreTable[slot][8] = 100;
                    scoreTable[slot][9] = 100;
                    scoreTable[slot][10] = 100;
                    return;
                case 1:
                    scoreTable[slot][8] = 200;
                    scoreTable[slot][9] = 200;
                    scoreTable[slot][10] = 200;
                    return;
                case 2:
                    scoreTable[slot][8] = 300;
                    scoreTable[slot][9] = 300;
                    scoreTable[slot][10] = 300;
                    return;
                default:
                    return;
            }
        }
        // Runs once; in the four-seat table column 1 becomes 1 only for slot 1 and 0 for every
        // other slot.
        while (column < 2) {
            if (slot == 1) {
                scoreTableExt[slot][1] = 1;
            } else {
                scoreTableExt[slot][1] = 0;
            }
            column++;
        }
        switch (game.battleMode) {
            case 0:
                scoreTableExt[slot][8] = 100;
                scoreTableExt[slot][9] = 100;
                scoreTableExt[slot][10] = 100;
                scoreTableExt[slot][11] = 100;
                return;
            case 1:
                scoreTableExt[slot][8] = 200;
                scoreTableExt[slot][9] = 200;
                scoreTableExt[slot][10] = 200;
                scoreTableExt[slot][11] = 200;
                return;
            case 2:
                scoreTableExt[slot][8] = 300;
                scoreTableExt[slot][9] = 300;
                scoreTableExt[slot][10] = 300;
                scoreTableExt[slot][11] = 300;
                return;
            default:
                return;
        }
    }

    /**
     * types must hold at least playerCount entries, one seat type per seat; the previous seats and
     * their scores are discarded.
     */
    private void createPlayers(byte[] types) {
        players = new PlayerSeat[playerCount];
        for (int i = 0; i < players.length; i++) {
            players[i] = new PlayerSeat(this, i, types[i]);
        }
        // level mirrors playerCount. level - 3 is the PlayerSeat.typeTable row used by drawing,
        // animation and labels: 0 for three seats, 1 for four.
        PlayerSeat.level = playerCount;
    }

    /**
     * Resets everything round-scoped and leaves phase 7, whose tick steps deal the freshly
     * shuffled deck. Running scores, item levels and the seats themselves persist, so players must
     * already exist.
     */
    public final void newRound() {
        System.gc();
        this.revealed = false;
        labelTimer = 0;
        PlayerSeat.weights = new byte[15];
        // Three seats play one 54-card pack, four seats two packs.
        deck = new byte[playerCount == 3 ? 54 : 108];
        for (int i = 0; i < players.length; i++) {
            // 33 slots per seat fit the largest hand: 25 cards plus the 8 bottom cards in a
            // four-seat game. Column 1 of each slot is the raised flag.
            players[i].cards = new byte[33][2];
            players[i].cardCount = 0;
        }
        // Fills 0 to 53 and, for 108 cards, a second run 54 to 107 that i % 54 turns into 0 to 53
        // again.
        for (int i = 0; i < deck.length; i++) {
            deck[i] = (byte) (i % 54);
        }
        for (int i = 0; i < deck.length; i++) {
            // The unsigned shift keeps the value non-negative before the modulo, so each swap
            // partner lies in 0 to 53.
            int swap = (random.nextInt() >>> 1) % 54;
            byte card = deck[i];
            deck[i] = deck[swap];
            deck[swap] = card;
        }
        // With three seats the seed is (n >>> 1) % 30 + 10, giving 10 to 39; with four seats it is
        // 25 to 74.
        if (playerCount == 3) {
            this.shuffleSeed = (random.nextInt() >>> 1) % 30 + 10;
        } else {
            this.shuffleSeed = (random.nextInt() >>> 1) % 50 + 25;
        }
        multiplier = 1;
        scoreMultiplier = 1;
        this.lastPlayed = null;
        leaderIndex = -1;
        for (int i = 0; i < players.length; i++) {
            players[i].layoutPosition();
            players[i].changed = false;
            players[i].skipPending = false;
            players[i].removedCount = 0;
            players[i].turnCount = 0;
            players[i].scoreChange = 0;
            players[i].phase = 0;
            players[i].side = -1;
            players[i].baseY = 3;
            // Stages panel target (1, 1); tick applies it only when the seat's baseY animation
            // sits at an end.
            setSeatTarget(i, 1, 1);
            players[i].rageGain = 1;
            players[i].rage = 0;
        }
        // Seat 0 starts each round with 4 rage, every other seat with 0.
        players[0].rage = 4;
        for (int i = 0; i < itemUses.length; i++) {
            itemUses[i] = 0;
        }
        // Set directly rather than through setPhase, so the change is immediate. bidIndex is
        // cleared by hand because phase 7 uses it as its step counter.
        phase = 7;
        nextPhase = 7;
        bidIndex = 0;
        dealTimer = 0;
        toastVisible = false;
        toastTimer = 0;
    }

    /**
     * Records one bid. Only a strictly higher bid moves leaderSeat and maxBid, so an equal bid or
     * a 0 keeps the current leader. The value is stored in baseX, from which drawPlayers draws the
     * chip. After counting the bid, advanceTurn passes the turn, but it holds it once bidding has
     * closed, so the last bidder stays current for tick to settle.
     */
    public final void bid(int seat, int bidValue) {
        if (bidValue > maxBid) {
            leaderSeat = (byte) seat;
            maxBid = (byte) bidValue;
        }
        players[seat].baseX = bidValue;
        players[seat].changed = true;
        playedCount++;
        advanceTurn();
        setSeatTarget(seat, 1, 0);
        // When the turn reaches seat 0, its buttons are rebuilt so only bids above maxBid remain.
        if (this.currentSeat == 0) {
            updateBidOptions();
        }
        if (seat != 0) {
            // Indexed by the bid, so bidValue must be 0 to 3; seat 0's own bids get no label.
            String[] bidLabels = {"不叫", "1分", "2分", "3分！"};
            showLabel(bidLabels[bidValue], players[seat]);
        }
    }

    /**
     * Keeps 0 plus every value above maxBid; maxBid 1 gives buttons 0, 2 and 3 at x 67, 105 and
     * 143. With maxBid 3 the old rows stay, since bidding is closed then and no buttons are drawn.
     */
    private void updateBidOptions() {
        switch (maxBid) {
            case 0:
                this.bidOptions = new short[][]{{48, 230, 0}, {86, 230, 1}, {124, 230, 2}, {160, 230, 3}};
                return;
            case 1:
                this.bidOptions = new short[][]{{67, 230, 0}, {105, 230, 2}, {143, 230, 3}};
                return;
            case 2:
                this.bidOptions = new short[][]{{86, 230, 0}, {124, 230, 3}};
                return;
            default:
                return;
        }
    }

    /**
     * Draws the seat frames with bid chips or card counts. For each seat but 0, it also steps
     * baseY one unit per frame toward 3 when panelX is 0, or toward 0 otherwise, clamped to 0..3.
     * tick copies new panel targets into panelX and panelHeight only while baseY sits at 0 or 3,
     * so a target staged mid-slide waits until the slide ends.
     */
    private void drawPlayers(boolean dealing) {
        for (int i = 0; i < players.length; i++) {
            // Side 0 is the seat that won the bidding, marked with an extra image above its frame.
            if (players[i].side == 0) {
                Sprites.drawImage(9, players[i].posX, players[i].posY - 53, 36, (byte) 0, 30);
            }
            if (i != 0) {
                // Seats whose typeTable entry is 3 draw their frame and contents 39 pixels further
                // right.
                if (PlayerSeat.typeTable[PlayerSeat.level - 3][players[i].seatIndex] == 3) {
                    Sprites.drawImage(58, players[i].posX + 39, players[i].posY, 20, (byte) 0, 100);
                } else {
                    Sprites.drawImage(58, players[i].posX, players[i].posY, 20, (byte) 0, 100);
                }
                // panelHeight 0 shows the seat's bid chip. Otherwise it shows the card count,
                // which during the deal is the number revealed so far (phase) rather than the full
                // hand.
                if (players[i].panelHeight == 0) {
                    if (PlayerSeat.typeTable[PlayerSeat.level - 3][players[i].seatIndex] == 3) {
                        drawChip(players[i].posX + 5 + 39, players[i].posY + 7, players[i].baseX, 100);
                    } else {
                        drawChip(players[i].posX + 5, players[i].posY + 7, players[i].baseX, 100);
                    }
                } else {
                    byte count = dealing ? players[i].phase : players[i].cardCount;
                    if (PlayerSeat.typeTable[PlayerSeat.level - 3][players[i].seatIndex] == 3) {
                        drawNumber((short) 33, count, players[i].posX + 5 + 39, players[i].posY + 7, 1, 100, 20);
                    } else {
                        drawNumber((short) 33, count, players[i].posX + 5, players[i].posY + 7, 1, 100, 20);
                    }
                }
                players[i].baseY += players[i].panelX == 0 ? 1 : -1;
                players[i].baseY = Math.min(3, players[i].baseY);
                players[i].baseY = Math.max(0, players[i].baseY);
            }
        }
    }

    /**
     * Only stages the targets; tick applies them when the seat's baseY animation is at rest.
     */
    private static void setSeatTarget(int seat, int panelY, int panelWidth) {
        players[seat].panelY = panelY;
        players[seat].panelWidth = panelWidth;
    }

    /**
     * Bid value v selects the 12-pixel row starting at v * 12 of the chip strip.
     */
    private static void drawChip(int x, int y, int value, int layer) {
        Sprites.drawRegion(2, x, y, 0, value * 12, 23, 12, 20, (byte) 0, layer);
    }

    /**
     * Handles one key according to the current phase. Any setPhase made here takes effect at the
     * next tick.
     */
    public final void onKey(int key) {
        switch (phase) {
            case 0:
                // Any key, including the onKey(0) that renderFrame sends when the deal animation
                // ends, starts bidding once more than five deal frames have passed. Example:
                // shuffleSeed 27 with four seats makes seat 27 % 4 = 3 bid first.
                if (this.dealTimer > 5) {
                    for (int i = 0; i < players.length; i++) {
                        players[i].layoutHand(players[i].cardCount);
                        sortHand(players[i]);
                    }
                    // maxBid is cleared before updateBidOptions, so seat 0 is offered all four
                    // bids.
                    maxBid = 0;
                    leaderSeat = (byte) (this.shuffleSeed % playerCount);
                    this.currentSeat = leaderSeat;
                    playedCount = 0;
                    setPhase((byte) 1);
                    updateBidOptions();
                    for (int i = 0; i < players.length; i++) {
                        setSeatTarget(i, 0, 0);
                    }
                    return;
                }
                return;
            case 1:
                // Keys count only on seat 0's turn while bidding is still open. -6, -5 and 53
                // confirm, -4 and 54 move right, and -3 and 52 move left, clamped to the buttons
                // present.
                if (this.currentSeat == 0 && playedCount != playerCount && maxBid != 3) {
                    switch (key) {
                        case -6:
                        case -5:
                        case 53:
                            bidPressed = true;
                            break;
                        case -4:
                        case 54:
                            bidIndex = (byte) Math.min(bidIndex + 1, bidOptions.length - 1);
                            break;
                        case -3:
                        case 52:
                            bidIndex = (byte) Math.max(bidIndex - 1, 0);
                            break;
                        default:
                            break;
                    }
                    // Any key, even an unhandled one, resets the idle counter and so delays the
                    // automatic move in tick.
                    this.idleTicks = 0;
                    return;
                }
                return;
            case 2:
                // Play keys go to seat 0 only on its turn and while no seat has emptied its hand.
                if (this.currentSeat == 0 && findEmptySeat() == -1) {
                    players[0].onKey(key);
                    this.idleTicks = 0;
                    return;
                }
                return;
            case 3:
                // The first key only opens the panel and restarts its counters; later keys decide
                // how to leave.
                if (!panelOpen) {
                    displayScore1 = game.coins;
                    displayScore2 = game.maxCount;
                    panelOpen = true;
                    this.slideTicks = 0;
                    this.slideX = 0;
                    this.slideY = 240;
                    this.scoreShown = false;
                    return;
                }
                switch (key) {
                    case -7:
                        CardGameCanvas.setState((byte) 21);
                        this.exitRequested = true;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // In humanFirst mode a confirm starts another game with fresh seats of the
                        // same types.
                        if (CardGameCanvas.humanFirst) {
                            // rebuilding the seats resets them, so carry the running scores over
                            for (int i = 0; i < players.length; i++) {
                                savedScores[i] = players[i].score;
                            }
                            createPlayers(this.lastHand);
                            for (int i = 0; i < players.length; i++) {
                                players[i].score = savedScores[i];
                            }
                            newRound();
                            return;
                        }
                        CardGameCanvas.setState((byte) 21);
                        this.exitRequested = false;
                        return;
                    default:
                        break;
                }
                return;
            case 4:
                // Phase 4 picks one of the other seats: bidIndex 0 to players.length - 2 stands
                // for seat bidIndex + 1.
                switch (key) {
                    case -7:
                        setPhase((byte) 2);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // pickedIndex 0 also applies skill 0 to the chosen seat and routes phase 8
                        // into the card flip of phase 9. Rage is spent on every confirm.
                        switch (game.pickedIndex) {
                            case 0:
                                players[0].applySkill(1, -1);
                                players[0].applySkill(0, bidIndex + 1);
                                this.trumpRevealed = true;
                                break;
                            default:
                                players[0].applySkill(1, -1);
                                break;
                        }
                        players[0].rage = 0;
                        setPhase((byte) 8);
                        return;
                    case -2:
                    case 56:
                        bidIndex = (byte) Math.min(bidIndex + 1, players.length - 2);
                        return;
                    case -1:
                    case 50:
                        bidIndex = (byte) Math.max(bidIndex - 1, 0);
                        return;
                    default:
                        return;
                }
            case 5:
                switch (key) {
                    // Phase 5 returns to play on key -7 or any confirm key.
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                        setPhase((byte) 2);
                        return;
                    default:
                        return;
                }
            case 6:
                if (!panelOpen) {
                    displayScore1 = game.coins;
                    displayScore2 = game.maxCount;
                    panelOpen = true;
                    this.slideTicks = 0;
                    this.slideX = 0;
                    this.slideY = 240;
                    this.scoreShown = false;
                    return;
                }
                switch (key) {
                    case -7:
                        setPhase((byte) 2);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Applies a bid that onKey queued, taking the value from the selected button rather than its
     * position. With maxBid 1, the second button (index 1) bids 2.
     */
    public final void confirmBid() {
        switch (phase) {
            case 1:
                if (bidPressed) {
                    bid(0, this.bidOptions[bidIndex][2]);
                    this.idleTicks = 0;
                    bidPressed = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws one frame for the current phase and advances every frame-counted animation: the
     * multiplier flash, the seat label, the startEffect sequence, seat animations and the phase
     * scenes. Phases 0, 5, 8 and 9 end themselves here by calling onKey or setPhase.
     */
    public final void renderFrame() {
        if (flashing) {
            if (flashCounter > 5 && flashCounter < 9) {
                byte[] offsetsX = {0, -5, -4};
                byte[] offsetsY = {0, -4, -5};
            }
            // After nine frames the displayed multiplier catches up with the real one.
            if (++flashCounter == 9) {
                flashing = false;
                flashCounter = 0;
                scoreMultiplier = multiplier;
            }
        }
        if (animating) {
            // The label stays hidden while phase 5 is current or pending, and its ten-frame timer
            // pauses meanwhile.
            if (phase != 5 && nextPhase != 5 && labelTimer > 0) {
                labelTimer--;
                Sprites.fillRect((byte) 0, labelX, labelY, labelWidth, labelHeight, true, 20, 9201529, 600);
                Sprites.fillRect((byte) 0, labelX, labelY, labelWidth, labelHeight, false, 20, 16777215, 600);
                int offsetX = 0;
                int offsetY = 0;
                switch (labelAlign) {
                    case 1:
                        offsetX = -4;
                        offsetY = 5;
                        break;
                    case 2:
                        offsetX = (labelWidth / 2) - 4;
                        offsetY = -4;
                        break;
                    case 3:
                        offsetX = labelWidth;
                        offsetY = 5;
                        break;
                    default:
                        break;
                }
                // labelAlign indexes the three-entry icon table, so it must be 1 to 3 here.
                Sprites.drawRegion(10, labelX + offsetX, labelY + offsetY, labelIcons[labelAlign - 1], 20, (byte) 0, 600);
                int start = 0;
                int line = 0;
                int end;
                // the label wraps every five characters
                do {
                    end = Math.min(start + 5, labelLength);
                    labelLine = labelText.substring(start, end);
                    Sprites.drawString((byte) 4, labelLine, labelX + 2, labelY + (line * labelLineHeight) + 2, 20, 16777215, 600);
                    start = end;
                    line++;
                } while (end < labelLength);
            }
        }
        // The effect lasts frames.length frames; apart from that count, drawing here happens only
        // for types 5 and 6.
        if (this.effectActive) {
            byte[] frames = null;
            switch (this.animType) {
                case 0: {
                    frames = new byte[]{0, 1, 2, 3};
                    byte[] offsetsX = {0, 0, -23, -40};
                    byte[] offsetsY = {0, 0, 22, 52};
                    break;
                }
                case 1:
                    frames = new byte[]{0, 1, 2, 3};
                    break;
                case 2: {
                    frames = new byte[]{0, 1, 2};
                    byte[] offsetsX = {0, -4, 3};
                    byte[] offsetsY = {0, 13, 4};
                    break;
                }
                case 3: {
                    frames = new byte[]{0, 1, 0, 1, 0};
                    byte[] offsetsX = {0, 0, 16, 48, 96};
                    byte[] offsetsY = {0, 0, 0, 0, 0};
                    break;
                }
                case 4: {
                    frames = new byte[]{0, 1, 2, 3};
                    byte[] offsetsX = {0, -24, -44, -16};
                    byte[] offsetsY = {0, 3, 36, 40};
                    break;
                }
                case 5:
                    frames = new byte[]{0, 0, 0, 0, 0, 1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4};
                    if (this.fourOfKind) {
                        int[][] blastRects = {{0, 0, 24, 25}, {0, 0, 34, 35}, {34, 0, 60, 56}, {94, 0, 63, 59}, {157, 0, 68, 52}};
                        // The blast falls 20 pixels a frame and is drawn while at most 160, at 20,
                        // 40 and so on up to 160, over eight frames; the bursts begin on the
                        // ninth.
                        if ((this.effectY += 20) <= 160) {
                            Sprites.drawRegion(75, 120, this.effectY, blastRects[0], 3, (byte) 0, 900);
                            this.stage1 = 1;
                            this.stage2 = 1;
                            this.stage3 = 1;
                            break;
                        }
                        // Three bursts are staggered: the second starts when the first reaches
                        // index 3, and the third when the second does. Traced from the ninth
                        // frame, the third ends on the thirteenth, within this effect's 18 frames.
                        if (++this.stage1 < blastRects.length - 1) {
                            Sprites.drawRegion(0, 120, 151, blastRects[this.stage1], 3, (byte) 0, 900);
                        }
                        if (this.stage1 >= blastRects.length - 2 && ++this.stage2 < blastRects.length - 1) {
                            Sprites.drawRegion(0, 100, 179, blastRects[this.stage2], 3, (byte) 0, 900);
                        }
                        if (this.stage2 >= blastRects.length - 2) {
                            if (++this.stage3 < blastRects.length - 1) {
                                Sprites.drawRegion(0, 140, 179, blastRects[this.stage3], 3, (byte) 0, 900);
                                break;
                            }
                            // When the last burst ends, every seat but the one leading the trick
                            // is put into state 4 and showingTip is raised.
                            for (int i = 0; i < players.length; i++) {
                                if (i != this.leaderIndex) {
                                    this.showingTip = true;
                                    players[i].setState(4);
                                }
                            }
                            this.effectY = 0;
                            this.stage1 = 1;
                            this.stage2 = 1;
                            this.stage3 = 1;
                            Sprites.releaseImage(75);
                            Sprites.releaseImage(0);
                            this.fourOfKind = false;
                        }
                    }
                    break;
                case 6:
                    frames = new byte[]{0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0};
                    drawBanner(this.bannerX, this.bannerY);
                    drawBanner(this.bannerX + 93, this.bannerY + 12);
                    drawBanner(this.bannerX - 12, this.bannerY + 93);
                    this.bannerX -= 35;
                    this.bannerY -= 35;
                    break;
                default:
                    break;
            }
            if (++this.effectFrame >= frames.length) {
                this.effectFrame = 0;
                this.effectActive = false;
            }
        }
        // With three seats every seat animates; with four, seat 0 is skipped.
        if (PlayerSeat.level - 3 == 0) {
            for (int i = 0; i < players.length; i++) {
                players[i].updateAnim();
            }
        } else {
            for (int i = 1; i < players.length; i++) {
                players[i].updateAnim();
            }
        }
        if (++this.frameIndex > 2) {
            this.frameIndex = 0;
        }
        switch (phase) {
            case 0: {
                drawBackground();
                drawPlayers(true);
                drawHands(true);
                // 51 and 100 are hand size times seat count (17 x 3, 25 x 4), so one card is
                // revealed per frame, round-robin, until every dealt card shows.
                int dealTotal = playerCount == 3 ? 51 : 100;
                // phase counts the cards revealed to a seat during the deal; phase 7 already
                // placed the real cards and cardCount.
                players[this.dealTimer % playerCount].phase++;
                players[this.dealTimer % playerCount].layoutHand(players[this.dealTimer % playerCount].phase);
                if (++this.dealTimer >= dealTotal) {
                    onKey(0);
                }
                return;
            }
            case 1:
                drawBackground();
                drawPlayers(false);
                if (nextPhase != 0) {
                    drawHands(false);
                }
                // Buttons appear only on seat 0's turn while bidding is open and no phase change
                // is pending.
                if (this.currentSeat == 0 && nextPhase == 1 && maxBid != 3 && playedCount != playerCount) {
                    for (int i = 0; i < this.bidOptions.length; i++) {
                        short x = this.bidOptions[i][0];
                        short y = this.bidOptions[i][1];
                        short value = this.bidOptions[i][2];
                        byte[][] arrowRects = {{0, 0, 29, 20}, {29, 0, 29, 20}, {0, 20, 29, 20}, {29, 20, 29, 20}};
                        short selected = this.bidOptions[bidIndex][2];
                        // The selected button uses the pressed image row (offset 22) while a
                        // confirm is pending.
                        Sprites.drawRegion(1, x, y, 0, 22 * (bidPressed && selected == value ? 1 : 0), 31, 22, 20, (byte) 0, 40);
                        drawChip(x + 5, y + 4, value, 40);
                        if (selected == value) {
                            Sprites.drawRegion(15, x, y, arrowRects[this.arrowFrame], 20, (byte) 0, 40);
                            if (++this.arrowFrame >= arrowRects.length) {
                                this.arrowFrame = 0;
                            }
                        }
                    }
                    return;
                }
                return;
            case 2:
                drawBackground();
                drawPlayers(false);
                drawHands(false);
                drawTricks();
                return;
            case 3:
                drawBackground();
                drawPlayers(false);
                drawHands(false);
                drawTricks();
                drawScorePanel();
                return;
            case 4:
                drawBackground();
                drawPlayers(false);
                drawHands(false);
                drawTricks();
                for (int i = 0; i < players.length - 1; i++) {
                    Sprites.drawImage(56, 80 - (bidIndex == i ? 10 : 0), 135 + (i * 25), 20, (byte) 0, 100);
                    Sprites.drawString((byte) 4, PlayerSeat.labels[players[i + 1].rawType], (80 - (bidIndex == i ? 10 : 0)) + 40, 135 + (i * 25) + 4, 17, 16777215, 100);
                }
                return;
            case 5:
                drawBackground();
                drawPlayers(false);
                drawHands(false);
                drawTricks();
                // Phase 5 draws the table once, then queues the return to play.
                setPhase((byte) 2);
                return;
            case 6:
                drawBackground();
                drawPlayers(false);
                drawHands(false);
                drawTricks();
                drawScorePanel();
                return;
            case 7:
                drawBackground();
                return;
            case 8: {
                byte pattern = PlayerSeat.pendingPattern;
                byte titlePattern = PlayerSeat.pendingPattern;
                CardGameCanvas.clearScreen(0);
                int[][] burstRects = {{23, 22, 16, 16}, {62, 5, 56, 52}, {122, 2, 56, 56}, {180, 0, 60, 60}};
                byte[] effectImages = {18, 98, 96, 97, 18, 18};
                // Image 18 in this table marks a pattern without a spin effect around the seats.
                if (effectImages[pattern] != 18) {
                    for (int i = 0; i < players.length; i++) {
                        int x = players[i].posX + 9;
                        int y = players[i].posY - 46;
                        int width = Sprites.getImage(effectImages[pattern]).getWidth();
                        int height = Sprites.getImage(effectImages[pattern]).getHeight();
                        // clip has one entry, so every part's first value must be 0, as it is in
                        // the three frames below.
                        int[][] clip = {{0, 0, width, height}};
                        byte[] parts = null;
                        switch (this.spinFrame) {
                            case 0:
                                parts = new byte[]{0, 44, -11, 0, 0, 0, 0, -10, 44, 0, 0, 21, 0, 23, 0, 0, 21, -23, 23, 0};
                                break;
                            case 1:
                                parts = new byte[]{0, 24, -24, 8, 0, 0, 32, -4, 0, 0, 0, 0, -17, 32, 0, 0, 9, 0, 23, 0};
                                break;
                            case 2:
                                parts = new byte[]{0, 7, -22, 24, 0, 0, 0, -3, 31, 0, 0, 22, 0, 9, 0, 0, 31, -17, 0, 0};
                                break;
                            default:
                                break;
                        }
                        // each part: clip index, dx, dy, unused, transform
                        for (int k = 0; k < parts.length; k += 5) {
                            Sprites.drawRegion(effectImages[pattern], x + parts[k + 1], y + parts[k + 2], clip[parts[k]][0], clip[parts[k]][1], clip[parts[k]][2], clip[parts[k]][3], 36, parts[k + 4], 1000);
                        }
                    }
                }
                if (++this.spinFrame > 2) {
                    this.spinFrame = 0;
                }
                // Same staggered three-burst scheme as effect type 5, using stepA, stepB and
                // stepC. When the third has passed its last frame, the title sequence begins.
                if (++this.stepA < burstRects.length) {
                    Sprites.drawRegion(64, 120, 151, burstRects[this.stepA], 3, (byte) 0, 900);
                }
                if (this.stepA >= burstRects.length - 1 && ++this.stepB < burstRects.length) {
                    Sprites.drawRegion(64, 100, 179, burstRects[this.stepB], 3, (byte) 0, 900);
                }
                if (this.stepB >= burstRects.length - 1) {
                    if (++this.stepC < burstRects.length) {
                        Sprites.drawRegion(64, 140, 179, burstRects[this.stepC], 3, (byte) 0, 900);
                    } else {
                        this.wipeDone = true;
                    }
                }
                if (this.wipeDone) {
                    // Tiles image 63 across the width plus three spare tiles, so the strip stays
                    // covered while it scrolls left half a tile per frame and wraps after one
                    // tile.
                    for (int i = 0; i < 240 / Sprites.getImage(63).getWidth() + 3; i++) {
                        Sprites.drawImage(63, this.scrollX + (i * Sprites.getImage(63).getWidth()), 140, 17, (byte) 0, 700);
                    }
                    this.scrollX -= Sprites.getImage(63).getWidth() / 2;
                    if (this.scrollX <= 0 - Sprites.getImage(63).getWidth()) {
                        this.scrollX = 0;
                    }
                    Sprites.drawImage(this.imageIdsA[pattern], this.wipeX, 140, 24, (byte) 0, 800);
                    Sprites.drawImage(this.imageIdsB[titlePattern], this.wipeX2, 160 + Sprites.getImage(this.imageIdsB[titlePattern]).getHeight() / 2 / 2 - 20, 20, (byte) 0, 800);
                    // The first title slides right 20 pixels a frame until its x passes its width
                    // minus 10. The second slides left 15 a frame until it is fully on screen,
                    // then ten more frames pass before the images are released.
                    if (this.wipeX <= Sprites.getImage(this.imageIdsA[pattern]).getWidth() - 10) {
                        this.wipeX += 20;
                    }
                    if (this.wipeX2 >= 240 - Sprites.getImage(this.imageIdsB[titlePattern]).getWidth()) {
                        this.wipeX2 -= 15;
                    } else if (++this.wipeTimer >= 10) {
                        this.stepA = 0;
                        this.stepB = 0;
                        this.stepC = 0;
                        this.wipeTimer = 0;
                        this.wipeX = 0;
                        this.wipeDone = false;
                        this.wipeX2 = 240;
                        Sprites.releaseImage(this.imageIdsA[pattern]);
                        Sprites.releaseImage(this.imageIdsB[titlePattern]);
                        Sprites.releaseImage(63);
                        // Effect state is cleared before leaving, so the next phase 8 starts from
                        // its first frame.
                        if (this.trumpRevealed) {
                            setPhase((byte) 9);
                        } else {
                            setPhase((byte) 2);
                        }
                    }
                }
                return;
            }
            case 9: {
                int firstCard = PlayerSeat.lastPickedCard;
                int secondCard = PlayerSeat.lastSingleCard;
                CardGameCanvas.clearScreen(0);
                // Twenty frames: the first card for frames 0 to 9, the seven-step flip for 10 to
                // 16, and the second card for 17 to 19.
                if (this.dealTick < 10) {
                    drawCard(120, 240, firstCard, 300, 3);
                }
                if (this.dealTick >= 10 && this.dealTick < 17) {
                    byte[] flipOrder = {0, 1, 2, 3, 2, 1, 0};
                    Sprites.drawRegion(86, 120, 240, this.dealRects[flipOrder[this.dealFrame]], 3, (byte) 0, 299);
                    this.dealFrame++;
                }
                if (this.dealTick >= 17) {
                    drawCard(120, 240, secondCard, 300, 3);
                }
                Sprites.drawRegion(7, 120, 240, this.frameRects[this.flipFrame], 3, (byte) 0, 299);
                // flipFrame alternates 0 and 1 over the first two highlight frames.
                if (++this.flipFrame >= 2) {
                    this.flipFrame = 0;
                }
                if (++this.dealTick >= 20) {
                    this.dealTick = 0;
                    this.flipFrame = 0;
                    this.dealFrame = 0;
                    this.trumpRevealed = false;
                    setPhase((byte) 2);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * coinsLevel picks one of three backgrounds, so it must be 0 to 2.
     */
    private void drawBackground() {
        Sprites.drawImage(new short[]{65, 60, 67}[CardGameCanvas.coinsLevel], 120, 160, 3, (byte) 0, 1);
        Sprites.drawRegion(82, 0, 0, 0, 0, 25, 21, 20, (byte) 0, 200);
        Sprites.drawRegion(82, 240, 0, 0, 0, 25, 21, 24, (byte) 1, 200);
        Sprites.drawRegion(82, 0, 320, 0, 23, 25, 21, 36, (byte) 0, 200);
        Sprites.drawRegion(82, 240, 320, 0, 23, 25, 21, 40, (byte) 1, 200);
        // 19 border tiles of 13 pixels cover the 240-pixel width, and 25 cover the 320-pixel
        // height.
        for (int i = 0; i < 19; i++) {
            Sprites.drawRegion(82, 0 + (i * 13), 0, 25, 14, 13, 8, 20, (byte) 0, 199);
            Sprites.drawRegion(82, 0 + (i * 13), 320, 25, 14, 13, 8, 36, (byte) 2, 199);
        }
        for (int i = 0; i < 25; i++) {
            Sprites.drawRegion(82, 0, 0 + (i * 13), 26, 0, 8, 13, 20, (byte) 0, 199);
            Sprites.drawRegion(82, 240, 0 + (i * 13), 26, 0, 8, 13, 24, (byte) 1, 199);
        }
        for (int i = 0; i < 240 / Sprites.getImage(83).getWidth() + 1; i++) {
            for (int j = 0; j < 320 / Sprites.getImage(83).getHeight() + 1; j++) {
                Sprites.drawImage(83, 0 + (i * Sprites.getImage(83).getWidth()), 0 + (j * Sprites.getImage(83).getHeight()), 20, (byte) 0, 0);
            }
        }
        if (playerCount == 3) {
            Sprites.drawImage(16, 19, 40, 36, (byte) 0, 100);
        } else {
            Sprites.drawImage(17, 19, 40, 36, (byte) 0, 100);
        }
        // The header shows the highest bid and the displayed multiplier.
        drawNumber((short) 33, maxBid, 55, 18, 0, 102, 20);
        drawNumber((short) 33, scoreMultiplier, 126, 18, 0, 102, 20);
        // Three-seat games show the bottom cards, deck[51] to deck[53], face down until the
        // bidding winner takes them.
        if (playerCount == 3) {
            for (int i = 0; i < 3; i++) {
                if (this.revealed) {
                    drawCard(161 + (i * 21), 10, deck[i + 51], 100, 20);
                } else {
                    Sprites.drawRegion(5, 161 + (i * 21), 10, 40, 0, 20, 29, 20, (byte) 0, 100);
                }
            }
        }
    }

    /**
     * Ranks 0 to 12 come from code / 4 and the jokers get 13 and 14, so every rank fits the
     * 15-entry count arrays; code 45 gives rank 11.
     */
    public static byte cardRank(int card) {
        switch (card) {
            case 52:
                return (byte) 13;
            case 53:
                return (byte) 14;
            default:
                return (byte) (card / 4);
        }
    }

    /**
     * Draws every hand that may be seen; dealing selects the revealed count instead of the full
     * hand.
     */
    private void drawHands(boolean dealing) {
        for (int i = 0; i < players.length; i++) {
            byte count = dealing ? players[i].phase : players[i].cardCount;
            byte shown = count;
            if (i != 0) {
                if (PlayerSeat.level - 3 == 0) {
                    // Caps other seats' drawn cards: seat 2 up to 25, the rest up to 10 with three
                    // seats or 17 with four.
                    shown = (byte) Math.min(i == 2 ? 25 : 10, count);
                } else {
                    shown = (byte) Math.min(i == 2 ? 25 : 17, count);
                }
            }
            for (int j = 0; j < shown; j++) {
                // Seats other than 0 are drawn only when not hidden; item 5 clears hidden.
                if (i == 0 || !players[i].hidden) {
                    int x;
                    int y;
                    int layer;
                    if (playerCount == 3) {
                        // Seat 0's hand wraps from portraitX/Y to a second row at rowX/Y after 10
                        // cards with three seats, or 17 with four. Raised cards sit 5 pixels
                        // higher per unit of column 1.
                        if (i == 0 && j >= 10) {
                            x = players[i].rowX + (players[i].stepX * (j - 10));
                            y = (players[i].rowY + (players[i].stepY * (j - 10))) - (players[i].cards[j][1] * 5);
                            layer = 9 + (i == 0 ? 5 : 0);
                        } else {
                            x = players[i].portraitX + (players[i].stepX * j);
                            y = (players[i].portraitY + (players[i].stepY * j)) - (players[i].cards[j][1] * 5);
                            layer = 10 + (i == 0 ? 5 : 0);
                        }
                    } else if (i == 0 && j >= 17) {
                        x = players[i].rowX + (players[i].stepX * (j - 17));
                        y = (players[i].rowY + (players[i].stepY * (j - 17))) - (players[i].cards[j][1] * 5);
                        layer = 9 + (i == 0 ? 5 : 0);
                    } else {
                        x = players[i].portraitX + (players[i].stepX * j);
                        y = (players[i].portraitY + (players[i].stepY * j)) - (players[i].cards[j][1] * 5);
                        layer = 10 + (i == 0 ? 5 : 0);
                    }
                    drawCard(x, y, players[i].cards[j][0], layer, 36);
                    if (i == 0 && j == players[i].cursor) {
                        // the cursor arrow bobs one pixel every two frames
                        Sprites.drawImage(55, x - 1, y - 29 - (GameMIDlet.frameCount % 4 / 2 == 0 ? 1 : 2), 36, (byte) 0, layer);
                    }
                }
            }
        }
    }

    /**
     * For each seat that acted this trick, draws a single marker when it played no cards, or else
     * its played cards in a row that wraps after 17.
     */
    private void drawTricks() {
        byte[] seatColors = {46, 42, 40, 44};
        for (int i = 0; i < players.length; i++) {
            if (players[i].changed) {
                if (players[i].removedCount == 0) {
                    Sprites.drawImage(88, players[i].posX + 32, players[i].posY - 50, 3, (byte) 0, 100);
                } else {
                    for (int j = 0; j < players[i].removedCount; j++) {
                        int x;
                        int y;
                        int layer;
                        if (j >= 17) {
                            x = players[i].ringX + (players[i].handStep * (j - 17));
                            y = players[i].ringY + (0 * (j - 17));
                            layer = 51;
                        } else {
                            x = players[i].handX + (players[i].handStep * j);
                            y = players[i].handY + (j * 0);
                            layer = 50;
                        }
                        drawCard(x, y, players[i].removedCards[j], layer, 36);
                        Sprites.drawRegion(7, x - 7, y + 2, this.frameRects[this.frameIndex], 36, (byte) 0, 49);
                    }
                }
            }
        }
    }

    /**
     * Jokers come from the card-back image, code 53 at x 0 and 52 at x 20. Other cards use column
     * rank and row suit, so code 45 is cut from x 220, y 29.
     */
    private static void drawCard(int x, int y, int card, int layer, int anchor) {
        switch (card) {
            case 52:
            case 53:
                Sprites.drawRegion(5, x, y, (53 - card) * 20, 0, 20, 29, anchor, (byte) 0, layer);
                break;
            default:
                Sprites.drawRegion(3, x, y, (card / 4) * 20, (card % 4) * 29, 20, 29, anchor, (byte) 0, layer);
                break;
        }
    }

    /**
     * Lowers every card in the hand by clearing its raised flag.
     */
    public static void clearHand(PlayerSeat playerSeat) {
        for (int i = 0; i < playerSeat.cardCount; i++) {
            playerSeat.cards[i][1] = 0;
        }
    }

    /**
     * Orders a hand, then lowers all its cards. By value, it is an insertion sort on codes,
     * descending; rank is code / 4 and jokers hold the top codes, so this puts the highest rank
     * first. Otherwise cards are grouped by rank, with larger groups first and the higher rank
     * first among equal groups. Example: ranks 5, 5, 5, 9, 9, 12 come out as the three 5s, the two
     * 9s, then the 12.
     */
    public final void sortHand(PlayerSeat playerSeat) {
        if (this.sortByValue) {
            for (int i = 1; i < playerSeat.cardCount; i++) {
                // Only column 0 is moved; the column 1 flags are cleared afterwards anyway.
                if (playerSeat.cards[i][0] > playerSeat.cards[i - 1][0]) {
                    byte card = playerSeat.cards[i][0];
                    int j = i - 1;
                    do {
                        playerSeat.cards[j + 1][0] = playerSeat.cards[j][0];
                        j--;
                    } while (j >= 0 && card > playerSeat.cards[j][0]);
                    playerSeat.cards[j + 1][0] = card;
                }
            }
        } else {
            // groups[r] becomes {rank, count}. Ranks absent from the hand keep count 0 and sort to
            // the end, where the emit loop skips them.
            byte[][] groups = new byte[15][2];
            for (int i = 0; i < playerSeat.cardCount; i++) {
                byte rank = cardRank(playerSeat.cards[i][0]);
                groups[rank][0] = rank;
                groups[rank][1]++;
            }
            for (int i = 1; i < groups.length; i++) {
                if (groups[i][1] > groups[i - 1][1] || (groups[i][1] == groups[i - 1][1] && groups[i][0] > groups[i - 1][0])) {
                    byte[] group = groups[i];
                    int j = i - 1;
                    do {
                        groups[j + 1] = groups[j];
                        j--;
                        if (j < 0) {
                            break;
                        }
                    } while (group[1] > groups[j][1] || (group[1] == groups[j][1] && group[0] > groups[j][0]));
                    groups[j + 1] = group;
                }
            }
            byte[][] sorted = new byte[33][2];
            byte next = 0;
            for (int i = 0; i < groups.length; i++) {
                if (groups[i][1] > 0) {
                    for (int j = 0; j < playerSeat.cardCount; j++) {
                        if (cardRank(playerSeat.cards[j][0]) == groups[i][0]) {
                            sorted[next][0] = playerSeat.cards[j][0];
                            next++;
                        }
                    }
                }
            }
            // The hand array is replaced by a fresh 33-slot array, so any reference to the old
            // array no longer reflects the hand.
            playerSeat.cards = sorted;
        }
        clearHand(playerSeat);
    }

    /**
     * Same grouping as sortHand on a plain list of count codes. The result has 33 slots, with the
     * first count filled and the rest 0.
     */
    public static byte[] groupCards(byte[] cards, int count) {
        byte[][] groups = new byte[15][2];
        for (int i = 0; i < count; i++) {
            byte rank = cardRank(cards[i]);
            groups[rank][0] = rank;
            groups[rank][1]++;
        }
        for (int i = 1; i < groups.length; i++) {
            if (groups[i][1] > groups[i - 1][1] || (groups[i][1] == groups[i - 1][1] && groups[i][0] > groups[i - 1][0])) {
                byte[] group = groups[i];
                int j = i - 1;
                do {
                    groups[j + 1] = groups[j];
                    j--;
                    if (j < 0) {
                        break;
                    }
                } while (group[1] > groups[j][1] || (group[1] == groups[j][1] && group[0] > groups[j][0]));
                groups[j + 1] = group;
            }
        }
        byte[] sorted = new byte[33];
        byte next = 0;
        for (int i = 0; i < groups.length; i++) {
            if (groups[i][1] > 0) {
                for (int j = 0; j < count; j++) {
                    if (cardRank(cards[j]) == groups[i][0]) {
                        sorted[next] = cards[j];
                        next++;
                    }
                }
            }
        }
        return sorted;
    }

    /**
     * Classifies a hand given as card counts per rank. The first byte of the
     * result is the hand type (0 when the cards do not form a valid hand).
     */
    public final byte[] classifyHand(byte[] counts) {
        // Result codes: 0 invalid, 1 every joker, 2 one rank with four or more cards, 3 single, 4
        // pair, 5 run of pairs, 6 triple, 7 triple with a pair, 8 run of triples, 9 triples with
        // pairs, 10 triple with a single, 11 triples with singles, 12 straight, 13 four with two
        // singles, 14 four with two pairs. The second byte is the top rank, the third the run
        // length or card count. Codes 10 to 14 exist only for three seats.
        byte total = 0;
        for (int i = 0; i < counts.length; i++) {
            total += counts[i];
        }
        if (total == 0) {
            return new byte[]{0};
        }
        if (total == 1) {
            int rank = 0;
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 1) {
                    rank = i;
                    break;
                }
            }
            // The rank of the lone card: counts holding a 1 at index 7 give {3, 7}.
            return new byte[]{3, (byte) rank};
        }
        if (total == 2) {
            byte[] rocket;
            // Three seats hold one of each joker, so both together are two cards; four seats need
            // all four jokers, checked at total 4 below.
            if (playerCount == 3 && (rocket = checkDoubleTrump(counts))[0] == 1) {
                return rocket;
            }
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 2) {
                    return new byte[]{4, (byte) i};
                }
            }
            return new byte[]{0, 0};
        }
        if (total == 3) {
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 3) {
                    return new byte[]{6, (byte) i};
                }
            }
            return new byte[]{0, 0};
        }
        byte[] rocket;
        if (total == 4 && playerCount == 4 && (rocket = checkDoubleTrump(counts))[0] == 1) {
            return rocket;
        }
        // One rank must hold every card of the play: six cards of rank 6 give {2, 6, 6}. It also
        // sets fourOfKind for the blast effect.
        if (total >= 4) {
            byte[] bomb = new byte[]{0, 0, 0};
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] >= 4) {
                    bomb = new byte[]{2, (byte) i, counts[i]};
                    break;
                }
            }
            if (bomb[0] == 2 && bomb[2] == total) {
                this.fourOfKind = true;
                return bomb;
            }
        }
        if (total == 5) {
            // Only ordinary ranks 0 to 12 are searched for the triple.
            byte triple = -1;
            byte pair = -1;
            for (int i = 0; i < 13; i++) {
                if (counts[i] == 3) {
                    triple = (byte) i;
                }
            }
            byte[] fullHouse;
            if (triple < 0) {
                fullHouse = new byte[]{0, 0};
            } else {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] == 2) {
                        pair = (byte) i;
                    }
                }
                fullHouse = pair < 0 ? new byte[]{0, 0} : new byte[]{7, triple};
            }
            if (fullHouse[0] == 7) {
                return fullHouse;
            }
        }
        if (total >= 6 && total % 2 == 0) {
            byte top = 0;
            byte run = 0;
            // Runs scan ranks 0 to 11, so rank 12 and the jokers never join a run. A run of three
            // or more pairs ends at the first gap, while shorter runs restart. Pairs at ranks 3, 4
            // and 5 with total 6 give {5, 5, 3}.
            for (int i = 0; i < 12; i++) {
                if (counts[i] == 2) {
                    top = (byte) i;
                    run++;
                } else if (run >= 3) {
                    break;
                } else if (run > 0) {
                    run = 0;
                }
            }
            byte[] pairRun = run >= 3 ? new byte[]{5, top, run} : new byte[]{0, top, run};
            // run << 1 == total rejects any card outside the run of pairs.
            if (pairRun[0] == 5 && pairRun[2] << 1 == total) {
                return pairRun;
            }
        }
        if (total >= 6 && total % 3 == 0) {
            byte top = 0;
            byte run = 0;
            // Triples need a run of at least two: triples at 7 and 8 with total 6 give {8, 8, 2}.
            for (int i = 0; i < 12; i++) {
                if (counts[i] == 3) {
                    top = (byte) i;
                    run++;
                } else if (run >= 2) {
                    break;
                } else if (run > 0) {
                    run = 0;
                }
            }
            byte[] tripleRun = run >= 2 ? new byte[]{8, top, run} : new byte[]{0, top, run};
            if (tripleRun[0] == 8 && tripleRun[2] * 3 == total) {
                return tripleRun;
            }
        }
        if (total >= 10 && total % 5 == 0) {
            byte top = 0;
            byte run = 0;
            byte pairs = 0;
            // Counts the first stretch of adjacent triples and stops at the first gap after it;
            // the pairs may lie anywhere. Triples at 6 and 7 plus pairs at 2 and 9, total 10, give
            // {9, 7, 2}.
            for (int i = 0; i < 12; i++) {
                if (counts[i] == 3) {
                    top = (byte) i;
                    run++;
                } else if (run > 1 || run > 0) {
                    break;
                }
            }
            byte[] plane;
            if (run != 0 && run != 1) {
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] == 2) {
                        pairs++;
                    }
                }
                plane = pairs != run ? new byte[]{0, 0, 0} : new byte[]{9, top, run};
            } else {
                plane = new byte[]{0, 0, 0};
            }
            if (plane[0] == 9 && plane[2] * 5 == total) {
                return plane;
            }
        }
        if (playerCount == 3) {
            // With four cards, a triple plus any single is accepted.
            if (total == 4) {
                byte triple = -1;
                byte single = -1;
                for (int i = 0; i < 13; i++) {
                    if (counts[i] == 3) {
                        triple = (byte) i;
                    }
                }
                byte[] tripleWithOne;
                if (triple < 0) {
                    tripleWithOne = new byte[]{0, 0};
                } else {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] == 1) {
                            single = (byte) i;
                        }
                    }
                    tripleWithOne = single < 0 ? new byte[]{0, 0} : new byte[]{10, triple};
                }
                if (tripleWithOne[0] == 10) {
                    return tripleWithOne;
                }
            }
            // Same adjacent-triple scan, matched by as many singles as triples; run << 2 == total
            // requires four cards per triple.
            if (total >= 8 && total % 4 == 0) {
                byte top = 0;
                byte run = 0;
                byte singles = 0;
                for (int i = 0; i < 12; i++) {
                    if (counts[i] == 3) {
                        top = (byte) i;
                        run++;
                    } else if (run > 1 || run > 0) {
                        break;
                    }
                }
                byte[] plane;
                if (run != 0 && run != 1) {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] == 1) {
                            singles++;
                        }
                    }
                    plane = singles != run ? new byte[]{0, 0, 0} : new byte[]{11, top, run};
                } else {
                    plane = new byte[]{0, 0, 0};
                }
                if (plane[0] == 11 && plane[2] << 2 == total) {
                    return plane;
                }
            }
            // At least five adjacent single ranks below 12 that use every card: ranks 2 to 6 give
            // {12, 6, 5}.
            if (total >= 5) {
                byte top = 0;
                byte run = 0;
                for (int i = 0; i < 12; i++) {
                    if (counts[i] == 1) {
                        top = (byte) i;
                        run++;
                    } else if (run >= 5) {
                        break;
                    } else if (run > 0) {
                        run = 0;
                    }
                }
                byte[] straight = run >= 5 ? new byte[]{12, top, run} : new byte[]{0, top, run};
                if (straight[0] == 12 && straight[2] == total) {
                    return straight;
                }
            }
            // Four of a kind with exactly two singles (six cards) or two pairs (eight cards).
            // These are reached because the check above accepts four of a kind only when it is the
            // whole play.
            if (total == 6) {
                byte quad = -1;
                byte singles = 0;
                for (int i = 0; i < 13; i++) {
                    if (counts[i] == 4) {
                        quad = (byte) i;
                    }
                }
                byte[] quadWithTwo;
                if (quad < 0) {
                    quadWithTwo = new byte[]{0, 0};
                } else {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] == 1) {
                            singles++;
                        }
                    }
                    quadWithTwo = singles != 2 ? new byte[]{0, 0} : new byte[]{13, quad};
                }
                if (quadWithTwo[0] == 13) {
                    return quadWithTwo;
                }
            }
            if (total == 8) {
                byte quad = -1;
                byte pairs = 0;
                for (int i = 0; i < 13; i++) {
                    if (counts[i] == 4) {
                        quad = (byte) i;
                    }
                }
                byte[] quadWithPairs;
                if (quad < 0) {
                    quadWithPairs = new byte[]{0, 0};
                } else {
                    for (int i = 0; i < counts.length; i++) {
                        if (counts[i] == 2) {
                            pairs++;
                        }
                    }
                    quadWithPairs = pairs != 2 ? new byte[]{0, 0} : new byte[]{14, quad};
                }
                if (quadWithPairs[0] == 14) {
                    return quadWithPairs;
                }
            }
        }
        return new byte[]{0};
    }

    /**
     * Builds the 15 rank counts that classifyHand expects from the first count codes; jokers go to
     * indexes 13 and 14.
     */
    public static byte[] countByRank(byte[] cards, byte count) {
        byte[] counts = new byte[15];
        for (int i = 0; i < count; i++) {
            switch (cards[i]) {
                case 52:
                    counts[13]++;
                    break;
                case 53:
                    counts[14]++;
                    break;
                default:
                    counts[cards[i] / 4]++;
                    break;
            }
        }
        return counts;
    }

    /**
     * Returns {1} when the counts hold every joker in play, one of each with three seats or two of
     * each with four; otherwise {0}.
     */
    private static byte[] checkDoubleTrump(byte[] counts) {
        if (playerCount == 3) {
            if (counts[13] == 1 && counts[14] == 1) {
                return new byte[]{1};
            }
        } else if (counts[13] == 2 && counts[14] == 2) {
            return new byte[]{1};
        }
        return new byte[]{0};
    }

    public final void setLeader(int seat) {
        leaderIndex = (byte) seat;
    }

    /**
     * Moves the turn to the next seat, except when bidding has closed (all have bid or someone bid
     * 3) or a seat has emptied its hand in play; the turn then stays put so tick can settle. The
     * new seat's cursor and flags are cleared.
     */
    public final void advanceTurn() {
        switch (phase) {
            case 1:
                if (playedCount != playerCount && maxBid != 3) {
                    break;
                }
                return;
            case 2:
                if (findEmptySeat() != -1) {
                    return;
                }
                break;
            default:
                break;
        }
        if (++this.currentSeat >= playerCount) {
            this.currentSeat = 0;
        }
        players[this.currentSeat].changed = false;
        players[this.currentSeat].cursor = 0;
        players[this.currentSeat].changed = false;
        players[this.currentSeat].ready = false;
    }

    /**
     * Clears the trick so the next play may lead with any hand type.
     */
    public final void resetTurn() {
        this.lastPlayed = null;
        leaderIndex = -1;
        for (int i = 0; i < players.length; i++) {
            players[i].changed = false;
            players[i].skipPending = false;
        }
    }

    /**
     * Raises multiplier for four or more of one rank, or for every joker. Three seats double for
     * either. Four seats double for six or seven of a rank, triple for eight, leave it for fewer,
     * and triple for the jokers. Example: multiplier 2 with an eight-card play becomes 6. Any
     * change starts the flash that later updates the display.
     */
    public final void applyBonus(byte[] hand) {
        short previous = multiplier;
        if (hand[0] == 2) {
            if (playerCount == 3) {
                multiplier <<= 1;
            } else {
                switch (hand[2]) {
                    case 6:
                    case 7:
                        multiplier <<= 1;
                        break;
                    case 8:
                        multiplier *= 3;
                        break;
                    default:
                        break;
                }
            }
        } else if (hand[0] == 1) {
            if (playerCount == 3) {
                multiplier <<= 1;
            } else {
                multiplier *= 3;
            }
        }
        if (previous != multiplier) {
            flashing = true;
            flashCounter = 0;
        }
    }

    /**
     * One logic step: adopt the queued phase, apply staged seat panels, run the phase's logic,
     * then let every seat draw its panel.
     */
    public final void tick() {
        // Adopting the queued phase here is what makes setPhase deferred.
        if (phase != nextPhase) {
            phase = nextPhase;
        }
        // Seats other than 0 change panels only at rest: panelHeight takes its target at baseY 3,
        // and panelX at 0 or 3.
        for (int i = 1; i < players.length; i++) {
            if (players[i].baseY == 3) {
                players[i].panelHeight = players[i].panelWidth;
            }
            if (players[i].baseY == 3 || players[i].baseY == 0) {
                players[i].panelX = players[i].panelY;
            }
        }
        switch (phase) {
            case 1:
                // Seats act only after ten idle ticks, which gives a pause between moves.
                if (this.idleTicks >= 10) {
                    boolean handled;
                    // Bidding still open: the current seat's chooseAction runs below.
                    if (playedCount != playerCount && maxBid != 3) {
                        handled = false;
                    } else if (maxBid == 0) {
                        // nobody bid: deal again
                        newRound();
                        handled = true;
                    } else {
                        maxBid = (byte) Math.max(1, maxBid);
                        byte landlord = leaderSeat;
                        // side is each seat's distance after the bidding winner, which gets 0.
                        // With three seats, the seat two after it gets 3 instead of 2.
                        for (int i = 0; i < playerCount; i++) {
                            players[(landlord + i) % playerCount].side = (byte) i;
                        }
                        if (playerCount == 3) {
                            players[(landlord + 2) % playerCount].side = 3;
                        }
                        // Bottom cards sit after the dealt hands: deck[51..53] go to slots 17 to
                        // 19 with three seats, and deck[100..107] to slots 25 to 32 with four.
                        int bottomCount = playerCount == 3 ? 3 : 8;
                        int handSize = playerCount == 3 ? 17 : 25;
                        for (int i = 0; i < bottomCount; i++) {
                            players[leaderSeat].cards[handSize + i][0] = deck[(handSize * playerCount) + i];
                            players[leaderSeat].cardCount++;
                        }
                        sortHand(players[leaderSeat]);
                        players[leaderSeat].layoutHand(players[leaderSeat].cardCount);
                        this.currentSeat = leaderSeat;
                        for (int i = 0; i < players.length; i++) {
                            players[i].changed = false;
                            setSeatTarget(i, 0, 1);
                        }
                        this.revealed = true;
                        setPhase((byte) 2);
                        handled = true;
                    }
                    if (handled) {
                        return;
                    }
                    this.idleTicks = 0;
                    players[this.currentSeat].chooseAction();
                    break;
                }
                this.idleTicks++;
                break;
            case 2: {
                // Once every seat other than 0 has baseY at 3, panel targets (1, 1) are staged for
                // them.
                boolean allSettled = true;
                for (int i = 0; i < players.length; i++) {
                    if (i != 0 && players[i].baseY != 3) {
                        allSettled = false;
                        break;
                    }
                }
                if (allSettled) {
                    for (int i = 1; i < players.length; i++) {
                        setSeatTarget(i, 1, 1);
                    }
                }
                byte emptySeat = findEmptySeat();
                // The turn is back at the seat whose play leads while nobody is out, so the trick
                // is cleared.
                if (emptySeat == -1 && this.currentSeat == this.leaderIndex) {
                    resetTurn();
                }
                if (this.idleTicks >= 10) {
                    // A seat without cards ends the game, and settlement runs from here.
                    if (emptySeat != -1) {
                        // spring: the farmers never played a card
                        boolean spring = true;
                        for (int i = 0; i < players.length; i++) {
                            if (players[i].side == 0) {
                                if (players[i].cardCount != 0) {
                                    spring = false;
                                    break;
                                }
                            } else if (players[i].turnCount > 0) {
                                spring = false;
                                break;
                            }
                        }
                        if (spring) {
                            // Doubles the multiplier and copies it straight to the display,
                            // without the flash.
                            scoreMultiplier = multiplier <<= 1;
                        }
                        byte landlord = PlayerSeat.findOwnSeat();
                        boolean antiSpring = false;
                        // A second doubling applies when the seat from findOwnSeat has made
                        // exactly one play, still holds cards, and some other seat is out.
                        if (players[landlord].cardCount > 0 && players[landlord].turnCount == 1) {
                            for (int i = 1; i < playerCount; i++) {
                                if (players[(landlord + i) % playerCount].cardCount == 0) {
                                    antiSpring = true;
                                    break;
                                }
                            }
                        }
                        if (antiSpring) {
                            scoreMultiplier = multiplier <<= 1;
                        }
                        byte winner = emptySeat;
                        byte owner = PlayerSeat.findOwnSeat();
                        // Coins and maxCount follow seat 0. It wins when it is the findOwnSeat
                        // seat and went out first, or when another seat is that seat and a
                        // different seat went out first.
                        if (winner == 0 && owner == 0) {
                            game.coins += 10;
                            game.maxCount += 10;
                            this.lastWon = true;
                        } else if (winner != owner && owner != 0) {
                            game.coins += 10;
                            game.maxCount += 10;
                            this.lastWon = true;
                        } else {
                            game.coins -= 10;
                            game.maxCount += 5;
                            this.lastWon = false;
                        }
                        // maxCount rolls into bonus coins: 95 + 10 = 105 gives one more bonus
                        // coin, leaves 5, and starts the banner.
                        if (game.maxCount >= 100) {
                            game.bonusCoins++;
                            game.maxCount -= 100;
                            this.scoreShown = true;
                        }
                        // Settlement is zero-sum: the findOwnSeat seat gains or loses multiplier *
                        // maxBid against each other seat. With multiplier 2, bid 3 and three
                        // seats, it gets +12 and the others -6 each.
                        if (winner == owner) {
                            players[owner].scoreChange = multiplier * maxBid * (playerCount - 1);
                            players[owner].score += players[owner].scoreChange;
                            for (int i = 1; i < playerCount; i++) {
                                players[(owner + i) % playerCount].scoreChange = -multiplier * maxBid;
                                players[(owner + i) % playerCount].score += players[(owner + i) % playerCount].scoreChange;
                            }
                        } else {
                            players[owner].scoreChange = -multiplier * maxBid * (playerCount - 1);
                            players[owner].score += players[owner].scoreChange;
                            for (int i = 1; i < playerCount; i++) {
                                players[(owner + i) % playerCount].scoreChange = multiplier * maxBid;
                                players[(owner + i) % playerCount].score += players[(owner + i) % playerCount].scoreChange;
                            }
                        }
                        // humanFirst games update seat 0's statistics row. Other games store every
                        // seat's score in the row of seat 0's rawType, from column 8 on.
                        if (CardGameCanvas.humanFirst) {
                            if (playerCount == 3) {
                                winStats[players[0].rawType][1] = (short) players[0].score;
                                if (players[0].side == 0) {
                                    if (players[0].scoreChange > 0) {
                                        winStats[players[0].rawType][2]++;
                                    } else {
                                        winStats[players[0].rawType][3]++;
                                    }
                                } else if (players[0].scoreChange > 0) {
                                    winStats[players[0].rawType][4]++;
                                } else {
                                    winStats[players[0].rawType][5]++;
                                }
                            } else {
                                loseStats[players[0].rawType][1] = (short) players[0].score;
                                if (players[0].side == 0) {
                                    if (players[0].scoreChange > 0) {
                                        loseStats[players[0].rawType][2]++;
                                    } else {
                                        loseStats[players[0].rawType][3]++;
                                    }
                                } else if (players[0].scoreChange > 0) {
                                    loseStats[players[0].rawType][4]++;
                                } else {
                                    loseStats[players[0].rawType][5]++;
                                }
                            }
                        } else if (playerCount == 3) {
                            for (int i = 0; i < players.length; i++) {
                                scoreTable[players[0].rawType][i + 8] = (short) players[i].score;
                            }
                        } else {
                            for (int i = 0; i < players.length; i++) {
                                scoreTableExt[players[0].rawType][i + 8] = (short) players[i].score;
                            }
                        }
                        // gameMode 0 opens the result panel; modes 1 and 2 leave straight to
                        // canvas state 21.
                        switch (game.gameMode) {
                            case 0:
                                setPhase((byte) 3);
                                return;
                            case 1:
                                CardGameCanvas.setState((byte) 21);
                                this.exitRequested = false;
                                return;
                            case 2:
                                CardGameCanvas.setState((byte) 21);
                                this.exitRequested = false;
                                return;
                            default:
                                return;
                        }
                    }
                    // No seat is out yet, so the current seat makes its play.
                    this.idleTicks = 0;
                    players[this.currentSeat].play();
                    break;
                }
                this.idleTicks++;
                break;
            }
            case 7:
                // Phase 7 advances one step per tick through bidIndex 0 to 3, then deals.
                switch (bidIndex) {
                    case 0: {
                        int scene = 0;
                        if (!CardGameCanvas.humanFirst && bidLevel != 0) {
                            // Every branch sets scene to 0, so this step always moves on to 1.
                            switch (players[0].pattern) {
                                case 0:
                                    scene = 0;
                                    break;
                                case 1:
                                    switch (players[2].pattern) {
                                        case 9:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (players[2].pattern) {
                                        case 5:
                                        case 8:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (players[2].pattern) {
                                        case 6:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (players[2].pattern) {
                                        case 6:
                                        case 8:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 5:
                                    switch (players[2].pattern) {
                                        case 2:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 6:
                                    switch (players[2].pattern) {
                                        case 3:
                                        case 4:
                                        case 8:
                                        case 9:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 7:
                                    scene = 0;
                                    break;
                                case 8:
                                    switch (players[2].pattern) {
                                        case 2:
                                        case 4:
                                        case 6:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                case 9:
                                    switch (players[2].pattern) {
                                        case 1:
                                        case 6:
                                            scene = 0;
                                            break;
                                        default:
                                            scene = 0;
                                            break;
                                    }
                                    break;
                                default:
                                    scene = 0;
                                    break;
                            }
                        }
                        if (scene == 0) {
                            bidIndex = 1;
                        }
                        break;
                    }
                    case 1:
                        bidIndex = 2;
                        break;
                    case 2:
                        // Outside humanFirst, if any of the first four purchase flags is 1, the
                        // canvas switches to state 32; the step still advances.
                        if (!CardGameCanvas.humanFirst && (game.purchased[0] == 1 || game.purchased[1] == 1 || game.purchased[2] == 1 || game.purchased[3] == 1)) {
                            CardGameCanvas.setState((byte) 32);
                        }
                        bidIndex = 3;
                        break;
                    case 3: {
                        // deal everything except the bottom cards
                        int bottomCount = playerCount == 3 ? 3 : 8;
                        // Card i goes to seat i % playerCount at slot i / playerCount, so with
                        // three seats 51 cards give each seat 17.
                        for (int i = 0; i < deck.length - bottomCount; i++) {
                            players[i % playerCount].cards[i / playerCount][0] = deck[i];
                            players[i % playerCount].cardCount++;
                        }
                        setPhase((byte) 0);
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Every tick ends by letting each seat draw its panel.
        for (int i = 0; i < players.length; i++) {
            players[i].drawPanel();
        }
    }

    /**
     * Draws the result panel. The counters climb 6 per frame and snap to the target once they
     * reach it, so counting toward 40 shows 6, 12 and so on up to 36, then 42, then 40.
     */
    private void drawScorePanel() {
        Sprites.drawImage(54, 120, 160, 3, (byte) 0, 300);
        if (displayScore1 < game.coins) {
            displayScore1 += 6;
        } else {
            displayScore1 = game.coins;
        }
        if (displayScore2 < game.maxCount) {
            displayScore2 += 6;
        } else {
            displayScore2 = game.maxCount;
        }
        int[][] titleRects = {{0, 0, 101, 46}, {0, 46, 101, 46}, {0, 92, 101, 46}, {0, 138, 101, 46}, {0, 184, 101, 46}, {0, 230, 101, 46}};
        // pickedIndex selects one of six titles, so it must be 0 to 5.
        Sprites.drawRegion(51, 33, 81, titleRects[game.pickedIndex], 20, (byte) 0, 301);
        if (this.lastWon && phase == 3) {
            Sprites.drawRegion(57, 152, 106, 0, 0, 53, 19, 20, (byte) 0, 301);
        } else if (!this.lastWon && phase == 3) {
            Sprites.drawRegion(57, 152, 106, 0, 19, 53, 19, 20, (byte) 0, 301);
        }
        drawNumber((short) 34, displayScore1, 107, 160, 3, 301, 20);
        drawNumber((short) 34, displayScore2, 107, 202, 3, 301, 20);
        drawNumber((short) 33, game.bonusCoins, 174, 83, 3, 301, 20);
        // The banner halves move 15 pixels a frame toward each other until they meet, hold for 20
        // frames, and then reset with scoreShown cleared.
        if (this.scoreShown) {
            Sprites.drawRegion(24, this.slideX, 80, 0, 0, 124, 21, 24, (byte) 0, 500);
            Sprites.drawRegion(24, this.slideY, 81, 0, 21, 124, 21, 20, (byte) 0, 500);
            if (this.slideX - Sprites.getImage(24).getWidth() >= this.slideY) {
                this.slideY = this.slideX - Sprites.getImage(24).getWidth();
                if (++this.slideTicks >= 20) {
                    this.slideTicks = 0;
                    this.slideX = 0;
                    this.slideY = 240;
                    this.scoreShown = false;
                    return;
                }
            } else {
                this.slideX += 15;
                this.slideY -= 15;
            }
        }
    }

    /**
     * Returns the first seat with no cards, or -1; tick treats any other result as the end of the
     * game.
     */
    private static byte findEmptySeat() {
        for (int i = 0; i < players.length; i++) {
            if (players[i].cardCount == 0) {
                return (byte) i;
            }
        }
        return (byte) -1;
    }

    /**
     * Only queues the phase, which tick adopts at its start. It also resets bidIndex, the panel
     * counters and panelOpen, so each phase begins with cursor 0 and a closed panel.
     */
    public static void setPhase(byte newPhase) {
        nextPhase = newPhase;
        bidIndex = 0;
        displayScore1 = 0;
        displayScore2 = 0;
        panelOpen = false;
    }

    /**
     * Draws a value from a digit strip whose width / 10 is one digit. Digits are collected least
     * significant first and drawn from the top one, each step advancing width plus spacing.
     * Example: -305 draws the minus at x - width, then 3, 0 and 5.
     */
    private static void drawNumber(short image, int value, int x, int y, int spacing, int layer, int anchor) {
        boolean positive = true;
        if (value < 0) {
            positive = false;
            value = Math.abs(value);
        }
        int count = 0;
        // Ten slots hold every digit of an int.
        int[] digits = new int[10];
        do {
            digits[count] = value % 10;
            value /= 10;
            count++;
        } while (value > 0);
        int width = Sprites.getImage(image).getWidth() / 10;
        int height = Sprites.getImage(image).getHeight();
        if (!positive) {
            // the minus sign sits after the ten digits in the strip
            Sprites.drawRegion(image, x - width, y, width * 10, 0, width, height, 20, (byte) 0, layer);
        }
        for (int i = count - 1; i >= 0; i--) {
            Sprites.drawRegion(image, x, y, digits[i] * width, 0, width, height, 20, (byte) 0, layer);
            x += spacing + width;
        }
    }

    /**
     * Type -1 means no effect; any other type restarts from frame 0 and replaces an effect already
     * running.
     */
    public final void startEffect(int type) {
        if (type == -1) {
            return;
        }
        this.effectActive = true;
        this.effectFrame = 0;
        this.animType = type;
    }

    private static void drawBanner(int x, int y) {
        Sprites.drawImage(13, x, y, 3, (byte) 0, 900);
    }

    /**
     * Restarts the toast from its first frame with the new text.
     */
    public final void showToast(String text) {
        toastTimer = 0;
        toastVisible = true;
        this.toastText = text;
    }

    /**
     * The band grows 7 pixels a frame for three frames, holds at 21 for frames 3 to 7 while the
     * text shows, then shrinks; after frame 10 it hides. Timer 9 gives 7 * (10 - 9) = 7.
     */
    public final void drawToast(int x, int y) {
        int height = 7 * (toastTimer < 3 ? toastTimer : toastTimer < 8 ? 3 : 10 - toastTimer);
        // The band is centred on y 160, its height split evenly above and below.
        Sprites.fillRect((byte) 1, 0, 160 - (height / 2), 240, height, true, 20, 5795269, 150);
        Sprites.fillRect((byte) 1, -1, 160 - (height / 2), 241, height - 1, false, 20, 16777215, 150);
        if (toastTimer >= 3 && toastTimer < 8) {
            Sprites.drawString((byte) 4, this.toastText, 120, 152, 17, 16777215, 150);
        }
        if (++toastTimer >= 11) {
            toastVisible = false;
            toastTimer = 0;
        }
    }

    /**
     * Seat 0 never gets a label. The width fits up to five wide glyphs plus 4, and the height
     * gives one line per five characters, so 12 characters need (12 + 4) / 5 = 3 lines.
     */
    static void showLabel(String text, PlayerSeat playerSeat) {
        if (playerSeat.seatIndex == 0) {
            return;
        }
        labelText = text;
        labelLength = text.length();
        labelTimer = 10;
        labelLineHeight = CardGameCanvas.font.getHeight() + 1;
        labelWidth = (Math.min(labelLength, 5) * CardGameCanvas.font.charWidth('字')) + 4;
        labelHeight = ((labelLength + 5 - 1) / 5) * labelLineHeight + 2;
        // playerCount - 3 picks the same typeTable row as PlayerSeat.level - 3 elsewhere, since
        // createPlayers sets level to playerCount.
        switch (labelAlign = PlayerSeat.typeTable[playerCount - 3][playerSeat.seatIndex]) {
            case 1:
                labelX = 9 + (Sprites.getImage(49).getWidth() << 1);
                labelY = 141;
                return;
            case 2:
                labelX = 120 - (labelWidth / 2);
                labelY = 150;
                return;
            case 3:
                labelX = 151 - labelWidth;
                labelY = 141;
                break;
            default:
                break;
        }
    }

    /**
     * Level 9 marks an owned item, and prices are indexed by item 0 to 5. Coins are taken only
     * when enough are held; otherwise nothing changes but the toast.
     */
    public final void buyItem(int item) {
        if (itemLevels[item] == 9) {
            showToast("已购买");
            return;
        }
        int[] prices = {2, 1500, 2, 4000, 2000, 8000};
        if (game.coins >= prices[item]) {
            game.coins -= prices[item];
            itemLevels[item] = 9;
            showToast("购买成功");
            return;
        }
        showToast("金币不足");
    }

    /**
     * Counts a use, leaves the level at 9, and writes it to column item + 2 of seat 0's rawType
     * row in the table for the current seat count.
     */
    private static void equipItem(int item) {
        itemUses[item]++;
        itemLevels[item]--;
        itemLevels[item] = 9;
        if (playerCount == 3) {
            scoreTable[players[0].rawType][item + 2] = itemLevels[item];
            return;
        }
        scoreTableExt[players[0].rawType][item + 2] = itemLevels[item];
    }

    /**
     * Applies an item to the current round. Items 0 to 3 and 5 work once per round, and item 4 up
     * to five times. Items 1 and 3 act on dealing: seed 0 makes seat 0 bid first, since 0 %
     * playerCount is 0, and item 3 reorders the deck. So both take effect only if used before
     * phase 7 deals and bidding opens.
     */
    public final void useItem(int item) {
        switch (item) {
            case 0:
                if (itemUses[item] == 0) {
                    players[0].rageGain = 2;
                    equipItem(item);
                    break;
                }
                showToast("已装备");
                return;
            case 1:
                if (itemUses[item] == 0) {
                    this.shuffleSeed = 0;
                    equipItem(item);
                    break;
                }
                showToast("已装备");
                return;
            case 2:
                if (itemUses[item] == 0) {
                    game.introDone = false;
                    CardGameCanvas.setState((byte) 27);
                    equipItem(item);
                    break;
                }
                return;
            case 3:
                if (itemUses[item] == 0) {
                    // move the jokers to the first cards each seat is dealt
                    byte found = 0;
                    // One pack holds two jokers, two packs four.
                    byte[] jokerSlots = new byte[playerCount == 3 ? 2 : 4];
                    for (int i = 0; i < deck.length; i++) {
                        if (deck[i] == 52 || deck[i] == 53) {
                            jokerSlots[found] = (byte) i;
                            found++;
                        }
                    }
                    byte target = 0;
                    // Jokers move to positions 0, playerCount, 2 * playerCount and so on, which
                    // the round-robin deal gives to seat 0. With four seats, positions 0, 4, 8 and
                    // 12 become its first four cards.
                    for (int i = 0; i < jokerSlots.length; i++) {
                        byte card = deck[target];
                        deck[target] = deck[jokerSlots[i]];
                        deck[jokerSlots[i]] = card;
                        target += playerCount;
                    }
                    equipItem(item);
                    break;
                }
                showToast("已装备");
                return;
            case 4:
                // Each use doubles both the multiplier and its displayed value at once.
                if (itemUses[item] < 5) {
                    scoreMultiplier = multiplier <<= 1;
                    equipItem(item);
                    break;
                }
                showToast("已装备");
                return;
            case 5:
                if (itemUses[item] == 0) {
                    for (int i = 1; i < players.length; i++) {
                        players[i].hidden = false;
                    }
                    equipItem(item);
                }
                break;
            default:
                return;
        }
        // A successful use shows the same toast as a refused one.
        showToast("已装备");
    }

    /**
     * Loads one slot and builds the seats. statsOnly reads the statistics row and sets only seat
     * 0's score, from column 1. Otherwise the score row also restores lastBid, bidLevel and the
     * six item levels, and sets each seat's score from column 8 on. It must run before newRound,
     * since it creates players.
     */
    public final void loadScores(boolean statsOnly, int seats, int slot) {
        short[] row;
        if (statsOnly) {
            if (seats == 3) {
                row = winStats[slot];
            } else {
                row = loseStats[slot];
            }
        } else {
            if (seats == 3) {
                row = scoreTable[slot];
            } else {
                row = scoreTableExt[slot];
            }
            lastBid = (byte) row[1];
            bidLevel = (byte) row[seats == 3 ? 11 : 12];
            for (int i = 0; i < 6; i++) {
                itemLevels[i] = row[i + 2];
            }
        }
        this.lastHand = this.game.buildCardBytes(slot);
        createPlayers(this.lastHand);
        if (statsOnly) {
            players[0].score = row[1];
            return;
        }
        for (int i = 0; i < players.length; i++) {
            players[i].score = row[i + 8];
        }
    }

    /**
     * Opens the store, creating it when absent; on failure recordStore keeps its previous value.
     */
    private void openRecord() {
        try {
            this.recordStore = RecordStore.openRecordStore("FWSG", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the store from scratch: close, delete, reopen, then add a single record. A fresh
     * store numbers its first record 1, which is the ID restoreScores reads. The record is the
     * four tables as shorts in row order plus one byte: (120 + 130 + 60 + 60) * 2 + 1 = 741 bytes.
     */
    public final void saveScores() {
        try {
            // A close or delete that fails, for instance because the store was not open or did not
            // exist, is printed and ignored so the rewrite can go on.
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("FWSG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        openRecord();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < scoreTable.length; i++) {
                for (int j = 0; j < scoreTable[i].length; j++) {
                    dataOutputStream.writeShort(scoreTable[i][j]);
                }
            }
            for (int i = 0; i < scoreTableExt.length; i++) {
                for (int j = 0; j < scoreTableExt[i].length; j++) {
                    dataOutputStream.writeShort(scoreTableExt[i][j]);
                }
            }
            for (int i = 0; i < winStats.length; i++) {
                for (int j = 0; j < winStats[i].length; j++) {
                    dataOutputStream.writeShort(winStats[i][j]);
                }
            }
            for (int i = 0; i < loseStats.length; i++) {
                for (int j = 0; j < loseStats[i].length; j++) {
                    dataOutputStream.writeShort(loseStats[i][j]);
                }
            }
            dataOutputStream.writeByte(CardGameCanvas.flagA);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            this.recordStore.addRecord(byteArray, 0, byteArray.length);
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 in exactly the order saveScores writes, so the table sizes must match the
     * saved ones. It returns false on any failure; tables read before the failure stay replaced.
     */
    public final boolean restoreScores() {
        openRecord();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(1));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < scoreTable.length; i++) {
                for (int j = 0; j < scoreTable[i].length; j++) {
                    scoreTable[i][j] = dataInputStream.readShort();
                }
            }
            for (int i = 0; i < scoreTableExt.length; i++) {
                for (int j = 0; j < scoreTableExt[i].length; j++) {
                    scoreTableExt[i][j] = dataInputStream.readShort();
                }
            }
            for (int i = 0; i < winStats.length; i++) {
                for (int j = 0; j < winStats[i].length; j++) {
                    winStats[i][j] = dataInputStream.readShort();
                }
            }
            for (int i = 0; i < loseStats.length; i++) {
                for (int j = 0; j < loseStats[i].length; j++) {
                    loseStats[i][j] = dataInputStream.readShort();
                }
            }
            CardGameCanvas.flagA = dataInputStream.readByte();
            byteArrayInputStream.close();
            dataInputStream.close();
            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception ignored) {
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For each seat, takes a screen anchor from its typeTable entry and, for every seat but the
     * trick leader, draws the tip animation 50 pixels above it. tipFrame then advances, and when
     * it reaches 2 it resets and showingTip is cleared.
     */
    public final void updateSeats() {
        for (int i = 0; i < players.length; i++) {
            // An entry outside 0 to 3 keeps the previous seat's position.
            switch (PlayerSeat.typeTable[PlayerSeat.level - 3][players[i].seatIndex]) {
                case 0:
                    if (PlayerSeat.level - 3 == 0) {
                        this.seatX = 9;
                        this.seatY = 303;
                        break;
                    }
                    this.seatX = 9;
                    this.seatY = 303;
                    break;
                case 1:
                    if (PlayerSeat.level - 3 == 0) {
                        this.seatX = 9;
                        this.seatY = 141;
                        break;
                    }
                    this.seatX = 9;
                    this.seatY = 183;
                    break;
                case 2:
                    this.seatX = 81;
                    this.seatY = 120;
                    break;
                case 3:
                    if (PlayerSeat.level - 3 == 0) {
                        this.seatX = 151;
                        this.seatY = 141;
                        break;
                    }
                    this.seatX = 151;
                    this.seatY = 183;
                    break;
                default:
                    break;
            }
            byte[] tipFrames = {0, 1, 2};
            if (i != leaderIndex) {
                int x = this.seatX;
                int y = this.seatY - 50;
                byte frame = tipFrames[this.tipFrame];
                byte[] parts = null;
                switch (frame) {
                    case 0:
                        parts = new byte[]{0, 6, -14, 26, 0, 0, 32, -26, 0, 0, 1, 0, -29, 40, 0, 1, 29, 0, 11, 0, 3, 38, -7, 7, 0};
                        break;
                    case 1:
                        parts = new byte[]{1, 7, -16, 26, 0, 2, 0, -27, 37, 0, 2, 28, -38, 9, 0, 3, 24, -28, 14, 0, 1, 22, -5, 11, 0, 3, 22, 0, 16, 0, 2, 2, -13, 35, 0, 1, 33, -33, 0, 0};
                        break;
                    case 2:
                        parts = new byte[]{3, 0, -15, 37, 0, 3, 8, -7, 29, 0, 3, 31, -32, 6, 0, 3, 27, -22, 10, 0, 3, 35, -2, 2, 0, 3, 23, 0, 14, 0, 2, 36, -25, 0, 0};
                        break;
                    default:
                        break;
                }
                // each part: sprite index, unused, dy, dx, transform (mirrored)
                for (int k = 0; k < parts.length; k += 5) {
                    Sprites.drawRegion(71, x + parts[k + 3], y + parts[k + 2], this.sprites[parts[k]][0], this.sprites[parts[k]][1], this.sprites[parts[k]][2], this.sprites[parts[k]][3], 36, (byte) (parts[k + 4] ^ 1), 200);
                }
            }
        }
        if (++this.tipFrame >= 2) {
            this.tipFrame = 0;
            this.showingTip = false;
        }
    }
}
