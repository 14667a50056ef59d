/*
 * Every load follows the same path. It captures the chat and bounds on the calling thread, reads
 * pages through ChatLogic in an IO task, and posts the result to the main looper. There it clears
 * busy, drops the result if the chat changed, and hands it to ChatDataCallback. The first load
 * goes through deliverFirst, which sets the oldest and newest bounds that loadPrevious and
 * loadMore then extend. Only older pages consult the server; newer pages come from storage alone.
 */
package com.baidu.hi.common.chatdata;

import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.common.sender.DiffRequest;
import com.baidu.hi.common.sender.DiffResultCallback;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.receipt.MsgLocationInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.ChatListView;

import java.util.ArrayList;
import java.util.List;

/**
 * MsgLoader that reads pages through a ChatLogic on the IO pool and hands them to the screen on
 * the main thread. One load runs at a time: a call made while busy is dropped. Where the stored
 * messages end (or miss the message to locate) the server's page is fetched and stored first
 * (DiffRequest).
 */
public class MsgLoaderImpl implements MsgLoader {

    private static final String TAG = "MsgLoader";

    /**
     * A page shorter than this means storage ran out in that direction; the same size is asked of
     * the server.
     */
    static final int PAGE_SIZE = 20;

    /** Pages read at most while looking for the message to locate. */
    static final int MAX_LOCATE_PAGES = 50;

    /** How long a server page is waited for, per try (DiffRetryPolicy's default). */
    static final long DIFF_TIMEOUT = 3000L;

    private final ChatDataCallback callback;

    private final ChatLogic chatLogic;

    private final TaskExecutor executor;

    /**
     * Results go to the main thread. The IO side works only on captured copies of chatId and
     * chatType, apart from endMsgId, which readOlder reads there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private long chatId;

    private int chatType;

    private boolean cloudMsgSearch;

    private boolean fromChatSearch;

    private boolean locateMode;

    private long lastReadBaseMsgId;

    private long lastReadMsgId;

    private long startMsgId;

    private long endMsgId;

    private boolean unreadLocate;

    private MsgLocationInfo msgLocationInfo;

    /**
     * Set when a load starts and cleared on the main thread when its result arrives. It is cleared
     * before the stale-chat check, so a result for a chat no longer shown still frees the loader.
     */
    private volatile boolean busy;

    /** The oldest message shown: loadPrevious reads below it. */
    private ChatMessage2 oldest;

    /** The newest message shown: loadMore reads above it. */
    private ChatMessage2 newest;

    /**
     * Set when a pull found a short page and the server reported no more; reset by clearMessages
     * and by every first load. While it is true, loadPrevious only stops the refresh.
     */
    private boolean noOlder;

    public MsgLoaderImpl(ChatDataCallback callback, ChatLogic chatLogic, TaskExecutor executor) {
        this.callback = callback;
        this.chatLogic = chatLogic;
        this.executor = executor;
    }

