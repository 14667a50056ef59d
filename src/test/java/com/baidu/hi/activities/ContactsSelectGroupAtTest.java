/*
 * Builds a group of three members, one of them the signed-in user PeopleScreens.ME, opens
 * ContactsSelectGroupAt for that group and waits for mContactsSelectSort to fill. It then looks up
 * Alice's index in that sorted list and clicks the matching list row. It presses the select button
 * and reads the result the activity set, through its shadow. Because of the header row, a list
 * position is one more than the sorted index.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.baidu.hi.R;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Group;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The @ picker of a group chat lists the group's members (not the user), and a member ticked and
 * confirmed goes back to the chat as the chosen id.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSelectGroupAtTest {

    /**
     * GROUP is used both as the group row's gid and as the key of its member list, so the picker
     * opened with it finds these members.
     */
    private static final long GROUP = 990L;
    private static final long ALICE = 8101L;
    private static final long BOB = 8102L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void aTickedMemberGoesBackAsTheChoice() throws InterruptedException {
        Group group = new Group();
        group.gid = GROUP;
        group.groupName = "Team";
        GroupDBUtil.getGroupDBUtil().insertGroup(group);
        PeopleScreens.storeFriend(ALICE, "Alice");
        PeopleScreens.storeFriend(BOB, "Bob");
        // The user is added as a member as well, so the loop below, which rejects any row with
        // ME's imid, tests that the picker leaves the user out.
        GroupMemberDao.getInstance().addMembers(GROUP, Arrays.asList(ALICE, BOB, PeopleScreens.ME));

        // KEY_IMID carries the group's id here, not a user's; the chat type 2 is passed as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectGroupAt.class)
                .putExtra(ContactsSelectGroupAt.KEY_IMID, GROUP).putExtra(ContactsSelectGroupAt.KEY_CHAT_TYPE, 2);
        final ContactsSelectGroupAt picker = Robolectric.buildActivity(ContactsSelectGroupAt.class, intent).setup().get();
        // The members are read and sorted on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Polls until at least two rows have arrived; the loop below then inspects every
                // row, whatever the final count.
                return picker.mContactsSelectSort.size() >= 2;
            }
        });
        // Stays -1 unless Alice's row is found; her index is searched for rather than assumed,
        // since the list is sorted by the picker.
        int alice = -1;
        for (int i = 0; i < picker.mContactsSelectSort.size(); i++) {
            ContactsSelectSort row = picker.mContactsSelectSort.get(i);
            assertFalse(row.getImid() == PeopleScreens.ME);
            if (row.getImid() == ALICE) {
                alice = i;
            }
        }
        assertTrue(alice >= 0);
        // The select button starts disabled with nothing ticked and must become enabled after the
        // click below.
        assertFalse(picker.findViewById(R.id.btn_contacts_select).isEnabled());

        // Row 0 of the list is its header, so the member rows follow it.
        ListAdapter rows = picker.listContacts.getAdapter();
        // Builds the row at list position alice + 1; for example, if Alice sorts first at index 0,
        // her row is at position 1.
        View row = rows.getView(alice + 1, null, picker.listContacts);
        picker.listContacts.performItemClick(row, alice + 1, 0);
        assertTrue(picker.findViewById(R.id.btn_contacts_select).isEnabled());

        picker.findViewById(R.id.btn_contacts_select).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The chosen ids come back as a long array holding only Alice; KEY_IS_ATALL is read with a
        // default of true, so the assertion passes only if the extra is present and false.
        assertArrayEquals(new long[]{ALICE},
                shadow.getResultIntent().getLongArrayExtra(ContactsSelectGroupAt.KEY_SELECTIDS));
        assertFalse(shadow.getResultIntent().getBooleanExtra(ContactsSelectGroupAt.KEY_IS_ATALL, true));
        assertTrue(picker.isFinishing());
    }
}
