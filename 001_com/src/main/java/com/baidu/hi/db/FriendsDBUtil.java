/*
 * Reads and writes the contact rows of the "friends" table for the current account and keeps the
 * per-id FriendCache in step with most writes. The update, delete, insert and replace overrides
 * first evict or refresh the cached entries for the ids involved and then delegate to the base
 * DAO. The batch operations each run inside one database transaction. Rows from the friends table
 * become Contact objects through parseFriend. queryContacts instead joins the employee table, maps
 * rows through EmployeeDBUtil, and keeps the whole result in cachedFriends until clearCachedList
 * or refreshAsync drops it.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.holder.FriendCVBuilder;
import com.baidu.hi.eapp.database.EmployeeDBUtil;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.StaffDetail;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 操作好友数据库的工具类
 */
public class FriendsDBUtil extends BaseDao {

    /**
     * Holds the last list built by queryContacts. While it holds a non-empty list, queryContacts
     * returns it whatever condition, arguments or order are passed. Only clearCachedList and
     * refreshAsync reset it.
     */
    private List<Contact> cachedFriends = null;

    /**
     * 构造体
     *
     * @param phone 当前账号标识
     */
    public FriendsDBUtil(String phone) {
        super(phone);
    }

    /**
     * 由 Cursor 转换成 Friend 对象
     *
     * @param cursor  Cursor
     * @param hasStaffUid    未使用
     * @return 当前对象
     */
    private static Contact parseFriend(Cursor cursor, boolean hasStaffUid) {
        // Looks each column up by name, so the cursor must carry every column read here, such as
        // the plain friends projection from getColumns. The joined queryFriends cursor lacks many
        // of them, which is why queryContacts maps its rows elsewhere.
        Contact friend = new Contact();
        friend.imId = cursor.getLong(cursor.getColumnIndex("_id"));
        friend.teamId = cursor.getLong(cursor.getColumnIndex("team_id"));
        friend.timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
        friend.validated = cursor.getInt(cursor.getColumnIndex("validated"));
        friend.baiduId = cursor.getString(cursor.getColumnIndex("baiduid"));
        friend.moniker = cursor.getString(cursor.getColumnIndex("monickername"));
        friend.nickName = cursor.getString(cursor.getColumnIndex("nickname"));
        friend.name = cursor.getString(cursor.getColumnIndex("name"));
        friend.personalComment = cursor.getString(cursor.getColumnIndex("personal_comment"));
        friend.headMd5 = cursor.getString(cursor.getColumnIndex("head_md5"));
        // Only a stored value of exactly 1 becomes true; 0, 2 or any other value reads as false.
        // The same holds for get_latest and is_baiduer below.
        friend.badHead = cursor.getInt(cursor.getColumnIndex("bad_head")) == 1 ? true : false;
        friend.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        friend.personalDescription = cursor.getString(cursor.getColumnIndex("personal_description"));
        friend.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        friend.status = cursor.getInt(cursor.getColumnIndex("status"));
        friend.terminalType = cursor.getInt(cursor.getColumnIndex("terminal_type"));
        friend.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        friend.latestFlag = cursor.getInt(cursor.getColumnIndex("get_latest")) == 1 ? true : false;
        friend.chatOpt = cursor.getInt(cursor.getColumnIndex("chat_opt"));

        friend.msgReadId = cursor.getLong(cursor.getColumnIndex("msg_read_id"));
        friend.msgReadSbmi = cursor.getLong(cursor.getColumnIndex("msg_read_sbmi"));

        friend.staffTimestamp = cursor.getInt(cursor.getColumnIndex("staff_timestamp"));
        friend.isBaiduer = cursor.getInt(cursor.getColumnIndex("is_baiduer")) == 1 ? true : false;

        // The staff_detail column holds XML written by StaffDetail.toXml in entityToValues. That
        // method writes it only when staffDetail is present, so the column may still hold an older
        // value or be empty.
        friend.staffDetail = StaffDetail.fromXml(cursor.getString(cursor.getColumnIndex("staff_detail")));
        friend.setFirstUflag(cursor.getLong(cursor.getColumnIndex("first_uflag")));
        friend.setSecondUflag(cursor.getLong(cursor.getColumnIndex("second_uflag")));
        friend.setThirdUflag(cursor.getLong(cursor.getColumnIndex("third_uflag")));

        friend.qType = cursor.getInt(cursor.getColumnIndex("q_type"));
        friend.setIdentity(cursor.getInt(cursor.getColumnIndex("identity")));
        friend.setFriendeeRelation(cursor.getInt(cursor.getColumnIndex("friendee_relation")));
        friend.setCorpRelation(cursor.getInt(cursor.getColumnIndex("corp_relation")));

        return friend;
    }

