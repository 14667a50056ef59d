/*
 * Wraps one HiWebViewContainer per screen and acts as its WebViewCallback. The container reports
 * page and browser events here, and each goes on to the screen's callback when one is set.
 * Otherwise a plain default applies: auth and SSL prompts are cancelled, urls load, and the
 * controller runs the file chooser itself. init must run before the first container is made. The
 * loading and navigation methods do nothing while there is no container, which is the case before
 * createWebView and after onDestroy. attach or setActivity supplies the activity for outside
 * intents, and onExit then onDestroy tear the screen down.
 */
package com.baidu.hi.webapp.core.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.ISailorDownloadListener;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.CookieManager;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;
import com.baidu.webkit.sdk.WebResourceResponse;

import java.util.Map;

/**
 * web容器控制器：owns a screen's {@link HiWebViewContainer} and stands between it and the screen.
 * All events of the page come here first and go on to the screen's {@link WebViewCallback} (set
 * with {@link #setWebEventListener}); without one, the defaults of a plain web view apply and file
 * choosers are served by {@link FileChooser}. Long presses go to the {@link WebViewListener}.
 */
public class WebViewController implements WebViewCallback {

    /**
     * Request code of the file chooser {@link FileChooser} starts.
     */
    private static final int REQUEST_FILE_CHOOSER = 4;

    private final Context context;
    /**
     * The context itself when it is an activity, else null until attach or setActivity;
     * openInBrowser does nothing while it is null.
     */
    private Activity activity;
    private HiWebViewContainer container;
    /**
     * The screen callback every event is handed to; while it is null the defaults in the overrides
     * below apply.
     */
    private WebViewCallback eventListener;
    private WebViewListener webViewListener;
    /**
     * Kept so that a container made later by createWebView gets it too.
     */
    private ISailorDownloadListener downloadListener;
    /**
     * Built with this controller; its result comes back through onActivityResult.
     */
    private final FileChooser fileChooser = new FileChooser(this);

