/*
 * Drives the recent-chat list. Latest contacts arrive in pages: startLatestContacts resets the
 * page counter and the pending set, then requestNextPage asks for successive windows of 20 chats.
 * Each request's sequence number stays in pendingRequests until removePendingRequest consumes it.
 * Group and topic changes rewrite the matching conversation rows and re-sum the group assistant
 * row with refreshGroupAssistant before any redraw. Redraw events go through notifyChanged, which
 * pause and resume hold back while the list scrolls, and setChooserType and getChooserResult pass
 * the chooser state on to MessageLogic.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.bean.command.LatestContactsChangeCommand;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.page.PageParams;
import com.baidu.hi.receipt.ReceiptMsgDetailGettedEvent;
import com.baidu.hi.receipt.ReceiptMsgLocalDetailGettedEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话列表逻辑: the recent-chat list as a whole. It pages the latest contacts in from the server
 * from the first page at sign-in, as long as a page says it has more. It keeps the conversation
 * rows of groups and topics in step with them (names, schemes, the group assistant row), deletes
 * chats and messages, and holds the state of the message chooser that a web app opens on a chat.
 * <p>
 * A chat's type is 1 (friend), 2 (group), 6 (topic) or 7; msg_type 1001 marks the group assistant
 * row, which sums up the groups and topics whose scheme is 5.
 */
public class ConversationLogic {

    private static final String TAG = "ConversationLogic";

    /** Conversations asked for in one page of latest contacts. */
    static final int PAGE_SIZE = 20;

    /** Pages asked for at most in one sync; older chats are left to later syncs. */
    static final int MAX_PAGES = 10;

    /** Messages the server sends with each contact of a page. */
    static final int LATEST_MSG_COUNT = 10;

    /** The scheme that moves a group or topic into the group assistant. */
    static final int SCHEME_GROUP_ASSISTANT = 5;

    /** UI event that redraws the conversation list. */
    private static final int EVENT_CONVERSATIONS_CHANGED = 53;

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile ConversationLogic instance;

    /** The page last asked for; -1 before the first. */
    private int page = -1;

    /**
     * Sequence numbers of page requests still awaiting an answer; a synchronized set, because
     * requests are added and consumed outside the lock that guards page.
     */
    private final Set<Integer> pendingRequests = Collections.synchronizedSet(new HashSet<Integer>());

    /** While the list scrolls, redraws wait for resume(). */
    private boolean paused;

    /**
     * Set by notifyChanged during a pause and consumed by resume, so many changes while paused
     * give a single redraw.
     */
    private boolean changedWhilePaused;

    /** Message type a web app asked the chooser for; 0 when no chooser is open. */
    private int chooserType;

    private ConversationLogic() {
    }

