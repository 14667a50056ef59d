/*
 * Writes opened search hits to the history table on a background executor, capped at HISTORY_LIMIT
 * rows, and runs the web request of a search so that only the newest answer reaches the screen.
 * Every add method ends in saveSearchHistory. request, cancelRequest and isLatest share one
 * counter under the object's lock: each request takes the next number, and an answer is passed on
 * only if the counter hasn't moved since.
 */
package com.baidu.hi.logic;

import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.HashMap;

/**
 * What the global search keeps of the user's reading: the hits opened from a search go into the
 * search history (shown as suggestions later), and the web part of a search is fetched here, one
 * request at a time.
 */
public class SearchHistoryManager {

    private static final String TAG = "MessageReadManager";

    /** Hits the search history keeps; older ones are dropped. */
    static final int HISTORY_LIMIT = 30;

    /** Answer to a web search. */
    public interface ReadCallback {
        /** The page's text; null when the request failed. */
        void onResult(Object data);
    }

    private static volatile SearchHistoryManager instance;

    /** Counts requests; an answer is handed on only while its request is the latest. */
    private int requestId;

    private SearchHistoryManager() {
    }

    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager();
                }
            }
        }
        return instance;
    }

    /** A field of a search hit; "" when it has none. */
    public static String getValue(HashMap<String, String> map, String key) {
        return map == null ? "" : GlobalSearchLogic.getStringOrEmpty(map, key);
    }

    /** A hit the user opened goes into the search history. */
    public void addSearchHistory(HashMap<String, String> hit) {
        saveSearchHistory(hit);
    }

    /** An app hit the user opened goes into the search history. */
    public void onSearchItemClick(HashMap<String, String> hit) {
        saveSearchHistory(hit);
    }

    /** A message hit the user opened goes into the search history. */
    public void markRead(HashMap<String, String> hit) {
        saveSearchHistory(hit);
    }

    /** Stores the hit (replacing the same one stored before) and keeps the newest HISTORY_LIMIT. */
    public void saveSearchHistory(final HashMap<String, String> hit) {
        if (hit == null || hit.isEmpty()) {
            return;
        }
        // Copied so that changes the caller makes to hit after this call don't reach the
        // background write.
        final HashMap<String, String> copy = new HashMap<>(hit);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GlobalSearchDBUtil db = GlobalSearchDBUtil.getInstance();
                if (db == null) {
                    return;
                }
                db.insertOrUpdate(copy);
                // e.g. 33 rows after the insert gives a surplus of 3 and drops the three oldest;
                // 30 or fewer drops nothing.
                int surplus = db.getCount() - HISTORY_LIMIT;
                if (surplus > 0) {
                    db.trimOldest(surplus);
                }
            }
        });
    }

    /** Fetches url; callback gets the page unless another request came first. */
    public void request(String url, final ReadCallback callback) {
        final int id;
        synchronized (this) {
            // Taken under the lock so two requests started together never share a number.
            id = ++requestId;
        }
        HttpClientMgr.getInstance().get(url, null, null, new MessageListener() {
            @Override
            public void receive(String page) {
                // With request 1 still in flight, request 2 moves the counter to 2, so when 1's
                // page arrives isLatest(1) is false and the page is dropped.
                if (isLatest(id)) {
                    // callback is called without a null check, so it must not be null.
                    callback.onResult(page);
                }
            }

            @Override
            public void fail(int code, String response) {
                LogUtil.e(TAG, "request failed: " + code);
                if (isLatest(id)) {
                    // A failure reaches the callback as null only while its request is still the
                    // latest.
                    callback.onResult(null);
                }
            }
        });
    }

    /** The answer to the request under way, if any, is dropped. */
    public synchronized void cancelRequest() {
        // Moving the counter past every issued id makes any answer still on its way fail isLatest.
        requestId++;
    }

    private synchronized boolean isLatest(int id) {
        return id == requestId;
    }
}
