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

    /**
     * A countdown: told the time left on each tick, and once when the time is up.
     */
    public interface Watcher {

        void onTimerTick(long leftTime);

        void onTimerFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final CallTimerTask task;

    private long interval;

    private long nextTick;

    private boolean running = false;

    private long deadline;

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
     * Counts down to a deadline set by {@link #start(long, long)}.
     */
    public CallTimer(final Watcher watcher) {
        this.task = new CallTimerTask() {
            @Override
            public void onTick() {
                long leftTime = deadline - SystemClock.uptimeMillis();
                if (leftTime <= 0) {
                    cancel();
                    watcher.onTimerFinished();
                } else {
                    watcher.onTimerTick(leftTime);
                }
            }
        };
    }

    /**
     * Ticks every interval milliseconds until duration milliseconds have passed.
     */
    public void start(long interval, long duration) {
        deadline = SystemClock.uptimeMillis() + duration;
        start(interval);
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
