/*
 * Covers the join path in two steps, each tested on its own. The unjoined group's info screen
 * hands its id and name to SendGroupValidateMsg. That screen, given those extras directly, takes
 * the server's check and then the join reply. The verify reply carries a sequence number read
 * before the screen is built, with a matching join-group VerifyCommand.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.entity.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining a group one is not in: its info screen shows the group and its join button opens the
 * request screen, which sends the request once the server has checked it and tells the user
 * when the group's owner must still agree.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {

    private static final long GROUP = 880088L;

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
    public void theUnjoinedGroupsJoinButtonOpensTheRequest() {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Hikers";
        group.desc = "We walk";
        group.ownerId = 9L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupUnjoinedInfo.class)
                .putExtra("chat_intent_group_entity", group);
        GroupUnjoinedInfo screen = Robolectric.buildActivity(GroupUnjoinedInfo.class, intent).setup().get();
        assertEquals("Hikers", ((TextView) screen.findViewById(R.id.group_name)).getText().toString());
        assertEquals(String.valueOf(GROUP), ((TextView) screen.findViewById(R.id.group_id)).getText().toString());
        assertEquals("We walk", ((TextView) screen.findViewById(R.id.group_introduction)).getText().toString());

        screen.findViewById(R.id.bt_join_group).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendGroupValidateMsg.class.getName(), next.getComponent().getClassName());
        // The request screen receives the group id as imId and the group's name, the same extras
        // SendValidateMsg takes for a person.
        assertEquals(GROUP, next.getLongExtra("imId", 0));
        assertEquals("Hikers", next.getStringExtra("name"));
    }

    @Test
    public void aRequestThatNeedsTheOwnersConsentSaysSo() {
        // Read before the screen is built, so the verify reply can carry the same number as the
        // screen's verify command.
        int verifySeq = PeopleScreens.nextCommandSeq();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendGroupValidateMsg.class)
                .putExtra("imId", GROUP).putExtra("name", "Hikers");
        SendGroupValidateMsg screen = Robolectric.buildActivity(SendGroupValidateMsg.class, intent).setup().get();

        // The same check as for adding a friend, but of the join-group kind and aimed at the group
        // id.
        VerifyCommand verify = new VerifyCommand(VerifyCodeType.VerifyCodeJoinGroup, PeopleScreens.ME, "me", GROUP, 0L);
        verify.seq = verifySeq;
        PeopleScreens.serverAnswers("security 2.0 A " + verifySeq + "\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:u3\r\nv_time:1700000000\r\nv_period:60\r\nv_code:abcd", null, verify);
        // After this reply, no code is asked of the user.
        assertEquals(View.GONE, screen.findViewById(R.id.dialog_middle).getVisibility());

        screen.findViewById(R.id.bt_forward).performClick();
        // 215: the request waits for the group owner.
        PeopleScreens.serverAnswers("group 1.0 A 3\r\nmethod:join\r\ncode:215", null, null);

        // With code 215 the screen still closes, and its toast is the
        // join_group_response_waitagree text.
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.join_group_response_waitagree), ShadowToast.getTextOfLatestToast());
    }
}
