/*
 * Replaces rows, by insert-or-replace on conflict, in the table mapped to a model class, one call
 * per model in the list given to the constructor. The caller names the model with into() and runs
 * the command with excute(), which hands it to BdDbManager. The optional callback sees a pre-task
 * call, one call per failed row, and a final call with the last row id.
 */
package com.baidu.browser.core.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.database.callback.BdDbCallBack;

import java.util.ArrayList;
import java.util.List;

public class Replace extends SqliteCmd {
    private List<BdDbDataModel> mEntities = null;
    private ContentValues mContentValues = null;
    private BdDbDataModel mEntity = null;
    private BdDbCallBack mCallback;

    public Replace(List<? extends BdDbDataModel> modules) {
        // The models are copied into a new list, so later changes to the caller's list do not
        // affect this command.
        mEntities = new ArrayList<BdDbDataModel>();
        for(BdDbDataModel model : modules) {
            mEntities.add(model);
        }
    }

    @Override
    long excuteOnDb(SQLiteDatabase db) {
        long insertRow = -1;
        // If the model class has no mapped table, the method returns -1 and fires no callback.
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if(TextUtils.isEmpty(tableName)) {
            return insertRow;
        }
        if(mCallback != null) {
            mCallback.doPreTask();
        }
        if(mEntities != null) {
            // Each model is replaced separately, and the list is not cleared afterwards, so
            // running the command again repeats every row. insertRow holds the id returned by the
            // last attempt.
            for(BdDbDataModel model : mEntities) {
                ContentValues mValues = model.toContentValues();
                try {
                    insertRow = db.replace(tableName, null, mValues);
                } catch(Exception e) {
                    Log.d("Replace","::excuteOnDb:"+e);
                    if(mCallback != null) {
                        mCallback.doOnTaskFailed(e);
                    }
                }
            }
        } else if(mEntity != null) {
            try {
                insertRow = db.replace(tableName, null, mEntity.toContentValues());
            } catch(Exception e) {
                Log.d("Replace","::excuteOnDb:"+e);
                if(mCallback != null) {
                    mCallback.doOnTaskFailed(e);
                }
            }
        } else if(mContentValues != null) {
            try {
                insertRow = db.replace(tableName, null, mContentValues);
            } catch(Exception e) {
                Log.d("Replace","::excuteOnDb:"+e);
                if(mCallback != null) {
                    mCallback.doOnTaskFailed(e);
                }
            }
        }
        // This runs even when some rows failed; the row id is narrowed to int for the callback.
        if(mCallback != null) {
            mCallback.doOnTaskSucceed((int) insertRow);
        }
        return insertRow;
    }

    public Replace into(Class<? extends BdDbDataModel> module) {
        mModule = module;
        return this;
    }

    @Override
    public void toSql() {}

    @Override
    public void excute(BdDbCallBack callback) {
        // The callback must be stored before the handoff, because excuteOnDb reads mCallback.
        mCallback = callback;
        BdDbManager.getInstance().excuteSql(this,mModule);
    }
}
