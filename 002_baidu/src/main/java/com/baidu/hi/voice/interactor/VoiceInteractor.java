/*
 * Joins seven listener interfaces from VoiceListeners into one type. It adds initialize, which
 * hands over the context, call, mode manager and interactor, plus onAttached and tearDown.
 */
package com.baidu.hi.voice.interactor;

import android.content.Context;

import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.utils.VoiceModeManager;

public interface VoiceInteractor extends VoiceListeners.LifecycleListener,
        VoiceListeners.ConferenceListener, VoiceListeners.AbortListener,
        VoiceListeners.UserListener, VoiceListeners.MemberListener,
        VoiceListeners.ParticipantListListener, VoiceListeners.TransferListener {

    void initialize(final Context context, final VoiceCall entity,
                    final VoiceModeManager manager, final CallInteractor2 interactor);

    void onAttached();

    void tearDown();
}
