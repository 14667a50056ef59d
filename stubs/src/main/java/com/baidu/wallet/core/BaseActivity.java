// Stand-in for the wallet SDK's screen base (com.baidu.wallet.core.BaseActivity): the SDK's
// screens' common dialogs (a loading dialog for ids -1 and -2, a prompt dialog for the others,
// showing WalletGlobalUtils.showStr), action bar and plain transitions. The wallet service itself
// is not reachable here.
package com.baidu.wallet.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.base.widget.dialog.PromptDialog;
import com.baidu.wallet.core.utils.WalletGlobalUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {
    private static final List<BaseActivity> OPEN = new ArrayList<>();

    protected BaseActivity mAct;
    /** The message of the screen's own prompt dialog. */
    public String mDialogMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        OPEN.add(this);
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        super.onDestroy();
    }

    /** Closes every open wallet screen. */
    public static void exitEbpay() {
        for (BaseActivity activity : new ArrayList<>(OPEN)) {
            activity.finish();
        }
    }

    public Activity getActivity() {
        return this;
    }

    public BdActionBar getBdActionBar() {
        return (BdActionBar) findViewById(ResUtils.id(this, "bdactionbar"));
    }

    /** Sets the action bar's title from the string resource of that name. */
    public void initActionBar(String titleName) {
        BdActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ResUtils.getString(this, titleName));
        }
    }

    public void initHomeActionBar(String titleName) {
        initActionBar(titleName);
    }

    public boolean isWindowNightMode() {
        return false;
    }

    public void showLoadingDialog() {
        WalletGlobalUtils.safeShowDialog(this, -1, "");
    }

    public void closeLoadingDialog() {
        WalletGlobalUtils.safeDismissDialog(this, -1);
    }

    public void startActivityForResultWithoutAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    public void finishWithoutAnim() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id == -1 || id == -2) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            return dialog;
        }
        return new PromptDialog(this);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (dialog instanceof PromptDialog) {
            ((PromptDialog) dialog).setMessage(WalletGlobalUtils.showStr);
        }
        super.onPrepareDialog(id, dialog);
    }
}
