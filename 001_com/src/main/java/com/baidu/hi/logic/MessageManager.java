package com.baidu.hi.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.utils.SelectLauncher;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.MsgRequestCommand;
import com.baidu.hi.bean.command.TmsgRequestCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.MsgReceiptSummaryResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.message.BaseMessage;
import com.baidu.hi.common.message.BosFileMessage;
import com.baidu.hi.common.message.ImageMessage;
import com.baidu.hi.common.message.ShareMessageBuilder;
import com.baidu.hi.common.message.TextMessageBuilder;
import com.baidu.hi.common.message.VCardMessageBuilder;
import com.baidu.hi.common.message.VideoMessageBuilder;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.sender.MsgSenderManager;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.net2.RetryControl;
import com.baidu.hi.ui.ScreenshotView;
import com.baidu.hi.ui.WatermarkDrawable;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The message side of the chat engine. It knows which chat is open, turns stored rows
 * (MessageChat) into the items the chat list shows (ChatMessage2), stores and sends messages
 * (msg_request, or tmsg_request for temporary chats), keeps their sent status in the store of
 * their chat type (2 groups in GroupMessageDBUtil, 6 topics in TopicMessageDBUtil, all others in
 * MessageDao) and forwards messages to the chats a user picks.
 * <p>
 * Sent status: 4 sending, 5 waiting for its file upload, 1 sent, 6 failed here, 0 refused by the
 * server.
 */
public class MessageManager implements CommandListener {
    private static final String TAG = "ChatLogic";

    /** Longest text, in characters, that one text message carries. */
    static final int MAX_TEXT_LENGTH = 5000;

    /** Longest summary shown in a quote hint or a link card when asked to shorten it. */
    private static final int SHORT_SUMMARY_LENGTH = 50;

    private static volatile MessageManager instance;

    /** Row ids of group (2) messages sent and not acknowledged yet. */
    final Set<Long> pendingGroupMessages = Collections.synchronizedSet(new HashSet<Long>());
    /** Row ids of topic (6) messages sent and not acknowledged yet. */
    final Set<Long> pendingTopicMessages = Collections.synchronizedSet(new HashSet<Long>());

    private final LinkedBlockingQueue<ChatMessage2> retryQueue = new LinkedBlockingQueue<>();
    private final RetryCallback retryCallback = new RetryCallback(this);
    private final MessageComparator messageComparator = new MessageComparator(this);
    private final List<UnreadMsg> unreadMsgs = new ArrayList<>();
    private final ChatMessageConverter converter = new ChatMessageConverter();
    private final MessageDispatcher dispatcher = new MessageDispatcher();

    private volatile long currentChatId;
    private volatile int currentChatType = -1;
    private volatile boolean tmsgPolicy;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- the open chat

    /**
     * Called when a chat screen opens. Sends made for this chat get the screen's callbacks, and
     * the chat's unread positions (@ mentions, unread receipts, followed messages) are loaded
     * from its conversation.
     */
    public void setCurrentChat(long chatId, int chatType) {
        currentChatId = chatId;
        currentChatType = chatType;
        MsgSenderManager.getInstance().setChat(chatId, chatType);
        synchronized (unreadMsgs) {
            unreadMsgs.clear();
            Conversation conversation = getConversation(chatId, chatType);
            if (conversation != null) {
                addUnreadMsgs(conversation.getMsgGroupAtUnreadIds(), 0);
                addUnreadMsgs(conversation.getMsgReceiptUnreadIds(), 1);
                if (conversation.isFollowMe()) {
                    addUnreadMsgs(conversation.getFollowMsgIds(), 2);
                }
            }
        }
    }

    /** Forgets the open chat when its screen closes. */
    public void reset() {
        currentChatId = 0;
        currentChatType = -1;
        synchronized (unreadMsgs) {
            unreadMsgs.clear();
        }
        MsgSenderManager.getInstance().release();
    }

    /** Closes the open chat and every send still waiting for the server (sign-out). */
    public void closeAll() {
        reset();
        pendingGroupMessages.clear();
        pendingTopicMessages.clear();
        retryQueue.clear();
        MsgSenderManager.getInstance().cancelAllTransactions(false);
    }

    public long getCurrentChatId() {
        return currentChatId;
    }

    public int getCurrentChatType() {
        return currentChatType;
    }

    public long getChatId() {
        return currentChatId;
    }

    public long getChatImid() {
        return currentChatId;
    }

    public long getChatTargetId() {
        return currentChatId;
    }

    public int getChatType() {
        return currentChatType;
    }

    /**
     * The friend of the open one-to-one chat; 0 when the open chat is a group or topic, or none
     * is open.
     */
    public long getCurrentFriendId() {
        int type = currentChatType;
        return type == 2 || type == 6 || type < 0 ? 0 : currentChatId;
    }

    public long getCurrentUid() {
        return AccountManager.getInstance().getCurrentUid();
    }

    /** How messages shown now were reached: 1 from a chat, 0 from elsewhere. */
    public int getMsgSource() {
        return currentChatType < 0 ? 0 : 1;
    }

    /** How a picture wall item opens: 1 inside the open chat, 0 on its own. */
    public int getLaunchMode() {
        return currentChatType < 0 ? 0 : 1;
    }

    /**
     * Whether a notification is due for a message of this chat: not while the chat is open on
     * screen.
     */
    public boolean shouldNotify(long chatId, int chatType) {
        return !(chatId == currentChatId && chatType == currentChatType);
    }

    public void setTmsgPolicy(boolean enable) {
        tmsgPolicy = enable;
    }

