/*
 * Click listener that calls the activity's sendInviteAction with action code 8, which its log tags
 * call the schedule action, and attaches a listener that only logs what comes back.
 */
package com.baidu.hi.email.ui;

import android.view.View;

import com.baidu.hi.email.store.EmailEntity;
import com.baidu.hi.email.store.ExchangeSyncTask;
import com.baidu.hi.utils.LogUtil;

class EmailViewActivity$4 implements View.OnClickListener {
    final EmailViewActivity activity;

    EmailViewActivity$4(EmailViewActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Errors, progress and completion are all logged and nothing else happens, so the screen
        // gives no feedback about this request.
        this.activity.sendInviteAction(8, new ExchangeSyncTask.ResultListener() {
            public void onError(int errorCode, String errorInfo) {
                LogUtil.d(EmailViewActivity.TAG, "NotifyMail::sendScheduleAction onError: " + errorCode + " " + errorInfo);
            }

            public void onProgress(int percent) {
            	LogUtil.d(EmailViewActivity.TAG, "NotifyMail::sendScheduleAction onProgress: " + percent);
            }

            public void onResult(EmailEntity entity) {
            	LogUtil.d(EmailViewActivity.TAG, "NotifyMail::sendScheduleAction onResult: ");
            }
        });
    }
}
