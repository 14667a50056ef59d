/*
 * Receives server push notifications and applies them to local state. getCommandNames lists the
 * "super:command" keys this listener takes. onResponse picks a branch from data.superCommand and
 * the response class, and its handlers update databases, caches and the verify box, then post UI
 * events. Friend-tracker updates are not written at once: they collect in pendingFriends, and
 * FriendUpdateTask flushes them 3 seconds after the latest one through refreshFriendsAsync on an
 * executor thread. The whole dispatch holds the instance lock, while pendingFriends is guarded
 * separately by the FriendUpdateTask.class lock, because the flush runs on another thread.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;
import android.os.Bundle;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.bean.command.GroupAddManagerCommand;
import com.baidu.hi.bean.command.GroupAddMemberCommand;
import com.baidu.hi.bean.command.GroupCreateCommand;
import com.baidu.hi.bean.command.GroupDeleteManagerCommand;
import com.baidu.hi.bean.command.GroupDeleteMemberCommand;
import com.baidu.hi.bean.command.GroupJoinAckCommand;
import com.baidu.hi.bean.command.GroupJoinCommand;
import com.baidu.hi.bean.command.GroupQuitCommand;
import com.baidu.hi.bean.command.GroupSetInfoCommand;
import com.baidu.hi.bean.command.GroupTransferAckCommand;
import com.baidu.hi.bean.command.GroupTransferCommand;
import com.baidu.hi.bean.command.NotifyCommand;
import com.baidu.hi.bean.command.SetUserCommand;
import com.baidu.hi.bean.response.AddManagerResponse;
import com.baidu.hi.bean.response.AddNotifyResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ChatSyncResponse;
import com.baidu.hi.bean.response.ContactNotifyResponse;
import com.baidu.hi.bean.response.DeleteManagerResponse;
import com.baidu.hi.bean.response.DisbandNotifyResponse;
import com.baidu.hi.bean.response.EmptyResponse;
import com.baidu.hi.bean.response.FriendAddNotifyResponse;
import com.baidu.hi.bean.response.FriendChangeResponse;
import com.baidu.hi.bean.response.GroupAddMemberNotifyResponse;
import com.baidu.hi.bean.response.GroupCorpResponse;
import com.baidu.hi.bean.response.GroupDeleteMemberNotifyResponse;
import com.baidu.hi.bean.response.GroupInfoResponse2;
import com.baidu.hi.bean.response.GroupOwnerChangeResponse;
import com.baidu.hi.bean.response.GroupSetInfoNotifyResponse;
import com.baidu.hi.bean.response.GroupSysMsgJoinAckNotifyResponse;
import com.baidu.hi.bean.response.GroupSysMsgTransferAckNotifyResponse;
import com.baidu.hi.bean.response.GroupTransferNotifyResponse;
import com.baidu.hi.bean.response.JoinNotifyResponse;
import com.baidu.hi.bean.response.MsgNotifyResponse;
import com.baidu.hi.bean.response.OfflineMsgResponse;
import com.baidu.hi.bean.response.SysMessageResponse;
import com.baidu.hi.bean.response.TmsgNotifyResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BlockFriendsDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.TeamDBUtil;
import com.baidu.hi.db.holder.FriendCVBuilder;
import com.baidu.hi.db.holder.UserProfileCVBuilder;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.luckymoney.channel.callback.UserInfoCallback;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MobileModeUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

/**
 * Singleton command listener; every push handled here arrives through onResponse on the caller's
 * thread, so handlers run in notification order.
 */
public class NotificationLogic implements CommandListener {
    public static boolean enabled = true;
    private static volatile NotificationLogic instance;
    /**
     * Non-null once a debounced flush has been scheduled; cancelFriendUpdateTimer clears it, but a
     * task that has already run leaves it set.
     */
    private FriendUpdateTask friendUpdateTask;
    /**
     * Handle returned by the executor for the current flush, used only to cancel it; it is never
     * reset to null.
     */
    private ScheduledFuture friendUpdateFuture;
    /**
     * Friend builders waiting for the next flush; added by scheduleFriendUpdate and drained by
     * FriendUpdateTask, both under the FriendUpdateTask.class lock.
     */
    final List<FriendCVBuilder> pendingFriends = new ArrayList<>();
    /**
     * Used by fillFromUserInfo to fetch profile data for senders that are not cached yet.
     */
    private final RecentConversationLogic userInfoLoader = RecentConversationLogic.getInstance();
    private final MessageManager messageLogic;
    /**
     * Receives the chat lists passed to saveContacts.
     */
    private final MessageNotifier contactLogic;

    private NotificationLogic() {
        this.messageLogic = MessageManager.getInstance();
        this.contactLogic = new MessageNotifier();
    }

