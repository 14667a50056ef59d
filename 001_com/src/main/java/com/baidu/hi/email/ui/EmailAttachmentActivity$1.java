/*
 * Back-button click listener that logs the click and finishes the owning attachment activity,
 * closing it.
 */
package com.baidu.hi.email.ui;

import android.view.View;

import com.baidu.hi.utils.LogUtil;

class EmailAttachmentActivity$1 implements View.OnClickListener {
    final EmailAttachmentActivity activity;

    EmailAttachmentActivity$1(EmailAttachmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtil.d(EmailAttachmentActivity.TAG, "NotifyMail::Click back");
        this.activity.finish();
    }
}
