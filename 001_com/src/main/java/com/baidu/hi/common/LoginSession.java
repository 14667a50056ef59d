/*
 * Keeps the device's saved accounts and the signed-in account id in one SharedPreferences file,
 * behind a lazily created singleton. The constructor reads the current imid and parses the saved
 * JSON list into an insertion-ordered map. Every method that changes a record rewrites the whole
 * list through save. Public methods that touch the map or the current imid are synchronized on the
 * instance, and several methods are plain aliases of others. Per-account extras go straight to the
 * preferences under imid-prefixed keys and never enter the map.
 */
package com.baidu.hi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录会话.
 * The accounts that signed in on this device and which of them is signed in now. They are kept in
 * a SharedPreferences file, each account as JSON of all its fields, so a restart finds them again.
 * Values that belong to one account but not to its record (cookies, login options) are kept in the
 * same file under "&lt;imid&gt;.&lt;key&gt;".
 */
public class LoginSession {

    private static final String TAG = "LoginSession";
    private static final String PREFS_NAME = "login_session";
    private static final String KEY_USERS = "users";
    private static final String KEY_CURRENT_IMID = "current_imid";

    /**
     * Field-based configs, so records are written and read through their fields rather than
     * through getters and setters.
     */
    private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig(true);
    private static final ParserConfig PARSER_CONFIG = new ParserConfig(true);

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile LoginSession instance;

    /** Accounts by imid, in the order they were added. */
    private final Map<Long, UserInfo2> users = new LinkedHashMap<>();
    private final SharedPreferences prefs;
    private long currentImid;

    /**
     * The current imid is read before load, so it can name an account that was not parsed;
     * getLoginUser then returns null.
     */
    LoginSession(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        currentImid = prefs.getLong(KEY_CURRENT_IMID, 0L);
        load();
    }

    public static LoginSession getInstance() {
        if (instance == null) {
            synchronized (LoginSession.class) {
                if (instance == null) {
                    // HiApplication.context must be set before the first call.
                    instance = new LoginSession(HiApplication.context);
                }
            }
        }
        return instance;
    }

