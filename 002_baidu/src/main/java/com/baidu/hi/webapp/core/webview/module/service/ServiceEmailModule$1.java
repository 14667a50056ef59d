/*
 * Answers a JS request for the email folder list. A non-empty result string is passed through as
 * success. An empty result, or any error, fails the call with "data fail".
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.hi.email.EmailManager.FolderListCallback;
import com.baidu.hi.email.notify.EmailNotifier;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.utils.HiMap;

class ServiceEmailModule$1 implements FolderListCallback {
    final ServiceEmailModule owner;
    final Activity activity;
    final HiMap hiMap;

    ServiceEmailModule$1(final ServiceEmailModule owner, final HiMap hiMap, final Activity activity) {
        this.owner = owner;
        this.hiMap = hiMap;
        this.activity = activity;
    }

    @Override
    public void onFolderListUpdate(final String result) {
        LogUtil.d("ServiceEmailModule", "NotifyMail::getEmailFolderList SUCCESS ---> result: " + result);
        if (!TextUtils.isEmpty((CharSequence)result)) {
            this.hiMap.success(result);
        } else {
            this.hiMap.fail("data fail");
        }
    }

    @Override
    public void onError(final int errorCode, final String msg) {
        // The log keeps the error code and message, which the JS side never sees.
        LogUtil.e("ServiceEmailModule", "NotifyMail::getEmailFolderList Fail. " + errorCode + " " + msg);
        this.hiMap.fail("data fail");
        // Error code 2 also opens EmailNotifier's authed page from the captured activity, with
        // request value 11. Other codes only fail the call.
        switch (errorCode) {
            case 2: {
                EmailNotifier.getInstance().gotoAuthedPage(this.activity, 11);
                break;
            }
        }
    }
}
