/*
 * Debounces repeated requests to run the most recently given Runnable. The first call, or any call
 * with now set, runs it at once on TaskExecutor. Later calls restart a 1 s timer, while a 3 s
 * timer started at the first deferred call of a burst caps the wait. Whichever timer fires first
 * cancels the other and runs the task. cancelAll drops both timers and re-arms the immediate first
 * run.
 */
package com.baidu.hi.task;

import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DebouncedRunner {
    /**
     * Every schedule call overwrites this, so a timer runs whichever runnable was given last.
     */
    private Runnable task;
    //最后一次调用后延迟执行任务
    private final Timer showTimer = new Timer();
    //连续调用时保证任务最迟被执行
    private final Timer hideTimer = new Timer();
    //保护showTask和hideTask
    final Object lock = new Object();
    TimerTask showTask;
    TimerTask hideTask;
    //连续调用3s后任务一定会被执行
    private long hideDelay = 3 * 1000;
    //最后一次调用1s后执行任务
    private long showDelay = 1 * 1000;
    /**
     * A call with now set skips the compareAndSet, so the flag stays armed for the next deferred
     * call.
     */
    final AtomicBoolean firstPending = new AtomicBoolean(true);

    public void schedule(Runnable runnable, boolean now) {
        if (runnable == null) {
            return;
        }
        this.task = runnable;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Both the immediate run and the timer setup happen on a TaskExecutor thread,
                // never on the caller's thread.
                if (now || firstPending.compareAndSet(true, false)) {
                    runTask();
                } else {
                    scheduleTimers();
                }
            }
        });
    }

    void logShowTime() {
        LogUtil.D("time----show", " time----show time = " + ServerTimeManager.getInstance().getServerTime() + ", toString = " + toString());
    }

    //在工作线程操作该方法
    void runTask() {
        try {
            if (task != null) {
                task.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: after the first immediate run, calls at 0.5, 1.2, 2.0 and 2.8 s each push the 1 s
     * task later, but the 3 s task set at 0.5 s fires at 3.5 s and runs once.
     */
    void scheduleTimers() {
        synchronized (lock) {
            if (showTask != null) {
                showTask.cancel();
                showTask = null;
            }
            showTask = new TimerTask() {
                @Override
                public void run() {
                    logShowTime();
                    synchronized (lock) {
                        //必须先置为空，才能在业务逻辑中创建新的timer task
                        showTask = null;
                        if (hideTask != null) {
                            hideTask.cancel();
                        }
                        hideTask = null;
                    }
                    // The task runs outside the lock, so a task that calls schedule can create new
                    // timer tasks without blocking.
                    runTask();
                }
            };
            showTimer.schedule(showTask, showDelay);
            // The cap timer is only created when none is pending, so the 3 s limit counts from the
            // first deferred call of a burst.
            if (hideTask == null) {
                hideTask = new TimerTask() {
                    @Override
                    public void run() {
                        logShowTime();
                        synchronized (lock) {
                            //必须先置为空，才能在业务逻辑中创建新的timer task
                            hideTask = null;
                            if (showTask != null) {
                                showTask.cancel();
                            }
                            showTask = null;
                        }
                        runTask();
                    }
                };
                hideTimer.schedule(hideTask, hideDelay);
            }
        }
    }

    public void cancelAll() {
        synchronized (lock) {
            try {
                if (showTask != null) {
                    showTask.cancel();
                    showTask = null;
                }
                if (hideTask != null) {
                    hideTask.cancel();
                    hideTask = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is reset under the lock, so the next call runs immediately again.
            firstPending.set(true);
        }
    }
}
