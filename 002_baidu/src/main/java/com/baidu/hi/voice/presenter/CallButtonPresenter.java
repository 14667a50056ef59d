/*
 * Keeps the call screen's buttons in step with the call. VoiceManager state changes decide which
 * buttons show and whether they are enabled, and VoiceModeManager reports drive the speaker and
 * mute states. The actions never touch the view: they send a route or enabled value through
 * CallInteractor2, or ask VoiceManager to end the call, and the view changes when the managers
 * report back. Each setup registers two listeners, and onDetach removes them.
 */
package com.baidu.hi.voice.presenter;

import android.content.Context;

import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.utils.VoiceModeManager;
import com.baidu.hi.voice.view.BaseView;

/**
 * 通话按钮的presenter: 静音、免提、挂断
 */
public class CallButtonPresenter extends ViewPresenter implements
        CallEventListeners.StateChangeListener,
        VoiceModeManager.ModeListener {

    /**
     * 通话按钮View接口
     */
    public interface CallButtonView extends BaseView {

        void setSpeakerVisible(boolean isVisible);

        void setMuteVisible(boolean isVisible);

        void setHangUpVisible(boolean isVisible);

        void showAnswerButtons();

        void showDefaultButtons();

        void setSpeakerOn(boolean isOn);

        void setTimerVisible(boolean isVisible);

        void setVideoEnabled(boolean isEnabled);

        void setButtonsEnabled(boolean isEnabled);

        void setHangUpText(String text);

        void setMute(boolean mute);
    }

    /**
     * Audio route that plays out through the speaker (see AudioRouteNames); 2 is the earpiece.
     */
    private static final int ROUTE_SPEAKER = 4;
    /**
     * toggleSpeaker moves only between these two routes; any route other than 4 counts as not
     * speaker and is switched to 4.
     */
    private static final int ROUTE_EARPIECE = 2;

    /**
     * The view exists once setup runs, so the listeners registered here, which VoiceModeManager
     * calls back at once, find the buttons in place.
     */
    public void setup(Context context, VoiceCall call) {
        VoiceManager.getInstance().addStateChangeListener(this);
        VoiceModeManager.getInstance().addListener(this);
        // With a null call nothing is drawn until the first state change arrives.
        if (call != null) {
            onStateChange(call);
        }
    }

    @Override
    void onDetach(BaseView viewObject) {
        VoiceManager.getInstance().removeStateChangeListener(this);
        VoiceModeManager.getInstance().removeListener(this);
    }

    /**
     * The mute and speaker controls work only while the call's audio runs; a multi call also
     * offers hanging up for everyone, which its confirm dialog allows while the audio runs.
     */
    @Override
    public void onStateChange(VoiceCall call) {
        CallButtonView view = (CallButtonView) getView();
        if (view == null || call == null) {
            return;
        }
        // One flag drives all of this: while media is not active, the buttons are disabled and the
        // speaker is hidden.
        boolean mediaActive = VoiceCall.CallState.isMediaActive(call.getState());
        view.setButtonsEnabled(mediaActive);
        view.setSpeakerVisible(mediaActive);
        // A double call gets the default buttons. Every other call gets the answer buttons, with
        // video enabled only while media is active.
        if (call.isDoubleCall()) {
            view.showDefaultButtons();
        } else {
            view.showAnswerButtons();
            view.setVideoEnabled(mediaActive);
        }
    }

    @Override
    public void onModeChanged(int mode) {
        CallButtonView view = (CallButtonView) getView();
        if (view != null) {
            // Any route but ROUTE_SPEAKER, the earpiece included, shows the speaker as off.
            view.setSpeakerOn(mode == ROUTE_SPEAKER);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        CallButtonView view = (CallButtonView) getView();
        if (view != null) {
            // The mode manager's enabled value is passed straight through as the mute state.
            view.setMute(enabled);
        }
    }

    public void toggleMute() {
        VoiceModeManager modes = VoiceModeManager.getInstance();
        // Keeps the current route and sends the opposite of the enabled value; the mute button
        // follows once onEnabledChanged comes back.
        CallInteractor2.getInstance().setAudioMode(modes.getMode(), !modes.isEnabled());
    }

    public void toggleSpeaker() {
        VoiceModeManager modes = VoiceModeManager.getInstance();
        int route = modes.getMode() == ROUTE_SPEAKER ? ROUTE_EARPIECE : ROUTE_SPEAKER;
        CallInteractor2.getInstance().setAudioMode(route, modes.isEnabled());
    }

    /**
     * Leaves the call alone.
     */
    public void hangUpCall() {
        VoiceManager.getInstance().endCall(1, false, false);
    }

    /**
     * What the hang-up-for-everyone confirm dialog runs: ends the call for all members.
     */
    public void toggleVideo() {
        // The same endCall as hangUpCall, except that the second argument is true.
        VoiceManager.getInstance().endCall(1, true, false);
    }
}
