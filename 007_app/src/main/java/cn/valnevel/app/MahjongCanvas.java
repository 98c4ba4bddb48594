/*
 * Runs every screen of a tile game on one full-screen canvas as a state machine held in the field
 * state. nextState picks the state that follows the current one, sometimes acting on the game on
 * the way, and enterState then prepares that state's music, text, scroll positions and pointer
 * coordinates. A thread started by the constructor ticks run about every 100 ms to scroll text,
 * blink markers, let the opponent act and page through the game's queued messages via showMessage,
 * then repaints synchronously. keyPressed moves cursors, calls into MahjongTable and uses
 * nextState or showMessage to move on, while paint redraws the whole current state each frame from
 * the shared fields. Progress is saved through MusicPlayer at the start of each round and read
 * back when the canvas is built with a positive resume value; releaseResources drops the images
 * and the game and, by nulling thread, ends the tick loop.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import screens.GameScreens;

/**
 * Runnable for its own tick thread, so these fields are read and written both by run and by the
 * key and paint callbacks that the platform delivers.
 */
public final class MahjongCanvas extends Canvas implements Runnable {
    private GameMIDlet midlet;
    /**
     * Current screen: -22 prompt drawn by GameScreens.paintPrompt, -21 screen drawn by
     * GameScreens.paintScreen, 0 loading, 1 text from string 1 scrolled by keys, 2 music toggle, 3
     * and 4 self-scrolling texts, 5 round intro, 6 table or shop, 7 message box, 8 menu overlay, 9
     * confirm screen before midlet.showGame.
     */
    private byte state;
    private MahjongTable game;
    /**
     * 0 draws the table and 1 the shop in states 6 to 9; it is copied from game.bonusFlag when the
     * canvas is built and whenever a message run ends.
     */
    private byte viewMode;
    /**
     * Tick counter shared by two timers: the draw-marker blink in state 6 acts when it reaches 2
     * and message paging in state 7 acts when it reaches 8; enterState zeroes it on entering
     * either state.
     */
    private byte frameCounter = 0;
    /**
     * Set by hideNotify; while it is true run does no tick work, paint shows only the pause text,
     * and the next key press only clears it.
     */
    private boolean paused;
    /**
     * run keeps looping only while this still refers to the running thread, so setting it to null
     * in releaseResources ends the loop at its next check.
     */
    private Thread thread;
    /**
     * Selection in whichever list is active: tile index in player 0's hand, shop row 0..7, row
     * 0..4 of the callImage menu or row 0..3 of the systemImage menu. The value -1 marks a menu or
     * message left without a choice and is read back by nextState.
     */
    private int cursor;
    /**
     * Set true once in the constructor; run repaints after each tick only while it holds.
     */
    private boolean repaintEnabled;
    /**
     * Position in game.messages of the message being shown; showMessage treats messageIndex equal
     * to game.messageCount as the end of the run.
     */
    private byte messageIndex;
    /**
     * Digits typed while message 1 is shown, limited to five digits and stored in game.betUnit
     * when accepted.
     */
    private int inputValue;
    /**
     * Which overlay state 8 draws and handles: 1 the callImage list, 2 the systemImage menu, 3 the
     * item menu. It also decides where nextState goes when state 8 closes.
     */
    private byte menuType;
    private int shopOffset;
    /**
     * Highlighted row among the five visible item-menu rows, 0..4.
     */
    private int itemCursor;
    /**
     * Rows the item list is scrolled by, 0..3, so itemCursor + itemScroll spans the eight items
     * 0..7.
     */
    private int itemScroll;
    /**
     * Ticks left before run calls game.tryAction(3, -1); -1 means no countdown is running.
     */
    private int itemTimer;
    /**
     * Text being shown; paint reads it from charIndex onward, one line of charsPerLine,
     * msgCharsPerLine or shopCharsPerLine characters at a time depending on the state.
     */
    private char[] textChars;
    /**
     * Reused buffer for joining several strings into one text; every user clears it first.
     */
    private StringBuffer textBuffer;
    /**
     * 0 while the shop list is browsed, 1 while the selected item's description and price are
     * shown.
     */
    private byte shopState;
    /**
     * Characters per message-box line, (180 - lineHeight) / lineHeight: every character is laid
     * out as lineHeight pixels wide, and one character's width is kept as margin in the 180-pixel
     * box. Message boxes show two such lines.
     */
    private byte msgCharsPerLine;
    /**
     * Shop description layout, derived the same way from a 168 x 125 area when state 6 is entered
     * in the shop.
     */
    private byte shopCharsPerLine;
    private int shopLines;
    /**
     * Images are created only while still null, in state 0 or, for introImage, on entering state
     * 5; releaseResources nulls all of them.
     */
    private Image introImage = null;
    private Image tableImage = null;
    private Image gameBarImage = null;
    /**
     * Nine sheets of tile faces; row 0 of the hand, meld and discard coordinate arrays picks the
     * sheet a tile is drawn from, and index 8 comes from tile_facedown.png.
     */
    private Image[] tileImages = null;
    private Image messageBoxImage = null;
    private Image messageButtonImage = null;
    private Image pointSetImage = null;
    private Image itemBarImage = null;
    private Image npcMessageImage = null;
    private Image npcHeadImage = null;
    private Image drawTileImage = null;
    private Image choiceImage = null;
    private Image callImage = null;
    private Image callIndexImage = null;
    private Image tingImage = null;
    private Image huImage = null;
    private Image tieImage = null;
    private Image selfDrawImage = null;
    /**
     * Horizontal strip of digits shared by every number display; the offsets the code computes
     * show the digit 1 in its first 5 pixels, 2 through 9 in 7-pixel cells from x 5, and 0 in a
     * final cell at x 61.
     */
    private Image numberImage = null;
    private Image systemImage = null;
    private Image systemIndexImage = null;
    private Image shopImage = null;
    private Image itemNamesImage = null;
    private Image itemIndexImage = null;
    private Image buyImage = null;
    private Image itemMenuImage = null;
    private Image itemMenuButtonImage = null;
    /**
     * Text rectangle inside the message boxes, set in the constructor; e.g. lineHeight 12 gives 14
     * characters, width 168, height 34, top (72 - 34) >> 1 = 19 and left (180 - 168) >> 1 = 6.
     */
    private int msgTextTop;
    private int msgTextLeft;
    private int msgTextWidth;
    private int msgTextHeight;
    /**
     * Shop description rectangle; e.g. lineHeight 12 gives 13 characters by 9 lines, 156 x 108,
     * top 8 and left 6.
     */
    private int shopTextWidth;
    private int shopTextHeight;
    private int shopTextTop;
    private int shopTextLeft;
    /**
     * Visible height of the item-menu name column: 90 pixels, five 18-pixel rows.
     */
    private int itemListHeight;
    /**
     * Y at which the left and right button strips are drawn in states up to 4; the clip is fixed
     * to the last 21 pixels of the screen, so each further 21 subtracted shows the next 21-pixel
     * row of the strip.
     */
    private int leftButtonY;
    private int rightButtonY;
    private int lineY;
    /**
     * Lowest y at which paint still starts a line in states 3 to 5; text begins here and is moved
     * upward by run.
     */
    private int lineBottom;
    /**
     * Persistent y of the top drawn line, owned by run in the scrolling states; paint copies it
     * back into lineY after each frame.
     */
    private int scrollY;
    /**
     * Running index paint advances line by line; reset from scrollIndex at the end of each paint,
     * and used by state 7 as the first character of the current page.
     */
    private int charIndex;
    /**
     * Persistent index of the first drawn character, always a multiple of the line length in the
     * scrolling states.
     */
    private int scrollIndex;
    /**
     * Scroll limit whose meaning depends on the state: the last allowed scrollIndex in state 1 and
     * the shop description, one past the start of the last partial line in states 3 to 5, and the
     * number of whole two-line pages in state 7.
     */
    private int maxIndex;
    /**
     * Characters in one screenful of scrolling text; run stops scrolling once charIndex +
     * pageChars reaches maxIndex.
     */
    private int pageChars;
    /**
     * Offset that places one 40 x 40 cell of npcHeadImage inside the clip at (100, 111), set from
     * game.round in state 5.
     */
    private int npcHeadX;
    private int npcHeadY;
    /**
     * Y of the draw marker, toggled between 253 and 252 to make it blink.
     */
    private int drawCursorY;
    /**
     * Position of the tile-choice marker above the selected hand tile.
     */
    private int choiceX;
    private int choiceY;
    /**
     * Position of the pointer image in the shop list and in the callImage and systemImage menus.
     */
    private int indexX;
    private int indexY;
    /**
     * Draw x for optionImage inside the clips at x 77 and x 136; each pair of values selects one
     * of two 21-pixel cells.
     */
    private int optionImageX;
    private int optionImage2X;
    private int optionImage2Y;
    private int shopListTop;
    /**
     * Y that shows the selected item's row of itemNamesImage in the 18-pixel clip at y 77.
     */
    private int itemNameY;
    /**
     * Y of the item-menu name strip, moved up 18 pixels per scrolled row.
     */
    private int itemNamesY;
    /**
     * Y of the item-menu pointer, 18 pixels per row from 110.
     */
    private int itemIndexY;
    /**
     * Five draw offsets into numberImage shared by the number entry of message 1, the shop price
     * and the item-menu counts; the item menu rewrites them on every paint.
     */
    private int[] digitOffsets;
    /**
     * Draw offsets for each digit of game.points in the bottom bar; ten slots cover any positive
     * int.
     */
    private int[] pointDigitOffsets;
    /**
     * Digits in game.points as last counted; paint draws this many cells.
     */
    private int pointDigitCount;
    private int priceDigitCount;
    /**
     * X of the message or shop text; centred single-line messages override it.
     */
    private int textX;
    /**
     * Extra drop for the first message line: half a line for centred single-line messages, else 0.
     */
    private int textYOffset;
    /**
     * Scratch array passed to MusicPlayer for loading and saving records; created with 9 slots.
     */
    private String[] saveStrings = null;
    /**
     * Only a positive value makes state 0 read the saved round; with none found the game starts at
     * the opening text.
     */
    private int resume;