    /**
     * The current user's id is concatenated into the clause as a number, while validated and the
     * team are bound as arguments. With teamId 7 and self id 1001 the filter is "identity=1 AND
     * validated=1 AND team_id=7 AND _id<>1001". Results are ordered by status, then display_name.
     */
    private Cursor queryOtherTeamMembers(long teamId) {
        long selfId = AccountManager.getInstance().getCurrentUid();

        return queryWhere("identity=1 AND validated=? AND team_id=? AND _id<>" + selfId,
                new String[]{String.valueOf(1),
                        String.valueOf(teamId)
                },
                "status ,display_name");
    }

    @Override
    protected String getTableName() {
        // Base DAO operations, and the raw db.update and db.delete calls in this class, all target
        // this table through getTableName.
        return "friends";
    }

    @Override
    protected String[] getColumns() {
        // The key-based batch updates (updateOnlineStates, batchUpdateFriends, insertOrUpdateAll)
        // use getColumns()[0] as their key column, so "_id" must stay first. Some listed columns,
        // such as email and phone, are selected but never read by parseFriend.
        return new String[]{
                "_id",
                "team_id",
                "timestamp",
                "validated",
                "baiduid",
                "nickname",
                "monickername",
                "name",
                "personal_comment",
                "head_md5",
                "bad_head",
                "birthday",
                "personal_description",
                "gender",
                "status",
                "terminal_type",
                "display_name",
                "email",
                "get_latest",
                "chat_opt",
                "phone",
                "msg_obtain_all",
                "msg_obtain_now",
                "msg_first_merge",
                "msg_read_id",
                "msg_read_sbmi",
                "staff_timestamp",
                "is_baiduer",
                "staff_detail",
                "first_uflag",
                "second_uflag",
                "third_uflag",
                "q_type",
                "timestamp_old",
                "staff_dept",
                "staff_email",
                "staff_mobile",
                "staff_name",
                "staff_seat",
                "identity",
                "local_staff_timestamp",
                "last_update_staff_timestamp",
                "friendee_relation",
                "corp_relation"
        };
    }