    private void load() {
        String json = prefs.getString(KEY_USERS, null);
        // A missing or empty entry leaves the map empty.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            List<UserInfo2> list = JSON.parseArray(json, UserInfo2.class, PARSER_CONFIG);
            for (UserInfo2 user : list) {
                if (user != null) {
                    // Null entries are skipped; when two entries share an imid, the later record
                    // is kept at the earlier one's place in the order.
                    users.put(user.imid, user);
                }
            }
        } catch (Exception e) {
            // A parse failure is logged and keeps whatever entries were already put; nothing is
            // rethrown.
            LogUtil.e(TAG, "load users failed", e);
        }
    }

    private void save() {
        // The whole map is written each time; apply updates the in-memory preferences at once and
        // writes to disk later.
        String json = JSON.toJSONString(new ArrayList<>(users.values()), SERIALIZE_CONFIG);
        prefs.edit().putString(KEY_USERS, json).apply();
    }

    // ------------------------------------------------------------------ the signed-in account

    public synchronized void setCurrentImid(final long imid) {
        // The imid need not belong to a saved account; 0 means nobody is signed in.
        currentImid = imid;
        prefs.edit().putLong(KEY_CURRENT_IMID, imid).apply();
    }

    public void setImid(final long imid) {
        setCurrentImid(imid);
    }

    /** The account signed in now, or null. */
    public synchronized UserInfo2 getLoginUser() {
        // Example: a currentImid of 0 gives null even when an account with imid 0 is saved.
        return currentImid == 0L ? null : users.get(currentImid);
    }

    public UserInfo2 getUser() {
        return getLoginUser();
    }

    public UserInfo2 getCurrentUser() {
        return getLoginUser();
    }

    /** The account signed in now, else the one that signed in last. */
    public synchronized UserInfo2 getCachedUser() {
        UserInfo2 user = getLoginUser();
        return user != null ? user : getLastUser();
    }

    /** The account that signed in last, or null when none is saved. */
    public synchronized UserInfo2 getLastUser() {
        UserInfo2 last = null;
        for (UserInfo2 user : users.values()) {
            // Strict greater-than keeps the earlier-added account when two share a lastLoginTime.
            if (last == null || user.lastLoginTime > last.lastLoginTime) {
                last = user;
            }
        }
        return last;
    }

    /** Ends the session of the given account: it stays saved but is no longer signed in. */
    public synchronized void onLogout(final long imid) {
        // An unknown imid changes no record, but still clears the current imid if it matches.
        UserInfo2 user = users.get(imid);
        if (user != null) {
            user.isLogin = 0;
            save();
        }
        if (currentImid == imid) {
            setCurrentImid(0L);
        }
    }

    // ------------------------------------------------------------------ saved accounts

    public synchronized void addUser(final UserInfo2 user) {
        if (user == null) {
            return;
        }
        // A record with an existing imid replaces the old one in place, keeping its position in
        // the order.
        users.put(user.imid, user);
        save();
    }

    public synchronized void updateUser(final UserInfo2 user) {
        addUser(user);
    }

    public synchronized UserInfo2 findUser(final long imid) {
        return users.get(imid);
    }

    public UserInfo2 getUserByImid(final long imid) {
        return findUser(imid);
    }

    /** The saved account signed in under the given name, or null. */
    public synchronized UserInfo2 findUser(final String username) {
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        for (UserInfo2 user : users.values()) {
            // Matches either the account name or the text the user typed; the first match in added
            // order wins.
            if (username.equals(user.account) || username.equals(user.inputAccount)) {
                return user;
            }
        }
        return null;
    }

    /** The saved account whose imid is the given text, or null. */
    public synchronized UserInfo2 getAccount(final String imid) {
        try {
            // Non-numeric or null text makes parseLong throw NumberFormatException, which becomes
            // a null result.
            return users.get(Long.parseLong(imid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The imids of the saved accounts, as text. */
    public synchronized List<String> getLoginAccounts() {
        List<String> list = new ArrayList<>();
        for (Long imid : users.keySet()) {
            list.add(String.valueOf(imid));
        }
        return list;
    }

    public synchronized int getUserCount() {
        return users.size();
    }

    /** Drops the saved account that signed in longest ago; the signed-in one is kept. */
    public synchronized void removeOldestUser() {
        UserInfo2 oldest = null;
        for (UserInfo2 user : users.values()) {
            // The signed-in account is never a candidate, so with only that account saved nothing
            // is removed. Example: with times 5 (current), 3 and 3, the first-added account with 3
            // is dropped.
            if (user.imid != currentImid && (oldest == null || user.lastLoginTime < oldest.lastLoginTime)) {
                oldest = user;
            }
        }
        if (oldest != null) {
            users.remove(oldest.imid);
            save();
        }
    }

    // ------------------------------------------------------------------ changes to one account

    public synchronized void updateCredentials(final long imid, final String password, final String username) {
        // These update methods ignore an imid that is not saved, and then write nothing.
        UserInfo2 user = users.get(imid);
        if (user != null) {
            user.setPassword(password);
            user.setInputAccount(username);
            save();
        }
    }

    public synchronized void updateLastLoginTime(final long imid, final long lastLoginTime) {
        UserInfo2 user = users.get(imid);
        if (user != null) {
            user.lastLoginTime = lastLoginTime;
            save();
        }
    }

    public synchronized void updateCorpId(final long imid, final long corpId) {
        UserInfo2 user = users.get(imid);
        if (user != null) {
            user.setCorpId(corpId);
            save();
        }
    }

    public synchronized void updateNickname(final long imid, final String nickname) {
        UserInfo2 user = users.get(imid);
        if (user != null) {
            user.nickname = nickname;
            save();
        }
    }

    /** Sets the access token of the account signed in now. */
    public synchronized void updateAccessToken(final String accessToken) {
        // With no signed-in account there is no change and no write.
        UserInfo2 user = getLoginUser();
        if (user != null) {
            user.setAccToken(accessToken);
            save();
        }
    }

    public void updateFlag(final long imid, final long flag) {
        // Stored as text under "<imid>.flag", outside the account's JSON record.
        saveValue("flag", String.valueOf(flag), imid);
    }

    public void updateDeviceLogin(final long imid, final boolean deviceLogin) {
        saveValue("device_login", String.valueOf(deviceLogin), imid);
    }

    public synchronized void updateLoginOptions(final long imid, final boolean switchPrivate, final int state,
                                                final String englishNick, final boolean deviceLogin) {
        // One editor and one apply for all four values. device_login is the same key
        // updateDeviceLogin writes, so whichever runs last wins. A null englishNick removes its
        // key.
        prefs.edit()
                .putString(valueKey("switch_private", imid), String.valueOf(switchPrivate))
                .putString(valueKey("state", imid), String.valueOf(state))
                .putString(valueKey("english_nick", imid), englishNick)
                .putString(valueKey("device_login", imid), String.valueOf(deviceLogin))
                .apply();
    }

    public void setUserInt(final long imid, final int rsaEnable) {
        saveValue("rsa_enable", String.valueOf(rsaEnable), imid);
    }

    public void saveCookie(final String name, final String cookie, final long imid) {
        saveValue(name, cookie, imid);
    }

    public synchronized void saveValue(final String key, final String value, final long imid) {
        prefs.edit().putString(valueKey(key, imid), value).apply();
    }

    private static String valueKey(final String key, final long imid) {
        // Example: key "flag" with imid 123 gives "123.flag".
        return imid + "." + key;
    }
}
