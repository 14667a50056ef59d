/*
 * Maps Group entities to and from the hi_group table and keeps GroupCache in step with every write
 * made through this DAO. Partial updates evict cached groups by id, and whole-entity writes put
 * the entity into the cache before the database write. The generic BaseDao entity methods are
 * overridden to pass through the group-specific ones. Group-specific ones then call the super
 * implementation directly, which stops the two from calling each other forever. One instance
 * exists per logged-in account and is shared through the inherited dbUtilMap.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Group;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupDBUtil extends BaseDao {

    /**
     * Order matters: buildValues, parseGroup and the update helpers address columns by index. For
     * example, 12 is scheme, 16 is msg_read_id, 17 is msg_read_sbmi and 21 is corp_id. Inserting a
     * name in the middle shifts every index-based access.
     */
    private static final String[] COLUMNS = new String[] { "_id", "group_name", "owner", "remark", "bulletin", "desc",
            "friendly_level", "ban", "tag", "timestamp", "head", "order_name", "scheme", "chat_opt", "msg_obtain_all",
            "msg_obtain_now", "msg_read_id", "msg_read_sbmi", "member_timestamp", "contacts_timestamp", "card_timestamp",
            "corp_id", "quiet_quit", "quiet_join", "watermark", "validated" };

    /**
     * Private, so instances come only from getGroupDBUtil.
     */
    private GroupDBUtil(String accountName) {
        super(accountName);
    }

    /**
     * BaseDao 的方法需要缓存的方法
     */

    @Override
    public boolean updateById(ContentValues cv, String whereClause, long id) {
        // The cached entry is evicted rather than edited because cv may hold only some columns.
        // Without this, the cached Group would keep the old values of the columns just changed.
        GroupCache.getInstance().remove(id);
        return super.updateById(cv, whereClause, id);
    }

    @Override
    public boolean updateByKey(ContentValues cv, String whereClause, String key) {
        // The key is taken as a group id. A non-numeric key prints a stack trace and skips
        // eviction, and id 0 is never evicted. The update itself still runs in both cases.
        try {
            long gid = Long.parseLong(key);
            if (gid != 0) {
                GroupCache.getInstance().remove(gid);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return super.updateByKey(cv, whereClause, key);
    }

    @Override
    public boolean updateWhere(ContentValues cv, String whereClause, String[] whereArgs) {
        // Every where argument is treated as a possible group id. For example, {"123"} evicts
        // group 123, while a non-numeric argument leaves gid at 0 and evicts nothing.
        for (String key : whereArgs) {
            long gid = 0;
            try {
                gid = Long.parseLong(key);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (gid != 0) {
                GroupCache.getInstance().remove(gid);
            }
        }
        return super.updateWhere(cv, whereClause, whereArgs);
    }

    /**
     * 不用BaseDao修改的方法
     */
    public boolean updateGroup(Group group, long gid) {

        // The cache gets the passed object before the database write and keeps it whatever the
        // write returns.
        GroupCache.getInstance().put(group);

        // This calls super directly because this class's updateEntityById forwards back here.
        return super.updateEntityById(group, gid);
    }

    public boolean updateGroup(Group group, String whereClause) {

        GroupCache.getInstance().put(group);

        return super.updateEntityByKey(group, whereClause);
    }

    public boolean updateGroupWhere(String whereClause, Group group, long value) {

        GroupCache.getInstance().put(group);

        // This must be super: the override below forwards to this method, so calling updateWithKey
        // on this would recurse without end.
        return super.updateWithKey(whereClause, group, value);
    }

    @Override
    public boolean updateWithKey(String whereClause, Object value, long key) {

        // Sends generic key updates through the group path so the cache is refreshed. The value
        // must be a Group or the cast throws.
        return updateGroupWhere(whereClause, (Group) value, key);
    }

    @Override
    public boolean deleteByIds(Long[] ids) {
        // Each id is evicted before the rows are deleted.
        for (Long id : ids) {
            GroupCache.getInstance().remove(id);
        }
        return super.deleteByIds(ids);
    }

    @Override
    public boolean deleteById(long entityId) {
        GroupCache.getInstance().remove(entityId);
        return super.deleteById(entityId);
    }

    @Override
    public boolean insertAll(List list) {
        // The whole list goes to the cache first, then to the database.
        GroupCache.getInstance().putAll(list);
        return super.insertAll(list);
    }

    @Override
    public void replaceAll(List list) {
        GroupCache.getInstance().putAll(list);
        super.replaceAll(list);
    }

    /**
     * Returns one instance per account, keyed "<user id>_GroupDBUtil"; with no logged-in account
     * the result is null.
     */
    public static GroupDBUtil getGroupDBUtil() {
        String accountName = AccountManager.getInstance().getCurrentUserId();
        GroupDBUtil sInstance = null;
        if (accountName != null && !accountName.isEmpty()) {
            String key = accountName + "_" + "GroupDBUtil";
            synchronized (GroupDBUtil.class) {
                sInstance = (GroupDBUtil) dbUtilMap.get(key);
                if (sInstance == null) {
                    sInstance = new GroupDBUtil(accountName);
                    dbUtilMap.put(key, sInstance);
                }
            }
        }
        noOp(sInstance, accountName, "GroupDBUtil");
        return sInstance;
    }

    /**
     * The three arrays are parallel, with index i describing one group. sbmids and ids must be at
     * least as long as gids.
     */
    public boolean updateReadStatus(long[] gids, long[] sbmids, long[] ids) {
        List<ContentValues> cvs = new ArrayList<>();
        for (int index = 0; index < gids.length; index++) {
            ContentValues contentValues = new ContentValues();
            Group group = GroupCache.getInstance().getOrLoad(gids[index], false);
            if (group != null) {
                long sbmid = sbmids[index];
                long id = ids[index];
                // The cached Group is updated in place and put back, so readers see the new read
                // position before the batch write.
                group.msgReadSbmi = sbmid;
                group.msgReadId = id;
                GroupCache.getInstance().put(group);
                contentValues.put(COLUMNS[17], sbmid);
                contentValues.put(COLUMNS[16], id);
            }
            // A group that cannot be found still adds an empty ContentValues, so cvs stays
            // index-aligned with gids. For example, gids {5, 9} with 9 unknown gives cvs {values
            // for 5, empty}.
            cvs.add(contentValues);
        }
        // Each entry of cvs is applied to the row whose _id is the matching gid.
        return super.updateBatch(cvs, COLUMNS[0], gids);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return parseGroup(cursor);
    }

    public void updateCorpAndWatermark(LongSparseArray<List<Integer>> corpAndWatermark) {
        ContentValues cv = new ContentValues();

        // One transaction covers all rows. Any Exception or Error is logged and skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the batch.
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < corpAndWatermark.size(); i++) {
                // Element 0 of each list is the corp id and element 1 the watermark. A list with
                // fewer than two elements throws, and that rolls back the batch. cv is reused, but
                // both keys are overwritten on each pass.
                cv.put(COLUMNS[21], corpAndWatermark.valueAt(i).get(0));
                cv.put("watermark", corpAndWatermark.valueAt(i).get(1));
                // Going through updateWhere evicts each group from the cache.
                updateWhere(cv, "_id=?", new String[] { String.valueOf(corpAndWatermark.keyAt(i)) });
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e("GroupDBUtil", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean updateEntityById(Object entity, long id) {
        return updateGroup((Group) entity, id);
    }

    @Override
    public boolean updateEntityByKey(Object entity, String key) {
        return updateGroup((Group) entity, key);
    }

    @Override
    public Cursor queryOrder(String order) {
        // Limits the base ordered query to rows with validated=0.
        return super.queryWhere("validated=" + 0, null, order);
    }

    public List<Group> listUnvalidated(String order) {
        return findList("validated=?", new String[] { Integer.toString(0) }, order);
    }

    public LongSparseArray<Group> getGroupsByIds(String ids) {
        LongSparseArray<Group> groups = new LongSparseArray<>();
        // Null or empty input returns an empty array without querying.
        if (TextUtils.isEmpty(ids)) {
            return groups;
        }
        // ids is inserted verbatim into the IN list, so it must already be a comma-separated id
        // list such as "3,7".
        String rawQ = "SELECT * FROM hi_group where _id IN (" + ids + ")";
        Cursor cursor = queryRaw(rawQ, (String[]) null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Group group = parseGroup(cursor);
                    if (group != null) {
                        groups.put(group.gid, group);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception | Error e) {
            LogUtil.e("GroupDBUtil", e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return groups;
    }

    public boolean updateHead(long gid, String head) {
        Group internal = (Group) get(gid);
        // No stored group means no write and a false result.
        if (internal == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS[10], head);
        internal.head = head;
        GroupCache.getInstance().put(internal);
        return updateById(cv, COLUMNS[0], gid);
    }

    /**
     * Includes _id, so the values serve both insert and replace. parseGroup reads back the same
     * columns.
     */
    public ContentValues buildValues(Group entity) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS[0], entity.gid);
        cv.put(COLUMNS[1], entity.groupName);
        cv.put(COLUMNS[2], entity.ownerId);
        cv.put(COLUMNS[3], entity.remark);
        cv.put(COLUMNS[4], entity.bulletin);
        cv.put(COLUMNS[5], entity.desc);
        cv.put(COLUMNS[6], entity.friendlyLevel);
        cv.put(COLUMNS[7], entity.ban);
        cv.put(COLUMNS[8], entity.tag);
        cv.put(COLUMNS[9], entity.timestamp);
        cv.put(COLUMNS[10], entity.head);
        cv.put(COLUMNS[11], entity.orderName);
        cv.put(COLUMNS[12], entity.scheme);
        cv.put(COLUMNS[13], entity.chatOpt);
        cv.put(COLUMNS[14], entity.msgObtainPages);
        cv.put(COLUMNS[15], entity.msgObtainIndex);
        cv.put(COLUMNS[16], entity.msgReadId);
        cv.put(COLUMNS[17], entity.msgReadSbmi);
        cv.put(COLUMNS[18], entity.memberTimestamp);
        cv.put(COLUMNS[19], entity.contactsTimestamp);
        cv.put(COLUMNS[20], entity.cardTimestamp);
        cv.put(COLUMNS[21], entity.corpId);
        cv.put(COLUMNS[22], entity.getQuietQuit());
        cv.put(COLUMNS[23], entity.getQuietJoin());
        // These two are COLUMNS[24] and COLUMNS[25], named literally.
        cv.put("watermark", entity.watermark);
        cv.put("validated", entity.validated);
        return cv;
    }

    public boolean putGroup(Group entity) {

        GroupCache.getInstance().put(entity);

        return super.replaceEntity(entity);
    }

    public long insertGroup(Group entity) {

        GroupCache.getInstance().put(entity);

        return super.insertEntity(entity);
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getTableName() {
        return "hi_group";
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return buildValues((Group) entity);
    }

    /**
     * The cursor must be positioned on a row and include every listed column, because each field
     * is looked up by name through getColumnIndex.
     */
    protected Group parseGroup(Cursor cursor) {
        Group group = new Group();
        group.gid = cursor.getLong(cursor.getColumnIndex(COLUMNS[0]));
        group.groupName = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
        group.ownerId = cursor.getLong(cursor.getColumnIndex(COLUMNS[2]));
        group.remark = cursor.getString(cursor.getColumnIndex(COLUMNS[3]));
        group.bulletin = cursor.getString(cursor.getColumnIndex(COLUMNS[4]));
        group.desc = cursor.getString(cursor.getColumnIndex(COLUMNS[5]));
        group.friendlyLevel = cursor.getInt(cursor.getColumnIndex(COLUMNS[6]));
        group.ban = cursor.getInt(cursor.getColumnIndex(COLUMNS[7]));
        group.tag = cursor.getString(cursor.getColumnIndex(COLUMNS[8]));
        group.timestamp = cursor.getInt(cursor.getColumnIndex(COLUMNS[9]));
        group.head = cursor.getString(cursor.getColumnIndex(COLUMNS[10]));
        group.orderName = cursor.getString(cursor.getColumnIndex(COLUMNS[11]));
        group.scheme = cursor.getInt(cursor.getColumnIndex(COLUMNS[12]));
        group.chatOpt = cursor.getInt(cursor.getColumnIndex(COLUMNS[13]));

        group.msgObtainPages = cursor.getInt(cursor.getColumnIndex(COLUMNS[14]));
        group.msgObtainIndex = cursor.getInt(cursor.getColumnIndex(COLUMNS[15]));

        group.msgReadId = cursor.getLong(cursor.getColumnIndex(COLUMNS[16]));
        group.msgReadSbmi = cursor.getLong(cursor.getColumnIndex(COLUMNS[17]));

        group.memberTimestamp = cursor.getInt(cursor.getColumnIndex(COLUMNS[18]));

        group.contactsTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMNS[19]));
        group.cardTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMNS[20]));

        group.corpId = cursor.getInt(cursor.getColumnIndex(COLUMNS[21]));

        group.setQuietQuit(cursor.getInt(cursor.getColumnIndex(COLUMNS[22])));
        group.setQuietJoin(cursor.getInt(cursor.getColumnIndex(COLUMNS[23])));

        group.watermark = cursor.getInt(cursor.getColumnIndex("watermark"));

        group.validated = cursor.getInt(cursor.getColumnIndex("validated"));
        return group;
    }

    @Override
    public long insertEntity(Object entity) {
        return insertGroup((Group) entity);
    }

    @Override
    public boolean replaceEntity(Object entity) {
        return putGroup((Group) entity);
    }

    public void resetTimestamps() {
        ContentValues contentValues = new ContentValues();
        // No where clause, so every group row is marked -1, which listPendingSync then selects.
        contentValues.put("timestamp", "-1");
        getDbHelper().getDatabase().update(getTableName(), contentValues, null, null);
    }

    public List<Group> listPendingSync() {
        // Returns the rows that resetTimestamps marked.
        return findList("timestamp=-1", (String[]) null, (String) null);
    }

    public boolean resetCorpIds() {
        ContentValues cv = new ContentValues();
        // Sets corp_id to 0 through updateWhere; empty arguments mean no ids are evicted.
        cv.put(COLUMNS[21], 0);
        return updateWhere(cv, "", new String[] {});
    }

    /**
     * 修改群选项
     */
    public boolean updateScheme(long groupId, int scheme) {
        LogUtil.i("GroupDBUtil", "updateSetting：" + groupId + ", scheme " + scheme);
        ContentValues cv = new ContentValues();
        cv.put(COLUMNS[12], scheme);
        // updateWhere evicts the cached group, then the row is re-read with get and the fresh copy
        // is put back into the cache.
        boolean result = updateWhere(cv, COLUMNS[0] + "=?", new String[] { String.valueOf(groupId) });
        GroupCache.getInstance().put((Group) get(groupId));
        return result;
    }

    public boolean updateValidated(long groupId, int validated) {
        Group group = (Group) get(groupId);
        if (group == null) {
            return false;
        }
        // An unchanged value returns true without touching the database or the cache.
        if (group.validated == validated) {
            return true;
        }
        ContentValues cv = new ContentValues();
        cv.put("validated", validated);
        group.validated = validated;
        GroupCache.getInstance().put(group);
        return updateById(cv, COLUMNS[0], groupId);
    }

    public void updateCorpId(long groupId, int corpId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("corp_id", corpId);
        // Goes through updateWhere, so the cached group for groupId is evicted.
        updateWhere(contentValues, "_id=?", new String[] { String.valueOf(groupId) });
    }
}
