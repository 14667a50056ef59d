/*
 * Declares the callbacks through which VoiceManager passes call events to whatever registers with
 * it; every one has a single method except CallLifecycleListener. The presenters in this package
 * each implement several of them. CallPresenter takes state and call-mode events, and
 * ConferencePresenter takes loaded and changed member lists. Each one registers in setView through
 * VoiceManager's add or set methods and undoes that in onDetach.
 */
package com.baidu.hi.voice.presenter;

import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

import java.util.List;

/**
 * The call events VoiceManager hands on to the screens and helpers that register with it.
 */
public interface CallEventListeners {

    /**
     * CallPresenter rewrites the whole card on each call of this method, so the same call may
     * arrive many times with or without a real change.
     */
    interface StateChangeListener {

        void onStateChange(VoiceCall call);
    }

    interface IncomingCallListener {

        void onIncomingCall(VoiceCall call);
    }

    interface AddMemberFinishedListener {

        void onAddMemberFinished(VoiceCall call);
    }

    /**
     * Implemented by the AddMemberFinishedListeners that also want to hear of a rejecting member.
     */
    interface MemberRejectListener {

        void onMemberRejected(VoiceCall call, Participant member);
    }

    /**
     * Carries only the list, not the call. ConferencePresenter passes its view a copy of the list,
     * never the list itself.
     */
    interface MemberListListener {

        void onMemberListChanged(List<Participant> members);
    }

    interface MemberJoinListener {

        void onMemberJoined(VoiceCall call, Participant member);
    }

    interface MemberLeaveListener {

        void onMemberLeaved(VoiceCall call, Participant member);
    }

    interface MembersRefreshListener {

        void onMembersRefreshed(VoiceCall call);
    }

    /**
     * A one-to-one call has become a multi call.
     */
    interface CallAddedListener {

        void onCallAdded(VoiceCall call);
    }

    /**
     * Told the cid of a multi call that ended.
     */
    interface CallDurationListener {

        void onCallDurationChanged(long cid);
    }

    interface ContactLoadListener {

        void onContactLoaded(ChatMessage chatMessage, boolean fromOffline);
    }

    interface TimerListener {

        void onTopicCallOnGoingChanged(boolean ongoing, long topicId);
    }

    interface AudioMuteListener {

        void onAudioMuteChanged(boolean isMute);
    }

    interface CallItemsListener {

        void onCallItemsLoaded(List<Conference> conferences);
    }

    /**
     * The only interface here with several callbacks, so an implementer must handle start, stop
     * and microphone changes together.
     */
    interface CallLifecycleListener {

        void onCallStarted();

        void onCallStopped();

        void onMicStateChanged(boolean isMute);
    }

    /**
     * Carries the cid the members belong to, so a listener can drop an answer for a call that is
     * no longer current, as ConferencePresenter does.
     */
    interface MembersLoadedListener {

        void onMembersLoaded(long cid, List<Participant> members);
    }

    interface CallInfoListener {

        void onCallInfoChanged(VoiceCall call);
    }

    interface CallModeListener {

        /**
         * CallPresenter forwards the first argument to its view as whether the free-call tip
         * shows.
         */
        void onCallModeChanged(boolean isCaller, VoiceCall.CallDirection direction);
    }
}
