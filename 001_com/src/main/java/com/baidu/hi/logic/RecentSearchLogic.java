/*
 * Fills the front of a global search's result array with earlier opened hits. Up to MAX_RECENT
 * stored entries for the keyword are read, ones the caller already shows are skipped through
 * ignoreMap, and the rest go under consecutive keys after a header that is written only when at
 * least one hit was kept.
 */
package com.baidu.hi.logic;

import android.util.SparseArray;

import com.baidu.hi.db.GlobalSearchDBUtil;
import com.baidu.hi.search.entity.SearchEntry;

import java.util.HashMap;
import java.util.List;

/**
 * The search history's part of a global search: hits the user opened before under the same
 * keywords come first, under their own header, ahead of the contacts (whose header is key 1001).
 */
public class RecentSearchLogic {

    /** Earlier hits shown at most. */
    static final int MAX_RECENT = 3;

    /** Key of the section header; the hits follow it. */
    static final int HEADER_KEY = 1;

    private static volatile RecentSearchLogic instance;

    private RecentSearchLogic() {
    }

    public static RecentSearchLogic getInstance() {
        if (instance == null) {
            synchronized (RecentSearchLogic.class) {
                if (instance == null) {
                    instance = new RecentSearchLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the stored hits for keyword that still match into allDatas, leaving out those whose id
     * ignoreMap lists under their type.
     */
    public void collectRecentEntries(HashMap<String, List<String>> ignoreMap,
                                     SparseArray<HashMap<String, String>> allDatas, String keyword) {
        GlobalSearchDBUtil db = GlobalSearchDBUtil.getInstance();
        // No database, a null keyword or an empty one leaves allDatas untouched.
        if (db == null || keyword == null || keyword.isEmpty()) {
            return;
        }
        int key = HEADER_KEY;
        for (SearchEntry entry : db.searchAndFilter(keyword, MAX_RECENT)) {
            HashMap<String, String> fields = entry.getMap();
            if (isIgnored(ignoreMap, entry.getMatchType(), fields)) {
                continue;
            }
            // Keys start at 2 and rise by one per kept hit, at most 4 with MAX_RECENT 3; skipped
            // entries use no key and aren't refilled, so fewer hits can show. Each map is copied
            // before it goes in.
            allDatas.put(++key, new HashMap<>(fields));
        }
        if (key > HEADER_KEY) {
            HashMap<String, String> header = new HashMap<>();
            header.put("match_TYPE", "type_recent_divide");
            allDatas.put(HEADER_KEY, header);
        }
    }

    private static boolean isIgnored(HashMap<String, List<String>> ignoreMap, String type,
                                     HashMap<String, String> fields) {
        if (ignoreMap == null || !ignoreMap.containsKey(type)) {
            return false;
        }
        List<String> ids = ignoreMap.get(type);
        // An entry counts as shown when either its "_id" or its "id" field is in the list for its
        // match type.
        return ids.contains(GlobalSearchLogic.getStringOrEmpty(fields, "_id"))
                || ids.contains(GlobalSearchLogic.getStringOrEmpty(fields, "id"));
    }
}
