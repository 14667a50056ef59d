/*
 * Tracks whether the engine is ready and notifies the registered listeners exactly once when it
 * becomes so. A listener added after that point is called at once from addListener(). All state
 * sits behind the instance lock, but notification runs outside it.
 */
package com.baidu.browser.sailor.platform;

import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the page engine is ready and tells its listeners when it gets so. A listener added
 * after that is told at once.
 */
public class BdWebkitManager {

    private final List<IWebkitLoaderListener> mListeners = new ArrayList<>();
    private boolean mReady;
    /**
     * Starts true, and only setEnabled() changes it.
     */
    private boolean mEnabled = true;

    public synchronized void addListener(IWebkitLoaderListener listener) {
        // Null and repeated listeners are ignored, so no listener is told twice.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mReady) {
            // Called while the lock is held, so a listener's onWebkitReady should not block on
            // another thread that needs this manager.
            listener.onWebkitReady();
        }
    }

    public synchronized void removeListener(IWebkitLoaderListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    /** The engine is loaded: every listener is told, once. */
    public void onWebkitReady() {
        List<IWebkitLoaderListener> listeners;
        synchronized (this) {
            if (mReady) {
                return;
            }
            mReady = true;
            // The listeners are copied under the lock and told outside it, so a listener may add
            // or remove listeners without disturbing the loop. Any listener added after mReady is
            // set is told by addListener, so none is missed.
            listeners = new ArrayList<>(mListeners);
        }
        for (IWebkitLoaderListener listener : listeners) {
            listener.onWebkitReady();
        }
    }

    public synchronized boolean isReady() {
        return mReady;
    }
}
