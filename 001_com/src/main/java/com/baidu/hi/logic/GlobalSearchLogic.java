/*
 * Supports global search: it runs a search request through HttpClientMgr and keeps its url so that
 * it can be cancelled, and it works with the recent-search table in GlobalSearchDBUtil.
 * collectRecentEntries reads recent entries that match a key into the caller's fgList and bgMap
 * and tags each one. recordAsync later writes a chosen item back on TaskExecutor unless it carries
 * that tag, and saveRecord inserts it, posts a GlobalSearchDataChange and trims the table once it
 * passes 100 rows. Entries are compared as string maps by _id, uid, id and match_TYPE, with null
 * and empty treated alike.
 */
package com.baidu.hi.logic;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.mail.eas.lib.base.Objects;
import com.baidu.hi.mdc.interpreter.utils.StringUtils;
import com.baidu.hi.search.entity.SearchEntry;
import com.baidu.hi.search.event.GlobalSearchDataChange;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that tracks one pending HTTP request and offers static helpers for recent global
 * search entries.
 */
public class GlobalSearchLogic {
    private static volatile GlobalSearchLogic instance = null;

    /**
     * Holds the url of the latest loadData call. A newer call overwrites it, so
     * cancelPendingRequest reaches only the latest one.
     */
    String pendingRequestId = null;

    /**
     * The volatile field lets the unlocked first check see a fully built instance. The lock makes
     * sure only one instance is ever created.
     */
    public static GlobalSearchLogic getInstance() {
        if (instance == null) {
            synchronized (GlobalSearchLogic.class) {
                if (instance == null) {
                    instance = new GlobalSearchLogic();
                }
            }
        }
        return instance;
    }

    @Nullable
    public static SearchEntry findFirstMatch(@NonNull List<SearchEntry> source, @NonNull HashMap<String, String> item) {
        // An empty source returns null at once, the same result the loop would give.
        if (source.size() == 0) {
            return null;
        }

        // Returns the first entry in list order that matches; e.g. an item {uid: "5", match_TYPE:
        // "x"} matches an entry with no _id, uid "5", id "" and match_TYPE "x".
        for (SearchEntry sample : source) {
            if (isSameEntity(sample.getFields(), item)) {
                return sample;
            }
        }

        return null;
    }

    @NonNull
    public static String getStringOrEmpty(@NonNull HashMap<String, String> map, @NonNull String key) {
        // An absent key and a null value both give "", so callers never get null; e.g. {uid: null}
        // gives "" for uid.
        if (map.containsKey(key)) {
            String value = map.get(key);
            return value == null ? "" : value;
        } else {
            return "";
        }
    }

    public static boolean isSameEntity(HashMap<String, String> first, HashMap<String, String> second) {
        // All four fields must agree by isSameField's rules, so two maps with none of these fields
        // still count as the same.
        return isSameField(first, second, "_id")
                && isSameField(first, second, "uid")
                && isSameField(first, second, "id")
                && isSameField(first, second, "match_TYPE");
    }

