/*
 * Stand-in for the Nokia device sound API, which no registry serves. It holds only the members
 * that GameCanvas calls and hands the bytes on to javax.microedition.media.Manager, which plays
 * them for real.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
    public static final int FORMAT_WAV = 1;
    public static final int SOUND_PLAYING = 1;
    private static final int SOUND_STOPPED = 0;

    private final byte[] data;
    private Player player;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return player != null && player.getState() == Player.STARTED ? SOUND_PLAYING : SOUND_STOPPED;
    }

    /**
     * Plays the clip the given number of times; the media system's failure is thrown to the
     * caller.
     */
    public void play(int loops) throws Exception {
        if (player == null) {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
        }
        player.setLoopCount(loops);
        player.start();
    }
}