    public WebViewController(final Context context) {
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Sets up the browser kernel; must run before the first web view is created.
     */
    public static void init(final Context context) {
        // Cookies are accepted from here on for the kernel's web views.
        BdSailor.getInstance().init(context);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Creates the controller's web view container.
     */
    public void initWebView() {
        // The controller is its own event owner and keeps its current screen callback.
        createWebView(context, this, null);
    }

    /**
     * Creates a new web view container, which becomes the controller's own.
     *
     * @param ctx      context of the new view
     * @param owner    controller the view reports its events to
     * @param callback screen callback to use from now on, or null to keep the current one
     * @return the new container
     */
    public HiWebViewContainer createWebView(final Context ctx, final WebViewController owner,
            final WebViewCallback callback) {
        // A null callback leaves the current one in place, so this never clears it;
        // setWebEventListener(null) does that.
        if (callback != null) {
            eventListener = callback;
        }
        // From here on, every load, navigation and lifecycle call goes to this new container.
        container = new HiWebViewContainer(ctx);
        // With a null owner, the events come to this controller.
        container.setWebController(owner != null ? owner : this);
        // A download listener set before any container existed is applied now.
        if (downloadListener != null) {
            container.setDownloadListener(downloadListener);
        }
        // The listener decides from what is under the finger. Returning false leaves the press to
        // the view's own long-press handling.
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                return dispatchLongPress();
            }
        });
        return container;
    }

    /**
     * Applies the program's settings (its user agent) to the web view.
     */
    public void initSettings() {
        if (container != null) {
            container.setProductInfoOfUserAgent();
        }
    }

    public HiWebViewContainer getWebViewContainer() {
        return container;
    }

    /**
     * @param visibility View.VISIBLE to show loading progress, else hidden
     */
    public void setProgressBarVisibility(final int visibility) {
        if (container != null) {
            // Any value other than VISIBLE, INVISIBLE as well as GONE, hides the bar.
            container.setIsShowProgressBar(visibility == View.VISIBLE);
        }
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Attaches the screen that shows the controller's web view: it becomes the activity the
     * controller starts choosers from, and is told of long presses when it listens for them.
     */
    public void attach(final Activity host) {
        setActivity(host);
        // A host that is not a WebViewListener leaves any listener already set unchanged.
        if (host instanceof WebViewListener) {
            webViewListener = (WebViewListener) host;
        }
    }

    public void setDownloadListener(final ISailorDownloadListener listener) {
        downloadListener = listener;
        if (container != null) {
            container.setDownloadListener(listener);
        }
    }

    public void setWebViewListener(final WebViewListener listener) {
        webViewListener = listener;
    }

    /**
     * @param listener the screen's callback for the page's events; null stops handing them on
     */
    public void setWebEventListener(final WebViewCallback listener) {
        eventListener = listener;
    }

    public void loadUrl(final String url) {
        if (container != null) {
            container.loadUrl(url);
        }
    }

    public void loadUrl(final String url, final Map<String, String> headers) {
        if (container != null) {
            container.loadUrl(url, headers);
        }
    }

    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding, final String historyUrl) {
        if (container != null) {
            container.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public void refresh() {
        if (container != null) {
            container.reload();
        }
    }

    public void stopLoading() {
        if (container != null) {
            container.stopLoading();
        }
    }

    public String getCurrentUrl() {
        return container != null ? container.getUrl() : null;
    }

    public String getOriginalUrl() {
        return container != null ? container.getOriginalUrl() : null;
    }

    public boolean canGoBack() {
        return container != null && container.canGoBack();
    }

    public boolean canGoForward() {
        return container != null && container.canGoForward();
    }

    public void goBack() {
        if (container != null) {
            container.goBack();
        }
    }

    public void goForward() {
        if (container != null) {
            container.goForward();
        }
    }

    /**
     * Opens the url in the system's browser.
     */
    public void openInBrowser(final String url) {
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }
        try {
            // ACTION_VIEW with the url's Uri lets the system pick the app that handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No browser on the device: the link stays in the app.
        }
    }

    /**
     * Hands the result of the file chooser the controller started back to the page.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Other request codes belong to the screen and are ignored here, so a screen may pass on
        // all of its results.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            fileChooser.onFileChosen(resultCode, intent);
        }
    }

    /**
     * The back key goes back in the page's history while there is one.
     *
     * @return true when the key was used
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Other keys, or back with no history left, return false so the screen handles them, for
        // example by closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void onPause() {
        if (container != null) {
            container.onPause();
        }
    }

    public void onResume() {
        if (container != null) {
            container.onResume();
        }
    }

    /**
     * The screen is leaving: the page stops loading and nobody is told of its events any more.
     */
    public void onExit() {
        // The listeners are dropped but the container stays alive until onDestroy; events that
        // still arrive get the defaults.
        stopLoading();
        eventListener = null;
        webViewListener = null;
    }

    public void onDestroy() {
        if (container != null) {
            // Destroyed and dropped, so every later container call is skipped by the null checks.
            container.destroy();
            container = null;
        }
        activity = null;
    }

    private boolean dispatchLongPress() {
        if (webViewListener == null || container == null) {
            return false;
        }
        // The hit test describes what was touched last; getExtra holds its text, such as the
        // address, phone number or link url.
        WebView.HitTestResult result = container.getWebView().getHitTestResult();
        if (result == null || result.getExtra() == null) {
            return false;
        }
        String extra = result.getExtra();
        // Each kind goes to its own listener method and counts as handled. A plain image and an
        // image inside a link both go to onLongPressImgAnchor; any other kind returns false.
        switch (result.getType()) {
            case WebView.HitTestResult.EMAIL_TYPE:
                webViewListener.onLongPressEmail(extra);
                return true;
            case WebView.HitTestResult.GEO_TYPE:
                webViewListener.onLongPressGEO(extra);
                return true;
            case WebView.HitTestResult.PHONE_TYPE:
                webViewListener.onLongPressNumber(extra);
                return true;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                webViewListener.onLongPressSrcAnchor(extra);
                return true;
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                webViewListener.onLongPressImgAnchor(extra);
                return true;
            default:
                return false;
        }
    }

    // ------------------- WebViewCallback: handed on to the screen ---------------------------

    @Override
    public Activity getActivity() {
        // The screen's activity wins when it has one. The check against this matters: a controller
        // set as its own listener would otherwise call itself without end.
        if (eventListener != null && eventListener != this && eventListener.getActivity() != null) {
            return eventListener.getActivity();
        }
        return activity;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return eventListener != null ? eventListener.getVideoLoadingProgressView() : null;
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        // False with no screen lets the message reach the kernel's own console handling.
        return eventListener != null && eventListener.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissions.Callback callback) {
        if (eventListener != null) {
            eventListener.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public boolean onHideCustomView() {
        return eventListener != null && eventListener.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(final HiWebView view, final String url, final String message, final JsResult result) {
        // For this and the other JS dialogs, false with no screen leaves the dialog to the
        // kernel's default handling.
        return eventListener != null && eventListener.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(final HiWebView view, final String url, final String message,
            final JsResult result) {
        return eventListener != null && eventListener.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(final HiWebView view, final String url, final String message, final JsResult result) {
        return eventListener != null && eventListener.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(final HiWebView view, final String url, final String message,
            final String defaultValue, final JsPromptResult result) {
        return eventListener != null && eventListener.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(final HiWebView view, final int newProgress) {
        // The container's own progress bar is updated first, whether or not a screen listens.
        if (container != null) {
            container.setProgress(newProgress);
        }
        if (eventListener != null) {
            eventListener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(final HiWebView view, final String title, final String url) {
        if (eventListener != null) {
            eventListener.onReceivedTitle(view, title, url);
        }
    }

    @Override
    public void onShowCustomView(final View view, final int requestedOrientation,
            final WebChromeClient.CustomViewCallback callback) {
        if (eventListener != null) {
            eventListener.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
        if (eventListener != null) {
            eventListener.onShowCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(final HiWebView view, final ValueCallback<Uri[]> filePathCallback,
            final WebChromeClient.FileChooserParams fileChooserParams) {
        // A screen that listens takes over the chooser completely.
        if (eventListener != null) {
            return eventListener.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
        // Otherwise the single-file chooser is used. Its one Uri is wrapped into the array this
        // call expects, and a cancelled pick passes null. Returning true tells the view the
        // callback will be answered.
        fileChooser.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(final Uri uri) {
                filePathCallback.onReceiveValue(uri != null ? new Uri[] {uri} : null);
            }
        }, "", "");
        return true;
    }

    @Override
    public void openFileChooser(final ValueCallback uploadFile, final String acceptType, final String capture) {
        if (eventListener != null) {
            eventListener.openFileChooser(uploadFile, acceptType, capture);
        } else {
            // Null accept type and null capture become empty strings, as in onShowFileChooser.
            fileChooser.openFileChooser(uploadFile, acceptType == null ? "" : acceptType,
                    capture == null ? "" : capture);
        }
    }

    @Override
    public void onPageFinished(final HiWebView view, final String url) {
        // Loading events are only passed on; with no screen they are dropped.
        if (eventListener != null) {
            eventListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(final HiWebView view, final String url, final Bitmap favicon) {
        if (eventListener != null) {
            eventListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(final HiWebView view, final int errorCode, final String description,
            final String failingUrl) {
        if (eventListener != null) {
            eventListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(final HiWebView view, final HttpAuthHandler handler, final String host,
            final String realm) {
        if (eventListener != null) {
            eventListener.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            // With no screen to ask the user, the credentials request is refused.
            handler.cancel();
        }
    }

    @Override
    public void onReceivedSslError(final HiWebView view, final SslErrorHandler handler, final SslError error) {
        if (eventListener != null) {
            eventListener.onReceivedSslError(view, handler, error);
        } else {
            // With no screen, a page with a certificate error is not loaded: cancel stops it
            // instead of going on.
            handler.cancel();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final HiWebView view, final String url) {
        return eventListener != null ? eventListener.shouldInterceptRequest(view, url) : null;
    }

    @Override
    public boolean shouldOverrideKeyEvent(final HiWebView view, final KeyEvent event) {
        // False with no screen: the key goes to the page as usual.
        return eventListener != null && eventListener.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final HiWebView view, final String url) {
        // False with no screen: the view loads the url itself.
        return eventListener != null && eventListener.shouldOverrideUrlLoading(view, url);
    }
}
