/*
 * Builds LoginUN with the core service bound and checks the confirm button, the warning text and
 * what a failed username request shows. The request is expected to fail with the passport
 * library's network-unavailable result. The toast text is built from that result's message and
 * code.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.sapi2.result.SapiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A user without a username types one: confirm is enabled only with text in the field, and a
 * refused request (the passport service is out of reach here) shows its message and code and
 * keeps the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginUNTest {

    @Test
    public void confirmNeedsANameAndARefusalShowsItsMessage() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        LoginUN screen = Robolectric.buildActivity(LoginUN.class).setup().get();
        TextView confirm = screen.findViewById(R.id.confirmbt);
        assertFalse(confirm.isEnabled());
        assertEquals(app.getString(R.string.un_normal_hint),
                ((TextView) screen.findViewById(R.id.warn_text)).getText().toString());

        // usrname is the screen's field; text in it is what enables confirm.
        screen.usrname.setText("newname");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The failure is shown through the main looper, so the looper is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The toast joins the message and the code as message(code).
        assertEquals(SapiResult.ERROR_MSG_NETWORK_UNAVAILABLE + "(" + SapiResult.ERROR_CODE_NETWORK_UNAVAILABLE + ")",
                ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
