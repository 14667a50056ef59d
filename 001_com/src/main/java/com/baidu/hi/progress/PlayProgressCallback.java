package com.baidu.hi.progress;

import android.support.annotation.UiThread;

import com.baidu.hi.player.AudioPlayCallback;

/**
 * 播放进度回调
 */

public abstract class PlayProgressCallback implements AudioPlayCallback {

    /**
     * 当前播放的进度
     */
    private final int progress;


    /**
     * The no-argument form starts progress at 0. The value is fixed at construction, and
     * getProgress always returns that starting value.
     */
    public PlayProgressCallback() {
        this(0);
    }

    public PlayProgressCallback(final int progress) {
        this.progress = progress;
    }

    /**
     * 回调将进度返回到调用者
     */
    @UiThread
    public void onProgressChanged(final int progress){}

    public int getProgress() {
        return progress;
    }

    /**
     * 返回偏移量回调
     */
    @UiThread
    public void onOffsetChanged(final float offset, final float percent){}

    /** The clip's length in ms, once it is loaded. */
    public void onDuration(int totalDuration) {}

    /** The play position and the clip's length, in ms, while it plays. */
    public void onProgress(float position, float max) {}
}
