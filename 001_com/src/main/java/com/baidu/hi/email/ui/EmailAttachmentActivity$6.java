/*
 * Callback for the authorization dialog: the right choice sets hasPorcessingAuthed and opens the
 * authorization page through EmailNotifier, passing 13; the left choice only returns true.
 */
package com.baidu.hi.email.ui;

import com.baidu.hi.email.notify.EmailNotifier;
import com.baidu.hi.logic.DialogManager;

class EmailAttachmentActivity$6 implements DialogManager.DialogCallback {
    final EmailAttachmentActivity activity;

    EmailAttachmentActivity$6(EmailAttachmentActivity activity) {
        this.activity = activity;
    }

    public boolean leftLogic() {
        return true;
    }

    public boolean rightLogic() {
        this.activity.hasPorcessingAuthed = true;
        EmailNotifier.getInstance().gotoAuthedPage(this.activity, 13);
        return true;
    }
}
