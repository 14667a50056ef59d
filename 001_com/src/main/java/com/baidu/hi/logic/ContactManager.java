package com.baidu.hi.logic;

import android.content.ContentValues;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactQueryResponse;
import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.cache.FriendBDIDCache;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactEntity;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.json.PhoneContactEntity;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's contacts: kept in FriendCache over the friends table (FriendsDBUtil), employees in
 * EmployeeCache, and the ones not known yet asked of the server with a contact query, whose answer
 * is stored here.
 */
public class ContactManager implements CommandListener {

    private static final String TAG = "ContactManager";

    private static volatile ContactManager instance;

    /**
     * Contact queries sent from here, by sequence number, so that other queries' answers (such as
     * TopicLogic2's) are left to their senders.
     */
    private final Map<Integer, Long> pendingQueries = new ConcurrentHashMap<>();

    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    private ContactManager() {
    }

    // ------------------------------------------------------------------ reading

    /**
     * @return the contact with this imid, from the cache or else the database; null when unknown
     */
    public Contact getContact(long imid) {
        return FriendCache.getInstance().getOrLoad(imid);
    }

    public Contact getContactById(long imid) {
        return getContact(imid);
    }

    public Contact getContactByImid(long imid) {
        return getContact(imid);
    }

    public Contact getContactByUid(long imid) {
        return getContact(imid);
    }

    public Contact findContact(long imid) {
        return getContact(imid);
    }

    public Contact findContactById(long imid) {
        return getContact(imid);
    }

    public Contact queryContact(long imid) {
        return getContact(imid);
    }

    public Contact getDisplayContact(long imid) {
        return getContact(imid);
    }

    public Contact getFriend(long imid) {
        return getContact(imid);
    }

    public Contact findFriend(long imid) {
        return getContact(imid);
    }

    public Contact getFriendById(long imid) {
        return getContact(imid);
    }

    public Contact loadFriend(long imid) {
        return getContact(imid);
    }

    /**
     * @return the contact when cached; on a miss null, while the database load fills the cache
     */
    public Contact getCachedContact(long imid) {
        return FriendCache.getInstance().get(imid);
    }

    public Contact getCachedFriend(long imid) {
        return getCachedContact(imid);
    }

