package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Signing in with a Hi account: the user opens the account form, types a phone number and a
 * password and presses login. No login can succeed here (the core service has no session: its
 * core.cfg asset isn't in the sources), so the screen must show the failure, stop waiting and
 * let the user try again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void failedLoginShowsWhyAndLetsTheUserRetry() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        ActivityController<Login> screen = Robolectric.buildActivity(Login.class, new Intent(app, Login.class)).setup();
        Login login = screen.get();
        idle();
        login.findViewById(R.id.login_hi_account).performClick();
        idle();
        EditText account = (EditText) login.findViewById(R.id.account_input);
        EditText password = (EditText) login.findViewById(R.id.password_input);
        Button button = (Button) login.findViewById(R.id.login_btn);
        account.setText("1380013800");
        password.setText("secret");
        assertFalse(button.isEnabled()); // a +86 number has 11 digits
        account.setText("13800138000"); // a new account clears the password
        assertFalse(button.isEnabled());
        password.setText("secret");
        assertTrue(button.isEnabled());

        button.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertFalse(loading.isShowing());
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(HiApplication.AppStatus.LOGINFAILD, HiApplication.getAppStatus2());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(button.isEnabled());
        screen.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
