/*
 * A plain WebView subclass whose only addition is a teardown sequence.
 */
package com.baidu.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Web view showing a mail body. onViewDestroy releases it when its screen goes away.
 */
public class MessageWebView extends WebView {

    public MessageWebView(Context context) {
        super(context);
    }

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Stops loading, detaches from the parent and destroys the web view. */
    public void onViewDestroy() {
        // Loading stops first, so no page work runs while the view is being taken apart.
        stopLoading();
        // The view leaves its parent before destroy, since a WebView is not meant to be destroyed
        // while still attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        // The web view can't be used after this, so call it once, when the screen ends.
        destroy();
    }
}
