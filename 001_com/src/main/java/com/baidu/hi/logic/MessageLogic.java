/*
 * Singleton that handles message recall, message deletion, conversation clearing and read receipts
 * for single, group and topic chats, and serves as the network listener for those commands and the
 * server pushes that go with them. Public methods repair message fields from the database, send
 * commands through NetManager and record each sequence number in pending collections. onResponse
 * and onCommandTimeout look those numbers up to match answers to requests, then rewrite rows,
 * patch stored conversation summaries, remove local media files and broadcast UIEvent codes. After
 * login the fetch methods page through server op lists from saved timestamps until a SUCCESS page
 * stores the new timestamp and closes that login step.
 */
package com.baidu.hi.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactDeleteCommand;
import com.baidu.hi.bean.command.MsgDeleteCommand;
import com.baidu.hi.bean.command.MsgRecallCommand;
import com.baidu.hi.bean.command.MsgReceiptAckCommand;
import com.baidu.hi.bean.command.MsgReceiptDetailCommand;
import com.baidu.hi.bean.command.QueryOpListCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ConversationDeleteNotifyResponse;
import com.baidu.hi.bean.response.ConversationDeleteResponse;
import com.baidu.hi.bean.response.MsgDeleteNotifyResponse;
import com.baidu.hi.bean.response.MsgDeleteResponse;
import com.baidu.hi.bean.response.MsgRecallNotifyResponse;
import com.baidu.hi.bean.response.MsgRecallResponse;
import com.baidu.hi.bean.response.MsgReceiptAckNotifyResponse;
import com.baidu.hi.bean.response.SimpleResponse;
import com.baidu.hi.bean.response.MsgReceiptDetailResponse;
import com.baidu.hi.bean.response.QueryGetOpListResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.MsgCancelConfig;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.crypto.CryptoUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.CloudFileDBUtil;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.entity.MsgBatchSelectInfo;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.view.FShareActivity;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;
import com.baidu.hi.message.MessageStamp;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.receipt.ReceiptDetail;
import com.baidu.hi.receipt.ReceiptDetailPersonData;
import com.baidu.hi.receipt.ReceiptLogger;
import com.baidu.hi.receipt.ReceiptMsgDetailGettedEvent;
import com.baidu.hi.receipt.ReceiptMsgLocalDetailGettedEvent;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.ExpressionHelper;
import com.baidu.hi.utils.ListUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ProgressUtil;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.video.otto.OnVideoEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements CommandListener, so commands sent with this as listener report their answers and
 * timeouts back to the same shared instance; getCommandNames lists the command and notify keys
 * that onResponse branches on.
 */
public class MessageLogic implements CommandListener {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object rather than a partly initialised one.
     */
    private static volatile MessageLogic instance;
    /**
     * Static cap for selectedMsgs, enforced by addSelectedMsg. setMaxSelectCount replaces it only
     * with positive values, and because the field is static the new limit applies to every caller.
     */
    private static int maxSelectCount = 10;
    /**
     * AckEntity values for read acks already sent. sendReceiptReadAck treats an entity already in
     * this list as a duplicate and sends nothing. A timed-out ack is removed again so that it can
     * be resent.
     */
    private final List<AckEntity> readAckRequests;
    /**
     * Sequence numbers of op-list queries still waiting for an answer. onResponse applies an
     * op-list page only when it can remove the page's seq from here, so stray or repeated pages
     * are ignored.
     */
    private final List<Integer> pendingOpListSeqs = new ArrayList<Integer>();
    /**
     * Sequence numbers of message-delete and conversation-clear requests. Their A packets are
     * acted on only when this list held the seq and it is removed.
     */
    private final List<Integer> pendingDeleteSeqs = new ArrayList<Integer>();
    /**
     * Maps a receipt request seq to a row id (for acks) or a base message id (for detail queries).
     * A seq present here is what marks a receipt answer as belonging to this client.
     */
    private final Map<Integer, Long> receiptBaseMsgIds = new HashMap<Integer, Long>();
    /**
     * Maps a receipt request seq to the msgKeyOne of the message. It is later reported as
     * base_msg_id in the status bundle.
     */
    private final Map<Integer, Long> receiptMsgKeyOnes = new HashMap<Integer, Long>();
    /**
     * Maps a receipt request seq to the ChatMessage2 the request was built from. It is handed back
     * with the result and is the source of the chat id.
     */
    private final Map<Integer, ChatMessage2> receiptChatInfos = new HashMap<Integer, ChatMessage2>();
    /**
     * Maps a receipt ack seq to the chat type, which selects the table to update when the answer
     * arrives. get returns 0 for a seq that was never stored.
     */
    private final SparseIntArray sentMsgTypes;
    /**
     * Counter behind createMsg. getAndIncrement yields 0, 1, 2 and so on without locking, even
     * when called from several threads.
     */
    private final AtomicInteger idGenerator = new AtomicInteger(0);
    /**
     * Maps seq to true for commands awaiting an answer. onCommandTimeout only dismisses the
     * loading view and shows a toast for seqs found here. Each answer deletes its seq, so a late
     * timeout stays silent.
     */
    private final SparseBooleanArray pendingSeqFlags = new SparseBooleanArray();
    /**
     * Seqs of recall A packets this client received. A recall N packet carrying the same seq is
     * handled as the echo of this user's own recall and may trigger the first-use dialog.
     */
    private final Set<Integer> recalledMsgIds = new HashSet<Integer>();
    /**
     * Messages picked through addSelectedMsg, capped at maxSelectCount and serialised by
     * buildSelectedMsgsJson. This list is separate from batchSelection.
     */
    private final List<ChatMessage2> selectedMsgs;
    /**
     * Context passed to the last recall call. The first-use dialog is built with it when the
     * matching N packet arrives, so it must still be usable at that time.
     */
    Context mContext;
    /**
     * Last local receipt detail event, kept so that a screen created after the event was posted
     * can still fetch it.
     */
    ReceiptMsgLocalDetailGettedEvent localReceiptDetailEvent;
    /**
     * Set on the main thread once the first-use recall dialog is showing. applyRecall reads it to
     * avoid dismissing that dialog, then resets it to false.
     */
    boolean recallDialogShown = false;
    /**
     * Current multi-select state. It is null until startBatchSelect or addBatchSelectMsg creates
     * it.
     */
    private MsgBatchSelectInfo batchSelection;
    /**
     * Toggled only by enableBatchSelect and disableBatchSelect.
     */
    private boolean batchSelectActive = true;
    /**
     * Set false when a recall N packet is handled and true again when a recall op-list page
     * arrives. While it is false, deleteAudioFile also stops playback of the voice file it
     * removes.
     */
    private boolean recallIdle = true;
    /**
     * Each refresher is created once and reused. Every getter call overwrites the logId it
     * carries.
     */
    private RecallListRefresher recallListRefresher;
    private DeletedListRefresher deletedListRefresher;
    private ReceiptListRefresher receiptListRefresher;
    /**
     * Last result of a server receipt detail query, returned by getReceiptDetailEvent.
     */
    private ReceiptMsgDetailGettedEvent receiptDetailEvent;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private MessageLogic() {
        sentMsgTypes = new SparseIntArray();
        readAckRequests = new ArrayList<AckEntity>();
        selectedMsgs = new ArrayList<ChatMessage2>();
    }

