/*
 * Cancels the current file's transfer through FShareLogic on click while its status is PROCESSING
 * or PENDING, passing the activity as context. Any other status, or no current file, leaves the
 * click ignored.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.file.fshare.FShareLogic;

class FShareActivity$9 implements View.OnClickListener {
    final FShareActivity activity;

    FShareActivity$9(FShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (FShareActivity.mFShareFile != null) {
            switch (FShareActivity.mFShareFile.fileStatus) {
                case PROCESSING:
                case PENDING:
                    FShareLogic.getInstance().cancelFileWithContext(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                    return;
                default:
                    return;
            }
        }
    }
}
