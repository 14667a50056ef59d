/*
 * Checks under Robolectric that the two title tabs of the message settings screen swap which
 * fragment is visible. Each test runs between signIn and signOut, so the screen opens for a
 * signed-in account. After every click the test idles, so the switch the click starts has been
 * applied before isVisible is read.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message settings screen has a groups tab and a topics tab in its title bar; each tab shows
 * its own list and the other is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theTitleTabsSwitchBetweenGroupsAndTopics() {
        GroupSetting screen = Robolectric.buildActivity(GroupSetting.class).setup().get();
        // The groups fragment is the one visible once the screen has opened and idled, so the left
        // tab is the starting state.
        PeopleScreens.idle();
        assertTrue(screen.groupSettingFragment.isVisible());

        // The right tab must show the topics fragment and hide the groups one. The left tab below
        // must undo that, so both directions are covered.
        screen.findViewById(R.id.title_radio_right_btn_id).performClick();
        PeopleScreens.idle();
        assertTrue(screen.topicSettingFragment.isVisible());
        assertFalse(screen.groupSettingFragment.isVisible());

        screen.findViewById(R.id.title_radio_left_btn_id).performClick();
        PeopleScreens.idle();
        assertTrue(screen.groupSettingFragment.isVisible());
        assertFalse(screen.topicSettingFragment.isVisible());
    }
}
