/*
 * Registers two counting caches with CacheRegistry, one of them twice, then calls clearCache once.
 * Each cache must count exactly one clear, so a repeated registration is not stored or not called
 * twice.
 */
package com.baidu.hi.logic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The registry that sign-out empties: every registered cache is cleared once per clearCache,
 * however often it registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheRegistryTest {

    /**
     * Counts how many times clearCache reached it.
     */
    static class CountingCache implements Cacheable {
        int cleared;

        @Override
        public void clearCache() {
            cleared++;
        }
    }

    @Test
    public void eachRegisteredCacheIsClearedOnceEvenWhenRegisteredTwice() {
        CountingCache first = new CountingCache();
        CountingCache second = new CountingCache();
        CacheRegistry.register(first);
        CacheRegistry.register(second);
        // Registers the first cache again to check that duplicates are not cleared twice.
        CacheRegistry.register(first);

        CacheRegistry.clearCache();

        assertEquals(1, first.cleared);
        assertEquals(1, second.cleared);
    }
}
