/*
 * One static ProgressDialog, remembered together with its owning activity, which showLoadingDialog
 * creates, reuses, moves or dismisses.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The loading dialog of the plugin detail page: at most one, shown over one activity.
 */
final class DialogHelper {

    private static ProgressDialog sDialog;

    private DialogHelper() {
    }

    /**
     * Shows the dialog with the message over the activity, or with show false dismisses it.
     */
    static void showLoadingDialog(Activity activity, boolean show, String message) {
        if (!show) {
            if (sDialog != null) {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                // Dismissing also drops the reference, so the next show makes a new dialog.
                sDialog = null;
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A dialog owned by another activity is dismissed and dropped first, so the dialog never
        // shows over a screen other than the one asking for it.
        if (sDialog != null && sDialog.getOwnerActivity() != activity) {
            showLoadingDialog(activity, false, null);
        }
        if (sDialog == null) {
            sDialog = new ProgressDialog(activity);
            sDialog.setOwnerActivity(activity);
            // Not cancelable, so the back key does not close it; only a call with show false does.
            sDialog.setCancelable(false);
        }
        sDialog.setMessage(message);
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
    }
}
