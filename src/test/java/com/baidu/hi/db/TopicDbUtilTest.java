/*
 * Tests sign in as user 42 and begin and end with an empty TopicCache, closing the cached
 * databases after each test. One test checks how a server topic merges into the stored and cached
 * one. The others go through TopicFriendDBUtil, with member building the rows for TOPIC from an
 * id, an order number and an alias.
 */
package com.baidu.hi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.cache.TopicCache;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.TopicLogic2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Topics (multi-person chats) and their members in the user database, read through TopicCache.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDbUtilTest {

    private static final long TOPIC = 700L;

    @Before
    public void signIn() {
        UserAccount user = new UserAccount();
        user.imid = 42L;
        user.account = "tester";
        UserDbUtil.getInstance().insertUser(user);
        UserDbUtil.getInstance().setUserLogin(42L);
        // Cleared before the test too, so no topic cached by an earlier test answers the first
        // read.
        TopicCache.getInstance().clear();
    }

    @After
    public void closeDatabases() {
        BaseDao.clearAllDbCache();
        TopicCache.getInstance().clear();
    }

    /** A server update of a known topic keeps what it leaves empty, in the cache and the table. */
    @Test
    public void serverUpdateMergesIntoTheCachedTopic() {
        Topic topic = new Topic();
        topic.tid = TOPIC;
        topic.title = "Plan";
        topic.head = "h1";
        topic.ownerId = 42L;
        TopicDbUtil db = TopicDbUtil.getInstance();
        db.insertTopic(topic);
        // insertTopic leaves this very object in the cache, so the merge below can be checked on
        // it.
        assertSame(topic, TopicLogic2.getInstance().getTopic(TOPIC));

        Topic fromServer = new Topic();
        fromServer.tid = TOPIC;
        fromServer.title = "Plan B";
        fromServer.ownerId = 7L;
        // fromServer has no head, so the merge keeps "h1" and takes only the new title and owner.
        assertTrue(db.saveOrMergeTopic(fromServer));

        assertSame(topic, TopicLogic2.getInstance().getTopic(TOPIC));
        assertEquals("Plan B", topic.title);
        assertEquals("h1", topic.head);
        // Clearing the cache forces the next read to come from the table, which shows the merge
        // was written there as well.
        TopicCache.getInstance().clear();
        Topic stored = TopicLogic2.getInstance().getTopic(TOPIC);
        assertEquals("Plan B", stored.title);
        assertEquals("h1", stored.head);
        assertEquals(7L, stored.ownerId);
    }

    /** Members are stored once each, listed in join order; a changed alias updates the row. */
    @Test
    public void membersAreListedInOrderAndUpdatedInPlace() {
        TopicFriendDBUtil members = TopicFriendDBUtil.getInstance();
        assertTrue(members.saveMember(member(3L, 2, "c")));
        assertTrue(members.saveMember(member(2L, 1, "b")));
        // Saving member 2 again with a new alias updates its row instead of adding one, so the
        // list holds two members.
        assertTrue(members.saveMember(member(2L, 1, "bee")));

        // Listed by order number: member 2 (order 1) comes before member 3 (order 2), even though
        // 3 was saved first.
        List<TopicMember> listed = members.listMembers(TOPIC);
        assertEquals(2, listed.size());
        assertEquals(2L, listed.get(0).friendId);
        assertEquals("bee", listed.get(0).moniker);
        assertEquals(Arrays.asList(2L, 3L), members.getFriendIds(TOPIC));
        // The highest stored order number is 2, from member 3.
        assertEquals(2, members.getMaxOrderNum(TOPIC));

        assertTrue(members.deleteMember(TOPIC, 2L));
        assertEquals(Arrays.asList(3L), members.getFriendIds(TOPIC));
    }

    /** The @ picker of a topic lists its members with their stored friend rows, without me. */
    @Test
    public void atPickerJoinsMembersWithTheirFriendRows() {
        Contact friend = new Contact();
        friend.imId = 2L;
        friend.nickName = "Bea";
        friend.setIdentity(1);
        FriendsDBUtil.getInstance().insertFriend(friend);
        Contact me = new Contact();
        me.imId = 42L;
        me.setIdentity(1);
        // User 42, the signed-in user, is stored as both a friend and a member, so the check below
        // shows it is left out.
        FriendsDBUtil.getInstance().insertFriend(me);
        TopicFriendDBUtil members = TopicFriendDBUtil.getInstance();
        members.saveMember(member(2L, 1, null));
        members.saveMember(member(42L, 2, null));

        // Only member 2 remains once the signed-in user is excluded, so one contact comes back
        // with the friend row's nickname.
        List<Contact> listed = members.getGroupMembers(TOPIC);
        assertEquals(1, listed.size());
        assertEquals("Bea", listed.get(0).nickName);
    }

    /**
     * Every member is built for TOPIC; moniker may be null, as in the @ picker test.
     */
    private static TopicMember member(long friendId, int order, String moniker) {
        TopicMember m = new TopicMember();
        m.topicId = TOPIC;
        m.friendId = friendId;
        m.order = order;
        m.moniker = moniker;
        return m;
    }
}
