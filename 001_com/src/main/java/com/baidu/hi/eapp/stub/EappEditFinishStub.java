/*
 * Shows and hides the shared LoadingDialog by posting to a handler the caller supplies. The dialog
 * work runs on that handler's thread in the order it was posted, so a show followed by a hide on
 * the same handler also runs in that order.
 */
package com.baidu.hi.eapp.stub;

import android.app.Activity;
import android.os.Handler;

import com.baidu.hi.utils.LoadingDialog;

/**
 * The waiting dialog an eapp screen shows while the user's eapp list is being saved after an
 * edit. Both calls go through the screen's handler, so they may come from any thread; nothing is
 * shown on a screen that is finishing.
 */
public class EappEditFinishStub {

    public void show(final Activity activity, Handler handler, final int messageResId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    LoadingDialog.show(activity, activity.getString(messageResId));
                }
            }
        });
    }

    public void hide(Activity activity, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked first, so a hide with no dialog open does nothing.
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }
}
