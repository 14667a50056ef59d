/*
 * Keeps one data-access object per account key for the cloud_storage table and maps CloudEntity
 * objects to and from its six columns. getInstance caches that object in the static dbUtilMap, and
 * returns null when no account key is set. toContentValues and readEntity are the two halves of
 * the row mapping. The query methods build entities through readEntity, and fromCursor, getColumns
 * and getTableName give the BaseDao base class the same mapping and table. Rows are updated by cid
 * and deleted either by list type or by list type plus cid, and the cid deletes run in one
 * transaction.
 */
package com.baidu.hi.cloud.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 云存储数据库对应类
 */

public class CloudStorageDBUtil extends BaseDao {
    
    /**
     * 数据库查询列名
     */
    private static final String[] COLUMNS = { "_id", "cid", "data", "seq", "list_type", "status" };

    
    /**
     * Double-checked lookup: the first map read avoids the lock on the usual path, and the second
     * read inside the class lock stops two threads from each creating and storing an object for
     * the same account. For account key "42" the map key is "42_CloudStorageDBUtil".
     */
    public static CloudStorageDBUtil getInstance() {
        String accountId = AccountManager.getInstance().getAccountKey();
        CloudStorageDBUtil cloudStorageDBUtil = null;
        // A null or empty account key skips the lookup entirely, so the method returns null.
        if (accountId != null && !accountId.isEmpty()) {
            String dbUtilName = accountId + "_" + CloudStorageDBUtil.class.getSimpleName();
            cloudStorageDBUtil = (CloudStorageDBUtil) dbUtilMap.get(dbUtilName);
            if (cloudStorageDBUtil == null) {
                synchronized (CloudStorageDBUtil.class) {
                    cloudStorageDBUtil = (CloudStorageDBUtil) dbUtilMap.get(dbUtilName);
                    if (cloudStorageDBUtil == null) {
                        cloudStorageDBUtil = new CloudStorageDBUtil(accountId);
                        dbUtilMap.put(dbUtilName, cloudStorageDBUtil);
                    }
                }
            }
        }
        // noOp runs on every call and receives the result even when it is null.
        noOp(cloudStorageDBUtil, accountId, CloudStorageDBUtil.class.getSimpleName());
        return cloudStorageDBUtil;
    }

