/*
 * Routes each read to a table by chat type and turns the rows into ChatMessage2 items through
 * MessageManager, dropping null entries. Reads work only between init and destroy; outside that
 * window they return an empty list without touching the database.
 */
package com.baidu.hi.common.chatdata;

import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * ChatLogic over the message tables: single chats (types 1 and 4) in the message table, groups
 * (2), topics (6), public accounts (7).
 */
public class ChatLogicImpl implements ChatLogic {

    /**
     * Starts false, so reads before init return nothing; volatile, so a change is seen by the IO
     * tasks on which MsgLoaderImpl runs the reads.
     */
    private volatile boolean active;

    @Override
    public void init() {
        active = true;
    }

    @Override
    public void destroy() {
        active = false;
    }

    @Override
    public List<ChatMessage2> convert(List<ChatMessage2> messages) {
        // Always a new list and never null; order is kept and null entries are skipped, so [a,
        // null, b] gives [a, b].
        List<ChatMessage2> result = new ArrayList<>();
        if (messages == null) {
            return result;
        }
        for (ChatMessage2 message : messages) {
            if (message != null) {
                result.add(message);
            }
        }
        return result;
    }

    @Override
    public List<ChatMessage2> loadOlder(long chatId, int chatType, long minKey, long maxKey, int maxSubId,
            int maxCut, int count) {
        if (!active) {
            return new ArrayList<>();
        }
        List<MessageChat> rows;
        // Types 2, 6 and 7 have their own tables; every other type, not only 1 and 4, falls to the
        // message table with sub id and cut.
        switch (chatType) {
            case 2:
                rows = GroupMessageDBUtil.getInstance().getMessagesAfter(chatId, minKey, maxKey, maxSubId, maxCut, count);
                break;
            case 6:
                rows = TopicMessageDBUtil.getInstance().getNewerMessages(chatId, minKey, maxKey, maxSubId, maxCut, count);
                break;
            case 7:
                // Public-account reads are bounded only by key; maxSubId and maxCut are not
                // passed.
                rows = MessageDao.getInstance().queryAfterByKey(chatId, minKey, maxKey, count);
                break;
            default:
                rows = MessageDao.getInstance().queryAfterWithCut(chatId, minKey, maxKey, maxSubId, maxCut, count);
                break;
        }
        // toChatMessages sorts oldest first.
        return convert(MessageManager.getInstance().toChatMessages(rows, false, false));
    }

    @Override
    public List<ChatMessage2> loadNewer(long chatId, int chatType, long minKey, int minSubId, int minCut, int count) {
        if (!active) {
            return new ArrayList<>();
        }
        List<MessageChat> rows;
        switch (chatType) {
            case 2:
                // Long.MAX_VALUE leaves the upper key bound open, so only count limits the page.
                rows = GroupMessageDBUtil.getInstance().getMessagesBefore(chatId, minKey, minSubId, minCut, Long.MAX_VALUE, count);
                break;
            case 6:
                rows = TopicMessageDBUtil.getInstance().getOlderMessages(chatId, minKey, minSubId, minCut, Long.MAX_VALUE, count);
                break;
            case 7:
                rows = MessageDao.getInstance().queryBeforeByKey(chatId, minKey, Long.MAX_VALUE, count);
                break;
            default:
                rows = MessageDao.getInstance().queryBeforeWithCut(chatId, minKey, minSubId, minCut, Long.MAX_VALUE, count);
                break;
        }
        return convert(MessageManager.getInstance().toChatMessages(rows, false, false));
    }
}
