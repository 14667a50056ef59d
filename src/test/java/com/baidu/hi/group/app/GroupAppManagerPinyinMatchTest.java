/*
 * Calls GroupAppManager.pinyinMatch with a query, parallel lists of names and mails, the field
 * names to search, a result map that it fills, and a limit. Each result is keyed by a person's
 * index in the lists. Its match_fields entry names the field that matched, and its match_indexs
 * entry gives the matched places joined by '-'.
 */
package com.baidu.hi.group.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people search a page runs through service.hi.pinyinSearch: by name (characters or pinyin)
 * and mail, the matched places joined by '-' as the page reads them, capped by the page's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAppManagerPinyinMatchTest {

    /**
     * The name and mail lists are parallel: index i in each is the same person, and that index is
     * the key of their result.
     */
    private final List<String> names = Arrays.asList("张三", "李四", "王五");
    private final List<String> mails = Arrays.asList("zs@corp.com", "lisi@corp.com", "ww@corp.com");

    @Test
    public void matchesNameByPinyinAndMarksThePlaces() {
        Map<Integer, Map<String, String>> result = new HashMap<>();
        // "zs" matches the first name's pinyin initials. The places 0 and 1 are its first and
        // second characters, joined as "0-1".
        GroupAppManager.getInstance().pinyinMatch("zs", names, mails, Arrays.asList("name", "email"), result, 0);
        assertEquals(1, result.size());
        assertEquals("name", result.get(0).get("match_fields"));
        assertEquals("0-1", result.get(0).get("match_indexs"));
    }

    @Test
    public void fallsBackToMailWhenNameDoesNotMatch() {
        Map<Integer, Map<String, String>> result = new HashMap<>();
        // The query appears only in the second mail, so entry 1 names email. Each place is parsed
        // by Integer.valueOf, which throws if a part is not a number.
        GroupAppManager.getInstance().pinyinMatch("lisi@", names, mails, Arrays.asList("name", "email"), result, 0);
        assertEquals("email", result.get(1).get("match_fields"));
        for (String place : result.get(1).get("match_indexs").split("-")) {
            Integer.valueOf(place);
        }
    }

    @Test
    public void stopsAtTheLimitAndIgnoresUnnamedFields() {
        Map<Integer, Map<String, String>> result = new HashMap<>();
        // The query appears in all three mails, but limit 2 keeps only indexes 0 and 1 and leaves
        // out 2.
        GroupAppManager.getInstance().pinyinMatch("corp", names, mails, Arrays.asList("email"), result, 2);
        assertEquals(2, result.size());
        assertTrue(result.containsKey(0));
        assertFalse(result.containsKey(2));

        result.clear();
        // "phone" is none of the searched fields, so nothing matches and the map stays empty.
        GroupAppManager.getInstance().pinyinMatch("corp", names, mails, Arrays.asList("phone"), result, 0);
        assertTrue(result.isEmpty());
    }
}
