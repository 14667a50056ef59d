/*
 * Stores and reads the people attached to OA tasks in the oaattendee table, with one row per
 * attendee keyed by the task's local database id. getInstance hands out one instance per logged-in
 * user from the inherited dbUtilMap. The class supplies the table name, columns and row
 * conversions for the base class. Writes resolve each recipient account against the current user
 * first, then the contact list, and otherwise fall back to the bare account. The getSort methods
 * perform the same lookups to build ContactsSelectSort objects for display.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.task.models.OAAttendee;
import com.baidu.hi.task.models.OATask;

import java.util.ArrayList;
import java.util.List;

public class OATaskAttendeeDb extends BaseDao {

    private OATaskAttendeeDb(String uid) {
        super(uid);
    }

    /**
     * Returns null when there is no current user id. Otherwise the key is the user id plus
     * "_OATaskActivityDBUtil", so each user gets a separate instance.
     */
    public static OATaskAttendeeDb getInstance() {
        String suid = AccountManager.getInstance().getCurrentUserId();
        OATaskAttendeeDb oaTaskActivityDBUtil = null;
        if (suid != null && !suid.isEmpty()) {
            String cls = suid + "_" + "OATaskActivityDBUtil";
            oaTaskActivityDBUtil = (OATaskAttendeeDb) dbUtilMap.get(cls);

            if (oaTaskActivityDBUtil == null) {
                // The map is read again under the class lock, so two threads that both pass the
                // first check still create only one instance.
                synchronized (OATaskAttendeeDb.class) {
                    oaTaskActivityDBUtil = (OATaskAttendeeDb) dbUtilMap.get(cls);
                    if (oaTaskActivityDBUtil == null) {
                        oaTaskActivityDBUtil = new OATaskAttendeeDb(suid);
                        dbUtilMap.put(cls, oaTaskActivityDBUtil);
                    }
                }
            }
        }
        noOp(oaTaskActivityDBUtil, suid, "OATaskActivityDBUtil");
        return oaTaskActivityDBUtil;
    }

    public ContentValues toContentValues(OAAttendee attendee) {
        // attendee_id is not written, so the row id never comes from the object.
        ContentValues cv = new ContentValues();
        cv.put("task_id", attendee.taskId);
        cv.put("imid", attendee.imid);
        cv.put("name", attendee.name);
        cv.put("email", attendee.email);
        cv.put("avatar", attendee.avatar);
        cv.put("relationship", attendee.relationship);
        cv.put("type", attendee.type);
        cv.put("status", attendee.status);
        return cv;
    }

    /**
     * Does nothing if the task already has any stored attendee, so within this method new
     * recipients are never merged in. type and status are left unset here, unlike in
     * replaceAttendees.
     */
    public void insertAttendeesIfAbsent(OATask task, String shareId) {
        List<OAAttendee> attendees = queryAttendeesByTask(task.taskDbId);

        if (attendees.size() > 0) {
            return;
        }

        for (ContactsSelectSort sort : task.recipients) {
            // Recipients without an account are skipped.
            if (sort.getBaiduId() == null) {
                continue;
            }
            OAAttendee attendee = new OAAttendee();
            // A recipient matches the current user when the account equals the user's account as a
            // string. A match stores the user's own imid, email and avatar.
            if (sort.getBaiduId().equals(String.valueOf(AccountManager.getInstance().getCurrentUser().account))) {
                attendee.imid = AccountManager.getInstance().getCurrentUser().imid;
                attendee.name = AccountManager.getInstance().getCurrentUser().account;
                attendee.taskId = task.taskDbId;
                attendee.email = AccountManager.getInstance().getCurrentUser().email;
                attendee.avatar = AccountManager.getInstance().getCurrentUser().avatar;
                insertEntity(attendee);
            } else {
                Contact friend = ContactManager.getInstance().getContactByAccount(sort.getBaiduId());
                if (friend != null) {
                    attendee.imid = friend.imId;
                    attendee.name = friend.baiduId;
                    attendee.taskId = task.taskDbId;
                    attendee.avatar = friend.avatar;
                    insertEntity(attendee);
                } else {
                    // No contact was found, so only the account name and task id are filled, and
                    // imid, email and avatar keep the OAAttendee defaults.
                    attendee.name = sort.getBaiduId();
                    attendee.taskId = task.taskDbId;
                    insertEntity(attendee);
                }
            }
        }
    }

    /**
     * Sets status to "0" on every attendee row of the task. taskId is a long, so joining it into
     * the where clause yields plain digits.
     */
    public void resetStatusByTask(long taskId) {
        ContentValues cv = new ContentValues();
        cv.put("status", "0");
        getDbHelper().getDatabase().update(getTableName(), cv,
                "task_id" + "=" + taskId, null);
    }

    public ArrayList<ContactsSelectSort> getSortsByTask(long taskId) {
        List<OAAttendee> attendees = queryAttendeesByTask(taskId);
        ArrayList<ContactsSelectSort> sorts = new ArrayList<ContactsSelectSort>();
        for (OAAttendee attendee : attendees) {
            ContactsSelectSort s = new ContactsSelectSort();
            s.setBaiduId(attendee.name);
            s.setHeadImageUrl(attendee.avatar);
            s.setImid(attendee.imid);
            // Account, avatar and imid come from the stored row, but the display name comes from a
            // fresh lookup by account through getSortByName.
            s.setDisplayName(getSortByName(attendee.name).getDisplayName());
            sorts.add(s);
        }
        return sorts;
    }

    /**
     * Resolves an imid to a display entry by checking the current user first, then a contact with
     * that imid. If neither matches, only the imid is set.
     */
    public ContactsSelectSort getSortById(long id) {
        ContactsSelectSort sort = new ContactsSelectSort();
        if (id == AccountManager.getInstance().getCurrentUser().imid) {
            sort.setBaiduId(AccountManager.getInstance().getCurrentUser().account);
            sort.setHeadImageUrl(AccountManager.getInstance().getCurrentUser().avatar);
            sort.setImid(AccountManager.getInstance().getCurrentUser().imid);
            sort.setDisplayName(AccountManager.getInstance().getCurrentUser().getDisplayName());
            return sort;
        }
        Contact friend = ContactManager.getInstance().getContactByImid(id);
        if (friend != null) {
            sort.setBaiduId(friend.baiduId);
            sort.setHeadImageUrl(friend.avatar);
            sort.setImid(friend.imId);
            sort.setDisplayName(friend.getShowName());
            return sort;
        }
        sort.setImid(id);
        return sort;
    }

    private List<OAAttendee> queryAttendeesByTask(long taskId) {
        // The task id is passed as a bound string argument rather than joined into the clause.
        return (List<OAAttendee>) findList("task_id" + "=? ",
                new String[] {
                Long.valueOf(taskId).toString() },
                null);
    }

    /**
     * Existing rows for the task's local id are deleted before reinserting, so the stored list
     * always mirrors task.recipients. Entries with a null account are skipped.
     */
    public void replaceAttendees(OATask task) {
        deleteWhere("task_id" + " =?", new String[] {
                String.valueOf(task.taskDbId) });
        for (ContactsSelectSort sort : task.recipients) {
            if (sort.getBaiduId() == null) {
                continue;
            }
            OAAttendee attendee = new OAAttendee();
            if (sort.getBaiduId().equals(String.valueOf(AccountManager.getInstance().getCurrentUser().account))) {
                attendee.imid = AccountManager.getInstance().getCurrentUser().imid;
                attendee.name = AccountManager.getInstance().getCurrentUser().account;
                attendee.taskId = task.taskDbId;
                attendee.email = AccountManager.getInstance().getCurrentUser().email;
                attendee.avatar = AccountManager.getInstance().getCurrentUser().avatar;
            } else {
                Contact friend = ContactManager.getInstance().getContactByAccount(sort.getBaiduId());
                if (friend != null) {
                    attendee.imid = friend.imId;
                    attendee.name = friend.baiduId;
                    attendee.taskId = task.taskDbId;
                    attendee.avatar = friend.avatar;
                } else {
                    attendee.name = sort.getBaiduId();
                    attendee.taskId = task.taskDbId;
                }
            }
            // Marks the creator with type 1 by suffix match. For example, account "ab.cd" with
            // creatorAccount "cd" passes endsWith, so it gets type 1. creatorAccount must be
            // non-null, or endsWith throws NullPointerException.
            if (sort.getBaiduId().endsWith(task.creatorAccount)) {
                attendee.type = 1;
            } else {
                attendee.type = 0;
            }
            // One insert after the branches covers all three sources, whereas
            // insertAttendeesIfAbsent inserts inside each branch.
            insertEntity(attendee);
        }

    }

    /**
     * name must be non-null because equals is called on it. An account that matches neither the
     * current user nor a contact yields a sort with only the Baidu id set.
     */
    public ContactsSelectSort getSortByName(String name) {
        ContactsSelectSort sort = new ContactsSelectSort();
        if (name.equals(String.valueOf(AccountManager.getInstance().getCurrentUser().account))) {
            sort.setBaiduId(AccountManager.getInstance().getCurrentUser().account);
            sort.setHeadImageUrl(AccountManager.getInstance().getCurrentUser().avatar);
            sort.setImid(AccountManager.getInstance().getCurrentUser().imid);
            sort.setDisplayName(AccountManager.getInstance().getCurrentUser().getDisplayName());
            return sort;
        }
        Contact friend = ContactManager.getInstance().getContactByAccount(name);
        if (friend != null) {
            sort.setBaiduId(friend.baiduId);

            sort.setHeadImageUrl(friend.avatar);
            sort.setImid(friend.imId);
            sort.setDisplayName(friend.getShowName());
            return sort;
        }
        sort.setBaiduId(name);
        return sort;
    }

    public void updateStatusByName(long taskId, String name) {
        // A null name returns early without touching the table.
        if (name == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // Writes status as the string "2" on the rows that match both the task id and the name.
        cv.put("status", String.valueOf(2));
        getDbHelper().getDatabase().update(getTableName(), cv,
                "task_id" + " =? and "
                        + "name" + "=?",
                new String[] { String.valueOf(taskId), name });
    }

    @Override
    protected String[] getColumns() {
        // attendee_id is listed first but readAttendee never reads it. Reads look up columns by
        // name, so their order does not affect readAttendee.
        return new String[] { "attendee_id", "task_id", "imid", "name", "email", "avatar", "relationship", "type",
                "status" };
    }

    @Override
    protected String getTableName() {
        return "oaattendee";
    }

    @Override
    public ContentValues toContentValues(Object o) {
        // Any argument that is not an OAAttendee fails the cast with ClassCastException.
        return toContentValues((OAAttendee) o);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readAttendee(cursor);
    }

    public OAAttendee readAttendee(Cursor cursor) {
        OAAttendee attendee = new OAAttendee();
        // Every field is found by column name, so the cursor's projection must include all eight
        // columns read here.
        attendee.taskId = cursor.getLong(cursor.getColumnIndex("task_id"));
        attendee.imid = cursor.getLong(cursor.getColumnIndex("imid"));
        attendee.name = cursor.getString(cursor.getColumnIndex("name"));
        attendee.email = cursor.getString(cursor.getColumnIndex("email"));
        attendee.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        attendee.relationship = cursor.getInt(cursor.getColumnIndex("relationship"));
        attendee.type = cursor.getInt(cursor.getColumnIndex("type"));
        attendee.status = cursor.getInt(cursor.getColumnIndex("status"));

        return attendee;
    }

}
