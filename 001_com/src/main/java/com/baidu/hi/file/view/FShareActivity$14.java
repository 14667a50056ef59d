/*
 * Switches the activity's views to the idle layout, with the transfer controls hidden and the main
 * button shown.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.email.R;

class FShareActivity$14 implements Runnable {
    final FShareActivity activity;

    FShareActivity$14(FShareActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.fileStatusView.setVisibility(View.GONE);
        activity.fileProgressBar.setVisibility(View.GONE);
        activity.filePauseButton.setVisibility(View.GONE);
        activity.fileResumeButton.setVisibility(View.GONE);
        activity.fileStatusCancel.setVisibility(View.GONE);
        activity.fileButton.setVisibility(View.VISIBLE);
        // A chat of type 1 gets the default button label; any other type, or missing chat
        // information, gets the open-failure label.
        if (FShareActivity.chatInformation != null && FShareActivity.chatInformation.getChatType() == 1)
            activity.fileButton.setText(R.string.fshare_button_default);
        else
            activity.fileButton.setText(R.string.fshare_result_open_fail);
    }
}
