/*
 * Wraps one entry of the engine's history and adds user data kept through the
 * BackForwardListAdapter. That data is keyed by the entry's index, so a value belongs to the
 * position in the history, not to the item object. The snapshot and title-bar height are two typed
 * reads of that data.
 */
package com.baidu.browser.sailor.webkit;

import android.graphics.Bitmap;
import android.graphics.Picture;

import com.baidu.webkit.sdk.WebHistoryItem;

/**
 * One entry of a page view's history, with the values the browser keeps for it on the view.
 */
public class BdWebHistoryItem {

    private final BackForwardListAdapter adapter;
    private final WebHistoryItem item;

    /**
     * Package-private, so only code in this package creates these, paired with the adapter of the
     * list the item came from.
     */
    BdWebHistoryItem(BackForwardListAdapter adapter, WebHistoryItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public String getUrl() {
        return item.getUrl();
    }

    public String getOriginalUrl() {
        return item.getOriginalUrl();
    }

    public String getTitle() {
        return item.getTitle();
    }

    public Bitmap getFavicon() {
        return item.getFavicon();
    }

    public int getIndex() {
        return item.getIndex();
    }

    /** @return the value kept for this entry under that key, or null */
    public Object getUserData(int key) {
        // The index is read from the wrapped item on each call, so the lookup follows the entry's
        // current position.
        return adapter.getWebViewValue(key, item.getIndex());
    }

    /** Keeps a value for this entry under that key; null drops it. */
    public void setUserData(int key, Object value) {
        // The value is stored under the pair of key and index, so two entries never share a value
        // under the same key.
        adapter.setWebViewValue(key, item.getIndex(), value);
    }

    /**
     * @return the picture kept of this page; the system WebView keeps none, so only what the
     *         browser stored under {@link #KEY_SNAPSHOT}
     */
    public Picture getSnapshot() {
        Object snapshot = getUserData(KEY_SNAPSHOT);
        // A value of any other type under the key is treated as no snapshot.
        return snapshot instanceof Picture ? (Picture) snapshot : null;
    }

    /** @return the height of the title bar shown over the page when it was left, or 0 */
    public int getVisibleTitleHeight() {
        Object height = getUserData(KEY_TITLE_HEIGHT);
        // Anything other than an Integer, including null, gives 0.
        return height instanceof Integer ? (Integer) height : 0;
    }

    /** The key the title bar's height is kept under. */
    public static final int KEY_TITLE_HEIGHT = 9441282;

    /** The key the picture of the page is kept under. */
    public static final int KEY_SNAPSHOT = 9441281;
}
