/*
 * A click listener that hides the bar by calling hideBar on the VoipBarFragment it was created
 * with.
 */
package com.baidu.hi.voice.record.notification;

import android.view.View;

class VoipBarFragment$2 implements View.OnClickListener {
    final VoipBarFragment fragment;

    VoipBarFragment$2(VoipBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.hideBar();
    }
}
