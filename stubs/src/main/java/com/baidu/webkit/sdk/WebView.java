/*
 * Stand-in for the page engine of the in-app browser (com.baidu.webkit.sdk.WebView, a renderer):
 * here the engine is Android's own WebView. The engine's extra hooks (media, embedded title bar,
 * internal scroll and touch calls) are plain no-ops or fall back to the framework's behaviour.
 */
package com.baidu.webkit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WebView extends android.webkit.WebView {

    /** Whether the engine keeps a view's page running while it is not shown. */
    public enum WebViewState {
        ACTIVE, PAUSED
    }

    /** The kind of page a view holds. */
    public enum WebViewType {
        NORMAL, PRELOAD
    }

    private boolean destroyed;
    private WebSettings settings;
    private boolean cachePictureEnabled;
    private int topControlsHeight;
    private boolean topControlsShown;
    private VideoPlayerFactory videoPlayerFactory;
    private WebViewType webViewType = WebViewType.NORMAL;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Whether the view can load and show pages: until it is destroyed. */
    public boolean isReady() {
        return !destroyed;
    }

    /**
     * The browser's own engine can keep a picture of each page of the history; the system WebView
     * keeps none, so the setting is only kept.
     */
    public void setCachePictureEnabled(boolean enabled) {
        cachePictureEnabled = enabled;
    }

    public boolean isCachePictureEnabled() {
        return cachePictureEnabled;
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    @Override
    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(super.getSettings());
        }
        return settings;
    }

    /** The view that shows and scrolls the page: here the web view itself. */
    public android.view.ViewGroup getWebView() {
        return this;
    }

    /** The engine's touch mode while a drag of the page is under way. */
    public static final int TOUCH_DRAG_MODE = 6;
    /** No touch of the page is under way. */
    public static final int TOUCH_DONE_MODE = 7;

    private int touchMode = TOUCH_DONE_MODE;

    /** @return what the touch under way does to the page: {@link #TOUCH_DRAG_MODE} while dragging */
    public int getTouchMode() {
        return touchMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchMode = TOUCH_DRAG_MODE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_DONE_MODE;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return WebBackForwardList.wrap(super.copyBackForwardList());
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return WebBackForwardList.wrap(super.saveState(outState));
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        return WebBackForwardList.wrap(super.restoreState(inState));
    }

    /**
     * A client set through the framework's own type rather than this package's gives null here,
     * whereas android.webkit.WebView hands back whichever client was set.
     */
    @Override
    public WebViewClient getWebViewClient() {
        android.webkit.WebViewClient client = super.getWebViewClient();
        return client instanceof WebViewClient ? (WebViewClient) client : null;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        android.webkit.WebChromeClient client = super.getWebChromeClient();
        return client instanceof WebChromeClient ? (WebChromeClient) client : null;
    }

    /** Draws the view at its own coordinates into a bitmap of the given size. */
    public Bitmap capturePicture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The browser's own engine keeps pages it loaded ahead as forward history of their own; the
     * system WebView keeps none beyond its back/forward list.
     */
    public boolean hasForwardHistory() {
        return false;
    }

    /** How far the page is scrolled: the view's own scroll here. */
    public int getWebViewScrollX() {
        return getScrollX();
    }

    public int getWebViewScrollY() {
        return getScrollY();
    }

    /**
     * Runs a script in the page; with arguments, the script names a function that is called with
     * them, each as a string.
     */
    public void runJavaScript2(String script, String[] args) {
        if (args == null || args.length == 0) {
            evaluateJavascript(script, null);
            return;
        }
        StringBuilder call = new StringBuilder(script).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                call.append(',');
            }
            call.append(args[i] == null ? "null" : org.json.JSONObject.quote(args[i]));
        }
        evaluateJavascript(call.append(')').toString(), null);
    }

    /**
     * The browser's own engine can open a connection to a page's server, or fetch a page, before it
     * is asked to show it. The system WebView can't be told to, so these only pass.
     */
    public static void preconnectUrl(String url, Context context) {
    }

    public static void startPreload(String url) {
    }

    public static void cancelPreload(String url) {
    }

    /** The framework's WebView shows no title bar inside its page. */
    public void setEmbeddedTitleBar(View rootView) {
    }

    public void setEmbeddedTitleBar(View rootView, int height) {
    }

    /**
     * The browser's own engine slides a title bar (the top controls) away with the page; the system
     * WebView has none, so the height and state are only kept.
     */
    public void setTopControlsHeight(int height, boolean shown) {
        topControlsHeight = height;
        topControlsShown = shown;
    }

    public void updateTopControlsState(boolean enableHiding, boolean enableShowing, boolean animate) {
    }

    public int getTopControlsHeight() {
        return topControlsHeight;
    }

    public boolean isTopControlsShown() {
        return topControlsShown;
    }

    /** The system WebView plays pages' videos itself, so the factory is kept and not called. */
    public void setVideoPlayerFactory(VideoPlayerFactory factory) {
        videoPlayerFactory = factory;
    }

    /** A paused view stops its page's work until it is made active again. */
    public void setWebViewState(WebViewState state) {
        if (state == WebViewState.PAUSED) {
            onPause();
        } else {
            onResume();
        }
    }

    public void setWebViewType(WebViewType type) {
        webViewType = type;
    }

    public WebViewType getWebViewType() {
        return webViewType;
    }

    public void pauseMedia() {
    }

    public void resumeMedia() {
    }

    public boolean isOnViewHierarchy() {
        return getParent() != null;
    }

    /** Called by the engine before it scrolls; the framework's WebView scrolls by itself. */
    public void onScrollChangedInternal(int l, int t, int oldl, int oldt) {
    }

    public void onOverScrolledInternal(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }

    /** Lets a subclass take a touch first; false leaves it to the page. */
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
