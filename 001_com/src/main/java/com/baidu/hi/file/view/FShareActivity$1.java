/*
 * Handles clicks on the main file button by choosing an action from the status and load type of
 * the file in FShareActivity's static mFShareFile. The action goes to the FShareLogic singleton
 * together with the static chatInformation. The other listeners and runnables of the activity read
 * the same static pair, so they all act on one current file.
 */
package com.baidu.hi.file.view;

import android.view.View;

import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.logic.MessageManager;

class FShareActivity$1 implements View.OnClickListener {
    final FShareActivity activity;

    FShareActivity$1(FShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (FShareActivity.mFShareFile != null) {
            switch (FShareActivity.mFShareFile.fileStatus) {
                // A failed or cancelled transfer is resumed. Uploads first run
                // MessageManager.prepareUpload on the chat, while downloads go straight to
                // resumeFile.
                case FAILED:
                case CANCELLED:
                    if (FShareActivity.mFShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        MessageManager.prepareUpload(FShareActivity.chatInformation);
                        FShareLogic.getInstance().resumeFile(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                        return;
                    }
                    FShareLogic.getInstance().resumeFile(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                    return;
                // A transfer that is already running or waiting ignores this click; pausing and
                // cancelling go through the separate listeners.
                case PROCESSING:
                case PENDING:
                    return;
                case FINISHED:
                    // A finished file opens only if isFileDownloaded reports a local copy.
                    // Otherwise the record is reset to a not-existed download and fetched again,
                    // so a finished upload with no local copy becomes a download.
                    if (FShareLogic.getInstance().isFileDownloaded(FShareActivity.mFShareFile)) {
                        FShareLogic.getInstance().openFile(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                        return;
                    } else {
                        if (FShareActivity.mFShareFile != null) {
                            FShareActivity.mFShareFile.fileStatus = FILE_STATUS.NOT_EXISTED;
                            FShareActivity.mFShareFile.loadType = FILE_LOAD_TYPE.DOWNLOAD;
                        }
                        FShareLogic.getInstance().downloadFileWithChat(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                        return;
                    }
                case NOT_EXISTED:
                    FShareLogic.getInstance().downloadFileWithChat(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                    return;
                // Any other status starts a new transfer in the direction given by loadType.
                default:
                    if (FShareActivity.mFShareFile.loadType == FILE_LOAD_TYPE.UPLOAD) {
                        MessageManager.prepareUpload(FShareActivity.chatInformation);
                        FShareLogic.getInstance().uploadFileWithChat(FShareActivity.mFShareFile, FShareActivity.chatInformation);
                        return;
                    }
                    FShareLogic.getInstance().downloadFileWithChat(activity, FShareActivity.mFShareFile, FShareActivity.chatInformation);
                    return;
            }
        }
    }
}
