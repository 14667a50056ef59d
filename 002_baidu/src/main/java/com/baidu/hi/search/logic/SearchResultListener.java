/*
 * Callback contract for SearchHttpClient requests; the managers in this package rely only on the
 * raw string in onSuccess and on onFailed, and leave onResult empty.
 */
package com.baidu.hi.search.logic;

import com.baidu.hi.search.entity.json.SearchDataJsonEntity;

/**
 * Answer of a search request sent by SearchHttpClient. On success onResult (parsed data) runs
 * before onSuccess (raw data), both with the query the server answered.
 */
public interface SearchResultListener {

    void onResult(String query, SearchDataJsonEntity result);

    void onSuccess(String query, String data);

    /**
     * @param code  the server's or the network's error code (444: no result)
     * @param msgId the string resource telling the user what went wrong
     */
    void onFailed(int code, int msgId);
}
