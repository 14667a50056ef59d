/*
 * In MsgLoaderImpl, a screen first sets the chat and the options and picks a mode, then calls
 * loadLatest or loadAround for the first page. loadPrevious and loadMore then extend from what
 * that load showed, and clearMessages resets them.
 */
package com.baidu.hi.common.chatdata;

import com.baidu.hi.receipt.MsgLocationInfo;

/**
 * Loads a chat's messages page by page into the chat screen. Latest mode opens the chat on its
 * newest messages; locate mode opens it on one message (the last read, or a search result).
 */
public interface MsgLoader {

    void setChat(long chatId, int chatType);

    void setCloudMsgSearch(boolean cloudMsgSearch);

    void setFromChatSearch(boolean fromChatSearch);

    void prepareLatest();

    void prepareLocate();

    boolean isLocateMode();

    /**
     * The message the reader stopped at: messages after it count as unread, and locate mode opens
     * the chat on it.
     */
    void setLastRead(long baseMsgId, long msgId);

    /** Key below which the first page is read; 0 for the newest. */
    void setStartMsgId(long startMsgId);

    /** Key under which no page reaches; 0 for none. */
    void setEndMsgId(long endMsgId);

    void setUnreadLocate(boolean unreadLocate);

    void setMsgLocationInfo(MsgLocationInfo msgLocationInfo);

    void loadLatest();

    void loadAround();

    /** Pull down: the page older than the oldest message shown. */
    void loadPrevious();

    /** Pull up: the page newer than the newest message shown. */
    void loadMore();

    void clearMessages();

    /**
     * False while a load is under way; MsgLoaderImpl drops any load asked for during that time.
     */
    boolean isIdle();
}
