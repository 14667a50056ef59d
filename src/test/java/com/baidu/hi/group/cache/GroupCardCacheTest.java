/*
 * Tests that GroupCardCache keys cards by group and member. putCard marks a card initialized, and
 * getCard returns the same object. A card with group id 0 is never stored, so removing the one
 * valid card empties the backing map.
 */
package com.baidu.hi.group.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupCardCacheTest {

    @Test
    public void putCardKeysByGroupAndMemberAndDropsInvalidIds() {
        GroupCardCache cache = GroupCardCache.getInstance();
        // The cache is a singleton, so it is cleared first to make the final isEmpty check depend
        // only on this test.
        cache.clear();
        GroupCard card = new GroupCard();
        card.gid = 100L;
        card.uid = 7L;
        cache.putCard(card);
        assertTrue(card.initialized);
        assertSame(card, cache.getCard(100L, 7L));

        GroupCard bad = new GroupCard();
        bad.gid = 0L;
        bad.uid = 8L;
        // This card is put, but since the map ends empty after only the valid card is removed, a
        // gid of 0 must mean it was never stored.
        cache.putCard(bad);
        cache.removeCard(100L, 7L);
        assertTrue(cache.cache.isEmpty());
    }
}
