/*
 * Switches the activity's views to the idle layout: every transfer control is hidden and the main
 * button shows the retry label, the same layout that FShareActivity$13 builds.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.email.R;

class FShareActivity$2 implements Runnable {
    final FShareActivity activity;

    FShareActivity$2(FShareActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.fileStatusView.setVisibility(View.GONE);
        activity.fileProgressBar.setVisibility(View.GONE);
        activity.filePauseButton.setVisibility(View.GONE);
        activity.fileResumeButton.setVisibility(View.GONE);
        activity.fileStatusCancel.setVisibility(View.GONE);
        activity.fileButton.setVisibility(View.VISIBLE);
        activity.fileButton.setText(R.string.fshare_button_retry);
    }
}
