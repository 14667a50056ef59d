/*
 * Sorts accounts by lastLoginTime, with the comparison and its direction left to
 * ToastUtil.compare.
 */
package com.baidu.hi.common;

import com.baidu.hi.utils.ToastUtil;

import java.util.Comparator;

/**
 * 按照账号最后登录时间进行排序
 */
final class LastLoginComparator implements Comparator<AccountEntry> {
    public int compare(AccountEntry e1, AccountEntry e2) {
        return ToastUtil.compare(e1.lastLoginTime, e2.lastLoginTime);
    }
}
