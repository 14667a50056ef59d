/*
 * Orders records newest login first: a later lastLoginTime sorts earlier, and equal times compare
 * as equal.
 */
package com.baidu.hi.common;

import java.util.Comparator;

/**
 * 按照最后登录时间排序，最近登录的在前.
 */
final class UserRecordComparator implements Comparator<UserRecord> {
    @Override
    public int compare(UserRecord r1, UserRecord r2) {
        return r1.lastLoginTime < r2.lastLoginTime ? 1 : (r1.lastLoginTime == r2.lastLoginTime ? 0 : -1);
    }
}
