/*
 * Base of the browser-side callbacks. BdSailorWebView's inner chrome client calls one of these for
 * each engine event, passing the BdSailorWebView in place of the engine's view and sdk wrappers
 * around the engine's results and callbacks. Every method here does nothing or returns false or
 * null.
 */
package com.baidu.browser.sailor;

import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;

/**
 * Browser-side events of a {@link BdSailorWebView} (dialogs, progress, title, file choosers,
 * full-screen views); subclasses override the ones they handle. A method that returns false leaves
 * the event to the engine's default.
 */
public class BdSailorWebChromeClient {

    public View getVideoLoadingProgressView(BdSailorWebView view) {
        // null lets the engine show its own progress view.
        return null;
    }

    public boolean onConsoleMessage(BdSailorWebView view, ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * true means the client will supply the new window through resultMsg; false refuses the
     * window.
     */
    public boolean onCreateWindow(BdSailorWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onGeolocationPermissionsShowPrompt(BdSailorWebView view, String origin,
            GeolocationPermissions.Callback callback) {
    }

    /**
     * BdSailorWebView does not pass this return value, nor that of onShowCustomView, back to the
     * engine, because the engine's methods return nothing.
     */
    public boolean onHideCustomView(BdSailorWebView view) {
        return false;
    }

    /**
     * true means the client will confirm or cancel result itself.
     */
    public boolean onJsAlert(BdSailorWebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(BdSailorWebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(BdSailorWebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(BdSailorWebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        return false;
    }

    public void onProgressChanged(BdSailorWebView view, int newProgress) {
    }

    public void onReceivedTitle(BdSailorWebView view, String title) {
    }

    public boolean onShowCustomView(BdSailorWebView view, View customView, int requestedOrientation,
            WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    public boolean onShowCustomView(BdSailorWebView view, View customView,
            WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    /**
     * The answer tells the engine whether filePathCallback will be called; false means it will not
     * be.
     */
    public boolean onShowFileChooser(BdSailorWebView view, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public void openFileChooser(BdSailorWebView view, ValueCallback valueCallback) {
    }

    public void openFileChooser(BdSailorWebView view, ValueCallback valueCallback, String acceptType) {
    }

    public void openFileChooser(BdSailorWebView view, ValueCallback valueCallback, String acceptType,
            String capture) {
    }
}
