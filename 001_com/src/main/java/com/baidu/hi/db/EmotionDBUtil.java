/*
 * Stores each user's emotions in the Emotions table and converts between its rows and
 * CustomEmotion objects. A package_id of 0 marks the user's own collected emotions, and any other
 * value ties a row to an emotion package. getInstance hands out one instance per logged-in user id
 * through the shared dbUtilMap. getTableName, getColumns, toContentValues and fromCursor are the
 * hooks this class overrides from BaseDao to define the row mapping. List queries sort by seq
 * descending, then by order_num and _id ascending, and most updates find rows by md5. Batch writes
 * share one transaction, so a failure part way rolls back the whole batch.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 表情的数据操作实现类
 */
public class EmotionDBUtil extends BaseDao {

    private static final String TAG = "EmotionDBUtil";

    /**
     * 构造函数
     *
     * @param uid 用户id
     */
    private EmotionDBUtil(String uid) {
        super(uid);
    }

    /**
     * Returns null when no user id is set, whether it is null or empty, and otherwise one cached
     * instance per user id.
     */
    public static EmotionDBUtil getInstance() {

        EmotionDBUtil emotionDBUtil = null;
        String uid = AccountManager.getInstance().getUserId();
        if (uid != null && !uid.isEmpty()) {
            // The cache key is the user id, an underscore and the tag, so each user gets a
            // separate instance in the map shared with other DAOs.
            final String CACHE_KEY = uid + "_" + TAG;
            emotionDBUtil = (EmotionDBUtil) dbUtilMap.get(CACHE_KEY);
            if (emotionDBUtil == null) {
                synchronized (EmotionDBUtil.class) {
                    // The map is read again under the lock because another thread may have created
                    // and stored the instance between the first check and entering the block.
                    emotionDBUtil = (EmotionDBUtil) dbUtilMap.get(CACHE_KEY);
                    if (emotionDBUtil == null) {
                        emotionDBUtil = new EmotionDBUtil(uid);
                        dbUtilMap.put(CACHE_KEY, emotionDBUtil);
                    }
                }
            }
        }
        noOp(emotionDBUtil, uid, TAG);
        return emotionDBUtil;
    }

    @Override
    protected String getTableName() {
        return "Emotions";
    }

    @Override
    protected String[] getColumns() {
        return new String[]{
                "_id",
                "package_id",
                "name",
                "type",
                "md5",
                "official",
                "cid",
                "order_num",
                "size",
                "seq",
                "status",
                "fid"
        };
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return toContentValues((CustomEmotion) entity);
    }

    /**
     * _id is written only for ids above zero, so an entity with id 0 yields values with no _id
     * column at all.
     */
    public ContentValues toContentValues(CustomEmotion entity) {
        ContentValues ret = new ContentValues();
        if (entity.getId() > 0) {
            ret.put("_id", entity.getId());
        }
        ret.put("package_id", entity.getPackageId());
        ret.put("name", entity.getName());
        ret.put("type", entity.getType());
        ret.put("md5", entity.getMd5());
        ret.put("official", entity.getOfficial());
        ret.put("cid", entity.getCid());
        ret.put("order_num", entity.getOrder());
        ret.put("seq", entity.getSequence());
        ret.put("size", entity.getSize());
        ret.put("status", entity.getStatus());
        ret.put("fid", entity.getFid());
        return ret;
    }

    /**
     * Every mapped column is read by name, so the cursor must include all twelve of them, as
     * SELECT * does.
     */
    protected CustomEmotion toEntity(final Cursor cursor) {
        CustomEmotion entity = new CustomEmotion();
        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setPackageId(cursor.getInt(cursor.getColumnIndex("package_id")));
        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
        entity.setType(cursor.getString(cursor.getColumnIndex("type")));
        entity.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        entity.setOfficial(cursor.getInt(cursor.getColumnIndex("official")));
        entity.setCid(cursor.getLong(cursor.getColumnIndex("cid")));
        entity.setOrder(cursor.getInt(cursor.getColumnIndex("order_num")));
        entity.setSequence(cursor.getInt(cursor.getColumnIndex("seq")));
        entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        entity.setFid(cursor.getString(cursor.getColumnIndex("fid")));
        return entity;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return toEntity(cursor);
    }

