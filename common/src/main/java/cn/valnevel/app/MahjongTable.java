/*
 * Runs a two-seat tile game on a 136-slot wall that holds four copies of each tile value 0 to 33.
 * It deals 13 tiles to each PlayerHand and drives turns of draw, claim, kong and discard through
 * applyMove, with nextTurn passing play between seats. evaluateHand groups a sorted copy of the
 * current seat's tiles into triplets, runs and pairs, and leaves its counters, weights and wait
 * list in fields that chooseDiscard, scoreHand and the item code read afterwards. tryAction sells
 * and spends items whose flags dealHand, evaluateHand and applyMove act on later, and updateLayout
 * recomputes screen coordinates from tileLayout after each change.
 */
package cn.valnevel.app;

import java.util.Random;

public final class MahjongTable {

    // --- First tiles of the triplets and sequences found by evaluateHand() ---
    private short[] melds;
    /**
     * Indexed by partialCount. Holds the lowest tile of each run, first from the concealed hand
     * and then from declared groups whose second tile is one above the first.
     */
    private short[] partials;

    // --- Hand analysis counters, refreshed by evaluateHand() ---
    private byte honorCount;
    private byte suit0Count;
    private byte suit1Count;
    private byte suit2Count;
    /**
     * Counts suit tiles (value below 27) whose rank, value % 9, is 0 or 8. A declared three- or
     * four-of-a-kind of such a tile adds three, and a declared run starting at rank 0 or 6 adds
     * one.
     */
    private byte terminalCount;
    private byte neighborCount;
    /**
     * Equal adjacent pairs in the sorted hand, each tile used once, plus equal adjacent entries in
     * meldTiles. A declared 5,5,5,-1 adds one and a declared 5,5,5,5 adds two, and a total of
     * seven counts as a complete hand.
     */
    private byte pairTotal;
    /**
     * Pairs among the tiles the grouping pass left outside any triplet or run. Exactly one such
     * pair together with four groups makes a complete hand.
     */
    private byte singlePairCount;
    private byte meldCount;
    private byte partialCount;
    /**
     * Per-suit counts (suits 0, 1 and 2) of runs grouped from the concealed hand. Declared runs do
     * not add to them, and scoreHand tests them for one in every suit or three in one suit.
     */
    private byte triplet0Count;
    private byte triplet1Count;
    private byte triplet2Count;
    /**
     * Three-of-a-kind groups of tiles 27 to 30, whether concealed or declared. Triplets of tiles
     * above 30 go to dragonTriplets instead.
     */
    private byte windTriplets;
    /**
     * Free pairs of tiles 27 to 30. Free pairs above 30 go to dragonPairs, and pairs of rank 0 or
     * 8 suit tiles go to terminalPairs.
     */
    private byte windPairs;
    /**
     * Snapshot of meldCount taken before declared groups are added, so it counts concealed
     * three-of-a-kind groups only. scoreHand tests it for three and for four.
     */
    private byte meldTotal;
    private byte dragonTriplets;
    private byte dragonPairs;
    private byte terminalPairs;
    private byte dragonTileCount;
    private byte windTileCount;
    private byte terminal0Count;
    private byte terminal1Count;
    private byte terminal2Count;
    /**
     * Three-of-a-kind groups of a rank 0 or 8 suit tile. Together with edgeSequences and the honor
     * triplets it is tested for a total of four in scoreHand.
     */
    private byte edgeMelds;
    /**
     * Runs starting at rank 0 or 6, which are the runs that contain a rank 0 or rank 8 tile.
     */
    private byte edgeSequences;
    /**
     * Counts suit-1 tiles of rank 1 to 7 other than 6, plus tile 32. A declared group of such a
     * tile adds one, not three, and a count of 14 scores code 6.
     */
    private byte simpleTileCount;
    /**
     * Filled only when suit2Count reaches 13. For each rank 1 to 7 it adds one if any hand tile
     * has that rank and one if any declared tile has it, so the value can reach 14. Rank here is
     * value % 9 regardless of suit.
     */
    private byte sequenceSpread;

    // --- Game meta state ---
    public byte round;
    /**
     * Hands played in the current round. A value above 9 makes dealHand start a new round, and its
     * parity picks the seat that moves first in a hand (currentPlayer = handCount % 2).
     */
    public byte handCount;
    /**
     * Either 0 or 1. Every per-seat step reads hands[currentPlayer], and evaluateHand's results
     * describe that seat only.
     */
    public byte currentPlayer;
    /**
     * Set to 1 while chooseDiscard runs and cleared at its end. nextTurn also clears it when play
     * passes to seat 1.
     */
    public byte working;
    public long timestamp;
    public byte phase;                    // 0=hidden-hand, 1=revealed-hand
    /**
     * Wall position of the last tile drawn, with 0 meaning no hand in play. dealHand sets it to 25
     * because positions 0 to 25 were dealt, and a draw increments it before reading, so the first
     * draw takes wall[26]. At 134 nextTurn ends the hand without a winner.
     */
    public int drawIndex;
    /**
     * Set when a hand ends, by a win or an empty wall, while handCount is odd. newGame clears it.
     */
    public byte bonusFlag;
    /**
     * Item queued for the next deal, or -1 for none. tryAction sets it and dealHand applies items
     * 2, 6, 7 and 8 and then clears it.
     */
    private byte itemToUse;
    /**
     * Per-tile scratch for the 14 hand slots. evaluateHand marks grouped tiles 50 and the kept
     * pair 10, leaving free tiles at 0, and chooseDiscard then adds connection scores and discards
     * the lowest.
     */
    private byte[] weights;
    /**
     * Two seats, 0 and 1. Both are created in the constructor and reused for every hand.
     */
    public PlayerHand[] hands;

    // --- Scoring tables ---
    public int[] actionCosts;             // per-item point cost
    /**
     * Sorted copy of the current seat's tiles. evaluateHand groups this copy, so the hand's own
     * order is left as it was.
     */
    private short[] sortBuf;
    /**
     * Tiles that would complete a group in the hand last evaluated. Appends stop two slots short
     * of the 30-entry end, so waitCount stays at most 28 from appends.
     */
    private short[] waitTiles;
    private byte waitCount;
    /**
     * Codes of the yaku found by scoreHand, with yakuCount of them valid.
     */
    public byte[] yakuCodes;
    public byte yakuCount;

    // --- Player points & item charges ---
    public int points;
    /**
     * Point change from the last scoreHand, equal to (13 - remaining budget) * betUnit.
     */
    public int gained;
    /**
     * tryAction increments an entry on purchase and decrements it on each successful use.
     */
    public byte[] actionCounts;           // per-item remaining uses

    /**
     * Multiplier for scoreHand's yaku value. dealHand sets it to 0 when a new round starts.
     */
    public int betUnit;

    // --- Discard pile ---
    public byte discardCount;

    // --- Turn state ---
    public byte stage;
    /**
     * Last move applied by applyMove: 0 chow, 1 pung, 2 kong, 5 draw, 6 discard, and 7 marks a
     * hand won on a draw. updateLayout and scoreHand branch on it.
     */
    private byte lastAction;
    /**
     * Set to 5 by nextTurn and by kongs, and to 6 by draws and claims.
     */
    public byte pendingAnim;
    /**
     * newGame sets it to 10. It is reset to 0 at a new round and raised by each seat-0 win in
     * scoreHand, and dealHand refuses once to open a new round while it is below 6.
     */
    private byte countdown;
    /**
     * 136 tiles in draw order. dealHand shuffles it, positions 0 to 25 are dealt, and the rest are
     * drawn in turn.
     */
    public short[] wall;
    /**
     * 1 once item 1 is used, consumed by seat 0's next draw, after which it becomes -1 so the
     * effect happens only once.
     */
    private byte swapPending;

    // --- Item effect flags ---
    public byte player0Ready;
    public byte player1Ready;
    /**
     * Set by item 5. While set, the next evaluateHand for seat 1 clears it and returns -1 without
     * looking at the tiles.
     */
    private byte specialFlag;
    /**
     * Set while item 3 keeps seat 1's tiles shown. tryAction action 3, nextTurn's wall-empty end
     * and scoreHand clear it.
     */
    private byte openFlag;
    /**
     * Number of stage-0 calls to chooseDiscard this hand, reset by dealHand. For the first five,
     * chooseDiscard draws without trying to claim the last discard.
     */
    private byte shuffleCount;

    // --- Messages ---
    public byte[] messages;
    public byte messageCount;

    // --- Tile coordinates (hand/meld/discard for both players) ---
    public int[][] hand0Coords;
    public int[][] meld0Coords;
    public int[][] hand1Coords;
    public int[][] meld1Coords;
    /**
     * One column per discard slot, written only for the newest discard.
     */
    public int[][] discardCoords;
    /**
     * Copies of the hands' tile counts taken by updateLayout, giving the number of valid columns
     * in the coordinate arrays.
     */
    public byte hand0Size;
    public byte meld0Size;
    public byte hand1Size;
    public byte meld1Size;

    /**
     * Draw position past which chooseDiscard may declare ready or claim a win, equal to 136 - 10 *
     * round.
     */
    private short drawLimit;

    /**
     * The tile last discarded. Claims by chow, pung, kong and win (actions 0, 1, 2 and 4 at stage
     * 0) act on it.
     */
    public short selectedTile;
    /**
     * Pairs of values per layout slot: entry slot * 2 is x and slot * 2 + 1 is y.
     */
    public short[] tileLayout;
    /**
     * Set to 1 when a round starts. dealHand only calls nextTurn while it is 0.
     */
    public byte started;

    // --- Constructor ---

    public MahjongTable(short[] layout) {
        this.tileLayout = layout;
        this.weights = new byte[14];
        this.sortBuf = new short[14];
        this.waitTiles = new short[30];
        this.melds = new short[4];
        this.partials = new short[4];
        this.actionCounts = new byte[9];
        this.yakuCodes = new byte[11];
        this.messages = new byte[8];
        this.hand0Coords = new int[4][14];
        this.meld0Coords = new int[4][18];
        this.hand1Coords = new int[4][14];
        this.meld1Coords = new int[4][18];
        this.discardCoords = new int[4][105];
        this.wall = new short[136];
        // Fills the wall so each tile value 0 to 33 appears four times, for example wall[0..3] = 0
        // and wall[132..135] = 33.
        for (int i = 135; i >= 0; i--) {
            this.wall[i] = (short)(i >> 2); // four copies of each tile
        }

        if (this.hands == null) {
            this.hands = new PlayerHand[2];
            this.hands[0] = new PlayerHand();
            this.hands[1] = new PlayerHand();
        }

        // Prices by item index. tryAction adds one to the caller's index before looking them up,
        // so item 1 costs 8000 and item 0 costs 10000.
        this.actionCosts = new int[9];
        this.actionCosts[0] = 10000;
        this.actionCosts[1] = 8000;
        this.actionCosts[2] = 5000;
        this.actionCosts[3] = 3000;
        this.actionCosts[4] = 2000;
        this.actionCosts[5] = 2000;
        this.actionCosts[6] = 20000;
        this.actionCosts[7] = 20000;
        this.actionCosts[8] = 10000;
    }

