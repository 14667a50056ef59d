/*
 * A singleton that owns one SQLiteOpenHelper over the core database and a map from model class to
 * table name. The helper and a single HandlerThread are made on first use. Posted commands and
 * async queries run one at a time, in posting order, on that thread. registerModel, doQuery and
 * doQueryCount run on the caller's thread. BdCore.init must have run before the first database
 * access.
 */
package com.baidu.browser.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.browser.core.BdCore;
import com.baidu.browser.core.database.callback.BdDbQueryCallBack;
import com.baidu.browser.core.database.callback.BdDbQueryCountCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The browser's database: knows the table of each model, and runs the commands on it. Writes and
 * asynchronous queries run one after another on the database's own thread; plain queries run on
 * the caller's thread.
 */
public final class BdDbManager {

    static final String DB_NAME = "bdbrowser_core.db";
    private static final int DB_VERSION = 1;

    private static final BdDbManager INSTANCE = new BdDbManager();

    /**
     * Read and written only under this object's lock, through registerModel and getTableName.
     */
    private final Map<Class<? extends BdDbDataModel>, String> tables = new HashMap<>();
    private SQLiteOpenHelper helper;
    private Handler dbHandler;

    private BdDbManager() {
    }

    public static BdDbManager getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            Context context = BdCore.getInstance().getContext();
            // The database can't be opened before BdCore holds a context, so this throws instead
            // of giving the helper a null context.
            if (context == null) {
                throw new IllegalStateException("BdCore has no context yet");
            }
            helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are made as their models are registered
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // one version so far
                }
            };
        }
        // The helper keeps the database it opened, so repeated calls return the same connection
        // rather than reopening the file.
        return helper.getWritableDatabase();
    }

    private synchronized Handler dbHandler() {
        if (dbHandler == null) {
            // There is one background thread per manager. Its Handler runs the queue serially, so
            // two posted commands never overlap.
            HandlerThread thread = new HandlerThread("BdDbManager");
            thread.start();
            dbHandler = new Handler(thread.getLooper());
        }
        return dbHandler;
    }

    /** Names the model's table, and makes the table from the model's columns when it is missing. */
    public synchronized void registerModel(Class<? extends BdDbDataModel> model, String tableName) {
        // The table is made synchronously before the name is recorded, so every registered model
        // has its table. With IF NOT EXISTS, registering again only updates the map.
        db().execSQL(BdDbDataModel.createTableSql(tableName, model));
        tables.put(model, tableName);
    }

    /** @return the model's table, or null for a model never registered */
    public synchronized String getTableName(Class<? extends BdDbDataModel> model) {
        return model != null ? tables.get(model) : null;
    }

    /** Runs the command on the database's thread. */
    public void excuteSql(final SqliteCmd cmd, Class<? extends BdDbDataModel> model) {
        dbHandler().post(new Runnable() {
            @Override
            public void run() {
                // db() is called on the worker thread when the command runs, so a missing context
                // throws there rather than at the call.
                cmd.excuteOnDb(db());
            }
        });
    }

    public <T extends BdDbDataModel> List<T> doQuery(Select select, Class<? extends BdDbDataModel> model) {
        // Runs on the caller's thread and blocks it for the whole query.
        return select.<T>queryOnDb(db());
    }

    public long doQueryCount(Select select, Class<? extends BdDbDataModel> model) {
        return select.queryCountOnDb(db());
    }

    public void doAsyncQuery(final BdDbQueryCallBack callBack, Class<? extends BdDbDataModel> model,
            final Select select) {
        dbHandler().post(new Runnable() {
            @Override
            public void run() {
                select.asyncQueryOnDb(db(), callBack);
            }
        });
    }

    public void doAsyncQueryCount(final BdDbQueryCountCallBack callBack, Class<? extends BdDbDataModel> model,
            final Select select) {
        dbHandler().post(new Runnable() {
            @Override
            public void run() {
                select.queryAsyncCountOnDb(db(), callBack);
            }
        });
    }
}
