/*
 * Checks the grid TopicData builds for a topic owned by the signed-in user. The test stores a
 * topic with three member rows and stores Alice and Bob as friends. It opens the screen and waits
 * through PeopleScreens.waitFor until listItemClickable is set. It then inspects
 * mContactsSelectSortArray, rows of four in which null entries are action cells. Member order is
 * not fixed, so the three ids are sorted before they are compared.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.hi.R;
import com.baidu.hi.db.TopicDbUtil;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic's detail screen lays its members out four to a row behind the action cells (one for
 * everyone, a second for the owner), and its chat button opens the topic's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDataTest {

    private static final long TOPIC = 801L;
    private static final long ALICE = 8101L;
    private static final long BOB = 8102L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    private static void member(long friendId) {
        TopicMember member = new TopicMember();
        member.topicId = TOPIC;
        member.friendId = friendId;
        TopicFriendDBUtil.getInstance().saveMember(member);
    }

    @Test
    public void theOwnersMembersFollowTwoActionCellsAndTheChatOpens() throws InterruptedException {
        Topic topic = new Topic();
        topic.tid = TOPIC;
        topic.title = "Lunch club";
        // The owner is the signed-in user, which earns the second action cell.
        topic.ownerId = PeopleScreens.ME;
        topic.memberCount = 3;
        TopicDbUtil.getInstance().insertTopic(topic);
        PeopleScreens.storeFriend(ALICE, "Alice");
        PeopleScreens.storeFriend(BOB, "Bob");
        // The owner is also a member, so three member cells follow the action cells.
        member(PeopleScreens.ME);
        member(ALICE);
        member(BOB);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicData.class).putExtra(TopicData.IMID, TOPIC);
        final TopicData screen = Robolectric.buildActivity(TopicData.class, intent).setup().get();
        // The members are read on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The test treats this flag as the sign that the grid has been filled.
                return screen.listItemClickable;
            }
        });
        // Row 0: the two owner's action cells, then two members; row 1: the third member.
        assertEquals(2, screen.mContactsSelectSortArray.size());
        // Two action cells plus three members make 5 cells; at four per row that gives row 0
        // [null, null, m, m] and row 1 [m, null, ...], hence two rows and second[1] null.
        ContactsSelectSort[] first = screen.mContactsSelectSortArray.get(0);
        assertNull(first[0]);
        assertNull(first[1]);
        assertEquals(4, first.length);
        ContactsSelectSort[] second = screen.mContactsSelectSortArray.get(1);
        assertNull(second[1]);
        long[] shown = {first[2].getImid(), first[3].getImid(), second[0].getImid()};
        java.util.Arrays.sort(shown);
        // Arrays.toString joins values as "[a, b, c]", and the expected string lists ME first, so
        // it holds only while PeopleScreens.ME is below ALICE.
        assertEquals("[" + PeopleScreens.ME + ", " + ALICE + ", " + BOB + "]", java.util.Arrays.toString(shown));

        screen.findViewById(R.id.chat_btn).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(TOPIC, chat.getLongExtra("chatUserImid", 0));
        // The chat opens with the topic id and chat type 6, as the topic list's tap does.
        assertEquals(6, chat.getIntExtra("chat_intent_type", 0));
    }
}
