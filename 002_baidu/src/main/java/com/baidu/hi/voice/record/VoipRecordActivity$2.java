/*
 * Click handler that asks the VoiceManager singleton to create a conference, passing the owning
 * VoipRecordActivity.
 */
package com.baidu.hi.voice.record;

import android.view.View;

import com.baidu.hi.voice.presenter.VoiceManager;

class VoipRecordActivity$2 implements View.OnClickListener {
    final VoipRecordActivity activity;

    VoipRecordActivity$2(final VoipRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        VoiceManager.getInstance().createConference(this.activity);
    }
}
