/*
 * Builds member lists for contact pickers from ContactsSelectGroupLogic and, for recent speakers,
 * straight from the group and topic message tables. The picker lists pass through withoutUser,
 * which drops the user's own entry in place. getRecentMemberIds reads the newest rows of one chat
 * and keeps the first distinct senders, capped by RECENT_MESSAGES and RECENT_MEMBERS.
 */
package com.baidu.hi.logic;

import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ContactsSelectGroup;
import com.baidu.hi.entity.ContactsSelectSort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Member lists for the pickers: the people of a friend team (or of the recent chats, team 99),
 * the one friend of a chat, and who spoke lately in a group or topic (listed first when choosing
 * whom to @).
 */
public class MemberManager {

    /** Newest messages read to find the recent speakers of a chat. */
    static final int RECENT_MESSAGES = 200;

    /** Recent speakers returned at most. */
    static final int RECENT_MEMBERS = 10;

    /**
     * Created lazily by getInstance with double-checked locking; volatile so no thread sees a
     * half-built instance.
     */
    private static volatile MemberManager instance;

    private MemberManager() {
    }

    public static MemberManager getInstance() {
        if (instance == null) {
            synchronized (MemberManager.class) {
                if (instance == null) {
                    instance = new MemberManager();
                }
            }
        }
        return instance;
    }

    /** The user's friend teams, as rows of the group picker. */
    public ArrayList<ContactsSelectGroup> getGroups() {
        return ContactsSelectGroupLogic.getInstance().getTeamGroups();
    }

    /** The friend of a one-to-one chat, as the first (fixed) member of a new topic. */
    public ArrayList<ContactsSelectSort> getMembers(long imid) {
        return ContactsSelectGroupLogic.getInstance().getContactSortById(imid);
    }

    /** Friends of a team (99: recent chats, 98: all friends), without the user. */
    public ArrayList<ContactsSelectSort> queryContacts(long groupId, long myUserId) {
        return withoutUser(ContactsSelectGroupLogic.getInstance().getGroupSortListSimple(groupId), myUserId);
    }

    /** Everyone of a team, the company's contacts included, without the user. */
    public ArrayList<ContactsSelectSort> queryAllContacts(long groupId, long myUserId) {
        return withoutUser(ContactsSelectGroupLogic.getInstance().getEappSortListSimple(groupId), myUserId);
    }

    /**
     * Removes through the iterator, so the list it was given is changed and returned, not a copy;
     * entries without an imid are kept.
     */
    private static ArrayList<ContactsSelectSort> withoutUser(ArrayList<ContactsSelectSort> list, long userId) {
        Iterator<ContactsSelectSort> iterator = list.iterator();
        while (iterator.hasNext()) {
            ContactsSelectSort sort = iterator.next();
            // getImid may be null, so it is checked before the unboxing compare.
            if (sort.getImid() != null && sort.getImid() == userId) {
                iterator.remove();
            }
        }
        return list;
    }

    /**
     * Who sent the latest messages of a group (2) or topic (6), newest first, the user left out;
     * empty for other chats.
     */
    public List<Long> getRecentMemberIds(long chatId, int chatType) {
        List<Long> ids = new ArrayList<>();
        String table;
        BaseDao dao;
        // Only 2 and 6 pick a table; any other type returns the empty list.
        if (chatType == 2) {
            table = "group_message";
            dao = GroupMessageDBUtil.getInstance();
        } else if (chatType == 6) {
            table = "topic_message";
            dao = TopicMessageDBUtil.getInstance();
        } else {
            return ids;
        }
        if (dao == null) {
            return ids;
        }
        long self = AccountManager.getInstance().getCurrentUid();
        // The table name is one of the two fixed strings above; the chat id and the row limit go
        // in as arguments.
        Cursor cursor = dao.rawQuery("select opposite_uid from " + table
                        + " where opposite_owner=? order by msg_key_one desc limit ?",
                new String[]{String.valueOf(chatId), String.valueOf(RECENT_MESSAGES)});
        try {
            // Stops at RECENT_MEMBERS ids or after the 200 newest rows; if those rows come from 3
            // senders, 3 ids come back.
            while (cursor != null && cursor.moveToNext() && ids.size() < RECENT_MEMBERS) {
                long uid = cursor.getLong(0);
                // Skips uid 0, the user and repeats, so ids keep the order of each sender's newest
                // message.
                if (uid != 0 && uid != self && !ids.contains(uid)) {
                    ids.add(uid);
                }
            }
        } finally {
            // Closed in finally, even when reading throws.
            BaseDao.closeCursor(cursor);
        }
        return ids;
    }
}
