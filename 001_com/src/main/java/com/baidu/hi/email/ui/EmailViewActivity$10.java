/*
 * Authorization dialog callback for the mail view: the right choice sets hasPorcessingAuthed and
 * opens the authorization page through EmailNotifier, passing 100; the left choice only returns
 * true.
 */
package com.baidu.hi.email.ui;

import com.baidu.hi.email.notify.EmailNotifier;
import com.baidu.hi.logic.DialogManager;

class EmailViewActivity$10 implements DialogManager.DialogCallback {
    final EmailViewActivity activity;

    EmailViewActivity$10(EmailViewActivity activity) {
        this.activity = activity;
    }

    public boolean leftLogic() {
        return true;
    }

    public boolean rightLogic() {
        this.activity.hasPorcessingAuthed = true;
        EmailNotifier.getInstance().gotoAuthedPage(this.activity, 100);
        return true;
    }
}
