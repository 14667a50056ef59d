/*
 * Holds one saved login: account, imid, token and last login time. isValid needs all three strings
 * non-empty. lastLoginTime has package access so LastLoginComparator can read it.
 */
package com.baidu.hi.common;

import com.baidu.hi.utils.StringUtils2;

/**
 * 账号实体
 */
public class AccountEntry {
    public final String account;    // 账号
    public String imid;   // imid
    public final String token;      // token
    long lastLoginTime;             // 该账号最后一次登录的时间

    public AccountEntry(String account, String imid, String token, long lastLoginTime) {
        this.account = account;
        this.imid = imid;
        this.token = token;
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isValid() {
        return StringUtils2.isNotEmpty(account)
                && StringUtils2.isNotEmpty(imid)
                && StringUtils2.isNotEmpty(token);
    }


    @Override
    public String toString() {
        // Fields are joined with "@content_op" and the result ends with "@user_op". For example,
        // ("a","b","c",5) gives "a@content_opb@content_opc@content_op5@user_op".
        return account
                + "@content_op"
                + imid
                + "@content_op"
                + token
                + "@content_op"
                + lastLoginTime
                + "@user_op"
                ;
    }
}
