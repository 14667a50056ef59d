/*
 * Fills the corp call card from VoiceManager events. setup stores the context and call, setView
 * registers for state and call-mode events, and each state event rewrites the whole card.
 * onStateChange derives the shown party, a status string, the redirect detail and which rows and
 * buttons are visible or enabled from the call's state alone. No other display state is kept
 * between events. onDetach drops the registrations and forgets the call, while goBack and endCall
 * only forward to VoiceManager.
 */
package com.baidu.hi.voice.presenter;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.view.BaseView;

/**
 * Drives the corp call card (CallCardCorpFragment): who is at the other end, what the call is
 * doing and which buttons the card offers. Between setView and detach it follows the current call
 * through VoiceManager's state events.
 */
public class CallPresenter extends ViewPresenter<CallPresenter.CallView>
        implements CallEventListeners.StateChangeListener, CallEventListeners.CallModeListener {
    private static final String TAG = "CallPresenter";

    /**
     * The corp call card.
     */
    public interface CallView extends BaseView {

        ImageView getAvatarView();

        /**
         * @param isShow whether the free-call tip shows
         */
        void setCallMode(boolean isShow, VoiceCall.CallDirection direction);

        void setCallerInfo(String name, String number);

        void setAvatarVisible(boolean isVisible);

        void setNameVisible(boolean isVisible);

        void setCallStatusVisible(boolean isVisible);

        void setInfoVisible(boolean isVisible);

        void setEndVisible(boolean isVisible);

        void setHangUpEnabled(boolean isEnabled);

        void setSpeakerEnabled(boolean isEnabled);

        void setStatusText(boolean isVisible, String text);

        void setSubtitle(boolean isVisible, String text);

        void setTitle(boolean isVisible, String text);

        void setDetailText(boolean isVisible, String text);

        void setTransferText(String text);
    }

    /**
     * Used only to read strings; while it is null, onStateChange draws nothing.
     */
    private Context context;

    /**
     * The last call reported, replaced by every state event and cleared in onDetach.
     */
    private VoiceCall call;

    /**
     * Keeps the context and the call. The card is drawn on the call's next state event, once
     * its views exist.
     */
    public void setup(Context context, VoiceCall call) {
        this.context = context;
        this.call = call;
    }

    @Override
    public void setView(CallView view) {
        super.setView(view);
        // Registering only once the view is set means the first event already finds something to
        // draw on.
        VoiceManager.getInstance().addStateChangeListener(this);
        // The call-mode listener is set rather than added, which is why onDetach clears it by
        // setting null.
        VoiceManager.getInstance().setCallModeListener(this);
    }

    @Override
    void onDetach(CallView view) {
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceManager.getInstance().setCallModeListener(null);
        call = null;
    }

    public void goBack() {
        VoiceManager.getInstance().goBack();
    }

    /**
     * Ends, cancels or declines the current call, as its state asks.
     *
     * @param phase why the call ends, as VoiceManager.endCall takes it
     */
    public void endCall(int phase) {
        // Every end from this card passes true and false for the two flags; only the phase varies.
        VoiceManager.getInstance().endCall(phase, true, false);
    }

    @Override
    public void onCallModeChanged(boolean isShow, VoiceCall.CallDirection direction) {
        CallView view = getView();
        // With no view attached the event is dropped, not kept for a later attach.
        if (view != null) {
            view.setCallMode(isShow, direction);
        }
    }

    @Override
    public void onStateChange(VoiceCall call) {
        LogUtil.voip(TAG, "onStateChange() " + call.getState());
        // Stored before the view check, so the field holds the last call reported even when
        // nothing is drawn.
        this.call = call;
        CallView view = getView();
        // setup must have run before the first event or the card stays blank, because both the
        // view and the context are needed to draw.
        if (view == null || context == null) {
            return;
        }

        VoiceCall.CallState state = call.getState();
        // A two-party call shows the other party; a multi call shows who brought us in.
        Participant party = call.isDoubleCall() ? call.getCurrentParty() : call.getPeer();
        if (party != null) {
            view.setCallerInfo(party.getDisplayName(), party.phoneNumber);
        }
        // With no party the name row is hidden, but the earlier name text is not cleared here.
        view.setNameVisible(party != null);
        view.setCallStatusVisible(true);
        view.setInfoVisible(VoiceCall.CallState.isActive(state));

        // Only CONNECTED and ACTIVE count as talking. In CONNECTING, for example, hang-up and
        // speaker both stay disabled.
        boolean talking = state == VoiceCall.CallState.CONNECTED || state == VoiceCall.CallState.ACTIVE;
        // States not listed below, such as CONNECTED or ACTIVE, leave status null. It is still
        // passed with visibility true.
        String status = null;
        if (state == VoiceCall.CallState.INCOMING) {
            status = context.getString(R.string.voice_incoming_call_waiting_join_double);
        } else if (state == VoiceCall.CallState.CREATING || state == VoiceCall.CallState.JOINING) {
            status = context.getString(R.string.voice_outgoing_call_connecting);
        } else if (state == VoiceCall.CallState.CONNECTING || state == VoiceCall.CallState.NETWORK_PROBING) {
            status = context.getString(R.string.voice_outgoing_call_waiting_join_double);
        } else if (state == VoiceCall.CallState.DISCONNECTED) {
            status = context.getString(R.string.local_leave);
        }
        view.setStatusText(true, status);

        // A call sent on to the callee's phone names the number it rings.
        boolean redirected = state == VoiceCall.CallState.REDIRECTING_PSTN
                || state == VoiceCall.CallState.REDIRECTED_PSTN;
        // With a null party no number can be formatted, so the detail row is hidden even while
        // redirecting.
        if (redirected && party != null) {
            view.setDetailText(true, String.format(context.getString(R.string.voice_call_redirect), party.phoneNumber));
        } else {
            view.setDetailText(false, null);
        }

        view.setEndVisible(VoiceCall.CallState.isActive(state));
        view.setHangUpEnabled(talking);
        // Speaker is offered only in a talking two-party call. A CONNECTED multi call, for
        // example, gets hang-up but not speaker.
        view.setSpeakerEnabled(talking && call.isDoubleCall());
    }
}
