/*
 * Checks a two-tier cache. A hard tier of the given capacity holds the most recently used entries;
 * an entry pushed out goes to softMap, where get still finds it. remove must clear a key from both
 * tiers.
 */
package com.baidu.hi.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TieredLruCacheTest {

    @Test
    public void leastRecentlyUsedEntryMovesToSoftTierAndStaysReadable() {
        TieredLruCache<Long, String> cache = new TieredLruCache<>(2);
        cache.put(1L, "one");
        cache.put(2L, "two");
        cache.get(1L); // 2 is now the least recently used
        cache.put(3L, "three");

        // Capacity 2: adding 3 demotes 2, the least recently used, while 1 stays in the hard tier.
        assertTrue(cache.softMap.containsKey(2L));
        assertFalse(cache.softMap.containsKey(1L));
        assertEquals("two", cache.get(2L));
        assertEquals("one", cache.get(1L));
        assertEquals("three", cache.get(3L));
    }

    @Test
    public void removedKeyDoesNotComeBackFromSoftTier() {
        TieredLruCache<Long, String> cache = new TieredLruCache<>(1);
        cache.put(1L, "old");
        cache.put(2L, "other"); // "old" is demoted to the soft tier
        cache.put(1L, "new");   // the fresh copy goes to the hard tier

        assertEquals("new", cache.remove(1L));
        // The stale old value still in the soft tier must not be returned after remove.
        assertNull(cache.get(1L));
        assertFalse(cache.containsKey(1L));
    }
}