    public static ConversationLogic getInstance() {
        if (instance == null) {
            synchronized (ConversationLogic.class) {
                if (instance == null) {
                    instance = new ConversationLogic();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- paging in latest contacts

    /**
     * A sign-in is complete: the latest contacts are asked for from the first page, whose answer
     * ends the message sync (ConversationStatusUpdateLogic.endReceiveMsg).
     */
    public void startLatestContacts(long logId) {
        LogUtil.d(TAG, "startLatestContacts " + logId);
        synchronized (this) {
            // Reset under the lock so that the next increment in requestNextPage asks for page 0,
            // and answers to requests from an earlier sign-in are no longer pending.
            page = -1;
            pendingRequests.clear();
        }
        requestNextPage(logId);
    }

    /**
     * The offline messages of a login are in. The later pages of latest contacts need nothing
     * from here: each page's answer asks for the next while it says "has more".
     */
    public void onOfflineMsgsReceived(long logId) {
        LogUtil.d(TAG, "onOfflineMsgsReceived " + logId);
    }

    /** Asks the server for the next page of latest contacts. */
    public void requestNextPage(long logId) {
        PageParams params = new PageParams();
        synchronized (this) {
            // The increment and the offset are taken together under the lock, so two callers never
            // ask for the same window: page 0 starts at 0, page 1 at 20, page 2 at 40.
            page++;
            params.setStartPage(page * PAGE_SIZE);
        }
        params.setPageSize(PAGE_SIZE);
        params.setCount(PAGE_SIZE);
        // The end-page field carries LATEST_MSG_COUNT, not a page number.
        params.setEndPage(LATEST_MSG_COUNT);
        LatestContactsChangeCommand command = new LatestContactsChangeCommand(params);
        command.setLogId(logId);
        // The seq is registered before the send, so an answer that arrives at once still finds it
        // pending.
        pendingRequests.add(command.seq);
        NetManager.getInstance().sendCommand(command);
    }

    /**
     * Takes seq off the pending requests; false when it wasn't one (a stale or repeated answer).
     */
    public boolean removePendingRequest(int seq) {
        return pendingRequests.remove(seq);
    }

    /** The page being answered: 0 for the first. */
    public synchronized int getPage() {
        return page;
    }

    public synchronized boolean isAllPagesLoaded() {
        // With MAX_PAGES 10 this turns true once page 9 has been asked for, after 200 chats; page
        // -1 or 0 gives false.
        return page + 1 >= MAX_PAGES;
    }

    // ---------------------------------------------------------------- groups and topics

    /** Chats of one id and type (at most one); an empty list when there is none. */
    public List<Conversation> getConversationsByType(long chatId, int type) {
        List<Conversation> list = new ArrayList<>();
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db != null) {
            Conversation conversation = db.findConversation(chatId, type);
            if (conversation != null) {
                list.add(conversation);
            }
        }
        return list;
    }

    /** Groups whose data changed: their rows take the new names and schemes. */
    public void onGroupsChanged(List<Group> groups) {
        for (Group group : groups) {
            // Groups are chat type 2, and their rows are matched by gid.
            updateChat(2, group.gid, group.getDisplayName(), group.scheme);
        }
        refreshGroupAssistant();
        notifyChanged();
    }

    /** Topics fetched again: their rows take the new names and schemes. */
    public void updateTopicConversations(List<Topic> topics) {
        for (Topic topic : topics) {
            // Topics are chat type 6; their rows are matched by tid on the same gid column.
            updateChat(6, topic.tid, topic.getDisplayName(), topic.scheme);
        }
        refreshGroupAssistant();
        notifyChanged();
    }

    private static void updateChat(int type, long id, String name, int scheme) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // A null name keeps the stored name, but the scheme is always written.
        if (name != null) {
            values.put("groupName", name);
        }
        values.put("scheme", scheme);
        db.updateWhere(values, "gid=? and type=?", new String[]{String.valueOf(id), String.valueOf(type)});
    }

    /** The server knows the topic no more: its chat leaves the list. */
    public void onTopicNotExist(long topicId) {
        onQuitTopic(topicId);
    }

    /** The user left the topic (or was removed): its chat leaves the list. */
    public void onQuitTopic(long topicId) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db != null) {
            // The assistant is summed again only after the row is gone, and before the badge
            // update and the redraw.
            db.delete(topicId);
        }
        refreshGroupAssistant();
        RecentConversationLogic.getInstance().updateBadge();
        notifyChanged();
    }

    /** A group's or topic's message scheme changed on the server. */
    public void handleGroupOrTopicEvent(int type, long id, int scheme, boolean notify) {
        updateScheme(type, id, scheme, notify);
    }

