/*
 * Connects a BdWebView's web-engine callbacks to the platform event center and to named features,
 * and decides which navigations are handled outside the web view. Each page lifecycle callback
 * wraps the view and URL in an event args object and sends it by numeric event id. onPageStarted
 * records currentUrl and the anti-hijack flag, and shouldInterceptRequest later reads both to
 * decide whether to block sub-resources. shouldOverrideUrlLoading first asks the preload and
 * error-page features. It then walks an ordered list of UrlHandler inner classes, and the first
 * handler whose shouldHandle returns true claims the URL, usually by launching an Intent instead
 * of loading it.
 */
package com.baidu.browser.sailor.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdPageFinishedEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdPageStartedEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdReceivedErrorEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdUpdateVisitedHistoryEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdWebPageEventArgs;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.platform.stats.PageViewTracker;
import com.baidu.browser.sailor.feature.pageload.PageLoadFeature;
import com.baidu.browser.sailor.feature.pageload.PageLoadListener;
import com.baidu.browser.sailor.feature.urlload.UrlLoadFeature;
import com.baidu.browser.sailor.feature.contextmenu.ContextMenuHandler;
import com.baidu.browser.sailor.feature.errorpage.ErrorPageSearchFeature;
import com.baidu.browser.sailor.feature.antihijack.AntiHijackFeature;
import com.baidu.browser.sailor.feature.adblock.AdBlockFeature;
import com.baidu.browser.sailor.feature.ssl.SslErrorListener;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.webkit.sdk.ClientCertRequest;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.baidu.webkit.sdk.WebView;
import com.baidu.webkit.sdk.WebViewClient;
import com.baidu.webkit.sdk.WebViewClient.SecurityInfo;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Self-defined Sailor View Client.
 */
public class SailorWebViewClient extends WebViewClient implements PageLoadFeature, UrlLoadFeature, ContextMenuHandler {

    private static final String TAG = SailorWebViewClient.class.getSimpleName();
    // http auth请求是否被取消
    protected boolean httpAuthCancelled = false;
    /**
     * Handlers are consulted in insertion order and the first match wins, so those added through
     * addInterceptor run after every built-in handler.
     */
    private List<UrlHandler> interceptors;
    /**
     * Main-document URL of the page now loading, set in onPageStarted; shouldInterceptRequest
     * treats any request with a different URL as a sub-resource of this page.
     */
    private String currentUrl;
    /**
     * True while the anti-hijack feature monitors the current page; if that feature is absent when
     * a page starts, the previous page's value is kept.
     */
    private boolean antiHijackTriggered = false;

    /**
     * The order matters because ExternalAppHandler claims almost every URL that is not http, https
     * or file. For example, "about:blank" must reach AboutBlankHandler first, which only claims
     * it, or it would be parsed as an external intent.
     */
    public SailorWebViewClient() {
        interceptors = new ArrayList<UrlHandler>();
        addInterceptor(new TelSmsHandler());
        addInterceptor(new MarketHandler());
        addInterceptor(new BdsOpenUrlHandler());
        addInterceptor(new MailToHandler());
        addInterceptor(new AboutBlankHandler());
        addInterceptor(new ExternalAppHandler());
    }

    public String getFallbackText(int aErrorCode, String aDescription) {
        return "";
    }

