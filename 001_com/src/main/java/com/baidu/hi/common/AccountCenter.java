/*
 * Gives the login commands the signed-in uid and account by forwarding each read to
 * AccountManager. Both classes therefore always see the same account: a uid of 0 and a null user
 * while nobody is signed in.
 */
package com.baidu.hi.common;

import com.baidu.hi.entity.UserAccount;

/**
 * 帐号中心（登录命令使用的入口）.
 * Another name for the signed-in account: reads go to {@link AccountManager}, which holds it.
 */
public class AccountCenter {

    private static final AccountCenter INSTANCE = new AccountCenter();

    private AccountCenter() {
    }

    public static AccountCenter getInstance() {
        return INSTANCE;
    }

    public long getUid() {
        return AccountManager.getInstance().getCurrentUid();
    }

    public UserAccount getCurrentUser() {
        return AccountManager.getInstance().getCurrentAccount();
    }
}
