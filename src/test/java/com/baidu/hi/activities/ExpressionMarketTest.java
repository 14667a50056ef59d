/*
 * Starts the expression market with the core service bound, no active network and a newly
 * signed-in user, then polls the main looper until the loading-animation layout can be found. That
 * layout must be visible, with its GifView at current type 1 and the no_express view shown. A raw
 * ACTION_UP on the layout, with the network still absent, must raise the no-network toast. Last,
 * the bar's forward button must start ExpressionMineUI.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.GifView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The expression market, opened with no network and no packages listed yet, shows its
 * no-network placeholder, which answers a tap while still offline with a toast; the bar's
 * forward button leads to the user's own expressions.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionMarketTest {

    @Test
    public void offlineEmptyMarketShowsTheNoNetworkPlaceholder() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // A null active network is how the shadow reports that there is no connection. It is set
        // before the market starts, so the market's first check sees it offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        ExpressionMarket market = Robolectric.buildActivity(ExpressionMarket.class).setup().get();
        // The local list is read on a worker thread before the screen decides what to show.
        View placeholder = null;
        // Up to 1000 rounds of 50 ms of looper time and 10 ms of real sleep, stopping as soon as
        // findViewById finds the layout, which stays null until the screen adds it.
        for (int i = 0; i < 1000 && placeholder == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            placeholder = market.findViewById(R.id.hi_loading_animation_layout);
        }
        assertNotNull(placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(1, ((GifView) placeholder.findViewById(R.id.gif_view)).getCurrentType());
        assertEquals(View.VISIBLE, market.findViewById(R.id.no_express).getVisibility());

        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at 0,0 is sent, with no ACTION_DOWN before it; the placeholder's
        // reaction to that event alone is what raises the toast.
        placeholder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0));
        assertEquals(app.getString(R.string.alert_no_network), ShadowToast.getTextOfLatestToast());

        market.findViewById(R.id.bt_forward).performClick();
        // getNextStartedActivity returns the oldest started intent, so this check holds only if
        // the forward button's start is the first one the market made.
        assertEquals(ExpressionMineUI.class.getName(),
                shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }
}
