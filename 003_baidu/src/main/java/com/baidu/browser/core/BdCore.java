/*
 * A process-wide holder of the application context that other core classes read. init keeps only
 * the first non-null context it gets, and getContext returns null before that.
 */
package com.baidu.browser.core;

import android.content.Context;

/**
 * The browser core's shared state: the application context its parts read their preferences,
 * clipboard and network from. Set once by {@link #init(Context)} when the kernel starts.
 */
public final class BdCore {

    private static final BdCore INSTANCE = new BdCore();

    private Context mContext;

    private BdCore() {
    }

    public static BdCore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (mContext == null && context != null) {
            // Prefers the application context, so no activity is kept alive by this holder; it
            // falls back to the given context.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return mContext;
    }
}