    // ===== Game control =====

    public final void newGame() {
        // The order matters: round -1 and handCount 10 make the dealHand below open round 0, and
        // countdown 10 gets it past the countdown check. drawIndex is then put back to 0, so the
        // hand just dealt counts as not yet in play for tryAction's checks.
        this.points = 100000;
        this.handCount = 10;
        this.messageCount = 0;
        this.itemToUse = -1;
        this.swapPending = 0;
        this.openFlag = 0;
        this.specialFlag = 0;
        this.phase = 0;
        this.bonusFlag = 0;
        this.round = -1;
        this.countdown = 10;
        this.resetHands();
        this.dealHand();
        this.drawIndex = 0;
    }

    /**
     * Action 1 buys one charge of an item for its actionCosts price, and action 2 spends a charge
     * and applies the item. It returns 1 on success and -1 otherwise, and a failed use shows
     * message 30.
     */
    public final byte tryAction(final int action, int index) {
        index++;
        // Any action 3 first takes back an item-3 reveal by setting phase 0 and redoing the
        // layout. No switch case handles 3, so the call then returns -1.
        if (action == 3 && this.openFlag > 0) {
            this.phase = 0;
            this.openFlag = 0;
            this.updateLayout();
        }
        switch (action) {
            case 1:
                if (this.points >= this.actionCosts[index]) {
                    this.points -= this.actionCosts[index];
                    ++this.actionCounts[index];
                    return 1;
                }
                this.messages[this.messageCount] = 29;
                this.messageCount = 1;
                break;
            case 2:
                if (this.actionCounts[index] > 0) {
                    switch (index) {
                        case 1:
                            // Item 1 works only once seat 0 has declared ready and a hand is in
                            // play (drawIndex 25 or more). It arms swapPending, which seat 0's
                            // next draw in applyMove consumes.
                            if (this.player0Ready > 0 && this.drawIndex >= 25) {
                                this.messageCount = 1;
                                this.messages[0] = 21;
                                this.swapPending = 1;
                                --this.actionCounts[index];
                                return 1;
                            }
                            // Each failure branch shows code 30 and, when no hand is in play
                            // (drawIndex 0), deals one, so a failed use between hands still starts
                            // the next hand.
                            this.messageCount = 1;
                            this.messages[0] = 30;
                            if (this.drawIndex == 0) {
                                this.dealHand();
                                break;
                            }
                            break;
                        case 3:
                            // Item 3 shows seat 1's tiles by switching phase to 1 and redoing the
                            // layout. openFlag records that the reveal is active.
                            if (this.drawIndex >= 25) {
                                this.messageCount = 1;
                                this.messages[0] = 21;
                                this.openFlag = 1;
                                this.phase = 1;
                                this.updateLayout();
                                --this.actionCounts[index];
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messages[0] = 30;
                            if (this.drawIndex == 0) {
                                this.dealHand();
                                break;
                            }
                            break;
                        case 4:
                            // Item 4 swaps every tile of both hands with random tiles from the
                            // undrawn part of the wall. For example, at drawIndex 40 each target
                            // lies in 40 to 135, because the remainder is taken modulo 96 and then
                            // made non-negative.
                            if (this.drawIndex >= 25) {
                                this.messageCount = 1;
                                this.messages[0] = 21;
                                final Random random = new Random();
                                for (int j = 0; j < this.hands[0].tileCount; ++j) {
                                    final int target = this.drawIndex + Math.abs(random.nextInt() % (136 - this.drawIndex));
                                    final short swapped = this.wall[target];
                                    this.wall[target] = this.hands[0].tiles[j];
                                    this.hands[0].tiles[j] = swapped;
                                }
                                for (int k = 0; k < this.hands[1].tileCount; ++k) {
                                    final int target = this.drawIndex + Math.abs(random.nextInt() % (136 - this.drawIndex));
                                    final short swapped = this.wall[target];
                                    this.wall[target] = this.hands[1].tiles[k];
                                    this.hands[1].tiles[k] = swapped;
                                }
                                // The hands are re-sorted after the swaps because the pung and
                                // kong claims and the pair checks rely on equal tiles sitting next
                                // to each other. Both ready flags are dropped since the hands have
                                // changed.
                                sortTiles(this.hands[0].tiles, this.hands[0].tileCount);
                                sortTiles(this.hands[1].tiles, this.hands[1].tileCount);
                                this.player0Ready = 0;
                                this.player1Ready = 0;
                                this.updateLayout();
                                --this.actionCounts[index];
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messages[0] = 30;
                            if (this.drawIndex == 0) {
                                this.dealHand();
                                break;
                            }
                            break;
                        case 5:
                            // Item 5 only sets specialFlag. evaluateHand acts on it the next time
                            // it runs for seat 1.
                            if (this.drawIndex >= 25) {
                                this.messageCount = 1;
                                this.messages[0] = 21;
                                this.specialFlag = 1;
                                --this.actionCounts[index];
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messages[0] = 30;
                            if (this.drawIndex == 0) {
                                this.dealHand();
                                break;
                            }
                            break;
                        default:
                            // Items handled here (indexes 0, 2, 6, 7 and 8) work only between
                            // hands and only when none is already queued. The item is stored in
                            // itemToUse and a fresh deal follows at once, so dealHand applies it
                            // to this deal.
                            if (this.itemToUse < 0 && this.drawIndex == 0) {
                                this.messageCount = 1;
                                this.messages[0] = 21;
                                --this.actionCounts[index];
                                this.itemToUse = (byte)index;
                                this.dealHand();
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messages[0] = 30;
                            if (this.drawIndex == 0) {
                                this.dealHand();
                                break;
                            }
                            break;
                    }
                    break;
                }
                // Reached when the item has no charges left. The same message and between-hands
                // deal follow as in the other failure branches.
                this.messageCount = 1;
                this.messages[0] = 30;
                if (this.drawIndex == 0) {
                    this.dealHand();
                    break;
                }
                break;
        }
        return -1;
    }

    /**
     * Refreshes the coordinate arrays from the hands, phase and lastAction. Seat 0's hand and
     * melds are redone only on its own turn or right after a deal (drawIndex 25), while seat 1's
     * hand and melds and the newest discard are handled on every call.
     */
    private void updateLayout() {
        this.hand0Size = this.hands[0].tileCount;
        this.hand1Size = this.hands[1].tileCount;
        this.meld0Size = this.hands[0].meldTileCount;
        this.meld1Size = this.hands[1].meldTileCount;
        if (this.currentPlayer == 0 || this.drawIndex == 25) {
            for (int i = 0; i < this.hands[0].meldTileCount; ++i) {
                // A -1 entry is the unused fourth slot of a declared three-tile group, and its
                // coordinates are marked -1.
                if (this.hands[0].meldTiles[i] == -1) {
                    this.meld0Coords[0][i] = -1;
                }
                else {
                    // Declared groups use slots 39 onward, moved twelve slots lower once the hand
                    // has fewer than seven tiles.
                    this.meld0Coords[3][i] = i + 39;
                    if (this.hands[0].tileCount < 7) {
                        this.meld0Coords[3][i] -= 12;
                    }
                    // Adding 36 shifts the row by four (tile / 9 + 4) and leaves tile % 3
                    // unchanged. For tile 22 this gives row 6, an x offset of 1 * 15 = 15 and a y
                    // offset of ((58 - 54) / 3) * 19 = 19.
                    this.meld0Coords[0][i] = (this.hands[0].meldTiles[i] + 36) / 9;
                    this.meld0Coords[1][i] = this.tileLayout[this.meld0Coords[3][i] << 1] - (this.hands[0].meldTiles[i] + 36) % 3 * 15;
                    this.meld0Coords[2][i] = this.tileLayout[1 + (this.meld0Coords[3][i] << 1)] - (this.hands[0].meldTiles[i] + 36 - this.meld0Coords[0][i] * 9) / 3 * 19;
                }
            }
            for (int j = 0; j < this.hand0Size; ++j) {
                this.hand0Coords[3][j] = j;
                // After a draw or a win on a draw, the index jumps to the new last tile, which is
                // laid out at slot 26. The jump ends the loop, so the other tiles keep the
                // coordinates from the previous pass.
                if (this.lastAction == 5 || this.lastAction == 7) {
                    j = this.hands[0].tileCount - 1;
                    this.hand0Coords[3][j] = 26;
                }
                // For tile 14 this gives row 1, an x offset of (14 % 3) * 15 = 30 and a y offset
                // of ((14 - 9) / 3) * 20 = 20.
                this.hand0Coords[0][j] = this.hands[0].tiles[j] / 9;
                this.hand0Coords[1][j] = this.tileLayout[this.hand0Coords[3][j] << 1] - this.hands[0].tiles[j] % 3 * 15;
                this.hand0Coords[2][j] = this.tileLayout[1 + (this.hand0Coords[3][j] << 1)] - (this.hands[0].tiles[j] - this.hand0Coords[0][j] * 9) / 3 * 20;
            }
        }
        for (int k = 0; k < this.hand1Size; ++k) {
            // Seat 1's tiles use slots 13 onward, and slot 180 holds a tile it has just drawn.
            this.hand1Coords[3][k] = k + 13;
            switch (this.phase) {
                case 0:
                    if (this.currentPlayer > 0 && (this.lastAction == 5 || this.lastAction == 7)) {
                        k = this.hands[1].tileCount - 1;
                        this.hand1Coords[3][k] = 180;
                    }
                    // While hidden, every tile gets the fixed row 8 and a constant y shift, so no
                    // tile values show through the coordinates. As for seat 0, a fresh draw jumps
                    // straight to the last tile.
                    this.hand1Coords[0][k] = 8;
                    this.hand1Coords[1][k] = this.tileLayout[this.hand1Coords[3][k] << 1];
                    this.hand1Coords[2][k] = this.tileLayout[1 + (this.hand1Coords[3][k] << 1)] - 20;
                    break;
                case 1:
                    // When revealed, all tiles are laid out with the same formula as the declared
                    // groups, and only the newest tile is moved to slot 180.
                    if (this.currentPlayer > 0 && (this.lastAction == 7 || this.lastAction == 5) && k == this.hand1Size - 1) {
                        this.hand1Coords[3][k] = 180;
                    }
                    this.hand1Coords[0][k] = (this.hands[1].tiles[k] + 36) / 9;
                    this.hand1Coords[1][k] = this.tileLayout[this.hand1Coords[3][k] << 1] - (this.hands[1].tiles[k] + 36) % 3 * 15;
                    this.hand1Coords[2][k] = this.tileLayout[1 + (this.hand1Coords[3][k] << 1)] - (this.hands[1].tiles[k] + 36 - this.hand1Coords[0][k] * 9) / 3 * 19;
                    break;
            }
        }
        // Seat 1's declared groups use slots 63 onward, or twelve lower once its hand has fewer
        // than seven tiles.
        for (int l = 0; l < this.meld1Size; ++l) {
            if (this.hands[1].meldTiles[l] == -1) {
                this.meld1Coords[1][l] = -1;
            }
            else {
                this.meld1Coords[3][l] = l + 63;
                if (this.hands[1].tileCount < 7) {
                    this.meld1Coords[3][l] -= 12;
                }
                this.meld1Coords[0][l] = (this.hands[1].meldTiles[l] + 36) / 9;
                this.meld1Coords[1][l] = this.tileLayout[this.meld1Coords[3][l] << 1] - (this.hands[1].meldTiles[l] + 36) % 3 * 15;
                this.meld1Coords[2][l] = this.tileLayout[1 + (this.meld1Coords[3][l] << 1)] - (this.hands[1].meldTiles[l] + 36 - this.meld1Coords[0][l] * 9) / 3 * 19;
            }
        }
        // Only a discard (lastAction 6) adds a pile column, at slot 74 + discardCount, so the
        // first discard lands in slot 75.
        if (this.discardCount > 0 && this.lastAction == 6) {
            this.discardCoords[0][this.discardCount - 1] = (this.selectedTile + 36) / 9;
            this.discardCoords[3][this.discardCount - 1] = 74 + this.discardCount;
            this.discardCoords[1][this.discardCount - 1] = this.tileLayout[this.discardCoords[3][this.discardCount - 1] << 1] - (this.selectedTile + 36) % 3 * 15;
            this.discardCoords[2][this.discardCount - 1] = this.tileLayout[1 + (this.discardCoords[3][this.discardCount - 1] << 1)] - (this.selectedTile + 36 - this.discardCoords[0][this.discardCount - 1] * 9) / 3 * 19;
        }
    }

    /**
     * Clears both seats' hands, ready flags and the pile, and hides seat 1's tiles before the
     * layout is redone.
     */
    public final void resetHands() {
        this.discardCount = 0;
        this.player0Ready = 0;
        this.player1Ready = 0;
        this.phase = 0;
        this.hands[0].reset();
        this.hands[1].reset();
        this.updateLayout();
    }

    /**
     * Clears the hands for the next hand; drawIndex 0 marks it as not dealt yet.
     */
    public final void nextHand() {
        this.resetHands();
        this.drawIndex = 0;
    }

    /**
     * Opens a new round when handCount is above 9, then shuffles, applies any queued item to the
     * front of the wall, and gives wall positions 0 to 12 to seat 0 and 13 to 25 to seat 1.
     */
    public final void dealHand() {
        if (this.handCount > 9) {
            // While countdown is below 6, a new round is refused once with message 3. countdown
            // becomes 10, so the next call goes through.
            if (this.countdown < 6) {
                this.messageCount = 1;
                this.messages[0] = 3;
                this.countdown = 10;
                return;
            }
            this.started = 1;
            ++this.round;
            this.betUnit = 0;
            this.handCount = 0;
            this.currentPlayer = 0;
            this.countdown = 0;
            // Each round ends drawing ten tiles earlier for chooseDiscard's ready and win checks:
            // 136 in round 0, 126 in round 1 and 116 in round 2.
            this.drawLimit = (short)(136 - 10 * this.round);
            this.messageCount = 5;
            this.messages[0] = 1;
            this.messages[1] = 40;
            this.messages[2] = 41;
            this.messages[3] = 20;
            this.messages[4] = 4;
        }
        this.lastAction = 0;
        this.yakuCount = 0;
        this.shuffleCount = 0;
        // Play starts from the seat matching handCount's parity, so the first seat alternates from
        // hand to hand.
        this.currentPlayer = (byte)(this.handCount % 2);
        final int length = this.wall.length;
        final Random random = new Random();
        // Swaps each position with a random one in 0 to 135. nextInt() % 136 lies between -135 and
        // 135, and Math.abs brings it into range.
        for (int i = 0; i < length; ++i) {
            final int target = Math.abs(random.nextInt() % 136);
            final short swapped = this.wall[target];
            this.wall[target] = this.wall[i];
            this.wall[i] = swapped;
        }
        this.drawIndex = 25;
        System.out.println("itemToUse = " + this.itemToUse);
        // Item 2: pull copies of the first four wall tiles into slots 4..9.
        if (this.itemToUse == 2) {
            for (int slot = 4; slot < 10; ++slot) {
                // Each match found is swapped into the slot, so a slot ends holding the last match
                // in the scan and earlier matches move back to later positions. wall[0] to wall[3]
                // are not moved and act as the reference.
                for (int from = 13; from < 136; ++from) {
                    if (this.wall[from] == this.wall[0] || this.wall[from] == this.wall[1] || this.wall[from] == this.wall[2]
                            || this.wall[from] == this.wall[3]) {
                        final short swapped = this.wall[from];
                        this.wall[from] = this.wall[slot];
                        this.wall[slot] = swapped;
                    }
                }
            }
            this.itemToUse = -1;
        }
        // Item 6: fill slots 1..9 with tiles of the first tile's suit.
        else if (this.itemToUse == 6) {
            // For example, if wall[0] is 20, its suit is 2, covering values 18 to 26, and
            // positions 1 to 9 are refilled from that range. Honor tiles 27 and up form suit 3.
            final int suit = this.wall[0] / 9;
            for (int slot = 1; slot < 10; ++slot) {
                final int slotSuit = this.wall[slot] / 9;
                if (slotSuit != suit) {
                    for (int from = 13; from < 136; ++from) {
                        if (this.wall[from] / 9 == suit) {
                            final short swapped = this.wall[from];
                            this.wall[from] = this.wall[slot];
                            this.wall[slot] = swapped;
                        }
                    }
                }
            }
            this.itemToUse = -1;
        }
        // Item 7: fill slots 0..9 with tiles 27..30.
        else if (this.itemToUse == 7) {
            for (int slot = 0; slot < 10; ++slot) {
                // Positions holding a tile outside 27 to 30 are refilled by scanning from 13. As
                // with item 2, the last match in the scan is what remains in the slot.
                if (this.wall[slot] < 27 || this.wall[slot] > 30) {
                    for (int from = 13; from < 136; ++from) {
                        if (this.wall[from] >= 27 && this.wall[from] <= 30) {
                            final short swapped = this.wall[from];
                            this.wall[from] = this.wall[slot];
                            this.wall[slot] = swapped;
                        }
                    }
                }
            }
            this.itemToUse = -1;
        }
        // Item 8: fill slots 0..7 with tiles above 30.
        else if (this.itemToUse == 8) {
            for (int slot = 0; slot < 8; ++slot) {
                // Positions 0 to 7 are refilled with tiles of value 31 and up when the wall past
                // position 12 still has them.
                if (this.wall[slot] <= 30) {
                    for (int from = 13; from < 136; ++from) {
                        if (this.wall[from] > 30) {
                            final short swapped = this.wall[from];
                            this.wall[from] = this.wall[slot];
                            this.wall[slot] = swapped;
                        }
                    }
                }
            }
            this.itemToUse = -1;
        }
        // Every item branch only moves tiles into positions below 13 from positions 13 and up, so
        // the items change seat 0's dealt tiles only.
        System.arraycopy(this.wall, 0, this.hands[0].tiles, 0, 13);
        System.arraycopy(this.wall, 13, this.hands[1].tiles, 0, 13);
        sortTiles(this.hands[0].tiles, this.hands[0].tileCount);
        sortTiles(this.hands[1].tiles, this.hands[1].tileCount);
        // A round start sets started to 1 just above, so nextTurn is skipped on those deals and
        // play begins with the seat chosen from handCount.
        if (this.started == 0) {
            this.nextTurn();
        }
        this.updateLayout();
    }

    /**
     * Plays one step for the current seat. At stage 0 it draws or claims the last discard, and at
     * stage 1 it may declare ready or claim a win, then discards the tile with the lowest weight.
     */
    public final void chooseDiscard() {
        this.working = 1;
        switch (this.stage) {
            case 0:
                // During the first five calls of a hand the seat just draws. A draw that wins sets
                // lastAction to 7, and the method then returns at once, leaving working at 1 and
                // timestamp unchanged.
                if (this.shuffleCount < 5) {
                    ++this.shuffleCount;
                    this.applyMove((byte)5, this.wall[this.drawIndex]);
                    if (this.lastAction == 7) {
                        return;
                    }
                    break;
                }
                else {
                    // Item 5's one skipped evaluation is left for the win check that follows.
                    final byte skip = this.specialFlag;
                    this.specialFlag = 0;
                    this.evaluateHand();
                    this.specialFlag = skip;
                    // When the last discard is one of the waits, a chow is tried first and a pung
                    // only if the chow did not move stage past 0. If neither claim succeeded, the
                    // seat draws instead.
                    for (int i = 0; i < this.waitCount; ++i) {
                        if (this.waitTiles[i] == this.selectedTile) {
                            this.applyMove((byte)0, (short)0);
                            if (this.stage == 0) {
                                this.applyMove((byte)1, (short)0);
                            }
                        }
                    }
                    if (this.stage == 0) {
                        ++this.shuffleCount;
                        this.applyMove((byte)5, this.wall[this.drawIndex]);
                        if (this.lastAction == 7) {
                            return;
                        }
                        break;
                    }
                    break;
                }
            case 1:
                // A hand that is one tile away, once the wall is past drawLimit, first declares
                // ready and on later turns tries the win. Which of the two happens depends only on
                // player1Ready.
                if (this.evaluateHand() > 0 && this.drawIndex > this.drawLimit) {
                    switch (this.player1Ready) {
                        case 0:
                            this.applyMove((byte)3, (short)(-1));
                            break;
                        default:
                            this.applyMove((byte)4, (short)(-1));
                            break;
                    }
                }
                // Tiles that connect with others get higher weights; the lowest one is discarded.
                for (int j = 0; j < this.hands[this.currentPlayer].tileCount; ++j) {
                    // Weights start from what the evaluateHand call above left. With eight or more
                    // honor tiles, each honor gets 30 so the discard comes from the suits.
                    if (this.honorCount >= 8 && this.hands[this.currentPlayer].tiles[j] >= 27) {
                        this.weights[j] += 30;
                    }
                    for (int k = j + 1; k < this.hands[this.currentPlayer].tileCount; ++k) {
                        if (this.hands[this.currentPlayer].tiles[j] / 9 == this.hands[this.currentPlayer].tiles[k] / 9) {
                            // Scores each same-suit pair by the signed difference. Adjacent ranks
                            // add 4 to each tile, or 1 when the lower tile is rank 0 or 7 (for
                            // example 0 and 1). A gap of two adds 3 when the hand has more than
                            // one pair and 2 otherwise. Equal tiles add 2 when it has more than
                            // one pair and 3 otherwise, and honors take only the equal case.
                            switch (this.hands[this.currentPlayer].tiles[k] - this.hands[this.currentPlayer].tiles[j]) {
                                default: {
                                    continue;
                                }
                                case 1: {
                                    if (this.hands[this.currentPlayer].tiles[j] >= 27) {
                                        continue;
                                    }
                                    if (this.weights[j] == 0) {
                                        ++this.neighborCount;
                                    }
                                    if (this.hands[this.currentPlayer].tiles[j] % 9 == 0 || this.hands[this.currentPlayer].tiles[j] % 9 == 7) {
                                        ++this.weights[j];
                                        ++this.weights[k];
                                        continue;
                                    }
                                    this.weights[j] += 4;
                                    this.weights[k] += 4;
                                    continue;
                                }
                                case 2: {
                                    if (this.hands[this.currentPlayer].tiles[j] >= 27) {
                                        continue;
                                    }
                                    if (this.weights[j] == 0) {
                                        ++this.neighborCount;
                                    }
                                    if (this.pairTotal > 1) {
                                        this.weights[j] += 3;
                                        this.weights[k] += 3;
                                        continue;
                                    }
                                    break;
                                }
                                case 0: {
                                    if (this.weights[j] == 0) {
                                        ++this.neighborCount;
                                    }
                                    if (this.pairTotal > 1) {
                                        break;
                                    }
                                    this.weights[j] += 3;
                                    this.weights[k] += 3;
                                    continue;
                                }
                            }
                            this.weights[j] += 2;
                            this.weights[k] += 2;
                        }
                    }
                }
                // Picks the first index with the smallest weight, so ties keep the earliest tile.
                // That hand position is what action 6 discards.
                byte lowest = 0;
                for (byte candidate = 0; candidate < this.hands[this.currentPlayer].tileCount; ++candidate) {
                    if (this.weights[candidate] < this.weights[lowest]) {
                        lowest = candidate;
                    }
                }
                this.applyMove((byte)6, (short)lowest);
                break;
        }
        this.timestamp = System.currentTimeMillis();
        this.working = 0;
    }

    /**
     * Ends the hand when the wall is spent (drawIndex 134): seat 1's tiles are shown, message 12
     * is queued and handCount advances. Otherwise it hands the turn to the other seat at stage 0,
     * and a turn passing to seat 1 gets working cleared and a fresh timestamp.
     */
    private void nextTurn() {
        if (this.drawIndex == 134) {
            this.drawIndex = 0;
            this.phase = 1;
            this.updateLayout();
            this.openFlag = 0;
            this.messageCount = 1;
            this.messages[0] = 12;
            if (this.handCount % 2 > 0) {
                this.bonusFlag = 1;
            }
            ++this.handCount;
            return;
        }
        this.currentPlayer = (this.currentPlayer > 0) ? (byte)0 : (byte)1;
        this.stage = 0;
        this.pendingAnim = 5;
        if (this.currentPlayer > 0) {
            this.working = 0;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Analyses hands[currentPlayer] and returns 2 for a complete hand, 1 for a hand one tile away
     * (with waitTiles and waitCount set) and -1 otherwise. Every counter, melds, partials and
     * weights are reset first, so values from a previous seat never carry over.
     */
    private byte evaluateHand() {
        this.dragonTileCount = 0;
        this.windTileCount = 0;
        this.suit0Count = 0;
        this.suit1Count = 0;
        this.suit2Count = 0;
        this.terminal0Count = 0;
        this.terminal1Count = 0;
        this.terminal2Count = 0;
        this.edgeMelds = 0;
        this.edgeSequences = 0;
        this.pairTotal = 0;
        this.singlePairCount = 0;
        this.terminalPairs = 0;
        this.dragonTriplets = 0;
        this.dragonPairs = 0;
        this.windTriplets = 0;
        this.windPairs = 0;
        this.simpleTileCount = 0;
        this.sequenceSpread = 0;
        this.waitCount = 0;
        this.honorCount = 0;
        this.terminalCount = 0;
        this.meldCount = 0;
        this.partialCount = 0;
        this.triplet0Count = 0;
        this.triplet1Count = 0;
        this.triplet2Count = 0;
        this.meldTotal = 0;
        for (int i = 0; i < this.weights.length; ++i) {
            this.weights[i] = 0;
        }
        for (int i = 0; i < 4; ++i) {
            this.melds[i] = 0;
            this.partials[i] = 0;
        }
        // A pending item-5 effect skips one evaluation of player 1's hand.
        if (this.specialFlag > 0 && this.currentPlayer > 0) {
            this.specialFlag = 0;
            return -1;
        }
        // Grouping works on a sorted copy, so hands[currentPlayer].tiles keeps its order for
        // callers that index into it, such as the discard choice.
        System.arraycopy(this.hands[this.currentPlayer].tiles, 0, this.sortBuf, 0, this.hands[this.currentPlayer].tileCount);
        sortTiles(this.sortBuf, this.hands[this.currentPlayer].tileCount);
        for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
            final byte suit = (byte)(this.sortBuf[i] / 9);
            switch (suit) {
                case 0:
                    ++this.suit0Count;
                    break;
                case 1:
                    ++this.suit1Count;
                    if (this.sortBuf[i] % 9 > 0 && this.sortBuf[i] % 9 < 8 && this.sortBuf[i] % 9 != 6) {
                        ++this.simpleTileCount;
                    }
                    break;
                case 2:
                    ++this.suit2Count;
                    break;
                case 3:
                    ++this.honorCount;
                    if (this.sortBuf[i] > 30) {
                        ++this.windTileCount;
                        if (this.sortBuf[i] == 32) {
                            ++this.simpleTileCount;
                        }
                    }
                    else {
                        ++this.dragonTileCount;
                    }
                    break;
            }
        }
        // Counts equal neighbours in the sorted copy, skipping past each pair so 4,4,4 counts once
        // and 4,4,4,4 counts twice.
        for (int j = 0; j < this.hands[this.currentPlayer].tileCount - 1; ++j) {
            if (this.sortBuf[j] == this.sortBuf[j + 1]) {
                ++this.pairTotal;
                ++j;
            }
        }
        for (int k = 0; k < this.hands[this.currentPlayer].meldTileCount - 1; ++k) {
            if (this.hands[this.currentPlayer].meldTiles[k] == this.hands[this.currentPlayer].meldTiles[k + 1]) {
                ++this.pairTotal;
                ++k;
            }
        }
        // Try grouping long suit runs in both directions and keep the better order.
        for (int l = 0; l < 2; ++l) {
            int start = 0;
            int end = 0;
            switch (l) {
                case 0:
                    start = 0;
                    end = this.suit0Count;
                    break;
                case 1:
                    start = this.suit0Count;
                    end = this.suit0Count + this.suit1Count;
                    break;
                case 2:
                    start = this.suit0Count + this.suit1Count;
                    end = this.suit0Count + this.suit1Count + this.suit2Count;
                    break;
            }
            // The reversal swaps sortBuf[start+m] with sortBuf[end-1-m] within the segment.
            if (end - start >= 5) {
                byte previousScore = 0;
                byte score = 0;
                for (int pass = 0; pass < 2; ++pass) {
                    for (int m = start; m < end; ++m) {
                        this.weights[m] = 0;
                    }
                    if (pass > 0) {
                        final int half = (end - start) >> 1;
                        for (int m = 0; m < half; ++m) {
                            final short swapped = this.sortBuf[start + m];
                            this.sortBuf[start + m] = this.sortBuf[end - 1 - m];
                            this.sortBuf[end - 1 - m] = swapped;
                        }
                        previousScore = score;
                    }
                    score = 0;
                    for (int m = start; m < end; ++m) {
                        int sameIndex = -1;
                        int nextIndex = -1;
                        for (int other = m + 1; other < end; ++other) {
                            if (this.weights[other] == 0) {
                                int diff;
                                if ((diff = this.sortBuf[other] - this.sortBuf[m]) < 0) {
                                    diff = 0 - diff;
                                }
                                switch (diff) {
                                    case 0:
                                        if (sameIndex < 0) {
                                            sameIndex = other;
                                            ++score;
                                            break;
                                        }
                                        --previousScore;
                                        this.weights[m] = 50;
                                        this.weights[sameIndex] = 50;
                                        this.weights[other] = 50;
                                        sameIndex = -1;
                                        score += 2;
                                        break;
                                    case 1:
                                        if (nextIndex < 0) {
                                            nextIndex = other;
                                        }
                                        break;
                                    case 2:
                                        if (nextIndex >= 0) {
                                            this.weights[m] = 50;
                                            this.weights[nextIndex] = 50;
                                            this.weights[other] = 50;
                                            nextIndex = -1;
                                            score += 2;
                                        }
                                        if (sameIndex > 0) {
                                            --score;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                if (score <= previousScore) {
                    final int half = (end - start) >> 1;
                    for (int m = 0; m < half; ++m) {
                        final short swapped = this.sortBuf[start + m];
                        this.sortBuf[start + m] = this.sortBuf[end - 1 - m];
                        this.sortBuf[end - 1 - m] = swapped;
                    }
                }
            }
        }
        // Weights are cleared again so the main grouping below starts with every tile free,
        // whichever order the segments ended in.
        for (int i = 0; i < this.weights.length; ++i) {
            this.weights[i] = 0;
        }
        for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
            int sameIndex = -1;
            int nextIndex = -1;
            boolean terminal = false;
            boolean sequenceEdge = false;
            final byte suit;
            // Ranks 0 and 8 of suits 0 to 2 are terminals, while ranks 0 and 6 start a run that
            // reaches a terminal.
            if ((suit = (byte)(this.sortBuf[i] / 9)) < 3 && (this.sortBuf[i] % 9 == 0 || this.sortBuf[i] % 9 == 8)) {
                terminal = true;
                ++this.terminalCount;
                switch (suit) {
                    case 0:
                        ++this.terminal0Count;
                        break;
                    case 1:
                        ++this.terminal1Count;
                        break;
                    case 2:
                        ++this.terminal2Count;
                        break;
                }
            }
            if (suit < 3 && (this.sortBuf[i] % 9 == 0 || this.sortBuf[i] % 9 == 6)) {
                sequenceEdge = true;
            }
            // Greedily groups tile i with later free tiles of its suit: a second equal tile makes
            // a triplet, and a tile one away followed by one two away makes a run. Grouped tiles
            // get weight 50 so later scans skip them.
            for (int other = i + 1; other < this.hands[this.currentPlayer].tileCount; ++other) {
                if (this.weights[i] <= 0 && suit == (byte)(this.sortBuf[other] / 9)) {
                    int diff;
                    if ((diff = this.sortBuf[other] - this.sortBuf[i]) < 0) {
                        diff = 0 - diff;
                    }
                    switch (diff) {
                        case 0:
                            if (sameIndex < 0) {
                                if (this.weights[other] == 0) {
                                    sameIndex = other;
                                }
                                break;
                            }
                            this.weights[i] = 50;
                            this.weights[sameIndex] = 50;
                            this.weights[other] = 50;
                            sameIndex = -1;
                            this.melds[this.meldCount] = this.sortBuf[i];
                            ++this.meldCount;
                            if (suit == 3) {
                                if (this.sortBuf[i] > 30) {
                                    ++this.dragonTriplets;
                                }
                                else {
                                    ++this.windTriplets;
                                }
                            }
                            if (terminal) {
                                ++this.edgeMelds;
                            }
                            break;
                        case 1:
                            // The first free tile one rank away records tile i + 2 as a wait, for
                            // example 3 and 4 giving 5. If the run is then completed, the
                            // decrement below takes that wait back.
                            if (this.sortBuf[i] < 27 && nextIndex < 0 && this.weights[other] == 0) {
                                nextIndex = other;
                                if (this.waitCount < this.waitTiles.length - 2) {
                                    this.waitTiles[this.waitCount] = (short)(this.sortBuf[i] + 2);
                                    ++this.waitCount;
                                }
                            }
                            break;
                        case 2:
                            if (suit < 3 && this.weights[other] == 0 && nextIndex >= 0) {
                                this.weights[i] = 50;
                                this.weights[nextIndex] = 50;
                                this.weights[other] = 50;
                                nextIndex = -1;
                                this.partials[this.partialCount] = this.sortBuf[i];
                                ++this.partialCount;
                                if (sequenceEdge) {
                                    ++this.edgeSequences;
                                }
                                switch (suit) {
                                    case 0:
                                        ++this.triplet0Count;
                                        break;
                                    case 1:
                                        ++this.triplet1Count;
                                        break;
                                    case 2:
                                        ++this.triplet2Count;
                                        break;
                                }
                                --this.waitCount;
                            }
                            break;
                    }
                }
            }
        }
        this.meldTotal = this.meldCount;
        // Free pairs are classified and each adds its tile as a wait for a third copy. The index
        // skips past the pair so a triplet of free tiles is not counted twice.
        for (int i = 0; i < this.hands[this.currentPlayer].tileCount - 1; ++i) {
            if (this.weights[i] == 0 && this.weights[i + 1] == 0 && this.sortBuf[i] == this.sortBuf[i + 1]) {
                ++this.singlePairCount;
                if (this.sortBuf[i] >= 27 && this.sortBuf[i] <= 30) {
                    ++this.windPairs;
                }
                else if (this.sortBuf[i] > 30) {
                    ++this.dragonPairs;
                }
                else if (this.sortBuf[i] % 9 == 0 || this.sortBuf[i] % 9 == 8) {
                    ++this.terminalPairs;
                }
                ++i;
                if (this.waitCount >= this.waitTiles.length - 2) {
                    continue;
                }
                this.waitTiles[this.waitCount] = this.sortBuf[i];
                ++this.waitCount;
            }
        }
        // With exactly one free pair, that pair is the one a complete hand needs. Its wait, the
        // last one appended, is dropped, and weight 10 keeps both tiles out of the gap scan and
        // makes chooseDiscard hold them.
        if (this.singlePairCount == 1) {
            --this.waitCount;
            for (int i = 0; i < this.hands[this.currentPlayer].tileCount - 1; ++i) {
                if (this.weights[i] == 0 && this.weights[i + 1] == 0 && this.sortBuf[i] == this.sortBuf[i + 1]) {
                    this.weights[i] = 10;
                    this.weights[i + 1] = 10;
                    break;
                }
            }
        }
        // Free tiles two apart in the same group of nine add the tile between them as a wait, for
        // example 5 and 7 giving 6.
        for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
            if (this.weights[i] <= 0) {
                for (int other = i + 1; other < this.hands[this.currentPlayer].tileCount; ++other) {
                    if (this.weights[other] <= 0 && this.sortBuf[i] / 9 == this.sortBuf[other] / 9) {
                        int diff;
                        if ((diff = this.sortBuf[other] - this.sortBuf[i]) < 0) {
                            diff = 0 - diff;
                        }
                        if (diff == 2 && this.waitCount < this.waitTiles.length - 2) {
                            this.waitTiles[this.waitCount] = ((this.sortBuf[other] - this.sortBuf[i] < 0) ? ((short)(this.sortBuf[other] + 1)) : ((short)(this.sortBuf[i] + 1)));
                            ++this.waitCount;
                        }
                    }
                }
            }
        }
        // Declared groups occupy four slots each in meldTiles. The difference between the first
        // two entries tells the kind: 0 means three or four of a kind and 1 means a run.
        for (int group = 0; group < this.hands[this.currentPlayer].meldTileCount >> 2; ++group) {
            final byte suit = (byte)(this.hands[this.currentPlayer].meldTiles[group << 2] / 9);
            boolean terminalMeld = false;
            boolean edgeMeld = false;
            switch (suit) {
                case 0:
                    this.suit0Count += 3;
                    break;
                case 1:
                    this.suit1Count += 3;
                    if (this.hands[this.currentPlayer].meldTiles[group << 2] % 9 > 0 && this.hands[this.currentPlayer].meldTiles[group << 2] % 9 < 8 && this.hands[this.currentPlayer].meldTiles[group << 2] % 9 != 6) {
                        ++this.simpleTileCount;
                    }
                    break;
                case 2:
                    this.suit2Count += 3;
                    break;
                case 3:
                    this.honorCount += 3;
                    if (this.hands[this.currentPlayer].meldTiles[group << 2] > 30) {
                        this.windTileCount += 3;
                        if (this.hands[this.currentPlayer].meldTiles[group << 2] == 32) {
                            ++this.simpleTileCount;
                        }
                    }
                    else {
                        this.dragonTileCount += 3;
                    }
                    break;
            }
            if (suit < 3 && (this.hands[this.currentPlayer].meldTiles[group << 2] % 9 == 8 || this.hands[this.currentPlayer].meldTiles[group << 2] % 9 == 0)) {
                terminalMeld = true;
            }
            if (suit < 3 && (this.hands[this.currentPlayer].meldTiles[group << 2] % 9 == 6 || this.hands[this.currentPlayer].meldTiles[group << 2] % 9 == 0)) {
                edgeMeld = true;
            }
            switch (this.hands[this.currentPlayer].meldTiles[(group << 2) + 1] - this.hands[this.currentPlayer].meldTiles[group << 2]) {
                case 0:
                    this.melds[this.meldCount] = this.hands[this.currentPlayer].meldTiles[group << 2];
                    ++this.meldCount;
                    if (suit == 3) {
                        if (this.hands[this.currentPlayer].meldTiles[group << 2] > 30) {
                            ++this.dragonTriplets;
                        }
                        else {
                            ++this.windTriplets;
                        }
                    }
                    if (terminalMeld) {
                        ++this.edgeMelds;
                        this.terminalCount += 3;
                        switch (suit) {
                            case 0:
                                this.terminal0Count += 3;
                                break;
                            case 1:
                                this.terminal1Count += 3;
                                break;
                            case 2:
                                this.terminal2Count += 3;
                                break;
                        }
                    }
                    break;
                case 1:
                    this.partials[this.partialCount] = this.hands[this.currentPlayer].meldTiles[group << 2];
                    ++this.partialCount;
                    if (edgeMeld) {
                        ++this.edgeSequences;
                        ++this.terminalCount;
                        switch (suit) {
                            case 0:
                                ++this.terminal0Count;
                                break;
                            case 1:
                                ++this.terminal1Count;
                                break;
                            case 2:
                                ++this.terminal2Count;
                                break;
                        }
                    }
                    break;
            }
        }
        // The rank spread is only tallied for hands with 13 or more tiles of suit 2, which is all
        // the final checks below need it for.
        if (this.suit2Count >= 13) {
            for (int rank = 1; rank < 8; ++rank) {
                for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                    if (this.hands[this.currentPlayer].tiles[i] % 9 == rank) {
                        ++this.sequenceSpread;
                        break;
                    }
                }
                for (int i = 0; i < this.hands[this.currentPlayer].meldTileCount; ++i) {
                    if (this.hands[this.currentPlayer].meldTiles[i] % 9 == rank) {
                        ++this.sequenceSpread;
                        break;
                    }
                }
            }
        }
        // A hand is complete with four groups plus one pair, with seven pairs, with seven
        // terminals and seven honors covering all three suits, or with 14 suit-2 tiles spread
        // across every rank and holding six or more terminals.
        if ((this.meldCount + this.partialCount == 4 && this.singlePairCount == 1) || this.pairTotal == 7 || (this.terminalCount >= 7 && this.terminal0Count > 0 && this.terminal1Count > 0 && this.terminal2Count > 0 && this.honorCount >= 7) || (this.sequenceSpread == 7 && this.terminal2Count >= 6 && this.suit2Count == 14)) {
            return 2;
        }
        // With four groups the hand waits on its one free tile to make the pair. That tile
        // replaces the whole wait list.
        if (this.meldCount + this.partialCount == 4) {
            for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                if (this.weights[i] == 0) {
                    this.waitCount = 1;
                    this.waitTiles[0] = this.sortBuf[i];
                    break;
                }
            }
            return 1;
        }
        // Three groups are one tile away with two pairs, since either pair can become a triplet,
        // or with one pair and exactly one other wait.
        if (this.meldCount + this.partialCount == 3 && (this.singlePairCount == 2 || (this.singlePairCount == 1 && this.waitCount == 1))) {
            return 1;
        }
        // Six pairs wait on the unpaired tile. Stepping two at a time through the hand's own
        // tiles, the first index whose neighbour differs holds it, for example 1,1,2,2,5,7,7 gives
        // 5, and the last tile is used when every step matches.
        if (this.pairTotal == 6) {
            boolean found = false;
            for (int i = 0; i < this.hands[this.currentPlayer].tileCount - 1; ++i, ++i) {
                if (this.hands[this.currentPlayer].tiles[i] != this.hands[this.currentPlayer].tiles[i + 1]) {
                    found = true;
                    this.waitCount = 1;
                    this.waitTiles[0] = this.hands[this.currentPlayer].tiles[i];
                    break;
                }
            }
            if (!found) {
                this.waitCount = 1;
                this.waitTiles[0] = this.hands[this.currentPlayer].tiles[this.hands[this.currentPlayer].tileCount - 1];
            }
            return 1;
        }
        // For a terminal-and-honor hand one tile short, all 13 hand tiles are listed as waits.
        if ((this.terminalCount == 7 && this.honorCount == 6) || (this.terminalCount == 6 && this.honorCount == 7 && this.terminal0Count > 0 && this.terminal1Count > 0 && this.terminal2Count > 0)) {
            System.arraycopy(this.hands[this.currentPlayer].tiles, 0, this.waitTiles, 0, 13);
            this.waitCount = 13;
            return 1;
        }
        // A nearly complete suit-2 spread waits on the suit-2 tiles 18 through 25.
        if (this.sequenceSpread >= 6 && this.terminal2Count >= 5 && this.suit2Count >= 13) {
            this.waitCount = 9;
            for (short tile = 18; tile < 26; ++tile) {
                this.waitTiles[tile - 18] = tile;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Sorts the first count entries in ascending order in place by exchanging out-of-order pairs.
     * With at most 14 tiles the quadratic cost stays small.
     */
    private static void sortTiles(final short[] array, final byte count) {
        for (int i = 0; i < count; ++i) {
            for (int j = i + 1; j < count; ++j) {
                if (array[i] > array[j]) {
                    final short swapped = array[i];
                    array[i] = array[j];
                    array[j] = swapped;
                }
            }
        }
    }

    /**
     * Checks yaku in tiers worth 13, 8, 4, 2 and 1, and each hit subtracts its tier value from a
     * budget of 13. For example, one tier-4 and one tier-1 hit leave 8, so gained = 5 * betUnit.
     */
    private void scoreHand() {
        this.yakuCount = 0;
        this.gained = 0;
        // Yaku checks run in tiers worth 13, 8, 4, 2 and 1; each hit spends
        // its tier value from a budget of 13.
        int tier = 13;
        byte remaining = 13;
        // Scoring shows seat 1's tiles and ends any item-3 reveal, and a seat-0 win counts toward
        // the countdown for the next round.
        this.phase = 1;
        this.updateLayout();
        this.openFlag = 0;
        if (this.currentPlayer == 0) {
            ++this.countdown;
        }
        while (tier > 0) {
            // Once the budget is used up the tier becomes -1, the default case runs, and the loop
            // ends.
            if (remaining <= 0) {
                tier = -1;
            }
            switch (tier) {
                case 1: {
                    final int cost = tier;
                    tier = -1;
                    // matches is counted from partials[0] in the first pass and tested in the
                    // second, so code 27 needs two other runs starting at partials[0]'s rank in
                    // different suits.
                    if (this.triplet0Count > 0 && this.triplet1Count > 0 && this.triplet2Count > 0) {
                        byte matches = 0;
                        for (int i = 0; i < 2; ++i) {
                            if (matches >= 2) {
                                this.yakuCodes[this.yakuCount] = 27;
                                ++this.yakuCount;
                                if ((remaining -= cost) < 2) {
                                    break;
                                }
                            }
                            else if (this.partials[i] < 27) {
                                matches = 0;
                                for (int j = i + 1; j < this.partialCount; ++j) {
                                    if (this.partials[i] % 9 == this.partials[j] % 9 && this.partials[i] / 9 != this.partials[j] / 9) {
                                        ++matches;
                                    }
                                }
                            }
                        }
                    }
                    // With four runs, exactly one repeated start scores code 28, for example
                    // starts 3,3,12,20. Each i counts at most one duplicate.
                    if (this.partialCount == 4) {
                        byte duplicates = 0;
                        for (int i = 0; i < this.partialCount; ++i) {
                            for (int j = i + 1; j < this.partialCount; ++j) {
                                if (this.partials[i] == this.partials[j]) {
                                    ++duplicates;
                                    break;
                                }
                            }
                        }
                        if (duplicates == 1) {
                            this.yakuCodes[this.yakuCount] = 28;
                            ++this.yakuCount;
                            if ((remaining -= cost) <= 0) {
                                continue;
                            }
                        }
                    }
                    if (this.terminalCount == 0 && this.honorCount == 0) {
                        this.yakuCodes[this.yakuCount] = 29;
                        ++this.yakuCount;
                        if ((remaining -= cost) <= 0) {
                            continue;
                        }
                    }
                    if (this.lastAction == 2) {
                        this.yakuCodes[this.yakuCount] = 30;
                        ++this.yakuCount;
                        if ((remaining -= cost) <= 0) {
                            continue;
                        }
                    }
                    if (this.drawIndex == 134) {
                        this.yakuCodes[this.yakuCount] = 31;
                        ++this.yakuCount;
                        if ((remaining -= cost) <= 0) {
                            continue;
                        }
                    }
                    if (this.dragonTriplets == 1) {
                        this.yakuCodes[this.yakuCount] = 32;
                        ++this.yakuCount;
                        if ((remaining -= cost) <= 0) {
                            continue;
                        }
                    }
                    // Code 33 needs every declared group to be a four-of-a-kind, which includes
                    // having no declared groups at all (0 - 0).
                    if ((this.hands[this.currentPlayer].meldTileCount >> 2) - this.hands[this.currentPlayer].quadCount == 0) {
                        this.yakuCodes[this.yakuCount] = 33;
                        ++this.yakuCount;
                        if ((remaining -= cost) <= 0) {
                            continue;
                        }
                    }
                    // A win on a draw reaches here with lastAction still 5, because applyMove only
                    // sets it to 7 after scoreHand returns.
                    if (this.lastAction == 5) {
                        this.yakuCodes[this.yakuCount] = 34;
                        ++this.yakuCount;
                        if ((remaining -= cost) <= 0) {
                            continue;
                        }
                    }
                    // Code 35 applies when the winner is not the seat that moved first this hand
                    // (handCount % 2).
                    if (this.handCount % 2 != this.currentPlayer) {
                        this.yakuCodes[this.yakuCount] = 35;
                        ++this.yakuCount;
                        remaining -= cost;
                    }
                    continue;
                }
                case 2: {
                    final int cost = tier;
                    tier = 1;
                    // As for code 27, the rank count from melds[0] is tested in the second pass:
                    // code 19 needs two more triplets sharing melds[0]'s rank in any suit.
                    if (this.meldCount >= 3) {
                        byte matches = 0;
                        for (int i = 0; i < 2; ++i) {
                            if (matches == 2) {
                                this.yakuCodes[this.yakuCount] = 19;
                                ++this.yakuCount;
                                if ((remaining -= cost) < 2) {
                                    break;
                                }
                            }
                            else if (this.melds[i] < 27) {
                                matches = 0;
                                for (int j = i + 1; j < this.meldCount; ++j) {
                                    if (this.melds[i] % 9 == this.melds[j] % 9) {
                                        ++matches;
                                    }
                                }
                            }
                        }
                    }
                    // 16 meldTiles entries mean four declared groups.
                    if (this.hands[this.currentPlayer].meldTileCount == 16) {
                        this.yakuCodes[this.yakuCount] = 20;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 2) {
                            continue;
                        }
                    }
                    // Code 21 needs two repeated run starts, for example 3,3,20,20. Setting j to
                    // partialCount stops the inner scan after a match.
                    if (this.partialCount == 4) {
                        byte duplicates = 0;
                        for (int i = 0; i < this.partialCount; ++i) {
                            for (int j = i + 1; j < this.partialCount; ++j) {
                                if (this.partials[i] == this.partials[j]) {
                                    ++duplicates;
                                    j = this.partialCount;
                                }
                            }
                        }
                        if (duplicates >= 2) {
                            this.yakuCodes[this.yakuCount] = 21;
                            ++this.yakuCount;
                            if ((remaining -= cost) < 2) {
                                continue;
                            }
                        }
                    }
                    // Every group must be a terminal group, a terminal-edge run or an honor
                    // triplet, with a terminal or honor pair and at least one honor tile.
                    if (this.edgeMelds + this.edgeSequences + this.windTriplets + this.dragonTriplets == 4 && this.windPairs + this.dragonPairs + this.terminalPairs > 0 && this.honorCount > 0) {
                        this.yakuCodes[this.yakuCount] = 22;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 2) {
                            continue;
                        }
                    }
                    if (this.pairTotal == 7) {
                        this.yakuCodes[this.yakuCount] = 23;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 2) {
                            continue;
                        }
                    }
                    if (this.meldTotal == 3) {
                        this.yakuCodes[this.yakuCount] = 24;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 2) {
                            continue;
                        }
                    }
                    // The counters start at -1, so zero or more means at least one run starts at
                    // rank 0, 3 or 6. Suits 0 and 1 are checked, and the first suit with all three
                    // scores code 25 once.
                    if (this.triplet0Count >= 3 || this.triplet1Count >= 3 || this.triplet2Count >= 3) {
                        for (int suit = 0; suit < 2; ++suit) {
                            byte lowRun = -1;
                            byte middleRun = -1;
                            byte highRun = -1;
                            for (int i = 0; i < this.partialCount; ++i) {
                                if (this.partials[i] / 9 == suit) {
                                    switch (this.partials[i] % 9) {
                                        case 0:
                                            ++lowRun;
                                            break;
                                        case 3:
                                            ++middleRun;
                                            break;
                                        case 6:
                                            ++highRun;
                                            break;
                                    }
                                }
                            }
                            if (lowRun >= 0 && middleRun >= 0 && highRun >= 0) {
                                this.yakuCodes[this.yakuCount] = 25;
                                ++this.yakuCount;
                                remaining -= cost;
                                break;
                            }
                        }
                    }
                    if (this.partialCount == 4) {
                        this.yakuCodes[this.yakuCount] = 26;
                        ++this.yakuCount;
                        remaining -= cost;
                    }
                    continue;
                }
                case 4: {
                    final int cost = tier;
                    tier = 2;
                    // Inside tier 4, a hit that leaves less than 4 in the budget skips the rest of
                    // the tier, in the same way tier 2 stops below 2.
                    if (this.edgeMelds + this.edgeSequences == 4 && this.terminalPairs > 0) {
                        this.yakuCodes[this.yakuCount] = 15;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 4) {
                            continue;
                        }
                    }
                    if (this.suit0Count + this.honorCount == 14 || this.suit1Count + this.honorCount == 14 || this.suit2Count + this.honorCount == 14) {
                        this.yakuCodes[this.yakuCount] = 16;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 4) {
                            continue;
                        }
                    }
                    if (this.dragonTriplets == 2 && this.dragonPairs == 1) {
                        this.yakuCodes[this.yakuCount] = 17;
                        ++this.yakuCount;
                        if ((remaining -= cost) < 4) {
                            continue;
                        }
                    }
                    if (this.meldCount == 4) {
                        this.yakuCodes[this.yakuCount] = 18;
                        ++this.yakuCount;
                        remaining -= cost;
                    }
                    continue;
                }
                case 8: {
                    final int cost = tier;
                    tier = 4;
                    // Tier 8 scores at most one code: 13 when one suit fills all 14 tiles,
                    // otherwise 14 when every tile is a terminal or an honor.
                    if (this.suit0Count != 14 && this.suit1Count != 14 && this.suit2Count != 14) {
                        if (this.terminalCount + this.honorCount == 14) {
                            this.yakuCodes[this.yakuCount] = 14;
                            ++this.yakuCount;
                            remaining -= cost;
                        }
                        continue;
                    }
                    this.yakuCodes[this.yakuCount] = 13;
                    ++this.yakuCount;
                    remaining -= cost;
                    continue;
                }
                case 13: {
                    final int cost = tier;
                    tier = 8;
                    // In tier 13 the first matching check scores and the tier is then left.
                    // drawIndex - 25 == 1 means the win came on the hand's first draw.
                    if (this.drawIndex - 25 == 1) {
                        this.yakuCodes[this.yakuCount] = 1;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    // Code 2 needs no declared groups on either seat and a win within the first
                    // eight draws.
                    if (this.hands[0].meldTileCount == 0 && this.hands[1].meldTileCount == 0 && this.drawIndex - 25 <= 8) {
                        this.yakuCodes[this.yakuCount] = 2;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.pairTotal == 7 && this.suit0Count == 14 && this.terminalCount == 0) {
                        this.yakuCodes[this.yakuCount] = 3;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.terminalCount == 14) {
                        this.yakuCodes[this.yakuCount] = 4;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.suit2Count == 14 && this.sequenceSpread == 7 && this.terminal2Count >= 6) {
                        this.yakuCodes[this.yakuCount] = 5;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.simpleTileCount == 14) {
                        this.yakuCodes[this.yakuCount] = 6;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.windTriplets == 4) {
                        this.yakuCodes[this.yakuCount] = 7;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.honorCount >= 7 && this.terminalCount >= 7 && this.terminal0Count > 0 && this.terminal1Count > 0 && this.terminal2Count > 0) {
                        this.yakuCodes[this.yakuCount] = 8;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.honorCount == 14) {
                        this.yakuCodes[this.yakuCount] = 9;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.meldTotal == 4) {
                        this.yakuCodes[this.yakuCount] = 10;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.windTriplets == 3 && this.windPairs == 1) {
                        this.yakuCodes[this.yakuCount] = 11;
                        ++this.yakuCount;
                        remaining -= cost;
                        continue;
                    }
                    if (this.dragonTriplets == 3) {
                        this.yakuCodes[this.yakuCount] = 12;
                        ++this.yakuCount;
                        remaining -= cost;
                    }
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        // remaining can fall below zero when several tiers hit, for example 13 - 8 - 4 - 2 = -1,
        // which gives 14 * betUnit.
        this.gained = (13 - remaining) * this.betUnit;
        switch (this.currentPlayer) {
            case 0:
                this.points += this.gained;
                return;
            case 1:
                this.points -= this.gained;
                break;
        }
    }

    /**
     * Applies one move for the current seat: 0 chow, 1 pung, 2 kong, 3 ready, 4 claim a win, 5
     * draw, 6 discard the tile at index. Whenever a move leaves stage at 2, nextTurn runs at the
     * end.
     */
    public final void applyMove(final byte action, final short index) {
        int chowIndex = -1;
        switch (action) {
            case 0:
                // A chow claims the last discard only before the seat has drawn and only for suit
                // tiles. offset remembers the last neighbour found, and a tile one step further
                // completes the run.
                if (this.stage == 0 && this.selectedTile < 27) {
                    int offset = 0;
                    int partnerIndex = 0;
                    for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                        // For discard 5 with 3 and 4 in hand, 3 sets offset -2 and partnerIndex,
                        // then 4 completes the run as chowIndex. Once found, later tiles are
                        // ignored.
                        if (chowIndex <= 0 && this.hands[this.currentPlayer].tiles[i] / 9 == this.selectedTile / 9) {
                            switch (this.hands[this.currentPlayer].tiles[i] - this.selectedTile) {
                                case -2:
                                    offset = -2;
                                    partnerIndex = i;
                                    break;
                                case -1:
                                    if (offset == -2) {
                                        chowIndex = i;
                                    }
                                    else {
                                        offset = -1;
                                        partnerIndex = i;
                                    }
                                    break;
                                case 1:
                                    if (offset == -1) {
                                        chowIndex = i;
                                    }
                                    else {
                                        offset = 1;
                                        partnerIndex = i;
                                    }
                                    break;
                                case 2:
                                    if (offset == 1) {
                                        chowIndex = i;
                                    }
                                    break;
                            }
                        }
                    }
                    // chowIndex is always found after partnerIndex, so it is above 0 whenever a
                    // run was found. Removing chowIndex first keeps partnerIndex pointing at the
                    // same tile.
                    if (chowIndex > 0) {
                        short lowest = this.selectedTile > this.hands[this.currentPlayer].tiles[chowIndex] ? this.hands[this.currentPlayer].tiles[chowIndex] : this.selectedTile;
                        lowest = lowest > this.hands[this.currentPlayer].tiles[partnerIndex] ? this.hands[this.currentPlayer].tiles[partnerIndex] : lowest;
                        --this.hands[this.currentPlayer].tileCount;
                        for (int i = chowIndex; i < this.hands[this.currentPlayer].tileCount; ++i) {
                            this.hands[this.currentPlayer].tiles[i] = this.hands[this.currentPlayer].tiles[i + 1];
                        }
                        --this.hands[this.currentPlayer].tileCount;
                        for (int i = partnerIndex; i < this.hands[this.currentPlayer].tileCount; ++i) {
                            this.hands[this.currentPlayer].tiles[i] = this.hands[this.currentPlayer].tiles[i + 1];
                        }
                        // Declared runs are stored lowest first with -1 in the fourth slot, for
                        // example 3,4,5,-1. The discard leaves the pile and stage 1 makes the seat
                        // discard next.
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount] = lowest;
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 1] = (short)(lowest + 1);
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 2] = (short)(lowest + 2);
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 3] = -1;
                        this.hands[this.currentPlayer].meldTileCount += 4;
                        this.pendingAnim = 6;
                        --this.discardCount;
                        ++this.stage;
                        switch (this.currentPlayer) {
                            case 0:
                                this.messageCount = 2;
                                this.messages[0] = 22;
                                this.messages[1] = 49;
                                break;
                            case 1:
                                this.messageCount = 1;
                                this.messages[0] = 42;
                                break;
                        }
                        this.lastAction = action;
                        this.updateLayout();
                    }
                }
                break;
            case 1:
                if (this.stage == 0) {
                    byte copies = 0;
                    int firstIndex = -1;
                    for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                        if (this.hands[this.currentPlayer].tiles[i] == this.selectedTile) {
                            if (firstIndex < 0) {
                                firstIndex = i;
                            }
                            ++copies;
                        }
                    }
                    // A pung needs exactly two copies of the discard. Removing two from the first
                    // copy relies on the copies sitting together, as they do in a sorted hand.
                    if (copies == 2) {
                        this.hands[this.currentPlayer].tileCount -= 2;
                        for (int i = firstIndex; i < this.hands[this.currentPlayer].tileCount; ++i) {
                            this.hands[this.currentPlayer].tiles[i] = this.hands[this.currentPlayer].tiles[i + 2];
                        }
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount] = this.selectedTile;
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 1] = this.selectedTile;
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 2] = this.selectedTile;
                        this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 3] = -1;
                        this.hands[this.currentPlayer].meldTileCount += 4;
                        this.pendingAnim = 6;
                        --this.discardCount;
                        ++this.stage;
                        switch (this.currentPlayer) {
                            case 0:
                                this.messageCount = 2;
                                this.messages[0] = 23;
                                this.messages[1] = 49;
                                break;
                            case 1:
                                this.messageCount = 1;
                                this.messages[0] = 43;
                                break;
                        }
                        this.lastAction = action;
                        this.updateLayout();
                    }
                }
                break;
            case 2: {
                byte copies = 0;
                int firstIndex = -1;
                switch (this.stage) {
                    case 0:
                        for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                            if (this.hands[this.currentPlayer].tiles[i] == this.selectedTile) {
                                if (firstIndex < 0) {
                                    firstIndex = i;
                                }
                                ++copies;
                            }
                        }
                        // A kong of the discard needs three copies in hand and stores four in
                        // meldTiles. Stage 2 then ends the turn through nextTurn.
                        if (copies == 3) {
                            this.hands[this.currentPlayer].tileCount -= 3;
                            for (int i = firstIndex; i < this.hands[this.currentPlayer].tileCount; ++i) {
                                this.hands[this.currentPlayer].tiles[i] = this.hands[this.currentPlayer].tiles[i + 3];
                            }
                            this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount] = this.selectedTile;
                            this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 1] = this.selectedTile;
                            this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 2] = this.selectedTile;
                            this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 3] = this.selectedTile;
                            this.hands[this.currentPlayer].meldTileCount += 4;
                            this.lastAction = action;
                            this.pendingAnim = 5;
                            --this.discardCount;
                            this.stage = 2;
                            switch (this.currentPlayer) {
                                case 0:
                                    this.messageCount = 2;
                                    this.messages[0] = 24;
                                    this.messages[1] = 49;
                                    break;
                                case 1:
                                    this.messageCount = 1;
                                    this.messages[0] = 44;
                                    break;
                            }
                            this.updateLayout();
                        }
                        break;
                    case 1: {
                        byte meldCopies = 0;
                        int meldIndex = -1;
                        // After a draw, a drawn tile matching a declared three-of-a-kind fills
                        // that group's fourth slot (meldIndex + 3, the -1 slot) and one copy
                        // leaves the hand.
                        for (int i = 0; i < this.hands[this.currentPlayer].meldTileCount; ++i) {
                            if (this.hands[this.currentPlayer].meldTiles[i] == this.wall[this.drawIndex]) {
                                if (meldIndex < 0) {
                                    meldIndex = i;
                                }
                                ++meldCopies;
                            }
                        }
                        if (meldCopies == 3) {
                            ++this.hands[this.currentPlayer].quadCount;
                            this.hands[this.currentPlayer].meldTiles[meldIndex + 3] = this.wall[this.drawIndex];
                            this.pendingAnim = 5;
                            this.lastAction = action;
                            for (int i = this.hands[this.currentPlayer].tileCount - 1; i >= 0; --i) {
                                if (this.hands[this.currentPlayer].tiles[i] == this.wall[this.drawIndex]) {
                                    --this.hands[this.currentPlayer].tileCount;
                                    for (int j = i; j < this.hands[this.currentPlayer].tileCount; ++j) {
                                        this.hands[this.currentPlayer].tiles[j] = this.hands[this.currentPlayer].tiles[j + 1];
                                    }
                                    break;
                                }
                            }
                            this.stage = 2;
                            switch (this.currentPlayer) {
                                case 0:
                                    this.messageCount = 2;
                                    this.messages[0] = 24;
                                    this.messages[1] = 49;
                                    break;
                                case 1:
                                    this.messageCount = 1;
                                    this.messages[0] = 44;
                                    break;
                            }
                            this.updateLayout();
                        }
                        break;
                    }
                }
                // Look for four identical tiles already held in the hand.
                int kongIndex = -1;
                for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                    byte matches = 0;
                    for (int j = i + 1; j < this.hands[this.currentPlayer].tileCount; ++j) {
                        if (this.hands[this.currentPlayer].tiles[j] == this.hands[this.currentPlayer].tiles[i] && ++matches >= 3) {
                            kongIndex = i;
                        }
                    }
                }
                if (kongIndex >= 0) {
                    ++this.hands[this.currentPlayer].quadCount;
                    final short kongTile = this.hands[this.currentPlayer].tiles[kongIndex];
                    this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount] = kongTile;
                    this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 1] = kongTile;
                    this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 2] = kongTile;
                    this.hands[this.currentPlayer].meldTiles[this.hands[this.currentPlayer].meldTileCount + 3] = kongTile;
                    this.hands[this.currentPlayer].meldTileCount += 4;
                    // Moves each copy of the kong tile into the last four positions so the count
                    // can shrink by four, then re-sorts the hand.
                    for (int i = 0; i < this.hands[this.currentPlayer].tileCount; ++i) {
                        if (this.hands[this.currentPlayer].tiles[i] == kongTile) {
                            for (int j = this.hands[this.currentPlayer].tileCount - 1; j >= this.hands[this.currentPlayer].tileCount - 4; --j) {
                                if (this.hands[this.currentPlayer].tiles[j] != kongTile) {
                                    this.hands[this.currentPlayer].tiles[i] = this.hands[this.currentPlayer].tiles[j];
                                    this.hands[this.currentPlayer].tiles[j] = kongTile;
                                    break;
                                }
                            }
                        }
                    }
                    this.hands[this.currentPlayer].tileCount -= 4;
                    this.lastAction = action;
                    this.pendingAnim = 5;
                    this.stage = 2;
                    switch (this.currentPlayer) {
                        case 0:
                            this.messageCount = 2;
                            this.messages[0] = 24;
                            this.messages[1] = 49;
                            break;
                        case 1:
                            this.messageCount = 1;
                            this.messages[0] = 44;
                            break;
                    }
                    sortTiles(this.hands[this.currentPlayer].tiles, this.hands[this.currentPlayer].tileCount);
                    this.updateLayout();
                }
                break;
            }
            case 3:
                // A ready declaration is accepted only when evaluateHand reports the hand one tile
                // away or complete.
                if (this.evaluateHand() > 0) {
                    switch (this.currentPlayer) {
                        case 0:
                            this.player0Ready = 1;
                            this.messageCount = 2;
                            this.messages[0] = 25;
                            this.messages[1] = 49;
                            break;
                        case 1:
                            this.player1Ready = 1;
                            this.messageCount = 1;
                            this.messages[0] = 45;
                            break;
                    }
                }
                break;
            case 4:
                // Before drawing, the discard is added to test a win, and it is taken back out if
                // the hand is not complete. A win scores, ends the hand with drawIndex 0 and
                // advances handCount.
                if (this.stage == 0) {
                    this.hands[this.currentPlayer].tiles[this.hands[this.currentPlayer].tileCount] = this.selectedTile;
                    ++this.hands[this.currentPlayer].tileCount;
                }
                if (this.evaluateHand() == 2) {
                    this.scoreHand();
                    this.drawIndex = 0;
                    switch (this.currentPlayer) {
                        case 0:
                            this.messageCount = 4;
                            this.messages[0] = 16;
                            this.messages[1] = 26;
                            this.messages[2] = 27;
                            this.messages[3] = 50;
                            if (this.handCount % 2 > 0) {
                                this.bonusFlag = 1;
                            }
                            break;
                        case 1:
                            this.messageCount = 3;
                            this.messages[0] = 46;
                            this.messages[1] = 47;
                            this.messages[2] = 48;
                            if (this.handCount % 2 > 0) {
                                this.bonusFlag = 1;
                            }
                            break;
                    }
                    ++this.handCount;
                    break;
                }
                if (this.stage == 0) {
                    --this.hands[this.currentPlayer].tileCount;
                }
                break;
            case 5:
                // Advancing before reading means the draw takes the next undrawn wall position.
                ++this.drawIndex;
                // Item 1: place one of the waiting tiles at the draw position.
                if (this.currentPlayer == 0 && this.swapPending == 1) {
                    this.evaluateHand();
                    if (this.waitCount > 0) {
                        final Random random = new Random();
                        final int pick = Math.abs(random.nextInt() % this.waitCount);
                        for (int i = this.drawIndex; i < 136; ++i) {
                            if (this.wall[i] == this.waitTiles[pick]) {
                                this.wall[i] = this.wall[this.drawIndex];
                                this.wall[this.drawIndex] = this.waitTiles[pick];
                                break;
                            }
                        }
                    }
                    this.swapPending = -1;
                }
                this.hands[this.currentPlayer].tiles[this.hands[this.currentPlayer].tileCount] = this.wall[this.drawIndex];
                ++this.hands[this.currentPlayer].tileCount;
                // A draw after a kong re-sorts the hand and keeps lastAction at 2, so scoreHand
                // can award code 30. Any other draw records action 5.
                switch (this.lastAction) {
                    default:
                        this.pendingAnim = 6;
                        this.lastAction = action;
                        break;
                    case 2:
                        sortTiles(this.hands[this.currentPlayer].tiles, this.hands[this.currentPlayer].tileCount);
                        break;
                }
                if (this.evaluateHand() == 2) {
                    this.scoreHand();
                    this.drawIndex = 0;
                    switch (this.currentPlayer) {
                        case 0:
                            this.messageCount = 4;
                            this.messages[0] = 17;
                            this.messages[1] = 26;
                            this.messages[2] = 27;
                            this.messages[3] = 51;
                            if (this.handCount % 2 > 0) {
                                this.bonusFlag = 1;
                            }
                            break;
                        case 1:
                            this.messageCount = 3;
                            this.messages[0] = 46;
                            this.messages[1] = 47;
                            this.messages[2] = 48;
                            if (this.handCount % 2 > 0) {
                                this.bonusFlag = 1;
                            }
                            break;
                    }
                    // lastAction 7 tells chooseDiscard and updateLayout that this draw won the
                    // hand.
                    this.lastAction = 7;
                    ++this.handCount;
                }
                ++this.stage;
                this.updateLayout();
                break;
            case 6: {
                this.selectedTile = this.hands[this.currentPlayer].tiles[index];
                // The pile count wraps from 105 back to 1, matching the 105 columns of
                // discardCoords.
                this.discardCount = ((this.discardCount > 104) ? 1 : ((byte)(this.discardCount + 1)));
                --this.hands[this.currentPlayer].tileCount;
                for (int j = index; j < this.hands[this.currentPlayer].tileCount; ++j) {
                    this.hands[this.currentPlayer].tiles[j] = this.hands[this.currentPlayer].tiles[j + 1];
                }
                // The hand is re-sorted after each discard, which the pung, kong and six-pair
                // checks rely on. stage then reaches 2, so nextTurn runs below.
                sortTiles(this.hands[this.currentPlayer].tiles, this.hands[this.currentPlayer].tileCount);
                ++this.stage;
                this.lastAction = action;
                this.updateLayout();
                break;
            }
        }
        if (this.stage == 2) {
            this.nextTurn();
        }
    }
}
