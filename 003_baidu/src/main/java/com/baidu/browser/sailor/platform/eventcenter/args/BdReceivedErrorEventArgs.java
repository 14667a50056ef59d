/*
 * Load-error event carrying the error code, description and failing URL alongside the page URL.
 * Its String result goes through the caller's callback rather than a fresh one, so the sender can
 * read whatever a listener stores.
 */
package com.baidu.browser.sailor.platform.eventcenter.args;

import com.baidu.browser.sailor.platform.eventcenter.ResultCallback;
import com.baidu.browser.sailor.webkit.BdWebView;

public class BdReceivedErrorEventArgs extends BdWebPageEventArgs<String> {
    private int mErrorCode;
    private String mDescription;
    private String mFailingUrl;

    public String getDescription() {
        return mDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getFailingUrl() {
        return mFailingUrl;
    }

    public BdReceivedErrorEventArgs(BdWebView webView,
                                    String url,
                                    ResultCallback<String> callback,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
        // A null callback makes getResult and hasResult return null and false.
        super(webView, url, callback);
        mErrorCode = errorCode;
        mDescription = description;
        mFailingUrl = failingUrl;
    }

}
