/*
 * Extends the SDK web view with browser behavior: gated JavaScript bridges, per-history-entry
 * data, load-error tracking, and error and safe pages drawn as native child views. Touch, scroll,
 * draw and over-scroll calls go to the NativeViewDelegate when one is set; otherwise they fall
 * back to the local handlers, which pass events to features looked up by name in the platform
 * feature center ("SLIDER", "LONGPRESS", "_bdbrowser_readmode" and others). Settings, the secure
 * processor, the JS engine and the handler are created lazily and cached in fields. destroy()
 * clears these references, and later calls check isDestroyed() where the code guards them.
 */
package com.baidu.browser.sailor.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.BdReflectUtils;
import com.baidu.browser.core.util.BdUrlUtils;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorSettings;
import com.baidu.browser.sailor.BdSailorWebViewClientExt.ENativeViewType;
import com.baidu.browser.sailor.feature.lightapp.StopBackgroundWorkListener;
import com.baidu.browser.sailor.feature.navigation.NavigationListener;
import com.baidu.browser.sailor.feature.touch.TouchListener;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.eventcenter.args.BdLoadUrlEventArgs;
import com.baidu.browser.sailor.platform.eventcenter.args.BdWebPageEventArgs;
import com.baidu.browser.sailor.platform.featurecenter.Feature;
import com.baidu.browser.sailor.platform.featurecenter.FeatureCallback;
import com.baidu.browser.sailor.platform.jsruntime.BdSailorJsBridge;
import com.baidu.browser.sailor.platform.jsruntime.ExternalJsFeature;
import com.baidu.browser.sailor.util.BdZeusUtil;
import com.baidu.browser.sailor.util.CompatUtil;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.storage.WebStorageManager;
import com.baidu.webkit.sdk.WebBackForwardList;
import com.baidu.webkit.sdk.WebChromeClient;
import com.baidu.webkit.sdk.WebSettings;
import com.baidu.webkit.sdk.WebView;

