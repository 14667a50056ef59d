/*
 * Inserts rows into the table mapped to a model class. The source can be one model, a list of
 * models, or raw ContentValues, chosen by the constructor. The caller names the model class with
 * into() and runs the command with excute(), which passes it to BdDbManager, which ends up in
 * excuteOnDb. The optional callback receives a pre-task call, a call per failure, and a final call
 * carrying the last row id.
 */
package com.baidu.browser.core.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.database.callback.BdDbCallBack;

import java.util.ArrayList;
import java.util.List;

public class Insert extends SqliteCmd {
    /**
     * Only one of these three sources is set by a constructor; excuteOnDb checks the list first,
     * then the single model, then the ContentValues.
     */
    private List<BdDbDataModel> mEntities = null;
    private ContentValues mContentValues = null;
    private BdDbDataModel mEntity = null;
    private BdDbCallBack mCallback;

    public Insert(BdDbDataModel module) {
        mEntity = module;
    }

    public Insert(List<? extends BdDbDataModel> modules) {
        mEntities = new ArrayList<BdDbDataModel>();
        for(BdDbDataModel module : modules) {
            mEntities.add(module);
        }
    }

    public Insert(ContentValues mValues) {
        mContentValues = mValues;
    }

    @Override
    long excuteOnDb(SQLiteDatabase db) {
        long insertRow = -1;
        // mModule must be set through into() first, because it is the key used to look up the
        // table name.
        String tableName = BdDbManager.getInstance().getTableName(mModule);
        if(TextUtils.isEmpty(tableName)) {
            return insertRow;
        }
        if(mCallback != null) {
            mCallback.doPreTask();
        }
        if(mEntities != null) {
            // Each model is inserted separately, so a failing row is reported and the loop moves
            // on. insertRow ends up as the id from the last attempt.
            for(BdDbDataModel module : mEntities) {
                ContentValues mValues = module.toContentValues();
                try {
                    insertRow = db.insert(tableName, null, mValues);
                } catch(Exception e) {
                    Log.d("Insert","::excuteOnDb:"+e);
                    if(mCallback != null) {
                        mCallback.doOnTaskFailed(e);
                    }
                }
            }
            // Clearing the list means running the same command again inserts nothing.
            mEntities.clear();
        } else if(mEntity != null) {
            try {
                insertRow = db.insert(tableName, null, mEntity.toContentValues());
            } catch(Exception e) {
                Log.d("Insert","::excuteOnDb:"+e);
                if(mCallback != null) {
                    mCallback.doOnTaskFailed(e);
                }
            }
        } else if(mContentValues != null) {
            try {
                insertRow = db.insert(tableName, null, mContentValues);
            } catch(Exception e) {
                Log.d("Insert","::excuteOnDb:"+e);
                if(mCallback != null) {
                    mCallback.doOnTaskFailed(e);
                }
            }
        }
        // This call is reached after any branch, including ones that reported failures; the long
        // row id is narrowed to int.
        if(mCallback != null) {
            mCallback.doOnTaskSucceed((int) insertRow);
        }
        return insertRow;
    }

    public Insert into(Class<? extends BdDbDataModel> module) {
        mModule = module;
        return this;
    }

    @Override
    public void toSql() {}

    @Override
    public void excute(BdDbCallBack callback) {
        mCallback = callback;
        BdDbManager.getInstance().excuteSql(this,mModule);
    }
}
