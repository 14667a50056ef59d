/*
 * Holds the payload of one event: free fields arg1 and obj, plus a ResultCallback through which a
 * listener can return a typed result.
 */
package com.baidu.browser.sailor.platform.eventcenter;

import com.baidu.browser.core.INoProGuard;
import com.baidu.browser.sailor.webkit.BdWebView;

public class BdSailorEventArgs<T> implements INoProGuard {
    private ResultCallback<T> mCallback;
    public int arg1;
    public Object obj;

    public BdSailorEventArgs(ResultCallback<T> callback) {
        mCallback = callback;
    }

    public BdSailorEventArgs() {
        this(new ResultCallback<T>());
    }

    public ResultCallback<T> getCallback() {
        return mCallback;
    }

    public T getResult() {
        return null != mCallback ? mCallback.getValue() : null;
    }

    public boolean hasResult() {
        return null != getResult();
    }

    /**
     * Null here, so EventFilter lets every listener through; BdWebPageEventArgs overrides this.
     */
    public BdWebView getWebView() {
        return null;
    }

}
