/*
 * Shows the in-call card for a voice call and acts as the view side of a CallCardPresenter. The
 * presenter is created through createPresenter and handed the current call in onCreate. It then
 * drives the screen through the set/show methods below, each of which only changes visibility,
 * text or layout rules on views found in onViewCreated. Button taps go back to the presenter
 * (confirmJoin, goBack) or, for transfer and the dial pad, act on VoiceManager's current call
 * directly. Contact names for phone participants are looked up on an IO task and written back on
 * the UI thread, so a label first shows the last four digits of the number and later the contact
 * name. Every view field is null until onViewCreated runs, so the view setters depend on it having
 * run.
 */
package com.baidu.hi.voice.view;

import android.content.res.Resources;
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
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.logic.EappContactManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.HolyCardLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.CallCardPresenter;
import com.baidu.hi.voice.presenter.ViewPresenter;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通话状态展示的fragment
 */

public class CallCardFragment extends VoiceBaseFragment implements CallCardPresenter.CallCardView {
    //返回小窗按钮
    private Button backButton;
    //语音转移按钮
    private Button transferButton;
    //时长文字
    private TextView titleText;
    //@降速信息
    private TextView subtitleText;
    //黑卡文字
    TextView holyCardTip;
    //挂断按钮
    private Button hangUpButton;
    //拨号盘切换按钮
    Button keypadToggleButton;
    /**
     * Dial pad panel, shown in place of callInfoLayout while keypadShown is true.
     */
    LinearLayout keypadLayout;
    /**
     * Field that echoes the digits typed on the dial pad; its input type is TYPE_NULL, so its text
     * only grows through the key listener.
     */
    EditText dialInput;
    /**
     * Tracks which of keypadLayout and callInfoLayout is on screen; only the toggle button's click
     * handler flips it.
     */
    boolean keypadShown = false;

    //提示文本
    private TextView statusText;
    /**
     * Call info block; its top margin may be changed by adjustTopMargin, and it is hidden while
     * the dial pad is shown or after setHangupVisible(false).
     */
    LinearLayout callInfoLayout;
    private LinearLayout statusLayout;
    //拨打的对方名字
    private TextView callerNameText;
    //号码名片的号码
    private TextView callerNumberText;

    /**
     * Large avatar, replaced by smallAvatarImage and smallNameText when the call is a two-party
     * call with an internal-user peer.
     */
    private ImageView avatarImage;
    CircleImageView smallAvatarImage;
    TextView smallNameText;
    TextView smallNumberText;
    /**
     * Holds the two member columns; showMembers only adds icons while this is not visible.
     */
    private View participantsContainer;
    /**
     * Left column: receives every member icon when there are fewer than five, otherwise the first
     * half.
     */
    private LinearLayout leftParticipantsLayout;
    private LinearLayout rightParticipantsLayout;


    /**
     * Returns the fragment itself as the view contract the presenter talks to.
     */
    public CallCardPresenter.CallCardView getCallPanelContract() {
        return this;
    }

    /**
     * Builds a new presenter on each call; createPresenter routes through here.
     */
    public CallCardPresenter newCallPanelPresenter() {
        return new CallCardPresenter();
    }

    /**
     * The MVP view is this fragment, through getCallPanelContract.
     */
    @Override
    public BaseView getMvpView() {
        return getCallPanelContract();
    }

    @Override
    public ImageView getAvatarView() {
        return avatarImage;
    }

    @Override
    public ViewPresenter createPresenter() {
        return newCallPanelPresenter();
    }


