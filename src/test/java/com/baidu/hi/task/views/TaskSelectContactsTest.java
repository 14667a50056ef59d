/*
 * Starts TaskSelectContactsActivity_ with organizer, select and contacts extras, then works the
 * screen by position. The content root's first child is the ListView and its second child is the
 * confirm control. Item clicks toggle ticks, and clicking confirm finishes the screen with
 * RESULT_OK. The result intent's contacts list is then read through the activity's shadow.
 */
package com.baidu.hi.task.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.hi.entity.ContactsSelectSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A to-do's members screen: every member starts ticked, the organizer (also passed among the
 * contacts) is listed once and can't be unticked; confirming returns the ticked members.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskSelectContactsTest {

    /**
     * Builds a contact with just an imid and a display name.
     */
    private static ContactsSelectSort member(long imid, String name) {
        ContactsSelectSort contact = new ContactsSelectSort();
        contact.setImid(imid);
        contact.setDisplayName(name);
        return contact;
    }

    @Test
    public void confirmReturnsTheTickedMembersAndAlwaysTheOrganizer() {
        ArrayList<ContactsSelectSort> contacts = new ArrayList<>();
        contacts.add(member(1L, "Boss"));
        contacts.add(member(2L, "Ann"));
        contacts.add(member(3L, "Bob"));
        // The organizer extra is a separate object with the same imid and name as the first
        // contact, yet the list below shows three rows, not four.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskSelectContactsActivity_.class)
                .putExtra("orgnizer", member(1L, "Boss"))
                .putExtra("select", 1)
                .putParcelableArrayListExtra("contacts", contacts);
        Activity screen = Robolectric.buildActivity(TaskSelectContactsActivity_.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        assertEquals(3, list.getCount());
        assertEquals(3, list.getCheckedItemCount());

        // The user unticks the organizer and Ann; only Ann goes.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The root's second child is the confirm control.
        root.getChildAt(1).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<ContactsSelectSort> chosen =
                shadowOf(screen).getResultIntent().getParcelableArrayListExtra("contacts");
        // Two members come back in list order: the organizer, who could not be unticked, and Bob.
        assertEquals(2, chosen.size());
        assertEquals("Boss", chosen.get(0).getDisplayName());
        assertEquals("Bob", chosen.get(1).getDisplayName());
    }
}
