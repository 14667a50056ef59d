/*
 * Stand-in for the browser engine's history entry (com.baidu.webkit.sdk.WebHistoryItem): the engine
 * is Android's own WebView here, and this entry wraps the framework's.
 */
package com.baidu.webkit.sdk;

import android.graphics.Bitmap;

public class WebHistoryItem extends android.webkit.WebHistoryItem {

    private final android.webkit.WebHistoryItem item;
    private final int index;

    private WebHistoryItem(android.webkit.WebHistoryItem item, int index) {
        this.item = item;
        this.index = index;
    }

    static WebHistoryItem wrap(android.webkit.WebHistoryItem item, int index) {
        if (item == null || item instanceof WebHistoryItem) {
            return (WebHistoryItem) item;
        }
        return new WebHistoryItem(item, index);
    }

    /** @return the entry's place in the back/forward list it was taken from */
    public int getIndex() {
        return index;
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getId() {
        return item.getId();
    }

    @Override
    public String getUrl() {
        return item.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        return item.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return item.getFavicon();
    }

    @Override
    protected WebHistoryItem clone() {
        return this;
    }
}
