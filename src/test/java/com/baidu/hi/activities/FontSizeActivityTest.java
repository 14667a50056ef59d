/*
 * Drives the font size screen's range bar with synthetic touches at its right edge. touch builds
 * each MotionEvent at the bar's vertical middle, dispatches it and recycles it. One test sends
 * down then up and expects the last step of FontSizeManager.FONT_SIZE_STEPS to be stored, with the
 * preview text size following it. The other sends down then move and expects the stored index to
 * stay unchanged. The core service binder is registered before every test.
 */
package com.baidu.hi.activities;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import com.baidu.hi.push.hicore.CoreService;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.utils.FontSizeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The font size screen: dragging the size bar to its end and letting go stores the largest size
 * and shows the preview bubbles in it; a drag not yet let go stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSizeActivityTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void releasingTheBarAtItsEndStoresTheLargestSizeAndResizesThePreview() {
        // visible() makes the activity's window visible so the views are laid out and the bar has
        // a width to aim at.
        FontSizeActivity screen = Robolectric.buildActivity(FontSizeActivity.class).setup().visible().get();
        View bar = screen.findViewById(R.id.range_seekbar);

        // x is width minus 1, the last pixel inside the bar, so the touch lands on its last step.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1);

        int last = FontSizeManager.FONT_SIZE_STEPS.length - 1;
        assertEquals(last, FontSizeManager.getFontSizeIndex(screen));
        TextView preview = (TextView) screen.findViewById(R.id.chat_item_right_text_content);
        // The preview size is the last step plus 16, in dp converted to pixels; for example, a
        // step of 4 at density 1.0 gives 20 px.
        float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                FontSizeManager.FONT_SIZE_STEPS[last] + 16, screen.getResources().getDisplayMetrics());
        // The 0.01 delta allows for float rounding in the conversion.
        assertEquals(expected, preview.getTextSize(), 0.01f);
    }

    @Test
    public void aDragNotYetLetGoStoresNothing() {
        FontSizeActivity screen = Robolectric.buildActivity(FontSizeActivity.class).setup().visible().get();
        int before = FontSizeManager.getFontSizeIndex(screen);
        View bar = screen.findViewById(R.id.range_seekbar);

        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - 1);

        // Without an up event nothing is saved, so the index is the same before and after the
        // drag.
        assertEquals(before, FontSizeManager.getFontSizeIndex(screen));
    }
}
