/*
 * Every method passes straight through to ProgressDialogUtil, so showing, checking and dismissing
 * all act on whatever dialog that class keeps.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog of the screens; ProgressDialogUtil holds it.
 */
public class LoadingDialog {

    public static void show(Context context, String msg) {
        ProgressDialogUtil.show(context, msg);
    }

    /**
     * The same call as show(Context, String).
     */
    public static void showLoading(Context context, String msg) {
        ProgressDialogUtil.show(context, msg);
    }

    /** The searching dialog; the key listener sees the back key. */
    public static void show(Context context, DialogInterface.OnKeyListener onKeyListener) {
        ProgressDialogUtil.showSearching(context, onKeyListener);
    }

    public static boolean isShowing() {
        return ProgressDialogUtil.isShowing();
    }

    public static void dismiss() {
        ProgressDialogUtil.dismiss();
    }
}
