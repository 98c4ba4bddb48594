/*
 * Wraps one MIDP media Player that loops a bundled MIDI or AMR resource. The two-argument
 * constructor creates, realizes and prefetches the player and sets its volume to the maximum. play
 * and stop then toggle it, and isPlay records whether start has been called so that repeated calls
 * do nothing. If creation fails, player may stay null and both methods skip their work.
 */
package cn.valnevel.app;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private InputStream musicStream;
    private String musicType = "";
    private Player player = null;
    public boolean isPlay = false;
    private VolumeControl vc;

    public MusicPlayer() {
    }

    /**
     * type must be exactly "MIDI" or "AMR"; any other value leaves player null, the setLoopCount
     * call then throws, and the empty catch swallows it.
     */
    public MusicPlayer(String fileName, String type) {
        musicStream = getClass().getResourceAsStream(fileName);
        musicType = type;
        try {
            System.out.print("创建音乐文件");
            if (musicType.equals("MIDI")) {
                player = Manager.createPlayer(musicStream, "audio/midi");
            }
            if (musicType.equals("AMR")) {
                player = Manager.createPlayer(musicStream,
                                              "audio/amr");
            }
            // A loop count of -1 repeats the track without end.
            player.setLoopCount(-1);
            // Realizing and prefetching here acquires the player's resources up front, so the
            // later start call has less to do.
            player.realize();
            player.prefetch();
            vc = (VolumeControl) player.getControl(
                    "VolumeControl");
            vc.setLevel(100);
        } catch (Exception exception) {
        }
    }

    public final void play() {
        System.out.print("播放音乐文件");
        if (player != null) {
            try {
                // This guard keeps start from being called twice; isPlay is cleared only by stop.
                if (!isPlay) {
                    player.setLoopCount(-1);
                    player.start();
                    isPlay = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                if (isPlay) {
                    player.stop();
                    isPlay = false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
