/*
 * Abstract callback for a database task that forwards the task's three stages to subclass hooks:
 * before, success with an int result, and failure. Each do* method checks the flag set at
 * construction and either posts the hook to the main looper or hands it to a new BdTask whose
 * doInBackground calls it. Errors raised while scheduling are caught and logged, never thrown to
 * the caller.
 */
package com.baidu.browser.core.database.callback;

import android.os.Handler;
import android.os.Looper;

import com.baidu.browser.core.BdTask;
import com.baidu.browser.core.util.BdLog;

/**
 * 回调，支持多线程异步回调,根据设定回调给UI线程或者在新的Task线程中回调.
 *
 */
public abstract class BdDbCallBack {

    /**
     * Chosen once in the public constructor; true routes every hook to the main thread, false to a
     * separate BdTask per call.
     */
    boolean isCallBackSToUI = false;

    /**
     * Private so subclasses must pick a delivery mode through the public constructor.
     */
    private BdDbCallBack() {
    }

    public BdDbCallBack(boolean callBackToUI) {
        isCallBackSToUI = callBackToUI;
    }

    /**
     * 回调执行task后的结果
     */
    public void doOnTaskFailed(final Exception e) {
        try {
            if (isCallBackSToUI) {
                // A fresh Handler is made on each call, but all of them feed the main looper,
                // whose posts run in order, so doPreTask then doOnTaskSucceed on this path reach
                // the hooks in that order.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskFailed(e);
                    }
                });
            } else {
                new BdTask(null) {

                    @Override
                    protected String doInBackground(String... params) {
                        BdDbCallBack.this.onTaskFailed(e);
                        return null;
                    }

                }.start();
            }
        } catch (Exception e1) {
            // Only scheduling errors land here; on the main-thread path an exception thrown by
            // onTaskFailed happens later in the posted Runnable, outside this try.
            BdLog.d("BdDbCallBack", "::doOnTaskFailed:" + e);
        }
    }

    /**
     * 回调执行task后的结果
     */
    public void doOnTaskSucceed(final int res) {
        try {
            if (isCallBackSToUI) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSucceed(res);
                    }
                });
            } else {
                new BdTask(null) {
                    @Override
                    protected String doInBackground(String... params) {
                        BdDbCallBack.this.onTaskSucceed(res);
                        return null;
                    }
                }.start();
            }
        } catch (Exception e) {
            BdLog.d("BdDbCallBack", "::doOnTaskSucceed:" + e);
        }
    }

    /**
     * 回调task执行pre之前的操作
     */
    public void doPreTask() {
        try {
            if (isCallBackSToUI) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPreTask();
                    }
                });
            } else {
                new BdTask(null) {
                    @Override
                    protected String doInBackground(String... params) {
                        BdDbCallBack.this.onPreTask();
                        return null;
                    }

                }.start();
            }
        } catch (Exception e) {
            BdLog.d("BdDbCallBack", "::doPreTask:" + e);
        }
    }

    protected abstract void onPreTask();

    protected abstract void onTaskFailed(Exception e);

    protected abstract void onTaskSucceed(int res);
}
