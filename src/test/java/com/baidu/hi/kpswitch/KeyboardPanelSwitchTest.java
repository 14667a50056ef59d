/*
 * Drives the keyboard-panel pair by measuring alone, with no real window or IME. The root layout
 * remembers the height it was last offered; when a later measure offers less, it takes the
 * difference as the keyboard's height. It then hides a shown panel and passes that height to it,
 * and the panel uses it the next time it is shown. A hidden panel measures zero whatever height it
 * is offered.
 */
package com.baidu.hi.kpswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import com.baidu.hi.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.baidu.hi.kpswitch.widget.KPSwitchRootLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The chat input's face panel and the soft keyboard take turns: when the keyboard comes up (the
 * root layout is offered less height) the open panel closes, and next time it opens as tall as the
 * keyboard was.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyboardPanelSwitchTest {

    /**
     * Builds an EXACTLY spec, the kind a window gives its root layout.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void theKeyboardClosesThePanelAndLendsItsHeight() {
        Context context = RuntimeEnvironment.getApplication();
        KPSwitchRootLinearLayout root = new KPSwitchRootLinearLayout(context);
        KPSwitchPanelLinearLayout panel = new KPSwitchPanelLinearLayout(context);
        root.addView(panel);
        panel.setVisibility(View.VISIBLE);

        // The first measure at the full 1800 px sets the height later measures are compared with.
        root.measure(exactly(1080), exactly(1800));
        // The keyboard takes 700 px of the window.
        root.measure(exactly(1080), exactly(1100));

        assertFalse(panel.isVisible());
        assertFalse(panel.isPanelShown());

        // Keyboard down, panel opened again: it is as tall as the keyboard.
        root.measure(exactly(1080), exactly(1800));
        panel.show();
        // An UNSPECIFIED height spec with size 0 leaves the panel free to pick its own height,
        // which is the 700 px it was given.
        panel.measure(exactly(1080), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(700, panel.getMeasuredHeight());
    }

    @Test
    public void aGonePanelMeasuresZeroHigh() {
        KPSwitchPanelLinearLayout panel = new KPSwitchPanelLinearLayout(RuntimeEnvironment.getApplication());
        // A known keyboard height must not make a hidden panel take space.
        panel.setKeyboardHeight(600);
        panel.hidePanel();

        panel.measure(exactly(1080), exactly(500));

        assertEquals(0, panel.getMeasuredHeight());
    }
}
