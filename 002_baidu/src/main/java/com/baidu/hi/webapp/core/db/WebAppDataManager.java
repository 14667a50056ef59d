/*
 * Keeps one process-wide map of each web app's open database and runs the app's SQL on it through
 * TaskExecutor. initWebDb must succeed before execSql or multipleExec; both look the database up
 * by the same key and return -1 while it is missing, and prepare only adds a reference to one
 * already open. The map is concurrent because background tasks fill it while callers read it.
 * Callbacks run inside that background work, not on the caller's thread.
 */
package com.baidu.hi.webapp.core.db;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.database.WebAppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local databases of the web apps, one per app and account (WebAppDatabase): a page creates
 * its database with initWebDb and then runs its statements with execSql or multipleExec. The
 * work runs off the main thread; the result comes through the callback. Each call returns 0 when
 * the work was started and -1 when it could not be (no database, or a malformed call).
 */
public final class WebAppDataManager {

    private static final String TAG = "WebAppDataManager";

    private static final WebAppDataManager INSTANCE = new WebAppDataManager();

    /** The open database of each app, by the app's key. */
    private final Map<String, WebAppDatabase> databases = new ConcurrentHashMap<String, WebAppDatabase>();

    /**
     * The result of a statement: the row id an insert gave (else -1) and whether it changed the
     * database (1) or not (0); onFailed when it failed.
     */
    public interface SqliteCallbackEx {
        void onSuccess(long rowid, long affected);

        void onFailed();
    }

    private WebAppDataManager() {
    }

    public static WebAppDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * A page of the app opens: a database the app already opened is kept for it as well.
     */
    public void prepare(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        WebAppDatabase database = databases.get(appKey);
        // Nothing happens for an app whose database is not open yet; initWebDb takes the first
        // reference itself.
        if (database != null) {
            database.incrementReference();
        }
    }

