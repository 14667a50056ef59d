/*
 * Sorts a mixed list of contacts with ContactSortComparator and checks the order of the display
 * names. The two '@' entries come first, ordered by weight 5 before weight 1. The letter groups
 * follow alphabetically, and the '#' group comes last.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertEquals;

import com.baidu.hi.entity.ContactsSelectSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactSortComparatorTest {

    /**
     * Sets only the three fields that the expected order depends on.
     */
    private static ContactsSelectSort contact(String name, String letters, int weight) {
        ContactsSelectSort c = new ContactsSelectSort();
        c.setDisplayName(name);
        c.setSortLetters(letters);
        c.setSortWeight(weight);
        return c;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sortsAtFirstByWeightThenLettersAndHashLast() {
        List<ContactsSelectSort> list = new ArrayList<ContactsSelectSort>();
        // The input puts the '#' entry first and the weight-5 entry last, so the expected result
        // reverses both positions.
        list.add(contact("hash", "#", 0));
        list.add(contact("bob", "B", 0));
        list.add(contact("at-low", "@", 1));
        list.add(contact("alice", "A", 0));
        list.add(contact("at-high", "@", 5));

        Collections.sort(list, new ContactSortComparator());

        List<String> names = new ArrayList<String>();
        for (ContactsSelectSort c : list) {
            names.add(c.getDisplayName());
        }
        // Within '@', weight 5 comes before weight 1. At weight 0, A comes before B. '#' ends the
        // list even though it comes before letters in character order.
        assertEquals("[at-high, at-low, alice, bob, hash]", names.toString());
    }
}
