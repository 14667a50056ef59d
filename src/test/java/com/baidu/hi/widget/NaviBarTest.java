/*
 * Builds a NaviBar inside a started Activity and reads its title, badge and forward button back
 * through its getters and view ids. The badge test passes counts 5, 150 and 0 through
 * setForwardBtn2Num. The forward test sets a ForwardClickListener and clicks bt_forward, then
 * checks that the listener's notificationIcon field held the bar's notification icon by the time
 * onClick ran.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.ForwardClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The title bar of the screens: its title, the count badge on the second forward button (capped
 * at "99+", hidden at zero), and the forward button's action, which gets the bar's notification
 * dot to clear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NaviBarTest {

    @Test
    public void theBadgeShowsTheCountUpTo99() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bar is built with no attribute set, as code would create it.
        NaviBar bar = new NaviBar(activity, null);
        bar.setTitle("Chats");
        assertEquals("Chats", bar.getTextView().getText().toString());

        TextView badge = (TextView) bar.getForwardBtn2Txt();
        // The badge is hidden before any count is set.
        assertEquals(View.GONE, badge.getVisibility());
        bar.setForwardBtn2Num(5);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        bar.setForwardBtn2Num(150);
        // Counts over 99 show as "99+": 150 gives "99+".
        assertEquals("99+", badge.getText().toString());
        bar.setForwardBtn2Num(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void theForwardActionGetsTheNotificationDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaviBar bar = new NaviBar(activity, null);
        final ImageView[] dotSeen = new ImageView[1];
        final int[] clicks = {0};
        bar.setForwardListener(new ForwardClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
                // notificationIcon is a field inherited from ForwardClickListener; reading it
                // during the click shows what the bar had put there by then.
                dotSeen[0] = notificationIcon;
            }
        });
        bar.setForwardVisibility(View.VISIBLE);

        bar.findViewById(R.id.bt_forward).performClick();

        assertEquals(1, clicks[0]);
        assertNotNull(dotSeen[0]);
        // It is the very view the bar holds under title_bar_notification_icon, not just some
        // ImageView.
        assertSame(bar.findViewById(R.id.title_bar_notification_icon), dotSeen[0]);
    }
}
