/*
 * Stores and reads login accounts in the "users" table of the shared common database, turning each
 * row into a UserAccount and back. getInstance lazily creates one instance, cached in
 * CommonDatabaseHelper.utilCache, and its constructor fetches or creates the database helper
 * cached in helperCache. Reads get a Cursor from queryUsers or rawQuery and turn the first row
 * into a UserAccount with fromCursor. Writes either store a whole account built by toContentValues
 * or update a few columns of the row whose _id matches. Every method that takes both the instance
 * monitor and CommonDatabaseHelper.lock takes the instance monitor first. In is_login, 1 marks the
 * active account and 2 a logged-out one.
 */
package com.baidu.hi.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.baidu.hi.crypto.PwdCipher;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.CipherDBUtil;
import com.baidu.hi.db.holder.UserProfileCVBuilder;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.entity.json.MedalsDataEntity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.NotificationLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.LinkedList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * users表的数据库操作工具类（单例）
 */
public class UserDbUtil {

    /**
     * Static helper that every query and update uses to reach the database. It is only assigned in
     * the constructor, so getInstance must have run before any method here touches the database.
     */
    public static CommonDatabaseHelper commonHelper;

    /**
     * Instance field that starts as true, so each newly built instance logs its creating call
     * stack exactly once.
     */
    private boolean firstCall = true;

    /**
     * Private, so instances come only from getInstance. The constructor logs, then binds
     * commonHelper to the helper cached under "common", creating and caching one if none exists.
     */
    private UserDbUtil() {
        LogUtil.i("UsersDBUtil", "UsersDBUtil:UsersDBUtil()");
        if (firstCall) {
            LogUtil.printStackTrace("UsersDBUtil");
            firstCall = false;
        }

        // Holding the lock makes the cache lookup and the put a single step, so constructors
        // running at the same time end up sharing one helper.
        synchronized (CommonDatabaseHelper.lock) {
            commonHelper = (CommonDatabaseHelper) CommonDatabaseHelper.helperCache.get("common");
            if (commonHelper == null) {
                LogUtil.i("UsersDBUtil", "UsersDBUtil:CommonSQLHelper");
                commonHelper = new CommonDatabaseHelper();
                CommonDatabaseHelper.helperCache.put("common", commonHelper);
            }
        }
    }

    /**
     * Column names of the users table. Other methods look them up by position, e.g.
     * columnNames[14] is last_login_time and columnNames[0] is _id, so inserting or reordering
     * entries changes which column every indexed access hits.
     */
    private static final String[] columnNames = {
            "_id",
            "account",
            "password",
            "remember",
            "hide",
            "nickname",
            "name",
            "personal_comment",
            "gender",
            "status",
            "birthday",
            "head_md5",
            "email",
            "phone",
            "last_login_time",
            "is_login",
            "server_time",
            "is_baiduer",
            "md5_seed",
            "uuap_cookie",
            "mode",
            "uuap_token",
            "md5_device",
            "input_account",
            "eapp_qtid",
            "eapp_corp_id",
            "eapp_authed",
            "eapp_status",
            "eapp_user_id",
            "hi_bduss_cookie",
            "employee_entity",
            "corp_email",
            "corp_email_password",
            "countryOrRegion",
            "hiaccount_cookie",
            "user_type",
            "device_id",
            "device_id_type",
            "uid",
            "acc_token",
            "security_msg",
            "hiuss",
            "beep_agent_id",
            "beep_tgt",
            "beep_isRefresh",
            "employee_medals"
    };

