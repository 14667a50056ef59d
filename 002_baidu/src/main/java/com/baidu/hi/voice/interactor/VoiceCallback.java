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
    void onUserJoined(UsrConfResponse cancelResponse, long time);

    void onUserAudioChanged(UsrConfResponse cancelResponse, DialRequest lookupRequest);

    void onUserVideoChanged(UsrConfResponse cancelResponse, MultiConfRequest lookupRequest);

    void onUserStateChanged(UsrConfResponse cancelResponse, IncomingDialRequest videoRequest);

    void onUserMessage(UsrConfResponse cancelResponse, String message, boolean firstFlag, boolean secondFlag);

    void onResult(NetworkStatus networkStatus);

    void onInvite(CancelResponse cancelResponse);

    void onSpeaking(CreateConfNotify createConfNotify);

    void onMediaError(IncomingCall incomingCall);

    void onConferenceEntered(VoiceCall newCall, long callResponse);

    /**
     * The state flag comes with both the old and the new id of the call.
     */
    void onCallStateChanged(boolean state, long oldId, long newId);

    void onConnecting();

    void onConnected();

    void onDisconnecting();

    void onDisconnected();

    void onRecordingStarted();

    void onRecordingStopped();

    void onMuteChanged();

    void onRefresh();

    /**
     * Takes a plain Object, so implementations must cast it before use.
     */
    void onPreCall(Object networkStatusInfo);

    void onPostCall(Object networkStatusInfo);

    void onStreamStateChanged(long nid, GetMemberResponse getMemberResponse);

    void onAudioEvent(AddMemberNotify notify);

    void onAudioRemoved(AddMemberNotify notify);

    void onCallRemoved(VoiceCall callResponse);

    void onVideoChanged(MultiConfRequest videoNotify);

    void onSpeakingStopped(CreateConfNotify createConfNotify);

    void onAudioAdded(AddMemberNotify notify);

    void onCallAdded(VoiceCall callResponse);

    /**
     * Receives ConferenceMessage items, while onMembersLoaded receives Conference items.
     */
    void onConferencesLoaded(List<ConferenceMessage> conferenceMessage);

    void onMembersLoaded(List<Conference> conferenceMessage);

    void onHandsFree(boolean enabled);

    void onSpeakerToggled(boolean enabled);

    void onParticipantAdded(Participant participant);

    void onParticipantRemoved(Participant participant);

    void onStatusNotify(NetworkStatus networkStatus);

    void onParticipantUpdated(Participant participant);

    void onAudioToggled(boolean on, long id);
}
