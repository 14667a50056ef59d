/*
 * Shows one system message passed in the launch intent and lets the user act on it. initParam
 * reads the SysMessage from the intent extra "message" and posts message 36882. The weakly held
 * SystemMsgHandler routes that message to handleMessage, which calls showInfo. showInfo fills in
 * the name, avatar and body text, and picks which of the agree, reject, ignore and chat controls
 * show, based on the message's verification type, display type and status. Clicks go through the
 * send methods, which check the network and hand the message to SystemMessageLogic or
 * VerifyBoxLogic. handleMessage also takes other message codes that update the status text, reload
 * the message from a delivered list, or drive a verification-code dialog whose state lives in
 * verifyResponse, friendId and vCDialog.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.VerifyBoxLogic;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.hi.widget.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SystemMsgDetail extends BaseActivity {
    private static final String TAG = "SystemMsgDetail";
    /**
     * The message being shown, read from the intent in initParam. showInfo returns early while it
     * is null. handleMessage and the click listeners read it without a null check.
     */
    SysMessage sysMessage;

    private RelativeLayout userInfo;
    private RoundImageView ivAvatar;
    private TextView tvName;
    private TextView tvMsgBody;
    private TextView tvRequestNote;
    private LinearLayout operationLayout;

    private TextView tvStatus;
    private LinearLayout chat;
    private Button agree;
    private Button reject;
    private Button ignore;

    /**
     * Uid of the message sender, set by showInfo. Click listeners and the chat button read it
     * after showInfo has run.
     */
    long oppositeUid;
    private String msgBody;
    long toUid;

    /**
     * Set together with verifyResponse when message 776 arrives. Both must be in place before the
     * verification dialog's confirm or refresh callbacks run, because they pass these values on.
     */
    long friendId;
    VerifyResponse verifyResponse;
    /**
     * The verification-code dialog. showQuitDialog creates it or reuses it. Messages 97, 769, 770
     * and 771 look at it to show the code image or to dismiss it.
     */
    CustomDialog vCDialog;
    private Context context;
    /**
     * Built during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity. The same instance is handed to the base class through initHandler.
     */
    private final Handler handler = new SystemMsgHandler(this);

    /**
     * Builds the "name<account>" label for a uid. When either part is missing, the cached friend
     * record fills both in. Without a friend record, an empty name becomes "--". For example, with
     * name "" and account "bob" and no friend, the result is "--<bob>". With name "Ann" and
     * account "" and no friend, the result is just "Ann".
     */
    private String getDisName(String name, String account, long uid) {
        String ret = name;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(account)) {
            ret = name + "<" + account + ">";
        } else {
            // A found friend replaces both the name and the account, even when the caller supplied
            // one of them.
            Friend friend = FriendManager.getInstance().getFriend(uid);
            if (null != friend) {
                ret = friend.getDisplayName();
                account = friend.baiduId;
            } else if (TextUtils.isEmpty(name)) {
                ret = "--";
            }
            // The account is appended only when it is non-empty after the lookup, so a friend
            // record with no account gives the bare display name.
            if (!TextUtils.isEmpty(account)) {
                ret = ret + "<" + account + ">";
            }
        }
        return ret;
    }

    /**
     * Rendering is posted to the handler instead of being called directly. showInfo therefore runs
     * on a later turn of the handler's looper, after the current setup call has returned. Nothing
     * is posted when the intent carried no message.
     */
    private void initData() {
        if (sysMessage != null) {
            handler.sendEmptyMessage(36882);
        }
    }

    /**
     * Holds the activity weakly so that pending messages do not keep it alive.
     */
    private static class SystemMsgHandler extends Handler {
        /**
         * A weak reference, so a message still queued after the activity is gone finds null and is
         * dropped instead of touching dead views.
         */
        private final WeakReference<SystemMsgDetail> detailRef;

        SystemMsgHandler(SystemMsgDetail detil) {
            this.detailRef = new WeakReference<SystemMsgDetail>(detil);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns null once the activity has been collected. The message is then ignored.
            SystemMsgDetail detail = detailRef.get();
            if (detail == null) {
                return;
            }
            detail.handleMessage(msg);
        }
    }

    /**
     * Renders the whole screen from sysMessage, and can be called again when message 12566
     * delivers a new status. It works in three steps: it resolves the sender label and the group
     * label, loads the avatar, then switches on the display type to set the body text, the status
     * label and the button listeners. It only turns controls on or off inside the branch it takes.
     * Visibility left over from an earlier call stays unless that branch changes it.
     */
    private void showInfo() {
        if (sysMessage == null) {
            return;
        }
        String msg = sysMessage.getMessage();

        String fromName = sysMessage.getFromName();
        String fromAccount = sysMessage.getFromAccount();

        oppositeUid = sysMessage.getFromUid();
        toUid = sysMessage.getToUid();

        String toAccount = sysMessage.getToAccount();
        String toName = sysMessage.getToName();
        long finisherUid = sysMessage.getFinisherUid();
        String finisher = sysMessage.getFinisher();
        String finisherName = sysMessage.getFinisherName();
        int status = sysMessage.getStatus();
        int displayType = sysMessage.getDisplayType();
        long groupId = 0;
        Group group = null;
        String opuser = "";
        // For verification type 2, toAccount carries the group id, and toName or the cached
        // group's name supplies the group label. For other types groupId stays 0.
        if (sysMessage.getVerType() == 2) {
            // toAccount must hold a decimal long here, otherwise parseLong throws
            // NumberFormatException.
            groupId = Long.parseLong(sysMessage.getToAccount());
            opuser = sysMessage.getToName();
            group = GroupManager.getInstance().getGroup(groupId);
            if (StringUtil2.isNull(opuser)) {
                if (group != null) {
                    opuser = group.groupName;
                }
            }
        }
        String headerurl = sysMessage.getPicture();
        // Whatever the verification type, an empty group label falls back to "--", so opaccount is
        // never built from an empty name.
        if (StringUtil2.isNull(opuser)) {
            opuser = "--";
        }

        String opaccount;

        // The group label used by most group texts. For example, "Team" with id 1234 gives
        // "Team<1234>". When the verification type is not 2 it reads "...<0>".
        opaccount = opuser + "<" + groupId + ">";

        LogUtil.i(TAG, "oppositeUid:" + oppositeUid);
        LogUtil.i(TAG, "getOppositeHeader:" + headerurl);

        String opuserandaccount;

        // Same fallback rules as getDisName, applied to the sender. The difference is that the
        // result is kept in fromName and fromAccount, which later format strings reuse.
        if (!TextUtils.isEmpty(fromName) && !TextUtils.isEmpty(fromAccount)) {
            opuserandaccount = fromName + "<" + fromAccount + ">";
        } else {

            Friend friend = FriendManager.getInstance().getFriend(oppositeUid);
            if (null != friend) {
                fromName = friend.getDisplayName();
                fromAccount = friend.baiduId;
            } else if (TextUtils.isEmpty(fromName)) {
                fromName = "--";
            }
            if (TextUtils.isEmpty(fromAccount)) {
                opuserandaccount = fromName;
            } else {
                opuserandaccount = fromName + "<" + fromAccount + ">";
            }

        }
        // The sender label is shown for verification type 1 and display type 6. Everything else
        // shows the group label. Cases 0, 1 and 3 below overwrite this with the receiver label.
        if (sysMessage.getVerType() == 1 || displayType == 6) {
            tvName.setText(opuserandaccount);
        } else {
            tvName.setText(opaccount);
        }
        // Display types up to 6 use the picture URL from the message itself. Higher types draw a
        // group header instead.
        if (displayType <= 6) {
            ImageLoader.getInstance().load(headerurl, ivAvatar);
        } else {
            // A groupId of 0 means no group id was parsed, so the default group icon is loaded.
            if (groupId != 0) {
                String url = null;
                // With the group cached, its head URL is built and the view is tagged with version
                // 0 for this group id.
                if (group != null) {
                    url = Group.buildHeadUrl(group.head);
                    ivAvatar.setTag(R.id.tag_imageview_header, url);
                    ivAvatar.setTag("0GROUP" + groupId);
                } else {
                    // Without a cached group, the URL already stored on the view is reused only if
                    // the view's id tag equals this group id. A stale tag from another group is
                    // ignored.
                    Object tag = ivAvatar.getTag(R.id.tag_imageview_header);
                    Object id = ivAvatar.getTag(R.id.tag_imageview_id);
                    long lid = 0;
                    if (id != null) {
                        lid = (Long) id;
                    }
                    if (tag != null && lid != 0 && lid == groupId) {
                        url = (String) tag;
                        ivAvatar.setTag("0GROUP" + groupId);
                    } else {
                        // Neither source has a URL, so group info is requested. The returned
                        // version is put into the view tag as "<version>GROUP<id>".
                        int version = GroupManager.getInstance().requestGroupInfo(groupId);
                        ivAvatar.setTag(version + "GROUP" + groupId);
                    }
                }
                // url may still be null at this point. The loader also receives the group name,
                // the default icon and the group id.
                ImageLoader2.getInstance().loadGroupHeader(
                        url, opuser, R.drawable.default_headicon_group,
                        ivAvatar, groupId, false, "GROUP");
                LogUtil.I(TAG, "Try to get group info.");
            } else {
                ImageLoader2.getInstance().loadDefault(R.drawable.default_headicon_group, ivAvatar);
                LogUtil.I(TAG, "Can not get group info.");
            }
        }
        // Chooses the body text and the controls for each display type. Types with no case here
        // leave msgBody as an earlier call set it.
        switch (displayType) {
            case 0:
                String deny_text = getResources().getString(R.string.system_deny_your_request);
                // Cases 0, 1 and 3 label the screen with the receiver (toName, toAccount, toUid),
                // not with the sender.
                tvName.setText(getDisName(toName, toAccount, toUid));
                msgBody = getDisName(toName, toAccount, toUid) + deny_text;
                // Replaces the listener set in initListener, so tapping the header opens the
                // receiver's profile instead of the sender's or the group's.
                userInfo.setOnClickListener(null);
                userInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SystemMsgDetail.this, FriendData.class);
                        intent.putExtra("info_type", 1);
                        intent.putExtra("im_id", toUid);
                        startActivity(intent);
                    }
                });
                break;
            case 1:
            case 3:
                tvName.setText(getDisName(toName, toAccount, toUid));
                userInfo.setOnClickListener(null);
                userInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SystemMsgDetail.this, FriendData.class);
                        intent.putExtra("info_type", 1);
                        intent.putExtra("im_id", toUid);
                        startActivity(intent);
                    }
                });
                String agree_text = getResources().getString(R.string.system_passed_your_request);
                msgBody = getDisName(toName, toAccount, toUid) + agree_text;

                // Cases 1 and 3 show only the chat button, which opens a chat with the receiver
                // uid.
                operationLayout.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
                ignore.setVisibility(View.GONE);
                agree.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                chat.setVisibility(View.VISIBLE);
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatWithContact(toUid);
                    }
                });
                break;
            // The body is the sender label plus a request text. An auto-validated message uses a
            // different text and is treated as status 1.
            case 2:
                String addContact = getResources().getString(R.string.system_content);
                if (sysMessage.getAutoValidate() == 1) {
                    addContact = getResources().getString(R.string.system_add_your_request);
                    status = 1;
                }
                msgBody = opuserandaccount + addContact;
                // A sender who is already in the friend list also forces status 1. The agree,
                // reject and ignore buttons are then replaced by a chat button, whatever status
                // the message stored.
                if ((FriendManager.getInstance().findFriend(oppositeUid)) != null) {
                    status = 1;
                }
                // Status 0 offers the three actions. Status 1 offers chat. Statuses 2, 3 and 4
                // hide the controls and show a fixed label. Any other value changes no controls.
                switch (status) {
                    // Only the buttons are made visible here. tvStatus and chat keep whatever
                    // visibility they already had.
                    case 0:
                        operationLayout.setVisibility(View.VISIBLE);
                        ignore.setVisibility(View.VISIBLE);
                        reject.setVisibility(View.VISIBLE);
                        agree.setVisibility(View.VISIBLE);
                        agree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendContactSysMsgAgree();
                            }
                        });
                        reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendContactSysMsgReject(sysMessage);
                            }
                        });
                        ignore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendIgnoreMessage();
                            }
                        });
                        break;
                    case 1:
                        operationLayout.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                        ignore.setVisibility(View.GONE);
                        agree.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                        chat.setVisibility(View.VISIBLE);
                        chat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatWithContact(oppositeUid);
                            }
                        });
                        break;
                    case 2:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.rejected);
                        break;
                    case 3:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.ignored);
                        break;
                    case 4:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.overtime);
                        break;
                    default:
                        break;
                }
                break;
            // Works like case 2, except that reject stays hidden and the agree button is
            // relabelled and wired to sendContactSysMsgAdd.
            case 5:
                String addSideContact = getResources().getString(R.string.system_add_your_request);

                msgBody = opuserandaccount + addSideContact;

                if ((FriendManager.getInstance().findFriend(oppositeUid)) != null) {
                    status = 1;
                }
                switch (status) {
                    case 0:
                        operationLayout.setVisibility(View.VISIBLE);
                        ignore.setVisibility(View.VISIBLE);
                        reject.setVisibility(View.GONE);
                        agree.setVisibility(View.VISIBLE);
                        agree.setText(R.string.add);
                        agree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendContactSysMsgAdd(sysMessage);
                            }
                        });
                        ignore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendIgnoreMessage();
                            }
                        });
                        break;
                    case 1:
                        operationLayout.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.GONE);
                        ignore.setVisibility(View.GONE);
                        agree.setVisibility(View.GONE);
                        reject.setVisibility(View.GONE);
                        chat.setVisibility(View.VISIBLE);
                        chat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                chatWithContact(oppositeUid);
                            }
                        });
                        break;
                    case 2:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.rejected);
                        break;
                    case 3:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.ignored);
                        break;
                    case 4:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.overtime);
                        break;
                    default:
                        break;
                }
                break;
            // An auto-validated message only sets the text and shows no controls. Otherwise the
            // status decides the controls, as in case 2, but the sender is never checked against
            // the friend list.
            case 6:
                if (sysMessage.getAutoValidate() == 1) {
                    msgBody = getResources().getString(R.string.system_group_other_add_success, fromName, opaccount);
                } else {
                    msgBody = getResources().getString(R.string.system_group_req_add, fromName, opaccount);
                    switch (status) {
                        case 0:
                            operationLayout.setVisibility(View.VISIBLE);
                            ignore.setVisibility(View.VISIBLE);
                            reject.setVisibility(View.VISIBLE);
                            agree.setVisibility(View.VISIBLE);
                            agree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendGroupSysMsgAgree(sysMessage);
                                }
                            });
                            reject.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendGroupSysMsgReject(sysMessage);
                                }
                            });
                            ignore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendIgnoreMessage();
                                }
                            });
                            break;
                        case 1:
                            operationLayout.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            // The agreed label depends on who finished the request. If the
                            // finisher is the current user, it says agreed. Any other uid gets the
                            // other-manager text.
                            if (finisherUid == AccountUtil.getInstance().getCurrentUserId()) {
                                tvStatus.setText(R.string.agreed);
                            } else {
                                tvStatus.setText(R.string.other_manager_agreed);
                            }
                            break;
                        case 2:
                            operationLayout.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            // For rejection, a finisherUid of 0 is treated like the current user
                            // and shows the plain rejected label.
                            if (finisherUid == 0 || finisherUid == AccountUtil.getInstance().getCurrentUserId()) {
                                tvStatus.setText(R.string.rejected);
                            } else {
                                tvStatus.setText(R.string.other_manager_rejected);
                            }
                            break;
                        case 3:
                            operationLayout.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(R.string.ignored);
                            // Both paths end with the ignored label, whoever the finisher is.
                            if (finisherUid == 0 || finisherUid == AccountUtil.getInstance().getCurrentUserId()) {
                                tvStatus.setText(R.string.ignored);
                            }
                            break;
                        case 4:
                            operationLayout.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(R.string.overtime);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                // The finisher label goes into the success text or the failure text. Only status 1
                // adds the chat button.
                String disNameOfFinisher = getDisName(finisherName, finisher, finisherUid);
                String group_add_agree;
                if (status == 1) {
                    group_add_agree = getResources().getString(R.string.system_group_add_success, disNameOfFinisher);
                } else {
                    group_add_agree = getResources().getString(R.string.system_group_add_failure, disNameOfFinisher);
                }
                msgBody = group_add_agree;
                if (status == 1) {
                    operationLayout.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    ignore.setVisibility(View.GONE);
                    agree.setVisibility(View.GONE);
                    reject.setVisibility(View.GONE);
                    chat.setVisibility(View.VISIBLE);
                    // Copied into a final local so the click listener can capture it. The listener
                    // opens the group chat only if the group is cached at click time.
                    final long finalGroupId = groupId;
                    chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startGroupActivity(finalGroupId);
                        }
                    });
                }
                break;
            case 8:
                String group_be_removed = getResources().getString(R.string.system_group_out, opaccount);
                msgBody = group_be_removed;
                break;
            case 9:
                // Cases 9 and 10 read resources through the context field, which initParam has set
                // to this activity.
                String msg1 = context.getResources().getString(R.string.system_group_msg2, opaccount);
                String userName;
                // When the finisher is the current user, the "you" string replaces their label.
                if (finisherUid == AccountUtil.getInstance().getCurrentUserId()) {
                    userName = context.getResources().getString(R.string.you);
                } else {
                    userName = getDisName(finisherName, finisher, finisherUid);
                }
                msgBody = context.getResources().getString(R.string.system_group_msg1, userName, msg1);
                break;

            case 10:
                String groupAccount = context.getResources().getString(R.string.system_group_msg4, opaccount);
                String userName1;
                if (finisherUid == AccountUtil.getInstance().getCurrentUserId()) {
                    userName1 = context.getResources().getString(R.string.you);
                } else {
                    userName1 = getDisName(finisherName, finisher, finisherUid);
                }
                msgBody = context.getResources().getString(R.string.system_group_msg3, userName1, groupAccount);
                break;
            case 11:
                msgBody = getResources().getString(R.string.system_transfer_to_you, fromName, opaccount);

                // Status 0 shows agree and reject, which go straight to SystemMessageLogic without
                // a network check. Ignore keeps the hidden state it was given in initView.
                switch (status) {
                    case 0:
                        operationLayout.setVisibility(View.VISIBLE);
                        reject.setVisibility(View.VISIBLE);
                        agree.setVisibility(View.VISIBLE);
                        agree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemMessageLogic.getInstance().handleGroupInviteAgree(sysMessage);
                            }
                        });
                        reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SystemMessageLogic.getInstance().handleGroupInviteRefuse(sysMessage);
                            }
                        });
                        break;
                    case 1:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.agreed);
                        break;
                    case 2:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.rejected);
                        break;
                    case 3:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.ignored);
                        break;
                    case 4:
                        operationLayout.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.overtime);
                        break;
                    default:
                        break;
                }
                break;
            // Both branches format the finisher label and the group label. Status 1 picks the
            // accept text and any other status picks the refuse text.
            case 12:
                if (status == 1) {
                    String disName = getDisName(finisherName, finisher, finisherUid);
                    String group_transfer_agree = getResources().getString(R.string.system_accept_transfer_request, disName, opaccount);
                    msgBody = group_transfer_agree;
                } else {
                    String disName = getDisName(finisherName, finisher, finisherUid);
                    String group_transfer_reject = getResources().getString(R.string.system_refuse_transfer_request, disName, opaccount);
                    msgBody = group_transfer_reject;
                }
                break;
            case 13:
                String group_dissolveGroup =
                        getResources().getString(R.string.system_disband_group, opaccount);
                msgBody = group_dissolveGroup;
                break;
            case 14:
                String group_accepted =
                        getResources().getString(R.string.system_group_msg6, fromName, opaccount);
                msgBody = group_accepted;
                operationLayout.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
                ignore.setVisibility(View.GONE);
                agree.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);
                chat.setVisibility(View.VISIBLE);
                // A separate final copy of groupId for this listener. It behaves like the one in
                // case 7.
                final long finalGroupId2 = groupId;
                chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startGroupActivity(finalGroupId2);
                    }
                });
                break;
            case 15:
                String before = getResources().getString(R.string.group_sys_msg1);
                String after = getResources().getString(R.string.group_sys_msg2);
                msgBody = before + opaccount + after;
                break;
            // The quit resource must contain one format specifier, which receives the group word
            // followed by opaccount. The sender label is swapped for "you" when the sender is the
            // current user.
            case 16:
                String groupStr = getResources().getString(R.string.group);
                String quit = getResources().getString(R.string.system_quit_group);
                String you = getResources().getString(R.string.you);
                String name = opuserandaccount;
                if (oppositeUid == AccountUtil.getInstance().getCurrentUserId()) {
                    name = you;
                }
                quit = String.format(quit, groupStr + opaccount);
                msgBody = name + quit;
                break;
            default:
                break;
        }

        // The request note always shows the message's own text, whatever the display type.
        tvMsgBody.setText(msgBody);
        tvRequestNote.setText(msg);
    }

    /**
     * Hands the shared handler to the base class.
     */
    @Override
    protected Handler initHandler() {
        return handler;
    }

    /**
     * Dispatches every code the handler receives. Several branches read sysMessage without a null
     * check, so they rely on the message having been loaded in initParam.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 36882:
                showInfo();
                break;
            // On code 772 the controls are hidden and a label is shown: "added" for display type
            // 5, "agreed" for any other type.
            case 772:
                MiscUtils.showToast(R.string.sendok);
                operationLayout.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                if (sysMessage.getDisplayType() == 5) {
                    tvStatus.setText(R.string.added);
                } else {
                    tvStatus.setText(R.string.agreed);
                }
                break;
            // Codes 770 and 771 dismiss the verification dialog only while this activity is on
            // top. Both then show the failure toast and hide the controls and the status label.
            case 770:
            case 771:
                if (MiscUtils.isTopActivity(getComponentName().toString(), this)) {
                    if (vCDialog != null && null != vCDialog.dialog && vCDialog.dialog.isShowing()) {
                        vCDialog.dialog.dismiss();
                    }
                }
                MiscUtils.showToast(R.string.system_handle_failed);
                operationLayout.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
                break;
            // Codes 12563 and 12565 hide the actions and show the ignored and rejected labels.
            case 12563:
                operationLayout.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.ignored);
                break;
            case 12565:
                operationLayout.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.rejected);
                break;
            // Looks for an entry in the bundle's "messageList" with the same id as the shown
            // message. Its finisher uid and status are copied over and the screen is redrawn once,
            // and the loop stops at that match. A missing bundle, a missing list or no match
            // leaves the screen unchanged.
            case 12566:
                Bundle b = msg.getData();
                if (null != b) {
                    List<SysMessage> sysMessages = b.getParcelableArrayList("messageList");
                    if (null != sysMessages) {
                        for (SysMessage item : sysMessages) {
                            if (item.getId() == sysMessage.getId()) {
                                sysMessage.setFinisherUid(item.getFinisherUid());
                                sysMessage.setStatus(item.getStatus());
                                showInfo();
                                return;
                            }
                        }
                    }
                }
                break;
            // msg.obj must be a String here, or the cast throws.
            case 12564:
                MiscUtils.showToast((String) msg.obj);
                break;
            // The code image is shown only when msg.obj equals the URL held in
            // SystemMessageLogic.pendingResponse. Replies for any other URL are ignored.
            case 18:
                if (SystemMessageLogic.pendingResponse != null) {
                    if (SystemMessageLogic.pendingResponse.vUrl != null && (SystemMessageLogic.pendingResponse.vUrl.equals((String) msg.obj))) {
                        // Reads the image from a fixed file path. A missing or unreadable file
                        // decodes to null, and showQuitDialog then does nothing.
                        Bitmap bm = BitmapFactory.decodeFile("/data/data/com.baidu.hi/v_code.jpg");
                        showQuitDialog(bm);
                    }
                }
                break;
            // Runs only while the dialog is showing and has a code image view. In that case it
            // shows the image and, when the network is up, requests a new code for friendId.
            case 97:
                if (vCDialog != null && (null != vCDialog.dialog) && (vCDialog.dialog.isShowing())) {
                    if (vCDialog.verifyCodeImage == null) {
                        break;
                    }
                    vCDialog.verifyCodeImage.setVisibility(View.VISIBLE);
                    if (!NetworkUtil.isConnected()) {
                        MiscUtils.showToast(R.string.chat_net_fail);
                        break;
                    }
                    SystemMessageLogic.getInstance().requestAddFriendVerify(friendId);
                }
                break;
            // Stores the response and the friend id that the dialog callbacks need later. friendId
            // is taken only when the message has a data bundle.
            case 776:
                verifyResponse = (VerifyResponse) msg.obj;
                if (msg.getData() != null) {
                    friendId = UIEvent.getInstance().getFriendIdFromMessage(msg);
                }
                break;
            // Handles code 769. Display type 5 shows "added". Display type 2 switches to a chat
            // button for the sender. Every other type shows "agreed".
            case 769:
                if (MiscUtils.isTopActivity(getComponentName().toString(), this)) {
                    if (vCDialog != null && null != vCDialog.dialog && vCDialog.dialog.isShowing()) {
                        vCDialog.dialog.dismiss();
                    }
                    MiscUtils.showToast(R.string.sendok);
                }
                operationLayout.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                if (sysMessage.getDisplayType() == 5) {
                    tvStatus.setText(R.string.added);
                } else if (sysMessage.getDisplayType() == 2) {
                    tvStatus.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.VISIBLE);
                    reject.setVisibility(View.GONE);
                    ignore.setVisibility(View.GONE);
                    agree.setVisibility(View.GONE);
                    chat.setVisibility(View.VISIBLE);
                    chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatWithContact(oppositeUid);
                        }
                    });
                } else {
                    tvStatus.setText(R.string.agreed);
                }
                break;
        }

    }

    /**
     * Each send method shows the network-failure toast and returns without doing anything while
     * offline. Otherwise it passes the message to the matching SystemMessageLogic call.
     */
    void sendContactSysMsgAdd(SysMessage msg) {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }
        SystemMessageLogic.getInstance().handleAddFriendMessage(msg);
    }

    /**
     * Uses the sysMessage field instead of a parameter, unlike its sibling methods.
     */
    void sendContactSysMsgAgree() {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }
        SystemMessageLogic.getInstance().handleFriendRequest(sysMessage);
    }

    void sendContactSysMsgReject(SysMessage msg) {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }
        SystemMessageLogic.getInstance().handleFriendReject(msg);
    }

    void sendGroupSysMsgAgree(SysMessage msg) {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }
        SystemMessageLogic.getInstance().handleGroupJoinRequestAgree(msg);
    }

    void sendGroupSysMsgReject(SysMessage msg) {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }
        SystemMessageLogic.getInstance().handleGroupJoinRequestRefuse(msg);
    }

    /**
     * Sends the ignore request with the message's verification type and id through VerifyBoxLogic.
     * It uses the same offline guard as the other send methods.
     */
    void sendIgnoreMessage() {
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }
        VerifyBoxLogic.getInstance().sendIgnoreMessage(sysMessage.getVerType(), sysMessage.getId());
    }

    /**
     * Opens a chat for the group only when the group is in the local cache. Otherwise it shows a
     * toast instead.
     */
    void startGroupActivity(long groupId) {
        if (GroupManager.getInstance().getGroup(groupId) != null) {
            IntentUtil.startActivity(context, Chat.class, "chatUserImid", groupId, "chat_intent_type", 2);
        } else {
            MiscUtils.showToast(R.string.sys_msg_quit_group);
        }
    }

    /**
     * Opens a one-to-one chat with the given uid.
     */
    void chatWithContact(long uid) {
        IntentUtil.startActivity(this, Chat.class, "chatUserImid", uid);
    }

    /**
     * Finds the views and hides every control. showInfo then turns on only the ones its branch
     * needs. Every view except operationLayout is null-checked first.
     */
    @Override
    protected void initView(Context context) {
        tvName = (TextView) findViewById(R.id.sys_msg_username);
        tvMsgBody = (TextView) findViewById(R.id.sys_msg_msgbody);
        tvRequestNote = (TextView) findViewById(R.id.request_note);

        userInfo = (RelativeLayout) findViewById(R.id.user_info);
        ivAvatar = (RoundImageView) findViewById(R.id.addcontact_usr_head);

        operationLayout = (LinearLayout) findViewById(R.id.sys_msg_operation);
        tvStatus = (TextView) findViewById(R.id.status);
        chat = (LinearLayout) findViewById(R.id.chat);
        agree = (Button) findViewById(R.id.agree);
        reject = (Button) findViewById(R.id.reject);
        ignore = (Button) findViewById(R.id.ignore);

        if (tvStatus != null) {
            tvStatus.setVisibility(View.GONE);
        }
        operationLayout.setVisibility(View.GONE);
        if (chat != null) {
            chat.setVisibility(View.GONE);
        }
        if (agree != null) {
            agree.setVisibility(View.GONE);
        }
        if (reject != null) {
            reject.setVisibility(View.GONE);
        }
        if (ignore != null) {
            ignore.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: context and sysMessage are set before initData posts the render message,
     * because showInfo reads both.
     */
    @Override
    protected void initParam(Context context) {
        this.context = this;
        sysMessage = getIntent().getParcelableExtra("message");
        initData();
    }

    /**
     * Sets the default header tap. It opens the sender's profile for verification type 1 or
     * display type 6, and otherwise the group's info. Cases 0, 1 and 3 in showInfo replace this
     * listener, so whichever runs last decides the action.
     */
    @Override
    protected void initListener(Context context) {
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sysMessage.getVerType() == 1 || sysMessage.getDisplayType() == 6) {
                    Intent intent = new Intent(SystemMsgDetail.this, FriendData.class);
                    intent.putExtra("info_type", 1);
                    intent.putExtra("im_id", oppositeUid);
                    startActivity(intent);
                } else {
                    // Parses toAccount as the group id again, so the same decimal-number
                    // precondition as in showInfo applies. A group missing from the cache gives a
                    // toast.
                    long groupId = Long.parseLong(sysMessage.getToAccount());
                    Group group = GroupManager.getInstance().getGroup(groupId);
                    if (group != null) {
                        Intent intent = new Intent(SystemMsgDetail.this, GroupInfo.class);
                        intent.putExtra("chat_intent_chatId", groupId);
                        SystemMsgDetail.this.startActivity(intent);
                    } else {
                        MiscUtils.showToast(R.string.sys_msg_quit_group);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_msg_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the verification-code dialog for the given image, or swaps the image in if a dialog is
     * already showing. A null image is ignored.
     */
    private void showQuitDialog(Bitmap bm) {
        if (bm == null) {
            return;
        }
        // A new dialog is built when none exists or the current one is not showing. Otherwise the
        // existing one just gets the new bitmap.
        if ((vCDialog == null) || (!vCDialog.isShowing())) {
            vCDialog = DialogManager.getInstance().createVerifyCodeDialog(this,
                    getString(R.string.dialog_verifycode_title),
                    getString(R.string.dialog_verifycode_title), null, null, new DialogManager.DialogCallback() {

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }

                        @Override
                        public boolean leftLogic() {
                            // The confirm callback rejects an empty code and any code shorter than
                            // 4 characters. It also rejects a send when either network check
                            // fails, and returns false each time.
                            String verifyCode = vCDialog.verifyCodeInput.getText().toString().trim();
                            if (verifyCode.isEmpty()) {
                                MiscUtils.showToast(R.string.verify_code_not_null);
                                return false;
                            } else if (verifyCode.length() < 4) {
                                MiscUtils.showToast(R.string.verify_code_length_short);
                                return false;
                            }
                            if (!NetworkUtil.isConnected()) {
                                MiscUtils.showToast(R.string.chat_net_fail);
                                return false;
                            }
                            if (!NetManager.getInstance().isConnected()) {
                                MiscUtils.showToast(R.string.chat_net_fail);
                                return false;
                            }
                            // Writes the code into the stored verifyResponse and sends it with
                            // friendId. Both must have been set by message 776 before this runs.
                            verifyResponse.vCode = verifyCode;
                            SystemMessageLogic.getInstance().sendAddFriendByAccount(verifyResponse, friendId, "");
                            return true;
                        }

                    }, new DialogManager.RefreshCallback() {

                        // Refresh asks for a new code for friendId after the same two network
                        // checks. The new image comes back through message 18.
                        @Override
                        public void onRefresh() {
                            if (!NetworkUtil.isConnected()) {
                                MiscUtils.showToast(R.string.chat_net_fail);
                                return;
                            }
                            if (!NetManager.getInstance().isConnected()) {
                                MiscUtils.showToast(R.string.chat_net_fail);
                                return;
                            }
                            SystemMessageLogic.getInstance().requestAddFriendVerify(friendId);
                        }
                    }, bm);
        } else {
            if (vCDialog != null) {
                vCDialog.setBitmap(bm);
            }
        }
    }

    /**
     * Every touch event goes through the base class's dispatchTouchProcess, which is where flings
     * reach checkFling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    /**
     * A right fling closes the screen. Other directions are ignored.
     */
    @Override
    protected void checkFling(int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
