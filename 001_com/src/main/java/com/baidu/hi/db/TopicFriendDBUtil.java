/*
 * Manages the topic_member table, one row per member of a multi-person conversation, addressed by
 * the topic_id and friend_id pair. cursorToMember turns rows into TopicMember objects and
 * memberToValues turns them back into rows. saveMember calls getMember for the pair to choose
 * between insert and update. Member lists are ordered by order_num. group_at_freq is a per-member
 * counter: incrementGroupFreq raises it and getTopFriendIds sorts on it. getMembersExcluding and
 * getGroupMembers also read the friends table, the first through FriendsDBUtil and the second
 * through a join in raw SQL.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人会话成员好友
 * 
 */
public class TopicFriendDBUtil extends BaseDao {
    /**
     * 根据帐号初始化
     * 
     * @param baiduid 帐号
     */
    private TopicFriendDBUtil(String baiduid) {
        super(baiduid);
    }

    /**
     * 获取当前帐号对应的TopicFriendDBUtil实例
     * 
     * @return TopicFriendDBUtil实例
     */
    public static TopicFriendDBUtil getInstance() {
        // Returns null when no account is signed in; otherwise one instance per account, cached in
        // dbUtilMap under "<user id>_TopicFriendDBUtil".
        TopicFriendDBUtil dao = null;
        String baiduid = AccountManager.getInstance().getCurrentUserId();

        if (baiduid != null && !baiduid.isEmpty()) {
            String key = baiduid + "_" + "TopicFriendDBUtil";

            dao = (TopicFriendDBUtil) dbUtilMap.get(key);

            if (dao == null) {
                synchronized (TopicFriendDBUtil.class) {
                    dao = (TopicFriendDBUtil) dbUtilMap.get(key);
                    if (dao == null) {
                        dao = new TopicFriendDBUtil(baiduid);
                        dbUtilMap.put(key, dao);
                    }
                }
            }
        }

        noOp(dao, baiduid, "TopicFriendDBUtil");
        return dao;
    }
    
    @Override
    protected String getTableName() {
        return "topic_member";
    }
    
    @Override
    protected String[] getColumns() {
        // cursorToMember reads each of these eight columns by name, so dropping one from this list
        // breaks it.
        return new String[] { "_id", "topic_id", "friend_id", "moniker", "friend_lid", "topic_ability",
                "order_num", "group_at_freq"
                };
    }

    /**
     * 获取会话中除指定好友外的成员，并附带其好友信息
     * 
     * @param topicId 会话ID
     * @param excludedFriendId 需要排除的好友ID
     * @return 成员列表
     */
    public List<TopicMember> getMembersExcluding(long topicId, long excludedFriendId) {
        // <> keeps every member of the topic except excludedFriendId; e.g. topic 7 with friends 1,
        // 2 and 3, excluding 2, yields 1 and 3 in order_num order.
        String selection = "topic_id=? and friend_id<>?";
        String[] selectionArgs = new String[] {
                Long.valueOf(topicId).toString(), String.valueOf(excludedFriendId)
        };
        String orderBy = "order_num";

        List<TopicMember> members = findList(selection, selectionArgs, orderBy);
        // Each member triggers a separate friends lookup, so cost grows with member count; members
        // with no friend row keep whatever findByRowId returns for a miss.
        if (!members.isEmpty()) {
            for (TopicMember member : members) {
                member.friends = FriendsDBUtil.getInstance().findByRowId(member.friendId);
            }
        }
        return members;
    }

    /**
     * Matches on the topic_id and friend_id pair; saveMember uses the result to choose between
     * insert and update.
     */
    public TopicMember getMember(long topicId, long friendid) {
        String selection = "topic_id=? and friend_id=? ";
        String[] selectionArgs = new String[] {
                Long.toString(topicId), Long.toString(friendid)
        };
        
        return (TopicMember) findOneBySelection(selection, selectionArgs, null);
    }

    /**
     * Only rows for this exact pair are targeted; the result is whatever deleteWhere reports.
     */
    public boolean deleteMember(long topicId, long friendid) {
        return deleteWhere("topic_id =? and friend_id =? ",
                new String[] {
                        Long.toString(topicId), Long.toString(friendid)
                });
    }

