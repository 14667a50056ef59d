/*
 * Base class for DAOs over a shared encrypted tools database. The constructor derives the database
 * name from the prefix and, under the class lock, creates and registers one ToolsSQLHelper per
 * name.
 */
package com.baidu.hi.db;

import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;

/**
 * 工具数据库操作基类
 */
public abstract class ToolsDBUtil<T> extends BaseDao<T> {

    ToolsDBUtil(String tablePrefix, String password) {
        synchronized (ToolsDBUtil.class) {
            this.databaseName = CipherDbKeyLogic.getToolsDbName(tablePrefix);
            final ToolsSQLHelper dbHelper = (ToolsSQLHelper) dbHelperMap.get(this.databaseName);
            // Only the first instance for a name supplies the password; later ones reuse the
            // registered helper.
            if (dbHelper == null) {
                LogUtil.d("ToolsDBUtil", "CipherDB::ToolsDBUtil databaseName: "
                    + databaseName);
                final ToolsSQLHelper newDbHelper = new ToolsSQLHelper(this.databaseName, password);
                dbHelperMap.put(this.databaseName, newDbHelper);
            }
        }
    }
}
