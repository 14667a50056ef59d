/*
 * Keeps a per-page list of request urls for pages loaded over plain http. shouldMonitor must be
 * called when a page starts, because it resets the list. recordRequest then appends to the list
 * and getRecordedRequests reads it. All three lock the list, so they can be called from different
 * threads.
 */
package com.baidu.browser.sailor.feature.antihijack;

import android.content.Context;
import android.net.Uri;

import com.baidu.browser.sailor.platform.featurecenter.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches pages that came over plain http, which a network on the way can change: the requests
 * blocked on such a page are kept, as signs it was tampered with.
 */
public class AntiHijackFeature extends Feature {

    public static final String NAME = "ANTIHIJACK";

    private final List<String> recorded = new ArrayList<>();

    public AntiHijackFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** @return whether the page at that address is watched (plain http); a new page starts a new record */
    public boolean shouldMonitor(String url) {
        synchronized (recorded) {
            // The list is cleared for every page, even one that is not watched, so entries never
            // carry over between pages.
            recorded.clear();
        }
        // Only the scheme http counts; https, other schemes and urls without a scheme return
        // false.
        return url != null && "http".equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    public void recordRequest(String url) {
        synchronized (recorded) {
            recorded.add(url);
        }
    }

    public List<String> getRecordedRequests() {
        synchronized (recorded) {
            // A copy is returned, so callers can iterate while new requests are still being
            // recorded.
            return new ArrayList<>(recorded);
        }
    }
}
