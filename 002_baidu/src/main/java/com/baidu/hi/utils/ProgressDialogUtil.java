/*
 * Keeps one shared ProgressDialog in a static field, guarded by a single lock object. show only
 * updates the message when a dialog is already visible, and otherwise builds and shows a new one.
 * showSearching always replaces the field with a new dialog that carries a key listener. dismiss
 * and isShowing act on whichever dialog the field currently holds.
 */
package com.baidu.hi.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.hi.qr.R;

/**
 * 进度框工具类
 */
public class ProgressDialogUtil {
    private static ProgressDialog progressDialog;

    private static final Object lock = new Object();

    public static void show(Context context, String msg) {
        synchronized (lock) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(msg);
                // The dialog cannot be closed by touching outside it, only by dismiss or by
                // default back-key handling.
                progressDialog.setCanceledOnTouchOutside(false);
                if (!progressDialog.isShowing()) {
                    try {
                        progressDialog.show();
                    } catch (Exception e) { //加载进度框时的异常捕获
                        LogUtil.e("CommonUtil", "show ProgressDialog occur error!", e);
                        // Clearing the field after a failed show lets the next show build a fresh
                        // dialog, and makes isShowing report false.
                        progressDialog = null;
                    }
                }
            } else {
                progressDialog.setMessage(msg);
                return;
            }
        }
    }

    public static void showSearching(Context context, DialogInterface.OnKeyListener onKeyListener) {
        synchronized (lock) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setOnKeyListener(onKeyListener);
            String searcherTip = context.getResources().getString(R.string.searching);
            progressDialog.setMessage(searcherTip);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public static synchronized void dismiss() {
        synchronized (lock) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public static boolean isShowing() {
        synchronized (lock) {
            return progressDialog != null && progressDialog.isShowing();
        }
    }
}
