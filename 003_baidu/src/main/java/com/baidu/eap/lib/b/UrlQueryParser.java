package com.baidu.eap.lib.b;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Utility class to parse the query part in url.
 */
public class UrlQueryParser {
    /**
     * Parse query string into map.
     * @param query query string (A=B&C=D...).
     *
     * @return A map whose key is found param name (A), and value is the list
     * of values (B). An empty map if query is null.
     */
    @Nullable
    public static Map<String, List<String>> parseQuery(@Nullable String query) {
        // Returns an immutable map here, while the normal path returns a mutable one.
        if (query == null) {
            return Collections.emptyMap();
        }

        Map<String, List<String>> map = new LinkedHashMap<>();
        // Pairs keep their query order in the map; an empty query gives a single entry under "".
        for (String exp : query.split("&")) {
            int eqPos = exp.indexOf("=");
            String name = exp;
            // A pair with no '=' or starting with '=' keeps the whole raw expression as its name,
            // without decoding.
            if (eqPos > 0) {
                name = Uri.decode(exp.substring(0, eqPos));
            }

            // Repeated names collect all their values in one list, e.g. "a=1&a=2" gives a -> [1,
            // 2].
            if (!map.containsKey(name)) {
                map.put(name, new LinkedList<String>());
            }

            String value = null;
            // A missing or empty value after '=' is stored as null, so lists can hold nulls.
            if (eqPos > 0 && exp.length() > eqPos + 1) {
                value = Uri.decode(exp.substring(eqPos + 1));
            }

            map.get(name).add(value);
        }

        return map;
    }
}
