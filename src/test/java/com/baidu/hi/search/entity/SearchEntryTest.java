/*
 * Round-trips a search hit through SearchEntry. One entry is built from a field map, and its
 * getMapString text is fed to a second entry as if read from a stored row. The parsed map must
 * equal the original. The name holds quotes, a comma and Chinese characters to show they survive
 * the text form. An empty field string must read back as an empty map.
 */
package com.baidu.hi.search.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * A hit kept in the search history is stored with its fields as text; read back from the row it
 * is the same hit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchEntryTest {

    @Test
    public void storedFieldsReadBackTheSame() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("match_TYPE", "type_friends");
        fields.put("_id", "42");
        fields.put("name", "Li \"Lei\", 李雷");
        SearchEntry saved = new SearchEntry(0, "li", "type_friends", fields, 1000L);

        // Only the field text carries over; the other arguments are repeated by hand as a row
        // would supply them.
        SearchEntry read = new SearchEntry(7, "li", "type_friends", saved.getMapString(), 1000L);

        assertEquals(fields, read.getMap());
        assertEquals("type_friends", read.getMatchType());
    }

    @Test
    public void rowWithoutFieldsReadsAsEmpty() {
        SearchEntry read = new SearchEntry(7, "li", "type_friends", "", 1000L);

        assertTrue(read.getMap().isEmpty());
    }
}
