/*
 * Makes and dispatches HTTP tasks. obtainTask makes a BdNetTask bound to this net, the task's
 * start calls run, and run executes it on a thread pool shared by every BdNet. The net counts its
 * tasks in flight and tells its listener when that count falls to zero.
 */
package com.baidu.browser.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP requests of the browser core: a net makes tasks for urls, runs each on a thread of its
 * own pool and tells its one listener how they go.
 */
public class BdNet {

    /** How a request is sent. */
    public enum HttpMethod {
        METHOD_GET,
        METHOD_POST
    }

    /** Where a task is. */
    public enum NetState {
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_RECEIVING,
        STATE_DONE
    }

    /** Why a task failed. */
    public enum NetError {
        ERROR_MALFORMED_URL,
        ERROR_TIMEOUT,
        ERROR_IO,
        ERROR_HTTP,
        ERROR_REDIRECT
    }

    /**
     * Static, so all nets share one pool, which adds threads as needed and reuses idle ones.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private final Context context;
    private final AtomicInteger running = new AtomicInteger();
    /**
     * Volatile because pool threads read it while callers may replace it.
     */
    private volatile INetListener listener;

    public BdNet(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventListener(INetListener listener) {
        this.listener = listener;
    }

    INetListener getEventListener() {
        return listener;
    }

    /** @return a new task for the url, to be set up and started */
    public BdNetTask obtainTask(String url) {
        return new BdNetTask(this, url);
    }

    void run(final BdNetTask task) {
        // Counted before submission. Example: two tasks started give 1, then 2; the first to
        // finish brings it to 1, and the second brings it to 0 and fires onNetDownloadComplete
        // once.
        running.incrementAndGet();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.perform();
                } finally {
                    if (running.decrementAndGet() == 0) {
                        // Read once into a local, so the null check and the call use the same
                        // listener even if it is replaced meanwhile.
                        INetListener l = listener;
                        if (l != null) {
                            l.onNetDownloadComplete(BdNet.this);
                        }
                    }
                }
            }
        });
    }
}
