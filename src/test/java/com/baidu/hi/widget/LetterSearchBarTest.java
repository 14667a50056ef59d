/*
 * Sends a sequence of touch events straight into a laid-out LetterSearchBar and checks the letters
 * its listener receives and the big-letter TextView it drives. The bar maps the finger's y to an
 * entry by its share of the height and reports only when the entry under the finger changes. A
 * point below the bar gives the last entry, and the release hides the big letter.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside a contact list: a finger on it picks the letter under it, the list
 * jumps there, and the letter shows big until the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LetterSearchBarTest {

    @Test
    public void touchingTheBarReportsTheLetterUnderTheFinger() {
        LetterSearchBar bar = new LetterSearchBar(RuntimeEnvironment.getApplication());
        TextView bigLetter = new TextView(RuntimeEnvironment.getApplication());
        bar.setTextView(bigLetter);
        final List<String> letters = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new LetterSearchBar.LetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter, int index) {
                letters.add(letter);
                indexes.add(index);
            }
        });
        // 28 entries over 280 px: 10 px each.
        bar.layout(0, 0, 20, 280);

        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 25));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 27));
        // y 5 falls in entry 0, "↑"; y 25 falls in the entry that shows "B", and y 27 stays in
        // that entry, so it is not reported again.
        assertEquals("B", bigLetter.getText().toString());
        assertEquals(View.VISIBLE, bigLetter.getVisibility());
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500));

        // There are three reports: "↑", "B", and "#" for the move to 500, past the bar's end. The
        // second move within B and the release add none.
        assertEquals(3, letters.size());
        assertEquals("↑", letters.get(0));
        assertEquals(Integer.valueOf(0), indexes.get(0));
        assertEquals("B", letters.get(1));
        assertEquals("#", letters.get(2));
        assertEquals(View.INVISIBLE, bigLetter.getVisibility());
    }

    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Only y picks the letter; x 10 lies inside the 20 px wide bar, and meta state is 0.
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }
}
