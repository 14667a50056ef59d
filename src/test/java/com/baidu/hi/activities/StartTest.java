/*
 * Starts the program the way the launcher does and prints each screen it reaches. The test checks
 * that the application object is HiApplication, grants permissions and binds the core service. It
 * then runs the splash twice and expects Guide, then Login. nextScreenAfterSplash is shared with
 * StartAfterSignInTest. It builds Logo, polls the main looper until an activity is started,
 * asserts that Logo is finishing and returns the started class name.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.HiApplication;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.permission.PermissionGroups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * The program starts as the launcher starts it: HiApplication, then the splash screen, which,
 * with its permissions granted, shows the guide once after an install and otherwise, with no
 * account signed in, moves on to the login screen. It prints each screen it reaches (README's
 * start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheGuideOnceThenLogin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms Robolectric built the manifest's application class, so its startup code ran
        // before the splash.
        assertTrue(app instanceof HiApplication);
        shadowOf(app).grantPermissions(PermissionGroups.STORAGE);
        shadowOf(app).grantPermissions(PermissionGroups.PHONE_STATE);
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        // The first start after an install shows the guide.
        assertEquals(Guide.class.getName(), nextScreenAfterSplash());
        // Later starts, with no account signed in, go to the login screen.
        assertEquals(Login.class.getName(), nextScreenAfterSplash());
    }

    static String nextScreenAfterSplash() throws InterruptedException {
        ActivityController<Logo> splash = Robolectric.buildActivity(Logo.class).setup();
        System.out.println("screen: " + Logo.class.getName());
        // The splash decides on a worker thread and posts its choice to the main looper.
        Intent next = null;
        // Up to 1000 rounds, each advancing the main looper 100 ms and sleeping 10 ms of real time
        // while nothing has started, which gives the worker about 10 s of real time at most.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash.get()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        // If no screen was started after all rounds, the test fails here instead of on a null
        // component.
        assertNotNull(next);
        // The splash must close itself once it has started the next screen.
        assertTrue(splash.get().isFinishing());
        String screen = next.getComponent().getClassName();
        System.out.println("screen: " + screen);
        return screen;
    }
}
