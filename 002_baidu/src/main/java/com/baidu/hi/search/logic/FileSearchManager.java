/*
 * Sends a file search for one chat to the search server and turns the JSON answer into
 * FileSearchItemsJsonEntity items for the caller. Parameters start from
 * SearchRequestParams.buildSearchParams and gain the query, paging and chat fields. The answer
 * comes back through a SearchResultListener whose onSuccess parses the raw string and whose
 * onFailed forwards the error. Each of those two paths ends in one call to the caller's callback.
 */
package com.baidu.hi.search.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.json.FileSearchItemsJsonEntity;
import com.baidu.hi.search.entity.json.SearchDataJsonEntity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.util.List;
import java.util.Map;

/**
 * 会话文件的搜索逻辑，单例实现.
 */
public class FileSearchManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile FileSearchManager instance;

    public static FileSearchManager getInstance() {
        if (instance == null) {
            synchronized (FileSearchManager.class) {
                if (instance == null) {
                    instance = new FileSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * 搜索一个会话（群、话题或单聊）中的文件.
     *
     * @param query      关键词
     * @param page       页码
     * @param pageSize   页大小
     * @param chatType   会话类型
     * @param chatId     会话id
     * @param callback   回调, with the page's items and the total
     */
    public void searchFiles(final String query, final int page, final int pageSize, final int chatType,
                            final long chatId, final SearchCallback<FileSearchItemsJsonEntity> callback) {
        Map<String, String> params = SearchRequestParams.buildSearchParams();
        params.put("q", query);
        // Numbers are sent as decimal strings, so page 2 becomes "2".
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        params.put("chattype", "" + chatType);
        params.put("chatid", "" + chatId);
        SearchHttpClient.getInstance().searchWithParams(Constant.SEARCH_URL + "file", params, new SearchResultListener() {
            @Override
            public void onSuccess(String query, String data) {
                LogUtil.d("FileSearchManager", "response: " + data);
                // A data string StringUtils2.isNull rejects, a null JSON object or a missing items
                // key all fall through to the failure below.
                if (!StringUtils2.isNull(data)) {
                    JSONObject object = JSON.parseObject(data);
                    String items = object == null ? null : object.getString("items");
                    if (items != null) {
                        List<FileSearchItemsJsonEntity> resp = JSON.parseArray(items, FileSearchItemsJsonEntity.class);
                        // The query here is the one the server answered, shadowing searchFiles'
                        // own; a missing total reads as 0.
                        callback.onSearchSucceeded(query, resp, page, object.getIntValue("total"));
                        return;
                    }
                }
                // Code 444 marks an answer with no usable items.
                callback.onSearchFailed(query, 444, R.string.search_no_result_fail, page, 0);
            }

            // Only the raw data string from onSuccess is used here.
            @Override
            public void onResult(String query, SearchDataJsonEntity result) {
            }

            @Override
            public void onFailed(int code, int msgId) {
                LogUtil.e("FileSearchManager", "failed: " + code);
                // The caller's original query is reported here, since onFailed gets none from the
                // server.
                callback.onSearchFailed(query, code, msgId, page, 0);
            }
        });
    }
}
