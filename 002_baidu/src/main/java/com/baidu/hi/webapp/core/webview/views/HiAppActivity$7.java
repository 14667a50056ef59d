/*
 * Touch listener that returns true for every event, so it consumes every touch and the view's own
 * touch handling never runs.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.MotionEvent;
import android.view.View;

// 拦截所有触摸事件
class HiAppActivity$7 implements View.OnTouchListener {

    final HiAppActivity activity;

    HiAppActivity$7(HiAppActivity hiappactivity) {
        activity = hiappactivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        return true;
    }
}
