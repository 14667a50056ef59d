/*
 * Runs the friend search end to end from a real sign-in: sign in through the Login screen, store a
 * friend, open the global search from the main screen, then find the friend's row. friendRow types
 * the query and polls with PeopleScreens.waitFor until rowOfFriend spots a row holding a
 * GlobalSearchAdapter.FriendHolder, and both tests start from that row. Work done elsewhere, such
 * as the icon load and the message send, is waited on by polling a condition.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The global search of the main screen after a sign-in through the Login screen: a stored
 * friend's name lists the friend with its status icon, and the program stays open; the friend's
 * row opens the chat with the friend.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFriendTest {

    /**
     * Im id under which the friend is stored and later looked up in the message store.
     */
    private static final long FRIEND = 5006L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        // Resets the application-wide status as well, so the next test starts from OFFLINE.
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aFriendIsListedWithItsStatusIcon() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // Stored after the sign-in and before the search screen is opened.
        PeopleScreens.storeFriend(FRIEND, "Lucy Lunchbox");
        final GlobalSearchActivity search = PeopleScreens.openGlobalSearch(main);

        View row = friendRow(search, "Lucy");
        assertEquals("Lucy Lunchbox", ((TextView) row.findViewById(R.id.friend_display_name)).getText().toString());
        // The status icon comes from the image loader's thread; a crash there closes every screen.
        final ImageView status = row.findViewById(R.id.friend_status);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The wait ends either when the icon arrives or when the search screen is closing.
                // A crash therefore reaches the asserts below instead of leaving the wait running.
                return status.getDrawable() != null || search.isFinishing();
            }
        });
        // Both screens must still be open, and the icon must be a decoded bitmap.
        assertFalse(search.isFinishing());
        assertFalse(main.isFinishing());
        assertTrue(status.getDrawable() instanceof BitmapDrawable);
    }

    /** The friend's row opens the chat with the friend, where a text sent is stored, sent and listed. */
    @Test
    public void theFriendsRowOpensAChatThatSends() throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Lucy Lunchbox");
        GlobalSearchActivity search = PeopleScreens.openGlobalSearch(main);
        View row = friendRow(search, "Lucy");
        ListView list = search.findViewById(R.id.search_list);
        // performItemClick needs the row's position, and the item id at that position.
        int position = list.getPositionForView(row);

        // Cleared so that the next started activity read below is the one this click opens, not a
        // screen started earlier during sign-in.
        shadowOf(search).clearNextStartedActivities();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        // Under Robolectric the click only records the intent, so the chat screen is built from it
        // here.
        Chat chat = Robolectric.buildActivity(Chat.class, opened).setup().get();
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText("lunch at noon?");
        chat.findViewById(R.id.chat_edit_button_send).performClick();

        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The second argument is passed as 1 both here and in the read after the wait.
                MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
                // The wait ends only once the latest message sent to FRIEND exists and has sent
                // status 1.
                return stored != null && stored.getSentStatus() == 1;
            }
        });
        MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
        assertNotNull(stored);
        assertEquals("lunch at noon?", stored.getMsgBody());
        assertEquals(1, stored.getSentStatus());
        // The chat's own list adapter must end with the same text, so the message is listed as
        // well as stored.
        List<ChatMessage2> listed = chat.chatFragment.chatListView.getListAdapter().getMessages();
        assertEquals("lunch at noon?", listed.get(listed.size() - 1).getMsgBody());
        assertFalse(chat.isFinishing());
    }

    /** Types the query into the search box and waits for the friend's row it lists first. */
    private static View friendRow(GlobalSearchActivity search, String query) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_edit)).setText(query);
        final ListView list = search.findViewById(R.id.search_list);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Keeps polling until the typed query has produced a friend row.
                return rowOfFriend(list) != null;
            }
        });
        View row = rowOfFriend(list);
        assertNotNull(row);
        return row;
    }

    private static View rowOfFriend(ListView list) {
        // Only rows laid out as children are scanned, so the friend must be in the visible part of
        // the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child whose tag is a FriendHolder is taken as the friend's row; rows of
            // other kinds are skipped.
            if (list.getChildAt(i).getTag() instanceof GlobalSearchAdapter.FriendHolder) {
                return list.getChildAt(i);
            }
        }
        // Returns null while no friend row is laid out, which keeps friendRow's wait going.
        return null;
    }
}
