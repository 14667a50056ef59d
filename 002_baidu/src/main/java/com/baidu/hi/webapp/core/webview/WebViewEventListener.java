/*
 * Declares the page callbacks that a HiWebView screen can take over from HiWebChromeClient:
 * JavaScript dialogs, console output, geolocation prompts, load progress and title, custom
 * full-screen views and file choosers. The methods mirror the webkit WebChromeClient ones but take
 * the HiWebView in place of the engine's own view, and the void ones only notify.
 */
package com.baidu.hi.webapp.core.webview;

import android.net.Uri;
import android.view.View;

import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;

/**
 * Browser-side events of a {@link HiWebView} (dialogs, progress, title, file choosers, full-screen
 * views), as {@link HiWebChromeClient} hands them on. A method returning true has handled the event.
 */
public interface WebViewEventListener {

    View getVideoLoadingProgressView();

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    boolean onHideCustomView();

    boolean onJsAlert(HiWebView view, String url, String message, JsResult result);

    boolean onJsBeforeUnload(HiWebView view, String url, String message, JsResult result);

    boolean onJsConfirm(HiWebView view, String url, String message, JsResult result);

    boolean onJsPrompt(HiWebView view, String url, String message, String defaultValue, JsPromptResult result);

    void onProgressChanged(HiWebView view, int newProgress);

    void onReceivedTitle(HiWebView view, String title, String url);

    /**
     * Of the two onShowCustomView overloads, this one also carries the orientation the page asked
     * for.
     */
    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    boolean onShowFileChooser(HiWebView view, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * Unlike onShowFileChooser, this returns nothing and takes a raw ValueCallback.
     */
    void openFileChooser(ValueCallback uploadFile, String acceptType, String capture);
}
