/*
 * File-button click listener whose action depends on the activity's current file status: statuses
 * 1, 2 and 6 do nothing, 3 opens the attachment, and any other value asks for download
 * confirmation.
 */
package com.baidu.hi.email.ui;

import android.view.View;

import com.baidu.hi.utils.LogUtil;

class EmailAttachmentActivity$2 implements View.OnClickListener {
    final EmailAttachmentActivity activity;

    EmailAttachmentActivity$2(EmailAttachmentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        LogUtil.d(EmailAttachmentActivity.TAG, "NotifyMail::Click file btn." + this.activity.fileStatus);
        switch(this.activity.fileStatus) {
    	case 1:
    	case 2:
    	case 6:
    		break;
    	case 3:
    		this.activity.openFile(this.activity.attachment);
    		return;
    	default:
    		this.activity.downloadConfirm();
    	}
    }
}