    public static boolean isSameField(HashMap<String, String> first, HashMap<String, String> second, String field) {
        String f1 = first.get(field);
        String f2 = second.get(field);
        // Null (or absent) and "" are treated alike. For example, {uid: null} matches {uid: ""},
        // but "7" never matches null.
        if ((f1 == null && (f2 != null && f2.length() == 0))
                || (f2 == null && (f1 != null && f1.length() == 0))
                || (f1 == null && f2 == null)
                || Objects.equal(f1, f2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both reports share the event name "recent_choice" and differ only in their key, item_num or
     * opt.
     */
    public static void reportRecentItemNum(int isCount) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("item_num", isCount);
        BusinessReport report = new BusinessReport("recent_choice", jsonObject);
        // The report is handed to LocalLogForwarder; nothing is sent from here.
        LocalLogForwarder.getInstance().addReport(report);
    }

    /**
     * The 1 to 6 range is only a lint annotation; other values are put into the report unchecked.
     */
    public static void reportRecentOption(@IntRange(from = 1, to = 6) int option) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("opt", option);
        BusinessReport report = new BusinessReport("recent_choice", jsonObject);
        LocalLogForwarder.getInstance().addReport(report);
    }

    /**
     * Takes the first non-empty value of _id, uid, id, else "". For example, {_id: "", uid: "42"}
     * gives "42".
     */
    private static String buildPrimaryKey(HashMap<String, String> item) {
        String primaryKey = getStringOrEmpty(item, "_id");
        primaryKey = StringUtils.isEmpty(primaryKey) ? getStringOrEmpty(item, "uid") : primaryKey;
        primaryKey = StringUtils.isEmpty(primaryKey) ? getStringOrEmpty(item, "id") : primaryKey;
        primaryKey = StringUtils.isEmpty(primaryKey) ? "" : primaryKey;

        return primaryKey;
    }

    public void cancelPendingRequest() {
        // Clearing after cancel makes a second call do nothing; if a callback of the cancelled
        // request still arrives, it only sets the field to null again.
        if (pendingRequestId != null) {
            HttpClientMgr.getInstance().cancel(pendingRequestId);
            pendingRequestId = null;
        }
    }

    public void loadData(String url, final ResultCallback callback) {
        // Set before the request starts. Both fail and receive clear it, and the callback runs
        // only on receive.
        pendingRequestId = url;
        // The casts select the request overload that takes a parameter map and headers; the
        // request is sent with neither.
        HttpClientMgr.getInstance().request(url, (Map) null, (HttpHeader[]) null, new MessageListener() {
            @Override
            public void fail(int status, String msg) {

                pendingRequestId = null;
            }

            @Override
            public void receive(String body) {
                // A null callback is allowed; the request still runs and clears the pending url.
                if (callback != null) {
                    callback.onResult(body);
                }

                pendingRequestId = null;
            }

        });
    }

    /**
     * Groups the primary keys of recent entries by match_TYPE in fgList, with no duplicates per
     * type. It also puts the divider and the entries into bgMap.
     */
    public void collectRecentEntries(@NonNull HashMap<String, List<String>> fgList, @NonNull SparseArray<HashMap<String, String>> bgMap, @NonNull String searchKey) {
        // When the search returns no rows, neither fgList nor bgMap is touched and no divider is
        // added.
        List<SearchEntry> recentList = GlobalSearchDBUtil.getInstance().searchAndFilter(searchKey, 3);
        if (recentList.size() > 0) {
            // key 800 holds the divider row of the recent section, the entries follow after 801
            HashMap<String, String> seg = new HashMap<>();
            seg.put("match_TYPE", "type_recent_divide");
            bgMap.put(800, seg);

            for (int i = 0; i < recentList.size(); i++) {
                SearchEntry entry = recentList.get(i);
                HashMap<String, String> recentModule = entry.getFields();
                String matchType = getStringOrEmpty(recentModule, "match_TYPE");
                if (StringUtils.isEmpty(matchType)) {
                    // Entries before the faulty one are already written to fgList and bgMap when
                    // this throws.
                    throw new IllegalArgumentException("GlobalSearch matchType null, data is dirty");
                }

                String primaryKey = buildPrimaryKey(recentModule);
                // Repeated keys within one type are dropped; e.g. two recent entries with _id "42"
                // and match_TYPE "contact" add "42" once, though both rows still go into bgMap.
                if (fgList.containsKey(matchType)) {
                    List<String> modules = fgList.get(matchType);
                    if (!modules.contains(primaryKey)) {
                        modules.add(primaryKey);
                    }

                } else {
                    List<String> newRecords = new ArrayList<>();
                    newRecords.add(primaryKey);
                    fgList.put(matchType, newRecords);
                }

                // This tag makes recordAsync skip entries that came from the recent list.
                recentModule.put("source_from_recent", "true");
                // Keys run from 802 upward, e.g. 802, 803, 804 for three entries. Key 801 stays
                // empty.
                bgMap.put(i + 1 + 801, recentModule);
            }
        }
    }

    /**
     * True when GroupMemberDao.getFriendIds returns any id for this _id.
     */
    public boolean isInRecent(SearchEntry item) {
        // A missing or non-numeric _id makes parseLong throw NumberFormatException.
        long chatter = Long.parseLong(getStringOrEmpty(item.getFields(), "_id"));
        int isCount = GroupMemberDao.getInstance().getFriendIds(chatter).size();
        return isCount != 0;
    }

    public void recordAsync(@NonNull final HashMap<String, String> item) {
        // Entries taken from the recent list are not recorded again.
        if (item.containsKey("source_from_recent")) {
            return;
        }

        // The write runs on TaskExecutor, so the caller returns before the row is saved, and the
        // change event is posted from that task's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveRecord(item);
            }
        });
    }

    public boolean isBookmarked(SearchEntry item) {
        // Parses _id the same way as isInRecent, with the same exception for a missing or
        // non-numeric value; true when TopicFriendDBUtil holds a member row for this _id under the
        // current user.
        long chatter = Long.parseLong(getStringOrEmpty(item.getFields(), "_id"));
        long owner = AccountManager.getInstance().getCurrentUid();
        if (TopicFriendDBUtil.getInstance().getMember(chatter, owner) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The row is still written when _id is absent; that case is only logged in full at error
     * level.
     */
    void saveRecord(@NonNull HashMap<String, String> module) {
        StringBuilder logSb = new StringBuilder();
        logSb.append("\n");
        // A missing match_TYPE is logged as "null" rather than failing.
        String other = module.get("match_TYPE");
        logSb.append("match_TYPE").append(":").append(other);
        LogUtil.d("GlobalSearchLogic", "createGlobalSearchRecode:" + logSb.toString());
        if (!module.containsKey("_id")) {
            StringBuilder logItemSb = new StringBuilder();
            logItemSb.append("\n");
            for (HashMap.Entry<String, String> entry : module.entrySet()) {
                logItemSb.append(entry.getKey()).append(":").append(entry.getValue() == null ? "null" : entry.getValue()).append("\n");
            }

            LogUtil.e("global search develop", logItemSb.toString());
        }

        // Listeners are told only when insertOrUpdate does not return -1.
        if (GlobalSearchDBUtil.getInstance().insertOrUpdate(module) != -1L) {
            final GlobalSearchDataChange change = new GlobalSearchDataChange();
            HiApplication.getInstance().postEvent(change);
        }

        // Counted after the insert, so the new row is included. For example, 101 rows leads to
        // trimOldest(10).
        if (GlobalSearchDBUtil.getInstance().getCount() > 100L) {
            GlobalSearchDBUtil.getInstance().trimOldest(10);

        }
    }

    /**
     * receive passes the raw response body string through as the Object.
     */
    public interface ResultCallback {
        void onResult(Object data);
    }
}
