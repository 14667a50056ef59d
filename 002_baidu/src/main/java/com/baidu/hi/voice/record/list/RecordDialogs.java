/*
 * Builds action sheets anchored to the bottom of the screen, for a call record or a friend, and
 * routes each tap to a phone dial, a voice call, a group-call member picker or a device share.
 * `createDialog` makes the full-width styled dialog. The two builders fill it in from a
 * `FriendInfo` or a `ConferenceRecordItem` and wrap the caller's listener so that every tap runs
 * the action first and then dismisses. `showFriendActions` and `showRecordActions` supply
 * listeners that switch on the tapped view's id. Both return at once for a null context.
 */
package com.baidu.hi.voice.record.list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.interactor.CallInteractor;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.record.report.RecordReportEntity;
import com.baidu.hi.voice.record.widget.VoipMemberGridView;
import com.baidu.hi.voice.view.VoipTopicMemberChooseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Records Dialogs
 */
public class RecordDialogs {

    /**
     * When the friend's phone is empty, the phone row and its divider are hidden. With a null
     * friend, the phone row keeps whatever text the layout gives it. Cancel goes through the same
     * wrapper; the id switch ignores it, and the dialog is still dismissed.
     */
    private static void buildPhoneDialog(final Context context, final FriendInfo friend, final View.OnClickListener listener) {
        final Dialog dialog = createDialog(context, R.layout.void_record_dialog_layout);
        // The caller's action runs before the dismiss, so it sees the dialog still showing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        };
        final TextView phoneText = dialog.findViewById(R.id.record_tel);
        final TextView voiceText = dialog.findViewById(R.id.record_voice);

        if (friend != null) {
            String phone = friend.getPhone();
            if (StringUtils2.isNotEmpty(phone)) {
                phoneText.setText(phone);
            } else {
                phoneText.setVisibility(View.GONE);
                dialog.findViewById(R.id.record_tel_divider).setVisibility(View.GONE);
            }
        }

        phoneText.setOnClickListener(clickListener);
        voiceText.setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * For a private call, the dialog shows the member grid, titled with the member count, and
     * hides the phone row. Otherwise it hides the grid and shows the first other member's phone,
     * hiding that row when the phone is empty.
     */
    private static void buildRecordDialog(final Context context, final ConferenceRecordItem record, final View.OnClickListener listener) {
        final Dialog dialog = createDialog(context, R.layout.voip_record_dialog_layout);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        };

        final TextView phoneText = dialog.findViewById(R.id.record_phone);
        final View phoneLayout = dialog.findViewById(R.id.voip_phone_item);
        final VoipMemberGridView gridView = dialog.findViewById(R.id.voip_group_meber_gridview);
        if (record.isPrivateCall()) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setList(record.getMembers());
            gridView.setTitle(String.format(context.getString(R.string.void_record_dialog_title), record.getMembers().size()));
            phoneText.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            Member member = record.getFirstOtherMember();
            if (member != null) {
                String phone = member.getPhone();
                if (StringUtils2.isNotEmpty(phone)) {
                    phoneText.setText(phone);
                } else {
                    phoneText.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                }
            }
        }

        final TextView voiceText = dialog.findViewById(R.id.record_msg);
        final TextView shareText = dialog.findViewById(R.id.tv_to_share);
        View lineShare = dialog.findViewById(R.id.line_to_share);

        // Only private calls get the video row and divider, and the "call now" text on the voice
        // row. Other calls label that row with `void_record_dialog_item_double`.
        if (record.isPrivateCall()) {
            dialog.findViewById(R.id.line_to_video).setVisibility(View.VISIBLE);
            final TextView videoText = dialog.findViewById(R.id.record_video);
            videoText.setVisibility(View.VISIBLE);
            videoText.setOnClickListener(clickListener);
            voiceText.setText(R.string.void_record_call_now);
        } else {
            voiceText.setText(R.string.void_record_dialog_item_double);
        }

        // The share row stays visible only for an enterprise account where the
        // "contact_selector_bottom" entrance is enabled.
        if (!EappManager2.getInstance().isEnterprise()
                || !EappManager2.getInstance().isEntranceEnabled("contact_selector_bottom")) {
            shareText.setVisibility(View.GONE);
            lineShare.setVisibility(View.GONE);
        }

