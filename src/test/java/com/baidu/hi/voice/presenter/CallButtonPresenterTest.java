/*
 * Hosts a real CallButtonFragment in a FragmentActivity and checks its views after changing shared
 * state. showButtons sets VoiceManager's current call first, so the fragment's presenter sees it
 * when it starts, then commits the fragment synchronously. Audio route and mute are set through
 * the VoiceModeManager singleton, and the buttons follow without further calls. After each test
 * the activity is destroyed and both singletons are reset, since they outlive the test.
 */
package com.baidu.hi.voice.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.utils.VoiceModeManager;
import com.baidu.hi.voice.view.CallButtonFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The call buttons (CallButtonFragment with its CallButtonPresenter) follow the call's audio route
 * and mute state, and offer mute, speaker and hanging up for everyone only while the audio runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CallButtonPresenterTest {

    private ActivityController<FragmentActivity> host;
    private CallButtonFragment buttons;

    private void showButtons(VoiceCall call) {
        // Must be set before the fragment is added, because the presenter reads the current call
        // as the fragment comes up.
        VoiceManager.getInstance().currentCall = call;
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        buttons = new CallButtonFragment();
        // commitNow so the fragment's view exists when the test looks up buttons.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, buttons).commitNow();
    }

    @After
    public void dropCall() {
        host.destroy();
        // Resets route and mute so the next test does not start from this one's state.
        VoiceModeManager.getInstance().reset();
        VoiceManager.getInstance().currentCall = null;
    }

    private View view(int id) {
        // Valid only after showButtons has attached the fragment.
        return buttons.getView().findViewById(id);
    }

    @Test
    public void speakerRouteAndMuteShowOnTheirButtons() {
        // Even with no call, the buttons still follow route and mute.
        showButtons(null);

        // The assertions pair state 4 with a selected speaker button and the second argument true
        // with a selected mute button.
        VoiceModeManager.getInstance().setState(4, true);
        assertTrue(view(R.id.speaker_btn).isSelected());
        assertTrue(view(R.id.mute_btn).isSelected());

        // State 2 with false clears both.
        VoiceModeManager.getInstance().setState(2, false);
        assertFalse(view(R.id.speaker_btn).isSelected());
        assertFalse(view(R.id.mute_btn).isSelected());
    }

    @Test
    public void connectedMultiCallOffersItsButtonsAndHangingUpForEveryone() {
        VoiceCall call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.MULTI);
        call.setState(VoiceCall.CallState.CONNECTED);

        showButtons(call);

        assertEquals(View.VISIBLE, view(R.id.multi_call_button_panel).getVisibility());
        assertTrue(view(R.id.mute_btn).isEnabled());
        assertTrue(view(R.id.speaker_btn).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.hangup_button_layout).getVisibility());
        assertTrue(view(R.id.hangup_button_layout).isClickable());
        // In a connected multi-party call, the end hint shows the voice_btn_end_self text.
        assertEquals(buttons.getString(R.string.voice_btn_end_self),
                ((TextView) view(R.id.end_hint)).getText().toString());
    }

    @Test
    public void ringingTwoPartyCallHidesTheButtonsAndHangingUpForEveryone() {
        VoiceCall call = new VoiceCall(1);
        call.setType(VoiceCall.CallType.DOUBLE);
        call.setState(VoiceCall.CallState.CONNECTING);

        showButtons(call);

        // INVISIBLE keeps the panel's space in the layout, while the hang-up area for everyone is
        // GONE.
        assertEquals(View.INVISIBLE, view(R.id.multi_call_button_panel).getVisibility());
        assertFalse(view(R.id.mute_btn).isEnabled());
        assertEquals(View.GONE, view(R.id.hangup_button_layout).getVisibility());
    }
}
