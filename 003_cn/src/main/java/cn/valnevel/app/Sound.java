package cn.valnevel.app;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music: load(id) readies "/id.mid" as the current sound, play() starts it when sound
 * is enabled. Without an audio device the player fails and the game stays silent.
 */
public final class Sound {
	static boolean enabled;
	/** The sound loaded last. */
	static Sound current;
	private Player midi;

	public final void load(int id) {
		// Only one sound is kept: loading stops the previous one.
		if (current != null) {
			current.stop();
		}
		current = this;
		try {
			midi = Manager.createPlayer(getClass().getResourceAsStream("/" + id + ".mid"), "audio/midi");
			// A loop count of -1 repeats forever.
			midi.setLoopCount(-1);
			midi.prefetch();
		} catch (Exception e) {
			// With midi null, play and stop do nothing.
			midi = null;
		}
	}

	public static void play() {
		// enabled is read at play time, so turning sound off stops later starts but not a running
		// one.
		if (enabled && current != null && current.midi != null) {
			try {
				current.midi.start();
			} catch (Exception e) {
			}
		}
	}

	public final void stop() {
		if (midi != null) {
			try {
				midi.stop();
			} catch (Exception e) {
			}
		}
	}
}
