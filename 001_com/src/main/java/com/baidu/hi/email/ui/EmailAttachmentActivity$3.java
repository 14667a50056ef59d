/*
 * Cancel-button click listener that stops the download only while the activity's file status is 1
 * or 2; in every other status the click is logged and then ignored.
 */
package com.baidu.hi.email.ui;

import android.view.View;

import com.baidu.hi.utils.LogUtil;

class EmailAttachmentActivity$3 implements View.OnClickListener {
    final EmailAttachmentActivity activity;

    EmailAttachmentActivity$3(EmailAttachmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
    	LogUtil.d(EmailAttachmentActivity.TAG, "NotifyMail::Click cancel btn." + this.activity.fileStatus);
        switch(this.activity.fileStatus) {
    	case 1:
    	case 2:
    		this.activity.stopDownload();
    		break;
    	default:
    		break;
    	}
    }
}