    /**
     * The transfer button is shown only when visible is requested, Eapp is enabled, the
     * "calling_panel" panel is enabled and the device is not a tablet; if any of these fails, it
     * is hidden with GONE.
     */
    @Override
    public void setCallBarVisible(boolean visible) {
        if (visible && EappManager2.getInstance().isEappEnabled() &&
                EappContactManager.getInstance().isPanelEnabled("calling_panel")
                && !ToastUtil.isTablet(getContext())) {
            transferButton.setVisibility(View.VISIBLE);
            // With the end-call button not visible there is nothing to sit beside, so the transfer
            // button is pinned to the parent's right edge.
            if (hangUpButton.getVisibility() != View.VISIBLE) {
                setTransferButtonLayout(false);
            }
        } else {
            transferButton.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true places the transfer button left of the end-call button, and false pins it to
     * the parent's right. Passing 0 to addRule clears that rule, so the two rules never apply
     * together. Nothing changes while the button is not VISIBLE.
     */
    private void setTransferButtonLayout(boolean landscape) {
        if (transferButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (landscape) {
            RelativeLayout.LayoutParams transferButtonLayoutParams = (RelativeLayout.LayoutParams) transferButton.getLayoutParams();
            transferButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_call_end);
            transferButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            transferButton.setLayoutParams(transferButtonLayoutParams);
        } else {
            RelativeLayout.LayoutParams transferButtonLayoutParams = (RelativeLayout.LayoutParams) transferButton.getLayoutParams();
            transferButtonLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            transferButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            transferButton.setLayoutParams(transferButtonLayoutParams);
        }
    }

    /**
     * 黑卡文字展示样式
     */
    private void setHolyCardTipLayout(boolean showHolyCardTip) {
        // Only applied when HolyCardLogic reports free. Callers pass true when the title text is
        // null or empty, and the tip is then centred on its own. Otherwise it sits after
        // caller_name_text with a 4dp start margin.
        if (HolyCardLogic.getInstance().isFree()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holyCardTip.getLayoutParams();
            if (!showHolyCardTip) {
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.END_OF, R.id.caller_name_text);
                layoutParams.setMarginStart(DisplayUtils.dip2px(getContext(), 4));
            } else {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.removeRule(RelativeLayout.END_OF);
                layoutParams.setMarginStart(DisplayUtils.dip2px(getContext(), 0));
            }
        }
    }

    /**
     * Controls the dial-pad toggle button under the same four conditions as setCallBarVisible.
     */
    @Override
    public void setMuteVisible(boolean visible) {
        if (visible && EappManager2.getInstance().isEappEnabled() &&
                EappContactManager.getInstance().isPanelEnabled("calling_panel")
                && !ToastUtil.isTablet(getContext())) {
            keypadToggleButton.setVisibility(View.VISIBLE);
        } else {
            keypadToggleButton.setVisibility(View.GONE);
        }
    }


    /**
     * The text is replaced only when visible is true, so hiding keeps the last string.
     */
    @Override
    public void setHintText(boolean visible, String hintText) {
        if (visible) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(hintText);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }


    /**
     * Hides with INVISIBLE rather than GONE, so the status layout keeps its space and neighbouring
     * views do not shift.
     */
    @Override
    public void setSpeedHintVisible(boolean visible) {
        if (visible) {
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The text is set only when shown; hiding uses INVISIBLE, so the line keeps its space.
     */
    @Override
    public void setSubtitle(boolean visible, String speedHint) {
        if (visible) {
            subtitleText.setText(speedHint);
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Writes into smallNumberText, the line under the small avatar. setJoinVisible and its contact
     * lookup write the same view, so whichever runs last wins.
     */
    @Override
    public void setNameText(boolean visible, String nameText) {
        if (visible) {
            smallNumberText.setVisibility(View.VISIBLE);
            smallNumberText.setText(nameText);
        } else {
            smallNumberText.setVisibility(View.GONE);
        }
    }


    /**
     * Besides hiding the back button, false also hides the end-call button. The subtitle is made
     * INVISIBLE in every case, and the string goes into titleText. setStatusText(true, "") centres
     * the tip, while setStatusText(true, "x") places it after the title.
     */
    @Override
    public void setStatusText(boolean visible, String statusText) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            hangUpButton.setVisibility(View.GONE);
        }
        subtitleText.setVisibility(View.INVISIBLE);
        titleText.setText(statusText);
        setHolyCardTipLayout(statusText == null || statusText.isEmpty());
    }


    /**
     * Shows or hides the call info block and the participants container together, which also
     * decides whether a later showMembers call adds icons.
     */
    @Override
    public void setHangupVisible(boolean visible) {
        if (visible) {
            callInfoLayout.setVisibility(View.VISIBLE);
            participantsContainer.setVisibility(View.VISIBLE);
        } else {
            callInfoLayout.setVisibility(View.GONE);
            participantsContainer.setVisibility(View.GONE);
        }
    }


    /**
     * The end-call button and the transfer button's position change together. With the end-call
     * button shown, the transfer button sits to its left; otherwise it sits at the right edge.
     */
    @Override
    public void setRingingVisible(boolean visible) {
        if (visible) {
            hangUpButton.setVisibility(View.VISIBLE);
            setTransferButtonLayout(true);
        } else {
            hangUpButton.setVisibility(View.GONE);
            setTransferButtonLayout(false);
        }
    }


    /**
     * For a two-party call whose peer is an internal user, the big avatar becomes INVISIBLE
     * (keeping its space) and the small avatar and name take over. The early return keeps the big
     * avatar from being shown again. Any other call, or no call, just shows the big avatar.
     */
    @Override
    public void setJoinVisible(boolean visible) {
        if (visible) {
            VoiceCall call = VoiceManager.getInstance().getCurrentCall();
            if (call != null && call.isDoubleCall()) {
                Participant participant = call.getPeer();
                if (participant != null && participant.isInternalUser()) {
                    avatarImage.setVisibility(View.INVISIBLE);
                    smallAvatarImage.setVisibility(View.VISIBLE);
                    smallNameText.setVisibility(View.VISIBLE);
                    final String participantPhoneNumber = participant.phoneNumber;
                    // The short label is the last four characters, e.g. "13812345678" gives
                    // substring(7, 11) = "5678"; a null number or one under four characters is
                    // shown whole.
                    if (participantPhoneNumber != null && participantPhoneNumber.length() >= 4) {
                        String quickCallName = participantPhoneNumber.substring(participantPhoneNumber.length() - 4, participantPhoneNumber.length());
                        smallNameText.setText(quickCallName);
                        smallNumberText.setText(participantPhoneNumber);
                    } else {
                        smallNameText.setText(participantPhoneNumber);
                        smallNumberText.setText(participantPhoneNumber);
                    }
                    // The contact lookup by phone runs on an IO task, and its result is applied on
                    // the UI thread only if the fragment still has an activity. When no contact is
                    // found, the labels set above stay.
                    TaskExecutor.getInstance().addIoTask(new Runnable() {
                        @Override
                        public void run() {
                            final Contact tmpContact = ContactLogic.getInstance().getContactByPhone(participantPhoneNumber);
                            if (tmpContact != null && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Contact type 2 gets the record_call_2 colour as the
                                        // avatar fill; every other type gets record_call_9.
                                        switch (tmpContact.getType()) {
                                            case 2:
                                                smallAvatarImage.setImageResource(R.color.record_call_2);
                                                break;
                                            default:
                                                smallAvatarImage.setImageResource(R.color.record_call_9);
                                                break;
                                        }
                                        // The full name, or the number when the name is empty,
                                        // goes under the avatar, and its abbreviation goes into
                                        // the small avatar's label.
                                        String alias = StringUtils2.isNotEmpty(tmpContact.getName()) ? tmpContact.getName() :
                                                participantPhoneNumber;
                                        smallNumberText.setText(alias);
                                        alias = StringUtils2.isNotEmpty(tmpContact.getName()) ? tmpContact.getName() :
                                                participantPhoneNumber;
                                        smallNameText.setText(NameAbbreviator.abbreviateName(alias));
                                    }
                                });
                            }
                        }
                    });
                    return;
                }
            }
            avatarImage.setVisibility(View.VISIBLE);
        } else {
            // Hiding clears all three avatar views; smallNumberText is left as it is.
            avatarImage.setVisibility(View.GONE);
            smallAvatarImage.setVisibility(View.GONE);
            smallNameText.setVisibility(View.GONE);
        }
    }


