/*
 * Thin wrapper over the CacheRecordDao singleton: loading every page-cache record and updating one
 * both go straight to the DAO.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.pagecache;

import android.content.Context;

import com.baidu.hi.dao.CacheRecordDao;

import java.util.List;

/**
 * 资源到记录的引用
 */

class CacheRecordSource {

    /**
     * The context is accepted but not stored; all access goes through the DAO singleton.
     */
    public CacheRecordSource(Context context) {
    }

    /**
     * 加载所有信息
     * @return 缓存信息列表
     */
    public List<CacheRecord> loadAll() {
        // The list is exactly what the DAO returns; nothing is filtered or copied here.
        return CacheRecordDao.getInstance().loadAll();
    }

    /**
     * 更新缓存信息
     * @param record 缓存信息
     * @return 是否更新成功
     */
    public boolean updateRecord(CacheRecord record) {
        // Returns whatever the DAO reports; the caller decides how to handle a false result.
        return CacheRecordDao.getInstance().update(record);
    }

}
