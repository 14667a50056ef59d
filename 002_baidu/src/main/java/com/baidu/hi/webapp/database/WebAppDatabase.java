/*
 * Opens a SQLCipher-encrypted database for each account and app pair, runs SQL statements on it
 * and reports every outcome as JSON with code, message and data fields. openDatabase must run
 * first, because it sets the shared database field; while that field is null, the query and exec
 * methods return -2 or skip execution. Creating or upgrading the file runs the caller's SQL lists,
 * keyed by version, and records failures in resultCode and resultMessage. execMultiSql walks a
 * StatementBatch, sends each statement to queryData, execInsertSql or execSql according to its
 * verb, and merges their per-statement JSON into one reply.
 */
package com.baidu.hi.webapp.database;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.mail.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class WebAppDatabase extends SQLiteOpenHelper {

    /**
     * Same name as the one passed to the superclass, so deleteDatabase resolves the file the
     * helper created.
     */
    private final String dbName;
    private final String accountId;
    private final Context mContext;
    private static final String TAG = "WebAppDatabase";
    private SQLiteDatabase database;
    /**
     * Only incrementReference raises this counter in this class; its log prints the value before
     * the increment.
     */
    private final AtomicInteger referenceCount = new AtomicInteger(0);
    /**
     * Set to -1 by openDatabase when an open fails, and by onCreate (0 on success, -2 on failure),
     * so callers read it after openDatabase returns.
     */
    private int resultCode;
    private String resultMessage;
    /**
     * Keys are schema versions. onCreate runs every list in the map's iteration order, while
     * onUpgrade runs only the lists keyed above the old version.
     */
    private final Map<Integer, List<String>> initSqlByVersion;
    /**
     * 允许执行的SQL语句类型
     */
    static final String[] sqlVerbs = {
            "insert",
            "select",
            "delete",
            "update",
            "drop"
    };
    /**
     * Anchored at the start and case-insensitive, so "INSERT  OR REPLACE INTO t" matches, but a
     * statement with leading spaces does not.
     */
    static final Pattern insertOrReplacePattern = Pattern.compile(
            "^insert\\s+or\\s+replace\\s+", Pattern.CASE_INSENSITIVE
    );

    private static final SQLiteDatabaseHook cipherHook = new SQLiteDatabaseHook() {
        @Override
        public void postKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::postKey");
        }

        @Override
        public void preKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::preKey");
            database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
        }
    };

    public WebAppDatabase(long appId, String accountId,
                          int version, Map initSqlByVersion) {
        // The file name comes from the account and the app, e.g. account "u1" and app 7 give
        // "webapp_u1_7", so each pair gets its own encrypted file.
        super(HiApplication.context, "webapp_" + accountId + "_" + appId,
                null, version, cipherHook);
        this.accountId = accountId;
        this.dbName = "webapp_" + accountId + "_" + appId;
        this.initSqlByVersion = initSqlByVersion;
        mContext = HiApplication.context;
        LogUtil.i(TAG, "CipherDB::WebAppDatabase() " + accountId + "_" + appId);
    }

    /**
     * 取得表中最后一条插入记录的ID
     * @return 最后一条记录的ID
     */
    private int getLastInsertId() {
        // Reads last_insert_rowid on the same connection that just ran the insert; any exception
        // or empty cursor leaves the result at -1.
        Cursor cursor = null;
        int lastId = -1;
        try {
            cursor = database.rawQuery("SELECT last_insert_rowid()", null);
            if (cursor != null && cursor.moveToFirst()) {
                lastId = cursor.getInt(0);
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "getlastInsertId", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastId;
    }

    public static void clearAllCache() {
        LogUtil.d(TAG, "CipherDB::clearAllDBCache");
    }

    /**
     * 执行多条SQL语句
     * @param statementBatch 待执行的SQL语句
     * @return 执行结果
     */
    public int execMultiSql(StatementBatch statementBatch, StringBuilder multiResultSb) {
        // Always returns 0 once the database is open; whether the statements succeeded is reported
        // only in the JSON appended to multiResultSb.
        LogUtil.d(TAG, "execMultisql: " + (database == null ? "null" : "not null"));
        if (database == null) {
            return -2;
        }

        // In transactional mode, breaking out on the first failure skips setTransactionSuccessful,
        // so endTransaction rolls back every statement already run in the batch.
        if (statementBatch.isTransactional()) {
            database.beginTransaction();
        }

        JSONArray dataJsonArray = new JSONArray();
        // Each reached slot is reset to -1 and holds its own index if that statement fails; slots
        // after a transactional break keep the array default 0.
        int[] error = new int[statementBatch.getStatementCount()];
        boolean executedSucess = true;
        for (int i = 0; i < statementBatch.getStatementCount(); i++) {
            error[i] = -1;
            JSONObject resultJson = new JSONObject();
            // The result object is added before the statement runs, so positions in data always
            // match statement order, failed ones included.
            dataJsonArray.add(resultJson);
            SqlStatement sqlStatement = statementBatch.getStatement(i);
            LogUtils.d(TAG, "execMultisql:" + sqlStatement.getSql());
            // The verb is compared case-insensitively; anything other than select or insert
            // (update, delete, drop) goes to execSql.
            if ("select".equalsIgnoreCase(sqlStatement.getVerb())) {
                if (queryData(sqlStatement.getSql(), resultJson) != 0) {
                    executedSucess = false;
                    error[i] = i;
                    if (statementBatch.isTransactional()) {
                        break;
                    }
                }
            } else if ("insert".equalsIgnoreCase(sqlStatement.getVerb())) {
                if (execInsertSql(sqlStatement.getSql(), resultJson) != 0) {
                    executedSucess = false;
                    error[i] = i;
                    if (statementBatch.isTransactional()) {
                        break;
                    }
                }
            } else if (execSql(sqlStatement.getSql(), resultJson) != 0) {
                executedSucess = false;
                error[i] = i;
                if (statementBatch.isTransactional()) {
                    break;
                }
            }
        }

        if (statementBatch.isTransactional()) {
            if (executedSucess) {
                database.setTransactionSuccessful();
            }
            database.endTransaction();
        }
        //json格式构造
        JSONObject multiResultJson = new JSONObject();
        if (executedSucess) {
            multiResultJson.put("code", 200);
            multiResultJson.put("data", dataJsonArray);
            multiResultJson.put("message", "success");

        } else {
            // Example: a non-transactional batch of three where only statement 1 fails yields code
            // 400, all three results in data and errorIndex [1]; the same batch as a transaction
            // yields empty data and errorIndex [1].
            multiResultJson.put("code", 400);
            multiResultJson.put("message", "error");
            JSONArray errorJsonArray = new JSONArray();
            if (statementBatch.isTransactional()) {
                //若为事务，则仅报第一条错误
                dataJsonArray.clear();
                multiResultJson.put("data", dataJsonArray);
                // The scan stops at the failed slot before reaching any unreached 0 slots, because
                // every earlier slot succeeded and holds -1.
                for (int errIndex : error) {
                    if (errIndex != -1) {
                        errorJsonArray.add(errIndex);
                        break;
                    }
                }
            } else {
                multiResultJson.put("data", dataJsonArray);
                for (int errIndex : error) {
                    if (errIndex != -1) {
                        errorJsonArray.add(errIndex);
                    }
                }
            }
            multiResultJson.put("errorIndex", errorJsonArray);
        }
        multiResultSb.append(multiResultJson.toJSONString());
        LogUtil.d(TAG, "execMultisql end:" + multiResultSb);
        return 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * 删除数据库
     */
    public void deleteDatabase() {
        // The name is resolved through the app's database directory, the same location the helper
        // opened.
        File dbFile = mContext.getDatabasePath(dbName);
        if (dbFile.exists()) {
            boolean deleteSuccess = dbFile.delete();
            LogUtils.d(TAG, "deleteDatabase:" + dbFile.getAbsolutePath() + ":" + deleteSuccess);
        }
    }

    /**
     * 增加引用计数
     */
    public void incrementReference() {
        LogUtil.d(TAG, "incrementRefence:" +dbName + "," + referenceCount);
        referenceCount.incrementAndGet();
    }

    /**
     * 查询数据库
     */
    public int queryData(String sqlStatement, JSONObject resultDataJson) {
        LogUtil.d(TAG, "queryData: " + (database == null ? "null" : "not null"));
        if (database == null) {
            return -2;
        }
        Cursor cursor = null;
        LogUtil.d(TAG, "queryData");
        JSONArray dataJsonArray = new JSONArray();
        try {
            // No bind arguments are passed, so the statement text runs exactly as supplied.
            cursor = database.rawQuery(sqlStatement, null);
            //cursor转换成json数据
            while(cursor.moveToNext()) { // 游标移动结果集中下一个对象
                JSONObject dataJson = new JSONObject();
                for (int i=0; i<cursor.getColumnCount(); i++) {
                    // Values are typed per cell: integers become longs, text becomes strings,
                    // floats become doubles and blobs become byte arrays. NULL cells reach default
                    // and are omitted, so a row object may lack keys, and a repeated column name
                    // overwrites the earlier value.
                    switch(cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            dataJson.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            dataJson.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            dataJson.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            dataJson.put(cursor.getColumnName(i), cursor.getBlob(i));
                        default:
                            break;
                    } // 通过游标cursor获取该对象column值
                }
                dataJsonArray.add(dataJson);
            }
            LogUtil.d(TAG, "queryData end");
        } catch (Exception ex) {
            // Rows already read are discarded; resultDataJson receives only code 400 and the
            // message, with no data key.
            LogUtil.e(TAG, "queryData", ex);
            resultDataJson.put("code", 400);
            resultDataJson.put("message", "error");
            return -1;
        } finally {
            //关闭cursor
            if (cursor != null) {
                cursor.close();
            }
        }
        //构造返回json数据
        resultDataJson.put("code", 200);
        resultDataJson.put("data", dataJsonArray);
        resultDataJson.put("message", "success");
        LogUtil.d(TAG, "queryData end:" + resultDataJson.toJSONString());
        return 0;
    }

    /**
     * 执行dml/ddl语句
     * @param sqlStatement 待执行的SQL语句
     * @return 执行结果
     */
    public int execSql(String sqlStatement, JSONObject resultJson) {
        LogUtil.d(TAG, "execSQL");
        if (database != null) {
            try {
                database.execSQL(sqlStatement);
            } catch (SQLException ex) {
                LogUtil.e(TAG, "execSQL", ex);
                resultJson.put("code", 400);
                resultJson.put("message", "error");
                return -1;
            }
        }
        resultJson.put("code", 200);
        resultJson.put("message", "success");
        // An empty data array gives exec results the same shape as query results.
        resultJson.put("data", new JSONArray());
        LogUtil.d(TAG, "execSQL end " + resultJson);
        return 0;
    }

    @Override
    public void close() throws SQLException {
        if (database != null && database.isOpen()) {
            database.close();
            // Nulling the field makes the next openDatabase build a fresh connection instead of
            // reusing a closed one.
            database = null;
        }
    }

    /**
     * 执行插入SQL语句，返回最新插入的记录ID
     * @param sqlStatement 待执行的SQL语句
     * @return 执行结果
     */
    public int execInsertSql(String sqlStatement, JSONObject insertResultJson) {
        LogUtil.d(TAG, "execInsertSQL");
        if (database != null) {
            try {
                database.execSQL(sqlStatement);
            } catch (SQLException ex) {
                LogUtil.e(TAG, "execSQL", ex);
                insertResultJson.put("code", 400);
                insertResultJson.put("message", "error");
                return -1;
            }
        }
        // Example: after an insert that creates row 42, data is [42]; if the rowid lookup fails,
        // data is [-1].
        long lastId = getLastInsertId();
        insertResultJson.put("code", 200);
        insertResultJson.put("message", "success");
        JSONArray dataJsonArray = new JSONArray();
        dataJsonArray.add(lastId);
        insertResultJson.put("data", dataJsonArray);
        LogUtil.d(TAG, "execSQL end " + insertResultJson);
        return 0;
    }

    public SQLiteDatabase openDatabase() throws SQLException {
        LogUtil.d(TAG, "open");
        // An open connection is reused; otherwise the passphrase is the common key followed by the
        // account id.
        if (database == null || !database.isOpen()) {
            try {
                database = getWritableDatabase(CipherDbKeyLogic.getCommonDbKey() + accountId);
            } catch (SQLException sqle) {
                LogUtil.e(TAG, "Open Fail. " + sqle.getMessage());
                // Matched on the message prefix: a key mismatch or unreadable file asks
                // CipherDbKeyLogic to drop this database by name, while other failures only set
                // the result code and message.
                if (sqle.getMessage().startsWith("file is "
                        + "encrypted or is not a database")) {
                    CipherDbKeyLogic.getInstance().dropWebAppDb(dbName);
                }
                resultCode = -1;
                resultMessage = sqle.toString();
            }
        }
        LogUtil.d(TAG, "open end");
        // After a failed first open this is null, and later exec calls then return -2 or skip
        // execution.
        return database;
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "onCreate()");
        // With an empty map the file is created with no tables, and resultCode is left unchanged.
        if (initSqlByVersion.isEmpty()) {
            LogUtil.e(TAG, "onCreate empty init sql");
            return;
        }
        // index counts statements across all versions from zero. For example, if the first list
        // has two statements and the third statement of the second list fails, the message is
        // {"version":"v<key>","index":4}.
        int index = -1;
        int version = -1;
        try {
            for (Map.Entry<Integer, List<String>> sqlMap :
                    initSqlByVersion.entrySet()) {
                version = sqlMap.getKey();
                List<String> sqlList = sqlMap.getValue();
                for (String sql : sqlList) {
                    LogUtil.d(TAG, "onCreate init version:" + version + " sql:" + sql);
                    index++;
                    db.execSQL(sql);
                }
            }
            resultCode = 0;
        } catch(Exception ex) {
            resultCode = -2;
            JSONObject errorInfo = new JSONObject();
            errorInfo.put("version", "v" + version);
            errorInfo.put("index", index);
            resultMessage = errorInfo.toString();
            LogUtil.e(TAG, "onCreate-execSQL", ex);
        }
        // Runs whether or not the init SQL succeeded.
        db.setLockingEnabled(false);
    }

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "onUpgrade() " + oldVersion);
        int version = -1;
        int index = -1;
        try {
            for (Map.Entry<Integer, List<String>> sqlMap :
                    initSqlByVersion.entrySet()) {
                version = sqlMap.getKey();
                // Example: upgrading from 2 runs the lists keyed 3 and 4 and skips those keyed 1
                // and 2.
                if (version <= oldVersion) {
                    continue;
                }
                List<String> sqlList = sqlMap.getValue();
                for (String sql : sqlList) {
                    db.execSQL(sql);
                    index++;
                }
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "onUpgrade-execSQL" + version
                    + ":" + index);
            // Rethrown, so the failure leaves getWritableDatabase and reaches openDatabase, which
            // stores it in resultCode and resultMessage.
            throw new SQLException("onUpgrade-execSQL" + version + ":" + index + " " + ex);
        }
    }

    /**
     * sql statement definition
     */
    public static class SqlStatement {
        /**
         * Expected to hold one of sqlVerbs; validate checks it against the start of mSql.
         */
        private String verb;
        private String mSql;

        public String getVerb() {
            return verb;
        }

        public String getSql() {
            return mSql;
        }

        public void setVerb(String verb) {
            this.verb = verb;
        }

        public void setSql(String sql) {
            this.mSql = sql;
        }

        /**
         * 验证SQL语句的合法性
         * @return true合法,false非法
         */
        public boolean validate() {
            // Rejects empty fields and SQL no longer than the verb, e.g. sql "select" with verb
            // "select".
            if (TextUtils.isEmpty(mSql)
                    || TextUtils.isEmpty(verb)
                    || mSql.length() <= verb.length()) {
                return false;
            }

            //insert or replace 属于update
            Matcher iorMatcher = insertOrReplacePattern.matcher(mSql);
            // Example: verb "update" with "INSERT OR REPLACE INTO t VALUES(1)" fails the prefix
            // check but passes through the pattern; verb "select" with "SELECT * FROM t" passes on
            // the prefix.
            boolean verbMatch = verb.equalsIgnoreCase(mSql.substring(0, verb.length()))
                    || (iorMatcher.find() && verb.equalsIgnoreCase(sqlVerbs[3])); //insert or replace
            if (verbMatch) {
                for (String sqlVerb : sqlVerbs) {
                    if (sqlVerb.equalsIgnoreCase(verb)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * sql statementbatch definition
     */
    public static class StatementBatch {
        /**
         * Defaults to false, so a batch runs statement by statement with no rollback unless
         * setTransactional(true) is called.
         */
        private boolean transactional;
        private final ArrayList<SqlStatement> statements = new ArrayList<>();

        public void addStatement(SqlStatement stmt) {
            statements.add(stmt);
        }

        int getStatementCount() {
            return statements.size();
        }

        boolean isTransactional() {
            return transactional;
        }

        public void setTransactional(boolean transactional) {
            this.transactional = transactional;
        }

        SqlStatement getStatement(int index) {
            // An out-of-range index returns null instead of throwing; execMultiSql only asks for
            // indexes below getStatementCount.
            if (index < 0 || index >= statements.size()) {
                return null;
            }
            return statements.get(index);
        }
    }
}
