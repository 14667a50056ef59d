/*
 * Resumes the current file through FShareLogic on click, but only when its status is PENDING; with
 * any other status, or no file, the click does nothing.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fshare.FShareLogic;

class FShareActivity$8 implements View.OnClickListener {
    final FShareActivity activity;

    FShareActivity$8(FShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (FShareActivity.mFShareFile != null && FShareActivity.mFShareFile.fileStatus == FILE_STATUS.PENDING) {
            FShareLogic.getInstance().resumeFile(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
        }
    }
}
