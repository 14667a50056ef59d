/*
 * Gives each subclass its user's encrypted message database, deriving the database name from the
 * user id through CipherDbKeyLogic. All subclasses on the same database share one MsgSQLHelper,
 * kept in the inherited dbHelperMap. Prepared SQLCipher statements sit in one static cache that
 * spans every subclass and user, and closeAllStatements releases them.
 */
package com.baidu.hi.db;

import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.Hashtable;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

public abstract class CipherDBUtil<T> extends BaseDao<T> {
    /**
     * Set to the runtime subclass's simple name, so each DAO logs under its own class name.
     */
    private String logTag;

    static final Hashtable<String, SQLiteStatement> statementCache = new Hashtable<>();

    // 当前用户Id通过它拿到所有相关数据库记录
    public CipherDBUtil(String userId) {
        databaseName = CipherDbKeyLogic.getMsgDbName(userId);
        // Lookup and creation run under the class lock, so one database name never gets two
        // helpers.
        synchronized (CipherDBUtil.class) {
            MsgSQLHelper helper = (MsgSQLHelper) dbHelperMap.get(databaseName);
            if (helper == null) {
                LogUtil.d("MsgDataBaseUtil", "CipherDB::MsgDataBaseUtil databaseName: " + databaseName);
                helper = new MsgSQLHelper(databaseName);
                dbHelperMap.put(databaseName, helper);
            }
        }

        if (logTag == null) {
            logTag = getClass().getSimpleName();
        }
    }

    /**
     * Closes every cached statement, then empties the cache. If a close throws, the stack trace is
     * printed and clear is skipped.
     */
    public static void closeAllStatements() {
        try {
            for (Map.Entry<String, SQLiteStatement> entry : statementCache.entrySet()) {
                SQLiteStatement statement = entry.getValue();
                if (statement != null) {
                    statement.close();
                }
            }
            statementCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
