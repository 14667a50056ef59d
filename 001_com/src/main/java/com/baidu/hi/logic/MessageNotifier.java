/*
 * Turns incoming chat messages into system notifications and a badge count on a background thread.
 * scheduleNotifications posts a task to a private HandlerThread that runs 500 ms later, and
 * notifyMessages passes each message flagged for notification to notifyMessage. notifyMessage
 * drops messages MessageBox says to skip, works out a title and sender name per message type, and
 * reads unread, at and receipt state either from the message or from the conversation table,
 * depending on the manufacturer. It then calls showNotification, which builds the notification and
 * sets the badge only when the app is online and pushing is allowed. getNotificationText is a
 * separate static helper that builds a message's text line.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.UserSetDeviceCommand;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.email.R;
import com.baidu.hi.email.models.EmailMsgNotify;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.utils.BadgeManager;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.MessageBox;

import java.util.List;

public class MessageNotifier {
    /**
     * Bound to the notification thread's looper, so notification work runs one task at a time on
     * that thread.
     */
    private final Handler handler;

    /**
     * Each instance starts its own HandlerThread, and nothing in this class quits it.
     */
    MessageNotifier() {
        HandlerThread thread = new HandlerThread("NotificationThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Acts only when the app is online and, in addition, the online push switch is open, or there
     * is no mobile or PC peer, or that peer's status is 3. Otherwise nothing happens, not even a
     * badge update.
     */
    private void showNotification(int unreadCount, boolean isReceiptUnread, boolean groupAtFlag, long opposite,
                                  long groupId, String title, String content, MessageChat message, boolean followMe) {
        ClientInfo clientInfo = MultiPeerUtil.getInstance().getMobileOrPcPeerInfo();
        if ((HiApplication.isOnline() && SettingLogic.getInstance().getOnlinePushSwitch() == UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_OPEN)
                || (HiApplication.isOnline() && (clientInfo == null || clientInfo.status == 3))) {
            LogUtil.d("MessageChatNotifier", "MultiPeer::not multipeer, show notification and sound");
            LogUtil.d("MessageChatNotifier", "contact num <=1");
            MessageBox.getInstance().buildMessageNotification(isReceiptUnread, groupAtFlag, opposite, groupId, title,
                    content, unreadCount, followMe, message);
            LogUtil.i("HiBadge", "setBadgeNum from NotificationLogic");
            // On the manufacturer matched here, the badge uses the per-conversation count passed
            // in. Every other device uses the total unread count from recent conversations, so one
            // new message may show 1 on the first and, say, 12 across all chats on the others.
            int setCount = unreadCount;
            if (!"xiaomi".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
                setCount = RecentConversationLogic.getInstance().getUnreadCount();
            }
            BadgeManager.getInstance().setBadgeNum(HiApplication.context, setCount);
        }

    }

    /**
     * Works out the title, sender name and flags for one message and hands them to
     * showNotification; any early return means no notification for this message.
     */
    private void notifyMessage(MessageChat message) {
        // Only on the three listed manufacturers are deleted or muted messages dropped here; on
        // other devices such messages go on to the checks below.
        switch (DeviceInfo.getManufacturer().toLowerCase()) {
            case "xiaomi":
            case "oppo":
            case "huawei":
                if (message != null) {
                    if (message.isDeleted()) {
                        return;
                    }
                    if (message.isMuted()) {
                        return;
                    }
                }
                break;
        }
        Context context = HiApplication.context;
        // The context is checked only after the manufacturer switch, which already tolerates a
        // null message.
        if (context == null || null == message) {
            return;
        }
        String title = "";
        String contact = "";
        boolean isGroupAtMsg = false;
        boolean isReceiptUnread = false;
        boolean isFollowMe = false;
        // unreadCount and the flags are only defaults; the manufacturer branch below overwrites
        // them.
        int unreadCount = 1;
        long opposite = 0;
        long group = 0;
        int msgType = 0;
        opposite = message.getOppositeUid();
        group = message.getGroupId();
        msgType = message.getMsgType();
        switch (msgType) {
            case 2:
                // After the skip check, a known group notifies only if its scheme is 1 or the
                // message carries the group-at flag, so a group-at message gets through whatever
                // the scheme is.
                if (MessageBox.getInstance().shouldSkipNotification(group, msgType)) {
                    return;
                }

                Group groupEntity = GroupManager.getInstance().getGroupById(group);
                if (null != groupEntity) {
                    if (groupEntity.scheme != 1 && !message.isGroupAtFlag()) {//消息提醒开关
                        return;
                    }

                    title = groupEntity.getDisplayName();
                    // Overwrites the subject of the same message object that showNotification
                    // later receives.
                    message.setSubject(groupEntity.getHeadBaseName());
                } else {
                    title = context.getResources().getString(R.string.group);
                }
                // The in-group name is looked up only when both ids are positive; otherwise, or
                // when the member is unknown, the message's own display name is used.
                if (group > 0 && opposite > 0) {
                    Contact fromContact = ContactManager.getInstance().getGroupMember(message.getOppositeUid(), message.getGroupId());
                    if (fromContact == null) {
                        contact = message.getDisplayName();
                    } else {
                        contact = fromContact.getNameInGroup();
                    }
                } else {
                    contact = message.getDisplayName();
                }
                break;
            case 6:
                //判断当前聊天窗口的群是否与消息提示的群相同，相同则不进行消息提示
                if (MessageBox.getInstance().shouldSkipNotification(group, msgType)) {
                    return;
                }

                // The same scheme rule applies as for groups, and an unknown topic falls back to
                // the generic topic label and still notifies.
                Topic topic = TopicLogic2.getInstance().getTopic(group);
                if (null != topic) {
                    if (topic.scheme != 1 && !message.isGroupAtFlag()) {
                    //消息提醒开关
                    return;
                    }
                    title = topic.getTopicName();
                } else {
                    title = context.getResources().getString(R.string.tab_topic);
                }

                if (opposite > 0) {
                    Contact fromContact = ContactManager.getInstance().getContact(opposite);
                    if (fromContact == null) {
                        contact = message.getDisplayName();
                    } else {
                        contact = fromContact.getShowName();
                    }
                } else {
                    contact = message.getDisplayName();
                }
                break;
            case 7:
                // Type 7 is checked against opposite, not a group id; a known agent supplies the
                // name, and its avatar becomes the subject.
                if (MessageBox.getInstance().shouldSkipNotification(opposite, msgType)) {
                    return;
                }
                if (opposite > 0) {
                    AgentInfo agentInfo = AgentInfoLogic.getInstance().getAgentInfo(opposite);
                    if (agentInfo == null) {
                        contact = message.getDisplayName();
                    } else {
                        contact = agentInfo.getName();
                        message.setSubject(agentInfo.getAvatar());
                    }
                } else {
                    contact = message.getDisplayName();
                }
                break;
            default:
                //判断当前聊天窗口是否是消息提示的联系人，是则不提示
                if (MessageBox.getInstance().shouldSkipNotification(opposite, msgType)) {
                    return;
                }
                // Default types use the contact's show name, and the avatar replaces the subject
                // only when the contact is known.
                if (opposite > 0) {
                    Contact fromContact = ContactManager.getInstance().getContact(opposite);
                    if (fromContact == null) {
                        contact = message.getDisplayName();
                    } else {
                        contact = fromContact.getShowName();
                        message.setSubject(fromContact.getAvatar());
                    }
                } else {
                    contact = message.getDisplayName();
                }
                break;
        }
        // Null names from the lookups become empty strings, so showNotification never gets a null
        // title or content.
        if (title == null) {
            title = "";
        }
        if (contact == null) {
            contact = "";
        }

        String manufacturer = DeviceInfo.getManufacturer();
        // Two sources of flags: the two manufacturers listed first take the message's own flags
        // with an unread count of 1, and every other device reads the stored conversation row.
        switch (manufacturer.toLowerCase()) {
            case "huawei":
            case "oppo":
                // 这些厂商直接使用消息自身的标记
                switch (msgType) {
                    case 2:
                    case 6:
                        isGroupAtMsg = message.isGroupAtFlag();
                        isReceiptUnread = message.hasReceiptFlag();
                        break;
                    case 7:
                        break;
                    default:
                        isReceiptUnread = message.hasReceiptFlag();
                        break;
                }
                unreadCount = 1;
                isFollowMe = FollowMeLogic.getInstance().isFollowMe(message);
                break;
            case "xiaomi":
            default: {
                // 从会话表中读取未读状态
                Conversation conversation = new Conversation();
                ChatSessionCVBuilder sessionBuilder = new ChatSessionCVBuilder(conversation);
                ConversationDBUtil conversationDBUtil = ConversationDBUtil.getInstance();
                if (conversationDBUtil != null) {
                    switch (msgType) {
                        case 2:
                        case 6:
                            try {
                                // Only the listed columns are read into the builder; a failing
                                // query is logged, and the builder keeps the fresh Conversation's
                                // values.
                                conversationDBUtil.query(group, msgType,
                                        new String[]{"msg_groupat_unread", "msg_receipt_unread",
                                                "is_follow_me", "unread_count"}, sessionBuilder);
                            } catch (Exception e) {
                                LogUtil.e("MessageChatNotifier",
                                        "showNotification:getConversation Exception. " + group + "|" + msgType, e);
                            }
                            isGroupAtMsg = sessionBuilder.getValue().getGroupAtUnread() > 0;
                            isReceiptUnread = sessionBuilder.getValue().getReceiptUnread() > 0;
                            isFollowMe = sessionBuilder.getValue().isFollowMe();
                            break;
                        default:
                            try {
                                conversationDBUtil.query(opposite, msgType,
                                        new String[]{"msg_receipt_unread", "is_follow_me", "unread_count"},
                                        sessionBuilder);
                            } catch (Exception e) {
                                LogUtil.e("MessageChatNotifier",
                                        "showNotification:getConversation Exception. " + opposite + "|" + msgType, e);
                            }
                            isReceiptUnread = sessionBuilder.getValue().getReceiptUnread() > 0;
                            isFollowMe = sessionBuilder.getValue().isFollowMe();
                            break;
                    }
                }
                // A stored unread count above zero is used as is, and zero or below falls back to
                // 1, so 5 stays 5 and 0 becomes 1. The same fallback applies when
                // ConversationDBUtil is null.
                if (sessionBuilder.getValue().getUnreadCount() > 0) {
                    unreadCount = sessionBuilder.getValue().getUnreadCount();
                } else {
                    unreadCount = 1;
                }
                break;
            }
        }
        showNotification(unreadCount, isReceiptUnread, isGroupAtMsg, opposite, group, title, contact, message, isFollowMe);
    }

    /**
     * Returns the display text, replacing the picture, audio and cloud-file labels with the longer
     * send_to_u_a_* strings and rebuilding the text of kind 49 and 47 messages and vCard file
     * shares from their bodies. The label matches are tried first, so they win over the kind
     * checks. An empty display message returns "" at once.
     */
    public static String getNotificationText(MessageChat message) {
        String result = "";
        if (TextUtils.isEmpty(message.getDisplayMsg())) {
            LogUtil.e("MessageChatNotifier", "display msg is empty when showNotification.");
            return result;
        }
        result = message.getDisplayMsg();
        String cloudFileLabel = HiApplication.context.getResources().getString(R.string.cloudfile_label);
        String imgLabel = HiApplication.context.getResources().getString(R.string.picture_label);
        String audioLabel = HiApplication.context.getResources().getString(R.string.audio_label);
        if (message.getDisplayMsg().equals(cloudFileLabel)) {
            result = HiApplication.context.getResources().getString(R.string.send_to_u_a_cloud_file);
        } else if (message.getDisplayMsg().equals(imgLabel)) {
            result = HiApplication.context.getResources().getString(R.string.send_to_u_a_picture);
        } else if (message.getDisplayMsg().equals(audioLabel)) {
            result = HiApplication.context.getResources().getString(R.string.send_to_u_a_voice);
        } else if (message.getMessageKind() == 49) {
            LuckyMoneyEntity luckyMoneyEntity = null;
            if (!TextUtils.isEmpty(message.getMsgBody())) {
                // Kind 49 bodies are parsed as XML. With sender info the like_lucky_money_conv
                // prefix is used, otherwise lucky_money_conv, and either is followed by the
                // entity's message text; when no entity is obtained, the text is just the
                // lucky_money_conv string.
                luckyMoneyEntity = LuckyMoneyEntity.parseFromXml(message.getMsgBody());
            }
            if (luckyMoneyEntity != null) {
                if (luckyMoneyEntity.hasSenderInfo()) {
                    result = HiApplication.context.getResources().getString(R.string.like_lucky_money_conv) + luckyMoneyEntity.message;
                } else {
                    result = HiApplication.context.getResources().getString(R.string.lucky_money_conv) + luckyMoneyEntity.message;
                }
            } else {
                result = HiApplication.context.getResources().getString(R.string.lucky_money_conv);
            }
        } else if (message.isFileMessageKind()) {
            // A file-kind message changes its text only when its share body is a vCard; other
            // files keep the display message.
            ShareInfo shareInfo = ShareInfo.fromShareInfoXml(message.getMsgBody());
            if (shareInfo != null && shareInfo.isVCardContent()) {
                result = HiApplication.context.getResources().getString(R.string.vcard_share_in_1);
            }
        } else if (message.getMessageKind() == 47) {
            // Kind 47 takes a title from the JSON body when one is found and otherwise keeps the
            // display message.
            String emailTitle = EmailMsgNotify.fromJsonTitle(message.getMsgBody(), true);
            if (emailTitle != null) {
                result = emailTitle;
            }
        }
        // Html.fromHtml turns the result into plain text, dropping tags and decoding entities, so
        // "a &amp; b" becomes "a & b".
        return Html.fromHtml(result).toString();
    }

    /**
     * The task holds the list reference and reads it only when it runs 500 ms later, so changes
     * the caller makes to the list in between are seen by notifyMessages.
     */
    public void scheduleNotifications(final List<MessageChat> messages) {
        Runnable notificationTask = new Runnable() {
            @Override
            public void run() {
                notifyMessages(messages);
            }
        };
        // 延迟 500ms 后再通知
        handler.postDelayed(notificationTask, 500);
    }

    /**
     * A null or empty list does nothing, and each message without isNeedNotification is skipped.
     */
    void notifyMessages(List<MessageChat> chatList) {
        if (null != chatList && chatList.size() > 0) {
            for (MessageChat message : chatList) {
                if (message.isNeedNotification()) {
                    notifyMessage(message);
                }
            }
        }
    }
}
