/*
 * After the web view is laid out, reports its height above the input bar to the page. The pixel
 * height is converted to dp, rounded, and passed to the LISTENER_WEBVIEW_HEIGHT JavaScript
 * function with 12 added.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.ViewTreeObserver;

import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.utils.LogUtil;

class HiAppActivity$29 implements ViewTreeObserver.OnGlobalLayoutListener {
    final HiAppActivity this$0;

    HiAppActivity$29(HiAppActivity activity) {
        this.this$0 = activity;
    }

    public void onGlobalLayout() {
        // The listener removes itself first, so it reports only on the first layout after it is
        // registered.
        this.this$0.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        float density = this.this$0.getResources().getDisplayMetrics().density;
        int height = this.this$0.webView.getHeight();
        int inputBarHeight = this.this$0.hiWebInputViewStub.getInputBarHeight();
        // visible web view height in dp, rounded
        int visibleHeight = (int)((height - inputBarHeight) / density + 0.5F);
        LogUtil.d("HiAppActivity", "showinputBar: " + height + " : " + inputBarHeight);
        // E.g. height 1500 px, bar 150 px, density 3.0: 1350 / 3 + 0.5 = 450.5 truncates to 450,
        // so 462 is sent.
        CallJsFunctionEvent.callFunction("LISTENER_WEBVIEW_HEIGHT", visibleHeight + 12);
    }
}
