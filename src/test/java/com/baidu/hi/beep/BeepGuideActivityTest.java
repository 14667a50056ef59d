/*
 * Binds CoreService, opens the guide with a request type in its intent and checks the wording
 * chosen for that type. It then calls toSecurityGuide and checks three things: the guide finishes,
 * the auth page opens with the type in its URL, and BeepLogic is marked as verifying. BeepLogic is
 * a shared instance, so the flag is cleared before the guide starts; otherwise the last assertion
 * would prove nothing.
 */
package com.baidu.hi.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The security guide: for an app's request it shows the app wording, and going on opens the
 * authentication page for the request's type.
 */
@RunWith(RobolectricTestRunner.class)
public class BeepGuideActivityTest {

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService for CoreService succeed with the service's own binder.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void goingOnOpensTheAuthPageForTheRequestType() {
        BeepLogic.getInstance().setVerifying(false);
        // In this test, type 11128 is the app request, whose wording is beep_guide_eapp.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BeepGuideActivity.class)
                .putExtra(BeepGuideActivity.TYPE, 11128);
        BeepGuideActivity guide = Robolectric.buildActivity(BeepGuideActivity.class, start).setup().get();
        assertEquals(guide.getString(R.string.beep_guide_eapp),
                ((TextView) guide.findViewById(R.id.guide)).getText().toString());

        // The layout has no button bound to toSecurityGuide; the test calls it as the button would.
        guide.toSecurityGuide(null);

        assertTrue(guide.isFinishing());
        Intent auth = shadowOf(guide).getNextStartedActivity();
        assertEquals(HiAppActivity_.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getStringExtra("hi_app_url").contains("hi_client_data=11128"));
        // Going on sets the shared verifying flag, and it stays set after the guide finishes.
        assertTrue(BeepLogic.getInstance().isVerifying());
    }
}