    /** Stores the scheme on the chat's row and sums the group assistant again. */
    public void updateScheme(int type, long id, int scheme, boolean notify) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("scheme", scheme);
        // Rows are matched by both gid and type, so a group and a topic that share an id number
        // are kept apart.
        db.updateWhere(values, "gid=? and type=?", new String[]{String.valueOf(id), String.valueOf(type)});
        refreshGroupAssistant();
        if (notify) {
            // With notify false no redraw is sent, but the stored scheme and the assistant sums
            // still change.
            notifyChanged();
        }
    }

    /** The group was dissolved: its row leaves the list. */
    public void updateConversationFlag(long gid) {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The row is flagged, not deleted. effective 0 also takes its counts out of the assistant
        // sum below, and no redraw event is sent from here.
        values.put("effective", 0);
        db.updateWhere(values, "gid=? and type=?", new String[]{String.valueOf(gid), "2"});
        refreshGroupAssistant();
        RecentConversationLogic.getInstance().updateBadge();
    }

    /**
     * Sums the unread and at-me counts of the groups and topics in the assistant (scheme 5) onto
     * the assistant's row.
     */
    public void refreshGroupAssistant() {
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        if (db == null) {
            return;
        }
        int unread = 0;
        int atUnread = 0;
        // Only effective groups and topics in scheme 5 count. For two such groups with 3 and 4
        // unread and one at-me message, the assistant row gets 7 and 1.
        Cursor cursor = db.rawQuery("select sum(unread_count), sum(msg_groupat_unread) from conversation"
                        + " where (type=? or type=?) and scheme=? and effective=?",
                new String[]{"2", "6", String.valueOf(SCHEME_GROUP_ASSISTANT), "1"});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                unread = cursor.getInt(0);
                atUnread = cursor.getInt(1);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading it throws.
            BaseDao.closeCursor(cursor);
        }
        ContentValues values = new ContentValues();
        values.put("unread_count", unread);
        values.put("msg_groupat_unread", atUnread);
        // If no row has msg_type 1001, this update changes nothing.
        db.updateWhere(values, "msg_type=?", new String[]{"1001"});
    }

    /** Friends with a chat in the list, latest first. */
    public List<Contact> getActiveContacts() {
        List<Contact> contacts = new ArrayList<>();
        ConversationDBUtil db = ConversationDBUtil.getInstance();
        FriendsDBUtil friends = FriendsDBUtil.getInstance();
        if (db == null || friends == null) {
            return contacts;
        }
        for (Conversation conversation : db.getConversations()) {
            // Type 1 with msg_type 0 keeps plain friend chats and leaves out rows with another
            // msg_type, such as 1001.
            if (conversation.getType() == 1 && conversation.getMsgType() == 0) {
                Contact contact = (Contact) friends.findOneWhere("_id=?",
                        new String[]{String.valueOf(conversation.getOppositeUid())});
                // A chat whose peer has no friends row is skipped, so the result can be shorter
                // than the number of friend chats.
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    // ---------------------------------------------------------------- deleting

    /** Clears a chat's messages, here and on the server; its row goes with them. */
    public void deleteConversation(int type, long chatId) {
        MessageLogic.getInstance().sendClearConversation(type, chatId);
    }

    /** Deletes the given stored messages and brings their chats' rows up to date. */
    public void deleteMessages(List<MessageChat> messages) {
        Set<String> chats = new HashSet<>();
        for (MessageChat message : messages) {
            int type = message.getMsgType();
            MessageManager.storeOf(type).deleteById(message.getMsgId());
            // Group and topic messages find their chat by group id; all others find it by the
            // peer's uid.
            long chatId = type == 2 || type == 6 ? message.getGroupId() : message.getOppositeUid();
            // The type-and-id key makes each chat refresh once: deleting five messages of group 42
            // refreshes the key 2 42 a single time.
            if (chats.add(type + " " + chatId)) {
                RecentConversationLogic.getInstance().refreshConversation(chatId, type);
            }
        }
    }

    // ---------------------------------------------------------------- receipts

    public void loadReceiptDetail(ChatMessage2 chatInformation) {
        MessageLogic.getInstance().getReceiptDetailFromServer(chatInformation);
    }

    public void loadReceiptLocalDetail(ChatMessage2 chatInformation) {
        MessageLogic.getInstance().getReceiptDetailFromLocal(chatInformation);
    }

    public ReceiptMsgDetailGettedEvent getReceiptMsgDetailEvent() {
        return MessageLogic.getInstance().getReceiptDetailEvent();
    }

    public ReceiptMsgLocalDetailGettedEvent getReceiptMsgLocalDetailEvent() {
        return MessageLogic.getInstance().getLocalReceiptDetailEvent();
    }

    // ---------------------------------------------------------------- message chooser

    /** Opens (type above 0) or closes (0) the chooser that picks messages for a web app. */
    public synchronized void setChooserType(int type) {
        chooserType = type;
        // A positive type turns batch selection on; 0 or below turns it off.
        if (type > 0) {
            MessageLogic.getInstance().enableBatchSelect();
        } else {
            MessageLogic.getInstance().disableBatchSelect();
        }
    }

    /** The messages picked in the chooser, as JSON; null when no chooser is open. */
    public synchronized String getChooserResult() {
        if (chooserType == 0) {
            return null;
        }
        // The result is built before the chooser closes. Closing resets chooserType, so a second
        // call returns null.
        String result = MessageLogic.getInstance().buildSelectedMsgsJson();
        setChooserType(0);
        return result;
    }

    // ---------------------------------------------------------------- redraws

    public synchronized void pause() {
        paused = true;
    }

    /** Ends a pause; a change that came meanwhile redraws the list now. */
    public void resume() {
        boolean redraw;
        // The flag is read and reset under the lock, and the event is sent only after the lock is
        // released.
        synchronized (this) {
            paused = false;
            redraw = changedWhilePaused;
            changedWhilePaused = false;
        }
        if (redraw) {
            UIEvent.getInstance().sendEvent(EVENT_CONVERSATIONS_CHANGED);
        }
    }

    /** The chat screen closed: no chooser and no receipt request is left waiting. */
    public void clear() {
        // Closing the chooser first turns off batch selection in MessageLogic before
        // MessageLogic.clear runs.
        setChooserType(0);
        MessageLogic.getInstance().clear();
    }

    private void notifyChanged() {
        synchronized (this) {
            // While paused only the flag is set; resume sends the single redraw later.
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        // Sent outside the lock, so the event is never dispatched while this object is held.
        UIEvent.getInstance().sendEvent(EVENT_CONVERSATIONS_CHANGED);
    }
}
