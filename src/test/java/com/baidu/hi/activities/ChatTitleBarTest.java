/*
 * Drives a signed-in main screen and a Chat activity under Robolectric, checking which of the
 * chat's two top bars is visible and what name the title shows. Each test signs in, stores a
 * friend under FRIEND and a text from that friend, then opens a Chat in one of two ways: through
 * PeopleScreens, or by capturing the intent MessageManager starts from the main screen.
 * PeopleScreens.idle() follows each opening and each click so that queued work has run before any
 * view is read. tearDown signs out and resets the app status to OFFLINE, so every test starts from
 * the same state.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's title bar after the sign-in through the Login screen: it shows the name of the
 * stored friend the chat is with; a chat opened at a found message shows the search bar in its
 * place, and closing that bar brings the title bar back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTitleBarTest {

    /**
     * The friend id both tests store and open a chat with; the title is expected to read the name
     * stored under this id.
     */
    private static final long FRIEND = 5005L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
    }

    @Test
    public void aChatOpenedFromTheRecentListShowsTheFriendsName() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Ann");
        PeopleScreens.friendSendsText(FRIEND, 900, "lunch at noon?");
        Chat chat = PeopleScreens.openChatFromTheRecentList(main);
        // Runs pending work before the views are read, so the assertions see the chat as it stands
        // once opening has finished.
        PeopleScreens.idle();

        View titleBar = chat.findViewById(R.id.navibar_layout);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("Ann", ((TextView) titleBar.findViewById(R.id.title_text)).getText().toString());
        // Neither screen may have closed itself while opening, since the visibility checks above
        // would then say nothing about a live chat.
        assertFalse(chat.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theSearchBarOfAChatOpenedAtAFoundMessageClosesToTheTitleBar() throws Exception {
        MainActivity main = PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Ann");
        PeopleScreens.friendSendsText(FRIEND, 900, "lunch at noon?");

        // Opens the chat with FRIEND at a message, reusing the value 900 given to friendSendsText
        // above; only the intent this call starts is observed.
        MessageManager.getInstance().openChatAtMessage(main, FRIEND, 1, 900, 900);
        // Robolectric queues started activities instead of launching them, so the intent is taken
        // from the shadow and the Chat is built from it by hand, carrying exactly the extras
        // MessageManager set.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        Chat chat = Robolectric.buildActivity(Chat.class, opened).setup().get();
        PeopleScreens.idle();

        View titleBar = chat.findViewById(R.id.navibar_layout);
        View searchBar = chat.findViewById(R.id.titlebar_container);
        assertNotNull(searchBar);
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.GONE, titleBar.getVisibility());

        // Clicking the search bar's close control should swap the two visibilities after idle and
        // leave the stored name in the title again.
        chat.findViewById(R.id.close).performClick();
        PeopleScreens.idle();
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("Ann", ((TextView) titleBar.findViewById(R.id.title_text)).getText().toString());
        assertFalse(chat.isFinishing());
        assertFalse(main.isFinishing());
    }
}
