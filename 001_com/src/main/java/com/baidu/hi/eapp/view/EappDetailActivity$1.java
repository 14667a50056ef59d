/*
 * Back-button handler: it closes the detail screen, then calls backtoMainActivity.
 */
package com.baidu.hi.eapp.view;

import android.view.View;

class EappDetailActivity$1 implements View.OnClickListener {
    final EappDetailActivity activity;

    EappDetailActivity$1(EappDetailActivity eappDetailActivity) {
        this.activity = eappDetailActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
        this.activity.backtoMainActivity();
    }
}
