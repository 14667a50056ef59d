/*
 * Derives the SQLCipher keys for the shared common database and for each user's databases, and
 * wipes user data when those databases cannot be opened. The common key is the device IMEI, kept
 * in preferences under DBKI in AES-encrypted, Base64 form; the user key joins that IMEI, a keyB
 * converted from the keyC stored under DBKC plus the user id, and the user id.
 * checkUserDbKeyValidity and checkUserDbKeyCIntegrity probe existing files with the current key.
 * If keyC is absent, a QueryUserCommand is sent and a one-minute timeout starts, which
 * saveUserEncryptedKey stops. doUserEncryptedProcess then rebuilds the key from a given keyB and
 * resumes login. Keys are cached in static fields shared by all callers.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.common.security.AESUtil;
import com.baidu.android.common.security.Base64;
import com.baidu.hi.HiApplication;
import com.baidu.hi.HiApplication.AppStatus;
import com.baidu.hi.bean.command.QueryUserCommand;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.CommonDatabaseHelper;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.CipherDbHelper;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.MsgSQLHelper;
import com.baidu.hi.db.NoteSQLHelper;
import com.baidu.hi.db.SettingDBUtil;
import com.baidu.hi.db.ToolsSQLHelper;
import com.baidu.hi.email.store.EmailAccountManager;
import com.baidu.hi.group.db.GroupAppCacheSqlHelper;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.webapp.database.WebAppDatabase;
import com.baidu.hi.widget.MessageBox;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.SQLException;

/**
 * SQLite Cipher service.
 * 
 * The cipher key: (keyA + keyB + username)
 * keyA: device IMEI code;
 * keyB: provided off server.
 * 
 * In first run of application, set the database cipher in this way:
 * 1. Request keyB from server. This is async operation;
 *    1.1 Because it's remote operation, time out is need to consider, and notice the user;
 * 2. When get the keyB, combine keyA+keyB, and set cipher key to database.
 *
 */
public class CipherDbKeyLogic {
    private static final String TAG = "CipherDB::SqliteCipherLogic";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CipherDbKeyLogic instance = null;

    /**
     * Cached common key; null means getCommonDbKey builds it on its next call, and dropCommonDb
     * and dropWebAppDb rebuild it from the IMEI.
     */
    private static String commonDbKey = null;
    /**
     * Cached user key; null makes getUserDbKey rebuild it from the stored keyC, and dropUserDb
     * sets it back to null after logout.
     */
    private static String userDbKey = null;

    /**
     * Set through setKickedOut; doUserEncryptedProcess reads it to skip the login-success step,
     * then resets it to false.
     */
    private static boolean kickedOut = false;

    // 0-unchecked or missing 1-common DB file exists
    private static int commonDbExistsState = 0;

    /**
     * Name of the common database file, checked by isCommonDbReady and deleted by dropCommonDb.
     */
    private static final String COMMON_NEW = "common_new";

    /**
     * startTimeOutTrace schedules a task only while timer is null; stopTimeOutTrace cancels it and
     * clears both fields.
     */
    private Timer timer = null;
    private TimerTask timeOutTask = null;

    /**
     * Set when checkUserDbKeyCIntegrity sends its key query with a positive result; the timeout
     * task sets it back to false.
     */
    boolean keyRequestPending = false;

