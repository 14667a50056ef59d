/*
 * Routes message events from the shared TransactionChannel to one ReceiveCallback, sorting each
 * message by whether it belongs to the chat set through setChatContext. onMessageEvent picks the
 * messages, prepares each for display, and passes them to dispatchReceived, dispatchSent or
 * dispatchOtherChat; onNeedDelete filters deletions the same way. While pauseReceive is in effect,
 * received and sent lists collect in two pending buffers instead of reaching the callback, and
 * resumeReceive drains them. Other-chat notices and deletions ignore the pause. init registers
 * this instance with the channel and unregister removes it, so each receiver needs both calls.
 */
package com.baidu.hi.common.sender;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageReceiver implements MessageReceiveListener{
    /**
     * May be null; every dispatch path checks it and then drops the messages, so nothing is
     * buffered while it is null.
     */
    private final ReceiveCallback listener;
    /**
     * Set while holding the class-wide lock in pauseReceive and resumeReceive; dispatchReceived
     * and dispatchSent read it directly.
     */
    private final AtomicBoolean paused;
    /**
     * Chat context from setChatContext; both fields are 0 until then, and with chatType 0
     * matchesCurrentChat rejects every message, so every message counts as another chat's.
     */
    private int chatType;
    private long chatId;
    /**
     * Holds current-chat received and sent lists that arrived while paused; resumeReceive copies
     * and clears both under the class lock.
     */
    private final List<ChatMessage2> pendingReceived;
    private final List<ChatMessage2> pendingSent;

    public MessageReceiver(ReceiveCallback listener) {
        this.paused = new AtomicBoolean(false);
        this.pendingReceived = new ArrayList<>();
        this.pendingSent = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Types 1 and 4 form one family compared by contact uid, so a type-4 message with contact uid
     * 42 matches a context of type 1 and id 42. Types 2 and 6 need the exact same type and compare
     * the group id. Type 7 needs the same type and compares the contact uid. Every other message
     * type returns false.
     */
    private boolean matchesCurrentChat(final ChatMessage2 message) {
        switch (message.getChatType()) {
            case 1:
            case 4: {
                if ((chatType == 1 || chatType == 4)
                        && chatId == message.getContactUid()) {
                    return true;
                }
                return false;
            }
            case 2:
                // group chat
            case 6: {
                // The types must be equal, so a type-6 message with group id 9 does not match a
                // type-2 context whose id is 9.
                if (chatType == message.getChatType() && chatId == message.getGroupId()) {
                    return true;
                }
                return false;
            }
            case 7: {
                if (chatType == message.getChatType() && chatId == message.getContactUid()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Delivers a current-chat received list, or appends it to pendingReceived while paused so
     * resumeReceive can deliver it later. An empty list or a null listener drops the messages
     * without buffering them.
     */
    private void dispatchReceived(@NonNull final List<ChatMessage2> list) {
        if (listener != null && !list.isEmpty()) {
            if (!paused.get()) {
                listener.showAndReceiveChatInformationList(list);
            } else {
                pendingReceived.addAll(list);
                LogUtil.w("MsgReceive", "add into myMsgPendingList " + pendingReceived.size());
            }
        }
    }

    /**
     * Only the list's first message is examined to build the notice, and the rest are passed along
     * as they are. A null first element drops the whole list without a callback, and an empty list
     * returns at once.
     */
    private void dispatchOtherChat(@NonNull final List<ChatMessage2> list) {
        if (!list.isEmpty()) {
            String topName = "";
            String groupName = "";
            long chatID = 0L;
            final ChatMessage2 chatMsg = list.get(0);
            if (chatMsg != null) {
                boolean isGroupHasNoticeInforAuth = false;
                // The switch on msgType sets chatID: types 2 and 6 use the group id, while 7 and
                // every other type use oppositeUid. Only 2 and 6 can set the notice flag.
                switch (chatMsg.msgType) {
                    case 2: {
                        final Group group = GroupManager.getInstance().getGroupFromCache(chatMsg.targetId);
                        if (group != null) {
                            final int groupPermission = GroupManager.getGroupSchemeFromCache(group.gid);
                            // The flag is set only when the cached group scheme is 2, 3, 4 or 5; a
                            // group missing from the cache, or any other scheme value, leaves it
                            // false.
                            if (groupPermission == 3
                                    || groupPermission == 4
                                    || groupPermission == 2) {
                                isGroupHasNoticeInforAuth = true;
                            } else if (groupPermission == 5) {
                                isGroupHasNoticeInforAuth = true;
                            }
                        }
                        if (chatMsg.getGroupId() > 0 && chatMsg.getContactUid() > 0) {
                            final Contact contact = ContactManager.getInstance().getGroupMember(chatMsg.getContactUid(), chatMsg.getGroupId());
                            if (contact != null) {
                                topName = contact.getGroupDisplayName();
                            }else{
                                topName = chatMsg.getDisplayName();
                            }
                        } else {
                            topName = chatMsg.getDisplayName();
                        }
                        chatID = chatMsg.getGroupId();
                        break;
                    }
                    case 6: {
                        final Topic topic = TopicLogic2.getInstance().getTopic(chatMsg.targetId);
                        if (topic != null) {
                            // Same rule as for groups: a topic scheme from 2 to 5 sets the flag,
                            // and a null topic or any other value leaves it false.
                            final int topicPermission = TopicLogic2.getTopicSchemeFromCache(topic.tid);
                            if (topicPermission == 3
                                    || topicPermission == 4
                                    || topicPermission == 2) {
                                isGroupHasNoticeInforAuth = true;
                            } else if (topicPermission == 5) {
                                isGroupHasNoticeInforAuth = true;
                            }
                        }
                        if (chatMsg.getContactUid() > 0) {
                            final Contact contact = ContactManager.getInstance().getContact(chatMsg.getContactUid());
                            if (contact != null) {
                                topName = contact.getDisplayName();
                            }else{
                                topName = chatMsg.getDisplayName();
                            }
                        } else {
                            topName = chatMsg.getDisplayName();
                        }
                        chatID = chatMsg.getGroupId();
                        break;
                    }
                    case 7: {
                        if (chatMsg.getContactUid() > 0) {
                            final AgentInfo agentInfo = AgentInfoLogic.getInstance().getAgentInfo(chatMsg.getContactUid());
                            if (agentInfo != null) {
                                topName = agentInfo.getDisplayName();
                            }else{
                                topName = chatMsg.getDisplayName();
                            }
                        } else {
                            topName = chatMsg.getDisplayName();
                        }
                        chatID = chatMsg.oppositeUid;
                        break;
                    }
                    default: {
                        if (chatMsg.getContactUid() > 0) {
                            final Contact contact = ContactManager.getInstance().getContact(chatMsg.getContactUid());
                            if (contact != null) {
                                topName = contact.getDisplayName();
                            }else{
                                topName = chatMsg.getDisplayName();
                            }
                        } else {
                            topName = chatMsg.getDisplayName();
                        }
                        chatID = chatMsg.oppositeUid;
                        break;
                    }
                }
                final String displayMsg = chatMsg.getDisplayMsg();
                if (!TextUtils.isEmpty(displayMsg)) {
                    // Line breaks become <br/> before whitespace becomes &nbsp;. In the reverse
                    // order, the \s pass would also consume the newlines.
                    groupName = Html.fromHtml(displayMsg
                            .replaceAll("\r\n|\n|\r", "<br/>")
                            .replaceAll("\\s|\t|\f", "&nbsp;")).toString();
                }
                String noticeStr = "";
                // shared vcard
                if (chatMsg.isShareMessage()) {
                    final ShareInfo shareInfo = ShareInfo.fromShareInfoXml(chatMsg.getMsgBody());
                    if (shareInfo != null && shareInfo.isVCardContent()) {
                        if (chatMsg.isVoiceConfInvite()) {
                            noticeStr = HiApplication.context.getResources().getString(R.string.vcard_share_in_1);
                        } else if (chatMsg.isVideoConfInvite()) {
                            noticeStr = HiApplication.context.getResources().getString(R.string.vcard_share_in_1);
                        } else {
                            final long chatId = chatMsg.getContactUid();
                            final Contact contact = ContactManager.getInstance().findContact(chatId);
                            if (contact != null) {
                                noticeStr = HiApplication.context.getResources().getString(R.string.vcard_share_in_1);
                            }
                        }
                    }
                }
                // receipt message
                if (chatMsg.isReceiptMessage()) {
                    noticeStr = HiApplication.getInstance().getResources().getString(R.string.receipt_msg_in_edittext);
                }

                final int msgType = chatMsg.msgType;
                // The listener gets the flag, the whole list, the first message's msgType and the
                // chatID chosen above. This path does not look at paused, so it still runs while
                // receiving is paused.
                if (listener != null) {
                    listener.showAndReceiveOtherChatInformationList(isGroupHasNoticeInforAuth, list,
                            msgType, chatID);
                }
            }
        }
    }

    /**
     * Follows the same rule as dispatchReceived for sent lists, buffering them into pendingSent
     * while paused.
     */
    private void dispatchSent(@NonNull final List<ChatMessage2> list) {
        if (listener != null && !list.isEmpty()) {
            if (!paused.get()) {
                listener.showAndSendChatInformationList(list);
            } else {
                pendingSent.addAll(list);
                LogUtil.w("MsgReceive", "add into sendMsgPendingList " + pendingSent.size());
            }
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        if (event == null || event.isHandled()) {
            return;
        }

        if (event.getRequestType() == 1) {
            switch (event.getEventType()) {
                // Event type 1 skips ignored messages and sends current-chat messages to the
                // received list. A message for another chat goes to the other-chat list only when
                // its state equals 0 (the parsed string is just 0); other-chat messages in any
                // other state are dropped.
                case 1:
                    final List<ChatMessage2> list = new ArrayList<>();
                    final List<ChatMessage2> other = new ArrayList<>();
                    for (final ChatMessage2 message : event.getList()) {
                        if (message != null && !message.isIgnored()) {
                            if (matchesCurrentChat(message)) {
                                message.prepareDisplay(HiApplication.context);
                                list.add(message);
                            } else if (message.getMsgState() == Integer.parseInt("0")) {
                                message.prepareDisplay(HiApplication.context);
                                other.add(message);
                            }
                        }
                    }
                    // Both dispatches run even when a list is empty; each one returns at once on
                    // empty input.
                    dispatchReceived(list);
                    dispatchOtherChat(other);
                    break;
                // Event type 2 keeps only current-chat messages of chat type 2, and type 3 below
                // does the same for chat type 6. Neither one feeds the other-chat path.
                case 2:
                    final List<ChatMessage2> atList = new ArrayList<>();
                    for (final ChatMessage2 message : event.getList()) {
                        if (message != null && message.getChatType() == 2
                                && matchesCurrentChat(message)) {
                            message.prepareDisplay(HiApplication.context);
                            atList.add(message);
                        }
                    }
                    dispatchReceived(atList);
                    break;
                case 3:
                    final List<ChatMessage2> replyList = new ArrayList<>();
                    for (final ChatMessage2 message : event.getList()) {
                        if (message != null && message.getChatType() == 6
                                && matchesCurrentChat(message)) {
                            message.prepareDisplay(HiApplication.context);
                            replyList.add(message);
                        }
                    }
                    dispatchReceived(replyList);
                    break;
                default:
                    break;
            }
        } else if (event.getRequestType() == 2) {
            // Every current-chat message counts here; ignored flags and message state are not
            // checked on this path.
            final List<ChatMessage2> msgList = new ArrayList<>();
            for (final ChatMessage2 message : event.getList()) {
                if (message != null && matchesCurrentChat(message)) {
                    message.prepareDisplay(HiApplication.context);
                    msgList.add(message);
                }
            }
            dispatchSent(msgList);
        }
    }

    @Override
    public void onNeedDelete(final List<ChatMessage2> list) {
        if (listener != null && list != null && !list.isEmpty()) {
            final List<ChatMessage2> needDeleteMsg = new ArrayList<>();
            for(final ChatMessage2 message : list){
                if(message != null && matchesCurrentChat(message)){
                    needDeleteMsg.add(message);
                }
            }
            if (needDeleteMsg.size() != 0) {
                listener.showAndReceiveNeedDeleteMsg(needDeleteMsg);
            }
        }
    }

    /**
     * The lock is the class object, so it is shared by every MessageReceiver, and pauses and
     * resumes on different instances wait for one another.
     */
    public void pauseReceive() {
        synchronized (MessageReceiver.class) {
            paused.set(true);
        }
    }

    /**
     * Both buffers are copied and cleared and paused is cleared under the lock; the copies are
     * dispatched only after the lock is released. By then paused is false, so the copies go to the
     * listener, unless another pause started in between, in which case they are buffered again.
     */
    public void resumeReceive() {
        final List<ChatMessage2> receivedTemp = new ArrayList<>();
        final List<ChatMessage2> sentTemp = new ArrayList<>();
        synchronized (MessageReceiver.class) {
            // This check only skips the copy and the logging when both buffers are empty; paused
            // is cleared in every case.
            if(pendingReceived.size() > 0 || pendingSent.size() > 0){
                receivedTemp.addAll(pendingReceived);
                pendingReceived.clear();
                LogUtil.w("MsgReceive", "resumeMsgReceive in myMsgTempList " + receivedTemp.size());

                sentTemp.addAll(pendingSent);
                pendingSent.clear();
                LogUtil.w("MsgReceive", "resumeMsgReceive in sendMsgTempList " + sentTemp.size());
            }
            paused.set(false);
        }
        dispatchReceived(receivedTemp);
        dispatchSent(sentTemp);
    }

    public void init() {
        // Registers this instance as an event listener on the TransactionChannel singleton;
        // unregister removes the same instance.
        TransactionChannel.getInstance().addEventListener(this);
    }

    /**
     * Events after this call are matched against the new id and type. Lists already buffered are
     * not filtered again when resumeReceive delivers them.
     */
    public void setChatContext(final long id, final int type) {
        this.chatId = id;
        this.chatType = type;
    }

    public void unregister() {
        TransactionChannel.getInstance().removeEventListener(this);
    }
}
