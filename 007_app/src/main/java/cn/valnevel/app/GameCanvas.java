/*
 * Runs the game's front-end screens on a single full-screen canvas, driven by a byte state code
 * that is shared by the constructor, key handling and painting. On startup the states run from the
 * start screen to the splash, a fade setup and then the main menu (state 4). From the menu the
 * player can open a sound-option screen (5), a scrolling text screen (6) or a quit prompt (-4),
 * which can lead to an exit screen (-5). advanceState picks the next state and frees images, and
 * prepareState then loads images and sets layout for it. A background thread repaints the canvas
 * until the game hands control to a dialog screen.
 */
package cn.valnevel.app;

import ui.GameScreens;
import ui.ScreenFader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	private GameMIDlet midlet = null;
	/**
	 * Negative codes are the start, splash, fade, quit-prompt and exit screens; 4 to 6 are the
	 * menu, sound options and text screen. Some codes change inside paint as well as in key
	 * handling.
	 */
	private byte state = -3;
	private Thread thread;
	/**
	 * Main-menu selection from 0 to 6, wrapping around; it starts at -1 until the menu is
	 * prepared. It also chooses which text the text screen shows (3 or 5).
	 */
	private int menuIndex;
	private boolean repaintEnabled;
	/**
	 * Set when the canvas is hidden; the next key press only resumes the game and is otherwise
	 * ignored.
	 */
	private boolean paused;
	private StringBuffer textBuffer;
	private char[] textChars;
	
	private Image logoImage = null;
	private Image splashBgImage = null;
	private Image langMenuImage = null;
	private Image loadingImage = null;
	private Image loadingBarImage = null;
	private Image logo1Image = null;
	
	/**
	 * Vertical offset of the menu image strip; the selected entry's slice shows through a fixed
	 * clip window.
	 */
	private int highlightY;
	/**
	 * Draw x positions for the two halves of the option image; each pair of values exposes a
	 * different 21-pixel frame inside a fixed clip.
	 */
	private int soundIconX1;
	private int soundIconX2;
	private int soundIconY;
	/**
	 * Draw y positions for the bottom button images; moving the image up under a 21-pixel clip
	 * picks which frame is shown.
	 */
	private int bottomLeftY;
	private int bottomRightY;
	private int textY;
	/**
	 * Character offset of the line being drawn; it is reset to scrollPos after each text frame.
	 */
	private int charIndex;
	/**
	 * Offset of the first visible character; it moves in steps of charsPerLine, so it always
	 * starts a line.
	 */
	private int scrollPos;
	private int scrollMax;
	/**
	 * Character offsets where the sections that begin with strings 9, 10 and 11 start; paint
	 * inserts an extra row after the line that starts there.
	 */
	private int blankLine1;
	private int blankLine2;
	private int blankLine3;
	private boolean running = false;
	
	/**
	 * startMode is not read here. With initialState 0 (from showGame) advanceState moves to the
	 * menu, while -3 (from startApp) is left as is, and the startup screens drive it from paint.
	 */
	public GameCanvas(GameMIDlet midlet, int startMode, byte initialState)
	{
		super();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.state = initialState;
		// The dialog images may have been released by an earlier text or option screen, so they
		// are loaded again if missing.
		if (midlet.bgImage == null)
		{
			midlet.loadImages();
		}
		this.menuIndex = -1;
		this.advanceState();
		this.repaintEnabled = true;
		this.paused = false;
		this.running = true;
		// The repaint thread starts only after state and flags are set, so the first paint sees a
		// prepared screen.
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	/**
	 * Chooses the state that follows the current one and releases the images the old state used.
	 * It then runs prepareState for the new state, unless it hands off to a dialog or the quit
	 * prompt and returns early.
	 */
	private void advanceState()
	{
		switch (this.state)
		{
			case 0:
				{
					this.state = 4;
					break;
				}
			case 1:
				{
					break;
				}
			case 2:
				{
					break;
				}
			case 3:
				{
					break;
				}
			case 4:
				{
					// The menu images are dropped before any choice is made; returning to state 4
					// reloads them in prepareState.
					this.splashBgImage = null;
					this.langMenuImage = null;
					switch (this.menuIndex)
					{
						case 0:
							{
								// Clearing running ends the run loop, so this canvas stops
								// repainting once the dialog screen is shown.
								thread = null;
								running = false;
								midlet.showDialog(0);
								return;
							}
						case 1:
							{
								thread = null;
								running = false;
								midlet.showDialog(1);
								return;
							}
						case 2:
							{
								try
								{
									midlet.platformRequest(
											"http://portal.example/gamecms/go/jpgd");
									// The app exits whether or not the platform request succeeds.
									GameMIDlet.exitApp();
									break;
								}
								catch (Exception e)
								{
									GameMIDlet.exitApp();
									break;
								}
							}
						// Entry 4 opens the sound options; entries 3 and 5 fall to the default and
						// open the text screen with different text.
						case 4:
							{
								this.state = 5;
								break;
							}
						case 6:
							{
								// The quit prompt is drawn by GameScreens, so no gc or
								// prepareState is needed and the method returns here.
								this.state = -4;
								return;
							}
						default:
							{
								this.state = 6;
								break;
							}
					}
					break;
				}
			case 5:
				{
					// Leaving the option or text screen frees the shared dialog images and returns
					// to the menu.
					midlet.bgImage = null;
					midlet.buttonImage = null;
					midlet.titleImage = null;
					midlet.optionImage = null;
					this.state = 4;
					break;
				}
			case 6:
				{
					midlet.bgImage = null;
					midlet.buttonImage = null;
					midlet.titleImage = null;
					midlet.optionImage = null;
					this.state = 4;
					break;
				}
			case 7:
				{
					midlet.bgImage = null;
					midlet.buttonImage = null;
					midlet.titleImage = null;
					midlet.optionImage = null;
					break;
				}
			default:
				{
					break;
				}
		}
		// Runs between releasing the old images and loading the new ones, which lowers peak
		// memory.
		System.gc();
		this.prepareState();
	}
	
	/**
	 * Loads the images and computes the positions the current state draws with. Each image is
	 * loaded only if its field is null, so calling this again does not reload it. Image load
	 * failures are swallowed and leave the field null.
	 */
	private void prepareState()
	{
		int padding;
		
		switch (this.state)
		{
			case 0:
				{
					break;
				}
			case 1:
				{
					break;
				}
			case 2:
				{
					try
					{
						if (this.loadingImage == null)
						{
							this.loadingImage = Image.createImage("/loading.png");
						}
						if (this.loadingBarImage == null)
						{
							this.loadingBarImage = Image.createImage(
									"/loading_bar.png");
						}
						if (this.logo1Image == null)
						{
							this.logo1Image = Image.createImage("/logo1.png");
						}
						break;
					}
					catch (Exception e)
					{
						break;
					}
				}
			case 3:
				{
					this.loadingImage = null;
					this.loadingBarImage = null;
					try
					{
						if (this.logoImage == null)
						{
							this.logoImage = Image.createImage("/logo.png");
						}
						break;
					}
					catch (Exception e)
					{
						break;
					}
				}
			case 4:
				{
					// Menu music (sound 0) is set as the restart sound and started each time the
					// menu is prepared.
					midlet.audio.setRestartSound(0);
					midlet.audio.playSound(0);
					this.logoImage = null;
					try
					{
						if (this.splashBgImage == null)
						{
							this.splashBgImage = Image.createImage(
									"/bg_splash.png");
						}
						if (this.langMenuImage == null)
						{
							this.langMenuImage = Image.createImage(
									"/lang_menu.png");
						}
					}
					catch (Exception e)
					{
					}
					// The first menu entry starts at -1, which is clamped to 0; a selection that
					// was already made is kept when the player returns.
					this.menuIndex = this.menuIndex < 0 ? 0 : this.menuIndex;
					// Entry 0 gives 289 and entry 6 gives 151, so each step moves the strip up by
					// one 23-pixel slot.
					this.highlightY = 289 - this.menuIndex * 23;
					break;
				}
			case 5:
				{
					if (midlet.bgImage == null)
					{
						midlet.loadImages();
					}
					// Music on puts frame 0 of the image in the left window (x 77) and frame 1 in
					// the right (x 136). Music off swaps them.
					this.soundIconX1 = MusicPlayer.musicEnabled ? 77 : 56;
					this.soundIconX2 = MusicPlayer.musicEnabled ? 115 : 136;
					this.soundIconY = 121;
					this.bottomLeftY = GameMIDlet.screenHeight - 21;
					this.bottomRightY = GameMIDlet.screenHeight - 21;
					break;
				}
			case 6:
				{
					if (midlet.bgImage == null)
					{
						midlet.loadImages();
					}
					if (this.textBuffer == null)
					{
						this.textBuffer = new StringBuffer();
					}
					// Every visit starts at the top of the text, and the buffer is reused after
					// being emptied.
					this.charIndex = this.scrollPos = 0;
					this.textBuffer.delete(0, this.textBuffer.length());
					switch (this.menuIndex)
					{
						case 3:
							{
								int charCount = 0;
								// Builds the help text from strings 8 to 11, recording where the
								// sections for 9, 10 and 11 start before each is appended.
								for (byte i = 8; i <= 11; i++)
								{
									switch (i)
									{
										case 9:
											this.blankLine1 = charCount;
											break;
										case 10:
											this.blankLine2 = charCount;
											break;
										case 11:
											this.blankLine3 = charCount;
											break;
									}
									this.textBuffer.append(
											midlet.audio.getString(i));
									charCount += midlet.audio.getString(
											i).length();
									// Pads to the next full line. For example, with 10 chars per
									// line and a running count of 13, the padding is 7 and the
									// count becomes 20. A count already on a line boundary would
									// give 10, which is reset to 0 so no empty line is added.
									padding = midlet.charsPerLine - charCount
											% midlet.charsPerLine;
									if (padding == midlet.charsPerLine)
									{
										padding = 0;
									}
									charCount += padding;
									// Pad each section to a full line with ideographic spaces
									for (; padding > 0; padding--)
									{
										this.textBuffer.append('\u3000');
									}
								}
								this.textChars = this.textBuffer.toString().toCharArray();
								this.bottomRightY = GameMIDlet.screenHeight - 105;
								// For example, with 10 chars per line, 8 visible lines and 120
								// chars, the result is 120 - 0 - 60 = 60. Text that fits on one
								// screen gets 0.
								this.scrollMax = this.textChars.length > midlet.charsPerLine * midlet.visibleLines
										? this.textChars.length - this.textChars.length % midlet.charsPerLine
												- midlet.charsPerLine * (midlet.visibleLines - 2)
										: 0;
								break;
							}
						case 5:
							{
								for (byte i = 1; i <= 7; i++)
								{
									this.textBuffer.append(
											midlet.audio.getString(i));
									// Padding here is based on the whole buffer length, so each of
									// strings 1 to 7 starts on a new line.
									padding = midlet.charsPerLine - this.textBuffer.length()
											% midlet.charsPerLine;
									if (padding == midlet.charsPerLine)
									{
										padding = 0;
									}
									for (; padding > 0; padding--)
									{
										this.textBuffer.append('\u3000');
									}
								}
								this.textChars = this.textBuffer.toString().toCharArray();
								this.bottomRightY = GameMIDlet.screenHeight - 42;
								// For example, with 10 chars per line, 8 visible lines and 120
								// chars, the result is 120 - 70 = 50.
								this.scrollMax = this.textChars.length - this.textChars.length % midlet.charsPerLine
										- midlet.charsPerLine * (midlet.visibleLines - 1);
								break;
							}
						default:
							{
								break;
							}
					}
					this.textY = 14;
					this.bottomLeftY = GameMIDlet.screenHeight - 42;
					break;
				}
			default:
				{
					break;
				}
		}
	}
	
	/**
	 * A paused canvas swallows the first key to resume. Otherwise the key is handled by the
	 * current state. Soft keys (-6 and -7) drive the prompt and exit screens, and direction and
	 * select codes drive the menu, options and text screens. Any exception is printed and the key
	 * is dropped.
	 */
	public final void keyPressed(int keyCode)
	{
		try
		{
			if (this.paused)
			{
				this.paused = false;
				// The sound that was stopped in hideNotify is restarted only when music is
				// enabled.
				if (MusicPlayer.musicEnabled)
				{
					midlet.audio.setRestartSound(midlet.audio.currentSound);
					midlet.audio.playSound(midlet.audio.currentSound);
				}
				return;
			}
			switch (this.state)
			{
				case -5:
					{
						if (keyCode == -6 || keyCode == -7)
						{
							// A result of 0 keeps the exit screen up; any other result exits.
							if (GameScreens.handleExitKey(this.midlet, keyCode) == 0)
							{
								break;
							}
							GameMIDlet.exitApp();
							return;
						}
						break;
					}
				case -4:
					{
						if (keyCode == -6 || keyCode == -7)
						{
							// A result of 2 confirms quitting. Text and images are released and
							// music stopped before the exit screen. Any other soft-key result goes
							// back to the menu.
							if (GameScreens.handleQuitPromptKey(keyCode) == 2)
							{
								this.logoImage = null;
								this.textBuffer = null;
								this.textChars = null;
								midlet.audio.stop();
								midlet.audio.setRestartSound( -1);
								this.state = -5;
								return;
							}
							this.state = 4;
							this.prepareState();
							return;
						}
						break;
					}
				case -3:
					{
						// Only the key that GameScreens accepts moves on to the splash; paint then
						// handles the rest of the startup.
						if (GameScreens.handleStartKey(keyCode))
						{
							this.state = -1;
							return;
						}
						break;
					}
				case -2:
					{
						return;
					}
				case -1:
					{
						return;
					}
				case 4:
					{
						switch (keyCode)
						{
							// An empty case falls through, so -6 selects like -5, -4 moves down
							// like -2, and -3 moves up like -1.
							case -6:
								{
								}
							case -5:
								{
									this.advanceState();
									break;
								}
							case -4:
								{
								}
							case -2:
								{
									// The selection wraps from 6 to 0.
									this.menuIndex = this.menuIndex < 6 ? this.menuIndex + 1 : 0; // Circular
																									// iteration
									break;
								}
							case -3:
								{
								}
							case -1:
								{
									this.menuIndex = this.menuIndex > 0 ? this.menuIndex - 1 : 6; // Circular
																									// iteration
									break;
								}
							case KEY_NUM5:
								{
									this.advanceState();
									break;
								}
						}
						// Recomputed after every key so the highlight follows the selection. If
						// the key left the menu, the value is unused.
						this.highlightY = 289 - this.menuIndex * 23;
						return;
					}
				case 5:
					{
						switch (keyCode)
						{
							case -6:
								{
									this.advanceState();
									break;
								}
							case -4:
								{
								}
							case -3:
								{
									// Swaps both draw positions, which swaps the frames shown in
									// the two icon windows.
									this.soundIconX1 = this.soundIconX1 == 77 ? 56 : 77;
									this.soundIconX2 = this.soundIconX2 == 136 ? 115 : 136;
									// The assignment flips the flag and tests its new value.
									// Turning music on restarts the menu music; turning it off
									// stops playback and clears the restart sound.
									if (MusicPlayer.musicEnabled = !MusicPlayer.musicEnabled)
									{
										midlet.audio.setRestartSound(0);
										midlet.audio.playSound(0);
										break;
									}
									midlet.audio.stop();
									midlet.audio.setRestartSound( -1);
									return;
								}
						}
						return;
					}
				case 6:
					{
						switch (keyCode)
						{
							case -6:
								{
									this.advanceState();
									return;
								}
							case -5:
								{
									this.advanceState();
									return;
								}
							case -2:
								{
									// For example, with scrollMax 60 and 10 chars per line,
									// scrolling stops at 70, the first step that reaches scrollMax
									// + 2 or more.
									if (this.scrollPos < this.scrollMax + 2)
									{
										this.scrollPos += midlet.charsPerLine;
										return;
									}
									break;
								}
							case -1:
								{
									if (this.scrollPos > 0)
									{
										this.scrollPos -= midlet.charsPerLine;
										return;
									}
									break;
								}
							case KEY_NUM2:
								{
									if (this.scrollPos > 0)
									{
										this.scrollPos -= midlet.charsPerLine;
										return;
									}
									break;
								}
							case KEY_NUM8:
								{
									if (this.scrollPos < this.scrollMax + 2)
									{
										this.scrollPos += midlet.charsPerLine;
										break;
									}
									break;
								}
							default:
								{
									break;
								}
						}
						break;
					}
				default:
					{
						break;
					}
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stopping audio only applies when the game canvas is the active screen (screenMode 0).
	 * Painting shows the pause text until a key is pressed.
	 */
	protected final void hideNotify()
	{
		this.paused = true;
		if (this.midlet.screenMode == 0)
		{
			this.midlet.audio.stop();
			this.midlet.audio.setRestartSound( -1);
		}
	}
	
	@Override
	public final void run()
	{
		// Repaints until running is cleared; serviceRepaints makes each frame finish painting
		// before the next sleep.
		while (this.running)
		{
			try
			{
				long startTime = System.currentTimeMillis();
				int elapsed;
				// elapsed is read right after startTime, so each pass normally sleeps 50 ms.
				if ((elapsed = (int) (System.currentTimeMillis() - startTime)) < 100)
				{
					Thread.sleep(50L);
				}
				else
				{
					Thread.yield();
				}
				if (this.repaintEnabled)
				{
					this.repaint();
					this.serviceRepaints();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Clears the screen to black and draws the current state. The startup states move the state
	 * machine forward from here, so the start screen, splash and fade advance through repaints
	 * rather than key presses.
	 */
	protected final void paint(Graphics graphics)
	{
		graphics.setFont(GameMIDlet.font);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		if (this.paused)
		{
			graphics.setColor(0xffffff);
			graphics.drawString("游戏暂停", 120, 160,
					Graphics.HCENTER | Graphics.TOP);
			return;
		}
		// The option and text screens share the dialog background and two clipped button images at
		// the bottom. That clip stays in force until a later state sets its own.
		if (this.state >= 5)
		{
			graphics.drawImage(this.midlet.bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			// The bottom-left window is 31 by 21 pixels and the right one starts at x 97 and is 51
			// by 21. bottomRightY set to screenHeight - 105 shows image rows 84 to 105.
			graphics.setClip(0, GameMIDlet.screenHeight - 21, 31, 21);
			graphics.drawImage(this.midlet.buttonImage, 0, this.bottomLeftY,
					Graphics.LEFT | Graphics.TOP);
			graphics.setClip(97, GameMIDlet.screenHeight - 21, 51, 21);
			graphics.drawImage(this.midlet.titleImage, 97, this.bottomRightY,
					Graphics.LEFT | Graphics.TOP);
		}
		switch (this.state)
		{
			case -5:
				{
					GameScreens.drawExit(graphics);
					return;
				}
			case -4:
				{
					GameScreens.drawQuitPrompt(graphics);
					return;
				}
			case -3:
				{
					// When drawStart reports it is done, the splash follows.
					if (GameScreens.drawStart(graphics))
					{
						this.state = -1;
						return;
					}
					break;
				}
			case -2:
				{
					// The fader is set up once, and then the menu is prepared directly instead of
					// through advanceState.
					ScreenFader.setup(GameMIDlet.screenWidth, GameMIDlet.screenHeight,
							new boolean[] {
								true, true, false, false });
					this.state = 4;
					this.prepareState();
					return;
				}
			case -1:
				{
					if (GameScreens.drawSplash(graphics))
					{
						this.state = -2;
						return;
					}
					break;
				}
			case 0:
				{
					break;
				}
			case 1:
				{
					break;
				}
			case 2:
				{
					break;
				}
			case 3:
				{
					break;
				}
			case 4:
				{
					graphics.drawImage(this.splashBgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
					// For example, entry 1 puts the image top at 256, so the window from 279 to
					// 302 shows image rows 23 to 46.
					graphics.setClip(74, 279, 92, 23);
					graphics.drawImage(this.langMenuImage, 74, this.highlightY - 10,
							Graphics.LEFT | Graphics.TOP);
					return;
				}
			case 5:
				{
					// Both windows use row 142 of the screen. soundIconY is 121, so the second
					// icon draws 21 pixels higher and shows the image's lower half.
					graphics.setClip(77, 142, 21, 21);
					graphics.drawImage(this.midlet.optionImage, this.soundIconX1, 142,
							Graphics.LEFT | Graphics.TOP);
					graphics.setClip(136, 142, 21, 21);
					graphics.drawImage(this.midlet.optionImage, this.soundIconX2, this.soundIconY,
							Graphics.LEFT | Graphics.TOP);
					graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
					graphics.setColor(224, 224, 0);
					graphics.drawString(midlet.audio.getString(0), this.midlet.titleX, 104,
							Graphics.LEFT | Graphics.TOP);
					return;
				}
			case 6:
				{
					graphics.setColor(0xffffff);
					graphics.setClip(39, 14, GameMIDlet.screenWidth, this.midlet.contentHeight);
					int drawLength;
					// Draws whole lines from charIndex until the text area is full. drawLength
					// shrinks for the last partial line and goes negative once charIndex passes
					// the end of the text, which stops the loop.
					while (this.textY < 14 + this.midlet.contentHeight
							&& (drawLength = (this.charIndex
									+ this.midlet.charsPerLine > this.textChars.length
											? this.textChars.length - this.charIndex
											: this.midlet.charsPerLine)) >= 0)
					{
						graphics.drawChars(this.textChars, this.charIndex, drawLength, 39, this.textY,
								Graphics.LEFT | Graphics.TOP);
						this.textY += GameMIDlet.lineHeight + 5;
						// In the help text, the line that starts at a section offset is followed
						// by an extra row: an empty one, or string 123 or 124.
						if (this.menuIndex == 3)
						{
							if (this.charIndex == this.blankLine1)
							{
								graphics.drawString("", 39, this.textY,
										Graphics.LEFT | Graphics.TOP);
								this.textY += GameMIDlet.lineHeight + 5;
							}
							if (this.charIndex == this.blankLine2)
							{
								graphics.drawString(this.midlet.audio.getString(
										123), 39, this.textY, Graphics.LEFT | Graphics.TOP);
								this.textY += GameMIDlet.lineHeight + 5;
							}
							if (this.charIndex == this.blankLine3)
							{
								graphics.drawString(this.midlet.audio.getString(
										124), 39, this.textY, Graphics.LEFT | Graphics.TOP);
								this.textY += GameMIDlet.lineHeight + 5;
							}
						}
						this.charIndex += this.midlet.charsPerLine;
					}
					// Resets the cursor so each repaint redraws from the current scroll position.
					this.textY = 14;
					this.charIndex = this.scrollPos;
					break;
				}
			case 7:
				{
					break;
				}
			default:
				{
					break;
				}
		}
	}
	
	public final void keyReleased(int keyCode)
	{
		super.keyReleased(keyCode);
	}
}
