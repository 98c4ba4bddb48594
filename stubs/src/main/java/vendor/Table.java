package vendor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import shell.PlainScreen;

/**
 * Stand-in for the operator shell of 003_cn (sound prompt, carrier splash, exit prompt and exit
 * screen): plain text; -6 means yes / sound on, -7 no; the splash ends after a short while; the
 * exit keys return the code that lets the game quit.
 */
public class Table {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/** The soft-key codes (left, right). */
	public static int[] softKeyCodes = { -6, -7 };
	/** The answer to the sound prompt: 1 sound on, 0 off. */
	public static int soundOption;

	private static boolean answered;
	private static final PlainScreen splash = new PlainScreen(1000);
	private static boolean splashDone;

	/** True once the prompt has been answered. */
	public static boolean drawSoundPrompt(Graphics g) {
		paintText(g, "Sound on?", "Yes", "No");
		return answered;
	}

	/** True when the key answers the prompt (-6 sound on, -7 off). */
	public static boolean soundPromptKey(int keyCode) {
		if (keyCode != softKeyCodes[0] && keyCode != softKeyCodes[1])
			return false;
		soundOption = keyCode == softKeyCodes[0] ? 1 : 0;
		answered = true;
		return true;
	}

	/** True when the splash is done. */
	public static boolean drawSplash(Graphics g) {
		if (!splashDone)
			splashDone = splash.over();
		paintText(g, "Splash", null, null);
		return splashDone;
	}

	public static void drawExitPrompt(Graphics g) {
		paintText(g, "Quit the game?", "Yes", "No");
	}

	public static void drawExitScreen(Graphics g) {
		paintText(g, "Thanks for playing", "Quit", null);
	}

	/** Any code other than 0 lets the game quit. */
	public static int exitPromptKey(int keyCode) {
		return keyCode == softKeyCodes[0] ? 1 : 0;
	}

	public static int exitScreenKey(MIDlet midlet, int keyCode) {
		return keyCode == softKeyCodes[0] ? 1 : 0;
	}

	static void paintText(Graphics g, String text, String left, String right) {
		PlainScreen.paint(g, screenWidth, screenHeight, text, left, right);
	}
}
