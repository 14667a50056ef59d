package com.baidu.hi.listener;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * 本地搜索结果回调.
 */
public interface SearchResultListener {

    /** The keyword being searched; results for another keyword are stale. */
    void setKeyword(String keyword);

    /**
     * The matches for a keyword, by result kind; each match is a map of its fields.
     */
    void onSearchResult(String keyword, SparseArray<HashMap<String, String>> results);
}
