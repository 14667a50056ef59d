/*
 * Drives the main screen through its bottom tabs and checks which ViewPager page is current and
 * which fragment is visible to the user. After the core service is bound, the activity is built
 * from a plain intent. Each tap is followed by idle() so that page changes posted to the main
 * looper have run before the pager is read. The shown() helper scans every adapter page and
 * asserts that no more than one fragment is both added and marked visible.
 */
package com.baidu.hi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * The main screen, as the splash and the login screen open it (a plain intent): tapping a tab at
 * the bottom shows that tab's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tappingATabShowsItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = screen.get();
        // Lets the work that setup posted run before the first page is checked.
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.tab_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof ConversationFragment);

        // tab2 leads to page index 1 and tab4 to index 3; the tab between them is not tapped here.
        main.findViewById(R.id.tab2).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof ContactFragment);

        main.findViewById(R.id.tab4).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shown(pager) instanceof MeFragment);
        // The controller ends the activity's life cycle inside the test by taking it through
        // pause, stop and destroy in that order.
        screen.pause().stop().destroy();
    }

    /** The page the pager shows: the one fragment it marks visible to the user. */
    private static Fragment shown(ViewPager pager) {
        // Fails if two fragments both claim to be visible. Returns null if none does, and null
        // then fails the instanceof checks in the test.
        Fragment shown = null;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The cast requires the pager's adapter to be a support FragmentPagerAdapter. A
            // fragment counts as shown only when it is added and its user-visible hint is set.
            Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            if (f.getUserVisibleHint() && f.isAdded()) {
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void idle() {
        // Moves the main looper's clock forward by 500 ms and runs every task posted or delayed
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }
}