    /**
     * Columns are found by name, so the query must have used a projection with all eight columns,
     * such as getColumns.
     */
    public TopicMember cursorToMember(Cursor cursor) {
        TopicMember member = new TopicMember();
        member.id = cursor.getLong(cursor.getColumnIndex("_id"));
        member.topicId = cursor.getLong(cursor.getColumnIndex("topic_id"));
        member.friendId = cursor.getLong(cursor.getColumnIndex("friend_id"));
        member.moniker = cursor.getString(cursor.getColumnIndex("moniker"));
        member.lid = cursor.getString(cursor.getColumnIndex("friend_lid"));
        member.topicAbility = cursor.getInt(cursor.getColumnIndex("topic_ability"));
        member.order = cursor.getInt(cursor.getColumnIndex("order_num"));
        member.groupAtFreq = cursor.getInt(cursor.getColumnIndex("group_at_freq"));
        return member;
    }

    /**
     * _id is not written; updates pass the id separately. group_at_freq is taken from the entity,
     * so an update of a loaded row writes back the counter it was read with.
     */
    public ContentValues memberToValues(TopicMember member) {
        ContentValues values = new ContentValues();
        values.put("topic_id", member.topicId);
        values.put("friend_id", member.friendId);
        values.put("moniker", member.moniker);
        values.put("friend_lid", member.lid);
        values.put("topic_ability", member.topicAbility);
        values.put("order_num", member.order);
        values.put("group_at_freq", member.groupAtFreq);

        return values;
    }

    public boolean saveMember(TopicMember member) {
        boolean ret = false;
        // A zero topicId or friendId is rejected without touching the database, and the method
        // returns false.
        if ((member.topicId != 0) && (member.friendId != 0)) {
            ret = true;
            TopicMember o = getMember(member.topicId, member.friendId);
            if (o == null) {
                // An insert result of zero or below counts as failure.
                long result = insertEntity(member);
                if (result <= 0) {
                    ret = false;
                }
            } else { // 只需要在数据有改动的时候，更新一下就ok了
                // A null or empty lid or moniker on the incoming member never triggers an
                // update by itself, but when another field differs the null is copied over the
                // stored value; groupAtFreq is never compared or copied, so the counter kept by
                // incrementGroupFreq survives.
                if ((StringUtils2.isNotNull(member.lid)
                        && (StringUtils2.isNull(o.lid) || !o.lid.equals(member.lid)))
                        || (StringUtils2.isNotNull(member.moniker)
                                && (StringUtils2.isNull(o.moniker) || !o.moniker.equals(member.moniker)))
                        || (o.topicAbility != member.topicAbility) || (o.order != member.order)) {
                    o.lid = member.lid;
                    o.moniker = member.moniker;
                    o.topicAbility = member.topicAbility;
                    o.order = member.order;
                    ret = updateEntityById(o, o.id);
                }
            }
        }
        // For an existing member with nothing changed, no write happens and ret stays true, so
        // true means stored or already current.
        return ret;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToMember(cursor);
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return memberToValues((TopicMember) entity);
    }

    /**
     * Uses the same filter and order as getFriendIds but returns whole members.
     */
    public List<TopicMember> listMembers(long topicId) {
        String selection = "topic_id=? ";
        String[] selectionArgs = new String[] {
            Long.valueOf(topicId).toString()
        };
        String orderBy = "order_num";

        return findList(selection, selectionArgs, orderBy);
    }

