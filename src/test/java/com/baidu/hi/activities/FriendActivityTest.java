/*
 * Builds the friends screen with one stored friend and checks which page its scroll view shows as
 * the title tabs are clicked; PeopleScreens.idle() after each step runs the work posted to the
 * main looper.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.hi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The friends screen has two pages, teams with their friends and the letter-indexed contacts;
 * the two tabs in its title bar move between them.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

    @Before
    public void signIn() {
        // Signs in as PeopleScreens.ME with the core service bound.
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theTitleTabsMoveBetweenTeamsAndContacts() {
        PeopleScreens.storeFriend(5005L, "Pal");
        FriendActivity screen = Robolectric.buildActivity(FriendActivity.class).setup().get();
        PeopleScreens.idle();
        assertEquals(0, screen.scrollViews.getCurrentScreen());
        assertFalse(screen.isFinishing());

        // The right tab moves to page 1, and the left one moves back to page 0.
        screen.findViewById(R.id.title_radio_right_btn_id).performClick();
        PeopleScreens.idle();
        assertEquals(1, screen.scrollViews.getCurrentScreen());

        screen.findViewById(R.id.title_radio_left_btn_id).performClick();
        PeopleScreens.idle();
        assertEquals(0, screen.scrollViews.getCurrentScreen());
    }
}
