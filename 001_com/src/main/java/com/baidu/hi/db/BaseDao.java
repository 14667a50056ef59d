/*
 * Generic base for table DAOs over an encrypted SQLCipher database. The constructor converts the
 * given name with CipherDbKeyLogic.getNewDbName and registers one CipherDbHelper per converted
 * name in a static map shared by every DAO. Each operation then fetches the database again through
 * getDbHelper and getWritableDb. Subclasses supply the table name, the column list (id-based
 * methods treat the first column as the key) and the conversions between entities, ContentValues
 * and Cursor rows. Most operations catch exceptions, log them and report failure as -1, false,
 * null or an empty list; batch variants run inside one transaction, so a failure partway rolls
 * back the whole batch. clearAllDbCache closes and forgets every helper.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库操作类
 * @param <T> Bean类型
 */
@SuppressWarnings("unchecked")
public abstract class BaseDao<T> {
    /**
     * Log tag used by every log call in this class, including the slow-call warnings from
     * logElapsed.
     */
    private static final String TAG = "DataBaseUtil";
    /**
     * Threshold in milliseconds for logElapsed: a call is warned about only when its cost is
     * strictly greater, so 10 ms stays silent and 11 ms is logged.
     */
    private static final long LOG_COST_THREAD = 10;

    /**
     * Static and shared by all DAO subclasses. Nothing in this class adds entries; clearAllUtils
     * only empties it.
     */
    protected static final Map<String, BaseDao> dbUtilMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the converted database name, so every DAO built for the same name shares one
     * helper. The concurrent map lets readers call get without locking, while inserts happen under
     * the class lock in the constructor.
     */
    protected static final Map<String, DatabaseHelper> dbHelperMap = new ConcurrentHashMap<>();
    //该 databaseName 由传入名称转换得来
    protected String databaseName;
    //不需要开发者手动设置，通过getClass().getSimpleName()自动获取，增强代码的重构
    private String tableName = null;

    /**
     * Leaves databaseName null. A subclass using this constructor must assign databaseName before
     * any database call, because getDbHelper passes it to ConcurrentHashMap.get, which rejects a
     * null key.
     */
    protected BaseDao(){}

    /**
     * 初始化数据库操作工具
     *
     * @param name 传入的数据库名称
     */
    protected BaseDao(final String name) {
        // The map key is the converted name, not the caller's name, so two different inputs that
        // convert to the same name share one helper.
        databaseName = CipherDbKeyLogic.getNewDbName(name);
        // Locking on the class makes the check and the put atomic, so two DAOs constructed at once
        // for the same database create only one CipherDbHelper.
        synchronized (BaseDao.class) {
            // The cast is applied to the lookup result, and casting null is harmless, so the
            // branch runs only when no helper is registered under this name yet.
            if ((CipherDbHelper) dbHelperMap.get(databaseName) == null) {
                LogUtil.d(TAG, "CipherDB::DataBaseUtil databaseName: " + databaseName);
                CipherDbHelper cipherDbHelper = new CipherDbHelper(databaseName);
                dbHelperMap.put(databaseName, cipherDbHelper);
            }
        }
        if (tableName == null) {
            tableName = this.getClass().getSimpleName();
        }
    }

    /**
     * 从Cursor生成单个对象
     *
     * @param cursor 数据库Cursor
     * @return 转化好的对象
     */
    protected abstract T fromCursor(Cursor cursor);

    /**
     * 获取表名
     *
     * @return 表明
     */
    protected abstract String getTableName();

    /**
     * 获取表列数组
     *
     * @return 列名数组
     */
    protected abstract String[] getColumns();

    /**
     * 将泛型实体对象转化为ContentValues对象
     *
     * @param t 泛型实体对象
     * @return 转化好的ContentValues对象
     */
    protected abstract ContentValues toContentValues(T t);

    /**
     * 获取数据库写对象
     *
     * @return 数据库写对象
     */
    protected SQLiteDatabase getWritableDb() {
        // Resolved again on every call from the shared map, so after clearAllDbCache this finds no
        // helper until a constructor registers the name again.
        return getDbHelper().getDatabase();
    }

