/*
 * Starts the gesture screen against a bound CoreService, clicks the gesture switch and checks the
 * activity it launches. The bind setup runs before each test so the screen's service binding finds
 * a live binder. The verifying flag on the shared BeepLogic instance is reset so the test starts
 * from a known value.
 */
package com.baidu.hi.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.hi.R;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gesture password screen: switching the gesture on sends the user to the security
 * certification page.
 */
@RunWith(RobolectricTestRunner.class)
public class BeepGestureActivityTest {

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the real service and takes its binder, then registers it so any bindService for
        // CoreService in this app receives that binder.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void switchingTheGestureOnOpensTheCertificationPage() {
        BeepLogic.getInstance().setVerifying(false);
        BeepGestureActivity screen = Robolectric.buildActivity(BeepGestureActivity.class).setup().get();

        screen.findViewById(R.id.beep_gesture_switch).performClick();

        Intent auth = shadowOf(screen).getNextStartedActivity();
        assertEquals(HiAppActivity_.class.getName(), auth.getComponent().getClassName());
        // The launched page URL carries the request type as hi_client_data, 127 for the switch.
        assertTrue(auth.getStringExtra("hi_app_url").contains("hi_client_data=127"));
    }
}
