/*
 * Supplies default search parameters and the request headers that SearchHttpClient attaches to
 * each call.
 */
package com.baidu.hi.search.logic;

import com.baidu.hi.entity.UserInfo;
import com.baidu.hi.http.HttpHeader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索HTTP请求的参数和请求头.
 */

public class SearchRequestParams {

    /**
     * 默认HTTP请求头.
     */
    private static final HttpHeader[] defaultHeaders = {
            new HttpHeader("clientVer", "android-" + UserInfo.getClientVersion())
    };

    /**
     * 构建搜索请求参数.
     *
     * @return 参数Map
     */
    public static Map<String, String> buildSearchParams() {
        // A new map on each call, so callers can overwrite entries without affecting other
        // requests.
        Map<String, String> params = new HashMap<>();
        // These are the markers that SearchResultConverter's highlight methods split on to color
        // matched text.
        params.put("hl.pre", "<em>");
        params.put("hl.post", "</em>");
        params.put("hl.fragsize", "100");
        // Paging defaults; searchMeetings overwrites both.
        params.put("page", "1");
        params.put("pageSize", "10");
        return params;
    }

    /**
     * 返回请求头.
     *
     * @return 请求头Array
     */
    public static HttpHeader[] getRequestHeaders() {
        // Returns a copy of the array so callers cannot swap entries in the shared header array.
        return Arrays.copyOf(defaultHeaders, defaultHeaders.length);
    }
}
