/*
 * Fragment that shows the call control buttons and forwards taps on them to a CallButtonPresenter,
 * which in turn drives the setter methods below to change which controls are selected, enabled or
 * visible. The presenter comes from createPresenter and is set up in onActivityCreated with the
 * call VoiceManager reports as current at that moment. All view fields are assigned in
 * onCreateView, so the presenter's callbacks into this view only work after that has run. Tapping
 * the hang-up layout does not act at once: it opens a confirm dialog, and only its right button
 * reaches the presenter.
 */
package com.baidu.hi.voice.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.CallButtonPresenter;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.presenter.ViewPresenter;

/**
 * 通话按钮View.
 */
public class CallButtonFragment extends VoiceBaseFragment
        implements CompoundButton.OnCheckedChangeListener, CallButtonPresenter.CallButtonView {

    /**
     * Shown or hidden by setButtonsEnabled; hiding uses INVISIBLE, so the panel keeps its space in
     * the layout.
     */
    private LinearLayout panelLayout;
    private Button muteButton;
    private TextView muteLabel;
    private Button speakerButton;
    private TextView speakerLabel;

    private LinearLayout inCallLayout;

    private TextView endHintText;
    private LinearLayout hangUpLayout;

    @Override
    public ViewPresenter createPresenter() {
        // Delegating to newPresenter lets a subclass swap the presenter, but every getPresenter()
        // result here is cast to CallButtonPresenter, so a replacement must be that type or a
        // subclass of it.
        return newPresenter();
    }

    public CallButtonPresenter.CallButtonView asView() {
        return this;
    }

    public CallButtonPresenter newPresenter() {
        return new CallButtonPresenter();
    }

    @Override
    public BaseView getMvpView() {
        return asView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The call is read once, here; if VoiceManager later switches its current call, this
        // fragment does not pass the new one to the presenter.
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        ((CallButtonPresenter) getPresenter()).setup(getActivity(), call);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.voice_call_button_layout, container, false);
        panelLayout = (LinearLayout) view.findViewById(R.id.multi_call_button_panel);
        muteButton = (Button) view.findViewById(R.id.mute_btn);
        // Each listener fetches the presenter at click time through getPresenter() instead of
        // holding a reference taken during inflation.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallButtonPresenter) getPresenter()).toggleMute();
            }
        });
        speakerButton = (Button) view.findViewById(R.id.speaker_btn);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallButtonPresenter) getPresenter()).toggleSpeaker();
            }
        });
        muteLabel = (TextView) view.findViewById(R.id.mute_label);
        speakerLabel = (TextView) view.findViewById(R.id.speaker_label);
        inCallLayout = (LinearLayout) view.findViewById(R.id.in_call_button_panel);
        // Kept as a local because its visibility is only controlled through its parent
        // inCallLayout.
        Button inCallHangUpButton = (Button) view.findViewById(R.id.inCallHangUpBtn);
        inCallHangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallButtonPresenter) getPresenter()).hangUpCall();
            }
        });
        endHintText = (TextView) view.findViewById(R.id.end_hint);
        hangUpLayout = (LinearLayout) view.findViewById(R.id.hangup_button_layout);
        hangUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = getString(R.string.warning_multi_all_member_quit);
                String deny = getString(R.string.voice_call_cancel);
                String agreed = getString(R.string.voice_call_confirm_hang_up_all);
                // The left (cancel) button does nothing beyond returning true; only the right
                // (confirm hang-up-all) button calls the presenter's toggleVideo.
                DialogManager.getInstance().showConfirmDialog(null, msg, deny, agreed
                        , new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                ((CallButtonPresenter) getPresenter()).toggleVideo();
                                return true;
                            }
                        }, false);
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Forces the fragment root visible, then enables or disables the mute and speaker buttons and
     * their labels together without changing their visibility; getView() is non-null only after
     * onCreateView, so calling this earlier throws a NullPointerException.
     */
    @Override
    public void setSpeakerVisible(boolean isVisible) {
        View view = getView();
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        muteButton.setEnabled(isVisible);
        muteLabel.setEnabled(isVisible);
        speakerButton.setEnabled(isVisible);
        speakerLabel.setEnabled(isVisible);
    }

    @Override
    public void setMuteVisible(boolean isVisible) {
        // Sets the same selected state on both buttons; setMute and setSpeakerOn change each
        // button on its own.
        muteButton.setSelected(isVisible);
        speakerButton.setSelected(isVisible);
    }

    @Override
    public void setHangUpVisible(boolean isVisible) {
        if (isVisible) {
            endHintText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space, so the buttons around it do not
            // shift.
            endHintText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAnswerButtons() {
        inCallLayout.setVisibility(View.VISIBLE);
        hangUpLayout.setVisibility(View.VISIBLE);
        endHintText.setVisibility(View.VISIBLE);
        // Replaces any text set earlier through setHangUpText.
        endHintText.setText(getString(R.string.voice_btn_end_self));
    }

    @Override
    public void showDefaultButtons() {
        inCallLayout.setVisibility(View.VISIBLE);
        // GONE removes the hang-up layout from the layout entirely; endHintText is left in
        // whatever state it had.
        hangUpLayout.setVisibility(View.GONE);
    }

    @Override
    public void setSpeakerOn(boolean isOn) {
        speakerButton.setSelected(isOn);
    }

    @Override
    public void setTimerVisible(boolean isVisible) {
        // Touches only the mute pair; the speaker button keeps its enabled state.
        muteButton.setEnabled(isVisible);
        muteLabel.setEnabled(isVisible);
    }



    @Override
    public void setVideoEnabled(boolean isEnabled) {
        // With clickable false the layout no longer handles taps, so its listener never opens the
        // confirm dialog.
        hangUpLayout.setClickable(isEnabled);
    }

    @Override
    public void setButtonsEnabled(boolean isEnabled) {
        // Same rule as setSpeakerVisible: this needs the view created by onCreateView, or
        // getView() is null.
        View view = getView();
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        if (isEnabled) {
            panelLayout.setVisibility(View.VISIBLE);
        } else {
            panelLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setHangUpText(String text) {
        endHintText.setText(text);
    }

    @Override
    public void setMute(boolean mute) {
        muteButton.setSelected(mute);
    }
}
