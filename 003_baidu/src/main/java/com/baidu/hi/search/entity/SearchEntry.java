/*
 * Record of one search history row, built either from parsed parts or from a stored row whose
 * fields arrive as JSON text and are parsed with fastjson; getMapString turns the fields back into
 * JSON for storage. id, key and matchType are fixed, while the fields and the time may be
 * replaced.
 */
package com.baidu.hi.search.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * A hit the user opened from a global search, kept in the search history: the keywords it was
 * found under, its kind (match_TYPE: a friend, a group, an app, ...), the fields of the hit row
 * and when it was opened. The fields are stored as JSON.
 */
public class SearchEntry {

    private final long id;

    private final String key;

    private final String matchType;

    /**
     * Not copied anywhere here: getMap, getFields and setMap hand out and take this very map
     * object.
     */
    private HashMap<String, String> map;

    private long searchTime;

    public SearchEntry(long id, String key, String matchType, HashMap<String, String> map, long searchTime) {
        this.id = id;
        this.key = key;
        this.matchType = matchType;
        this.map = map;
        this.searchTime = searchTime;
    }

    /** From a stored row: mapJson is the fields as JSON ("" for none). */
    public SearchEntry(long id, String key, String matchType, String mapJson, long searchTime) {
        // Null or empty text gives an empty map, not null; any other text is parsed into string
        // pairs, so {"name":"li"} becomes a one-entry map.
        this(id, key, matchType, mapJson == null || mapJson.isEmpty() ? new HashMap<String, String>()
                : JSON.parseObject(mapJson, new TypeReference<HashMap<String, String>>() {
                }), searchTime);
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getMatchType() {
        return matchType;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    /** The fields of the hit, as getMap. */
    public HashMap<String, String> getFields() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public String getMapString() {
        // Writes the current map in the JSON form that the stored-row constructor parses back.
        return JSON.toJSONString(map);
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
