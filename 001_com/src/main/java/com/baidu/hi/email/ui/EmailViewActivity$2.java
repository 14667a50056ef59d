/*
 * Touch listener that consumes every touch event on its view. When a finger lifts (action 1,
 * ACTION_UP) and the listener was built with action 1, it asks the activity to fetch the mail
 * message.
 */
package com.baidu.hi.email.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class EmailViewActivity$2 implements View.OnTouchListener {
    final EmailViewActivity activity;
    final int action;

    EmailViewActivity$2(EmailViewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
        default:
            break;
        case 1:
            if(1 == this.action) {
                this.activity.fetchMailMessage();
            }

            return true;
        }

        return true;
    }
}
