/*
 * Both tests store a friend and open the delete-friend dialog for it. They play the server by
 * handing replies to PeopleScreens.serverAnswers in the order the dialog sends its commands: first
 * the security check, then the delete. Each reply carries the sequence number taken from
 * nextCommandSeq just before the command it answers is sent, so the numbers must be taken in that
 * same order. A 200 reply to the delete ends with the friend gone and RESULT_OK; the other test
 * shows the refused path.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.db.FriendsDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The delete-friend dialog asks the server's check first, then sends the delete; when the server
 * confirms, the friend leaves the friends table and the dialog closes with RESULT_OK; when the
 * server finds the check's code wrong, the friend stays and the dialog stays open for another try.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteFriendTest {

    /**
     * The friend's id is used both to store the friend and as the imId extra the dialog is opened
     * with.
     */
    private static final long FRIEND = 7007L;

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
    public void aConfirmedDeleteRemovesTheFriend() throws InterruptedException {
        PeopleScreens.storeFriend(FRIEND, "Ex pal");
        assertNotNull(FriendsDBUtil.getInstance().findValidatedById(FRIEND));
        // Taken before the dialog is built, because the check this number answers goes out while
        // the dialog starts up.
        int verifySeq = PeopleScreens.nextCommandSeq();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteFriend.class).putExtra("imId", FRIEND);
        final DeleteFriend dialog = Robolectric.buildActivity(DeleteFriend.class, intent).setup().get();

        // A check command rebuilt with the dialog's type, own id, account name, friend id and 0L,
        // passed along with its reply.
        VerifyCommand verify = new VerifyCommand(VerifyCodeType.VerifyCodeDeleteFriend, PeopleScreens.ME, "me", FRIEND, 0L);
        verify.seq = verifySeq;
        // A reply in the server's text form: a header line that carries the sequence number, then
        // CRLF-separated key:value lines with method verify and code 200.
        PeopleScreens.serverAnswers("security 2.0 A " + verifySeq + "\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:u2\r\nv_time:1700000000\r\nv_period:60\r\nv_code:wxyz", null, verify);
        // After a 200 check, the code-entry area stays hidden, and the delete below is pressed
        // with no code typed.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_verifycode).getVisibility());

        // Taken just before the click, because the click is what sends the delete.
        int deleteSeq = PeopleScreens.nextCommandSeq();
        dialog.findViewById(R.id.dialog_delete_bt).performClick();
        PeopleScreens.serverAnswers("friend 1.0 A " + deleteSeq + "\r\nmethod:delete\r\ncode:200", null, null);
        // The removal runs on a worker thread and reports back to the main looper.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Only finishing is waited for; the result code and the table are checked once it
                // is true.
                return dialog.isFinishing();
            }
        });

        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Once the delete is confirmed, the friend is no longer found among the validated friends.
        assertNull(FriendsDBUtil.getInstance().findValidatedById(FRIEND));
    }

    @Test
    public void aWrongCodeKeepsTheFriendAndTheDialog() {
        PeopleScreens.storeFriend(FRIEND, "Ex pal");
        int verifySeq = PeopleScreens.nextCommandSeq();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteFriend.class).putExtra("imId", FRIEND);
        DeleteFriend dialog = Robolectric.buildActivity(DeleteFriend.class, intent).setup().get();
        VerifyCommand verify = new VerifyCommand(VerifyCodeType.VerifyCodeDeleteFriend, PeopleScreens.ME, "me", FRIEND, 0L);
        verify.seq = verifySeq;
        PeopleScreens.serverAnswers("security 2.0 A " + verifySeq + "\r\nmethod:verify\r\ncode:200"
                + "\r\nv_url:u2\r\nv_time:1700000000\r\nv_period:60\r\nv_code:wxyz", null, verify);

        int deleteSeq = PeopleScreens.nextCommandSeq();
        dialog.findViewById(R.id.dialog_delete_bt).performClick();
        // 402: the code was wrong.
        PeopleScreens.serverAnswers("friend 1.0 A " + deleteSeq + "\r\nmethod:delete\r\ncode:402", null, null);

        // There is no wait here: the toast is already the latest one when serverAnswers returns.
        assertEquals(dialog.getString(R.string.dialog_verifycode_lasttime_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertNotNull(FriendsDBUtil.getInstance().findValidatedById(FRIEND));
    }
}
