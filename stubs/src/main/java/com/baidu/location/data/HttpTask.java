// Stand-in for the location SDK's request base (com.baidu.location.data.HttpTask), which
// NetworkRequestThread runs: the request's URL, retries, response and result callback.
package com.baidu.location.data;

public abstract class HttpTask {
    /** Tasks that failed in a row, across all tasks. */
    public static int failureCount = 0;

    public String requestUrl = null;
    public String responseText = null;
    public int retryCount = 3;

    public abstract void prepareRequest();

    public void setHttpEntity() {
    }

    public abstract void onRequestFinished(boolean success);
}
