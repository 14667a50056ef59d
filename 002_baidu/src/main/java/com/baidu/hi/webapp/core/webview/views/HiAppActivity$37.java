/*
 * Title click handler that calls the page's LISTENER_TITLE_CLICK function with "click", accepting
 * at most one click per second of device time.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.webapp.utils.JsFunction;

import java.util.Calendar;

class HiAppActivity$37 implements View.OnClickListener {
    final HiAppActivity this$0;

    HiAppActivity$37(HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onClick(View view) {
        // After an accepted click at 0 ms, a click at 600 ms is ignored and one at 1200 ms is
        // accepted.
        this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
        // ignore repeated clicks within one second
        if (this.this$0.currentClickTime - this.this$0.lastClickTime > 1000L) {
            JsFunction titleClickListener = this.this$0.jsFunctionMap.get("LISTENER_TITLE_CLICK");
            if (titleClickListener != null) {
                titleClickListener.call("click");
            }
            // lastClickTime advances even when no title listener is registered.
            this.this$0.lastClickTime = this.this$0.currentClickTime;
        }
    }
}
