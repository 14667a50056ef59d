package com.baidu.hi.voice.interactor;

import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.ConferenceMessage;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.multimedia.AddMemberNotify;
import com.baidu.hi.voice.multimedia.CancelResponse;
import com.baidu.hi.voice.multimedia.CreateConfNotify;
import com.baidu.hi.voice.multimedia.GetMemberResponse;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.multimedia.UsrConfResponse;
import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.IncomingDialRequest;
import com.baidu.hi.voice.request.MultiConfRequest;

import java.util.List;

/**
 * Package-private callback set for voice and conference events. Parameter names do not always
 * match their types, so go by the declared types.
 */
interface VoiceCallback {

    /**
     * The time argument's unit is not fixed by this interface.
     */
    void onQueryUsrConfFinished(UsrConfResponse cancelResponse, long time);

    void onQueryUsrConfFinished(UsrConfResponse cancelResponse, DialRequest lookupRequest);

    void onQueryUsrConfFinished(UsrConfResponse cancelResponse, MultiConfRequest lookupRequest);

    void onQueryUsrConfFinished(UsrConfResponse cancelResponse, IncomingDialRequest videoRequest);

    void onQueryUsrConfFinished(UsrConfResponse cancelResponse, String message, boolean firstFlag, boolean secondFlag);

    void onStatusChanged(NetworkStatus networkStatus);

    void onCancelResponse(CancelResponse cancelResponse);

    void onIncomingCall(CreateConfNotify createConfNotify);

    void onAnotherIncomingCall(IncomingCall incomingCall);

    void onCallUpgraded(VoiceCall newCall, long callResponse);

    /**
     * The state flag comes with both the old and the new id of the call.
     */
    void onTopicCallEnded(boolean state, long oldId, long newId);

    void onCallReleased();

    void onCallStateChanged();

    void onMembersChanged();

    void onAddMemberStateChanged();

    void onAnotherIncomingCallCleared();

    void onBatchConfStateTimeout();

    void onNoChatTimeout();

    void onRingReceipt();

    /**
     * Takes a plain Object, so implementations must cast it before use.
     */
    void onRequestTimeout(Object networkStatusInfo);

    void onQueryMemberTimeout(Object networkStatusInfo);

    void onMemberListResult(long nid, GetMemberResponse getMemberResponse);

    void onIncomingCall(AddMemberNotify notify);

    void onAddMemberNotify(AddMemberNotify notify);

    void onIncomingCallReady(VoiceCall callResponse);

    void onMultiConfWithoutMembers(MultiConfRequest videoNotify);

    void onCreateConferenceNotify(CreateConfNotify createConfNotify);

    void onInCallAddMemberNotify(AddMemberNotify notify);

    void onCallCreated(VoiceCall callResponse);

    /**
     * Receives ConferenceMessage items, while onConfStatesUpdated receives Conference items.
     */
    void onOfflineIncomingCalls(List<ConferenceMessage> conferenceMessage);

    void onConfStatesUpdated(List<Conference> conferenceMessage);

    void onNoRingReceipt(boolean enabled);

    void onNetworkProbeFinished(boolean enabled);

    void onMemberJoined(Participant participant);

    void onMemberLeft(Participant participant);

    void onStatusNotify(NetworkStatus networkStatus);

    void onMemberRejected(Participant participant);

    void onAudioToggled(boolean on, long id);
}
