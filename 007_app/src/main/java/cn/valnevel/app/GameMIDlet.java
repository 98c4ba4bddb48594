/*
 * Sets up the app: one-time text layout measured from the font and screen size, the saved music
 * setting and the audio player. It switches the display between the game canvas and a mahjong
 * dialog canvas. Only one of the two screens is kept at a time, and screenMode records which one
 * is current so startApp can show it again on resume. exitApp saves the music flag and releases
 * resources before notifying the platform.
 */
package cn.valnevel.app;

import ui.GameScreens;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int screenWidth = GameScreens.screenWidth;
	public static final int screenHeight = GameScreens.screenHeight;
	/**
	 * Line height is the small system font's height plus 2 pixels; the layout below also uses it
	 * as the width of a character cell.
	 */
	public static final byte lineHeight = (byte) (font.getHeight() + 2);
	
	private static GameMIDlet instance = null;
	private static GameCanvas gameScreen = null;
	private static MahjongCanvas dialogScreen = null;
	public MusicPlayer audio = null;
	/**
	 * 0 means the game canvas is shown and 1 the dialog canvas. hideNotify and startApp read it.
	 */
	public byte screenMode;
	private String[] musicFiles = new String[]
	{	"m_01.mid",
		"m_02.mid",
		};
	public Image bgImage = null;
	public Image optionImage = null;
	public Image buttonImage = null;
	public Image titleImage = null;
	
	// Layout positions and dimensions
	public int menuHeight;
	public int contentWidth; // Width of the text area between the 39-pixel margins
	public int contentHeight; // Height of the scrollable text area in pixels
	public int charsPerLine; // Characters per line
	public int visibleLines; // Total number of visible lines
	public int titleX; // Title X position
	/**
	 * Static, so a later startApp after a pause only re-shows the current screen and does not redo
	 * the layout or recreate the canvas.
	 */
	private static boolean initialized;
	
	public GameMIDlet()
	{
	}
	
	/**
	 * Loads each dialog image only if its field is null. A failed load is ignored and leaves that
	 * image and any later ones null.
	 */
	public final void loadImages()
	{
		try
		{
			if (bgImage == null)
			{
				bgImage = Image.createImage("/bg_dialog.png");
			}
			if (optionImage == null)
			{
				optionImage = Image.createImage("/option.png");
			}
			if (buttonImage == null)
			{
				buttonImage = Image.createImage("/bt_dialog.png");
			}
			if (titleImage == null)
			{
				titleImage = Image.createImage("/tt_dialog.png");
			}
		}
		catch (Exception ignore)
		{
		}
	}
	
	/**
	 * Drops the game canvas so that showGame later builds a new one. mode only takes effect when a
	 * new dialog canvas is created.
	 */
	public final void showDialog(int mode)
	{
		screenMode = 1;
		gameScreen = null;
		if (dialogScreen == null)
		{
			dialogScreen = new MahjongCanvas(this, mode);
		}
		Display.getDisplay(this).setCurrent(dialogScreen);
	}
	
	/**
	 * A fresh canvas created with state 0 goes straight to the main menu, skipping the startup
	 * screens.
	 */
	public final void showGame()
	{
		screenMode = 0;
		dialogScreen = null;
		if (gameScreen == null)
		{
			gameScreen = new GameCanvas(this, 0, (byte) 0);
		}
		Display.getDisplay(this).setCurrent(gameScreen);
	}
	
	@Override
	public void startApp()
	{
		int textWidth;
		
		if (!initialized)
		{
			initialized = true;
			contentWidth = screenWidth - 39 - 39;
			// For example, with a screen 240 wide and a lineHeight of 16, contentWidth is 162 and
			// charsPerLine is 10.
			charsPerLine = contentWidth / lineHeight;
			menuHeight = (lineHeight + 5) * charsPerLine;
			// 28 pixels are left above the text area and 21 below it. For example, a height of 320
			// gives 271 and, with a lineHeight of 16, 16 visible lines.
			contentHeight = screenHeight - 28 - 21;
			visibleLines = contentHeight / lineHeight;
			textWidth = lineHeight << 2;
			titleX = (screenWidth - textWidth) >> 1;
			
			instance = this;
			// The music flag is on only if the saved value is "1"; when nothing is saved, the
			// default in MusicPlayer is kept.
			String[] config = MusicPlayer.loadStrings("Config", 1);
			if (config != null)
			{
				MusicPlayer.musicEnabled = "1".equals(config[0]);
			}
			
			if (audio == null)
			{
				audio = new MusicPlayer(musicFiles);
			}
			screenMode = 0;
			if (gameScreen == null)
			{
				// Starts at state -3, so the start screen and splash play before the menu.
				gameScreen = new GameCanvas(this, 1, (byte) -3);
			}
		}
		
		switch (screenMode)
		{
			case 0:
				{
					Display.getDisplay(this).setCurrent(gameScreen);
					break;
				}
			case 1:
				{
					Display.getDisplay(this).setCurrent(dialogScreen);
					break;
				}
		}
	}
	
	@Override
	public void pauseApp()
	{
	}
	
	@Override
	public void destroyApp(boolean unconditional)
	{
	}
	
	/**
	 * Saves the music flag first so it is restored on the next launch, then stops audio, frees
	 * images and ends the MIDlet. After it returns, instance is null.
	 */
	public static void exitApp()
	{
		MusicPlayer.saveStrings(
				new String[] {
					MusicPlayer.musicEnabled ? "1" : "0" },
				1,
				"Config");		
		instance.audio.stop();
		instance.audio.setRestartSound( -1);
		instance.bgImage = null;
		instance.buttonImage = null;
		instance.titleImage = null;
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
		
	}
	
	public static void setSoundEnabled(boolean enabled)
	{
		MusicPlayer.musicEnabled = enabled;
	}
	
	/**
	 * Returns null after exitApp.
	 */
	public static MIDlet getMidlet()
	{
		return instance;
	}
}
