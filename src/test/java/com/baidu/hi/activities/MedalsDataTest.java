/*
 * Drives the medal detail screen through Robolectric: open builds it from an intent that carries a
 * JSON array of medals and the index to start on, and each test then reads the pager, the
 * indicator and the close button. Sign-in runs before each test and sign-out after it, through the
 * shared PeopleScreens helpers, so every screen starts from the same signed-in state.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The medal detail dialog pages through the medals it is handed, opens on the one tapped, shows
 * the page indicator only when there is more than one medal, and its close button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalsDataTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * The screen reads its extras by the literal keys "medals" and "medals_current_item". setup()
     * runs create, start and resume, so the views and the adapter exist when this returns.
     */
    private static MedalsData open(String medals, int current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedalsData.class)
                .putExtra("medals", medals).putExtra("medals_current_item", current);
        return Robolectric.buildActivity(MedalsData.class, intent).setup().get();
    }

    @Test
    public void opensOnTheTappedMedalAndCloses() {
        MedalsData dialog = open("[{\"desc\":\"First\",\"reason\":\"r1\"},{\"desc\":\"Second\",\"reason\":\"r2\"}]", 1);
        ViewPager pager = dialog.findViewById(R.id.medals_detail_dialog_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager keeps only some pages as children, and a child's index need not match its
        // adapter position. The loop therefore checks every built child for the second medal's
        // description instead of reading a fixed child.
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView desc = pager.getChildAt(i).findViewById(R.id.medals_detail_desc);
            shown |= "Second".contentEquals(desc.getText());
        }
        assertTrue(shown);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.medals_detail_dialog_indicator).getVisibility());

        dialog.findViewById(R.id.medals_detail_dialog_close).performClick();
        // The click finishes the screen right away, so isFinishing is already true without idling
        // the looper.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aSingleMedalHidesTheIndicator() {
        // A list of one medal opened at index 0 is the case where the indicator must be GONE
        // rather than just invisible.
        MedalsData dialog = open("[{\"desc\":\"Only\",\"reason\":\"r\"}]", 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.medals_detail_dialog_indicator).getVisibility());
    }
}
