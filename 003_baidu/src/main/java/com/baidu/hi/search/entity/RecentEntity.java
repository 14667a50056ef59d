/*
 * Holds one recent search built from a SearchEntry; the name falls back to the keyword when the
 * stored fields lack one.
 */
package com.baidu.hi.search.entity;

import java.util.HashMap;

/**
 * One recent search shown on the recent-searches page: what was found (a colleague, a group or
 * an app), under the name that searching again would find it by.
 */
public class RecentEntity {

    /** The name shown, and the text searched when the item is tapped. */
    public final String name;

    /** The kind of hit, a match type of the search history (e.g. "type_staffs"). */
    public final String type;

    /** The hit's fields as the search history keeps them. */
    public final HashMap<String, String> fields;

    public RecentEntity(String name, String type, HashMap<String, String> fields) {
        this.name = name;
        this.type = type;
        this.fields = fields;
    }

    /**
     * The item for a hit of the search history: its "name" field, else the keywords it was found
     * under.
     */
    public static RecentEntity from(SearchEntry entry) {
        // A null map is replaced by an empty one, so fields is never null from here and map.get
        // cannot fail.
        HashMap<String, String> map = entry.getMap() == null ? new HashMap<String, String>() : entry.getMap();
        String name = map.get("name");
        if (name == null || name.isEmpty()) {
            // A missing or empty "name" falls back to the keyword: fields without "name", found
            // under "li", show "li". getKey may itself be null.
            name = entry.getKey();
        }
        return new RecentEntity(name, entry.getMatchType(), map);
    }
}
