/*
 * Keeps the signed-in account in one cached UserAccount and hands it to every reader; many getters
 * are other names for the same few values. getCurrentAccount asks UserDbUtil for the logged-in row
 * on every call and keeps the cached object while that row's imid stays the same, so state set
 * only in memory lasts until the account changes. Setters fetch the account first and do nothing
 * when there is none. Otherwise they change the object and then the matching columns of the users
 * table. The device key lives in per-user preferences instead.
 */
package com.baidu.hi.common;

import com.baidu.hi.db.holder.UserProfileCVBuilder;
import com.baidu.hi.entity.UserAccount;

/**
 * 当前登录帐号.
 * Holds the signed-in account (the row of the users table that is marked logged in) and the
 * account state the rest of the program reads and sets: corp, authentication, beep ticket.
 * Every change is written to the users table as well, so it survives a restart.
 * Ids are 0, and the string ids null, while nobody is signed in.
 */
public class AccountManager {

    private static final String DEVICE_AUTH_KEY = "device_auth_key";

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile AccountManager instance;

    /**
     * Guards only the compare-and-replace of currentAccount; the database read happens before it,
     * outside the lock.
     */
    private final Object lock = new Object();

    private UserAccount currentAccount;

    /** Last auth action the server sent for this account; kept for the session only. */
    private int authAction;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * The cached account, loaded again from the users table whenever the signed-in account there
     * changes. Returns null while nobody is signed in.
     */
    public UserAccount getCurrentAccount() {
        // Read outside the lock, so two threads may each load a row. Whichever enters the lock
        // second either keeps the object already cached (same imid) or replaces it.
        UserAccount loggedIn = UserDbUtil.getInstance().getNowLoginUser();
        synchronized (lock) {
            // The cache is replaced when nobody is logged in (which clears it), when nothing is
            // cached yet, or when the imid differs. Example: cached imid 42 and the table says 42,
            // so the old object and its in-memory changes are kept; the table says 57, so the new
            // row replaces it.
            if (loggedIn == null || currentAccount == null || currentAccount.imid != loggedIn.imid) {
                currentAccount = loggedIn;
            }
            return currentAccount;
        }
    }

    public UserAccount getCurrentUser() {
        return getCurrentAccount();
    }

    public UserAccount getUser() {
        return getCurrentAccount();
    }

    public UserAccount getUserAccount() {
        return getCurrentAccount();
    }

    /** The account whose settings (beep agent id, ...) apply now. */
    public UserAccount getConfig() {
        return getCurrentAccount();
    }

    // ------------------------------------------------------------------ ids

    public long getCurrentUid() {
        UserAccount account = getCurrentAccount();
        // 0 stands for nobody signed in; isSelf depends on this.
        return account == null ? 0L : account.imid;
    }

    public long getUid() {
        return getCurrentUid();
    }

    public long getCurrentImid() {
        return getCurrentUid();
    }

    public long getCurrentImId() {
        return getCurrentUid();
    }

    public long getMyImid() {
        return getCurrentUid();
    }

    public long getImid() {
        return getCurrentUid();
    }

    public long getOwnerUid() {
        return getCurrentUid();
    }

    public boolean isSelf(final long imid) {
        // Requiring a non-zero imid keeps isSelf(0) false while nobody is signed in, when
        // getCurrentUid also returns 0.
        return imid != 0L && imid == getCurrentUid();
    }

    /**
     * The signed-in imid as text; it names the user's own databases. Null while nobody is signed
     * in.
     */
    public String getCurrentUserId() {
        UserAccount account = getCurrentAccount();
        // The imid in decimal, e.g. 12345 becomes "12345".
        return account == null ? null : String.valueOf(account.imid);
    }

    public String getUserId() {
        return getCurrentUserId();
    }

    public String getUidString() {
        return getCurrentUserId();
    }

    public String getAccountId() {
        return getCurrentUserId();
    }

    public String getAccountKey() {
        return getCurrentUserId();
    }

    public String getCurrentPuid() {
        return getCurrentUserId();
    }

    /** The account's user id at the passport server. */
    public String getBuid() {
        UserAccount account = getCurrentAccount();
        return account == null ? null : account.getUid();
    }

    // ------------------------------------------------------------------ names

    /** The sign-in name of the account. */
    public String getAccount() {
        UserAccount account = getCurrentAccount();
        return account == null ? null : account.account;
    }

