/*
 * A click listener that asks the VoipBarPresenter singleton to open the conference record pager,
 * or to show a toast when offline.
 */
package com.baidu.hi.voice.record.notification;

import android.view.View;

class VoipBarFragment$1 implements View.OnClickListener {
    final VoipBarFragment fragment;

    VoipBarFragment$1(VoipBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        VoipBarPresenter.getInstance().openRecordList();
    }
}
