/*
 * Drives a contact lookup through FakeCore. requestContact sends a query command, and the test
 * reads that command's sequence number back. It then feeds a matching answer packet through the
 * core's callback and waits until the friend cache holds the contact. Last it checks both the
 * friends database row and the cached entry. setUp must bind the core before any call, and
 * tearDown drops databases and caches so later tests start empty.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat row from someone the user doesn't know yet asks the server for their details
 * (requestContact); the server's answer to that query is stored as a contact and cached.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    private FakeCore core;

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void answerToTheContactQueryIsStoredAndCached() throws Exception {
        ContactManager.getInstance().requestContact(7007L);
        String query = core.lastSent("method:query");
        assertNotNull(core.sent.toString(), query);
        assertTrue(query, query.contains("7007"));
        // The answer's first line echoes this seq, so the program takes the packet as the reply to
        // its own query.
        String seq = FakeCore.seqOf(query);

        core.serverAnswers("contact 4.0 A " + seq + "\r\nmethod:query\r\ncode:200",
                "<contacts><contact imid=\"7007\" name=\"Newcomer\" baiduid=\"newbie\" status=\"1\"/></contacts>");
        // The answer is handled asynchronously, so the test polls the cache and reads the database
        // only once the cache has filled.
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return FriendCache.getInstance().get(7007L) != null;
            }
        });

        Contact stored = FriendsDBUtil.getInstance().findByRowId(7007L);
        assertNotNull(stored);
        assertEquals("Newcomer", stored.name);
        assertEquals("newbie", stored.baiduId);
        assertEquals("Newcomer", FriendCache.getInstance().get(7007L).name);
    }
}
