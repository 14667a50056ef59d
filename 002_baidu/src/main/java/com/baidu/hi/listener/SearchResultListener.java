/*
 * Adapts ResultListener to two abstract hooks: onResult passes straight to onSearchResult, and
 * onFail announces a keyword through setKeyword instead of reporting an error.
 */
package com.baidu.hi.listener;

import android.util.SparseArray;

import com.baidu.hi.callback.ResultListener;

import java.util.HashMap;

/**
 * 本地搜索结果回调. It is handed to the local searches as their ResultListener: their result for a
 * keyword arrives as onSearchResult.
 */
public abstract class SearchResultListener implements ResultListener {

    /** The keyword being searched; results for another keyword are stale. */
    public abstract void setKeyword(String keyword);

    /**
     * The matches for a keyword, by result kind; each match is a map of its fields.
     */
    public abstract void onSearchResult(String keyword, SparseArray<HashMap<String, String>> results);

    @Override
    public void onResult(String keyword, SparseArray<HashMap<String, String>> result) {
        // The keyword is passed along so that a subclass can drop results whose keyword differs
        // from the one last set.
        onSearchResult(keyword, result);
    }

    /**
     * ContactDataLogic.searchAllCategories calls this with the keyword before any of its results, so
     * the listener knows which keyword the coming results are for; the last results stay.
     */
    @Override
    public void onFail(String keyword) {
        setKeyword(keyword);
    }
}
