/*
 * When the screen is built, fills one TextView with the current company's name from EappManager.
 * Every other BaseActivity hook is empty.
 */
package com.baidu.hi.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.logic.EappManager;

/**
 * Management entry of the current company, opened from the contacts tab by a manager: shows
 * which company is managed.
 */
public class CorpRedirectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.corp_redirect_activity;
    }

    @Override
    protected void initView(Context context) {
        // With no current company, the name view keeps the text from its layout.
        CorpEntity corp = EappManager.getInstance().getCorpEntity();
        if (corp != null) {
            ((TextView) findViewById(R.id.corp_redirect_name)).setText(corp.getCorpName());
        }
    }

    @Override
    protected Handler initHandler() {
        // null because the screen handles no messages.
        return null;
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected void initParam(Context context) {
    }
}
