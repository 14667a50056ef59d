/*
 * Handler that shows a long toast with the sendok string when a message arrives with what equal to
 * 200; every other code is ignored.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.hi.qr.R;

import java.lang.ref.WeakReference;

/**
 * 发送成功时弹出提示消息
 **/
class SendOkHandler extends Handler {
    /**
     * The activity is held weakly, so a queued message does not keep it alive.
     */
    private final WeakReference<HiAppActivity> activityRef;

    SendOkHandler(HiAppActivity activity) {
        activityRef = new WeakReference<HiAppActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        int nStatus = msg.what;
        if (nStatus == 200) {
            HiAppActivity activity = activityRef.get();
            // If the activity has already been collected, the success message is dropped without a
            // toast.
            if (activity == null) {
                return;
            }
            Toast.makeText(activity, activity.getResources().getString(R.string.sendok),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }
}
