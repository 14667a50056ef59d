/*
 * Abstract callback for a query task: subclasses implement the before, failure and success hooks,
 * and the success hook receives the list of loaded models. The flag fixed at construction decides
 * how each do* method delivers: posted to the main looper, or run on a newly started plain Thread.
 * Every do* call schedules its hook and returns at once; errors raised while scheduling are caught
 * and logged.
 */
package com.baidu.browser.core.database.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.browser.core.database.BdDbDataModel;

import java.util.List;

/**
 * 回调，支持多线程异步回调
 *
 */
public abstract class BdDbQueryCallBack {

    /**
     * true sends hooks to the main thread; false starts one new Thread for each do* call.
     */
    boolean isCallBackSToUI = false;

    /**
     * Private so every subclass must choose a delivery mode.
     */
    private BdDbQueryCallBack() {

    }

    /**
     * 回调，支持多线程异步回调
     */
    public BdDbQueryCallBack(boolean callBackSToUI) {
        isCallBackSToUI = callBackSToUI;
    }

    /**
     * do the callback when do the task failed!!
     */
    public void doOnTaskFailed(final Exception e) {
        try {
            if (isCallBackSToUI) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskFailed(e);
                    }
                });
            }

            else {
                // Each call starts its own Thread, so on this path doOnPreTask and doOnTaskSucceed
                // can run their hooks in either order or at the same time.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        onTaskFailed(e);
                    }
                }).start();

            }
        } catch (Exception e1) {
            Log.d("BdDbQueryCallBack", "::doOnTaskFailed:" + e);
        }
    }

    /**
     * do the callback when the task succeeded!!
     */
    public void doOnTaskSucceed(final List<? extends BdDbDataModel> resultList) {
        // The list reference is passed on as given and the hook runs later, so changes the caller
        // makes to the list afterwards can be seen by the hook.
        try {
            if (isCallBackSToUI) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSucceed(resultList);
                    }
                });

            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onTaskSucceed(resultList);
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.d("BdDbQueryCallBack", "::doOnTaskSucceed:" + e);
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

            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onPreTask();
                    }
                }).start();
            }
        } catch (Exception e) {
            Log.d("BdDbQueryCallBack", "::doPreTask:" + e);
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
    protected abstract void onTaskSucceed(List<? extends BdDbDataModel> resultList);
}