    public static MessageLogic getInstance() {
        // The unsynchronised null test keeps the common path lock-free. The second test inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (MessageLogic.class) {
                if (instance == null) {
                    instance = new MessageLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true at most once per preference store. When the installed versionCode is 89, it
     * reads the stored flag (defaulting to true) and then writes false, so later calls return
     * false. Any other version, or missing package info, returns false and leaves the flag
     * untouched.
     */
    private boolean isFirstRecallUse() {
        PackageManager manager = HiApplication.context.getPackageManager();
        String packageName = HiApplication.context.getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (final NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        }

        if (info.versionCode == 89) {
            final boolean firstUse = PreferenceUtil.getBoolean("msg_recall_first_use", true);
            PreferenceUtil.putBoolean("msg_recall_first_use", false);
            return firstUse;
        } else {
            return false;
        }
    }

    /**
     * Requires both the app-level online state and a connected network. When either is missing it
     * shows the recall network toast before returning false, so callers need no message of their
     * own.
     */
    private boolean isNetworkAvailable() {
        boolean onLine = HiApplication.isOnline();
        boolean networkOk = NetworkUtil2.isConnected();
        if (!networkOk || !onLine) {
            ToastUtil.showToast(R.string.recall_network_error);
            return false;
        } else {
            if (networkOk && onLine) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 应用撤回结果
     */
    private void applyRecall(final MsgRecallNotifyResponse recallMsg) {
        // Rewrites a recalled message in place. It finds the row by base id, chat type and chat
        // id, deletes the local files, and replaces body and kind in the matching table. It then
        // dispatches a MessageEvent if no notification was shown, patches the stored conversation
        // summary and broadcasts 589825 with the details. If the row is not stored locally,
        // nothing changes.
        if (recallMsg != null) {
            LogUtil.d("MessageLogic", "DEBUGRECALLMSG::recallMsg: " + recallMsg.xml +
                    " id2: " + recallMsg.msgId2 + " smsgid: " + recallMsg.baseMsgId);
        }
        int chatType = recallMsg.msgType;
        long id2 = recallMsg.msgId2;
        long base = recallMsg.baseMsgId;
        long chatId = recallMsg.chatId;
        long sender = recallMsg.from;
        // When a recall in a chat other than group (2) or topic (6) names the current user as chat
        // id, the sender's id is used instead. The single-chat lookups below key the row by that
        // id.
        if (chatType != 2 && chatType != 6 &&
                (chatId == AccountManager.getInstance().getCurrentUid())) {
            chatId = sender;
        }
        // Closes the dialog DialogManager opened for this same message, unless the first-use
        // recall dialog was just shown and must stay up. The flag is cleared right after in both
        // cases.
        if ((DialogManager.getInstance().pendingMsgId == base) && !recallDialogShown) {
            Dialog dialog = DialogManager.getInstance().currentDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        recallDialogShown = false;
        MessageChat messageChat = findMsg(base, chatType, chatId);
        if (messageChat != null) {
            // Kind captured before it is overwritten. It is sent later as origin_msg_type.
            int originMsgKind = messageChat.getMessageKind();
            // Must run before setMessageKind below, because deleteFileAfterRecall chooses which
            // files to remove from the current kind.
            deleteFileAfterRecall(messageChat);
            boolean updateResult = false;
            final int bodyId;

            // The placeholder text differs depending on isInOut.
            if (messageChat.isInOut()) {
                bodyId = R.string.recall_msg_body;
            } else {
                bodyId = R.string.recall_msg_body_other;
            }
            String msg = HiApplication.context.getResources().getString(bodyId);
            int status = 0;
            boolean hasAt = messageChat.isGroupAtFlag();
            List<MessageChat> messageChats = new ArrayList<MessageChat>(1);
            // Kinds 2 and 36 become kind 71 when getRecallStatus returns exactly 1 for this key
            // and chat. Every other case, including other counts, becomes kind 43.
            if (isEditableMsgType(messageChat.getMessageKind()) &&
                    (getRecallStatus(base, chatType, chatId) == 1)) {
                messageChat.setMessageKind(71);
            } else {
                messageChat.setMessageKind(43);
            }
            messageChat.setDisplayMsg(msg);
            messageChats.add(messageChat);
            boolean hasShown;
            // Each branch updates the table for its chat type and asks shouldNotify for hasShown.
            // status is 9 when the message is this user's and -3 otherwise. Single chats decide
            // this by isInOut; groups and topics compare the sender uid with the current uid. Type
            // 7 updates no row, so updateResult stays false.
            switch (chatType) {
                case 1:
                    status = messageChat.isInOut() ? 9 : -3;
                    updateResult = MessageDao.getInstance().
                            updateRecalledMsg(base, msg, messageChat.getMessageKind(), chatId);
                    hasShown = MessageManager.getInstance().shouldNotify(messageChat.getOppositeUid(), chatType);
                    break;
                case 2:
                    status = messageChat.getOppositeUid() == AccountManager.getInstance().getCurrentUid() ? 9 : -3;
                    updateResult = GroupMessageDBUtil.getInstance().
                            updateRecalledMessage(base, msg, messageChat.getMessageKind(), chatId);
                    hasShown = MessageManager.getInstance().shouldNotify(messageChat.getGroupId(), chatType);
                    break;
                case 6:
                    status = messageChat.getOppositeUid() == AccountManager.getInstance().getCurrentUid() ? 9 : -3;
                    updateResult = TopicMessageDBUtil.getInstance().
                            updateRecalledMsg(base, msg, messageChat.getMessageKind(), chatId);
                    hasShown = MessageManager.getInstance().shouldNotify(messageChat.getGroupId(), chatType);
                    break;
                case 7:
                    hasShown = false;
                    break;
                default:
                    status = messageChat.isInOut() ? 9 : -3;
                    updateResult = MessageDao.getInstance().
                            updateRecalledMsg(base, msg, messageChat.getMessageKind(), chatId);
                    hasShown = MessageManager.getInstance().shouldNotify(messageChat.getOppositeUid(), chatType);
                    if (!hasShown) {
                        // For chat type 4, hasShown is forced true, so the extra MessageEvent
                        // below is never dispatched.
                        if (chatType == 4) {
                            hasShown = true;
                        }
                    }
                    break;
            }
            // When shouldNotify returned false, a MessageEvent carrying the rewritten message is
            // dispatched so that the notification path also learns of the recall.
            if (!hasShown) {
                MessageEvent event = new MessageEvent();
                List<MessageChat> chatMsgs = new ArrayList<MessageChat>();
                chatMsgs.add(messageChat);
                event.setMessages(chatMsgs, true);
                TransactionChannel.getInstance().dispatchNotify(event);
            }
            NotificationLogic.getInstance().saveContacts(messageChats);

            // Only the five listed columns are loaded into a fresh Conversation. An id greater
            // than -1 afterwards is treated as a found row; otherwise the summary update is
            // skipped entirely.
            ChatSessionCVBuilder sessionCVBuilder = new ChatSessionCVBuilder(new Conversation());
            ConversationDBUtil.getInstance().
                    fillConversation(chatId, chatType, new String[]{
                            "_id",
                            "msg_groupat_unread",
                            "msg_key_one",
                            "is_follow_me",
                            "follow_msg_ids"}, sessionCVBuilder);
            if (sessionCVBuilder.getValue().getId() > -1) {
                // Recalling an @-message lowers the unread @ count by one without going below
                // zero: 3 becomes 2, and 0 stays 0.
                if (hasAt) {
                    int hasAtValue = 0;
                    if (sessionCVBuilder.getValue().getMsgGroupAtUnread() > 0) {
                        hasAtValue = sessionCVBuilder.getValue().getMsgGroupAtUnread() - 1;
                    }
                    sessionCVBuilder.getValue().setMsgGroupAtUnread(hasAtValue);
                    sessionCVBuilder.withMsgGroupAtUnread();
                }
                // The summary body, status and type are replaced only when the conversation's
                // stored msg_key_one equals the recalled base id.
                if (sessionCVBuilder.getValue().getMsgKeyOne() == base) {
                    sessionCVBuilder.getValue().setSentStatus(status);
                    sessionCVBuilder.getValue().setMsgBody(msg);
                    sessionCVBuilder.getValue().setMsgType(0);
                    sessionCVBuilder.withSentStatus().withMsgBody().withMsgType();
                }

                // Removes the pair "baseKey,msgId2" from the comma list and tidies separators.
                // With pair 11,22: "11,22,33,44" becomes ",33,44", then "33,44". "33,44,11,22"
                // becomes "33,44," then "33,44". "1,2,11,22,5,6" becomes "1,2,,5,6" then
                // "1,2,5,6". An empty remainder clears isFollowMe. A remainder equal to the follow
                // uid is kept untrimmed.
                if (updateResult && sessionCVBuilder.getValue().isFollowMe() && !TextUtils.isEmpty(messageChat.getFollowUid())) {
                    String followIds = sessionCVBuilder.getValue().getFollowMsgIds().replace(messageChat.getBaseMessageKey() + "," +
                            messageChat.getsMsgId2(), "");
                    if (TextUtils.isEmpty(followIds)) {
                        sessionCVBuilder.getValue().setFollowMe(false);
                        sessionCVBuilder.withIsFollowMe();
                    } else if (!messageChat.getFollowUid().equals(followIds)) {
                        if (followIds.startsWith(",")) {
                            followIds = followIds.substring(1, followIds.length());
                        } else if (followIds.endsWith(",")) {
                            followIds = followIds.substring(0, followIds.length() - 1);
                        } else {
                            followIds = followIds.replace(",,", ",");
                        }
                    }
                    sessionCVBuilder.getValue().setFollowMsgIds(followIds);
                    sessionCVBuilder.withFollowMsgIds();
                }
                // Saves the builder. The with... calls above decide which columns are written,
                // which is why follow_update below checks its ContentValues.
                ConversationDBUtil.getInstance().saveConversation(sessionCVBuilder);
            }
            // Screens hear about the recall only if the table update succeeded. Follow fields are
            // added to the bundle only when is_follow_me was actually written above.
            if (updateResult) {
                Bundle data = new Bundle();
                data.putLong("chat_id", chatId);
                data.putInt("chat_type", chatType);
                data.putInt("msg_type", messageChat.getMessageKind());
                data.putInt("origin_msg_type", originMsgKind);
                data.putLong("msg_id_2", id2);
                data.putLong("base_msg_id", base);
                data.putString("msg_body", msg);
                data.putBoolean("is_group_at", hasAt);
                data.putString("display_name", messageChat.getDisplayName());
                if (sessionCVBuilder.getContentValues().containsKey("is_follow_me")) {
                    data.putBoolean("follow_update", true);
                    data.putBoolean("is_follow_me",
                            sessionCVBuilder.getValue().isFollowMe());
                    data.putString("follow_msg_ids",
                            sessionCVBuilder.getValue().getFollowMsgIds());
                }
                UIEvent.getInstance().sendEvent(589825, data);
                // For group or topic @-messages whose group or topic has scheme 5, the group
                // assistant is refreshed and event 53 is sent. A group or topic that cannot be
                // loaded counts as not scheme 5.
                if (hasAt && ((chatType == 2) ||
                        (chatType == 6))) {
                    boolean isNewGroupAssistantMsg = true;
                    switch (chatType) {
                        case 2:
                            Group group = GroupManager.getInstance().getGroupById(chatId);
                            if (group == null || group.scheme != 5) {
                                isNewGroupAssistantMsg = false;
                            }
                            break;
                        case 6:
                            Topic topic = TopicLogic2.getInstance().getTopicOrLoad(chatId);
                            if (topic == null || topic.scheme != 5) {
                                isNewGroupAssistantMsg = false;
                            }
                            break;
                    }
                    if (isNewGroupAssistantMsg) {
                        ConversationLogic.getInstance().refreshGroupAssistant();
                        UIEvent.getInstance().sendEvent(53);
                    }
                }
            } else {
                LogUtil.I("MessageLogic", "recallMsg::更新AIO失败");
            }
        }
    }

    /**
     * 处理消息回执N包
     */
    private void handleReadNotifyResponse(MsgReceiptAckNotifyResponse notify) {
        // A null packet is ignored. Otherwise the local copies get new unread counts or send
        // status. onResponse calls processReadNotifyAck right after this with the same packet,
        // which inserts the receipt system message.
        LogUtil.I("MessageLogic", "RECEIPT::updateReceiptReadedCountForSender:: ");
        if (notify == null) {
            return;
        }
        MsgReceiptReadNotify readNotify = notify.readNotify;
        updateReceiptReadCount(readNotify);
    }

    /**
     * 处理消息回执详情A包
     */
    private void processReceiptDetailResponse(MsgReceiptDetailResponse response) {
        // Matches a receipt detail answer to its request through receiptBaseMsgIds and clears all
        // three per-seq entries. It then posts a ReceiptMsgDetailGettedEvent, which is also cached
        // in receiptDetailEvent. An unknown seq is dropped without any event.
        LogUtil.I("MessageLogic", "processMsgReceiptDetailResponse::回执消息详情A包");
        if (receiptBaseMsgIds.containsKey(response.seq)) {
            LogUtil.I("MessageLogic", "onReceivedMessage::回执消息详情A包:  code: "
                    + response.statusCode);
            receiptBaseMsgIds.remove(response.seq);
            if (receiptMsgKeyOnes.containsKey(response.seq)) {
                long msgKey = receiptMsgKeyOnes.remove(response.seq);
                LogUtil.I("MessageLogic", "RECEIPT::onReceivedMessage::msgKeyOne->" + (msgKey));
            }
            ChatMessage2 oldChatInfo = receiptChatInfos.remove(response.seq);
            ReceiptMsgDetailGettedEvent receiptMsgDetailGettedEvent = new ReceiptMsgDetailGettedEvent();
            receiptMsgDetailGettedEvent.setOldChatInformation(oldChatInfo);
            // On success, readers and unreaders are counted and packed four per row. Reader rows
            // are built only when readTimes came back. CANNT_LOGIN sets deleted and falls back to
            // the stored chat info. Every other code only marks failure.
            switch (response.statusCode) {
                case SUCCESS:
                    receiptMsgDetailGettedEvent.setSuccess(true);
                    final ReceiptDetail detail = response.receiptDetail;
                    List<Long> readers = detail.readers;
                    List<Long> unreaders = detail.unreaders;
                    if (readers != null && readers.size() != 0) {
                        receiptMsgDetailGettedEvent.setReadCount(readers.size());
                        if (detail.readTimes != null) {
                            List<ReceiptDetailPersonData> readPersons = ContactsSelectGroupLogic.getInstance().getReceiptDetails(readers, detail.readTimes);
                            List<ReceiptDetailPersonData[]> packedReadPersons = groupReadersIntoRows(readPersons);
                            receiptMsgDetailGettedEvent.setReads(packedReadPersons);
                        }
                    }
                    if (unreaders != null && unreaders.size() != 0) {
                        receiptMsgDetailGettedEvent.setUnreadCount(unreaders.size());
                        List<ReceiptDetailPersonData> unReadPersons = ContactsSelectGroupLogic.getInstance().getReceiptPersons(unreaders);
                        List<ReceiptDetailPersonData[]> packedUnReadPersons = groupReadersIntoRows(unReadPersons);
                        receiptMsgDetailGettedEvent.setUnReads(packedUnReadPersons);
                    }
                    // When the message has no receipt flag, friends receives the first unreader's
                    // contact, or the first reader's contact when nobody is unread. readed is set
                    // whenever there is at least one reader.
                    if (!response.chatInformation.hasReceiptFlag()) {
                        Contact contact1 = null, contact2;
                        if (readers != null && readers.size() != 0) {
                            receiptMsgDetailGettedEvent.setReaded(true);
                            contact1 = ContactManager.getInstance().getContact(readers.get(0));
                        }
                        contact2 = contact1;
                        if (unreaders != null && unreaders.size() != 0) {
                            contact2 = ContactManager.getInstance().getContact(unreaders.get(0));
                        }
                        receiptMsgDetailGettedEvent.setFriends(contact2);
                    }
                    receiptMsgDetailGettedEvent.setDetail(response.receiptDetail);
                    receiptMsgDetailGettedEvent.setChatInformation(response.chatInformation);
                    break;
                case CANNT_LOGIN:
                    receiptMsgDetailGettedEvent.setSuccess(false);
                    receiptMsgDetailGettedEvent.setDeleted(true);
                    receiptMsgDetailGettedEvent.setChatInformation(oldChatInfo);
                    LogUtil.E("MessageLogic", "RECEIPT::processMsgReceiptDetailResponse:: 需要查看详情的回执消息不存在了");
                    break;
                default:
                    receiptMsgDetailGettedEvent.setSuccess(false);
                    break;
            }
            receiptDetailEvent = receiptMsgDetailGettedEvent;
            HiApplication.getInstance().postEvent(receiptMsgDetailGettedEvent);
        }
    }

    /**
     * 处理消息回执读上报ACK包
     */
    private boolean processReceiptAckResponse(SimpleResponse response) {
        // Returns false when the seq is not a pending receipt request. Otherwise it removes every
        // per-seq entry and returns true. msgId is the row id stored by sendReceiptReadAck.
        // chat_id is 0 when no chat info was kept.
        LogUtil.I("MessageLogic", "RECEIPT::processMsgReceiptAckResponse::收到回执消息已读上报A包");
        if (receiptBaseMsgIds.containsKey(response.seq)) {
            LogUtil.I("MessageLogic", "RECEIPT::onReceivedMessage::回执消息上报A包:  code: "
                    + response.statusCode);
            long msgId = receiptBaseMsgIds.remove(response.seq);
            long msgKeyOne = 0;
            if (receiptMsgKeyOnes.containsKey(response.seq)) {
                msgKeyOne = receiptMsgKeyOnes.remove(response.seq);
                LogUtil.I("MessageLogic", "RECEIPT::onReceivedMessage::msgKeyOne->" + (msgKeyOne));
            }
            // Read before the delete on the next line. A seq that was never stored yields type 0,
            // which updateReceiptStatus rejects.
            int chatType = sentMsgTypes.get(response.seq);
            sentMsgTypes.delete(response.seq);
            pendingSeqFlags.delete(response.seq);
            long chatId = 0;
            if (receiptChatInfos.containsKey(response.seq)) {
                ChatMessage2 oldChatInfo = receiptChatInfos.remove(response.seq);
                chatId = oldChatInfo.getChatId();
            }
            Bundle data = new Bundle();
            // SUCCESS and VCODE_TIME_OUT both write sent_status -5 and send 131106. Any other code
            // writes -4 and sends 131105. Both paths use the same bundle fields.
            switch (response.statusCode) {
                case SUCCESS:
                case VCODE_TIME_OUT:
                    data.putLong("chat_id", chatId);
                    data.putInt("chat_type", chatType);
                    data.putLong("_id", msgId);
                    data.putLong("base_msg_id", msgKeyOne);
                    data.putInt("sent_status", -5);
                    updateReceiptStatus(chatType, msgId, "sent_status", "-5");
                    UIEvent.getInstance().sendEvent(131106, data);
                    break;
                default:
                    data.putLong("chat_id", chatId);
                    data.putInt("chat_type", chatType);
                    data.putLong("_id", msgId);
                    data.putLong("base_msg_id", msgKeyOne);
                    data.putInt("sent_status", -4);
                    updateReceiptStatus(chatType, msgId, "sent_status", "-4");
                    UIEvent.getInstance().sendEvent(131105, data);
                    break;
            }

            return true;

        } else {
            return false;
        }

    }

    /**
     * A recall needs a connection, the online state and sentStatus 1. Each failure shows its own
     * toast, and network failures are checked first.
     */
    private boolean canRecallMsg(ChatMessage2 chatInformation) {
        boolean onLine = HiApplication.isOnline();
        boolean networkOk = NetworkUtil2.isConnected();
        boolean sendOk = (chatInformation.getSentStatus() == 1) ? true : false;
        if (!networkOk || !onLine) {
            ToastUtil.showToast(R.string.recall_network_error);
            return false;
        }
        if (!sendOk) {
            ToastUtil.showToast(R.string.chat_send_fail);
            return false;
        }
        if (networkOk && onLine && sendOk) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Before deletion, stops activity tied to the message's media. For kinds 7-9, the audio player
     * is stopped if it is on this file. For kinds 37 and 38, a file-share screen on top is closed
     * when its message key matches, then the transfer is cancelled. If the row is not found,
     * nothing is done.
     */
    private void dealMultiMediaMsg(ChatMessage2 chatInformation) {
        LogUtil.I("MESSAGE_DELETE", "MessageLogic::dealMultiMediaMsg");
        MessageChat messageChat = findMsg(
                chatInformation.msgKeyOne,
                chatInformation.msgType,
                chatInformation.getChatId());
        if (messageChat == null) {
            return;
        }
        switch (messageChat.getMessageKind()) {
            case 7:
            case 8:
            case 9:
                LogUtil.I("MESSAGE_DELETE", "dealMultiMediaMsg::停止正在播放的语音文件");
                stopAudioPlayback(messageChat.getMsgBody());
                break;
            case 37:
            case 38:
                //停止文件下载
                LogUtil.I("MESSAGE_DELETE", "dealMultiMediaMsg::停止文件下载");
                if (chatInformation != null && chatInformation.msgKeyOne == messageChat.getBaseMessageKey()) {
                    BaseBridgeActivity topActivity = BaseBridgeActivity.getTopActivity();
                    if (topActivity instanceof FShareActivity) {
                        topActivity.finish();
                    }
                }
                stopFileDownload(messageChat.getMsgBody());
                break;
            default:
                break;
        }
    }

    //根据消息类型获取消息的实体
    private MessageChat findMsgByType(long rowId, int type) {
        // Looks up a message by database row id in the table for its type. Types 1 and 4 share the
        // single-chat table, 2 is the group table and 6 the topic table. Any other type yields
        // null.
        MessageChat msg = null;
        switch (type) {
            case 1:
            case 4:
                msg = (MessageChat) MessageDao.getInstance().get(rowId);
                break;
            case 2:
                msg = (MessageChat) GroupMessageDBUtil.getInstance().get(rowId);
                break;
            case 6:
                msg = (MessageChat) TopicMessageDBUtil.getInstance().get(rowId);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 已读通知
     */
    private void processReadNotifyAck(MsgReceiptAckNotifyResponse response) {
        // Copies the packet's base id into msgKeyOne before processing, because
        // processReceiptReadNotify checks for duplicates on notify.msgKeyOne.
        LogUtil.I("MessageLogic", "RECEIPT:: processMsgReceiptAckNotifyResponse::收到回执消息通知N包");
        MsgReceiptReadNotify readNotify = response.readNotify;
        readNotify.msgKeyOne = response.sBaseMsgId;
        processReceiptReadNotify(readNotify, false);
    }

    /**
     * 清空会话
     */
    private boolean clearConversations(List<Conversation> conversations) {
        // Applies a list of cleared conversations locally, with the same result rules as
        // clearConversationsByOpList.
        LogUtil.I("MESSAGE_DELETE", "clearConversations::conversations "
                + conversations);
        return clearConversationsByOpList(conversations);
    }

    /**
     * Returns the table's count for the base key. Every caller in this class passes the chat id as
     * the third argument. Types 1 and unknown use the single table, 2 the group table and 6 the
     * topic table. Type 7 returns 0.
     */
    private int getRecallStatus(long base, int chattype, long originType) {
        int status = 0;
        switch (chattype) {
            case 1:
                status = MessageDao.getInstance().countByOwnerKey(base, originType);
                break;
            case 2:
                status = GroupMessageDBUtil.getInstance().countMessagesByKey(base, originType);
                break;
            case 6:
                status = TopicMessageDBUtil.getInstance().countMessagesByKey(base, originType);
                break;
            case 7:
                break;
            default:
                status = MessageDao.getInstance().countByOwnerKey(base, originType);
                break;
        }
        return status;
    }

    private boolean isEditableMsgType(int chatType) {
        // True exactly for 2 and 36, since the double negation reads as value == 2 || value == 36.
        // Every caller passes a message kind.
        return (!(2 != chatType && 36 != chatType));
    }

    /**
     * Reuses one refresher and overwrites its logId on each call, so a later refresh reports under
     * the most recent login id.
     */
    private RecallListRefresher getRecallRefresher(long logId) {
        if (recallListRefresher == null) {
            recallListRefresher = new RecallListRefresher();
        }
        recallListRefresher.setLogId(logId);
        return recallListRefresher;
    }

    private DeletedListRefresher getDeletedRefresher(long logId) {
        if (deletedListRefresher == null) {
            deletedListRefresher = new DeletedListRefresher();
        }
        deletedListRefresher.setLogId(logId);
        return deletedListRefresher;
    }

    private ReceiptListRefresher getReceiptRefresher(long logId) {
        // Created lazily once and reused, like the other two refreshers.
        if (receiptListRefresher == null) {
            receiptListRefresher = new ReceiptListRefresher();
        }
        return receiptListRefresher;
    }

    /**
     * Removes the file at the full path given. Empty paths, missing files and failed deletes are
     * only logged.
     */
    private void deleteThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtil.I("MessageLogic", "deleteVideoThumbNail::路径为空");
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteVideoThumbNail::视频快照文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteVideoThumbNail::视频快照文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteVideoThumbNail::视频快照文件不存在:");
        }
    }

    /**
     * Same pattern as deleteThumbnail, for the video file path taken from VideoEntity.
     */
    private void deleteVideo(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtil.I("MessageLogic", "deleteVideo::路径为空");
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteVideo:视频文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteVideo::视频文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteVideo::视频文件不存在:");
        }
    }

    private void deleteSticker(String path) {
        // The path argument only decides whether to go on. The file actually checked and removed
        // is ExpressionHelper.STICKER_GIF_PATH.
        if (TextUtils.isEmpty(path)) {
            LogUtil.I("MessageLogic", "deleteSticker::路径为空");
            return;
        }
        File file = new File(ExpressionHelper.STICKER_GIF_PATH);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteSticker::gif文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteSticker::gif文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteSticker::gif文件不存在:");
        }
    }

    /**
     * Builds the file name from the parsed audio XML as md5 + "." + type under
     * Constant.AUDIO_PATH. For example, md5 ab12 and type amr give AUDIO_PATH + "ab12.amr". Empty
     * or unparsable bodies return early.
     */
    private void deleteAudioFile(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            LogUtil.I("MessageLogic", "deleteAudioFile::语音文件信息为空");
            return;
        }
        AudioObject voice = AudioObject.fromXml(msgBody);
        if (voice == null) {
            return;
        }
        String filename = voice.md5 + "." + voice.type;
        final String path = Constant.AUDIO_PATH + filename;
        LogUtil.I("MessageLogic", "deleteAudioFile::path->" + path);
        // While recall handling is active, playback of this same file is stopped on the main
        // thread, where the player state is changed. The file delete below does not wait for that
        // to happen.
        if (!recallIdle) {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     if (path.equals(AudioPlayer.getInstance().getCurrentPath())) {
                                                         AudioPlayer.getInstance().setPlaying(false);
                                                     }
                                                 }
                                             }
            );
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteAudioFile::音频文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteAudioFile::音频文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteAudioFile::音频文件不存在:");
        }
    }

