/*
 * Checks the global search screen's visibility rules with a real CoreService bound, a stored
 * signed-in user and no active network. The steps must run in this order: set up the environment,
 * type a query and let the main looper's clock run past the typing pause, clear the box, then tap
 * the empty area and let the exit animation finish.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.widget.EditText;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The global search, typed into by a signed-in user with nothing on the device to match: the
 * "nothing found" hint shows under the query; clearing the box hides list and hint, and a tap on
 * the empty area with the box blank closes the search.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    @Test
    public void unmatchedQueryShowsTheHintAndABlankTapCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds CoreService and takes the binder it returns. The next line registers that binder
        // so any bindService call for that component receives it.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // A null active network info means the device reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        // The user is inserted and then marked as the logged-in user, both before the screen is
        // built.
        UserDbUtil.getInstance().setUserLogin(1001L);

        GlobalSearchActivity screen = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        EditText box = screen.findViewById(R.id.search_edit);
        View hint = screen.findViewById(R.id.search_hint);
        View list = screen.findViewById(R.id.search_list);

        box.setText("qqzzxx");
        // The list shows as soon as text is typed, before any search has run.
        assertEquals(View.VISIBLE, list.getVisibility());
        // The search starts once typing has paused.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, hint.getVisibility());

        box.setText("");
        // Emptying the box hides list and hint at once, without idling the looper, and the screen
        // stays open.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(screen.isFinishing());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (0,0), with equal down and event times, stands for the tap on
        // the empty area while the box is blank.
        screen.findViewById(R.id.search_container)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        // The search closes once its exit animation has run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