    /**
     * 用cid更新数据
     */
    public boolean updateDataByCids(final List<CloudEntity> cloudEntities) {

        // Only the data column is written, so the other columns of the matched rows keep their
        // values. Entry k of valuesList pairs with cids[k].
        List<ContentValues> valuesList = new ArrayList<ContentValues>();

        // Sized to the full input; filled in step with valuesList, so null entries are skipped in
        // both.
        long[] cids = new long[cloudEntities.size()];

        for (int i = 0; i < cloudEntities.size(); i++) {

            CloudEntity cloudEntity = cloudEntities.get(i);
            if (cloudEntity == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("data", cloudEntity.getData());
            // Indexing by valuesList.size() rather than i keeps cids compact. For input [a, null,
            // b], a goes to cids[0] and b to cids[1], while cids[2] stays 0.
            cids[valuesList.size()] = cloudEntity.getCid();
            valuesList.add(values);
        }

        // Passes the key column name "cid" together with the values and ids, and returns
        // updateBatch's boolean unchanged.
        return super.updateBatch(valuesList, "cid", cids);
    }

    /**
     * Writes all six columns in COLUMNS order, taking _id from getUniqueId. readEntity reads the
     * same names back.
     */
    public ContentValues toContentValues(CloudEntity cloudEntity) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], cloudEntity.getUniqueId());
        values.put(COLUMNS[1], cloudEntity.getCid());
        values.put(COLUMNS[2], cloudEntity.getData());
        values.put(COLUMNS[3], cloudEntity.getSeq());
        values.put(COLUMNS[4], cloudEntity.getListType());
        values.put(COLUMNS[5], cloudEntity.getStatus());

        return values;
    }

    /**
     * 通过游标读取数据库
     */
    protected CloudEntity readEntity(Cursor cursor) {
        // Looks each column up by name, so the column order of SELECT * does not matter. _id is
        // read as a string into uniqueId, while cid is read as a long.
        CloudEntity cloudEntity = new CloudEntity();
        cloudEntity.setUniqueId(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
        cloudEntity.setCid(cursor.getLong(cursor.getColumnIndex(COLUMNS[1])));
        cloudEntity.setData(cursor.getString(cursor.getColumnIndex(COLUMNS[2])));
        cloudEntity.setSeq(cursor.getInt(cursor.getColumnIndex(COLUMNS[3])));
        cloudEntity.setListType(cursor.getInt(cursor.getColumnIndex(COLUMNS[4])));
        cloudEntity.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMNS[5])));
        return cloudEntity;
    }
    
    // 按列表类型查询数据
    public List<CloudEntity> queryByListType(String listType) {
        List<CloudEntity> list;

        // A null or empty type returns an immutable empty list without querying the database.
        if (TextUtils.isEmpty(listType)) {
            return Collections.emptyList();
        }

        String where = "list_type = ?";
        String sql = "SELECT * FROM cloud_storage WHERE " + where;
        // listType is bound as a parameter rather than concatenated into the SQL.
        Cursor cursor = queryRaw(sql, new String[] { listType });
        try {
            // A null cursor yields the shared immutable empty list, while a cursor with no rows
            // yields a new mutable empty list.
            if (cursor != null) {
                list = new ArrayList<CloudEntity>();
                if (cursor.moveToFirst()) {
                    do {
                        CloudEntity entity = readEntity(cursor);
                        if (entity != null) {
                            list.add(entity);
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                list = Collections.emptyList();
            }
        } catch (Exception | Error e) {
            // Any Exception or Error while reading discards the rows read so far and returns the
            // empty list, logging only the message.
            list = Collections.emptyList();
            LogUtil.e("CloudStorageDBUtil", e.getMessage());
        } finally {
            // closeCursor runs on every path, including when the cursor is null.
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Runs the same query as queryByListType but keys the result by cid. When two rows share a
     * cid, LongSparseArray.put keeps the row read later.
     */
    public LongSparseArray<CloudEntity> queryMapByListType(String listType) {
        LongSparseArray<CloudEntity> array = new LongSparseArray<CloudEntity>();

        if (TextUtils.isEmpty(listType)) {
            // Returns a new, mutable empty array rather than a shared one.
            return array;
        }

        String where = "list_type = ?";
        String sql = "SELECT * FROM cloud_storage WHERE " + where;
        Cursor cursor = queryRaw(sql, new String[] { listType });

        try {
            if (cursor.moveToFirst()) {
                do {
                    CloudEntity entity = readEntity(cursor);
                    if (entity != null) {
                        array.put(entity.getCid(), entity);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception | Error e) {
            // Unlike queryByListType, the rows stored before a failure are kept, and the full
            // throwable is logged.
            LogUtil.e("CloudStorageDBUtil", "", e);
        } finally {
            closeCursor(cursor);
        }

        return array;
    }

    public boolean deleteByListType(String listType) {
        // Removes every row whose list_type equals listType and returns deleteWhere's result.
        return deleteWhere("list_type=?", new String[] { listType });
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        // Sends the base class's cursor reads through readEntity, so they also produce CloudEntity
        // objects.
        return readEntity(cursor);
    }

    /**
     * All deletes share one transaction. If any delete throws, endTransaction runs without
     * setTransactionSuccessful, so none of them persist and the method returns false.
     */
    public boolean deleteEntities(String listType, List<CloudEntity> cloudEntities) {

        boolean result = true;

        SQLiteDatabase sqLiteDatabase = getDbHelper().getDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            for (CloudEntity cloudEntity : cloudEntities) {
                String where = "list_type=? and cid=?";
                // cid is bound as its decimal string; for example, 123 becomes "123".
                String[] replace = new String[] { listType, String.valueOf(cloudEntity.getCid()) };
                sqLiteDatabase.delete(getTableName(), where, replace);
            }

            // Marked successful only after the whole loop. An empty list commits an empty
            // transaction and returns true.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception | Error e) {
            result = false;
            LogUtil.e("CloudStorageDBUtil", e.getMessage());
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return result;
    }

    /*******************************************************************/
    /*******************************************************************/
    /*                           重载函数区                              */
    /*******************************************************************/
    /*******************************************************************/
    
    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    @Override
    protected String getTableName() {
        // The raw SELECTs above hard-code this same table name.
        return "cloud_storage";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        // Casts to CloudEntity, so any other type throws ClassCastException.
        return toContentValues((CloudEntity) obj);
    }

    /**
     * Private: instances come only from getInstance, one per account key.
     */
    private CloudStorageDBUtil(String accountId) {
        super(accountId);
    }
}
