/*
 * Tests the public account search screen under Robolectric with a signed-in session per test.
 * Instead of making a network call, each test hands the screen's onSuccess a reply as its loader
 * would. It then idles the main looper so the screen applies that reply. The list, the paging
 * count, the no-result label and the detail intent are then read from the screen's fields.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.entity.PublicAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The public account search: typing enables the search button; the server's page of results
 * (as its loader hands it on) fills the list, a tap opens the account's detail, and an empty
 * result says no account was found.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPublicAccountTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void aResultPageIsListedAndATapOpensTheAccount() {
        AddPublicAccount screen = Robolectric.buildActivity(AddPublicAccount.class).setup().get();
        assertFalse(screen.btnCancel.isEnabled());
        screen.edtSearchContent.setText("weather");
        // The button is disabled until the field holds text, and the typed text is copied to
        // strSearch.
        assertTrue(screen.btnCancel.isEnabled());
        assertEquals("weather", screen.strSearch);

        screen.onSuccess(screen.loader, "{\"code\":210,\"contacts\":[{\"puid\":71,\"name\":\"Weather daily\"},"
                + "{\"puid\":72,\"name\":\"Weather alerts\",\"menu\":{\"button\":[]}}]}");
        // Idling the main looper runs what onSuccess posted before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, screen.lstData.size());
        assertEquals("Weather alerts", screen.lstData.get(1).getName());
        // The account's menu object is kept as its raw JSON text; the first account, which has no
        // menu, still parses.
        assertEquals("{\"button\":[]}", screen.lstData.get(1).getMenu());
        // A 210 reply means another page waits.
        assertEquals(2, screen.pageCnt);

        ListView list = screen.findViewById(R.id.result_list);
        // Position 0 is the first account, puid 71, which must travel to the detail screen as the
        // serializable account extra.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublicAccountDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(71L, ((PublicAccount) detail.getSerializableExtra("account")).getPuid());
    }

    @Test
    public void anEmptyResultSaysNoAccountWasFound() {
        AddPublicAccount screen = Robolectric.buildActivity(AddPublicAccount.class).setup().get();
        screen.edtSearchContent.setText("nothing");
        screen.onSuccess(screen.loader, "{\"code\":200,\"contacts\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.tvNoUser.getVisibility());
        assertEquals(0, screen.lstData.size());
    }
}