    @Override
    public void setChat(long chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    @Override
    public void setCloudMsgSearch(boolean cloudMsgSearch) {
        this.cloudMsgSearch = cloudMsgSearch;
    }

    @Override
    public void setFromChatSearch(boolean fromChatSearch) {
        this.fromChatSearch = fromChatSearch;
    }

    @Override
    public void prepareLatest() {
        locateMode = false;
    }

    @Override
    public void prepareLocate() {
        locateMode = true;
    }

    @Override
    public boolean isLocateMode() {
        return locateMode;
    }

    @Override
    public void setLastRead(long baseMsgId, long msgId) {
        lastReadBaseMsgId = baseMsgId;
        lastReadMsgId = msgId;
    }

    @Override
    public void setStartMsgId(long startMsgId) {
        this.startMsgId = startMsgId;
    }

    @Override
    public void setEndMsgId(long endMsgId) {
        this.endMsgId = endMsgId;
    }

    @Override
    public void setUnreadLocate(boolean unreadLocate) {
        this.unreadLocate = unreadLocate;
    }

    @Override
    public void setMsgLocationInfo(MsgLocationInfo msgLocationInfo) {
        this.msgLocationInfo = msgLocationInfo;
    }

    @Override
    public boolean isIdle() {
        return !busy;
    }

    @Override
    public void clearMessages() {
        // busy is left alone, so a load still running delivers into the cleared list if the chat
        // has not changed.
        oldest = null;
        newest = null;
        noOlder = false;
        ChatListView listView = callback.getChatListView();
        if (listView != null) {
            listView.chatAdapter.clearMessages();
            listView.chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the newest page (below startMsgId when set) and opens the chat on it.
     */
    @Override
    public void loadLatest() {
        if (busy) {
            return;
        }
        busy = true;
        // Chat and type are captured so the result can be matched against the chat that is current
        // when it arrives.
        final long chat = chatId;
        final int type = chatType;
        // A startMsgId of 0 means no upper bound, so the newest page is read.
        final long maxKey = startMsgId > 0 ? startMsgId : Long.MAX_VALUE;
        executor.addIoTask(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessage2> page = readOlder(chat, type, maxKey, Integer.MAX_VALUE, Integer.MAX_VALUE);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverFirst(chat, type, page, null);
                    }
                });
            }
        });
    }

    /**
     * Reads pages back from the newest until the last read message is among them (at most
     * MAX_LOCATE_PAGES), and opens the chat on it. A message not stored here (one the server's
     * search found) comes with the server's page that ends at it. Without it the chat opens on
     * what was read.
     */
    @Override
    public void loadAround() {
        if (busy) {
            return;
        }
        busy = true;
        final long chat = chatId;
        final int type = chatType;
        // The last read ids are copied now; a later setLastRead does not affect this search.
        final long base = lastReadBaseMsgId;
        final long msgId = lastReadMsgId;
        executor.addIoTask(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessage2> loaded = new ArrayList<>();
                ChatMessage2 target = locate(chat, type, base, msgId, loaded);
                // With base 0 there are no server ids to ask about, so the chat opens on what was
                // read.
                if (target == null && base > 0) {
                    // Not stored here: the server's page that ends at it is fetched, and read again.
                    fetchOlder(chat, type, null, base, msgId);
                    // locate prepends every page it reads, so the list is emptied before the
                    // second read from the newest, which keeps the list from being doubled.
                    loaded.clear();
                    target = locate(chat, type, base, msgId, loaded);
                }
                final ChatMessage2 located = target;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (located == null) {
                            LogUtil.w(TAG, "loadAround: message not stored locally, cloud search " + cloudMsgSearch);
                        }
                        deliverFirst(chat, type, loaded, located);
                    }
                });
            }
        });
    }

    /**
     * Reads the page older than the oldest message shown; past the stored ones, the server's.
     */
    @Override
    public void loadPrevious() {
        final ChatListView listView = callback.getChatListView();
        // stopRefresh is called even when nothing loads, so the pull indicator never stays up.
        if (busy || noOlder || oldest == null) {
            if (listView != null) {
                listView.stopRefresh();
            }
            return;
        }
        busy = true;
        final long chat = chatId;
        final int type = chatType;
        final ChatMessage2 bound = oldest;
        executor.addIoTask(new Runnable() {
            @Override
            public void run() {
                List<ChatMessage2> read = readOlder(chat, type, bound.getMsgKeyOne(), bound.getSubId(),
                        bound.getCutCount());
                boolean more = false;
                if (read.size() < PAGE_SIZE) {
                    // The stored pages end here: the server's older page is fetched, and read again.
                    more = fetchOlder(chat, type, bound, 0L, 0L);
                    // This read starts from the same bound as the first, so its page replaces the
                    // first read rather than adding to it. With 12 stored rows, it can return a
                    // full 20 once the server's page is stored.
                    read = readOlder(chat, type, bound.getMsgKeyOne(), bound.getSubId(), bound.getCutCount());
                }
                final List<ChatMessage2> page = read;
                final boolean serverHasMore = more;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        if (chat != chatId || type != chatType) {
                            return;
                        }
                        // Older pages end only when both storage and server are out. A page of 12
                        // with the server reporting no more sets noOlder; a page of 12 with more
                        // does not.
                        noOlder = page.size() < PAGE_SIZE && !serverHasMore;
                        if (!page.isEmpty()) {
                            // Pages are oldest first, so the first item becomes the new lower
                            // bound.
                            oldest = page.get(0);
                            callback.appendMessages(page);
                        }
                        ChatListView view = callback.getChatListView();
                        if (view != null) {
                            view.stopRefresh();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the page newer than the newest message shown; the footer closes when no page is left.
     */
    @Override
    public void loadMore() {
        final ChatListView listView = callback.getChatListView();
        // loadMore never consults the server; with no newest message yet there is nothing to read
        // above.
        if (busy || newest == null) {
            if (listView != null) {
                listView.stopLoadMore();
                listView.hideFooter();
            }
            return;
        }
        busy = true;
        final long chat = chatId;
        final int type = chatType;
        final ChatMessage2 bound = newest;
        executor.addIoTask(new Runnable() {
            @Override
            public void run() {
                List<ChatMessage2> read = chatLogic.loadNewer(chat, type, bound.getMsgKeyOne(), bound.getSubId(),
                        bound.getCutCount(), PAGE_SIZE);
                final List<ChatMessage2> page = read == null ? new ArrayList<ChatMessage2>() : read;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        if (chat != chatId || type != chatType) {
                            return;
                        }
                        if (!page.isEmpty()) {
                            newest = page.get(page.size() - 1);
                            callback.appendMessages(page);
                        }
                        ChatListView view = callback.getChatListView();
                        if (view != null) {
                            view.stopLoadMore();
                            // A short page, for example 7 of 20, means no newer stored messages,
                            // so the footer closes. A full page keeps the footer for another pull,
                            // which may come back empty.
                            if (page.size() < PAGE_SIZE) {
                                view.hideFooter();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads pages back from the newest, into loaded (oldest first), until the message is among
     * them (at most MAX_LOCATE_PAGES); returns it, or null.
     */
    private ChatMessage2 locate(long chat, int type, long base, long msgId, List<ChatMessage2> loaded) {
        // All three bounds at their maximum start the search from the newest stored message.
        long maxKey = Long.MAX_VALUE;
        int maxSub = Integer.MAX_VALUE;
        int maxCut = Integer.MAX_VALUE;
        // With PAGE_SIZE 20, the search holds at most 1000 messages in memory.
        for (int i = 0; i < MAX_LOCATE_PAGES; i++) {
            List<ChatMessage2> page = readOlder(chat, type, maxKey, maxSub, maxCut);
            if (page.isEmpty()) {
                break;
            }
            // Each page is older than everything loaded so far, so it goes in front to keep loaded
            // oldest first.
            loaded.addAll(0, page);
            for (ChatMessage2 message : page) {
                // Both server ids must match; the page holding the message is already in loaded
                // when it is returned.
                if (message.getBaseMsgId() == base && message.getMsgId2() == msgId) {
                    return message;
                }
            }
            ChatMessage2 first = page.get(0);
            maxKey = first.getMsgKeyOne();
            maxSub = first.getSubId();
            maxCut = first.getCutCount();
            // A short page means storage is exhausted. For example, 45 stored messages read as
            // pages of 20, 20 and 5, and the loop stops after the third with 45 loaded.
            if (page.size() < PAGE_SIZE) {
                break;
            }
        }
        return null;
    }

    /**
     * Fetches from the server the page that ends at a stored message (anchor), or at the given
     * server ids when there is none, and stores it (a preload: nothing is read). Runs on the
     * calling thread until the server answers or the tries time out; true when the server has
     * more older messages.
     */
    private boolean fetchOlder(long chat, int type, ChatMessage2 anchor, long baseMsgId, long msgId2) {
        // A one-element array lets the anonymous callback write a result that this method returns.
        // It stays false on error, or when no result arrives before run returns.
        final boolean[] more = new boolean[1];
        // Inside this method, this local named callback hides the ChatDataCallback field of the
        // same name.
        DiffResultCallback callback = new DiffResultCallback() {
            @Override
            public void onResult(int hashCode, int resultCode, boolean hasMoreMessages, List<ChatMessage2> list) {
                more[0] = hasMoreMessages;
            }

            @Override
            public void onError(int transactionId, int errorCode, String errorMessage) {
                LogUtil.w(TAG, "fetchOlder: " + errorCode + " " + errorMessage);
            }
        };
        // A stored anchor is passed by its database id; without one, the page is requested by the
        // server ids.
        DiffRequest request = anchor != null
                ? new DiffRequest(type, chat, true, anchor.dbId, PAGE_SIZE, DIFF_TIMEOUT, true, callback)
                : new DiffRequest(type, chat, true, baseMsgId, msgId2, PAGE_SIZE, DIFF_TIMEOUT, true, callback);
        request.run();
        return more[0];
    }

    private List<ChatMessage2> readOlder(long chat, int type, long maxKey, int maxSub, int maxCut) {
        // endMsgId is the lower key bound of every older read, so no page reaches below it. A null
        // result becomes an empty list, so callers can use size and isEmpty.
        List<ChatMessage2> page = chatLogic.loadOlder(chat, type, endMsgId, maxKey, maxSub, maxCut, PAGE_SIZE);
        return page == null ? new ArrayList<ChatMessage2>() : page;
    }

    /**
     * Shows the first pages of a chat and tells the screen how many messages lie after the last
     * read one (after the located one when unreadLocate is set; none when opened from a search).
     */
    private void deliverFirst(long chat, int type, List<ChatMessage2> messages, ChatMessage2 located) {
        busy = false;
        // If the chat changed while the load ran, the result is dropped.
        if (chat != chatId || type != chatType) {
            return;
        }
        // A short page ends only the stored messages: a pull asks the server for older ones.
        noOlder = false;
        // An empty result leaves both bounds null, so loadPrevious and loadMore do nothing until
        // another first load.
        oldest = messages.isEmpty() ? null : messages.get(0);
        newest = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        ChatListView listView = callback.getChatListView();
        if (listView != null && located != null) {
            listView.locateMessage(located.getMsgId2(), located.getBaseMsgId());
        }
        if (listView != null) {
            // The screen turns the pull off while a chat loads; it reads older pages again now.
            listView.setPullRefreshEnableImmediate(true);
        }
        // markFirstLoad comes before the messages are appended, and onChatReady comes after both.
        callback.markFirstLoad();
        callback.appendMessages(messages);
        int unread = 0;
        // Unread messages are counted only when the chat was not opened from a chat search, and in
        // locate mode only with unreadLocate set; otherwise onChatReady gets 0.
        if (!fromChatSearch && (!locateMode || unreadLocate)) {
            for (ChatMessage2 message : messages) {
                if (isAfterLastRead(message)) {
                    unread++;
                }
            }
        }
        callback.onChatReady(unread, msgLocationInfo);
    }

    private boolean isAfterLastRead(ChatMessage2 message) {
        // With no last read message recorded, nothing counts as unread.
        if (lastReadBaseMsgId == 0L && lastReadMsgId == 0L) {
            return false;
        }
        // Messages are ordered by base id first, then by msgId2. After (100, 5), the messages
        // (100, 7) and (101, 0) are later, while (99, 50) and (100, 5) are not.
        return message.getBaseMsgId() > lastReadBaseMsgId
                || (message.getBaseMsgId() == lastReadBaseMsgId && message.getMsgId2() > lastReadMsgId);
    }
}
