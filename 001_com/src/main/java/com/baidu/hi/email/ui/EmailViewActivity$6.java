/*
 * Runnable that shows the mail loading view in the state given at construction. Values 1 and 2
 * pass straight through, with 2 also opening authorization, and any other value shows state 3.
 */
package com.baidu.hi.email.ui;

class EmailViewActivity$6 implements Runnable {
    final EmailViewActivity activity;
    final int loadState;

    EmailViewActivity$6(EmailViewActivity activity, int loadState) {
        this.activity = activity;
        this.loadState = loadState;
    }

    public void run() {
        switch(this.loadState) {
        case 1:
            this.activity.showMailLoading(1);
            break;
        case 2:
            this.activity.showMailLoading(2);
            this.activity.gotoAuthed();
            break;
        default:
            this.activity.showMailLoading(3);
        }

    }
}
