/*
 * Runs a callback on this handler's looper at a fixed interval, keeping ticks aligned to the start
 * time plus whole intervals and skipping ticks that were missed rather than replaying them.
 * startWithInterval runs the callback once immediately and schedules the next tick, and cancel
 * stops the chain.
 */
package com.baidu.hi.voice.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 定时任务管理器
 */
public class IntervalHandler extends Handler {

    private final Runnable tickRunnable;

    private final Runnable mCallback;

    private long mInterval = 0;

    private long lastTickTime = 0;

    /**
     * Checked by tick so a tick that runs after cancel does nothing and schedules nothing.
     */
    private boolean mRunning = false;

    class TickTask implements Runnable {

        @Override
        public void run() {
            tick();
        }
    }

    public IntervalHandler(Runnable callback) {
        super();
        mCallback = callback;
        tickRunnable = new TickTask();
    }

    void tick() {

        if (!mRunning) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        long nextTick = lastTickTime + mInterval;

        // Catch-up: with an interval of 1000, a last tick at 5000 and a run at 7300, nextTick goes
        // 6000, 7000, 8000, so the ticks at 6000 and 7000 are skipped.
        while (now >= nextTick) {
            nextTick += mInterval;
        }

        // The next tick is scheduled before the callback runs, so a callback that calls cancel
        // still stops the chain.
        postAtTime(tickRunnable, nextTick);
        lastTickTime = nextTick;
        mCallback.run();
    }

    public void cancel() {
        removeCallbacks(tickRunnable);
        mRunning = false;
    }

    public boolean startWithInterval(long interval) {
        // A non-positive interval is rejected because the catch-up loop in tick would never
        // advance.
        if (interval <= 0) {
            return false;
        }
        // Cancelling first keeps a restart from leaving two tick chains posted.
        cancel();

        mInterval = interval;
        lastTickTime = SystemClock.uptimeMillis();
        mRunning = true;
        tick();
        return true;
    }
}
