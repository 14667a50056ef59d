/*
 * Switches the activity's views to the idle layout for a given file, hiding the status text,
 * progress bar and transfer controls so that only the main button shows.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.fileshare.FShareFile;

class FShareActivity$3 implements Runnable {
    final FShareFile file;
    final FShareActivity activity;

    FShareActivity$3(FShareActivity activity, FShareFile fShareFile) {
        this.activity = activity;
        file = fShareFile;
    }

    public void run() {
        activity.fileStatusView.setVisibility(View.GONE);
        activity.fileProgressBar.setVisibility(View.GONE);
        activity.filePauseButton.setVisibility(View.GONE);
        activity.fileResumeButton.setVisibility(View.GONE);
        activity.fileStatusCancel.setVisibility(View.GONE);
        activity.fileButton.setVisibility(View.VISIBLE);
        // The label follows the transfer direction: uploads get the upload label and downloads get
        // the default one.
        if (file.loadType == FILE_LOAD_TYPE.UPLOAD)
            activity.fileButton.setText(R.string.fshare_button_upload);
        else {
            activity.fileButton.setText(R.string.fshare_button_default);
        }
    }
}
