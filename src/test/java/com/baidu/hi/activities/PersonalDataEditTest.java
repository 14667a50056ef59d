/*
 * Drives the remark screen in edit type 12 for one stored friend while no core can be bound, so
 * the test plays the server by handing in the friend:set answer itself. Each test stores the
 * friend, opens the screen with its extras, types a remark and taps send. It then answers with
 * code 200 or 500 and checks the friend manager, the stored row, the toast and the screen's state.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.hi.R;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.logic.FriendManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Renaming a friend: the remark screen sends the typed remark as the friend's moniker; when the
 * server accepts it, the friend's stored moniker changes and the screen closes with result 12;
 * when the server refuses, nothing changes and the remark can be sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataEditTest {

    /**
     * The friend's imid, used both in the intent extras and in the friend lookups.
     */
    private static final long FRIEND = 5005L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        // This must come after signIn, which binds the core; in the other order signIn would bind
        // it again.
        PeopleScreens.answerInPlaceOfTheCore();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void anAcceptedRemarkBecomesTheFriendsMoniker() {
        PeopleScreens.storeFriend(FRIEND, "pal");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDataEdit.class)
                .putExtra(PersonalDataEdit.KEY_EDIT_TYPE, 12)
                .putExtra(PersonalDataEdit.KEY_EDIT_IM_ID, FRIEND)
                .putExtra(PersonalDataEdit.KEY_NICKNAME, "Old name");
        PersonalDataEdit screen = Robolectric.buildActivity(PersonalDataEdit.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.personal_data_edit_body_edit);
        // The nickname extra fills the input before anything is typed.
        assertEquals("Old name", input.getText().toString());
        // The remark is one line: a typed line break is dropped.
        input.setText("Best\npal");
        screen.findViewById(R.id.bt_forward).performClick();

        // The server accepts the friend:set request.
        PeopleScreens.serverAnswers("friend 1.0 A 9\r\nmethod:set\r\ncode:200", null, null);

        // The moniker is checked first through the friend manager, then in the database:
        // clearCachedList makes findFriend read the stored row instead of a cached list.
        assertEquals("Bestpal", FriendManager.getInstance().queryFriend(FRIEND).moniker);
        FriendsDBUtil.getInstance().clearCachedList();
        assertEquals("Bestpal", FriendsDBUtil.getInstance().findFriend("_id=?", new String[]{String.valueOf(FRIEND)}, null).moniker);
        assertTrue(screen.isFinishing());
        assertEquals(12, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRefusedRemarkChangesNothingAndCanBeSentAgain() {
        PeopleScreens.storeFriend(FRIEND, "pal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDataEdit.class)
                .putExtra(PersonalDataEdit.KEY_EDIT_TYPE, 12)
                .putExtra(PersonalDataEdit.KEY_EDIT_IM_ID, FRIEND)
                .putExtra(PersonalDataEdit.KEY_NICKNAME, "");
        PersonalDataEdit screen = Robolectric.buildActivity(PersonalDataEdit.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.personal_data_edit_body_edit)).setText("Best pal");
        screen.findViewById(R.id.bt_forward).performClick();
        // The send button stays disabled while the request is out, and the refusal below enables
        // it again.
        assertFalse(screen.findViewById(R.id.bt_forward).isEnabled());

        PeopleScreens.serverAnswers("friend 1.0 A 10\r\nmethod:set\r\ncode:500", null, null);

        assertEquals(screen.getString(R.string.personal_data_toast_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.bt_forward).isEnabled());
        // Nothing was stored, so the moniker is still null as storeFriend left it.
        assertNull(FriendManager.getInstance().queryFriend(FRIEND).moniker);
    }
}
