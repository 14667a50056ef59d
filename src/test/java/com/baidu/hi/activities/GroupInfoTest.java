/*
 * Stores a full group and opens its joined-group info screen by id. The test waits for the stored
 * values to appear and checks them, then presses the chat row and checks the recorded chat intent.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.entity.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A joined group's info screen shows the stored group, its announcement and introduction; its
 * chat row opens the group's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {

    private static final long GROUP = 770077L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theGroupIsShownAndItsChatRowOpensTheGroupChat() throws InterruptedException {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Hikers";
        group.bulletin = "Sunday at nine";
        group.desc = "We walk";
        group.ownerId = 9L;
        // Inserted before the screen is built. The screen is given only the id, under
        // chat_intent_chatId.
        GroupDBUtil.getGroupDBUtil().insertGroup(group);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfo.class).putExtra("chat_intent_chatId", GROUP);
        GroupInfo screen = Robolectric.buildActivity(GroupInfo.class, intent).setup().get();
        final TextView name = screen.findViewById(R.id.group_name);
        // The stored group is read on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Waits on the name only. The other fields are asserted straight after it, so they
                // must be filled by the time the name is.
                return "Hikers".equals(name.getText().toString());
            }
        });
        assertEquals("Hikers", name.getText().toString());
        // The id is shown as its decimal digits, "770077".
        assertEquals(String.valueOf(GROUP), ((TextView) screen.findViewById(R.id.group_id)).getText().toString());
        assertEquals("Sunday at nine", ((TextView) screen.findViewById(R.id.group_announcement)).getText().toString());
        assertEquals("We walk", ((TextView) screen.findViewById(R.id.group_introduction)).getText().toString());

        screen.findViewById(R.id.group_chat_layout).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        // The chat intent matches the one from the groups list: the group id under chatUserImid
        // and type 2.
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(GROUP, chat.getLongExtra("chatUserImid", 0));
        assertEquals(2, chat.getIntExtra("chat_intent_type", 0));
    }
}
