/*
 * Serves cached web page files and tracks cache records per app agent. The constructor loads every
 * stored record into a map keyed by appAgentId. openStream returns a file's bytes from the
 * in-memory LRU store; on a miss it reads the file from disk and stores it. Record updates go to
 * the persistent record source under this object's lock.
 */
package com.baidu.hi.webapp.core.webview.cachemannager.pagecache;

import android.content.Context;
import android.util.Log;

import com.baidu.hi.HiApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 缓存模块
 */
public class CacheManager {
    private final CacheStore store; /* 存储 */
    private CacheRecordSource source;
    /**
     * Counted down once loadRecords has filled the map.
     */
    private final CountDownLatch loaded = new CountDownLatch(1); /* 加载同步 */
    private final Context mcontext = HiApplication.context;
    /**
     * Keyed by appAgentId, so a later record with the same id replaces the earlier one.
     */
    private final Map<Long, CacheRecord> records = new HashMap<>();

    /**
     * @param context 上下文
     */
    public CacheManager(Context context) {
        store = new LruCacheStore();
        loadRecords();
    }

    /**
     * 从数据存储中加载缓存记录
     */
    private void loadRecords() {
        // lock this as a writer
        synchronized (CacheManager.this) {
            source = new CacheRecordSource(mcontext);
            for (CacheRecord applet : source.loadAll()) {
                records.put(applet.appAgentId, applet);
            }
            loaded.countDown();
        }
    }

    /**
     * 从文件中获取数据
     * @param path 文件路径
     * @return 缓存数据
     */
    private CacheStore.CacheData readFile(String path) {
        InputStream fis = null;
        File file;
        CacheStore.CacheData cacheData = null;
        try {
            file = new File(path);
            fis = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            // The whole file is read into one buffer sized by its length. The data is cached and
            // returned only when that single read fills the buffer; otherwise null comes back. A
            // missing file raises an IOException and also gives null.
            if (fis.read(buf) == file.length()) {
                cacheData = new CacheStore.CacheData();
                cacheData.data = buf;
                store.put(path, cacheData);
            }
        } catch (IOException e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return cacheData;
    }

    /**
     * 获取缓存信息
     * @return 缓存信息
     */
    public Map<Long, CacheRecord> getRecords() {
        // Returns the live map, not a copy, so callers see later additions.
        return records;
    }

    /**
     * 更新缓存信息
     * @param record 缓存信息
     * @return 是否更新成功
     */
    public boolean updateRecord(CacheRecord record) {
        // lock this as a writer
        synchronized (CacheManager.this) {
            // Writes through the record source only; the in-memory map is left unchanged.
            return source.updateRecord(record);
        }
    }

    /**
     * 添加列表数据
     * @param addRecords 缓存列表
     */
    public void addRecords(List<CacheRecord> addRecords) {
        // Updates the in-memory map only, overwriting entries that share an appAgentId; nothing is
        // persisted here.
        for (CacheRecord record : addRecords) {
            records.put(record.appAgentId, record);
        }
    }

    /**
     * @param path 数据文件路径
     * @return data in inputstream
     */
    public InputStream openStream(String path) {
        ByteArrayInputStream inputStream = null;
        //从缓存中找
        CacheStore.CacheData cacheData = store.get(path);

        //缓存没有，从文件读取
        if (null == cacheData) {
            Log.d("从文件获取缓存[key] -> ", path);
            cacheData = readFile(path);
        }
        if (null != cacheData) {
            inputStream = new ByteArrayInputStream(cacheData.data);
        }

        System.out.println("============缓存模块里面 " + path);
        return inputStream;
    }
}