    /**
     * Cancels the file-share transaction described by the XML body. Bodies that do not parse are
     * ignored.
     */
    private void stopFileDownload(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            LogUtil.I("MessageLogic", "stopFileDownload::消息为空");
            return;
        }
        FShareFile fileTransfer = FShareFile.parseXml(msgBody);
        if (fileTransfer == null) {
            return;
        }
        FShareLogic.getInstance().cancelFShareTransaction(fileTransfer);
    }

    /**
     * Uses the same path derivation as deleteAudioFile. It always stops the player when it is on
     * this file, but leaves the file on disk.
     */
    private void stopAudioPlayback(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            LogUtil.I("MESSAGE_DELETE", "deleteAudioFile::语音文件信息为空");
            return;
        }
        AudioObject voice = AudioObject.fromXml(msgBody);
        if (voice == null) {
            return;
        }
        String filename = voice.md5 + "." + voice.type;
        final String path = Constant.AUDIO_PATH + filename;
        LogUtil.I("MESSAGE_DELETE", "deleteAudioFile::path->" + path);
        HiApplication.getInstance().runOnMainThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (path.equals(AudioPlayer.getInstance().getCurrentPath())) {
                                                     AudioPlayer.getInstance().setPlaying(false);
                                                 }
                                             }
                                         }
        );
    }

    /**
     * Treats its argument as a file name under ORIGINAL_IMAGE_PATH. deleteFileAfterRecall passes
     * the message's remote URL here.
     */
    private void deleteXLargeImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            LogUtil.I("MessageLogic", "deleteXLargeImage::文件路径为空");
            return;
        }
        String path = Constant.ORIGINAL_IMAGE_PATH + fileName;
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteXLargeImage::原图文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteXLargeImage::原图件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteXLargeImage::原图文件不存在:");
        }
    }

    /**
     * One name maps to two files: the image under IMAGE_PATH and its thumbnail under
     * THUMBNAIL_PATH. Each is checked and deleted independently, so a missing image does not stop
     * the thumbnail delete.
     */
    private void deleteImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            LogUtil.I("MessageLogic", "deleteImage::文件路径为空");
            return;
        }
        String path = Constant.IMAGE_PATH + fileName;
        String thumbNailPath = Constant.THUMBNAIL_PATH + fileName;
        File file = new File(path);
        File thumbNailFile = new File(thumbNailPath);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteImage::大文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteImage::大文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteImage::大文件不存在:");
        }
        if (thumbNailFile.exists()) {
            if (thumbNailFile.delete()) {
                LogUtil.I("MessageLogic", "deleteImage::小文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteImage::小文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteImage::小文件不存在:");

        }
    }

    /**
     * Cancels processing of the file-share transfer parsed from the body. An unparsable body is
     * ignored.
     */
    private void deleteFShareFile(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            LogUtil.I("MessageLogic", "deleteFShareFile::消息为空");
            return;
        }
        FShareFile fileTransfer = FShareFile.parseXml(msgBody);
        if (fileTransfer == null) {
            return;
        }
        FShareLogic.getInstance().cancelProcessingFShare(fileTransfer);
    }

    /**
     * Works in two steps. The XML body only supplies the file id, and the local path comes from
     * the stored CloudFile record found by that id. A missing record or an empty path ends
     * quietly.
     */
    private void deleteCloudFile(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            LogUtil.I("MessageLogic", "deleteCloudFile::路径为空");
            return;
        }
        CloudFile fileSharing = CloudFile.fromXml(msgBody);
        if (fileSharing != null) {
            fileSharing = CloudFileDBUtil.getInstance().getByFileId(fileSharing.fileId);
        }
        if (fileSharing == null) {
            return;
        }
        String localPath = fileSharing.filePath;
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (file.exists()) {
            if (file.delete()) {
                LogUtil.I("MessageLogic", "deleteCloudFile::云文件删除成功:");
            } else {
                LogUtil.I("MessageLogic", "deleteCloudFile::云文件删除失败:");
            }
        } else {
            LogUtil.I("MessageLogic", "deleteCloudFile::云文件不存在:");
        }
    }

    /**
     * Applies a page of recalls fetched after login, one message at a time. It uses the same row
     * and summary rewrite as applyRecall, but sends no notifications, does no follow-id handling
     * and sends no per-message events. A single 589826 is sent after the whole page. Messages not
     * stored locally are skipped.
     */
    private void updateMsgsByOpList(List<ChatMessage2> list, long logId) {
        LogUtil.I("MessageLogic", "updateMsgByOpList::批量更新: " + logId);
        for (ChatMessage2 chatInformation : list) {
            long base = chatInformation.getMsgKeyOne();
            long chatId = chatInformation.chatId;
            int type = chatInformation.getChatType();
            MessageChat messageChat = findMsg(base, type, chatId);
            LogUtil.I("MessageLogic", "updateMsgByOpList::messageChat->" + messageChat);
            if (messageChat == null) {
                continue;
            }
            // As in applyRecall, the files are chosen from the kind before it is replaced.
            deleteFileAfterRecall(messageChat);
            boolean hasAt = messageChat.isGroupAtFlag();
            final int bodyId;

            if (messageChat.isInOut()) {
                bodyId = R.string.recall_msg_body;
            } else {
                bodyId = R.string.recall_msg_body_other;
            }
            String msg = HiApplication.context.getResources().getString(bodyId);
            // Unlike applyRecall, a message already at kind 71 is evaluated again too. A repeated
            // op-list entry therefore still ends at 71 or 43, depending on the current row count.
            if (isEditableMsgType(messageChat.getMessageKind()) ||
                    messageChat.getMessageKind() == 71) {
                if (getRecallStatus(base, type, chatId) == 1) {
                    messageChat.setMessageKind(71);
                } else {
                    messageChat.setMessageKind(43);
                }
            } else {
                messageChat.setMessageKind(43);
            }
            int status;
            LogUtil.I("MessageLogic", "updateMsgByOpList::消息类型" + type);
            switch (type) {
                case 1:
                    status = messageChat.isInOut() ? 9 : -3;
                    MessageDao.getInstance().
                            updateRecalledMsg(base, msg, messageChat.getMessageKind(), chatId);
                    break;
                case 2:
                    status = messageChat.getOppositeUid() == AccountManager.getInstance().getCurrentUid() ? 9 : -3;
                    GroupMessageDBUtil.getInstance().
                            updateRecalledMessage(base, msg, messageChat.getMessageKind(), chatId);
                    break;
                case 6:
                    status = messageChat.getOppositeUid() == AccountManager.getInstance().getCurrentUid() ? 9 : -3;
                    TopicMessageDBUtil.getInstance().
                            updateRecalledMsg(base, msg, messageChat.getMessageKind(), chatId);
                    break;
                // Type 7 touches no table and uses status 0.
                case 7:
                    status = 0;
                    break;
                default:
                    status = messageChat.isInOut() ? 9 : -3;
                    MessageDao.getInstance().
                            updateRecalledMsg(base, msg, messageChat.getMessageKind(), chatId);
                    break;
            }

            // Only three columns are loaded here, so follow state is never changed on this path.
            ChatSessionCVBuilder sessionCVBuilder = new ChatSessionCVBuilder(new Conversation());
            ConversationDBUtil.getInstance().
                    fillConversation(chatId, type, new String[]{
                            "_id",
                            "msg_groupat_unread",
                            "msg_key_one"}, sessionCVBuilder);
            if (sessionCVBuilder.getValue().getId() > -1) {
                if (hasAt) {
                    int hasAtValue = 0;
                    if (sessionCVBuilder.getValue().getMsgGroupAtUnread() > 0) {
                        hasAtValue = sessionCVBuilder.getValue().getMsgGroupAtUnread() - 1;
                    }
                    sessionCVBuilder.getValue().setMsgGroupAtUnread(hasAtValue);
                    sessionCVBuilder.withMsgGroupAtUnread();
                }
                if (sessionCVBuilder.getValue().getMsgKeyOne() == base) {
                    sessionCVBuilder.getValue().setMsgBody(msg);
                    sessionCVBuilder.getValue().setSentStatus(status);
                    sessionCVBuilder.getValue().setMsgType(0);
                    sessionCVBuilder.withMsgBody().withSentStatus().withMsgType();
                }
                ConversationDBUtil.getInstance().saveConversation(sessionCVBuilder);
            }
        }
        UIEvent.getInstance().sendEvent(589826);
    }

    /**
     * Picks what to remove by message kind. Image kinds drop the cached image, thumbnail and
     * original. Kinds 7-9 drop audio, 16, 17 and 22 cloud files, and 30-32 the sticker. Kinds
     * 37-38 close a matching share screen and cancel the share. Kinds 44-46 drop the video and
     * thumbnail and post an OnVideoEvent. Other kinds have nothing to remove.
     */
    private void deleteFileAfterRecall(MessageChat messageChat) {
        if (messageChat == null) {
            return;
        }
        LogUtil.I("MessageLogic", "deleteFileAfterRecall::消息类型->" + messageChat.getMessageKind());
        switch (messageChat.getMessageKind()) {
            case 1:
            case 3:
            case 5:
            case 10:
            case 11:
            case 12:
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::删除图片文件");
                deleteImage(messageChat.getLocalFileName());
                deleteXLargeImage(messageChat.getRemoteUrl());
                break;
            case 7:
            case 8:
            case 9:
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::删除语音文件");
                deleteAudioFile(messageChat.getMsgBody());
                break;
            case 16:
            case 17:
            case 22:
                deleteCloudFile(messageChat.getMsgBody());
                break;
            case 30:
            case 31:
            case 32:
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::删除贴纸");
                deleteSticker(messageChat.getLocalFileName());
                break;
            case 37:
            case 38:
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::删除群文件");
                // FShareActivity.chatInformation is static state of that screen. The screen is
                // finished only when it is on top and is showing this very message.
                if (FShareActivity.chatInformation != null &&
                        FShareActivity.chatInformation.msgKeyOne == messageChat.getBaseMessageKey()) {
                    BaseBridgeActivity topActivity = BaseBridgeActivity.getTopActivity();
                    if (topActivity instanceof FShareActivity) {
                        topActivity.finish();
                    }
                }
                deleteFShareFile(messageChat.getMsgBody());
                break;
            case 44://视频消息的处理，缩略图和视频源文件
            case 45: {
                final VideoEntity videoReceive = VideoEntity.parse(messageChat.getMsgBody());
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::删除视频文件");
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::videoReceive->" + videoReceive);
                deleteVideo(videoReceive.localPath);
                deleteThumbnail(Constant.THUMBNAIL_PATH + (videoReceive.thumbMD5) + ".jpg");
                deleteThumbnail(Constant.THUMBNAIL_PATH + (videoReceive.thumbMD5) + ".jpg");
                // The event is addressed by group id for chat types 2 and 6 and by the other
                // user's uid otherwise, and carries the message id, chat type and the literal 3.
                HiApplication.getInstance().postEvent(new OnVideoEvent(
                                messageChat.getChatType() == 2 ||
                                        messageChat.getChatType() == 6 ? messageChat.getGroupId() : messageChat.getOppositeUid(),
                                messageChat.getMsgId(), messageChat.getChatType(),
                                3,
                                null)
                );
            }
            break;
            case 46: {
                VideoEntity videoReceive = VideoEntity.parse(messageChat.getMsgBody());
                LogUtil.I("MessageLogic", "deleteFileAfterRecall::删除视频文件");
                // Kind 46 removes the compressed copy, while kinds 44 and 45 remove localPath.
                deleteVideo(videoReceive.compressedPath);
                deleteThumbnail(Constant.THUMBNAIL_PATH + (videoReceive.thumbMD5) + ".jpg");
                deleteThumbnail(Constant.THUMBNAIL_PATH + (videoReceive.thumbMD5) + ".jpg");
                HiApplication.getInstance().postEvent(new OnVideoEvent(
                                messageChat.getChatType() == 2 ||
                                        messageChat.getChatType() == 6 ? messageChat.getGroupId() : messageChat.getOppositeUid(),
                                messageChat.getMsgId(), messageChat.getChatType(),
                                3,
                                null)
                );
            }
            break;
            default:
                break;
        }
    }

    /**
     * 发起方：发起发送批量删除消息请求
     */
    public boolean sendBatchDeleteMsg() {
        // Deletes the batch-selected messages. Local VOIP and local-only messages are removed on
        // the device right away; only the rest go to the server as one MsgDeleteCommand. Returns
        // true without a request when nothing remains. Returns false, after dismissing the loading
        // view, when offline or nothing is selected. The network check runs first, so it also
        // applies when every message is local.
        LogUtil.I("MESSAGE_DELETE", "sendBatchDeleteMsg::发送批量消息删除R包");
        if (!isNetworkAvailable()) {
            ProgressUtil.dismissLoading();
            return false;
        }
        if (batchSelection == null || batchSelection.getBatchSelectChats().size() == 0) {
            ProgressUtil.dismissLoading();
            return false;
        }
        List<ChatMessage2> chatInformation = batchSelection.getBatchSelectChats();
        // Each helper deletes what it handles, removes those items from the list passed in and
        // returns that same list, so the steps can be chained.
        chatInformation = deleteVoipMsgsLocally(chatInformation);
        chatInformation = deleteLocalOnlyMsgs(chatInformation);
        if (chatInformation.size() == 0) {
            LogUtil.I("MESSAGE_DELETE", "消息都在本地删除成功了");
            ProgressUtil.dismissLoading();
            return true;
        }
        BaseCommand delCmd = new MsgDeleteCommand(chatInformation);
        // Sent with this as listener so that the A packet and any timeout come back to this
        // object.
        int seq = NetManager.getInstance().sendCommand(delCmd, this);
        // The seq goes into both collections: pendingSeqFlags drives the timeout toast and
        // pendingDeleteSeqs gates the A packet handler. The return value is the result of the list
        // add.
        pendingSeqFlags.put(seq, true);
        return pendingDeleteSeqs.add(seq);
    }

    public List<ChatMessage2> getSelectedMsgs() {
        // Returns the live batch list. A selection must already exist; isSelectedEmpty is the
        // null-tolerant check.
        return batchSelection.getBatchSelectChats();
    }

    public boolean isSelectedEmpty() {
        if (batchSelection == null) {
            return true;
        }
        if (batchSelection.getBatchSelectChats() == null) {
            return true;
        }
        return batchSelection.getBatchSelectChats().size() == 0;
    }

    public void enableBatchSelect() {
        this.batchSelectActive = true;
    }

    public void disableBatchSelect() {
        this.batchSelectActive = false;
    }

    public ReceiptMsgDetailGettedEvent getReceiptDetailEvent() {
        return receiptDetailEvent;
    }

    public ReceiptMsgLocalDetailGettedEvent getLocalReceiptDetailEvent() {
        return localReceiptDetailEvent;
    }

    /**
     * Builds {"count":n,"contents":[{"time":...,"body":...}]} from selectedMsgs, leaving out
     * contents when n is 0. Bodies are Base64 of their UTF-8 bytes and empty bodies become "". An
     * item whose encoding throws keeps only its time.
     */
    public String buildSelectedMsgsJson() {
        int count = selectedMsgs.size();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("count", count);
        if (count > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ChatMessage2 chatInformation : selectedMsgs) {
                JSONObject item = new JSONObject();
                item.put("time", chatInformation.getMsgTime());
                String body = chatInformation.getMsgBody();
                if (TextUtils.isEmpty(body)) {
                    item.put("body", "");
                } else {
                    try {
                        item.put("body", CryptoUtil.base64Encode(body.getBytes("UTF-8")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                jsonArray.add(item);
            }
            jsonObject.put("contents", jsonArray);
        }
        return jsonObject.toString();
    }

    /**
     * Adds one message to the batch, creating the selection on first use and refusing once
     * canSelectMore is false. Missing fields are first filled from the row found by dbId. chatId
     * comes from the other uid for type 1 and from the group id otherwise. msgKeyOne is filled
     * only when 0. msgId2 is always taken from the row.
     */
    public boolean addBatchSelectMsg(ChatMessage2 chatInformation) {
        if (chatInformation != null) {
            LogUtil.I("MESSAGE_SELECT", "addBatchSelectMsg::chatInformation.msgKeyOne->" + chatInformation.msgKeyOne +
                    " " + " displayMsgType-> " + chatInformation.displayMsgType + " displayMsg->" + chatInformation.displayMsg);
        }
        if (batchSelection == null) {
            batchSelection = new MsgBatchSelectInfo();
        }
        if (!batchSelection.canSelectMore()) {
            return false;
        }
        MessageChat messageChatFromDB = getInstance().findMsgByType(chatInformation.dbId, chatInformation.msgType);
        if (chatInformation.chatId == 0) {
            if (messageChatFromDB != null) {
                if (chatInformation.msgType == 1) {
                    chatInformation.chatId = messageChatFromDB.getOppositeUid();
                } else {
                    chatInformation.chatId = messageChatFromDB.getGroupId();
                }
            }
        }
        if (messageChatFromDB != null) {
            // A mismatch is only logged. The stored msgId2 then replaces the caller's value.
            if (chatInformation.msgId2 != messageChatFromDB.getsMsgId2()) {
                LogUtil.I("MESSAGE_SELECT", "出现了msgid2错误的问题 chatInformation->" + chatInformation);
                LogUtil.I("MESSAGE_SELECT", "出现了msgid2错误的问题 messageChatFromDB->" + messageChatFromDB);
            }
            chatInformation.msgId2 = messageChatFromDB.getsMsgId2();
        }
        if (messageChatFromDB != null && chatInformation.getMsgKeyOne() == 0) {
            chatInformation.setMsgKeyOne(messageChatFromDB.getBaseMessageKey());
        }
        return batchSelection.addSelected(chatInformation);
    }

    public boolean removeBatchSelectMsg(ChatMessage2 chatInformation) {
        // Only builds a log line. The removal itself needs an existing batchSelection and returns
        // MsgBatchSelectInfo's answer.
        if (chatInformation != null) {
            LogUtil.I("MESSAGE_SELECT", "removeBatchSelectMsg::chatInformation.msgKeyOne->" + chatInformation.msgKeyOne +
                    "displayMsgType-> " + chatInformation.displayMsgType + " displayMsg->" + chatInformation.displayMsg);
        }
        return batchSelection.removeSelected(chatInformation);
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        // A timeout matters only for seqs still in pendingSeqFlags, since answered seqs are
        // already gone. For clear, delete and recall commands, the loading view closes and a
        // weak-network toast appears. Each handled seq is removed afterwards.
        if (command instanceof ContactDeleteCommand) {
            if (pendingSeqFlags.indexOfKey(command.seq) >= 0) {
                if (pendingSeqFlags.get(command.seq)) {
                    ProgressUtil.dismissLoading();
                    ToastUtil.showToast(R.string.recall_weak_network);
                }
                pendingSeqFlags.delete(command.seq);
            }
        } else if (command instanceof MsgDeleteCommand) {
            if (pendingSeqFlags.indexOfKey(command.seq) >= 0) {
                if (pendingSeqFlags.get(command.seq)) {
                    ProgressUtil.dismissLoading();
                    ToastUtil.showToast(R.string.recall_weak_network);
                }
                pendingSeqFlags.delete(command.seq);
                return;
            }
        } else if (command instanceof MsgRecallCommand) {
            if (pendingSeqFlags.indexOfKey(command.seq) >= 0) {
                if (pendingSeqFlags.get(command.seq)) {
                    ProgressUtil.dismissLoading();
                    ToastUtil.showToast(R.string.recall_weak_network);
                }
                pendingSeqFlags.delete(command.seq);
                return;
            }
        } else if (command instanceof MsgReceiptAckCommand) {
            if (pendingSeqFlags.indexOfKey(command.seq) >= 0) {
                // A timed-out read ack is removed from readAckRequests so it can be resent. Its
                // row gets sent_status -4, and 131105 is sent with the same fields an error answer
                // would carry.
                if (pendingSeqFlags.get(command.seq)) {

                    MsgReceiptAckCommand receiptAckCommand = ((MsgReceiptAckCommand) command);
                    readAckRequests.remove(receiptAckCommand.getAckInfo());
                    Bundle data = new Bundle();
                    data.putLong("chat_id", receiptAckCommand.getChatInformation().getChatId());
                    data.putInt("chat_type", receiptAckCommand.getChatInformation().getChatType());
                    data.putLong("_id", receiptAckCommand.getChatInformation().getMsgId());
                    data.putLong("base_msg_id", receiptAckCommand.getChatInformation().getMsgKeyOne());
                    data.putInt("sent_status", -4);
                    updateReceiptStatus(receiptAckCommand.getChatInformation().getChatType(), receiptAckCommand.getChatInformation().getMsgId(), "sent_status", "-4");
                    UIEvent.getInstance().sendEvent(131105, data);
                }
                pendingSeqFlags.delete(command.seq);
            }
        }
    }

    /**
     * 对各种回包的处理
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand request) {
        // Dispatches by response class. A packets answer this client's requests and are matched
        // through the pending seq collections. N packets are server pushes and are applied
        // directly. The first instanceof test that matches wins, so if one class here extends
        // another, the subclass test must come before it.
        if (response instanceof MsgRecallResponse) {//撤回回包
            final MsgRecallResponse recallResponse = (MsgRecallResponse) response;
            // Removing the flag keeps a later timeout silent. Remembering the seq lets the
            // matching N packet recognise this client's own recall.
            pendingSeqFlags.delete(recallResponse.seq);
            recalledMsgIds.add(recallResponse.seq);
            ProgressUtil.dismissLoading();
            LogUtil.d("MessageLogic", "DEBUGRECALLMSG::recall received from server A: " +
                    recallResponse.xml + " code: " + recallResponse.statusCode);
            switch (recallResponse.statusCode) {
                case SUCCESS:
                    LogUtil.I("MessageLogic", "onReceivedMessage::撤回成功");
                    break;
                case PROTOCOL_ERROR:
                    ToastUtil.showToast(R.string.recall_cannt_login);
                    LogUtil.I("MessageLogic", "onReceivedMessage::撤回失败");
                    break;
                // The toast shows the configured limit in whole minutes: a timeLimit of 300 gives
                // 5 and 90 gives 1. Any limit under 60 rounds to 0 and uses the fixed message, as
                // does a missing config.
                case CANNT_LOGIN:
                    MsgCancelConfig config = PreferenceUtil.getMsgCancelConfig();
                    if (config != null) {
                        int showedMinutes = config.timeLimit / 60;
                        if (showedMinutes == 0) {
                            ToastUtil.showToast(R.string.recall_protocol_error);
                            LogUtil.I("MessageLogic", "onReceivedMessage::recall msg in " + 5 + " minutes 1");
                        } else {
                            LogUtil.I("MessageLogic", "onReceivedMessage::recall msg in "
                                    + showedMinutes + " minutes 2");
                            ToastUtil.showToast(HiApplication.getInstance().getResources()
                                    .getString(R.string.recall_protocol_error_dynamic_config, showedMinutes + ""));
                        }
                    } else {
                        ToastUtil.showToast(R.string.recall_protocol_error);
                        LogUtil.I("MessageLogic", "onReceivedMessage::recall msg in " + 5 + " minutes 3");
                    }
                    break;
                default:
                    break;
            }
        } else if (response instanceof MsgRecallNotifyResponse) {//撤回N包
            LogUtil.d("MessageLogic", "DEBUGRECALLMSG::recall received from server N: " +
                    response.xml + " code: " + response.statusCode);
            LogUtil.I("MessageLogic", "onReceivedMessage::撤回N包");
            final MsgRecallNotifyResponse recallNotifyResponse = (MsgRecallNotifyResponse) response;

            // An N packet whose seq matches an answered recall from this client may show the
            // one-time dialog on the main thread, provided a context is stored. The seq is
            // forgotten in either case.
            if (recalledMsgIds.contains(response.seq)) {
                if (mContext != null && isFirstRecallUse()) {
                    final Resources resources = mContext.getResources();
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             Dialog dialog =
                                                                     DialogManager.getInstance().buildDialog(
                                                                             mContext,
                                                                             resources.getString(R.string.title_dialog_title),
                                                                             resources.getString(R.string.recall_not_support));
                                                             if (dialog != null) {
                                                                 dialog.setCanceledOnTouchOutside(false);
                                                                 dialog.show();
                                                                 recallDialogShown = true;
                                                             }
                                                         }
                                                     }
                    );
                }
                recalledMsgIds.remove(response.seq);
            }

            // Marks recall handling as active before applying it, so that deleteAudioFile also
            // stops playback of a voice file it removes.
            recallIdle = false;
            applyRecall(recallNotifyResponse);
        } else if (response instanceof MsgDeleteResponse) {//A包(批量删除)
            ProgressUtil.dismissLoading();
            MsgDeleteResponse deleteAck = (MsgDeleteResponse) response;
            long logId = deleteAck.getLogId();
            pendingSeqFlags.delete(deleteAck.seq);
            // Only a delete answer whose seq was pending is processed. On 281 and 500 the messages
            // listed in deletedMessages are removed locally. The failure toast is skipped only
            // when deleteCount equals that list's size and the local delete succeeded.
            if (pendingDeleteSeqs.remove(deleteAck.seq)) {
                LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到消息删除A包 code: "
                        + deleteAck.statusCode + " logId: " + logId);
                boolean deleteResult;
                switch (deleteAck.statusCode) {
                    case SUCCESS:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到删除成功A包(200)");
                        break;
                    case ADD_PART_SUCCESS:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到删除失败A包(281)");
                        deleteResult = deleteMsgs(deleteAck.deletedMessages);
                        if (deleteAck.deleteCount == deleteAck.deletedMessages.size() && deleteResult) {
                            break;
                        }
                        ToastUtil.showToast(R.string.msg_delete_failed);
                        break;
                    case SERVER_ERROR:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到删除失败A包(500)");
                        deleteResult = deleteMsgs(deleteAck.deletedMessages);
                        if (deleteAck.deleteCount == deleteAck.deletedMessages.size() && deleteResult) {
                            break;
                        }
                        ToastUtil.showToast(R.string.msg_delete_failed);
                        break;
                    default:
                        ToastUtil.showToast(R.string.msg_delete_failed);
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到删除失败A包:" + deleteAck.statusCode);
                        break;
                }
            }
        } else if (response instanceof MsgDeleteNotifyResponse) {//N包(批量删除)
            LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到删除N包");
            MsgDeleteNotifyResponse deleteNotify = (MsgDeleteNotifyResponse) response;
            // Pushed deletions are applied locally without any seq check.
            deleteMsgs(deleteNotify.deletes);
        } else if (response instanceof ConversationDeleteResponse) {//A包(清空会话)
            ProgressUtil.dismissLoading();
            ConversationDeleteResponse deleteAck = (ConversationDeleteResponse) response;
            pendingSeqFlags.delete(deleteAck.seq);
            // Clear answers share the pending list with message deletes. On 281 or 500, the
            // conversations in failedConversations are cleared locally after the failure toast.
            if (pendingDeleteSeqs.remove(deleteAck.seq)) {
                LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到清空会话A包:  code: "
                        + deleteAck.statusCode);
                switch (deleteAck.statusCode) {
                    case SUCCESS:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到清空会话成功A包(200)");
                        ToastUtil.showToast(R.string.conv_delete_success);
                        break;
                    case ADD_PART_SUCCESS:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到清空会话失败A包(281)");
                        ToastUtil.showToast(R.string.conv_delete_fail);
                        clearConversations(deleteAck.failedConversations);
                        break;
                    case SERVER_ERROR:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到清空会话失败A包(500)");
                        ToastUtil.showToast(R.string.conv_delete_fail);
                        clearConversations(deleteAck.failedConversations);
                        break;
                    default:
                        LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到清空会话失败A包:" + deleteAck.statusCode);
                        ToastUtil.showToast(R.string.conv_delete_fail);
                        break;
                }
            }
        } else if (response instanceof ConversationDeleteNotifyResponse) {//N包（清空会话）
            LogUtil.I("MESSAGE_DELETE", "onReceivedMessage::收到清空会话N包");
            ConversationDeleteNotifyResponse deleteNotify = (ConversationDeleteNotifyResponse) response;
            clearConversations(deleteNotify.conversations);
        } else if (response instanceof SimpleResponse) {//消息回执A包
            processReceiptAckResponse((SimpleResponse) response);
        } else if (response instanceof MsgReceiptAckNotifyResponse) {//消息回执N包
            LogUtil.I("MessageLogic", "RECEIPT:: onReceivedMessage:: receive a read notify");
            MsgReceiptAckNotifyResponse readNotifyResponse = (MsgReceiptAckNotifyResponse) response;
            handleReadNotifyResponse(readNotifyResponse);
            processReadNotifyAck(readNotifyResponse);
        } else if (response instanceof MsgReceiptDetailResponse) {
            processReceiptDetailResponse((MsgReceiptDetailResponse) response);
        } else if (response instanceof QueryGetOpListResponse) {
            // Handles op-list pages. listType 1 answers requestRecallList, 3 answers
            // requestDeletedList and 2 answers requestReceiptList, matching the numbers they send.
            // HAS_MORE applies the page and asks for the next one from nextStart. SUCCESS applies
            // the last page, saves the server timestamp for the next fetch, reschedules through
            // CacheRefreshManager and closes the login step.
            QueryGetOpListResponse getListResponse = (QueryGetOpListResponse) response;
            long logId = getListResponse.getLogId();
            int type = getListResponse.listType;
            List<ChatMessage2> list = getListResponse.opList;
            LogUtil.I("MessageLogic", "getOpList::收到离线期间的消息请求回包: " + type);
            LogUtil.I("MessageLogic", "getOpList::需要被更新的列表大小" + list.size());
            if (type == 1) {
                // Set on every recall page, whether or not its seq was pending.
                recallIdle = true;
                if (pendingOpListSeqs.remove(getListResponse.seq)) {
                    switch (getListResponse.statusCode) {
                        case SUCCESS:
                            updateMsgsByOpList(list, logId);
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getRecallList, list.size() + "[SIZE]");
                            // The recall timestamp advances on every SUCCESS page, regardless of
                            // how the local updates went.
                            PreferenceUtil.putLong("msg_recall_timestamp", getListResponse.timeStamp);
                            //开启拉取离线撤回
                            CacheRefreshManager.getInstance().updateCacheTimestamp(13,
                                    getRecallRefresher(logId), ServerTimeManager.getInstance().getServerTime());
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getRecallList, "[END]end " + logId);
                            LoginLogger.teamLoaded = true;
                            LoginLogger.endLogin(logId);
                            break;
                        case HAS_MORE: {//更多
                            updateMsgsByOpList(list, logId);
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getRecallList, list.size() + "[SIZE]");
                            int nextStart = getListResponse.nextStart;
                            requestRecallList(nextStart, logId);
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else if (type == 3) {
                if (pendingOpListSeqs.remove(getListResponse.seq)) {
                    switch (getListResponse.statusCode) {
                        case SUCCESS: {
                            List<Conversation> conversations = getListResponse.conversations;
                            boolean cResult = clearConversationsByOpList(conversations);
                            boolean mResult = deleteMsgsByOpList(list, logId);
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgDeletedList, list.size() + "[SIZE]");
                            // Both results were computed above. The delete timestamp advances only
                            // when the conversation clears and the message deletes both succeeded.
                            if (cResult & mResult) {
                                PreferenceUtil.putLong("msg_delete_timestamp", getListResponse.timeStamp);
                            }
                            CacheRefreshManager.getInstance().updateCacheTimestamp(15,
                                    getDeletedRefresher(logId), ServerTimeManager.getInstance().getServerTime());
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgDeletedList, "[END]end " + logId);
                            LoginLogger.groupLoaded = true;
                            LoginLogger.endLogin(logId);
                            break;
                        }
                        case HAS_MORE: {//更多
                            List<Conversation> conversations = getListResponse.conversations;
                            clearConversationsByOpList(conversations);
                            deleteMsgsByOpList(list, logId);
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgDeletedList, list.size() + "[SIZE]");
                            int nextStart = getListResponse.nextStart;
                            requestDeletedList(nextStart, logId);
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else if (type == 2) {
                if (pendingOpListSeqs.remove(getListResponse.seq)) {
                    switch (getListResponse.statusCode) {
                        case SUCCESS:
                            List<MsgReceiptReadNotify> notifies = getListResponse.readNotifies;
                            // The receipt timestamp advances only when every notify in the final
                            // page was processed without being rejected.
                            boolean allSuccess = updateReceiptMsgsByOpList(notifies, logId);
                            if (allSuccess) {
                                PreferenceUtil.putLong("msg_receipt_timestamp", getListResponse.timeStamp);
                            }
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgReceiptList, list.size() + "[SIZE]");
                            //回执消息通知
                            CacheRefreshManager.getInstance().updateCacheTimestamp(12,
                                    getReceiptRefresher(logId), ServerTimeManager.getInstance().getServerTime());
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgReceiptList, "[END]end " + logId);
                            LoginLogger.topicLoaded = true;
                            LoginLogger.endLogin(logId);
                            break;
                        case HAS_MORE: {//更多
                            List<MsgReceiptReadNotify> messages = getListResponse.readNotifies;
                            updateReceiptMsgsByOpList(messages, logId);
                            int nextStart = getListResponse.nextStart;
                            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgReceiptList, list.size() + "[SIZE]");
                            requestReceiptList(nextStart, logId);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Starts a recall. It checks connection and send status, then fills chatId, msgId2 and
     * msgKeyOne from the database row. It sends MsgRecallCommand with this as listener and flags
     * the seq. The loading view it shows is closed by the A packet or a timeout. The context is
     * stored for the first-use dialog.
     */
    public void recall(ChatMessage2 chatInformation, Context context) {
        LogUtil.I("MessageLogic", "recall::发起撤回");
        mContext = context;
        if (!canRecallMsg(chatInformation)) {
            return;

        }
        LogUtil.d("MessageLogic", "DEBUGRECALLMSG::recall: " + chatInformation);
        MessageChat messageChatFromDB = findMsgByType(chatInformation.dbId, chatInformation.msgType);
        if (chatInformation.chatId == 0) {
            if (messageChatFromDB != null) {
                if (chatInformation.msgType == 1) {
                    chatInformation.chatId = messageChatFromDB.getOppositeUid();
                } else {
                    chatInformation.chatId = messageChatFromDB.getGroupId();
                }
            }
        }
        if (messageChatFromDB != null) {
            // Unlike the delete and select paths, recall keeps a non-zero msgId2 supplied by the
            // caller.
            if (chatInformation.msgId2 == 0) {
                chatInformation.msgId2 = messageChatFromDB.getsMsgId2();
            }
        }
        if (messageChatFromDB != null && chatInformation.getMsgKeyOne() == 0) {
            chatInformation.setMsgKeyOne(messageChatFromDB.getBaseMessageKey());
        }
        LogUtil.d("MessageLogic", "DEBUGRECALLMSG::recall modified: " + chatInformation);
        BaseCommand cancel = new MsgRecallCommand(chatInformation);
        int seq = NetManager.getInstance().sendCommand(cancel, this);
        pendingSeqFlags.put(seq, true);
        ProgressUtil.showLoading(context, context.getResources().getString(R.string.recalling));
    }

    /**
     * 更新已读状态发送状态
     */
    boolean updateReceiptStatus(int chatType, long msgId, String key, String value) {
        // Writes one column of the message row for chat types 1, 2 and 6. Any other type changes
        // nothing and returns false. Values are passed as strings, such as "-5" for sent_status.
        LogUtil.I("MessageLogic", "RECEIPT::updateReceiptMsg:: 更新类型->" + key + " 更新的值->" + value
                + " chatType->" + chatType);
        switch (chatType) {
            case 1:
                return MessageDao.getInstance().updateColumn(msgId, key, value + "");
            case 2:
                return GroupMessageDBUtil.getInstance().updateColumn(msgId, key, value + "");
            case 6:
                return TopicMessageDBUtil.getInstance().updateColumn(msgId, key, value + "");
            default:
                return false;
        }
    }

    public boolean addSelectedMsg(Context context, ChatMessage2 chatInformation) {
        // With the default limit of 10, the tenth add succeeds (size 9 before it). The eleventh
        // shows a dialog naming the limit and returns false without adding.
        if (selectedMsgs.size() >= maxSelectCount) {
            Resources resources = context.getResources();
            String msg = context.getString(R.string.message_choose_max_selected_count,
                    maxSelectCount);
            Dialog dialog = DialogManager.getInstance().buildDialog(context,
                    resources.getString(R.string.title_dialog_title),
                    msg);
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            return false;
        }
        return selectedMsgs.add(chatInformation);
    }

    /**
     * Single-message form of sendBatchDeleteMsg. It applies the same row-based field repair as
     * addBatchSelectMsg and the same local-first filtering, then sends one MsgDeleteCommand for
     * whatever remains.
     */
    public boolean sendDeleteMsg(ChatMessage2 chatInformation) {
        if (!isNetworkAvailable()) {
            ProgressUtil.dismissLoading();
            return false;
        }
        if (chatInformation == null) {
            ProgressUtil.dismissLoading();
            return false;
        }
        MessageChat messageChatFromDB = getInstance().findMsgByType(chatInformation.dbId, chatInformation.msgType);
        if (chatInformation.chatId == 0) {
            if (messageChatFromDB != null) {
                if (chatInformation.msgType == 1) {
                    chatInformation.chatId = messageChatFromDB.getOppositeUid();
                } else {
                    chatInformation.chatId = messageChatFromDB.getGroupId();
                }
            }
        }

        if (messageChatFromDB != null) {
            if (chatInformation.msgId2 != messageChatFromDB.getsMsgId2()) {
                LogUtil.I("MESSAGE_DELETE", "出现了msgid2错误的问题 chatInformation->" + chatInformation);
                LogUtil.I("MESSAGE_DELETE", "出现了msgid2错误的问题 messageChatFromDB->" + messageChatFromDB);
            }
            chatInformation.msgId2 = messageChatFromDB.getsMsgId2();
        }
        if (messageChatFromDB != null && chatInformation.getMsgKeyOne() == 0) {
            chatInformation.setMsgKeyOne(messageChatFromDB.getBaseMessageKey());
        }

        List<ChatMessage2> chatInformations = new ArrayList<ChatMessage2>();
        chatInformations.add(chatInformation);
        List<ChatMessage2> list = chatInformations;
        List<ChatMessage2> afterRemovedList = deleteVoipMsgsLocally(list);
        afterRemovedList = deleteLocalOnlyMsgs(afterRemovedList);
        if (afterRemovedList.size() == 0) {
            LogUtil.I("MESSAGE_DELETE", "消息都在本地删除成功了");
            ProgressUtil.dismissLoading();
            return true;
        }
        BaseCommand delCmd = new MsgDeleteCommand(afterRemovedList);
        int seq = NetManager.getInstance().sendCommand(delCmd, this);
        LogUtil.I("MESSAGE_DELETE", "sendDeleteMsg::发送消息删除R包::seq:" + seq);
        pendingSeqFlags.put(seq, true);
        return pendingDeleteSeqs.add(seq);
    }

    public boolean startBatchSelect(ChatMessage2 chatInformation) {
        // Discards any earlier selection and starts a new one, with the long-pressed message as
        // both anchor and first member. The result is addBatchSelectMsg's answer.
        batchSelection = new MsgBatchSelectInfo();
        batchSelection.setLongClickedMsg(chatInformation);
        return addBatchSelectMsg(chatInformation);
    }

    public boolean isBatchSelected(ChatMessage2 chatInformation) {
        // Matches by msgId against the selection's id set. Returns false when no selection exists.
        if (batchSelection != null && batchSelection.getBatchSelectIds().contains(chatInformation.getMsgId())) {
            return true;
        }
        return false;
    }

    /**
     * Like canRecallMsg, except that an unsent message returns false without a toast; only the
     * network failure is reported to the user.
     */
    public boolean isNetworkReadyForSend(ChatMessage2 chatInformation) {
        boolean onLine = HiApplication.isOnline();
        boolean networkOk = NetworkUtil2.isConnected();
        boolean sendOk = (chatInformation.getSentStatus() == 1) ? true : false;
        if (!networkOk || !onLine) {
            ToastUtil.showToast(R.string.recall_network_error);
            return false;
        } else {
            if (networkOk && onLine && sendOk) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Marks the row as sent_status -3 on a worker thread and sends 131104 only if the write
     * worked. Meanwhile the ack itself is sent immediately on the calling thread, so the two steps
     * have no fixed order. Returns sendReceiptReadAck's result.
     */
    public boolean resendReceiptReadAck(final ChatMessage2 chatInformation) {
        LogUtil.I("MessageLogic", "RECEIPT::reSendReceiptMsgReadAckR:: chatInformation->" + chatInformation);
        if (chatInformation == null) {
            return false;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long msgId = chatInformation.getMsgId();
                Bundle data = new Bundle();
                data.putLong("chat_id", chatInformation.getChatId());
                data.putInt("chat_type", chatInformation.getChatType());
                data.putLong("_id", msgId);
                data.putLong("base_msg_id", chatInformation.msgKeyOne);
                data.putInt("sent_status", -3);
                boolean updateResult = updateReceiptStatus(chatInformation.msgType, msgId, "sent_status", "-3");
                if (updateResult) {
                    UIEvent.getInstance().sendEvent(131104, data);
                }
            }
        });
        return sendReceiptReadAck(chatInformation);
    }

    /**
     * Reports that this user read a receipt message. The ack's chat id is the current user's imid
     * for type 1 and the group id otherwise. An entity already in readAckRequests is not sent
     * again and still returns true. For a new ack, the seq is recorded in all four per-seq maps
     * and in pendingSeqFlags.
     */
    public boolean sendReceiptReadAck(ChatMessage2 chatInformation) {
        LogUtil.I("MessageLogic", "RECEIPT:: sendReceiptMsgReadAck:: chatInformation->" + chatInformation);
        if (chatInformation == null) {
            return false;
        }
        final AckEntity entity = new AckEntity();
        long chatId;
        if (chatInformation.msgType == 1) {
            chatId = AccountManager.getInstance().getCurrentUser().imid;
        } else {
            chatId = chatInformation.groupId;
        }
        entity.from = chatInformation.oppositeUid;
        entity.chatId = chatId;
        entity.msgId = chatInformation.msgId2;
        entity.type = chatInformation.msgType;
        entity.baseMsgId = chatInformation.getMsgKeyOne();
        if (readAckRequests.contains(entity)) {
            ReceiptLogger.info("MessageLogic", "RECEIPT:: sendReceiptMsgReadAck:: 重复上报");
            return true;
        }
        readAckRequests.add(entity);
        BaseCommand readAck = new MsgReceiptAckCommand(entity, chatInformation);
        int seq = NetManager.getInstance().sendCommand(readAck, this);
        long rowId = chatInformation.dbId;
        // The database row id is stored here, not a message key. processReceiptAckResponse uses it
        // as the _id to update.
        receiptBaseMsgIds.put(seq, rowId);
        receiptMsgKeyOnes.put(seq, chatInformation.msgKeyOne);
        receiptChatInfos.put(seq, chatInformation);
        sentMsgTypes.put(seq, chatInformation.msgType);
        pendingSeqFlags.put(seq, true);
        return true;
    }

    public boolean getReceiptDetailFromServer(ChatMessage2 chatInformation) {
        LogUtil.I("MessageLogic", "RECEIPT:: getReceiptMsgDetailFromServer:: chatInformation->" + chatInformation);
        if (chatInformation == null) {
            return false;
        }
        // The readiness check applies only to outgoing receipt messages. For those, the query is
        // built from the message's own fields; incoming messages must already carry a read notify
        // or the call returns false.
        if (chatInformation.isOutgoingReceipt() && !isNetworkReadyForSend(chatInformation)) {
            return false;
        }
        MsgReceiptReadNotify readNotify = chatInformation.getReadNotify();
        if (chatInformation.isOutgoingReceipt()) {
            final MsgReceiptReadNotify notify = new MsgReceiptReadNotify();
            notify.setChatType(chatInformation.getChatType());
            notify.setChatId(chatInformation.getChatId());
            notify.setMsgId2(chatInformation.getMsgId2());
            notify.setsBaseMsgId(chatInformation.getMsgKeyOne());
            readNotify = notify;
        } else {
            if (readNotify == null) {
                return false;
            }
        }
        BaseCommand detailCommand = new MsgReceiptDetailCommand(readNotify);
        // Sent without this as listener. The seq is still recorded so that
        // processReceiptDetailResponse can match the answer when it reaches onResponse.
        int seq = NetManager.getInstance().sendCommand(detailCommand);
        receiptBaseMsgIds.put(seq, readNotify.getsBaseMsgId());
        receiptMsgKeyOnes.put(seq, chatInformation.msgKeyOne);
        receiptChatInfos.put(seq, chatInformation);
        return true;
    }

    /**
     * Posts the content and time of a receipt message as a ReceiptMsgLocalDetailGettedEvent and
     * caches it. When isNeedAsyncLoad is set, the row is read on a worker by the notify's base id
     * and chat id, posted only if found, and timed with formatMsgTime. Otherwise the passed
     * message is used with an HH:mm:ss time. Returns true once the work has started.
     */
    public boolean getReceiptDetailFromLocal(final ChatMessage2 chatInformation) {
        LogUtil.I("MessageLogic", "RECEIPT:: getReceiptMsgDetailFromLocal:: chatInformation->" + chatInformation);
        if (chatInformation == null) {
            return false;
        }
        if (chatInformation.isNeedAsyncLoad()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgReceiptReadNotify readNotify = chatInformation.getReadNotify();
                    if (readNotify == null) {
                        return;
                    }
                    MessageChat messageChatFromDB;
                    switch (chatInformation.getChatType()) {
                        case 2:
                            messageChatFromDB = GroupMessageDBUtil.getInstance().findByKeys(readNotify.getsBaseMsgId(), readNotify.getChatId());
                            break;
                        case 6:
                            messageChatFromDB = TopicMessageDBUtil.getInstance().getByKeyAndOwner(readNotify.getsBaseMsgId(), readNotify.getChatId());
                            break;
                        default:
                            messageChatFromDB = MessageDao.getInstance().findByKeyAndOpposite(readNotify.getsBaseMsgId(), readNotify.getChatId());
                            break;
                    }
                    if (messageChatFromDB == null) {
                        return;
                    }
                    ReceiptMsgLocalDetailGettedEvent receiptMsgLocalDetailGettedEvent = new ReceiptMsgLocalDetailGettedEvent();
                    receiptMsgLocalDetailGettedEvent.setContent(messageChatFromDB.getDisplayMsg());
                    receiptMsgLocalDetailGettedEvent.setTime(formatMsgTime(messageChatFromDB.getDateTime()));
                    HiApplication.getInstance().postEvent(receiptMsgLocalDetailGettedEvent);
                    localReceiptDetailEvent = receiptMsgLocalDetailGettedEvent;
                }
            });
        } else {
            ReceiptMsgLocalDetailGettedEvent receiptMsgLocalDetailGettedEvent = new ReceiptMsgLocalDetailGettedEvent();
            receiptMsgLocalDetailGettedEvent.setContent(chatInformation.getDisplayMsg());
            receiptMsgLocalDetailGettedEvent.setTime(TimeUtil.formatTime(chatInformation.getMsgTime(), "HH:mm:ss"));
            HiApplication.getInstance().postEvent(receiptMsgLocalDetailGettedEvent);
            localReceiptDetailEvent = receiptMsgLocalDetailGettedEvent;
        }
        return true;
    }

    public boolean removeSelectedMsg(ChatMessage2 chatInformation) {
        return selectedMsgs.remove(chatInformation);
    }

    public boolean containsSelectedMsg(ChatMessage2 chatInformation) {
        return selectedMsgs.contains(chatInformation);
    }

    /**
     * Applies a read notify to every local copy found by base id and chat id. When this user is
     * the sender, receipt_unread_count takes the notify's count; otherwise sent_status becomes -5.
     * 131107 is sent per row with the new value even when the write failed. A null list means the
     * message is not stored, and nothing happens.
     */
    public void updateReceiptReadCount(MsgReceiptReadNotify notify) {

        if (notify == null) {
            return;
        }
        long sBaseMsgId = notify.getsBaseMsgId();
        long chatId = notify.getChatId();
        List<MessageChat> messageChatList;
        switch (notify.getChatType()) {
            case 2:
                messageChatList = GroupMessageDBUtil.getInstance().getByKeys(sBaseMsgId, chatId);
                break;
            case 6:
                messageChatList = TopicMessageDBUtil.getInstance().getAllByKeyAndOwner(sBaseMsgId, chatId);
                break;
            default:
                messageChatList = MessageDao.getInstance().listByKey(sBaseMsgId, chatId);
                break;
        }

        if (messageChatList == null) {
            LogUtil.D("MessageLogic", "RECEIPT::updateReceiptReadedCountForSender:: " +
                    "没有该消息,不需要特殊处理,消息拉回来的时候携带未读数");
            return;
        }
        ReceiptLogger.info("MessageLogic", "RECEIPT::updateReceiptReadedCountForSender:: update unread count ---------- ");
        ReceiptLogger.info("MessageLogic", "RECEIPT::updateReceiptReadedCountForSender notify->" + notify);
        for (MessageChat messageChat : messageChatList) {
            if (messageChat != null) {
                long msgId = messageChat.getMsgId();
                int unReadCount = notify.getUnReadCount();
                int chatType = notify.getChatType();
                boolean updateResult;
                if (notify.isTheSender()) {
                    //回执消息的未读数
                    updateResult = updateReceiptStatus(chatType, msgId, "receipt_unread_count", unReadCount + "");
                } else {
                    //更新发送状态
                    updateResult = updateReceiptStatus(chatType, msgId, "sent_status", "-5");
                }
                LogUtil.I("MessageLogic", "RECEIPT::updateReceiptReadedCountForSender:: 数据库更新结果->" + updateResult);
                Bundle data = new Bundle();
                data.putLong("_id", msgId);
                data.putInt("chat_type", chatType);
                data.putLong("chat_id", chatId);
                if (notify.isTheSender()) {
                    data.putInt("receipt_unread_count", unReadCount);
                    UIEvent.getInstance().sendEvent(131107, data);
                } else {
                    data.putInt("sent_status", -5);
                    UIEvent.getInstance().sendEvent(131107, data);
                }

            }
        }
    }

    public boolean processReceiptReadNotify(MsgReceiptReadNotify notify, boolean isFromOpList) {
        // Inserts a read-receipt system message into the notify's chat. A notify without base id
        // or reader is rejected. An existing kind 17 system message with the same key counts as a
        // duplicate and returns true without inserting. Row keys come from MessageManager.
        // Afterwards 131108 is sent (op-list only), then 131095 carrying the ChatMessage2.
        if (notify == null || notify.getsBaseMsgId() == 0 || notify.getReader() == 0) {
            return false;
        }
        ReceiptLogger.info("MessageLogic", "RECEIPT::processMsgReceiptReadNotify:: notify->" + notify.getJson());
        ReceiptLogger.info("MessageLogic", "RECEIPT::processMsgReceiptReadNotify:: isFromOpList->" + isFromOpList);
        MessageChat message = MessageChat.createReadReceiptMessage(notify, isFromOpList);
        message.setMsgBody(notify.getJson());
        ChatMessage2 chatInformation;
        if (notify.getChatType() == 6) {
            if (TopicMessageDBUtil.getInstance().existsSystemMessage(notify.getChatId(), notify.msgKeyOne, 17)) {
                LogUtil.i("MessageLogic", "RECEIPT::processMsgReceiptReadNotify::Topic消息被排重notify->" + notify);
                return true;
            }
            long rowId = MessageManager.getInstance().nextTopicKey(message);
            chatInformation = MessageManager.buildTopicReceipt(notify.getReader(), rowId, message);
        } else if (notify.getChatType() == 2) {

            if (GroupMessageDBUtil.getInstance().hasSystemMessage(notify.getChatId(),
                    notify.msgKeyOne, 17)) {
                LogUtil.i("MessageLogic", "RECEIPT::processMsgReceiptReadNotify::Group消息被排重notify->" + notify);
                return true;
            }
            long rowId = MessageManager.getInstance().nextGroupKey(message);
            chatInformation = MessageManager.buildGroupReceipt(notify.getReader(), rowId, message);
        } else {
            // Single chats are checked in two places: under the chat id with msgKeyOne, and under
            // the reader with the new message's key. A hit in either skips the insert.
            if (MessageDao.getInstance().existsSystemMsg(notify.getChatId(),
                    notify.msgKeyOne, 17) ||
                    MessageDao.getInstance().existsSystemMsg(notify.getReader(),
                            message.getBaseMessageKey(), 17)) {

                LogUtil.i("MessageLogic", "RECEIPT::processMsgReceiptReadNotify::Double消息被排重notify->" + notify);
                return true;
            }
            long rowId = MessageManager.getInstance().nextSingleKey(message);
            chatInformation = MessageManager.buildSingleReceipt(notify.getReader(), rowId, message);
        }
        chatInformation.setReadNotify(notify);
        chatInformation.setMsgBody(notify.getJson());
        if (isFromOpList) {
            UIEvent.getInstance().sendEvent(131108);
        }
        Bundle msgBundle = new Bundle();
        msgBundle.putSerializable("ADD_RECEIPT_MESSAGE_NOTIFY", chatInformation);
        UIEvent.getInstance().sendEvent(131095,
                0, 0,
                notify.getChatId(), msgBundle);
        return true;
    }

    public String getReceiptNotifyDisplay(MsgReceiptReadNotify notify) {

        // Uses the reader's name when this user is the sender and the sender's name otherwise. A
        // null notify returns a fixed fallback string.
        if (notify == null) {
            LogUtil.E("MessageLogic", "RECEIPT::getDisplayForReceiptNotify:: error-> notify == null ");
            return "这是一条最近会话显示的回执消息";
        }
        String result;
        if (notify.isTheSender()) {
            String name = LuckyMoneyLogic.getInstance().getDisplayName("", notify.getReader());
            result = String.format(HiApplication.getInstance().getResources().getString(R.string.receipt_readed_notify_msg_you_are_sender), name);
        } else {
            String name = LuckyMoneyLogic.getInstance().getDisplayName("", notify.getSender());
            result = String.format(HiApplication.getInstance().getResources().getString(R.string.receipt_readed_notify_msg_you_are_reader), name);
        }
        LogUtil.I("MessageLogic", "RECEIPT::getDisplayForReceiptNotify:: result-> " + result);
        return result;
    }

    public void clear() {
        // Forgets the receipt bookkeeping only; sentMsgTypes, pendingSeqFlags and both selections
        // stay as they are. Answers to cleared seqs are then ignored, because both receipt
        // handlers check receiptBaseMsgIds first.
        receiptBaseMsgIds.clear();
        receiptChatInfos.clear();
        readAckRequests.clear();
        receiptMsgKeyOnes.clear();
    }

    /**
     * Appends to selectedList the batch messages that qualify: the listed kinds directly, and file
     * or share kinds only when their share content is WEB or IMAGE. Returns true only when every
     * selected message qualified. Because it appends, the list passed in should start empty for
     * the size comparison to mean that.
     */
    public boolean collectSelectableMsgs(List<ChatMessage2> selectedList) {
        if (batchSelection != null && batchSelection.getBatchSelectChats() != null) {
            for (ChatMessage2 chatInformation : batchSelection.getBatchSelectChats()) {
                int displayMsgType = chatInformation.getMessageKind();
                switch (displayMsgType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 18:
                    case 19:
                    case 20:
                    case 30:
                    case 31:
                    case 32:
                    case 54:
                    case 55:
                        selectedList.add(chatInformation);
                        break;
                    default:
                        if (chatInformation.isFileMessageKind() || chatInformation.isShareKind()) {
                            if (chatInformation.getShareMessage() != null) {
                                if (chatInformation.getShareMessage().getContentType() == ContentType.WEB
                                        || chatInformation.getShareMessage().getContentType() == ContentType.IMAGE) {
                                    selectedList.add(chatInformation);
                                }
                            }
                        }
                        break;
                }
            }
        }
        if (selectedList.size() == batchSelection.getBatchSelectChats().size()) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the given messages locally in one call, after each passes through dealMultiMediaMsg.
     * The table, the refreshed chat and the 65617 event all come from the type and chat id of the
     * last non-null item, so all items should belong to one chat. Types 1 and 4 use the single
     * table, 2 the group table and 6 the topic table; other types return false. A null or empty
     * list returns true.
     */
    public boolean deleteMsgs(List<ChatMessage2> chatInformation) {
        boolean deleteResult;
        int msgType = -1;
        long chatId = -1;
        List<Long> keys = null;
        List<Long> chatIds = null;
        if (chatInformation == null || chatInformation.size() == 0) {
            return true;
        }
        LogUtil.I("MESSAGE_DELETE", "deleteMsg::要删除的消息个数:" + chatInformation.size());
        ChatMessage2 deleteAck;
        for (int i = 0; i < chatInformation.size(); i++) {
            deleteAck = chatInformation.get(i);
            if (deleteAck == null) {
                continue;
            }
            dealMultiMediaMsg(deleteAck);
            if (keys == null) {
                keys = new ArrayList<Long>(chatInformation.size());
            }
            if (chatIds == null) {
                chatIds = new ArrayList<Long>(chatInformation.size());
            }
            keys.add(deleteAck.msgKeyOne);
            chatIds.add(deleteAck.getChatId());
            msgType = deleteAck.msgType;
            chatId = deleteAck.getChatId();
        }
        switch (msgType) {
            case 1:
            case 4:
                deleteResult = MessageDao.getInstance().deleteByKeys(keys, chatIds);
                break;
            case 2:
                deleteResult = GroupMessageDBUtil.getInstance().deleteByKeys(keys, chatIds);
                break;
            case 6:
                deleteResult = TopicMessageDBUtil.getInstance().deleteByKeyPairs(keys, chatIds);
                break;
            default:
                deleteResult = false;
                break;
        }
        LogUtil.I("MESSAGE_DELETE", "deleteMsg::删除结果deleteResult->" + deleteResult);
        Bundle data = new Bundle();
        data.putLong("chat_id", chatId);
        data.putInt("chat_type", msgType);
        UIEvent.getInstance().sendEvent(65617, 0, 0, keys, data);
        RecentConversationLogic.getInstance().refreshConversation(chatId, msgType);
        return deleteResult;
    }

    /**
     * Deletes local VOIP messages on the device and removes them from the list passed in,
     * returning that same list so only messages needing the server remain. Null items are skipped
     * but not removed.
     */
    public List<ChatMessage2> deleteVoipMsgsLocally(List<ChatMessage2> chatInformations) {
        LogUtil.I("MESSAGE_DELETE", "deleteVoipMsgInLocal");
        List<ChatMessage2> list = new ArrayList<ChatMessage2>();
        for (int i = 0; i < chatInformations.size(); i++) {
            ChatMessage2 chatInformation = chatInformations.get(i);
            if (chatInformation == null) {
                continue;
            }
            if (chatInformation.isVoipMessage() && chatInformation.isLocalVoip()) {
                LogUtil.I("MESSAGE_DELETE", "deleteVoipMsgInLocal::发现一个本地VOIP消息");
                list.add(chatInformation);
            }
        }
        if (list.size() != 0) {
            deleteMsgs(list);
            ListUtil.removeAll(chatInformations, list);
        }
        return chatInformations;
    }

    /**
     * Same as deleteVoipMsgsLocally, for messages that are local-only and need no server call.
     */
    public List<ChatMessage2> deleteLocalOnlyMsgs(List<ChatMessage2> chatInformation) {
        List<ChatMessage2> list = new ArrayList<ChatMessage2>();
        for (int i = 0; i < chatInformation.size(); i++) {
            ChatMessage2 chatInformation2 = chatInformation.get(i);
            if (chatInformation2 == null) {
                continue;
            }
            if (chatInformation2.isLocalOnlyMessage() && chatInformation2.isServerNeedless()) {
                list.add(chatInformation2);
            }
        }
        if (list.size() != 0) {
            deleteMsgs(list);
            ListUtil.removeAll(chatInformation, list);
        }
        return chatInformation;
    }

    /**
     * Sends a delete for the list exactly as given, with no local filtering or field repair. The
     * seq is tracked like the other delete requests.
     */
    public boolean sendBatchDeleteCmd(List<ChatMessage2> chatInformation) {
        LogUtil.I("MESSAGE_DELETE", "sendBatchDeleteMsg::发送批量消息删除R包2");
        if (!isNetworkAvailable()) {
            ProgressUtil.dismissLoading();
            return false;
        }
        BaseCommand delCmd = new MsgDeleteCommand(chatInformation);
        int seq = NetManager.getInstance().sendCommand(delCmd, this);
        pendingSeqFlags.put(seq, true);
        return pendingDeleteSeqs.add(seq);
    }

    /**
     * Groups conversations by type 1, 2 and 6, skipping other types. For each group it calls the
     * table's bulk delete with every conversation's key and chat id, then refreshes each affected
     * recent conversation. The result is the AND of all group results, and 589828 is sent only
     * when it is true. A null or empty list returns true.
     */
    public boolean clearConversationsByOpList(List<Conversation> conversations) {

        boolean deleteResult = true;
        if (conversations == null || conversations.size() == 0) {
            LogUtil.I("MESSAGE_DELETE", "clearConversationsByOpList::清空会话 conversations->"
                    + conversations);
            return deleteResult;
        }
        LogUtil.I("MESSAGE_DELETE", "clearConversationsByOpList::清空会话 conversations.size()->"
                + conversations.size());
        // Keys and chat ids are always added in pairs, so index i in one list belongs to index i
        // in the other, which the bulk deletes rely on.
        List<Long> dMsgKeys = null;
        List<Long> tMsgKeys = null;
        List<Long> gMsgKeys = null;
        List<Long> dChatIds = null;
        List<Long> gChatIds = null;
        List<Long> tChatIds = null;
        for (Conversation conversation : conversations) {
            if (conversation == null) {
                continue;
            }
            long msgKeyOne = conversation.getMsgKeyOne();
            int msgType = conversation.getMsgType();
            long chatId = conversation.getChatId();
            switch (msgType) {
                case 1:
                    if (dMsgKeys == null) {
                        dMsgKeys = new ArrayList<Long>();
                    }
                    if (dChatIds == null) {
                        dChatIds = new ArrayList<Long>();
                    }
                    dChatIds.add(chatId);
                    dMsgKeys.add(msgKeyOne);
                    break;
                case 2:
                    if (gMsgKeys == null) {
                        gMsgKeys = new ArrayList<Long>();
                    }
                    if (gChatIds == null) {
                        gChatIds = new ArrayList<Long>();
                    }
                    gChatIds.add(chatId);
                    gMsgKeys.add(msgKeyOne);
                    break;
                case 6:
                    if (tMsgKeys == null) {
                        tMsgKeys = new ArrayList<Long>();
                    }
                    if (tChatIds == null) {
                        tChatIds = new ArrayList<Long>();
                    }
                    tChatIds.add(chatId);
                    tMsgKeys.add(msgKeyOne);
                    break;
                default:
                    break;
            }
        }
        if (gMsgKeys != null && gMsgKeys.size() != 0) {
            deleteResult &= GroupMessageDBUtil.getInstance().deleteBeforeKeys(gMsgKeys, gChatIds);
            for (int i = 0; i < gChatIds.size(); i++) {
                RecentConversationLogic.getInstance().refreshConversation(gChatIds.get(i), 2);
            }
            LogUtil.I("MESSAGE_DELETE", "clearConversationsByOpList::清空会话 --GROUP--" +
                    " deleteResult->" + deleteResult);
        }
        if (tMsgKeys != null && tMsgKeys.size() != 0) {
            deleteResult &= TopicMessageDBUtil.getInstance().deleteUpToKey(tMsgKeys, tChatIds);
            for (int i = 0; i < tChatIds.size(); i++) {
                RecentConversationLogic.getInstance().refreshConversation(tChatIds.get(i), 6);
            }
            LogUtil.I("MESSAGE_DELETE", "clearConversationsByOpList::清空会话 --TOPIC--" +
                    " deleteResult->" + deleteResult);
        }
        if (dMsgKeys != null && dMsgKeys.size() != 0) {
            deleteResult &= MessageDao.getInstance().deleteBeforeKeys(dMsgKeys, dChatIds);
            for (int i = 0; i < dChatIds.size(); i++) {
                RecentConversationLogic.getInstance().refreshConversation(dChatIds.get(i), 1);
            }
            LogUtil.I("MESSAGE_DELETE", "clearConversationsByOpList::清空会话 --DOUBLE--" +
                    " deleteResult->" + deleteResult);
        }

        if (deleteResult) {
            UIEvent.getInstance().sendEvent(589828);
        }
        return deleteResult;
    }

    /**
     * Sorts the list in place and packs it into rows of four for display; a short final row keeps
     * null slots. With six readers, the first row holds items 0-3 and the second holds items 4 and
     * 5 plus two nulls.
     */
    public List<ReceiptDetailPersonData[]> groupReadersIntoRows(List<ReceiptDetailPersonData> readers) {
        Collections.sort(readers);
        List<ReceiptDetailPersonData[]> rows = new ArrayList<ReceiptDetailPersonData[]>();
        ReceiptDetailPersonData[] aRow = null;
        for (int i = 0; i < readers.size(); i++) {
            int j = i % 4;
            if (j == 0) {
                // A full row is stored only when the next row begins, which is why the last row is
                // added after the loop.
                if (aRow != null) {
                    rows.add(aRow);
                    aRow = new ReceiptDetailPersonData[4];
                } else {
                    aRow = new ReceiptDetailPersonData[4];
                }
            }
            aRow[j] = readers.get(i);
        }
        rows.add(aRow);
        return rows;
    }

    /**
     * Looks up a message by base key and chat id. Type 1 and unknown types use the single table, 2
     * the group table and 6 the topic table. Type 7 always yields null.
     */
    public MessageChat findMsg(long msgKeyOne, int msgType, long chatId) {
        MessageChat messageChat = null;
        switch (msgType) {
            case 1:
                messageChat = MessageDao.getInstance().findByKeyAndOpposite(
                        msgKeyOne,
                        chatId);
                break;
            case 2:
                messageChat = GroupMessageDBUtil.getInstance().findByKeys(
                        msgKeyOne,
                        chatId);
                break;
            case 6:
                messageChat = TopicMessageDBUtil.getInstance().getByKeyAndOwner(
                        msgKeyOne,
                        chatId);
                break;
            case 7:
                break;
            default:
                messageChat = MessageDao.getInstance().findByKeyAndOpposite(
                        msgKeyOne,
                        chatId);
                break;
        }
        return messageChat;
    }

    /**
     * Sends the clear request without checking the network; sendClearConversation does that first.
     * The seq goes into both pending collections, so the A packet and any timeout are matched.
     */
    public boolean sendClearConversationCmd(Conversation conversation) {
        if (conversation == null) {
            ProgressUtil.dismissLoading();
            return false;
        }
        BaseCommand delCmd = new ContactDeleteCommand(conversation);
        int seq = NetManager.getInstance().sendCommand(delCmd, this);
        LogUtil.I("MESSAGE_DELETE", "sendClearConversationCommand::发送清空会话R包::seq:" + seq);
        pendingSeqFlags.put(seq, true);
        return pendingDeleteSeqs.add(seq);
    }

    public boolean isRecallableType(int kind) {
        // Kinds 2 and 36, plus 71, which applyRecall and updateMsgsByOpList assign after a recall.
        return (kind == 2)
                || (kind == 36)
                || (kind == 71);
    }

    /**
     * 设置可选择消息的最大数目
     */
    public void setMaxSelectCount(int maxSelectCount) {
        // Clears the current picks before changing the limit, so existing selections never exceed
        // a smaller new cap. Zero or a negative value keeps the old limit but still clears.
        selectedMsgs.clear();
        if (maxSelectCount > 0) {
            MessageLogic.maxSelectCount = maxSelectCount;
        }
    }

    /**
     * 新建消息
     */
    public MessageStamp createMsg(long chatId) {
        MessageStamp stamp = new MessageStamp();
        // The session id keeps only the low 32 bits of chatId, so 0x100000005 becomes 5. Message
        // ids come from the shared counter and rise from 0 for this instance. The time field is
        // given chatId unchanged.
        stamp.setSessionId(chatId & 0xFFFFFFFFL);
        stamp.setMessageId(idGenerator.getAndIncrement());
        stamp.setTime(chatId);
        return stamp;
    }

    /**
     * 获取撤回列表
     */
    public void fetchRecallList(long logId) {
        // Asks CacheRefreshManager whether the recall list is due, handing it the refresher that
        // fetches from offset 0. When it is not due, the login step is closed here. Otherwise the
        // step is closed by the recall SUCCESS branch in onResponse.
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getRecallList, "[START]begin get recall list " + logId);
        if (
                !(CacheRefreshManager.getInstance().shouldRefresh(
                        13,
                        getRecallRefresher(logId),
                        ServerTimeManager.getInstance().getServerTime()))
                ) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getRecallList, "[END]end " + logId);
            LoginLogger.teamLoaded = true;
            LoginLogger.endLogin(logId);
        }
    }

    /**
     * 删除消息的增量
     */
    public void fetchDeletedList(long logId) {
        // Same flow as fetchRecallList, for the deleted-message list and its refresher.
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgDeletedList, "[START]begin get deleted msg list " + logId);
        if (
                !(CacheRefreshManager.getInstance().shouldRefresh(
                        15,
                        getDeletedRefresher(logId),
                        ServerTimeManager.getInstance().getServerTime()))
                ) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgDeletedList, "[END]end " + logId);
            LoginLogger.groupLoaded = true;
            LoginLogger.endLogin(logId);
        }
    }

    /**
     * 开启拉取消息回执增量
     */
    public void fetchReceiptList(long logId) {
        // Same flow as fetchRecallList, for the read receipt list and its refresher.
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgReceiptList, "[START]begin get receipt msg list " + logId);
        if (!(CacheRefreshManager.getInstance().shouldRefresh(
                12,
                getReceiptRefresher(logId),
                ServerTimeManager.getInstance().getServerTime()))) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getMsgReceiptList, "[END]end get receipt msg list " + logId);
            LoginLogger.topicLoaded = true;
            LoginLogger.endLogin(logId);
        }
    }

    @Override
    public List<String> getCommandNames() {
        // Ten keys: request and notify keys for recall, message delete and conversation clear, the
        // receipt ack and its notify, the receipt detail query and the op-list query.
        List<String> types = new ArrayList<String>();
        types.add(MsgRecallCommand.getMsgCancelKey());
        types.add(MsgRecallCommand.getMsgCancelNotifyKey());
        types.add(MsgDeleteCommand.getCommandKey());
        types.add(MsgDeleteCommand.getNotifyCommandKey());
        types.add(ContactDeleteCommand.getCommandName());
        types.add(ContactDeleteCommand.getNotifyCommandName());
        types.add(MsgReceiptAckCommand.getMsgReceiptAckKey());
        types.add(MsgReceiptAckCommand.getMsgReceiptAckNotifyKey());
        types.add(MsgReceiptDetailCommand.getReceiptDetailKey());
        types.add(QueryOpListCommand.getOpListKey());
        return types;
    }

    /**
     * Requests one page of recalls since the saved timestamp, passing 200 and the start offset.
     * When offline it returns without a message. A missing timestamp is stored as 0 first. The seq
     * is added to pendingOpListSeqs before sending, so even an immediate answer is recognised.
     */
    void requestRecallList(int start, long logId) {
        boolean networkOk = NetworkUtil2.isConnected();
        if (!networkOk) {
            return;
        }
        long pendingTimeStamp = PreferenceUtil.getLong("msg_recall_timestamp", -1L);
        if (pendingTimeStamp == -1) {
            pendingTimeStamp = 0;
            PreferenceUtil.putLong("msg_recall_timestamp", pendingTimeStamp);
        }
        BaseCommand getList = new QueryOpListCommand(1, pendingTimeStamp, 200, start);
        getList.setLogId(logId);
        pendingOpListSeqs.add(getList.seq);
        NetManager.getInstance().sendCommand(getList);
        LogUtil.I("MessageLogic", "getOpList::发送离线期间的消息撤回请求R包::"
                + "timeStamp: " + pendingTimeStamp + " logId: " + logId);
    }

    /**
     * Turns a millisecond string into a short label: HH:mm for today, localised words for
     * yesterday and the day before, otherwise yyyy-MM-dd without its first two characters, which
     * leaves yy-MM-dd. An unparsable string is treated as the current time.
     */
    String formatMsgTime(String msgtime) {
        long longTime;
        try {
            longTime = Long.parseLong(msgtime);
        } catch (Exception e) {
            longTime = System.currentTimeMillis();
        }
        String yyMMdd = TimeUtil.formatDate(longTime, "yyyy-MM-dd");
        if (yyMMdd.equals(TimeUtil.getToday())) {
            return TimeUtil.formatTime(longTime, "HH:mm");
        } else if (yyMMdd.equals(TimeUtil.getYesterday())) {
            return HiApplication.context.getResources().getString(R.string.yestoday);
        } else if (yyMMdd.equals(TimeUtil.getDayBeforeYesterday())) {
            return HiApplication.context.getResources().getString(R.string.day_before_yestoday);
        } else {
            return yyMMdd.substring(2);
        }
    }

    /**
     * Page request for deletions since msg_delete_timestamp, which defaults to 0 when unset. When
     * offline it returns without sending.
     */
    void requestDeletedList(int start, long logId) {
        boolean networkOk = NetworkUtil2.isConnected();
        if (!networkOk) {
            return;
        }
        BaseCommand getList = new QueryOpListCommand(
                3,
                PreferenceUtil.getLong("msg_delete_timestamp", 0L),
                200, start);
        getList.setLogId(logId);
        pendingOpListSeqs.add(getList.seq);
        NetManager.getInstance().sendCommand(getList);
        LogUtil.I("MESSAGE_DELETE", "getOpList::发送离线期间的消息删除请求R包: " + logId);
    }

    /**
     * Builds a Conversation holding the key of the newest stored message, or -1 when there is
     * none, then sends the clear. When offline it only dismisses the loading view and returns true
     * without sending; isNetworkAvailable has already shown the toast.
     */
    public boolean sendClearConversation(int type, long chatId) {
        long msgKeyOne = getLastMsgKeyOne(type, chatId);
        LogUtil.I("MESSAGE_DELETE", "sendClearConversationCommand:: type->"
                + type + " id->" + chatId + "msgKeyOne->" + msgKeyOne);
        Conversation conversation = new Conversation();
        conversation.setMsgType(type);
        conversation.setChatId(chatId);
        conversation.setMsgKeyOne(msgKeyOne);
        if (!isNetworkAvailable()) {
            ProgressUtil.dismissLoading();
            return true;
        }
        return sendClearConversationCmd(conversation);
    }

    /**
     * Takes the base key of the first entry the table query returns. Groups use findNewestMessage,
     * topics getSystemMessages and other types getLatestAsList. Type 7 and empty results give -1.
     */
    public long getLastMsgKeyOne(int type, long chatId) {
        LogUtil.I("MessageLogic", "getLastMsgKeyOne:: ");
        List<MessageChat> messages = null;
        long msgKeyOne = -1;
        switch (type) {
            case 2:
                messages = GroupMessageDBUtil.getInstance().findNewestMessage(chatId, type);
                break;
            case 6:
                messages = TopicMessageDBUtil.getInstance().getSystemMessages(chatId);
                break;
            case 7:
                break;
            default:
                messages = MessageDao.getInstance().getLatestAsList(chatId, type);
                break;
        }
        if (messages != null && messages.size() > 0) {
            msgKeyOne = messages.get(0).getBaseMessageKey();
        }
        return msgKeyOne;
    }

    /**
     * Deletes a page of server-reported deletions. Entries are grouped by chat type (1 and 4
     * together, then 2 and 6; others skipped), with one bulk delete per table and a refresh of
     * each affected recent conversation. Returns true only if every delete issued succeeded.
     * 589827 is sent for every non-empty list.
     */
    public boolean deleteMsgsByOpList(List<ChatMessage2> chatInformation, long logId) {
        boolean deleteResult = true;
        if (chatInformation == null || chatInformation.size() == 0) {
            LogUtil.w("MESSAGE_DELETE", "deleteMsgByOpList::delete list is null. " + logId);
            return deleteResult;
        }
        LogUtil.I("MESSAGE_DELETE", "deleteMsgByOpList::批量删除消息数量:"
                + chatInformation.size() + "|" + logId);
        List<Long> dMsgKeys = null;
        List<Long> tMsgKeys = null;
        List<Long> gMsgKeys = null;
        List<Long> dChatIds = null;
        List<Long> gChatIds = null;
        List<Long> tChatIds = null;
        for (ChatMessage2 chatInformation2 : chatInformation) {
            if (chatInformation2 == null) {
                continue;
            }
            long key = chatInformation2.getMsgKeyOne();
            int msgType = chatInformation2.getChatType();
            long chatId = chatInformation2.getChatId();
            switch (msgType) {
                case 1:
                case 4:
                    if (dMsgKeys == null) {
                        dMsgKeys = new ArrayList<Long>();
                    }
                    if (dChatIds == null) {
                        dChatIds = new ArrayList<Long>();
                    }
                    dChatIds.add(chatId);
                    dMsgKeys.add(key);
                    break;
                case 2:
                    if (gMsgKeys == null) {
                        gMsgKeys = new ArrayList<Long>();
                    }
                    if (gChatIds == null) {
                        gChatIds = new ArrayList<Long>();
                    }
                    gChatIds.add(chatId);
                    gMsgKeys.add(key);
                    break;
                case 6:
                    if (tMsgKeys == null) {
                        tMsgKeys = new ArrayList<Long>();
                    }
                    if (tChatIds == null) {
                        tChatIds = new ArrayList<Long>();
                    }
                    tChatIds.add(chatId);
                    tMsgKeys.add(key);
                    break;
                default:
                    break;
            }
        }
        // dResult starts true, so a page without single-chat entries does not fail the final AND.
        boolean gResult, tResult, dResult = true;
        if (gMsgKeys != null && gMsgKeys.size() != 0) {
            gResult = GroupMessageDBUtil.getInstance().deleteByKeys(gMsgKeys, gChatIds);
            for (int i = 0; i < gChatIds.size(); i++) {
                RecentConversationLogic.getInstance().refreshConversation(gChatIds.get(i), 2);
            }
            deleteResult &= gResult;
        }
        LogUtil.I("MESSAGE_DELETE", "deleteMsgByOpList::批量删除 --1--" + " deleteResult->" + deleteResult);

        if (tMsgKeys != null && tMsgKeys.size() != 0) {
            tResult = TopicMessageDBUtil.getInstance().deleteByKeyPairs(tMsgKeys, tChatIds);
            for (int i = 0; i < tChatIds.size(); i++) {
                RecentConversationLogic.getInstance().refreshConversation(tChatIds.get(i), 6);
            }
            deleteResult &= tResult;
        }
        LogUtil.I("MESSAGE_DELETE", "deleteMsgByOpList::批量删除 --2--" + " deleteResult->" + deleteResult);

        if (dMsgKeys != null && dMsgKeys.size() != 0) {
            dResult = MessageDao.getInstance().deleteByKeys(dMsgKeys, dChatIds);
            for (int i = 0; i < dChatIds.size(); i++) {
                RecentConversationLogic.getInstance().refreshConversation(dChatIds.get(i), 1);
            }
        }
        deleteResult &= dResult;
        LogUtil.I("MESSAGE_DELETE", "deleteMsgByOpList::批量删除 --3--" + " deleteResult->" + deleteResult);
        UIEvent.getInstance().sendEvent(589827);
        return deleteResult;
    }

    /**
     * Page request for read notifies since msg_receipt_timestamp. Returns false when offline;
     * otherwise returns the result of recording the seq, which is added after sending.
     */
    public boolean requestReceiptList(int start, long logId) {
        boolean networkOk = NetworkUtil2.isConnected();
        if (!networkOk) {
            return false;
        }
        LogUtil.I("MessageLogic", "RECEIPT::getOpList::发送离线期间的回执消息请求R包 " + logId);
        BaseCommand getList = new QueryOpListCommand(
                2,
                PreferenceUtil.getLong("msg_receipt_timestamp", 0L),
                200, start);
        getList.setLogId(logId);
        NetManager.getInstance().sendCommand(getList);
        return pendingOpListSeqs.add(getList.seq);
    }

    /**
     * For each notify, inserts the receipt system message and updates read counts or send status.
     * The result turns false if any insert was rejected. A null or empty list counts as success.
     */
    public boolean updateReceiptMsgsByOpList(List<MsgReceiptReadNotify> list, long logId) {
        boolean allSuccess = true;
        if (list == null || list.size() == 0) {
            LogUtil.w("MessageLogic", "RECEIPT::updateReceiptMsgByOpList:" + "list is null. " + logId);
            return allSuccess;
        }
        LogUtil.I("MessageLogic", "RECEIPT::updateReceiptMsgByOpList::size: " + list.size() + "|" + logId);
        for (MsgReceiptReadNotify notify : list) {
            if (notify == null) {
                continue;
            }
            boolean result = processReceiptReadNotify(notify, true);
            allSuccess &= result;
            updateReceiptReadCount(notify);
        }
        return allSuccess;
    }

    /**
     * Restarts the recall fetch from offset 0 under the logId last set by getRecallRefresher.
     */
    class RecallListRefresher implements Refreshable {
        private long logId;

        @Override
        public void refresh() {
            requestRecallList(0, logId);
        }

        void setLogId(long logId) {
            this.logId = logId;
        }
    }

    /**
     * Restarts the deleted-message fetch from offset 0 under the logId last set by
     * getDeletedRefresher.
     */
    class DeletedListRefresher implements Refreshable {
        private long logId;

        @Override
        public void refresh() {
            requestDeletedList(0, logId);
        }

        void setLogId(long logId) {
            this.logId = logId;
        }
    }

    /**
     * Restarts the receipt fetch from offset 0, passing along its own logId field.
     */
    class ReceiptListRefresher implements Refreshable {
        private long logId;

        @Override
        public void refresh() {
            requestReceiptList(0, logId);
        }
    }

}
