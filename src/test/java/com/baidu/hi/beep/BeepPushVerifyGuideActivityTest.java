/*
 * Binds CoreService, opens the push verification hint with a request type, checks its info text,
 * then calls pushVerify and checks the certification page it starts. The type extra uses the key
 * defined on BeepGuideActivity. The wording string comes from a different R class than the view
 * id, so both resource packages must be on the test classpath.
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

import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push verification hint: for a QR request it shows the QR wording, and verifying opens the
 * security certification page for the request's type.
 */
@RunWith(RobolectricTestRunner.class)
public class BeepPushVerifyGuideActivityTest {

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void verifyingOpensTheCertificationPageForTheRequestType() {
        // Cleared on the shared BeepLogic instance so a flag left by another test does not carry
        // over.
        BeepLogic.getInstance().setVerifying(false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BeepPushVerifyGuideActivity.class)
                .putExtra(BeepGuideActivity.TYPE, 11129);
        BeepPushVerifyGuideActivity hint =
                Robolectric.buildActivity(BeepPushVerifyGuideActivity.class, start).setup().get();
        // Type 11129 selects the QR wording, beep_gesture_verify_qr.
        assertEquals(hint.getString(com.baidu.hi.email.R.string.beep_gesture_verify_qr),
                ((TextView) hint.findViewById(R.id.info)).getText().toString());

        // The layout has no button bound to pushVerify; the test calls it as the button would.
        hint.pushVerify(null);

        // pushVerify finishes the hint as it starts the page, and the URL carries the same type.
        assertTrue(hint.isFinishing());
        Intent auth = shadowOf(hint).getNextStartedActivity();
        assertEquals(HiAppActivity_.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getStringExtra("hi_app_url").contains("hi_client_data=11129"));
    }
}
