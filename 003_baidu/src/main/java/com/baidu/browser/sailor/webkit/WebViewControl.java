/*
 * Abstract base whose forward and history calls each delegate to an Ext method, so a subclass
 * changes behaviour by overriding only the Ext variant.
 */
package com.baidu.browser.sailor.webkit;

/**
 * Controls the page views shown in one place: which one is shown, and the history beyond the shown
 * view's own (a subclass may keep several views in a row). This base holds one view and no more
 * history than it has.
 */
public abstract class WebViewControl {

    /** @return the view shown now; a subclass overrides this or {@link #getCurrentView()} */
    public BdWebView getWebView() {
        return getCurrentView();
    }

    public BdWebView getCurrentView() {
        return getWebView();
    }

    /** @return whether there is history to go forward to beyond the shown view's own */
    public boolean canGoForwardExt() {
        // The base has no history beyond the view's own, so it always answers false.
        return false;
    }

    public boolean canGoForward() {
        return canGoForwardExt();
    }

    /** Goes forward in the history beyond the shown view's own; nothing without any. */
    public void goForwardExt() {
    }

    public BdWebHistoryItem getCurrentHistoryItemExt() {
        // Null when no view is shown; otherwise the item that the view's back-forward list marks
        // as current.
        BdWebView view = getWebView();
        return view != null ? view.getBackForwardList().getCurrentHistoryItem() : null;
    }

    public BdWebHistoryItem getCurrentHistoryItem() {
        // The plain and Ext calls give the same answer unless a subclass overrides one of them.
        return getCurrentHistoryItemExt();
    }
}
