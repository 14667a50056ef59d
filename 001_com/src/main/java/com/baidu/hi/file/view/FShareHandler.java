/*
 * Delivers messages to FShareActivity on the handler's thread. One message starts the transfer
 * automatically after login, and another updates the file size label with the free-data state. The
 * handler holds the activity only through a WeakReference, so it keeps no strong reference to it,
 * and the null checks drop messages that arrive after the activity is collected.
 */
package com.baidu.hi.file.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.lang.ref.WeakReference;

class FShareHandler extends Handler {
    private final WeakReference<FShareActivity> activityRef;

    FShareHandler(FShareActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        FShareActivity activity = activityRef.get();
        switch (msg.what) {
            // login finished: start the transfer automatically when allowed
            case 0:
                if (activity != null) {
                    FShareFile file = FShareActivity.mFShareFile;
                    Button fileButton = activity.fileButton;
                    if (file != null && fileButton != null) {
                        LogUtil.i("FShareActivity:FileOpt", "login success");
                        // shouldAutoTransfer decides from whether the last attempt failed and from
                        // the file size. callOnClick then runs the button's own click listener,
                        // just as a user tap would.
                        if (FileUtil3.shouldAutoTransfer(file.fileStatus == FILE_STATUS.FAILED, file.fileSize)) {
                            LogUtil.i("FShareActivity:FileOpt", "auto download or upload since login success " + file);
                            fileButton.callOnClick();
                        }
                    }
                }
                break;
            // free data state of the file size label
            case 131128:
                if (activity != null) {
                    // msg.obj must carry a non-null Boolean, because unboxing null throws a
                    // NullPointerException.
                    boolean mobileNetWork = (Boolean) msg.obj;
                    if (mobileNetWork && FShareActivity.mFShareFile != null) {
                        // This branch reads mFShareFile only when it is set, like the else
                        // branch below.
                        activity.fileSizeView.setText(activity.getString(R.string.free_data_already_free, FShareActivity.mFShareFile.getFileReadableLength()));
                    } else if (FShareActivity.mFShareFile != null) {
                        activity.fileSizeView.setText(FShareActivity.mFShareFile.getFileReadableLength());
                    }
                }
                break;
        }
    }
}
