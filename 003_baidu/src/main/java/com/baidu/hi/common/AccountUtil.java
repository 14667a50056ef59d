/*
 * Keeps the logged-in user in memory and writes each change through to LoginSession. It also
 * stores and reads the list of remembered login accounts in preferences. The singleton loads
 * currentUser lazily from LoginSession.getLoginUser the first time a getter or setter needs it.
 * Every setter updates the cached object and also persists the change. The static record helpers
 * encode each account as fields joined by "@content_op", with records joined by "@user_op".
 * loadUserRecords parses that encoding back into sorted UserRecord objects.
 */
package com.baidu.hi.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.hi.HiApplication;
import com.baidu.hi.account.callback.UserConsumer;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.DatabaseEncryption;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AccountUtil {
    /**
     * volatile is needed by the double-checked locking in getInstance, so that other threads never
     * see a partly built instance.
     */
    private volatile static AccountUtil instance;

    /**
     * Only setLoginOptions, setCurrentUserState and setCurrentUserSwitch synchronize on this lock.
     * Each of them rewrites all four login options from the cached user.
     */
    private final Object lock = new Object();

    /**
     * Stays null until a login user exists. loadCurrentUser leaves it unchanged when LoginSession
     * has none.
     */
    private UserInfo2 currentUser;

    private AccountUtil() {
    }

    /**
     * Stores the concatenation of every record's toString, inserting no separator of its own.
     */
    public static void saveUserList(final List<UserRecord> users) {
        StringBuilder build = new StringBuilder();
        for (UserRecord userRecord : users) {
            build.append(userRecord.toString());
        }
        PreferenceUtil.addSavedUserList(build.toString());
    }

    /**
     * Matches records by loginName and mutates the caller's list. A match has its lastLoginTime
     * and imid refreshed in place. A new record is appended both to the list and, last, to the
     * encoded string. For example, records [a, b] plus a new c encode as "a@user_opb@user_opc".
     * Re-adding b instead leaves two entries and a trailing separator, which loadUserRecords skips
     * as an empty piece.
     */
    private static void upsertUserRecord(final List<UserRecord> users, final UserRecord newUser) {
        boolean newUserIsNew = true;
        StringBuilder build = new StringBuilder();
        for (UserRecord userRecord : users) {
            if (userRecord.loginName.equals(newUser.loginName)) {
                userRecord.lastLoginTime = newUser.lastLoginTime;
                userRecord.imid = newUser.imid;
                newUserIsNew = false;
            }
            build.append(userRecord.toString()).append("@user_op");
        }
        if (newUserIsNew) {
            users.add(newUser);
            build.append(newUser.toString());
        }
        PreferenceUtil.addSavedUserList(build.toString());
    }

    /**
     * Records an account only for the two email or phone login parameter values and ignores any
     * other value. Switching on a String requires the preference value to be non-null.
     */
    public static void addCurrentUserRecord(final List<UserRecord> userRecordList, final UserInfo2 currentUser) {
        String currentLoginParams = PreferenceUtil.getI18nVersionParams();

        switch (currentLoginParams) {
            case "HiAccountLoginFragment_email":
            case "HiAccountLoginFragment_phone":
                UserRecord userRecord = new UserRecord(currentUser.getAccountName(), String.valueOf(currentUser.imid),
                        currentLoginParams, System.currentTimeMillis());
                upsertUserRecord(userRecordList, userRecord);
                break;
            default:
                break;
        }
    }

    public static AccountUtil getInstance() {
        if (instance == null) {
            synchronized (AccountUtil.class) {
                if (instance == null) {
                    instance = new AccountUtil();
                }
            }
        }
        return instance;
    }

    /**
     * When no login user exists, it logs and keeps the previous currentUser, which may still be
     * null.
     */
    private void loadCurrentUser() {
        UserInfo2 user = LoginSession.getInstance().getLoginUser();
        if (user != null) {
            currentUser = user;
        } else {
            LogUtil.e("AccountUtil", "WARNING:no login user.");
        }
    }

    /**
     * Looks up the session entry for the current imid, which is 0 when no user is loaded. If a
     * cached user exists, it copies that entry's token onto the cached user before returning it.
     * It returns "" when no entry is found.
     */
    private String lookupCachedToken() {
        UserInfo2 user = LoginSession.getInstance().getUserByImid(getInstance().getCurrentUserId());
        if (user != null) {
            UserInfo2 u = getInstance().getCurrentUser();
            if (null != u) {
                u.setAccToken(user.getAccToken());
                return u.getAccToken();
            } else {
                return user.getAccToken();
            }
        }
        return "";
    }

    /**
     * Each piece needs at least three non-empty fields: account, imid and login parameters. A
     * fourth field is read as the login time only when exactly four are present, so five fields
     * leave the time at 0. A non-numeric time throws inside the try block, and that record is
     * logged and dropped. An empty saved string splits into one empty piece, which is skipped,
     * giving an empty list.
     */
    @NonNull
    public static List<UserRecord> loadUserRecords() {
        String savedUserList = PreferenceUtil.getSavedUserList();
        List<UserRecord> userRecords = new LinkedList<>();
        String[] lists = savedUserList.split("@user_op");
        for (String singleList : lists) {
            if (!StringUtil2.isNotEmpty(singleList)) {
                continue;
            }
            String[] items = singleList.split("@content_op");
            // 帐号、imid、登录参数、登录时间（可选）
            if (items.length < 3 || !StringUtil2.isNotEmpty(items[0])
                    || !StringUtil2.isNotEmpty(items[1]) || !StringUtil2.isNotEmpty(items[2])) {
                continue;
            }
            String account = items[0];
            String imid = items[1];
            String i18nVersionParams = items[2];
            try {
                long lastLoginTime = 0;
                if (items.length == 4) {
                    lastLoginTime = Long.valueOf(items[3]);
                }
                userRecords.add(new UserRecord(account, imid, i18nVersionParams, lastLoginTime));
            } catch (Exception e) {
                LogUtil.e("AccountUtil", "Paers user list exception", e);
            }
        }

        Collections.sort(userRecords, new UserRecordComparator());

        return userRecords;
    }

    /**
     * Persists to LoginSession before touching the cached object. If no login user can be loaded,
     * it does nothing.
     */
    public void setCredentials(final String password, final String username) {
        if (currentUser == null) {
            loadCurrentUser();
        }
        if (currentUser != null) {
            LoginSession.getInstance().updateCredentials(currentUser.imid, password, username);
            currentUser.setPassword(password);
            currentUser.setInputAccount(username);
        }
    }

    public void setLastLoginTime(final long lastLoginTime) {
        if (currentUser == null) {
            loadCurrentUser();
        }
        if (currentUser != null) {
            currentUser.lastLoginTime = lastLoginTime;
            LoginSession.getInstance().updateLastLoginTime(currentUser.imid, lastLoginTime);
        }
    }

    public void setCurrentCorpId(final long currentCorpId) {
        if (currentUser == null) {
            loadCurrentUser();
        }
        if (currentUser != null) {
            currentUser.setCorpId(currentCorpId);
            LoginSession.getInstance().updateCorpId(currentUser.imid, currentCorpId);
        }
    }

    /**
     * Because getCurrentUserId returns 0 when no user is loaded, isCurrentUser(0) is true in that
     * state.
     */
    public boolean isCurrentUser(final long imid) {
        if (imid !=  getCurrentUserId()) {
            return false;
        }
        return true;
    }

    public void setCurrentUserFlag(final long flag) {
        if (currentUser == null) {
            loadCurrentUser();
        }
        if (currentUser != null) {
            currentUser.setFlag(flag);
            LoginSession.getInstance().updateFlag(currentUser.imid, flag);
        }
    }

    /**
     * A user with imid 0 is still cached but is neither registered with LoginSession nor reported
     * to CrabSDK. Crash-reporter failures are logged and do not stop the call.
     */
    public void setCurrentUser(final UserInfo2 nowUser) {
        if (nowUser == null) {
            LogUtil.e("AccountUtil", "accountutil-setnowuser:null");
            return;
        }
        currentUser = nowUser;
        if (nowUser.imid == 0) {
            LogUtil.d("AccountUtil", "user is [" + nowUser.toString() + "], and its imid is [" + nowUser.imid +
                    "]; accout is [" + nowUser.account + "]");
            return;
        }
        LoginSession.getInstance().setCurrentImid(nowUser.imid);
        if (HiApplication.exceptionLogEnabled) {
            try {
                CrabSDK.setUsersCustomKV("USER_IMID", String.valueOf(nowUser.imid));
                CrabSDK.setUsersCustomKV("USER_DISPLAYNAME", nowUser.getDisplayName());
                CrabSDK.setUserName(nowUser.getAccountName());
                CrabSDK.setUid(nowUser.getAccountName());
            } catch (Exception e) {
                LogUtil.e("AccountUtil", "Crab.setUserName Exception" + e.getMessage());
            }
        }
    }

    public void populateCurrentUser(final UserConsumer consumer) {
        UserInfo2 user = getCurrentUser();
        if (user != null) {
            consumer.accept(user);
        }
    }

    /**
     * Holding the lock keeps these four fields and their persisted copy consistent with the other
     * two locked setters. Those setters re-send all four current values.
     */
    public void setLoginOptions(final boolean switchPrivate, final int deviceFlag, final String englishNick,
                                final boolean isDeviceLogin) {
        synchronized (lock) {
            if (currentUser == null) {
                loadCurrentUser();
            }
            if (currentUser != null) {
                currentUser.setSwitchPrivate(switchPrivate);
                currentUser.setState(deviceFlag);
                currentUser.setDeviceLogin(isDeviceLogin);
                currentUser.setEnglishNick(englishNick);
                LoginSession.getInstance().updateLoginOptions(currentUser.imid, switchPrivate, deviceFlag,
                        englishNick, isDeviceLogin);
            }
        }
    }

    public void setCurrentUserState(final int state) {
        synchronized (lock) {
            if (currentUser == null) {
                loadCurrentUser();
            }
            if (currentUser != null) {
                currentUser.setState(state);
                LoginSession.getInstance().updateLoginOptions(currentUser.imid, currentUser.isSwitchPrivate(),
                        currentUser.getState(), currentUser.getEnglishNick(), currentUser.isDeviceLogin());
            }
        }
    }

    public void setCurrentUserOption(final boolean isRegMobilePhone) {
        if (currentUser == null) {
            loadCurrentUser();
        }
        if (currentUser != null) {
            currentUser.setDeviceLogin(isRegMobilePhone);
            LoginSession.getInstance().updateDeviceLogin(currentUser.imid, isRegMobilePhone);
        }
    }

    public void setCurrentUserSwitch(final boolean switchPrivate) {
        synchronized (lock) {
            if (currentUser == null) {
                loadCurrentUser();
            }
            if (currentUser != null) {
                currentUser.setSwitchPrivate(switchPrivate);
                LoginSession.getInstance().updateLoginOptions(currentUser.imid, currentUser.isSwitchPrivate(),
                        currentUser.getState(), currentUser.getEnglishNick(), currentUser.isDeviceLogin());
            }
        }
    }

    /**
     * Unlike the other setters, it does not load the user first. The token is persisted to
     * LoginSession even when no user is cached.
     */
    public void setAccessToken(final String accessToken) {
        if (currentUser != null) {
            currentUser.setAccToken(accessToken);
        }
        LoginSession.getInstance().updateAccessToken(accessToken);
    }

    public UserInfo2 findUser(final String username) {
        return LoginSession.getInstance().findUser(username);
    }

    public void setCurrentUserNickname(final String currentUserNickname) {
        if (currentUser == null) {
            loadCurrentUser();
        }
        if (currentUser != null) {
            currentUser.nickname = currentUserNickname;
            LoginSession.getInstance().updateNickname(currentUser.imid, currentUserNickname);
        }
    }

    public long getCorpId() {
        if (currentUser != null) {
            return currentUser.getCorpId();
        } else {
            loadCurrentUser();
            if (currentUser != null) {
                return currentUser.getCorpId();
            } else {
                return 0;
            }
        }
    }

    /**
     * Requires an already cached user, since this method neither loads one nor checks for null.
     */
    public void clearPassword() {
        currentUser.setPassword("");
    }

    /**
     * Falls back to lookupCachedToken when the cached token is empty or null, so the result is ""
     * rather than null when no token exists anywhere.
     */
    public String getAccessToken() {
        String accessToken = "";
        if (currentUser != null) {
            accessToken = currentUser.getAccToken();
        } else {
            loadCurrentUser();
            if (currentUser != null) {
                accessToken = currentUser.getAccToken();
            }
        }

        if (TextUtils.isEmpty(accessToken)) {
            accessToken = lookupCachedToken();
        }

        return accessToken;
    }

    public long getCurrentUserId() {
        if (currentUser != null) {
            return currentUser.imid;
        } else {
            loadCurrentUser();
            if (currentUser == null) {
                return 0;
            } else {
                return currentUser.imid;
            }
        }
    }

    public boolean hasBduss() {
        UserInfo2 user = getCurrentUser();
        return user != null
                && user.getBduss() != null
                && user.getBduss().length() != 0;
    }

    /**
     * Refuses to load from LoginSession until the user database is ready and returns null instead.
     * getCurrentUserId and the setters load without this check.
     */
    public UserInfo2 getCurrentUser() {
        if (currentUser != null) {
            return currentUser;
        } else {
            if (!DatabaseEncryption.isUserDbReady()) {
                LogUtil.e("AccountUtil", "no user db");
                return null;
            }
            loadCurrentUser();
            return currentUser;
        }
    }

    /**
     * These three getters read LoginSession directly when nothing is cached and do not fill
     * currentUser. They return null when no login user exists.
     */
    public String getCurrentUserIdString() {
        if (currentUser != null) {
            return String.valueOf(currentUser.imid);
        } else {
            UserInfo2 user = LoginSession.getInstance().getLoginUser();
            if (user == null) {
                return null;
            } else {
                return String.valueOf(user.imid);
            }
        }
    }

    public String getUsername() {
        if (currentUser != null) {
            return currentUser.getAccountName();
        } else {
            UserInfo2 user = LoginSession.getInstance().getLoginUser();
            if (user == null) {
                return null;
            } else {
                return user.getAccountName();
            }
        }
    }

    public String getAccount() {
        if (currentUser != null) {
            return currentUser.account;
        } else {
            UserInfo2 user = LoginSession.getInstance().getLoginUser();
            if (user == null) {
                return null;
            } else {
                return user.account;
            }
        }
    }

}