    /**
     * Maps md5 to _id for collected emotions only (package_id 0), and if two rows share an md5 the
     * later row read wins. A null cursor, or any Exception or Error thrown while reading, yields
     * an immutable empty map and discards rows already read. The cursor is closed in every case.
     */
    public Map<String, Integer> getIdMapByMd5() {
        Cursor cursor = queryRaw("SELECT _id, md5 FROM Emotions WHERE package_id=0", null);
        Map<String, Integer> map;
        try {
            if (cursor != null) {
                map = new HashMap<>();
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        map.put(cursor.getString(cursor.getColumnIndex("md5")), id);
                    } while (cursor.moveToNext());
                }
            } else {
                map = Collections.emptyMap();
            }
        } catch (Exception | Error e) {
            map = Collections.emptyMap();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Works like getIdMapByMd5 but keeps whole entities, which is why the query selects every
     * column for toEntity.
     */
    public Map<String, CustomEmotion> getEntityMapByMd5() {
        Cursor cursor = queryRaw("SELECT * FROM Emotions WHERE package_id=0", null);
        Map<String, CustomEmotion> map;
        try {
            if (cursor != null) {
                map = new HashMap<>();
                if (cursor.moveToFirst()) {
                    do {
                        CustomEmotion entity = toEntity(cursor);
                        if (entity != null) {
                            map.put(entity.getMd5(), entity);
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                map = Collections.emptyMap();
            }
        } catch (Exception | Error e) {
            map = Collections.emptyMap();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * 读取所有的收藏表情
     *
     * @return 所有的自定义表情
     */
    public List<CustomEmotion> getCustomEmotions() {
        // The package id is bound as the string argument "0", and the order puts the highest seq
        // first.
        return findList("package_id=?", new String[]{String.valueOf(0)}, "seq DESC , order_num ASC , _id ASC ");
    }

    /**
     * 获取状态不为1的收藏表情
     *
     * @return 状态不为1的收藏表情
     */
    public List<CustomEmotion> getCustomNotReady() {
        return findList("package_id=? AND status<>1",
                new String[]{String.valueOf(0)}, "seq DESC , order_num ASC , _id ASC ");
    }

    /**
     * 根据状态获取收藏的表情列表
     *
     * @param status 表情状态
     * @return 收藏的表情列表
     */
    public List<CustomEmotion> getEmotionsByStatus(final int status) {
        // status is an int, so it is joined straight into the SQL text. The ordering is the same
        // as in the findList queries.
        final String sql = "SELECT * FROM Emotions WHERE package_id=0 AND status=" + status +
                " ORDER BY " + "seq" + " DESC , " + "order_num" + " ASC , " + "_id" + " ASC ";
        Cursor cursor = queryRaw(sql, null);
        List<CustomEmotion> list;
        try {
            if (cursor != null) {
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        CustomEmotion entity = toEntity(cursor);
                        if (entity != null) {
                            list.add(entity);
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                list = Collections.emptyList();
            }
        } catch (Exception | Error e) {
            list = Collections.emptyList();
            LogUtil.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 根据表情包ID获取其下的表情列表
     *
     * @param packageId 表情包ID
     * @return 列表的表情
     */
    public List<CustomEmotion> getEmotionsByPackage(final int packageId) {
        // Uses the same ordering as the other list queries, and passing 0 gives the same rows as
        // getCustomEmotions.
        return findList("package_id=? ", new String[]{String.valueOf(packageId)},
                "seq DESC , order_num ASC , _id ASC ");
    }

    /**
     * 更新自定义表情（md5替换）
     *
     * @param oldMD5 旧md5
     * @param newMD5 新md5
     * @param size   size
     * @return result 更新结果
     */
    public boolean updateMd5AndSize(String oldMD5, String newMD5, long size) {
        ContentValues values = new ContentValues();
        values.put("md5", newMD5);
        values.put("size", size);
        SQLiteDatabase db = getDbHelper().getDatabase();
        // Only collected rows whose md5 equals oldMD5 are changed, and true means at least one row
        // was updated.
        int count = db.update(getTableName(),
                values,
                "package_id=? AND md5=?",
                new String[]{"0", oldMD5});

        return count > 0;
    }

    /**
     * 按md5批量更新表情的cid和状态
     *
     * @param list 待更新的表情
     * @return result 最后一个表情是否更新成功
     */
    public boolean updateStatusAndCid(List<CustomEmotion> list) {
        boolean ret;
        SQLiteDatabase db = getDbHelper().getDatabase();
        ContentValues update;
        int count;
        String md5;
        db.beginTransaction();
        try {
            ret = false;
            // ret is overwritten on every pass, so the result reflects only the last emotion and
            // earlier misses are forgotten. An empty list commits nothing and returns false.
            for (CustomEmotion emotion : list) {
                md5 = emotion.getMd5();
                update = new ContentValues();
                update.put("cid", emotion.getCid());
                update.put("status", emotion.getStatus());
                // The where clause matches md5 alone, so rows with that md5 in any package receive
                // the new cid and status.
                count = db.update(getTableName(),
                        update,
                        "md5=?",
                        new String[]{md5});
                ret = count > 0;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // setTransactionSuccessful was not reached, so endTransaction rolls back every update
            // in the batch. Only Exception is caught here, not Error.
            LogUtil.e(TAG, e.getMessage());
            ret = false;
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * 根据传入的md5删除指定表情包中的数据
     *
     * @param list       自定表情列表
     * @param packageIds 表情包id
     * @return true 执行成功
     */
    public boolean deleteByMd5sInPackage(List<CustomEmotion> list, int packageIds) {
        boolean ret;
        SQLiteDatabase db = getDbHelper().getDatabase();
        // Index 4 of getColumns is "md5", so reordering that array would change the column this
        // deletes by.
        String KEY_MD5_COLUMN_NAME = getColumns()[4];
        db.beginTransaction();
        try {
            for (CustomEmotion emotion : list) {
                // The md5 comparison is case-insensitive through COLLATE NOCASE, and the package
                // id goes into the SQL as a quoted literal. An md5 with no matching row simply
                // deletes nothing and is not reported.
                db.execSQL("DELETE FROM Emotions"
                                + " WHERE " + KEY_MD5_COLUMN_NAME + "=?"
                                + " COLLATE NOCASE and "
                                + "package_id" + " = '" + packageIds + "'",
                        new Object[]{String.valueOf(emotion.getMd5())}
                );
            }
            db.setTransactionSuccessful();
            // true means the transaction committed, not that any row was deleted.
            ret = true;
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            ret = false;
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * 将收藏表情中处于指定状态的表情更新为新状态
     *
     * @param oldStatus 原状态
     * @param status    新状态
     * @return 是否更新成功
     */
    public boolean updateStatusByPackage(int oldStatus, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        SQLiteDatabase db = getDbHelper().getDatabase();
        String packages = oldStatus + "";
        // Only collected rows (package_id 0) whose status equals oldStatus are changed. For
        // example, (2, 1) moves every collected emotion in status 2 to status 1 and returns true
        // if any existed.
        int count = db.update(getTableName(),
                values,
                "package_id=? AND status=?",
                new String[]{"0", packages});
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 按表情包id批量删除表情
     *
     * @param ids 表情包id数组
     * @return 是否删除成功
     */
    public boolean deleteByIds(long[] ids) {
        boolean ret;
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        try {
            // getColumns()[1] is "package_id", so each id removes every emotion belonging to that
            // package. An empty array commits nothing and returns true.
            for (long id : ids) {
                db.delete(getTableName(), getColumns()[1] + "=?",
                        new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            ret = false;
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * 按md5更新表情的文件信息
     *
     * @param entity 表情对象
     * @return true更新
     */
    public boolean updateFileInfo(CustomEmotion entity) {
        ContentValues values = new ContentValues();
        values.put("fid", entity.getFid());
        values.put("size", entity.getSize());
        values.put("status", entity.getStatus());
        String md5 = entity.getMd5();
        SQLiteDatabase db = getDbHelper().getDatabase();
        // Matches md5 with no package filter, so every row holding that md5 gets the new fid, size
        // and status.
        int count = db.update(getTableName(),
                values,
                "md5=?",
                new String[]{md5});

        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 批量保存表情，本地已存在相同md5的收藏表情时沿用其本地id
     *
     * @param list 待存库表情
     * @return true 保存成功
     */
    public boolean assignIdsAndSave(List<CustomEmotion> list) {
        // A null or empty list returns false without opening a transaction.
        if (list == null || list.size() == 0) {
            return false;
        }
        boolean ret;
        SQLiteDatabase db = getDbHelper().getDatabase();
        db.beginTransaction();
        try {
            // The md5-to-_id map for collected rows is read inside the transaction. If that read
            // fails it comes back empty, no ids are reassigned and the save still goes ahead.
            Map<String, Integer> map = getIdMapByMd5();
            for (CustomEmotion emotion : list) {
                Integer id = map.get(emotion.getMd5());
                if (id != null) {
                    // The list's own objects are changed in place, so each emotion whose md5 is
                    // already stored carries that row's _id into replaceAll instead of 0.
                    emotion.setId(id);
                }
            }
            replaceAll(list);
            db.setTransactionSuccessful();
            ret = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            ret = false;
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    public CustomEmotion getCustomByMd5(String md5) {
        String sql = "select * from Emotions where md5 = ? COLLATE NOCASE and package_id = '0'";
        Cursor cursor = null;
        CustomEmotion entity = null;
        try {
            // An exception from rawQuery is only logged and leaves cursor null, so the method
            // returns null, just as when no row matches.
            cursor = getDbHelper().getDatabase().rawQuery(sql, new String[]{String.valueOf(md5)});
        } catch (Exception e) {
            LogUtil.e(TAG, "getCustomStickerByMD5-rawQuery");
        }
        // Only the first matching row is read. The cursor is closed whether or not it has rows.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            entity = toEntity(cursor);
        }
        closeCursor(cursor);
        return entity;
    }

    /**
     * Returns the open cursor as is, so closing it is left to the caller, and returns null if the
     * query threw. isCustom chooses collected rows (package_id 0) or rows from any package. The
     * md5 compares case-insensitively.
     */
    public Cursor queryByMd5(String md5, boolean isCustom) {
        String sql = "select * from Emotions where md5 = ? COLLATE NOCASE and ";
        if (isCustom) {
            sql += ("package_id" + " = '0'");
        } else {
            sql += ("package_id" + " <> '0'");
        }
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getDatabase().rawQuery(sql, new String[]{String.valueOf(md5)});
        } catch (Exception e) {
            LogUtil.e(TAG, "getEmotionInfoByMD5-rawQuery");
        }
        return cursor;
    }

}