    /**
     * 返回某一个会话中的所有人ID
     * 
     * @param topicId 会话ID
     * @return 会话中所有人的ID
     */
    public List<Long> getFriendIds(long topicId) {
        String selection = "topic_id=? ";
        String[] selectionArgs = new String[] {
            Long.valueOf(topicId).toString()
        };
        String orderBy = "order_num";
        
        List<Long> ids = new ArrayList<>();
        // Only friend_id is queried and read at index 0; a null cursor or no rows leaves the list
        // empty.
        Cursor cursor = queryOrderBy(new String[] {
            "friend_id"
        }, selection, selectionArgs, orderBy);
        
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(0));
            } while(cursor.moveToNext());
        }

        // Runs whether or not any row was read.
        closeCursor(cursor);

        return ids;
    }


    public int getMaxOrderNum(long topicId) {
        String selection = "topic_id=? ";
        String[] selectionArgs = new String[] {
            Long.toString(topicId)
        };

        // Sorting descending with limit 1 fetches the largest order_num, e.g. orders 1, 4, 2 give
        // 4; a topic with no members gives 0.
        String orderBy = "order_num desc";
        String limit = Integer.toString(1);

        int maxOrderNum = 0;

        Cursor cursor = queryOrderAndLimit(
                new String[] {
                    "order_num"
                }, selection, selectionArgs, orderBy, limit);

        if (cursor != null && cursor.moveToFirst()) {
            maxOrderNum = cursor.getInt(0);
        }

        closeCursor(cursor);

        return maxOrderNum;
    }

    /**
     * 取得最经常@的群成员列表<br>
     * @param topicId 群ID
     * @return 最经常@的群成员列表
     */
    public List<Long> getTopFriendIds(long topicId) {
        // topicId is a long, so concatenating it adds only digits and possibly a minus sign. Rows
        // with a counter of 0 are skipped, and at most five ids come back, highest count first.
        String selection = "topic_id=" + topicId + " AND " + "group_at_freq" + ">0";
        String orderBy = "group_at_freq" + " DESC";
        String sql = "SELECT friend_id FROM topic_member WHERE " + selection + " ORDER BY " + orderBy + " LIMIT 5";

        Cursor cursor = null;
        List<Long> list = new ArrayList<>();
        try {
            // A failed rawQuery is logged and leaves cursor null, so the method returns an empty
            // list instead of throwing.
            cursor = getDbHelper().getDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            LogUtil.e("TopicFriendDBUtil", "deleteManager-rawQuery");
        }

        try {
            if (cursor != null && cursor.moveToFirst()) {
                boolean res = false;
                do {
                    // 用户ID
                    long friendId = cursor.getLong(0);
                    list.add(friendId);
                    res = cursor.moveToNext();
                } while (res);
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 递增用户@群的频次
     * 
     * @param topicId 群ID
     * @param friendId 用户ID
     */
    public void incrementGroupFreq(long topicId, long friendId) {
        String topicCol = "topic_id";
        String friendCol = "friend_id";
        String freqCol = "group_at_freq";
        String table = "topic_member";
        // The increment happens inside SQL, so no value is read into Java first; e.g. a counter of
        // 3 becomes 4. If no row matches the pair, nothing changes.
        String sql = "UPDATE " + table + " SET " + freqCol + "=" + freqCol + "+1" + " WHERE "
                + topicCol + "=" + topicId + " AND " + friendCol + "=" + friendId;
        execSql(sql);
    }

    /**
     * 获取会话中除自己外的所有用户，同时包括GroupAtFreq字段信息
     * 
     * @param topicId 会话ID
     * @return 群组好友
     */
    public List<Contact> getGroupMembers(long topicId) {

        LongSparseArray<Boolean> map = new LongSparseArray<>();

        // Inner join on friend_id = friends._id, so members without a friends row are left out.
        // The selected column names feed the getColumnIndex lookups below.
        String sql = "SELECT topic_member.group_at_freq, friends._id, "
                + "friends.monickername, friends.nickname, friends.baiduid, "
                + "friends.head_md5, friends.staff_name, friends.is_baiduer "
                + "FROM topic_member,friends " + "WHERE "
                + " topic_member.topic_id = " + topicId + " AND "
                + "topic_member.friend_id = friends._id";

        Cursor cursor = null;

        try {
            List<Contact> assettArray = new ArrayList<>();
            cursor = getDbHelper().getDatabase().rawQuery(sql, null);

            if (cursor == null) {
                return assettArray;
            }

            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.imId = cursor.getLong(cursor.getColumnIndex("_id"));

                // Skips the signed-in user's own row by comparing with AccountManager's current IM
                // id.
                if (contact.imId != AccountManager.getInstance().getCurrentImId()) {
                    contact.baiduId = cursor.getString(cursor
                            .getColumnIndex("baiduid"));
                    contact.nickName = cursor.getString(cursor
                            .getColumnIndex("nickname"));
                    contact.moniker = cursor.getString(cursor
                            .getColumnIndex("monickername"));
                    contact.headMd5 = cursor.getString(cursor
                            .getColumnIndex("head_md5"));
                    // Only a stored value of 1 maps to true.
                    contact.isBaiduer = (cursor.getInt(cursor
                            .getColumnIndex("is_baiduer")) == 1) ? true : false;
                    contact.groupAtFreq = cursor.getInt(cursor.getColumnIndex("group_at_freq"));
                    assettArray.add(contact);
                    map.put(contact.imId, true);
                }
            }

            cursor.close();
            return assettArray;
        } catch (Exception e) {
            // Any exception is logged and the method returns null, unlike the empty list returned
            // when rawQuery gives a null cursor, so callers must handle both results.
            LogUtil.e("TopicFriendDBUtil", "getAllGroupMember-rawQuery");
        } 

        return null;
    }
}
