package com.baidu.hi.voice.interactor;

import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.multimedia.CancelResponse;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.multimedia.NetworkStatus;
import com.baidu.hi.voice.request.DialRequest;
import com.baidu.hi.voice.request.MultiConfRequest;

import java.util.List;

/**
 * Groups the listener contracts that VoiceInteractor combines into one interface.
 */
public interface VoiceListeners {

    /**
     * Implementers must also provide onMemberUpdate, since this interface inherits it.
     */
    interface UserListener extends VoiceListeners.MemberListener {

        void onUserStatus(final boolean added, final long imid);

        void onUserInfo(final ChatMessage chatMessage, final boolean single);
    }

    interface MemberListener {

        /**
         * changemask is a long bit set; its bit meanings are not defined here.
         */
        void onMemberUpdate(final VoiceCall call, final boolean speaking, final long imid, final long changemask);
    }

    interface LifecycleListener {

        void onError(final IncomingCall mediaFilesResponse);

        void onFinish();
    }

    interface AbortListener {

        void onConferenceAborted(final VoiceCall call);
    }

    interface ParticipantListListener {

        void onParticipantsChanged(long cid, final List<Participant> participants);

        void onMembersAdded(final List<Conference> conferences);

        void onMembersRemoved(final List<Conference> conferences);
    }

    /**
     * Inherits onConferenceAborted, so it ends alongside onConferenceEnded and onLeft.
     */
    interface ConferenceListener extends AbortListener {

        void onConferenceStarted(final VoiceCall call);

        void onConferenceEnded(final VoiceCall call);

        void onConferenceUpdated(final VoiceCall call);

        void onParticipantAdded(final VoiceCall call, final Participant participant);

        void onParticipantRemoved(final VoiceCall call, final Participant participant);

        void onParticipantSpeaking(final Participant participant);

        void onSpeakerChanged(final boolean speakering);

        void onHandsFreeChanged(final boolean handsFreeed);

        void onLeft();

        void onEnded();

        void onPhaseChanged(final int phase);

        void onConferenceJoined(final VoiceCall call);

        void onConferenceLeft(final VoiceCall call);

        void onStatusNotify(NetworkStatus status);

        void onGroupInvite(CancelResponse cancelResponse);

        void onReset();
    }

    interface ResultListener {

        void onResultReceived(NetworkStatus networkStatus);
    }

    interface TransferListener {
        /**
         * invited and failed are passed as strings next to a count.
         */
        void onInviteResult(long cid, long size, final String invited, final String failed);
        void onAudioResult(DialRequest dialRequest, String s);
        void onVideoResult(MultiConfRequest multiConfRequest, String s);
        void onConferenceResult(VoiceCall conferenceEntity, String s);
        void onGroupResult(Conference conferenceEntity, String s);

        void onTimeout();

        void onGroupError(Conference conference, String s);

        void onMessage(String content);
    }
}
