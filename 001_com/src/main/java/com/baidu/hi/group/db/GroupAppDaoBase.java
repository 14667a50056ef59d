/*
 * Base for the group-app file and message DAOs that binds each DAO to one shared
 * GroupAppCacheSqlHelper per derived database name.
 */
package com.baidu.hi.group.db;

import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.CipherDBUtil;
import com.baidu.hi.logic.CipherDbKeyLogic;

abstract class GroupAppDaoBase<T> extends BaseDao<T> {

    private String tagName;

    /**
     * 构造方法
     * @param name
     */
    GroupAppDaoBase(String name) {
        super();
        // The lock makes lookup and insert into dbHelperMap one step, so two DAOs can't each build
        // a helper for one name.
        synchronized (CipherDBUtil.class) {
            databaseName = CipherDbKeyLogic.getGroupAppDbName(name);
            GroupAppCacheSqlHelper dbHelper = (GroupAppCacheSqlHelper) dbHelperMap.get(databaseName);

            if (dbHelper == null) {
                dbHelper = new GroupAppCacheSqlHelper(databaseName);
                dbHelperMap.put(databaseName, dbHelper);
            }
        }
        if (tagName == null) {
            tagName = getClass().getSimpleName();
        }
    }
}