        // Listeners are attached to views that may be GONE; views in that state never receive
        // taps, so those listeners never fire.
        phoneText.setOnClickListener(clickListener);
        voiceText.setOnClickListener(clickListener);
        shareText.setOnClickListener(clickListener);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * The phone row dials the friend's number through `VoiceManager` together with its imid. The
     * voice row starts a two-person call by `imId`. Other ids, such as cancel, do nothing beyond
     * the dismiss.
     */
    public static void showFriendActions(final FriendInfo friends, final Context context) {
        if (null == context) {
            return;
        }
        buildPhoneDialog(context, friends, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.record_tel:
                        VoiceManager.getInstance().dialSystemPhone(friends.getImid(), 0, friends.getPhone());
                        break;
                    case R.id.record_voice:
                        VoiceManager.getInstance().createDoubleCall(friends.imId, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void showRecordActions(final ConferenceRecordItem record, final Context context) {
        if (null == context) {
            return;
        }
        buildRecordDialog(context, record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                RecordReportEntity recordReportEntity;
                switch (id) {
                    // Reports opt 3 and then dials the first other member's phone. It does nothing
                    // when there is no other member.
                    case R.id.record_phone:
                        Member member = record.getFirstOtherMember();
                        if (member != null) {
                            recordReportEntity = new RecordReportEntity();
                            recordReportEntity.setOpt(3);
                            BusinessReport.report(recordReportEntity);
                            VoiceManager.getInstance().dialSystemPhone(member.getImid(), 0, member.getPhone());
                        }
                        break;
                    // A private call needs at least one member imid or phone. It reports opt 2
                    // with param 2 and hands both lists to `setAnotherCallsList`.
                    case R.id.record_msg:
                        if (record.isPrivateCall()) {
                            List<Long> memberImids = record.getMemberImids();
                            List<String> memberPhones = record.getMemberPhones();
                            if (!memberImids.isEmpty() || !memberPhones.isEmpty()) {
                                recordReportEntity = new RecordReportEntity();
                                recordReportEntity.setOpt(2);
                                recordReportEntity.setOptParam(2);
                                BusinessReport.report(recordReportEntity);
                                VoiceManager.getInstance().setAnotherCallsList(memberImids, memberPhones, 0);
                            }
                        } else {
                            member = record.getFirstOtherMember();
                            if (member != null) {
                                // Members of type 1, 2 or 3 are addressed by phone through
                                // `createDoubleStrange`, with no report. Any other member is
                                // called by imid, but only when it is a known friend with `tagId`
                                // 1 or from the same corp. Those calls report opt 2 with param 1;
                                // all others show the `no_friend_cant_call` toast.
                                if (member.getType() == 1
                                        || member.getType() == 2
                                        || member.getType() == 3) {
                                    VoiceManager.getInstance().createDoubleStrange(member.getPhone(), 0);
                                } else {
                                    FriendInfo friendInfo = ContactManager.getInstance().getFriend(member.getImid());
                                    if (friendInfo != null
                                            && (friendInfo.tagId == 1
                                            || EappManager2.getInstance().isSameCorp(friendInfo.getCorpId()))) {
                                        recordReportEntity = new RecordReportEntity();
                                        recordReportEntity.setOpt(2);
                                        recordReportEntity.setOptParam(1);
                                        BusinessReport.report(recordReportEntity);
                                        VoiceManager.getInstance().createDoubleCall(member.getImid(), 0);
                                    } else {
                                        ToastUtil.showToast(HiApplication.getInstance().getResources().getString(R.string.no_friend_cant_call));
                                    }
                                }
                            }
                        }
                        break;
                    // Opens the member picker preselected with everyone except self. Types 1 to 3
                    // are preselected by phone and the rest by imid. The call entry is taken from
                    // `CallInteractor.entryState` and is 0 when that is null.
                    case R.id.record_video:   //start new group activity
                        Intent intent = new Intent(BaseActivity.getTopActivity(), VoipTopicMemberChooseActivity.class);
                        intent.putExtra("key_imid", -1L);
                        intent.putExtra("key_chat_type", 10010);
                        int callEntry = 0;
                        if (CallInteractor.entryState != null) {
                            callEntry = CallInteractor.entryState.getEntry();
                        }
                        intent.putExtra("call_entry", callEntry);
                        List<Member> members = record.getMembersExcludingSelf();
                        List<Long> defaultSelectFriends = new ArrayList<>();
                        ArrayList<String> defaultSelectPhones = new ArrayList<>();
                        for (Member memberItem : members) {
                            if (memberItem.getType() == 1
                                    || memberItem.getType() == 2
                                    || memberItem.getType() == 3) {
                                defaultSelectPhones.add(memberItem.getPhone());
                            } else {
                                defaultSelectFriends.add(memberItem.getImid());
                            }
                        }
                        // The boxed imid list is unboxed into a `long[]`, because
                        // `Intent.putExtra` takes a primitive array for this extra.
                        long[] friendsArray = new long[defaultSelectFriends.size()];
                        for (int i = 0; i < defaultSelectFriends.size(); i++) {
                            friendsArray[i] = defaultSelectFriends.get(i);
                        }
                        intent.putExtra("key_default_select_friends", friendsArray);
                        intent.putStringArrayListExtra("key_default_select_phone", defaultSelectPhones);
                        intent.putExtra("start_from_key", "start_from_value_chat_voice_multi");
                        context.startActivity(intent);
                        break;
                    // A private call shares both member lists when at least one of them is
                    // non-empty. Otherwise the first other member goes in as a single phone (types
                    // 1 to 3) or a single imid, and the other list is passed as null.
                    case R.id.tv_to_share:
                        if (record.isPrivateCall()) {
                            List<Long> shareImids = record.getMemberImids();
                            List<String> sharePhones = record.getMemberPhones();
                            if (!shareImids.isEmpty() || !sharePhones.isEmpty()) {
                                VoiceManager.getInstance().transferToDeviceLinkage(context, shareImids, sharePhones);
                            }
                        } else {
                            member = record.getFirstOtherMember();
                            if (member != null) {
                                List<Long> shareImids = null;
                                List<String> sharePhones = null;
                                if (member.getType() == 1
                                        || member.getType() == 2
                                        || member.getType() == 3) {
                                    sharePhones = new ArrayList<>();
                                    sharePhones.add(member.getPhone());
                                } else {
                                    shareImids = new ArrayList<>();
                                    shareImids.add(member.getImid());
                                }
                                VoiceManager.getInstance().transferToDeviceLinkage(context, shareImids, sharePhones);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The dialog fills the screen width, wraps its content in height and sits at the bottom. Those
     * window settings are skipped when `getWindow` returns null.
     */
    private static Dialog createDialog(final Context context, final @LayoutRes int layoutId) {
        Dialog dialog = new Dialog(context, R.style.hi_dialog_style);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.gravity = Gravity.BOTTOM;
            window.setAttributes(attr);
        }
        return dialog;
    }
}
