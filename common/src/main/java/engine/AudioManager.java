package engine;

import javax.microedition.media.Manager;

/**
 * Finds out once which sound formats the phone plays.
 */
public final class AudioManager {
	public static boolean midi;

	public static void init() {
		// A null protocol asks for the content types of all protocols.
		String[] types = Manager.getSupportedContentTypes(null);
		// May return null, which leaves midi false.
		for (int i = 0; types != null && i < types.length; i++) {
			if ("audio/midi".equals(types[i])) {
				midi = true;
			}
		}
	}
}
