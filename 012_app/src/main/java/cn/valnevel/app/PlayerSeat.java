/*
 * Models one seat at a card table: its hand of up to 33 cards, each a value plus a selection flag,
 * the row of cards it last put down, where both are drawn, its rage and skill state, and its
 * portrait animation. Computer seats bid through chooseAction and take turns through play, while
 * seat 0 is driven by onKey. All hand analysis works on 15-slot rank-count arrays. findNextMeld
 * peels off one meld greedily, enumerateMelds counts the melds into the shared count field, and
 * applyMeld subtracts a meld. findMatchingMove, pickBestMoves and collectMoves search for plays
 * that beat the last one. Seats share BidGame.players, the static level and the static weights
 * tally, so level and weights must be set before any layout or analysis call.
 */
package cn.valnevel.app;

public final class PlayerSeat {

    /**
     * Position of this seat in BidGame.players. Seat 0 acts through onKey, and play and
     * chooseAction return at once for it. Together with level it picks the screen position code
     * from typeTable.
     */
    byte seatIndex;
    /**
     * Team code. findOwnSeat returns the first seat whose side is 0, and the following logic in
     * play gives sides 1, 2 and 3 separate rules for beating or passing on that seat.
     */
    byte side;
    /**
     * Set to true whenever this seat's played row is replaced or cleared. applySkill kind 4 sets
     * it to false on the seat whose row gets copied.
     */
    boolean changed;
    /**
     * Portrait and skill code derived from rawType in the constructor. It selects the portrait
     * image in drawPanel and the row of messages, and it is the skill kind for every rawType
     * except 12.
     */
    byte pattern;
    byte rawType;
    /**
     * When true, the next play() call on a computer seat passes instead of choosing cards, and
     * onKey refuses both a play and the skill key for seat 0. Skills 3, 5 and 7 set it.
     */
    boolean skipPending;
    /**
     * When false, play() marks the seat ready without ever firing a skill.
     */
    boolean useSkill = true;
    /**
     * Starts false, and play() sets it to true once the skill check has run. Nothing in this class
     * sets it back to false, so the skill branch in play() can run at most once per instance.
     */
    boolean ready;
    boolean hidden = true;
    /**
     * Skill meter from 0 to 4. A seat whose lead is beaten may gain rageGain, capped at 4, and
     * applySkill resets it to 0. At 4 the skill key works and drawPanel flashes the pips.
     */
    byte rage;
    /**
     * Rage added to this seat each time its lead is beaten. The constructor raises it to 2 for
     * rawType 12.
     */
    byte rageGain = 1;
    static String[] labels = {"", "", "", "",
                               "", "", "", "", "",
                               "", "", "", ""};
    /**
     * Caption rows indexed [pattern][situation]. Column 0 is shown when a seat leads a plain meld
     * ranked above 7, column 1 when it beats with one, and column 2 for the leader that was
     * beaten. Six rows means pattern must stay below 6 wherever messages is read.
     */
    static String[][] messages = {{"", "", ""}, {"", "", ""}, {"", "", ""},
                                  {"", "", ""}, {"", "", ""}, {"", "", ""}};
    /**
     * Incremented once for each meld this seat puts down, both in play() and in onKey.
     */
    byte turnCount = 0;
    byte phase;
    /**
     * Hand slots. [i][0] is the card value, and -1 marks a slot being emptied during a play.
     * [i][1] is 1 when the card is selected. Only the first cardCount slots are live, and 33 is
     * the cap that addCard and skill kind 2 check.
     */
    byte[][] cards = new byte[33][2];
    byte cardCount;
    /**
     * Cards this seat put down most recently, in the first removedCount entries. layoutRow
     * positions this row, skill kind 4 copies it to another seat, and play reclassifies it to
     * produce game.lastPlayed.
     */
    byte[] removedCards = new byte[33];
    byte removedCount;

    int panelX = 0;
    int panelY = 0;
    int panelWidth, panelHeight;
    /**
     * portraitX and portraitY hold the start point of the hand as computed by layoutHand.
     */
    int score, scoreChange, portraitX, portraitY;
    int baseX, baseY;
    /**
     * Per-card offset of the hand, set by layoutHand. The left and right positions step
     * diagonally, the top and bottom ones only sideways.
     */
    int stepX, stepY;
    /**
     * Start of the overflow row. It is used when the bottom hand holds more cards than one row
     * fits: 10 at level 3, 17 at level 4.
     */
    int rowX, rowY;
    /**
     * Start point and per-card step of the played row, set by layoutRow.
     */
    int handX, handY, handStep;
    int ringX, ringY;
    /**
     * Owning game. It supplies lastPlayed, leaderIndex and gameMode, and handles the turn, effect,
     * toast and bonus calls.
     */
    private BidGame game;

    /**
     * Number of seats, either 3 or 4. It selects a typeTable row through level - 3 and is the
     * modulus for finding the next seats. It also switches rules: the rocket needs one of each top
     * rank at 3 and two of each at 4, and some meld types are only tried at 3.
     */
    static byte level;

    /**
     * Running per-rank count of cards already played. groupCardsInto adds to it, and canFormMeld
     * subtracts it to work out which cards are still unseen.
     */
    static byte[] weights;
    /**
     * Pixel gap between cards, set by layoutHand for non-zero seats: 14 at level 3, 10 at level 4.
     * Because it is static, seat 0's layout and layoutRow use whatever value the last such call
     * left.
     */
    private static int cardSpacing = 0;
    /**
     * Maps [level-3][seatIndex] to a screen position code: 0 bottom, 1 left, 2 top, 3 right. At
     * level 3 seat 1 sits right and seat 2 left. At level 4 seats 1, 2 and 3 sit right, top and
     * left.
     */
    static byte[][] typeTable = {{0, 3, 1}, {0, 3, 2, 1}};
    /**
     * Scratch meld counter that enumerateMelds increments. layoutHandCount, pickBestMoves, play
     * and chooseAction each zero it and reuse it, so its value reflects only the latest
     * enumeration.
     */
    private int count = 0;

    /**
     * findNextMeld sets it to 2 when it yields a rocket and to 1 for a bomb. When it is nonzero,
     * the beaten leader or passing seat plays animation state 4 instead of 2. updateAnim resets it
     * to 0 when state 2 or 4 ends on this seat.
     */
    private int lastMeldType = 0;

    /**
     * Index of the card under seat 0's cursor. The left and right keys wrap it within 0 to
     * cardCount - 1.
     */
    int cursor = 0;

    /**
     * Set just before a skill phase starts, either from play() or from the skill key.
     * pendingPattern holds the acting seat's pattern and pendingRoll a random value from 0 to 9.
     */
    static byte pendingPattern = 0;
    static int pendingRoll = 0;

    /**
     * Card values picked by skill kinds 1 and 0, in that order. They are recorded even when the
     * hand was too small for the card to move.
     */
    static int lastPickedCard = 0;
    static int lastSingleCard = 0;
    /**
     * Top-left corner of the portrait panel, set by layoutPosition and read by drawPanel.
     */
    public int posX, posY;
    /**
     * animState is the state on show and nextState the one requested by setState. animFrame is the
     * portrait frame drawPanel draws, and frameTick counts updates within the current state.
     */
    private byte animState, nextState, animFrame, frameTick;
    /**
     * Direction and index for cycling through the three colours of the skill prompt in drawPanel.
     */
    private boolean blinkUp = false;
    private byte blinkPhase = 0;

    /**
     * Maps rawType to pattern. 6 to 9 fold onto 0 to 3, 10 and 11 onto 2, and 12 onto 2 with
     * rageGain doubled. Any other value is used as the pattern directly, so it must stay below 6
     * for the messages lookups.
     */
    public PlayerSeat(BidGame game, int seatIndex, int rawType) {
        this.game = game;
        this.seatIndex = (byte) seatIndex;
        this.rawType = (byte) rawType;
        switch (this.rawType) {
            case 6: this.pattern = 0; return;
            case 7: this.pattern = 1; return;
            case 8: this.pattern = 2; return;
            case 9: this.pattern = 3; return;
            case 10: this.pattern = 2; return;
            case 11: this.pattern = 2; return;
            case 12: this.rageGain = 2; this.pattern = 2; return;
            default: this.pattern = (byte) rawType; return;
        }
    }

    public final void layoutHand(int total) {
        // Only seats other than 0 set cardSpacing and clamp total to the cards shown: 25 for seat
        // 2, otherwise 10 at level 3 or 17 at level 4. The clamped value is cast to byte.
        if (seatIndex != 0) {
            if (level - 3 == 0) {
                cardSpacing = 14;
                total = (byte) Math.min(seatIndex == 2 ? 25 : 10, total);
            } else {
                cardSpacing = 10;
                total = (byte) Math.min(seatIndex == 2 ? 25 : 17, total);
            }
        }
        // The bottom position centres a row of cards, each 20 pixels wide, on a fixed x. The side
        // and top positions start half the card count of steps before their centre point, so the
        // fan or row is centred on it.
        switch (typeTable[level - 3][seatIndex]) {
            case 0:
                if (level - 3 == 0) {
                    // Example at level 3 with spacing 14 and 7 cards: the row is 6 × 14 + 20 = 104
                    // pixels wide, so it starts at 160 - 52 = 108.
                    portraitX = (160 - ((Math.min(10, total) - 1) * cardSpacing + 20) / 2);
                    portraitY = 304;
                    stepX = cardSpacing;
                    if (total > 10) {
                        // Overflow cards go in a second row at y 285, right-aligned with a full
                        // 10-card row. With spacing 14 the full row ends at 160 + 73 = 233, so 13
                        // cards give 233 - 2 × 14 - 20 = 185.
                        rowX = (160 + (9 * cardSpacing + 20) / 2) - (total - 10 - 1) * cardSpacing - 20;
                        rowY = 285;
                    }
                } else {
                    // Same centring at level 4, around x 120 with up to 17 cards per row.
                    portraitX = (120 - ((Math.min(17, total) - 1) * cardSpacing + 20) / 2);
                    portraitY = 304;
                    stepX = cardSpacing;
                    if (total > 17) {
                        rowX = (120 + (16 * cardSpacing + 20) / 2) - (total - 17 - 1) * cardSpacing - 20;
                        rowY = 285;
                    }
                }
                break;
            case 1:
                stepX = -2;
                stepY = 4;
                // Example: 10 cards on the left start at (36 + 10, 240 - 20) = (46, 220) and step
                // by (-2, +4), which centres the fan on (36, 240).
                portraitX = 36 - (total / 2) * stepX;
                portraitY = 240 - (total / 2) * stepY;
                break;
            case 2:
                stepX = 4;
                // Top position: 4-pixel horizontal steps centred on x 113 at a fixed y of 181.
                portraitX = 113 - (total / 2) * stepX;
                portraitY = 181;
                break;
            case 3:
                stepX = 2;
                stepY = 4;
                // Right position mirrors the left fan, stepping (+2, +4) around (172, 240).
                portraitX = 172 - (total / 2) * stepX;
                portraitY = 240 - (total / 2) * stepY;
                break;
            default:
                break;
        }
    }

    /**
     * Positions the row of cards this seat just played, with at most 17 per line. It reads the
     * static cardSpacing that layoutHand sets, which is why play and onKey call layoutHand first.
     */
    private void layoutRow(int total) {
        byte visibleCount = (byte) Math.min(17, total);
        if (level - 3 == 0) {
            switch (typeTable[level - 3][seatIndex]) {
                case 0: // 下方玩家
                    // Centred on x 120. For example, 5 cards at spacing 14 start at 120 - (4 × 14
                    // + 20) / 2 = 82.
                    handX = 120 - ((visibleCount - 1) * cardSpacing + 20) / 2;
                    handY = 237;
                    handStep = cardSpacing;
                    break;
                case 1: // 左侧玩家
                    handX = 12;
                    handY = 195;
                    handStep = cardSpacing;
                    break;
                case 2: // 上方玩家
                    handX = 113 - ((visibleCount - 1) * cardSpacing + 20) / 2;
                    handY = 233;
                    handStep = cardSpacing;
                    break;
                case 3: // 右侧玩家
                    // Right-aligned so the row ends at x 174. For example, 5 cards at spacing 14
                    // start at 174 - 76 = 98.
                    handX = 174 - ((visibleCount - 1) * cardSpacing + 20);
                    handY = 195;
                    handStep = cardSpacing;
                    break;
                default: break;
            }
        } else {
            // At level 4 every position uses the same top-centred row.
            handX = 113 - ((visibleCount - 1) * cardSpacing + 20) / 2;
            handY = 233;
            handStep = cardSpacing;
        }

        if (total > 17) {
            ringX = handX;
            ringY = handY + 11;
        }
    }

