/*
 * Turns download listener callbacks into messages for the activity's handler, so DownloadHandler
 * updates the views on the handler's thread. RUNNING becomes message 1 with a percent, PAUSED
 * becomes 2, and SUCCESS becomes 4 carrying the bundle. Other states are dropped.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.os.Bundle;
import android.os.Message;

/**
 * 浏览器下载状态分发器。
 */
class DownloadStateDispatcher implements BdDownloadHelper.DownloadListener {

    final AppSwitchActivity activity;

    DownloadStateDispatcher(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(BdDownloadHelper.DownloadState downloadState, Bundle bundle) {
        switch (downloadState) {
        case RUNNING:
            Message message = activity.handler.obtainMessage(1);
            long totalSize = bundle.getLong("download_filelength");
            long downloadingSize = bundle.getLong("download_transferredlength");
            if(totalSize != 0 ) {
                // Example: 50000 of 200000 bytes gives 100*50000/200000 = 25; multiplying first
                // avoids truncating to 0. When the total is 0, arg1 keeps the 0 that obtainMessage
                // gives it.
                long percent = 100 * downloadingSize / totalSize;
                message.arg1 = (int) percent;
            }
            activity.handler.sendMessage(message);
            break;
        case PAUSED:
            message = activity.handler.obtainMessage(2); 
            activity.handler.sendMessage(message);
            break;
        case SUCCESS:
            message = activity.handler.obtainMessage(4);
            message.setData(bundle);
            activity.handler.sendMessage(message);
            break;
        default:
            break;
        }
    }
}
