/*
 * Checks the paging state of the ConversationLogic singleton. startLatestContacts resets the page
 * to 0, each requestNextPage moves it on by one, and isAllPagesLoaded turns true on the last page.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recent-chat list pages its latest contacts in: a sign-in starts paging over at the first
 * page, and a sync stops asking after MAX_PAGES pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationLogicTest {

    @Test
    public void aSignInStartsOverAndSyncStopsAfterTheLastPage() {
        ConversationLogic logic = ConversationLogic.getInstance();
        logic.startLatestContacts(7L);
        assertEquals(0, logic.getPage());
        assertFalse(logic.isAllPagesLoaded());
        // A seq that no page went out under is refused.
        assertFalse(logic.removePendingRequest(-1));

        // Starting from page 0, MAX_PAGES - 1 requests make MAX_PAGES pages in all; if MAX_PAGES
        // were 5, the loop would run 4 times and end on page 4.
        for (int i = 1; i < ConversationLogic.MAX_PAGES; i++) {
            logic.requestNextPage(7L);
        }
        assertEquals(ConversationLogic.MAX_PAGES - 1, logic.getPage());
        assertTrue(logic.isAllPagesLoaded());

        logic.startLatestContacts(8L);
        assertEquals(0, logic.getPage());
    }
}
