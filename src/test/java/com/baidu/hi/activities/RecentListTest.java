/*
 * Both tests sign in through Login, inject a friend's text and wait for the conversation list to
 * fill. The first taps the row and reads the intent it started. The second reads the row's message
 * text for a sender who is not a stored contact. tearDown signs out and sets the status to
 * OFFLINE, so each test starts signed out.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recent list of the main screen: a friend's text arriving after the sign-in through the
 * Login screen becomes a row of the list, showing the text, and tapping the row opens the chat
 * with that friend.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentListTest {

    private static final long FRIEND = 5005L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        // Sign-in raises the shared app status, so it is put back by hand.
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aReceivedTextBecomesARowThatOpensItsChat() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Ann");
        PeopleScreens.friendSendsText(FRIEND, 900, "Lunch?");

        final ListView list = (ListView) main.findViewById(R.id.conversation_list);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // getCount counts adapter items, and getChildCount counts rows laid out on screen.
                // Both are needed because the click below uses the first drawn row.
                return list.getCount() > 0 && list.getChildCount() > 0;
            }
        });
        assertEquals(1, list.getCount());

        // Drops activities started during sign-in, so the next read returns the one started by the
        // tap.
        shadowOf(main).clearNextStartedActivities();
        // Passes the row view, position 0 and its item id, as a real tap would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The friend's id travels as chatUserImid; 0 would mean the extra is missing.
        assertEquals(FRIEND, chat.getLongExtra("chatUserImid", 0));
        // Type 1 is what a friend's row sends; the group row in SearchMoreResultsTest sends 2.
        assertEquals(1, chat.getIntExtra("chat_intent_type", 0));
    }

    @Test
    public void aRowShowsTheTextOfItsChatsNewestMessage() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // A friend who is not a stored contact: the row has no name to show.
        PeopleScreens.friendSendsText(FRIEND, 901, "lunch at noon?");

        final ListView list = (ListView) main.findViewById(R.id.conversation_list);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // A drawn row implies an adapter item, so only the child count is polled here.
                return list.getChildCount() > 0;
            }
        });
        assertEquals(1, list.getCount());
        // The message text is read from the first row's own view.
        TextView text = (TextView) list.getChildAt(0).findViewById(R.id.conversation_item_msg);
        assertEquals("lunch at noon?", text.getText().toString());
        assertFalse(main.isFinishing());
    }
}
