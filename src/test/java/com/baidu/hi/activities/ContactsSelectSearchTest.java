/*
 * Robolectric tests that sign in through the login screen, store one friend, open the contact
 * picker from the "+" menu and find that friend through the picker's search panel. The second test
 * also picks the friend, confirms the chat intent the complete button starts, and polls the
 * topic's stored messages until the typed text is marked sent. The helpers chain in call order:
 * openPicker builds the picker, searchTheFriend waits for its groups and searches, and lastStored
 * reads the newest message for a topic. tearDown resets the shared sign-in state after each test.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The contact picker that the chats tab's "+" menu opens first: its search row opens the search
 * panel over the picker, and a friend's name typed there lists the friend; with the friend
 * picked, the complete button creates a topic (the message core answers with its id) and opens
 * the topic's chat, where a text is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSelectSearchTest {

    /**
     * Runs after every test, so the next test's sign-in does not start from a session or online
     * status this one left behind.
     */
    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void theSearchRowOpensThePanelThatListsATypedFriend() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(5006, "Lucy Lunchbox");
        ContactsSelect picker = openPicker(main);

        View row = searchTheFriend(picker, "Lucy");

        assertEquals("Lucy Lunchbox", ((TextView) row.findViewById(R.id.friend_display_name)).getText().toString());
        assertFalse(picker.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aTopicWithAFriendOpensItsChatThatSends() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(5006, "Lucy Lunchbox");
        final ContactsSelect picker = openPicker(main);
        View row = searchTheFriend(picker, "Lucy");
        ListView results = (ListView) picker.findViewById(R.id.search_Lv);
        // performItemClick needs the row's adapter position and id, so both are looked up from the
        // found row itself.
        int position = results.getPositionForView(row);
        results.performItemClick(row, position, results.getItemIdAtPosition(position));
        // Lets the selection's posted work finish before the complete button is pressed.
        PeopleScreens.idle();

        picker.findViewById(R.id.btn_contacts_select).performClick();
        // A one-slot array, because the anonymous Check can only capture final locals and must
        // still hand its result back out.
        final Intent[] opened = new Intent[1];
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Drains the recorded starts in order and stops at the first intent naming a
                // component; intents without one are skipped.
                for (Intent next = shadowOf(picker).getNextStartedActivity(); next != null && opened[0] == null;
                        next = shadowOf(picker).getNextStartedActivity()) {
                    opened[0] = next.getComponent() != null ? next : null;
                }
                return opened[0] != null;
            }
        });
        assertNotNull(opened[0]);
        assertEquals(Chat.class.getName(), opened[0].getComponent().getClassName());
        // The intent must carry chat type 6; a missing extra reads as 0 and fails here.
        assertEquals(6, opened[0].getIntExtra("chat_intent_type", 0));
        // The topic id read here keys the message lookups below; an absent extra would give 0.
        final long topic = opened[0].getLongExtra("chatUserImid", 0);

        // Built from the captured intent so the chat receives the same extras the picker sent.
        Chat chat = Robolectric.buildActivity(Chat.class, opened[0]).setup().get();
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("see you all at noon");
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                MessageChat stored = lastStored(topic);
                // Keeps polling while nothing is stored or the newest message has not reached sent
                // status 1.
                return stored != null && stored.getSentStatus() == 1;
            }
        });
        MessageChat stored = lastStored(topic);
        assertNotNull(stored);
        assertEquals("see you all at noon", stored.getMsgBody());
        assertEquals(1, stored.getSentStatus());
        assertFalse(chat.isFinishing());
    }

    /** The "+" menu's first row: the contact picker. */
    private static ContactsSelect openPicker(MainActivity main) {
        Intent opened = PeopleScreens.openFromThePlusMenu(main, 0);
        // Checks the target class first, so a wrong menu row fails here rather than while building
        // the activity.
        assertEquals(ContactsSelect.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsSelect.class, opened).setup().get();
    }

    /** Opens the picker's search panel from its search row and types the name; returns the friend's row found. */
    private static View searchTheFriend(final ContactsSelect picker, String name) throws InterruptedException {
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The group adapter fills asynchronously; clicking earlier would find no row 0.
                return picker.mContactsGroupAdapter.getCount() > 0;
            }
        });
        ListView first = (ListView) picker.findViewById(R.id.list_contacts_group);
        // Builds a fresh view for row 0 to pass as the clicked view, with position 0 and id 0.
        first.performItemClick(first.getAdapter().getView(0, null, first), 0, 0);
        // The panel opens once the picker has slid up.
        View row = PeopleScreens.searchRow(picker, name, r -> r.findViewById(R.id.friend_display_name) != null);
        assertNotNull(row);
        return row;
    }

    /** The topic's newest stored message. */
    private static MessageChat lastStored(long topic) {
        List<MessageChat> stored = TopicMessageDBUtil.getInstance().getNewerMessages(topic, 0, Long.MAX_VALUE, 0, 0, 1);
        // An empty result becomes null, which the wait treats as not yet stored.
        return stored.isEmpty() ? null : stored.get(0);
    }
}
