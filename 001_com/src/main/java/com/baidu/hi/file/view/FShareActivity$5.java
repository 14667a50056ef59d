/*
 * Shows the string resource passed in at construction as a short toast over the activity.
 */
package com.baidu.hi.file.view;

import android.widget.Toast;

class FShareActivity$5 implements Runnable {
    final int messageId;
    final FShareActivity activity;

    FShareActivity$5(FShareActivity activity, int i) {
        this.activity = activity;
        messageId = i;
    }

    public void run() {
        Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
    }
}
