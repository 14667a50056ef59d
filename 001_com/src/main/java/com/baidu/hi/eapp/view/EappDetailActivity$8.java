/*
 * Runnable that shows the eapp_download_fail_by_no_brower message as a long toast through the
 * application context; it reads nothing from the activity it holds.
 */
package com.baidu.hi.eapp.view;

import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;

class EappDetailActivity$8 implements Runnable {
    final EappDetailActivity activity;

    EappDetailActivity$8(EappDetailActivity eappDetailActivity) {
        this.activity = eappDetailActivity;
    }

    @Override
    public void run() {
        Toast.makeText(HiApplication.context,
                R.string.eapp_download_fail_by_no_brower, Toast.LENGTH_LONG)
                .show();
    }
}
