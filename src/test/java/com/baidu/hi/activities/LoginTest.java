package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.eapp.logic.EmployeeGateLogic;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Signing in with a Hi account: the user opens the account form, types a phone number and a
 * password and presses login. The message core signs the account in (its stand-in answers every
 * login), the account becomes the current one, the program tells the server it is ready, signs
 * in to the public-account channel and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginReachesTheMainScreenAsTheAccountTyped() throws InterruptedException {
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
        account.setText("1391234567");
        password.setText("hunter22");
        assertFalse(button.isEnabled()); // a +86 number has 11 digits
        account.setText("13912345678"); // a new account clears the password
        assertFalse(button.isEnabled());
        password.setText("hunter22");
        assertTrue(button.isEnabled());

        button.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent next = null;
        for (int i = 0; i < 500 && (next == null || !EmployeeGateLogic.isLoginSucceeded()); i++) {
            idle();
            Thread.sleep(10);
            if (next == null) {
                next = shadowOf(login).getNextStartedActivity();
            }
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(HiApplication.AppStatus.LOGIN_READLY, HiApplication.getAppStatus2());
        UserAccount me = AccountManager.getInstance().getCurrentAccount();
        assertEquals("13912345678", me.getAccountName());
        assertEquals("hunter22", me.getPassword());
        assertTrue(me.imid > 0);
        // The sign-in's commands went out: login_ready, then the public-account login, which the
        // core answers.
        assertTrue(EmployeeGateLogic.isLoginSucceeded());
    }

    @Test
    public void anotherAccountSigningInBecomesTheCurrentOne() throws InterruptedException {
        // The account that signed in last time is the users table's signed-in row, and the
        // program has read it.
        UserAccount before = new UserAccount("me", "pw", true);
        before.imid = 1001L;
        before.account = "me";
        before.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(before);
        UserDbUtil.getInstance().setUserLogin(before.imid);
        assertEquals(before.imid, AccountManager.getInstance().getCurrentUid());

        PeopleScreens.signInThroughLogin();

        UserAccount me = AccountManager.getInstance().getCurrentAccount();
        assertEquals("13912345678", me.getAccountName());
        assertTrue(me.imid > 0 && me.imid != before.imid);
        assertEquals(me.imid, AccountManager.getInstance().getCurrentUid());
    }

    @Test
    public void theDropdownListsTheSavedEmailAccountAfterSwitchingFromThePhoneForm() {
        // Accounts that earlier tests signed in stay in the users table; only an account that
        // signed in here by email and signed out is left, so the phone form has no saved accounts.
        for (String name : UserDbUtil.getInstance().getLoginNames()) {
            UserDbUtil.getInstance().deleteEarliestUser();
        }
        UserAccount saved = new UserAccount("someone", "pw", false);
        saved.imid = 1002L;
        saved.isLogin = 2;
        saved.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(saved);
        PeopleScreens.bindCore();

        Login login = Robolectric.buildActivity(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class)).setup().get();
        assertTrue(login.cmUserPhoneList.isEmpty());
        idle();
        login.findViewById(R.id.login_hi_account).performClick();
        idle();
        login.findViewById(R.id.switch_channel_btn).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        View arrow = login.findViewById(R.id.account_selector_btn);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dropdown.isShowing());
        ListView rows = (ListView) dropdown.getContentView();
        assertNotNull(rows.getAdapter());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("someone", ((TextView) row.findViewById(R.id.login_account_item_name)).getText().toString());
        rows.performItemClick(row, 0, 0);

        assertFalse(dropdown.isShowing()); // the tap reached the form
        assertFalse(login.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