import java.lang.reflect.Constructor;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class BdWebView extends WebView implements OnLongClickListener, SailorWebViewInterface {

    private static final String TAG = BdWebView.class.getSimpleName();
    /**
     * Created lazily by getHandler() on the main looper. destroy() clears it after removing its
     * pending messages.
     */
    private Handler handler;
    private BdSailorJsBridge jsBridge;
    /**
     * Derived from errorCode in setErrorCode(), so the two fields always change together.
     */
    private String errorType;
    private int errorCode;
    protected FeatureCallback featureListener;
    /**
     * One-shot flag read by onInterceptTouchEvent(): when set, the next ACTION_UP is consumed and
     * the flag is cleared.
     */
    protected boolean swallowTouchUp;
    private WebViewControl control;
    private ClickData clickData;
    private SecureProcessor secureProcessor;
    /**
     * Cached wrapper built on the first wrapSettings() call. Both getSettingsExt() and
     * getWebSettings() return this same instance.
     */
    private BdWebSettings webSettings;
    private ViewUserData userData;
    private JsChromeClient webChromeClient;
    private SailorWebViewClient webViewClient;
    private WebJsClient webJsClient;
    /**
     * URL of the load that produced the current error page. updateNativeViews() compares it with
     * loadingUrl, ignoring case, to decide whether the error page still applies.
     */
    private String errorPageUrl;
    private String safePageUrl;
    /**
     * Maps a back/forward list index to the error code recorded for that entry. It stays null
     * until the first setErrorListCode() call.
     */
    private SparseIntArray errorListCodes;
    private String loadingUrl;
    private BdWebJsEngine webJsEngine;
    /**
     * Native overlays kept as direct children of this view. They are measured and laid out below
     * the title bar and drawn after the page in onDraw().
     */
    View safePageView;
    View errorPageView;
    /**
     * Live only between an ACTION_DOWN and the following ACTION_UP or ACTION_CANCEL. The slider
     * feature is given the same instance while it is live.
     */
    private VelocityTracker velocityTracker;
    private View embeddedTitleBar;
    NativeViewDelegate viewDelegate;
    StopBackgroundWorkListener stopBgWorkListener;
    
    public static enum LifecycleTag {
        RELOAD,
        BACKFORWARD,
        PRELOAD,
        INIT
    }

    /**
     * Default navigation control: forward navigation may come from the native history or from
     * extra history held by WebViewControl.
     */
    private class DefaultWebViewControl extends WebViewControl {

        @Override
        public boolean canGoForwardExt() {
            // Returns true when either source has a forward entry, so goForward() below can try
            // native first and then fall back to goForwardExt().
            if (canGoForwardNative() || hasForwardHistory()) {
                return true;
            }
            return false;
        }

        @Override
        public BdWebHistoryItem getCurrentHistoryItemExt() {
            return getBackForwardList().getCurrentHistoryItem();
        }

        @Override
        public BdWebView getWebView() {
            return BdWebView.this;
        }
    }

    public BdWebView(final Context context) {
        super(context);
        initView(context);
    }

    public BdWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BdWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Fetches the hidden zoom controls by reflection; any failure in the reflective call yields
     * null.
     */
    public ZoomButtonsController getZoomButtonsController() {
        try {
            return (ZoomButtonsController) BdReflectUtils.invokeWithResult(WebView.class, this, "getZoomControls", null, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the list returned by saveState(), so callers get the same BackForwardState type as
     * getBackForwardList().
     */
    public BackForwardState saveHistoryState(Bundle outState) {
        return new BackForwardListAdapter(this, saveState(outState));
    }

    /**
     * Only the first call builds a wrapper; later calls ignore the settings argument and return
     * the cached instance.
     */
    private BdWebSettings wrapSettings(WebSettings settings) {
        if (webSettings == null) {
            webSettings = new BdWebSettings(settings, this);
        }
        return webSettings;
    }
    
    /**
     * The order matters: default settings must exist before the sailor settings observer and the
     * user-agent override are applied, and the JS client and delegate must exist before any bridge
     * is added.
     */
    private void initView(Context context) {
        // SearchboxBridge
        if (CompatUtil.shouldRemoveLegacyBridge()) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        // The long-click handler is used only when the webkit core is not loaded; onLongClick()
        // relies on it for image and link long presses.
        if (!BdZeusUtil.isWebkitLoaded()) {
            setOnLongClickListener(this);
        }
        setScrollbarFadingEnabled(true);

        // init storage manager.
        WebStorageManager.getInstance().init();

        // getSettingsExt() creates the cached BdWebSettings wrapper here, so later observer
        // registration and file-scheme setup use the same object.
        getSettingsExt().initDefaultSettings(getContext());

        BdSailorSettings sailorSettings = BdSailor.getInstance().getSailorSettings();
        if (sailorSettings != null) {
            sailorSettings.addObserver(getSettingsExt());
        }

        // An empty or missing user agent leaves the engine's default string in place.
        String ua = sailorSettings != null ? sailorSettings.getUserAgent() : null;
        if (!TextUtils.isEmpty(ua)) {
            getSettings().setUserAgentString(ua);
        }
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webJsClient = new WebJsClient();
        this.setWebJsClient(webJsClient);
        userData = new ViewUserData();
        control = new DefaultWebViewControl();
        viewDelegate = new NativeViewDelegate(this);
        jsBridge = new BdSailorJsBridge(this);
        if (BdZeusUtil.isWebkitLoaded() || Build.VERSION.SDK_INT >= 14) {
            // Through addJavascriptInterface, so that the SecureProcessor and JS-prompt checks
            // apply to this bridge too.
            addJavascriptInterface(jsBridge, "_flyflowNative");
        }
        // Runs after the bridge is registered, so the secure processor already exists (it was
        // created lazily by addJavascriptInterface) and now receives the file-scheme setting.
        getSecureProcessor().setFileSchemaOnPrivate(getSettingsExt().getEnableFileSchemaOnPrivate());
    }
    
    private void addNativeView(View view) {
        addNativeViewAt(view, -1);
    }
    
    /**
     * An index of -1 appends the view as the last child, so it draws above earlier children. The
     * child fills this view at offset 0,0 until onMeasure/onLayout size it below the title bar.
     * Failures are logged and swallowed, so a failed add leaves the view detached.
     */
    private void addNativeViewAt(View view, int index) {
        try {
            super.addView(view, index, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        } catch (Exception e) {
            BdLog.e("Exception happened when showNativeView");
            e.printStackTrace();
        }
    }
    
    /**
     * With a delegate, scroll handling belongs to it; without one, onScrollChangedInternal() runs
     * the local read-mode and slider hooks directly.
     */
    private void notifyScrollChanged(int l, int t, int oldl, int oldt) {
        if (viewDelegate != null) {
            viewDelegate.onScrollChanged(l, t, oldl, oldt);
        } else {
            this.onScrollChangedInternal(l, t, oldl, oldt);
        }
    }
    
    /**
     * The slider feature sees each event first. If it handles the event (onTouchUp returns true),
     * the web view never sees it. If it only marks the touch as consumed, the event itself is
     * turned into ACTION_CANCEL before reaching the web view, so the page drops its own gesture
     * instead of acting on it. This mutates the caller's MotionEvent object.
     */
    private boolean handleSliderTouch(final MotionEvent event) {
        final Feature sliderFeature =
                BdSailorPlatform.getFeatureCenter().getFeatureByName("SLIDER");
        if (sliderFeature != null && isFeatureEnabled(sliderFeature)) {
            TouchListener sliderFeatureListener = (TouchListener) sliderFeature;
            if (sliderFeatureListener != null) {
                if (sliderFeatureListener.onTouchUp(event, this)) {
                    return true;
                } else {
                    if (sliderFeatureListener.isTouchConsumed()) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(event);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Shown means both a current child of this view and VISIBLE. A view that is attached but
     * hidden, or visible but removed, counts as not shown.
     */
    private boolean isNativeViewShown(View view) {
        if (view == null) {
            return false;
        }
        return (super.indexOfChild(view) >= 0 && view.getVisibility() == View.VISIBLE);
    }
    
    /**
     * The parent check skips views that were never added or were already removed.
     */
    private void removeNativeView(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                super.removeView(view);
            }
        }
    }
    
    private boolean dispatchTouch(final MotionEvent event) {
        if (viewDelegate != null) {
            return viewDelegate.dispatchTouch(event);
        } else {
            return this.handleTouch(event);
        }
    }
    
    private boolean isJavascriptUrl(String l) {
        return l.startsWith("javascript:");
    }
    
    /**
     * Gives the WEBAPP feature a chance to set up its context for the URL before the load starts.
     */
    private void initWebAppContext(String url) {
        Feature webAppFeature = BdSailorPlatform.getInstance().findSailorFeature("WEBAPP");
        if (webAppFeature != null) {
            webAppFeature.onInitLoadContext(this, url);
        }
    }
    
    /**
     * setErrorCode(0) also recomputes errorType for code 0, so a reset changes both fields.
     */
    private void resetErrorCode() {
        setErrorCode(0);
    }
    
    private boolean isJsPromptEnabled() {
        return getSettingsExt().getEnableJsPromptSailor();
    }
    
    /**
     * The slider is told the tracker is gone (null) before recycle(), so it does not keep using a
     * recycled instance.
     */
    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            Feature sliderFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName("SLIDER");
            if (sliderFeature != null && isFeatureEnabled(sliderFeature)) {
                TouchListener sliderFeatureListener = (TouchListener) sliderFeature;
                if (sliderFeatureListener != null) {
                    sliderFeatureListener.onVelocityTracked(null);
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    private void readUrl() {
        getUrl();
    }
    
    private void onResumeExt() {
    }
    
    /**
     * These call the base class directly, bypassing the overridden canGoForward()/goForward() that
     * consult the control.
     */
    private boolean canGoForwardNative() {
        return super.canGoForward();
    }
    
    private void goForwardNative() {
        super.goForward();
    }

    /**
     * userKey picks a group of values inside ViewUserData; key picks one value within that group.
     */
    public Object getUserDataValue(int userKey, int key) {
        return userData.getValue(userKey, key);
    }

    /** A value kept for the history entry at that index, under the view's key for the entry. */
    public Object getHistoryValue(int key, int itemIndex) {
        // The group key is hashCode() plus the history index. For example, with hashCode() 1000,
        // entry 3 uses group 1003. Values follow the index, not the page, so they stay with that
        // index after navigation.
        return getUserDataValue(hashCode() + itemIndex, key);
    }

    public void setHistoryValue(int key, int itemIndex, Object value) {
        setUserDataValue(hashCode() + itemIndex, key, value);
    }

    public String getActionNodeText(int id) {
        return (String) BdReflectUtils.invokeWithResult(WebView.class, this, "getActionNodeText", new Class[] { int.class },
                new Object[] { id }, "");
    }

    /**
     * Runs the base scroll handling first, then the read-mode and slider features. Here each
     * feature is checked with isEnable(this), not with the container-based isFeatureEnabled() used
     * for touches and drawing.
     */
    @Override
    public void onScrollChangedInternal(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        final Feature readModeFeature =
                BdSailorPlatform.getFeatureCenter().getFeatureByName("_bdbrowser_readmode");
        if (readModeFeature != null && readModeFeature.isEnable(this)) {
            readModeFeature.onScrollChanged(this, l, t, oldl, oldt);
        }
        final Feature sliderFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName("SLIDER");
        if (sliderFeature != null && sliderFeature.isEnable(this)) {
            sliderFeature.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setUserDataValue(int userKey, int key, Object value) {
        userData.setValue(userKey, key, value);
    }

    @Override
    public void onOverScrolledInternal(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Lets a delegate draw the plain page without recursing through the overridden onDraw(), which
     * would draw the native views and slider overlay a second time.
     */
    @SuppressLint("WrongCall")
    public void drawSuper(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void addExternalJsFeature(ExternalJsFeature bridge, String namespace) {
        jsBridge.addExternalJsFeature(namespace, bridge);
    }

    /**
     * Goes straight to the base method, skipping the secure-processor and JS-prompt gate in the
     * overridden addJavascriptInterface().
     */
    protected void addJsInterfaceNative(Object object, String name, boolean isContainPostMsg) {
        super.addJavascriptInterface(object, name);
    }

    /**
     * Prefixes the code with the javascript: scheme and uses the base loadUrl, so the overridden
     * loadUrl's logging, URL check and error reset are skipped.
     */
    public void loadJavascript(final String url) {
        super.loadUrl("javascript:" + url);
    }

    public void runJavaScriptExt(String functionName, String... args) {
        getWebJsEngine().runJavaScript(functionName, args);
    }

    /**
     * Uses getAction() without masking, so multi-touch pointer events carry index bits, match none
     * of the cases and take the default branch. The tracker is obtained on DOWN only if none
     * exists and gets movements only on MOVE. UP and CANCEL forward the event before releasing the
     * tracker, so the slider can still read velocities while it handles the final event.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        final int action = event.getAction();
        Feature sliderFeature =
                BdSailorPlatform.getFeatureCenter().getFeatureByName("SLIDER");
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    if (sliderFeature != null && isFeatureEnabled(sliderFeature)) {
                        TouchListener sliderFeatureListener = (TouchListener) sliderFeature;
                        if (sliderFeatureListener != null) {
                            sliderFeatureListener.onVelocityTracked(velocityTracker);
                        }
                    }
                }
                return handleSliderTouch(event);

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                return handleSliderTouch(event);

            case MotionEvent.ACTION_UP:
                final boolean res = handleSliderTouch(event);
                releaseVelocityTracker();
                return res;

            case MotionEvent.ACTION_CANCEL:
                final boolean ret = handleSliderTouch(event);
                releaseVelocityTracker();
                return ret;

            default:
                return handleSliderTouch(event);
        }
    }

    /**
     * Enablement is keyed by the hash code of the delegate's container, so every web view in one
     * container shares the answer. Without a delegate or container it is always false.
     */
    public boolean isFeatureEnabled(Feature sliderFeature) {
        ViewGroup container = getViewDelegate() != null ? getViewDelegate().getContainer() : null;
        if (container == null || sliderFeature == null) {
            return false;
        }
        return sliderFeature.isEnable(container.hashCode());
    }

    public boolean applyExtendSelection(boolean value) {
        // The Boolean result is unboxed, so a null from the reflective call would throw
        // NullPointerException.
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "setExtendSelection", new Class[] { boolean.class },
                new Object[] { value }, false);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Both conditions must hold: the secure processor must accept the object and name, and
        // JS-prompt mode must be off. Otherwise the interface is silently not added.
        if (getSecureProcessor().allowJsInterface(object, name) && !isJsPromptEnabled()) {
            super.addJavascriptInterface(object, name);
        }
    }

    public BackForwardState restoreHistoryState(Bundle inState) {
        return new BackForwardListAdapter(this, restoreState(inState));
    }

    /**
     * Removes the per-entry user data groups from index to the end of the history. For example,
     * index 2 with 5 entries removes groups hashCode()+2 to hashCode()+4. An index of 0 removes
     * nothing.
     */
    public void clearHistoryFrom(int index) {
        if (index != 0) {
            final int size = getBackForwardList().getHistorySize();
            for (int i = index; i < size; i++) {
                userData.removeValue(hashCode() + i);
            }
        }
    }

    public void removeJsFeature(String nameSpace) {
        if (jsBridge != null) {
            jsBridge.removeExternalJsFeature(nameSpace);
        }
    }

    /**
     * Loads are reported unless this view is a preload view. That requires settings that are
     * missing or whose preload state is not OFF, and a PRELOADNEXT feature that detects this view.
     */
    public boolean shouldNotifyLoad() {
        final BdWebSettings webSettings = getWebSettings();
        if (webSettings == null || webSettings.getPreloadStateExt() != BdWebSettings.PreloadState.OFF) {
            Feature preloadFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName("PRELOADNEXT");
            if (preloadFeature != null && preloadFeature.isFeatureDetected(this)) {
                Log.d(TAG, "preload webview, not notify callback.");
                return false;
            }
        }
        return true;
    }

    public boolean setShiftPressed(boolean value) {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "setShiftIsPressed", new Class[] { boolean.class },
                new Object[] { value }, false);
    }

    /**
     * Reuses the current error view only if it is a child and its class matches the one the client
     * asks for now; otherwise it is removed and rebuilt. webViewClient and viewDelegate are
     * dereferenced without checks, so both must be set first.
     */
    public void showErrorPage(String url) {
        ENativeViewType viewType = ENativeViewType.ERROR_PAGE_VEIEW;
        Class<?> clazz = webViewClient.getNativeViewClass(this, viewType);
        errorPageUrl = url;
        if (super.indexOfChild(errorPageView) >= 0) {
            if (errorPageView.getClass().equals(clazz)) {
                viewDelegate.showNativeView(errorPageView, viewType);
                return;
            }
            removeNativeView(errorPageView);
        }
        // A null class from the client means the error page is not shown. By this point any old
        // error view has already been removed.
        if (clazz == null) {
            return;
        }
        try {
            // The view class needs a public constructor taking only a Context. Reflection failures
            // are caught below and printed.
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            if (constructor == null) {
                return;
            }
            errorPageView = (View) constructor.newInstance(getContext());
            // Inserting at the safe page's index places the error view just before it, so the safe
            // page draws on top. If the safe page is not a child, -1 appends.
            final int index = super.indexOfChild(safePageView);
            addNativeViewAt(errorPageView, index);
            // Without a parent the view is added but not shown yet. onAttachedToWindow() or
            // updateNativeViews() handle showing it later.
            if (getParent() == null) {
                return;
            }
            viewDelegate.showNativeView(errorPageView, viewType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCurrentPageVisible() {
        if (getViewDelegate() != null) {
            return RegexUtil.isPageVisible(this, getViewDelegate().getContainer());
        }
        return RegexUtil.isPageVisible(this);
    }

    public boolean applyDrawSelectionPointer(boolean value) {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "setDrawSelectionPointer", new Class[] { boolean.class },
                new Object[] { value }, false);
    }

    /**
     * When the presearch feature says back navigation should be handled there, back is reported as
     * unavailable. Otherwise the base history decides.
     */
    @Override
    public boolean canGoBack() {
        Feature presearchFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName(" PRESEARCH");
        if (presearchFeature != null && presearchFeature.isEnable()) {
            NavigationListener presearchListener = (NavigationListener) presearchFeature;
            if (presearchListener != null) {
                boolean res = presearchListener.shouldNavigateBack(this);
                if (res) {
                    return false;
                }
            }
        }
        return super.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return control.canGoForwardExt();
    }

    @Override
    public Bitmap capturePicture(int width, int height) {
        // The safe page is checked first, so when both native pages are visible the capture shows
        // the safe page. The capture is drawn into an RGB_565 bitmap, so it has no alpha.
        if (super.indexOfChild(safePageView) >= 0 && safePageView.getVisibility() == View.VISIBLE) {
            Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(src);
            safePageView.draw(canvas);
            return src;
        }
        if (super.indexOfChild(errorPageView) >= 0 && errorPageView.getVisibility() == View.VISIBLE) {
            Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(src);
            errorPageView.draw(canvas);
            return src;
        }
        return super.capturePicture(width, height);
    }

    public void setLoadingUrl(String loadingUrl) {
        this.loadingUrl = loadingUrl;
    }

    /**
     * With a delegate, this view is on top only if it is the web view of the delegate's current
     * control. Without one, page visibility is used instead.
     */
    public boolean isTopWebView() {
        if (getViewDelegate() != null) {
            return this.equals(getViewDelegate().getWebViewControl().getWebView());
        }
        return RegexUtil.isPageVisible(this);
    }

    @Override
    public void destroy() {
        // The settings observer is removed before anything else, so settings changes stop reaching
        // this view's wrapper.
        final BdSailorSettings sailorSettings = BdSailor.getInstance().getSailorSettings();
        if (sailorSettings != null) {
            sailorSettings.deleteObserver(getSettingsExt());
        }
        // Everything in this block is best effort: any Throwable is swallowed so that
        // super.destroy() below still runs.
        try {
            if (handler != null) {
                handler.removeMessages(1048832);
                handler = null;
            }
            if ((ViewGroup) this.getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            if (jsBridge != null) {
                jsBridge.cleanAllExternalJsFeature();
            }

            getSecureProcessor().release();
            this.featureListener = null;
            // Clears every value stored through setUserDataValue/setHistoryValue, including all
            // per-history groups.
            this.userData.clear();
            BdLog.d(this.toString());
            this.setWebViewClient(null);
            this.setWebChromeClient(null);
            this.setDownloadListener(null);
            embeddedTitleBar = null;
            control = null;
            if (webJsEngine != null) {
                webJsEngine.setWebJsClient(null);
            }
            webJsClient = null;
            webJsEngine = null;
            viewDelegate = null;
            secureProcessor = null;
            webSettings = null;
        } catch (Throwable th) {
        }
        try {
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over a fresh copy of the list on each call. It is a snapshot and does
     * not change when the history does.
     */
    public BackForwardState getBackForwardList() {
        return new BackForwardListAdapter(this, copyBackForwardList());
    }

    public boolean isSecurityEnabled() {
        return getSecureProcessor().isSecurityEnabled();
    }

    public void applySecurityPolicy() {
        getSecureProcessor().applySecurityPolicy();
    }

    public ClickData getClickData() {
        return clickData;
    }

    public WebViewControl getControl() {
        return control;
    }

    public BdWebHistoryItem getCurrentHistoryItem() {
        return control.getCurrentHistoryItemExt();
    }

    public boolean getDrawSelectionPointer() {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "getDrawSelectionPointer", null, null, false);
    }

    /**
     * Returns 0 when no title bar is set. getHeight() is also 0 until the bar has been laid out.
     */
    public int getEmbeddedTitleBarHeight() {
        if (embeddedTitleBar != null) {
            return embeddedTitleBar.getHeight();
        } else {
            return 0;
        }
    }

    public boolean getEnableSelectText() {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "getEnableSelectText", null, null, false);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Looks up the code for the current history index. Indexes with nothing recorded return the
     * SparseIntArray default of 0, the same as having no map at all.
     */
    public int getErrorListCode() {
        if (errorListCodes == null) {
            return 0;
        }
        WebBackForwardList list = copyBackForwardList();
        final int currentIndex = list.getCurrentIndex();
        return errorListCodes.get(currentIndex);
    }

    public String getErrorType() {
        return errorType;
    }

    public boolean getExtendSelection() {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "getExtendSelection", null, null, false);
    }

    public FeatureCallback getFeatureListener() {
        return featureListener;
    }

    /**
     * Bound to the main looper whatever thread first calls it, so delayed messages such as the one
     * sent by reload() are handled on the UI thread.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new WebViewHandler(this, Looper.getMainLooper());
        }
        return handler;
    }

    public BdSailorJsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * Returns 0 both when the reflective call fails and when it throws.
     */
    public int getLastSubjectClickIndex() {
        try {
            return (Integer) BdReflectUtils.invokeWithResult(WebView.class, this, "getLastSubjectClickIndex", null, null, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getRealScrollXPos() {
        return getWebViewScrollX();
    }

    public int getRealScrollYPos() {
        return getWebViewScrollY();
    }

    public SecureProcessor getSecureProcessor() {
        if (secureProcessor == null) {
            secureProcessor = new SecureProcessor(this);
        }
        return secureProcessor;
    }

    public String getSelection() {
        return (String) BdReflectUtils.invokeWithResult(WebView.class, this, "nativeGetSelection", null, null, "");
    }

    public BdWebSettings getSettingsExt() {
        return wrapSettings(super.getSettings());
    }

    public boolean getShiftIsPressed() {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "getShiftIsPressed", null, null, false);
    }

    public boolean getTouchSelection() {
        return (Boolean) BdReflectUtils.invokeWithResult(WebView.class, this, "getTouchSelection", null, null, false);
    }

    public ViewUserData getUserData() {
        return userData;
    }

    public NativeViewDelegate getViewDelegate() {
        return viewDelegate;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public WebJsClient getWebJsClient() {
        // Returns null until the engine exists. setWebJsClient() and getWebJsEngine() both create
        // it.
        return this.webJsEngine == null ? null : this.webJsEngine.getWebJsClient();
    }

    public BdWebJsEngine getWebJsEngine() {
        if (this.webJsEngine == null) {
            this.webJsEngine = new BdWebJsEngine(this);
        }
        return this.webJsEngine;
    }

    public BdWebSettings getWebSettings() {
        return wrapSettings(super.getSettings());
    }

    @Override
    public SailorWebViewClient getWebViewClient() {
        return webViewClient;
    }

    /**
     * Prefers native forward history; only when the engine has no forward entry does the control's
     * extra history take over.
     */
    @Override
    public void goForward() {
        if (canGoForwardNative()) {
            goForwardNative();
        } else {
            control.goForwardExt();
        }
    }

    public boolean isScriptImpacted() {
        return getSecureProcessor().isScriptImpacted();
    }

    public void resetSecureState() {
        getSecureProcessor().resetSecureState();
    }

    @Override
    public boolean isDrawingCacheEnabled() {
        return super.isDrawingCacheEnabled();
    }

    @Override
    public boolean isOnViewHierarchy() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent == null) {
            return false;
        }
        ViewGroup grandparent = (ViewGroup) parent.getParent();
        if (grandparent == null) {
            return false;
        }
        ViewGroup greatGrandparent = (ViewGroup) grandparent.getParent();
        return greatGrandparent != null;
    }

    public boolean isSecureCheckEnabled() {
        return getSecureProcessor().isSecureCheckEnabled();
    }

    /**
     * Reloads immediately and then resets the error code, so a page that failed before is not
     * treated as failed while the reload runs.
     */
    public void reloadNow() {
        super.reload();
        resetErrorCode();
    }

    public void hideErrorPage() {
        if (isNativeViewShown(errorPageView)) {
            viewDelegate.hideNativeView(errorPageView, ENativeViewType.ERROR_PAGE_VEIEW);
        }
    }

    /**
     * A data load replaces the page, so the error state from the previous load is reset.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        resetErrorCode();
    }

    @Override
    public void loadUrl(String url) {
        // Calls on a destroyed view load nothing and log the call site instead.
        if (!isDestroyed()) {
            // javascript: URLs run script in the current page. They skip perf logging, web-app
            // context setup and the secure URL check, and they keep the current error code.
            if (!isJavascriptUrl(url)) {
                final String chromeUrl = "[perf][bd-loadurl] WebView = " + this + ", url = " + url;
                BdLog.p(chromeUrl);
                this.initWebAppContext(url);
                getSecureProcessor().checkUrl(url);
            }
            super.loadUrl(url);
            if (!isJavascriptUrl(url)) {
                this.resetErrorCode();
            }
            // Event 4 is sent for any URL that passes checkStrIsUrlWithVerticalLine, including
            // javascript: URLs.
            if (BdUrlUtils.checkStrIsUrlWithVerticalLine(url)) {
                BdLoadUrlEventArgs args = new BdLoadUrlEventArgs(this, url);
                BdSailorPlatform.getEventCenter().sendEvent(4, args);
            }
        } else {
            // Frame 0 is this method and frame 1 its caller, so frame 2 is the method two levels
            // above this one. Its file, method and line are logged.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            String fileName = stackTraceElements[2].getFileName();
            fileName = fileName != null && fileName.contains(".java") ? fileName.replace(".java", "") : fileName;
            String methodName = stackTraceElements[2].getMethodName();
            int lineNumber = stackTraceElements[2].getLineNumber();
            String info = String.format("[%s: %s: %d]", fileName, methodName, lineNumber);
            if (!TextUtils.isEmpty(info)) {
                BdLog.e(TAG, " BdWebView(" + toString() + ").LoadUrl()" + info);
            }
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // Unlike the single-argument overload, there is no destroyed check, and only the perf log
        // is skipped for javascript: URLs; web-app setup and the URL check run for every URL.
        if (!isJavascriptUrl(url)) {
            final String chromeUrl = "[perf][bd-loadurl] WebView = " + this + ", url = " + url;
            BdLog.p(chromeUrl);
        }
        this.initWebAppContext(url);
        getSecureProcessor().checkUrl(url);
        super.loadUrl(url, extraHeaders);
        if (!isJavascriptUrl(url)) {
            this.resetErrorCode();
        }
        if (BdUrlUtils.checkStrIsUrlWithVerticalLine(url)) {
            BdLoadUrlEventArgs args = new BdLoadUrlEventArgs(this, url);
            BdSailorPlatform.getEventCenter().sendEvent(4, args);
        }
    }

    public void hideSafePage() {
        if (isNativeViewShown(safePageView)) {
            viewDelegate.hideNativeView(safePageView, ENativeViewType.SAFE_PAGE_VIEW);
        }
    }

    public void removeErrorPage() {
        removeNativeView(errorPageView);
    }

    /**
     * Does nothing while there is no error or no loading URL. Otherwise each native page is kept
     * only if loadingUrl matches the URL it was made for, ignoring case. A mismatch removes it; a
     * match re-adds a detached one and shows it when this view has a parent.
     */
    public void updateNativeViews() {
        if (errorCode == 0 || TextUtils.isEmpty(loadingUrl)) {
            return;
        }
        if (!loadingUrl.equalsIgnoreCase(errorPageUrl)) {
            if (isNativeViewShown(errorPageView)) {
                removeNativeView(errorPageView);
            }
        } else if (errorCode != 0 && errorPageView != null && !isNativeViewShown(errorPageView)) {
            addNativeView(errorPageView);
            if (getParent() != null) {
                viewDelegate.showNativeView(errorPageView, ENativeViewType.ERROR_PAGE_VEIEW);
            }
        }
        // This is still inside the errorCode != 0 gate above, so the safe page is restored only
        // while an error code is set.
        if (!loadingUrl.equalsIgnoreCase(safePageUrl)) {
            if (isNativeViewShown(safePageView)) {
                removeNativeView(safePageView);
            }
        } else if (safePageView != null && !isNativeViewShown(safePageView)) {
            addNativeView(safePageView);
            if (getParent() != null) {
                viewDelegate.showNativeView(safePageView, ENativeViewType.SAFE_PAGE_VIEW);
            }
        }
    }

    /**
     * The error and safe pages are shown through posted tasks, so the show runs after attachment
     * finishes. Event 17 is sent only when the page is visible at attach time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isNativeViewShown(errorPageView)) {
            post(new ErrorPageAttachTask(this));
        }
        if (isNativeViewShown(safePageView)) {
            post(new SafePageAttachTask(this));
        }
        if (isCurrentPageVisible()) {
            BdWebPageEventArgs args = new BdWebPageEventArgs(this, null);
            BdSailorPlatform.getEventCenter().sendEvent(17, args);
        }
    }

    /**
     * Exits the long-press feature before sending event 16, so detaching does not leave a
     * long-press state active.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final Feature longPressFeature =
                BdSailorPlatform.getFeatureCenter().getFeatureByName("LONGPRESS");
        if (longPressFeature != null && isFeatureEnabled(longPressFeature)) {
            longPressFeature.exit(this);
        }
        BdWebPageEventArgs args = new BdWebPageEventArgs(this, null);
        BdSailorPlatform.getEventCenter().sendEvent(16, args);
    }

    /**
     * Draw order sets stacking: the page, then the error page, then the safe page, then the slider
     * overlay on top. save/restoreToCount keeps each child's drawing from changing the canvas
     * state for the next layer.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (viewDelegate != null) {
            viewDelegate.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }

        if (isNativeViewShown(errorPageView)) {
            int count = canvas.save();
            errorPageView.draw(canvas);
            canvas.restoreToCount(count);
        }
        if (isNativeViewShown(safePageView)) {
            int count = canvas.save();
            safePageView.draw(canvas);
            canvas.restoreToCount(count);
        }
        final Feature sliderFeature = BdSailorPlatform.getFeatureCenter().getFeatureByName("SLIDER");
        if (sliderFeature != null && isFeatureEnabled(sliderFeature)) {
            TouchListener sliderFeatureListener = (TouchListener) sliderFeature;
            if (sliderFeatureListener != null) {
                sliderFeatureListener.onDrawOverlay(canvas, this);
            }
        }
    }

    /**
     * A destroyed view intercepts every event, so its children receive none. The slider gets the
     * first chance to claim the gesture through onTouchDown.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isDestroyed()) {
            BdLog.e("onInterceptTouchEvent webview has destroyed");
            return true;
        }
        final Feature sliderFeature =
                BdSailorPlatform.getFeatureCenter().getFeatureByName("SLIDER");
        if (sliderFeature != null && isFeatureEnabled(sliderFeature)) {
            TouchListener sliderFeatureListener = (TouchListener) sliderFeature;
            boolean intercept = false;
            if (sliderFeatureListener != null) {
                intercept = sliderFeatureListener.onTouchDown(event, this);
            }
            if (intercept) {
                return true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP && swallowTouchUp) {
            swallowTouchUp = false;
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Native pages are placed from the title bar's bottom edge to the full height of this view,
     * matching the reduced height given in onMeasure().
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int titleBarHeight = viewDelegate != null ? (int) viewDelegate.getTitleBarHeight() : 0;
        if (super.indexOfChild(errorPageView) >= 0) {
            errorPageView.layout(0, titleBarHeight, getWidth(), getHeight());
        }
        if (super.indexOfChild(safePageView) >= 0) {
            safePageView.layout(0, titleBarHeight, getWidth(), getHeight());
        }
    }

    /**
     * The type is changed from 8 to 5 before dispatch, so on API 19 those hits reach
     * performLongClick as type 5. Only types 7 and 5 are passed to the chrome client, and -1, -1
     * are sent as coordinates.
     */
    public boolean onLongClick(View v) {
        HitTestResult result = getHitTestResult();
        if (result != null) {
            int type = result.getType();
            if (webChromeClient != null) {
                // on API 19 an image inside a link is handled like a plain image
                if (type == 8 && Build.VERSION.SDK_INT == 19) {
                    type = 5;
                }
                if (type == 7 || type == 5) {
                    webChromeClient.performLongClick(this, type, result.getExtra(), null, -1, -1);
                }
            }
            // The long click counts as handled for every type except 0 and 9, even when no chrome
            // client is set.
            return !(type == 0 || type == 9);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int titleBarHeight = viewDelegate != null ? (int) viewDelegate.getTitleBarHeight() : 0;
        // Children get an exact height equal to this view's height minus the title bar. For
        // example, 1200 px with a 96 px bar gives 1104 px, which matches the 96..1200 span given
        // in onLayout().
        final int cHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - titleBarHeight, MeasureSpec.EXACTLY);
        if (super.indexOfChild(errorPageView) >= 0) {
            errorPageView.measure(widthMeasureSpec, cHeightMeasureSpec);
        }
        if (super.indexOfChild(safePageView) >= 0) {
            safePageView.measure(widthMeasureSpec, cHeightMeasureSpec);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (viewDelegate != null) {
            viewDelegate.onOverScrolled(this, scrollX, scrollY, clampedX, clampedY);
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * getUrl() runs before the base pause; its result is discarded. The light-app listener is told
     * to stop background work after the engine pauses.
     */
    @Override
    public void onPause() {
        readUrl();
        super.onPause();
        if (stopBgWorkListener != null) {
            stopBgWorkListener.onStopBackgroundWork();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeExt();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Scroll callbacks that arrive after destroy are logged and dropped, so neither the
        // delegate nor any feature sees them.
        if (isDestroyed()) {
            BdLog.e("onInterceptTouchEvent webview has destroyed");
            return;
        }
        notifyScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouch(event);
    }

    public boolean hasNativeView() {
        if (isNativeViewShown(errorPageView) || isNativeViewShown(safePageView)) {
            return true;
        }
        return false;
    }

    /**
     * While a native page is shown, paging reports success without moving the hidden page beneath
     * it. pageUp below does the same.
     */
    @Override
    public boolean pageDown(boolean bottom) {
        if (isNativeViewShown(errorPageView) || isNativeViewShown(safePageView)) {
            return true;
        }
        return super.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        if (isNativeViewShown(errorPageView) || isNativeViewShown(safePageView)) {
            return true;
        }
        return super.pageUp(top);
    }

    @Override
    public void pauseMedia() {
        if (BdZeusUtil.isWebkitLoaded()) {
            super.pauseMedia();
        }
    }

    /**
     * Without the webkit core, reload is deferred: any pending message 1 is dropped and a new one
     * carrying this view is sent with a 500 ms delay. Repeated calls inside that window therefore
     * collapse into one message. With the webkit core, it reloads at once.
     */
    @Override
    public void reload() {
        if (!BdZeusUtil.isWebkitLoaded()) {
            getHandler().removeMessages(1);
            Message msg = Message.obtain(getHandler(), 1, this);
            getHandler().sendMessageDelayed(msg, 500L);
        } else {
            reloadNow();
        }
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        // The secure processor can refuse removal, in which case the interface stays registered.
        if (getSecureProcessor().canRemoveJsInterface(interfaceName)) {
            super.removeJavascriptInterface(interfaceName);
        }
    }

    @Override
    public void resumeMedia() {
        if (BdZeusUtil.isWebkitLoaded()) {
            super.resumeMedia();
        }
    }

    public void setClickData(ClickData clickData) {
        this.clickData = clickData;
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        super.setDrawingCacheEnabled(enabled);
    }

    @Override
    public void setEmbeddedTitleBar(View rootView) {
        embeddedTitleBar = rootView;
        super.setEmbeddedTitleBar(rootView);
    }

    @Override
    public void setEmbeddedTitleBar(View rootView, int height) {
        embeddedTitleBar = rootView;
        super.setEmbeddedTitleBar(rootView, height);
    }

    public void setEnableSelectText(boolean enable) {
        BdReflectUtils
                .invokeDeclared(WebView.class, this, "setEnableSelectText", new Class[] { boolean.class }, new Object[] { enable });
    }

    /**
     * The error table is reloaded from the context on each call, and the message for the new code
     * is stored in errorType.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        errorType = RegexUtil.getErrorMessage(errorCode, RegexUtil.loadErrorTable(getContext()));
    }

    /**
     * Records the code under the current back/forward index, replacing any earlier code for that
     * index.
     */
    public void setErrorListCode(int errorCode) {
        if (errorListCodes == null) {
            errorListCodes = new SparseIntArray();
        }
        WebBackForwardList list = copyBackForwardList();
        final int currentIndex = list.getCurrentIndex();
        errorListCodes.put(currentIndex, errorCode);
    }

    public void setFeatureListener(FeatureCallback featureListener) {
        this.featureListener = featureListener;
    }

    public void setFindIsUp(boolean value) {
        BdReflectUtils.invokeDeclared(WebView.class, this, "setFindIsUp", new Class[] { boolean.class }, new Object[] { value });
    }

    public void setFixWebViewSecurityHoles(boolean isFix) {
        getSecureProcessor().setFixSecurityHoles(isFix);
    }

    public void setLigthappStopBgWorkListenerExt(StopBackgroundWorkListener listener) {
        stopBgWorkListener = listener;
    }

    public void setNeedImpactScript(boolean isNeed) {
        getSecureProcessor().setNeedImpactScript(isNeed);
    }

    /**
     * When the webkit core is loaded, any listener passed in is ignored and the engine's listener
     * is cleared.
     */
    @Override
    public void setPictureListener(PictureListener listener) {
        if (BdZeusUtil.isWebkitLoaded()) {
            super.setPictureListener(null);
        } else {
            super.setPictureListener(listener);
        }
    }

    public void setUserData(ViewUserData userData) {
        this.userData = userData;
    }

    public void setViewDelegate(NativeViewDelegate viewDelegate) {
        this.viewDelegate = viewDelegate;
    }

    /**
     * The client is kept in a field because onLongClick() calls performLongClick on it directly.
     */
    public void setWebChromeClient(JsChromeClient client) {
        super.setWebChromeClient(client);
        this.webChromeClient = client;
    }

    public void setWebJsClient(WebJsClient jsClient) {
        if (this.webJsEngine == null) {
            this.webJsEngine = new BdWebJsEngine(this);
        }
        this.webJsEngine.setWebJsClient(jsClient);
    }

    /**
     * The client is also installed as the feature listener, so the two are always replaced
     * together.
     */
    public void setWebViewClient(SailorWebViewClient client) {
        super.setWebViewClient(client);
        this.webViewClient = client;
        this.setFeatureListener(this.webViewClient);
    }

    public void setWebViewVisible(boolean visible) {
        BdReflectUtils.invokeDeclared(WebView.class, this, "setWebViewVisible", new Class[] { boolean.class },
                new Object[] { visible });
    }

    /**
     * Output is class name, identity hash in hex, and URL. An exception from getUrl() is
     * swallowed, so the string can still be built for log lines such as the one written by loadUrl
     * on a destroyed view.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName());
        sb.append(", ");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        try {
            sb.append(", ");
            sb.append(getUrl());
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
