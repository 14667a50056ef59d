/*
 * Declares the events that voice and conference code in this package reports to one receiver. They
 * cover query results, incoming and upgraded calls, member changes, timeouts, network status and
 * ring receipts. Several events are overloaded by argument type, so the compiler picks the handler
 * from the static type of what is passed. Payloads range from plain flags and ids to multimedia
 * responses and request objects.
 */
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
 * Package-private callback set for voice and conference events.
 */
interface VoiceCallback {

    /**
     * The five overloads differ only in what started the user-configuration query: a peer uid, a
     * dial request, a multi-conference request, an incoming dial request, or a session id with
     * keepalive and push flags.
     */
    void onQueryUsrConfFinished(UsrConfResponse response, long oppositeUid);

    void onQueryUsrConfFinished(UsrConfResponse response, DialRequest request);

    void onQueryUsrConfFinished(UsrConfResponse response, MultiConfRequest request);

    void onQueryUsrConfFinished(UsrConfResponse response, IncomingDialRequest request);

    void onQueryUsrConfFinished(UsrConfResponse response, String sid, boolean keepalive, boolean isPushArg);

    void onStatusChanged(NetworkStatus networkStatus);

    void onCancelResponse(CancelResponse cancelResponse);

    /**
     * Overloaded with the AddMemberNotify version below, and the argument's static type decides
     * which one runs.
     */
    void onIncomingCall(CreateConfNotify createConfNotify);

    void onAnotherIncomingCall(IncomingCall incomingCall);

    void onCallUpgraded(VoiceCall call, long cid);

    /**
     * The stop flag comes with the call's cid and tid.
     */
    void onTopicCallEnded(boolean stopped, long cid, long tid);

    void onCallReleased();

    void onCallStateChanged();

    void onMembersChanged();

    void onAddMemberStateChanged();

    void onAnotherIncomingCallCleared();

    void onBatchConfStateTimeout();

    void onNoChatTimeout();

    void onRingReceipt();

    /**
     * Takes Object, so one handler receives whatever request timed out, and implementors must
     * check its runtime type before casting.
     */
    void onRequestTimeout(Object request);

    void onQueryMemberTimeout(Object response);

    /**
     * Pairs the member list with the cid it was queried for.
     */
    void onMemberListResult(long cid, GetMemberResponse getMemberResponse);

    void onIncomingCall(AddMemberNotify notify);

    void onAddMemberNotify(AddMemberNotify notify);

    void onIncomingCallReady(VoiceCall call);

    void onMultiConfWithoutMembers(MultiConfRequest request);

    void onCreateConferenceNotify(CreateConfNotify createConfNotify);

    void onInCallAddMemberNotify(AddMemberNotify notify);

    void onCallCreated(VoiceCall call);

    /**
     * Receives ConferenceMessage items, while onConfStatesUpdated receives Conference items.
     */
    void onOfflineIncomingCalls(List<ConferenceMessage> conferenceMessages);

    void onConfStatesUpdated(List<Conference> conferences);

    void onNoRingReceipt(boolean enabled);

    void onNetworkProbeFinished(boolean enabled);

    void onMemberJoined(Participant participant);

    void onMemberLeft(Participant participant);

    void onStatusNotify(NetworkStatus networkStatus);

    void onMemberRejected(Participant participant);

    void onAudioToggled(boolean isInmcall, long tid);
}
