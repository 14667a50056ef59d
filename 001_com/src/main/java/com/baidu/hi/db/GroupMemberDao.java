/*
 * Stores and queries the members of chat groups in the per-account group_member table, keyed by
 * the group_id and friend_id pair, with extra card fields, an identity_type and an @-mention
 * counter. Callers get one shared DAO per signed-in user from getInstance, and toContentValues and
 * readMember map between GroupMember objects and rows. Several reads join to the friends table on
 * friend_id = friends._id, so a member appears there only if a matching friends row exists.
 * Multi-row writes run in one transaction, while the manager helpers update or insert one row at a
 * time.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.group.applogic.GroupCardManager;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupMemberDao extends BaseDao {
    private final String TABLE_NAME = "group_member";

    private GroupMemberDao(final String uid) {
        super(uid);
    }

    /**
     * Returns the cached DAO for the current user, creating it at most once per user through a
     * double-checked lookup in dbUtilMap under the class lock. For user "42" the key is
     * "42_GroupMemberDBUtil". With no current user id, or an empty one, the result is null, so
     * callers must handle a null DAO.
     */
    public static GroupMemberDao getInstance() {
        final String uid = AccountManager.getInstance().getCurrentUserId();
        GroupMemberDao dao = null;
        if (uid != null && !uid.isEmpty()) {
            final String key = uid + "_" + "GroupMemberDBUtil";
            dao = (GroupMemberDao) dbUtilMap.get(key);
            if (dao == null) {
                synchronized (GroupMemberDao.class) {
                    dao = (GroupMemberDao) dbUtilMap.get(key);
                    if (dao == null) {
                        dao = new GroupMemberDao(uid);
                        dbUtilMap.put(key, dao);
                    }
                }
            }
        }
        noOp(dao, uid, "GroupMemberDBUtil");
        return dao;
    }

    @Override
    protected ContentValues toContentValues(Object entity) {
        return toContentValues((GroupMember) entity);
    }

    /**
     * The local _id is never put, so inserts let the database assign it and updates leave it
     * unchanged.
     */
    protected ContentValues toContentValues(GroupMember member) {
        final ContentValues group = new ContentValues();
        group.put("group_id", member.groupId);
        group.put("friend_id", member.friendId);
        group.put("moniker", member.moniker);
        group.put("identity_type", member.identityType);
        group.put("card_name", member.cardName);
        group.put("card_phone", member.cardPhone);
        group.put("card_email", member.cardEmail);
        group.put("card_remark", member.cardRemark);
        group.put("group_at_freq", member.groupAtFreq);
        return group;
    }

    /**
     * Matches the row on the groupId argument and member.friendId, but the written values carry
     * member.groupId, so a mismatch moves the row to member.groupId. Returns true when at least
     * one row changed and false when no row matched.
     */
    public boolean updateMember(long groupId, GroupMember member) {
        final SQLiteDatabase db = getWritableDb();
        final ContentValues cv = toContentValues(member);
        if (db.update(getTableName(), cv, "group_id =? and friend_id =?",
                new String[]{String.valueOf(groupId), String.valueOf(member.friendId)}) > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取群组成员Contact
     *
     * @param groupid 群组id
     * @return 群组成员Contact列表
     */
    public List<Contact> getGroupMemberInfos(final long groupid) {
        // Joins each member row to its friends row to build a Contact with the card name, identity
        // type and mention count from group_member and the names, head and flags from friends.
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT group_member.card_name, group_member.identity_type, group_member.group_at_freq, ")
                .append("friends._id, friends.monickername, friends.nickname, friends.baiduid, friends.head_md5, ")
                .append("friends.is_baiduer, friends.staff_name FROM group_member, friends where group_member.group_id = ")
                .append(groupid)
                .append(" AND group_member.friend_id = friends._id");
        Cursor cursor = null;
        final List<Contact> groupMemberItems = new ArrayList<>();
        try {
            final SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final Contact groupMemberItem = new Contact();

                    // The row is skipped when it is the signed-in user's own im id, so the list
                    // holds only other members.
                    groupMemberItem.imId = cursor.getLong(cursor.getColumnIndex("_id"));
                    // the current user is not listed
                    if (groupMemberItem.imId == AccountManager.getInstance().getCurrentImId()) {
                        continue;
                    }
                    groupMemberItem.baiduId = cursor.getString(cursor.getColumnIndex("baiduid"));
                    groupMemberItem.nickName = cursor.getString(cursor.getColumnIndex("nickname"));
                    groupMemberItem.moniker = cursor.getString(cursor.getColumnIndex("monickername"));
                    groupMemberItem.headMd5 = cursor.getString(cursor.getColumnIndex("head_md5"));
                    groupMemberItem.isBaiduer = cursor.getInt(cursor.getColumnIndex("is_baiduer")) == 1;
                    final String groupCardName = cursor.getString(cursor.getColumnIndex("card_name"));
                    groupMemberItem.identityType = cursor.getInt(cursor.getColumnIndex("identity_type"));
                    groupMemberItem.groupAtFreq = cursor.getInt(cursor.getColumnIndex("group_at_freq"));

                    // A GroupCard is attached only for a non-empty card name; otherwise the
                    // contact keeps whatever card it had by default.
                    if (groupCardName != null && groupCardName.length() > 0) {
                        final GroupCard groupCard = new GroupCard();
                        groupCard.name = groupCardName;
                        groupMemberItem.setGroupMember(groupCard);
                    }

                    groupMemberItems.add(groupMemberItem);
                }
            }
        } catch (Exception e) {
            // Any query or read failure returns null, not a partial list, so callers must tell
            // null (error) apart from an empty list (no members).
            LogUtil.e("GroupMemberDBUtil", "getAllGroupMember-rawQuery");
            return null;
        } finally {
            closeCursor(cursor);
        }

        return groupMemberItems;
    }

    /**
     * 获取群员id
     */
    public List<Long> getFriendIds(long groupId){
        // Reads the friend ids straight from group_member with no join, so ids without a friends
        // row are included, unlike getExistingFriendIds.
        final StringBuilder sb = new StringBuilder();
        sb.append("select ")
                .append("friend_id")
                .append(" from ")
                .append("group_member")
                .append(" where ")
                .append("group_id")
                .append("=")
                .append(groupId);

        Cursor cursor = null;
        final List<Long> friendIds = new ArrayList<>();
        try {
            final SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final long friendId = cursor.getLong(cursor.getColumnIndex("friend_id"));
                    friendIds.add(friendId);
                }
            }
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "getAllGroupMember-rawQuery");
            return null;
        } finally {
            closeCursor(cursor);
        }
        return friendIds;
    }

    /**
     * Updates each member by its local _id (member.id), not by group and friend id, so members
     * must have been read from the table first. Every update runs in one transaction.
     */
    public boolean updateMembers(List<GroupMember> members) {
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            ContentValues contentValues = null;
            for (GroupMember member : members) {
                contentValues = toContentValues(member);
                db.update(getTableName(), contentValues, "_id=?", new String[]{Long.toString(member.id)});
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e("GroupMemberDBUtil", e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Inserts every member in one transaction, so a thrown Exception or Error rolls back the whole
     * batch and returns false. No existence check is made here; saveIfAbsent is the path that
     * avoids a second row for the same group and friend.
     */
    public boolean insertMembers(List<GroupMember> members) {
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            ContentValues contentValues = null;
            for (GroupMember member : members) {
                contentValues = toContentValues(member);
                db.insert(getTableName(), null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e("GroupMemberDBUtil", e.getMessage());
            return false;

        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 通过排除oldFriendIds中的userId，得到groupId的群组成员
     */
    Cursor queryMembersExcluding(long groupId, List<Long> oldFriendIds) {
        // Returns a live cursor over the joined group_member and friends columns for one group.
        // The caller must close it, and null comes back if the query throws.
        String query = "select * from "
                + "group_member"
                + "," + "friends"
                + " where "
                + "group_member" + "." + "friend_id"
                + " = "
                + "friends" + "." + "_id"
                + " and "
                + "group_member" + "." + "group_id"
                + " = " + groupId;
        // Each excluded id is followed by a comma and the last comma then becomes ")". For ids [5,
        // 7] the clause is " and friends._id not in (5,7)". An empty or null list adds no clause.
        if (oldFriendIds != null && oldFriendIds.size() > 0) {
            final StringBuilder sb = new StringBuilder(" and ").append("friends").append(".").append("_id").append(" not in (");
            for (Long userId : oldFriendIds) {
                sb.append(userId).append(",");
            }
            sb.replace(sb.length() - 1, sb.length(), ")");
            query += sb;
        }
        // Ordering by identity_type descending puts the highest identity types first, then ties
        // are broken by the friends status and display name. getMembersExcluding relies on this
        // order.
        query += "  order by ";
        query +=
                "identity_type" + " desc,"
                        + "status" + ","
                        + "display_name";

        try {
            final SQLiteDatabase db = getWritableDb();
            return db.rawQuery(query, null);
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "getAllGroupMember-rawQuery");
            return null;
        }
    }

    /**
     * Looks the pair up first and inserts only when no row exists, so repeated calls do not create
     * a second row. An existing row is left as it is, not updated. Columns 1 and 2 of getColumns
     * are group_id and friend_id, so reordering that array changes this lookup.
     */
    public void saveIfAbsent(GroupMember groupMember) {
        if (groupMember != null) {
            final String selection = getColumns()[1] + "=? and " + getColumns()[2] + " = ?";
            final String[] selectionArgs = new String[] {
                    String.valueOf(groupMember.groupId), String.valueOf(groupMember.friendId)};
            final GroupMember localGroupMember = (GroupMember) findOneWhere(selection, selectionArgs);
            if (localGroupMember == null) {
                super.insertEntity(groupMember);
            }
        }
    }


    /**
     * The ids of the stored groups the given user is a member of; null if the query fails.
     */
    public List<Long> getGroupIdsOfMember(long friendId) {
        // Unlike the other group queries, the friend id is passed as a bound argument. A member of
        // groups 3 and 9 yields [3, 9] in cursor order.
        Cursor cursor = null;
        final List<Long> groupIds = new ArrayList<>();
        try {
            final SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery("SELECT group_id FROM group_member WHERE friend_id=?",
                    new String[]{String.valueOf(friendId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    groupIds.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "getGroupIdsOfMember-rawQuery");
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupIds;
    }

    /**
     * 查询已经存在的好友ID
     *
     * @param childId 群组ID
     * @return 已存在的用户ID
     */
    public List<Long> getExistingFriendIds(long childId) {
        // Returns only the friend ids of the group that also have a friends row, because of the
        // inner join. A member stored without contact data is missing here but present in
        // getFriendIds.
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ")
                .append("friend_id")
                .append(" FROM ")
                .append("group_member")
                .append(",")
                .append("friends")
                .append(" WHERE ")
                .append("group_id")
                .append("=")
                .append(childId)
                .append(" AND ")
                .append("group_member")
                .append(".")
                .append("friend_id")
                .append("=")
                .append("friends")
                .append(".")
                .append("_id");

        Cursor cursor = null;
        final List<Long> userIds = new ArrayList<>();
        try {
            final SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(cursor.getColumnIndex("friend_id"));
                    userIds.add(id);
                }
            }
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "getHasExistContacts-rawQuery");
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return userIds;
    }


    /**
     * 查询在线群成员数量
     */
    public int countOnlineMembers(long groupId) {
        // Counts the group's members whose joined friends status is below 4. The aggregate gives
        // one row, so the ORDER BY has no effect on the result.
        int onlineCount = 0;
        Cursor cursor = null;
        String query = "select COUNT(*) from "
                + "group_member"
                + "," + "friends"
                + " where "
                + "friend_id"
                + " = "
                + "friends" + "." + "_id"
                + " and "
                + "group_id"
                + " = " + groupId
                + " and "
                + "status" + " < " + 4
                + " order by "
                + "status" + ","
                + "identity_type" + " desc,"
                + "display_name" + " ";
        try {
            final SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                onlineCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            // A failure yields 0, the same value as a group with no matching members.
            e.printStackTrace();
            LogUtil.e("GroupMemberDBUtil", "getAllOnlineGroupMember-rawQuery");
            return 0;
        } finally {
            closeCursor(cursor);
        }

        return onlineCount;
    }

    /**
     * Loads the full member rows of identity type 1 in this group through the base class queryRaw.
     * A failure is only printed, and the rows read before it are still returned.
     */
    public List<GroupMember> getManagerList(long groupId) {
        final List<GroupMember> managers = new ArrayList<>();
        final String selection = "select * from " + "group_member"
                + " where group_id=? and identity_type=?";
        final String[] selectionArgs = new String[] {
                String.valueOf(groupId), String.valueOf(1) };
        Cursor cursor = null;

        try {
            cursor = queryRaw(selection, selectionArgs);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
               managers.add(readMember(cursor));
                cursor.moveToNext();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return managers;
    }

    public List<Long> getTopAtFriendIds(long groupId) {
        final List<Long> list = new ArrayList<>();
        // Picks at most five friend ids with a positive mention counter, most mentioned first.
        // These counters are raised by increaseAtFrequency. Members never mentioned are left out,
        // so the list can be empty.
        final StringBuilder sb = new StringBuilder()
                .append("SELECT ").append("friend_id").append(" FROM ").append("group_member")
                .append(" WHERE ").append("group_id").append("=").append(groupId)
                .append(" AND ").append("group_at_freq").append(">0")
                .append(" ORDER BY ").append("group_at_freq").append(" DESC")
                .append(" LIMIT 5");
        Cursor cursor;
        try {
            final SQLiteDatabase db = getWritableDb();
            cursor = db.rawQuery(sb.toString(), null);
        } catch (Exception e) {
            // A failed query leaves the cursor null and the method returns an empty list instead
            // of throwing.
            LogUtil.e("GroupMemberDBUtil", "deleteManager-rawQuery");
            cursor = null;
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Reads all rows of the group through getColumns, ordered by friend_id descending. Any
     * Exception or Error is logged, and the members read so far are returned.
     */
    public List<GroupMember> getMembersByGroup(long groupId) {
        Cursor cursor = null;
        List<GroupMember> memberList = new ArrayList<>();
        try {
            final SQLiteDatabase db = getWritableDb();

            cursor = db.query(getTableName(), getColumns(),
                    "group_id" + "=?", new String[]{Long.toString(groupId)},
                    null,
                    null,
                    "friend_id" + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final GroupMember groupMember = readMember(cursor);
                    memberList.add(groupMember);
                }
            }
        } catch (Exception | Error e) {
            LogUtil.e("GroupMemberDBUtil", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return memberList;
    }

    /**
     * Base-class row mapper, delegating to readMember, so base lookups such as findOneWhere
     * produce GroupMember objects.
     */
    @Override
    protected Object fromCursor(Cursor cursor) {
        return readMember(cursor);
    }

    /**
     * Builds member objects from the join produced by queryMembersExcluding, each with its friends
     * data attached from the same row. Returns an empty list when the cursor is null or has no
     * rows, and a partial list if reading throws.
     */
    public List<GroupMember> getMembersExcluding(long groupId, List<Long> friendIds) {
        final List<GroupMember> members = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = queryMembersExcluding(groupId, friendIds);
            if(cursor == null || cursor.getCount() <= 0){
                return members;
            }
            // only the first member with identity type 2 is kept
            boolean hasOwner = false;
            GroupMember member = null;
            while (cursor.moveToNext()) {
                member = readMember(cursor);
                // Because the cursor is ordered by identity_type descending and then by status and
                // display name, the kept type-2 row is the first in that order. For example, two
                // type-2 rows with status 1 and 3 keep only the status 1 row.
                if (member.identityType == 2) {
                    if (hasOwner) {
                        continue;
                    }
                    hasOwner = true;
                }
                member.friends = FriendsDBUtil.cursorToFriend(cursor);
                members.add(member);
            }
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }

        return members;
    }

    /**
     * Inserts bare rows holding only group_id and friend_id, so the card fields, identity type and
     * counter take the table defaults. No check for existing rows is made. On any Exception,
     * including a null list, the transaction ends without success and nothing is kept.
     */
    public void addMembers(long groupId, List<Long> friendIds) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            for (Long friendId : friendIds) {
                final ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                values.put("friend_id", friendId);
                db.insert(getTableName(), null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "batchInsertGroupMember error!", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets identity type 1 for each listed friend, one row at a time and outside a transaction. A
     * row already present is updated by its _id, and a missing one is inserted with only the
     * group, friend and identity type.
     */
    public void addManagers(long groupId, List<Long> friendIds) {
        for (Long friendId : friendIds) {
            LogUtil.i("GroupMemberDBUtil", "addManager:" + groupId + "|" + friendId);
            Cursor cursor;
            try {
                String query = "select * from " + "group_member" +
                        " where " + "group_id" + " = " + groupId +
                        " and " + "friend_id" + " = " + friendId;

                final SQLiteDatabase db = getWritableDb();
                cursor = db.rawQuery(query, null);
            } catch (Exception e) {
                LogUtil.e("GroupMemberDBUtil", "addManager-rawQuery");
                cursor = null;
            }

            try {
                GroupMember groupMember = null;
                if (cursor != null && cursor.moveToFirst()) {
                    groupMember = readMember(cursor);
                    groupMember.identityType = 1;
                    updateEntityById(groupMember, groupMember.id);
                } else {
                    groupMember = new GroupMember();
                    groupMember.friendId = friendId;
                    groupMember.groupId = groupId;
                    groupMember.identityType = 1;
                    insertEntity(groupMember);
                }
            } finally {
                closeCursor(cursor);
            }
        }
    }

    /**
     * Mirrors addManagers but sets identity type 0. A friend with no row still gets one inserted,
     * so removing a manager can create a plain member row.
     */
    public void removeManagers(long groupId, List<Long> managersRemoved) {
        for (Long friendId : managersRemoved) {
            LogUtil.i("GroupMemberDBUtil", "deleteManager:" + groupId + "|" + friendId);
            Cursor cursor;
            try {
                String query = "select * from " + "group_member" +
                        " where " + "group_id" + " = " + groupId +
                        " and " + "friend_id" + " = " + friendId;

                final SQLiteDatabase db = getWritableDb();
                cursor = db.rawQuery(query, null);
            } catch (Exception e) {
                LogUtil.e("GroupMemberDBUtil", "deleteManager-rawQuery");
                cursor = null;
            }

            try {
                GroupMember groupMember = null;
                if (cursor != null && cursor.moveToFirst()) {
                    groupMember = readMember(cursor);
                    groupMember.identityType = 0;
                    updateEntityById(groupMember, groupMember.id);
                } else {
                    groupMember = new GroupMember();
                    groupMember.friendId = friendId;
                    groupMember.groupId = groupId;
                    groupMember.identityType = 0;
                    insertEntity(groupMember);
                }
            } finally {
                closeCursor(cursor);
            }
        }
    }

    /**
     * Deletes each group and friend pair inside one transaction, which is rolled back as a whole
     * on any Exception.
     */
    public void removeMembers(long groupId, List<Long> friendIds) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            for (Long friendId : friendIds) {
                db.delete(getTableName(), "group_id =? and friend_id =?",
                        new String[]{String.valueOf(groupId), String.valueOf(friendId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "batchInsertGroupMember error!", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        // The card manager is told to drop these members after the transaction ends, whether or
        // not the deletes were committed.
        GroupCardManager.getInstance().removeMembers(groupId, friendIds);
    }

    @Override
    protected String[] getColumns() {
        return new String[]{"_id", "group_id", "friend_id",
                "moniker", "identity_type", "card_name", "card_phone", "card_email", "card_remark",
                "group_at_freq"
        };
    }

    @Override
    protected String getTableName() {
        return "group_member";
    }


    /**
     * Returns the single row for the group and user, or null when none exists. Query errors are
     * not caught here and reach the caller, but the cursor is still closed.
     */
    public GroupMember getMember(long groupId, long userId) {
        final String query = "select * from group_member where group_id=? and friend_id=?";

        final String[] selectionArgs = new String[] {
                String.valueOf(groupId), String.valueOf(userId) };
        Cursor cursor = null;
        try {
            cursor = queryRaw(query, selectionArgs);
            if (cursor.moveToFirst()) {
                return readMember(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return  null;
    }

    /**
     * Always returns a card with gid and uid set. When no row exists or the query returns null,
     * the name, phone, email and remark keep their defaults. The four values are read by position,
     * so they follow the projection order given to queryOrderAndLimit, which is limited to one
     * row.
     */
    public GroupCard getMemberDetail(long gid, long uid) {
        final GroupCard groupCard = new GroupCard();
        groupCard.gid = gid;
        groupCard.uid = uid;
        final StringBuilder selection = new StringBuilder()
                .append("group_id")
                .append("=? and ")
                .append("friend_id")
                .append("=?");
        final String gidStr = Long.toString(gid);
        final String uidStr = Long.toString(uid);
        final Cursor cursor = queryOrderAndLimit(new String[]{"card_name",
                                                                "card_phone",
                                                                "card_email",
                                                                "card_remark"}, selection.toString(),
                new String[]{gidStr, uidStr}, null, "1");
        if (cursor == null || !cursor.moveToFirst()) {
            if(cursor != null){
                cursor.close();
            }
            return groupCard;
        }
        groupCard.name = cursor.getString(0);
        groupCard.phone = cursor.getString(1);
        groupCard.email = cursor.getString(2);
        groupCard.remark = cursor.getString(3);
        cursor.close();
        return groupCard;
    }

    /**
     * Moves identity type 2 to a single member of the group inside one transaction, serialised on
     * this DAO instance. Demotion must come first: if the update order were swapped, the demote
     * step would also reset the newly promoted member. For group 10 with type-2 member 3 and new
     * member 8, row 3 becomes 0 and row 8 becomes 2.
     */
    public void setManagerRole(long groupId, long newManagerId) {
        synchronized (this) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDb();
                db.beginTransaction();

                final ContentValues values = new ContentValues();

                // demote every member of identity type 2 in this group
                values.put("identity_type", 0);
                db.update(getTableName(), values, "group_id" + " = ? and "
                                + "identity_type" + " = ?",
                        new String[]{String.valueOf(groupId), String.valueOf(2)});

                // give identity type 2 to the new member, inserting the row if it is missing
                values.put("identity_type", 2);
                int recordCount = db.update(getTableName(), values, "group_id" + " = ? and "
                                + "friend_id" + " = ?",
                        new String[]{String.valueOf(groupId), String.valueOf(newManagerId)});
                // No row was updated, so the member is not stored yet and is inserted with
                // identity type 2 through saveIfAbsent.
                if (recordCount <= 0) {
                    final GroupMember groupMember = new GroupMember();
                    groupMember.friendId = newManagerId;
                    groupMember.groupId = groupId;
                    groupMember.identityType = 2;
                    GroupMemberDao.getInstance().saveIfAbsent(groupMember);
                }

                db.setTransactionSuccessful();
                // The cached group entry is dropped after the transaction is marked successful, so
                // the next read rebuilds it from the new roles. On an exception this step is
                // skipped and the transaction is rolled back.
                GroupCache.getInstance().remove(groupId);
            } catch (Exception e) {
                LogUtil.e("GroupMemberDBUtil", "", e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Reads each field by column name through the base helpers, so it works on any cursor that
     * holds these group_member columns, including the wider joined cursors.
     */
    protected GroupMember readMember(Cursor cursor) {
        GroupMember m = new GroupMember();
        m.id = getLong(cursor, "_id");
        m.groupId = getLong(cursor, "group_id");
        m.friendId = getLong(cursor, "friend_id");
        m.moniker = getString(cursor, "moniker");
        m.identityType = getInt(cursor, "identity_type");
        m.cardName = getString(cursor, "card_name");
        m.cardPhone = getString(cursor, "card_phone");
        m.cardEmail = getString(cursor, "card_email");
        m.cardRemark = getString(cursor, "card_remark");
        m.groupAtFreq = getInt(cursor, "group_at_freq");

        return m;
    }

    /**
     * True when the member's row has identity type 1 or 2. Returns false when no such row exists
     * and also when the query fails, so an error reads as a plain member.
     */
    public boolean isManagerOrOwner(long groupId, long friendId) {
        Cursor cursor = null;
        int resultCount = 0;
        final String selection = "select count(*) from " + "group_member"
                + " where group_id = ? and friend_id = ?"
                + " and (identity_type=? or identity_type=?)";
        final String[] selectionArgs = new String[] {
                String.valueOf(groupId), String.valueOf(friendId),
                String.valueOf(1), String.valueOf(2)};
        try {
            cursor = queryRaw(selection, selectionArgs);
            if (cursor != null && cursor.moveToFirst()) {
                resultCount = cursor.getInt(0);
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e("GroupMemberDBUtil", "isManagerOrOwnerInGroup-rawQuery");
        } finally {
            closeCursor(cursor);
        }
        return resultCount > 0;
    }

    /**
     * Increments the counter inside SQL, so the read and the write happen in one statement. When
     * no row matches the group and user, nothing changes and no row is created.
     */
    public void increaseAtFrequency(long groupId, long uid) {
        final String sql = "UPDATE "+"group_member"+" SET "+"group_at_freq"+"="+"group_at_freq"+"+1 "+
                "WHERE "+"group_id"+"="+groupId+" AND "+"friend_id"+"="+uid;
        execSql(sql);
    }
}
