/*
 * Stand-in for the browser engine's page client (com.baidu.webkit.sdk.WebViewClient): the engine is
 * Android's own WebView here. The framework's callbacks are handed on to the engine's forms, which
 * take this package's types; the engine's own extra events (first paint, keyword extension,
 * preload, video info) come as the framework can tell them, or never.
 */
package com.baidu.webkit.sdk;

import android.graphics.Bitmap;
import android.net.http.SslError;

public class WebViewClient extends android.webkit.WebViewClient {

    /** The engine's side of a page's video info: asked to send the named info again. */
    public interface ZeusVideoInfoDelegate {
        void notifyUpdateVideoInfo(String key);
    }

    /** What the engine's security check found about a page. */
    public static class SecurityInfo {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onFirstLayoutDid(WebView view, String url) {
    }

    public void onFirstPaintDid(WebView view, String url) {
    }

    public void onFirstScreenPaintFinished(WebView view, String url) {
    }

    /** @return the page to show for a failed load, or null for the engine's own */
    public String onGetErrorContent(WebView view, int errorCode, String description, String url) {
        return null;
    }

    public void onKeywordExtension(WebView view, String combox, String query) {
    }

    public boolean shouldKeywordExtension(WebView view, String query) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onPreloadUrlFound(WebView view, String url) {
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request, String host) {
        request.cancel();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onSecurityCheckResult(WebView view, String url, SecurityInfo info) {
    }

    public void onZeusVideoInfo(WebView view, String info, String extra, Object value) {
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public boolean shouldShowSubject(WebView view, String url, String subject, String attachUrl) {
        return false;
    }

    /** A page event sent from the page's script; @return the answer handed back to it */
    public String onWebpageEvent(int eventId, String args) {
        return null;
    }

    /** A video event sent from the page's script; @return the script function to call back */
    public String handleVideoEvent(int eventId, String args) {
        return null;
    }

    // The framework's callbacks, handed on to the forms above.

    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        if (view instanceof WebView) {
            doUpdateVisitedHistory((WebView) view, url, isReload);
        }
    }

    /**
     * The framework calls onPageCommitVisible only from API 23 on, so on older devices the three
     * first-paint callbacks never come in this stub.
     */
    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        if (view instanceof WebView) {
            onFirstLayoutDid((WebView) view, url);
            onFirstPaintDid((WebView) view, url);
            onFirstScreenPaintFinished((WebView) view, url);
        }
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        if (view instanceof WebView) {
            onPageStarted((WebView) view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        if (view instanceof WebView) {
            onPageFinished((WebView) view, url);
        }
    }

    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, android.webkit.ClientCertRequest request) {
        if (view instanceof WebView) {
            onReceivedClientCertRequest((WebView) view, new ClientCertRequest(request), request.getHost());
        } else {
            request.cancel();
        }
    }

    /**
     * The framework calls this deprecated form only for main-frame failures. On API 23 and later
     * it comes from the request-based onReceivedError, so a failed subresource reaches neither
     * onReceivedError nor onGetErrorContent here.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        if (view instanceof WebView) {
            onReceivedError((WebView) view, errorCode, description, failingUrl);
            String page = onGetErrorContent((WebView) view, errorCode, description, failingUrl);
            if (page != null) {
                view.loadDataWithBaseURL(failingUrl, page, "text/html", "utf-8", failingUrl);
            }
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler,
            String host, String realm) {
        if (view instanceof WebView) {
            onReceivedHttpAuthRequest((WebView) view, new HttpAuthHandler(handler), host, realm);
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
            SslError error) {
        if (view instanceof WebView) {
            onReceivedSslError((WebView) view, new SslErrorHandler(handler), error);
        } else {
            handler.cancel();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        if (view instanceof WebView) {
            return shouldInterceptRequest((WebView) view, url);
        }
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        if (view instanceof WebView) {
            return shouldOverrideUrlLoading((WebView) view, url);
        }
        return false;
    }
}
