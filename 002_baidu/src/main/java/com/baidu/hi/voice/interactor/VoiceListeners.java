/*
 * Groups the listener interfaces through which voice code reports call, member, participant-list
 * and transfer events. Two of them inherit from others: UserListener adds onMemberUpdate from
 * MemberListener, and ConferenceListener adds onCallStateChanged from AbortListener.
 * VoiceInteractor extends every one of them except ResultListener.
 */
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

public interface VoiceListeners {

    /**
     * Implementing it requires onMemberUpdate as well, because it extends MemberListener.
     */
    interface UserListener extends VoiceListeners.MemberListener {

        void onTopicCallOnGoingChanged(final boolean added, final long imid);

        void onUserInfo(final ChatMessage chatMessage, final boolean single);
    }

    interface MemberListener {

        /**
         * Reports one member by imid within a call, with a speaking flag and a change mask passed
         * as a long.
         */
        void onMemberUpdate(final VoiceCall call, final boolean speaking, final long imid, final long changemask);
    }

    interface LifecycleListener {

        void onAnotherIncomingCall(final IncomingCall mediaFilesResponse);

        void onFinish();
    }

    interface AbortListener {

        void onCallStateChanged(final VoiceCall call);
    }

    interface ParticipantListListener {

        /**
         * The participant list arrives with the cid of the conference it belongs to.
         */
        void onParticipantsChanged(long cid, final List<Participant> participants);

        void onItemsLoaded(final List<Conference> conferences);

        void onMembersRemoved(final List<Conference> conferences);
    }

    /**
     * Inherits onCallStateChanged, so it is heard alongside onDoubleToMultiCall and onLeft.
     */
    interface ConferenceListener extends AbortListener {

        void onMultiConfMembersRefreshed(final VoiceCall call);

        void onDoubleToMultiCall(final VoiceCall call);

        void onMuteStateChanged(final VoiceCall call);

        void onMemberAdded(final VoiceCall call, final Participant participant);

        void onMemberRemoved(final VoiceCall call, final Participant participant);

        void onParticipantSpeaking(final Participant participant);

        void onSpeakerChanged(final boolean speakering);

        void onHandsFreeChanged(final boolean handsFreeed);

        void onLeft();

        void onEnded();

        void onPstnStateChanged(final int phase);

        void onIncomingCall(final VoiceCall call);

        void onCallInfoChanged(final VoiceCall call);

        void onStatusNotify(NetworkStatus status);

        void onCallCancelled(CancelResponse cancelResponse);

        void onReset();
    }

    /**
     * The only listener here that VoiceInteractor does not extend; it hands one NetworkStatus to
     * its receiver.
     */
    interface ResultListener {

        void onResultReceived(NetworkStatus networkStatus);
    }

    /**
     * Each result callback pairs the request or conference it answers with a String, and
     * onInviteResult carries the cid, a size and two strings.
     */
    interface TransferListener {
        void onInviteResult(long cid, long size, final String invited, final String failed);
        void onAudioResult(DialRequest dialRequest, String s);
        void onVideoResult(MultiConfRequest multiConfRequest, String s);
        void onConferenceResult(VoiceCall conferenceEntity, String s);
        void onConferenceJoinResult(Conference conferenceEntity, String s);

        void onTimeout();

        void onGroupError(Conference conference, String s);

        void onMessage(String content);
    }
}
