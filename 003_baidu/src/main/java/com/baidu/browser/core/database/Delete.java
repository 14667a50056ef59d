/*
 * Deletes rows from the table mapped to a model class, either once with a single condition or once
 * per condition in a list. The caller sets the model with from(), then optionally calls where(),
 * then excute(), which hands the command to BdDbManager. Progress is reported through the optional
 * callback.
 */
package com.baidu.browser.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.database.callback.BdDbCallBack;

import java.util.List;

public class Delete extends SqliteCmd {
    private String mWhere;
    private String[] mWhereArgs;
    private List<Condition> mConditions = null;
    private BdDbCallBack mCallback;

    @Override
    long excuteOnDb(SQLiteDatabase db) {
        // If the model has no mapped table, the method returns 0 and fires no callback.
        String tablenName = BdDbManager.getInstance().getTableName(mModule);
        if(TextUtils.isEmpty(tablenName)) {
            return 0;
        }
        int aff = 0;
        try {
            if(mCallback != null) {
                mCallback.doPreTask();
            }
            if(mConditions != null && mConditions.size() > 0) {
                // Each condition runs as its own DELETE and the affected counts are summed.
                // Because where(cond) overwrites mWhere and mWhereArgs, the last condition stays
                // set after the loop.
                for(Condition cond : mConditions) {
                    where(cond);
                    aff += db.delete(tablenName, mWhere, mWhereArgs);
                }
            } else {
                // If where() was never called, mWhere is null, and SQLiteDatabase.delete then
                // removes every row.
                aff = db.delete(tablenName, mWhere, mWhereArgs);
            }
            if(mCallback != null) {
                mCallback.doOnTaskSucceed(aff);
            }
        } catch (Exception e) {
            // The count delivered so far is still returned after a failure; only doOnTaskFailed is
            // signalled.
            Log.d("Delete","::excuteOnDb:"+e);
            if(mCallback != null) {
                mCallback.doOnTaskFailed(e);
            }
        }
        return aff;
    }

    public Delete from(Class<? extends BdDbDataModel> module) {
        mModule = module;
        return this;
    }

    @Override
    public void toSql() {}

    public Delete where(Condition cond) {
        if(cond==null){
            return this;
        }
        mWhere = cond.toWhereCondition();
        // The condition's values are copied into an array in placeholder order, as
        // SQLiteDatabase.delete expects.
        mWhereArgs = new String[cond.getArgs().size()];
        cond.getArgs().copyInto(mWhereArgs);
        return this;
    }

    public Delete where(List<Condition> conditions){
        mConditions = conditions;
        return this;
    }

    @Override
    public void excute(BdDbCallBack callback) {
        mCallback = callback;
        BdDbManager.getInstance().excuteSql(this,mModule);
    }
}
