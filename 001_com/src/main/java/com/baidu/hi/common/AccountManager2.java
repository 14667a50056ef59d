/*
 * Serves the voice, task and web app modules the signed-in account and its ids by forwarding to
 * AccountManager. Every getter returns exactly what AccountManager returns at that moment, and
 * nothing is cached here. The one write, saveAccount, changes the shared account object and the
 * users table together.
 */
package com.baidu.hi.common;

import com.baidu.hi.entity.UserAccount;

/**
 * 当前登录帐号（语音、任务、网页应用等模块使用的入口）.
 * Another name for the signed-in account: every read goes to {@link AccountManager}, which holds
 * the account.
 */
public class AccountManager2 {

    private static volatile AccountManager2 instance;

    private AccountManager2() {
    }

    public static AccountManager2 getInstance() {
        if (instance == null) {
            synchronized (AccountManager2.class) {
                if (instance == null) {
                    instance = new AccountManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every call rather than stored, so this class keeps no reference of its own to
     * the account holder.
     */
    private static AccountManager manager() {
        return AccountManager.getInstance();
    }

    public UserAccount getCurrentAccount() {
        return manager().getCurrentAccount();
    }

    public UserAccount getCurrentUser() {
        return manager().getCurrentAccount();
    }

    public UserAccount getUserInfo() {
        return manager().getCurrentAccount();
    }

    /** The signed-in user as a contact of their own (name shown in call logs, ...). */
    public UserAccount getCurrentContact() {
        return manager().getCurrentAccount();
    }

    public long getCurrentImid() {
        return manager().getCurrentUid();
    }

    public long getCurrentUid() {
        return manager().getCurrentUid();
    }

    public long getUid() {
        return manager().getCurrentUid();
    }

    public long getImid() {
        return manager().getCurrentUid();
    }

    public long getImId() {
        return manager().getCurrentUid();
    }

    public long getSelfImid() {
        return manager().getCurrentUid();
    }

    /** The signed-in imid as text, as tasks name their creator. */
    public String getCbdImid() {
        // Null while nobody is signed in, while the long getters return 0 then.
        return manager().getCurrentUserId();
    }

    public String getUserId() {
        return manager().getCurrentUserId();
    }

    public long getCorpId() {
        return manager().getCorpId();
    }

    public String getAccount() {
        return manager().getAccount();
    }

    public String getAccountName() {
        return manager().getAccount();
    }

    /**
     * Saves the corp mail account a web app signed in with, on the signed-in account and in the
     * users table.
     */
    public void saveAccount(final String name, final String password) {
        // With no signed-in account, nothing is saved in memory or in the table.
        UserAccount account = manager().getCurrentAccount();
        if (account == null) {
            return;
        }
        // The object changed is the one AccountManager caches, so every reader sees the new mail
        // account at once, before the table write.
        account.setCorpEmail(name);
        account.setCorpEmailPassword(password);
        UserDbUtil.getInstance().updateCorpEmail(account.imid, name, password);
    }
}
