/*
 * Opens the one-to-one chat details for a stored friend and works through its header grid and its
 * search row. cellNamed walks the header's view tree for a ContactsSelectedHeaderContainer whose
 * txt_id text equals the friend's name. Clicking that cell must start the profile with the
 * friend's imid, and clicking the search row must start the chat search with the imid as a string.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chat details of a one-to-one chat: the grid shows the friend after an "add member" cell;
 * the friend's cell opens their profile and the search row opens the search of this chat.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDataNotStrangerTest {

    private static final long FRIEND = 5005L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theFriendsCellOpensTheirProfileAndSearchSearchesThisChat() {
        PeopleScreens.storeFriend(FRIEND, "Pal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendDataNotStranger.class)
                .putExtra(FriendDataNotStranger.IMID, FRIEND)
                .putExtra(FriendDataNotStranger.TYPE, FriendDataNotStranger.TYPE_GENERAL);
        // TYPE_GENERAL is passed along with the imid; idle then lets the grid fill before it is
        // searched.
        FriendDataNotStranger screen = Robolectric.buildActivity(FriendDataNotStranger.class, intent).setup().get();
        PeopleScreens.idle();

        View friendCell = cellNamed(screen.findViewById(R.id.list_topic_member_header), "Pal");
        // A null cell means no header cell carried the friend's name.
        assertNotNull(friendCell);
        friendCell.performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendData.class.getName(), profile.getComponent().getClassName());
        assertEquals(FRIEND, profile.getLongExtra(FriendData.IMID, 0));

        screen.findViewById(R.id.search_chat_info_layout).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatSearchActivity.class.getName(), search.getComponent().getClassName());
        // The chat id travels as a string extra, so the long imid is compared through
        // String.valueOf.
        assertEquals(String.valueOf(FRIEND), search.getStringExtra("chat_intent_chatId"));
    }

    /** The header cell whose name reads text. */
    private static View cellNamed(View view, String text) {
        // Each child is tested as a match before its subtree is searched. findViewById on a child
        // also looks inside it, so the type check keeps an outer row from matching on a nested
        // name.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView name = child.findViewById(R.id.txt_id);
                if (child instanceof com.baidu.hi.widget.ContactsSelectedHeaderContainer
                        && name != null && text.equals(name.getText().toString())) {
                    return child;
                }
                View found = cellNamed(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
