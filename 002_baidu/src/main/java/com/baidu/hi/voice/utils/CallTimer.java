package com.baidu.hi.voice.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 通话计时：在主线程上按固定间隔回调，直到取消
 */
public class CallTimer {

    public interface CallTimerTask {

        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final CallTimerTask task;

    private long interval;

    private long nextTick;

    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            task.onTick();
            // Ticks are scheduled from the planned time, so a slow tick does not shift the
            // following ones.
            nextTick += interval;
            long now = SystemClock.uptimeMillis();
            if (nextTick <= now) {
                nextTick = now + interval;
            }
            handler.postAtTime(this, nextTick);
        }
    };

    public CallTimer(CallTimerTask task) {
        this.task = task;
    }

    public CallTimer(final Runnable task) {
        this(new CallTimerTask() {
            @Override
            public void onTick() {
                task.run();
            }
        });
    }

    /**
     * Ticks at once and then every interval milliseconds; a running timer restarts.
     */
    public void start(long interval) {
        cancel();
        this.interval = interval;
        running = true;
        nextTick = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
