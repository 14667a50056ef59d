/*
 * Forwards the web view's browser callbacks to the one WebViewEventListener set through
 * setWebController, and uses the base class where no listener is set or the listener declines. For
 * callbacks that return a boolean (console messages and JS alert, confirm, prompt and
 * before-unload), the listener is asked first and super runs only if it returns false. Callbacks
 * that just report something (progress, title, custom views) call super first and then tell the
 * listener. Many handlers cast the view to HiWebView, so a view of any other type makes those
 * casts throw ClassCastException.
 */
package com.baidu.hi.webapp.core.webview;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baidu.browser.sailor.BdSailorWebChromeClient;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;

/**
 * HiWebChromeClient：实现BdSailorWebChromeClient中的回调函数，并转发给设置的Listener
 */
public class HiWebChromeClient extends BdSailorWebChromeClient {
    /**
     * Stays null until setWebController is called, so every handler checks it before use.
     */
    private WebViewEventListener mWebEvenListener;//与HiWebView交互的Listener

    /**
     * The constructor is package-private, so only code in this package can create the client.
     */
    HiWebChromeClient() {
        super();
    }

    @Override
    public View getVideoLoadingProgressView(BdSailorWebView view) {
        // The listener's view wins; if there is no listener or it returns null, the base class
        // supplies the view.
        View progressView = null;
        if (mWebEvenListener != null) {
            progressView = mWebEvenListener.getVideoLoadingProgressView();
        }
        if (progressView == null) {
            progressView = super.getVideoLoadingProgressView(view);
        }
        return progressView;
    }

    @Override
    public boolean onConsoleMessage(BdSailorWebView view, ConsoleMessage consoleMessage) {
        // Short-circuit evaluation means super is never consulted once the listener returns true.
        if ((mWebEvenListener != null && mWebEvenListener.onConsoleMessage(consoleMessage)) || super.onConsoleMessage(
                view, consoleMessage)) {
            return true;
        }
        return false;
    }

    /**
     * A request for a new window reloads the current URL in this same view, and returning true
     * reports the request as handled.
     */
    @Override
    public boolean onCreateWindow(BdSailorWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        //刷新WebView
        view.loadUrl(view.getUrl());
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(BdSailorWebView view, String origin,
                                                   GeolocationPermissions.Callback callback) {
        // With no listener, neither the callback nor super is called here.
        if (mWebEvenListener != null) {
            mWebEvenListener.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public boolean onHideCustomView(BdSailorWebView view) {
        // Super runs before the listener, and true is returned even when there is no listener.
        super.onHideCustomView(view);
        if (mWebEvenListener != null) {
            mWebEvenListener.onHideCustomView();
        }
        return true;
    }

    @Override
    public boolean onJsAlert(BdSailorWebView view, String url, String message, JsResult result) {
        // Because && binds tighter than ||, this reads as (listener set and handles it) or super
        // handles it; the same holds for onJsBeforeUnload and onJsConfirm.
        if (mWebEvenListener != null && mWebEvenListener.onJsAlert((HiWebView) view, url, message, result) || super
                .onJsAlert(view, url,
                message, result)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(BdSailorWebView view, String url, String message, JsResult result) {
        if (mWebEvenListener != null && mWebEvenListener.onJsBeforeUnload((HiWebView) view, url, message, result)
                || super.onJsBeforeUnload(view, url, message, result)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsConfirm(BdSailorWebView view, String url, String message, JsResult result) {
        if (mWebEvenListener != null && mWebEvenListener.onJsConfirm((HiWebView) view, url, message, result) || super
                .onJsConfirm(view,
                url, message, result)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsPrompt
            (BdSailorWebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A null or empty message skips the listener and goes straight to super; for example
        // prompt("") is never seen by the listener.
        if (!TextUtils.isEmpty(message)) {
            if (mWebEvenListener != null && mWebEvenListener.onJsPrompt((HiWebView) view, url, message, defaultValue,
                    result)) {
                return true;
            }
        }
        if (super.onJsPrompt(view, url, message, defaultValue, result)) {
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(BdSailorWebView view, int newProgress) {
        // Super is updated first, so the listener sees progress only after the base class has
        // handled it.
        super.onProgressChanged(view, newProgress);
        if (mWebEvenListener != null) {
            mWebEvenListener.onProgressChanged((HiWebView) view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(BdSailorWebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mWebEvenListener != null) {
            // The URL is read from the view at the moment the title arrives and is passed along
            // with the title.
            String url = view.getUrl();
            mWebEvenListener.onReceivedTitle((HiWebView) view, title, url);
        }
    }

    @Override
    @Deprecated
    public boolean onShowCustomView(BdSailorWebView view, View mCustomView, int requestedOrientation,
                                    WebChromeClient.CustomViewCallback customViewCallback) {
        // Both onShowCustomView overloads call super first, then the matching listener overload,
        // and always return true.
        super.onShowCustomView(view, mCustomView, requestedOrientation, customViewCallback);
        if (mWebEvenListener != null) {
            mWebEvenListener.onShowCustomView(mCustomView, requestedOrientation, customViewCallback);
        }
        return true;
    }

    @Override
    public boolean onShowCustomView(BdSailorWebView view, View mCustomView, WebChromeClient.CustomViewCallback
            customViewCallback) {
        super.onShowCustomView(view, mCustomView, customViewCallback);
        if (mWebEvenListener != null) {
            mWebEvenListener.onShowCustomView(mCustomView, customViewCallback);
        }
        return true;
    }

    @Override
    // 选择文件
    public boolean onShowFileChooser
    (BdSailorWebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Unlike the JS dialog handlers, the listener's answer here is final, and super is used
        // only when no listener is set.
        if (mWebEvenListener != null) {
            return mWebEvenListener
                    .onShowFileChooser((HiWebView) view, filePathCallback, fileChooserParams);
        } else {
            return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public void openFileChooser(BdSailorWebView view, ValueCallback valueCallback) {
        if (mWebEvenListener != null) {
            // The missing acceptType and capture are passed as "" so all three overloads reach the
            // same three-argument listener method; with no listener nothing is called, not even
            // super.
            mWebEvenListener.openFileChooser(valueCallback, "", "");
        }
    }

    // 选择文件（带 acceptType）
    @Override
    public void openFileChooser(BdSailorWebView view, ValueCallback valueCallback, String acceptType) {
        if (mWebEvenListener != null) {
            mWebEvenListener.openFileChooser(valueCallback, acceptType, "");
        }
    }

    // 选择文件（带 acceptType 和 capture）
    @Override
    public void openFileChooser
            (BdSailorWebView view, ValueCallback valueCallback, String acceptType, String capture) {
        if (mWebEvenListener != null) {
            mWebEvenListener.openFileChooser(valueCallback, acceptType, capture);
        }
    }

    /**
     * Until this is called every callback falls back to base behaviour; passing null restores that
     * fallback.
     */
    void setWebController(WebViewEventListener listener) {
        this.mWebEvenListener = listener;
    }
}
