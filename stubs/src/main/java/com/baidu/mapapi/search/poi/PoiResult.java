/* Stand-in for the map SDK (com.baidu.mapapi); see search/core/SearchResult. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois = new ArrayList<>();

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    /**
     * This stub counts only this list, unlike the SDK, which reports the whole search's total.
     */
    public int getTotalPoiNum() {
        return pois.size();
    }
}
