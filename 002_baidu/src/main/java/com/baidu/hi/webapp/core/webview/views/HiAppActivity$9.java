/*
 * Touch listener for the downloading view that consumes every event it receives. On action up or
 * cancel, when the GifView's current type is 1, it either calls hideDownloadingAndReload if the
 * network is connected or shows a no-network toast.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.widget.GifView;

/**
 * 下载loading状态时的操作
 **/
class HiAppActivity$9 implements View.OnTouchListener {

    final HiAppActivity activity;
    final GifView gifView;

    HiAppActivity$9(HiAppActivity hiappactivity, GifView gifview) {
        activity = hiappactivity;
        gifView = gifview;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            default:
                break;

            // Action codes 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL; down and move
            // events fall to the default branch.
            case 1: // '\001'
            case 3: // '\003'
                // A null gifView or any other type breaks out of the switch, and the event is
                // still consumed by the final return.
                if (gifView != null && gifView.getCurrentType() == 1) {
                    if (NetworkUtil.isConnected()) {
                        activity.hideDownloadingAndReload();
                        return true;
                    } else {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(activity, R.string.alert_no_network, 0).show();
                        return true;
                    }
                }
                break;

        }
        return true;
    }
}