    /**
     * Runs one turn for a computer seat. A pending skip passes. Otherwise the seat may fire its
     * skill, which ends the call without playing cards, and a later call then plays. The card
     * choice happens in the labelled block choose: with lastPlayed null the seat leads, otherwise
     * it tries to beat game.lastPlayed, and a null selectedMeld means pass. The chosen meld is
     * removed from the hand, tallied into weights and reclassified into game.lastPlayed. Every
     * path that does not return early ends with game.advanceTurn.
     */
    public final void play() {
        if (seatIndex != 0) {
            // The flag is cleared before passing, so the skip lasts exactly one turn.
            if (skipPending) {
                skipPending = false;
                skipTurn();
                game.advanceTurn();
                return;
            }

            int kind;
            // rawType 12 draws a fresh skill kind from 1 to 8 each turn. The unsigned shift makes
            // the random value non-negative before the modulus.
            if (rawType == 12) {
                kind = (BidGame.random.nextInt() >>> 1) % 8 + 1;
            } else {
                kind = pattern;
            }

            // With useSkill on, full rage and a nonzero pattern, ready is left as it was, so a
            // seat not yet ready fires its skill. Kind 4, which copies the leader's row, is
            // suppressed when nobody leads or when both this seat and the leader are off side 0.
            // The leaderIndex == -1 test comes first, so players[-1] is never read. In every other
            // case the seat becomes ready and skips the skill.
            if (useSkill && rage >= 4 && pattern != 0) {
                if (kind == 4 && (game.leaderIndex == -1 || (side != 0 && BidGame.players[game.leaderIndex].side != 0))) {
                    ready = true;
                }
            } else {
                ready = true;
            }

            if (!ready) {
                // Skills take effect only in game modes 0 and 1. A side-0 seat aims at seat 0, and
                // any other seat aims at the side-0 seat. Kind 4 makes this seat the leader, so
                // the turn is advanced here as well.
                if (game.game.gameMode == 0 || game.game.gameMode == 1) {
                    applySkill(kind, side == 0 ? 0 : findOwnSeat());

                    if (kind == 4) {
                        game.advanceTurn();
                    }
                }
                // The attempt is recorded whether or not the skill applied. The game moves to
                // phase 8 with this seat in animation state 1, and no cards are played in this
                // call.
                ready = true;
                pendingPattern = pattern;
                pendingRoll = (BidGame.random.nextInt() >>> 1) % 10;

                setState(1);
                BidGame.setPhase((byte) 8);
                return;
            }

            // countByRank turns the live slots into per-rank counts, the form every meld helper
            // below works on.
            byte[] handCopy = new byte[this.cardCount];
            for (int cardIndex = 0; cardIndex < this.cardCount; cardIndex++) {
                handCopy[cardIndex] = this.cards[cardIndex][0];
            }
            byte[] groupedCards = BidGame.countByRank(handCopy, this.cardCount);

            byte patternType = 0;
            int rankLimit = 0;
            byte[] candidate = null;
            byte[] selectedMeld = null;

            // Each branch either sets selectedMeld and leaves the block, or falls through to the
            // leading logic. A null selectedMeld afterwards means pass.
            choose: {
                if (this.game.lastPlayed == null) {
                    switch (this.side) {
                        // Leading as side 0: find the smallest hand among the other seats.
                        // seatTypeFor then names a meld type to avoid: 3 (singles) when someone
                        // holds one card, 4 (pairs) when someone holds two.
                        case 0: {
                            byte minCards = 100;
                            for (int playerIndex = 0; playerIndex < BidGame.players.length; playerIndex++) {
                                if (playerIndex != this.seatIndex
                                        && BidGame.players[playerIndex].cardCount < minCards) {
                                    minCards = BidGame.players[playerIndex].cardCount;
                                }
                            }
                            patternType = seatTypeFor(minCards);
                            rankLimit = -1;
                            break;
                        }
                        case 1:
                        case 2:
                            // If the next seat in turn order holds fewer than 3 cards and this
                            // hand splits into more than one meld, lead the lowest rank present as
                            // a single. For example, counts whose lowest nonzero rank is 2 give
                            // {3, 2}.
                            if (BidGame.players[(this.seatIndex + 1) % level].cardCount < 3
                                    && this.layoutHandCount(groupedCards) > 1) {
                                selectedMeld = new byte[]{3, firstPositiveIndex(groupedCards)};
                                break choose;
                            }
                            patternType = seatTypeFor(BidGame.players[findOwnSeat()].cardCount);
                            rankLimit = -1;
                            break;
                        case 3:
                            // Side 3 looks two seats ahead instead. It keeps the low-single lead
                            // off when the side-0 seat has exactly one card, because patternType
                            // is then 3.
                            patternType = seatTypeFor(BidGame.players[findOwnSeat()].cardCount);
                            if (BidGame.players[(this.seatIndex + 2) % level].cardCount < 3
                                    && this.layoutHandCount(groupedCards) > 1
                                    && patternType != 3) {
                                selectedMeld = new byte[]{3, firstPositiveIndex(groupedCards)};
                                break choose;
                            }
                            // rankLimit 4 at level 3 or 7 at level 4 makes side 3 prefer plain
                            // melds ranked above that limit. The -1 used by the other sides admits
                            // every rank.
                            rankLimit = level == 3 ? 4 : 7;
                            break;
                        default:
                            break;
                    }

                    // split the hand into melds, then order them for leading
                    this.count = 0;
                    // The enumeration and the loop below peel the same sequence from identical
                    // counts, so the loop fills exactly count entries.
                    this.enumerateMelds(groupedCards);
                    byte[][] melds = new byte[this.count][];
                    int meldIndex = 0;
                    byte[] meld;
                    // applyMeld with a null meld only copies, so groupedCards stays untouched for
                    // the later checks.
                    for (byte[] remainingHand = applyMeld(groupedCards, null);
                            (meld = this.findNextMeld(remainingHand)) != null;
                            remainingHand = applyMeld(remainingHand, meld)) {
                        melds[meldIndex] = meld;
                        meldIndex++;
                    }
                    // Adjacent-swap insertion sort with no early exit. A rocket never stays ahead
                    // of anything. A bomb stays ahead only of a rocket or a larger bomb. A
                    // four-with-extras meld stays ahead of a rocket, a bomb or a higher
                    // four-with-extras. A plain meld stays ahead of a rocket, a bomb or any meld
                    // of higher rank. Pairs that fail these tests swap, so low plain melds drift
                    // forward and the rocket backward.
                    for (int index = 1; index < melds.length; index++) {
                        for (int insertIndex = index - 1; insertIndex >= 0; insertIndex--) {
                            byte[] lower = melds[insertIndex];
                            byte[] upper = melds[insertIndex + 1];
                            boolean inOrder;
                            switch (lower[0]) {
                                case 1:
                                    inOrder = false;
                                    break;
                                case 2:
                                    switch (upper[0]) {
                                        case 1:
                                            inOrder = true;
                                            break;
                                        case 2:
                                            inOrder = !(lower[2] >= upper[2]
                                                    && (lower[2] != upper[2] || lower[1] >= upper[1]));
                                            break;
                                        default:
                                            inOrder = false;
                                            break;
                                    }
                                    break;
                                case 13:
                                case 14:
                                    switch (upper[0]) {
                                        case 1:
                                        case 2:
                                            inOrder = true;
                                            break;
                                        case 13:
                                        case 14:
                                            inOrder = lower[1] < upper[1];
                                            break;
                                        default:
                                            inOrder = false;
                                            break;
                                    }
                                    break;
                                default:
                                    switch (upper[0]) {
                                        case 1:
                                        case 2:
                                            inOrder = true;
                                            break;
                                        default:
                                            inOrder = lower[1] < upper[1];
                                            break;
                                    }
                                    break;
                            }
                            if (!inOrder) {
                                byte[] temp = melds[insertIndex + 1];
                                melds[insertIndex + 1] = melds[insertIndex];
                                melds[insertIndex] = temp;
                            }
                        }
                    }

                    byte[] chosen = null;
                    // Search order is used when level is not 3, when three or more melds remain,
                    // or when canFormMeld rejects the last meld. Otherwise a level-3 seat with one
                    // or two melds leads its last meld. Indexing melds.length - 1 needs at least
                    // one meld, that is, a non-empty hand.
                    if (level != 3 || this.count >= 3 || !this.canFormMeld(melds[melds.length - 1])) {
                        for (int index = 0; index < melds.length; index++) {
                            // First choice: the first meld whose type differs from patternType,
                            // skipping the type that seatTypeFor named. With patternType 0 this
                            // loop selects nothing.
                            if (patternType != 0 && melds[index][0] != patternType) {
                                chosen = melds[index];
                                break;
                            }
                        }
                        if (chosen == null) {
                            // Second choice: the first plain meld ranked above rankLimit and below
                            // 11. Rockets, bombs and four-with-extras are excluded. With rankLimit
                            // -1 any plain meld under 11 qualifies, while side 3 at level 3 needs
                            // rank 5 to 10.
                            for (int index = 0; index < melds.length; index++) {
                                byte type = melds[index][0];
                                if (type != 2 && type != 1 && type != 13 && type != 14
                                        && melds[index][1] > rankLimit && melds[index][1] < 11) {
                                    chosen = melds[index];
                                    break;
                                }
                            }
                        }
                        if (chosen == null) {
                            // Third choice, scanning from the back: the last plain meld ranked at
                            // or under rankLimit. With rankLimit -1 nothing qualifies, so the
                            // fallback is melds[0].
                            for (int index = melds.length - 1; index >= 0; index--) {
                                byte type = melds[index][0];
                                if (type != 2 && type != 1 && type != 13 && type != 14
                                        && melds[index][1] <= rankLimit) {
                                    chosen = melds[index];
                                    break;
                                }
                            }
                        }
                        if (chosen == null) {
                            chosen = melds[0];
                        }
                    } else {
                        chosen = melds[melds.length - 1];
                    }
                    candidate = chosen;
                    // The replacement is read straight from groupedCards, so it may be one card of
                    // a pair or triple. For example, counts whose top nonzero rank is 12 give {3,
                    // 12}.
                    if (patternType == 3 && candidate[0] == 3) {
                        // lead the highest single instead
                        candidate = null;
                        for (int rankIndex = groupedCards.length - 1; rankIndex >= 0; rankIndex--) {
                            if (groupedCards[rankIndex] > 0) {
                                candidate = new byte[]{3, (byte) rankIndex};
                                break;
                            }
                        }
                    }
                    selectedMeld = candidate;
                } else {
                    // handMelds is the meld count of the hand before playing. It is the baseline
                    // for judging whether beating would break the hand into more pieces.
                    int handMelds = this.layoutHandCount(groupedCards);
                    switch (this.side) {
                        case 0: {
                            byte minCards = 100;
                            for (int playerIndex = 0; playerIndex < BidGame.players.length; playerIndex++) {
                                if (playerIndex != this.seatIndex
                                        && BidGame.players[playerIndex].cardCount < minCards) {
                                    minCards = BidGame.players[playerIndex].cardCount;
                                }
                            }
                            // Side 0 takes any counter move, bomb or rocket included, that leaves
                            // at most one meld behind.
                            candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                            if (candidate != null
                                    && this.layoutHandCount(applyMeld(groupedCards, candidate)) <= 1) {
                                selectedMeld = candidate;
                                break;
                            }
                            // currentHandCount is the meld count after the preferred same-type
                            // beat; no beat leaves the count unchanged. If beating does not lower
                            // the meld count while every other seat holds more than 10 cards (15
                            // at level 4), pass.
                            int currentHandCount = this.layoutHandCount(applyMeld(groupedCards,
                                    this.findMatchingMove(groupedCards, this.game.lastPlayed, 0)));
                            if (currentHandCount >= handMelds
                                    && minCards > (level == 3 ? 10 : 15)) {
                                candidate = null;
                                selectedMeld = candidate;
                                break;
                            }
                            // Otherwise beat. The floor 13 applies when the next seat has fewer
                            // than 3 cards, and it makes a single or pair answer the highest one
                            // available.
                            candidate = this.findCounterMove(groupedCards, this.game.lastPlayed,
                                    BidGame.players[(this.seatIndex + 1) % level].cardCount < 3 ? 13 : 0);
                            selectedMeld = candidate;
                            break;
                        }
                        case 1: {
                            candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                            byte ownSeatIndex = findOwnSeat();
                            byte leaderSide = BidGame.players[this.game.leaderIndex].side;
                            // Side 1 passes when the leader is on side 2 or 3 with a single card
                            // left. Otherwise it works through the checks below in order and takes
                            // the first one that decides.
                            if ((leaderSide != 2 && leaderSide != 3)
                                    || BidGame.players[this.game.leaderIndex].cardCount != 1) {
                                // At level 3, when the side-0 seat leads and the next seat has one
                                // card, side 1 first tries a beat with the high floor that
                                // canFormMeld accepts. Failing that, it plays the smallest bomb or
                                // the rocket: the target {2, 0, 0} is a zero-card bomb, and every
                                // bomb outranks it.
                                if (level == 3 && leaderSide == 0
                                        && BidGame.players[(this.seatIndex + 1) % level].cardCount == 1) {
                                    byte[] pairMove = this.findCounterMove(groupedCards, this.game.lastPlayed, 13);
                                    if (pairMove != null && this.canFormMeld(pairMove)) {
                                        selectedMeld = pairMove;
                                        break;
                                    }
                                    byte[] freeMove = this.findCounterMove(groupedCards, new byte[]{2, 0, 0}, 0);
                                    if (freeMove != null) {
                                        selectedMeld = freeMove;
                                        break;
                                    }
                                }
                                // A counter move that empties the hand is taken. One that leaves a
                                // single meld is taken at level 3 when canFormMeld accepts it, and
                                // at level 4 when it is a rocket or a bomb of more than five
                                // cards.
                                if (candidate != null) {
                                    int currentHandCount = this.layoutHandCount(applyMeld(groupedCards, candidate));
                                    if (currentHandCount == 0) {
                                        selectedMeld = candidate;
                                        break;
                                    }
                                    if (currentHandCount == 1) {
                                        if (level == 3) {
                                            if (this.canFormMeld(candidate)) {
                                                selectedMeld = candidate;
                                                break;
                                            }
                                        } else if (candidate[0] == 1
                                                || (candidate[0] == 2
                                                        && candidate[2] > 5)) {
                                            selectedMeld = candidate;
                                            break;
                                        }
                                    }
                                }
                                // mustBlock is true when someone other than the side-0 seat leads
                                // with a rocket, a bomb or a meld ranked above 7. In that case
                                // this seat passes unless the beat would empty its hand. applyMeld
                                // with a null candidate just copies, so the test still works.
                                if (this.mustBlock(ownSeatIndex)
                                        && this.findNextMeld(applyMeld(groupedCards, candidate)) != null) {
                                    selectedMeld = null;
                                    break;
                                }
                                // Pass when beating would not lower the meld count while the
                                // side-0 seat still holds more than 15 cards (20 at level 4).
                                int currentHandCount = this.layoutHandCount(applyMeld(groupedCards,
                                        this.findMatchingMove(groupedCards, this.game.lastPlayed, 0)));
                                if (currentHandCount >= handMelds
                                        && BidGame.players[ownSeatIndex].cardCount > (level == 3 ? 15 : 20)) {
                                    candidate = null;
                                    selectedMeld = candidate;
                                    break;
                                }
                                // When the side-0 seat holds fewer than 4 cards and is not
                                // leading, shouldDecline decides whether to let the play stand.
                                // Otherwise this seat beats with any counter move.
                                if (BidGame.players[ownSeatIndex].cardCount < 4) {
                                    if (this.game.leaderIndex != ownSeatIndex
                                            && this.shouldDecline(ownSeatIndex)) {
                                        selectedMeld = null;
                                        break;
                                    }
                                    candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                                    selectedMeld = candidate;
                                    break;
                                }
                                candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                                selectedMeld = candidate;
                                break;
                            }
                            selectedMeld = null;
                            break;
                        }
                        // Side 2 runs side 1's checks without the level-3 special case. It passes
                        // outright when a side-3 leader has one card left, and it uses a fixed
                        // limit of 10 cards in the meld-count test.
                        case 2: {
                            candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                            byte ownSeatIndex = findOwnSeat();
                            byte leaderSide = BidGame.players[this.game.leaderIndex].side;
                            if (leaderSide == 3
                                    && BidGame.players[this.game.leaderIndex].cardCount == 1) {
                                selectedMeld = null;
                                break;
                            }
                            if (candidate != null) {
                                int currentHandCount = this.layoutHandCount(applyMeld(groupedCards, candidate));
                                if (currentHandCount == 0) {
                                    selectedMeld = candidate;
                                    break;
                                }
                                if (currentHandCount == 1) {
                                    if (level == 3) {
                                        if (this.canFormMeld(candidate)) {
                                            selectedMeld = candidate;
                                            break;
                                        }
                                    } else if (candidate[0] == 1
                                            || (candidate[0] == 2
                                                    && candidate[2] > 5)) {
                                        selectedMeld = candidate;
                                        break;
                                    }
                                }
                            }
                            if (this.mustBlock(ownSeatIndex)
                                    && this.findNextMeld(applyMeld(groupedCards, candidate)) != null) {
                                selectedMeld = null;
                                break;
                            }
                            int currentHandCount = this.layoutHandCount(applyMeld(groupedCards,
                                    this.findMatchingMove(groupedCards, this.game.lastPlayed, 0)));
                            if (currentHandCount >= handMelds
                                    && BidGame.players[ownSeatIndex].cardCount > 10) {
                                candidate = null;
                                selectedMeld = candidate;
                                break;
                            }
                            if (BidGame.players[ownSeatIndex].cardCount < 4) {
                                if (this.game.leaderIndex != ownSeatIndex
                                        && this.shouldDecline(ownSeatIndex)) {
                                    selectedMeld = null;
                                    break;
                                }
                                candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                                selectedMeld = candidate;
                                break;
                            }
                            candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 0);
                            selectedMeld = candidate;
                            break;
                        }
                        case 3: {
                            // Side 3 beats with a rank floor of 4 at level 3 or 7 at level 4. When
                            // a single or pair answers, the floor makes the seat prefer the first
                            // candidate ranked above it.
                            candidate = this.findCounterMove(groupedCards, this.game.lastPlayed,
                                    level == 4 ? 7 : 4);
                            if (candidate != null) {
                                int currentHandCount = this.layoutHandCount(applyMeld(groupedCards, candidate));
                                if (currentHandCount == 0) {
                                    selectedMeld = candidate;
                                    break;
                                }
                                if (currentHandCount == 1) {
                                    if (level == 3) {
                                        if (this.canFormMeld(candidate)) {
                                            selectedMeld = candidate;
                                            break;
                                        }
                                    } else if (candidate[0] == 1
                                            || (candidate[0] == 2
                                                    && candidate[2] > 5)) {
                                        selectedMeld = candidate;
                                        break;
                                    }
                                }
                            }
                            byte ownSeatIndex = findOwnSeat();
                            // Pass when a leader off side 0 has one card left and the size of that
                            // leader's played row differs from the side-0 seat's card count.
                            if (BidGame.players[this.game.leaderIndex].side != 0
                                    && BidGame.players[this.game.leaderIndex].cardCount == 1
                                    && BidGame.players[this.game.leaderIndex].removedCount != BidGame.players[
                                            findOwnSeat()].cardCount) {
                                selectedMeld = null;
                                break;
                            }
                            // With the side-0 seat under 4 cards, the decline test applies as for
                            // sides 1 and 2, and a counter move follows.
                            if (BidGame.players[ownSeatIndex].cardCount < 4) {
                                if (this.game.leaderIndex != ownSeatIndex
                                        && this.shouldDecline(ownSeatIndex)) {
                                    selectedMeld = null;
                                    break;
                                }
                                candidate = this.findCounterMove(groupedCards, this.game.lastPlayed,
                                        level == 4 ? 7 : 4);
                            } else {
                                // Otherwise a strong play by another seat makes this seat pass. It
                                // reaches for bombs and the rocket through findCounterMove only
                                // when the side-0 seat leads with fewer than 15 cards; in all
                                // other cases it uses same-type beats from findMatchingMove.
                                if (this.mustBlock(ownSeatIndex)
                                        && this.findNextMeld(applyMeld(groupedCards, candidate)) != null) {
                                    selectedMeld = null;
                                    break;
                                }
                                if (BidGame.players[ownSeatIndex].cardCount < 15
                                        && this.game.leaderIndex == ownSeatIndex) {
                                    candidate = this.findCounterMove(groupedCards, this.game.lastPlayed,
                                            level == 4 ? 7 : 4);
                                } else {
                                    candidate = this.findMatchingMove(groupedCards, this.game.lastPlayed,
                                            level == 4 ? 7 : 4);
                                }
                            }
                            // If the side-0 seat is down to one card, a single answer is replaced
                            // by findCounterMove with floor 13, which picks the highest single
                            // when singles are available.
                            if (candidate != null && BidGame.players[ownSeatIndex].cardCount == 1
                                    && candidate[0] == 3) {
                                candidate = this.findCounterMove(groupedCards, this.game.lastPlayed, 13);
                            }
                            selectedMeld = candidate;
                            break;
                        }
                        default:
                            selectedMeld = candidate;
                            break;
                    }
                }
            }

            byte[] playedMeld = selectedMeld;
            // A rocket starts effect 6 with the banner at (240, 320), and a bomb starts effect 5.
            if (selectedMeld != null) {
                switch (playedMeld[0]) {
                    case 1:
                        this.game.bannerX = 240;
                        this.game.bannerY = 320;
                        this.game.startEffect(6);
                        break;
                    case 2:
                        this.game.startEffect(5);
                        break;
                    default:
                        break;
                }
                // Leading uses a fixed caption per meld type, with a bomb lead getting its own
                // text. A plain meld ranked above 7 takes column 0 of this seat's messages row.
                if (this.game.lastPlayed == null) {
                    switch (playedMeld[0]) {
                        case 1:
                            BidGame.showLabel("", this);
                            break;
                        case 2:
                            BidGame.showLabel("扔个炸弹玩玩", this);
                            break;
                        case 5:
                            BidGame.showLabel("", this);
                            break;
                        case 8:
                            BidGame.showLabel("", this);
                            break;
                        case 9:
                        case 11:
                            BidGame.showLabel("", this);
                            break;
                        case 13:
                        case 14:
                            BidGame.showLabel("", this);
                            break;
                        default:
                            if (playedMeld[1] > 7) {
                                BidGame.showLabel(messages[this.pattern][0], this);
                            }
                            break;
                    }
                } else {
                    // Following a play: a bomb's caption depends on the type it beat, and plain
                    // melds ranked above 7 take column 1.
                    switch (playedMeld[0]) {
                        case 1:
                            BidGame.showLabel("", this);
                            break;
                        case 2:
                            switch (this.game.lastPlayed[0]) {
                                case 2:
                                    BidGame.showLabel("", this);
                                    break;
                                case 13:
                                case 14:
                                    BidGame.showLabel("", this);
                                    break;
                                default:
                                    BidGame.showLabel("", this);
                                    break;
                            }
                            break;
                        default:
                            if (playedMeld[1] > 7) {
                                BidGame.showLabel(messages[this.pattern][1], this);
                            }
                            break;
                    }
                    // The beat is animated only when the side-0 seat is involved, as this seat or
                    // as the leader. This seat enters state 1 and the leader state 2, or state 4
                    // when this seat's own last analysis met a bomb or rocket.
                    if (this.side == 0) {
                        this.setState(1);
                        if (this.lastMeldType == 0) {
                            BidGame.players[this.game.leaderIndex].setState(2);
                        } else {
                            BidGame.players[this.game.leaderIndex].setState(4);
                        }
                        if (this.game.lastPlayed[1] > 7) {
                            BidGame.showLabel(messages[BidGame.players[this.game.leaderIndex].pattern][2],
                                    BidGame.players[this.game.leaderIndex]);
                        }
                    } else if (this.game.leaderIndex == findOwnSeat()) {
                        this.setState(1);
                        if (this.lastMeldType == 0) {
                            BidGame.players[this.game.leaderIndex].setState(2);
                        } else {
                            BidGame.players[this.game.leaderIndex].setState(4);
                        }
                        if (this.game.lastPlayed[1] > 7) {
                            BidGame.showLabel(messages[BidGame.players[this.game.leaderIndex].pattern][2],
                                    BidGame.players[this.game.leaderIndex]);
                        }
                    }
                    // Unless CardGameCanvas.humanFirst is set, the beaten leader gains its
                    // rageGain in modes 0 and 1. The cap of 4 is applied in every mode.
                    if (!CardGameCanvas.humanFirst) {
                        if (this.game.game.gameMode == 0 || this.game.game.gameMode == 1) {
                            BidGame.players[this.game.leaderIndex].rage +=
                                    BidGame.players[this.game.leaderIndex].rageGain;
                        }
                        if (BidGame.players[this.game.leaderIndex].rage > 4) {
                            BidGame.players[this.game.leaderIndex].rage = 4;
                        }
                    }
                }

                byte[] current = playedMeld;
                // groupCounts records how many cards of each rank the meld uses. It follows the
                // same layout as applyMeld and is indexed by rank from 0 to 14.
                byte[] groupCounts = new byte[15];

                switch (current[0]) {
                    case 1: {
                        // A rocket takes one card of each of ranks 13 and 14 at level 3 and two of
                        // each at level 4, matching collectPass.
                        if (level == 3) {
                            groupCounts[13] = 1;
                            groupCounts[14] = 1;
                        } else {
                            groupCounts[13] = 2;
                            groupCounts[14] = 2;
                        }
                        break;
                    }
                    case 2: {
                        groupCounts[current[1]] = current[2];
                        break;
                    }
                    case 3: {
                        groupCounts[current[1]] = 1;
                        break;
                    }
                    case 4: {
                        groupCounts[current[1]] = 2;
                        break;
                    }
                    case 5: {
                        // Runs count down from the end rank. For example, {5, 7, 3} marks ranks 7,
                        // 6 and 5 with 2 cards each. Attachment ranks from index 3 onward add one
                        // or two cards each.
                        int len = current[2];
                        for (int index = current[1]; index > current[1] - len; index--) {
                            groupCounts[index] = 2;
                        }
                        break;
                    }
                    case 6: {
                        groupCounts[current[1]] = 3;
                        break;
                    }
                    case 7: {
                        groupCounts[current[1]] = 3;
                        groupCounts[current[2]] = 2;
                        break;
                    }
                    case 8: {
                        int len = current[2];
                        for (int index = current[1]; index > current[1] - len; index--) {
                            groupCounts[index] = 3;
                        }
                        break;
                    }
                    case 9: {
                        int len = current[2];
                        for (int index = current[1]; index > current[1] - len; index--) {
                            groupCounts[index] = 3;
                        }
                        for (int index = 3; index < current.length; index++) {
                            groupCounts[current[index]] = 2;
                        }
                        break;
                    }
                    case 10: {
                        groupCounts[current[1]] = 3;
                        groupCounts[current[2]] = 1;
                        break;
                    }
                    case 11: {
                        int len = current[2];
                        for (int index = current[1]; index > current[1] - len; index--) {
                            groupCounts[index] = 3;
                        }
                        for (int index = 3; index < current.length; index++) {
                            groupCounts[current[index]] = 1;
                        }
                        break;
                    }
                    case 12: {
                        int len = current[2];
                        for (int index = current[1]; index > current[1] - len; index--) {
                            groupCounts[index] = 1;
                        }
                        break;
                    }
                    case 13: {
                        groupCounts[current[1]] = 4;
                        for (int index = 3; index < current.length; index++) {
                            groupCounts[current[index]] = 1;
                        }
                        break;
                    }
                    case 14: {
                        groupCounts[current[1]] = 4;
                        for (int index = 3; index < current.length; index++) {
                            groupCounts[current[index]] = 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The tally must be taken now, because the removal loop below decrements
                // groupCounts to zero.
                groupCardsInto(groupCounts);

                // turnCount grows and removedCount restarts from 0, so removedCards is refilled
                // from its first slot.
                this.turnCount++;
                this.removedCount = 0;
                // Each card whose rank still has a count left moves to removedCards and its slot
                // becomes -1. The count then drops, so exactly the needed number per rank is
                // taken, in hand order.
                for (int cardIndex = 0; cardIndex < this.cardCount; cardIndex++) {
                    for (int rankIndex = 0; rankIndex < groupCounts.length; rankIndex++) {
                        if (groupCounts[rankIndex] > 0
                                && BidGame.cardRank(this.cards[cardIndex][0]) == rankIndex) {
                            this.removedCards[this.removedCount] = this.cards[cardIndex][0];
                            this.removedCount++;
                            this.cards[cardIndex][0] = -1;
                            groupCounts[rankIndex]--;
                        }
                    }
                }
                // Compacts the hand. Each surviving card slides down over the -1 slots before it,
                // leaving the live cards at the front in their original order.
                for (int cardIndex = 0; cardIndex < this.cardCount; cardIndex++) {
                    if (cardIndex > 0) {
                        for (int moveIndex = cardIndex; moveIndex > 0
                                && this.cards[moveIndex - 1][0] == -1; moveIndex--) {
                            this.cards[moveIndex - 1][0] = this.cards[moveIndex][0];
                            this.cards[moveIndex][0] = -1;
                        }
                    }
                }
                this.cardCount = (byte) (this.cardCount - this.removedCount);

                // game.lastPlayed is rebuilt by classifyHand from the rank counts of the cards
                // actually removed, not copied from playedMeld. The classification reads
                // removedCards before groupCards replaces it on the next line.
                this.game.lastPlayed = this.game.classifyHand(BidGame.countByRank(this.removedCards,
                        this.removedCount));

                this.removedCards = BidGame.groupCards(this.removedCards, this.removedCount);

                // layoutHand runs before layoutRow because it sets the static cardSpacing that
                // layoutRow reads.
                this.layoutHand(this.cardCount);
                this.layoutRow(this.removedCount);
                this.changed = true;

                // This seat becomes the leader before applyBonus and sortHand run. Both the play
                // path and the pass path then fall through to a single advanceTurn.
                this.game.setLeader(this.seatIndex);

                this.game.applyBonus(playedMeld);
                this.game.sortHand(this);
            } else {
                // No meld chosen: the seat passes, clearing its row and running the pass
                // animation.
                this.skipTurn();
            }

            game.advanceTurn();
        }
    }

    /**
     * Tells whether the pair at index may serve as an attachment. It returns false unless exactly
     * two cards sit there, and false when that pair belongs to three consecutive pairs, so runs of
     * pairs stay whole. For example, with pairs at 4, 5 and 6, rank 5 is not loose, while a lone
     * pair at 5 is.
     */
    private static boolean isLooseCard(byte[] hand, int index) {
        if (hand[index] != (byte) 2) {
            return false;
        }
        // Ranks 12 to 14 are never loose. Ranks 0, 1, 10 and 11 use their own neighbour tests so
        // that no lookup strays below rank 0 or into ranks 12 and up.
        switch (index) {
            case 0:
                return (hand[1] == (byte) 2 && hand[2] == (byte) 2) ? false : true;
            case 1:
                return ((hand[3] == (byte) 2 && hand[4] == (byte) 2) || (hand[1] == (byte) 2 && hand[3] == (byte) 2)) ? false : true;
            case 10:
                return ((hand[9] == (byte) 2 && hand[11] == (byte) 2) || (hand[8] == (byte) 2 && hand[9] == (byte) 2)) ? false : true;
            case 11:
                return (hand[9] == (byte) 2 && hand[10] == (byte) 2) ? false : true;
            case 12:
            case 13:
            case 14:
                return false;
            default:
                // Ranks 2 to 9 test the three possible three-rank windows around index: two below,
                // one on each side, and two above.
                return ((hand[index - 1] == (byte) 2 && hand[index - 2] == (byte) 2) || (hand[index - 1] == (byte) 2 && hand[index + 1] == (byte) 2) || (hand[index + 1] == (byte) 2 && hand[index + 2] == (byte) 2)) ? false : true;
        }
    }

    /**
     * Adds one to count for each meld findNextMeld can peel off in turn. It does not reset count,
     * so callers zero it first. lastMeldType is left as findNextMeld last set it.
     */
    private void enumerateMelds(byte[] hand) {
        byte[] meld;
        for (byte[] remainingHand = hand; (meld = findNextMeld(remainingHand)) != null; remainingHand = applyMeld(remainingHand, meld)) {
            this.count++;
        }
    }

    /**
     * Returns the first meld in a fixed priority order, or null for a hand with no cards. Melds
     * are arrays {type, rank, size or run length, attachments...}, and for runs rank is the top
     * rank. The order is: rocket; at level 3, four with two singles or two loose pairs; bomb; at
     * level 3, a straight and a triple run with singles; then at every level a triple run with
     * loose pairs, a plain triple run and a pair run; triple with single (level 3); triple with
     * loose pair; and finally the lowest triple, pair or single.
     */
    private byte[] findNextMeld(byte[] hand) {
        // rocket
        byte[] rocket;
        // At level 3 the rocket needs exactly one card of each of ranks 13 and 14, at level 4
        // exactly two of each.
        if (level == 3) {
            if (hand[13] == 1 && hand[14] == 1) {
                rocket = new byte[]{1};
            } else {
                rocket = null;
            }
        } else if (hand[13] == 2 && hand[14] == 2) {
            rocket = new byte[]{1};
        } else {
            rocket = null;
        }
        if (rocket != null) {
            // Only rockets and bombs write lastMeldType, with 2 and 1. Other melds leave it
            // unchanged.
            lastMeldType = 2;
            return rocket;
        }

        if (level == 3) {
            // four of a kind with two singles
            {
                // The first rank holding exactly four cards becomes the quad. Its two lowest
                // single ranks, ranks 13 and 14 included, are attached. For example, four 7s with
                // singles at 2 and 9 give {13, 7, 4, 2, 9}.
                byte quadRank = -1;
                byte[] extraRanks = new byte[15];
                byte extraCount = 0;
                for (int rank = 0; rank < hand.length; rank++) {
                    if (hand[rank] == 4) {
                        quadRank = (byte) rank;
                        break;
                    }
                }
                if (quadRank >= 0) {
                    for (int rank = 0; rank < hand.length; rank++) {
                        if (hand[rank] == 1) {
                            extraRanks[extraCount] = (byte) rank;
                            extraCount++;
                        }
                    }
                    // With fewer than two singles, the next block tries loose pairs before the
                    // quad falls back to a plain bomb.
                    if (extraCount >= 2) {
                        byte[] quadCard = new byte[5];
                        quadCard[0] = 13;
                        quadCard[1] = quadRank;
                        quadCard[2] = 4;
                        for (int i = 0; i < 2; i++) {
                            quadCard[i + 3] = extraRanks[i];
                        }
                        return quadCard;
                    }
                }
            }
            // four of a kind with two loose pairs
            {
                // Same as above, but the attachments are loose pairs. For example, four 7s with
                // loose pairs at 3 and 10 give {14, 7, 4, 3, 10}.
                byte quadRank = -1;
                byte[] extraRanks = new byte[15];
                byte extraCount = 0;
                for (int rank = 0; rank < hand.length; rank++) {
                    if (hand[rank] == 4) {
                        quadRank = (byte) rank;
                        break;
                    }
                }
                if (quadRank >= 0) {
                    for (int rank = 0; rank < hand.length; rank++) {
                        if (isLooseCard(hand, rank)) {
                            extraRanks[extraCount] = (byte) rank;
                            extraCount++;
                        }
                    }
                    if (extraCount >= 2) {
                        byte[] quadCard = new byte[5];
                        quadCard[0] = 14;
                        quadCard[1] = quadRank;
                        quadCard[2] = 4;
                        for (int i = 0; i < 2; i++) {
                            quadCard[i + 3] = extraRanks[i];
                        }
                        return quadCard;
                    }
                }
            }
        }

        // bomb
        for (int rank = 0; rank < hand.length; rank++) {
            // The lowest rank with four or more cards becomes a bomb whose size is that count. At
            // level 4 the size can exceed 4. At level 3 this is reached only when a quad could not
            // take two attachments.
            if (hand[rank] >= 4) {
                lastMeldType = 1;
                return new byte[]{2, (byte) rank, hand[rank]};
            }
        }

        if (level == 3) {
            // straight of singles or loose pairs
            byte endRank = 0;
            byte runLength = 0;
            // Scans ranks 0 to 11 for a straight of five or more consecutive ranks, each holding a
            // single or a loose pair. The first such run stops the scan, and a shorter run starts
            // over. For example, singles at 2 to 6 give {12, 6, 5}. applyMeld takes one card per
            // rank, so a loose pair inside the run keeps its second card.
            for (int rank = 0; rank < 12; rank++) {
                if (hand[rank] != 1 && !isLooseCard(hand, rank)) {
                    if (runLength > 4) {
                        break;
                    }
                    if (runLength > 0) {
                        runLength = 0;
                    }
                } else {
                    endRank = (byte) rank;
                    runLength++;
                }
            }
            if (runLength >= 5) {
                return new byte[]{12, endRank, runLength};
            }
        }

        if (level == 3) {
            // run of triples with singles
            byte endRank = 0;
            byte runLength = 0;
            byte[] wingRanks = new byte[15];
            byte wingCount = 0;
            // Finds the first run of two or more consecutive triples within ranks 0 to 11. A lone
            // triple resets the run, and the break keeps the first qualifying run even if more
            // triples follow.
            for (int rank = 0; rank < 12; rank++) {
                if (hand[rank] == 3) {
                    endRank = (byte) rank;
                    runLength++;
                } else {
                    if (runLength > 1) {
                        break;
                    }
                    if (runLength > 0) {
                        runLength = 0;
                    }
                }
            }
            // Attaches as many of the lowest singles below rank 12 as the run is long. For
            // example, triples at 4 and 5 with singles at 0 and 9 give {11, 5, 2, 0, 9}.
            if (runLength != 0 && runLength != 1) {
                for (int rank = 0; rank < hand.length; rank++) {
                    if (hand[rank] == 1 && rank < 12) {
                        wingRanks[wingCount] = (byte) rank;
                        wingCount++;
                    }
                }
                if (wingCount >= runLength) {
                    byte[] planeWithWings = new byte[runLength + 3];
                    planeWithWings[0] = 11;
                    planeWithWings[1] = endRank;
                    planeWithWings[2] = runLength;
                    for (int i = 0; i < runLength; i++) {
                        planeWithWings[i + 3] = wingRanks[i];
                    }
                    return planeWithWings;
                }
            }
        }

        {
            // run of triples with loose pairs
            byte endRank = 0;
            byte runLength = 0;
            byte[] wingRanks = new byte[15];
            byte wingCount = 0;
            // The same run search, but with loose pairs as wings and at both levels. For example,
            // triples at 4 and 5 with loose pairs at 0 and 9 give {9, 5, 2, 0, 9}.
            for (int rank = 0; rank < 12; rank++) {
                if (hand[rank] == 3) {
                    endRank = (byte) rank;
                    runLength++;
                } else {
                    if (runLength > 1) {
                        break;
                    }
                    if (runLength > 0) {
                        runLength = 0;
                    }
                }
            }
            if (runLength != 0 && runLength != 1) {
                for (int rank = 0; rank < hand.length; rank++) {
                    if (isLooseCard(hand, rank)) {
                        wingRanks[wingCount] = (byte) rank;
                        wingCount++;
                    }
                }
                if (wingCount >= runLength) {
                    byte[] planeWithWings = new byte[runLength + 3];
                    planeWithWings[0] = 9;
                    planeWithWings[1] = endRank;
                    planeWithWings[2] = runLength;
                    for (int i = 0; i < runLength; i++) {
                        planeWithWings[i + 3] = wingRanks[i];
                    }
                    return planeWithWings;
                }
            }
        }

        {
            // run of triples
            byte endRank = 0;
            byte runLength = 0;
            // A run of two or more triples with no attachments. For example, triples at 4 to 6
            // give {8, 6, 3}.
            for (int rank = 0; rank < 12; rank++) {
                if (hand[rank] == 3) {
                    endRank = (byte) rank;
                    runLength++;
                } else {
                    if (runLength > 1) {
                        break;
                    }
                    runLength = 0;
                }
            }
            if (runLength > 1) {
                return new byte[]{8, endRank, runLength};
            }
        }

        {
            // run of pairs
            byte endRank = 0;
            byte runLength = 0;
            // Three or more consecutive ranks below 12 that each hold exactly two cards. For
            // example, pairs at 3, 4 and 5 give {5, 5, 3}.
            for (int rank = 0; rank < 12; rank++) {
                if (hand[rank] == 2) {
                    endRank = (byte) rank;
                    runLength++;
                } else {
                    if (runLength > 2) {
                        break;
                    }
                    if (runLength > 0) {
                        runLength = 0;
                    }
                }
            }
            if (runLength >= 3) {
                return new byte[]{5, endRank, runLength};
            }
        }

        if (level == 3) {
            // triple with a single
            byte tripleRank = -1;
            // Level 3 only: the lowest triple is paired with the lowest single below rank 12.
            for (int rank = 0; rank < hand.length; rank++) {
                if (hand[rank] == 3) {
                    tripleRank = (byte) rank;
                    break;
                }
            }
            if (tripleRank >= 0) {
                byte single = -1;
                for (int rank = 0; rank < hand.length; rank++) {
                    if (hand[rank] == 1 && rank < 12) {
                        single = (byte) rank;
                        break;
                    }
                }
                if (single >= 0) {
                    return new byte[]{10, tripleRank, single};
                }
            }
        }

        {
            // triple with a loose pair
            byte tripleRank = -1;
            // The lowest triple is paired with the lowest loose pair. isLooseCard excludes ranks
            // 12 and up, so the pair is always below 12.
            for (int rank = 0; rank < hand.length; rank++) {
                if (hand[rank] == 3) {
                    tripleRank = (byte) rank;
                    break;
                }
            }
            if (tripleRank >= 0) {
                byte addon = -1;
                for (int rank = 0; rank < hand.length; rank++) {
                    if (isLooseCard(hand, rank)) {
                        addon = (byte) rank;
                        break;
                    }
                }
                if (addon >= 0) {
                    return new byte[]{7, tripleRank, addon};
                }
            }
        }

        // Fallbacks take the lowest rank holding exactly three, then two, then one card. A hand
        // whose counts are all zero falls through to null.
        for (int rank = 0; rank < hand.length; rank++) {
            if (hand[rank] == 3) {
                return new byte[]{6, (byte) rank};
            }
        }

        for (int rank = 0; rank < hand.length; rank++) {
            if (hand[rank] == 2) {
                return new byte[]{4, (byte) rank};
            }
        }

        for (int rank = 0; rank < hand.length; rank++) {
            if (hand[rank] == 1) {
                return new byte[]{3, (byte) rank};
            }
        }

        return null;
    }

    // Returns a copy of the rank counts with the meld's cards taken out.
    private static byte[] applyMeld(byte[] hand, byte[] meld) {
        byte[] result = new byte[hand.length];
        for (int i = 0; i < hand.length; i++) {
            result[i] = hand[i];
        }
        // A null meld returns a plain copy, which play uses to seed its peeling loop.
        if (meld == null) {
            return result;
        }
        // Each case mirrors the counts play builds in groupCounts. A rocket clears ranks 13 and 14
        // entirely, runs step down from meld[1] for meld[2] ranks, and each attachment rank from
        // index 3 loses one or two cards. For example, {8, 6, 3} takes 3 cards from each of ranks
        // 6, 5 and 4. Nothing is range-checked, so the meld must fit the counts.
        switch (meld[0]) {
            case 1:
                result[13] = 0;
                result[14] = 0;
                break;
            case 2:
                result[meld[1]] -= meld[2];
                break;
            case 3:
                result[meld[1]]--;
                break;
            case 4:
                result[meld[1]] -= 2;
                break;
            case 5:
                for (int i = meld[1]; i > meld[1] - meld[2]; i--) {
                    result[i] -= 2;
                }
                break;
            case 6:
                result[meld[1]] -= 3;
                break;
            case 7:
                result[meld[1]] -= 3;
                result[meld[2]] -= 2;
                break;
            case 8:
                for (int i = meld[1]; i > meld[1] - meld[2]; i--) {
                    result[i] -= 3;
                }
                break;
            case 9:
                for (int i = meld[1]; i > meld[1] - meld[2]; i--) {
                    result[i] -= 3;
                }
                for (int i = 3; i < meld.length; i++) {
                    result[meld[i]] -= 2;
                }
                break;
            case 10:
                result[meld[1]] -= 3;
                result[meld[2]]--;
                break;
            case 11:
                for (int i = meld[1]; i > meld[1] - meld[2]; i--) {
                    result[i] -= 3;
                }
                for (int i = 3; i < meld.length; i++) {
                    result[meld[i]]--;
                }
                break;
            case 12:
                for (int i = meld[1]; i > meld[1] - meld[2]; i--) {
                    result[i]--;
                }
                break;
            case 13:
                result[meld[1]] -= 4;
                for (int i = 3; i < meld.length; i++) {
                    result[meld[i]]--;
                }
                break;
            case 14:
                result[meld[1]] -= 4;
                for (int i = 3; i < meld.length; i++) {
                    result[meld[i]] -= 2;
                }
                break;
            default:
                break;
        }
        return result;
    }

    // Negative codes are soft and arrow keys, positive ones are the digit keys.
    public final void onKey(int key) {
        // Handles one key for seat 0: the skill key, a menu key, playing the selection, cursor
        // movement, and selecting or deselecting the card under the cursor.
        switch (key) {
            // Skill key. Outside mode 2, with full rage and no pending skip, it stores
            // pendingPattern and a roll from 0 to 9 and moves the game to phase 4. The skill
            // itself is not applied here.
            case -7:
            case 49:
                if (game.game.gameMode != 2) {
                    if (rage < 4) {
                        return;
                    }
                    if (skipPending) {
                        return;
                    }
                    pendingPattern = pattern;
                    pendingRoll = (BidGame.random.nextInt() >>> 1) % 10;
                    setState(1);
                    BidGame.setPhase((byte) 4);
                }
                break;
            // Switches the canvas to state 16 without touching the hand.
            case -6:
                CardGameCanvas.setState((byte) 16);
                return;
            case -5:
            case 53: {
                // Stops at the first live slot whose selection flag is 1.
                boolean noneSelected = true;
                int selectedIndex = 0;
                while (selectedIndex < cardCount && noneSelected) {
                    if (cards[selectedIndex][1] == 1) {
                        noneSelected = false;
                    }
                    selectedIndex++;
                }
                // With nothing selected while following, the seat passes: its row is cleared and
                // the turn moves on. While leading, it only shows a toast and the turn stays.
                if (noneSelected) {
                    if (game.lastPlayed != null) {
                        changed = true;
                        removedCount = 0;
                        BidGame.clearHand(this);
                        game.advanceTurn();
                        return;
                    }
                    game.showToast("");
                    return;
                }
                // A seat with a pending skip may pass but not play.
                if (skipPending) {
                    game.showToast("");
                    return;
                }
                removedCount = 0;
                // Rank counts of the selection only. Each of the 33 slots adds its flag, 0 or 1,
                // to its card's rank.
                byte[] groupedCards = new byte[15];
                for (int cardIndex = 0; cardIndex < cards.length; cardIndex++) {
                    groupedCards[BidGame.cardRank(cards[cardIndex][0])] += cards[cardIndex][1];
                }
                byte[] selectedMeld = game.classifyHand(groupedCards);
                boolean valid = false;
                // A lead is valid when classifyHand gives any nonzero type. Nothing beats a
                // rocket. A bomb falls only to a rocket, a bomb with more cards, or an equal-size
                // bomb of higher rank. Against anything else a rocket or bomb always wins, run
                // types 5, 8, 9, 11 and 12 need the same type and length with a higher end rank,
                // and other types need the same type with a higher rank. For example, pairs {5, 6,
                // 3} fall to {5, 7, 3} but not to {5, 7, 4}.
                if (game.lastPlayed == null) {
                    valid = selectedMeld[0] != 0;
                } else {
                    switch (game.lastPlayed[0]) {
                        case 1:
                            valid = false;
                            break;
                        case 2:
                            switch (selectedMeld[0]) {
                                case 1:
                                    valid = true;
                                    break;
                                case 2:
                                    valid = selectedMeld[2] < game.lastPlayed[2] ? false
                                            : selectedMeld[2] != game.lastPlayed[2] || selectedMeld[1] > game.lastPlayed[1];
                                    break;
                                default:
                                    valid = false;
                                    break;
                            }
                            break;
                        default:
                            switch (selectedMeld[0]) {
                                case 1:
                                case 2:
                                    valid = true;
                                    break;
                                case 5:
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                    valid = selectedMeld[0] == game.lastPlayed[0]
                                            && selectedMeld[2] == game.lastPlayed[2]
                                            && selectedMeld[1] > game.lastPlayed[1];
                                    break;
                                default:
                                    valid = selectedMeld[0] == game.lastPlayed[0]
                                            && selectedMeld[1] > game.lastPlayed[1];
                                    break;
                            }
                            break;
                    }
                }
                if (valid) {
                    // Selected cards move to removedCards with their flags cleared, and each
                    // unselected card slides down over the emptied slots, so the hand is compacted
                    // in the same pass.
                    for (int cardIndex = 0; cardIndex < cards.length; cardIndex++) {
                        if (cards[cardIndex][1] == 1) {
                            removedCards[removedCount] = cards[cardIndex][0];
                            cards[cardIndex][0] = -1;
                            cards[cardIndex][1] = 0;
                            removedCount++;
                        } else if (cardIndex > 0) {
                            for (int moveIndex = cardIndex; moveIndex > 0 && cards[moveIndex - 1][0] == -1; moveIndex--) {
                                cards[moveIndex - 1][0] = cards[moveIndex][0];
                                cards[moveIndex][0] = -1;
                            }
                        }
                    }
                    // Applies the same beaten-leader animation, caption and rage gain as play().
                    if (game.lastPlayed != null) {
                        if (side == 0) {
                            if (lastMeldType == 0) {
                                BidGame.players[game.leaderIndex].setState(2);
                            } else {
                                BidGame.players[game.leaderIndex].setState(4);
                            }
                            if (game.lastPlayed[1] > 7) {
                                BidGame.showLabel(messages[BidGame.players[game.leaderIndex].pattern][2],
                                        BidGame.players[game.leaderIndex]);
                            }
                        } else if (game.leaderIndex == findOwnSeat()) {
                            if (lastMeldType == 0) {
                                BidGame.players[game.leaderIndex].setState(2);
                            } else {
                                BidGame.players[game.leaderIndex].setState(4);
                            }
                            if (game.lastPlayed[1] > 7) {
                                BidGame.showLabel(messages[BidGame.players[game.leaderIndex].pattern][2],
                                        BidGame.players[game.leaderIndex]);
                            }
                        }
                        if (!CardGameCanvas.humanFirst) {
                            if (game.game.gameMode == 0 || game.game.gameMode == 1) {
                                BidGame.players[game.leaderIndex].rage += BidGame.players[game.leaderIndex].rageGain;
                            }
                            if (BidGame.players[game.leaderIndex].rage > 4) {
                                BidGame.players[game.leaderIndex].rage = 4;
                            }
                        }
                    }
                    // game.lastPlayed is replaced only after the comparison above has used the old
                    // value.
                    game.lastPlayed = game.classifyHand(groupedCards);
                    switch (game.lastPlayed[0]) {
                        case 1:
                            game.bannerX = 240;
                            game.bannerY = 320;
                            game.startEffect(6);
                            break;
                        case 2:
                            game.startEffect(5);
                            break;
                        default:
                            break;
                    }
                    removedCards = BidGame.groupCards(removedCards, removedCount);
                    // The count shrinks by the number of cards moved, and the layout is redone
                    // with layoutHand first so layoutRow sees the current cardSpacing.
                    cardCount = (byte) (cardCount - removedCount);
                    layoutHand(cardCount);
                    layoutRow(removedCount);
                    changed = true;
                    // Adds the played counts to weights. groupedCards still holds the full
                    // selection because nothing here decrements it.
                    groupCardsInto(groupedCards);
                    game.setLeader(seatIndex);
                    game.advanceTurn();
                    game.sortHand(this);
                    cursor = 0;
                    turnCount += 1;
                    game.applyBonus(game.lastPlayed);
                }
                // removedCount was zeroed before validation and only a valid play raises it, so
                // reaching here with zero means the selection was rejected.
                if (removedCount == 0) {
                    game.showToast("");
                    return;
                }
                break;
            }
            case -4:
            case 54:
                // Moving right wraps from the last card to 0. The left key below wraps from 0 to
                // the last card.
                cursor++;
                if (cursor >= cardCount) {
                    cursor = 0;
                    return;
                }
                break;
            case -3:
            case 52:
                cursor--;
                if (cursor < 0) {
                    cursor = cardCount - 1;
                    return;
                }
                break;
            case -2:
            case 56:
                // These two keys clear or set the selection flag of the card under the cursor.
                cards[cursor][1] = 0;
                return;
            case -1:
            case 50:
                cards[cursor][1] = 1;
                return;
            default:
                break;
        }
    }

    /**
     * Returns true with the given percentage. The value is clamped to 0..100 and compared with a
     * non-negative random number from 0 to 99, so chance(100) is always true and chance(0) never
     * is.
     */
    private static boolean chance(int percent) {
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        if ((BidGame.random.nextInt() >>> 1) % 100 < percent) {
            return true;
        }
        return false;
    }

    /**
     * Makes this computer seat's bid through game.bid, where 0 means no bid. Seat 0 returns
     * without bidding. At level 3 the bid falls as the hand splits into more melds. At level 4 it
     * rises with the number of ranks holding four or more cards that collectSingles reports.
     */
    public final void chooseAction() {
        if (seatIndex == 0) {
            return;
        }
        byte[] cardValues = new byte[cardCount];
        for (int index = 0; index < cardCount; index++) {
            cardValues[index] = cards[index][0];
        }
        byte[] groupedCards = BidGame.countByRank(cardValues, cardCount);

        // Resets the shared count before enumerating, since enumerateMelds only adds to it.
        if (level == 3) {
            count = 0;
            enumerateMelds(groupedCards);
            // Fewer than 7 melds bids 3 outright. With 7 to 9 melds the seat bids 2, unless the
            // top bid is already 2, in which case it bids 3 or 0 at even odds. With 10 to 13 melds
            // it opens at 1 over no bid and answers a top bid of 1 with 2 half the time; other
            // cases bid 0. 14 or more always bids 0.
            if (count < 7) {
                game.bid(seatIndex, 3);
                return;
            }
            if (count >= 7 && count < 10) {
                if (BidGame.maxBid == 2) {
                    if (chance(50)) {
                        game.bid(seatIndex, 3);
                    } else {
                        game.bid(seatIndex, 0);
                    }
                } else {
                    game.bid(seatIndex, 2);
                }
            } else if (count >= 10 && count < 14) {
                if (BidGame.maxBid == 1) {
                    if (chance(50)) {
                        game.bid(seatIndex, 2);
                    } else {
                        game.bid(seatIndex, 0);
                    }
                } else if (BidGame.maxBid == 0) {
                    game.bid(seatIndex, 1);
                } else {
                    game.bid(seatIndex, 0);
                }
            } else {
                game.bid(seatIndex, 0);
            }
        } else {
            // No bombs: a 25% chance to bid one above the current maximum, at least 1. One bomb: a
            // 50% chance to bid at least 2. Two or more: always at least 3. For example, with
            // maxBid 2 and one bomb the bid is max(2, 3) = 3.
            byte[][] moves = collectSingles(groupedCards);
            if (moves == null) {
                if (chance(25)) {
                    game.bid(seatIndex, Math.max(1, BidGame.maxBid + 1));
                } else {
                    game.bid(seatIndex, 0);
                }
            } else if (moves.length == 1) {
                if (chance(50)) {
                    game.bid(seatIndex, Math.max(2, BidGame.maxBid + 1));
                } else {
                    game.bid(seatIndex, 0);
                }
            } else if (moves.length >= 2) {
                if (chance(100)) {
                    game.bid(seatIndex, Math.max(3, BidGame.maxBid + 1));
                } else {
                    game.bid(seatIndex, 0);
                }
            } else {
                game.bid(seatIndex, 0);
            }
        }
    }

    /**
     * Records a pass: shows a caption, clears this seat's row and marks it changed.
     */
    private void skipTurn() {
        BidGame.showLabel("", this);
        removedCount = 0;
        changed = true;
        // The pass animation plays only when the side-0 seat is this seat or the current leader.
        // It is state 2, or state 4 after this seat's analysis met a bomb or rocket.
        if (side == 0) {
            if (lastMeldType == 0) {
                setState(2);
            } else {
                setState(4);
            }
        } else if (game.leaderIndex == findOwnSeat()) {
            if (lastMeldType == 0) {
                setState(2);
            } else {
                setState(4);
            }
        }
    }

    /**
     * Applies skill kind to the seat index target and then resets this seat's rage, whether or not
     * the effect took place. Card moves check cardCount > 1 here and in removeCard, and the
     * 33-card cap here and in addCard.
     */
    public final void applySkill(int kind, int target) {
        switch (kind) {
            case 0: {
                // Kind 0 takes the target's highest-ranked card into this hand, as long as the
                // target would keep at least one. The value goes to lastSingleCard either way.
                byte pickHighest = (byte) BidGame.players[target].findHighestCard();
                lastSingleCard = pickHighest;
                if (BidGame.players[target].cardCount > 1) {
                    BidGame.players[target].removeCard(pickHighest);
                    addCard(pickHighest);
                }
                break;
            }
            case 1: {
                // Kind 1 discards this seat's lowest-ranked card unless it is the last one, and
                // records it in lastPickedCard.
                int pickLowest = findLowestCard();
                lastPickedCard = pickLowest;
                if (cardCount > 1) {
                    removeCard(pickLowest);
                }
                break;
            }
            case 2: {
                // Kind 2 passes this seat's lowest card to the target, as long as this seat keeps
                // at least one and the target has room.
                byte pickLowest = (byte) findLowestCard();
                if (cardCount > 1 && BidGame.players[target].cardCount < 33) {
                    removeCard(pickLowest);
                    BidGame.players[target].addCard(pickLowest);
                }
                break;
            }
            case 3: {
                // Kind 3 makes the target pass its next turn.
                BidGame.players[target].skipPending = true;
                break;
            }
            case 4: {
                // Kind 4 copies the leader's played row as this seat's own and takes the lead,
                // without removing any cards from this hand. The old leader's row is marked
                // unchanged.
                removedCount = BidGame.players[game.leaderIndex].removedCount;
                for (int index = 0; index < removedCount; index++) {
                    removedCards[index] = BidGame.players[game.leaderIndex].removedCards[index];
                }
                layoutRow(removedCount);
                BidGame.players[game.leaderIndex].changed = false;
                changed = true;
                game.setLeader(seatIndex);
                break;
            }
            case 5: {
                // Kind 5 is a skip that also empties the target's rage.
                BidGame.players[target].skipPending = true;
                BidGame.players[target].rage = 0;
                break;
            }
            case 6: {
                // Kind 6 removes one card of the target's most plentiful rank. The >= comparison
                // lets the higher rank win ties: two 5s and two 9s lose a 9.
                PlayerSeat targetSeat = BidGame.players[target];
                byte[] cards = new byte[targetSeat.cardCount];
                for (int cardIndex = 0; cardIndex < targetSeat.cardCount; cardIndex++) {
                    cards[cardIndex] = targetSeat.cards[cardIndex][0];
                }
                byte[] grouped = BidGame.countByRank(cards, targetSeat.cardCount);
                int maxRank = -1;
                byte maxCount = 0;
                for (int rankIndex = 0; rankIndex < grouped.length; rankIndex++) {
                    if (grouped[rankIndex] >= maxCount) {
                        maxCount = grouped[rankIndex];
                        maxRank = rankIndex;
                    }
                }
                byte targetCard = -1;
                for (int cardIndex = 0; cardIndex < targetSeat.cardCount; cardIndex++) {
                    if (BidGame.cardRank(targetSeat.cards[cardIndex][0]) == maxRank) {
                        targetCard = targetSeat.cards[cardIndex][0];
                        break;
                    }
                }
                if (BidGame.players[target].cardCount > 1) {
                    BidGame.players[target].removeCard(targetCard);
                }
                break;
            }
            case 7: {
                // Kind 7: a side-0 seat makes every other seat skip, and any other seat makes the
                // side-0 seat skip.
                if (side == 0) {
                    for (int playerIndex = 0; playerIndex < BidGame.players.length; playerIndex++) {
                        if (playerIndex != seatIndex) {
                            BidGame.players[playerIndex].skipPending = true;
                        }
                    }
                } else {
                    BidGame.players[findOwnSeat()].skipPending = true;
                }
                break;
            }
            case 8: {
                // Kind 8 takes the target's highest card like kind 0, but does not record it.
                byte pickHighest = (byte) BidGame.players[target].findHighestCard();
                if (BidGame.players[target].cardCount > 1) {
                    BidGame.players[target].removeCard(pickHighest);
                    addCard(pickHighest);
                }
                break;
            }
            case 9: {
                // Kind 9 leaves the turn reset to game.resetTurn.
                game.resetTurn();
                break;
            }
            default:
                break;
        }
        rage = 0;
    }

    /**
     * Returns the value of the first card in hand order that belongs to the lowest rank present,
     * or -1 for an empty hand. The counts only serve to find that rank.
     */
    private int findLowestCard() {
        byte[] cards = new byte[cardCount];
        for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
            cards[cardIndex] = this.cards[cardIndex][0];
        }
        byte[] grouped = BidGame.countByRank(cards, cardCount);
        for (int rankIndex = 0; rankIndex < grouped.length; rankIndex++) {
            if (grouped[rankIndex] > 0) {
                for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
                    if (BidGame.cardRank(this.cards[cardIndex][0]) == rankIndex) {
                        return this.cards[cardIndex][0];
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same as findLowestCard but scanning ranks from 14 down, so it returns the first card of the
     * highest rank present, or -1.
     */
    private int findHighestCard() {
        byte[] cards = new byte[cardCount];
        for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
            cards[cardIndex] = this.cards[cardIndex][0];
        }
        byte[] grouped = BidGame.countByRank(cards, cardCount);
        for (int rankIndex = 14; rankIndex >= 0; rankIndex--) {
            if (grouped[rankIndex] > 0) {
                for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
                    if (BidGame.cardRank(this.cards[cardIndex][0]) == rankIndex) {
                        return this.cards[cardIndex][0];
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Removes the first card equal to the given value by shifting the later values down one slot.
     * A value of -1 and a hand of one card are both refused, so a hand never empties this way. The
     * hand is then laid out again and resorted.
     */
    private void removeCard(int cardToRemove) {
        if (cardToRemove == -1) {
            return;
        }
        if (cardCount <= 1) {
            return;
        }
        int cardIndex = 0;
        while (cardIndex < cardCount) {
            if (cards[cardIndex][0] == cardToRemove) {
                for (; cardIndex < cardCount - 1; cardIndex++) {
                    cards[cardIndex][0] = cards[cardIndex + 1][0];
                }
                break;
            }
            cardIndex++;
        }
        cardCount--;
        layoutHand(cardCount);
        game.sortHand(this);
    }

    /**
     * Appends a card unless the value is -1 or the hand is already at 33. The new card arrives
     * with its selection flag set, then the hand is laid out and resorted.
     */
    private void addCard(int cardToAdd) {
        if (cardToAdd == -1) {
            return;
        }
        if (cardCount >= 33) {
            return;
        }
        cards[cardCount][0] = (byte) cardToAdd;
        cards[cardCount][1] = 1;
        cardCount++;
        layoutHand(cardCount);
        game.sortHand(this);
    }

    /**
     * Adds a meld's per-rank counts into the static weights tally. It loops over weights.length,
     * so weights may not have more entries than groupedCards.
     */
    private static void groupCardsInto(byte[] groupedCards) {
        for (int index = 0; index < weights.length; index++) {
            weights[index] += groupedCards[index];
        }
    }

    /**
     * Maps a card count to the meld type a leader avoids in play. 1 card gives 3 (singles), 2
     * cards give 4 (pairs), and any other count gives 0, meaning no restriction.
     */
    private static byte seatTypeFor(int cardsLeft) {
        switch (cardsLeft) {
            case 1:
                return 3;
            case 2:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Index of the first seat whose side is 0, or -1 when there is none.
     */
    public static byte findOwnSeat() {
        for (int playerIndex = 0; playerIndex < BidGame.players.length; playerIndex++) {
            if (BidGame.players[playerIndex].side == 0) {
                return (byte) playerIndex;
            }
        }
        return -1;
    }

    /**
     * Number of melds the greedy split finds in the given counts. It zeroes and overwrites the
     * shared count field.
     */
    private int layoutHandCount(byte[] grouped) {
        count = 0;
        enumerateMelds(grouped);
        return count;
    }

    /**
     * True when seatIndex is not leading and the last play is a rocket, a bomb or any other meld
     * ranked above 7. play treats true as a reason to pass.
     */
    private boolean mustBlock(int seatIndex) {
        if (game.leaderIndex != seatIndex) {
            switch (game.lastPlayed[0]) {
                case 1:
                case 2:
                    return true;
                default:
                    if (game.lastPlayed[1] > 7) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Lowest rank holding any cards, or -1 when every count is zero.
     */
    private static byte firstPositiveIndex(byte[] grouped) {
        for (int index = 0; index < grouped.length; index++) {
            if (grouped[index] > 0) {
                return (byte) index;
            }
        }
        return -1;
    }

    /**
     * Decides, for a seat with few cards left, whether to let the current play stand. Against a
     * single it does so only at rank 14. Against a pair it does so when that seat holds one card
     * or the rank is above 12. Against a triple it does so when the seat holds fewer than 3 cards
     * or the rank is 12. Against every other type it always does.
     */
    private boolean shouldDecline(int seatIndex) {
        byte cardsLeft = BidGame.players[seatIndex].cardCount;
        switch (game.lastPlayed[0]) {
            case 3:
                return game.lastPlayed[1] == 14;
            case 4:
                return cardsLeft == 1 || game.lastPlayed[1] > 12;
            case 6:
                return cardsLeft < 3 || game.lastPlayed[1] == 12;
            default:
                return true;
        }
    }

    /**
     * Returns true when the move counts as unbeatable. Rockets, bombs, runs and four-with-extras
     * melds always return true. For singles, pairs, triples and triples with an attachment, it
     * asks findMatchingMove whether the unseen counts could form a same-type beat.
     */
    private boolean canFormMeld(byte[] move) {
        switch (move[0]) {
            case 1:
            case 2:
            case 5:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            case 3:
            case 4:
            case 6:
            case 7:
            case 10: {
                byte[] handCards = new byte[cardCount];
                for (int cardIndex = 0; cardIndex < cardCount; cardIndex++) {
                    handCards[cardIndex] = cards[cardIndex][0];
                }
                byte[] grouped = BidGame.countByRank(handCards, cardCount);
                // cards neither played yet nor in this hand
                byte[] unseen = new byte[weights.length];
                for (int index = 0; index < weights.length; index++) {
                    // Unseen counts assume four of each of ranks 0 to 12 and one each of ranks 13
                    // and 14. For example, a single of rank 12 counts as unbeatable only once no
                    // unseen card remains at rank 13 or 14.
                    unseen[index] = (byte) ((index < 13 ? 4 : 1) - weights[index] - grouped[index]);
                }
                if (findMatchingMove(unseen, move, 0) == null) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Sorts in place by size at index 2 and then rank at index 1, both ascending, using adjacent
     * swaps, and returns the same array. findGreaterMeld relies on this order to find the smallest
     * meld that beats the target.
     */
    private static byte[][] sortMelds(byte[][] melds) {
        for (int index = 1; index < melds.length; index++) {
            for (int insertIndex = index - 1; insertIndex >= 0; insertIndex--) {
                if (melds[insertIndex + 1][2] < melds[insertIndex][2]
                        || (melds[insertIndex + 1][2] == melds[insertIndex][2]
                                && melds[insertIndex + 1][1] < melds[insertIndex][1])) {
                    byte[] temp = melds[insertIndex + 1];
                    melds[insertIndex + 1] = melds[insertIndex];
                    melds[insertIndex] = temp;
                }
            }
        }
        return melds;
    }

    /**
     * Returns the first meld that is larger than target, or the same size with a higher rank, and
     * null when there is none.
     */
    private static byte[] findGreaterMeld(byte[][] moves, byte[] target) {
        for (int index = 0; index < moves.length; index++) {
            if (moves[index][2] > target[2]
                    || (moves[index][2] == target[2] && moves[index][1] > target[1])) {
                return moves[index];
            }
        }
        return null;
    }

    /**
     * Finds any legal answer to previousMeld. Nothing answers a rocket. A bomb is answered by a
     * larger bomb, or else the rocket. Any other meld is answered by a same-type beat, then the
     * smallest bomb (every bomb outranks the target {2, 0, 0}), then the rocket. minRank is passed
     * on for singles and pairs.
     */
    private byte[] findCounterMove(byte[] hand, byte[] previousMeld, int minRank) {
        byte[] selected;
        switch (previousMeld[0]) {
            case 1:
                return null;
            case 2:
                if ((selected = findMatchingMove(hand, previousMeld, minRank)) == null
                        && collectPass(hand) != null) {
                    selected = collectPass(hand)[0];
                }
                return selected;
            default:
                if ((selected = findMatchingMove(hand, previousMeld, minRank)) == null) {
                    selected = findMatchingMove(hand, new byte[]{2, 0, 0}, minRank);
                }
                if (selected == null && collectPass(hand) != null) {
                    selected = collectPass(hand)[0];
                }
                return selected;
        }
    }

    /**
     * Finds the preferred same-type beat for target in the counts grouped, or returns null.
     * Compound melds are built in two steps: pickBestMoves chooses the core triple or run of
     * triples, then the attachments are picked from the remaining cards.
     */
    private byte[] findMatchingMove(byte[] grouped, byte[] target, int minRank) {
        switch (target[0]) {
            case 2: {
                // Bombs come from collectMoves and are sorted, so findGreaterMeld returns the
                // smallest bomb that still wins.
                byte[][] allBombs = collectMoves(grouped, target[0]);
                if (allBombs == null) {
                    return null;
                }
                byte[][] sortedBombs = sortMelds(allBombs);
                return findGreaterMeld(sortedBombs, target);
            }
            case 7: {
                // Triple with a pair: the best triple above the target's rank, then the best pair
                // from the remainder. The threshold -1 admits any pair rank.
                byte[][] tripleMoves = pickBestMoves(grouped, new byte[]{6, target[1]});
                if (tripleMoves == null) {
                    return null;
                }
                byte[] tripleMove = tripleMoves[0];
                byte[][] singleMoves = pickBestMoves(applyMeld(grouped, tripleMove), new byte[]{4, -1});
                // A pair ranked above 11 rejects the whole move. collectMoves offers ranks holding
                // two or three cards, so the pair may be split from another triple.
                if (singleMoves == null || singleMoves[0][1] > 11) {
                    return null;
                }
                byte[] result = new byte[3];
                result[0] = 7;
                result[1] = tripleMove[1];
                result[2] = singleMoves[0][1];
                return result;
            }
            case 9: {
                // Run of triples with pairs: a run of the same length with a higher end rank, then
                // one pair per triple. Each pair is removed before the next is chosen, so no rank
                // gives more cards than it holds.
                byte[][] pairMoves = pickBestMoves(grouped, new byte[]{8, target[1], target[2]});
                if (pairMoves == null) {
                    return null;
                }
                byte[] pairMove = pairMoves[0];
                byte len = target[2];
                byte[] singles = new byte[len];
                byte[] afterPairs = applyMeld(grouped, pairMove);
                for (byte idx = 0; idx < len; idx = (byte) (idx + 1)) {
                    byte[][] singleMoves = pickBestMoves(afterPairs, new byte[]{4, -1});
                    if (singleMoves == null) {
                        return null;
                    }
                    singles[idx] = singleMoves[0][1];
                    afterPairs = applyMeld(afterPairs, singleMoves[0]);
                }
                byte[] result = new byte[3 + len];
                result[0] = 9;
                result[1] = pairMove[1];
                result[2] = pairMove[2];
                for (byte idx = 0; idx < len; idx = (byte) (idx + 1)) {
                    result[idx + 3] = singles[idx];
                }
                return result;
            }
            case 10: {
                // Triple with a single: as above, but with a single, also capped at rank 11.
                byte[][] tripleMoves = pickBestMoves(grouped, new byte[]{6, target[1]});
                if (tripleMoves == null) {
                    return null;
                }
                byte[] tripleMove = tripleMoves[0];
                byte[][] singleMoves = pickBestMoves(applyMeld(grouped, tripleMove), new byte[]{3, -1});
                if (singleMoves == null || singleMoves[0][1] > 11) {
                    return null;
                }
                byte[] result = new byte[3];
                result[0] = 10;
                result[1] = tripleMove[1];
                result[2] = singleMoves[0][1];
                return result;
            }
            case 11: {
                // Run of triples with singles: one single per triple, each taken out before the
                // next is chosen.
                byte[][] pairMoves = pickBestMoves(grouped, new byte[]{8, target[1], target[2]});
                if (pairMoves == null) {
                    return null;
                }
                byte[] pairMove = pairMoves[0];
                byte len = target[2];
                byte[] singles = new byte[len];
                byte[] afterPairs = applyMeld(grouped, pairMove);
                for (byte idx = 0; idx < len; idx = (byte) (idx + 1)) {
                    byte[][] singleMoves = pickBestMoves(afterPairs, new byte[]{3, -1});
                    if (singleMoves == null) {
                        return null;
                    }
                    singles[idx] = singleMoves[0][1];
                    afterPairs = applyMeld(afterPairs, singleMoves[0]);
                }
                byte[] result = new byte[3 + len];
                result[0] = 11;
                result[1] = pairMove[1];
                result[2] = pairMove[2];
                for (byte idx = 0; idx < len; idx = (byte) (idx + 1)) {
                    result[idx + 3] = singles[idx];
                }
                return result;
            }
            case 13: {
                byte[][] allQuads = collectMoves(grouped, target[0]);
                if (allQuads == null) {
                    return null;
                }
                byte[][] sortedQuads = sortMelds(allQuads);
                byte[] biggerQuad = findGreaterMeld(sortedQuads, target);
                if (biggerQuad == null) {
                    return null;
                }
                byte[] singles = new byte[2];
                byte[] afterQuad = applyMeld(grouped, biggerQuad);
                byte idx;
                for (idx = 0; idx < target[2]; idx = (byte) (idx + 1)) {
                    byte[][] singleMoves = pickBestMoves(afterQuad, new byte[]{3, -1});
                    if (singleMoves == null) {
                        return null;
                    }
                    singles[idx] = singleMoves[0][1];
                    afterQuad = applyMeld(afterQuad, singleMoves[0]);
                }
                byte[] result = new byte[5];
                result[0] = 13;
                result[1] = biggerQuad[1];
                result[2] = biggerQuad[2];
                for (idx = 0; idx < 2; idx = (byte) (idx + 1)) {
                    result[idx + 3] = singles[idx];
                }
                return result;
            }
            case 14: {
                byte[][] allQuads = collectMoves(grouped, target[0]);
                if (allQuads == null) {
                    return null;
                }
                byte[][] sortedQuads = sortMelds(allQuads);
                byte[] biggerQuad = findGreaterMeld(sortedQuads, target);
                if (biggerQuad == null) {
                    return null;
                }
                byte[] singles = new byte[2];
                byte[] afterQuad = applyMeld(grouped, biggerQuad);
                byte idx;
                for (idx = 0; idx < target[2]; idx = (byte) (idx + 1)) {
                    byte[][] singleMoves = pickBestMoves(afterQuad, new byte[]{4, -1});
                    if (singleMoves == null) {
                        return null;
                    }
                    singles[idx] = singleMoves[0][1];
                    afterQuad = applyMeld(afterQuad, singleMoves[0]);
                }
                byte[] result = new byte[5];
                result[0] = 14;
                result[1] = biggerQuad[1];
                result[2] = biggerQuad[2];
                for (idx = 0; idx < 2; idx = (byte) (idx + 1)) {
                    result[idx + 3] = singles[idx];
                }
                return result;
            }
            default: {
                // Singles, pairs, triples, straights and plain runs come straight from
                // pickBestMoves, whose candidates stay in ascending rank order.
                byte[][] moves = pickBestMoves(grouped, target);
                if (moves == null) {
                    return null;
                }
                switch (target[0]) {
                    case 3:
                    case 4:
                        // For example, with single candidates at ranks 3, 6 and 9, floor 4 picks
                        // 6, floor 13 picks 9, and floor 0 takes 3.
                        if (minRank > 0) {
                            // first candidate above the rank floor, else the highest one
                            for (int index = 0; index < moves.length; index++) {
                                if (moves[index][1] > minRank) {
                                    return moves[index];
                                }
                            }
                            return moves[moves.length - 1];
                        }
                        return moves[0];
                    default:
                        return moves[0];
                }
            }
        }
    }

    // Candidates beating the target that leave the fewest melds in the hand.
    private byte[][] pickBestMoves(byte[] hand, byte[] target) {
        // Works in three steps. It gathers candidates of the target's type with collectMoves,
        // keeps those ranked above target[1], and then keeps those that leave the fewest melds.
        byte[][] allMoves = collectMoves(hand, target[0]);

        // Straights and runs arrive as maximal runs, so a run of length L is cut into L - len + 1
        // windows of the target length len. For example, {12, 9, 7} against a length-5 target
        // yields windows ending at 7, 8 and 9. Runs shorter than len yield nothing, and no windows
        // at all leaves allMoves null.
        if (target[0] == 12 || target[0] == 5 || target[0] == 8) {
            byte length = target[2];
            byte[][] expandedMoves = null;
            if (allMoves != null) {
                int total = 0;
                for (int index = 0; index < allMoves.length; index++) {
                    if (allMoves[index][2] >= length) {
                        total += 1 + allMoves[index][2] - length;
                    }
                }
                if (total != 0) {
                    expandedMoves = new byte[total][];
                    int slot = 0;
                    for (int index = 0; index < allMoves.length; index++) {
                        for (int offset = 0; offset < 1 + allMoves[index][2] - length; offset++) {
                            expandedMoves[slot] = new byte[]{allMoves[index][0],
                                    (byte) (allMoves[index][1] - allMoves[index][2] + length + offset), length};
                            slot++;
                        }
                    }
                }
            }
            allMoves = expandedMoves;
        }

        if (allMoves == null) {
            return null;
        }

        // Only candidates ranked above target[1] survive. A target rank of -1 admits them all.
        byte thresh = target[1];
        int matches = 0;
        for (int index = 0; index < allMoves.length; index++) {
            if (allMoves[index][1] > thresh) {
                matches++;
            }
        }
        if (matches == 0) {
            return null;
        }
        byte[][] filtered = new byte[matches][];
        int slot = 0;
        for (int index = 0; index < allMoves.length; index++) {
            if (allMoves[index][1] > thresh) {
                filtered[slot] = allMoves[index];
                slot++;
            }
        }

        // Scores each survivor by the meld count of the hand after playing it. 100 starts above
        // any count a 33-card hand can reach. The loop overwrites the shared count field.
        int minFreeSlots = 100;
        byte[] freeSlots = new byte[filtered.length];
        for (int index = 0; index < filtered.length; index++) {
            this.count = 0;
            this.enumerateMelds(applyMeld(hand, filtered[index]));
            freeSlots[index] = (byte) this.count;
            if (this.count < minFreeSlots) {
                minFreeSlots = this.count;
            }
        }

        // Every candidate tied for the fewest melds is returned, still in ascending rank order.
        int bestCount = 0;
        for (int index = 0; index < freeSlots.length; index++) {
            if (freeSlots[index] == minFreeSlots) {
                bestCount++;
            }
        }
        byte[][] bestMoves = new byte[bestCount][];
        slot = 0;
        for (int index = 0; index < freeSlots.length; index++) {
            if (freeSlots[index] == minFreeSlots) {
                bestMoves[slot] = filtered[index];
                slot++;
            }
        }
        return bestMoves;
    }

    /**
     * Lists each candidate of the given meld type in ascending rank order, or returns null when
     * there is none or the type has no case here. Singles and pairs skip ranks holding four or
     * more, so bombs are not split.
     */
    private byte[][] collectMoves(byte[] grouped, int type) {
        switch (type) {
            case 1:
                return collectPass(grouped);
            case 2:
                return collectSingles(grouped);
            // Each rank with one to three cards offers a single.
            case 3: {
                int found = 0;
                for (int index = 0; index < grouped.length; index++) {
                    if (grouped[index] > 0 && grouped[index] < 4) {
                        found++;
                    }
                }
                if (found == 0) {
                    return null;
                }
                byte[][] moves = new byte[found][];
                int slot = 0;
                for (int index = 0; index < grouped.length; index++) {
                    if (grouped[index] > 0 && grouped[index] < 4) {
                        moves[slot] = new byte[]{3, (byte) index};
                        slot++;
                    }
                }
                return moves;
            }
            // Each rank with two or three cards offers a pair.
            case 4: {
                int found = 0;
                for (int index = 0; index < grouped.length; index++) {
                    if (grouped[index] > 1 && grouped[index] < 4) {
                        found++;
                    }
                }
                if (found == 0) {
                    return null;
                }
                byte[][] moves = new byte[found][];
                int slot = 0;
                for (int index = 0; index < grouped.length; index++) {
                    if (grouped[index] > 1 && grouped[index] < 4) {
                        moves[slot] = new byte[]{4, (byte) index};
                        slot++;
                    }
                }
                return moves;
            }
            // Finds maximal runs of three or more ranks below 12 that hold two or three cards,
            // reported by end rank and length. A first pass counts them to size the array. The
            // scan reaches index 12, which never qualifies, so a run ending at rank 11 is still
            // closed and counted.
            case 5: {
                byte runs = 0;
                byte lastRank = 0;
                byte streakLen = 0;
                for (int index = 0; index < 13; index++) {
                    if (grouped[index] >= 2 && grouped[index] < 4 && index < 12) {
                        streakLen++;
                    } else {
                        if (streakLen > 2) {
                            runs++;
                        }
                        streakLen = 0;
                    }
                }
                if (runs == 0) {
                    return null;
                }
                byte[][] moves = new byte[runs][];
                byte slot = 0;
                streakLen = 0;
                for (int index = 0; index < 13; index++) {
                    if (grouped[index] >= 2 && grouped[index] < 4 && index < 12) {
                        lastRank = (byte) index;
                        streakLen++;
                    } else {
                        if (streakLen > 2) {
                            moves[slot] = new byte[]{5, lastRank, streakLen};
                            slot++;
                        }
                        streakLen = 0;
                    }
                }
                return moves;
            }
            // Each rank holding exactly three cards offers a triple.
            case 6: {
                int found = 0;
                for (int index = 0; index < grouped.length; index++) {
                    if (grouped[index] == 3) {
                        found++;
                    }
                }
                if (found == 0) {
                    return null;
                }
                byte[][] moves = new byte[found][];
                int slot = 0;
                for (int index = 0; index < grouped.length; index++) {
                    if (grouped[index] == 3) {
                        moves[slot] = new byte[]{6, (byte) index};
                        slot++;
                    }
                }
                return moves;
            }
            // Maximal runs of two or more triples below rank 12, found with the same two-pass
            // scan.
            case 8: {
                byte runs = 0;
                byte lastRank = 0;
                byte streakLen = 0;
                for (int index = 0; index < 13; index++) {
                    if (grouped[index] == 3 && index < 12) {
                        streakLen++;
                    } else {
                        if (streakLen > 1) {
                            runs++;
                        }
                        streakLen = 0;
                    }
                }
                if (runs == 0) {
                    return null;
                }
                byte[][] moves = new byte[runs][];
                byte slot = 0;
                streakLen = 0;
                for (int index = 0; index < 13; index++) {
                    if (grouped[index] == 3 && index < 12) {
                        lastRank = (byte) index;
                        streakLen++;
                    } else {
                        if (streakLen > 1) {
                            moves[slot] = new byte[]{8, lastRank, streakLen};
                            slot++;
                        }
                        streakLen = 0;
                    }
                }
                return moves;
            }
            // Maximal straights of five or more ranks below 12, where any rank with one to three
            // cards counts.
            case 12: {
                byte runs = 0;
                byte lastRank = 0;
                byte streakLen = 0;
                for (int index = 0; index < 13; index++) {
                    if (grouped[index] > 0 && grouped[index] < 4 && index < 12) {
                        streakLen++;
                    } else {
                        if (streakLen > 4) {
                            runs++;
                        }
                        streakLen = 0;
                    }
                }
                if (runs == 0) {
                    return null;
                }
                byte[][] moves = new byte[runs][];
                byte slot = 0;
                streakLen = 0;
                for (int index = 0; index < 13; index++) {
                    if (grouped[index] > 0 && grouped[index] < 4 && index < 12) {
                        lastRank = (byte) index;
                        streakLen++;
                    } else {
                        if (streakLen > 4) {
                            moves[slot] = new byte[]{12, lastRank, streakLen};
                            slot++;
                        }
                        streakLen = 0;
                    }
                }
                return moves;
            }
            default:
                return null;
        }
    }

    /**
     * Lists each rank holding four or more cards as {2, rank, count}, ascending by rank, or
     * returns null when there is none.
     */
    private static byte[][] collectSingles(byte[] grouped) {
        int count = 0;
        for (int index = 0; index < grouped.length; index++) {
            if (grouped[index] > 3) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        byte[][] moves = new byte[count][];
        int slot = 0;
        for (int index = 0; index < grouped.length; index++) {
            if (grouped[index] > 3) {
                moves[slot] = new byte[]{2, (byte) index, grouped[index]};
                slot++;
            }
        }
        return moves;
    }

    /**
     * Returns a one-element list holding the rocket {1} when the counts hold exactly one each of
     * ranks 13 and 14 at level 3, or exactly two each at level 4. Otherwise it returns null.
     */
    private static byte[][] collectPass(byte[] grouped) {
        if (level == 3) {
            if (grouped[13] == (byte) 1 && grouped[14] == (byte) 1) {
                return new byte[][]{{1}};
            }
        } else {
            if (grouped[13] == (byte) 2 && grouped[14] == (byte) 2) {
                return new byte[][]{{1}};
            }
        }
        return null;
    }

    /**
     * Places the portrait panel by the seat's position code. The bottom panel sits at (9, 303) and
     * the top one at (81, 120) at both levels. The side panels sit at y 141 at level 3 and y 183
     * at level 4.
     */
    public final void layoutPosition() {
        switch (typeTable[level - 3][seatIndex]) {
            case 0: { // 下方玩家
                if (level - 3 == 0) {
                    posX = 9;
                    posY = 303;
                } else {
                    posX = 9;
                    posY = 303;
                }
                break;
            }
            case 1: { // 左侧玩家
                if (level - 3 == 0) {
                    posX = 9;
                    posY = 141;
                } else {
                    posX = 9;
                    posY = 183;
                }
                break;
            }
            case 2: { // 上方玩家
                posX = 81;
                posY = 120;
                break;
            }
            case 3: { // 右侧玩家
                if (level - 3 == 0) {
                    posX = 151;
                    posY = 141;
                } else {
                    posX = 151;
                    posY = 183;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Advances the portrait animation by one update, first applying any state requested through
     * setState and restarting frameTick.
     */
    public final void updateAnim() {
        if (this.animState != this.nextState) {
            this.animState = this.nextState;
            this.frameTick = 0;
        }
        switch (this.animState) {
            // Idle on frame 0. When the random value from 0 to 19 hits one fixed value, a
            // one-update blink (state 3) starts, about once every twenty updates.
            case 0:
                this.animFrame = 0;
                if ((BidGame.random.nextInt() >>> 1) % 20 == 6) {
                    this.setState(3);
                    return;
                }
                break;
            // States 1 and 2 hold frames 2 and 3 for nine updates each. State 2 also clears
            // lastMeldType as it returns to idle.
            case 1:
                this.animFrame = 2;
                ++this.frameTick;
                if (this.frameTick >= 9) {
                    this.setState(0);
                    return;
                }
                break;
            case 2:
                this.animFrame = 3;
                ++this.frameTick;
                if (this.frameTick >= 9) {
                    this.lastMeldType = 0;
                    this.setState(0);
                    return;
                }
                break;
            case 3:
                this.animFrame = 1;
                this.setState(0);
                return;
            case 4: {
                // Ten-step frame table for state 4: four updates on frame 4, two on frame 5, then
                // four more on frame 4. After the last step the seat idles and lastMeldType is
                // cleared.
                byte[] table = new byte[]{4, 4, 4, 4, 5, 5, 4, 4, 4, 4};
                this.animFrame = table[this.frameTick];
                ++this.frameTick;
                if (this.frameTick >= table.length) {
                    this.setState(0);
                    this.lastMeldType = 0;
                    this.frameTick = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requests a state. It takes effect on the next updateAnim, and frameTick restarts now.
     */
    public final void setState(int state) {
        this.nextState = (byte) state;
        this.frameTick = 0;
    }

    /**
     * Draws this seat's panel: the skill prompt when seat 0's rage is full, the panel background
     * and frame, the rage pips, and then the portrait selected by pattern in its current animation
     * frame.
     */
    public final void drawPanel() {
        if (BidGame.players[0].rage == 4) {
            // When seat 0's rage is full, modes 0 and 1 show a prompt pointing to digit key 1 for
            // the skill, in one of three colours.
            int[] blinkSteps = {16777215, 16776960, 16711680};
            switch (this.game.game.gameMode) {
                case 0:
                case 1:
                    Sprites.drawString((byte) 4, "数字键1使用武将技", 120, 180, 17, blinkSteps[blinkPhase], 100);
                    break;
                default:
                    break;
            }

            // blinkPhase steps 0, 1, 2, 1, 0 and repeats, so the prompt colour moves back and
            // forth through the table.
            if (blinkUp) {
                --blinkPhase;
                if (blinkPhase <= 0) {
                    blinkUp = false;
                }
            } else {
                ++blinkPhase;
                if (blinkPhase >= blinkSteps.length - 1) {
                    blinkUp = true;
                }
            }
        }
        int x = this.posX;
        int y = this.posY;
        byte type = this.pattern;
        byte state = this.animFrame;
        // The background image and the frame region are each drawn twice, side by side, the second
        // copy offset by the image width and drawn with argument 1 instead of 0.
        Sprites.drawImage(49, x, y, 36, (byte) 0, 19);
        Sprites.drawImage(49, x + Sprites.getImage(49).getWidth(), y, 36, (byte) 1, 19);
        Sprites.drawRegion(35, x - 2, y, 0, 0, 42, 9, 36, (byte) 0, 22);
        Sprites.drawRegion(35, x - 2 + Sprites.getImage(35).getWidth() - 7, y, 0, 0, 42, 9, 36, (byte) 1, 22);
        // Two pips per rage point, 8 pixels apart. For example, rage 3 draws six pips from x + 5
        // to x + 45. At full rage the source x alternates between 8 and 0 with the parity of
        // GameMIDlet.frameCount, so the pips flash.
        for (int i = 0; i < this.rage << 1; ++i) {
            Sprites.drawRegion(35, x + 5 + (i << 3), y - 3, this.rage == 4 && GameMIDlet.frameCount % 2 == 0 ? 8 : 0, 9, 8, 3, 36, (byte) 0, 22);
        }
        // Patterns 0 to 3 share their cases with 6 to 9 and use images 44 to 47. Patterns 4 and 5
        // use images 89 and 90, and any other pattern draws no portrait. Each actor entry is five
        // bytes: an index into frames, an x offset, a y offset, a byte the loop does not read, and
        // a byte passed through to drawRegion.
        switch (type) {
            case 0:
            case 6: {
                y = y - 1;
                x += 3;
                int[][] frames = {{0, 0, 30, 30}};
                byte[] actor = null;
                switch (state) {
                    case 0:
                        actor = new byte[]{0, 0, 0, 0, 0};
                        break;
                    case 1:
                        actor = new byte[]{};
                        break;
                    case 2:
                        actor = new byte[]{};
                        break;
                    case 3:
                        actor = new byte[]{};
                        break;
                    case 4:
                        actor = new byte[]{};
                        break;
                    case 5:
                        actor = new byte[]{};
                        break;
                    default:
                        break;
                }
                for (int a = 0; a < actor.length; a += 5) {
                    Sprites.drawRegion(44, x + actor[a + 1], y + actor[a + 2], frames[actor[a]][0], frames[actor[a]][1], frames[actor[a]][2], frames[actor[a]][3], 36, actor[a + 4], 20);
                }
                return;
            }
            case 1:
            case 7: {
                y = y - 1;
                x += 3;
                int[][] frames = {{0, 0, 30, 30}};
                byte[] actor = null;
                switch (state) {
                    case 0:
                        actor = new byte[]{0, 0, 0, 0, 0};
                        break;
                    case 1:
                        actor = new byte[]{};
                        break;
                    case 2:
                        actor = new byte[]{};
                        break;
                    case 3:
                        actor = new byte[]{};
                        break;
                    case 4:
                        actor = new byte[]{};
                        break;
                    case 5:
                        actor = new byte[]{};
                        break;
                    default:
                        break;
                }
                for (int a = 0; a < actor.length; a += 5) {
                    Sprites.drawRegion(45, x + actor[a + 1], y + actor[a + 2], frames[actor[a]][0], frames[actor[a]][1], frames[actor[a]][2], frames[actor[a]][3], 36, actor[a + 4], 20);
                }
                return;
            }
            case 2:
            case 8: {
                y = y - 1;
                x += 3;
                int[][] frames = {{0, 0, 30, 30}};
                byte[] actor = null;
                switch (state) {
                    case 0:
                        actor = new byte[]{0, 0, 0, 0, 0};
                        break;
                    case 1:
                        actor = new byte[]{};
                        break;
                    case 2:
                        actor = new byte[]{};
                        break;
                    case 3:
                        actor = new byte[]{};
                        break;
                    case 4:
                        actor = new byte[]{};
                        break;
                    case 5:
                        actor = new byte[]{};
                        break;
                    default:
                        break;
                }
                for (int a = 0; a < actor.length; a += 5) {
                    Sprites.drawRegion(46, x + actor[a + 1], y + actor[a + 2], frames[actor[a]][0], frames[actor[a]][1], frames[actor[a]][2], frames[actor[a]][3], 36, actor[a + 4], 20);
                }
                return;
            }
            case 3:
            case 9: {
                y = y - 1;
                x += 3;
                int[][] frames = {{0, 0, 30, 30}};
                byte[] actor = null;
                switch (state) {
                    case 0:
                        actor = new byte[]{0, 0, 0, 0, 0};
                        break;
                    case 1:
                        actor = new byte[]{};
                        break;
                    case 2:
                        actor = new byte[]{};
                        break;
                    case 3:
                        actor = new byte[]{};
                        break;
                    case 4:
                        actor = new byte[]{};
                        break;
                    case 5:
                        actor = new byte[]{};
                        break;
                    default:
                        break;
                }
                for (int a = 0; a < actor.length; a += 5) {
                    Sprites.drawRegion(47, x + actor[a + 1], y + actor[a + 2], frames[actor[a]][0], frames[actor[a]][1], frames[actor[a]][2], frames[actor[a]][3], 36, actor[a + 4], 20);
                }
                return;
            }
            case 4: {
                y = y - 1;
                x += 3;
                int[][] frames = {{0, 0, 30, 30}};
                byte[] actor = null;
                switch (state) {
                    case 0:
                        actor = new byte[]{0, 0, 0, 0, 0};
                        break;
                    case 1:
                        actor = new byte[]{};
                        break;
                    case 2:
                        actor = new byte[]{};
                        break;
                    case 3:
                        actor = new byte[]{};
                        break;
                    case 4:
                        actor = new byte[]{};
                        break;
                    case 5:
                        actor = new byte[]{};
                        break;
                    default:
                        break;
                }
                for (int a = 0; a < actor.length; a += 5) {
                    Sprites.drawRegion(89, x + actor[a + 1], y + actor[a + 2], frames[actor[a]][0], frames[actor[a]][1], frames[actor[a]][2], frames[actor[a]][3], 36, actor[a + 4], 20);
                }
                return;
            }
            case 5: {
                y = y - 1;
                x += 3;
                int[][] frames = {{0, 0, 30, 30}};
                byte[] actor = null;
                switch (state) {
                    case 0:
                        actor = new byte[]{0, 0, 0, 0, 0};
                        break;
                    case 1:
                        actor = new byte[]{};
                        break;
                    case 2:
                        actor = new byte[]{};
                        break;
                    case 3:
                        actor = new byte[]{};
                        break;
                    case 4:
                        actor = new byte[]{};
                        break;
                    case 5:
                        actor = new byte[]{};
                        break;
                    default:
                        break;
                }
                for (int a = 0; a < actor.length; a += 5) {
                    Sprites.drawRegion(90, x + actor[a + 1], y + actor[a + 2], frames[actor[a]][0], frames[actor[a]][1], frames[actor[a]][2], frames[actor[a]][3], 36, actor[a + 4], 20);
                }
                break;
            }
            default:
                break;
        }
    }
}
