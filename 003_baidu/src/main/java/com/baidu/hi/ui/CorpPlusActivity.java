/*
 * Shows a fixed layout only. Every BaseActivity hook is empty and initHandler returns null, so the
 * screen sets up no listeners and reads no parameters.
 */
package com.baidu.hi.ui;

import android.content.Context;
import android.os.Handler;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;

/**
 * Opened from the contacts tab when the company has not granted access to its staff list:
 * tells the user to join or create a company.
 */
public class CorpPlusActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.corp_plus_activity;
    }

    @Override
    protected void initView(Context context) {
    }

    @Override
    protected Handler initHandler() {
        // null because nothing on this screen receives messages.
        return null;
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initParam(Context context) {
    }
}
