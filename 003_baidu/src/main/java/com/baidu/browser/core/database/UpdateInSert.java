/*
 * Writes rows as an update-then-insert. by() names key columns and turns them into a "col=? AND
 * col=?" clause. For each row, the values of those columns in the row's own ContentValues become
 * the where arguments; the row is updated, and it is inserted only when no row matched. excute
 * stores the callback and hands the command to BdDbManager, and excuteOnDb then does the work on
 * the open database. Exactly one source is written: the list if set, otherwise the single entity,
 * otherwise the raw ContentValues.
 */
package com.baidu.browser.core.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.database.callback.BdDbCallBack;

import java.util.Iterator;
import java.util.List;

/**
 * 先按条件更新，没有更新到记录时再执行Insert操作
 */
public class UpdateInSert extends SqliteCmd {

    private ContentValues mContentValues = null;

    private List<BdDbDataModel> mEntities = null;

    private String mWhere;

    private String[] mWhereArgs;

    private BdDbCallBack mCallback;

    private BdDbDataModel mEntity = null;

    /**
     * Key columns; each row's values for them become the where arguments.
     */
    private String[] mFields;

    public UpdateInSert(Class<? extends BdDbDataModel> module) {
        super();
        mModule = module;
    }

    /**
     * Example: fields {"url","title"} with cv url="a", title="b" give args {"a","b"}. A key absent
     * from cv gives a null argument. When mFields is null, mWhereArgs keeps its previous value.
     */
    private void generateArgs(ContentValues cv) {
        if (mFields != null) {
            mWhereArgs = new String[mFields.length];
            for (int i = 0; i < mFields.length; i++)
                mWhereArgs[i] = cv.getAsString(mFields[i]);
        }
    }

    /**
     * Example: {"url","title"} builds "url=? AND title=?"; a null mFields builds an empty string.
     */
    private void generateWhere() {
        StringBuilder sb = new StringBuilder();
        if (mFields != null) {
            for (int i = 0; i < mFields.length; i++) {
                sb.append(mFields[i] + "=?");
                if (i < mFields.length - 1)
                    sb.append(" AND ");
            }
        }
        mWhere = sb.toString();
    }

    /**
     * If by() is never called, mWhere stays null and the update has no where clause, so it applies
     * to every row and an insert happens only when the table is empty.
     */
    public UpdateInSert by(String[] fields) {
        if (fields == null) {
            return this;
        }
        mFields = fields;
        generateWhere();
        return this;
    }

    @Override
    public void excute(BdDbCallBack bdDbCallBack) {
        // Stored before handing off so that excuteOnDb can report through it.
        mCallback = bdDbCallBack;
        BdDbManager.getInstance().excuteSql(this, mModule);
    }

    @Override
    long excuteOnDb(SQLiteDatabase db) {
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if (TextUtils.isEmpty(tableName)) {
            // An empty table name ends the run with 0 and no callbacks.
            return 0L;
        }
        // Counts only updated rows; inserted rows add nothing. Example: three entities, two
        // matching one row each and one inserted, give 2.
        int count = 0;
        try {
            if (mCallback != null) {
                mCallback.doPreTask();
            }

            if (mEntities != null) {

                Iterator<BdDbDataModel> iterator = mEntities.iterator();
                while (iterator.hasNext()) {
                    BdDbDataModel entity = iterator.next();
                    // This call sits outside the per-row try, so if it throws, the remaining
                    // entities are skipped and the outer catch reports the failure without a
                    // success callback.
                    ContentValues cv = entity.toContentValues();
                    // 单条失败只回调失败，继续处理后面的数据
                    try {
                        generateArgs(cv);
                        int c = db.update(tableName, cv, mWhere, mWhereArgs);
                        // Insert runs only when no row matched. An insert failure throws and is
                        // reported as a failure for this row.
                        if (c <= 0) {
                            db.insertOrThrow(tableName, null, cv);
                        } else {
                            count += c;
                        }
                    } catch (Exception e) {
                        Log.d("Insert", "::excuteOnDb:" + e);
                        if (mCallback != null) {
                            mCallback.doOnTaskFailed(e);
                        }
                    }
                }
            }
            else if (mEntity != null) {

                try {
                    ContentValues cv = mEntity.toContentValues();
                    generateArgs(cv);
                    int c = db.update(tableName, cv, mWhere, mWhereArgs);
                    if (c <= 0) {
                        db.insertOrThrow(tableName, null, cv);
                    } else {
                        count += c;
                    }
                } catch (Exception e) {
                    Log.d("Insert", "::excuteOnDb:" + e);
                    if (mCallback != null) {
                        mCallback.doOnTaskFailed(e);
                    }
                }
            }
            else if (mContentValues != null) {

                try {
                    ContentValues cv = mContentValues;
                    generateArgs(cv);
                    int c = db.update(tableName, cv, mWhere, mWhereArgs);

                    if (c <= 0) {
                        db.insertOrThrow(tableName, null, cv);
                    } else {
                        count += c;
                    }
                } catch (Exception e) {
                    Log.d("Insert", "::excuteOnDb:" + e);
                    if (mCallback != null) {
                        mCallback.doOnTaskFailed(e);
                    }
                }
            }
            // Fires even when some rows failed, so a caller can receive doOnTaskFailed and then
            // doOnTaskSucceed in the same run.
            if (mCallback != null) {
                mCallback.doOnTaskSucceed(count);
            }
        } catch (Exception e) {
            // Reached by failures in doPreTask, in iterating the list, or in toContentValues for a
            // list entity.
            Log.d("Update", "::excuteOnDb:" + e);
            if (mCallback != null) {
                mCallback.doOnTaskFailed(e);
            }
        }
        return count;
    }

    public UpdateInSert set(ContentValues values) {
        mContentValues = values;
        return this;
    }

    public UpdateInSert set(BdDbDataModel entity) {
        mEntity = entity;
        return this;
    }

    public UpdateInSert set(List<BdDbDataModel> list) {
        mEntities = list;
        return this;
    }

    @Override
    public void toSql() {

    }
}
