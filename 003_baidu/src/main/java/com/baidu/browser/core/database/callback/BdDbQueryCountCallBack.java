/*
 * Abstract callback for a counting query, delivering the before, failure and success stages to
 * subclass hooks; the success hook receives the count as a long. A flag fixed at construction
 * picks the delivery: posted as a Runnable to the main looper, or run on a freshly started Thread
 * per call. Each do* method returns once the hook is scheduled and logs, rather than throws, any
 * scheduling error.
 */
package com.baidu.browser.core.database.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 回调，支持多线程异步回调
 *
 */
public abstract class BdDbQueryCountCallBack {

    /**
     * Set only by the public constructor; true means main-thread delivery.
     */
    boolean isCallBackSToUI = false;

    /**
     * Private, so a subclass must go through the public constructor and choose a delivery mode.
     */
    private BdDbQueryCountCallBack() {

    }

    /**
     * 回调，支持多线程异步回调 *
     */
    public BdDbQueryCountCallBack(boolean callBackSToUI) {
        isCallBackSToUI = callBackSToUI;
    }

    /**
     * do the callback when do the task failed!!
     */
    public void doOnTaskFailed(final Exception e) {
        try {
            if (isCallBackSToUI) {
                // Runnables posted to the main looper run in posting order, so on this path the
                // hooks fire in the order their do* methods were called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskFailed(e);
                    }
                });

            }

            else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        onTaskFailed(e);
                    }
                }).start();

            }
        } catch (Exception e1) {
            Log.d("BdDbQueryCountCallBack", "::doOnTaskFailed:" + e);
        }
    }

    /**
     * do the callback when the task succeeded!!
     */
    public void doOnTaskSucceed(final long cnt) {
        try {
            if (isCallBackSToUI) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSucceed(cnt);
                    }
                });

            } else {
                // A separate Thread per call gives no ordering between hooks, and onTaskSucceed
                // may run while onPreTask is still running.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSucceed(cnt);
                    }
                }).start();

            }
        } catch (Exception e) {
            Log.d("BdDbQueryCountCallBack", "::doOnTaskSucceed:" + e);
        }
    }

    /**
     * do the callback when the pre task is done!!
     */
    public void doOnPreTask() {
        try {
            if (isCallBackSToUI) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPreTask();
                    }
                });

            }

            else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        onPreTask();
                    }

                }).start();
            }
        } catch (Exception e) {
            Log.d("BdDbQueryCountCallBack", "::doPreTask:" + e);
        }
    }

    /**
     * override to do soemthing before the query task
     */
    protected abstract void onPreTask();

    /**
     * override to do soemthing when the query callback is failed
     */
    protected abstract void onTaskFailed(Exception e);

    /**
     * override to do soemthing when the query callback is succeed
     */
    protected abstract void onTaskSucceed(long cnt);
}
