/*
 * Runnable that shows a long download_net_fail toast through the application context; it reads
 * nothing from the activity it holds.
 */
package com.baidu.hi.eapp.view;

import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;

class EappDetailActivity$6 implements Runnable {
    final EappDetailActivity activity;

    EappDetailActivity$6(EappDetailActivity eappDetailActivity) {
        this.activity = eappDetailActivity;
    }

    @Override
    public void run() {
        Toast.makeText(HiApplication.context, R.string.download_net_fail,
                Toast.LENGTH_LONG).show();
    }
}
