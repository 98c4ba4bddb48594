/*
 * Plays one of four WAV clips through media players created up front, one per resource. Only one
 * clip plays at a time: playSound ignores requests while sound is disabled or a clip is playing,
 * and the listener callback clears the flag when playback reaches the end.
 */
package cn.valnevel.app;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements Runnable, PlayerListener {
    private int index;
    private String[] soundPaths = new String[] {
        "/sound/0.wav", "/sound/sound2.wav", "/sound/sound4.wav", "/sound/sound6.wav"
    };
    private InputStream[] streams = new InputStream[4];
    private Player[] players = new Player[4];
    private boolean playing;

    public SoundPlayer() {
        // Any exception ends the loop silently, leaving the remaining streams and players null.
        try {
            for (int i = 0; i < 4; i++) {
                streams[i] = getClass().getResourceAsStream(soundPaths[i]);
                if (i == 0) {
                    players[0] = Manager.createPlayer(streams[0], "audio/x-wav");
                } else {
                    players[i] = Manager.createPlayer(streams[i], "audio/x-wav");
                }
                players[i].addPlayerListener(this);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * id indexes the four clips. run is called directly, so start happens on the caller's thread.
     */
    public final void playSound(int id) {
        if (GameMIDlet.soundEnabled && !playing) {
            index = id;
            run();
        }
    }

    public final void run() {
        try {
            // If start throws, including for a null player, playing stays false and the request is
            // dropped.
            players[index].start();
            playing = true;
        } catch (Exception ignored) {
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
        if (event == "endOfMedia") {
            playing = false;
        }
    }
}
