/*
 * Process-wide list of the live view controls behind a single instance. Every method is
 * synchronized on that instance, so controls can register and unregister from any thread while
 * others read the list or total the live views.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import java.util.ArrayList;
import java.util.List;

/**
 * The view controls alive now, so the browser can reach all of them (to count live page views,
 * or to free some).
 */
public final class WebViewRegistry {

    private static final WebViewRegistry INSTANCE = new WebViewRegistry();

    /**
     * Kept in registration order; the same control appears at most once.
     */
    private final List<MultiWebViewControl> controls = new ArrayList<>();

    private WebViewRegistry() {
    }

    public static WebViewRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(MultiWebViewControl control) {
        // Null is ignored, and a control already present is not added a second time.
        if (control != null && !controls.contains(control)) {
            controls.add(control);
        }
    }

    public synchronized void unregister(MultiWebViewControl control) {
        // Removing a control that is not registered does nothing.
        controls.remove(control);
    }

    public synchronized List<MultiWebViewControl> getControls() {
        // Returns a copy, so callers can iterate it without holding the lock, and changes they
        // make do not reach the registry.
        return new ArrayList<>(controls);
    }

    /** @return the page views alive in all the controls */
    public synchronized int getLiveViewCount() {
        int count = 0;
        for (MultiWebViewControl control : controls) {
            // Each control's count is read while the registry's lock is held.
            count += control.getLiveViewCount();
        }
        return count;
    }
}
