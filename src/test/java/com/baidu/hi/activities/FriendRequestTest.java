/*
 * Drives the add-friend flow through Robolectric screens, with the server's replies fed in by
 * hand. Each test builds a screen, acts on its views, then hands PeopleScreens.serverAnswers a raw
 * reply and checks what the screen did with it. A reply is a first line with the command name, a
 * version, "A" and a sequence number, followed by CRLF-separated key:value lines. A reply to a
 * request the screen made itself, such as the verify check, carries a sequence number read from
 * PeopleScreens.nextCommandSeq before that screen is built, together with a matching
 * VerifyCommand.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.listener.AddFriendListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Finding a person and asking them to be a friend: the search screen looks the account up and
 * shows who it is; the request screen gets the server's check, sends the request with the typed
 * message and closes when the server has passed it on.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * Im id of the other person: the first test stores it as friend "Pal", and the request test
     * sends the request to it.
     */
    private static final long PERSON = 6006L;

    private UserAccount me;

    @Before
    public void signIn() {
        // Kept so oneCannotAddOneself can make this signed-in account the current user.
        me = PeopleScreens.signIn();
        // Runs after signIn for every test; each test here then plays the server's part through
        // PeopleScreens.serverAnswers.
        PeopleScreens.answerInPlaceOfTheCore();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void searchingAFriendsAccountShowsThemAsAlreadyAdded() {
        // Stored before the search so that the im id in the server's reply belongs to a known
        // friend, which the "joined" assertions below rely on.
        PeopleScreens.storeFriend(PERSON, "Pal");
        AddFriend screen = Robolectric.buildActivity(AddFriend.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit)).setText("pal_account");
        screen.findViewById(R.id.search_bt).performClick();

        // The server finds the account's im id.
        PeopleScreens.serverAnswers("friend 1.0 A 5\r\nmethod:find\r\ncode:200\r\nimid:" + PERSON, null, null);

        // The result row becomes visible only once the reply has been handled. Its name comes from
        // the stored friend, because the reply carries only the im id.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_friend).getVisibility());
        assertEquals("Pal", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        Button add = screen.findViewById(R.id.bt_add_friend);
        // For a friend already added, the add button carries the joined label and stops taking
        // clicks.
        assertEquals(screen.getString(R.string.join_group_add_joined), add.getText().toString());
        assertFalse(add.isClickable());
    }

    @Test
    public void searchingAnUnknownAccountSaysThereIsNoSuchUser() {
        AddFriend screen = Robolectric.buildActivity(AddFriend.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit)).setText("nobody");
        screen.findViewById(R.id.search_bt).performClick();

        // A reply with code 500 and no imid line is the not-found case.
        PeopleScreens.serverAnswers("friend 1.0 A 6\r\nmethod:find\r\ncode:500", null, null);

        // Here the no-user notice shows and the result row is INVISIBLE rather than GONE, so it
        // keeps its place in the layout.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_user).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.search_friend).getVisibility());
    }

    @Test
    public void oneCannotAddOneself() {
        // The login has made the account the current user.
        AccountUtil.getInstance().setCurrentUser(me);
        AddFriend screen = Robolectric.buildActivity(AddFriend.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit)).setText("me");
        screen.findViewById(R.id.search_bt).performClick();

        // The reply names the signed-in account's own im id, which the screen shows as "Myself".
        PeopleScreens.serverAnswers("friend 1.0 A 7\r\nmethod:find\r\ncode:200\r\nimid:" + PeopleScreens.ME, null, null);

        assertEquals("Myself", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        screen.findViewById(R.id.bt_add_friend).performClick();
        // Pressing add on oneself only shows the not_add_friend toast, and no next screen is
        // started.
        assertEquals(screen.getString(R.string.not_add_friend), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRequestIsSentWithTheMessageOnceTheServerHasCheckedIt() {
        // A one-element array, because the anonymous listener can capture only an effectively
        // final local yet must record that it was called.
        final boolean[] done = {false};
        // A static field, set before the screen is built and left in place after the test.
        SendValidateMsg.addFriendListener = new AddFriendListener() {
            @Override
            public void onAddFriendDone() {
                done[0] = true;
            }
        };
        // Read before the screen is built, so the verify reply below can carry the same sequence
        // number as the screen's own verify command.
        int verifySeq = PeopleScreens.nextCommandSeq();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendValidateMsg.class)
                .putExtra("imId", PERSON).putExtra("name", "Pal");
        SendValidateMsg screen = Robolectric.buildActivity(SendValidateMsg.class, intent).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.name)).getText().toString().contains("Pal"));

        // The server's check needs no code from the user.
        VerifyCommand verify = new VerifyCommand(VerifyCodeType.VerifyCodeAddFriend, PeopleScreens.ME, "me", PERSON, 0L);
        // The command gets that sequence number so that the reply and the command it answers
        // agree.
        verify.seq = verifySeq;
        // Code 200 plus the v_ fields make up the server's check. The hidden dialog_middle then
        // shows that the user was asked for nothing.
        PeopleScreens.serverAnswers("security 2.0 A " + verifySeq + "\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:u1\r\nv_time:1700000000\r\nv_period:60\r\nv_code:abcd", null, verify);
        assertEquals(View.GONE, screen.findViewById(R.id.dialog_middle).getVisibility());

        EditText message = screen.findViewById(R.id.sys_validate_msg);
        message.setText("It's me");
        // The counter beside the message box reads 53 after the seven characters of "It's me" are
        // typed.
        assertEquals("53", ((TextView) screen.findViewById(R.id.validate_msg_count)).getText().toString());
        screen.findViewById(R.id.bt_forward).performClick();

        // The server passes the request on.
        PeopleScreens.serverAnswers("friend 1.0 A 8\r\nmethod:add\r\ncode:200", null, null);

        // After the add reply with code 200, the screen closes, shows the sendok toast and calls
        // the listener set at the start.
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.sendok), ShadowToast.getTextOfLatestToast());
        assertTrue(done[0]);
    }
}
