package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.hi.R;
import com.baidu.hi.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chats tab's "+" menu, add friend or group: the add-group screen and the add-friend screen
 * open, the latter with no found user's card before a search.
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
        Intent opened = PeopleScreens.openFromThePlusMenu(main, 1);
        assertEquals(AddFriendOrGroup.class.getName(), opened.getComponent().getClassName());

        AddFriendOrGroup screen = Robolectric.buildActivity(AddFriendOrGroup.class, opened).setup().get();
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void addGroupOpens() throws InterruptedException {
        Intent opened = openAddFriendOrGroupRow(R.id.add_group_rl);
        assertEquals(AddGroupAdvanced.class.getName(), opened.getComponent().getClassName());
        AddGroupAdvanced screen = Robolectric.buildActivity(AddGroupAdvanced.class, opened).setup().get();
        PeopleScreens.idle();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.addgroup_by_id).isShown());
    }

    @Test
    public void addFriendShowsNoCardBeforeASearch() throws InterruptedException {
        Intent opened = openAddFriendOrGroupRow(R.id.search_box2);
        assertEquals(AddFriend.class.getName(), opened.getComponent().getClassName());
        AddFriend screen = Robolectric.buildActivity(AddFriend.class, opened).setup().get();
        PeopleScreens.idle();
        assertTrue(screen.findViewById(R.id.search_edit).isShown());
        assertFalse(screen.findViewById(R.id.iv_avatar).isShown());
        assertFalse(screen.findViewById(R.id.bt_add_friend).isShown());
        assertFalse(screen.findViewById(R.id.tv_name).isShown());
    }
}
