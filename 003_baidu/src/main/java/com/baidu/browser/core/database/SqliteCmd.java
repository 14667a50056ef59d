/*
 * Base for the database commands. It holds the target model class that subclasses use to resolve
 * the table name, and declares excute and toSql; excuteOnDb returns -1 unless a subclass overrides
 * it.
 */
package com.baidu.browser.core.database;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.browser.core.database.callback.BdDbCallBack;

public abstract class SqliteCmd {
    /**
     * 
     * excute:执行sql
     * 
     * @param bdDbCallBack 执行结果回调
     */
    public abstract void excute(BdDbCallBack bdDbCallBack);

    /**
     * 
     * excuteOnDb:在数据库上执行sql
     *
     */
    long excuteOnDb(SQLiteDatabase db) {
        return -1;
    }

    /**
     * 目标model
     */
    protected Class<? extends BdDbDataModel> mModule;
    
    
    /**
     * 
     * toSql:组装sql语句
     * 
     */
    public abstract void toSql();

    Class<? extends BdDbDataModel> getModule() {
        return mModule;
    }
}
