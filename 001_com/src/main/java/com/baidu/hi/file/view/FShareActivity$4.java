/*
 * Shows a running transfer at a given percentage for the activity's static current file, updating
 * the status text, progress bar, and pause and cancel controls.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.utils.FileUtil3;

class FShareActivity$4 implements Runnable {
    final FShareActivity activity;
    final int percent;

    FShareActivity$4(FShareActivity activity, int i) {
        this.activity = activity;
        percent = i;
    }

    public void run() {
        activity.fileStatusView.setVisibility(View.VISIBLE);
        // This reads the static mFShareFile, so that field must be set when the runnable runs.
        // Bytes shown are size times percent over 100, e.g. 10,240 at 50 gives 5,120.
        String processed = FileUtil3.formatFileSize(FShareActivity.mFShareFile.fileSize * percent / 100l);
        if (FShareActivity.mFShareFile.loadType == FILE_LOAD_TYPE.UPLOAD)
            activity.fileStatusView.setText(activity.getString(R.string.fshare_status_upload_processing, processed, FShareActivity.mFShareFile.getFileReadableLength()));
        else
            activity.fileStatusView.setText(activity.getString(R.string.fshare_status_download_processing, processed, FShareActivity.mFShareFile.getFileReadableLength()));
        activity.fileStatusView.setTextColor(activity.getResources().getColor(com.baidu.hi.push.R.color.c_1));
        activity.fileProgressBar.setProgress(percent);
        // Clearing secondary progress drops any paused value left by the paused layout.
        activity.fileProgressBar.setSecondaryProgress(0);
        activity.fileProgressBar.setVisibility(View.VISIBLE);
        activity.filePauseButton.setVisibility(View.VISIBLE);
        activity.fileResumeButton.setVisibility(View.GONE);
        activity.fileStatusCancel.setVisibility(View.VISIBLE);
        // GONE here, unlike INVISIBLE in the other running layout, also frees the button's layout
        // space.
        activity.fileButton.setVisibility(View.GONE);
    }
}
