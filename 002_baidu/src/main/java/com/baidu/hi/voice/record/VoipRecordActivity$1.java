/*
 * Click handler that closes the owning VoipRecordActivity by calling finish on it.
 */
package com.baidu.hi.voice.record;

import android.view.View;

class VoipRecordActivity$1 implements View.OnClickListener {
    final VoipRecordActivity activity;

    VoipRecordActivity$1(final VoipRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.finish();
    }
}
