/*
 * Wraps an IntervalHandler that runs a task repeatedly: a plain Runnable, a CallTimerTask, or a
 * countdown built around a Watcher. For a countdown, start(interval, duration) fixes the deadline
 * first and then starts the handler, and each tick compares that deadline with the uptime clock.
 */
package com.baidu.hi.voice.utils;

import android.os.SystemClock;

/**
 * 通话计时：按固定间隔回调，直到取消。An IntervalHandler (made on the caller's thread, whose looper
 * runs the ticks) under the names its callers use, with a countdown for a Watcher.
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

    private final IntervalHandler handler;

    /**
     * Uptime millisecond at which a Watcher countdown ends. Only start(long, long) sets it, so a
     * Watcher timer started with start(long) compares against 0 and finishes on its first tick.
     */
    private long deadline;

    public CallTimer(final CallTimerTask task) {
        this(new Runnable() {
            @Override
            public void run() {
                task.onTick();
            }
        });
    }

    public CallTimer(Runnable task) {
        handler = new IntervalHandler(task);
    }

    /**
     * Counts down to a deadline set by {@link #start(long, long)}.
     */
    public CallTimer(final Watcher watcher) {
        handler = new IntervalHandler(new Runnable() {
            @Override
            public void run() {
                long leftTime = deadline - SystemClock.uptimeMillis();
                if (leftTime <= 0) {
                    // The timer is cancelled before onTimerFinished, so a watcher that restarts it
                    // from that callback stays running. For example, deadline 5000 and now 5010
                    // gives leftTime -10, so the countdown finishes.
                    cancel();
                    watcher.onTimerFinished();
                } else {
                    watcher.onTimerTick(leftTime);
                }
            }
        });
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
        handler.startWithInterval(interval);
    }

    public void cancel() {
        handler.cancel();
    }
}
