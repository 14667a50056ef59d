/*
 * Drives the add-friend-or-group screens under Robolectric from a real sign-in. Each test goes
 * through the login, the chats tab's plus menu and one row of AddFriendOrGroup, then builds the
 * started activity from the captured intent and checks what it shows. The group search test swaps
 * in a local HTTP server that answers only the search URL, types a keyword, taps search and polls
 * until the adapter holds the answer. Signing out after every test keeps one test's session from
 * reaching the next.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.logic.LocalHttp;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chats tab's "+" menu, add friend or group: the add-group screen and the add-friend screen
 * open, the latter with no found user's card before a search; a group search by keyword lists the
 * groups of the group service's page.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendOrGroupTest {

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    /** Signs in, taps "+" on the chats tab and its add-friend row, then the given row of that screen. */
    private static Intent openAddFriendOrGroupRow(int row) throws InterruptedException {
        MainActivity main = PeopleScreens.signInThroughLogin();
        // This opens index 1 of the plus menu; the assertion below checks that it led to
        // AddFriendOrGroup.
        Intent opened = PeopleScreens.openFromThePlusMenu(main, 1);
        assertEquals(AddFriendOrGroup.class.getName(), opened.getComponent().getClassName());

        // Robolectric records the started intent without launching it, so the screen is built here
        // from that intent.
        AddFriendOrGroup screen = Robolectric.buildActivity(AddFriendOrGroup.class, opened).setup().get();
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void addGroupOpens() throws InterruptedException {
        Intent opened = openAddFriendOrGroupRow(R.id.add_group_rl);
        assertEquals(AddGroupAdvanced.class.getName(), opened.getComponent().getClassName());
        AddGroupAdvanced screen = Robolectric.buildActivity(AddGroupAdvanced.class, opened).setup().get();
        // Lets posted work run before the views are checked.
        PeopleScreens.idle();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.addgroup_by_id).isShown());
    }

    @Test
    public void theKeywordTabShowsItsResultList() throws InterruptedException {
        Intent opened = openAddFriendOrGroupRow(R.id.add_group_rl);
        AddGroupAdvanced screen = Robolectric.buildActivity(AddGroupAdvanced.class, opened).setup().get();
        PeopleScreens.idle();
        screen.findViewById(R.id.addgroup_by_query).performClick();
        PeopleScreens.idle();
        assertTrue(screen.resultListByQuery.isShown());
    }

    @Test
    public void addFriendShowsNoCardBeforeASearch() throws InterruptedException {
        Intent opened = openAddFriendOrGroupRow(R.id.search_box2);
        assertEquals(AddFriend.class.getName(), opened.getComponent().getClassName());
        AddFriend screen = Robolectric.buildActivity(AddFriend.class, opened).setup().get();
        PeopleScreens.idle();
        assertTrue(screen.findViewById(R.id.search_edit).isShown());
        // Before a search no user has been found, so the card's avatar, add button and name stay
        // hidden while the search field shows.
        assertFalse(screen.findViewById(R.id.iv_avatar).isShown());
        assertFalse(screen.findViewById(R.id.bt_add_friend).isShown());
        assertFalse(screen.findViewById(R.id.tv_name).isShown());
    }

    @Test
    public void aGroupSearchListsTheGroupsOfThePage() throws Exception {
        Intent opened = openAddFriendOrGroupRow(R.id.add_group_rl);
        final AddGroupAdvanced screen = Robolectric.buildActivity(AddGroupAdvanced.class, opened).setup().get();
        PeopleScreens.idle();
        // The group service's page: the groups (names URL-encoded) as a string, and the paging.
        LocalHttp http = LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                // Only search requests get a body; every other URL gets null. The result field is
                // a JSON string holding the array, so its quotes are escaped twice here. Group
                // names arrive as Design%20team, which the list must show decoded as Design team.
                return url.contains("/search.php?") ? "{\"errcode\":\"ok\",\"result\":\"["
                        + "{\\\"group_id\\\":1424080,\\\"group_name\\\":\\\"Design%20team\\\",\\\"group_des\\\":\\\"Posters\\\"},"
                        + "{\\\"group_id\\\":1424081,\\\"group_name\\\":\\\"Design%20review\\\"}]\","
                        + "\"page\":{\"intTotalPage\":1,\"intTotalNum\":2,\"intMaxNum\":10,\"intRetNum\":2}}" : null;
            }
        });
        // The finally uninstalls the fake server even when an assertion fails, so later tests do
        // not get its answers.
        try {
            screen.findViewById(R.id.addgroup_by_query).performClick();
            PeopleScreens.idle();
            ((EditText) screen.findViewById(R.id.search_edit)).setText("design");
            screen.findViewById(R.id.search_bt).performClick();
            // Polls until both groups of the page are in the adapter, rather than relying on one
            // idle of the looper to deliver the answer.
            PeopleScreens.waitFor(new PeopleScreens.Check() {
                @Override
                public boolean done() {
                    return screen.adapter.getCount() == 2;
                }
            });
            // The first recorded request's URL doubles as the failure message; the keyword typed
            // above must be sent for page 1 in JSON form.
            assertTrue(http.requests.get(0)[0], http.requests.get(0)[0].contains("query=design&to=json&page=1"));
            assertEquals("Design team", rowText(screen, 0, R.id.tv_name));
            assertEquals("Posters", rowText(screen, 0, R.id.tv_desc));
            // The second group has no group_des, so only its name is checked.
            assertEquals("Design review", rowText(screen, 1, R.id.tv_name));
            assertFalse(screen.isFinishing());
        } finally {
            LocalHttp.uninstall();
        }
    }

    private static String rowText(AddGroupAdvanced screen, int row, int viewId) {
        // Asks the adapter for a new row view with no view to reuse, so the text can be read
        // whether or not the list has laid that row out.
        View view = screen.adapter.getView(row, null, screen.resultListByQuery);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }
}
