/*
 * Persists web cache settings for enterprise apps in the webview_cache table and keeps
 * WebCacheManager in step with it. updateCacheConfigs reads each app's web cache JSON. Apps with
 * is_cache 1 become entries to store, and the others become domains to delete. Stored entries
 * replace table rows and are then handed to WebCacheManager. For deleted domains, the rows are
 * removed by domain and each app's in-memory cache is dropped by agent key. cursorToEntry and
 * entryToValues convert rows, with the exclude list kept as a JSON array string.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.webapp.core.webview.cachemannager.WebCacheManager;
import com.baidu.hi.webapp.core.webview.cachemannager.model.CacheKeys;
import com.baidu.hi.webapp.core.webview.cachemannager.model.WebCacheEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WebCacheDBUtil extends BaseDao{

    private WebCacheDBUtil(String baiduid) {
        super(baiduid);
    }

    /**
     * Returns null without a signed-in user id; otherwise returns the per-account instance cached
     * as "<user id>_WebCacheDBUtil".
     */
    public static WebCacheDBUtil getInstance() {

        WebCacheDBUtil dao = null;
        String baiduid = AccountManager.getInstance().getCurrentUserId();

        if (baiduid != null && !baiduid.isEmpty()) {
            String key = baiduid + "_" + "WebCacheDBUtil";

            dao = (WebCacheDBUtil) dbUtilMap.get(key);

            if (dao == null) {
                synchronized (WebCacheDBUtil.class) {
                    dao = (WebCacheDBUtil) dbUtilMap.get(key);
                    if (dao == null) {
                        dao = new WebCacheDBUtil(baiduid);
                        dbUtilMap.put(key, dao);
                    }
                }
            }
        }

        noOp(dao, baiduid, "WebCacheDBUtil");
        return dao;
    }

    /**
     * Columns are found by name. URL here is the String constant naming main_path; the field takes
     * precedence over the imported java.net.URL class in this expression.
     */
    protected WebCacheEntry cursorToEntry(Cursor cursor) {
        long appAgentId = cursor.getLong(cursor.getColumnIndex(COLUMN_APP_AGENT_ID));
        String domain = cursor.getString(cursor.getColumnIndex(COLUMN_DOMAIN));
        long lm = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_MODIFIED));
        long valid = cursor.getLong(cursor.getColumnIndex(COLUMN_FREQUENCY));
        String url = cursor.getString(cursor.getColumnIndex(URL));
        int status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
        int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        String exclude = cursor.getString(cursor.getColumnIndex(COLUMN_EXCLUDE));

        // The exclude column holds a JSON array of strings, e.g. ["/a","/b"], which is parsed back
        // into a list.
        ArrayList<String> excludeUrls = (ArrayList<String>) JSON.parseArray(exclude, String.class);

        WebCacheEntry cacheEntry = new WebCacheEntry
                .Builder(appAgentId, domain, lm, valid, url)
                .setType(type)
                .setStatus(status)
                .setExcludeUrls(excludeUrls)
                .build();
        return cacheEntry;
    }

    /**
     * Exclude URLs are serialized with JSON.toJSONString, the counterpart of the parseArray call
     * in cursorToEntry.
     */
    public ContentValues entryToValues(WebCacheEntry cacheEntry) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_AGENT_ID, cacheEntry.appAgentId);
        values.put(COLUMN_DOMAIN, cacheEntry.domain);
        values.put(COLUMN_LAST_MODIFIED, cacheEntry.lastModified);
        values.put(COLUMN_FREQUENCY, cacheEntry.accessFrequency);
        values.put(URL, cacheEntry.mainPath);
        values.put(COLUMN_TYPE, cacheEntry.type);
        values.put(COLUMN_STATUS, cacheEntry.status);
        values.put(COLUMN_EXCLUDE, JSON.toJSONString(cacheEntry.excludeUrls));
        return values;
    }

    public List<WebCacheEntry> getAllEntries() {
        // Reads every row of the table with no filter.
        Cursor cursor = queryRaw("SELECT * FROM " + getTableName(), (String[]) null);
        return cursorToList(cursor);
    }

    public void updateCacheConfigs (List<EappEntity> eappList) {
        List<WebCacheEntry> cacheList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();
        // Apps whose getWebCache() is null are skipped entirely: they are neither stored nor
        // deleted.
        for (EappEntity app : eappList) {
            if (app.getWebCache() != null) {
                JSONObject jsonObject = JSON.parseObject(app.getWebCache());
                if (jsonObject.getInteger("is_cache").intValue() == 1) {
                    try {
                        URL url = new URL(app.getUrl());
                        long appId = app.getAgentId();
                        String domain = url.getHost();
                        // Both time values are scaled by 1000 before storage, e.g. lm 1500 becomes
                        // 1500000 and duration 3600 becomes 3600000.
                        long lm = app.getLm() * 1000;
                        long valid = jsonObject.getLong("duration") * 1000;

                        ArrayList<String> excludeUrls =
                                (ArrayList<String>) JSON.parseArray(jsonObject.getString("exclude_url"), String.class);
                        WebCacheEntry cacheEntry = new WebCacheEntry.Builder(appId, domain, lm, valid, app.getUrl())
                                .setExcludeUrls(excludeUrls)
                                .build();
                        cacheList.add(cacheEntry);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        URL url = new URL(app.getUrl());
                        deleteList.add(url.getHost());

                        // The in-memory cache is cleared by agent id key, while the table row is
                        // deleted later by domain.
                        WebCacheManager.getInstance().removeByKey(CacheKeys.AGENT_PREFIX + app.getAgentId());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (cacheList.size() > 0) {
            // The table is written before WebCacheManager receives the same entries.
            replaceAll(cacheList);

            WebCacheManager.getInstance().putEntries(cacheList);
        }

        if (deleteList.size() > 0) {
            // Deletion runs after the replace, so a domain that appears in both lists ends up
            // deleted from the table.
            deleteByDomains(deleteList);
        }
    }

    private void deleteByDomains(List<String> domains) {
        // Builds a quoted, comma-separated IN list, doubling each single quote; e.g. a.com and
        // b'c.com give 'a.com','b''c.com'.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < domains.size(); i ++) {
            // 单引号转义，避免拼接SQL出错
            if (i == domains.size() - 1) {
                sb.append("'")
                    .append(String.valueOf(domains.get(i)).replace("'", "''"))
                    .append("'");
            } else {
                sb.append("'")
                .append(String.valueOf(domains.get(i)).replace("'", "''"))
                .append("',");
            }
        }
        execSql("DELETE FROM " + getTableName() + " where " + COLUMN_DOMAIN + " in " + "(" + sb + ")");
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToEntry(cursor);
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        return entryToValues((WebCacheEntry) entity);
    }

    @Override
    protected String getTableName() {
        return "webview_cache";
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    private static final String COLUMN_APP_AGENT_ID = "app_agent_id";
    private static final String COLUMN_DOMAIN = "domain";
    private static final String COLUMN_LAST_MODIFIED = "last_modifield";
    private static final String COLUMN_FREQUENCY = "access_frequency";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_EXCLUDE = "exclude";
    private static final String URL = "main_path";
    /**
     * Eight columns with no _id; cursorToEntry reads exactly these.
     */
    private static final String[] COLUMNS = {
            COLUMN_APP_AGENT_ID,
            COLUMN_DOMAIN,
            COLUMN_LAST_MODIFIED,
            COLUMN_FREQUENCY,
            URL,
            COLUMN_TYPE,
            COLUMN_STATUS,
            COLUMN_EXCLUDE
    };
}
