/*
 * Click handler that turns the AppSwitchActivity's integer downloadState into an action: 1
 * resumes, 2 pauses, 3 starts, 4 installs the downloaded apk, and any other value does nothing.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final AppSwitchActivity mActivity;

    DownloadClickListener(AppSwitchActivity appSwitchActivity) {
        this.mActivity = appSwitchActivity;
    }

    @Override
    public void onClick(View v) {
        // The state is read at click time, so the action follows whatever value the activity holds
        // at that moment.
        switch (this.mActivity.downloadState) {
            case 1:
                this.mActivity.resumeDownload();
                return;
            case 2:
                this.mActivity.pauseDownload();
                return;
            case 3:
                this.mActivity.startDownload();
                return;
            case 4:
                this.mActivity.installDownloadedApk();
                return;
            default:
                return;
        }
    }
}
