/*
 * Pauses the current transfer on click, but only while its status is PROCESSING.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fshare.FShareLogic;

class FShareActivity$7 implements View.OnClickListener {
    final FShareActivity activity;

    FShareActivity$7(FShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (FShareActivity.mFShareFile != null && FShareActivity.mFShareFile.fileStatus == FILE_STATUS.PROCESSING) {
            // Saving the bar's percentage lets the paused layout fall back to it when its own bar
            // reads zero.
            FShareActivity.mFShareFile.progress = activity.fileProgressBar.getProgress();
            FShareLogic.getInstance().pauseFile(FShareActivity.mFShareFile, FShareActivity.chatInformation);
        }
    }
}
