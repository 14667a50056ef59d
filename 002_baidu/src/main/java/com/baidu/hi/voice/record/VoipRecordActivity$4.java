/*
 * Click handler that returns to an ongoing call. When VoiceManager has a current call in a call
 * state, a call that is not multi-party shows the single-call view. A multi-party call shows the
 * conference view for that call's id.
 */
package com.baidu.hi.voice.record;

import android.view.View;

import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.VoiceManager;

class VoipRecordActivity$4 implements View.OnClickListener {
    final VoipRecordActivity activity;

    VoipRecordActivity$4(final VoipRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        // With no current call, or one not in a call state, the click does nothing.
        if (call != null && VoiceCall.CallState.isInCall(call.getCallState())) {
            if (!call.isMultiParty()) {
                VoiceManager.getInstance().showSingleCall();
            }
            else {
                VoiceManager.getInstance().showConferenceCall(call.getId(), 1);
            }
        }
    }
}
