/*
 * Sends a paged people search to the server and turns the JSON reply into StaffSearchItem lists
 * for the caller's callback. search builds the shared search parameters, adds the query, page and
 * page size, and hands them to SearchHttpClient with a listener. Only the raw data string given to
 * onSuccess is parsed; the parsed onResult path does nothing. cancel hands HttpClientMgr the same
 * URL that search posts to, so that URL is what ties a cancel to the search. getInstance gives one
 * shared instance, built lazily under double-checked locking.
 */
package com.baidu.hi.search.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.search.entity.json.CorpuserItemsJsonEntity;
import com.baidu.hi.search.entity.json.SearchDataJsonEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 员工搜索: looks people up in the corp directory by the server search, one page at a time.
 */
public class StaffSearcher {

    private static final String TAG = "StaffSearcher";

    static final String STAFF_SEARCH_URL = Constant.SEARCH_URL + "corpuser";

    /**
     * volatile so that the unlocked read in getInstance never sees a half-built instance.
     */
    private static volatile StaffSearcher instance;

    public static StaffSearcher getInstance() {
        if (instance == null) {
            synchronized (StaffSearcher.class) {
                if (instance == null) {
                    instance = new StaffSearcher();
                }
            }
        }
        return instance;
    }

    /**
     * Searches a page of people; the callback gets the people found (an empty list for none) and
     * the total, or the error code and the text to tell the user.
     */
    public void search(final String query, final int page, final int pageSize,
                       final SearchCallback<StaffSearchItem> callback) {
        Map<String, String> params = SearchRequestParams.buildSearchParams();
        params.put("q", query);
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        SearchHttpClient.getInstance().searchWithParams(STAFF_SEARCH_URL, params, new SearchResultListener() {
            @Override
            public void onSuccess(String answeredQuery, String data) {
                LogUtil.d(TAG, "response: " + data);
                // A reply that is empty or has no items field takes the 444 failure path, not a
                // success with an empty list.
                JSONObject object = StringUtils2.isNull(data) ? null : JSON.parseObject(data);
                String items = object == null ? null : object.getString("items");
                if (items == null) {
                    // The failure reports the caller's query and page, with 0 as the total.
                    callback.onSearchFailed(query, 444, R.string.search_no_result_fail, page, 0);
                    return;
                }
                List<StaffSearchItem> staff = SearchResultConverter.convertCorpusUsers(
                        JSON.parseArray(items, CorpuserItemsJsonEntity.class));
                // getIntValue gives 0 when total is missing. For example, a reply of {"items":[]}
                // with no total yields an empty list and a total of 0. The callback gets the
                // caller's query, not answeredQuery.
                callback.onSearchSucceeded(query, staff == null ? new ArrayList<StaffSearchItem>() : staff,
                        page, object.getIntValue("total"));
            }

            // Only the raw data string from onSuccess is used here.
            @Override
            public void onResult(String answeredQuery, SearchDataJsonEntity result) {
            }

            @Override
            public void onFailed(int code, int msgId) {
                LogUtil.e(TAG, "failed: " + code);
                // The server's code and message id are passed through unchanged, with 0 as the
                // total.
                callback.onSearchFailed(query, code, msgId, page, 0);
            }
        });
    }

    /**
     * Drops the search still on its way, if any.
     */
    public void cancel() {
        HttpClientMgr.getInstance().cancel(STAFF_SEARCH_URL);
    }
}
