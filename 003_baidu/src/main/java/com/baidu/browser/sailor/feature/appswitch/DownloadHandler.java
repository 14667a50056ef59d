/*
 * Applies download events to the activity's views on the handler's thread. Message 1 carries a
 * progress percent in arg1, 2 marks a pause and 4 a finished download. It keeps the activity's
 * downloadState in step, using 2 for downloading, 3 for paused and 4 for done. A progress message
 * arriving after a pause switches the button back to its downloading text.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.browser.sailor.util.ResourceUtils;

class DownloadHandler extends Handler {

    final AppSwitchActivity activity;

    DownloadHandler(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if(activity.progressView  != null) {
                int percent = msg.arg1;
                // A percent above 100 counts as a stale download. A new id taken from the current
                // time is saved, the download restarts, and the bar shows 0.
                if(percent > 100) {
                    // 进度异常时重置下载ID并重新下载
                    BdDownloadHelper.getInstance(activity.context).saveDownloadId(System.currentTimeMillis() + "");
                    activity.resumeDownload();
                    percent = 0;
                }
                activity.progressView.setProgress(percent);
                activity.progressView.setVisibility(View.VISIBLE);
            }
            if(activity.downloadState == 3) { // 恢复下载，修改按钮文字
                int downloading = ResourceUtils.getStringId(activity, "sailor_appswitch_btn_downlaoding");
                activity.downloadButton.setText(downloading);
                activity.downloadState = 2;
            }
            break;
        case 2:
            if(activity.downloadButton != null) {
                int resume_download = ResourceUtils.getStringId(activity, "sailor_appswitch_btn_resume_downlaod");
                activity.downloadButton.setText(resume_download);
                activity.downloadButton.setVisibility(View.VISIBLE);
            }
            activity.downloadState = 3;
            break;
        // On success, OK is enabled and the progress bar is filled, then hidden. The button gets
        // its install text but is hidden too. The header radio is shown so the browser entry can
        // be chosen.
        case 4:
            if(activity.okButton != null) {
                activity.okButton.setEnabled(true);
            }
            if(activity.progressView  != null) {
                activity.progressView.setProgress(100);
                // 下载成功，隐藏进度条
                activity.progressView.setVisibility(View.GONE);
            }
            if(activity.downloadButton != null) {
                int install = ResourceUtils.getStringId(activity, "sailor_appswitch_btn_install");
                activity.downloadButton.setText(install);
                activity.downloadButton.setVisibility(View.GONE);
                
            }
            if(activity.headerRadio != null) {
                activity.headerRadio.setVisibility(View.VISIBLE);
            }
            activity.downloadState = 4;
            break;
        }
        
        super.handleMessage(msg);
    }
}
