/*
 * Seeds the local database with one validated friend and a stored conversation with that friend,
 * then starts the contact picker in its create-to-do mode. It polls until the friend's row shows
 * up in the first page's adapter, clicks that row through the ListView and presses the confirm
 * button. Last, it reads the result the activity set before finishing. The sign-in before each
 * test and the sign-out after it bracket all of the database writes.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.holder.ChatSessionCVBuilder;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectAll;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The contact picker opened to choose the people of a new to-do offers the friends of the recent
 * chats on its first page; a friend ticked there and confirmed goes back as the chosen contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSelectTest {

    /**
     * The friend's id is used for the friend row, for the conversation's opposite uid and for the
     * match in the adapter, so all three must agree.
     */
    private static final long ALICE = 8101L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void aRecentFriendTickedAndConfirmedGoesBack() throws InterruptedException {
        Contact alice = new Contact();
        alice.imId = ALICE;
        alice.nickName = "Alice";
        alice.validated = 1;
        alice.friendState = 1;
        alice.setIdentity(1);
        FriendsDBUtil.getInstance().insertFriend(alice);
        ChatSessionCVBuilder chat = new ChatSessionCVBuilder(new Conversation());
        ConversationDBUtil.getInstance().fillConversation(ALICE, 1, new String[]{"_id"}, chat);
        chat.getValue().setOppositeUid(ALICE);
        chat.getValue().setType(1);
        chat.getValue().setOppositeDisplayName("Alice");
        chat.getValue().setEffective(true);
        // Each with call pairs with one setter above, and the builder is then passed whole to
        // saveConversation.
        chat.withOppositeUid().withType().withOppositeDisplayName().withEffective();
        ConversationDBUtil.getInstance().saveConversation(chat);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelect.class)
                .putExtra(ContactsSelect.START_FROM_KEY, ContactsSelect.START_FROM_CREATE_TODO);
        final ContactsSelect picker = Robolectric.buildActivity(ContactsSelect.class, intent).setup().get();
        // A one-element array lets the anonymous Check record the position it found; -1 means
        // nothing has been found yet.
        final int[] row = {-1};
        // The first page is built on a worker thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The whole adapter is scanned on every poll, so if the id appeared twice, the
                // last matching position would be kept.
                for (int i = 0; i < picker.mContactsGroupAdapter.getCount(); i++) {
                    ContactsSelectAll item = (ContactsSelectAll) picker.mContactsGroupAdapter.getItem(i);
                    // The null test comes before == because getImid is compared after unboxing,
                    // and unboxing a null would throw.
                    if (item.getItemType() == 2 && item.getImid() != null && item.getImid() == ALICE) {
                        row[0] = i;
                    }
                }
                // A match at position 0 does not end the wait, because row[0] would then be 0; the
                // friend's row has to follow at least one other item.
                return row[0] > 0;
            }
        });
        assertTrue(row[0] > 0);

        ListView firstPage = picker.findViewById(R.id.list_contacts_group);
        // performItemClick needs a child view, so one is built from the adapter for that position,
        // with no view to recycle.
        firstPage.performItemClick(firstPage.getAdapter().getView(row[0], null, firstPage), row[0], 0);
        assertTrue(picker.btnContactsSelect.isEnabled());
        picker.btnContactsSelect.performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<ContactsSelectSort> chosen = shadow.getResultIntent().getParcelableArrayListExtra("contacts");
        assertEquals(1, chosen.size());
        // The cast unboxes getImid so that the long overload of assertEquals is used.
        assertEquals(ALICE, (long) chosen.get(0).getImid());
        assertTrue(picker.isFinishing());
    }
}
