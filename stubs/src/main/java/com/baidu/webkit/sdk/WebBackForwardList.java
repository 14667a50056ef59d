/*
 * Stand-in for the browser engine's back/forward list (com.baidu.webkit.sdk.WebBackForwardList):
 * the engine is Android's own WebView here, and this list wraps the framework's.
 */
package com.baidu.webkit.sdk;

public class WebBackForwardList extends android.webkit.WebBackForwardList {

    private final android.webkit.WebBackForwardList list;

    private WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    static WebBackForwardList wrap(android.webkit.WebBackForwardList list) {
        if (list == null || list instanceof WebBackForwardList) {
            return (WebBackForwardList) list;
        }
        return new WebBackForwardList(list);
    }

    @Override
    public WebHistoryItem getCurrentItem() {
        return WebHistoryItem.wrap(list.getCurrentItem(), list.getCurrentIndex());
    }

    @Override
    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    @Override
    public WebHistoryItem getItemAtIndex(int index) {
        return WebHistoryItem.wrap(list.getItemAtIndex(index), index);
    }

    @Override
    public int getSize() {
        return list.getSize();
    }

    /**
     * Gives this same wrapper, unlike the framework's list, whose clone is a copy.
     */
    @Override
    protected WebBackForwardList clone() {
        return this;
    }
}
