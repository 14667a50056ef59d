/*
 * Runs a task on TaskExecutor at most once per three-second window, and drops runnables arriving
 * inside the window rather than queueing them.
 */
package com.baidu.hi.logic;

import com.baidu.hi.utils.TaskExecutor;

public class ThrottledRunner {

    private static volatile ThrottledRunner instance = null;

    /**
     * Time of the last accepted run in epoch milliseconds; starting at 0 lets the first call run.
     */
    private static long lastRunTime = 0;

    public static ThrottledRunner getInstance() {
        if (instance == null) {
            synchronized (ThrottledRunner.class) {
                if (instance == null) {
                    instance = new ThrottledRunner();
                }
            }
        }

        return instance;
    }

    public void postThrottled(Runnable runnable) {
        synchronized (ThrottledRunner.this) {
            long now = System.currentTimeMillis();
            // 距上次执行超过3秒才执行
            if (now - lastRunTime > 3 * 1000) {
                TaskExecutor.getInstance().execute(runnable);
                lastRunTime = now;
            }
        }
    }
}
