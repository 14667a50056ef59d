/*
 * Starts the country picker and waits until its adapter exists. It then hands the screen a
 * three-country list through the same onGotSuccess callback that the screen's fetch uses, so the
 * rows don't depend on the network. Typing into the filter box narrows the adapter, and clicking
 * the one row left finishes the screen with RESULT_OK. The chosen code is checked in both the
 * result intent and the stored preference.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.hi.R;
import com.baidu.hi.common.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The country picker lists the countries the server knows, narrows them by the typed text, and
 * hands back (and remembers) the calling code of the one tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        // Both fields are static, so a value set by an earlier test would otherwise still be in
        // place when this screen starts.
        CountrySelectActivity.mCallback = null;
        CountrySelectActivity.mListener = null;
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void theTappedCountryOfTheFilteredListIsReturned() throws InterruptedException {
        final CountrySelectActivity screen = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        // The list is fetched on a worker thread; here the fetch finds none.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Waiting for the adapter keeps the list handed over below from being overtaken by
                // the screen's own empty fetch result.
                return screen.adapter != null;
            }
        });
        // The server's list, as the fetch hands it to the screen.
        screen.onGotSuccess(Arrays.asList(
                new CountryInfo(1, 86, "中国", "China", "CN"),
                new CountryInfo(2, 1, "美国", "United States", "US"),
                new CountryInfo(3, 81, "日本", "Japan", "JP")));
        // Runs the posted work so that the adapter count reflects the three countries before it is
        // read.
        PeopleScreens.idle();
        assertEquals(3, screen.adapter.getCount());

        ((EditText) screen.findViewById(R.id.filter_edit)).setText("jap");
        // The lower-case "jap" still leaves the Japan row, so the filter does not depend on letter
        // case: 3 rows go in and 1 is left.
        assertEquals(1, screen.adapter.getCount());
        // Position 0 of the filtered list, which after filtering is Japan; no view is needed for
        // the click.
        screen.sortListView.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The int 81 from CountryInfo comes back as the string "81", both in the extra and in the
        // preference.
        assertEquals("81", result.getStringExtra(CountrySelectActivity.COUNTRY_CODE));
        assertEquals("Japan", result.getStringExtra("country_name"));
        assertEquals("81", PreferenceUtil.getCountryCode());
    }
}
