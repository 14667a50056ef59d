/*
 * Tracks, per conversation, the highest server message id the user has read elsewhere, keyed by
 * message type and chat id. Read acks from the other device arrive in onResponse as
 * ContactsGetLatestResponse and update the map directly, while public-account notices are only
 * handed to CorpLogic here. Every map access holds the map's own lock, and readers get 0 for a
 * conversation with no record.
 */
package com.baidu.hi.logic;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.MsgReadAckCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactsGetLatestResponse;
import com.baidu.hi.bean.response.PublicMsgReadAckNotify;
import com.baidu.hi.eapp.entity.EventEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.entity.AckEntity;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已读位置管理：记住每个会话（消息类型 + 会话 id）已读到的 s_basemsgid。
 * 另一端的已读同步（msg:msg_read_ack_notify）和公众号的已读事件（event:event_request，
 * 经 CorpLogic 的 "pachat"/"seen" 事件回到 setPublicReadMessageId）都会把位置往前推，从不后退。
 */
public class ReadAckManager implements CommandListener {

    private static final String TAG = "ReadAckManager";

    /**
     * 公众号会话的消息类型，与 ChatMessage2.isPublicAccountChat() 一致
     */
    private static final int TYPE_PUBLIC = 7;

    private static volatile ReadAckManager instance;

    /**
     * key: 消息类型 + ":" + 会话 id；value: 已读到的 s_basemsgid
     */
    private final Map<String, Long> readMessageIds = new HashMap<String, Long>();

    public static ReadAckManager getInstance() {
        if (instance == null) {
            synchronized (ReadAckManager.class) {
                if (instance == null) {
                    instance = new ReadAckManager();
                }
            }
        }
        return instance;
    }

    private ReadAckManager() {
    }

    /**
     * The type goes first: type 7 and chat 12345 give "7:12345", so equal ids of different types
     * stay apart.
     */
    private static String key(final long chatId, final int msgType) {
        return msgType + ":" + chatId;
    }

    /**
     * @return 会话已读到的 s_basemsgid；没有已读记录时为 0
     */
    public long getReadMessageId(final long chatId, final int msgType) {
        synchronized (readMessageIds) {
            final Long id = readMessageIds.get(key(chatId, msgType));
            return id == null ? 0 : id;
        }
    }

    /**
     * Same as getReadMessageId; chatType is used as the message type.
     */
    public long getReadMsgId(final long chatId, final int chatType) {
        return getReadMessageId(chatId, chatType);
    }

    /**
     * 记录会话的已读位置，只会前进
     */
    void setReadMessageId(final long chatId, final int msgType, final long msgId) {
        synchronized (readMessageIds) {
            final String k = key(chatId, msgType);
            final Long old = readMessageIds.get(k);
            // With 100 stored, 90 and 100 are ignored and 120 replaces it; the check and the write
            // share the lock so two callers can't move it backwards.
            if (old == null || old < msgId) {
                readMessageIds.put(k, msgId);
            }
        }
    }

    /**
     * 公众号已读事件：pubId 是会话 id，corpId 只用于日志
     */
    public void setPublicReadMessageId(final long pubId, final long corpId, final long msgId) {
        LogUtil.d(TAG, "setPublicReadMessageId pubId=" + pubId + " corpId=" + corpId + " msgId=" + msgId);
        setReadMessageId(pubId, TYPE_PUBLIC, msgId);
    }

    @Override
    public List<String> getCommandNames() {
        final List<String> names = new ArrayList<String>();
        names.add(MsgReadAckCommand.getNotifyCommandKey());
        names.add("event:event_request");
        return names;
    }

    @Override
    public void onResponse(final BaseResponse response, final BaseCommand command) {
        if (response instanceof ContactsGetLatestResponse) {
            // 另一端已读：每个 ack 带消息类型、会话 id 与已读到的 s_basemsgid
            for (AckEntity ack : ((ContactsGetLatestResponse) response).acks) {
                // Each ack goes through the forward-only setter, so an older ack arriving after a
                // newer one changes nothing.
                setReadMessageId(ack.chatId, ack.type, ack.baseMsgId);
            }
        } else if (response instanceof PublicMsgReadAckNotify) {
            final EventEntity event = ((PublicMsgReadAckNotify) response).getEntity();
            if (event != null) {
                // Wrapped in a one-element list because processEvents takes a list.
                CorpLogic.getInstance().processEvents(Collections.singletonList(event));
            }
        }
    }

    @Override
    public void onCommandTimeout(final BaseCommand command) {
        // A timeout is only logged; no read position changes.
        LogUtil.d(TAG, "onCommandTimeout " + command);
    }
}
