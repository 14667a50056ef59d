/*
 * Wraps one android.webkit.WebView as the only child of a FrameLayout and forwards most calls to
 * it unchanged. The engine gets one ViewClient and one ChromeClient at construction. These read
 * the current sailor clients each time an event arrives, so the setters swap handlers without
 * touching the engine. Each setter turns null into a fresh base client, so those fields are never
 * null. onResume and destroy keep BdSailor's current view up to date, and destroy tears the engine
 * down for good.
 */
package com.baidu.browser.sailor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebResourceResponse;

import java.util.Map;

/**
 * The browser view the web pages of the program are shown in. The page engine is Android's own
 * WebView, held as the only child; its events are handed on to the {@link BdSailorWebViewClient}
 * and {@link BdSailorWebChromeClient} set here, with this view as their source.
 */
public class BdSailorWebView extends FrameLayout {

    static final String LOG_TAG = "BdSailorWebView";

    /** While a page shows a view full screen: the frame it sits in, itself, and how to end it. */
    FrameLayout mFullscreenContainer;
    View mCustomView;
    com.baidu.webkit.sdk.WebChromeClient.CustomViewCallback mCustomViewCallback;
    int mOriginalOrientation;

    /**
     * Made in the constructor with this view's context and never replaced; every forwarding method
     * uses it.
     */
    private final WebView mWebView;
    private BdSailorWebViewClientExt mWebViewClientExt = new BdSailorWebViewClientExt();
    /**
     * Set by destroy and read back through isDestroyed.
     */
    private boolean mDestroyed;
    private final BdSailorWebSettings mSettings;
    /**
     * Each client starts as its base, so events that arrive before the host sets its own find a
     * do-nothing handler.
     */
    private BdSailorWebViewClient mWebViewClient = new BdSailorWebViewClient();
    private BdSailorWebChromeClient mWebChromeClient = new BdSailorWebChromeClient();
    private BdSailorWebChromeClientExt mWebChromeClientExt = new BdSailorWebChromeClientExt();

    public BdSailorWebView(final Context context) {
        this(context, null);
    }

