/*
 * Stores a picked person through FriendManager.addStrangerFriend, then checks the stored row and
 * the stranger state. It then sends a friend request through SystemMessageLogic against FakeCore
 * and feeds back the server's answer. That answer reuses the request's sequence number, so the
 * program pairs it with the request it sent. The test polls until FriendManager reports a friend
 * and then checks the stored validated flag. setUp signs in before the test and tearDown signs
 * out, so each test starts from its own core and store.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.db.FriendsDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A staff member picked in the contact selector, not known before, is stored as a contact who
 * isn't a friend, so a chat with them is a stranger chat; when a friend request to them finds
 * them already the user's friend on the server, the stored contact becomes a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendManagerTest {

    /**
     * Used both as the row id the friend table is read by and as the im id the request must name,
     * so the two lookups refer to the same person.
     */
    private static final long PERSON = 6006L;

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
    public void pickedStrangerIsStoredAndBecomesAFriendWhenTheServerSaysSo() throws Exception {
        FriendManager friends = FriendManager.getInstance();
        friends.addStrangerFriend(PERSON, "pal", null, "Pal");

        // The last argument given to addStrangerFriend is what the stored row holds as its
        // nickname.
        assertEquals("Pal", FriendsDBUtil.getInstance().findByRowId(PERSON).nickName);
        assertFalse(friends.isFriend(PERSON));
        // The same first argument 1 is passed here and after the request, so the two stranger
        // checks compare like with like.
        assertTrue(friends.isStrangeFriend(1, PERSON));

        // The friend request screen sends the request once the server's check has passed.
        VerifyResponse check = new VerifyResponse(new BaseResponse());
        check.vCode = "abcd";
        SystemMessageLogic.getInstance().sendAddFriendByAccount(check, PERSON, "");
        String add = core.lastSent("method:add");
        // String.valueOf puts the sent text into the failure message.
        assertTrue(String.valueOf(add), add.contains(String.valueOf(PERSON)));
        String seq = FakeCore.seqOf(add);
        // The answer's sequence number is copied from the add, so the program handles it as that
        // request's reply; the null second argument means the answer has no body.
        core.serverAnswers("friend 1.0 A " + seq + "\r\nmethod:add\r\ncode:216", null);
        // The answer is handled away from this line, so the test polls until isFriend turns true
        // rather than checking at once.
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return FriendManager.getInstance().isFriend(PERSON);
            }
        });

        // validated 1 is the same value storeFriend in GroupMemberLogicTest writes for a friend.
        assertEquals(1, FriendsDBUtil.getInstance().findByRowId(PERSON).validated);
        assertTrue(friends.isFriend(PERSON));
        assertFalse(friends.isStrangeFriend(1, PERSON));
    }
}
