/*
 * Releases and clears the owner's soundPlayer when non-looping playback completes, so a finished
 * one-shot sound frees its player.
 */
package com.baidu.hi.logic;

import android.media.MediaPlayer;

class SoundManager$1 implements MediaPlayer.OnCompletionListener {
    final SoundManager soundManager;

    SoundManager$1(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!mediaPlayer.isLooping()) {
            soundManager.soundPlayer.release();
            soundManager.soundPlayer = null;
        }
    }
}
