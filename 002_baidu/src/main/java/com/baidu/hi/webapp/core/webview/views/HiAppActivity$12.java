/*
 * Once eapp login succeeds, reloads the page at hiAppUrl.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.logic.EappLoginLogic;

/**
 * eapp 登录回调
 */
class HiAppActivity$12 implements EappLoginLogic.LoginListener {
    final /* synthetic */ HiAppActivity this$0;

    HiAppActivity$12(final HiAppActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void loginSuccess() {
        // The reload is posted through HiApplication.postEvent rather than run directly inside the
        // login callback.
        HiApplication.getInstance().postEvent(new Runnable() {
            @Override
            public void run() {
                HiAppActivity$12.this.this$0.loadURL(HiAppActivity$12.this.this$0.hiAppUrl);
            }
        });
    }
}
