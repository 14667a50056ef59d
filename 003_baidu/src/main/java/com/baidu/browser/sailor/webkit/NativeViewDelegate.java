/*
 * Forwards the view's drawing, touch and scroll callbacks back into the BdWebView it was made for.
 * It places the browser's own pages, such as the error and safety warning pages, over the view by
 * changing their visibility and stacking order. It also answers what holds the view and which
 * WebViewControl drives it.
 */
package com.baidu.browser.sailor.webkit;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.sailor.BdSailorWebViewClientExt.ENativeViewType;

/**
 * Stands between a page view and what holds it: hands drawing, touches and scrolls on to the view,
 * shows and hides the browser's own pages over it, and knows the view's container and control.
 */
public class NativeViewDelegate {

    private final BdWebView webView;

    public NativeViewDelegate(BdWebView webView) {
        this.webView = webView;
    }

    public void onDraw(Canvas canvas) {
        // Draws through the view's superclass path, so the page itself gets painted.
        webView.drawSuper(canvas);
    }

    public boolean dispatchTouch(MotionEvent event) {
        return webView.handleTouch(event);
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        webView.onScrollChangedInternal(l, t, oldl, oldt);
    }

    public void onOverScrolled(BdWebView view, int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Forwards to the view passed in, which may differ from the one this delegate was made
        // for.
        view.onOverScrolledInternal(scrollX, scrollY, clampedX, clampedY);
    }

    /** @return the height the title bar takes above the page */
    public float getTitleBarHeight() {
        return webView.getEmbeddedTitleBarHeight();
    }

    public void showNativeView(View view, ENativeViewType type) {
        if (view != null) {
            // Making the view visible, raising it above its siblings and invalidating the page
            // view together make it cover the page on the next draw; a null view is ignored.
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
            webView.invalidate();
        }
    }

    public void hideNativeView(View view, ENativeViewType type) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden page takes no layout space.
            view.setVisibility(View.GONE);
            webView.invalidate();
        }
    }

    /** @return what holds the view, or null while it is held by nothing */
    public ViewGroup getContainer() {
        return webView.getParent() instanceof ViewGroup ? (ViewGroup) webView.getParent() : null;
    }

    /** @return the view that shows the page */
    public ViewGroup getWebkitView() {
        return webView;
    }

    public WebViewControl getWebViewControl() {
        // Returns the same control as getSailorWebView.
        return webView.getControl();
    }

    /** @return the control of the browser view the page view is shown in */
    public WebViewControl getSailorWebView() {
        return webView.getControl();
    }
}
