package app.text;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music (MIDI over MMAPI). Players that cannot be made or started are left silent.
 */
public final class TitleScreen {
	private Player player;
	private boolean soundOn = true;

	/** Loads the tune; a loop count of 0 or less repeats it without end. */
	public final void load(String path, int loops) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			// -1 is the MMAPI value for endless looping.
			player.setLoopCount(loops > 0 ? loops : -1);
		} catch (Exception e) {
			Log.warn("TitleScreen: no music " + path + ": " + e);
			// A null player makes play and pause do nothing.
			player = null;
		}
	}

	public final void play() {
		if (soundOn && player != null) {
			try {
				player.start();
			} catch (Exception e) {
				Log.warn("TitleScreen: " + e);
			}
		}
	}

	public final void pause() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				Log.warn("TitleScreen: " + e);
			}
		}
	}

	/** Stops the tune and frees its player. */
	public final void close() {
		pause();
		if (player != null) {
			// After close, load must run again before play has any effect.
			player.close();
			player = null;
		}
	}

	public final void enableSound() {
		soundOn = true;
		play();
	}

	public final void disableSound() {
		soundOn = false;
		// Stops without closing, so enableSound resumes the same tune.
		pause();
	}
}