    public String getAccountName() {
        return getAccount();
    }

    public String getCurrentAccountName() {
        return getAccount();
    }

    public String getUserName() {
        return getAccount();
    }

    public String getLoginName() {
        return getAccount();
    }

    public String getBdid() {
        return getAccount();
    }

    public String getNickname() {
        UserAccount account = getCurrentAccount();
        return account == null ? null : account.nickname;
    }

    public String getCurrentDisplayName() {
        UserAccount account = getCurrentAccount();
        return account == null ? null : account.getDisplayName();
    }

    public String getSessionToken() {
        UserAccount account = getCurrentAccount();
        return account == null ? null : account.getAccToken();
    }

    // ------------------------------------------------------------------ corp and authentication

    public long getCorpId() {
        UserAccount account = getCurrentAccount();
        return account == null ? 0L : account.getCorpId();
    }

    public void setCorpId(final long corpId) {
        UserAccount account = getCurrentAccount();
        // With nobody signed in, neither memory nor the users table changes.
        if (account == null) {
            return;
        }
        account.setCorpId(corpId);
        // The table write follows the in-memory change, so readers of the cached object already
        // see the new corp id while the write runs.
        UserDbUtil.getInstance().updateEappCorpId(account.imid, corpId);
    }

    /** The corp's app agent is the agent beep notices come from. */
    public void setAppAgentId(final long appAgentId) {
        UserAccount account = getCurrentAccount();
        if (account == null) {
            return;
        }
        account.setBeepAgentId(appAgentId);
        UserDbUtil.getInstance().updateBeepAgentId(account.imid, appAgentId);
    }

    /**
     * Saves what the server said at sign-in about the corp account: whether it is authenticated,
     * its status, its user id in the corp and whether its data must be fetched again.
     */
    public void setLoginInfo(final boolean authed, final int status, final String corpUserId,
                             final boolean refresh) {
        UserAccount account = getCurrentAccount();
        if (account == null) {
            return;
        }
        account.setEappAuthed(authed);
        account.setEappStatus(status);
        account.setEappUserId(corpUserId);
        account.setBeepRefresh(refresh);
        // All four values go to the table in one update call, matching the four fields just set.
        UserDbUtil.getInstance().updateUserState(account.imid, authed, status, corpUserId, refresh);
    }

    public void setCorpAuthed(final boolean authed) {
        UserAccount account = getCurrentAccount();
        if (account == null) {
            return;
        }
        account.setEappAuthed(authed);
        // The row update takes all four state values, so the three unchanged ones are taken from
        // the cached account and written back with the new flag.
        UserDbUtil.getInstance().updateUserState(account.imid, authed, account.getEappStatus(),
                account.getEappUserId(), account.isBeepRefresh());
    }

    /**
     * Kept on the manager, not on the account, so replacing the cached account does not clear it.
     */
    public void setAuthAction(final int authAction) {
        this.authAction = authAction;
    }

    /** The key this device got when the corp authenticated it; sent with the device binding. */
    public void setDeviceAuthKey(final String key) {
        // Stored in per-user preferences under DEVICE_AUTH_KEY; getBindKey reads the same key and
        // returns null when none was saved.
        PreferenceUtil.setUserString(DEVICE_AUTH_KEY, key);
    }

    public String getBindKey() {
        return PreferenceUtil.getUserString(DEVICE_AUTH_KEY, null);
    }

    public void setBeepAuthed(final boolean authed) {
        UserAccount account = getCurrentAccount();
        if (account != null) {
            // Only the cached object changes and nothing reaches the users table. The flag lasts
            // until getCurrentAccount replaces the cached account.
            account.setBeepAuth(authed);
        }
    }

    public void saveTgt(final String tgt) {
        UserAccount account = getCurrentAccount();
        if (account == null) {
            return;
        }
        account.setBeepTgt(tgt);
        UserDbUtil.getInstance().updateBeepTgt(account.imid, tgt);
    }

    // ------------------------------------------------------------------ profile

    /** Copies the profile fields the builder changed into the cached account. */
    public void updateUserProfile(final UserProfileCVBuilder builder) {
        UserAccount account = getCurrentAccount();
        if (account != null && builder != null) {
            // copyValuesTo writes into the cached object only; no users table call is made here.
            builder.copyValuesTo(account);
        }
    }
}
