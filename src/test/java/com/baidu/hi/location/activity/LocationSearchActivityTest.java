/*
 * Exercises the location search screen under Robolectric with a city passed in through the intent.
 * Each test types into the search box, then idles the main looper so that work the text change
 * posted runs before any check. One test checks the no-result message and the delete button; the
 * other clears the box before that posted work runs.
 */
package com.baidu.hi.location.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Typing a place name searches the city handed in; a search that finds nothing says so, and the
 * delete button clears the box.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchActivityTest {

    @Test
    public void aSearchThatFindsNothingSaysSoAndDeleteClears() {
        // The city goes in under the key "my_location_city", and the search is expected to run
        // within that city.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class);
        intent.putExtra("my_location_city", "Shanghai");
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        Activity screen = Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.lib_search_edit);
        View delete = screen.findViewById(R.id.lib_search_delete);

        // "zz" is a query the test expects to match nothing; without the idle() that follows, the
        // error view would still show the state from before the search ran.
        box.setText("zz");
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = (TextView) screen.findViewById(R.id.lib_search_error_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.location_search_no_result), error.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());

        // performClick runs the delete listener at once, so the box and button can be checked with
        // no further idling.
        delete.performClick();
        assertEquals(0, box.length());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void clearingTheBoxBeforeTheAnswerShowsNothingForTheOldWord() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSearchActivity.class);
        intent.putExtra("my_location_city", "Shanghai");
        Activity screen = Robolectric.buildActivity(LocationSearchActivity.class, intent).setup().get();
        EditText box = (EditText) screen.findViewById(R.id.lib_search_edit);

        // Both setText calls happen before the looper runs, so anything queued for "zz" runs only
        // after the box is already empty; neither the error nor the loading view may then show,
        // and the screen must stay open.
        box.setText("zz");
        box.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.lib_search_error_msg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lib_search_loading_layout).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
