/*
 * Fragment that renders the card for the current call: the title bar with back and transfer
 * buttons, caller name and number, an avatar or phone-number badge, a DTMF keypad, and a button
 * that hands the call to another device. A CallPresenter is set up in onCreate with VoiceManager's
 * current call; the layout is inflated in onCreateView and its views are bound in onViewCreated,
 * so the CallView setters the presenter calls are usable only after that. The keypad is opened and
 * closed by the dial toggle, which tracks its state in keypadOpen, and each key both extends the
 * shown number and sends a DTMF tone. onDestroyView releases the keypad before the fragment's view
 * is torn down.
 */
package com.baidu.hi.voice.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.apollon.utils.DisplayUtils;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.logic.EappContactManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.CallPresenter;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.presenter.ViewPresenter;

import java.util.ArrayList;
import java.util.List;

public class CallCardCorpFragment extends VoiceBaseFragment
        implements CallPresenter.CallView {

    private Button backButton;
    private Button transferButton;
    private TextView titleText;
    private TextView statusText;
    /**
     * Its initial visibility comes from HolyCardLogic in onViewCreated; setCallMode later shows or
     * hides it and adjustTitleLayout moves it.
     */
    TextView tipText;
    private ImageView avatarImage;

    private LinearLayout numberPanel;
    private LinearLayout dialPanel;
    private TextView nameText;
    private TextView numberText;

    private ImageView avatarBadge;
    private TextView lastDigitsText;
    private TextView phoneText;
    private TextView noteText;

    LinearLayout keypadPanel;
    Button dialToggle;
    EditText numberInput;
    private DialKeyboardLayout keyboard;

    /**
     * Only the dial toggle's click handler flips this; setCallStatusVisible changes numberPanel
     * without updating it.
     */
    boolean keypadOpen = false;

    @Override
    public BaseView getMvpView() {
        return asView();
    }

    @Override
    public ImageView getAvatarView() {
        // Returns null until onViewCreated has bound the view.
        return avatarImage;
    }

    @Override
    public ViewPresenter createPresenter() {
        return newPresenter();
    }

    public CallPresenter.CallView asView() {
        return this;
    }

    public CallPresenter newPresenter() {
        return new CallPresenter();
    }


    @Override
    public void setCallMode(final boolean isShow, VoiceCall.CallDirection direction) {
        // Posting to a view's queue runs the change on the UI thread after pending work, so this
        // may be called from any thread; the direction argument is not used.
        backButton.post(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setCallerInfo(String name, String number) {
        nameText.setText(name);
        numberText.setText(number);
    }

    @Override
    public void setAvatarVisible(boolean isVisible) {
    }

    @Override
    public void setNameVisible(boolean isVisible) {
        // Always hides the options panel first, so after this a setEndVisible(true) call is needed
        // to bring it back.
        optionsPanel.setVisibility(View.GONE);
        if (isVisible) {
            dialPanel.setVisibility(View.VISIBLE);
        } else {
            dialPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setCallStatusVisible(boolean isVisible) {
        if (isVisible) {
            numberPanel.setVisibility(View.VISIBLE);
        } else {
            numberPanel.setVisibility(View.GONE);
        }
    }

    /**
     * When shown, a double call whose current party is an internal user gets the number badge and
     * last digits instead of the avatar, and the early return keeps the avatar from being made
     * visible again; any other call just shows the avatar and leaves the badge alone; when hidden,
     * avatar, badge and digits all become GONE.
     */
    @Override
    public void setInfoVisible(boolean isVisible) {

        if (isVisible) {
            final VoiceCall call = VoiceManager.getInstance().getCurrentCall();
            if (call != null && call.isDoubleCall()) {
                Participant p = call.getCurrentParty();
                if (p != null && p.isInternalUser()) {
                    avatarImage.setVisibility(View.INVISIBLE);
                    avatarBadge.setVisibility(View.VISIBLE);
                    lastDigitsText.setVisibility(View.VISIBLE);
                    String phone = p.phoneNumber;
                    // the badge shows the last four digits of the phone number
                    if (phone != null && phone.length() >= 4) {
                        // For a number "0123456789" of length 10 this takes indexes 6 to 10,
                        // giving "6789".
                        String postfix = phone.substring(phone.length() - 4, phone.length());
                        lastDigitsText.setText(postfix);
                        phoneText.setText(phone);

                    }
                    return;
                }
            }
            avatarImage.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setVisibility(View.GONE);
            avatarBadge.setVisibility(View.GONE);
            lastDigitsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEndVisible(boolean isVisible) {
        optionsPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHangUpEnabled(boolean isEnabled) {
        // The transfer button appears only when the flag is true, Eapp is available, the
        // "calling_panel" panel is enabled and the device is not a pad; with a false flag the &&
        // chain stops before querying any manager.
        if (isEnabled && EappManager2.getInstance().isEappAvailable()
                && EappContactManager.getInstance().isPanelEnabled("calling_panel") &&
                !ToastUtil.isPad(getContext())) {
            transferButton.setVisibility(View.VISIBLE);
        } else {
            transferButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSpeakerEnabled(boolean isEnabled) {
        // Uses the same four-part test as setHangUpEnabled, but it controls the dial toggle.
        if (isEnabled && EappManager2.getInstance().isEappAvailable()
                && EappContactManager.getInstance().isPanelEnabled("calling_panel") &&
                !ToastUtil.isPad(getContext())) {
            dialToggle.setVisibility(View.VISIBLE);
        } else {
            dialToggle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStatusText(boolean isVisible, String text) {
        // Besides showing or hiding the back button, this always hides the subtitle and writes the
        // text into the title; a null or empty text makes adjustTitleLayout center the tip.
        if (isVisible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        statusText.setVisibility(View.INVISIBLE);
        titleText.setText(text);
        adjustTitleLayout(text == null || text.isEmpty());
    }

    @Override
    public void setSubtitle(boolean isVisible, String text) {
        if (isVisible) {
            // When hidden, the old subtitle text is kept and reappears on the next visible call.
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTitle(boolean isVisible, String text) {
        if (isVisible) {
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(text);
        } else {
            phoneText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDetailText(boolean isVisible, String text) {
        if (isVisible) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(text);

        } else {
            noteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView and onViewCreated, so at setup time every view field of
        // this fragment is still null.
        final VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        ((CallPresenter) getPresenter()).setup(getActivity(), call);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The result of super.onCreateView is discarded; the card layout inflated here is the
        // fragment's view.
        return inflater.inflate(R.layout.voice_call_card_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        // Released before super so the keypad is freed while the view it lives in still exists;
        // keyboard is assigned in onViewCreated.
        keyboard.release();
        super.onDestroyView();
    }

    private View divider;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;
    private LinearLayout optionsPanel;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (Button) view.findViewById(R.id.back_btn);
        transferButton = (Button) view.findViewById(R.id.to_hibox_button);
        titleText = (TextView) view.findViewById(R.id.title_text);
        statusText = (TextView) view.findViewById(R.id.status_text);
        tipText = (TextView) view.findViewById(R.id.double_call_tip_text);
        tipText.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
        dialPanel = (LinearLayout) view.findViewById(R.id.dial_panel);
        nameText = (TextView) view.findViewById(R.id.name_text);
        numberText = (TextView) view.findViewById(R.id.number_text);

        numberPanel = (LinearLayout) view.findViewById(R.id.call_status_panel);

        avatarImage = (ImageView) view.findViewById(R.id.avatar_image);

        avatarBadge = (ImageView) view.findViewById(R.id.avatar_number_badge);
        lastDigitsText = (TextView) view.findViewById(R.id.last_digits_text);

        phoneText = (TextView) view.findViewById(R.id.phone_number_text);

        noteText = (TextView) view.findViewById(R.id.note_text);
        divider = view.findViewById(R.id.divider);
        leftPanel = (LinearLayout) view.findViewById(R.id.left_panel_button);
        rightPanel = (LinearLayout) view.findViewById(R.id.right_panel_button);
        Button endButton = (Button) view.findViewById(R.id.end_button);
        optionsPanel = (LinearLayout) view.findViewById(R.id.options_panel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallPresenter) getPresenter()).goBack();
            }
        });

        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallPresenter) getPresenter()).endCall(4);
            }
        });

        keypadPanel = (LinearLayout) view.findViewById(R.id.dial_keypad_layout);
        dialToggle = (Button) view.findViewById(R.id.dial_toggle);
        numberInput = (EditText) view.findViewById(R.id.number_input);
        // TYPE_NULL keeps the soft keyboard from opening, so digits enter only through the keypad
        // listener below.
        numberInput.setInputType(InputType.TYPE_NULL);
        keyboard = (DialKeyboardLayout) view.findViewById(R.id.keyboard_layout);


        //添加键盘功能
        dialToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VoiceCall call = VoiceManager.getInstance().getCurrentCall();
                // The toggle does nothing unless there is a current call and it is a double call.
                if (call == null || !call.isDoubleCall()) {
                    return;
                }
                // Starting from keypadOpen false, one tap shows the keypad, hides the number
                // panel, switches to the selected background and sets the flag; the next tap
                // undoes all four.
                if (keypadOpen) {
                    keypadPanel.setVisibility(View.GONE);
                    numberPanel.setVisibility(View.VISIBLE);
                    dialToggle.setBackgroundResource(R.drawable.voice_double_call_dial_btn);
                    keypadOpen = false;
                } else {
                    keypadPanel.setVisibility(View.VISIBLE);
                    numberPanel.setVisibility(View.GONE);
                    dialToggle.setBackgroundResource(R.drawable.voice_double_call_dial_btn_selected);
                    keypadOpen = true;
                }
            }
        });


        keyboard.setKeyPressedListener(new DialKeyboardLayout.KeyPressedListener() {
            @Override
            public void onKeyPressed(char key) {
                // With "12" shown and key '3', the field becomes "123", the cursor moves to its
                // end, and the tone for '3' is sent through VoiceManager.
                StringBuilder number = new StringBuilder(numberInput.getText().toString());
                number.append(key);
                numberInput.setText(number);
                numberInput.setSelection(numberInput.getText().length());
                VoiceManager.getInstance().sendDTMF(key);
            }
        });

        //转到HiBox
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VoiceCall call = VoiceManager.getInstance().getCurrentCall();
                if (call == null) {
                    return;
                }
                // A valid session ends here with a toast; only otherwise is the transfer prepared.
                if (call.isSessionValid()) {
                    ToastUtil.showToast(getString(R.string.transfer_to_hibox_has_low_version));
                } else {
                    // The list holds one id, that of the current call, and is final so the dialog
                    // callback can capture it.
                    final List<Long> memberIds = new ArrayList<>();
                    DeviceLinkageLogic.transferState = 6;
                    memberIds.add(VoiceManager.getInstance().getCurrentCall().getId());







                    // While the guide state is 0, the guide dialog comes first, and only its left
                    // button records state 1 and opens the transfer dialog; the right button
                    // closes it without transferring. Any other state opens the transfer dialog
                    // directly, and both paths report the same value 2.
                    if (PreferenceUtil.getHiboxGuideState() == 0) {
                        DialogManager.getInstance().showTipDialog(
                                getString(R.string.transfer_to_hibox_guid_title),
                                getString(R.string.transfer_to_hibox_guid_msg),
                                getString(R.string.button_know2),
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        PreferenceUtil.setHiboxGuideState(1);
                                        DeviceLinkageLogic.getInstance().showTransferDialog(getContext(), memberIds);
                                        BusinessReport.reportTransferDevice(2);
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        return true;
                                    }
                                });
                    } else {
                        DeviceLinkageLogic.getInstance().showTransferDialog(getContext(), memberIds);
                        BusinessReport.reportTransferDevice(2);
                    }


                }
            }
        });

    }

    @Override
    public void setTransferText(String text) {
        // Unlike setStatusText, this always puts the tip after the title, even for an empty text.
        titleText.setText(text);
        adjustTitleLayout(false);
    }

    // centers the tip text when there is no title, otherwise places it after the title
    private void adjustTitleLayout(boolean needAdjust) {
        // When isFree() is false the tip's layout params are left as they are; the cast requires
        // tipText's parent to be a RelativeLayout, and the two branches pair a 4dp start margin
        // with END_OF and 0dp with centering.
        if (HolyCardLogic.getInstance().isFree()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
            if (!needAdjust) {
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.END_OF, R.id.title_text);
                params.setMarginStart(DisplayUtils.dip2px(getContext(), 4));
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.removeRule(RelativeLayout.END_OF);
                params.setMarginStart(DisplayUtils.dip2px(getContext(), 0));
            }
        }
    }

}
