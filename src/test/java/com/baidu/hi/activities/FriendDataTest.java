/*
 * Opens the friend profile screen with an im id under FriendData.IMID and checks what it shows.
 * The first test stores a full friend and waits for the worker-thread read to fill the views. It
 * then checks the intent the edit icon starts for a result, changes the stored remark and hands a
 * result back, and finally checks the chat button's intent. The second test stores nobody, waits
 * for the no-data mode, then feeds in the contact query answer under the sequence number read
 * before the screen was built.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.entity.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A friend's profile shows the stored friend; its edit icon opens the remark editor for that
 * friend, and the profile shows the new remark when the editor returns; its chat button opens
 * the chat with the friend. Someone not stored yet is asked of the server, and the profile shows
 * them once the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDataTest {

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
    public void theProfileShowsTheFriendAndTakesANewRemark() throws InterruptedException {
        // Each field set here is checked on screen: nickName in the nickname view, personalComment
        // in the sign text and baiduId in the name text.
        Contact friend = new Contact();
        friend.imId = FRIEND;
        friend.nickName = "Pal";
        friend.baiduId = "pal_id";
        friend.personalComment = "Out walking";
        friend.validated = 1;
        friend.setIdentity(1);
        friend.setFriendeeRelation(1);
        FriendsDBUtil.getInstance().insertFriend(friend);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendData.class).putExtra(FriendData.IMID, FRIEND);
        final FriendData screen = Robolectric.buildActivity(FriendData.class, intent).setup().get();
        final TextView nickname = screen.findViewById(R.id.friend_data_nickname);
        // The friend is read on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return "Pal".equals(nickname.getText().toString());
            }
        });
        // PeopleScreens.waitFor stops without failing after 1000 rounds, so each wait is followed
        // by an assertion.
        assertEquals("Pal", nickname.getText().toString());
        assertEquals("Out walking", ((TextView) screen.findViewById(R.id.friend_data_sign_text)).getText().toString());
        assertEquals("pal_id", ((TextView) screen.findViewById(R.id.friend_data_name_text)).getText().toString());

        screen.findViewById(R.id.friend_data_head_info_edit).performClick();
        // The edit icon starts PersonalDataEdit for a result, with edit type 12 and the friend's
        // id.
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PersonalDataEdit.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(12, edit.intent.getIntExtra(PersonalDataEdit.KEY_EDIT_TYPE, 0));
        assertEquals(FRIEND, edit.intent.getLongExtra(PersonalDataEdit.KEY_EDIT_IM_ID, 0));

        // The editor has stored the remark the server accepted.
        friend.moniker = "Best pal";
        FriendsDBUtil.getInstance().updateFriendById(friend, FRIEND);
        // Robolectric matches the result to the request by its intent and delivers result code 12
        // with no data; the nickname view then shows the stored moniker.
        shadowOf(screen).receiveResult(edit.intent, 12, null);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return "Best pal".equals(nickname.getText().toString());
            }
        });
        assertEquals("Best pal", nickname.getText().toString());

        screen.findViewById(R.id.chat_btn).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the friend's id as chatUserImid.
        assertEquals(FRIEND, chat.getLongExtra("chatUserImid", 0));
    }

    @Test
    public void anUnknownPersonsProfileShowsThemOnceTheServerAnswers() throws InterruptedException {
        final long stranger = 6006L;
        // Read before the screen is built, because building it sends the query, and the answer
        // must carry this number.
        int querySeq = PeopleScreens.nextCommandSeq();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendData.class).putExtra(FriendData.IMID, stranger);
        final FriendData screen = Robolectric.buildActivity(FriendData.class, intent).setup().get();
        // Nobody is stored under the id: the page asks the server and shows its no-data mode.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return screen.findViewById(R.id.add_contact).getVisibility() == View.VISIBLE;
            }
        });
        final TextView nickname = screen.findViewById(R.id.friend_data_nickname);
        // In no-data mode the nickname view is hidden and add_contact is shown.
        assertEquals(View.GONE, nickname.getVisibility());

        // The answer's contact carries a baiduid but no nick; the nickname view is then expected
        // to show "newbie".
        PeopleScreens.serverAnswers("contact 4.0 A " + querySeq + "\r\nmethod:query\r\ncode:200",
                "<contacts><contact imid=\"6006\" baiduid=\"newbie\" status=\"1\"/></contacts>", null);
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return nickname.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, nickname.getVisibility());
        assertEquals("newbie", nickname.getText().toString());
        assertFalse(screen.isFinishing());
    }
}
