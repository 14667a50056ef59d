/*
 * Callback for the download confirmation dialog: the left choice only returns true, and the right
 * choice starts the download through the activity.
 */
package com.baidu.hi.email.ui;

import com.baidu.hi.logic.DialogManager;

class EmailAttachmentActivity$4 implements DialogManager.DialogCallback {
    final EmailAttachmentActivity activity;

    EmailAttachmentActivity$4(EmailAttachmentActivity activity) {
        this.activity = activity;
    }

    public boolean leftLogic() {
        return true;
    }

    public boolean rightLogic() {
        this.activity.downloadFile();
        return true;
    }
}
