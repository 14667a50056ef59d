/*
 * Click listener that calls the activity's sendInviteAction with action code 2, which its log tags
 * call the accept action, and attaches a listener whose three callbacks only log the error,
 * progress or completion.
 */
package com.baidu.hi.email.ui;

import android.view.View;

import com.baidu.hi.email.store.EmailEntity;
import com.baidu.hi.email.store.ExchangeSyncTask;
import com.baidu.hi.utils.LogUtil;

class EmailViewActivity$3 implements View.OnClickListener {
    final EmailViewActivity activity;

    EmailViewActivity$3(EmailViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // No view is updated from these callbacks, so the outcome of the request is visible only
        // in the log.
        this.activity.sendInviteAction(2, new ExchangeSyncTask.ResultListener() {
            public void onError(int errorCode, String errorInfo) {
                LogUtil.d(EmailViewActivity.TAG, "NotifyMail::sendAcceptAction onError: " + errorCode + " " + errorInfo);
            }

            public void onProgress(int percent) {
            	LogUtil.d(EmailViewActivity.TAG, "NotifyMail::sendAcceptAction onProgress: " + percent);
            }

            public void onResult(EmailEntity entity) {
            	LogUtil.d(EmailViewActivity.TAG, "NotifyMail::sendAcceptAction onResult: ");
            }
        });
    }
}
