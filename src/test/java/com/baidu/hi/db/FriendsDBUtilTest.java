/*
 * Each test signs in as user 42 so the DAO singletons work on that user's databases. Teardown
 * closes every cached database and empties FriendCache, so no friend or open handle carries into
 * the next test. The first test runs the refresh in its required order (insert, reset timestamps,
 * upsert the server page, purge) and then checks the table, the cache and the conversations. The
 * second test checks that a single delete also drops the cached friend.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The friend list as a sign-in refreshes it: every stored friend is marked not yet refreshed, the
 * server's page updates the friends it names (in the table and in FriendCache), and the purge
 * removes the friends the server no longer lists, with their one-to-one conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsDBUtilTest {

    /**
     * KEPT is named in the server page and survives the purge; DROPPED is left out of the page, so
     * the purge removes it along with its type 1 conversation.
     */
    private static final long KEPT = 501L;
    private static final long DROPPED = 502L;

    @Before
    public void signIn() {
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        // The user row is inserted before setUserLogin so the login has a row to point at; every
        // test here reads and writes as user 42.
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
    }

    @After
    public void closeDatabases() {
        // Closing the cached handles makes the next test open fresh databases. FriendCache is
        // cleared separately because it outlives the databases.
        BaseDao.clearAllDbCache();
        FriendCache.getInstance().clear();
    }

    /**
     * Builds a validated friend with timestamp 10, so a server copy with timestamp 20 is newer.
     * The name comes from the id: 501 gives "name501".
     */
    private static Contact friend(long imId, String nick) {
        Contact c = new Contact();
        c.imId = imId;
        c.name = "name" + imId;
        c.nickName = nick;
        c.validated = 1;
        c.timestamp = 10;
        c.setIdentity(1);
        return c;
    }

    @Test
    public void refreshUpdatesListedFriendsAndPurgesTheRest() {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        db.insertFriend(friend(KEPT, "Ann"));
        db.insertFriend(friend(DROPPED, "Bob"));
        Conversation chat = new Conversation();
        chat.setType(1);
        chat.setOppositeUid(DROPPED);
        ConversationDBUtil.getInstance().insertEntity(chat);
        assertNotNull(ConversationDBUtil.getInstance().findConversation(DROPPED, 1));
        // Loading KEPT into the cache before the refresh gives the assertSame check below an
        // object to compare against.
        Contact cached = FriendCache.getInstance().getOrLoad(KEPT);

        // Must run before insertOrUpdateAll. Resetting after the page would mark KEPT stale again,
        // and the purge would remove it too.
        db.resetTimestamps();
        // The server's page (code 5: nickname, comment, avatar) names only the kept friend.
        Contact fromServer = friend(KEPT, "Annie");
        fromServer.timestamp = 20;
        fromServer.personalComment = "on leave";
        db.insertOrUpdateAll(Collections.singletonList(fromServer), 5);
        // DROPPED was never touched by the page, so it is the row the purge deletes.
        assertTrue(db.removeAllOldFriends());

        Contact stored = db.findValidatedById(KEPT);
        assertNotNull(stored);
        assertEquals("Annie", stored.nickName);
        assertEquals("on leave", stored.personalComment);
        assertEquals("name501", stored.name);
        // The cached contact is the same object, updated in place.
        assertSame(cached, FriendCache.getInstance().getOrLoad(KEPT));
        assertEquals("Annie", cached.nickName);

        assertNull(db.findByRowId(DROPPED));
        // The purge also removes DROPPED's one-to-one conversation, inserted above with type 1.
        assertNull(ConversationDBUtil.getInstance().findConversation(DROPPED, 1));
    }

    @Test
    public void aFriendTheServerDeletesIsNoLongerServedFromTheCache() {
        FriendsDBUtil db = FriendsDBUtil.getInstance();
        Contact bob = friend(DROPPED, "Bob");
        db.insertFriend(bob);
        // Puts DROPPED in the cache first, so the null below shows deleteFriend dropped a cached
        // entry and not an empty cache.
        assertNotNull(FriendCache.getInstance().getOrLoad(DROPPED));

        // A friend change from the server that drops the friend deletes its row.
        assertTrue(db.deleteFriend(bob));

        assertNull(db.findByRowId(DROPPED));
        // With neither a cached entry nor a row, getOrLoad returns null.
        assertNull(FriendCache.getInstance().getOrLoad(DROPPED));
    }
}
