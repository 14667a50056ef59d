/*
 * Starts AddPhoneNumActivity with one dialled number in the select_contact extra. It then adds a
 * duplicate and a new number through addSelectedFriend and clicks the call button. The button text
 * carries the selection count, and the header row shows the number's tail. The duplicate only
 * raises a toast, and the result intent returns the list in the order the numbers were added.
 */
package com.baidu.hi.voice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ContactsSelectSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Picking numbers for a call from the dial pad: the numbers already chosen come back as heads
 * (a dialled number by its last four digits), a number chosen twice is refused, and the call
 * button hands the whole selection back.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPhoneNumActivityTest {

    /**
     * Contact type 5 marks a dialled entry in this test; only the phone number is filled in.
     */
    private static ContactsSelectSort dialled(String number) {
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setContactType(5);
        sort.setPhoneNum(number);
        return sort;
    }

    @Test
    public void chosenNumbersAreShownRefusedTwiceAndHandedBack() {
        ArrayList<ContactsSelectSort> given = new ArrayList<>();
        given.add(dialled("13800001234"));
        // select_contact carries the preselected list in, and the same key carries the result back
        // out; start_from is set to the voice-menu value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPhoneNumActivity.class)
                .putParcelableArrayListExtra("select_contact", given)
                .putExtra("start_from", "start_from_value_menu_voice");
        AddPhoneNumActivity screen = Robolectric.buildActivity(AddPhoneNumActivity.class, intent).setup().get();
        Button call = screen.findViewById(R.id.btn_contacts_select);
        // capture_call_complete formatted with 1, because one number is chosen so far.
        assertEquals(screen.getString(R.string.capture_call_complete, 1), call.getText().toString());
        assertTrue(call.isEnabled());
        // The first header child shows 1234, the last four digits of 13800001234.
        assertEquals("1234", ((TextView) screen.header.getChildAt(0)
                .findViewById(R.id.contact_header_phone_num)).getText().toString());

        // A fresh object with the same number is refused, so the duplicate check compares numbers,
        // not object identity, and the count stays at 1.
        screen.addSelectedFriend(dialled("13800001234"), 0, false);
        assertEquals(screen.getString(R.string.select_existed_phone_num), ShadowToast.getTextOfLatestToast());
        // A new number is accepted, so the button text moves to the count 2.
        screen.addSelectedFriend(dialled("13900005678"), 0, false);
        assertEquals(screen.getString(R.string.capture_call_complete, 2), call.getText().toString());

        call.performClick();
        assertTrue(screen.isFinishing());
        // RESULT_SELECTION is the activity's own result code, returned along with finish.
        assertEquals(AddPhoneNumActivity.RESULT_SELECTION, shadowOf(screen).getResultCode());
        ArrayList<ContactsSelectSort> back =
                shadowOf(screen).getResultIntent().getParcelableArrayListExtra("select_contact");
        assertEquals(2, back.size());
        // Order is kept: the preselected number first, the added one second.
        assertEquals("13800001234", back.get(0).getPhoneNum());
        assertEquals("13900005678", back.get(1).getPhoneNum());
    }
}
