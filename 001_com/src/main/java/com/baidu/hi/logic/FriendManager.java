package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.hi.R;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;

import java.util.ArrayList;
import java.util.Calendar;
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

    /**
     * @return whether this is the file assistant, the one contact shown on the special profile
     * screen (SpecialFriendData)
     */
    public boolean isSpecialFriend(long imid) {
        return imid == 2248282820L;
    }

    public boolean isStrangeFriend(int chatType, long chatId) {
        return contacts().isStrangerChat(chatType, chatId);
    }

    /**
     * The online status of the person a single chat (type 1) is with, as the chat heads show it;
     * 0 for other chats and for a contact not stored.
     */
    public int getChaterState(long chatId, int chatType) {
        if (chatType != 1) {
            return 0;
        }
        Contact contact = contacts().getContact(chatId);
        return contact == null ? 0 : contact.status;
    }

    // ------------------------------------------------------------------ server

    public void requestFriend(long imid) {
        contacts().requestContact(imid);
    }

    public void requestFriendInfo(long imid) {
        requestFriend(imid);
    }

    /**
     * Asks the server to find the person with the account (its baidu id), of the given account
     * type; the answer is stored as the friends' answers are.
     */
    public void searchFriendByBdid(String baiduId, int type) {
        com.baidu.hi.net2.NetManager.getInstance().send(new com.baidu.hi.bean.command.FriendFindCommand(baiduId, type));
    }

    /**
     * @return the im id of the staff member with the company's user id, from the stored staff; 0
     * when unknown. Reads the database: call it off the main thread.
     */
    public long getImidByUserId(String userId, String corpId, int from) {
        Contact contact = com.baidu.hi.eapp.logic.EappContactLogic.getInstance().getEmployeeByUserId(userId);
        return contact == null ? 0L : contact.imId;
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
        int iconResId = getStatusIcon(status);
        return iconResId == 0 ? null : ContextCompat.getDrawable(context, iconResId);
    }

    /**
     * The head shown while a friend's own head loads, or when there is none.
     */
    public static int getDefaultAvatar(Context context) {
        return R.drawable.default_headicon_online;
    }

    /**
     * The small icons of the medals, one a medal and in the same order, for a profile's row of
     * medals.
     */
    public static List<String> getMedalIconUrls(List<MedalsEntity> medals) {
        List<String> urls = new ArrayList<>();
        for (MedalsEntity medal : medals) {
            urls.add(medal.getIcon_small());
        }
        return urls;
    }

    /**
     * The time at the company ("度龄" attribute, the entry date) as text; null when the
     * attributes hold none.
     */
    public static String getEntryPeriod(List<EmployeeAttrEntity> attrs, Context context, long serverTime) {
        for (EmployeeAttrEntity attr : attrs) {
            if (attr != null && "度龄".equals(attr.getName()) && !TextUtils.isEmpty(attr.getValue())) {
                return formatAge(attr.getValue(), context, serverTime);
            }
        }
        return null;
    }

    /**
     * The time from an entry date to serverTime (ms) in whole years and months. The date is
     * yyyy-MM-dd or yyyy-MM (with '-', '/' or '.'), yyyyMMdd, or a timestamp in seconds or ms;
     * any other text is given back as it is.
     */
    public static String formatAge(String entryTime, Context context, long serverTime) {
        Calendar entry = parseEntryDate(entryTime.trim());
        if (entry == null) {
            return entryTime;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(serverTime);
        int months = (now.get(Calendar.YEAR) - entry.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - entry.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < entry.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        int years = months / 12;
        months = months % 12;
        if (years <= 0 && months <= 0) {
            return context.getString(R.string.entry_period_less_than_month);
        } else if (years <= 0) {
            return context.getString(R.string.entry_period_months, months);
        } else if (months == 0) {
            return context.getString(R.string.entry_period_years, years);
        }
        return context.getString(R.string.entry_period_years_months, years, months);
    }

    private static Calendar parseEntryDate(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        try {
            if (text.matches("\\d{8}")) {
                calendar.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(4, 6)) - 1,
                        Integer.parseInt(text.substring(6, 8)));
            } else if (text.matches("\\d{9,}")) {
                long time = Long.parseLong(text);
                // Ten digits or fewer are seconds.
                calendar.setTimeInMillis(time < 100000000000L ? time * 1000 : time);
            } else if (text.matches("\\d{4}[-/.]\\d{1,2}([-/.]\\d{1,2})?")) {
                String[] parts = text.split("[-/.]");
                calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                        parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return calendar;
    }

    private static void save(Contact contact) {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        if (db != null) {
            db.replaceContact(contact);
        }
        FriendCache.getInstance().put(contact);
    }
}
