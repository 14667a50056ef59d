/*
 * Presents an app-update prompt as a dialog hosted by an otherwise empty activity, built from
 * intent extras for the message ("StrMsg"), the download address ("StrUrl") and whether the
 * upgrade is forced ("iUpgradeType"). onCreate asks for dialog id 2 (confirm only) for a forced
 * upgrade and id 1 (confirm and cancel) otherwise. onCreateDialog then inflates the shared custom
 * dialog layout, sizes its window and wires the buttons. Confirming with a non-blank address
 * starts an UpgradeTask through sendUpgradeRequest. Back, dismissal and the buttons all finish the
 * activity, and the dialog is also published in AppUpdater.dialog.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.bean.parser.UpgradeRequest;
import com.baidu.hi.update.AppUpdater;
import com.baidu.hi.update.UpgradeTask;
import com.baidu.hi.utils.StringUtil2;

public class ConfirmUpgradeDialog extends Activity {
    private Dialog dialog;

    private String cancelText;
    private String confirmText;

    private String mTitle;
    private String mMessage;
    /**
     * Read by the button listeners; a null or blank value makes confirm simply close without
     * requesting an upgrade.
     */
    String mUrl;

    /**
     * Builds an UpgradeRequest from two fixed parameters plus the given address, then runs an
     * UpgradeTask with the application context and the AppUpdater singleton. The last argument is
     * true only when a top activity exists and is not finishing.
     */
    void sendUpgradeRequest(final String reportUrl) {
        UpgradeRequest request = new UpgradeRequest();
        request.setParam(1000);
        request.setParam(1);
        request.setParam(reportUrl);
        new UpgradeTask(HiApplication.context, request, AppUpdater.getInstance(),
                BaseActivity.getTopActivity() != null && !BaseActivity.getTopActivity().isFinishing()).execute();

    }

    /**
     * Every way out of this screen ends here, so the exit animation is applied to each close; it
     * follows super.finish so that it applies to this transition.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getString(R.string.app_update);
        // Missing extras leave mMessage or mUrl null; the message view then keeps the layout's own
        // text.
        mMessage = getIntent().getStringExtra("StrMsg");
        confirmText = getString(R.string.button_confirm);
        cancelText = getString(R.string.button_cancel);
        mUrl = getIntent().getStringExtra("StrUrl");

        // 强制升级时使用只有确认按钮的对话框
        if (getIntent().getBooleanExtra("iUpgradeType", false)) {
            showDialog(2);
        } else {
            showDialog(1);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Inflated with a null parent because it becomes the dialog's content view below rather
        // than a child of this activity's views.
        View layout = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        TextView titleTV = (TextView) layout.findViewById(R.id.dialog_title);
        TextView msgTV = (TextView) layout.findViewById(R.id.dialog_msg);
        Button btnLeftTV = (Button) layout.findViewById(R.id.dialog_left_bt);
        Button btnRightTV = (Button) layout.findViewById(R.id.dialog_right_bt);
        View titleLayout = layout.findViewById(R.id.dialog_top);
        View contentLayout = layout.findViewById(R.id.dialog_middle);
        ListView listView = (ListView) layout.findViewById(R.id.dialog_list);
        View verifyCodeLayout = layout.findViewById(R.id.dialog_verifycode);
        View buttonLayout = layout.findViewById(R.id.dialog_bottom);

        // The shared layout also holds a list and a verification-code area; this prompt shows only
        // the title and the message, so those two are hidden.
        titleLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        if (StringUtil2.isNotEmpty(mTitle)) {
            titleTV.setText(mTitle);
        }

        if (StringUtil2.isNotEmpty(mMessage)) {
            msgTV.setText(mMessage);
        }
        msgTV.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        verifyCodeLayout.setVisibility(View.GONE);

        // Kept in the field so onPause can dismiss it.
        dialog = new AlertDialog.Builder(this).create();
        AppUpdater.dialog = dialog;
        dialog.show();
        dialog.setContentView(layout);

        // 缩放尺寸
        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width is overridden, from a dimension resource; the height stays as the
            // window sets it.
            lp.width = (int) getResources().getDimension(R.dimen.dialog_width);
            window.setAttributes(lp);
        }

        // Any id other than 1 or 2 leaves the buttons as the layout defines them, with no click
        // listeners.
        switch (id) {
            case 1:
                if (StringUtil2.isNotEmpty(confirmText)) {
                    btnLeftTV.setText(confirmText);
                }
                if (StringUtil2.isNotEmpty(cancelText)) {
                    btnRightTV.setText(cancelText);
                }
                buttonLayout.setVisibility(View.VISIBLE);
                btnLeftTV.setVisibility(View.VISIBLE);
                btnRightTV.setVisibility(View.VISIBLE);
                btnLeftTV.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (StringUtil2.isNotBlank(mUrl)) {
                            sendUpgradeRequest(mUrl);
                        }
                        ConfirmUpgradeDialog.this.finish();
                    }
                });
                btnRightTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;
            case 2:
                if (StringUtil2.isNotEmpty(confirmText)) {
                    btnLeftTV.setText(confirmText);
                }
                // With the right button gone, the left button gets a background drawable of its
                // own in place of the one it has as half of a pair.
                btnLeftTV.setBackgroundResource(R.drawable.white_bottom_selector);
                buttonLayout.setVisibility(View.VISIBLE);
                btnLeftTV.setVisibility(View.VISIBLE);
                btnRightTV.setVisibility(View.GONE);
                btnLeftTV.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (StringUtil2.isNotBlank(mUrl)) {
                            sendUpgradeRequest(mUrl);
                        }
                        ConfirmUpgradeDialog.this.finish();
                    }
                });
                break;
        }

        dialog.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false still lets the dialog handle the back key itself after the
                // activity has been asked to finish.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ConfirmUpgradeDialog.this.finish();
                }
                return false;
            }
        });
        // Dismissal by any route, including the one in onPause, finishes the activity, so the
        // activity does not remain open after its dialog is gone.
        dialog.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ConfirmUpgradeDialog.this.finish();
            }
        });
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses the dialog, which through the dismiss listener also
        // finishes the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