    /**
     * 新增操作
     *
     * @param values 对象值
     * @return 新增数据的id，失败时为-1
     */
    public long insert(final ContentValues values) {
        long beginTime = now();
        long ret;
        try {
            // Passes through the row id from SQLiteDatabase.insert, which is -1 when the row is
            // rejected; an exception also maps to -1, so callers cannot tell the two apart.
            ret = getWritableDb().insert(getTableName(), null, values);
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            ret = -1;
        }
        logElapsed(beginTime, "insert(T value)");
        return ret;
    }

    /**
     * 新增操作
     *
     * @param t 需要增加的对象
     * @return 新增数据的id，失败时为-1
     */
    public long insertEntity(final T t) {
        long beginTime = now();
        long ret;
        try {
            // toContentValues runs inside the try, so a failure while converting the entity also
            // yields -1 instead of propagating.
            ret = getWritableDb().insert(getTableName(), null, toContentValues(t));
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            ret = -1;
        }
        logElapsed(beginTime, "insert(T value)");
        return ret;

    }

    /**
     * 批量新增操作
     *
     * @param values 对象值List
     * @return 所有对象是否全部新增成功
     */
    public boolean insertAll(final List<T> values) {
        boolean insertSuccess = true;
        long beginTime = now();
        // Opening the database and beginning the transaction happen outside the try, so a failure
        // there reaches the caller instead of producing false.
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            for (T t : values) {
                // Per-row return values are not checked; the result reflects only whether an
                // exception escaped the loop.
                db.insert(getTableName(), null, toContentValues(t));
            }
            // Reached only when every row was processed; endTransaction in finally then commits.
            // Example: an exception on row three of five skips this line, so rows one and two are
            // rolled back and false is returned.
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            insertSuccess = false;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "insert(List<T> values)");
        return insertSuccess;
    }

    /**
     * 批量新增操作
     *
     * @param values 对象值List
     * @return 新增数据的id列表，失败时为null
     */
    public List<Long> insertAllForIds(final List<T> values) {
        // On success the list holds one entry per input, in input order, including any -1 from a
        // row that insert rejected without throwing; any exception discards the list and returns
        // null.
        List<Long> ids = null;
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            ids = new ArrayList<>();
            for (T t : values) {
                //insert会返回插入数据的id
                long id = db.insert(getTableName(), null, toContentValues(t));
                ids.add(id);
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            ids = null;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "insertForIds(List<T> values)");
        // A null ids value passes through this cast unchanged.
        return (ArrayList) ids;
    }

    /**
     * 替换操作
     *
     * @param t 需要替换的对象
     * @return 是否替换成功
     */
    public boolean replaceEntity(final T t) {
        long beginTime = now();
        boolean isReplaceOK = true;
        try {
            // replace inserts the row or overwrites one with the same unique key; the returned row
            // id is ignored, so the result is true unless an exception occurs.
            getWritableDb().replace(getTableName(), null, toContentValues(t));
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isReplaceOK = false;
        }
        logElapsed(beginTime, "replace(T t)");
        return isReplaceOK;
    }

    /**
     * 替换操作
     *
     * @param values 需要替换的对象列表
     */
    public void replaceAll(final List<T> values) {
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            for (T t : values) {
                db.replace(getTableName(), null, toContentValues(t));
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            // Failures are only logged; the caller gets no signal, and the transaction ends
            // without commit, so none of the rows are kept.
            LogUtil.e(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "replace(List<T> values)");
    }

    /**
     * 依据Id删除
     *
     * @param id id值
     * @return 删除是否成功
     */
    public boolean deleteById(final long id) {
        long beginTime = now();
        boolean isDeleteOK = true;
        int count;
        try {
            // The key column is getColumns()[0], so subclasses must list their id column first.
            // Example: id 42 deletes where "<firstColumn>=?" is bound to "42".
            count = getWritableDb().delete(getTableName(), getColumns()[0] + "=?", new String[]{String.valueOf(id)});
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isDeleteOK = false;
            logElapsed(beginTime, "delete(long id)");
            return isDeleteOK;
        }
        // Matching zero rows also counts as failure, so false covers both a missing row and an
        // exception.
        if (count <= 0) {
            isDeleteOK = false;
        }
        logElapsed(beginTime, "delete(long id)");
        return isDeleteOK;
    }

    /**
     * 事务方式删除
     *
     * @param ids id列表
     * @return 是否全部删除
     */
    public boolean deleteByIds(final Long[] ids) {
        boolean isTransactionSuccessful = true;
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // Each Long is unboxed; a null element throws inside the try, which rolls back every
            // delete in the batch and returns false. Ids that match no row do not affect the
            // result, because delete counts are ignored.
            for (long id : ids) {
                db.delete(getTableName(), getColumns()[0] + "=?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isTransactionSuccessful = false;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "delete(long[] ids)");
        return isTransactionSuccessful;
    }

    /**
     * idKey is used as the complete where clause, with nothing appended, and each array in
     * whereArgs binds one delete. Example: idKey "a=? AND b=?" with [{"1","2"},{"3","4"}] runs two
     * deletes in one transaction.
     */
    boolean deleteWithArgs(final String idKey, final List<String[]> whereArgs) {
        long beginTime = now();
        boolean isTransactionSuccessful = true;
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            for (int i = 0; i < whereArgs.size(); i++) {
                db.delete(getTableName(), idKey, whereArgs.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isTransactionSuccessful = false;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "delete(String whereClause, List<String[]> values)");
        return isTransactionSuccessful;
    }

    /**
     * The where clause must contain two placeholders, bound to ids1.get(i) and ids2.get(i). The
     * loop follows ids1, so if ids2 is shorter the index exception rolls back the batch and false
     * is returned; extra entries in ids2 are ignored.
     */
    boolean deleteByIdPairs(final String idKey, final List<Long> ids1, final List<Long> ids2) {
        boolean isTransactionSuccessful = true;
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            for (int i = 0; i < ids1.size(); i++) {
                db.delete(getTableName(), idKey, new String[]{String.valueOf(ids1.get(i)), String.valueOf(ids2.get(i))});
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isTransactionSuccessful = false;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "delete(String whereClause, List<Long> baseMsgIds, List<Long> oppositeUids)");
        return isTransactionSuccessful;
    }

    /**
     * 依据whereClause删除
     *
     * @param whereClause 删除条件
     * @param values      whereClause绑定参数
     * @return 删除是否成功
     */
    public boolean deleteWhere(final String whereClause, final String[] values) {
        boolean isTransactionSuccessful = true;
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // A null whereClause deletes every row. Zero deleted rows gives false, yet the
            // transaction is still committed.
            int delState = db.delete(getTableName(), whereClause, values);
            if (delState > 0) {
                isTransactionSuccessful = true;
            } else {
                isTransactionSuccessful = false;
            }
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isTransactionSuccessful = false;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "delete(String whereClause, String[] values)");
        return isTransactionSuccessful;
    }

    /**
     * 删除本表全部数据
     */
    public void deleteAll() {
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // With null where clause and arguments, delete removes every row of the table.
            db.delete(getTableName(), null, null);
            db.setTransactionSuccessful();
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "deleteAllFromDB()");
    }

    /**
     * 根据id更新一个实体对象
     *
     * @param t  更新的实体对象
     * @param id id值
     * @return 是否更新成功
     */
    public boolean updateEntityById(final T t, final long id) {
        long beginTime = now();
        boolean isUpdateOK = true;
        int count;
        try {
            // The whole entity is converted and written to the row whose first column equals id;
            // false when no row matched or an exception occurred.
            count = getWritableDb().update(getTableName(), toContentValues(t), getColumns()[0] + "=?", new String[]{String.valueOf(id)});
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isUpdateOK = false;
            logElapsed(beginTime, "update(T value, long id)");
            return isUpdateOK;
        }
        if (count <= 0) {
            isUpdateOK = false;
        }
        logElapsed(beginTime, "update(T value, long id)");
        return isUpdateOK;
    }

    /**
     * 根据id更新一个实体对象
     *
     * @param t  更新的实体对象
     * @param id id值
     * @return 是否更新成功
     */
    public boolean updateEntityByKey(final T t, final String id) {
        long beginTime = now();
        boolean isUpdateOK = true;
        int count;
        try {
            // Same as updateEntityById, but the key is bound as the given string without
            // conversion.
            count = getWritableDb().update(getTableName(), toContentValues(t), getColumns()[0] + "=?", new String[]{id});
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isUpdateOK = false;
            logElapsed(beginTime, "update(T value, String id)");
            return isUpdateOK;
        }
        if (count <= 0) {
            isUpdateOK = false;
        }
        logElapsed(beginTime, "update(T value, String id)");
        return isUpdateOK;
    }

    /**
     * 根据id更新ContentValues对象
     *
     * @param values 更新的ContentValues对象
     * @param idKey  id列关键字
     * @param id     id值
     * @return 是否更新成功
     */
    public boolean updateById(final ContentValues values, final String idKey, final long id) {
        long beginTime = now();
        boolean isUpdateOK = true;
        int count;
        try {
            // idKey names the key column and gets "=?" appended; the long id is bound as its
            // decimal string.
            count = getWritableDb().update(getTableName(), values, idKey + "=?", new String[]{String.valueOf(id)});
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isUpdateOK = false;
            logElapsed(beginTime, "update(ContentValues value, String item, long id)");
            return isUpdateOK;
        }
        if (count <= 0) {
            isUpdateOK = false;
        }
        logElapsed(beginTime, "update(ContentValues value, String item, long id)");
        return isUpdateOK;
    }

    /**
     * 根据字段key更新ContentValues对象
     *
     * @param values 更新的ContentValues对象
     * @param key    关键字
     * @param value  关键字对应的值
     * @return 是否更新成功
     */
    public boolean updateByKey(final ContentValues values, final String key, final String value) {
        long beginTime = now();
        boolean isUpdateOK = true;
        int count;
        try {
            // key names the column and value is bound to its placeholder; false when nothing
            // matched.
            count = getWritableDb().update(getTableName(), values, key + "=?", new String[]{value});
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isUpdateOK = false;
            logElapsed(beginTime, "update(ContentValues value, String item, String fileName)");
            return isUpdateOK;
        }
        if (count <= 0) {
            isUpdateOK = false;
        }
        logElapsed(beginTime, "update(ContentValues value, String item, String fileName)");

        return isUpdateOK;
    }

    /**
     * 根据id更新ContentValues对象
     *
     * @param idKey  id关键字
     * @param values 更新的ContentValues对象
     * @param id     ContentValues对象的id
     * @return 是否更新成功
     */
    public boolean updateWithKey(final String idKey, final T values, final long id) {
        boolean isUpdateOK = true;
        long beginTime = now();
        int count;
        try {
            // Unlike updateEntityById, the caller chooses the key column instead of
            // getColumns()[0].
            count = getWritableDb().update(getTableName(), toContentValues(values), idKey + "=?", new String[]{String.valueOf(id)});
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            isUpdateOK = false;
            logElapsed(beginTime, "update1(String idKey, T value, long id)");
            return isUpdateOK;
        }
        if (count <= 0) {
            isUpdateOK = false;
        }
        logElapsed(beginTime, "update1(String idKey, T value, long id)");
        return isUpdateOK;
    }

    /**
     * 根据ContentValues消息列表，更新
     *
     * @param values 需要更新的ContentValues消息列表
     * @param key    根据ContentValues消息id
     * @param ids    ContentValues消息id列表
     * @return 最后一条是否更新成功
     */
    public boolean updateBatch(final List<ContentValues> values, final String key, final long[] ids) {
        // Starts false, so an empty values list returns false. ids[i] pairs with values.get(i); if
        // ids is shorter than values, the index exception rolls back the batch.
        boolean isUpdateOK = false;
        long beginTime = now();
        SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            int count;
            String whereClause = key + "=?";
            String arg;

            for (int i = 0; i < values.size(); i++) {
                arg = Long.toString(ids[i]);
                count = db.update(getTableName(), values.get(i), whereClause, new String[]{arg});
                // Overwritten on every iteration, so only the last row decides the result.
                // Example: counts 1, 0, 1 give true; counts 1, 1, 0 give false.
                if (count > 0) {
                    isUpdateOK = true;
                } else {
                    isUpdateOK = false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            isUpdateOK = false;
        } finally {
            db.endTransaction();
        }
        logElapsed(beginTime, "update1(List<ContentValues> list, String key, long[] ids)");
        return isUpdateOK;
    }

    /**
     * 依据where条件更新
     *
     * @param values ContentValues对象值
     * @param where  更新条件
     * @param args   bind参数
     * @return 是否更新成功
     */
    public boolean updateWhere(final ContentValues values, final String where, final String[] args) {
        boolean isUpdateOK = false;
        long beginTime = now();
        int count;
        try {
            // A null where clause updates every row; the result is true only when at least one row
            // changed.
            count = getWritableDb().update(getTableName(), values, where, args);
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            logElapsed(beginTime, "update(ContentValues value, String where, String[] args)");
            return isUpdateOK;
        }
        if (count > 0) {
            isUpdateOK = true;
        }
        logElapsed(beginTime, "update(ContentValues value, String where, String[] args)");
        return isUpdateOK;
    }

    /**
     * 更新本表全部数据
     *
     * @param value ContentValues对象
     * @return 是否更新成功
     */
    public boolean updateAll(final ContentValues value) {
        boolean isUpdateOK = false;
        long beginTime = now();
        int count;
        try {
            // Updates every row, so an empty table returns false even though nothing failed.
            count = getWritableDb().update(getTableName(), value, null, null);
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            logElapsed(beginTime, "update(ContentValues value)");
            return isUpdateOK;
        }
        if (count > 0) {
            isUpdateOK = true;
        }
        logElapsed(beginTime, "update(ContentValues value)");
        return isUpdateOK;
    }

    /**
     * 依据where条件查询
     *
     * @param whereClause where条件语句
     * @param whereArgs   where条件绑定值
     * @param orderBy     order by条件语句
     * @return 查询游标
     */
    public Cursor queryWhere(final String whereClause, final String[] whereArgs, final String orderBy) {
        // Returns an open cursor the caller must close, or null when the query threw.
        return findCursor(getColumns(), whereClause, whereArgs, null, null, orderBy, null);
    }

    /**
     * 依据where条件查询
     *
     * @param whereClause where条件语句
     * @param whereArgs   where条件绑定值
     * @param orderBy     order by条件语句
     * @param limit       limit语句
     * @return 查询游标
     */
    Cursor queryWhereOrdered(final String whereClause, final String[] whereArgs, final String orderBy, final String limit) {
        // Same as queryWhere plus a limit clause; package-private, used by findListOrdered.
        return findCursor(getColumns(), whereClause, whereArgs, null, null, orderBy, limit);
    }

    /**
     * 按照Id查询
     *
     * @param id Id值
     * @return T对象，没有则为null
     */
    public T get(final long id) {
        T result = null;
        long beginTime = now();
        // If several rows match, only the first is converted; findCursor may return null, which is
        // checked before moving the cursor.
        Cursor c = findCursor(getColumns(), getColumns()[0] + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            result = fromCursor(c);
        }
        closeCursor(c);
        logElapsed(beginTime, "get(long id)");
        return result;
    }

    /**
     * 按照Id查询
     *
     * @param id Id值
     * @return T对象，没有则为null
     */
    public T get(final String id) {
        T result = null;
        long beginTime = now();
        Cursor c = findCursor(getColumns(), getColumns()[0] + "=?", new String[]{id}, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            result = fromCursor(c);
        }
        closeCursor(c);
        logElapsed(beginTime, "get(String id)");
        return result;
    }

    /**
     * 查询所有对象列表
     *
     * @param whereClause where条件语句
     * @param whereArgs   where条件绑定值
     * @param orderBy     order by条件语句
     * @return 对象列表
     */
    public List<T> findList(final String whereClause, final String[] whereArgs, final String orderBy) {
        // cursorToList closes the cursor; a failed query yields an empty list, not null.
        Cursor c = queryWhere(whereClause, whereArgs, orderBy);
        return cursorToList(c);
    }

    /**
     * 查询所有对象列表
     *
     * @param whereClause where条件语句
     * @param whereArgs   where条件绑定值
     * @param orderBy     order by条件语句
     * @param limit       limit语句
     * @return 对象列表
     */
    public List<T> findListOrdered(final String whereClause, final String[] whereArgs, final String orderBy, final String limit) {
        Cursor c = queryWhereOrdered(whereClause, whereArgs, orderBy, limit);
        return cursorToList(c);
    }

    /**
     * 排序查询
     *
     * @param orderBy order by条件语句
     * @return 查询游标
     */
    public Cursor queryOrder(final String orderBy) {
        // All columns from getColumns(), no filter, ordered only.
        return findCursor(getColumns(), null, null, null, null, orderBy, null);
    }

    /**
     * 排序查询
     *
     * @param orderBy order by条件语句
     * @return 对象列表
     */
    public List<T> findAllOrdered(final String orderBy) {
        // Null where and arguments select every row.
        Cursor c = queryWhere(null, null, orderBy);
        return cursorToList(c);
    }

    /**
     * 指定列的where查询
     *
     * @param columns     需要查询的列
     * @param whereClause where条件语句
     * @param whereArgs   where条件绑定值
     * @return 查询游标
     */
    public Cursor queryColumns(final String[] columns, final String whereClause, final String[] whereArgs) {
        // Custom projection; the resulting cursor may not suit fromCursor if required columns are
        // left out. The caller must close it.
        return findCursor(columns, whereClause, whereArgs, null, null, null, null);
    }

    /**
     * where排序查询
     *
     * @param orderBy order by条件语句
     * @return 查询游标
     */
    Cursor queryOrderBy(final String[] columns, final String whereClause, final String[] whereArgs, final String orderBy) {
        // Package-private counterpart of queryOrderAndLimit without a limit.
        return findCursor(columns, whereClause, whereArgs, null, null, orderBy, null);
    }

    /**
     * where排序查询
     *
     * @param orderBy order by条件语句
     * @return 查询游标
     */
    public Cursor queryOrderAndLimit(final String[] columns, final String whereClause, final String[] whereArgs, final String orderBy, final String limit) {
        return findCursor(columns, whereClause, whereArgs, null, null, orderBy, limit);
    }

    protected T findOneBySelection(String selection, String[] whereArgs, String orderBy) {
        T result = null;
        long beginTime = now();
        // Limit "1" fetches at most one row, and orderBy decides which matching row that is.
        Cursor c = findCursor(getColumns(), selection, whereArgs, null, null, orderBy, "1");
        if (c != null && c.moveToFirst()) {
            result = fromCursor(c);
        }
        closeCursor(c);
        logElapsed(beginTime, "findABySelection(String selection, String[] selectionArgs, String orderBy)");
        return result;
    }

    /**
     * 依据where查询第一个
     *
     * @param where     where语句
     * @param whereArgs bind参数
     * @return 第一个对象
     */
    public T findOneWhere(final String where, final String[] whereArgs) {
        T result = null;
        long beginTime = now();
        Cursor c = null;
        // The try/finally closes the cursor even if fromCursor throws; such an exception is logged
        // and the result is null.
        try {
            c = findCursor(getColumns(), where, whereArgs, null, null, null, "1");
            if (c != null && c.moveToFirst()) {
                result = fromCursor(c);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            closeCursor(c);
        }
        logElapsed(beginTime, "findABySelection(String selection, String[] selectionArgs)");
        return result;
    }

    /**
     * top方式查询
     *
     * @param top          top数量 影响 limit top
     * @param whereClause  where条件语句
     * @param selectionArg where条件绑定参数
     * @return 对象列表
     */
    List<T> findTop(final int top, final String whereClause, final String[] selectionArg) {
        long beginTime = now();
        // Builds SQL by concatenation. Example: top 5 and where "a=?" give "select * from <table>
        // where a=? limit 5"; top 0 or less adds no limit, and selectionArg binds the
        // placeholders.
        String strSql = "select * from " + getTableName();
        if (whereClause != null && whereClause.length() > 0) {
            strSql = strSql + " where " + whereClause;
        }
        if (top > 0) {
            strSql = strSql + " limit " + top;
        }
        // rawQuery returns null on failure, which cursorToList turns into an empty list.
        Cursor c = rawQuery(strSql, selectionArg);
        logElapsed(beginTime, "top(String selection, String[] selectionArgs)");
        return cursorToList(c);
    }

    /**
     * 获取总数
     *
     * @return 总数
     */
    public int getCount() {
        // Counts every row by passing no where clause.
        return countWhere(null, null);
    }

    /**
     * 获取特定符合where条件语句的总数
     *
     * @param whereClause where条件语句
     * @param whereArgs   where条件绑定参数
     * @return 总数
     */
    public int countWhere(final String whereClause, final String[] whereArgs) {
        long beginTime = now();
        // Example: where "b>?" with {"3"} gives "select count(*) from <table> WHERE b>?". The
        // count stays 0 when the query fails or returns no row.
        String strSql = "select count(*) from " + getTableName();
        if (whereClause != null && whereClause.length() > 0) {
            strSql = strSql + " WHERE " + whereClause;
        }
        Cursor cur = rawQuery(strSql, whereArgs);
        int count = 0;
        if (cur != null && cur.moveToFirst()) {
            try {
                count = cur.getInt(0);
            } catch (Exception | Error e) {
                LogUtil.e(TAG, e.getMessage());
            } finally {
                cur.close();
            }
        }
        logElapsed(beginTime, "getCount(String selection, String[] selectionArgs)");
        return count;
    }

    /**
     * 数据库查询方法，统一查询，查询语句有统一改动时，直接改动该方法内部即可
     *
     * @param columns       需要查询的列
     * @param whereClause   where条件语句
     * @param whereArgs     where条件绑定值
     * @param groupBy       group by语句
     * @param having        having条件语句，配合group by使用
     * @param orderBy       order by条件语句
     * @param limit         limit语句
     * @return 查询游标
     */
    private Cursor findCursor(String[] columns, String whereClause,
                              String[] whereArgs, String groupBy,
                              String having, String orderBy, String limit) {
        long beginTime = now();
        Cursor cursor = null;
        try {
            // All query helpers route here; an exception yields a null cursor, so each caller must
            // check for null.
            cursor = getWritableDb().query(getTableName(), columns, whereClause,
                    whereArgs, groupBy, having, orderBy, limit);
        } catch (Exception | Error ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
        logElapsed(beginTime, "find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)");
        return cursor;
    }

    /**
     * @param sql           直接SQL语句
     * @param selectionArgs 条件参数 被替换掉 ？的内容
     * @return Cursor cursor 返回光标对象
     */

    protected Cursor queryRaw(String sql, String[] selectionArgs) {
        // Same result as rawQuery, but the elapsed time is logged on success as well as on
        // failure.
        long beginTime = now();
        Cursor cursor = null;
        try {
            cursor = getWritableDb().rawQuery(sql, selectionArgs);
        } catch (Exception | Error ex) {
            LogUtil.e(TAG, ex.getMessage());
        }
        logElapsed(beginTime, "query(String sql, String[] selectionArgs)");
        return cursor;
    }

    /**
     * 执行SQL语句，存在SQL拼接漏洞，请谨慎使用
     *
     * @param sql SQL语句
     * @return 执行操作是否成功
     */
    public boolean execSql(final String sql) {
        long beginTime = now();
        try {
            // Runs a single statement with no bind arguments and returns no row count; the result
            // only tells whether it threw.
            getWritableDb().execSQL(sql);
            return true;
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            logElapsed(beginTime, "execSQL(String sql)");
            return false;
        }
    }

    /**
     * Public raw query; returns null on failure, and on success the caller owns and must close the
     * cursor.
     */
    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        long beginTime = now();
        try {
            return getWritableDb().rawQuery(sql, selectionArgs);
        } catch (Exception | Error ex) {
            LogUtil.e(TAG, ex.getMessage());
            logElapsed(beginTime, "rawQuery(String sql, String[] selectionArgs)");
            return null;
        }
    }

    /**
     * @return 成功则返回DatabaseHelper对象
     */
    public DatabaseHelper getDbHelper() {
        // Null when no DAO registered this name or after clearAllDbCache emptied the map.
        return dbHelperMap.get(databaseName);
    }

    /**
     * Opens this DAO's database with the current key; an SQLException (for a wrong key "file is
     * encrypted or is not a database") reaches the caller.
     */
    public void checkOpen() {
        getWritableDb();
    }

    private void logElapsed(long from, String name) {
        // The message string is built on every call, but it is written out only when the cost
        // exceeds the threshold.
        long cost = System.currentTimeMillis() - from;
        String until = "Method \"" + name + "\" cost: " + cost;
        if (cost > LOG_COST_THREAD) {
            LogUtil.w(TAG, until);
        }
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * 空方法
     */
    protected static void noOp(Object target, String first, String second) {
    }

    /**
     * Closes each helper in the given map, then clears the static dbHelperMap; clearAllDbCache
     * passes that same map, so the closed helpers are dropped.
     */
    private static void closeAllHelpers(Map<String, DatabaseHelper> helperMap) {
        for (Map.Entry<String, DatabaseHelper> entry : helperMap.entrySet()) {
            DatabaseHelper db = entry.getValue();
            if (db != null) {
                LogUtil.d(TAG, "CipherDB::closeAllDatabaseHelper: " + db);
                db.close();
            }
        }
        dbHelperMap.clear();
    }

    /**
     * Only logs each DAO and then empties the static map; no DAO is closed or otherwise changed.
     */
    private static void clearAllUtils(Map<String, BaseDao> utilMap) {
        for (Map.Entry<String, BaseDao> entry : utilMap.entrySet()) {
            BaseDao db = entry.getValue();
            if (db != null) {
                LogUtil.d(TAG, "CipherDB::clearAllDatabaseUtils: " + db);
            }
        }
        dbUtilMap.clear();
    }

    /**
     * Helpers are closed before the DAO map is cleared. Existing DAO instances stay usable only
     * after a new DAO for the same name is constructed, since that is the only code that registers
     * a helper.
     */
    public static void clearAllDbCache() {
        LogUtil.d(TAG, "CipherDB::clearAllDBCache");
        closeAllHelpers(dbHelperMap);
        clearAllUtils(dbUtilMap);
    }

    /**
     * @param columnName 列名
     * @return Long类型的值
     */
    public static long getLong(Cursor cursor, String columnName) {
        // The column must be in the cursor's projection; the index getColumnIndex gives for an
        // unknown name is passed on unchecked.
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    /**
     * @param columnName 列名
     * @return 1为true，其他为false
     */
    public static boolean getBoolean(Cursor cursor, String columnName) {
        // Only the stored value 1 maps to true; 0, 2 or -1 all give false.
        int bol = cursor.getInt(cursor.getColumnIndex(columnName));
        return bol == 1;
    }

    /**
     * @param columnName 列名
     * @return Int类型的值
     */
    public static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * @param columnName 列名
     * @return String类型的值
     */
    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * 将Cursor对象转换为对象List
     *
     * @param cursor 游标
     * @return 对象列表
     */
    protected List<T> cursorToList(final Cursor cursor) {
        // Returns a new ArrayList when a cursor is given, but the immutable
        // Collections.emptyList() for a null cursor or any failure, so callers must not add to the
        // result.
        List<T> retList;
        long beginTime = now();
        try {
            if (cursor != null) {
                retList = new ArrayList<>();

                // If cursor move to the first data, then to create and add all object to list
                if (cursor.moveToFirst()) {
                    do {
                        // An exception from fromCursor on any row discards the rows converted so
                        // far; the catch returns an empty list.
                        retList.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } else {
                retList = Collections.emptyList();
            }
        } catch (Exception | Error e) {
            LogUtil.e(TAG, e.getMessage());
            retList = Collections.emptyList();
        } finally {
            // The cursor is closed on every path, so callers must not reuse it after this call.
            closeCursor(cursor);
        }
        logElapsed(beginTime, "createFromCursor(Cursor cursor)");
        return retList;
    }

    /**
     * 关闭Cursor
     *
     * @param cursor 需要关闭的Cursor对象
     */
    public static void closeCursor(final Cursor cursor) {
        // The null and isClosed checks make repeated or null calls harmless, so helpers such as
        // get can call it unconditionally.
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
