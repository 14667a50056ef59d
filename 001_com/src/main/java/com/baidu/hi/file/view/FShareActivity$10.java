/*
 * Switches the activity's views to the running-transfer layout for a given file, showing how much
 * of the total has moved, the progress bar, and the pause and cancel controls.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.utils.FileUtil3;

class FShareActivity$10 implements Runnable {
    final FShareFile file;
    final FShareActivity activity;

    FShareActivity$10(FShareActivity activity, FShareFile fShareFile) {
        this.activity = activity;
        file = fShareFile;
    }

    public void run() {
        activity.fileStatusView.setVisibility(View.VISIBLE);
        // The paused layout parks the percentage in secondary progress, so it is read first to
        // continue from the paused value; zero falls back to the file's stored progress.
        int progress = activity.fileProgressBar.getSecondaryProgress();
        if (progress == 0) {
            progress = file.progress;
        }
        // Transferred bytes are size times percent over 100, e.g. 2,000,000 at 40 gives 800,000
        // before formatting.
        String processed = FileUtil3.formatFileSize(file.fileSize * progress / 100l);
        if (file.loadType == FILE_LOAD_TYPE.UPLOAD)
            activity.fileStatusView.setText(activity.getString(R.string.fshare_status_upload_processing, processed, file.getFileReadableLength()));
        else
            activity.fileStatusView.setText(activity.getString(R.string.fshare_status_download_processing, processed, file.getFileReadableLength()));
        activity.fileStatusView.setTextColor(activity.getResources().getColor(com.baidu.hi.push.R.color.c_1));
        activity.fileProgressBar.setProgress(progress);
        activity.fileProgressBar.setSecondaryProgress(0);
        activity.fileProgressBar.setVisibility(View.VISIBLE);
        activity.filePauseButton.setVisibility(View.VISIBLE);
        activity.fileResumeButton.setVisibility(View.GONE);
        activity.fileStatusCancel.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's layout space while it is hidden.
        activity.fileButton.setVisibility(View.INVISIBLE);
    }
}
