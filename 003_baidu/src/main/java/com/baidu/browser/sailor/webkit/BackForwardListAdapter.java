/*
 * Wraps a web back/forward history list for a BdWebView, exposing the current item, items by
 * index, the current index and the list size. Each returned entry is wrapped in a BdWebHistoryItem
 * that holds this adapter. When the list is null, methods log and return null, -1 or 0 instead of
 * throwing.
 */
package com.baidu.browser.sailor.webkit;

import com.baidu.browser.core.util.BdLog;
import com.baidu.webkit.sdk.WebBackForwardList;
import com.baidu.webkit.sdk.WebHistoryItem;

public class BackForwardListAdapter implements BackForwardState {

    private WebBackForwardList backForwardList = null;
    private BdWebView webView = null;
    
    protected BackForwardListAdapter(BdWebView view, WebBackForwardList backForwardList) {
        this.webView = view;
        this.backForwardList = backForwardList;
    }
    
    @Override
    public BdWebHistoryItem getCurrentHistoryItem() {
        if (this.backForwardList != null) {
            final WebHistoryItem item = this.backForwardList.getCurrentItem();
            if (item != null) {
                // A new wrapper is built on every call, so repeated calls give distinct objects
                // for the same entry.
                return new BdWebHistoryItem(this, item);
            }
        }
        // Also reached when the list exists but has no current item.
        BdLog.d("mBackForwardList is null.");
        return null;
    }

    @Override
    public BdWebHistoryItem getHistoryItem(int index) {
        if (this.backForwardList != null) {
            final WebHistoryItem item = this.backForwardList.getItemAtIndex(index);
            if (item != null) {
                return new BdWebHistoryItem(this, item);
            }
        }
        BdLog.e("mBackForwardList is null.");
        return null;
    }

    @Override
    public int getCurrentIndex() {
        if (this.backForwardList != null) {
            return this.backForwardList.getCurrentIndex();
        }
        BdLog.e("mBackForwardList is null.");
        // -1 marks a missing list, so callers must check it before using it as an index.
        return -1;
    }

    @Override
    public int getHistorySize() {
        if (this.backForwardList != null) {
            return this.backForwardList.getSize();
        }
        BdLog.e("mBackForwardList is null.");
        return 0;
    }

    // Reads a value stored on the owning web view for a history entry.
    protected Object getWebViewValue(int requestId, int itemIndex) {
        // The view is not null-checked, so the adapter needs a non-null view from its constructor.
        return this.webView.getHistoryValue(requestId, itemIndex);
    }

    // Stores a value on the owning web view for a history entry.
    protected void setWebViewValue(int requestId, int itemIndex, Object url) {
        this.webView.setHistoryValue(requestId, itemIndex, url);
    }
    
    public BdWebView getWebView() {
        return this.webView;
    }

}
