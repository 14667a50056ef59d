/*
 * Reports how far one chat has been read and remembers the message it last reported, so repeated
 * calls for an unchanged chat send nothing. reportRead switches to a new chat through prepare. It
 * then finds the chat's newest stored message in the table that fits the chat type and sends
 * either a one-entry read ack or, for type 7, a seen event. State lives in plain instance fields
 * with no locking.
 */
package com.baidu.hi.logic;

import com.baidu.hi.bean.command.EventRequestCommand;
import com.baidu.hi.bean.command.MsgReadAckCommand;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the server (msg:msg_read_ack) how far the open chat has been read: the newest message
 * stored for the chat, once per message. A public account's chat (7) is reported as the event
 * "seen" on "pachat" (event:event_request), keyed pubId,corpId,msgId.
 */
public class ChatReadReporter {

    private static final String TAG = "ChatReadReporter";

    /**
     * The chat being tracked. This field and chatType start at 0 and change only through prepare,
     * which reportRead calls when the chat differs.
     */
    private long chatId;

    private int chatType;

    /** Key of the last message acked for the prepared chat; -1 before any. */
    private long lastReportedKey = -1;

    /**
     * Starts on a chat: nothing of it has been acked by this reporter yet.
     */
    public void prepare(long chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
        this.lastReportedKey = -1;
    }

    /**
     * Acks the chat's newest message, unless it is the one acked last. A chat other than the
     * prepared one is prepared first.
     */
    public void reportRead(long chatId, int chatType) {
        // Switching chats discards lastReportedKey, so coming back to an earlier chat acks its
        // newest message again even if that message was acked before.
        if (chatId != this.chatId || chatType != this.chatType) {
            prepare(chatId, chatType);
        }
        MessageChat latest = findLatest(chatId, chatType);
        // A chat with no stored messages sends nothing, and neither does a newest message whose
        // base key equals the one reported last. A chat whose newest message is unchanged
        // therefore costs only the lookup.
        if (latest == null || latest.getBaseMessageKey() == lastReportedKey) {
            return;
        }
        // A public account chat is reported through reportSeen instead of a read ack, and the chat
        // id is passed in as the account id.
        if (chatType == 7) {
            reportSeen(chatId, latest);
            return;
        }
        // The single ack entry names the chat type, the other party's uid, the chat, the message's
        // second server id and its base key.
        AckEntity entity = new AckEntity();
        entity.type = chatType;
        entity.from = latest.getOppositeUid();
        entity.chatId = chatId;
        entity.msgId = latest.getsMsgId2();
        entity.baseMsgId = latest.getBaseMessageKey();
        List<AckEntity> acks = new ArrayList<>();
        acks.add(entity);
        NetManager.getInstance().sendCommand(new MsgReadAckCommand(acks));
        // The key is recorded only after sendCommand returns. If sendCommand throws, the key stays
        // as it was and the next call tries the same message again.
        lastReportedKey = latest.getBaseMessageKey();
        LogUtil.d(TAG, "reportRead: chat " + chatId + "/" + chatType + " key " + lastReportedKey);
    }

    private void reportSeen(long pubId, MessageChat latest) {
        PublicAccount account = PublicAccountLogic.getInstance().getAccountFromCache(pubId);
        // An account missing from the cache is reported with corpId 0. For account 5 and message
        // key 90, the event key is then "5,0,90".
        long corpId = account == null ? 0 : account.getCorpId();
        long msgId = latest.getBaseMessageKey();
        long me = AccountManager.getInstance().getCurrentUid();
        // The timestamp argument is the current time in whole seconds since the epoch, passed as a
        // string. The base key is passed both inside the key string and on its own.
        NetManager.getInstance().sendCommand(new EventRequestCommand(pubId + "," + corpId + "," + msgId, "7", "pachat",
                me, pubId, String.valueOf(System.currentTimeMillis() / 1000), msgId));
        lastReportedKey = msgId;
        LogUtil.d(TAG, "reportSeen: account " + pubId + " key " + msgId);
    }

    /** The newest stored message of the chat, as MessageLogic.getLastMsgKeyOne picks it. */
    private MessageChat findLatest(long chatId, int chatType) {
        List<MessageChat> messages;
        // Group chats (2) and type 6 read their own tables. Every other type, 7 included, reads
        // the general message table by id and type.
        switch (chatType) {
            case 2:
                messages = GroupMessageDBUtil.getInstance().findNewestMessage(chatId, chatType);
                break;
            case 6:
                messages = TopicMessageDBUtil.getInstance().getSystemMessages(chatId);
                break;
            default:
                messages = MessageDao.getInstance().getLatestAsList(chatId, chatType);
                break;
        }
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        // Only the first element is used and taken as the newest, so each source must return its
        // newest message first.
        return messages.get(0);
    }
}
