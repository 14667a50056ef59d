/*
 * Builds a DialKeyboardLayout in a running activity and registers a listener that collects the
 * reported key characters. It checks a view found by a literal id and a touch on key 5. One
 * down-up pair reports exactly one character, and the pad is released at the end.
 */
package com.baidu.hi.voice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.qr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The dial pad builds itself from the layout, divider and tones that its code names by number
 * (2131362591, 2131232247, 2131492877-9), and a touched key reports its character.
 */
@RunWith(RobolectricTestRunner.class)
public class DialKeyboardLayoutTest {

    @Test
    public void keyTouchedOnThePadBuiltFromNumberedResourcesReportsItsCharacter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code from the activity context, not inflated from a parent layout.
        DialKeyboardLayout pad = new DialKeyboardLayout(activity);
        final List<Character> pressed = new ArrayList<Character>();
        // Collects every reported key, so both the count and the character can be checked.
        pad.setKeyPressedListener(new DialKeyboardLayout.KeyPressedListener() {
            @Override
            public void onKeyPressed(char key) {
                pressed.add(key);
            }
        });

        // Looked up by the literal id the pad's code uses instead of an R field, so the assertion
        // fails if no view with that id is in the pad's layout.
        View topDivider = pad.findViewById(2131232247);
        assertNotNull("the divider the pad looks up by number is in its layout", topDivider);
        // The background must be a ColorDrawable for the cast, and its colour must match
        // dial_num_divider_color.
        assertEquals(activity.getResources().getColor(R.color.dial_num_divider_color),
                ((ColorDrawable) topDivider.getBackground()).getColor());

        View key5 = pad.findViewById(R.id.ll_key_5);
        long now = SystemClock.uptimeMillis();
        // A down at (5, 5) inside the key, then an up 50 ms later at the same point, makes one
        // tap.
        key5.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        key5.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        // Exactly one report, so the down and the up together count as a single press.
        assertEquals(1, pressed.size());
        assertEquals('5', (char) pressed.get(0));
        // Called last, after the final touch event.
        pad.release();
    }
}
