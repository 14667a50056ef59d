package com.baidu.hi.common.chatdata;

import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

/**
 * Reads a chat's stored messages for the chat screen and makes them ready to show.
 */
public interface ChatLogic {

    /** Starts the logic for an open chat screen. */
    void init();

    /** The screen is closed: reads from now on return nothing. */
    void destroy();

    /**
     * The items of the list that the chat list can show; an empty list when none can.
     */
    List<ChatMessage2> convert(List<ChatMessage2> messages);

    /**
     * Up to count stored messages of the chat older than the key (maxKey, maxSubId, maxCut) and
     * with a key of at least minKey, oldest first.
     */
    List<ChatMessage2> loadOlder(long chatId, int chatType, long minKey, long maxKey, int maxSubId, int maxCut,
            int count);

    /**
     * Up to count stored messages of the chat newer than the key (minKey, minSubId, minCut),
     * oldest first.
     */
    List<ChatMessage2> loadNewer(long chatId, int chatType, long minKey, int minSubId, int minCut, int count);
}