    public BdSailorWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdSailorWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWebView = new WebView(context);
        // The settings wrapper shares the engine's settings object, so changes made through
        // getSettings reach this view's engine at once.
        mSettings = new BdSailorWebSettings(mWebView.getSettings());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapters are set once and look up mWebViewClient and mWebChromeClient at each event,
        // so a later setWebViewClient takes effect from the next event.
        mWebView.setWebViewClient(new ViewClient());
        mWebView.setWebChromeClient(new ChromeClient());
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When getHitTestResult gives null, the press is reported as UNKNOWN_TYPE with no
                // title.
                WebView.HitTestResult result = mWebView.getHitTestResult();
                // The hit-test extra, such as a link or image address, goes in as the title; alt
                // and the position are not known here, so null and 0, 0 are passed.
                mWebChromeClientExt.performLongClickExt(BdSailorWebView.this,
                        result != null ? result.getType() : WebView.HitTestResult.UNKNOWN_TYPE,
                        result != null ? result.getExtra() : null, null, 0, 0);
                // The engine still handles the press itself (text selection).
                return false;
            }
        });
    }

    public BdSailorWebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(final BdSailorWebViewClient client) {
        // null means the base client and never a null field, so the adapters need no null check.
        mWebViewClient = client != null ? client : new BdSailorWebViewClient();
    }

    public void setWebChromeClient(final BdSailorWebChromeClient client) {
        mWebChromeClient = client != null ? client : new BdSailorWebChromeClient();
    }

    public void setWebChromeClientExt(final BdSailorWebChromeClientExt client) {
        mWebChromeClientExt = client != null ? client : new BdSailorWebChromeClientExt();
    }

    /**
     * @return what is under the last press in the page (its type and its link, address or number)
     */
    public WebView.HitTestResult getHitTestResult() {
        return mWebView.getHitTestResult();
    }

    public void setDownloadListener(final ISailorDownloadListener listener) {
        if (listener == null) {
            // Clears the engine's listener, so downloads no longer reach any host code.
            mWebView.setDownloadListener(null);
            return;
        }
        // Adapts the engine's callback to the host's interface and passes every argument through
        // as it comes.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(final Object object, final String name) {
        // The object's methods become reachable from page scripts under name; the engine picks it
        // up on the next page load.
        mWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(final String name) {
        mWebView.removeJavascriptInterface(name);
    }

    public void loadUrl(final String url) {
        mWebView.loadUrl(url);
    }

    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        mWebView.loadUrl(url, additionalHttpHeaders);
    }

    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding, final String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        // A null callback is passed on as null, so the engine has nothing to report back;
        // otherwise the result string is handed over as the engine gives it.
        mWebView.evaluateJavascript(script, resultCallback == null ? null
                : new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        resultCallback.onReceiveValue(value);
                    }
                });
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getOriginalUrl() {
        return mWebView.getOriginalUrl();
    }

    /** The height of the page, in CSS pixels. */
    public int getContentHeight() {
        return mWebView.getContentHeight();
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public void reload() {
        mWebView.reload();
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    public void clearCache(final boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void onPause() {
        mWebView.onPause();
    }

    /** The resumed view becomes the one the user works in now. */
    public void onResume() {
        mWebView.onResume();
        // Resuming makes this the view that BdSailor.getCurSailorWebView returns, in place of
        // whichever view was there.
        BdSailor.getInstance().setCurSailorWebView(this);
    }

    public void destroy() {
        mDestroyed = true;
        // Clears the current view only when it is this one, so destroying a background view leaves
        // the resumed one in place.
        if (BdSailor.getInstance().getCurSailorWebView() == this) {
            BdSailor.getInstance().setCurSailorWebView(null);
        }
        // The engine is taken out of the view tree before it is destroyed, as WebView expects; the
        // forwarding methods all reach the destroyed engine afterwards.
        removeView(mWebView);
        mWebView.destroy();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /** @return the browser kernel's page view shown now, or null when the page engine shows it itself */
    public BdWebView getCurrentWebView() {
        return mWebView instanceof BdWebView ? (BdWebView) mWebView : null;
    }

    /** @return the back/forward list of the page view shown now, or null without one */
    public BdSailorWebBackForwardList copyBackForwardList() {
        BdWebView current = getCurrentWebView();
        // Wraps the page view's back/forward state; callers must handle null when there is no
        // BdWebView.
        return current != null ? new BdSailorWebBackForwardList(current.getBackForwardList()) : null;
    }

    /** @return the side of this view that takes the host's further page events */
    public BdSailorWebView getWebViewExt() {
        // The extension calls live on this class itself, so this view is returned.
        return this;
    }

    public BdSailorWebViewClientExt getWebViewClientExt() {
        return mWebViewClientExt;
    }

    public void setWebViewClientExt(final BdSailorWebViewClientExt client) {
        mWebViewClientExt = client != null ? client : new BdSailorWebViewClientExt();
    }

    /** A page asks for the comment panel: handed on to the host's client. */
    public void onShowCommentPanel(final String params, final String callback) {
        // Passes this view as the source, with the page's params and callback name unchanged.
        mWebViewClientExt.onShowCommentPanel(this, params, callback);
    }

    /** A page asks for the verification panel: handed on to the host's client. */
    public void onShowValidateComponent(final String params, final String callback) {
        mWebViewClientExt.onShowValidateComponent(this, params, callback);
    }

    /** Puts the activity's window into full screen, or back. */
    public void setFullscreen(final Activity activity, final boolean enabled) {
        // activity must be non-null; only FLAG_FULLSCREEN on its window changes, and the page or
        // any custom view is left as it is.
        if (enabled) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The browser's own engine can slide a title bar away with the page; the system WebView used
     * here has none, so there is nothing to move.
     */
    public void updateTopControlsState(final boolean enableHiding, final boolean enableShowing,
            final boolean animate) {
    }

    /**
     * Hands the engine's page events on to the sailor client.
     */
    private final class ViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every forward puts this BdSailorWebView in place of the engine's view argument, so
            // clients never see the inner WebView.
            mWebViewClient.onPageStarted(BdSailorWebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebViewClient.onPageFinished(BdSailorWebView.this, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only this older form is overridden; where Android has the request-based form, its
            // base implementation forwards here only for main-frame failures, so subresource
            // errors do not reach the client.
            mWebViewClient.onReceivedError(BdSailorWebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, android.webkit.HttpAuthHandler handler, String host,
                String realm) {
            // The Android handler is wrapped in the sdk type the client expects.
            mWebViewClient.onReceivedHttpAuthRequest(BdSailorWebView.this, new HttpAuthHandler(handler), host, realm);
        }

        @Override
        public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, SslError error) {
            // The SslError is passed on unwrapped; only the handler is adapted.
            mWebViewClient.onReceivedSslError(BdSailorWebView.this, new SslErrorHandler(handler), error);
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The client's response goes straight back to the engine, and null lets the engine
            // fetch the resource itself; newer Android's request-based form calls this one by
            // default.
            return mWebViewClient.shouldInterceptRequest(BdSailorWebView.this, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return mWebViewClient.shouldOverrideKeyEvent(BdSailorWebView.this, event);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // true stops the engine from loading url; false lets it load as usual.
            return mWebViewClient.shouldOverrideUrlLoading(BdSailorWebView.this, url);
        }
    }

    /**
     * Hands the engine's browser-side events on to the sailor chrome client.
     */
    private final class ChromeClient extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            return mWebChromeClient.getVideoLoadingProgressView(BdSailorWebView.this);
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
            // The console message is wrapped, and the client's answer goes back to the engine,
            // where false leaves the message to the engine.
            return mWebChromeClient.onConsoleMessage(BdSailorWebView.this, new ConsoleMessage(consoleMessage));
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return mWebChromeClient.onCreateWindow(BdSailorWebView.this, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final android.webkit.GeolocationPermissions.Callback callback) {
            // The client gets an sdk callback that passes origin, allow and retain straight to the
            // engine's, so answering it answers the page's request.
            mWebChromeClient.onGeolocationPermissionsShowPrompt(BdSailorWebView.this, origin,
                    new GeolocationPermissions.Callback() {
                        @Override
                        public void invoke(String o, boolean allow, boolean retain) {
                            callback.invoke(o, allow, retain);
                        }
                    });
        }

        @Override
        public void onHideCustomView() {
            mWebChromeClient.onHideCustomView(BdSailorWebView.this);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
            return mWebChromeClient.onJsAlert(BdSailorWebView.this, url, message, new JsResult(result));
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, android.webkit.JsResult result) {
            return mWebChromeClient.onJsBeforeUnload(BdSailorWebView.this, url, message, new JsResult(result));
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
            return mWebChromeClient.onJsConfirm(BdSailorWebView.this, url, message, new JsResult(result));
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                android.webkit.JsPromptResult result) {
            return mWebChromeClient.onJsPrompt(BdSailorWebView.this, url, message, defaultValue,
                    new JsPromptResult(result));
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mWebChromeClient.onProgressChanged(BdSailorWebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mWebChromeClient.onReceivedTitle(BdSailorWebView.this, title);
        }

        @Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {
            // The client's boolean is dropped because the engine's method returns nothing; the
            // callback is wrapped so the client can end full screen.
            mWebChromeClient.onShowCustomView(BdSailorWebView.this, view, wrap(callback));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onShowCustomView(View view, int requestedOrientation, final CustomViewCallback callback) {
            mWebChromeClient.onShowCustomView(BdSailorWebView.this, view, requestedOrientation, wrap(callback));
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Both the callback and the chooser parameters are adapted, and the client's answer
            // goes back to the engine as whether filePathCallback will be called.
            return mWebChromeClient.onShowFileChooser(BdSailorWebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, new com.baidu.webkit.sdk.WebChromeClient.FileChooserParams(fileChooserParams));
        }

        /**
         * Adapts the engine's callback to the sdk type; calling onCustomViewHidden on it tells the
         * engine the custom view is gone.
         */
        private com.baidu.webkit.sdk.WebChromeClient.CustomViewCallback wrap(final CustomViewCallback callback) {
            return new com.baidu.webkit.sdk.WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            };
        }
    }
}
