/*
 * A one-shot job: start spawns a new thread, named after the concrete class, that calls
 * doInBackground with the params and passes its result to onPostExecute.
 */
package com.baidu.browser.core;

import android.content.Context;

/**
 * A piece of work run once on a thread of its own: {@link #start(String...)} runs
 * {@link #doInBackground(String...)} there and hands its result to {@link #onPostExecute(String)}
 * on that same thread.
 */
public abstract class BdTask {

    protected final Context mContext;

    public BdTask(Context context) {
        mContext = context;
    }

    protected abstract String doInBackground(String... params);

    protected void onPostExecute(String result) {
    }

    public void start(final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both calls run on the worker thread. If doInBackground throws, onPostExecute is
                // skipped.
                onPostExecute(doInBackground(params));
            }
        }, getClass().getSimpleName()).start();
    }
}
