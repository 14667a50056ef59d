package com.baidu.hi.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After the mail server refused the stored password, the verify screen asks for it again: a typed
 * password goes onto the signed-in user and the screen returns OK; an empty one is not taken. The
 * calendar's variant of the screen differs only in its title.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailVerifyTest {

    private static final long ME = 4004L;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        // The main screen makes the signed-in account the current user after the login.
        AccountUtil.getInstance().setCurrentUser(me);
    }

    @Test
    public void aTypedPasswordIsKeptAndReturnsOk() {
        EmailVerifyActivity screen = Robolectric.buildActivity(EmailVerifyActivity.class).setup().get();
        assertEquals(screen.getString(R.string.email_detail),
                ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

        // An empty password is not taken: the screen stays.
        screen.findViewById(R.id.email_verify_ok).performClick();
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.email_verify_password)).setText("mail-secret");
        screen.findViewById(R.id.email_verify_ok).performClick();
        assertEquals("mail-secret", AccountUtil.getInstance().getCurrentUser().getCorpEmailPassword());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theCalendarVariantNamesTheCalendar() {
        CalendarVerifyActivity screen = Robolectric.buildActivity(CalendarVerifyActivity.class).setup().get();
        assertEquals(screen.getString(R.string.calendar_detail),
                ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
    }
}