    /**
     * Opens (and on first use creates, with the given statements, separated by ';') the app's
     * database for the user.
     */
    public int initWebDb(final long imid, final String appKey, final String createSql, final SqliteCallbackEx callback) {
        // The key must be all digits because it is parsed with Long.parseLong for WebAppDatabase.
        if (TextUtils.isEmpty(appKey) || !TextUtils.isDigitsOnly(appKey) || TextUtils.isEmpty(createSql)) {
            return -1;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Splitting on ';' and dropping blank pieces: "create table a(x); ;create table
                // b(y);" gives the two statements "create table a(x)" and "create table b(y)".
                List<String> statements = new ArrayList<String>();
                for (String statement : createSql.split(";")) {
                    if (!TextUtils.isEmpty(statement.trim())) {
                        statements.add(statement.trim());
                    }
                }
                Map<Integer, List<String>> initSql = new HashMap<Integer, List<String>>();
                initSql.put(1, statements);
                WebAppDatabase database = new WebAppDatabase(Long.parseLong(appKey), String.valueOf(imid), 1, initSql);
                // Either a null handle or a non-zero result code counts as failure. The database
                // is then not put in the map, so later calls for this app return -1.
                if (database.openDatabase() == null || database.getResultCode() != 0) {
                    LogUtil.e(TAG, "initWebDb failed: " + database.getResultMessage());
                    callback.onFailed();
                    return;
                }
                // The reference is taken before the put, so the database is never in the map
                // without it.
                database.incrementReference();
                databases.put(appKey, database);
                callback.onSuccess(-1, 0);
            }
        });
        return 0;
    }

    /**
     * Runs one statement of the kinds WebAppDatabase allows (insert, select, delete, update,
     * drop).
     */
    public int execSql(String appKey, String sql, final SqliteCallbackEx callback) {
        // A null key is turned into a missing database here, because a ConcurrentHashMap lookup
        // with null throws.
        final WebAppDatabase database = appKey == null ? null : databases.get(appKey);
        // Parsed before anything is queued, so a statement WebAppDatabase does not allow is
        // refused with -1 at once rather than through onFailed.
        final WebAppDatabase.SqlStatement statement = toStatement(sql);
        if (database == null || statement == null) {
            return -1;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                int code;
                // Verbs are compared ignoring case, so "INSERT" and "insert" take the same path.
                boolean insert = "insert".equalsIgnoreCase(statement.getVerb());
                if (insert) {
                    code = database.execInsertSql(statement.getSql(), result);
                } else if ("select".equalsIgnoreCase(statement.getVerb())) {
                    code = database.queryData(statement.getSql(), result);
                } else {
                    code = database.execSql(statement.getSql(), result);
                }
                if (code != 0) {
                    callback.onFailed();
                    return;
                }
                // For an insert, the first value of the result's data array is taken as the new
                // row id; for example, data [42] gives rowid 42. Any other verb, or a missing or
                // empty array, leaves -1.
                long rowid = -1;
                JSONArray data = result.getJSONArray("data");
                if (insert && data != null && !data.isEmpty()) {
                    rowid = data.getLongValue(0);
                }
                // A select reports 0 and every other verb reports 1, without counting the rows
                // actually touched.
                callback.onSuccess(rowid, "select".equalsIgnoreCase(statement.getVerb()) ? 0 : 1);
            }
        });
        return 0;
    }

    /**
     * Runs several statements in one transaction: the text is a JSON array of {"verb", "sql"}
     * objects. Nothing is kept when one fails.
     */
    public int multipleExec(String appKey, String sql, final SqliteCallbackEx callback) {
        final WebAppDatabase database = appKey == null ? null : databases.get(appKey);
        if (database == null || TextUtils.isEmpty(sql)) {
            return -1;
        }
        // The batch is built and checked on the caller's thread. Bad JSON, an empty array or a
        // statement failing validate returns -1 at once, and nothing is queued.
        final WebAppDatabase.StatementBatch batch = new WebAppDatabase.StatementBatch();
        try {
            // Each array element binds to one SqlStatement, for example
            // [{"verb":"insert","sql":"insert into t values(1)"}].
            List<WebAppDatabase.SqlStatement> statements = JSON.parseArray(sql, WebAppDatabase.SqlStatement.class);
            if (statements == null || statements.isEmpty()) {
                return -1;
            }
            for (WebAppDatabase.SqlStatement statement : statements) {
                // One bad element rejects the whole batch before anything runs.
                if (statement == null || !statement.validate()) {
                    return -1;
                }
                batch.addStatement(statement);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "multipleExec: bad statements", e);
            return -1;
        }
        batch.setTransactional(true);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                // Success needs both a 0 return and a "code" of 200 in the JSON the batch writes
                // into result; if either fails, onFailed is called.
                if (database.execMultiSql(batch, result) != 0
                        || JSON.parseObject(result.toString()).getIntValue("code") != 200) {
                    callback.onFailed();
                    return;
                }
                // No row id is reported for a batch, even when it inserted rows.
                callback.onSuccess(-1, 1);
            }
        });
        return 0;
    }

    /**
     * The statement with its verb (its first word); null when it is not one WebAppDatabase allows.
     */
    private static WebAppDatabase.SqlStatement toStatement(String sql) {
        if (TextUtils.isEmpty(sql)) {
            return null;
        }
        // The verb is the text before the first space, or the whole trimmed text when there is no
        // space. "  DELETE FROM t " gives verb DELETE and sql "DELETE FROM t"; "vacuum" gives verb
        // vacuum.
        String trimmed = sql.trim();
        int space = trimmed.indexOf(' ');
        WebAppDatabase.SqlStatement statement = new WebAppDatabase.SqlStatement();
        statement.setSql(trimmed);
        statement.setVerb(space > 0 ? trimmed.substring(0, space) : trimmed);
        return statement.validate() ? statement : null;
    }
}
