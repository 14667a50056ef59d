/*
 * Process-wide singleton: setTimerView records a view weakly, and pause and resume go through that
 * view because the engine's timers are shared by all views. The paused flag records the last call
 * that reached a view.
 */
package com.baidu.browser.sailor.webkit;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Pauses and resumes the page engine's timers (layout, parsing, script timers) for all page views
 * at once, as the engine allows it through any live view.
 */
public final class WebkitTimerManager {

    private static final WebkitTimerManager INSTANCE = new WebkitTimerManager();

    /**
     * Weak, so the manager never keeps a closed view alive; it starts empty.
     */
    private WeakReference<WebView> timerView = new WeakReference<>(null);
    private boolean paused;

    private WebkitTimerManager() {
    }

    public static WebkitTimerManager getInstance() {
        return INSTANCE;
    }

    /** A live view the timers can be reached through. */
    public synchronized void setTimerView(WebView view) {
        timerView = new WeakReference<>(view);
    }

    /** @return whether the timers are paused now */
    public synchronized boolean pauseTimers() {
        WebView view = timerView.get();
        // Without a live view nothing happens and the previous state is reported. Example: a fresh
        // manager whose view was collected returns false here, since paused stays false.
        if (view != null) {
            view.pauseTimers();
            paused = true;
        }
        return paused;
    }

    /** @return whether the timers run now */
    public synchronized boolean resumeTimers() {
        WebView view = timerView.get();
        if (view != null) {
            view.resumeTimers();
            paused = false;
        }
        return !paused;
    }
}
