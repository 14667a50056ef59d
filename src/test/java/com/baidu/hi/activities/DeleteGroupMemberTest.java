/*
 * Checks the remove-member dialog against server answers the test hands in itself. Each test signs
 * in as PeopleScreens.ME with no core to bind and stores group members. It then builds the dialog
 * with the member's id under "imId" and the group's under "gid", notes the sequence number the
 * delete command will carry, and feeds back a delete_member answer with code 200 under that
 * number. The first test follows the stored rows; the second checks that a later dialog stays open
 * after an earlier removal finished.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.hi.R;
import com.baidu.hi.db.GroupMemberDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The remove-member dialog asks the server to take one member out of the group; when the server
 * agrees, the member's row leaves the group's stored members and the dialog says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteGroupMemberTest {

    /**
     * The ids only need to agree between the stored rows, the intent extras and the lookups.
     */
    private static final long GROUP = 990099L;
    private static final long MEMBER = 8008L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        // Closes the network link and makes the core service unbindable, so only answers passed to
        // serverAnswers reach the dispatcher.
        PeopleScreens.answerInPlaceOfTheCore();
    }

    @After
    public void signOut() {
        // Clears the cached databases, the main page state and the friend cache, so the next test
        // starts empty.
        PeopleScreens.signOut();
    }

    @Test
    public void anAgreedRemovalTakesTheMemberOutOfTheGroup() throws InterruptedException {
        // ME is stored too, so the test can show that only the named member's row is taken out.
        GroupMemberDao.getInstance().addMembers(GROUP, Arrays.asList(MEMBER, PeopleScreens.ME));
        assertNotNull(GroupMemberDao.getInstance().getMember(GROUP, MEMBER));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteGroupMember.class)
                .putExtra("imId", MEMBER).putExtra("gid", GROUP);
        final DeleteGroupMember dialog = Robolectric.buildActivity(DeleteGroupMember.class, intent).setup().get();

        // Read before the click, because the click builds the delete command and the answer's head
        // must carry the same number.
        int seq = PeopleScreens.nextCommandSeq();
        dialog.findViewById(R.id.dialog_delete_bt).performClick();
        PeopleScreens.serverAnswers("group 1.0 A " + seq + "\r\nmethod:delete_member\r\ncode:200", null, null);

        // serverAnswers idles the main looper before it returns, so the finish and the toast can
        // be checked at once.
        assertTrue(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.group_member_delete_success), ShadowToast.getTextOfLatestToast());
        // The stored row goes on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return GroupMemberDao.getInstance().getMember(GROUP, MEMBER) == null;
            }
        });
        // PeopleScreens.waitFor gives up without failing after 1000 rounds, so the outcome is
        // asserted here.
        assertNull(GroupMemberDao.getInstance().getMember(GROUP, MEMBER));
        assertNotNull(GroupMemberDao.getInstance().getMember(GROUP, PeopleScreens.ME));
    }

    @Test
    public void aFinishedRemovalLeavesTheNextRemoveDialogOpen() {
        GroupMemberDao.getInstance().addMembers(GROUP, Arrays.asList(MEMBER, MEMBER + 1, PeopleScreens.ME));
        ActivityController<DeleteGroupMember> first = Robolectric.buildActivity(DeleteGroupMember.class,
                new Intent(RuntimeEnvironment.getApplication(), DeleteGroupMember.class)
                        .putExtra("imId", MEMBER).putExtra("gid", GROUP)).setup();
        int seq = PeopleScreens.nextCommandSeq();
        first.get().findViewById(R.id.dialog_delete_bt).performClick();
        PeopleScreens.serverAnswers("group 1.0 A " + seq + "\r\nmethod:delete_member\r\ncode:200", null, null);
        assertTrue(first.get().isFinishing());
        // The first dialog is destroyed before the second is built, so only the second can still
        // be on screen.
        first.pause().stop().destroy();

        // The user opens the next member's remove dialog and reads it for a while.
        DeleteGroupMember second = Robolectric.buildActivity(DeleteGroupMember.class,
                new Intent(RuntimeEnvironment.getApplication(), DeleteGroupMember.class)
                        .putExtra("imId", MEMBER + 1).putExtra("gid", GROUP)).setup().get();
        // Idling four seconds runs any main-looper work scheduled within that time, and none of it
        // may finish the new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);

        assertFalse(second.isFinishing());
        assertEquals(second.getString(R.string.group_member_delete_success), ShadowToast.getTextOfLatestToast());
    }
}
