/*
 * Builds on GlobalSearchAdapter, whose data is a SparseArray of row maps keyed by position. Global
 * results and staff results share that array, with staff rows at keys from STAFF_POSITION upward.
 * updateResults therefore first copies the current staff rows into the incoming array and only
 * then hands it to replaceAllData. setStaffResults writes only the staff range.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * The result list of the search panel: the global search rows (GlobalSearchAdapter's) and the
 * staff found by the directory search, kept from key 18502 (a divider with the total, then the
 * people).
 */
public class SearchResultAdapter2 extends GlobalSearchAdapter {

    /** Key of the staff divider; the people follow it. */
    static final int STAFF_POSITION = 18502;

    /**
     * In this class the flag is read only by hasStaffResults.
     */
    private boolean staffEnabled = true;

    public SearchResultAdapter2(Context context, SparseArray<HashMap<String, String>> items) {
        super(context, items);
    }

    /**
     * A new global search result; the staff rows already shown stay.
     */
    public void updateResults(SparseArray<HashMap<String, String>> results) {
        keepStaffRows(results);
        replaceAllData(results);
    }

    public void setGlobalResults(SparseArray<HashMap<String, String>> results) {
        // Same as updateResults, so staff rows survive this call too.
        updateResults(results);
    }

    public void clearResults() {
        clear();
    }

    /**
     * In a picker (flag true) the rows offer no call button.
     */
    public void setAdapterFlag(boolean flag) {
        setHideCallButton(flag);
    }

    /**
     * Staff rows are shown only while enabled; they are enabled again by the next staff results
     * that hold anyone.
     */
    public void setStaffEnabled(boolean enabled) {
        this.staffEnabled = enabled;
    }

    /**
     * Replaces the staff rows by these (an empty set clears them).
     */
    public void setStaffResults(SparseArray<HashMap<String, String>> results) {
        // An empty result leaves the flag as it was.
        if (results.size() > 0) {
            staffEnabled = true;
        }
        replaceRange(STAFF_POSITION, results);
    }

    public boolean hasStaffResults() {
        SparseArray<HashMap<String, String>> results = copyData();
        // Only the divider key is checked, not the people rows below it.
        return staffEnabled && results != null && results.get(STAFF_POSITION) != null;
    }

    public boolean isResultEmpty() {
        return getCount() == 0;
    }

    /**
     * The rows shown, keyed by position; the maps are the live ones.
     */
    public SparseArray<HashMap<String, String>> getResults() {
        // copyData may return null, which becomes an empty array here.
        SparseArray<HashMap<String, String>> results = copyData();
        return results != null ? results : new SparseArray<HashMap<String, String>>();
    }

    /**
     * Changes the caller's array. Only keys STAFF_POSITION through STAFF_POSITION + 49 are carried
     * over, and where the new results already hold a key, the new row is kept.
     */
    private void keepStaffRows(SparseArray<HashMap<String, String>> results) {
        SparseArray<HashMap<String, String>> current = copyData();
        if (current == null) {
            return;
        }
        for (int i = 0; i < 50; i++) {
            HashMap<String, String> row = current.get(STAFF_POSITION + i);
            if (row != null && results.get(STAFF_POSITION + i) == null) {
                results.put(STAFF_POSITION + i, row);
            }
        }
    }
}
