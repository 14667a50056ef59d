/*
 * Checks the About screen's two link rows under Robolectric. Before each test a CoreService is set
 * up and its binder registered with the shadow application, so the screen's binding to that
 * service connects. Each tap then builds its own About, clicks a row and reads the intent that
 * click started. That intent must target CommonWebView with a URL extra ending in that page's
 * path.
 */
package com.baidu.hi.activities;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import com.baidu.hi.push.hicore.CoreService;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.hi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The About screen's rows open the user agreement and the privacy policy in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registered under the service's component name, this binder is what the shadow
        // application hands back when code binds CoreService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    private static Intent tap(int rowId) {
        About about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(rowId).performClick();
        // This is null when the click started nothing, in which case the caller fails on
        // getComponent.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void agreementAndPolicyRowsOpenTheirPagesInTheWebView() {
        Intent agreement = tap(R.id.user_agreement_layout);
        assertEquals(CommonWebView.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("common_webview_intent_url").endsWith("/agreement"));

        Intent policy = tap(R.id.privacy_policy_layout);
        assertEquals(CommonWebView.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getStringExtra("common_webview_intent_url").endsWith("/privacy"));
    }
}
