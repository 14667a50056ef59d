package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.baidu.hi.R;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Contact;

import java.util.Collections;
import java.util.List;

/**
 * The user's friends as the screens ask for them: read through ContactManager (FriendCache over
 * the friends table), asked of the server when unknown, and the people met while sharing or
 * adding friends stored as contacts.
 */
public class FriendManager {

    private static volatile FriendManager instance;

    public static FriendManager getInstance() {
        if (instance == null) {
            synchronized (FriendManager.class) {
                if (instance == null) {
                    instance = new FriendManager();
                }
            }
        }
        return instance;
    }

    private FriendManager() {
    }

    private static ContactManager contacts() {
        return ContactManager.getInstance();
    }

    // ------------------------------------------------------------------ reading

    public Contact getFriend(long imid) {
        return contacts().getContact(imid);
    }

    public Contact getFriendById(long imid) {
        return getFriend(imid);
    }

    public Contact getFriendByImid(long imid) {
        return getFriend(imid);
    }

    public Contact findFriend(long imid) {
        return getFriend(imid);
    }

    public Contact findUser(long imid) {
        return getFriend(imid);
    }

    public Contact getUser(long imid) {
        return getFriend(imid);
    }

    public Contact queryFriend(long imid) {
        return getFriend(imid);
    }

    public Contact loadFriend(long imid) {
        return getFriend(imid);
    }

    public Contact getContact(long imid) {
        return getFriend(imid);
    }

    public Contact getContactByImId(long imid) {
        return getFriend(imid);
    }

    public Contact findContact(long imid) {
        return getFriend(imid);
    }

    /**
     * @return the contact when cached; on a miss null, while the cache is filled in the background
     */
    public Contact getCachedFriend(long imid) {
        return contacts().getCachedContact(imid);
    }

    public Contact getFriendFromCache(long imid) {
        return getCachedFriend(imid);
    }

    /**
     * A chat's sender: the contact, asked of the server when not known yet.
     */
    public Contact findFriendInChat(long imid, long chatId) {
        Contact contact = getFriend(imid);
        if (contact == null) {
            contacts().requestContact(imid);
        }
        return contact;
    }

    public Contact getFriendByBdid(String baiduId) {
        return contacts().findFriendByBdid(baiduId);
    }

    public List<Contact> queryContacts(String selection, String[] selectionArgs, String orderBy) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db == null) {
            return Collections.emptyList();
        }
        List<Contact> result = db.queryContacts(selection, selectionArgs, orderBy);
        return result == null ? Collections.<Contact>emptyList() : result;
    }

    /**
     * @return whether this person is the user's friend (a validated contact)
     */
    public boolean isFriend(long imid) {
        Contact contact = getFriend(imid);
        return contact != null && contact.validated == 1;
    }

    public boolean isStrangeFriend(int chatType, long chatId) {
        return contacts().isStrangerChat(chatType, chatId);
    }

    // ------------------------------------------------------------------ server

    public void requestFriend(long imid) {
        contacts().requestContact(imid);
    }

    public void requestFriendInfo(long imid) {
        requestFriend(imid);
    }

    // ------------------------------------------------------------------ storing

    /**
     * Stores what is known of a person (such as a staff member picked to share with) as a
     * contact, keeping the fields already known where none is given.
     */
    public void saveStaffInfo(long imid, String baiduId, String avatarUrl, String name) {
        Contact contact = getFriend(imid);
        if (contact == null) {
            contact = new Contact();
            contact.imId = imid;
        }
        if (baiduId != null) {
            contact.baiduId = baiduId;
        }
        if (avatarUrl != null) {
            contact.avatar = avatarUrl;
        }
        if (name != null) {
            contact.name = name;
        }
        save(contact);
    }

    public void updateStaffInfo(long imid, String baiduId, String avatarUrl, String name) {
        saveStaffInfo(imid, baiduId, avatarUrl, name);
    }

    public void updateFriend(long imid, String baiduId, String avatarUrl, String name) {
        saveStaffInfo(imid, baiduId, avatarUrl, name);
    }

    /**
     * Stores a person found by search as a contact who is not a friend.
     */
    public void addStrangerFriend(long imid, String baiduId, String alias, String nickName) {
        Contact contact = getFriend(imid);
        if (contact == null) {
            contact = new Contact();
            contact.imId = imid;
            contact.validated = 0;
        }
        contact.baiduId = baiduId;
        contact.name = alias;
        contact.nickName = nickName;
        save(contact);
    }

    // ------------------------------------------------------------------ status icons

    /**
     * The icon of a user status: 1 online, 2 busy, 3 away, 4 invisible, 5 offline, 6 invalid;
     * 0 for a status without one.
     */
    public static int getStatusIcon(int status) {
        switch (status) {
            case 1:
                return R.drawable.iv_status_online;
            case 2:
                return R.drawable.iv_status_busy;
            case 3:
                return R.drawable.iv_status_leave;
            case 4:
                return R.drawable.iv_status_invisible;
            case 5:
                return R.drawable.iv_status_offline;
            case 6:
                return R.drawable.iv_status_invalid;
            default:
                return 0;
        }
    }

    public static int getStatusIconRes(int status) {
        return getStatusIcon(status);
    }

    public static int getStatusIconType(int status) {
        return getStatusIcon(status);
    }

    /**
     * The status icon as a drawable; null for a status without one.
     */
    public static Drawable getStatusDrawable(Context context, int status) {
        int res = getStatusIcon(status);
        return res == 0 ? null : ContextCompat.getDrawable(context, res);
    }

    /**
     * The head shown while a friend's own head loads, or when there is none.
     */
    public static int getDefaultAvatar(Context context) {
        return R.drawable.default_headicon_online;
    }

    private static void save(Contact contact) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db != null) {
            db.replaceContact(contact);
        }
        FriendCache.getInstance().put(contact);
    }
}
