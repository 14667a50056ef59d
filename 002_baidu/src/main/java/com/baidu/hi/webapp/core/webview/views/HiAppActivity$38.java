/*
 * Button menu click handler: it logs val$name and val$value, records the click time on the
 * activity, and passes val$value to clickMenu.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.view.View;

import com.baidu.hi.utils.LogUtil;

import java.util.Calendar;

class HiAppActivity$38 implements View.OnClickListener {
    final HiAppActivity this$0;
    final String val$name;
    final String val$value;

    HiAppActivity$38(HiAppActivity activity, String name, String value) {
        this.this$0 = activity;
        this.val$name = name;
        this.val$value = value;
    }

    @Override
    public void onClick(View view) {
        LogUtil.d("HiAppActivity", "WebApp::setButtonMenu click name : " + this.val$name + " value: " + this.val$value);
        // There is no one-second check here, so each click reaches clickMenu.
        this.this$0.currentClickTime = Calendar.getInstance().getTimeInMillis();
        this.this$0.clickMenu(this.val$value);
    }
}
