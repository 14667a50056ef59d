/*
 * Handles launches from the desktop shortcut and never shows a screen of its own. It reports event
 * 12 and, when login is needed, opens Login with request code 4570 and finishes. Otherwise it may
 * start MainActivity first, then opens ElectronicCardActivity with isDeskTop set and finishes.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.R;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.BusinessReport;

public class ElectronicCardShortCutActivity extends BaseActivity {
    public static final int LOGIN_REQUEST_CODE = 4570;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electronic_short_cut;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusinessReport.report(12);
        if (LoginLogic.getInstance().needLogin(false)) {
            Intent intent = new Intent(this, Login.class);
            intent.putExtra("requestCode", LOGIN_REQUEST_CODE);
            startActivity(intent);
            finish();
            return;
        }

        // MainActivity is started only when it is not on top and no second activity exists, so the
        // card then opens above it.
        if (!(BaseBridgeActivity.getTopActivity() instanceof MainActivity) && BaseBridgeActivity.getSecondActivity() == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        Intent intent = new Intent(this, ElectronicCardActivity.class);
        intent.putExtra("isDeskTop", true);
        startActivity(intent);
        finish();
    }
}
