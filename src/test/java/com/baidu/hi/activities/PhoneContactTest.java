/*
 * Writes phone-book rows straight into cloud storage as list type 9, each holding a JSON-encoded
 * contact. The tests then open the list, detail and add screens and check what they show. These
 * screens read the book off the main thread, so every test polls the main looper in a bounded loop
 * until the expected state appears. It asserts after the loop, so a timeout fails with the value
 * that was actually seen.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.R;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.entity.json.PhoneContactEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The user's own phone book (the phone-contact cloud list): the list screen shows its contacts by
 * name and a tap opens one's detail; the detail shows a stored contact's card, or just the number
 * of a stranger; the add screen refuses a number the book already has.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /** A contact as the phone-contact list (type 9) keeps it. */
    private static void store(String uuid, String name, String cellphone, String company) {
        // The contact is serialised by fastjson with one cellphone and an empty email array, and
        // stored as the row's data under the given unique id.
        PhoneContactEntity item = new PhoneContactEntity();
        item.setName(name);
        item.setCellphone(new String[]{cellphone});
        item.setCompany(company);
        item.setEmail(new String[0]);
        CloudEntity row = new CloudEntity();
        row.setUniqueId(uuid);
        row.setListType(9);
        row.setData(JSON.toJSONString(item));
        CloudStorageDBUtil.getInstance().insertEntity(row);
    }

    private static void waitFor(View view, int visibility) throws InterruptedException {
        // At most 1000 rounds of 50 ms looper time and a 10 ms real sleep. The assertion after the
        // loop fails on timeout with the visibility that was seen.
        for (int i = 0; i < 1000 && view.getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(visibility, view.getVisibility());
    }

    @Test
    public void theListShowsTheBookByNameAndATapOpensTheDetail() throws InterruptedException {
        // Zhou Ming is stored before An Li, so finding An Li at index 0 shows the list was sorted
        // by name rather than kept in insert order.
        store("u-2", "Zhou Ming", "13900000002", "Acme");
        store("u-1", "An Li", "13900000001", "Acme");

        PhoneContactActivity screen = Robolectric.buildActivity(PhoneContactActivity.class).setup().get();
        // The book is read on a worker thread.
        for (int i = 0; i < 1000 && screen.mListView.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, screen.mListView.getVisibility());
        assertEquals(2, screen.mListView.getAdapter().getCount());
        assertEquals("An Li", screen.mListData.get(0).getName());

        // A null view is enough here: the click is handled by position, and row 0 is An Li after
        // sorting.
        screen.mListView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhoneContactDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("13900000001", detail.getStringExtra("phone_contact_detail_phone_key"));
        assertEquals(2, detail.getIntExtra("phone_contact_detail_type_key", 0));
    }

    @Test
    public void theDetailShowsAStoredContactsCardOrAStrangersNumber() throws InterruptedException {
        store("u-1", "An Li", "13900000001", "Acme");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneContactDetail.class)
                .putExtra("phone_contact_detail_phone_key", "13900000001");
        PhoneContactDetail known = Robolectric.buildActivity(PhoneContactDetail.class, intent).setup().get();
        // A stored number makes the card layout visible once the lookup finishes.
        waitFor(known.phoneContactDetailLayout, View.VISIBLE);
        assertEquals("An Li", ((TextView) known.findViewById(R.id.phone_contact_name_text)).getText().toString());
        assertEquals("Acme", ((TextView) known.findViewById(R.id.phone_contact_company_text)).getText().toString());

        intent = new Intent(RuntimeEnvironment.getApplication(), PhoneContactDetail.class)
                .putExtra("phone_contact_detail_phone_key", "13700000009");
        PhoneContactDetail stranger = Robolectric.buildActivity(PhoneContactDetail.class, intent).setup().get();
        TextView name = stranger.findViewById(R.id.phone_contact_name_text);
        // For an unknown number the name field is filled with the number itself; the loop waits
        // until that text arrives.
        for (int i = 0; i < 1000 && name.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("13700000009", name.getText().toString());
        // The card layout stays GONE for a stranger.
        assertEquals(View.GONE, stranger.phoneContactDetailLayout.getVisibility());
    }

    @Test
    public void addingANumberTheBookHasIsRefused() throws InterruptedException {
        store("u-1", "An Li", "13900000001", "Acme");
        AddPhoneContactActivity screen = Robolectric.buildActivity(AddPhoneContactActivity.class).setup().get();
        // Send is disabled until both a name and a number are typed.
        assertFalse(screen.naviBar.findViewById(R.id.bt_forward).isEnabled());
        screen.nameEdit.setText("Another An");
        screen.cellPhoneEdit.setText("13900000001");
        assertTrue(screen.naviBar.findViewById(R.id.bt_forward).isEnabled());

        // The duplicate check runs asynchronously, so the loop below waits for the refusal toast.
        // The screen stays open.
        screen.naviBar.findViewById(R.id.bt_forward).performClick();
        String refused = screen.getString(R.string.phone_contact_repeat);
        for (int i = 0; i < 1000 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
