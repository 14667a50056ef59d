/*
 * Checks the signature flow of the user's own profile and how a profile notify from the server
 * updates the account. Before each test the account returned by PeopleScreens.signIn is made the
 * current user, and the tests then change its personalComment field directly, so the screen reads
 * the very object the test edits. The first test follows screen, editor intent and returned
 * result. The second feeds a raw server packet and reads the result back from AccountManager.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The user's own profile shows their nickname and signature; the signature row opens the
 * signature editor with the current signature, and the profile shows what the editor stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDataTest {

    /**
     * The signed-in account; the tests change its fields in place so that the screen sees the new
     * values.
     */
    private UserAccount me;

    @Before
    public void signIn() {
        me = PeopleScreens.signIn();
        // The login has made the account the current user.
        AccountUtil.getInstance().setCurrentUser(me);
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theSignatureRowEditsTheSignature() {
        // The spaces around the text are on purpose: the editor intent is expected to carry the
        // trimmed value "Hi all".
        me.personalComment = " Hi all ";
        SelfData screen = Robolectric.buildActivity(SelfData.class).setup().get();
        PeopleScreens.idle();
        // The intro row of one's own profile is expected to read "Myself".
        assertEquals("Myself", ((TextView) screen.findViewById(R.id.selfdata_userinfo_intro_text)).getText().toString());

        screen.findViewById(R.id.selfdata_userinfo_sign_layout).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PersonalDataEdit.class.getName(), edit.intent.getComponent().getClassName());
        // The edit type extra must be 11, the same number the result below is delivered with as
        // its request code.
        assertEquals(11, edit.intent.getIntExtra(PersonalDataEdit.KEY_EDIT_TYPE, 0));
        // Example: " Hi all " is stored, and "Hi all" arrives in the editor with no spaces around
        // it.
        assertEquals("Hi all", edit.intent.getStringExtra(PersonalDataEdit.KEY_SIGNATURE));

        // The editor has stored the signature the server accepted.
        me.personalComment = "Out walking";
        // The result comes back with request code 11 and no data intent; the new text can only
        // come from the account field changed just before.
        shadowOf(screen).receiveResult(edit.intent, 11, null);
        assertEquals("Out walking", ((TextView) screen.findViewById(R.id.selfdata_userinfo_sign_text)).getText().toString());
    }

    @Test
    public void aProfileNotifyWithAnEmptyGenderStillGivesTheNewSignature() {
        // The server tells of the user's own new signature; its gender value is empty.
        PeopleScreens.serverAnswers("contact 1.0 N 0\r\nmethod:notify",
                "<contact imid=\"" + me.imid + "\" sex=\"\" personal_comment=\"Out walking\"/>", null);

        // The value is read through AccountManager's current account, so the packet must have been
        // parsed even though its sex attribute is empty.
        assertEquals("Out walking", AccountManager.getInstance().getCurrentAccount().personalComment);
    }
}
