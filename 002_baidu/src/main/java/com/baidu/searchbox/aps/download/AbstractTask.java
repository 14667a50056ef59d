/*
 * execute runs onPreExecute at once on the calling thread, then doInBackground on one of three
 * pool threads shared by all tasks. Progress and the result are posted to the main looper, so
 * onProgressUpdate and onPostExecute always run on the main thread.
 */
package com.baidu.searchbox.aps.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A piece of background work in the manner of AsyncTask: onPreExecute and the results run on the
 * main thread, doInBackground on a shared worker pool.
 */
public abstract class AbstractTask<Params, Progress, Result> {

    /**
     * At most three tasks run at once across every subclass; any others wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress progress) {
    }

    /**
     * Called from doInBackground; onProgressUpdate runs with it on the main thread.
     */
    protected void publishProgress(final Progress progress) {
        // Progress published before the result is handled before it, since both go through the
        // same main-thread handler in order.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(progress);
            }
        });
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, this runnable ends there and onPostExecute is never
                // posted.
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
