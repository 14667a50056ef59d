/*
 * Checks the group assistant screens, with the server's replies fed through
 * PeopleScreens.serverAnswers. The setting test reads a sequence number just before the click, so
 * the set_data reply carries the number of the command that click sends. It checks the screen both
 * before and after that reply.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.db.SettingDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The group assistant: its screen leads to the message settings; its settings screen shows
 * whether group messages go to the assistant and, once the server agrees, stores the user's
 * choice.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAssistantTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        PeopleScreens.answerInPlaceOfTheCore();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theAssistantsForwardButtonOpensTheMessageSettings() {
        GroupAssistantActivity screen = Robolectric.buildActivity(GroupAssistantActivity.class).setup().get();
        screen.findViewById(R.id.bt_forward).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only the started activity's class is checked, not its extras.
        assertEquals(GroupSetting.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void choosingTheAssistantIsStoredWhenTheServerAgrees() throws InterruptedException {
        final GroupAssistantSettingActivity screen =
                Robolectric.buildActivity(GroupAssistantSettingActivity.class).setup().get();
        // The stored setting (no assistant) is read on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The stored setting arrives from another thread, so the wait polls the view.
                return screen.findViewById(R.id.btn_not_check).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_not_check).getVisibility());

        // Read just before the click that sends the set_data command.
        int seq = PeopleScreens.nextCommandSeq();
        screen.findViewById(R.id.assistant_show).performClick();
        // The check mark moves at once, before the server has answered.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_check).getVisibility());
        PeopleScreens.serverAnswers("user 1.0 A " + seq + "\r\nmethod:set_data\r\ncode:200", null, null);

        // Only after the code 200 reply is the choice in the stored settings and the not-checked
        // mark hidden.
        assertTrue(SettingDBUtil.getInstance().getSetting().useGroupAssistant);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_not_check).getVisibility());
    }
}