    /**
     * Double-checked locking; the volatile field makes sure another thread never sees a partly
     * built instance.
     */
    public static NotificationLogic getInstance() {
        if (instance == null) {
            synchronized (NotificationLogic.class) {
                if (instance == null) {
                    instance = new NotificationLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Timeouts are ignored: every command handled here is a server push, not a request waiting for
     * a reply.
     */
    @Override
    public void onCommandTimeout(BaseCommand bc) {
    }

    /**
     * Exactly one branch runs per notification; an unknown superCommand or response class is
     * dropped silently. Exceptions from handlers, such as a NumberFormatException when a group id
     * string is not numeric, go back to the caller and the lock is released.
     */
    @Override
    public void onResponse(BaseResponse data, BaseCommand command) {
        synchronized (this) {
            if ("contact".equals(data.superCommand)) { // 个人
                if (data instanceof ContactNotifyResponse) {
                    LogUtil.d("NotificationLogic", "contact::notify " + data.toString());
                    ContactNotifyResponse contactNotifyResponse = (ContactNotifyResponse) data;

                    // Peer-device info takes priority: when peerResources has entries, the self
                    // and friend trackers in the same notification are not looked at.
                    if (contactNotifyResponse.peerResources.size() != 0) { // NOPMD
                        updateMultiPeerInfo(contactNotifyResponse.peerResources);
                    } else if (contactNotifyResponse.selfTracker != null && contactNotifyResponse.selfTracker.getContentValues().size() != 0) {
                        LogUtil.d("NotificationLogic", "save contact notify user info");
                        storeUserNotify(contactNotifyResponse.selfTracker);
                        UIEvent.getInstance().sendEvent(36885);
                        // A negative tmsgPolicy means the field was absent, so the stored policy
                        // is left alone; 1 enables it and any other non-negative value disables
                        // it, e.g. 0 stores false both in MessageManager and in the "tmsg_policy"
                        // preference.
                        if (contactNotifyResponse.selfTracker.getValue().tmsgPolicy >= 0) {
                            boolean enable = contactNotifyResponse.selfTracker.getValue().tmsgPolicy == 1;
                            MessageManager.getInstance().setTmsgPolicy(enable);
                            PreferenceUtil.putBoolean("tmsg_policy", enable);
                        }
                    } else if (contactNotifyResponse.friendTracker != null && contactNotifyResponse.friendTracker.getContentValues().size() != 0) {
                        // The builder is buffered for the debounced flush. An infoOpenLevel other
                        // than -1 also triggers a separate open-level query for that friend.
                        scheduleFriendUpdate(contactNotifyResponse.friendTracker);
                        if (contactNotifyResponse.infoOpenLevel == -1) {
                            LogUtil.d("NotificationLogic", "update contact notify friend info");
                        } else {
                            LogUtil.d("NotificationLogic", "update friend open level");
                            long uid = contactNotifyResponse.friendTracker.getValue().getImid();
                            updateFriendOpenLevel(uid);
                        }
                        Long currentTime = System.currentTimeMillis();
                        // Sent once per mode switch: after at least 5000 ms have passed since
                        // modeSwitchTime while mode is 1, the command is sent and mode becomes 2,
                        // so later notifications skip this block. Example: switch at t,
                        // notification at t+6000 sends; one at t+3000 does not.
                        if (MobileModeUtil.modeSwitchTime > 0L && currentTime - MobileModeUtil.modeSwitchTime >= 5000L
                            && MobileModeUtil.mode == 1) {
                            NetManager.getInstance().send(new SetUserCommand(AccountManager.getInstance().getCurrentUid(), 2, 5));
                            MobileModeUtil.mode = 2;
                        }
                    }
                }
            } else if ("msg".equals(data.superCommand)) {
                // Each of the three message notifications passes its payload to
                // MessageManager.handleMessage; nothing else is stored here.
                if (data instanceof MsgNotifyResponse) {

                    MsgNotifyResponse response = (MsgNotifyResponse) data;
                    messageLogic.handleMessage(response.notifyInfo);
                } else if (data instanceof TmsgNotifyResponse) {
                    TmsgNotifyResponse response = (TmsgNotifyResponse) data;
                    messageLogic.handleMessage(response.notify);
                } else if (data instanceof ChatSyncResponse) {
                    ChatSyncResponse response = (ChatSyncResponse) data;
                    messageLogic.handleMessage(response.chatEntity);
                }
            } else if ("friend".equals(data.superCommand)) {
                if (data instanceof AddNotifyResponse) {
                    // 好友请求消息通知/好友请求结果消息通知
                    data.xml = data.xml.substring(0, data.xml.lastIndexOf(">") + 1);
                    LogUtil.d("NotificationLogic","add_friend === data.xml = " + data.xml);
                    handleAddFriend((AddNotifyResponse) data);
                } else if (data instanceof FriendAddNotifyResponse) {
                    FriendAddNotifyResponse friendAddNotifyResponse = (FriendAddNotifyResponse) data;
                    // A notification without a parsed system message is ignored.
                    if (friendAddNotifyResponse.getSysMessage() != null) {
                        handleFriendAdded(friendAddNotifyResponse.getSysMessage());
                    }
                } else if (data instanceof FriendChangeResponse) {
                    FriendChangeResponse response = (FriendChangeResponse) data;
                    // Set when at least one deletion changed the friends table, so caches are
                    // cleared and event 12397 is sent once after the loop instead of once per
                    // friend.
                    boolean execSetDepartment = false;
                    // iterate over a copy because deleted friends are removed from the list
                    for (Contact contact : new ArrayList<>(response.friends)) {
                        // A friend counts as deleted when there is no change map, when the map has
                        // no entry for its id, or when the entry is 2; any other value means an
                        // update.
                        if ((response.friendChanges == null)
                            || (response.friendChanges.get(contact.imId) == null)
                            || response.friendChanges.get(contact.imId) == 2) {
                            // Removing deleted friends from response.friends keeps them out of the
                            // info query sent after the loop.
                            response.friends.remove(contact);
                            boolean isUpdate = FriendsDBUtil.getInstance().deleteFriend(contact);
                            if (isUpdate) {
                                UIEvent.getInstance().sendEvent(26);
                                UIEvent.getInstance().sendEvent(12352);
                                execSetDepartment = true;
                            }
                            continue;
                        }

                        // An existing cached contact is updated in place with teamId, openLevel
                        // and remark from the notification; when none is cached, the
                        // notification's contact is stored as it is.
                        Contact c = ContactManager.getInstance().queryContact(contact.imId);
                        LogUtil.d("NotificationLogic", "friend is "+ contact);
                        if (c == null) {
                            c = contact;
                        } else {
                            if (StringUtils2.isNotEmpty((contact.teamId + ""))) {
                                c.teamId = contact.teamId;
                            }

                            if (StringUtils2.isNotEmpty((contact.openLevel + ""))) {
                                c.openLevel = contact.openLevel;
                            }

                            if (StringUtils2.isNotEmpty((contact.remark + ""))) {
                                c.remark = contact.remark;
                            }
                        }
                        // The contact is flagged and written with replaceContact, then event 26
                        // carries its id so the UI can refresh that friend.
                        c.setUpdateFlag(1);
                        FriendsDBUtil.getInstance().replaceContact(c);
                        Bundle bundle = new Bundle();
                        bundle.putLong("friend_id", c.imId);
                        UIEvent.getInstance().sendMessage(26, 0, 0,
                            null, bundle);
                        VerifyBoxLogic.getInstance().refreshVerifyBox(new SysMessage());
                    }
                    if (execSetDepartment) {
                        ContactDataLogic.getInstance().clearMatchedCaches();
                        UIEvent.getInstance().sendEvent(12397);
                    }
                    // Only friends that survived the deletion pass are queried for full info,
                    // under request type 1.
                    if (response.friends != null && 0 != response.friends.size()) {
                        sendFriendInfoRequest(response.friends);
                    }
                    // Resetting the team timestamp to -1 before requestTimestamp forces the team
                    // list to be fetched again; the same is done below whenever the team table is
                    // empty.
                    if (response.teamChanges != null && 0 != response.teamChanges.size()) {
                        PreferenceUtil.putLong(
                            "timestamp_team",
                            -1L);
                        TimestampLogic.getInstance().requestTimestamp();
                    }
                    if (response.blockChanges != null && 0 != response.blockChanges.size()) {
                        handleFriendRelations(response);
                    }
                    if (0 == TeamDBUtil.getInstance().getCount()) {
                        PreferenceUtil.putLong(
                            "timestamp_team",
                            -1L);
                        TimestampLogic.getInstance().requestTimestamp();
                    }
                }
            } else if ("group".equals(data.superCommand)) {
                // A bare group notify carries no details, so the team timestamp is reset and
                // requested again, as for team changes.
                if (data instanceof EmptyResponse) {
                    LogUtil.d("NotificationLogic", "=====================>group:::notify");
                    PreferenceUtil.putLong(
                        "timestamp_team",
                        -1L);
                    TimestampLogic.getInstance().requestTimestamp();
                } else if (data instanceof GroupCorpResponse) {
                    LogUtil.d("NotificationLogic", "=====================>group:::info_notify");
                    // A group info notify starts an incremental refresh of the change list,
                    // starting from 0.
                    IncrementalUpdateLogic.getInstance().refreshChangeList(0L);
                } else if (data instanceof JoinNotifyResponse) {
                    JoinNotifyResponse response = (JoinNotifyResponse) data;
                    if (response.getSysMessage() != null) {
                        handleGroupNotice(response.getSysMessage());
                    }
                } else if (data instanceof GroupSysMsgJoinAckNotifyResponse) {
                    GroupSysMsgJoinAckNotifyResponse response = (GroupSysMsgJoinAckNotifyResponse) data;
                    if (response.getSysMessage() != null) {
                        // Notify type 1 writes a join line (message type 27) into the group chat
                        // instead of a verify-box entry. When the applicant is the current user,
                        // the text includes the face-to-face code and active time; otherwise it
                        // names the applicant's baidu id with an empty body.
                        if (response.getNotifyType() == 1) {
                            SysMessage sysMessage = response.getSysMessage();
                            String from_baidu_id = response.getBaiduId();
                            long uid = response.getApplicantUid();
                            String content = "";
                            if (uid == AccountManager.getInstance().getCurrentUid()) {
                                String code = FaceToFaceCreateLogic.finalCode;
                                int face_to_face_timeout = PreferenceUtil.getF2fCreateActiveTime();
                                String body = HiApplication.context.getString(R.string.face_to_face_create_join_sys_msg_display_body, code, face_to_face_timeout);
                                content = HiApplication.context.getString(R.string.face_to_face_create_join_sys_msg_display_name,
                                    HiApplication.context.getString(R.string.you2), body);
                            } else {
                                content = HiApplication.context.getString(R.string.face_to_face_create_join_sys_msg_display_name, from_baidu_id, "");
                            }

                            // The system message's toAccount holds the group id as a decimal
                            // string.
                            GroupManager.getInstance().createGroupMessage(Long.parseLong(sysMessage.getToAccount()), uid, 27, content);
                        } else {
                            handleGroupStatusChange(response.getSysMessage());
                        }
                    }
                } else if (data instanceof GroupDeleteMemberNotifyResponse) {
                    GroupDeleteMemberNotifyResponse response = (GroupDeleteMemberNotifyResponse) data;
                    if (response.getSysMessage() != null) {
                        dispatchGroupMessage(response.getSysMessage());
                    }
                } else if (data instanceof AddManagerResponse) {
                    AddManagerResponse response = (AddManagerResponse) data;
                    // The manager table is updated before the verify-box messages are built.
                    GroupMemberLogic.getInstance().addManager(response);
                    handleRequestMessages(response);
                } else if (data instanceof DeleteManagerResponse) {
                    DeleteManagerResponse response = (DeleteManagerResponse) data;
                    GroupMemberLogic.getInstance().deleteManager(response);
                    handleMultiMessages(response);
                } else if (data instanceof GroupTransferNotifyResponse) {
                    GroupTransferNotifyResponse response = (GroupTransferNotifyResponse) data;
                    if (response.getSysMessage() != null) {
                        handleGroupMessage(response.getSysMessage());
                    }
                } else if (data instanceof GroupSysMsgTransferAckNotifyResponse) {
                    GroupSysMsgTransferAckNotifyResponse response = (GroupSysMsgTransferAckNotifyResponse) data;
                    if (response.getSysMessage() != null) {
                        handleFriendStatus(response.getSysMessage());
                    }
                } else if (data instanceof GroupOwnerChangeResponse) {
                    GroupOwnerChangeResponse response = (GroupOwnerChangeResponse) data;
                    handleGroupOwnerChange(response);
                } else if (data instanceof DisbandNotifyResponse) {
                    DisbandNotifyResponse response = (DisbandNotifyResponse) data;
                    if (response.getSysMessage() != null) {
                        handleMemberLeave(response.getSysMessage());
                    }
                } else if (data instanceof GroupAddMemberNotifyResponse) {
                    GroupAddMemberNotifyResponse response = (GroupAddMemberNotifyResponse) data;
                    handleGroupMessageList(response);
                } else if (data instanceof GroupSetInfoNotifyResponse) {
                    GroupSetInfoNotifyResponse response = (GroupSetInfoNotifyResponse) data;
                    handleGroupProfileUpdate(response);
                } else if (data instanceof GroupInfoResponse2) {
                    GroupInfoResponse2 response = (GroupInfoResponse2) data;
                    handleGroupInfoChange(response);
                } else if (data instanceof SysMessageResponse) {
                    SysMessageResponse response = (SysMessageResponse) data;
                    handleGroupMemberRemoval(response);
                }
            }
        }
    }

    /**
     * cancel(false) lets a flush that is already running finish; only a flush that has not started
     * yet is stopped.
     */
    public void cancelFriendUpdateTimer() {
        if (friendUpdateTask != null) {
            LogUtil.i("NotificationLogic", "2 cancelTimer");
            friendUpdateFuture.cancel(false);
            friendUpdateTask = null;
        }
    }

    /**
     * Debounce: each call cancels the pending flush and schedules a new one 3000 ms later.
     * cancelFriendUpdateTimer always leaves friendUpdateTask null, so a task is scheduled on every
     * call. Example: updates at 0, 1000 and 2000 ms produce a single flush at about 5000 ms
     * carrying all three builders.
     */
    private void scheduleFriendUpdate(FriendCVBuilder friend) {
        LogUtil.i("NotificationLogic", "1. updateContactA::friend is " + friend);
        synchronized (FriendUpdateTask.class) {
            pendingFriends.add(friend);
        }
        cancelFriendUpdateTimer();
        if (friendUpdateTask == null) {
            LogUtil.i("NotificationLogic", "3 start BuffFriendUpdateTask");
            friendUpdateTask = new FriendUpdateTask();
            friendUpdateFuture = TaskExecutor.getInstance().schedule(friendUpdateTask, 3000L);
        }
    }

    /**
     * A message is shown when the current user is the finisher, or when isFriend holds for the
     * group and the current user. The first message that fails this check ends the loop, so no
     * later message in the list is shown either.
     */
    private void handleRequestMessages(AddManagerResponse response) {
        List<SysMessage> list = response.getSysMessages();
        if (null == list) {
            return;
        }

        for (SysMessage sysMessage : list) {
            if (sysMessage.getFinisherUid() == AccountManager.getInstance().getCurrentUid()) {
                // 管理员被添加 更新群成员表
            } else {
                if (GroupMemberLogic.getInstance().isFriend(Long.parseLong(sysMessage.getToAccount()), AccountManager.getInstance().getCurrentUid())) {
                } else {
                    break;
                    // 不更新群成员表
                }
            }
            SysMessage tempMessage = fillGroupName(sysMessage);
            tempMessage = fillFromUserInfo(tempMessage);
            VerifyBoxLogic.getInstance().refreshVerifyBox(tempMessage);
        }
    }

    /**
     * Same filtering as handleRequestMessages, applied to manager removals; a failed check ends
     * the loop.
     */
    private void handleMultiMessages(DeleteManagerResponse response) {

        List<SysMessage> list = response.getSysMessages();
        if (null == list) {
            return;
        }
        for (SysMessage sysMessage : list) {
            if (sysMessage.getFinisherUid() == AccountManager.getInstance().getCurrentUid()) {
            } else {
                if (GroupMemberLogic.getInstance().isFriend(Long.parseLong(sysMessage.getToAccount()), AccountManager.getInstance().getCurrentUid())) {
                } else {
                    break;
                    // 不更新群成员表
                }
            }
            SysMessage tempMessage = fillGroupName(sysMessage);
            tempMessage = fillFromUserInfo(tempMessage);
            VerifyBoxLogic.getInstance().refreshVerifyBox(tempMessage);
        }
    }

    /**
     * Removes the finisher of the message from the member rows of the group given in toAccount.
     */
    private void handleMemberJoin(SysMessage sysMessage) {
        List<Long> list = new ArrayList<>();
        list.add(sysMessage.getFinisherUid());
        long gid = Long.parseLong(sysMessage.getToAccount());
        GroupMemberDao.getInstance().removeMembers(gid, list);
    }

    /**
     * Names are filled from the local group and contact caches, a fresh group info request is
     * sent, and the message goes to the verify box.
     */
    private void handleGroupMessage(SysMessage sysMessage) {
        sysMessage = fillSenderAndGroup(sysMessage);
        SysMessage tempMessage = fillFromUserInfo(sysMessage);
        long gid = Long.parseLong(tempMessage.getToAccount());
        GroupManager.getInstance().sendGroupInfoRequest(gid);
        VerifyBoxLogic.getInstance().refreshVerifyBox(tempMessage);
    }

    /**
     * For a member-removal notify, the current user being the finisher means the user was removed
     * from the group; otherwise only that member's row is dropped.
     */
    private void dispatchGroupMessage(SysMessage message) {
        if (message.getFinisherUid() == AccountManager.getInstance().getCurrentUid()) {
            handleGroupDissolved(message);
        } else {
            handleMemberJoin(message);
        }
    }

    /**
     * Mutates and returns the same message. With the group cached, it sets the group name and
     * replaces a fromUid of 0 with the group owner's id; with no cached group, nothing changes.
     */
    private SysMessage fillSenderAndGroup(SysMessage sysMessage) {
        long gid = Long.parseLong(sysMessage.getToAccount());
        Group group = GroupManager.getInstance().getGroup(gid);
        if (group != null) {
            sysMessage.setToName(group.groupName);
            if (sysMessage.getFromUid() == 0) {
                sysMessage.setFromUid(group.ownerId);
            }
        }

        return sysMessage;
    }

    private SysMessage fillGroupName(SysMessage sysMessage) {
        long gid = Long.parseLong(sysMessage.getToAccount());
        Group group = GroupManager.getInstance().getGroup(gid);
        if (group != null) {
            sysMessage.setToName(group.groupName);
        }

        return sysMessage;
    }

    /**
     * For an unknown sender, an info request is sent and the message comes back without name or
     * account; the names are not filled in later by this method.
     */
    private SysMessage fillFromUserInfo(SysMessage sysMessage) {
        Contact contact = ContactManager.getInstance().getContact(sysMessage.getFromUid());
        if (contact == null) {
            userInfoLoader.requestFriendInfo(sysMessage.getFromUid());
            return sysMessage;
        }
        String baiduId = contact.baiduId;
        sysMessage.setFromName(contact.getDisplayName());
        sysMessage.setFromAccount(baiduId);
        return sysMessage;
    }

    /**
     * No system message comes with an owner change, so one is built here: verType 2, reqType
     * 10005, and msgTime set to baseMsgId shifted right by 20 bits (e.g. (5 << 20 | 7) >> 20 gives
     * 5). Only the new owner sees it in the verify box, but the group chat line (type 10) is
     * always created.
     */
    private void handleGroupOwnerChange(GroupOwnerChangeResponse data) {
        SysMessage sysMessage = new SysMessage();
        sysMessage.setVerType(0x2);
        sysMessage.setReqType(10005);
        sysMessage.setMsgTime((data.baseMsgId >> 20) + "");
        sysMessage.setToAccount(data.gid + "");
        sysMessage.setFinisherUid(data.newOwner);
        GroupMemberLogic.getInstance().ensureMember(data.gid, data.newOwner);
        SysMessage msg = fillGroupName(sysMessage);
        if (data.newOwner == AccountManager.getInstance().getCurrentUid()) {
            VerifyBoxLogic.getInstance().refreshVerifyBox(msg);
        }
        GroupManager.getInstance().createGroupMessage(data.gid, data.newOwner, 10, "");

        // The group row is expected to exist locally; its ownerId is changed and written back
        // under the same gid before the UI event is sent.
        Group group = (Group) GroupDBUtil.getGroupDBUtil().get(data.gid);
        group.ownerId = data.newOwner;
        GroupDBUtil.getGroupDBUtil().updateGroup(group, group.gid);

        final Bundle bundle = new Bundle();
        bundle.putLong("gid", data.gid);
        bundle.putLong("ownerid", data.newOwner);
        UIEvent.getInstance().sendEventWithBundle(66045, bundle);
    }

    /**
     * For a disbanded group: the local group is deleted, the message is shown, event 99 carries
     * the gid, and the match caches are cleared so search results drop the group.
     */
    private void handleMemberLeave(SysMessage sysMessage) {
        long gid = Long.parseLong(sysMessage.getToAccount());
        GroupManager.getInstance().deleteGroupLocal(gid);
        VerifyBoxLogic.getInstance().refreshVerifyBox(sysMessage);
        UIEvent.getInstance().sendEventWithId(99, gid);

        ContactDataLogic.getInstance().clearMatchedCaches();
        UIEvent.getInstance().sendEvent(12397);
    }

    /**
     * blockChanges maps a uid string to "1" (add to the block table) or "2" (remove); other values
     * are ignored. Example: {"100":"1","200":"2","300":"3"} inserts 100, deletes 200 and skips
     * 300. Database errors are logged and not rethrown, so the blocked-id refresh and event 26
     * still run.
     */
    private void handleFriendRelations(FriendChangeResponse response) {
        List<Long> add = new ArrayList<>();
        List<Long> del = new ArrayList<>();
        Set<String> keys = response.blockChanges.keySet();
        for (String key : keys) {
            String value = response.blockChanges.get(key);
            if ("1".equals(value)) {
                add.add(Long.valueOf(Long.parseLong(key)));
            } else if ("2".equals(value)) {
                del.add(Long.valueOf(Long.parseLong(key)));
            }
        }
        if (0 < add.size()) {
            try {
                BlockFriendsDBUtil.getInstance().insertAll(add);
            } catch (Throwable e) {
                LogUtil.e("", "Exception", e);
            }
        }
        if (0 < del.size()) {
            try {
                BlockFriendsDBUtil.getInstance().deleteByIds(del.toArray(new Long[0]));
            } catch (Throwable e) {
                LogUtil.e("", "Exception", e);
            }
        }

        ContactDataLogic.getInstance().refreshBlockedIds();
        UIEvent.getInstance().sendEvent(26);
    }

    /**
     * Members added by others are saved if absent, and their uids are gathered into a
     * "\r\n"-separated text for a group chat line. index counts every message, self entries
     * included, so the separator is left out only after the list's last position; [A, B, self]
     * gives "A\r\nB\r\n". gid ends up as the group of the last message and stays 0 for an empty
     * list.
     */
    private void handleGroupMessageList(GroupAddMemberNotifyResponse response) {

        int type = response.getType();
        List<SysMessage> list = response.getSysMessages();
        long gid = 0;

        List<Long> missingUsers = new ArrayList<>();
        StringBuilder tempStr = new StringBuilder();
        int index = 0;
        for (SysMessage sysMessage : list) {
            gid = Long.parseLong(sysMessage.getToAccount());
            if (sysMessage.getFinisherUid() != AccountManager.getInstance().getCurrentUid()) {
                // 其他用户被添加
                GroupMember member = new GroupMember();
                member.friendId = sysMessage.getFinisherUid();
                member.groupId = gid;
                GroupMemberDao.getInstance().saveIfAbsent(member);
                if (ContactManager.getInstance().getContact(sysMessage.getFinisherUid()) == null) {
                    // 没有用户信息
                    missingUsers.add(sysMessage.getFinisherUid());

                }
                tempStr.append(sysMessage.getFinisherUid());
                if (index != list.size() - 1) {
                    tempStr.append("\r\n");
                }

            } else {
                // 自己被加入群
                SysMessage tempMessage = fillGroupName(sysMessage);
                tempMessage = fillFromUserInfo(tempMessage);
                VerifyBoxLogic.getInstance().refreshVerifyBox(tempMessage);
            }
            index++;
        }
        // The full group is requested and event 4113 is sent before the type-1 check, so both
        // happen even when the chat line is skipped.
        GroupManager.getInstance().sendGetGroupRequest(response.getGid());
        UIEvent.getInstance().sendEvent(4113);

        // For type 1, the chat line is written only when isFriend holds for the group and the
        // current user.
        if (type == 1) {
            boolean isFriend = GroupMemberLogic.getInstance().isFriend(gid, AccountManager.getInstance().getCurrentUid());
            if (!isFriend) {
                return;
            }
        }

        // The chat line (type 13) is created only when at least one other user was added. It waits
        // until the missing users' info has been bound, or runs at once with null when none is
        // missing.
        final UserInfoCallback callback = new UserInfoCallback() {

            @Override
            public void onUserInfo(Contact c) {
                if (StringUtils2.isNotEmpty(tempStr.toString())) {
                    // 内容不为空时，发添加群成员消息
                    GroupManager
                        .getInstance()
                        .createGroupMessage(
                            response.getGid(),
                            AccountManager.getInstance().getCurrentUid(),
                            13,
                            tempStr.toString());
                }
            }
        };

        if (missingUsers.size() > 0) {
            ContactDataLogic.getInstance().bindFriendEntries(callback, missingUsers);
        } else {
            callback.onUserInfo(null);
        }
    }

    /**
     * Only attributes present in the notify are written, and three keys are renamed to column
     * names: name to group_name, water_mark to watermark, and the rest keep their key. A null
     * attribute map updates nothing and sends no event; an empty map still calls updateGroupRow
     * with empty values.
     */
    private void handleGroupProfileUpdate(GroupSetInfoNotifyResponse response) {
        if (response == null) {
            return;
        }

        final long gid = response.gid;
        HashMap<String, String> attrs = response.attributes;
        ContentValues cv = new ContentValues();

        if (attrs != null) {
            if (attrs.containsKey("bulletin")) {
                cv.put("bulletin", attrs.get("bulletin"));
            }
            if (attrs.containsKey("desc")) {
                cv.put("desc", attrs.get("desc"));
            }
            if (attrs.containsKey("name")) {
                cv.put("group_name", attrs.get("name"));
            }
            if (attrs.containsKey("tag")) {
                cv.put("tag", attrs.get("tag"));
            }
            if (attrs.containsKey("head")) {
                cv.put("head", attrs.get("head"));
            }
            if (attrs.containsKey("quiet_quit")) {
                cv.put("quiet_quit", attrs.get("quiet_quit"));
            }
            if (attrs.containsKey("water_mark")) {
                cv.put("watermark", attrs.get("water_mark"));
            }

            GroupManager.getInstance().updateGroupRow(cv, gid);
            UIEvent.getInstance().sendEventWithId(1060885, response.gid);
            UIEvent.getInstance().sendEvent(4113);
        }
    }

    /**
     * When the removed member is the current user, the group is marked validated 1, deleted
     * locally and dropped from match caches; otherwise only that member's row is removed.
     */
    private void handleGroupMemberRemoval(SysMessageResponse response) {
        if (response.getImid() == AccountManager.getInstance().getCurrentUid()) {
            GroupDBUtil.getGroupDBUtil().updateValidated(response.getGid(), 1);
            GroupManager.getInstance().deleteGroupLocal(response.getGid());
            ContactDataLogic.getInstance().clearMatchedCaches();
            UIEvent.getInstance().sendEvent(12397);
        } else {
            List<Long> ids = new ArrayList<>();
            ids.add(response.getImid());
            GroupMemberDao.getInstance().removeMembers(response.getGid(), ids);
        }
    }

    /**
     * Only one change is applied per notify, in this order: group remark, then scheme, then member
     * remarks.
     */
    private void handleGroupInfoChange(GroupInfoResponse2 response) {
        if (response == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        LogUtil.d("NotificationLogic", "=====================>data.monicker is "+response.monicker+"data.changedGroupMembers is "+response.members+"data.scheme is "+response.scheme);
        if (response.monicker != null) {
            LogUtil.d("NotificationLogic", "=====================> chang group monicker");
            cv.put("remark", response.monicker);
            GroupManager.getInstance().updateGroupRow(cv, response.gid);
            UIEvent.getInstance().sendEventWithId(1060885, response.gid);
            UIEvent.getInstance().sendEvent(4113);
        } else if (response.newVersionScheme != -1 || response.scheme != -1) {
            LogUtil.d("NotificationLogic", "=====================> chang group scheme");
            int scheme;
            // newVersionScheme wins unless it is -1: (-1, scheme 3) stores 3, while (2, scheme 3)
            // stores 2.
            if (response.newVersionScheme == -1) {
                scheme = response.scheme;
            } else {
                scheme = response.newVersionScheme;
            }
            GroupDBUtil.getGroupDBUtil().updateScheme(response.gid, scheme);
            UIEvent.getInstance().sendEventWithId(1060885, response.gid);
            UIEvent.getInstance().sendEvent(4113);
        } else if (response.members != null && response.members.size() != 0) { //更新群成员备注
            LogUtil.d("NotificationLogic", "=====================> change group member monicker");
            Set<String> keys = response.members.keySet();
            // The same ContentValues is reused for each member, and rows are matched on the
            // group id and friend_id.
            for (String key : keys) {
                cv.put("moniker", response.members.get(key));
                LogUtil.d("NotificationLogic", "=====================> update key:" + key + ";value:" + response.members.get(key));
                GroupMemberDao.getInstance().updateWhere(cv, "group_id=? and friend_id=?",
                        new String[]{String.valueOf(response.gid), key});
            }

            UIEvent.getInstance().sendEvent(4113);
        }
    }

    /**
     * The peer list is stored and event 262146 sent first. A timestamp sync is then started only
     * while a desktop peer is online, and only when there is no previous desktop peer, its device
     * changed, its time moved by more than 3600, or server time moved by more than 3600000 since
     * the last sync. The sync position is server time shifted left by 20 bits, the reverse of the
     * shift used for baseMsgId. Saving the current peer and time afterwards keeps repeated
     * notifications inside those limits from syncing again.
     */
    private void updateMultiPeerInfo(final List<ClientInfo> peerInfoList) {
        MultiPeerUtil.getInstance().setPeers(peerInfoList);
        UIEvent.getInstance().sendEvent(262146);
        ClientInfo currentDesktopPeerInfo = MultiPeerUtil.getInstance().getDesktopPeer();
        if (MultiPeerUtil.isOnline(currentDesktopPeerInfo)) {
            LogUtil.i("updateMultiPeerInfo", "currentDesktopPeerInfo is online: "
                + currentDesktopPeerInfo);
            ClientInfo previousDesktopPeerInfo = MultiPeerUtil.getInstance().getPreviousDesktopPeer();
            long previousMobileTime = MultiPeerUtil.getInstance().getPreviousMobileTime();
            long currentMobileTime = ServerTimeManager.getInstance().getServerTime();
            if (previousDesktopPeerInfo == null
                || !previousDesktopPeerInfo.device.equals(currentDesktopPeerInfo.device)
                || (currentDesktopPeerInfo.time - previousDesktopPeerInfo.time > 3600L)
                || (currentMobileTime - previousMobileTime > 3600000L)) {
                LogUtil.i("updateMultiPeerInfo", "previousDesktopPeerInfo is : "
                    + previousDesktopPeerInfo + " previousMobileTime is : "
                    + previousMobileTime + " " + "currentMobileTime is : " + currentMobileTime);
                ConversationSyncLogic.getInstance().processTimestampSync(2248282820L,
                        1, currentMobileTime << 20);
                MultiPeerUtil.getInstance().setPreviousDesktopPeer(currentDesktopPeerInfo);
                MultiPeerUtil.getInstance().setPreviousMobileTime(currentMobileTime);
            }
        }
    }

    /**
     * The database row is written first, then the in-memory profile is updated from the same
     * builder.
     */
    private void storeUserNotify(final UserProfileCVBuilder cb) {
        UserDbUtil.getInstance().updateUserEntry(cb);
        AccountManager.getInstance().updateUserProfile(cb);
    }

    /**
     * Returns without a request for a non-positive uid or a contact that is not cached.
     */
    private void updateFriendOpenLevel(long friendUid) {
        LogUtil.d("NotificationLogic", "=====================> updateFriendOpenLevel()");
        if (friendUid <= 0) {
            return;
        }
        Contact friend = ContactManager.getInstance().getContact(friendUid);
        if (friend == null) {
            return;
        }

        List<Contact> needToBeUpdateList = new ArrayList<>();
        needToBeUpdateList.add(friend);

        // Phase 11 marks an open-level query and phase 1 a friend-info query; ContactDataLogic maps each
        // request id back to its contact list.
        int requstId = NetManager.getInstance().send(new ContactQueryCommand(needToBeUpdateList));
        ContactDataLogic.getInstance().pendingCacheFriends.put(requstId, needToBeUpdateList);
        ContactDataLogic.getInstance().requestTypes.put(requstId, 11);
    }

    /**
     * The list is stored under the request id with type 1 so that ContactDataLogic can match the
     * reply to these contacts.
     */
    private void sendFriendInfoRequest(List<Contact> contactList) {
        int requstId = NetManager.getInstance().send(new ContactQueryCommand(contactList, 1));
        ContactDataLogic.getInstance().pendingCacheFriends.put(requstId, contactList);
        ContactDataLogic.getInstance().requestTypes.put(requstId, 1);

    }

    /**
     * When the sender is not the current user, the message is shown only if isFriend holds for the
     * group. When the current user sent the invitation, status 1 fetches the whole group and any
     * other status only refreshes group info, then the message is shown.
     */
    private void handleGroupStatusChange(SysMessage message) {
        if (message.getFromUid() != AccountManager.getInstance().getCurrentUid()) {
            if (GroupMemberLogic.getInstance().isFriend(Long.parseLong(message.getToAccount()), AccountManager.getInstance().getCurrentUid())) {
            } else {
                return;// 不更新群成员表
            }
        } else {
            // 自己邀请消息
            long gid = Long.parseLong(message.getToAccount());
            if (message.getStatus() == 1) {
                GroupManager.getInstance().sendGetGroupRequest(gid);
            } else {
                GroupManager.getInstance().sendGroupInfoRequest(gid);
            }
            VerifyBoxLogic.getInstance().refreshVerifyBox(message);
            return;
        }

        VerifyBoxLogic.getInstance().refreshVerifyBox(message);
    }

    /**
     * The sender's name is filled before the group name, the reverse of the order used in
     * handleRequestMessages.
     */
    private void handleGroupNotice(SysMessage sysMessage) {
        SysMessage tempMessage = fillFromUserInfo(sysMessage);
        tempMessage = fillGroupName(tempMessage);
        VerifyBoxLogic.getInstance().refreshVerifyBox(tempMessage);
    }

    /**
     * gid is read before the names are filled. Status 1 adds a type-11 chat line and status 2 a
     * type-12 line; any other status adds no line.
     */
    private void handleFriendStatus(SysMessage message) {
        long gid = Long.parseLong(message.getToAccount());
        message = fillFromUserInfo(fillSenderAndGroup(message));
        GroupManager.getInstance().sendGroupInfoRequest(gid);
        VerifyBoxLogic.getInstance().refreshVerifyBox(message);
        if (message.getStatus() == 1) {//同意
            GroupManager.getInstance().createGroupMessage(gid, message.getFinisherUid(),
                11, "");
        } else if (message.getStatus() == 2) {
            GroupManager.getInstance().createGroupMessage(gid, message.getFinisherUid(),
                    12, "");
        }
    }

    /**
     * The employee query is always sent. A known friend's request shows at once; otherwise the
     * verify-box refresh runs on the executor 1500 ms later.
     */
    private void handleAddFriend(AddNotifyResponse data) {
        final SysMessage message = OfflineMsgResponse.parseAddNotify(data);
        Contact exist_friend = ContactManager.getInstance().findFriend(message.getFromUid());
        EappContactLogic.getInstance().queryEmployeeOfUid(message.getFromUid(), 0);
        if (exist_friend != null) {
            VerifyBoxLogic.getInstance().refreshVerifyBox(message);
        } else {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    VerifyBoxLogic.getInstance().refreshVerifyBox(message);
                }
            };
            TaskExecutor.getInstance().schedule(task, 1500);
        }

    }

    /**
     * Same flow as handleAddFriend, keyed on the receiving uid, and event 131073 follows each
     * verify-box refresh with that uid.
     */
    private void handleFriendAdded(final SysMessage message) {
        // 是否在好友数据库存在
        Contact exist_friend = ContactManager.getInstance().findFriend(message.getToUid());
        EappContactLogic.getInstance().queryEmployeeOfUid(message.getToUid(), 0);
        if (exist_friend != null) {
            VerifyBoxLogic.getInstance().refreshVerifyBox(message);
            UIEvent.getInstance().sendEventWithId(131073, message.getToUid());
        } else {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    VerifyBoxLogic.getInstance().refreshVerifyBox(message);
                    UIEvent.getInstance().sendEventWithId(131073, message.getToUid());
                }
            };
            TaskExecutor.getInstance().schedule(task, 1500);
        }

    }

    /**
     * Used when the current user is the finisher of a member-removal notify: the group is kept but
     * marked validated 1, its conversation flag is updated, and events 99 and 53 plus the cache
     * clear update the lists.
     */
    private void handleGroupDissolved(SysMessage message) {
        long gid = Long.parseLong(message.getToAccount());
        GroupManager.getInstance().sendGroupInfoRequest(gid);

        VerifyBoxLogic.getInstance().refreshVerifyBox(message);
        GroupDBUtil.getGroupDBUtil().updateValidated(gid, 1);
        ConversationLogic.getInstance().updateConversationFlag(gid);

        UIEvent.getInstance().sendEventWithId(99, gid);
        UIEvent.getInstance().sendEvent(53);
        ContactDataLogic.getInstance().clearMatchedCaches();
        UIEvent.getInstance().sendEvent(12397);
    }

    /**
     * Hands the chat list to MessageNotifier for notification scheduling.
     */
    public void saveContacts(List<MessageChat> chatList) {
        contactLogic.scheduleNotifications(chatList);
    }

    /**
     * Runs on an executor thread, after the batch write, each team's onlineCount is adjusted by
     * comparing the new status with the cached one. Moving into status 4 or 5 subtracts one,
     * moving out of them adds one, and a new status of 6 or -1 changes nothing; e.g. cached 1 to
     * new 4 gives -1, cached 5 to new 2 gives +1. A single event 26 then names the friend whose
     * chat is open if it was among the updated ones, else 0.
     */
    void refreshFriendsAsync(final List<FriendCVBuilder> friendBuilders) {
        Runnable task = new Runnable() {
            @Override
            public void run() {

                FriendsDBUtil.getInstance().batchUpdateFriends(friendBuilders);

                List<Long> ids = new ArrayList<>();

                // A missing value or an uncached contact skips only that entry; the others still
                // get their team update and the event is still sent.
                for (int i = 0; i < friendBuilders.size(); i++) {
                    Contact c = friendBuilders.get(i).getValue();
                    // A missing value or an uncached contact skips only this entry: later builders
                    // still get their team update and the refresh event is still sent.
                    if (c == null) {
                        continue;
                    } else {

                        Contact mC = ContactManager.getInstance().getCachedContact(c.imId);
                        if (mC == null) {
                            continue;
                        }
                        int offset = 0;
                        if (c.status == 6 || c.status == -1) {

                        } else {
                            if (mC.status == 4 || mC.status == 5) {
                                offset += 0;
                            } else if (c.status == 4 || c.status == 5) {
                                offset += -1;
                            }
                            if ((mC.status == 4 || mC.status == 5)
                                && (c.status != 4 && c.status != 5)) {
                                offset += 1;
                            }
                            LogUtil.d("NotificationLogic", offset + "");
                        }

                        TeamDBUtil teamDBUtil = TeamDBUtil.getInstance();
                        TeamInfo teamInfo = null;
                        if (teamDBUtil != null) {
                            teamInfo = teamDBUtil.findById(mC.teamId);
                        }
                        if (null != teamInfo) {
                            teamInfo.onlineCount += offset;
                            teamDBUtil.updateEntityById(teamInfo, teamInfo.teamId);
                        }
                        ids.add(mC.imId);
                    }
                }

                long selectedId = 0;
                if (ids.contains(MessageManager.getInstance().getCurrentFriendId())) {
                    selectedId = MessageManager.getInstance().getCurrentFriendId();
                }

                Bundle bundle = new Bundle();
                bundle.putLong("friend_id",
                    selectedId);
                UIEvent.getInstance().sendMessage(
                    26, 0, 0, null, bundle);
            }
        };
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * The following three methods pass straight through to MessageManager.
     */
    public List<MessageChat> buildMessageList(List<ChatMessage> mergedHistory) {
        return messageLogic.buildMessageList(mergedHistory);
    }

    public List<String> getMessageTitles(List<ChatMessage> mergedHistory, boolean includeChatId) {
        return messageLogic.getMessageTitles(mergedHistory, includeChatId);
    }

    public List<String> getMessageSummaries(List<ChatMessage> mergedHistory, boolean fillFriendInfo) {
        return messageLogic.getMessageSummaries(mergedHistory, fillFriendInfo);
    }

    /**
     * Each key has the form "super:command". onResponse picks its branch from the super part, so a
     * new key needs a matching branch there or it is received and dropped.
     */
    @Override
    public List<String> getCommandNames() {
        List<String> alist = new ArrayList<String>();
        alist.add("contact:notify");
        alist.add("msg:msg_notify");
        alist.add("msg:tmsg_request");

        alist.add("msg:msg_sync");
        alist.add(NotifyCommand.getCommandName());
        alist.add("friend:ack_notify");
        alist.add("friend:friend_change");
        alist.add("group:notify");
        alist.add(GroupCreateCommand.getNotifyKey());
        alist.add(GroupJoinCommand.getNotifyKey());
        alist.add(GroupJoinAckCommand.getNotifyCommandKey());
        alist.add(GroupDeleteMemberCommand.getNotifyKey());
        alist.add(GroupAddManagerCommand.getNotifyKey());
        alist.add(GroupDeleteManagerCommand.getNotifyKey());
        alist.add(GroupTransferCommand.getNotifyCommandKey());
        alist.add(GroupTransferAckCommand.getNotifyCommandKey());
        alist.add("group:transfer_success_notify");
        alist.add("group:disband_notify");
        alist.add(GroupAddMemberCommand.getNotifyKey());
        alist.add(GroupSetInfoCommand.getNotifyKey());
        alist.add("group:personal_notify");
        alist.add(GroupQuitCommand.getNotifyKey());
        return alist;
    }

    /**
     * Drains pendingFriends under the lock and refreshes outside it, so scheduleFriendUpdate is
     * never blocked by the database work. The size check outside the lock only skips an empty run.
     */
    class FriendUpdateTask implements Runnable {

        @Override
        public void run() {

            if (pendingFriends.size() > 0) {
                List<FriendCVBuilder> needToRefreshFriends;
                synchronized (FriendUpdateTask.class) {
                    // Collections.copy needs a destination at least as long as the source, so the
                    // list is first filled with as many null slots as there are pending builders.
                    needToRefreshFriends = new ArrayList<>(Arrays
                        .asList(new FriendCVBuilder[pendingFriends.size()]));
                    Collections.copy(needToRefreshFriends, pendingFriends);
                    LogUtil.v("NotificationLogic","temp size" + needToRefreshFriends.size());
                    LogUtil.v("NotificationLogic","needToRefreshFriends size" + pendingFriends.size());
                    pendingFriends.clear();
                }
                LogUtil.i("NotificationLogic", "4 needToRefreshFriends =" + needToRefreshFriends);
                refreshFriendsAsync(needToRefreshFriends);
            }
        }
    }

}
