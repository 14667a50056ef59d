/*
 * Drives the corp call card on a bare FragmentActivity and reads its views back. Each test edits
 * the VoiceCall that VoiceManager holds as currentCall, then either calls the card's
 * CallPresenter.onStateChange directly or clicks one of the card's views. showCard attaches the
 * card before each test, and dropCall clears currentCall afterwards because VoiceManager is a
 * singleton that outlives the test.
 */
package com.baidu.hi.voice.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.view.CallCardCorpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The corp call card (CallCardCorpFragment with its CallPresenter) shows the other party and what
 * the call is doing, and opens its dial pad only in a two-party call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPresenterTest {

    private VoiceCall call;
    private Participant peer;
    private CallCardCorpFragment card;

    @Before
    public void showCard() {
        // The call starts as a two-party call; each test sets its own direction, party and state
        // before notifying the presenter.
        call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.DOUBLE);
        peer = new Participant();
        peer.imid = 123456L;
        peer.nickname = "Ann";
        peer.phoneNumber = "13800001234";
        // The call is installed before the card is added, so the card already finds it if it reads
        // the current call while attaching.
        VoiceManager.getInstance().currentCall = call;

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        card = new CallCardCorpFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null in every helper as
        // soon as setup returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
    }

    @After
    public void dropCall() {
        VoiceManager.getInstance().currentCall = null;
    }

    /**
     * Both helpers look only inside the card's own view; a missing id fails with a
     * NullPointerException instead of matching a view elsewhere in the activity.
     */
    private String text(int id) {
        return ((TextView) card.getView().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return card.getView().findViewById(id).getVisibility();
    }

    @Test
    public void incomingTwoPartyCallShowsTheCallerAndTheWaitingText() {
        call.setDirection(VoiceCall.CallDirection.INCOMING);
        call.setIncomingParty(peer);
        // Only the call's fields change here; the card updates when onStateChange is invoked just
        // after with the same call object.
        call.setState(VoiceCall.CallState.INCOMING);

        ((CallPresenter) card.getPresenter()).onStateChange(call);

        // For an incoming two-party call, the name and number come from the incoming party. The
        // title is the double-call waiting-to-join text, and the note stays hidden.
        assertEquals("Ann", text(R.id.name_text));
        assertEquals("13800001234", text(R.id.number_text));
        assertEquals(card.getString(R.string.voice_incoming_call_waiting_join_double), text(R.id.title_text));
        assertEquals(View.VISIBLE, visibility(R.id.avatar_image));
        assertEquals(View.VISIBLE, visibility(R.id.options_panel));
        assertEquals(View.GONE, visibility(R.id.note_text));
    }

    @Test
    public void callSentOnToThePhoneNamesTheNumberItRings() {
        call.setDirection(VoiceCall.CallDirection.OUTGOING);
        call.setOutgoingParty(peer);
        call.setState(VoiceCall.CallState.REDIRECTED_PSTN);

        ((CallPresenter) card.getPresenter()).onStateChange(call);

        assertEquals(View.VISIBLE, visibility(R.id.note_text));
        // The redirect string is a format string; the expected text fills it with the outgoing
        // party's phone number, 13800001234.
        assertEquals(String.format(card.getString(R.string.voice_call_redirect), "13800001234"), text(R.id.note_text));
    }

    @Test
    public void transferTappedJustAfterTheCallEndedLeavesTheCardOpen() {
        // Clearing currentCall after the card is shown mimics a tap that arrives once the call has
        // ended. The click must neither throw nor finish the activity.
        VoiceManager.getInstance().currentCall = null;

        card.getView().findViewById(R.id.to_hibox_button).performClick();

        assertTrue(card.isAdded());
        assertFalse(card.getActivity().isFinishing());
    }

    @Test
    public void dialToggleOpensAndClosesThePadOnlyInATwoPartyCall() {
        View toggle = card.getView().findViewById(R.id.dial_toggle);

        toggle.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.dial_keypad_layout));
        assertEquals(View.GONE, visibility(R.id.call_status_panel));

        toggle.performClick();
        assertEquals(View.GONE, visibility(R.id.dial_keypad_layout));
        assertEquals(View.VISIBLE, visibility(R.id.call_status_panel));

        // Changing the same call to MULTI after the pad is closed shows that the call type is
        // checked on every click, not only when the card was built.
        call.setType(VoiceCall.CallType.MULTI);
        toggle.performClick();
        assertEquals(View.GONE, visibility(R.id.dial_keypad_layout));
    }
}