    /**
     * Returns true only when the named file existed in the app's database directory and was
     * deleted; an empty name or an absent file gives false.
     */
    private static boolean deleteDatabaseFile(Context ctx, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = ctx.getDatabasePath(fileName);
        if (file != null && file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * Shortcut to call context.getDatabasePath(fileName).exists().
     */
    private static boolean databaseExists(Context ctx, String fileName) {
        boolean result = false;
        // An empty name reports false without touching the file system.
        if (!TextUtils.isEmpty(fileName)) {
            File file = ctx.getDatabasePath(fileName);
            if (file != null && file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 检查用keyB打开数据库是否失败。失败时，删除数据库文件
     */
    private boolean checkKeyBValidity(final Context ctx, String username) {
        // Holds the instance lock for the whole probe, the same monitor that guards the timer
        // methods, so a wipe cannot interleave with another check.
        synchronized (this) {
            LogUtil.i(TAG, "checkIsKeyBValidity: " + username);
            String message = null;

            // A database is probed only if its file exists, so a missing file counts as valid and
            // a first login returns true.
            if (databaseExists(ctx, username + "_new")) {
                // Try open it
                try {
                    // Only a SQLException whose message says the file is encrypted or is not a
                    // database triggers the wipe; any other SQL error is logged and the check goes
                    // on.
                    SettingDBUtil.getInstance().checkOpen();
                } catch (SQLException e) {
                    message = e.getMessage();
                    LogUtil.e(TAG, "checkIsKeyBValidity(USER): " + message);
                    // On a match the user's data is dropped and false is returned at once, so the
                    // message database is never probed.
                    if (message.equals("file is encrypted or is not a database")) {
                        dropUserDb();
                        return false;
                    }
                }
            }

            // Same probe for the message database, named with the _msg suffix.
            if (databaseExists(ctx, username + "_msg")) {
                // Try open it
                try {
                    MessageDao.getInstance().checkOpen();
                } catch (SQLException e) {
                    message = e.getMessage();
                    LogUtil.e(TAG, "checkIsKeyBValidity(MSG): " + message);
                    if (message.equals("file is encrypted or is not a database")) {
                        dropUserDb();
                        return false;
                    }
                }
            }

            LogUtil.i(TAG, "checkIsKeyBValidity finish.");
            return true;
        }
    }

    public CipherDbKeyLogic() {
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CipherDbKeyLogic getInstance() {
        if (instance == null) {
            synchronized (CipherDbKeyLogic.class) {
                if (instance == null) {
                    instance = new CipherDbKeyLogic();
                }
            }
        }
        return instance;
    }

    /**
     * kick out by others
     */
    private static boolean isKickedOut() {
        return kickedOut;
    }

    /**
     * Schedules one timeout 60000 ms ahead for the key request; when it runs it logs, sends UI
     * event 1 and clears keyRequestPending.
     */
    private void startTimeOutTrace() {
        synchronized (this) {
            if (timer == null) {
                timer = new Timer();
                timeOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "Get key from server has been time out! ");
                        UIEvent.getInstance().sendEvent(1);
                        if (keyRequestPending) {
                            keyRequestPending = false;
                        }
                    }
                };
                // time out after one minute
                timer.schedule(timeOutTask, 60000L);
                LogUtil.d(TAG, "startTimeOutTrace...");
            }
        }
    }

    /**
     * Called from saveUserEncryptedKey once keyC is stored; cancel drops the pending task before
     * it runs, and nulling the fields lets a later request start a new trace.
     */
    private void stopTimeOutTrace() {
        synchronized (this) {
            if (timer != null) {
                LogUtil.d(TAG, "stopTimeOutTrace...");
                timer.cancel();
                timer = null;
                timeOutTask = null;
            }
        }
    }

    /**
     * Only the positive result is cached: while the state is 0, every call checks for the
     * common_new file again, and dropCommonDb resets the state to 0.
     */
    public static boolean isCommonDbReady() {
        if (commonDbExistsState == 0) {
            commonDbExistsState = databaseExists(HiApplication.getInstance().getApplicationContext(), COMMON_NEW) ? 1 : 0;
        }
        return commonDbExistsState == 1;
    }

    /**
     * 获取用户数据库密钥
     */
    public static String getUserDbKey() {
        synchronized (CipherDbKeyLogic.class) {
            // On one device model an empty key is returned and nothing is cached.
            if (Build.MODEL.equalsIgnoreCase("Lenovo A820t")) {
                return "";
            }

            if (userDbKey == null) {
                // Passing a null keyB makes buildDbKey take keyB from the stored keyC.
                userDbKey = buildDbKey(AccountManager.getInstance().getCurrentUserId(), null);
            }
            LogUtil.d(TAG, "getUserDBEncryptedKey");
            return userDbKey;
        }
    }

    /**
     * 获取公共数据库密钥，格式: DeviceIMEI
     */
    public static String getCommonDbKey() {
        synchronized (CipherDbKeyLogic.class) {
            if (Build.MODEL.equalsIgnoreCase("Lenovo A820t")) {
                return "";
            }

            if (commonDbKey == null) {
                // The common key is the device IMEI alone, as returned by getDeviceImeiKey.
                commonDbKey = buildDbKey("common", null);
            }
            LogUtil.d(TAG, "getCommonDBEncryptedKey");
            return commonDbKey;
        }
    }

    /**
     * Reads the IMEI from the encrypted DBKI preference; if there is none, reads it from the
     * device, encrypts it and stores it so later calls reuse that value. Any exception is logged
     * and whatever imei holds by then is returned, possibly empty.
     */
    private static String getDeviceImeiKey() {
        String imei = "";
        String encryptedIMEI;
        try {
            // 从shareprefence中获取加密后的imei
            encryptedIMEI = PreferenceUtil.getAppString("DBKI", "");
            LogUtil.d(TAG, "Get encrypt IMEI");

            if (TextUtils.isEmpty(encryptedIMEI)) {
                imei = DeviceInfo.getImei(HiApplication.context);
                LogUtil.d(TAG, "Get IMEI from sys");

                encryptedIMEI = encryptCUIDInfo(imei);
                LogUtil.d(TAG, "encrypt");
                // Only a non-empty ciphertext is stored, so a failed encryption leaves DBKI empty
                // and the next call reads the device again.
                if (!TextUtils.isEmpty(encryptedIMEI)) {
                    PreferenceUtil.putAppString("DBKI", encryptedIMEI);
                }
            } else {
                // A failed decryption yields an empty string, so the derived key then has no IMEI
                // part.
                String decryptIMEI = decryptCUIDInfo(encryptedIMEI);
                LogUtil.d(TAG, "decrypt");
                imei = decryptIMEI;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Get IMEI failed.");
        }
        return imei;
    }

    /**
     * Full reset after a user database cannot be opened with its key: clears the stored IMEI, logs
     * the user out, closes every database helper and deletes the files named after the current
     * imid.
     */
    private void dropUserDb() {
        LogUtil.e(TAG, "dropUserEncryptedDB");
        // Removing DBKI makes the next getDeviceImeiKey read the IMEI from the device again.
        PreferenceUtil.remove("DBKI");

        long imid = AccountManager.getInstance().getCurrentImid();
        if (userDbKey == null) {
            userDbKey = buildDbKey(AccountManager.getInstance().getCurrentUserId(), null);
        }

        //注销程序，清除基础数据
        NetManager.getInstance().logout();
        UserDbUtil.getInstance().setUserLogout(imid);
        ExpressionLogic.getInstance().clear();
        WalletManager.getInstance().logoutWallet();
        LoginLogic.getInstance().resetLoginState();
        MessageBox.getInstance().cancelAllNotifications();
        HiApplication.setAppStatus(AppStatus.OFFLINE);
        ContactDataLogic.getInstance().reset();
        PreferenceUtil.clearAccountData();
        LoginLogic.getInstance().loginInfo = null;
        PreferenceUtil.clearLoginData();
        ConversationStatusUpdateLogic.getInstance().stopUpdateStatus("doLogout");

        // Cleared after logout so that the next getUserDbKey rebuilds it for whichever user is
        // current by then.
        userDbKey = null;

        // Helpers are closed before their files are deleted below, so no open handle remains on a
        // deleted database.
        CipherDbHelper.closeInstance();
        MsgSQLHelper.closeInstance();
        ToolsSQLHelper.closeInstance();
        NoteSQLHelper.closeInstance();
        GroupAppCacheSqlHelper.closeInstance();

        LogUtil.e(TAG, "dropUserEncryptedDB imid: " + imid);
        // An imid of 0 or less deletes no files; the logout and the UI event still happen.
        if (imid > 0) {
            // Names use the same suffixes as the get...DbName methods: imid 123 gives 123,
            // 123_new, 123_msg, 123_tools, 123_note and 123_groupapp.
            CipherDbHelper.deleteDatabase(HiApplication.context, String.valueOf(imid));
            CipherDbHelper.deleteDatabase(HiApplication.context, String.valueOf(imid) + "_new");
            MsgSQLHelper.deleteDatabase(HiApplication.context, String.valueOf(imid) + "_msg");
            ToolsSQLHelper.deleteDatabase(HiApplication.context, String.valueOf(imid) + "_tools");
            EmailAccountManager.getInstance().deleteDatabases(HiApplication.context);

            NoteSQLHelper.deleteDatabase(HiApplication.context, String.valueOf(imid) + "_note");
            GroupAppCacheSqlHelper.deleteDatabase(HiApplication.context, String.valueOf(imid) + "_groupapp");
            GroupAppCacheSqlHelper.deleteDatabase(HiApplication.context, "GroupAppCache.db");
            PreferenceUtil.clearUserTimestamp(imid);
        }

        // notify UI: opening the user database failed
        UIEvent.getInstance().sendEvent(4130);
    }

    /**
     * For "common" returns the IMEI alone; otherwise returns IMEI + keyB + username. Example: IMEI
     * 8601, keyB xy and username 42 give 8601xy42.
     */
    private static String buildDbKey(String username, String keyB) {
        String dbKey = "";

        // 公共数据库，key格式: DeviceIMEI
        if ("common".equals(username)) {
            dbKey = getDeviceImeiKey();
            LogUtil.d(TAG, "doEncryptedKey ---> common");
            return dbKey;
        }

        // 用户数据库，key格式: imei + keyB + userName
        if (TextUtils.isEmpty(keyB)) {
            // 获取keyC
            String keyC = PreferenceUtil.getString("DBKC" + username, null);
            if (!TextUtils.isEmpty(keyC)) {
                // 将keyC转换为keyB
                String keyBTemp = convertKeyCToKeyB(keyC);
                keyB = keyBTemp;
                if (TextUtils.isEmpty(keyBTemp)) {
                    LogUtil.e(TAG, "运行过程中丢失了keyB");
                }
            } else {
                LogUtil.e(TAG, "运行过程中丢失了keyC");
                keyB = "";
            }
        }

        String imei = getDeviceImeiKey();

        dbKey = imei + keyB + username;
        LogUtil.d(TAG, "doEncryptedKey ---> user");
        return dbKey;
    }

    public static void setKickedOut(boolean kickedOut) {
        CipherDbKeyLogic.kickedOut = kickedOut;
    }

    /**
     * 对存储于sharedPreference中的交于AES算法加密的IMEI或CUID进行解密
     */
    private static String decryptCUIDInfo(String encryptedIMEIOrCUID) {
        // Base64-decodes, then AES-decrypts with the fixed key and IV. Empty input returns null,
        // and any exception returns an empty string.
        String result = null;
        if (TextUtils.isEmpty(encryptedIMEIOrCUID)) {
            return result;
        }
        try {
            String desKey = "AES_KEY_16_BYTES";
            String zeroIv = "AES_IV__16_BYTES";
            byte[] decyptResult = AESUtil.decrypt(desKey, zeroIv, Base64.decode(encryptedIMEIOrCUID.getBytes()));
            result = new String(decyptResult);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 对存储于sharedPreference中的交于AES算法加密的IMEI或CUID进行加密
     */
    private static String encryptCUIDInfo(String originIMEIOrCUID) {
        // AES-encrypts with the same fixed key and IV as decryptCUIDInfo, then Base64-encodes the
        // result as UTF-8. Empty input gives null and failure gives an empty string.
        String result = null;
        if (TextUtils.isEmpty(originIMEIOrCUID)) {
            return result;
        }
        try {
            String desKey = "AES_KEY_16_BYTES";
            String zeroIv = "AES_IV__16_BYTES";
            result = Base64.encode(AESUtil.encrypt(desKey, zeroIv, originIMEIOrCUID.getBytes()), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * These name builders share the suffix convention that checkKeyBValidity and dropUserDb use
     * for file names.
     */
    public static String getNewDbName(String userName) {
        synchronized (CipherDbKeyLogic.class) {
            return userName + "_new";
        }
    }

    public static String getMsgDbName(String userName) {
        synchronized (CipherDbKeyLogic.class) {
            return userName + "_msg";
        }
    }

    public static String getNoteDbName(String userName) {
        synchronized (CipherDbKeyLogic.class) {
            return userName + "_note";
        }
    }

    public static String getToolsDbName(String userName) {
        synchronized (CipherDbKeyLogic.class) {
            return userName + "_tools";
        }
    }

    public static String getGroupAppDbName(String userName) {
        synchronized (CipherDbKeyLogic.class) {
            return userName + "_groupapp";
        }
    }

    /**
     * Encodes keyC as UTF-8 and passes the bytes to NetManager.convertKey with a 1000-byte output
     * buffer. The count it returns decides how many output bytes become keyB. Returns null if keyC
     * has characters UTF-8 cannot encode.
     */
    private static String convertKeyCToKeyB(String keyC) {
        Charset charset = Charset.forName("UTF-8");
        CharsetEncoder encoder = charset.newEncoder();
        if (!encoder.canEncode(keyC)) {
            LogUtil.e(TAG, "changeKeyCToKeyB: cannot encode string");
            return null;
        }

        // The buffer's limit is the encoded byte count, for example 4 for "abcd", so exactly those
        // bytes are copied.
        ByteBuffer eb = charset.encode(CharBuffer.wrap(keyC));
        byte[] inputData = new byte[eb.limit()];
        eb.get(inputData, 0, inputData.length);

        byte[] outputBuf = new byte[1000];
        LogUtil.d(TAG, "changeKeyCToKeyB: inputData length: " + inputData.length);

        int length = NetManager.getInstance().convertKey(inputData, outputBuf);
        byte[] encryptData = new byte[length];
        System.arraycopy(outputBuf, 0, encryptData, 0, length);
        LogUtil.d(TAG, "changeKeyCToKeyB: encryptData length: " + encryptData.length);

        // The bytes are turned back into text with the platform default charset.
        return new String(encryptData);
    }

    /**
     * 检查用户的数据库密钥的完整性，是否丢失keyC
     */
    boolean checkUserDbKeyCIntegrity(String username) {
        LogUtil.d(TAG, "checkIsUserDBKeyCIntegrity DBName --- > " + username);

        // Retrieve keyC
        String keyC = PreferenceUtil.getString("DBKC" + username, null);
        if (!TextUtils.isEmpty(keyC)) {
            userDbKey = buildDbKey(username, null);
            return checkKeyBValidity(HiApplication.context, username);
        } else {
            if (NetManager.getInstance().sendCommand(new QueryUserCommand(true)) > 0) {
                keyRequestPending = true;
            }
            // The timeout starts even when sendCommand did not return a positive value, so the
            // timeout event still fires after one minute.
            startTimeOutTrace();
            return false;
        }
    }

    /**
     * 检查用户数据库密钥是否有效
     */
    public boolean checkUserDbKeyValidity(final Context ctx, String username) {

        // Empty ids and the id "0" are rejected before any file is touched.
        if (TextUtils.isEmpty(username) || username.equals("0")) {
            LogUtil.e(TAG, "check user DB validate but user imid error! ");
            return false;
        }

        LogUtil.i(TAG, "checkUserDBKeyValidity: " + username);

        /*
         * 首先，检查是否存在老版本用户数据库文件 如果存在，则删除
         */
        final String strDbFileName = username;
        // A database named by the bare id is in the old format and is deleted whenever it exists.
        if (databaseExists(ctx, strDbFileName)) {
            // 删除老版本用户数据库文件
            boolean deleteSucc = deleteDatabaseFile(ctx, strDbFileName);
            LogUtil.w(TAG, "find old DB is deleted. " + deleteSucc);
        }

        // 新版本数据库已经存在时，需要检查DBKeyC是否存在
        final String strDbNewFileName = username + "_new";
        // Without keyC, the key for an existing _new database cannot get its keyB back, so all
        // user data is dropped.
        if (databaseExists(ctx, strDbNewFileName)
                && TextUtils.isEmpty(PreferenceUtil.getString("DBKC" + username, null))) {
            // DBKeyC丢失
            LogUtil.e(TAG, "DB keyC is missing!");
            dropUserDb();
            return false;
        }
        return checkKeyBValidity(ctx, username);
    }

    /**
     * Resets the cached existence state and drops the stored IMEI, then rebuilds the common key
     * from the device. Only then is the common_new file deleted, and the common_deleted flag
     * records the deletion.
     */
    public void dropCommonDb() {
        LogUtil.e(TAG, "dropCommonEncryptedDB");
        commonDbExistsState = 0;
        PreferenceUtil.remove("DBKI");
        commonDbKey = CipherDbKeyLogic.buildDbKey("common", null);
        boolean delete_success = deleteDatabaseFile(HiApplication.context, COMMON_NEW);
        PreferenceUtil.putBoolean("common_deleted", true);
        CommonDatabaseHelper.clearAllCache();
        LogUtil.d(TAG, "dropCommonEncryptedDB delete fail file suc --- > " + delete_success);
    }

    /**
     * Rebuilds the user key from the given keyB. If the existing files open with it, clears DAO
     * caches and closes all helpers so they reopen under the new key. An empty keyB leaves
     * everything unchanged.
     */
    public void doUserEncryptedProcess(String keyB) {
        String imid = AccountManager.getInstance().getCurrentUserId();
        LogUtil.w(TAG, "doUserEncryptedProcess imid: " + imid);
        if (TextUtils.isEmpty(keyB)) {
            LogUtil.e(TAG, "doUserEncryptedProcess keyB is null!");
            return;
        }

        userDbKey = buildDbKey(imid, keyB);

        if (checkKeyBValidity(HiApplication.context, imid)) {
            BaseDao.clearAllDbCache();
            CipherDbHelper.closeInstance();
            MsgSQLHelper.closeInstance();
            ToolsSQLHelper.closeInstance();
            NoteSQLHelper.closeInstance();
            GroupAppCacheSqlHelper.closeInstance();

            // A kicked-out user skips the login-success handling; the flag is reset so that the
            // next call runs it.
            if (!CipherDbKeyLogic.isKickedOut()) {
                LoginLogic.getInstance().onLoginSuccess(LoginLogic.getInstance().getLoginResult());
            } else {
                LogUtil.d(TAG, "User has been kickout and not need do login success process. ");
                CipherDbKeyLogic.setKickedOut(false);
                // notify UI: the user database was opened
                UIEvent.getInstance().sendEvent(4129);
            }
        }
    }

    /**
     * 设置用户的数据库密钥
     */
    public void saveUserEncryptedKey(String keyC) {
        String username = AccountManager.getInstance().getCurrentUserId();
        LogUtil.w(TAG, "saveUserEncryptedKey username: " + username);
        PreferenceUtil.putString("DBKC" + username, keyC);
        stopTimeOutTrace();
    }

    /**
     * Deletes one web app database file by the given name and clears the web app cache. The common
     * key is rebuilt from the IMEI, which is still stored because DBKI is kept.
     */
    public void dropWebAppDb(String webAppUserKey) {
        LogUtil.e(TAG, "dropWebAppEncryptedDB");
        commonDbKey = CipherDbKeyLogic.buildDbKey("common", null);
        boolean delete_success = deleteDatabaseFile(HiApplication.context, webAppUserKey);

        WebAppDatabase.clearAllCache();
        LogUtil.d(TAG, "dropWebEncryptedDB delete fail file suc --- > " + delete_success);
    }
}
