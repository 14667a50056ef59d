/*
 * Holds three independent paths used by global search. search builds request parameters,
 * optionally strips the highlight ones, posts them to GROUP_SEARCH_URL and converts the items
 * through SearchResultConverter before calling back. searchLocal runs a topic query on the device
 * and hands the rows over on the main thread. toGroupItem and toTopicItem flatten one server hit
 * into the string map that global search rows use, and the singleton keeps no state between calls.
 */
package com.baidu.hi.search.logic;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.common.Constant;
import com.baidu.hi.listener.SearchResultListener;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.SearchGorupTopicResult;
import com.baidu.hi.search.entity.json.GroupItemsJsonEntity;
import com.baidu.hi.search.entity.json.SearchDataJsonEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群和话题的搜索: the server search of the user's groups ("my_group") and topics ("my_discuss"),
 * the rows global search shows for their hits, and the local topic search used when the server
 * cannot be asked.
 */
public class GroupTopicSearchManager {

    private static final String TAG = "GroupTopicSearchManager";

    /**
     * Package-private, so other classes in this package can use the same endpoint.
     */
    static final String GROUP_SEARCH_URL = Constant.SEARCH_URL + "group";

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile GroupTopicSearchManager instance;

    public static GroupTopicSearchManager getInstance() {
        if (instance == null) {
            synchronized (GroupTopicSearchManager.class) {
                if (instance == null) {
                    instance = new GroupTopicSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Searches a page of the user's groups or topics (type "my_group" or "my_discuss"); with
     * highlight the matched parts come marked with &lt;em&gt;.
     */
    public void search(final String query, final int page, final int pageSize, final String type,
                       final boolean highlight, final SearchCallback<SearchGorupTopicResult> callback) {
        Map<String, String> params = SearchRequestParams.buildSearchParams();
        // Without highlight, the three hl entries from buildSearchParams are dropped, so the
        // request asks for no markers.
        if (!highlight) {
            params.remove("hl.pre");
            params.remove("hl.post");
            params.remove("hl.fragsize");
        }
        params.put("q", query);
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("type", type);
        SearchHttpClient.getInstance().searchWithParams(GROUP_SEARCH_URL, params,
                new com.baidu.hi.search.logic.SearchResultListener() {
                    @Override
                    public void onSuccess(String answeredQuery, String data) {
                        LogUtil.d(TAG, "response: " + data);
                        // A data string StringUtils2.isNull rejects, a null object or a missing
                        // items key all end in failure code 444.
                        JSONObject object = StringUtils2.isNull(data) ? null : JSON.parseObject(data);
                        String items = object == null ? null : object.getString("items");
                        if (items == null) {
                            callback.onSearchFailed(query, 444, R.string.search_no_result_fail, page, 0);
                            return;
                        }
                        List<SearchGorupTopicResult> results = SearchResultConverter.convertGroupResults(
                                JSON.parseArray(items, GroupItemsJsonEntity.class));
                        // Unlike FileSearchManager, the caller's own query is reported here, not
                        // answeredQuery; a missing total reads as 0.
                        callback.onSearchSucceeded(query, results, page, object.getIntValue("total"));
                    }

                    // Only the raw data string from onSuccess is used here.
                    @Override
                    public void onResult(String answeredQuery, SearchDataJsonEntity result) {
                    }

                    @Override
                    public void onFailed(int code, int msgId) {
                        LogUtil.e(TAG, "failed: " + code);
                        callback.onSearchFailed(query, code, msgId, page, 0);
                    }
                });
    }

    /**
     * Searches the topics on this device instead, leaving out the ids already shown
     * (excludedIds, by row type). The rows go after the adapter's rows when global search shows
     * some already, else to the listener as the results of the query.
     */
    public void searchLocal(final HashMap<String, List<String>> excludedIds, final String query,
                            final GlobalSearchAdapter adapter, final SearchResultListener listener) {
        // Filled by searchTopicsFiltered on the calling thread, then read on the main thread.
        final SparseArray<HashMap<String, String>> results = new SparseArray<>();
        ContactDataLogic.getInstance().searchTopicsFiltered(excludedIds, query, results, -1);
        // Android views may only be touched on the main thread, so both the adapter and the
        // listener are called there.
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The adapter takes precedence; with both null the results are dropped.
                if (adapter != null) {
                    adapter.appendData(results);
                } else if (listener != null) {
                    listener.onSearchResult(query, results);
                }
            }
        });
    }

    /**
     * The global search row of a group found by the server.
     */
    public HashMap<String, String> toGroupItem(SearchGorupTopicResult result, String query) {
        HashMap<String, String> item = new HashMap<>();
        // match_TYPE tells global search what kind of row this is; topics use another value below.
        item.put("match_TYPE", "type_search_groups");
        item.put("match_keywords", query);
        item.put("_id", String.valueOf(result.getGid()));
        item.put("group_name", result.getName());
        item.put("picmd5", result.getPicMd5());
        item.put("match_member", result.getMemberNames());
        // Only group rows carry a match level; topic rows have none.
        item.put("match_level", String.valueOf(result.getMatchLevel()));
        return item;
    }

    /**
     * The global search row of a topic found by the server, with the matched members' names.
     */
    public HashMap<String, String> toTopicItem(SearchGorupTopicResult result, String query) {
        HashMap<String, String> item = new HashMap<>();
        item.put("match_TYPE", "type_search_topics");
        item.put("match_keywords", query);
        item.put("_id", String.valueOf(result.getGid()));
        // Topics keep their title under name, where groups use group_name, so a reader has to
        // check match_TYPE to pick the right key.
        item.put("name", result.getName());
        item.put("picmd5", result.getPicMd5());
        item.put("match_member", result.getMemberNames());
        return item;
    }
}
