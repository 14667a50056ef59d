/*
 * Detects repeated messages with one set of message key strings shared by all conversations.
 * Before a key is checked, ensureLoaded fills the set from the database once per conversation,
 * picking group, topic or plain storage by message type. Both sets change only under one lock, and
 * that lock is also held during the load. init empties both sets, so each conversation loads again
 * on its next check.
 */
package com.baidu.hi.message;

import android.text.TextUtils;

import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.MessageChat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageKeyFilter {

    private final Set<String> msgKeySet = new HashSet<String>();
    private final Set<String> loadedKeys = new HashSet<String>();
    private final Object lock = new Object();

    /**
     * Created lazily inside getInstance's class-level lock, so every caller shares one filter.
     */
    private static volatile MessageKeyFilter instance = null;

    private MessageKeyFilter() {
    }

    public static MessageKeyFilter getInstance() {
        synchronized (MessageKeyFilter.class) {
            if (instance == null) {
                instance = new MessageKeyFilter();
            }
        }
        return instance;
    }

    private void addMessageKeys(List<MessageChat> msgList) {
        synchronized (lock) {
            if (msgList != null) {
                for (MessageChat msg : msgList) {
                    if (msg != null) {
                        msgKeySet.add(msg.buildKeyString());
                    }
                }
            }
        }
    }

    /**
     * Builds a per-conversation marker from the type and opposite ID. For ID 100, type 2 gives
     * "group@100", type 6 gives "topic@100" and any other type gives "normal@100".
     */
    private void ensureLoaded(final int msgType, final long opposite) {
        String oppositeKey = null;
        switch (msgType) {
            case 2:
                oppositeKey = "group@" + opposite;
                break;
            case 6:
                oppositeKey = "topic@" + opposite;
                break;
            default:
                oppositeKey = "normal@" + opposite;
        }

        // This check-then-load runs under the lock, so a conversation is loaded once and init()
        // cannot clear the sets while a load is in progress.
        synchronized (lock) {
            if (!loadedKeys.contains(oppositeKey)) {
                loadMessages(msgType, opposite);
                // The conversation is marked only after loadMessages returns, so a load that
                // throws is tried again on the next call.
                loadedKeys.add(oppositeKey);
            }
        }
    }

    private void loadMessages(final int msgType, final long opposite) {
        switch (msgType) {
            case 2:
                List<MessageChat> msgList = GroupMessageDBUtil.getInstance().getMessageSummaries(opposite, msgType);
                addMessageKeys(msgList);
                break;
            case 6:
                msgList = TopicMessageDBUtil.getInstance().getMessageSummaries(opposite, msgType);
                addMessageKeys(msgList);
                break;
            default:
                msgList = MessageDao.getInstance().listBriefByOpposite(opposite);
                addMessageKeys(msgList);
                break;
        }
    }

    /**
     * Returns true only when the key was not yet in the set. Returns false for an empty key or a
     * repeat.
     */
    public boolean addIfAbsent(String messageKey, final int msgType, final long opposite) {
        if (TextUtils.isEmpty(messageKey)) {
            return false;
        }
        ensureLoaded(msgType, opposite);
        synchronized (lock) {
            return msgKeySet.add(messageKey);
        }
    }

    /**
     * Inserts the key without first loading the conversation's stored keys.
     */
    public void add(String messageKey) {
        if (TextUtils.isEmpty(messageKey)) {
            return;
        }
        synchronized (lock) {
            msgKeySet.add(messageKey);
        }
    }

    public void init() {
        synchronized (lock) {
            loadedKeys.clear();
            msgKeySet.clear();
        }
    }
}
