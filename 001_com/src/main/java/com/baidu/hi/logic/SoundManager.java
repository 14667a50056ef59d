/*
 * Holds one lazily created SoundManager whose synchronized play() releases any previous
 * MediaPlayer before building, preparing and starting a new one, so at most one player is held at
 * a time.
 */
package com.baidu.hi.logic;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.LogUtil;

/**
 * Plays short sounds (such as the lucky money bubble) through one shared MediaPlayer; a new sound
 * stops the one playing, and a sound that does not loop releases the player when it ends.
 */
public class SoundManager {

    private static SoundManager instance;

    MediaPlayer soundPlayer;

    private SoundManager() {
    }

    /**
     * Creates the instance; the application calls it once at start.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new SoundManager();
        }
    }

    /**
     * Calls init(), so the instance exists on first use even if init() was never called.
     */
    public static synchronized SoundManager getInstance() {
        init();
        return instance;
    }

    /**
     * prepare() blocks the calling thread until the source is ready. Any exception is logged, and
     * stop() then releases the half-built player, leaving soundPlayer null.
     */
    public synchronized void play(Uri uri, boolean looping) {
        stop();
        try {
            soundPlayer = new MediaPlayer();
            soundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            soundPlayer.setDataSource(HiApplication.context, uri);
            soundPlayer.setLooping(looping);
            soundPlayer.setOnCompletionListener(new SoundManager$1(this));
            soundPlayer.prepare();
            soundPlayer.start();
        } catch (Exception e) {
            LogUtil.e("SoundManager", "play " + uri, e);
            stop();
        }
    }

    private void stop() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
    }
}
