/*
 * Runs Runnables on two queues: a dedicated HandlerThread for work and the main looper for UI.
 * Every message carries its Runnable in obj, and both handler callbacks run it and report the
 * message as handled. A message what is set only by postTaskDelayed, so removing or querying by
 * what only affects those tasks or messages with what 0. release stops the work thread, and
 * initWorkThread must run again before work posts are delivered.
 */
package com.baidu.hi.voice.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 消息分发器，其内部有两个消息队列：ui消息队列和work消息队列。
 */
public class WorkThreadDispatcher {

    private HandlerThread workThread;

    private Handler uiHandler;

    private Handler workHandler;

    /**
     * Both handlers exist before the constructor returns, so posting right after construction is
     * valid.
     */
    WorkThreadDispatcher() {
        initWorkThread();
        initUiHandler();
    }


    private void initUiHandler() {
        // Each UI message's obj must be a Runnable, otherwise the cast throws on the main thread.
        uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ((Runnable) message.obj).run();
                return true;
            }
        });
    }

    private void postUiDelayed(Runnable runnable, long delay) {
        // The obtained message keeps what 0, so UI posts cannot be singled out by
        // removeUiMessages.
        Message message = Message.obtain();
        message.obj = runnable;
        uiHandler.sendMessageDelayed(message, delay);
    }

    void initWorkThread() {
        workThread = new HandlerThread("CustomWorkThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                ((Runnable) message.obj).run();
                return true;
            }
        });
    }

    public void postDelayed(Runnable runnable, long delay) {
        Message message = Message.obtain();
        message.obj = runnable;
        workHandler.sendMessageDelayed(message, delay);
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * The time uses the SystemClock.uptimeMillis base, not wall-clock time.
     */
    public void postAtTime(Runnable runnable, long uptimeMillis) {
        Message message = Message.obtain();
        message.obj = runnable;
        workHandler.sendMessageAtTime(message, uptimeMillis);
    }

    public void postTaskDelayed(DispatchTask task, long delay) {
        Message message = Message.obtain();
        message.obj = task;
        // Integer.MIN_VALUE marks no what, and such a task keeps the pooled message's default what
        // 0.
        if (task.isWhatSet()) {
            message.what = task.what;
        }
        workHandler.sendMessageDelayed(message, delay);
    }

    void release() {
        // Quitting the looper drops pending work messages without running them.
        if (workThread != null) {
            workThread.quit();
        }
    }

    public void runUiThread(Runnable runnable) {
        postUiDelayed(runnable, 0);
    }

    public void removeUiMessages(int what) {
        uiHandler.removeMessages(what);
    }

    public void removeWorkMessages(int what) {
        if (workHandler.hasMessages(what)) {
            workHandler.removeMessages(what);
        }
    }

    public boolean hasWorkMessages(int what) {
        return workHandler.hasMessages(what);
    }

    /**
     * A Runnable that carries a what code, so it can later be found or removed with
     * hasWorkMessages and removeWorkMessages.
     */
    public static abstract class DispatchTask implements Runnable {

        public DispatchTask(int what) {
            this.what = what;
        }

        final int what;

        boolean isWhatSet() {
            return what != Integer.MIN_VALUE;
        }

    }
}