    /**
     * Reads one contact from the database (FriendCache calls this on a miss).
     */
    public Contact loadContact(long imid) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        return db == null ? null : db.findFriend("_id=?", new String[]{String.valueOf(imid)}, null);
    }

    /**
     * Reads a contact by its Baidu account from the database (FriendBDIDCache calls this on a
     * miss).
     */
    public Contact loadContactByBaiduId(String baiduId) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        return db == null || baiduId == null ? null : db.findFriend("baiduid=?", new String[]{baiduId}, null);
    }

    public Contact getContactByAccount(String account) {
        return loadContactByBaiduId(account);
    }

    public Contact findFriendByBdid(String baiduId) {
        return FriendBDIDCache.getInstance().getByBaiduId(baiduId);
    }

    /**
     * The contact of a group member; asked of the server when not known yet.
     */
    public Contact getGroupMember(long imid, long gid) {
        Contact contact = getContact(imid);
        if (contact == null) {
            requestContact(imid);
        }
        return contact;
    }

    public Contact getGroupContact(long imid, long gid) {
        return getGroupMember(imid, gid);
    }

    public Contact getGroupMemberContact(long imid, long gid) {
        return getGroupMember(imid, gid);
    }

    public EmployeeEntity getEmployee(long imid) {
        return EmployeeCache.getInstance().getOrLoad(imid);
    }

    public EmployeeEntity loadEmployee(long imid) {
        return getEmployee(imid);
    }

    /**
     * The user's friends (validated contacts) matching a selection; null selects all.
     */
    public List<Contact> getAllFriends(String selection, String[] selectionArgs, String orderBy) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db == null) {
            return Collections.emptyList();
        }
        List<Contact> friends = db.queryValidated(selection, selectionArgs, orderBy);
        return friends == null ? Collections.<Contact>emptyList() : friends;
    }

    public List<Contact> queryFriends(String selection, String[] selectionArgs, String orderBy) {
        return getAllFriends(selection, selectionArgs, orderBy);
    }

    public List<FriendInfo> getFriends(String selection, String[] selectionArgs, String orderBy) {
        return new ArrayList<FriendInfo>(getAllFriends(selection, selectionArgs, orderBy));
    }

    /**
     * Loads all friends into the cache.
     */
    public void loadFriends() {
        FriendCache.getInstance().putAll(getAllFriends(null, null, null));
    }

    /**
     * Reloads the cached friends from the database; with force the old caches are dropped first,
     * so rows deleted meanwhile leave the cache too.
     */
    public void refreshCaches(boolean force) {
        if (force) {
            FriendCache.getInstance().clear();
        }
        loadFriends();
    }

    public boolean isStrangerChat(int chatType, long imid) {
        if (chatType != 1) {
            return false;
        }
        Contact contact = getContact(imid);
        return contact == null || contact.validated != 1;
    }

    /**
     * A message can wait offline to be sent later only to a friend, not in a stranger chat.
     */
    public boolean canSendOffline(int chatType, long imid) {
        return !isStrangerChat(chatType, imid);
    }

    // ------------------------------------------------------------------ writing

    /**
     * Marks a contact as a friend (1) or not (0).
     */
    public void setFriendStatus(long imid, int validated) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("validated", validated);
            db.updateById(values, "_id", imid);
        }
        Contact contact = FriendCache.getInstance().get(imid);
        if (contact != null) {
            contact.validated = validated;
        }
    }

    /**
     * The friend was deleted: it stays a contact, no longer a friend.
     */
    public void removeFriend(long imid) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db != null) {
            db.markRemoved(imid);
        }
        FriendCache.getInstance().remove(imid);
    }

    /**
     * Drops the chat with a removed friend: its messages and its row in the recent chats.
     */
    public void removeFriendHistory(long imid) {
        MessageDao messages = MessageDao.getInstance();
        if (messages != null) {
            // Types 1 and 4 are the one-to-one chat, as MessageDao reads it.
            messages.deleteWhere("opposite_uid=? and (msg_type=? or msg_type=?)",
                    new String[]{String.valueOf(imid), "1", "4"});
        }
        ConversationDBUtil conversations = ConversationDBUtil.getInstance();
        if (conversations != null) {
            conversations.deleteWhere("opposite_uid=? and type=?", new String[]{String.valueOf(imid), "1"});
        }
    }

    /**
     * Tells the recent chats list and the unread badge that a friend (and the chat with it) is gone.
     */
    public void notifyFriendRemoved(long imid) {
        LogUtil.d(TAG, "friend removed: " + imid);
        RecentConversationLogic.getInstance().updateBadge();
        UIEvent.getInstance().sendMessage(ConversationSyncLogic.EVENT_CONVERSATION_CHANGED, 0, 0, null, null);
    }

    public void removeContacts(List<Long> imids) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db != null) {
            db.batchDeleteFriends(imids);
        }
        for (Long imid : imids) {
            FriendCache.getInstance().remove(imid);
        }
    }

    /**
     * Stores each contact's latest and last read message sequence.
     */
    public void updateReadSeqs(long[] imids, long[] latestSeqs, long[] lastReadSeqs) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db != null) {
            db.updateReadStates(imids, latestSeqs, lastReadSeqs);
        }
    }

    // ------------------------------------------------------------------ phone contacts

    /**
     * Adds a contact to the user's phone contact list (PhoneContactLogic keeps the list).
     */
    public void addPhoneContact(PhoneContactEntity entity) {
        PhoneContactLogic.getInstance().addContact(entity);
    }

    public void modifyPhoneContact(String uuid, PhoneContactEntity entity) {
        PhoneContactLogic.getInstance().modifyContact(uuid, entity);
    }

    /**
     * @return the phone contact with this cellphone number, or null
     */
    public ContactEntity getPhoneContactByCellphone(String cellphone) {
        return PhoneContactLogic.getInstance().findContact(cellphone);
    }

    // ------------------------------------------------------------------ server

    /**
     * Asks the server for a contact's info; the answer is stored and cached.
     */
    public void requestContact(long imid) {
        Contact contact = new Contact();
        contact.imId = imid;
        List<Contact> members = new ArrayList<Contact>();
        members.add(contact);
        int seq = NetManager.getInstance().send(new ContactQueryCommand(members));
        if (seq > 0) {
            pendingQueries.put(seq, imid);
        }
    }

    public void requestContactInfo(long imid) {
        requestContact(imid);
    }

    public void fetchContactInfo(long imid) {
        requestContact(imid);
    }

    @Override
    public List<String> getCommandNames() {
        List<String> names = new ArrayList<String>();
        names.add(ContactQueryResponse.getCommandName());
        return names;
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        if (!(response instanceof ContactQueryResponse) || response.seq == null
                || pendingQueries.remove(response.seq.intValue()) == null) {
            return;
        }
        ContactQueryResponse queryResponse = (ContactQueryResponse) response;
        if (queryResponse.statusCode != StausCode.SUCCESS || queryResponse.contacts == null) {
            LogUtil.e(TAG, "contact query failed: " + queryResponse.statusCode);
            return;
        }
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        for (Contact contact : queryResponse.contacts) {
            if (db != null) {
                db.replaceContact(contact);
            }
            FriendCache.getInstance().put(contact);
        }
        UIEvent.getInstance().sendEvent(4101);
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        if (command != null) {
            pendingQueries.remove(command.seq);
        }
    }
}
