/*
 * Schedules a Runnable on one Handler of the main thread, shared by all instances, as soon as it
 * is constructed; cancel withdraws it from that Handler's queue.
 */
package com.baidu.hi.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread 500 ms after it is made, unless cancelled first: a search
 * started while typing waits for the typing to pause.
 */
public class DelayedTask {
    static final long DELAY_MS = 500L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Runnable task;

    public DelayedTask(Runnable task) {
        this(task, DELAY_MS);
    }

    /** Runs the task delayMs after it is made. */
    public DelayedTask(Runnable task, long delayMs) {
        this.task = task;
        HANDLER.postDelayed(task, delayMs);
    }

    /** The task will not run (if it has not run yet). */
    public void cancel() {
        // removeCallbacks drops every pending post of this Runnable, so another DelayedTask made
        // with the same Runnable is cancelled too; once the task has run, this does nothing.
        HANDLER.removeCallbacks(task);
    }
}
