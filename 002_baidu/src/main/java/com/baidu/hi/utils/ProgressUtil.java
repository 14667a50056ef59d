/*
 * Both methods forward straight to ProgressDialogUtil, so showing and dismissing act on the dialog
 * it holds.
 */
package com.baidu.hi.utils;

/**
 * The loading dialog; ProgressDialogUtil holds it.
 */
public class ProgressUtil {

    public static void dismissLoading() {
        ProgressDialogUtil.dismiss();
    }

    public static void showLoading(android.content.Context context, String msg) {
        ProgressDialogUtil.show(context, msg);
    }
}