    public void addInterceptor(UrlHandler interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    /**
     * Only the error-page view type maps to a native view class; every other type yields null.
     */
    public Class<? extends View> getNativeViewClass(final BdWebView aBaseWebView,
            BdSailorWebViewClientExt.ENativeViewType aType) {
        if (aType == BdSailorWebViewClientExt.ENativeViewType.ERROR_PAGE_VEIEW) {
            return BdDefaultErrorPage.class;
        }
        return null;
    }

    /**
     * Views that are not a BdWebView are ignored. Setting the loading URL before updateNativeViews
     * lets native views refresh against the URL the history entry now points at.
     */
    @Override
    public void doUpdateVisitedHistory(WebView aWebview, String aUrl, boolean aIsReload) {
        if (aWebview instanceof BdWebView) {
            BdSailorPlatform.getEventCenter().sendEvent(
                    8,
                    new BdUpdateVisitedHistoryEventArgs((BdWebView) aWebview, aUrl, aIsReload));
            ((BdWebView) aWebview).setLoadingUrl(aUrl);
            ((BdWebView) aWebview).updateNativeViews();
        }
    }

    /**
     * The event goes out before the superclass callback runs, and only when the view is a
     * BdWebView; onFirstPaintDid and onFirstScreenPaintFinished follow the same pattern with their
     * own event ids.
     */
    @Override
    public void onFirstLayoutDid(WebView aWebView, String aUrl) {
        if (aWebView instanceof BdWebView) {
            BdWebPageEventArgs args = new BdWebPageEventArgs((BdWebView) aWebView, aUrl);
            BdSailorPlatform.getEventCenter().sendEvent(19,
                    args);
        }
        super.onFirstLayoutDid(aWebView, aUrl);
    }

    @Override
    public void onFirstPaintDid(WebView aWebView, String aUrl) {
        if (aWebView instanceof BdWebView) {
            BdWebPageEventArgs args = new BdWebPageEventArgs((BdWebView) aWebView, aUrl);
            BdSailorPlatform.getEventCenter().sendEvent(20,
                    args);
        }
        super.onFirstPaintDid(aWebView, aUrl);
    }

    @Override
    public void onFirstScreenPaintFinished(WebView aWebView, String aUrl) {
        if (aWebView instanceof BdWebView) {
            BdWebPageEventArgs args = new BdWebPageEventArgs((BdWebView) aWebView, aUrl);
            BdSailorPlatform.getEventCenter().sendEvent(21,
                    args);
        }
        super.onFirstScreenPaintFinished(aWebView, aUrl);
    }

    /**
     * Returns the HTML the engine shows for a failed load. A non-null page from the
     * ERRORPAGESEARCH feature wins and skips the statistic. Otherwise an error statistic built by
     * the sailor client is recorded and the platform's default error HTML is returned.
     */
    @Override
    public String onGetErrorContent(WebView aWebView, int aErrorCode, String aErrorDescription,
            String aUrl) {
        // 触发错误页停留页面的处理
        BdLog.d("devuser01", Thread.currentThread().toString());
        BdLog.d("devuser01", "onGetErrorContent");
        
        String errorPageHtml = null;

        BdSailorClient sailorClient = BdSailor.getInstance().getSailorClient();

        Feature errorPageSearchFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName("ERRORPAGESEARCH");
        if(errorPageSearchFeature != null) {
            ErrorPageSearchFeature feature = (ErrorPageSearchFeature) errorPageSearchFeature;
            if(feature != null) {
                errorPageHtml = feature.getErrorPageHtml(aUrl, aErrorCode, aErrorDescription);
                if(errorPageHtml != null) {
                    return errorPageHtml;
                }
            }


        }

        
        // 发送统计
        BdSailorPlatform.getStatic().addStat("010506", sailorClient.getErrorPageInfo(
                aWebView.getContext(), aErrorCode, aErrorDescription, aUrl, null));

        // 返回错误页
        errorPageHtml = BdSailorPlatform.getDefaultErrorPageHtml(aWebView.getContext());
        
        return errorPageHtml;
    }

    @Override
    public void onKeywordExtension(final WebView aWebView, String aCombox, String aQuery) {
    }

    /**
     * Runs after super and only for a BdWebView. It initializes the secure processor for one host
     * package, posts a message to the view's handler and refreshes native views. It drops the
     * error page when no error code is set, may schedule a delayed message flagged on the current
     * history item, and finally broadcasts the page-finished event.
     */
    @Override
    public void onPageFinished(final WebView aBaseWebView, final String url) {
        Log.d("helloworld", "onPageFinished");
        super.onPageFinished(aBaseWebView, url);
        if (aBaseWebView instanceof BdWebView) {
            BdWebView webView = (BdWebView) aBaseWebView;
            // The secure processor is re-initialized only when the host app's package name
            // contains this fixed substring; onPageStarted applies the same test.
            if (aBaseWebView.getContext().getPackageName().contains("com.baidu.searchbox")) {
                webView.getSecureProcessor().init();
            }
            if (webView != null) {
                webView.getHandler().sendMessage(
                        webView.getHandler().obtainMessage(1048832));

                webView.updateNativeViews();
            }
            // 如果进入页面无错误跳转，则移除错误页
            if (webView.getErrorCode() == 0) {
                webView.removeErrorPage();
            }

            // The current history item can carry a Boolean under this user-data key. When it is
            // true, a second handler message is sent 2000 ms later instead of right away.
            BackForwardState session = webView.getBackForwardList();
            if (session != null && session.getCurrentItem() != null) {
                Boolean needLeave = (Boolean) session
                        .getCurrentItem().getUserData(9441296);
                if (needLeave != null && needLeave) {
                    webView.getHandler().sendMessageDelayed(
                            webView.getHandler().obtainMessage(1048833), 2000);
                }
            }

            // The same args object is dispatched twice for event id 10, once through sendEvent and
            // once through postEvent.
            BdPageFinishedEventArgs args = new BdPageFinishedEventArgs(webView, url);
            BdSailorPlatform.getEventCenter().sendEvent(10, args);
            BdSailorPlatform.getEventCenter()
                    .postEvent(10, args);
        }
    }

    /**
     * currentUrl and the anti-hijack decision are stored before super runs, so sub-resource
     * requests issued during the start of the load already compare against the new page. The
     * page-started event and the loading URL are then set only for a BdWebView.
     */
    @Override
    public void onPageStarted(WebView view, String aUrl, Bitmap aFavicon) {
        Log.d("helloworld", "onPageStarted, aurl = " + aUrl);
        currentUrl = aUrl;
        AntiHijackFeature feature = (AntiHijackFeature) BdSailorPlatform.getFeatureCenter()
                .getFeatureByName("ANTIHIJACK");
        if (feature != null) {
            antiHijackTriggered = feature.shouldMonitor(currentUrl);
        }
        super.onPageStarted(view, aUrl, aFavicon);
        if (view.getContext().getPackageName().contains("com.baidu.searchbox") && view instanceof BdWebView) {
            ((BdWebView) view).getSecureProcessor().init();
        }
        if (view instanceof BdWebView) {
            BdWebView webView = (BdWebView) view;
            BdPageStartedEventArgs args = new BdPageStartedEventArgs(webView, aUrl, aFavicon);
            BdSailorPlatform.getEventCenter().sendEvent(5, args);
            webView.setLoadingUrl(aUrl);
        }
    }

    /**
     * Only an enabled PRELOADNEXT feature receives the URL, and that feature must also be a
     * PageLoadListener for the cast to succeed.
     */
    @Override
    public void onPreloadUrlFound(WebView aWebView, String aUrl) {
        Feature feature = BdSailorPlatform.getFeatureCenter().getFeatureByName("PRELOADNEXT");
        if (feature != null && feature.isEnable()) {
            PageLoadListener listener = (PageLoadListener) feature;
            if (listener != null) {
                listener.onPageLoadUrl((BdWebView) aWebView, aUrl);
            }
        }
    }

    /**
     * Every client-certificate request is cancelled, so no certificate is ever offered to a
     * server.
     */
    @Override
    public void onReceivedClientCertRequest(WebView aWebView, ClientCertRequest aRequest, String aHost) {
        aRequest.cancel();
    }

    /**
     * Records the failing code on the view, shows the internal error page for every error code and
     * broadcasts the error event. The two null arguments leave the request and response slots of
     * the args empty.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        BdLog.d("helloworld", "onReceivedError");
        Log.d(TAG, "ErrorCode:" + errorCode + " Des:" + description + " Url = " + failingUrl);

        if (view instanceof BdWebView) {
            // 设置失败码
            ((BdWebView) view).setErrorCode(errorCode);
        }

        BdWebView webView = (BdWebView) view;
        //内部错误页--所有错误都显示内部错误页
        webView.showErrorPage(failingUrl);
        
        BdReceivedErrorEventArgs args = new BdReceivedErrorEventArgs(
                webView, null, null, errorCode, description, failingUrl);
        BdSailorPlatform.getEventCenter().sendEvent(6, args);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handle, String host, String realm) {
        httpAuthCancelled = false;
        if(view == null || !RegexUtil.matchesHost(view.getUrl(), host)) {
            handle.cancel();
            httpAuthCancelled = true;
        }
    }

    @Override
    public void onSecurityCheckResult(WebView aWebView, String aUrl, SecurityInfo aInfo) {
    }

    /**
     * Certificate errors go to the SSL feature, which warns the user and lets them decide; without
     * it the load is cancelled.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL feature takes over only if it implements SslErrorListener and the view is a
        // BdWebView; any other combination falls through to cancel.
        Feature feature = BdSailorPlatform.getFeatureCenter().getFeatureByName("SSL");
        if (feature instanceof SslErrorListener && view instanceof BdWebView) {
            ((SslErrorListener) feature).onReceivedSslError((BdWebView) view, handler, error);
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onZeusVideoInfo(WebView webview, String arg1, String arg2, Object arg3) {
        super.onZeusVideoInfo(webview, arg1, arg2, arg3);
    }

    /**
     * The secure processor is consulted first for every request, but its response is returned only
     * if ad blocking does not replace the request. Ad-block checks apply only to requests whose
     * URL differs from currentUrl, so the main document itself is never blocked. FORCE_BLOCK
     * always blocks, while BLOCK blocks only when the user setting enables ad blocking. For
     * example, a script flagged BLOCK with the setting off falls through to the secure-processor
     * response or the default.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse response = ((BdWebView) webView).getSecureProcessor().interceptRequest((BdWebView) webView, url);

        Feature adblockFeature = null;
        boolean adBlock = BdSailor.getInstance().getSailorSettings().isAdBlockEnable();
        if (currentUrl != null && !TextUtils.equals(currentUrl, url)) {
            adblockFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName(
                    "ADBLOCK2");
            if (adblockFeature instanceof AdBlockFeature) {
                AdBlockFeature feature = (AdBlockFeature) adblockFeature;
                if (feature != null) {
                    AdBlockFeature.AdBlockResult result = feature.checkBlock(url, currentUrl);
                    AntiHijackFeature antiHijackFeature = (AntiHijackFeature) BdSailorPlatform.getFeatureCenter()
                            .getFeatureByName("ANTIHIJACK");
                    // While the page is monitored, every request the ad-block feature flags at all
                    // is recorded, whether or not it is then blocked.
                    if (antiHijackFeature != null && antiHijackTriggered && result != AdBlockFeature.AdBlockResult.NOT_BLOCK) {
                        antiHijackFeature.recordRequest(url);
                    }

                    // force to block the page
                    if (result == AdBlockFeature.AdBlockResult.FORCE_BLOCK) {
                        // The blocked resource is replaced with a tiny empty HTML body with no
                        // declared encoding, so the engine receives a response instead of making
                        // the network request.
                        return new WebResourceResponse(
                                "text/html", null, new ByteArrayInputStream("<div/>".getBytes()));
                    } else if (adBlock && result == AdBlockFeature.AdBlockResult.BLOCK) {
                        return new WebResourceResponse(
                                "text/html", null, new ByteArrayInputStream("<div/>".getBytes()));
                    }
                }
            }
        }
        if (response != null) {
            return response;

        }
        return super.shouldInterceptRequest(webView, url);
    }

    /**
     * Keyword extension is allowed only when the BAIKE feature exists and is enabled for this
     * particular view.
     */
    @Override
    public boolean shouldKeywordExtension(final WebView aWebView, final String aQuery) {
        Feature feature = BdSailorPlatform.getInstance().findSailorFeature("BAIKE");
        if (feature != null && ((BdWebView) aWebView).isFeatureEnabled(feature)) {
            return true;
        }
        return false;
    }

    /**
     * Only the PRELOADNEXT feature's answer can claim the URL on its own. The ERRORPAGESEARCH
     * feature is given the URL, but its result is ignored. When preload does not claim the URL,
     * the handlers run in order and the first match returns true, so the web view does not load
     * it. If that match is BdsOpenUrlHandler, any web fallback URL it stored is loaded into this
     * same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl) {
        boolean interceptorResult = false;
        BdWebView baseWebView = (BdWebView) aWebView;
        if (baseWebView != null) {
            Feature nextPage = BdSailorPlatform.getInstance()
                    .findSailorFeature("PRELOADNEXT");
            if (nextPage != null) {
                interceptorResult = nextPage
                        .shouldOverrideUrlLoading(
                                baseWebView.getViewDelegate().getSailorWebView(), baseWebView, aUrl);
            }
            Feature errorPageSearch = BdSailorPlatform.getInstance()
                    .findSailorFeature("ERRORPAGESEARCH");
            if (errorPageSearch != null && errorPageSearch.isEnable()) {
                errorPageSearch.shouldOverrideUrlLoading(
                        baseWebView.getViewDelegate().getSailorWebView(), baseWebView, aUrl);
            }
        }
        if (!interceptorResult) {
            for (UrlHandler interceptor : interceptors) {
                if (interceptor.shouldHandle(aWebView.getContext(), aUrl)) {
                    if (interceptor instanceof BdsOpenUrlHandler) {
                        ((BdsOpenUrlHandler) interceptor).loadFallback(aWebView);
                    }
                    return true;
                }
            }
        }
        return interceptorResult;
    }

    @Override
    public boolean shouldShowSubject(WebView aWebView, String aUrl, String aSubject,
            String aAttachUrl) {
        return false;
    }

    /**
     * Base for URL handlers: shouldHandle returns true when the handler has claimed the URL,
     * whether or not an app was actually started.
     */
    abstract class UrlHandler {

        abstract boolean shouldHandle(Context context, String url);

        /**
         * Adds NEW_TASK and starts the intent only when the context is an Activity; any other
         * context returns false without starting anything. A missing activity or a security
         * refusal shows a toast whose text resource is looked up by name, and every failure path
         * returns false.
         */
        protected boolean launchIntent(Context context, Intent intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivity(intent);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                int msgId = context.getResources().getIdentifier(
                        "sailor_msg_activity_not_found", "string", context.getPackageName());
                Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                int msgId = context.getResources().getIdentifier(
                        "sailor_msg_activity_not_found", "string", context.getPackageName());
                Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Claims every about: URL, which keeps it away from ExternalAppHandler and from the web view.
     * Nothing is launched for it.
     */
    class AboutBlankHandler extends UrlHandler {

        @Override
        boolean shouldHandle(Context context, String url) {
            if (url.startsWith("about:")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Claims nearly every URL that is not http, https or file. A URI syntax error is the only
     * other case that returns false and lets the web view try to load it. Unresolvable intents
     * with no package, failed launches and non-Activity contexts still return true, so such URLs
     * are swallowed.
     */
    @SuppressLint("NewApi")
    class ExternalAppHandler extends UrlHandler {

        @Override
        public boolean shouldHandle(Context context, String url) {
            Intent intent;

            if (url.startsWith("http://")
                    || url.startsWith("https://")
                    || url.startsWith("file://")) {
                // Let webview process these url.
                return false;
            }

            Feature sf = BdSailorPlatform.getInstance()
                    .findSailorFeature("SCHEMAINTERCEPT");
            // When the SCHEMAINTERCEPT feature is enabled and claims the URL, only a statistic and
            // the page-view tracker are updated, and no intent is built here.
            if (sf != null && sf.isEnable()
                    && sf.shouldOverrideUrlLoading(null, null, url)) {
                // send stat
                BdSailorPlatform.getStatic().addStat("010803", url);
                PageViewTracker.getInstance()
                        .onSchemeInvoked(url, false, false);
            } else {
                // send stat
                BdSailorPlatform.getStatic().addStat("010804", url);
                // Try to construct the intent from the URI.
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    BdLog.d(BdSailor.LOG_TAG, "Bad URI " + url + ": " + e.getMessage());
                    PageViewTracker.getInstance()
                            .onSchemeInvoked(url, true, false);
                    return false;
                }

                // No installed activity matches the intent. If it names a package, the store is
                // searched for that package instead; otherwise the URL is still reported as
                // handled.
                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                    PageViewTracker.getInstance()
                            .onSchemeInvoked(url, true, false);
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"
                                + packagename));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        return launchIntent(context, intent);
                    }

                    // No activity can handle this url.
                    return true;
                }
                PageViewTracker.getInstance()
                        .onSchemeInvoked(url, true, true);
                // Clearing the component, and the selector on API 15 and later where it exists,
                // means only activities that declare a browsable filter for this data can receive
                // the intent, not a component named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Restrict the scope of the intent
                intent.setComponent(null);

                if (Build.VERSION.SDK_INT >= 15) {
                    intent.setSelector(null);
                }

                try {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        // A request code of -1 asks for no result. If startActivityIfNeeded
                        // returns false, or the activity is not found, control reaches the final
                        // return true.
                        if (activity.startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    BdLog.printStackTrace(e);
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                    return true;
                }
            }
            return true;
        }
    }

    class BdsOpenUrlHandler extends UrlHandler {

        /**
         * Web URL saved by shouldHandle for shouldOverrideUrlLoading to load right after;
         * loadFallback clears it before loading, so each saved URL is used only once.
         */
        private String fallbackUrl;

        private void loadFallback(WebView webView) {
            if (fallbackUrl != null) {
                String target = fallbackUrl;
                fallbackUrl = null;
                webView.loadUrl(target);
            }
        }

        @SuppressLint("NewApi")
        private String resolveOpenUrl(Context context, String url) {
            String rawWebUrl = RegexUtil.getUrlParam(url, "weburl");
            String webUrl = rawWebUrl;
            if (!TextUtils.isEmpty(rawWebUrl)) {
                webUrl = URLDecoder.decode(rawWebUrl);
            }
            String rawNativeUrl = RegexUtil.getUrlParam(url, "nativeurl");
            String nativeUrl = rawNativeUrl;
            if (!TextUtils.isEmpty(rawNativeUrl)) {
                nativeUrl = URLDecoder.decode(rawNativeUrl);
            }
            boolean isIntentResolveActivity = false;
            Intent intent = null;

            if (!TextUtils.isEmpty(nativeUrl)) {
                try {
                    intent = Intent.parseUri(nativeUrl, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            if (intent != null) {
                String packagename = intent.getPackage();
                if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                    isIntentResolveActivity = true;
                    int minVersion = intent.getIntExtra("minversion", -1);
                    if (packagename != null && minVersion > 0) {
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo =
                                    context.getPackageManager().getPackageInfo(packagename, 0);
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // An installed versionCode below the intent's minversion extra is treated
                        // as if no app resolved, so the web URL is used instead. A missing package
                        // or a minversion of zero or less skips this check.
                        if (packageInfo != null && packageInfo.versionCode < minVersion) {
                            // 已安装版本低于要求的最低版本
                            isIntentResolveActivity = false;
                        }
                    }

                }
            }

            if (!isIntentResolveActivity) {
                return TextUtils.isEmpty(webUrl) ? url : webUrl;
            } else {
                context.startActivity(intent);
            }
            return "";
        }

        /**
         * Only the openurl host is handled, and other bds hosts fall through to the later
         * handlers. An empty result means the app was launched. An http or https result is saved
         * as the fallback and claimed. Anything else, such as the bds URL itself when weburl is
         * missing, is passed to a fresh ExternalAppHandler.
         */
        public boolean shouldHandle(Context context, String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith("bds://")) {
                if (!"openurl".equals(Uri.parse(url).getHost())) {
                    return false;
                }
                url = resolveOpenUrl(context, url);
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    fallbackUrl = url;
                    return true;
                }
                ExternalAppHandler handler = new ExternalAppHandler();
                return handler.shouldHandle(context, url);
            } else {
                return false;
            }
        }
    }

    /**
     * Handles mailto, rtsp and ftp URLs. Mail and rtsp start an activity directly and return true
     * even when the start throws, so the web view never loads them. ftp goes through launchIntent,
     * whose result is returned.
     */
    class MailToHandler extends UrlHandler {

        @Override
        public boolean shouldHandle(Context context, String url) {
            Intent intent;
            if (url.startsWith("mailto:")) {
                // The mailto address, subject, cc and body are copied into an ACTION_SEND intent
                // of type text/plain, with the address wrapped in a one-element array.
                MailTo mailTo = MailTo.parse(url);
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else if (url.startsWith("rtsp:")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } else if (url.startsWith("ftp://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                return launchIntent(context, intent);
            }
            return false;
        }
    }

    class MarketHandler extends UrlHandler {

        /**
         * Prefixes that mark a URL as an app-store link, both the store's own scheme and its web
         * search and details pages over http or https.
         */
        private final String[] marketPrefixes = {
                "market://",
                "http://market.android.com/search?q=",
                "https://market.android.com/search?q=",
                "http://market.android.com/details?id=",
                "https://market.android.com/details?id=",
                "http://play.google.com/store/search?q=",
                "https://play.google.com/store/search?q=",
                "http://play.google.com/store/apps/details?id=",
                "https://play.google.com/store/apps/details?id=",
        };

        private boolean isMarketUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                for (int i = 0; i < marketPrefixes.length; i++) {
                    if (url.startsWith(marketPrefixes[i])) {
                        return true;
                    }
                }
            }
            return false;
        }

        @SuppressLint("NewApi")
        private boolean handleMarketIntent(Context context, String urlScheme) {
            if (!TextUtils.isEmpty(urlScheme) && isMarketUrl(urlScheme)) {
                Intent intent;
                try {
                    intent = Intent.parseUri(urlScheme, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    BdLog.d(BdSailor.LOG_TAG, "Bad URI " + urlScheme + ": " + e.getMessage());
                    return false;
                }
                if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pname:" + packageName));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        launchIntent(context, intent);
                        return true;
                    }
                    showNoAppWarning(context,
                            urlScheme.substring(0, urlScheme.indexOf(":")));
                    return true;
                } else {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }
                    List<PackageInfo> packages =
                            context.getPackageManager().getInstalledPackages(0);
                    for (PackageInfo pack : packages) {
                        if (pack.packageName.equals("com.baidu.appsearch")
                                || pack.packageName.equals(context.getPackageName())) {
                            intent.setPackage(pack.packageName);
                            break;
                        }
                    }
                    intent.setComponent(null);
                    try {
                        boolean isStartActivity = false;
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            isStartActivity = activity.startActivityIfNeeded(intent, -1);
                        } else {
                            return false;
                        }
                        if (isStartActivity) {
                            return true;
                        }
                    } catch (Exception ex) {
                        BdLog.e(BdSailor.LOG_TAG, ex);
                        return false;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        /**
         * If the intent route does not handle a store URL, a plain browsable VIEW intent for the
         * same URL is tried through launchIntent. Non-store URLs are never claimed.
         */
        public boolean shouldHandle(Context context, String url) {
            if (handleMarketIntent(context, url)) {
                return true;
            }
            if (isMarketUrl(url)) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                return launchIntent(context, intent);
            }
            return false;
        }

        /**
         * Layout, view ids and strings are looked up by name at run time. The dialog can be
         * dismissed by its button or by touching outside it. A main-looper handler closes it after
         * 4000 ms if it is still showing.
         */
        public void showNoAppWarning(final Context context, String appName) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(
                    context.getResources().getIdentifier(
                            "sailor_noapp_support_warnings", "layout", context.getPackageName()), null);
            TextView mTitle = (TextView) view.findViewById(context.getResources().getIdentifier(
                    "sailor_noapp_support_warnings_header", "id", context.getPackageName()));
            mTitle.setText(context.getResources().getIdentifier(
                    "sailor_noapp_support_warning",
                    "string", context.getPackageName()));
            TextView mWarningContent = (TextView) view.findViewById(context.getResources()
                    .getIdentifier(
                            "sailor_noapp_support_warnings_text",
                            "id", context.getPackageName()));
            mWarningContent.setText("浏览器不支持该协议，请安装应用程序:" + appName + "后再试。");

            final AlertDialog createDialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .setPositiveButton(context.getResources().getIdentifier(
                            "sailor_common_ok",
                            "string", context.getPackageName()), new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).show();
            createDialog.setCanceledOnTouchOutside(true);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (createDialog != null && createDialog.isShowing()) {
                        createDialog.dismiss();
                    }
                }
            }, 4000);
        }
    }


    /**
     * Turns telephone, WTAI and SMS URLs into dial or compose intents. Matching tel and sms URLs
     * are always claimed, even if the intent fails, and a WTAI URL is claimed when it is longer
     * than the full WTAI prefix.
     */
    class TelSmsHandler extends UrlHandler {

        private void sendSms(Context context, String phone, String sms_body) {
            if (context == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + phone));
            intent.putExtra("sms_body", sms_body);
            launchIntent(context, intent);
        }

        private void dialNumber(Context context, String number) {
            if (context == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            launchIntent(context, intent);
        }

        @Override
        public boolean shouldHandle(Context context, String url) {
            final String SCHEME_TEL = "tel:";
            final String SCHEME_SMS = "sms:";
            final String SCHEME_WTAI = "wtai://wp/wc;";

            if (url.startsWith("wtai://")) {
                int wtaiLength = SCHEME_WTAI.length();
                if (url.length() > wtaiLength) {
                    dialNumber(context, url.substring(wtaiLength));
                    return true;
                }
            } else if (url.startsWith(SCHEME_TEL)) {
                try {
                    // Format "tel:xxx"
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith(SCHEME_SMS)) {
                String phone = null;
                String sms_body = null;
                try {
                    // Format "sms:xxxxx?body=xxx"
                    int queryStart = url.indexOf("?");
                    if (queryStart == -1) {
                        phone = url.substring(SCHEME_SMS.length());
                    } else {
                        phone = url.substring(SCHEME_SMS.length(), queryStart);
                        Uri uri = Uri.parse(url);
                        String query = uri.getQuery();
                        if (query != null
                                && query.startsWith("body=")) {
                            sms_body = query.substring("body=".length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendSms(context, phone, sms_body);
                return true;
            }
            return false;
        }
    }
}