    /**
     * 查询公司通讯录_不论是否已认证企业
     *
     * @param selectionCondition 　查询条件
     * @param selectionArgs      　条件参数
     * @param sortOrder          　排序方式
     * @return Cursor
     */
    private Cursor queryFriends(String selectionCondition, String[] selectionArgs, String sortOrder) {

        // Both branches left-join employee onto friends so friends without an employee row are
        // still returned. An authenticated company matches employee rows by the current corp id,
        // bound as a parameter. Otherwise only employee rows with a negative corp id match.
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            String sql =
                    "select  friends._id as _id,friends.bad_head,friends.baiduid,friends.display_name,friends.email,friends.head_md5,friends.identity,friends.monickername,friends.name,friends.nickname,friends.phone,friends.validated,friends.status,friends.terminal_type,employee._id,employee.e_corp_id,employee.e_data_code,employee.e_department,employee.e_email,employee.e_mobile,employee.e_attr,employee.e_name,employee.e_position,employee.e_user_id,employee.e_medals from friends left join employee on employee._id=friends._id and employee.e_corp_id=? where friends.identity=1 and friends.validated=1";

            if (!TextUtils.isEmpty(selectionCondition)) {
                // The fixed SQL already contains "where", so the condition is always joined with "
                // and " and is not wrapped in parentheses. A top-level OR in it would therefore
                // bind looser than the fixed identity and validated filters.
                sql += (sql.contains("where") ? " and " : " where ") + selectionCondition;
            }

            if (!TextUtils.isEmpty(sortOrder)) {
                sql += " order by " + sortOrder;
            }

            String[] args;

            // 第一个参数是当前企业 ID
            if (selectionArgs != null && selectionArgs.length > 0) {
                // The corp id placeholder sits in the ON clause, ahead of any placeholder in the
                // appended condition, so it must be the first argument. For example, selectionArgs
                // ["x"] becomes [corpId, "x"].
                args = new String[selectionArgs.length + 1];
                args[0] = "" + AccountManager.getInstance().getCorpId();

                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            } else {
                args = new String[1];
                args[0] = "" + AccountManager.getInstance().getCorpId();
            }

            return queryRaw(sql, args);
        } else {
            String sql =
                    "select  friends._id as _id,friends.bad_head,friends.baiduid,friends.display_name,friends.email,friends.head_md5,friends.identity,friends.monickername,friends.name,friends.nickname,friends.phone,friends.validated,friends.status,friends.terminal_type,employee._id,employee.e_corp_id,employee.e_data_code,employee.e_department,employee.e_email,employee.e_mobile,employee.e_attr,employee.e_name,employee.e_position,employee.e_user_id,employee.e_medals from friends left join employee on employee._id=friends._id and employee.e_corp_id<0 where friends.identity=1 and friends.validated=1";

            if (!TextUtils.isEmpty(selectionCondition)) {
                sql += (sql.contains("where") ? " and " : " where ") + selectionCondition;
            }

            if (!TextUtils.isEmpty(sortOrder)) {
                sql += " order by " + sortOrder;
            }

            // This SQL has no fixed placeholder, so the caller's arguments are passed through
            // unchanged, and they may be null.
            return queryRaw(sql, selectionArgs);
        }
    }

    /**
     * 由 Cursor 转换成 Friend 对象
     *
     * @param cursor Cursor
     * @return 当前对象
     */
    public static Contact cursorToFriend(Cursor cursor) {
        // Public static entry point for mapping one friends-table row; the boolean passed to
        // parseFriend has no effect there.
        return parseFriend(cursor, true);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        // The base DAO's single and list lookups, such as findList and findOneWhere, map rows
        // through this method. Overriding cursorToFriendInstance therefore changes all of them at
        // once.
        return cursorToFriendInstance(cursor);
    }


    /**
     * Keeps one instance per user id in the shared dbUtilMap under the key
     * "<userId>_FriendsDBUtil". The second lookup inside the class lock stops two threads from
     * both creating and storing an instance. If there is no current user id, nothing is created
     * and null is returned.
     */
    public static FriendsDBUtil getInstance() {
        FriendsDBUtil result = null;
        String baiduid = AccountManager.getInstance().getCurrentUserId();
        if (baiduid != null && !baiduid.isEmpty()) {
            String tag = baiduid + "_" + "FriendsDBUtil";
            result = (FriendsDBUtil) dbUtilMap.get(tag);
            if (result == null) {
                synchronized (FriendsDBUtil.class) {
                    result = (FriendsDBUtil) dbUtilMap.get(tag);
                    if (result == null) {
                        result = new FriendsDBUtil(baiduid);
                        dbUtilMap.put(tag, result);
                    }
                }
            }
        }
        noOp(result, baiduid, "FriendsDBUtil");
        return result;
    }

    /**
     * 按id和身份查询friend
     *
     * @param friendId 用户ID
     * @param identity 身份
     * @return Friend
     */
    private Contact findByIdAndIdentity(long friendId, int identity) {
        // Both the id and the identity are bound as arguments, and findOneWhere returns a single
        // mapped row.
        String where = "_id=? and identity=?";
        String[] selectionArgs = new String[]{String.valueOf(friendId), String.valueOf(identity)};
        return (Contact) findOneWhere(where, selectionArgs);
    }

    @Override
    public boolean updateById(ContentValues values, String columnName, long id) {
        // The cache entry is dropped before the write, so the next cache read loads the row again
        // from the database.
        FriendCache.getInstance().remove(id);
        return super.updateById(values, columnName, id);
    }

    @Override
    public boolean updateByKey(ContentValues values, String columnName, String key) {
        // Treats the key as a contact id. A key that is not numeric only logs the exception, and
        // the database update still runs. A key of 0 evicts nothing.
        try {
            long id = Long.parseLong(key);
            if (id != 0) {
                FriendCache.getInstance().remove(id);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return super.updateByKey(values, columnName, key);
    }

    @Override
    public boolean updateWhere(ContentValues values, String whereClause, String[] whereArgs) {
        // Every numeric where-argument is evicted as a contact id, whichever column it binds. For
        // example, the arguments ["42", "1"] evict both 42 and 1. Non-numeric arguments and 0 are
        // skipped, and the update always proceeds.
        for (String arg : whereArgs != null ? whereArgs : new String[0]) {
            try {
                long id = Long.parseLong(arg);
                if (id != 0) {
                    FriendCache.getInstance().remove(id);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return super.updateWhere(values, whereClause, whereArgs);
    }

    public boolean updateFriendById(Contact friend, long friendId) {
        // The cached entry is replaced with the caller's object before the database write.
        // updateFriendByKey and updateFriendByColumn use put instead of replace.
        FriendCache.getInstance().replace(friend);
        return super.updateEntityById(friend, friendId);
    }

    public boolean updateFriendByKey(Contact contact, String phoneStr) {
        FriendCache.getInstance().put(contact);
        return super.updateEntityByKey(contact, phoneStr);
    }

    @Override
    public boolean updateEntityById(Object entity, long id) {
        // These overrides route the base class's generic entity writes through the Contact
        // versions above, so cache upkeep also happens on those paths.
        return updateFriendById(((Contact) entity), id);
    }

    @Override
    public boolean updateEntityByKey(Object entity, String key) {
        return updateFriendByKey(((Contact) entity), key);
    }

    @Override
    public boolean updateWithKey(String columnName, Object friend, long id) {
        return updateFriendByColumn(columnName, ((Contact) friend), id);
    }


    public boolean updateFriendByColumn(String columnName, Contact friend, long id) {
        FriendCache.getInstance().put(friend);
        return super.updateWithKey(columnName, friend, id);
    }

    /**
     * 批量更新对方消息的已读状态
     *
     * @param ids 　更新的ID数组
     * @param msgSbmis 　已读消息ID
     * @param msgId 　消息ID
     * @return 更新是否成功
     */
    @SuppressWarnings("ConstantConditions")
    public boolean updateReadStates(long[] ids, long[] msgSbmis, long[] msgId) {
        // The three arrays are parallel: msgSbmis[i] and msgId[i] belong to ids[i], so both must
        // be at least as long as ids. getOrLoad may read the database, and only contacts it finds
        // are changed in the cache.
        List<ContentValues> valuesList = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            ContentValues value = new ContentValues();

            Contact friend = FriendCache.getInstance().getOrLoad(ids[i]);
            if (null != friend) {
                friend.msgReadSbmi = msgSbmis[i];
                friend.msgReadId = msgId[i];

                FriendCache.getInstance().put(friend);

                value.put("msg_read_sbmi", msgSbmis[i]);
                value.put("msg_read_id", msgId[i]);
            }
            // An empty ContentValues is still added when no contact is found, which keeps each
            // position in valuesList aligned with the same index in ids for updateBatch.
            valuesList.add(value);
        }

        return super.updateBatch(valuesList, "_id", ids);
    }

    @Override
    public boolean deleteWhere(String whereClause, String[] whereArgs) {
        // Uses the same eviction rule as updateWhere: each numeric, non-zero argument is treated
        // as a contact id before the delete runs.
        for (String arg : whereArgs != null ? whereArgs : new String[0]) {
            try {
                long id = Long.parseLong(arg);
                if (id != 0) {
                    FriendCache.getInstance().remove(id);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return super.deleteWhere(whereClause, whereArgs);
    }

    @Override
    public boolean deleteByIds(Long[] ids) {
        // Each Long is unboxed here, so the array must not contain null elements. An id of 0
        // evicts nothing, but it still reaches the base delete.
        for (long id : ids) {
            if (id != 0) {
                FriendCache.getInstance().remove(id);
            }
        }
        return super.deleteByIds(ids);
    }

    @Override
    public boolean deleteById(long id) {
        FriendCache.getInstance().remove(id);
        return super.deleteById(id);
    }

    public List<Contact> getTeamMembers(long teamId) {
        List<Contact> teamMemberList = new ArrayList<Contact>();
        // Returns validated friends of the team, excluding the current user. An exception while
        // mapping is printed and the rows read so far are returned. The cursor is closed in every
        // case.
        Cursor cur = queryOtherTeamMembers(teamId);
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    while (!cur.isAfterLast()) {
                        Contact friend = cursorToFriendInstance(cur);
                        teamMemberList.add(friend);
                        cur.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }
        return teamMemberList;
    }

    @Override
    public boolean insertAll(List list) {
        // Every element must be a Contact, or the cast throws before anything is inserted. All of
        // them are put in the cache before the base insert runs.
        for (Object obj : list) {
            Contact f = (Contact) obj;
            FriendCache.getInstance().put(f);
        }
        return super.insertAll(list);
    }

    @Override
    public void deleteAll() {
        // The cache is cleared first, so no entry for a deleted row survives the table wipe.
        FriendCache.getInstance().clear();
        super.deleteAll();
    }

    /**
     * 重置好友列表时间戳
     */
    public void resetTimestamps() {
        ContentValues values = new ContentValues();
        // Sets timestamp to -1 on every friend row (identity=1) to mark it stale.
        // removeAllOldFriends later deletes rows still at -1, so a row keeps its place only if a
        // refresh writes a new timestamp in between. The cache is not touched.
        values.put("timestamp", "-1");
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.update(getTableName(), values,
                "identity=1", null);
    }

    /**
     * 重置所有好友的 second_uflag 和 third_uflag
     */
    public void resetUflags() {
        ContentValues values = new ContentValues();
        values.put("second_uflag", 0);
        values.put("third_uflag", 0);
        SQLiteDatabase db = getDbHelper().getDatabase();
        // A null where clause updates every row in the table, not only rows with identity=1.
        db.update(getTableName(), values, null, null);
    }

    /**
     * 将 Friend 对象转换成字典
     *
     * @param friend Friend 对象
     * @return ContentValues
     */
    public ContentValues entityToValues(Contact friend) {
        ContentValues values = new ContentValues();
        values.put("_id", friend.imId);
        values.put("team_id", friend.teamId);
        values.put("timestamp", friend.timestamp);
        values.put("validated", friend.validated);
        values.put("baiduid", friend.baiduId);
        values.put("nickname", friend.nickName);
        values.put("monickername", friend.moniker);
        values.put("name", friend.name);
        values.put("personal_comment", friend.personalComment);
        values.put("head_md5", friend.headMd5);
        values.put("bad_head", friend.badHead);
        values.put("birthday", friend.birthday);
        values.put("personal_description", friend.personalDescription);
        values.put("gender", friend.gender);
        values.put("status", friend.status);
        values.put("terminal_type", friend.terminalType);
        // display_name stores the pinyin of getPinyinSource rather than a display text. The
        // "status ,display_name" orderings used elsewhere therefore sort by that pinyin.
        values.put("display_name", UtilPinyin.getPinyin(friend.getPinyinSource()));
        values.put("get_latest", friend.latestFlag);
        values.put("chat_opt", friend.chatOpt);

        values.put("msg_read_id", friend.msgReadId);
        values.put("msg_read_sbmi", friend.msgReadSbmi);

        values.put("staff_timestamp", friend.staffTimestamp);
        values.put("is_baiduer", friend.isBaiduer ? 1 : 0);
        // When staffDetail is null the key is left out entirely, so an update keeps the stored
        // staff_detail instead of clearing it.
        if (null != friend.staffDetail) {
            values.put("staff_detail", friend.staffDetail.toXml());
        }
        values.put("first_uflag", friend.getFirstUflag());
        values.put("second_uflag", friend.getSecondUflag());
        values.put("third_uflag", friend.getThirdUflag());

        values.put("q_type", friend.qType);
        values.put("identity", friend.getIdentity());
        values.put("friendee_relation", friend.getFriendeeRelation());
        values.put("corp_relation", friend.getCorpRelation());

        return values;
    }

    @Override
    public ContentValues toContentValues(Object object) {
        return entityToValues((Contact) object);
    }

    /**
     * 按条件查询好友身份的记录
     *
     * @param whereClause 查询条件
     * @param whereArgs   参数
     * @param order       排序
     * @return List<Friend>
     */
    public List<Contact> queryValidated(String whereClause, String[] whereArgs, String order) {
        // Builds "identity=1 and " and then either appends the caller's clause or trims the
        // trailing five characters " and ". For example, "validated =1 " gives "identity=1 and
        // validated =1 ", while null or "" gives "identity=1".
        String where = "identity=1 and ";
        if (whereClause != null && whereClause.length() > 0) {
            where = where + whereClause;
        } else {
            where = where.substring(0, where.length() - 5);
        }
        return findList(where, whereArgs, order);
    }

    /**
     * 按条件查询单个好友
     *
     * @param whereClause 查询条件
     * @param whereArgs   参数
     * @param order       排序
     * @return Friend
     */
    public Contact findFriend(String whereClause, String[] whereArgs, String order) {
        // No identity filter is added here, so rows with any identity can match; the base lookup
        // returns one row.
        return (Contact) findOneBySelection(whereClause, whereArgs, order);
    }

    /**
     * 按多个ID查询
     *
     * @param ids 用户ID数组
     * @return 结果列表
     */
    public List<Contact> findByIds(long[] ids) {
        if (ids != null && ids.length > 0) {
            // Arrays.toString turns {3, 5} into "[3, 5]", the bracket removal leaves "3, 5", and
            // the query becomes "_id in ( 3, 5 )". The ids are inlined, so no arguments are bound.
            // A null or empty array returns an immutable empty list without querying.
            String idList = Arrays.toString(ids).replace("[", "").replace("]", "");
            return findList("_id in ( " + idList + " )", (String[]) null, "status ,display_name");
        }
        return Collections.emptyList();
    }

    /**
     * 删除好友
     *
     * @param friend 　删除的好友信息
     * @return 是否删除成功
     */
    public boolean deleteFriend(Contact friend) {
        // Deletes the row outright, unlike markRemoved, which keeps it. The cache entry is evicted
        // first. Any exception is logged, the transaction is rolled back, and false is returned.
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        boolean re = false;
        try {
            FriendCache.getInstance().remove(friend.imId);
            db.delete(getTableName(), "_id =  " + friend.imId, null);
            db.setTransactionSuccessful();
            re = true;
        } catch (Exception e) {
            LogUtil.e("FriendsDBUtil", "removeFriend error!", e);
        } finally {
            db.endTransaction();
        }
        return re;
    }

    /**
     * 批量删除好友
     *
     * @param deleteList 　好友列表
     */
    @SuppressWarnings("unused")
    public void batchDeleteFriends(List<Long> deleteList) {
        // Performs a soft delete: only ids that still have an identity=1 row are marked with
        // identity 0 through markRemoved. One outer transaction covers the whole list, so either
        // every mark is committed or an exception rolls them all back.
        if (deleteList == null || deleteList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        try {
            for (Long uid : deleteList) {
                Contact friend = findValidatedById(uid);
                if (friend != null) {
                    markRemoved(uid);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("FriendsDBUtil", "batchDeleteFriends error!", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 向好友表中插入一行数据操作
     *
     * @param friend 需要插入的好友数
     * @return 返回判断是否操作成功
     */
    public long insertFriend(Contact friend) {
        // The contact is cached before the insert, and the insert's return value is passed back
        // unchanged.
        FriendCache.getInstance().put(friend);
        return super.insertEntity(friend);
    }

    /**
     * 标志好友已删除
     *
     * @param friendId 好友的 ID
     */
    public void markRemoved(long friendId) {
        ContentValues values = new ContentValues();
        // Setting identity to 0 keeps the row and its data but hides it from every identity=1
        // query in this class.
        values.put("identity", "0");
        SQLiteDatabase db = getDbHelper().getDatabase();
        String whereClause = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(friendId)};
        FriendCache.getInstance().remove(friendId);
        db.update(getTableName(), values, whereClause, whereArgs);
    }

    /**
     * 查询正常认证的好友
     *
     * @param friendId 　好友ID
     * @return 好友
     */
    public Contact findValidatedById(long friendId) {
        // Identity 1 is the value used throughout this class to select friend rows.
        return findByIdAndIdentity(friendId, 1);
    }

    /**
     * 按ID查询
     *
     * @param rowId 查询值
     */
    public Contact findByRowId(long rowId) {
        // Unlike findValidatedById, this matches the row whatever its identity.
        String whereClause = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(rowId)};
        return (Contact) findOneWhere(whereClause, whereArgs);
    }

    public List<Contact> listTeamMembers(long teamId) {
        String whereClause = "team_id=? and validated=? and identity=1";
        // Unlike getTeamMembers, the current user is not excluded here.
        String[] whereArgs = new String[]{String.valueOf(teamId).toString(), "1"};

        return findList(whereClause, whereArgs, "status ,display_name");
    }

    public int countTeamMembers(long teamId) {
        String strTeamId = String.valueOf(teamId).toString();
        String whereClause = "team_id=? and validated=? and identity=1";
        String[] whereArgs = new String[]{strTeamId, "1"};
        // Only _id is selected, and the count comes from the cursor's row count.
        Cursor cursor = queryColumns(new String[]{"_id"}, whereClause, whereArgs);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        closeCursor(cursor);
        return count;
    }

    public List<Contact> queryContacts(String selectionCondition, String[] selectionArgs, String sortOrder) {

        // The cached list ignores the passed condition, arguments and order. A query that finds no
        // rows leaves friends as null, so null is both returned and stored, and the next call
        // queries again.
        if (cachedFriends != null && cachedFriends.size() > 0) {
            return cachedFriends;
        }

        long start = System.currentTimeMillis();
        List<Contact> friends = null;

        Cursor cur = queryFriends(selectionCondition, selectionArgs, sortOrder);
        long time = System.currentTimeMillis();
        LogUtil.D("query_contact_time", "query_contact_time 1=" + (time - start));
        if (cur != null) {
            if (cur.moveToFirst()) {
                friends = new ArrayList<>();

                long time1 = System.currentTimeMillis();
                LogUtil.D("query_contact_time", "query_contact_time moveToFirst=" + (time1 - time));
                while (!cur.isAfterLast()) {
                    // Rows come from the employee join in queryFriends, so they are mapped by
                    // EmployeeDBUtil rather than parseFriend. A null result for a row is skipped.
                    Contact friend = EmployeeDBUtil.friendFromCursor(cur);
                    if (null != friend) {
                        friends.add(friend);
                    }
                    cur.moveToNext();
                }
            }
        }
        closeCursor(cur);

        long end = System.currentTimeMillis();
        LogUtil.D("query_contact_time", "query_contact_time 2=" + (end - time));
        cachedFriends = friends;
        return friends;
    }

    /**
     * 清空缓存的联系人
     */
    public void clearCachedList() {
        cachedFriends = null;
    }

    public int countValidated() {
        // Loads the full list of validated friends only to take its size.
        List<Contact> friends = queryValidated("validated =1 ", null, null);
        return friends.size();
    }

    /**
     * Runs three steps in one transaction, each able to overwrite the previous. First, every
     * friend row gets status 5. Next, unvalidated friend rows get status 6. Last, each listed
     * contact gets its own status, terminal type and timestamp by _id. Because the per-contact
     * updates run last, listed contacts end with their own values. The cache is not changed.
     */
    public void updateOnlineStates(final List<Contact> statusList) {

        if (statusList == null || statusList.size() == 0) {
            return;
        }

        SQLiteDatabase db = getDbHelper().getDatabase();
        FriendCVBuilder builder = new FriendCVBuilder();
        db.beginTransaction();
        try {
            // One Contact and one builder are reused for both bulk updates; only status changes
            // between them, so the other fields come from a freshly created Contact.
            Contact contact = new Contact();
            contact.status = 5;
            builder.setValue(contact);
            builder.withStatus().withTimestamp().withTerminalType();

            ContentValues values = builder.toContentValues();

            db.update(getTableName(), values, "identity=?",
                    new String[]{String.valueOf(1)});

            contact.status = 6;
            builder.setValue(contact);
            builder.withStatus().withTimestamp().withTerminalType();
            ContentValues valuesStatus = builder.toContentValues();

            db.update(getTableName(), valuesStatus, "identity=? and validated=?",
                    new String[]{String.valueOf(1),
                            String.valueOf(0)});

            for (int i = 0; i < statusList.size(); i++) {
                Contact sta = statusList.get(i);
                builder.setValue(sta);

                ContentValues valuesStatusNew = builder.withStatus().withTerminalType().withTimestamp().toContentValues();

                db.update(getTableName(), valuesStatusNew, getColumns()[0] + "=?",
                        new String[]{String.valueOf(sta.imId)});

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("FriendsDBUtil", "updateOnlineState:: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each builder's values are written to the row keyed by its contact's imId. Right after each
     * row's update, the cache is filled from that builder, still inside the transaction.
     */
    public void batchUpdateFriends(List<FriendCVBuilder> friends) {
        if (friends == null || friends.size() == 0) {
            return;
        }

        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < friends.size(); i++) {
                FriendCVBuilder builder = friends.get(i);

                db.update(getTableName(), builder.toContentValues(), getColumns()[0] + "=?",
                        new String[]{String.valueOf(builder.getValue().imId)});

                FriendCache.getInstance().fillFromBuilder(builder);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("FriendsDBUtil", "updateFriends:: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 批量插入或更新好友
     */
    public void insertOrUpdateAll(List<Contact> list, int type) {
        // Tries an update for each contact first. If no row matched, replaceContact writes the
        // whole entity and caches it. All of this shares one transaction.
        if (list == null || list.size() == 0) {
            return;
        }

        FriendCVBuilder builder = new FriendCVBuilder();
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                Contact contact = list.get(i);

                builder.setValue(contact);
                // type selects which fields buildValues includes, and the same type is passed to
                // the cache update after the transaction.
                ContentValues values = builder.buildValues(type);

                int row = db.update(getTableName(), values, getColumns()[0] + "=?",
                        new String[]{String.valueOf(contact.imId)});

                if (row <= 0) {
                    replaceContact(contact);
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.i("FriendsDBUtil", "insertOrUpdate::exception->" + e);
        } finally {
            db.endTransaction();
        }

        // Runs after the transaction has ended, for every contact in the list.
        FriendCache.getInstance().updateAllFields(list, type);
    }

    @Override
    public void replaceAll(List list) {
        // The database is written first, then the cache gets every element of the list.
        super.replaceAll(list);
        FriendCache.getInstance().putAll(list);
    }

    /**
     * 替换原有的好友和群组
     *
     * @param friend 多个用户信息
     * @return 是否成功
     */
    public boolean replaceContact(Contact friend) {
        // The contact is cached whatever result the replace returns.
        boolean res = super.replaceEntity(friend);
        FriendCache.getInstance().put(friend);
        return res;
    }

    /**
     * 移除好友列表中过期好友
     */
    public boolean removeAllOldFriends() {

        // In one transaction, looks up friend rows whose timestamp is -1. For each one it deletes
        // the conversation rows with that opposite_uid where msg_type is 0 and type is 1, and
        // evicts the contact from the cache. It then deletes the stale rows themselves and returns
        // true only if the transaction is marked successful.
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        boolean re = false;
        try {

            Cursor cursor = db.rawQuery("select * from friends where identity=1 and timestamp=-1", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    long friendId = cursor.getLong(cursor.getColumnIndex("_id"));
                    db.delete("conversation", "opposite_uid = ? and msg_type = 0 and type = 1",
                            new String[]{String.valueOf(friendId)});
                    FriendCache.getInstance().remove(friendId);
                } while (cursor.moveToNext());
                cursor.close();
            }

            // Covers the case where the cursor exists but moveToFirst finds no row, so the close
            // inside the block never ran.
            closeCursor(cursor);

            // This delete has no identity filter, so rows with any identity that have timestamp -1
            // are removed. The earlier loop only handled identity=1 rows.
            db.delete(getTableName(), "timestamp = -1 ", null);

            db.setTransactionSuccessful();
            re = true;


        } catch (Exception e) {
            LogUtil.e("FriendsDBUtil", "removeAllOldFriends error!", e);
        } finally {
            db.endTransaction();
        }
        return re;
    }

    @Override
    public long insertEntity(Object obj) {
        // Routes the base insert through insertFriend so the cache is filled too.
        Contact friend = (Contact) obj;
        return insertFriend(friend);
    }

    public void refreshAsync() {
        // Drops the cached list and rebuilds it on a background task with no condition or order.
        // Until that task finishes, queryContacts callers run their own query.
        cachedFriends = null;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                queryContacts(null, null, null);
            }
        });
    }

    @Override
    public boolean replaceEntity(Object obj) {
        Contact contact = (Contact) obj;
        return replaceContact(contact);
    }

    /**
     * This is the single mapping hook used by fromCursor and getTeamMembers.
     */
    protected Contact cursorToFriendInstance(Cursor cursor) {
        return cursorToFriend(cursor);
    }

}
