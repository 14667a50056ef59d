/*
 * Stores one group, opens the groups screen and waits until its list is filled. It then clicks the
 * only row and inspects the chat intent that was recorded instead of started.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The groups screen lists the user's stored groups; a tap on a group opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    private static final long GROUP = 660066L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void aListedGroupOpensItsChat() throws InterruptedException {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Hikers";
        // Inserted before the screen is built, so it is in the store when the screen queries its
        // groups.
        GroupDBUtil.getGroupDBUtil().insertGroup(group);

        GroupActivity screen = Robolectric.buildActivity(GroupActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.group_list);
        // The groups are queried in the background.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Exactly one row, the group inserted above.
        assertEquals(1, list.getAdapter().getCount());

        // Creates the row views so that the shadow can click row 0.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the group id under chatUserImid, with chat_intent_type 2, as from
        // the group info screen's chat row.
        assertEquals(GROUP, chat.getLongExtra("chatUserImid", 0));
        assertEquals(2, chat.getIntExtra("chat_intent_type", 0));
    }
}
