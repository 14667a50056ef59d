/*
 * Switches the activity's views to the paused layout for a given file, showing how much of the
 * total has moved, along with the resume and cancel controls.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.email.R;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.utils.FileUtil3;

class FShareActivity$12 implements Runnable {
    final FShareFile file;
    final FShareActivity activity;

    FShareActivity$12(FShareActivity activity, FShareFile fShareFile) {
        this.activity = activity;
        file = fShareFile;
    }

    public void run() {
        activity.fileStatusView.setVisibility(View.VISIBLE);
        // The running layouts keep the percentage in primary progress. If that is zero, the file's
        // stored progress, which the pause listener saves, is used instead.
        int progress = activity.fileProgressBar.getProgress();
        if (progress == 0) {
            progress = file.progress;
        }
        String processed = FileUtil3.formatFileSize(file.fileSize * progress / 100l);
        activity.fileStatusView.setText(activity.getString(R.string.fshare_status_paused, processed, file.getFileReadableLength()));
        activity.fileStatusView.setTextColor(activity.getResources().getColor(com.baidu.hi.push.R.color.c_1));
        // Moving the value into secondary progress marks the transfer as paused, and the running
        // layout reads it back from there.
        activity.fileProgressBar.setProgress(0);
        activity.fileProgressBar.setSecondaryProgress(progress);
        activity.fileProgressBar.setVisibility(View.VISIBLE);
        activity.fileResumeButton.setVisibility(View.VISIBLE);
        activity.filePauseButton.setVisibility(View.GONE);
        activity.fileStatusCancel.setVisibility(View.VISIBLE);
        activity.fileButton.setVisibility(View.INVISIBLE);
    }
}
