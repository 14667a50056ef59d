/*
 * Stand-in for the browser engine's web storage (com.baidu.webkit.sdk.WebStorage): the engine is
 * Android's own WebView here, which keeps its own storage; this type carries the quota callback.
 */
package com.baidu.webkit.sdk;

public class WebStorage {

    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }
}
