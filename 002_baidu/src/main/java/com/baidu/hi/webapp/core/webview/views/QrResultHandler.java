/*
 * Handler that stores each message's obj as the activity's qrResult and, when that result is
 * non-null, calls customDialog.onQrResultReady. It holds the activity only weakly, so once the
 * activity is collected, messages do nothing.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.os.Handler;
import android.os.Message;

import com.baidu.hi.openapis.model.QrScanResult;

import java.lang.ref.WeakReference;

class QrResultHandler extends Handler {

    private final WeakReference<HiAppActivity> activityRef;

    QrResultHandler(HiAppActivity activity) {
        activityRef = new WeakReference<HiAppActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        HiAppActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Without a customDialog the message is dropped and qrResult keeps its previous value.
        if(activity.customDialog != null) {
            // msg.obj must be a QrScanResult or null, or the cast throws; a null obj still
            // overwrites qrResult with null.
            activity.qrResult = (QrScanResult) msg.obj;
            if(activity.qrResult != null) {
                activity.customDialog.onQrResultReady();
            }
        }
    }

}