    // 查询users表，失败时返回null
    private Cursor queryUsers(final String[] columns,
                              final String selection,
                              final String[] selectionArgs,
                              final String groupBy,
                              final String having,
                              final String orderBy) {
        // Stays null if getDatabase or query throws; callers must check for null and release a
        // non-null result with closeCursor.
        Cursor cursor = null;
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                try {
                    SQLiteDatabase  db = commonHelper.getDatabase();
                    // All parameters pass straight to SQLiteDatabase.query; passing null for
                    // selection, groupBy, having or orderBy leaves out that clause.
                    cursor = db.query("users", columns, selection, selectionArgs, groupBy, having, orderBy);
                } catch (Exception ex) {
                    LogUtil.e("UsersDBUtil", "find-query");
                }
            }
        }
        return cursor;
    }

    /**
     * Builds a full row from an account, including _id taken from imid, so insert and replace are
     * keyed on the account id. Passwords go through PwdCipher.encryptPwd, and null or empty ones
     * are stored as "". Boolean flags become 1 or 0, and the employee entity is stored as fastjson
     * text. fromCursor reverses each of these steps.
     */
    private ContentValues toContentValues(final UserAccount user) {
        ContentValues values = new ContentValues();

        values.put(columnNames[0], user.imid);
        values.put(columnNames[1], user.account);
        //存入数据库之前，加密该数据
        if (!TextUtils.isEmpty(user.getPassword())) {
            values.put(columnNames[2], PwdCipher.encryptPwd(user.getPassword()));
        } else {
            // Both null and empty passwords become "", which fromCursor reads back as an empty
            // password without calling decryptPwd.
            values.put(columnNames[2], "");
        }
        values.put(columnNames[3], user.isRememberPassword ? 1 : 0);
        values.put(columnNames[4], user.isHide ? 1 : 0);
        values.put(columnNames[5], user.nickname);
        values.put(columnNames[6], user.name);
        values.put(columnNames[7], user.personalComment);
        values.put(columnNames[8], user.sex);
        values.put(columnNames[9], user.userStatus);
        values.put(columnNames[10], user.birthday);
        values.put(columnNames[11], user.head);
        values.put(columnNames[12], user.email);
        values.put(columnNames[13], user.phone);
        values.put(columnNames[14], user.lastLoginTime);
        // isLogin is stored as its int value rather than as a 1/0 flag, because the column holds
        // more than two states (1, 2, 100 appear in this class).
        values.put(columnNames[15], user.isLogin);
        values.put(columnNames[16], user.serverTime);
        values.put(columnNames[17], user.isBaiduer ? 1 : 0);
        values.put(columnNames[18], user.md5Seed);
        values.put(columnNames[19], user.uuapCookie);
        values.put(columnNames[20], user.mode);
        values.put(columnNames[21], user.getUuapToken());
        values.put(columnNames[22], user.md5Device);
        values.put(columnNames[23], user.getInputAccount());
        values.put(columnNames[24], user.getEappQtid());
        values.put(columnNames[25], user.getCorpId());
        values.put(columnNames[26], user.isEappAuthed() ? 1 : 0);
        values.put(columnNames[27], user.getEappStatus());
        values.put(columnNames[28], user.getEappUserId());
        // A null employee is written as "", and fromCursor skips parsing empty text, so the
        // read-back account keeps the default employee value.
        values.put(columnNames[30], user.getEmployee() != null ?
                JSON.toJSONString(user.getEmployee()) : "");
        values.put(columnNames[31], !TextUtils.isEmpty(user.getCorpEmail()) ? user.getCorpEmail() : "");
        //存入数据库之前，加密该数据
        if (!TextUtils.isEmpty(user.getCorpEmailPassword())) {
            values.put(columnNames[32], PwdCipher.encryptPwd(user.getCorpEmailPassword()));
        } else {
            values.put(columnNames[32], "");
        }
        values.put(columnNames[33], user.getCountryOrRegion());
        values.put(columnNames[34], user.getHiaccountCookie());
        values.put(columnNames[35], user.getUserType());
        values.put(columnNames[36], user.getDeviceId());
        values.put(columnNames[37], user.getDeviceIdType());
        values.put(columnNames[38], user.getUid());
        values.put(columnNames[39], user.getAccToken());
        values.put(columnNames[40], user.getSMsgText());
        values.put(columnNames[41], user.getHiuss());
        values.put(columnNames[42], user.getBeepAgentId());
        values.put(columnNames[43], user.getBeepTgt());
        // Here the Boolean is put directly, while updateUserState writes 1 or 0 and fromCursor
        // reads the column back with BaseDao.getBoolean.
        values.put(columnNames[44], user.isBeepRefresh());
        values.put(columnNames[45], user.getEmployeeMedals());
        return values;
    }

    /**
     * Reads the cursor's current row by column name, so the caller must first position it, e.g.
     * with moveToFirst. It decrypts both password columns, rebuilds the employee from JSON and
     * derives the cookie and original-device-id fields from values it has just read.
     */
    private UserAccount fromCursor(final Cursor cursor) {
        UserAccount user = new UserAccount();
        user.imid = BaseDao.getLong(cursor, columnNames[0]);
        user.account = BaseDao.getString(cursor, columnNames[1]);

        // An empty string or null here means no password was saved, e.g. after clearPassword wrote
        // ''.
        String password = BaseDao.getString(cursor, columnNames[2]);
        //取出密码之后，对密码进行解密，然后保存进入内存
        if (password != null && password.length() > 0) {
            user.setPassword(PwdCipher.decryptPwd(password));
        } else {
            user.setPassword("");
        }
        user.isRememberPassword = BaseDao.getInt(cursor, columnNames[3]) == 1;
        user.isHide = BaseDao.getInt(cursor, columnNames[4]) == 1;
        user.nickname = BaseDao.getString(cursor, columnNames[5]);
        user.name = BaseDao.getString(cursor, columnNames[6]);
        user.personalComment = BaseDao.getString(cursor, columnNames[7]);
        user.sex = BaseDao.getInt(cursor, columnNames[8]);
        user.userStatus = BaseDao.getInt(cursor, columnNames[9]);
        user.birthday = BaseDao.getString(cursor, columnNames[10]);
        user.head = BaseDao.getString(cursor, columnNames[11]);
        user.email = BaseDao.getString(cursor, columnNames[12]);
        user.phone = BaseDao.getString(cursor, columnNames[13]);
        user.lastLoginTime = BaseDao.getLong(cursor, columnNames[14]);

        user.isLogin = BaseDao.getInt(cursor, columnNames[15]);
        user.serverTime = BaseDao.getInt(cursor, columnNames[16]);
        user.isBaiduer = BaseDao.getInt(cursor, columnNames[17]) == 1;
        user.md5Seed = BaseDao.getString(cursor, columnNames[18]);
        user.uuapCookie = BaseDao.getString(cursor, columnNames[19]);
        user.parseCookies();
        // mode列不再从数据库读取，固定为0
        user.mode = 0;
        user.setUuapToken(BaseDao.getString(cursor, columnNames[21]));
        user.md5Device = BaseDao.getString(cursor, columnNames[22]);
        user.setInputAccount(BaseDao.getString(cursor, columnNames[23]));
        user.setEappQtid(BaseDao.getLong(cursor, columnNames[24]));
        user.setCorpId(BaseDao.getLong(cursor, columnNames[25]));
        user.setEappAuthed(BaseDao.getInt(cursor, columnNames[26]) == 1);
        user.setEappStatus(BaseDao.getInt(cursor, columnNames[27]));
        user.setEappUserId(BaseDao.getString(cursor, columnNames[28]));
        // Empty text leaves the employee unset. Malformed JSON is caught and explicitly sets it to
        // null, so a corrupt column does not stop the rest of the account from loading.
        String employeeJson = BaseDao.getString(cursor, columnNames[30]);
        if (!TextUtils.isEmpty(employeeJson)) {
            try {
                user.setEmployee(JSON.parseObject(
                        employeeJson,
                        EmployeeEntity.class));
            } catch (JSONException e) {
                user.setEmployee(null);
            }
        }
        user.setCorpEmail(BaseDao.getString(cursor, columnNames[31]));
        String corpEmailPassword = BaseDao.getString(cursor, columnNames[32]);
        //取出corpEmail的密码之后，对密码进行解密，然后保存进入内存
        if (corpEmailPassword != null && corpEmailPassword.length() > 0) {
            user.setCorpEmailPassword(PwdCipher.decryptPwd(corpEmailPassword));
        } else {
            user.setCorpEmailPassword("");
        }
        user.setCountryOrRegion(BaseDao.getString(cursor, columnNames[33]));
        user.setHiaccountCookie(BaseDao.getString(cursor, columnNames[34]));
        user.parseHiaccountCookie();
        user.setUserType(BaseDao.getInt(cursor, columnNames[35]));
        user.setDeviceId(BaseDao.getString(cursor, columnNames[36]));
        // Records the device id as loaded, so the account holds both the stored value and any
        // later change made to deviceId.
        user.setOriginalDeviceId(user.getDeviceId());
        user.setDeviceIdType(BaseDao.getString(cursor, columnNames[37]));
        user.setUid(BaseDao.getString(cursor, columnNames[38]));
        user.setAccToken(BaseDao.getString(cursor, columnNames[39]));

        user.setSMsgText(BaseDao.getString(cursor, columnNames[40]));
        user.setHiuss(BaseDao.getString(cursor, columnNames[41]));
        user.setBeepAgentId(BaseDao.getLong(cursor, columnNames[42]));
        user.setBeepTgt(BaseDao.getString(cursor, columnNames[43]));
        user.setBeepRefresh(BaseDao.getBoolean(cursor, columnNames[44]));
        user.setEmployeeMedals(BaseDao.getString(cursor, columnNames[45]));

        return user;
    }

    /**
     * Accepts null and already-closed cursors, so callers can call it whether or not their query
     * succeeded.
     */
    private void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 获取单例，实例缓存在CommonDatabaseHelper的缓存中
     */
    public static UserDbUtil getInstance() {
        // Double-checked lookup: the first get avoids locking once the instance exists, and the
        // second get under the class lock stops two threads that both saw null from each building
        // an instance.
        UserDbUtil utilSqlHelper = (UserDbUtil) CommonDatabaseHelper.utilCache.get("UsersDBUtil");
        if (utilSqlHelper == null) {
            synchronized (UserDbUtil.class) {
                utilSqlHelper = (UserDbUtil) CommonDatabaseHelper.utilCache.get("UsersDBUtil");
                if (utilSqlHelper == null) {
                    utilSqlHelper = new UserDbUtil();
                    CommonDatabaseHelper.utilCache.put("UsersDBUtil", utilSqlHelper);
                }
            }
        }
        return utilSqlHelper;
    }

    // 按照最后登录时间降序排列的查询语句
    private Cursor queryUsersByLoginTime() {
        // Selects every column of every row, newest last_login_time first. Returns null on
        // failure, and the caller must close the cursor.
        Cursor cursor = null;
        synchronized (this) {
            cursor = queryUsers(
                    columnNames,
                    null,
                    null,
                    null,
                    null,
                    columnNames[14] + " desc");
        }
        return cursor;
    }

    /**
     * Writes only the eapp_authed, eapp_status, eapp_user_id and beep_isRefresh columns of the row
     * whose _id equals imid. Failures, including
     * Errors, are logged and swallowed, so the caller cannot tell whether a row changed.
     */
    public void updateUserState(long imid, boolean authed, int status, String eappUserId, boolean isRefresh) {
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues cv = new ContentValues();
                cv.put(columnNames[26], authed ? 1 : 0);
                cv.put(columnNames[27], status);
                cv.put(columnNames[28], eappUserId);
                // The refresh flag is written as 1 or 0, matching what BaseDao.getBoolean reads
                // back in fromCursor.
                cv.put(columnNames[44], isRefresh ? 1 : 0);
                db.update(
                        "users",
                        cv,
                        " " + columnNames[0] + "=" + imid + " ",
                        null);
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * Replaces employee_medals with the fastjson text of the medal list, or with "" when the list
     * is null. The row is chosen by response.getUid() as _id. A null response writes nothing.
     * Failures, including Errors, are only logged.
     */
    public void updateMedals(MedalsDataEntity response) {
        synchronized (CommonDatabaseHelper.lock) {
            try {
                if (response != null) {
                    String employee_medals = "";
                    if (response.getMedalsEntityList() != null) {
                        employee_medals = JSON.toJSONString(
                                response.getMedalsEntityList());
                    }
                    SQLiteDatabase db = commonHelper.getDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put(columnNames[45], employee_medals);
                    db.update(
                            "users",
                            cv,
                            " " + columnNames[0] + "=" + response.getUid() + " ",
                            null);
                }
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * 更新用户.
     */
    public boolean updateUser(UserAccount user, long imid) {
        // Loads the stored row by user.imid and returns false without writing if none exists.
        // Otherwise it overwrites the row whose _id equals the imid argument with every column of
        // user. The passed account is changed in place first, as the next lines show. Only
        // SQLException gives false; an update that matches no row still returns true, and other
        // exceptions reach the caller.
        boolean result = true;
        synchronized (this) {
            LogUtil.d("UsersDBUtil", "[update]:" + user.toString());

            UserAccount storedUser = getUserById(user.imid);
            if (storedUser != null) {
            	// Copying the stored login state means a full update never changes is_login; only
            	// setUserLogin and setUserLogout move it.
            	user.isLogin = storedUser.isLogin;
                //保留数据库里的input_account和countryOrRegion
                if (TextUtils.isEmpty(user.getInputAccount())) {
                    user.setInputAccount(storedUser.getInputAccount());
                }
                if (TextUtils.isEmpty(user.getCountryOrRegion())) {
                    user.setCountryOrRegion(storedUser.getCountryOrRegion());
                }
                synchronized (CommonDatabaseHelper.lock) {
                    try {
                        commonHelper.getDatabase().update(
                                "users",
                                toContentValues(user),
                                columnNames[0] + "=?",
                                new String[] {String.valueOf(imid)});
                    } catch (SQLException e) {
                        LogUtil.e("UsersDBUtil", "", e);
                        result = false;
                    }
                }
            } else {
            	result = false;
            }
        }
        return result;
    }
    
    /**
     * 根据用户类型拿到最后登录的用户
     *
     * @param type 用户类型（user_type列）
     */
    public UserAccount getLastUserByType(int type) {
        // Works in two steps: find the largest last_login_time among rows of the given user_type,
        // then load a row with exactly that time. Either query failing is logged and leads to a
        // null result.
        UserAccount last_user = null;
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = commonHelper.getDatabase();
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil",
                            "getLastUser-rawQuery");
                }
                if (db != null) {
                    try {
                        cursor = db.rawQuery(
                                "select max(last_login_time) from users where user_type = " + type,
                                null);
                    } catch (Exception e) {
                        LogUtil.e("UsersDBUtil",
                                "getLastUser-rawQuery");
                    }
                }
                // An aggregate query without GROUP BY always yields one row, so moveToFirst
                // succeeds whenever the query itself ran.
                if (cursor != null && cursor.moveToFirst()) {
                    long last_login_time = cursor.getLong(0);
                    Cursor userCursor = null;
                    try {
                        // Selects by timestamp alone. If several rows share that time, the first
                        // one the query returns is used.
                        userCursor = db.rawQuery("select * from users where last_login_time = "
                                + last_login_time, null);
                    } catch (Exception e) {
                        LogUtil.e("UsersDBUtil",
                                "getLastUser-rawQuery");
                    }
                    if (userCursor != null && userCursor.moveToFirst()) {
                        last_user = fromCursor(userCursor);
                    }
                    closeCursor(userCursor);
                }
                // Closed after userCursor, so both cursors are released before the locks are
                // dropped.
                closeCursor(cursor);
                if (last_user == null) {
                    LogUtil.e("UsersDBUtil",
                            "getLastUser-last_user : null");
                }
            }
        }
        return last_user;
    }
    
    // 设置已登录
    public void setUserLogin(long id) {
        // Makes id the single active account: any row with is_login 1 is first set to 2, then the
        // row with _id id is set to 1. Both statements run in one transaction. getDatabase sits
        // outside the try, so an exception from it reaches the caller with no transaction open.
        synchronized (this) {
            LogUtil.d("UsersDBUtil", "[setUserLogin]:" + id);
            synchronized (CommonDatabaseHelper.lock) {
                SQLiteDatabase db = commonHelper.getDatabase();
                try {
                    db.beginTransaction();
                    // Example: rows A(is_login 1) and B(2), id = B → A becomes 2, then B becomes
                    // 1. If the second statement throws, endTransaction runs without
                    // setTransactionSuccessful and A keeps 1.
                    db.execSQL("update users set is_login = 2 where is_login = 1");
                    db.execSQL("update users set is_login = 1 where _id = " + id);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil", "", e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    // 设置用户已登出
    public void setUserLogout(long id) {
        // The friend-update timer is cancelled, the executor's tasks cleared and cached statements
        // closed before the row is touched. These steps run even if the database update that
        // follows fails. Only is_login changes, to 2; the rest of the row, including any saved
        // password, stays.
        synchronized (this) {
            NotificationLogic.getInstance().cancelFriendUpdateTimer();
            TaskExecutor.getInstance().clear();
            CipherDBUtil.closeAllStatements();
            LogUtil.d("UsersDBUtil", "[setUserLogout]:" + id);
            synchronized (CommonDatabaseHelper.lock) {
                SQLiteDatabase db = null;
                try {
                    db = commonHelper.getDatabase();
                    db.beginTransaction();
                    db.execSQL("update users set is_login = 2 where _id = " + id);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil", "", e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    // 清除用户密码
    public void clearPassword(long id) {
        // Blanks only the stored password column. The next fromCursor reads it as an empty
        // password, while every other field is kept.
        synchronized (this) {
            LogUtil.d("UsersDBUtil", "[clearPwd]:" + id);
            synchronized (CommonDatabaseHelper.lock) {
                SQLiteDatabase db = null;
                try {
                    db = commonHelper.getDatabase();
                    db.beginTransaction();
                    db.execSQL("update users set " + columnNames[2]
                            + " = '' where _id = " + id);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil", "", e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * 根据UID获取用户.
     */
    public UserAccount getUserById(long id) {
        // Binds id as a query argument and returns null when no row matches or the query failed.
        UserAccount user = null;
        synchronized (this) {
            Cursor cursor = queryUsers(
                    columnNames,
                    columnNames[0] + "=?",
                    new String[] {
                        String.valueOf(id)
                    },
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                user = fromCursor(cursor);
            }
            closeCursor(cursor);
        }
        return user;
    }

    /**
     * Returns without writing when the token is empty or imId is 0. Unlike most updaters here, it
     * has no try block, so database exceptions reach the caller.
     */
    public void  updateBeepTgt(final long imId, final String beepTgt) {
        if (TextUtils.isEmpty(beepTgt) || imId == 0 ) {
           return;
        }
        synchronized (CommonDatabaseHelper.lock) {
            SQLiteDatabase db = commonHelper.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(columnNames[43], beepTgt);
            db.update(
                    "users",
                    cv,
                    " " + columnNames[0] + "=" + imId + " ",
                    null);
        }
        return;
    }
    
    /**
     * Encrypts the password exactly as toContentValues does, so fromCursor can decrypt it. Empty
     * inputs are stored as "", which clears both corporate-email columns.
     */
    public void updateCorpEmail(long imid, String corpEmail, String corpEmailPassword) {
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues cv = new ContentValues();
                cv.put(columnNames[31], TextUtils.isEmpty(corpEmail) ? "" : corpEmail);
                cv.put(columnNames[32], TextUtils.isEmpty(corpEmailPassword) ? "" : PwdCipher.encryptPwd(corpEmailPassword));
                db.update(
                        "users",
                        cv,
                        " " + columnNames[0] + "=" + imid + " ",
                        null);
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }
    
    /**
     * The row is chosen by employee.getUid() and the employee_entity column gets the same fastjson
     * text as toContentValues writes. A null employee writes nothing.
     */
    public void updateEmployee(EmployeeEntity employee) {
        synchronized (CommonDatabaseHelper.lock) {
            try {
                if (employee != null) {
                    SQLiteDatabase db = commonHelper.getDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put(columnNames[30], JSON.toJSONString(employee));
                    db.update(
                            "users",
                            cv,
                            " " + columnNames[0] + "=" + employee.getUid() + " ",
                            null);
                }
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * 更新某列数据
     * @param columnName
     * @param replaceString
     * @param id
     */
    public void updateColumn(String columnName, String replaceString, long id) {
        // Writes replaceString as given into the named column of the row whose _id is id. Nothing
        // checks the name, and the value skips the encryption toContentValues applies. An unknown
        // column makes the update throw, and the error is only logged.
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues cv = new ContentValues();
                cv.put(columnName, replaceString);
                db.update(
                        "users",
                        cv,
                        " " + columnNames[0] + "=" + id + " ",
                        null);
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * 用户信息更新接口，不涉及查询
     * 
     * @param cv
     *            UserProfileCVBuilder
     */
    public boolean updateUserEntry(UserProfileCVBuilder cv) {
        // The target row is cv.getValue().imid, and only the columns the builder put are changed.
        // Returns true only when at least one row was updated; SQLException gives false, and other
        // exceptions reach the caller.
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                int count = db.update("users", cv.getContentValues(), columnNames[0] + "=?", new String[] {
                        String.valueOf(cv.getValue().imid)
                });
                return count > 0;
            } catch (SQLException e) {
                LogUtil.e("UsersDBUtil", "", e);
                return false;
            }
        }
    }

    // 根据imid获取用户
    public UserAccount getUserByImid(String imid) {
        // Same lookup as getUserById, but the id arrives as text and is bound as a query argument.
        // A miss or failure is logged and returns null.
        UserAccount now_user = null;
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                Cursor cursor = null;
                try {
                    SQLiteDatabase db = commonHelper.getDatabase();
                    cursor = db.rawQuery(
                            "select * from users where " + columnNames[0] + "=?",
                            new String[] {imid});
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil",
                            "getUserByImid-rawQuery");
                }
                if (cursor != null && cursor.moveToFirst()) {
                    now_user = fromCursor(cursor);
                    LogUtil.d("UsersDBUtil",
                            "getUserByImid-now_user.login : " + now_user.isLogin);
                } else {
                    LogUtil.e("UsersDBUtil",
                            "getUserByImid-now_user : null");
                }
                closeCursor(cursor);
            }
        }
        return now_user;
    }

    // 获取指定账号的用户
    public UserAccount getUserByAccount(String account) {
        // The same argument is matched with LIKE against account, email and input_account, and the
        // first matching row is returned. SQLite LIKE ignores ASCII case, and % or _ in the
        // argument act as wildcards, so "Foo" matches a row whose email is "foo".
        UserAccount user = null;
        synchronized (this) {
            Cursor cursor = queryUsers(
                    columnNames,
                    "account like ? or email like ? or input_account like ?",
                    new String[] {account, account, account},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                user = fromCursor(cursor);
            }
            closeCursor(cursor);
            if (user == null) {
                LogUtil.e("now_user",
                        "userdbutil-getuserbyaccount:null");
            }
        }
        return user;
    }

    // 获取指定账号且指定user_type的用户
    public UserAccount getUserByAccountAndType(String account, int userType) {
        UserAccount user = null;
        synchronized (this) {
            // Same as getUserByAccount, with the match further limited to rows whose user_type
            // equals userType.
            Cursor cursor = queryUsers(
                    columnNames,
                    "(account like ? or email like ? or input_account like ?)"
                    		+ "and user_type = '" + userType + "'",
                    new String[] {account, account, account},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                user = fromCursor(cursor);
            }
            closeCursor(cursor);
            if (user == null) {
                LogUtil.e("now_user",
                        "userdbutil-getuserbyaccount:null");
            }
        }
        return user;
    }

    /**
     * Always targets the current account's row, whose id comes from AccountManager at call time
     * rather than from a parameter.
     */
    public void updateMd5Device(String mModel) {
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues cv = new ContentValues();
                cv.put(columnNames[22], mModel);
                db.update(
                        "users",
                        cv,
                        " " + columnNames[0] + "=" + AccountManager.getInstance().getCurrentImid() + " ",
                        null);
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * 插入用户.
     * 
     * @param user
     * @return long 返回插入行的index，失败返回-1
     */
    public long insertUser(UserAccount user) {
        // Writes every column of user, including _id, and returns the row id that insert reports,
        // or -1 when an exception is caught. The log line prints the full account via toString.
        synchronized (this) {
            LogUtil.d("UsersDBUtil", "[insert]:" + user.toString());
            synchronized (CommonDatabaseHelper.lock) {
                try {
                    SQLiteDatabase db = commonHelper.getDatabase();
                    return db.insert(
                            "users",
                            null,
                            toContentValues(user));
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil", "insert-insert");
                    return -1;
                }

            }
        }
    }

    /**
     * 更新状态(不过滤).
     * 
     * @param imid
     * @param status
     */
    public void updateStatus(long imid, int status) {
        // Read-modify-write: loads the full row, changes only userStatus and saves through
        // updateUser, which also keeps is_login, input_account and countryOrRegion. An unknown
        // imid does nothing.
        synchronized (this) {
            UserAccount user = getUserById(imid);
            if (user != null) {
                user.userStatus = status;
                updateUser(user, imid);
            }
        }
    }

    /**
     * 替换已存在的用户
     * 
     * @param user
     *            完全覆盖老账号
     */
    public boolean replaceUser(UserAccount user) {
        // Only replaces an account that already exists; an unknown imid returns false with no
        // write. Like updateUser, it keeps the stored is_login, input_account and countryOrRegion,
        // then writes every column with SQLiteDatabase.replace. replaced becomes true once replace
        // returns without throwing; the row id it returns is not examined.
        boolean replaced = false;
        synchronized (this) {
            LogUtil.d("UsersDBUtil", "[replace]:" + user.toString());
            UserAccount storedUser = getUserById(user.imid);

            if (storedUser != null) {

                user.isLogin = storedUser.isLogin;
                // 保留数据库里的input_account和countryOrRegion
                if (TextUtils.isEmpty(user.getInputAccount())) {
                    user.setInputAccount(storedUser.getInputAccount());
                }
                if (TextUtils.isEmpty(user.getCountryOrRegion())) {
                    user.setCountryOrRegion(storedUser.getCountryOrRegion());
                }

                synchronized (CommonDatabaseHelper.lock) {
                    try {
                        commonHelper.getDatabase().replace(
                                "users",
                                null,
                                toContentValues(user));
                        replaced = true;
                    } catch (SQLException e) {
                        LogUtil.e("UsersDBUtil", "", e);
                    }
                }
            }
        }
        return replaced;
    }

    // 用户总数
    public int getUserCount() {
        // Counts rows by loading the full sorted result. An empty table or a failed query gives 0,
        // and the finally block closes the cursor even if counting throws.
        int count = 0;
        synchronized (this) {
        	Cursor cursor = queryUsersByLoginTime();
        	try {
        		if (cursor != null && cursor.moveToFirst()) {
            		count = cursor.getCount();
        	    }
        	} finally {
        		closeCursor(cursor);
        	}
        }
        return count;
    }

    /**
     * 更新QTId.
     */
    public void updateEappQtid(long imid, long qtid) {
        // Writes only eapp_qtid for the row with that _id. Failures, including Errors, are logged
        // and not reported to the caller.
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues cv = new ContentValues();
                cv.put(columnNames[24], qtid);
                db.update(
                        "users",
                        cv,
                        " " + columnNames[0] + "=" + imid + " ",
                        null);
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * 更新企业CorpId.
     */
    public void updateEappCorpId(long imid, long corpId) {
        // Writes only eapp_corp_id for the row with that _id. Errors are handled the same way as
        // in updateEappQtid.
        synchronized (CommonDatabaseHelper.lock) {
            try {
                SQLiteDatabase db = commonHelper.getDatabase();
                ContentValues cv = new ContentValues();
                cv.put(columnNames[25], corpId);
                db.update(
                        "users",
                        cv,
                        " " + columnNames[0] + "=" + imid + " ",
                        null);
            } catch (Exception e) {
                LogUtil.e("UsersDBUtil", e.getMessage());
            } catch (Error error) {
                LogUtil.e("UsersDBUtil", error.getMessage());
            }
        }
    }

    /**
     * 更新 beepIsRefresh 标记
     */
    public void updateBeepRefresh(final long imid, final boolean beepIsRefresh) {
        // An imid of 0 returns without writing. There is no try block, so database exceptions
        // reach the caller.
        if (imid == 0) {
            return;
        }
        synchronized (CommonDatabaseHelper.lock) {
            SQLiteDatabase db = commonHelper.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(columnNames[44], beepIsRefresh);
            db.update(
                    "users",
                    cv,
                    " " + columnNames[0] + "=" + imid + " ",
                    null);
        }
    }

    public void updateBeepAgentId(final long imid, final long agentId) {
        // Skips the write when either id is 0, so a 0 agent id never replaces a stored one.
        if (agentId == 0 || imid == 0) {
            return;
        }
        synchronized (CommonDatabaseHelper.lock) {
            SQLiteDatabase db = commonHelper.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(columnNames[42], agentId);
            db.update(
                    "users",
                    cv,
                    " " + columnNames[0] + "=" + imid + " ",
                    null);
        }
    }

    /**
     * 获取当前登录的用户的信息.
     *
     * @return 返回当前登录的用户，没有则返回null
     */
    public UserAccount getNowLoginUser() {
        // Returns the newest row whose is_login is neither 2 nor 100, so a row still marked 1 or
        // any other value counts as logged in. When several rows qualify, the one with the latest
        // last_login_time is returned and the duplicate is logged. Exceptions and Errors from the
        // query are logged and give null.
        UserAccount user = null;
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {

                Cursor cursor = null;
                try {
                    SQLiteDatabase db = commonHelper.getDatabase();
                    // 最后登录的用户放在第一个
                    cursor = db.rawQuery(
                            "select * from users where (is_login <> 2 and is_login <> 100)  order by last_login_time desc",
                            null);
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil", "getNowLoginUser-rawQuery Exception" + e.getMessage());
                } catch (Error e) {
                    LogUtil.e("UsersDBUtil", "getNowLoginUser-rawQuery Error" + e.getMessage());
                }

                if (cursor != null && cursor.moveToFirst()) {

                    if (cursor.getCount() == 1) {
                        user = fromCursor(cursor);
                    } else {
                        user = fromCursor(cursor);
                        LogUtil.e("UsersDBUtil", "数据库出现错误数据！ 有多个同时就在线用户");
                    }
                }

                closeCursor(cursor);
            }
        }
        return user;
    }

    /**
     * 删除最早登录用户.
     * 
     * @return 删除成功返回true
     */
    public boolean deleteEarliestUser() {
        // In one transaction, reads the smallest last_login_time and deletes every row with that
        // time, so a tie removes them all. Example: times 100, 100, 200 → both rows with 100 go.
        // true means the transaction committed, even if nothing was deleted.
        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                boolean result = false;
                SQLiteDatabase db = null;
                try {
                    long last_login_time = 0;
                    db = commonHelper.getDatabase();
                    db.beginTransaction();
                    Cursor cursor = db
                            .rawQuery("select  min(" + columnNames[14]
                                    + ") from users", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        last_login_time = cursor.getLong(0);
                    }
                    closeCursor(cursor);

                    db.execSQL("delete from users where "
                            + columnNames[14] + " = " + last_login_time);
                    db.setTransactionSuccessful();
                    result = true;
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil", "", e);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
                return result;
            }
        }

    }

    // 登录过的用户账号列表，按最后登录时间降序
    public LinkedList<String> getLoginNames() {
        // Lists a display name for each stored account, newest login first, using input_account
        // when it is non-empty and otherwise account. Example: rows (input "bob", account "b1")
        // and (input "", account "a2") give ["bob", "a2"]. The list is empty if the query fails.
        synchronized (this) {
            LinkedList<String> users = new LinkedList<String>();
            Cursor cursor = queryUsersByLoginTime();
            if (cursor != null && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    String name = BaseDao.getString(cursor, columnNames[23]);
                    if (!TextUtils.isEmpty(name)) {
                        users.add(name);
                    } else {
                        users.add(BaseDao.getString(cursor, columnNames[1]));
                    }
                }
            }
            closeCursor(cursor);
            return users;
        }
    }
    
    /**
     * 查询最后登录的用户
     * 
     * @return 最后登录的用户，没有则返回null
     */
    public UserAccount getLastUser() {
        // Like getLastUserByType without the user_type filter: it reads the table-wide latest
        // last_login_time, then loads a row with that time. If several rows share that time, the
        // first returned is used.
        UserAccount last_user = null;

        synchronized (this) {
            synchronized (CommonDatabaseHelper.lock) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                try {
                    db = commonHelper.getDatabase();
                } catch (Exception e) {
                    LogUtil.e("UsersDBUtil",
                            "getLastUser-rawQuery");
                }
                if (db != null) {
                    try {
                        cursor = db.rawQuery(
                                "select max(last_login_time) from users",
                                null);
                    } catch (Exception e) {
                        LogUtil.e("UsersDBUtil",
                                "getLastUser-rawQuery");
                    }
                }
                // The max() query always yields a single row when it runs, so this only fails to
                // enter when the query itself failed.
                if (cursor != null && cursor.moveToFirst()) {
                    long last_login_time = cursor.getLong(0);
                    Cursor userCursor = null;
                    try {
                        userCursor = db.rawQuery("select * from users where last_login_time = "
                                + last_login_time, null);
                    } catch (Exception e) {
                        LogUtil.e("UsersDBUtil",
                                "getLastUser-rawQuery");
                    }
                    if (userCursor != null && userCursor.moveToFirst()) {
                        last_user = fromCursor(userCursor);
                    }
                    closeCursor(userCursor);
                }

                closeCursor(cursor);
                if (last_user == null) {
                    LogUtil.e("UsersDBUtil",
                            "getLastUser-last_user : null");
                }
            }
        }
        return last_user;
    }
}