    /**
     * 0 when voice messages play on the loudspeaker, otherwise the audio mode they play in
     * (earpiece).
     */
    public int getAudioPlayMode() {
        AudioManager audioManager = (AudioManager) com.baidu.hi.HiApplication.context
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null || audioManager.isSpeakerphoneOn()) {
            return 0;
        }
        return audioManager.getMode();
    }

    /**
     * Loads the watermark the open chat shows behind its messages (the user's id drawn over
     * it); callback gets it on a worker thread.
     */
    public void loadBackground(Activity activity, final ChatLauncherCallback callback) {
        TaskExecutor.getInstance().execute(new ScreenshotTask(this, activity, new ScreenshotCallback() {
            @Override
            public void onScreenshot(ScreenshotView content) {
                callback.onBackgroundLoaded(new WatermarkDrawable(content));
            }
        }));
    }

    /** Receives the open chat's watermark background. */
    public interface ChatLauncherCallback {
        void onBackgroundLoaded(WatermarkDrawable background);
    }

    // ---------------------------------------------------------------- unread positions

    /**
     * Adds the positions of a conversation's id list, "msgKeyOne,msgId2" pairs joined by commas,
     * as unread messages of the given type (0 @ me, 1 unread receipt, 2 followed).
     */
    private void addUnreadMsgs(String ids, int type) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        String[] parts = ids.split(",");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            try {
                UnreadMsg msg = new UnreadMsg(this);
                msg.msgKeyOne = Long.parseLong(parts[i].trim());
                msg.msgId2 = Long.parseLong(parts[i + 1].trim());
                msg.type = type;
                if (!unreadMsgs.contains(msg)) {
                    unreadMsgs.add(msg);
                }
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "unread ids: " + ids);
            }
        }
    }

    /**
     * The oldest of the unread messages (of the type, or any when type is -1), or null; remove
     * takes it off the list. UnreadMsg orders newest first, so the oldest is the last.
     */
    @SuppressWarnings("unchecked")
    private UnreadMsg oldestUnread(int type, boolean remove) {
        synchronized (unreadMsgs) {
            List<UnreadMsg> sorted = new ArrayList<>();
            for (UnreadMsg msg : unreadMsgs) {
                if (type < 0 || msg.type == type) {
                    sorted.add(msg);
                }
            }
            if (sorted.isEmpty()) {
                return null;
            }
            Collections.sort((List) sorted);
            UnreadMsg oldest = sorted.get(sorted.size() - 1);
            oldest.isLast = sorted.size() == 1;
            if (remove) {
                unreadMsgs.remove(oldest);
            }
            return oldest;
        }
    }

    /** The oldest unread message of the open chat, kept for the location tip; null when none. */
    public UnreadMsg getUnreadMsg() {
        return oldestUnread(-1, false);
    }

    /** The oldest unread message of the open chat, taken off the list to jump to. */
    public UnreadMsg getUnreadLocation() {
        return oldestUnread(-1, true);
    }

    /** The oldest unread receipt message of the open chat, taken off the list to jump to. */
    public UnreadMsg getReceiptUnreadLocation() {
        return oldestUnread(1, true);
    }

    /** Where the tip points once a jump is done: the oldest unread message left, or null. */
    public UnreadMsg getRecoverLocation() {
        return oldestUnread(-1, false);
    }

    /** How many unread positions of the open chat are left to jump to; 0 when none. */
    public int getUnreadState() {
        synchronized (unreadMsgs) {
            return unreadMsgs.size();
        }
    }

    // ---------------------------------------------------------------- stores

    /** The store of a chat type: 2 groups, 6 topics, all others one-to-one. */
    static BaseDao storeOf(int chatType) {
        switch (chatType) {
            case 2:
                return GroupMessageDBUtil.getInstance();
            case 6:
                return TopicMessageDBUtil.getInstance();
            default:
                return MessageDao.getInstance();
        }
    }

    /** Stores a one-to-one message; returns its row id, -1 on failure. */
    public long saveMessage(MessageChat message) {
        return insert(MessageDao.getInstance(), message);
    }

    public long saveChatMessage(MessageChat message) {
        return insert(storeOf(message.getMsgType()), message);
    }

    public long saveDoubleMessage(MessageChat message) {
        return insert(MessageDao.getInstance(), message);
    }

    public long saveGroupMessage(MessageChat message) {
        return insert(storeOf(message.getMsgType()), message);
    }

    public long saveTopicMessage(MessageChat message) {
        return insert(TopicMessageDBUtil.getInstance(), message);
    }

    public long nextTopicKey(MessageChat message) {
        return saveTopicMessage(message);
    }

    public long nextGroupKey(MessageChat message) {
        return insert(GroupMessageDBUtil.getInstance(), message);
    }

    public long nextSingleKey(MessageChat message) {
        return saveMessage(message);
    }

    @SuppressWarnings("unchecked")
    private static long insert(BaseDao dao, MessageChat message) {
        long rowId = dao.insertEntity(message);
        if (rowId > 0) {
            message.setMsgId(rowId);
        }
        return rowId;
    }

    /** Deletes the stored row of a message from the store of its chat type. */
    public boolean deleteMessage(ChatMessage2 chat) {
        long rowId = rowIdOf(chat);
        return rowId > 0 && storeOf(chat.getChatType()).deleteById(rowId);
    }

    public MessageChat findMessageChat(long msgId, int chatType) {
        return (MessageChat) storeOf(chatType).get(msgId);
    }

    public Conversation getConversation(long chatId, int chatType) {
        return ConversationDBUtil.getInstance().findConversation(chatId, chatType);
    }

    public void markAudioRead(long msgId, int chatType) {
        ContentValues values = new ContentValues();
        values.put("read_or_not", 1);
        storeOf(chatType).updateById(values, "_id", msgId);
    }

    /** Stores the sender name shown on a group or topic message. */
    public void updateSenderName(String name, long msgId, long chatId) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        String[] args = new String[]{String.valueOf(msgId), String.valueOf(chatId)};
        if (!GroupMessageDBUtil.getInstance().updateWhere(values, "_id=? and opposite_owner=?", args)) {
            TopicMessageDBUtil.getInstance().updateWhere(values, "_id=? and opposite_owner=?", args);
        }
    }

    /** Name of a chat: the friend's, the group's or the topic's; null when unknown. */
    public String getDisplayName(int chatType, long chatId) {
        switch (chatType) {
            case 2: {
                Group group = GroupManager.getInstance().getGroup(chatId);
                return group == null ? null : group.getDisplayName();
            }
            case 6: {
                Topic topic = TopicManager.getInstance().getTopic(chatId);
                return topic == null ? null : topic.getDisplayName();
            }
            default: {
                Contact contact = ContactManager.getInstance().getFriend(chatId);
                return contact == null ? null : contact.getShowName();
            }
        }
    }

    // ---------------------------------------------------------------- incoming messages

    /**
     * The rows of a message from the server: one per part (text, image, file...). A message that
     * can't be read gives none.
     */
    private List<MessageChat> convert(ChatMessage message) {
        try {
            List<MessageChat> rows = converter.convertMessages(message);
            return rows == null ? new ArrayList<MessageChat>() : rows;
        } catch (Exception e) {
            LogUtil.e(TAG, "convert " + message, e);
            return new ArrayList<>();
        }
    }

    /** The rows of messages from the server, in their order. */
    public List<MessageChat> buildMessageList(List<ChatMessage> messages) {
        List<MessageChat> rows = new ArrayList<>();
        if (messages != null) {
            for (ChatMessage message : messages) {
                if (message != null) {
                    rows.addAll(convert(message));
                }
            }
        }
        return rows;
    }

    /**
     * Stores messages from the server (offline, synced or fetched in pages): rows already stored
     * only get their keys updated. With handleConversation the conversations show the newest of
     * them (worked off the caller's thread). Returns the ids of the new rows.
     */
    public List<String> getMessageSummaries(List<ChatMessage> messages, boolean handleConversation) {
        return store(messages, handleConversation, false);
    }

    /** Stores one message the server pushed, updating its conversation at once. */
    public List<String> handleMessage(ChatMessage message) {
        if (message == null) {
            return new ArrayList<>();
        }
        return store(Collections.singletonList(message), true, true);
    }

    /**
     * The text each message shows in a list (its parts joined), led by its chat id when asked.
     */
    public List<String> getMessageTitles(List<ChatMessage> messages, boolean includeChatId) {
        List<String> titles = new ArrayList<>();
        if (messages == null) {
            return titles;
        }
        for (ChatMessage message : messages) {
            StringBuilder title = new StringBuilder();
            for (MessageChat row : convert(message)) {
                if (title.length() == 0 && includeChatId) {
                    title.append(row.isGroupOrTopic() ? row.getGroupId() : row.getOppositeUid()).append(": ");
                }
                title.append(MessageChat.buildDisplayMessage(row));
            }
            titles.add(title.toString());
        }
        return titles;
    }

    private List<String> store(List<ChatMessage> messages, boolean handleConversation, boolean now) {
        if (messages == null || messages.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, List<MessageChat>> rows = new HashMap<>();
        for (ChatMessage message : messages) {
            if (message != null) {
                rows.put(message.hashCode() + "", convert(message));
            }
        }
        return dispatcher.sendMessages(messages, rows, handleConversation, now);
    }

    // ---------------------------------------------------------------- sent status

    private static long rowIdOf(ChatMessage2 chat) {
        return chat.dbId > 0 ? chat.dbId : chat.getMsgId();
    }

    /** Stores the message's sent status and tells the chat list. */
    public static void updateMessageStatus(ChatMessage2 chat) {
        if (chat == null) {
            return;
        }
        long rowId = rowIdOf(chat);
        ContentValues values = new ContentValues();
        values.put("sent_status", chat.sentStatus);
        storeOf(chat.getChatType()).updateById(values, "_id", rowId);
        UIEvent.getInstance().postArgsEvent(50, (int) rowId, chat.getChatType());
    }

    public static void markSending(ChatMessage2 chat) {
        chat.sentStatus = 4;
        updateMessageStatus(chat);
    }

    public static void markSendFailed(ChatMessage2 chat) {
        chat.sentStatus = 6;
        updateMessageStatus(chat);
    }

    /** A file message waits for its upload before it is sent. */
    public static void prepareUpload(ChatMessage2 chat) {
        chat.sentStatus = 5;
        updateMessageStatus(chat);
    }

    /**
     * Stores the result of a send acknowledged by the server: status and server key (the caller
     * has stored the secondary id), and tells the chat list.
     */
    public static void updateSentMessage(int chatType, long msgDbId, int status, BaseDao dao,
                                         long sBaseMsgId, long sMsgId2) {
        ContentValues values = new ContentValues();
        values.put("sent_status", status);
        if (sBaseMsgId > 0) {
            values.put("base_msg_id", sBaseMsgId);
        }
        dao.updateById(values, "_id", msgDbId);
        LogUtil.d(TAG, "sent " + msgDbId + " type " + chatType + " sMsgId2 " + sMsgId2);
        UIEvent.getInstance().postArgsEvent(50, (int) msgDbId, chatType);
    }

    /** Copies the audio details of an uploaded voice message into its stored body. */
    public static void updateAudioInfo(MessageChat message) {
        ContentValues values = new ContentValues();
        values.put("msg_body", message.getMsgBody());
        storeOf(message.getMsgType()).updateById(values, "_id", message.getMsgId());
    }

    // ---------------------------------------------------------------- rows to chat items

    /**
     * The chat item of a row. The chat type comes from the row: groups (2) and topics (6) belong
     * to the group id, others to the opposite user.
     */
    private static ChatMessage2 toChatInformation(long senderId, long rowId, long localId, MessageChat mc) {
        ChatMessage2 chat = new ChatMessage2();
        chat.setMsgType(mc.getMsgType());
        if (mc.isGroupOrTopic()) {
            chat.setOppositeOwner(mc.getGroupId());
            chat.setOppositeUid(mc.getOppositeUid() > 0 ? mc.getOppositeUid() : senderId);
        } else {
            chat.setOppositeUid(mc.getOppositeUid());
        }
        chat.from = senderId;
        chat.setMsgId(rowId);
        chat.setMsgDBId(rowId);
        chat.setLocalMsgId(localId);
        chat.setBaseMsgId(mc.getBaseMessageId());
        chat.setMsgKeyOne(mc.getBaseMessageKey());
        // The send time, the key's part above its low 20 bits (as the list's date lines read it).
        chat.setTimestamp(Long.toString(mc.getBaseMessageKey() >> 20));
        chat.setMsgId2(mc.getsMsgId2());
        chat.setSubId(mc.getSubId());
        chat.setSubType(mc.getSubType());
        chat.setCutCount(mc.getCutCount());
        chat.setSentStatus(mc.getSentStatus());
        chat.setMsgBody(mc.getMsgBody());
        chat.setDisplayMsg(mc.getDisplayMsg());
        chat.setDisplayName(mc.getDisplayName());
        chat.setMessageKind(mc.getMessageKind());
        // The kind (it tells sent from received) picks the row the chat list shows it in.
        chat.setItemType(mc.getMessageKind());
        chat.setExtraInfo(mc.getExtraInfo());
        chat.setMsgCtime(mc.getDateTime());
        chat.setInbound(!mc.isInOut());
        chat.setAudioObject(mc.getAudioObject());
        // A shared card or picture (kinds 27 to 29) comes as the row's share info.
        chat.setShareMessage(mc.getShareMessage() != null ? mc.getShareMessage() : mc.getShareInfo());
        chat.setFileShare(mc.getFileShare());
        chat.setCardInfo(mc.getCardInfo());
        chat.setImageWidth(mc.getImageWidth());
        chat.setImageHeight(mc.getImageHeight());
        // The picture's or sticker's file, which its row shows (the path) and loads (the name).
        chat.setLocalPath(mc.getLocalFileName());
        chat.setLocalFileName(mc.getLocalFileName());
        // The text's links and faces, as the receiver prepares a received message.
        chat.prepareDisplay(HiApplication.context);
        return chat;
    }

    /** A message being sent, not stored yet; localId is its temporary id. */
    public static ChatMessage2 createRoomChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createGroupChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createTopicChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createContactChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createSingleChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createRoomLinkChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createGroupLinkChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    public static ChatMessage2 createContactLinkChatInformation(long senderId, long localId, MessageChat mc) {
        return toChatInformation(senderId, mc.getMsgId(), localId, mc);
    }

    /** The chat item of a stored row; rowId is the row's id in its store. */
    public static ChatMessage2 buildChatMessage(long senderId, long rowId, MessageChat mc) {
        return toChatInformation(senderId, rowId, 0, mc);
    }

    public static ChatMessage2 buildDoubleMessage(long senderId, long rowId, MessageChat mc) {
        return toChatInformation(senderId, rowId, 0, mc);
    }

    public static ChatMessage2 buildGroupMessage(long senderId, long rowId, MessageChat mc) {
        return toChatInformation(senderId, rowId, 0, mc);
    }

    public static ChatMessage2 buildTopicMessage(long senderId, long rowId, MessageChat mc) {
        return toChatInformation(senderId, rowId, 0, mc);
    }

    /** The chat item of a stored read receipt; reader is the one who read it. */
    public static ChatMessage2 buildSingleReceipt(long reader, long rowId, MessageChat mc) {
        return toChatInformation(reader, rowId, 0, mc);
    }

    public static ChatMessage2 buildGroupReceipt(long reader, long rowId, MessageChat mc) {
        return toChatInformation(reader, rowId, 0, mc);
    }

    public static ChatMessage2 buildTopicReceipt(long reader, long rowId, MessageChat mc) {
        return toChatInformation(reader, rowId, 0, mc);
    }

    /**
     * The chat items of rows, oldest first. withDeleted keeps rows marked deleted; withHidden
     * keeps hidden ones.
     */
    public List<ChatMessage2> toChatMessages(List<MessageChat> messages, boolean withDeleted, boolean withHidden) {
        List<ChatMessage2> list = new ArrayList<>();
        if (messages == null) {
            return list;
        }
        for (MessageChat mc : messages) {
            ChatMessage2 chat = toChatMessage(mc, withDeleted, withHidden);
            if (chat != null) {
                list.add(chat);
            }
        }
        Collections.sort(list, messageComparator);
        return list;
    }

    /** The chat item of one row; null when the row is left out (see toChatMessages). */
    public ChatMessage2 toChatMessage(MessageChat mc, boolean withDeleted, boolean withHidden) {
        if (mc == null || (mc.isDeleted() && !withDeleted) || (mc.isHidden() && !withHidden)) {
            return null;
        }
        long sender = mc.isInOut() ? AccountManager.getInstance().getCurrentUid() : mc.getOppositeUid();
        // The row id is also the local id, by which a resend finds the row (as for a message sent now).
        return toChatInformation(sender, mc.getMsgId(), mc.getMsgId(), mc);
    }

    // ---------------------------------------------------------------- summaries

    /** Sender name shown over a quoted message. */
    public String getMessageTitle(Context context, ChatMessage2 message, boolean shorten) {
        String name = message.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = getDisplayName(1, message.getOppositeUid());
        }
        return shorten ? shorten(name) : name;
    }

    /** Text shown for a quoted message. */
    public String getMessageSummary(Context context, ChatMessage2 message, boolean shorten) {
        String text = message.getDisplayMsg();
        if (TextUtils.isEmpty(text)) {
            text = message.getMsgBody();
        }
        return shorten ? shorten(text) : text;
    }

    /** Title of the link card that shares a message: the chat's name. */
    public String getLinkTitle(Context context, ChatMessage2 chatInfo, boolean shorten) {
        String title = getDisplayName(chatInfo.getChatType(), chatInfo.getChatId());
        if (TextUtils.isEmpty(title)) {
            title = chatInfo.getDisplayName();
        }
        return shorten ? shorten(title) : title;
    }

    public String getLinkSummary(Context context, ChatMessage2 chatInfo, boolean shorten) {
        return getMessageSummary(context, chatInfo, shorten);
    }

    private static String shorten(String text) {
        if (text == null || text.length() <= SHORT_SUMMARY_LENGTH) {
            return text;
        }
        return text.substring(0, SHORT_SUMMARY_LENGTH) + "...";
    }

    /**
     * Whether a text is longer than one text message carries. With showTip the user is told,
     * by tip or, when tip is null, by the standard message.
     */
    public boolean isTextTooLong(Context context, String text, boolean showTip, String tip) {
        boolean tooLong = text != null && text.length() > MAX_TEXT_LENGTH;
        if (tooLong && showTip && context != null) {
            if (tip == null) {
                Toast.makeText(context, R.string.chat_text_length_beyond, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            }
        }
        return tooLong;
    }

    public boolean isOverLength(Context context, String text, boolean showTip, String tip) {
        return isTextTooLong(context, text, showTip, tip);
    }

    // ---------------------------------------------------------------- long-press menus

    /**
     * Adds the apps that act on messages of this kind to a long-press menu (func 1 text, 3
     * files and media). In batch selection no app item is added: an app acts on one message.
     */
    public ChatMenuBuilder appendGroupAppItems(Context context, ChatMessage2 chat, ChatMenuBuilder menu,
                                               boolean batchSelecting) {
        return appendApps(menu, 1, batchSelecting);
    }

    public ChatMenuBuilder appendMenuItems(Context context, ChatMessage2 chat, ChatMenuBuilder menu,
                                           boolean batchSelecting) {
        return appendApps(menu, 3, batchSelecting);
    }

    private ChatMenuBuilder appendApps(ChatMenuBuilder menu, int func, boolean batchSelecting) {
        if (batchSelecting) {
            return menu;
        }
        List<String> names = new ArrayList<>();
        List<EappEntity> apps = EappLogic.getInstance().getMenuNames(names, func);
        for (int i = 0; i < apps.size() && i < names.size(); i++) {
            menu.addMenu(names.get(i), apps.get(i), i);
        }
        return menu;
    }

    // ---------------------------------------------------------------- sending

    public LinkedBlockingQueue<ChatMessage2> getRetryQueue() {
        return retryQueue;
    }

    /**
     * Sends a stored message. tmsg sends it as a temporary-chat message (tmsg_request, with the
     * verify answer when one is given); otherwise as msg_request. Group and topic sends wait for
     * their acknowledgement in the pending sets.
     */
    public void sendMessage(long senderUid, ChatMessage2 chat, String body, int chatType, boolean tmsg,
                            VerifyResponse verify) {
        if (chat == null) {
            return;
        }
        if (body != null) {
            chat.setMsgBody(body);
        }
        chat.setChatType(chatType);
        markSending(chat);
        String uid = String.valueOf(senderUid);
        BaseCommand command;
        if (tmsg || tmsgPolicy && ContactManager.getInstance().isStrangerChat(chatType, chat.getChatId())) {
            command = verify == null ? new TmsgRequestCommand(uid, chat) : new TmsgRequestCommand(uid, chat, verify);
        } else {
            command = new MsgRequestCommand(uid, chat);
        }
        long rowId = rowIdOf(chat);
        if (chatType == 2) {
            pendingGroupMessages.add(rowId);
        } else if (chatType == 6) {
            pendingTopicMessages.add(rowId);
        }
        NetManager.getInstance().getRetryControl().enqueueMessage(command, retryCallback);
    }

    /** Sends a stored message to the chat toId, keeping its body. */
    public void sendMessage(long senderUid, ChatMessage2 chat, long toId, int chatType, boolean tmsg,
                            VerifyResponse verify) {
        if (chatType == 2 || chatType == 6) {
            chat.setOppositeOwner(toId);
        } else {
            chat.setOppositeUid(toId);
        }
        sendMessage(senderUid, chat, (String) null, chatType, tmsg, verify);
    }

    public void sendMessage(UserAccount account, ChatMessage2 chat, String body, int chatType, boolean tmsg,
                            VerifyResponse verify) {
        sendMessage(account == null ? 0 : account.imid, chat, body, chatType, tmsg, verify);
    }

    /** Sends a stored message as a plain msg_request (public accounts, type 7). */
    public void sendSimpleMessage(long senderUid, ChatMessage2 chat, String body) {
        sendMessage(senderUid, chat, body, chat.getChatType(), false, null);
    }

    public void sendSimpleMessage(long senderUid, ChatMessage2 chat, long toId) {
        sendMessage(senderUid, chat, toId, chat.getChatType(), false, null);
    }

    public void sendSimpleMessage(UserAccount account, ChatMessage2 chat, String body) {
        sendSimpleMessage(account == null ? 0 : account.imid, chat, body);
    }

    /** The server's answers to the messages sent (msg_request, tmsg_request) and to their verify. */
    @Override
    public List<String> getCommandNames() {
        return Arrays.asList(MsgRequestCommand.getMsgRequestKey(), TmsgRequestCommand.getTmsgRequestKey(),
                VerifyCommand.getCommandName());
    }

    /**
     * An answer to a sent message ends the wait for it in RetryControl: code 200 with the ids the
     * server gave the message (s_basemsgid, s_msgid2) and its receipt's unread count, any other
     * code as a failure. Messages that others send (tmsg_request R) are NotificationLogic's.
     * The verify sent before a message to a friend (temporary session) waits in RetryControl
     * too; its v_code reaches the sender through TransactionChannel. Other verifies are
     * SystemMessageLogic's.
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        boolean verify = command instanceof VerifyCommand
                && ((VerifyCommand) command).verifyType == VerifyCodeType.VerifyCodeTmpSession;
        if (!verify && !(response instanceof MsgReceiptSummaryResponse)) {
            return;
        }
        RetryControl control = NetManager.getInstance().getRetryControl();
        if (response.statusCode != StausCode.SUCCESS) {
            control.notifyFailure(response.seq, response.statusCode);
        } else if (verify) {
            control.notifySuccess(response.seq, response.statusCode, 0L, 0L, -1);
        } else {
            MsgReceiptSummaryResponse ack = (MsgReceiptSummaryResponse) response;
            control.notifySuccess(ack.seq, ack.statusCode, ack.sBaseMsgId, ack.msgId2, ack.unReadCount);
        }
    }

    /** RetryControl waits for the answer itself, and sends again when none comes. */
    @Override
    public void onCommandTimeout(BaseCommand command) {
    }

    /**
     * Stores a local tip (system message of the given kind) in a chat, such as 18 "blocked by
     * the friend"; returns its row id.
     */
    public long addTipMessage(long chatId, int chatType, int systemType, long msgKey) {
        MessageChat tip = new MessageChat();
        tip.setMsgType(chatType);
        if (chatType == 2 || chatType == 6) {
            tip.setGroupId(chatId);
        } else {
            tip.setOppositeUid(chatId);
        }
        tip.setSourceType(systemType);
        tip.setMsgKeyOne(msgKey);
        tip.setSentStatus(1);
        long rowId = insert(storeOf(chatType), tip);
        UIEvent.getInstance().postArgsEvent(50, (int) rowId, chatType);
        return rowId;
    }

    public long sendSystemMessage(long chatId, int chatType, int systemType, long msgKey) {
        return addTipMessage(chatId, chatType, systemType, msgKey);
    }

    /**
     * Puts messages whose send was cut off (by a restart or a lost link) back in the queue, and
     * sends what the queue holds again.
     */
    void resendPendingList(List<MessageChat> pending) {
        if (pending == null) {
            return;
        }
        long self = AccountManager.getInstance().getCurrentUid();
        for (MessageChat mc : pending) {
            ChatMessage2 chat = buildChatMessage(self, mc.getMsgId(), mc);
            try {
                retryQueue.put(chat);
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "resendPendingList interrupted");
                Thread.currentThread().interrupt();
                return;
            }
        }
        ChatMessage2 queued;
        while ((queued = retryQueue.poll()) != null) {
            sendMessage(self, queued, (String) null, queued.getChatType(), false, null);
        }
    }

    // ---------------------------------------------------------------- building messages

    private static <T extends BaseMessage> T address(T message, long chatId, int chatType) {
        message.setSenderId(AccountManager.getInstance().getCurrentUid());
        message.setReceiverId(chatId);
        message.setChatType(chatType);
        return message;
    }

    public BaseMessage buildTextMessage(long chatId, int chatType, String text) {
        TextMessageBuilder builder = address(new TextMessageBuilder(), chatId, chatType);
        builder.setMessage(text);
        return builder;
    }

    public List<BaseMessage> buildImageMessages(List<ShareMessage> images, long chatId, int chatType) {
        List<BaseMessage> list = new ArrayList<>();
        for (ShareMessage image : images) {
            ImageMessage message = address(new ImageMessage(), chatId, chatType);
            message.setNeedWaitingFileTransfer(true);
            message.setNeedCompress(true);
            message.setSrcPath(image.imagePath);
            list.add(message);
            if (!TextUtils.isEmpty(image.inputText)) {
                list.add(buildTextMessage(chatId, chatType, image.inputText));
            }
        }
        return list;
    }

    /** One file message per path, then the comment, if any, as text. */
    public List<BaseMessage> buildFileMessages(List<String> paths, long chatId, int chatType, String comment) {
        List<BaseMessage> list = new ArrayList<>();
        for (String path : paths) {
            BosFileMessage message = address(new BosFileMessage(), chatId, chatType);
            message.setNeedWaitingFileTransfer(true);
            message.setFilePath(path);
            list.add(message);
        }
        if (!TextUtils.isEmpty(comment)) {
            list.add(buildTextMessage(chatId, chatType, comment));
        }
        return list;
    }

    public BaseMessage buildVCardMessage(ShareInfo vCard, int chatType, long chatId) {
        VCardMessageBuilder builder = address(new VCardMessageBuilder(), chatId, chatType);
        builder.setVCard(vCard);
        return builder;
    }

    /** The shared content, then the comment the user typed, if any. */
    public List<BaseMessage> buildShareMessages(ShareMessage share, int chatType, long chatId) {
        List<BaseMessage> list = new ArrayList<>();
        ShareMessageBuilder builder = address(new ShareMessageBuilder(), chatId, chatType);
        builder.setShareMessage(share);
        list.add(builder);
        if (!TextUtils.isEmpty(share.inputText)) {
            list.add(buildTextMessage(chatId, chatType, share.inputText));
        }
        return list;
    }

    public void sendText(long chatId, int chatType, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        MsgSenderManager.getInstance().sendMessage(buildTextMessage(chatId, chatType, text));
    }

    public void sendImages(List<ShareMessage> images, long chatId, int chatType) {
        MsgSenderManager.getInstance().sendMessageList(buildImageMessages(images, chatId, chatType));
    }

    public void sendFiles(List<String> paths, long chatId, int chatType) {
        sendFiles(paths, chatId, chatType, null);
    }

    public void sendFiles(List<String> paths, long chatId, int chatType, String comment) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        MsgSenderManager.getInstance().sendMessageList(buildFileMessages(paths, chatId, chatType, comment));
    }

    public void sendVCard(ShareInfo vCard, int chatType, long chatId) {
        MsgSenderManager.getInstance().sendMessage(buildVCardMessage(vCard, chatType, chatId));
    }

    public void sendShare(ShareMessage share, int chatType, long chatId) {
        MsgSenderManager.getInstance().sendMessageList(buildShareMessages(share, chatType, chatId));
    }

    /** Sends photos picked in the album to the open chat, full size where the user asked. */
    public void sendPhotos(Photo[] photos) {
        List<BaseMessage> list = new ArrayList<>();
        for (Photo photo : photos) {
            ImageMessage message = address(new ImageMessage(), currentChatId, currentChatType);
            message.setNeedWaitingFileTransfer(true);
            message.setNeedCompress(true);
            message.setFullImage(photo.isFullImage);
            message.setSrcPath(photo.photoPath);
            list.add(message);
        }
        MsgSenderManager.getInstance().sendMessageList(list);
    }

    /**
     * Sends to the open chat an image the app already holds under its key (the image file's name
     * in the cache), as it is, without compressing it again.
     */
    public void sendImage(String key, int width, int height) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ImageMessage message = address(new ImageMessage(), currentChatId, currentChatType);
        message.setNeedWaitingFileTransfer(true);
        message.setNeedCompress(false);
        message.setMd5(key);
        message.setImageHeight(height);
        message.setImageWidth(width);
        MsgSenderManager.getInstance().sendMessage(message);
    }

    /** Works out the size of the photos on a worker thread; it arrives as UI event 12398. */
    public void calculateImageSize(Photo[] photos) {
        TaskExecutor.getInstance().execute(new PhotoSizeTask(photos));
    }

    public void sendVideo(String path) {
        sendVideos(Collections.singletonList(path), currentChatId, currentChatType);
    }

    /** One video message per file; each waits for its upload. */
    public void sendVideos(List<String> paths, long chatId, int chatType) {
        for (String path : paths) {
            File file = new File(path);
            VideoEntity video = new VideoEntity();
            video.originalVideoUrl = path;
            video.videoName = file.getName();
            video.videoSize = file.length();
            VideoMessageBuilder builder = address(new VideoMessageBuilder(), chatId, chatType);
            builder.setNeedWaitingFileTransfer(true);
            builder.setVideoEntity(video);
            MsgSenderManager.getInstance().sendMessage(builder);
        }
    }

    /** Sends a file found in the file list to a chat. */
    public void forwardFile(String path, long chatId, int chatType) {
        sendFiles(Collections.singletonList(path), chatId, chatType);
    }

    /**
     * Tells the chat list that a message changed (its send status, say): the open chat shows the
     * item again.
     */
    public static void post(ChatMessage2 chat) {
        if (chat == null) {
            return;
        }
        MessageEvent event = new MessageEvent();
        // 1 one-to-one, 2 group, 3 topic, as the stores are told apart.
        event.setEventType(chat.getChatType() == 2 ? 2 : chat.getChatType() == 6 ? 3 : 1);
        event.addMessage(chat);
        TransactionChannel.getInstance().dispatchNotify(event);
    }

    // ---------------------------------------------------------------- forwarding

    /**
     * Copies of messages addressed to another chat, not stored yet, then the leave message, if
     * any, as text.
     */
    public List<ChatMessage2> buildForwardMessages(List<ChatMessage2> messages, int chatType, long chatId,
                                                   String leaveMessage) {
        List<ChatMessage2> list = queryMessagesForSend(messages, chatType, chatId, null);
        if (!TextUtils.isEmpty(leaveMessage)) {
            ChatMessage2 text = new ChatMessage2();
            text.setMsgBody(leaveMessage);
            text.setDisplayMsg(leaveMessage);
            list.add(readdress(text, chatType, chatId));
        }
        return list;
    }

    /**
     * Copies of messages for one target chat, in message order; messages that can't be forwarded
     * are left out. sessionTag, when given, marks the copies of one forward.
     */
    public List<ChatMessage2> queryMessagesForSend(List<ChatMessage2> messages, int chatType, long chatId,
                                                   String sessionTag) {
        List<ChatMessage2> sorted = new ArrayList<>(messages);
        Collections.sort(sorted, messageComparator);
        List<ChatMessage2> list = new ArrayList<>();
        for (ChatMessage2 src : sorted) {
            if (src.isForwardForbidden()) {
                continue;
            }
            ChatMessage2 copy = new ChatMessage2();
            copy.setMsgBody(src.getMsgBody());
            copy.setDisplayMsg(src.getDisplayMsg());
            copy.setMessageKind(src.getMessageKind());
            copy.setDisplayMsgType(src.getDisplayMsgType());
            copy.setAudioObject(src.getAudioObject());
            copy.setShareMessage(src.getShareMessage());
            copy.setFileShare(src.getFileShare());
            if (sessionTag != null) {
                copy.setExtraInfo(sessionTag);
            }
            list.add(readdress(copy, chatType, chatId));
        }
        return list;
    }

    private static ChatMessage2 readdress(ChatMessage2 chat, int chatType, long chatId) {
        long self = AccountManager.getInstance().getCurrentUid();
        chat.setMsgType(chatType);
        if (chatType == 2 || chatType == 6) {
            chat.setOppositeOwner(chatId);
            chat.setOppositeUid(self);
        } else {
            chat.setOppositeUid(chatId);
        }
        chat.from = self;
        chat.setSentStatus(4);
        chat.setInbound(false);
        chat.setLocalMsgId(System.currentTimeMillis());
        return chat;
    }

    public boolean isForwardForbidden(List<ChatMessage2> messages) {
        for (ChatMessage2 message : messages) {
            if (message.isForwardForbidden()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the picked targets hold apps (type 10). */
    public boolean containsAppTarget(Map<Integer, List<Long>> targets) {
        List<Long> apps = targets.get(10);
        return apps != null && !apps.isEmpty();
    }

    /** Sends the messages, and the leave message, to every picked chat. */
    public void forwardMessages(List<ChatMessage2> messages, Map<Integer, List<Long>> targets, String leaveMessage) {
        for (Map.Entry<Integer, List<Long>> entry : targets.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (long chatId : entry.getValue()) {
                sendForwardMessages(buildForwardMessages(messages, entry.getKey(), chatId, leaveMessage));
            }
        }
    }

    /** Stores the addressed copies (from queryMessagesForSend) in their chats and sends them. */
    public void sendForwardMessages(List<ChatMessage2> copies) {
        for (ChatMessage2 chat : copies) {
            MessageChat row = MessageDao.buildMessage(chat);
            row.setMsgType(chat.getChatType());
            row.setMsgBody(chat.getMsgBody());
            row.setDisplayMsg(chat.getDisplayMsg());
            row.setMessageKind(chat.getMessageKind());
            row.setInOut(true);
            if (chat.isGroupOrTopic()) {
                row.setGroupId(chat.getChatId());
            }
            chat.setMsgDBId(insert(storeOf(chat.getChatType()), row));
            chat.setMsgId(chat.dbId);
            sendMessage(AccountManager.getInstance().getCurrentUid(), chat, (String) null,
                    chat.getChatType(), false, null);
        }
    }

    /**
     * Lets the user pick the chats to forward messages to; the pick comes back to the select
     * screen's callback. checkForbidden refuses at once a list holding a message that can't be
     * forwarded; fromChat marks a forward started in a chat, singleFile a lone file.
     */
    public void forwardMessages(SelectActivity activity, List<ChatMessage2> messages, boolean checkForbidden,
                                boolean fromChat, boolean singleFile) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (checkForbidden && isForwardForbidden(messages)) {
            Toast.makeText(activity, R.string.forward_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d(TAG, "forward " + messages.size() + " fromChat " + fromChat + " singleFile " + singleFile);
        activity.setSelectCallback(new ChatLogic$2(this, activity, messages));
        // The chats to forward to are picked on the select screen; the pick comes back above.
        SelectParameters parameters = new SelectParameters();
        parameters.setMode(0);
        parameters.setSelectType(15);
        parameters.setFilterType(1);
        SelectLauncher.launch(activity, parameters, null);
    }

    public void sendMessages(SelectActivity activity, List<ChatMessage2> messages, boolean checkForbidden,
                             boolean fromChat, boolean singleFile) {
        forwardMessages(activity, messages, checkForbidden, fromChat, singleFile);
    }

    public void forwardMessages(SelectActivity activity, List<ChatMessage2> messages, boolean checkForbidden) {
        forwardMessages(activity, messages, checkForbidden, false, false);
    }

    /** Forwards stored messages (picked on a picture wall, say). */
    public void launch(SelectActivity activity, List<MessageChat> messages, boolean checkForbidden,
                       boolean fromChat, boolean singleFile) {
        forwardMessages(activity, toChatMessages(messages, false, false), checkForbidden, fromChat, singleFile);
    }

    void finishActivities(Activity[] activities) {
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    // ---------------------------------------------------------------- opening a chat at a message

    /**
     * Opens a chat at a message (found by search); from an activity the result comes back with
     * requestCode.
     */
    public void locateMessage(Context context, int requestCode, long chatId, int chatType, long msgId2,
                              long baseMsgId, String title) {
        Intent intent = new Intent(context, Chat.class);
        intent.putExtra("chatUserImid", chatId);
        intent.putExtra("chat_intent_type", chatType);
        intent.putExtra("from_chat_search", true);
        intent.putExtra("msg_body", title);
        intent.putExtra("base_msg_id", baseMsgId);
        intent.putExtra("msg_id2", msgId2);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens a chat at a message (found by search). */
    public void openChatAtMessage(Context context, long chatId, int chatType, long msgId2, long baseMsgId) {
        Intent intent = new Intent(context, Chat.class);
        intent.putExtra("chatUserImid", chatId);
        intent.putExtra("chat_intent_type", chatType);
        intent.putExtra("from_chat_search", true);
        intent.putExtra("base_msg_id", baseMsgId);
        intent.putExtra("msg_id2", msgId2);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openChatSearchResult(Context context, int requestCode, long chatId, int chatType, long msgId2,
                                     long baseMsgId, String title) {
        locateMessage(context, requestCode, chatId, chatType, msgId2, baseMsgId, title);
    }
}
