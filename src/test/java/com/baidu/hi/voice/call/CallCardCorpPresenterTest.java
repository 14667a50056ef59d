/*
 * Drives CallCardCorpPresenter against a Card that only records the last title hint, notices and
 * call time it was given. Each test gets a fresh two-party call: the presenter takes the call
 * through updateCallInfo, then the card through onUiReady, and onUiUnready detaches the card
 * afterwards. Tests change the call, hand it back through updateCallInfo or onStateChange, and
 * read what the presenter pushed to the card.
 */
package com.baidu.hi.voice.call;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.widget.ImageView;

import com.baidu.hi.R;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call card presenter counts the talking time from the moment the call connected, and tells
 * why a two-party call ended.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCardCorpPresenterTest {

    /** Keeps what the presenter last showed. */
    static class Card implements CallCardView {
        /**
         * Only these four are recorded; every other view call is ignored, and getAvatarView
         * returns null.
         */
        String titleHint;
        String topNotice;
        String bottomNotice;
        String callTime;

        public ImageView getAvatarView() { return null; }
        public void showCallControls(boolean show) { }
        public void showTitleHint(boolean show, String hint) { titleHint = hint; }
        public void showStatusText(boolean show, String text) { }
        public void showBottomHint(boolean show, String hint) { }
        public void showCenterHint(boolean show, String hint) { }
        public void showProgress(boolean show) { }
        public void showForwardPstnButton(boolean show) { }
        public void showNoticeBar(boolean show) { }
        public void showNotice(String top, String bottom) { topNotice = top; bottomNotice = bottom; }
        public void showTimer(boolean show) { }
        public void showDoubleCallMembers(boolean show) { }
        public void showMemberPanel(boolean show) { }
        public void setCallTime(String time) { callTime = time; }
        public void updateCallType(boolean loading, VoiceCall.CallDirection direction) { }
    }

    private final Context context = RuntimeEnvironment.application;
    private final CallCardCorpPresenter presenter = new CallCardCorpPresenter();
    private final Card card = new Card();
    private VoiceCall call;

    @Before
    public void attach() {
        call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.DOUBLE);
        // The call info goes in first and the view second, the order this setup relies on.
        presenter.updateCallInfo(context, call);
        presenter.onUiReady(card);
    }

    @After
    public void detach() {
        presenter.onUiUnready(card);
    }

    @Test
    public void talkingTimeCountsFromTheConnectAndIsKeptOnTheCall() {
        call.setState(VoiceCall.CallState.CONNECTED);
        // Moves the state change 65.4 s into the past; 65 whole seconds format as "01:05".
        call.setStateChangeTime(SystemClock.elapsedRealtime() - 65400);
        presenter.updateCallInfo(context, call);

        presenter.updateCallTime();

        assertEquals("01:05", card.callTime);
        // updateCallTime also writes the same text onto the call as its duration.
        assertEquals("01:05", call.getDuration());
    }

    @Test
    public void rejectionWithoutItsOwnTextShowsTheFailedPhoneForward() {
        Participant callee = new Participant();
        // With reject reason 6 and disconnect reason 4, the card must show the number-error notice
        // on top and the redirect-over notice below.
        callee.setRejectReason(6);
        call.setOutgoingParty(callee);
        call.setDisconnectReason(4);
        call.setState(VoiceCall.CallState.DISCONNECTED);

        presenter.onStateChange(call);

        assertEquals(context.getString(R.string.voice_pstn_number_error), card.topNotice);
        assertEquals(context.getString(R.string.voice_pstn_redirect_over), card.bottomNotice);
    }
}