    /**
     * The fragment's monitor serialises calls, so two calls cannot interleave their added icons.
     * Icons are added only while the container is not visible; once it is shown, later calls
     * change nothing until something hides it. An empty list, or one holding only the current
     * user, hides the container. participants must be non-null whenever the container is not
     * visible.
     */
    @Override
    public void showMembers(boolean visible, List<Participant> participants) {
        synchronized (this) {
            if (participantsContainer.getVisibility() != View.VISIBLE) {
                if (visible && !participants.isEmpty() &&
                        !(participants.size() == 1 && participants.get(0).imid == AccountManager2.getInstance().getCurrentImid())) {
                    // 去掉自己
                    Iterator iterator = participants.iterator();
                    // Removes the current user from the caller's own list, so the caller sees the
                    // change. iterator.remove is used because removing from a list while iterating
                    // it otherwise raises ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        Participant other = (Participant) iterator.next();
                        if (other.imid == AccountManager2.getInstance().getCurrentImid()) {
                            iterator.remove();
                        }
                    }
                    // Counts and index splits below use the list after the current user was
                    // removed.
                    for (int i = 0; i < participants.size(); i++) {
                        final Participant participant = participants.get(i);
                        if (participant.imid != AccountManager2.getInstance().getCurrentImid()) {
                            // Each icon is taken from a fresh inflation of the whole
                            // fragment_call_card layout. removeView detaches it from that
                            // throwaway parent, because a view that still has a parent cannot be
                            // added to another.
                            ViewGroup group = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_call_card, null);
                            View itemView;
                            // Non-internal participants get the plain member image, with a photo
                            // loaded by imid. Internal users get the avatar container, whose name
                            // is filled in from a phone contact lookup.
                            if (!participant.isInternalUser()) {
                                itemView = group.findViewById(R.id.member_image);
                                group.removeView(itemView);
                                itemView.setVisibility(View.VISIBLE);
                                VoiceManager.getInstance().getAvatarLoader().findContactPhoto(participant.imid, (ImageView) itemView);
                            } else {
                                itemView = group.findViewById(R.id.caller_image_container);
                                final CircleImageView avatar = itemView.findViewById(R.id.avatar_img);
                                final TextView nameText = itemView.findViewById(R.id.tv_name);
                                final String participantPhoneNumber = participant.phoneNumber;
                                // The lookup runs on an IO task, and the result is applied on the
                                // UI thread if the fragment is still attached. Unlike
                                // setJoinVisible, the no-contact case is handled there too: the
                                // label becomes the last four digits, or the whole number when it
                                // is null or shorter than four characters.
                                TaskExecutor.getInstance().addIoTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Contact tmpContact = ContactLogic.getInstance().getContactByPhone(participantPhoneNumber);
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (tmpContact != null) {
                                                        switch (tmpContact.getType()) {
                                                            case 2:
                                                                avatar.setImageResource(R.color.record_call_2);
                                                                break;
                                                            default:
                                                                avatar.setImageResource(R.color.record_call_9);
                                                                break;
                                                        }
                                                        String alias = StringUtils2.isNotEmpty(tmpContact.getName())
                                                                ? tmpContact.getName() : participantPhoneNumber;
                                                        nameText.setText(NameAbbreviator.abbreviateName(alias));
                                                    } else {
                                                        if (participantPhoneNumber != null &&
                                                                participantPhoneNumber.length() >= 4) {
                                                            String quickCallName = participantPhoneNumber.substring(participantPhoneNumber.length() - 4,
                                                                    participantPhoneNumber.length());
                                                            nameText.setText(quickCallName);
                                                        } else {
                                                            nameText.setText(participantPhoneNumber);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                group.removeView(itemView);
                                itemView.setVisibility(View.VISIBLE);
                            }
                            // Fewer than five members all go left; otherwise an index below size/2
                            // goes left and the rest go right. With six members, 6/2 = 3, so
                            // indices 0–2 go left and 3–5 go right. With seven, indices 0–2 go
                            // left and 3–6 go right.
                            if (participants.size() < 5) {
                                leftParticipantsLayout.addView(itemView);
                            } else if (i < participants.size() / 2) {
                                leftParticipantsLayout.addView(itemView);
                            } else {
                                rightParticipantsLayout.addView(itemView);
                            }
                            // These params are read after addView, so they are LinearLayout
                            // params, because addView converts foreign params through
                            // generateLayoutParams. Each icon is 38dp square with a 5dp margin on
                            // each side.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                            int dialogSize = DisplayUtils.dip2px(getContext(), 38);
                            layoutParams.height = dialogSize;
                            layoutParams.width = dialogSize;
                            int dliogSpace = DisplayUtils.dip2px(getContext(), 5);
                            layoutParams.rightMargin = dliogSpace;
                            layoutParams.leftMargin = dliogSpace;
                        }
                    }
                    participantsContainer.setVisibility(View.VISIBLE);
                } else {
                    participantsContainer.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void setCallerState(boolean visible, VoiceCall.CallDirection callDirection) {
        // The visibility change is posted to backButton's message queue, so it runs on the UI
        // thread even when this is called from another thread.
        backButton.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    holyCardTip.setVisibility(View.VISIBLE);
                } else {
                    holyCardTip.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void showSpeedHint(String callerName, String callerNumber) {
        // Fills the two lines of the status layout; setSpeedHintVisible decides separately whether
        // they are seen.
        callerNameText.setText(callerName);
        callerNumberText.setText(callerNumber);
    }




    @Override
    public void setDurationText(String duration) {
        // The duration replaces whatever setStatusText wrote into titleText, and the tip moves to
        // its layout beside the title.
        titleText.setText(duration);
        setHolyCardTipLayout(false);
    }


    /**
     * 判断部分手机有虚拟返回键，并做相应的修正
     * 软键盘不出现的话，表示此机器没有软键盘，那就不用修正
     */
    private void adjustTopMargin() {
        // The margin starts at call_card_top_margin_small. If the system reports a navigation bar
        // height above zero, that height is subtracted: a 100px margin with a 48px bar leaves
        // 52px. The participants container then gets a 30dp top margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callInfoLayout.getLayoutParams();
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.call_card_top_margin_small);

        Resources resources = getResources();
        // navigation_bar_height is looked up by name in the android package because it is not a
        // public resource constant.
        int resourceID = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceID);
        if (height > 0) {
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.call_card_top_margin_small) - height;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) participantsContainer.getLayoutParams();
            layoutParams1.topMargin = DisplayUtils.dip2px(getContext(), 30);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives the current call as soon as the fragment is created, before its
        // view exists.
        VoiceCall call = VoiceManager.getInstance().getCurrentCall();
        ((CallCardPresenter) getPresenter()).initCall(getActivity(), call);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container; the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_call_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before the listeners and before adjustTopMargin, which reads
        // callInfoLayout and participantsContainer.
        backButton = view.findViewById(R.id.back_button);
        transferButton = view.findViewById(R.id.transferButton);
        titleText = view.findViewById(R.id.caller_name_text);
        subtitleText = view.findViewById(R.id.caller_number_text);
        holyCardTip = view.findViewById(R.id.holy_card_tip);
        // The starting tip visibility follows HolyCardLogic's free state; setCallerState can
        // change it later.
        holyCardTip.setVisibility(HolyCardLogic.getInstance().isFree() ? View.VISIBLE : View.GONE);
        hangUpButton = view.findViewById(R.id.btn_call_end);
        statusLayout = view.findViewById(R.id.status_layout);
        callerNameText = view.findViewById(R.id.tv_caller_name);
        callerNumberText = view.findViewById(R.id.tv_caller_number);
        callInfoLayout = view.findViewById(R.id.layout_call_info);
        avatarImage = view.findViewById(R.id.caller_image);
        smallAvatarImage = view.findViewById(R.id.small_avatar_img);
        smallNameText = view.findViewById(R.id.small_tv_name);
        smallNumberText = view.findViewById(R.id.tv_number);
        statusText = view.findViewById(R.id.tv_status);
        participantsContainer = view.findViewById(R.id.participants_container);
        leftParticipantsLayout = view.findViewById(R.id.left_participants_layout);
        rightParticipantsLayout = view.findViewById(R.id.right_participants_layout);
        // A tap on the end-call button goes to the presenter's confirmJoin.
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CallCardPresenter) getPresenter()).confirmJoin();
            }
        });
        // A tap on the back button goes to the presenter's goBack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallCardPresenter) getPresenter()).goBack();
            }
        });
        // A transfer tap ends with a toast if there is no current call or if the call's session is
        // valid. Otherwise the current call's id is passed to the transfer dialog.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceCall voiceCall = VoiceManager.getInstance().getCurrentCall();
                if (voiceCall == null) {
                    ToastUtil.showToast(R.string.multi_conf_over);
                    return;
                }
                if (voiceCall.isSessionValid()) {
                    ToastUtil.showTextToast(getString(R.string.transfer_to_hibox_has_low_version));
                    return;
                }
                final List<Long> voiceIDs = new ArrayList<Long>();
                // The transfer source is set before the transfer starts, so it is in place when
                // showTransferDialog runs.
                DeviceLinkageLogic.transferState = 6;
                voiceIDs.add(VoiceManager.getInstance().getCurrentCall().getId());
                // Guide state 0 shows the guide dialog first. Its left button stores state 1, so
                // the guide appears only until then, and opens the transfer dialog. Its right
                // button only closes the dialog.
                if (PreferenceUtil.getHiboxGuideState() == 0) {
                    DialogManager.getInstance().showConfirmDialog(getString(R.string.transfer_to_hibox_guid_title), getString(R.string.transfer_to_hibox_guid_msg),
                            getString(R.string.button_know2), new DialogManager.DialogCallback() {
                                @Override
                                public boolean leftLogic() {
                                    //记录已显示过弹层
                                    PreferenceUtil.setHiboxGuideState(1);
                                    DeviceLinkageLogic.getInstance().showTransferDialog(getContext(), voiceIDs);
                                    BusinessReport.report(2);
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    return true;
                                }
                            });
                } else {
                    DeviceLinkageLogic.getInstance().showTransferDialog(getContext(), voiceIDs);
                    BusinessReport.report(2);
                }


            }
        });
        // Only a current call that is not a two-party call gets the top-margin adjustment; with no
        // current call, nothing is adjusted.
        if (VoiceManager.getInstance().getCurrentCall() != null && !VoiceManager.getInstance().getCurrentCall().isDoubleCall()) {
            adjustTopMargin();
        }
        keypadLayout = view.findViewById(R.id.dial_keyboard_layout);
        keypadToggleButton = view.findViewById(R.id.call_mute_btn);
        dialInput = view.findViewById(R.id.et_dial_keyboard);
        // TYPE_NULL keeps the system keyboard from opening, so digits come only from the dial pad
        // below.
        dialInput.setInputType(InputType.TYPE_NULL);
        DialKeyboardLayout dialKeyboardLayout = view.findViewById(R.id.dial_keyboard);
        // The toggle acts only during a two-party call. It swaps the dial pad with the call info
        // block and switches the button background to match keypadShown.
        keypadToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceCall call = VoiceManager.getInstance().getCurrentCall();
                if (call != null && call.isDoubleCall()) {
                    if (keypadShown) {
                        keypadLayout.setVisibility(View.GONE);
                        callInfoLayout.setVisibility(View.VISIBLE);
                        keypadToggleButton.setBackgroundResource(R.drawable.voice_double_call_dial_btn);
                        keypadShown = false;
                    } else {
                        keypadLayout.setVisibility(View.VISIBLE);
                        callInfoLayout.setVisibility(View.GONE);
                        keypadToggleButton.setBackgroundResource(R.drawable.voice_double_call_dial_btn_selected);
                        keypadShown = true;
                    }
                }
            }
        });
        // Each key is appended to the field, and the cursor moves to the end so the newest digit
        // stays in view. The same key is sent on the call as a tone through sendDTMF.
        dialKeyboardLayout.setKeyPressedListener(new DialKeyboardLayout.KeyPressedListener() {
            @Override
            public void onKeyPressed(char key) {
                StringBuilder sb = new StringBuilder(dialInput.getText().toString());
                sb.append(key);
                dialInput.setText(sb);
                dialInput.setSelection(dialInput.getText().length());
                VoiceManager.getInstance().sendDTMF(key);
            }
        });
    }
}
