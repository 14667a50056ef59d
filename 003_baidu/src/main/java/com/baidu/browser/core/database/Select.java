/*
 * Builds a SQLite SELECT from chained calls and runs it either as a row query or as a count(*)
 * query. from() sets the model class, and the table name is looked up from it when the query runs;
 * where(), orderBy(), groupBy(), having(), limit() and distinct() each store one clause in a
 * field. The public query methods hand this command to the BdDbManager singleton, while the
 * package-private *OnDb methods take an open SQLiteDatabase and run SQLiteDatabase.query with the
 * stored clauses. An empty table name ends each *OnDb method at once, and every cursor is closed
 * in a finally block.
 */
package com.baidu.browser.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.database.callback.BdDbCallBack;
import com.baidu.browser.core.database.callback.BdDbQueryCallBack;
import com.baidu.browser.core.database.callback.BdDbQueryCountCallBack;
import com.baidu.browser.core.database.utils.BdDbUtils;

import java.util.List;

/**
 * Select类，用于组装select语句；
 * example：
 * new Select().from(SomeEntity.class).where(Conditions).orderBy(...).query(); 从表中查询数据；
 * new Select().from(SomeEntity.class).where(Conditions).orderBy(...).queryCount(); 从表中计算符合查询条件的条目个数
 */
public class Select extends SqliteCmd {
    
    /**
     * Columns to fetch; null asks SQLiteDatabase.query for all columns. The count queries ignore
     * this field and always select count(*).
     */
    private String[] mColumns = null;

    private String mWhere;

    private String[] mWhereArgs;

    private String mGroupBy;

    private String mHaving;

    private String mOrderBy;

    private String mLimit;

    /**
     * Set only by distinct(); there is no way to turn it off again on the same instance.
     */
    private boolean mDistinct = false;

    public Select() {
        super();
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public void asyncQuery(BdDbQueryCallBack callBack) {
        BdDbManager.getInstance().doAsyncQuery(callBack, mModule, this);
    }

    <T extends BdDbDataModel> void asyncQueryOnDb(SQLiteDatabase db,
            BdDbQueryCallBack callBack) {
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        Cursor cursor = null;
        try {
            if (callBack != null) {
                callBack.doOnPreTask();
            }
            cursor = db.query(mDistinct, tableName, mColumns, mWhere,
                    mWhereArgs, mGroupBy, mHaving, mOrderBy, mLimit);
            // The cast to Class<T> is unchecked, so T must match the class passed to from().
            List<T> list = BdDbUtils.<T> processCursor((Class<T>) mModule, cursor);
            if (callBack != null) {
                callBack.doOnTaskSucceed(list);
            }
        } catch (Exception e) {
            Log.d("Select", "::asyncQueryOnDb:" + e);
            if (callBack != null) {
                callBack.doOnTaskFailed(e);
            }
        } finally {
            // Runs on both success and failure, so the cursor is released even when mapping
            // throws; a failing close is only printed.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor = null;
            }
        }
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    @Override
    public void excute(BdDbCallBack bdDbCallBack) {

    }

    public Select from(Class<? extends BdDbDataModel> module) {
        mModule = module;
        return this;
    }

    public Select groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public Select having(String having) {
        mHaving = having;
        return this;
    }

    /**
     * A zero or negative value leaves any earlier limit in place. For example, limit(20) stores
     * "20", but limit(0) keeps mLimit unchanged, which is null (no limit) if no limit was set
     * before.
     */
    public Select limit(int limit) {
        Select select = null;
        if (limit > 0) {
            select = limit(String.valueOf(limit));
        } else {
            select = this;
        }
        return select;
    }

    public Select limit(String limit) {
        mLimit = limit;
        return this;
    }

    public Select orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends BdDbDataModel> List<T> query() {
        return BdDbManager.getInstance().<T> doQuery(this, mModule);
    }

    public void queryAsyncCount(BdDbQueryCountCallBack callBack) {
        BdDbManager.getInstance().doAsyncQueryCount(callBack, mModule, this);
    }

    void queryAsyncCountOnDb(SQLiteDatabase db, BdDbQueryCountCallBack callBack) {
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        Cursor cursor = null;
        // Stays -1 when the table is empty of matches, when the query returns no cursor or rows,
        // or when it throws.
        long count = -1;
        try {
            if (callBack != null) {
                callBack.doOnPreTask();
            }
            // Only the first row is read, so with groupBy this gives the count of the first group
            // only. mLimit limits result rows, not the counted rows.
            cursor = db.query(mDistinct, tableName, new String[]{"count(*) AS count"}, mWhere,
                    mWhereArgs, mGroupBy, mHaving, mOrderBy, mLimit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getLong(0);
                }
                // Closing and clearing the cursor here lets the finally block skip it on the
                // normal path.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            Log.d("Select", "::queryAsyncCountOnDb:" + e);
            if (callBack != null) {
                callBack.doOnTaskFailed(e);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor = null;
            }
        }
        // 返回Count，失败时也会回调
        if (callBack != null) {
            callBack.doOnTaskSucceed(count);
        }
    }

    public long queryCount() {
        return BdDbManager.getInstance().doQueryCount(this, mModule);
    }

    long queryCountOnDb(SQLiteDatabase db) {
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if (TextUtils.isEmpty(tableName)) {
            return -1;
        }
        // Read with getInt and widened to long on return, unlike the async variant, which reads
        // with getLong.
        int count = -1;
        Cursor cursor = null;
        try {
            cursor = db.query(mDistinct, tableName, new String[]{"count(*) AS count"}, mWhere,
                    mWhereArgs, mGroupBy, mHaving, mOrderBy, mLimit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            // Errors are only logged; the caller gets -1, the same value as a missing table name.
            Log.d("Select", "::queryCountOnDb:" + e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor = null;
            }
        }
        return count;

    }

    <T extends BdDbDataModel> List<T> queryOnDb(SQLiteDatabase db) {
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        List<T> list = null;
        Cursor cursor = null;
        try {
            cursor = db.query(mDistinct, tableName, mColumns, mWhere, mWhereArgs,
                    mGroupBy, mHaving, mOrderBy, mLimit);
            list = BdDbUtils.<T> processCursor((Class<T>) mModule, cursor);
        } catch (Exception e) {
            Log.d("Select", "::queryOnDb:" + e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor = null;
            }
        }
        return list;
    }

    @Override
    public void toSql() {

    }

    /**
     * A null condition leaves any earlier where clause and its arguments as they were. Otherwise
     * the clause text and a fresh argument array replace both.
     */
    public Select where(Condition where) {
        if (where == null) {
            return this;
        }

        mWhere = where.toWhereCondition();
        mWhereArgs = new String[where.getArgs().size()];
        where.getArgs().copyInto(mWhereArgs);
        return this;
    }
}
