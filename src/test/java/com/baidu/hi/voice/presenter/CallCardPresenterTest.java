/*
 * Hosts a real CallCardFragment in a FragmentActivity around an outgoing two-party call to a peer
 * named Ann. The call is set as VoiceManager's current call before the fragment is committed, so
 * its presenter finds it. Tests change the call or press a button, push the call to the presenter
 * the fragment returns, and read the caller name text or view visibility. The same text view shows
 * the end reason and the running time.
 */
package com.baidu.hi.voice.presenter;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.view.CallCardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The call card (CallCardFragment with its CallCardPresenter) tells how a call ended, counts the
 * running time of a connected call, and swaps its dial pad in only during a two-party call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCardPresenterTest {

    private VoiceCall call;
    private Participant peer;
    private ActivityController<FragmentActivity> host;
    private CallCardFragment card;

    @Before
    public void showCard() {
        call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.DOUBLE);
        call.setDirection(VoiceCall.CallDirection.OUTGOING);
        peer = new Participant();
        peer.imid = 123456L;
        peer.nickname = "Ann";
        call.setOutgoingParty(peer);
        // Set before the fragment is added so the presenter starts with this call.
        VoiceManager.getInstance().currentCall = call;

        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        card = new CallCardFragment();
        // commitNow makes the fragment's view and presenter ready before any test body runs.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
    }

    @After
    public void dropCall() {
        host.destroy();
        // Clears the shared current call so it does not leak into the next test.
        VoiceManager.getInstance().currentCall = null;
    }

    private CallCardPresenter presenter() {
        // The fragment owns the presenter; the cast requires it to be a CallCardPresenter.
        return (CallCardPresenter) card.getPresenter();
    }

    private String title() {
        // caller_name_text shows the peer, the end reason or the running time, depending on the
        // call's state.
        return ((TextView) card.getView().findViewById(R.id.caller_name_text)).getText().toString();
    }

    private int visibility(int id) {
        return card.getView().findViewById(id).getVisibility();
    }

    @Test
    public void callThatTheCalleeTurnedDownAsBusyEndsWithTheBusyText() {
        peer.setRejectReason(2);
        // Reject reason 2 on the peer with disconnect reason 4 must show the callee-busy text.
        call.setDisconnectReason(4);
        call.setState(VoiceCall.CallState.DISCONNECTED);

        presenter().onStateChange(call);

        assertEquals(card.getString(R.string.voice_outgoing_call_callee_busy), title());
    }

    @Test
    public void connectedCallShowsAndKeepsItsRunningTime() {
        call.setState(VoiceCall.CallState.CONNECTED);
        // 125 s in the past, which is 2 minutes 5 seconds and formats as "02:05".
        call.setStateChangeTime(SystemClock.elapsedRealtime() - 125000L);
        // initCall takes the call again after the state change, with the host activity as context.
        presenter().initCall(host.get(), call);

        presenter().updateCallTime();

        assertEquals("02:05", title());
        assertEquals("02:05", call.getDuration());
    }

    @Test
    public void dialPadToggleSwapsThePadAndTheCallInfoOnlyInATwoPartyCall() {
        // The dial pad toggle is the view with id call_mute_btn.
        View toggle = card.getView().findViewById(R.id.call_mute_btn);

        toggle.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.dial_keyboard_layout));
        assertEquals(View.GONE, visibility(R.id.layout_call_info));

        toggle.performClick();
        assertEquals(View.GONE, visibility(R.id.dial_keyboard_layout));
        assertEquals(View.VISIBLE, visibility(R.id.layout_call_info));

        // Once the same call is switched to multi-party, a further press leaves the pad hidden.
        call.setType(VoiceCall.CallType.MULTI);
        toggle.performClick();
        assertEquals(View.GONE, visibility(R.id.dial_keyboard_layout));
    }
}
