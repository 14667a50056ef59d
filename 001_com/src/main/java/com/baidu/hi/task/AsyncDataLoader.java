/*
 * Singleton that runs callback.loadData(position) on the shared TaskExecutor and then posts
 * callback.loadFinish(position) to the activity's UI thread. A null activity or callback makes the
 * call do nothing.
 */
package com.baidu.hi.task;

import android.app.Activity;

import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.TaskExecutor;

public class AsyncDataLoader {

    private static final AsyncDataLoader INSTANCE = new AsyncDataLoader();

    /**
     * @return AsyncDataLoader实例
     */
    public static AsyncDataLoader getInstance() {
        return INSTANCE;
    }

    public void loadAsync(final Activity activity, final int position, final DataLoadCallback callback) {
        if (activity == null || callback == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                callback.loadData(position);
                // loadFinish is queued only after loadData returns; if loadData throws, loadFinish
                // never runs.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callback.loadFinish(position);
                    }
                });
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }
}