    /**
     * Builds the table, runs state 0 at once (loading images and choosing between a saved round
     * and the opening text), then computes the message layout and starts the tick thread. States 3
     * and 5, the only ones entered here, read no message-layout fields, so computing the layout
     * afterwards is enough.
     */
    public MahjongCanvas(GameMIDlet midlet, int resume) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.resume = resume;
        state = 0;
        frameCounter = 0;
        cursor = -1;
        itemTimer = -1;
        game = new MahjongTable(MusicPlayer.loadPositions());
        viewMode = game.bonusFlag;
        paused = false;
        nextState();
        repaintEnabled = true;
        // E.g. lineHeight 12: (180 - 12) / 12 = 14 characters per message line.
        msgCharsPerLine = (byte) ((180 - GameMIDlet.lineHeight) / GameMIDlet.lineHeight);
        msgTextWidth = msgCharsPerLine * GameMIDlet.lineHeight;
        msgTextHeight = (GameMIDlet.lineHeight << 1) + 10;
        // Shifts bind looser than subtraction, so this is (72 - msgTextHeight) >> 1, centring the
        // text in a 72-pixel box; the left edge centres it in 180 pixels the same way.
        msgTextTop = 72 - msgTextHeight >> 1;
        msgTextLeft = 180 - msgTextWidth >> 1;
        // Started last, so the first tick sees a fully set-up canvas.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Moves to the state that follows the current one, acting on the game where the transition
     * needs it, then calls enterState to prepare the new state. Two branches return without
     * enterState: state 4 hands control to the midlet, and system-menu row 3 switches to the
     * confirm screen, which paint and keyPressed handle from fixed values.
     */
    private void nextState() {
        switch (state) {
            case 0: {
                try {
                    if (tileImages == null) {
                        tileImages = new Image[9];
                    }
                    if (pointDigitOffsets == null) {
                        pointDigitOffsets = new int[10];
                    }
                    if (textBuffer == null) {
                        textBuffer = new StringBuffer();
                    }
                    // Each image is created only if still null, so nothing already loaded is
                    // loaded twice.
                    if (tileImages[0] == null) {
                        tileImages[0] = Image.createImage("/tile_circle.png");
                    }
                    if (tileImages[1] == null) {
                        tileImages[1] = Image.createImage("/tile_bamboo.png");
                    }
                    if (tileImages[2] == null) {
                        tileImages[2] = Image.createImage("/tile_character.png");
                    }
                    if (tileImages[3] == null) {
                        tileImages[3] = Image.createImage("/tile_wind_dragon.png");
                    }
                    if (tileImages[4] == null) {
                        tileImages[4] = Image.createImage("/tile_circle2.png");
                    }
                    if (tileImages[5] == null) {
                        tileImages[5] = Image.createImage("/tile_bamboo2.png");
                    }
                    if (tileImages[6] == null) {
                        tileImages[6] = Image.createImage("/tile_character2.png");
                    }
                    if (tileImages[7] == null) {
                        tileImages[7] = Image.createImage("/tile_wind_dragon2.png");
                    }
                    if (tileImages[8] == null) {
                        tileImages[8] = Image.createImage("/tile_facedown.png");
                    }
                    if (tableImage == null) {
                        tableImage = Image.createImage("/bg_game.png");
                    }
                    if (gameBarImage == null) {
                        gameBarImage = Image.createImage("/ui_game.png");
                    }
                    if (itemBarImage == null) {
                        itemBarImage = Image.createImage("/ui_item.png");
                    }
                    if (drawTileImage == null) {
                        drawTileImage = Image.createImage("/tile_draw.png");
                    }
                    if (choiceImage == null) {
                        choiceImage = Image.createImage("/tile_choice.png");
                    }
                    if (tingImage == null) {
                        tingImage = Image.createImage("/ting.png");
                    }
                    if (shopImage == null) {
                        shopImage = Image.createImage("/bg_shop.png");
                    }
                    if (itemNamesImage == null) {
                        itemNamesImage = Image.createImage("/lang_item.png");
                    }
                    if (itemIndexImage == null) {
                        itemIndexImage = Image.createImage("/item_index.png");
                    }
                    if (buyImage == null) {
                        buyImage = Image.createImage("/ui_buy.png");
                    }
                    if (digitOffsets == null) {
                        digitOffsets = new int[5];
                    }
                    if (numberImage == null) {
                        numberImage = Image.createImage("/lang_number.png");
                    }
                    if (messageBoxImage == null) {
                        messageBoxImage = Image.createImage("/message1.png");
                    }
                    if (messageButtonImage == null) {
                        messageButtonImage = Image.createImage("/bt_message.png");
                    }
                    if (pointSetImage == null) {
                        pointSetImage = Image.createImage("/lang_point_set.png");
                    }
                    if (huImage == null) {
                        huImage = Image.createImage("/lang_hu.png");
                    }
                    if (selfDrawImage == null) {
                        selfDrawImage = Image.createImage("/lang_self_draw.png");
                    }
                    if (tieImage == null) {
                        tieImage = Image.createImage("/lang_tie.png");
                    }
                    if (npcMessageImage == null) {
                        npcMessageImage = Image.createImage("/message2.png");
                    }
                    if (npcHeadImage == null) {
                        npcHeadImage = Image.createImage("/npc_head.png");
                    }
                    if (callImage == null) {
                        callImage = Image.createImage("/ui_call.png");
                    }
                    if (callIndexImage == null) {
                        callIndexImage = Image.createImage("/ui_call_index.png");
                    }
                    if (systemImage == null) {
                        systemImage = Image.createImage("/ui_system.png");
                    }
                    if (systemIndexImage == null) {
                        systemIndexImage = Image.createImage("/ui_system_index.png");
                    }
                    if (itemMenuButtonImage == null) {
                        itemMenuButtonImage = Image.createImage("/bt_item_menu.png");
                    }
                    if (itemMenuImage == null) {
                        itemMenuImage = Image.createImage("/ui_item_menu.png");
                    }
                    if (itemNamesImage == null) {
                        itemNamesImage = Image.createImage("/lang_item.png");
                    }
                    if (itemIndexImage == null) {
                        itemIndexImage = Image.createImage("/item_index.png");
                    }
                } catch (Exception e) {
                }

                // Nine slots, enough for the level, chips and item records that use this array.
                if (saveStrings == null) {
                    saveStrings = new String[9];
                }

                // Stays 0 unless a positive resume finds a level record with a number in its first
                // entry; a missing record or an unparsable value is caught and leaves it 0, which
                // starts a new game.
                int savedRound = 0;
                if (resume > 0) {
                    try {
                        saveStrings = MusicPlayer.loadStrings("level", saveStrings.length);
                        if (saveStrings != null) {
                            savedRound = Integer.parseInt(saveStrings[0]);
                        }
                    } catch (Exception e) {
                    }
                }

                // Continue a saved game: restore round, chips and items
                if (resume != 0 && savedRound != 0) {
                    // The saved round, points and item counts are written into the game after
                    // newGame, and state 5 then shows that round's intro.
                    game.newGame();
                    state = 5;
                    game.round = (byte) savedRound;
                    // The chips record keeps game.points in its first entry; the item record keeps
                    // one count per entry of game.actionCounts, in the same order.
                    saveStrings = MusicPlayer.loadStrings("chips", saveStrings.length);
                    if (saveStrings != null) {
                        game.points = Integer.parseInt(saveStrings[0]);
                    }
                    saveStrings = MusicPlayer.loadStrings("item", saveStrings.length);
                    for (int itemIndex = 0; itemIndex < game.actionCounts.length; itemIndex++) {
                        game.actionCounts[itemIndex] = (byte) Integer.parseInt(saveStrings[itemIndex]);
                    }
                    break;
                }

                // Nothing to continue: the opening text of state 3 plays first.
                state = 3;
                break;
            }
            // States 1 and 2 are opened from the system menu, so leaving either goes back to state
            // 8, which reopens that menu because menuType is still 2.
            case 1:
                state = 8;
                break;
            case 2:
                state = 8;
                break;
            // The opening text leads into the intro of the first round.
            case 3:
                state = 5;
                break;
            // After the ending text everything is freed and midlet.showGame is called; there is no
            // next state to enter.
            case 4:
                releaseResources();
                midlet.showGame();
                return;
            // The intro picture is dropped once play starts; entering state 5 for the next round
            // loads the right one again.
            case 5:
                introImage = null;
                state = 6;
                break;
            // A positive game.started leaves play for the ending text after round 10 or for the
            // next intro otherwise; queued messages come next; with neither, the menu chosen by
            // menuType opens, which is how keyPressed opens menus after setting menuType.
            case 6:
                if (game.started > 0) {
                    state = game.round == 10 ? (byte) 4 : (byte) 5;
                    break;
                }
                if (game.messageCount > 0) {
                    state = 7;
                    break;
                }
                state = 8;
                break;
            // messageIndex - 1 is the last message shown, because showMessage ends a run only
            // after messageIndex has moved past it; an index of 0 falls back to the first entry.
            case 7: {
                int index = messageIndex > 0 ? messageIndex - 1 : 0;
                // Message 2 sends play back to the opening text, message 4 opens the item menu
                // when its key handler left cursor at 0 and returns to the table when it set
                // cursor to -1, and any other message returns to the table.
                switch (game.messages[index]) {
                    case 2:
                        state = 3;
                        break;
                    case 4:
                        state = cursor >= 0 ? (byte) 8 : (byte) 6;
                        break;
                    default:
                        state = 6;
                        break;
                }
                break;
            }
            // Closing a menu returns to play unless the system menu chose another screen: cursor 1
            // opens the text of state 1, cursor 2 the music toggle, cursor 3 the confirm screen;
            // cursor 0 or -1 just returns to play.
            case 8:
                state = 6;
                switch (menuType) {
                    case 2:
                        switch (cursor) {
                            case 1:
                                state = 1;
                                break;
                            case 2:
                                state = 2;
                                break;
                            // The confirm screen needs no setup, and leaving it with -7 sets state
                            // back to 8 directly, so cursor keeps its value 3.
                            case 3:
                                state = 9;
                                return;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Closing the item menu at the table deals a hand when game.drawIndex is
                        // 0.
                        if (game.drawIndex == 0 && viewMode == 0) {
                            game.dealHand();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        enterState();
    }

    /**
     * Drops every image, buffer and the game so they can be collected, and nulls thread so run's
     * loop stops at its next check. Afterward only screens that use none of these fields, such as
     * the GameScreens ones in states -21 and -22, can be shown.
     */
    private void releaseResources() {
        introImage = null;
        tableImage = null;
        gameBarImage = null;
        tileImages = null;
        messageBoxImage = null;
        messageButtonImage = null;
        pointSetImage = null;
        itemBarImage = null;
        npcMessageImage = null;
        npcHeadImage = null;
        drawTileImage = null;
        choiceImage = null;
        callImage = null;
        callIndexImage = null;
        tingImage = null;
        huImage = null;
        tieImage = null;
        selfDrawImage = null;
        numberImage = null;
        systemImage = null;
        systemIndexImage = null;
        shopImage = null;
        itemNamesImage = null;
        itemIndexImage = null;
        buyImage = null;
        itemMenuImage = null;
        itemMenuButtonImage = null;
        textBuffer = null;
        textChars = null;
        thread = null;
        game = null;
        // Requests a collection straight away so the freed images are reclaimed.
        System.gc();
    }

    /**
     * Prepares the state nextState just chose: starts its music through midlet.audio and sets its
     * text, scroll start and pointer coordinates. It does not pick states itself, but state 7 can
     * move on at once through showMessage when its run is empty.
     */
    private void enterState() {
        switch (state) {
            // Screens up to 4 draw midlet.bgImage behind them, so the midlet's images are loaded
            // first when that one is absent.
            case 1:
                if (midlet.bgImage == null) {
                    midlet.loadImages();
                }

                // Screens before play start sound 0 and play and menus start sound 1;
                // setRestartSound is given the same number before each playSound.
                midlet.audio.setRestartSound(0);
                midlet.audio.playSound(0);
                // Drawn 42 pixels above the bottom, so row 1 of each 21-pixel button strip falls
                // inside the bottom clip.
                leftButtonY = GameMIDlet.screenHeight - 21 - 21;
                rightButtonY = GameMIDlet.screenHeight - 21 - 21;
                charIndex = 0;
                lineY = 14;
                scrollIndex = charIndex;
                textChars = midlet.audio.getString(1).toCharArray();
                // Last scrollIndex that still fills the screen: e.g. 100 characters, 10 per line
                // and 5 lines give 100 - 0 - 50 = 50, and the down key stops adding lines there.
                maxIndex = textChars.length - textChars.length % midlet.charsPerLine - midlet.charsPerLine * midlet.visibleLines;
                return;
            // Music on draws the left image at 77 and the right at 115, showing the first and
            // second 21-pixel cells of optionImage; music off swaps this to 56 and 136, showing
            // the second and first.
            case 2:
                if (midlet.bgImage == null) {
                    midlet.loadImages();
                }

                midlet.audio.setRestartSound(0);
                midlet.audio.playSound(0);
                optionImageX = MusicPlayer.musicEnabled ? 77 : 56;
                optionImage2X = MusicPlayer.musicEnabled ? 115 : 136;
                optionImage2Y = 121;
                leftButtonY = GameMIDlet.screenHeight - 21;
                rightButtonY = GameMIDlet.screenHeight - 21;
                return;
            // newGame runs on every entry, so arriving here from message 2 starts over with a
            // fresh game.
            case 3: {
                if (midlet.bgImage == null) {
                    midlet.loadImages();
                }

                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }

                game.newGame();
                leftButtonY = GameMIDlet.screenHeight - 21 - 42;
                rightButtonY = GameMIDlet.screenHeight - 21 - 42;
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(midlet.audio.getString(12));
                // Pad the first text to a full line
                int padding = midlet.charsPerLine - textBuffer.length() % midlet.charsPerLine;
                // A length already on a line boundary makes padding equal to the line length,
                // which is turned into 0; e.g. with 10 per line, 23 characters get 7 spaces and 20
                // characters get none.
                if (padding == midlet.charsPerLine) {
                    padding = 0;
                }

                for (; padding > 0; padding--) {
                    // Full-width spaces, matching the layout's rule that every character takes
                    // lineHeight pixels.
                    textBuffer.append('　');
                }

                textBuffer.append(midlet.audio.getString(13));
                textChars = textBuffer.toString().toCharArray();
                charIndex = 0;
                scrollIndex = charIndex;
                // Text starts at the bottom edge of the content area and run moves it upward one
                // pixel per tick.
                lineBottom = 14 + midlet.contentHeight;
                lineY = lineBottom;
                scrollY = lineY;
                // One past the start of the last partial line: e.g. 45 characters at 10 per line
                // give 45 - 5 + 1 = 41; paint draws lines while charIndex stays at or below it.
                maxIndex = textChars.length - textChars.length % midlet.charsPerLine + 1;
                // One screenful; text shorter than that gets pageChars = maxIndex, so charIndex +
                // pageChars already reaches maxIndex and run never scrolls it.
                pageChars = midlet.charsPerLine * midlet.visibleLines;
                if (charIndex + pageChars > textChars.length) {
                    pageChars = maxIndex;
                }

                midlet.audio.setRestartSound(0);
                midlet.audio.playSound(0);
                return;
            }
            // Same set-up as state 3 for string 121, but the right button is drawn 84 pixels up,
            // showing row 3 of its strip.
            case 4:
                if (midlet.bgImage == null) {
                    midlet.loadImages();
                }

                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }

                leftButtonY = GameMIDlet.screenHeight - 21 - 42;
                rightButtonY = GameMIDlet.screenHeight - 84;
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(midlet.audio.getString(121));
                textChars = textBuffer.toString().toCharArray();
                charIndex = 0;
                scrollIndex = charIndex;
                lineBottom = 14 + midlet.contentHeight;
                lineY = lineBottom;
                scrollY = lineY;
                maxIndex = textChars.length - textChars.length % midlet.charsPerLine + 1;
                pageChars = midlet.charsPerLine * midlet.visibleLines;
                if (charIndex + pageChars > textChars.length) {
                    pageChars = maxIndex;
                }

                midlet.audio.setRestartSound(0);
                midlet.audio.playSound(0);
                return;
            // Round intro: picture for game.round, scrolling text under it, and a save of the
            // round, points and item counts.
            case 5:
                try {
                    if (introImage == null) {
                        // Rounds 0 to 9 each have a picture; any other value loads none.
                        switch (game.round) {
                            case 0:
                                introImage = Image.createImage("/level_intro1.png");
                                break;
                            case 1:
                                introImage = Image.createImage("/level_intro2.png");
                                break;
                            case 2:
                                introImage = Image.createImage("/level_intro3.png");
                                break;
                            case 3:
                                introImage = Image.createImage("/level_intro4.png");
                                break;
                            case 4:
                                introImage = Image.createImage("/level_intro5.png");
                                break;
                            case 5:
                                introImage = Image.createImage("/level_intro6.png");
                                break;
                            case 6:
                                introImage = Image.createImage("/level_intro7.png");
                                break;
                            case 7:
                                introImage = Image.createImage("/level_intro8.png");
                                break;
                            case 8:
                                introImage = Image.createImage("/level_intro9.png");
                                break;
                            case 9:
                                introImage = Image.createImage("/level_intro10.png");
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                }

                // Picks a 40 x 40 cell of a four-column head sheet: round 5 gives x 100 - 40 = 60
                // and y 111 - 40 = 71, column 1 of row 1 inside the clip at (100, 111).
                npcHeadX = 100 - game.round % 4 * 40;
                npcHeadY = 111 - (game.round >> 2) * 40;
                // Intro text for round r is string r + 14.
                textChars = midlet.audio.getString(game.round + 14).toCharArray();
                charIndex = 0;
                scrollIndex = charIndex;
                // This text scrolls in the strip from y 180 to the bottom of the screen, below the
                // picture, starting at the bottom edge.
                lineBottom = GameMIDlet.screenHeight;
                lineY = lineBottom;
                scrollY = lineY;
                maxIndex = textChars.length - textChars.length % midlet.charsPerLine + 1;
                // One screenful of the strip under y 180: e.g. height 320 and lineHeight 12 give
                // 140 / 12 = 11 lines.
                pageChars = midlet.charsPerLine * ((GameMIDlet.screenHeight - 180) / GameMIDlet.lineHeight);
                if (charIndex + pageChars > textChars.length) {
                    pageChars = maxIndex;
                }

                if (saveStrings == null) {
                    saveStrings = new String[9];
                }

                // Save progress at the start of each round
                try {
                    // Each record is written from the front of the scratch array: level and chips
                    // use one entry, item one entry per action count.
                    saveStrings[0] = Integer.toString(game.round);
                    MusicPlayer.saveStrings(saveStrings, 1, "level");
                    saveStrings[0] = Integer.toString(game.points);
                    MusicPlayer.saveStrings(saveStrings, 1, "chips");

                    for (int itemIndex = 0; itemIndex < game.actionCounts.length; itemIndex++) {
                        saveStrings[itemIndex] = Integer.toString(game.actionCounts[itemIndex]);
                    }

                    MusicPlayer.saveStrings(saveStrings, game.actionCounts.length, "item");
                } catch (Exception e) {
                }

                midlet.audio.setRestartSound(0);
                midlet.audio.playSound(0);
                return;
            // Play: on the table the hand cursor, choice marker and point digits are reset; in the
            // shop the list pointer and description layout are set.
            case 6:
                midlet.audio.setRestartSound(1);
                midlet.audio.playSound(1);
                frameCounter = 0;
                switch (viewMode) {
                    case 0: {
                        drawCursorY = 253;
                        cursor = 0;
                        // tileLayout holds x,y pairs, so the slot number in hand0Coords[3] is
                        // doubled; +95 is the downward shift paint gives player 0's tiles and -9
                        // lifts the marker above the tile.
                        choiceX = game.tileLayout[game.hand0Coords[3][cursor] << 1];
                        choiceY = game.tileLayout[(game.hand0Coords[3][cursor] << 1) + 1] - 9 + 95;
                        // Counts decimal digits of game.points: 305 grows divisor 10 → 100 → 1000
                        // and ends with 3 digits; 0 still counts as one digit.
                        int divisor = 10;
                        pointDigitCount = 1;
                        while (game.points / divisor > 0) {
                            divisor *= 10;
                            pointDigitCount++;
                        }

                        // Offsets into the digit strip so each clipped cell shows one digit
                        for (int digitIndex = 0; digitIndex < pointDigitCount; digitIndex++) {
                            // place starts at the highest power of ten and drops one power per
                            // digit: 100, 10, 1 for a three-digit value.
                            int place = divisor / 10;
                            for (int k = 0; k < digitIndex; k++) {
                                place /= 10;
                            }

                            // For 305 the first digit 3 gets offset 54 - 7 - 5 = 42, so the
                            // strip's x 12 (the 3 cell) lands in the cell at x 54.
                            int digit = game.points / place % 10;
                            switch (digit) {
                                case 0:
                                    // 0 sits after 9 in the strip, so its offset is the cell x
                                    // minus 61.
                                    pointDigitOffsets[digitIndex] = 54 + (digitIndex - 8) * 7 - 5;
                                    break;
                                case 1:
                                    pointDigitOffsets[digitIndex] = 54 + digitIndex * 7;
                                    break;
                                default:
                                    // Digits 2 to 9 are 7-pixel cells starting at strip x 5, so
                                    // digit d is shifted left by 5 + (d - 2) * 7.
                                    pointDigitOffsets[digitIndex] = 54 + (digitIndex - (digit - 2)) * 7 - 5;
                                    break;
                            }
                        }
                        return;
                    }
                    // Shop entry: list pointer on row 0 and the description layout sized to the
                    // 168 x 125 area of the buy panel.
                    case 1:
                        shopState = 0;
                        shopListTop = 92;
                        cursor = 0;
                        shopOffset = 0;
                        indexX = 91;
                        // Row 0 gives 93, the same value keyPressed clamps the pointer to.
                        indexY = cursor * 17 + shopListTop + 1;
                        // E.g. lineHeight 12: (168 - 12) / 12 = 13 characters and (125 - 12) / 12
                        // = 9 lines.
                        shopCharsPerLine = (byte) ((168 - GameMIDlet.lineHeight) / GameMIDlet.lineHeight);
                        shopLines = (125 - GameMIDlet.lineHeight) / GameMIDlet.lineHeight;
                        shopTextWidth = shopCharsPerLine * GameMIDlet.lineHeight;
                        shopTextHeight = shopLines * GameMIDlet.lineHeight;
                        shopTextTop = 125 - shopTextHeight >> 1;
                        shopTextLeft = 168 - shopTextWidth >> 1;
                        return;
                    default:
                        return;
                }
            // Starts a message run from the first queued message; only message 1 needs the
            // five-digit entry display prepared.
            case 7:
                frameCounter = 0;
                messageIndex = 0;
                inputValue = 0;
                // All five positions start at 0: 95 + i * 11 - 61 puts the strip's 0 cell under
                // each 11-pixel position.
                if (game.messages[messageIndex] == 1) {
                    if (digitOffsets == null) {
                        digitOffsets = new int[5];
                    }

                    for (int digitIndex = 0; digitIndex < 5; digitIndex++) {
                        digitOffsets[digitIndex] = 95 + digitIndex * 11 - 5 - 56;
                    }
                }

                showMessage();
                return;
            // Menus open with the pointer on row 0; menuType decides which coordinates apply.
            case 8:
                midlet.audio.setRestartSound(1);
                midlet.audio.playSound(1);
                cursor = 0;
                switch (menuType) {
                    case 1:
                        // The callImage menu sits at the right edge, 100 pixels above the bottom,
                        // with 15-pixel rows; +2 insets the pointer.
                        indexX = GameMIDlet.screenWidth - 19 + 2;
                        indexY = cursor * 15 + GameMIDlet.screenHeight - 100 + 2;
                        return;
                    case 2:
                        // The systemImage menu sits at the left edge, 85 pixels above the bottom,
                        // with 15-pixel rows.
                        indexX = 2;
                        indexY = cursor * 15 + GameMIDlet.screenHeight - 85 + 2;
                        return;
                    // Item menu opens unscrolled with the highlight on the first row.
                    case 3:
                        itemCursor = 0;
                        itemScroll = 0;
                        itemNamesY = 109 - 18 * itemScroll;
                        itemIndexY = 111;
                        itemListHeight = 90;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Prepares the message at messageIndex, or ends the run once every queued message is shown.
     * Texts come from midlet.audio.getString by fixed string numbers, some joined with game values
     * and padded to whole lines; run and keyPressed advance messageIndex and call this again.
     */
    private void showMessage() {
        // 0 only when messageIndex has reached game.messageCount, i.e. every queued message has
        // been shown.
        switch (messageIndex - game.messageCount) {
            case 0:
                // The queue is emptied and the view follows game.bonusFlag again.
                game.messageCount = 0;
                viewMode = game.bonusFlag;
                // Unless the last message was 48, 50, 51 or 12 while bonusFlag is 0, the run ends
                // and nextState routes by that message. After those four a follow-up run is
                // queued: with points above 0, message 20 then the choice message 4; otherwise
                // message 31 then message 2.
                if (game.messages[messageIndex - 1] != 48 && game.messages[messageIndex - 1] != 50 && game.messages[messageIndex - 1] != 51 && game.messages[messageIndex - 1] != 12 || game.bonusFlag != 0) {
                    nextState();
                    return;
                }

                // messageCount was just reset, so the two follow-up messages go into slots 0 and
                // 1.
                if (game.points > 0) {
                    game.messages[game.messageCount] = 20;
                    game.messageCount++;
                    game.messages[game.messageCount] = 4;
                    game.messageCount++;
                } else {
                    game.messages[game.messageCount] = 31;
                    game.messageCount++;
                    game.messages[game.messageCount] = 2;
                    game.messageCount++;
                }

                // Restart at slot 0; messageIndex - messageCount is now -2, so the recursive call
                // prepares message 20 or 31.
                messageIndex = 0;
                showMessage();
                return;
            default:
                // Defaults for a two-line, left-aligned message starting at the top of the page;
                // centred single-line messages override textX and textYOffset.
                textX = 30 + msgTextLeft;
                charIndex = 0;
                textBuffer.delete(0, textBuffer.length());
                textYOffset = 0;
                switch (game.messages[messageIndex]) {
                    case 2:
                        textChars = midlet.audio.getString(109).toCharArray();
                        // Whole two-line pages in the text: e.g. 60 characters at 14 per line give
                        // 60 / 28 = 2.
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 3:
                        textChars = midlet.audio.getString(97).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 4:
                        textChars = midlet.audio.getString(122).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Announcement built from the hand number, padded to a full line, then a line
                    // that depends on whether the hand number is odd or even.
                    case 20: {
                        // Called before the text is built, so handCount already refers to the new
                        // hand when string 37 + handCount is chosen.
                        game.nextHand();
                        textBuffer.append(midlet.audio.getString(47)).append(midlet.audio.getString(37 + game.handCount)).append(midlet.audio.getString(48));
                        int padding = msgCharsPerLine - textBuffer.length() % msgCharsPerLine;
                        if (padding == msgCharsPerLine) {
                            padding = 0;
                        }

                        for (; padding > 0; padding--) {
                            textBuffer.append('　');
                        }

                        // Even hand numbers add the round's string 24 + game.round, odd ones
                        // string 49.
                        switch (game.handCount % 2) {
                            case 0:
                                textBuffer.append(midlet.audio.getString(24 + game.round));
                                break;
                            case 1:
                                textBuffer.append(midlet.audio.getString(49));
                                break;
                            default:
                                break;
                        }

                        textBuffer.append(midlet.audio.getString(50));
                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    }
                    // String 110 followed by the name of the item under the item-menu highlight,
                    // string 112 + itemCursor + itemScroll.
                    case 21:
                        textBuffer.append(midlet.audio.getString(110)).append(midlet.audio.getString(112 + itemCursor + itemScroll));
                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Cases 22 to 25 (and 42 to 44 below) show one short string centred in the
                    // box.
                    case 22:
                        textBuffer.append(midlet.audio.getString(51));
                        textChars = textBuffer.toString().toCharArray();
                        // Centres the text in 180 pixels: e.g. 4 characters at lineHeight 12 give
                        // 30 + (180 - 48) / 2 = 96; textYOffset then lowers it half a line to the
                        // middle of the two-line box.
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 23:
                        textBuffer.append(midlet.audio.getString(52));
                        textChars = textBuffer.toString().toCharArray();
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 24:
                        textBuffer.append(midlet.audio.getString(53));
                        textChars = textBuffer.toString().toCharArray();
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 25:
                        textBuffer.append(midlet.audio.getString(54));
                        textChars = textBuffer.toString().toCharArray();
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 26:
                        // One line per entry of game.yakuCodes: string 59 + code, then a
                        // full-width value by code range (up to 12 → 13, up to 14 → 8, up to 18 →
                        // 4, up to 26 → 2, above → 1), e.g. code 16 gets 4. Padding starts each
                        // entry on a new line.
                        for (int yakuIndex = 0; yakuIndex < game.yakuCount; yakuIndex++) {
                            textBuffer.append(midlet.audio.getString(59 + game.yakuCodes[yakuIndex]));
                            if (game.yakuCodes[yakuIndex] <= 12) {
                                textBuffer.append("＋　１３");
                            } else if (game.yakuCodes[yakuIndex] <= 14) {
                                textBuffer.append("＋　８");
                            } else if (game.yakuCodes[yakuIndex] <= 18) {
                                textBuffer.append("＋　４");
                            } else if (game.yakuCodes[yakuIndex] <= 26) {
                                textBuffer.append("＋　２");
                            } else {
                                textBuffer.append("＋　１");
                            }

                            // Pads the entry just written up to the next line boundary; a boundary
                            // already reached adds nothing.
                            int padding = msgCharsPerLine - textBuffer.length() % msgCharsPerLine;
                            if (padding == msgCharsPerLine) {
                                padding = 0;
                            }

                            for (; padding > 0; padding--) {
                                textBuffer.append('　');
                            }
                        }

                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Case 27 (and 48 below) shows string 95 on its own line, then game.gained in
                    // full-width digits, then string 96.
                    case 27: {
                        StringBuffer fullWidth = new StringBuffer();
                        // textBuffer was cleared above, so it holds only the number's decimal
                        // text; characters other than 0 to 9, such as a minus sign, are dropped by
                        // the switch below.
                        textBuffer.append(game.gained);

                        // Convert the digits to full-width characters
                        for (int charPos = 0; charPos < textBuffer.length(); charPos++) {
                            switch (textBuffer.charAt(charPos)) {
                                case '0':
                                    fullWidth.append('０');
                                    break;
                                case '1':
                                    fullWidth.append('１');
                                    break;
                                case '2':
                                    fullWidth.append('２');
                                    break;
                                case '3':
                                    fullWidth.append('３');
                                    break;
                                case '4':
                                    fullWidth.append('４');
                                    break;
                                case '5':
                                    fullWidth.append('５');
                                    break;
                                case '6':
                                    fullWidth.append('６');
                                    break;
                                case '7':
                                    fullWidth.append('７');
                                    break;
                                case '8':
                                    fullWidth.append('８');
                                    break;
                                case '9':
                                    fullWidth.append('９');
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The buffer is reused for the final text once the digits have been copied
                        // out.
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(midlet.audio.getString(95));
                        int padding = msgCharsPerLine - textBuffer.length() % msgCharsPerLine;
                        if (padding == msgCharsPerLine) {
                            padding = 0;
                        }

                        for (; padding > 0; padding--) {
                            textBuffer.append('　');
                        }

                        // E.g. gained 120 becomes the three full-width digits １２０ after the padded
                        // string 95.
                        textBuffer.append(fullWidth.toString()).append(midlet.audio.getString(96));
                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    }
                    // Cases that show one stored string as is.
                    case 29:
                        textChars = midlet.audio.getString(107).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 30:
                        textChars = midlet.audio.getString(120).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 31:
                        textChars = midlet.audio.getString(108).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 35:
                        textChars = midlet.audio.getString(109).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // String 34, the round's string 24 + game.round, then string 35.
                    case 40:
                        textBuffer.append(midlet.audio.getString(34)).append(midlet.audio.getString(24 + game.round)).append(midlet.audio.getString(35));
                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 41:
                        textChars = midlet.audio.getString(36).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Same centred single-line layout as 22 to 24, for messages of 40 and up that
                    // paint shows in the head box.
                    case 42:
                        textBuffer.append(midlet.audio.getString(51));
                        textChars = textBuffer.toString().toCharArray();
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 43:
                        textBuffer.append(midlet.audio.getString(52));
                        textChars = textBuffer.toString().toCharArray();
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 44:
                        textBuffer.append(midlet.audio.getString(53));
                        textChars = textBuffer.toString().toCharArray();
                        textX = 30 + (180 - textChars.length * GameMIDlet.lineHeight >> 1);
                        textYOffset = GameMIDlet.lineHeight >> 1;
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Two strings joined and shown as a normal two-line message.
                    case 45:
                        textBuffer.append(midlet.audio.getString(54)).append(midlet.audio.getString(55));
                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 46:
                        textChars = midlet.audio.getString(56).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Same yaku list as message 26, for the head box.
                    case 47:
                        for (int yakuIndex = 0; yakuIndex < game.yakuCount; yakuIndex++) {
                            textBuffer.append(midlet.audio.getString(59 + game.yakuCodes[yakuIndex]));
                            if (game.yakuCodes[yakuIndex] <= 12) {
                                textBuffer.append("＋　１３");
                            } else if (game.yakuCodes[yakuIndex] <= 14) {
                                textBuffer.append("＋　８");
                            } else if (game.yakuCodes[yakuIndex] <= 18) {
                                textBuffer.append("＋　４");
                            } else if (game.yakuCodes[yakuIndex] <= 26) {
                                textBuffer.append("＋　２");
                            } else {
                                textBuffer.append("＋　１");
                            }

                            int padding = msgCharsPerLine - textBuffer.length() % msgCharsPerLine;
                            if (padding == msgCharsPerLine) {
                                padding = 0;
                            }

                            for (; padding > 0; padding--) {
                                textBuffer.append('　');
                            }
                        }

                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    // Same full-width number text as message 27, for the head box.
                    case 48: {
                        StringBuffer fullWidth = new StringBuffer();
                        textBuffer.append(game.gained);

                        for (int charPos = 0; charPos < textBuffer.length(); charPos++) {
                            switch (textBuffer.charAt(charPos)) {
                                case '0':
                                    fullWidth.append('０');
                                    break;
                                case '1':
                                    fullWidth.append('１');
                                    break;
                                case '2':
                                    fullWidth.append('２');
                                    break;
                                case '3':
                                    fullWidth.append('３');
                                    break;
                                case '4':
                                    fullWidth.append('４');
                                    break;
                                case '5':
                                    fullWidth.append('５');
                                    break;
                                case '6':
                                    fullWidth.append('６');
                                    break;
                                case '7':
                                    fullWidth.append('７');
                                    break;
                                case '8':
                                    fullWidth.append('８');
                                    break;
                                case '9':
                                    fullWidth.append('９');
                                    break;
                                default:
                                    break;
                            }
                        }

                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(midlet.audio.getString(95));
                        int padding = msgCharsPerLine - textBuffer.length() % msgCharsPerLine;
                        if (padding == msgCharsPerLine) {
                            padding = 0;
                        }

                        for (; padding > 0; padding--) {
                            textBuffer.append('　');
                        }

                        textBuffer.append(fullWidth.toString()).append(midlet.audio.getString(96));
                        textChars = textBuffer.toString().toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    }
                    case 49:
                        textChars = midlet.audio.getString(57).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 50:
                        textChars = midlet.audio.getString(58).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    case 51:
                        textChars = midlet.audio.getString(59).toCharArray();
                        maxIndex = textChars.length / (msgCharsPerLine << 1);
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Dispatches a key by state and, within a state, by view, message code or menu type; branches
     * move cursors, call into the game, or move on through nextState, enterState or showMessage.
     * The code handles -1 like KEY_NUM2, -2 like KEY_NUM8, -3 like KEY_NUM4, -4 like KEY_NUM6 and
     * -5 like KEY_NUM5 wherever both appear.
     */
    public final void keyPressed(int keyCode) {
        // A key while paused only resumes; if music is on, the sound that was current restarts.
        if (paused) {
            paused = false;
            if (MusicPlayer.musicEnabled) {
                midlet.audio.setRestartSound(midlet.audio.currentSound);
                midlet.audio.playSound(midlet.audio.currentSound);
            }
            return;
        }

        // Each state handles only its own keys; others are ignored.
        switch (state) {
            // Prompt opened from messages 2 and 3: -7 returns to play by setting state 6 directly,
            // without enterState, so the table keeps its cursor and digits.
            case -22:
                switch (keyCode) {
                    case -7:
                        state = 6;
                        break;
                    // -6 frees this canvas and switches to the exit screen.
                    case -6:
                        releaseResources();
                        state = -21;
                        // run has ended, so the exit screen is painted from here.
                        repaint();
                        break;
                    default:
                        break;
                }
                return;
            // GameScreens decides which key ends the exit screen; a non-zero result closes the
            // application.
            case -21:
                if (GameScreens.handleKey(midlet, keyCode) != 0) {
                    GameMIDlet.exitApp();
                    return;
                }
                break;
            // Text screen opened from the system menu: -6 returns to the menu, -2 and -1 scroll a
            // line.
            case 1:
                switch (keyCode) {
                    case -6:
                        nextState();
                        break;
                    case -2:
                        // Whole lines down, stopping at maxIndex, the start of the last full
                        // screen, and at 0 on the way up.
                        if (scrollIndex < maxIndex) {
                            scrollIndex += midlet.charsPerLine;
                        }
                        break;
                    case -1:
                        if (scrollIndex > 0) {
                            scrollIndex -= midlet.charsPerLine;
                        }
                        break;
                    default:
                        break;
                }
                return;
            // Music toggle: either soft key returns to the menu, and -3 or -4 flips the setting
            // and both pictures.
            case 2:
                switch (keyCode) {
                    case -7:
                    case -6:
                        nextState();
                        break;
                    // Swaps each image between its two cells, flips MusicPlayer.musicEnabled, then
                    // starts sound 0 or stops playback and clears the restart sound.
                    case -4:
                    case -3:
                        optionImageX = optionImageX == 77 ? 56 : 77;
                        optionImage2X = optionImage2X == 136 ? 115 : 136;
                        MusicPlayer.musicEnabled = !MusicPlayer.musicEnabled;
                        if (MusicPlayer.musicEnabled) {
                            midlet.audio.setRestartSound(0);
                            midlet.audio.playSound(0);
                        } else {
                            midlet.audio.stop();
                            midlet.audio.setRestartSound(-1);
                        }
                        break;
                    default:
                        break;
                }
                return;
            // -5, 5 and -6 skip the opening text even while it is still scrolling.
            case 3:
                if (keyCode == -5 || keyCode == KEY_NUM5 || keyCode == -6) {
                    nextState();
                    return;
                }
                break;
            case 4:
                if (keyCode == -5 || keyCode == KEY_NUM5 || keyCode == -6) {
                    nextState();
                    return;
                }
                break;
            case 5:
                if (keyCode == -5 || keyCode == KEY_NUM5 || keyCode == -6) {
                    // Cleared first so that state 6 does not see a positive game.started on its
                    // first tick and leave play again at once.
                    game.started = 0;
                    nextState();
                    return;
                }
                break;
            // Play: keys differ between the table and the shop.
            case 6:
                switch (viewMode) {
                    case 0:
                        // -6 opens the system menu at any time; the turn check below still runs
                        // but matches none of its cases for -6.
                        if (keyCode == -6) {
                            menuType = 2;
                            cursor = 0;
                            nextState();
                        }

                        // Hand keys, the callImage menu and the item menu work only on player 0's
                        // turn.
                        if (game.currentPlayer == 0) {
                            switch (keyCode) {
                                case -7:
                                    menuType = 1;
                                    cursor = 0;
                                    nextState();
                                    break;
                                case -5:
                                    // Both -5 and 5 pass game.pendingAnim and the selected tile
                                    // index to game.applyMove.
                                    game.applyMove(game.pendingAnim, (short) cursor);
                                    break;
                                case -4:
                                    // Cursor movement happens only while game.pendingAnim is 6;
                                    // left and right wrap from the last tile to 0 and back.
                                    if (game.pendingAnim == 6) {
                                        cursor = cursor < game.hand0Size - 1 ? cursor + 1 : 0;
                                    }
                                    break;
                                case -3:
                                    if (game.pendingAnim == 6) {
                                        cursor = cursor > 0 ? cursor - 1 : game.hand0Size - 1;
                                    }
                                    break;
                                case -2:
                                    // Jumps back 7 tiles between two rows of seven: 9 → 2.
                                    if (game.pendingAnim == 6 && cursor > 6 && cursor - 7 >= 0) {
                                        cursor -= 7;
                                    }
                                    break;
                                case -1:
                                    // Jumps forward 7 only from cursor below 6 with a tile 7
                                    // further on: in an 11-tile hand 3 → 10 is allowed but 4 is
                                    // not.
                                    if (game.pendingAnim == 6 && cursor < 6 && cursor + 7 <= game.hand0Size - 1) {
                                        cursor += 7;
                                    }
                                    break;
                                // Key 0 opens the item menu.
                                case KEY_NUM0:
                                    menuType = 3;
                                    cursor = 0;
                                    nextState();
                                    break;
                                case KEY_NUM2:
                                    if (game.pendingAnim == 6 && cursor < 6 && cursor + 7 <= game.hand0Size - 1) {
                                        cursor += 7;
                                    }
                                    break;
                                case KEY_NUM4:
                                    if (game.pendingAnim == 6) {
                                        cursor = cursor > 0 ? cursor - 1 : game.hand0Size - 1;
                                    }
                                    break;
                                case KEY_NUM5:
                                    game.applyMove(game.pendingAnim, (short) cursor);
                                    break;
                                case KEY_NUM6:
                                    if (game.pendingAnim == 6) {
                                        cursor = cursor < game.hand0Size - 1 ? cursor + 1 : 0;
                                    }
                                    break;
                                case KEY_NUM8:
                                    if (game.pendingAnim == 6 && cursor > 6 && cursor - 7 >= 0) {
                                        cursor -= 7;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Recomputed after every key so the choice marker follows the cursor.
                            if (game.pendingAnim == 6) {
                                choiceX = game.tileLayout[game.hand0Coords[3][cursor] << 1];
                                choiceY = game.tileLayout[(game.hand0Coords[3][cursor] << 1) + 1] - 9 + 95;
                            }
                        }
                        return;
                    // Shop: shopState 0 browses the list, 1 shows the selected item.
                    case 1:
                        switch (shopState) {
                            case 0:
                                switch (keyCode) {
                                    case -7:
                                        menuType = 3;
                                        cursor = 0;
                                        nextState();
                                        break;
                                    // Leaves the shop for the table. With game.handCount above 9 a
                                    // hand is dealt at once; otherwise messages 20 and 4 are
                                    // queued, from slot 0 when the queue was empty. enterState
                                    // then rebuilds the table view, and run's next tick starts the
                                    // messages.
                                    case -6:
                                        game.bonusFlag = 0;
                                        viewMode = game.bonusFlag;
                                        // messageCount is forced to 1 and then raised to 2 after
                                        // the two writes.
                                        if (game.handCount > 9) {
                                            game.dealHand();
                                        } else {
                                            game.messages[game.messageCount] = 20;
                                            game.messageCount = 1;
                                            game.messages[game.messageCount] = 4;
                                            game.messageCount++;
                                        }

                                        // state is still 6, so this re-enters play in the table
                                        // view without going through nextState.
                                        enterState();
                                        break;
                                    case -2:
                                        // Eight rows, 0..7; neither direction wraps.
                                        if (cursor < 7) {
                                            cursor++;
                                        }
                                        break;
                                    case -1:
                                        if (cursor > 0) {
                                            cursor--;
                                        }
                                        break;
                                    case KEY_NUM2:
                                        if (cursor > 0) {
                                            cursor--;
                                        }
                                        break;
                                    case KEY_NUM8:
                                        if (cursor < 7) {
                                            cursor++;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                // Open the description and price of the selected item
                                if (keyCode == -5 || keyCode == KEY_NUM5) {
                                    // Rows of itemNamesImage are 18 pixels apart, so drawing at 77
                                    // - cursor * 18 shows row cursor in the clip at y 77.
                                    itemNameY = 77 - cursor * 18;
                                    // Shop row k uses string 99 + k, game.actionCosts[k + 1] and,
                                    // in the item menu, game.actionCounts[k + 1]: the action
                                    // tables are one index ahead of the rows.
                                    textChars = midlet.audio.getString(98 + cursor + 1).toCharArray();
                                    textX = 37 + shopTextLeft;
                                    // Text of at least one page may scroll to its last full page:
                                    // e.g. 150 characters, 13 per line and 9 lines give 150 - 7 -
                                    // 104 = 39; shorter text gets 0 and cannot scroll.
                                    if (textChars.length >= shopCharsPerLine * shopLines) {
                                        maxIndex = textChars.length - textChars.length % shopCharsPerLine - shopCharsPerLine * (shopLines - 1);
                                    } else {
                                        maxIndex = 0;
                                    }

                                    charIndex = 0;
                                    scrollIndex = charIndex;
                                    // Price digits built the same way as the points digits, with
                                    // cells from x 164: a cost of 250 gives three cells showing 2,
                                    // 5 and 0.
                                    int divisor = 10;
                                    priceDigitCount = 1;
                                    while (game.actionCosts[cursor + 1] / divisor > 0) {
                                        divisor *= 10;
                                        priceDigitCount++;
                                    }

                                    for (int digitIndex = 0; digitIndex < priceDigitCount; digitIndex++) {
                                        int place = divisor / 10;
                                        for (int k = 0; k < digitIndex; k++) {
                                            place /= 10;
                                        }

                                        int digit = game.actionCosts[cursor + 1] / place % 10;
                                        switch (digit) {
                                            case 0:
                                                digitOffsets[digitIndex] = 164 + (digitIndex - 8) * 7 - 5;
                                                break;
                                            case 1:
                                                digitOffsets[digitIndex] = 164 + digitIndex * 7;
                                                break;
                                            default:
                                                digitOffsets[digitIndex] = 164 + (digitIndex - (digit - 2)) * 7 - 5;
                                                break;
                                        }
                                    }

                                    shopState = 1;
                                }

                                // Rows are 18 pixels apart from 92; row 0 gives 92, raised to 93
                                // to match the value enterState sets.
                                indexY = cursor * 18 + 92;
                                if (indexY < 93) {
                                    indexY = 93;
                                } else if (indexY > 283) {
                                    indexY = 183;
                                }
                                return;
                            // Item details: -7 closes them, -6 calls game.tryAction(1, cursor) and
                            // closes them, -2 and -1 scroll the description.
                            case 1:
                                switch (keyCode) {
                                    case -7:
                                        shopState = 0;
                                        break;
                                    case -6:
                                        // A positive result from game.tryAction rebuilds the
                                        // bottom-bar digits from game.points; the details close
                                        // either way.
                                        if (game.tryAction(1, cursor) > 0) {
                                            int divisor = 10;
                                            pointDigitCount = 1;
                                            while (game.points / divisor > 0) {
                                                divisor *= 10;
                                                pointDigitCount++;
                                            }

                                            for (int digitIndex = 0; digitIndex < pointDigitCount; digitIndex++) {
                                                int place = divisor / 10;
                                                for (int k = 0; k < digitIndex; k++) {
                                                    place /= 10;
                                                }

                                                int digit = game.points / place % 10;
                                                switch (digit) {
                                                    case 0:
                                                        pointDigitOffsets[digitIndex] = 54 + (digitIndex - 8) * 7 - 5;
                                                        break;
                                                    case 1:
                                                        pointDigitOffsets[digitIndex] = 54 + digitIndex * 7;
                                                        break;
                                                    default:
                                                        pointDigitOffsets[digitIndex] = 54 + (digitIndex - (digit - 2)) * 7 - 5;
                                                        break;
                                                }
                                            }
                                        }

                                        shopState = 0;
                                        break;
                                    case -2:
                                        // Scrolls by one shop line at a time, stopping at maxIndex
                                        // and 0.
                                        if (scrollIndex < maxIndex) {
                                            scrollIndex += shopCharsPerLine;
                                        }
                                        break;
                                    case -1:
                                        if (scrollIndex > 0) {
                                            scrollIndex -= shopCharsPerLine;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            // Message box: only messages 1 to 4 take keys; the rest advance on their own in run.
            case 7:
                switch (game.messages[messageIndex]) {
                    // Number entry: digit keys build inputValue, -7 clears it and -6 accepts any
                    // value above 0 into game.betUnit and moves to the next message.
                    case 1: {
                        switch (keyCode) {
                            case -7:
                                inputValue = 0;
                                break;
                            case -6:
                                if (inputValue > 0) {
                                    game.betUnit = inputValue;
                                    messageIndex++;
                                    showMessage();
                                }
                                break;
                            case KEY_NUM0:
                                // 0 is only appended after a non-zero digit, so no leading zeros
                                // are stored.
                                if (inputValue > 0 && inputValue < 10000) {
                                    inputValue *= 10;
                                }
                                break;
                            case KEY_NUM1:
                                // Digits are appended only while the value is below 10000, capping
                                // it at five digits: 9999 → 99999, but 10000 takes no more.
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 1;
                                }
                                break;
                            case KEY_NUM2:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 2;
                                }
                                break;
                            case KEY_NUM3:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 3;
                                }
                                break;
                            case KEY_NUM4:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 4;
                                }
                                break;
                            case KEY_NUM5:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 5;
                                }
                                break;
                            case KEY_NUM6:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 6;
                                }
                                break;
                            case KEY_NUM7:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 7;
                                }
                                break;
                            case KEY_NUM8:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 8;
                                }
                                break;
                            case KEY_NUM9:
                                if (inputValue < 10000) {
                                    inputValue = inputValue * 10 + 9;
                                }
                                break;
                            default:
                                break;
                        }

                        // Redraws all five positions with leading zeros: place runs 10000, 1000,
                        // 100, 10, 1, so 305 shows 0, 0, 3, 0, 5 in 11-pixel cells from x 95.
                        for (int digitIndex = 0; digitIndex < 5; digitIndex++) {
                            int place = 10000;
                            for (int k = 0; k < digitIndex; k++) {
                                place /= 10;
                            }

                            // Per-digit offsets follow the same strip layout as the points digits,
                            // shifted to each 11-pixel cell.
                            int digit = inputValue / place % 10;
                            switch (digit) {
                                case 0:
                                    digitOffsets[digitIndex] = 95 + digitIndex * 11 - 5 - 56;
                                    break;
                                case 1:
                                    digitOffsets[digitIndex] = 95 + digitIndex * 11;
                                    break;
                                default:
                                    digitOffsets[digitIndex] = 95 + digitIndex * 11 - 5 - (digit - 2) * 7;
                                    break;
                            }
                        }
                        return;
                    }
                    // -7 opens the prompt of state -22; -6 moves to the next message, which ends
                    // the run when this was the last one.
                    case 2:
                        switch (keyCode) {
                            case -7:
                                state = -22;
                                return;
                            case -6:
                                messageIndex++;
                                showMessage();
                                return;
                            default:
                                return;
                        }
                    // -7 opens the prompt; -6 lowers game.round, sets handCount to 10, deals a
                    // hand and leaves the box through nextState, which routes by the message
                    // before messageIndex.
                    case 3:
                        switch (keyCode) {
                            case -7:
                                state = -22;
                                return;
                            case -6:
                                // Lowered here and raised again by the game, so the same round can
                                // be played again; this depends on game code not in view.
                                game.round--;
                                game.handCount = 10;
                                game.dealHand();
                                nextState();
                                return;
                            default:
                                return;
                        }
                    // cursor carries the choice into nextState's case 7: -1 (after dealing a hand)
                    // returns to the table, while 0 with menuType 3 opens the item menu.
                    case 4:
                        switch (keyCode) {
                            case -7:
                                // Both branches advance past message 4, which is normally the last
                                // of its run, so showMessage ends the run and calls nextState.
                                cursor = -1;
                                game.dealHand();
                                messageIndex++;
                                showMessage();
                                break;
                            case -6:
                                menuType = 3;
                                cursor = 0;
                                messageIndex++;
                                showMessage();
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Menu overlay: keys depend on menuType, and each branch moves its pointer after
            // handling the key.
            case 8:
                switch (menuType) {
                    case 1:
                        switch (keyCode) {
                            case -7:
                                cursor = -1;
                                nextState();
                                break;
                            case -5:
                                // The row is passed as applyMove's first argument, where the table
                                // passes game.pendingAnim; the menu stays open unless the game
                                // queued messages, which nextState then shows.
                                game.applyMove((byte) cursor, (short) 0);
                                if (game.messageCount > 0) {
                                    nextState();
                                }
                                break;
                            case -4:
                            case -2:
                                // Five rows; right and down both move forward, left and up back,
                                // wrapping at the ends.
                                cursor = cursor < 4 ? cursor + 1 : 0;
                                break;
                            case -3:
                            case -1:
                                cursor = cursor > 0 ? cursor - 1 : 4;
                                break;
                            default:
                                break;
                        }

                        // Pointer rows are 15 pixels apart from 100 pixels above the bottom, inset
                        // by 2.
                        indexY = cursor * 15 + GameMIDlet.screenHeight - 100 + 2;
                        return;
                    // System menu: -7 closes with cursor -1, -6 and -5 act on the row through
                    // nextState.
                    case 2:
                        switch (keyCode) {
                            case -7:
                                cursor = -1;
                                // falls through: close the menu
                            case -6:
                            case -5:
                                nextState();
                                break;
                            case -2:
                                // Four rows, wrapping at both ends.
                                cursor = cursor < 3 ? cursor + 1 : 0;
                                break;
                            case -1:
                                cursor = cursor > 0 ? cursor - 1 : 3;
                                break;
                            default:
                                break;
                        }

                        indexY = cursor * 15 + GameMIDlet.screenHeight - 85 + 2;
                        return;
                    // Item menu: -7 closes it; -6 uses the highlighted item, but only at the
                    // table.
                    case 3:
                        switch (keyCode) {
                            case -7:
                                cursor = -1;
                                nextState();
                                return;
                            case -6:
                                if (viewMode == 0) {
                                    // Item 3 (row index 2; tryAction adds 1), when used
                                    // successfully, starts a 100-frame timer, about 10 s at 100 ms
                                    // per frame, after which tryAction(3) hides the hand again.
                                    if (game.tryAction(2, itemCursor + itemScroll) > 0 && itemCursor + itemScroll == 2) {
                                        itemTimer = 100;
                                    }

                                    cursor = -1;
                                    nextState();
                                }
                                return;
                            case -2:
                                // Down moves the highlight to row 4, then scrolls the list while
                                // the item index is below 7: itemCursor 4 with itemScroll 2
                                // becomes itemScroll 3 (item 7) and goes no further.
                                if (itemCursor + itemScroll < 7 && itemCursor == 4) {
                                    itemScroll++;
                                }
                                if (itemCursor < 4) {
                                    itemCursor++;
                                }
                                break;
                            case -1:
                                // Up mirrors this: at the top row it scrolls back while any rows
                                // are scrolled, else it moves the highlight.
                                if (itemCursor == 0 && itemCursor + itemScroll > 0) {
                                    itemScroll--;
                                }
                                if (itemCursor > 0) {
                                    itemCursor--;
                                }
                                break;
                            case KEY_NUM2:
                                if (itemCursor == 0 && itemCursor + itemScroll > 0) {
                                    itemScroll--;
                                }
                                if (itemCursor > 0) {
                                    itemCursor--;
                                }
                                break;
                            case KEY_NUM8:
                                if (itemCursor + itemScroll < 7 && itemCursor == 4) {
                                    itemScroll++;
                                }
                                if (itemCursor < 4) {
                                    itemCursor++;
                                }
                                break;
                            default:
                                break;
                        }

                        // The pointer moves 18 pixels per row from 110 and the name strip 18
                        // pixels up per scrolled row, so row k of the strip lines up with list row
                        // k - itemScroll.
                        itemIndexY = itemCursor * 18 + 102 + 8;
                        itemNamesY = 109 - 18 * itemScroll;
                        // itemCursor 0..4 gives 110..182, so the clamp keeps the pointer within
                        // the five rows.
                        if (itemIndexY < 110) {
                            itemIndexY = 110;
                        } else if (itemIndexY > 102 + itemListHeight) {
                            itemIndexY = 182;
                        }
                        return;
                    default:
                        return;
                }
            // Confirm screen: -7 goes back to the system menu with cursor still on row 3, -6 calls
            // midlet.showGame and frees this canvas.
            case 9:
                switch (keyCode) {
                    case -7:
                        state = 8;
                        break;
                    case -6:
                        // The midlet's screen is shown before this canvas's resources are freed
                        // and its thread stopped.
                        midlet.showGame();
                        releaseResources();
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Called by the platform when the canvas leaves the display; play freezes, and in
     * midlet.screenMode 1 playback stops and the restart sound is cleared.
     */
    protected final void hideNotify() {
        paused = true;
        // Outside screenMode 1 the audio is left running.
        if (midlet.screenMode == 1) {
            midlet.audio.stop();
            midlet.audio.setRestartSound(-1);
        }
    }

    /**
     * Tick loop: counts down itemTimer, advances the current state (text scroll, marker blink,
     * opponent turn, message paging), sleeps out the rest of 100 ms and repaints synchronously. An
     * exception in a tick is caught and the loop carries on; it ends when thread no longer refers
     * to this thread.
     */
    public final void run() {
        Thread current = Thread.currentThread();

        // releaseResources sets thread to null, which ends the loop; a new canvas would start its
        // own thread.
        while (current == thread) {
            try {
                long frameStart = System.currentTimeMillis();
                if (!paused) {
                    // When the countdown reaches 0 it is switched off to -1 and game.tryAction(3,
                    // -1) is called once.
                    if (itemTimer > 0) {
                        itemTimer--;
                    } else if (itemTimer == 0) {
                        itemTimer = -1;
                        game.tryAction(3, -1);
                    }

                    // Only states 3 to 7 change anything per tick; the rest just repaint.
                    switch (state) {
                        case 3:
                            // Scrolling continues while the last line is more than a screen away;
                            // e.g. lineHeight 12 moves the text up from y 14 to 3 over 11 ticks,
                            // then drops a line and resets to 14, 12 ticks per line. Because
                            // charIndex changes only on a drop, scrolling always stops with
                            // scrollY back at 14.
                            if (charIndex + pageChars < maxIndex) {
                                // Once the top line has moved a full line height above y 14, the
                                // next line becomes the top and the offset resets.
                                if (scrollY - 1 > 14 - GameMIDlet.lineHeight) {
                                    scrollY--;
                                } else {
                                    scrollIndex += midlet.charsPerLine;
                                    scrollY = 14;
                                }

                                charIndex = scrollIndex;
                                lineY = scrollY;
                            }
                            break;
                        case 4:
                            if (charIndex + pageChars < maxIndex) {
                                if (scrollY - 1 > 14 - GameMIDlet.lineHeight) {
                                    scrollY--;
                                } else {
                                    scrollIndex += midlet.charsPerLine;
                                    scrollY = 14;
                                }

                                charIndex = scrollIndex;
                                lineY = scrollY;
                            }
                            break;
                        // Round intro: same line stepping under y 180.
                        case 5:
                            // Stops only when the last page is reached and a drop has just put
                            // scrollY back at 180, so the text rests aligned to the strip.
                            if (charIndex + pageChars >= maxIndex && scrollY == 180) {
                                break;
                            }

                            if (scrollY - 1 > 180 - GameMIDlet.lineHeight) {
                                scrollY--;
                            } else {
                                scrollIndex += midlet.charsPerLine;
                                scrollY = 180;
                            }

                            charIndex = scrollIndex;
                            lineY = scrollY;
                            break;
                        // Play: what happens this tick depends on the queue, the round and whose
                        // turn it is.
                        case 6:
                            // Queued messages come first; then a positive game.started at the
                            // table leaves play; otherwise, on player 0's turn with pendingAnim 5,
                            // the draw marker blinks.
                            if (game.messageCount > 0) {
                                nextState();
                            } else if (viewMode == 0 && game.started > 0) {
                                nextState();
                            } else if (game.currentPlayer == 0 && game.pendingAnim == 5) {
                                // Blink the draw cursor
                                switch (frameCounter) {
                                    case 2:
                                        frameCounter = 0;
                                        drawCursorY = drawCursorY == 253 ? 252 : 253;
                                        break;
                                    default:
                                        frameCounter++;
                                        break;
                                }
                            }

                            // The opponent acts once game.working is 0 and at least 100 ms have
                            // passed since game.timestamp; this runs after the checks above in the
                            // same tick.
                            if (game.currentPlayer > 0 && game.working == 0 && System.currentTimeMillis() - game.timestamp >= 100L) {
                                game.chooseDiscard();
                            }
                            break;
                        // Message box: timed advance of automatic messages.
                        case 7:
                            // Messages below 10 wait for keys. From 10 up each stays 9 ticks
                            // (frameCounter 0..8); from 20 up, longer text first pages forward two
                            // lines at a time, each page also held 9 ticks, before the next
                            // message.
                            if (game.messages[messageIndex] >= 10) {
                                switch (frameCounter) {
                                    case 8:
                                        frameCounter = 0;
                                        // Only messages of 20 and above page; 10 to 19 move on
                                        // after one interval whatever their length.
                                        if (charIndex + (msgCharsPerLine << 1) < textChars.length && game.messages[messageIndex] >= 20) {
                                            charIndex += msgCharsPerLine << 1;
                                            break;
                                        }

                                        messageIndex++;
                                        showMessage();
                                        break;
                                    default:
                                        frameCounter++;
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Frames under 100 ms sleep the rest; slower ones only yield, so ticks stretch
                    // rather than being skipped.
                    int elapsed = (int) (System.currentTimeMillis() - frameStart);
                    if (elapsed < 100) {
                        Thread.sleep(100 - elapsed);
                    } else {
                        Thread.yield();
                    }

                    // serviceRepaints waits for paint to finish, so each tick's frame is drawn
                    // before the next tick starts.
                    if (repaintEnabled) {
                        repaint();
                        serviceRepaints();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Redraws the current state from scratch: black fill, then the table or shop under states 6 to
     * 9 or the midlet's background and buttons under states up to 4, then the state's own layer.
     * Sprite strips are drawn through clip rectangles, the draw offset choosing which cell shows.
     * Text states advance lineY and charIndex while drawing and then restore them from scrollY and
     * scrollIndex, so run's scroll position is untouched.
     */
    protected final void paint(Graphics graphics) {
        graphics.setFont(GameMIDlet.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        // Anchor 17 is TOP | HCENTER, centring the pause text at x 120.
        if (paused) {
            graphics.setColor(16777215);
            graphics.drawString("游戏暂停", 120, 160, 17);
            return;
        }

        // States 6 to 9 keep the table or shop visible under their overlays.
        if (state >= 6) {
            switch (viewMode) {
                case 0:
                    graphics.drawImage(tableImage, 0, 0, 20);
                    graphics.drawImage(gameBarImage, 0, GameMIDlet.screenHeight - 21, 20);
                    graphics.drawImage(itemBarImage, 0, 0, 20);
                    // Each tile is clipped to its 15 x 20 slot in tileLayout and the sheet chosen
                    // by row 0 is drawn at rows 1 and 2, so only that tile's face shows; player
                    // 0's tiles sit 95 pixels lower.
                    for (int tile = 0; tile < game.hand0Size; tile++) {
                        graphics.setClip(game.tileLayout[game.hand0Coords[3][tile] << 1], game.tileLayout[(game.hand0Coords[3][tile] << 1) + 1] + 95, 15, 20);
                        graphics.drawImage(tileImages[game.hand0Coords[0][tile]], game.hand0Coords[1][tile], game.hand0Coords[2][tile] + 95, 20);
                    }

                    for (int tile = 0; tile < game.meld0Size; tile++) {
                        // -1 in row 0 marks an empty meld slot, which is skipped.
                        if (game.meld0Coords[0][tile] != -1) {
                            graphics.setClip(game.tileLayout[game.meld0Coords[3][tile] << 1], game.tileLayout[(game.meld0Coords[3][tile] << 1) + 1] + 95, 15, 19);
                            graphics.drawImage(tileImages[game.meld0Coords[0][tile]], game.meld0Coords[1][tile], game.meld0Coords[2][tile] + 95, 20);
                        }
                    }

                    // Player 1's slot height is reduced by game.phase pixels.
                    for (int tile = 0; tile < game.hand1Size; tile++) {
                        graphics.setClip(game.tileLayout[game.hand1Coords[3][tile] << 1], game.tileLayout[(game.hand1Coords[3][tile] << 1) + 1], 15, 20 - game.phase);
                        graphics.drawImage(tileImages[game.hand1Coords[0][tile]], game.hand1Coords[1][tile], game.hand1Coords[2][tile], 20);
                    }

                    for (int tile = 0; tile < game.meld1Size; tile++) {
                        if (game.meld1Coords[0][tile] != -1) {
                            graphics.setClip(game.tileLayout[game.meld1Coords[3][tile] << 1], game.tileLayout[(game.meld1Coords[3][tile] << 1) + 1], 15, 19);
                            graphics.drawImage(tileImages[game.meld1Coords[0][tile]], game.meld1Coords[1][tile], game.meld1Coords[2][tile], 20);
                        }
                    }

                    // Discards use the same slot-and-offset drawing, without the 95-pixel shift.
                    for (int tile = 0; tile < game.discardCount; tile++) {
                        graphics.setClip(game.tileLayout[game.discardCoords[3][tile] << 1], game.tileLayout[(game.discardCoords[3][tile] << 1) + 1], 15, 19);
                        graphics.drawImage(tileImages[game.discardCoords[0][tile]], game.discardCoords[1][tile], game.discardCoords[2][tile], 20);
                    }
                    break;
                case 1:
                    graphics.drawImage(shopImage, 0, 0, 20);
                    graphics.drawImage(itemIndexImage, indexX, indexY, 20);
                    break;
                default:
                    break;
            }

            // The point digits show on the bottom bar in every state from 6 up; a cell is 5 pixels
            // wide when its offset equals its x (the digit 1) and 7 for any other digit.
            for (int digitIndex = 0; digitIndex < pointDigitCount; digitIndex++) {
                int cellX = 54 + digitIndex * 7;
                if (pointDigitOffsets[digitIndex] == cellX) {
                    graphics.setClip(cellX, GameMIDlet.screenHeight - 15, 5, 10);
                } else {
                    graphics.setClip(cellX, GameMIDlet.screenHeight - 15, 7, 10);
                }

                graphics.drawImage(numberImage, pointDigitOffsets[digitIndex], GameMIDlet.screenHeight - 15, 20);
            }

            // Full clip restored so the state layers below draw unclipped.
            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        }

        // Button strips are clipped to 31 x 21 at the bottom left and 51 x 21 from x 97;
        // leftButtonY and rightButtonY pick the row that shows.
        if (state <= 4) {
            graphics.drawImage(midlet.bgImage, 0, 0, 20);
            graphics.setClip(0, GameMIDlet.screenHeight - 21, 31, 21);
            graphics.drawImage(midlet.buttonImage, 0, leftButtonY, 20);
            graphics.setClip(97, GameMIDlet.screenHeight - 21, 51, 21);
            graphics.drawImage(midlet.titleImage, 97, rightButtonY, 20);
        }

        switch (state) {
            case -22:
                graphics.setClip(0, 0, GameScreens.width, GameScreens.height);
                GameScreens.paintPrompt(graphics);
                return;
            case -21:
                graphics.setClip(0, 0, GameScreens.width, GameScreens.height);
                GameScreens.paintScreen(graphics);
                return;
            // Text screen: lines from y 14 down to the bottom of the content area.
            case 1: {
                graphics.setColor(16777215);
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                int count;
                // The condition computes count as it tests: a full line, or what remains, and a
                // negative count once charIndex has passed the end stops the loop.
                while (lineY < 14 + midlet.contentHeight
                        && (count = charIndex + midlet.charsPerLine > textChars.length ? textChars.length - charIndex : midlet.charsPerLine) >= 0) {
                    graphics.drawChars(textChars, charIndex, count, 39, lineY, 20);
                    lineY += GameMIDlet.lineHeight;
                    charIndex += midlet.charsPerLine;
                }

                // Back to the first line of the current scroll position for the next frame.
                lineY = 14;
                charIndex = scrollIndex;
                return;
            }
            // Music toggle: two optionImage cells and string 0 as a title at midlet.titleX.
            case 2:
                graphics.setClip(77, 142, 21, 21);
                graphics.drawImage(midlet.optionImage, optionImageX, 142, 20);
                graphics.setClip(136, 142, 21, 21);
                graphics.drawImage(midlet.optionImage, optionImage2X, optionImage2Y, 20);
                graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                graphics.setColor(224, 224, 0);
                graphics.drawString(midlet.audio.getString(0), midlet.titleX, 104, 20);
                return;
            // Lines from the current scroll offset down to lineBottom; anything above y 14 is
            // clipped, which is how a line slides out smoothly.
            case 3:
                graphics.setClip(39, 14, midlet.contentWidth, midlet.contentHeight);
                graphics.setColor(16777215);

                while (lineY <= lineBottom && charIndex <= maxIndex) {
                    int count = charIndex + midlet.charsPerLine > textChars.length ? textChars.length - charIndex : midlet.charsPerLine;
                    graphics.drawChars(textChars, charIndex, count, 39, lineY, 20);
                    lineY += GameMIDlet.lineHeight;
                    charIndex += midlet.charsPerLine;
                }

                // Restores the cursors from the values run owns.
                lineY = scrollY;
                charIndex = scrollIndex;
                return;
            case 4:
                graphics.setClip(39, 14, midlet.contentWidth, midlet.contentHeight);
                graphics.setColor(16777215);

                while (lineY <= lineBottom && charIndex <= maxIndex) {
                    int count = charIndex + midlet.charsPerLine > textChars.length ? textChars.length - charIndex : midlet.charsPerLine;
                    graphics.drawChars(textChars, charIndex, count, 39, lineY, 20);
                    lineY += GameMIDlet.lineHeight;
                    charIndex += midlet.charsPerLine;
                }

                lineY = scrollY;
                charIndex = scrollIndex;
                return;
            // Intro picture full screen, text clipped to the strip from y 180 down.
            case 5:
                graphics.drawImage(introImage, 0, 0, 20);
                graphics.setClip(39, 180, midlet.contentWidth, GameMIDlet.screenHeight - 180);
                graphics.setColor(16777215);

                while (lineY <= lineBottom && charIndex <= maxIndex) {
                    int count = charIndex + midlet.charsPerLine > textChars.length ? textChars.length - charIndex : midlet.charsPerLine;
                    graphics.drawChars(textChars, charIndex, count, 39, lineY, 20);
                    lineY += GameMIDlet.lineHeight;
                    charIndex += midlet.charsPerLine;
                }

                lineY = scrollY;
                charIndex = scrollIndex;
                return;
            // Table markers and shop details above the background drawn earlier.
            case 6:
                switch (viewMode) {
                    case 0:
                        // Markers for either player when game.player0Ready or game.player1Ready is
                        // positive.
                        if (game.player0Ready > 0) {
                            graphics.drawImage(tingImage, 228, 220, 20);
                        }

                        if (game.player1Ready > 0) {
                            graphics.drawImage(tingImage, 228, 51, 20);
                        }

                        // On player 0's turn only one marker shows: the draw marker for
                        // pendingAnim 5, the choice marker for 6.
                        if (game.currentPlayer == 0) {
                            switch (game.pendingAnim) {
                                case 5:
                                    graphics.drawImage(drawTileImage, 202, drawCursorY, 20);
                                    break;
                                case 6:
                                    graphics.drawImage(choiceImage, choiceX, choiceY, 20);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    // The shop list itself is the background; shopState 1 adds the buy panel with
                    // name, description and price.
                    case 1:
                        if (shopState == 1) {
                            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                            graphics.drawImage(buyImage, 10, 70, 20);
                            // Shows row cursor of the item name strip, placed by itemNameY.
                            graphics.setClip(17, 77, 46, 18);
                            graphics.drawImage(itemNamesImage, 17, itemNameY, 20);
                            graphics.setClip(37 + shopTextLeft, 95 + shopTextTop, shopTextWidth, shopTextHeight);
                            graphics.setColor(0);
                            int count;
                            // Same line loop as state 1, bounded by the bottom of the shop text
                            // area.
                            while (lineY < 95 + shopTextTop + shopTextHeight
                                    && (count = charIndex + shopCharsPerLine > textChars.length ? textChars.length - charIndex : shopCharsPerLine) >= 0) {
                                graphics.drawChars(textChars, charIndex, count, textX, lineY, 20);
                                lineY += GameMIDlet.lineHeight;
                                charIndex += shopCharsPerLine;
                            }

                            // Back to the top of the description area at the current scroll index.
                            lineY = 95 + shopTextTop;
                            charIndex = scrollIndex;
                            // Shifts the price 10 pixels right into the panel drawn at x 10; the
                            // clips are given in the shifted coordinates and the shift is undone
                            // afterward.
                            graphics.translate(10, 0);
                            for (int digitIndex = 0; digitIndex < priceDigitCount; digitIndex++) {
                                int cellX = 164 + digitIndex * 7;
                                if (digitOffsets[digitIndex] == cellX) {
                                    graphics.setClip(cellX, 81, 5, 10);
                                } else {
                                    graphics.setClip(cellX, 81, 7, 10);
                                }

                                graphics.drawImage(numberImage, digitOffsets[digitIndex], 81, 20);
                            }

                            graphics.translate(-10, 0);
                            graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        }
                        return;
                    default:
                        return;
                }
            // Message box: codes 40 and above use the head box, lower ones the plain box.
            case 7:
                // Head box at y 150 with the round's head cell from npcHeadX and npcHeadY.
                if (game.messages[messageIndex] >= 40) {
                    graphics.drawImage(npcMessageImage, 30, 150, 20);
                    graphics.setClip(100, 111, 40, 40);
                    graphics.drawImage(npcHeadImage, npcHeadX, npcHeadY, 20);
                    graphics.setClip(30 + msgTextLeft, 150 + msgTextTop, msgTextWidth, msgTextHeight);

                    // Two lines from charIndex; when less than two lines remain the second count
                    // can be 0 or negative, and any exception from drawChars is caught so the
                    // frame still completes.
                    try {
                        int firstCount = charIndex + msgCharsPerLine > textChars.length ? textChars.length - charIndex : msgCharsPerLine;
                        graphics.drawChars(textChars, charIndex, firstCount, textX, 150 + msgTextTop, 20);
                        int secondCount = charIndex + (msgCharsPerLine << 1) > textChars.length ? textChars.length - (charIndex + msgCharsPerLine) : msgCharsPerLine;
                        graphics.drawChars(textChars, charIndex + msgCharsPerLine, secondCount, textX, 150 + msgTextTop + GameMIDlet.lineHeight, 20);
                    } catch (Exception e) {
                    }
                    return;
                }

                // Plain box at y 124; messages 12, 16 and 17 show a picture instead of text.
                graphics.drawImage(messageBoxImage, 30, 124, 20);
                switch (game.messages[messageIndex]) {
                    // Number entry: two buttons, the pointSetImage label and the five digit cells.
                    case 1:
                        graphics.setClip(30, 179, 29, 17);
                        graphics.drawImage(messageButtonImage, 30, 179, 20);
                        graphics.setClip(181, 179, 29, 17);
                        // Drawn 17 pixels above its clip, so row 1 of the 17-pixel button strip
                        // shows; messages 2 to 4 below use row 2.
                        graphics.drawImage(messageButtonImage, 181, 162, 20);
                        graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                        graphics.drawImage(pointSetImage, 94, 141, 20);

                        for (int digitIndex = 0; digitIndex < 5; digitIndex++) {
                            int cellX = 95 + digitIndex * 11;
                            if (digitOffsets[digitIndex] == cellX) {
                                graphics.setClip(cellX, 156, 5, 10);
                            } else {
                                graphics.setClip(cellX, 156, 7, 10);
                            }

                            graphics.drawImage(numberImage, digitOffsets[digitIndex], 156, 20);
                        }
                        break;
                    case 12:
                        graphics.drawImage(tieImage, 95, 148, 20);
                        break;
                    case 16:
                        graphics.drawImage(huImage, 108, 148, 20);
                        break;
                    case 17:
                        graphics.drawImage(selfDrawImage, 97, 148, 20);
                        break;
                    default:
                        // Text clip inside the plain box; centred messages drop the first line by
                        // textYOffset, the second line is always one line below the top.
                        graphics.setClip(30 + msgTextLeft, 124 + msgTextTop, msgTextWidth, msgTextHeight);
                        graphics.setColor(224, 224, 0);

                        try {
                            int firstCount = charIndex + msgCharsPerLine > textChars.length ? textChars.length - charIndex : msgCharsPerLine;
                            graphics.drawChars(textChars, charIndex, firstCount, textX, 124 + msgTextTop + textYOffset, 20);
                            int secondCount = charIndex + (msgCharsPerLine << 1) > textChars.length ? textChars.length - (charIndex + msgCharsPerLine) : msgCharsPerLine;
                            graphics.drawChars(textChars, charIndex + msgCharsPerLine, secondCount, textX, 124 + msgTextTop + GameMIDlet.lineHeight, 20);
                        } catch (Exception e) {
                        }
                        break;
                }

                // Messages 2 to 4 wait for a choice, so both buttons are drawn over the text.
                if (game.messages[messageIndex] >= 2 && game.messages[messageIndex] <= 4) {
                    graphics.setClip(30, 179, 29, 17);
                    graphics.drawImage(messageButtonImage, 30, 179, 20);
                    graphics.setClip(181, 179, 29, 17);
                    graphics.drawImage(messageButtonImage, 181, 145, 20);
                    graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    return;
                }
                break;
            // Menus drawn over the table or shop.
            case 8:
                switch (menuType) {
                    case 1:
                        graphics.drawImage(callImage, GameMIDlet.screenWidth - 19, GameMIDlet.screenHeight - 100, 20);
                        graphics.drawImage(callIndexImage, indexX, indexY, 20);
                        return;
                    case 2:
                        graphics.drawImage(systemImage, 0, GameMIDlet.screenHeight - 85, 20);
                        graphics.drawImage(systemIndexImage, indexX, indexY, 20);
                        return;
                    // Item menu: panel, pointer, five visible names and their counts.
                    case 3:
                        graphics.drawImage(itemMenuImage, 70, 102, 20);
                        graphics.drawImage(itemIndexImage, 146, itemIndexY, 20);
                        // Names are clipped to the five-row column; the strip is drawn 4 pixels
                        // above itemNamesY.
                        graphics.setClip(81, 105, 46, itemListHeight);
                        graphics.drawImage(itemNamesImage, 81, itemNamesY - 4, 20);

                        // Item counts for the five visible rows
                        for (byte row = 1; row < 6; row++) {
                            int divisor = 10;
                            int digitCount = 1;
                            // Same digit counting as for the points: a count of 0 still draws one
                            // cell.
                            while (game.actionCounts[row + itemScroll] / divisor > 0) {
                                divisor *= 10;
                                digitCount++;
                            }

                            for (int digitIndex = 0; digitIndex < digitCount; digitIndex++) {
                                int place = divisor / 10;
                                for (int k = 0; k < digitIndex; k++) {
                                    place /= 10;
                                }

                                int digit = game.actionCounts[row + itemScroll] / place % 10;
                                switch (digit) {
                                    case 0:
                                        // Same strip layout as the points digits, with cells from
                                        // x 132.
                                        digitOffsets[digitIndex] = 132 + (digitIndex - 8) * 7 - 5;
                                        break;
                                    case 1:
                                        digitOffsets[digitIndex] = 132 + digitIndex * 7;
                                        break;
                                    default:
                                        digitOffsets[digitIndex] = 132 + (digitIndex - (digit - 2)) * 7 - 5;
                                        break;
                                }
                            }

                            // Rows are 18 pixels apart from y 110.
                            for (int digitIndex = 0; digitIndex < digitCount; digitIndex++) {
                                int cellX = 132 + digitIndex * 7;
                                int cellY = 110 + 18 * (row - 1);
                                if (digitOffsets[digitIndex] == cellX) {
                                    graphics.setClip(cellX, cellY, 5, 10);
                                } else {
                                    graphics.setClip(cellX, cellY, 7, 10);
                                }

                                graphics.drawImage(numberImage, digitOffsets[digitIndex], cellY, 20);
                            }
                        }

                        // At the table both buttons show, the right one from row 1 of its 22-pixel
                        // strip; in the shop only the right button shows, from row 2.
                        if (viewMode == 0) {
                            graphics.setClip(74, 196, 33, 22);
                            graphics.drawImage(itemMenuButtonImage, 72, 196, 20);
                            graphics.setClip(133, 196, 33, 22);
                            graphics.drawImage(itemMenuButtonImage, 135, 174, 20);
                            return;
                        }

                        // Shop only: using items is not handled there, so the left button is
                        // omitted.
                        graphics.setClip(133, 196, 33, 22);
                        graphics.drawImage(itemMenuButtonImage, 135, 152, 20);
                        return;
                    default:
                        return;
                }
            // Confirm screen drawn at fixed coordinates for a 240 x 320 screen, over a full black
            // fill.
            case 9:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(268435455);
                graphics.drawString("确定回主菜单?", 120, 160, 17);
                // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, placing the two soft-key
                // labels in the bottom corners.
                graphics.drawString("确定", 0, 320, 36);
                graphics.drawString("返回", 240, 320, 40);
                return;
            default:
                break;
        }
    }

    /**
     * Releases carry no meaning here; the call defers to Canvas.
     */
    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }
}
