/*
 * Holds one account record for the login list and renders it as the separator-joined text that the
 * stored list is built from.
 */
package com.baidu.hi.common;

/**
 * 登录过的帐号记录：帐号、imid、登录参数、最后登录时间.
 * Saved in the preferences as text: the fields joined with "@content_op", the record ended with
 * "@user_op"; AccountUtil.loadUserRecords reads that text back.
 */
public class UserRecord {
    public final String loginName;
    public String imid;
    public final String i18nVersionParams;
    public long lastLoginTime;

    public UserRecord(String loginName, String imid, String i18nVersionParams, long lastLoginTime) {
        this.loginName = loginName;
        this.imid = imid;
        this.i18nVersionParams = i18nVersionParams;
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public String toString() {
        // Example: "a", "1", "p", 5 give "a@content_op1@content_opp@content_op5@user_op"; a field
        // that contains either separator would split wrongly when read back.
        return loginName
                + "@content_op"
                + imid
                + "@content_op"
                + i18nVersionParams
                + "@content_op"
                + lastLoginTime
                + "@user_op";
    }
}
