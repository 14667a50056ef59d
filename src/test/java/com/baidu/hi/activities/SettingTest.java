/*
 * Runs the settings activity with a bound core service and a signed-in row in the users table. The
 * @Before takes the binder from a real CoreService and registers it for binds to that component.
 * It then inserts a user row and marks it logged in, which is the state the screen is built on.
 * One test clicks each menu row in turn and checks the activity it starts; the other confirms the
 * logout dialog and searches every started intent for the login screen.
 */
package com.baidu.hi.activities;

import static com.baidu.hi.widget.DialogViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen opens its menu rows' screens and signs the user out: the logout button asks
 * first, and confirming signs the account out and goes back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The imid of the signed-in user row; setUserLogin marks the row by this value.
     */
    private static final long ME = 1001L;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // After a login the account is the users table's signed-in row.
        UserAccount me = new UserAccount("me", "pw", true);
        // imid and account are set in addition to the constructor arguments, so the inserted row
        // can be found by ME.
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        // The login flag is set after the insert, so a row with this imid already exists to be
        // marked.
        UserDbUtil.getInstance().setUserLogin(ME);
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // rows and screens are parallel arrays: row i must open screen i, so both must keep the
        // same order and length.
        int[] rows = {R.id.menu_privacy, R.id.msg_notif_view, R.id.chat_history_rl, R.id.text_msg_rl};
        Class<?>[] screens = {SecurityAndPrivacy.class, MsgNotificationSettings.class,
                HistoryMessageSettings.class, FontAndLanguageSettings.class};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes one intent off the queue per call, so each check sees
            // only the activity started by its own row.
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void confirmingTheLogoutSignsOutAndOpensLogin() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // The logout button only opens the confirm dialog; nothing is signed out until the confirm
        // button is tapped below.
        setting.findViewById(R.id.logout).performClick();
        // The dialog binds its buttons once shown.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // tap finds the button by its label, so the confirm string must match the dialog's button
        // text.
        tap(dialog, setting.getString(R.string.button_confirm));
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = null;
        // Logout may start several activities; the loop drains them all, skips intents with no
        // component, and keeps the last one aimed at Login.
        for (Intent next = shadowOf(setting).getNextStartedActivity(); next != null;
                next = shadowOf(setting).getNextStartedActivity()) {
            if (next.getComponent() != null && Login.class.getName().equals(next.getComponent().getClassName())) {
                login = next;
            }
        }
        assertNotNull(login);
        assertTrue(setting.isFinishing());
        // The OFFLINE status shows that the sign-out itself ran, and not only the move to the
        // login screen.
        assertEquals(HiApplication.AppStatus.OFFLINE, HiApplication.getAppStatus2());
    }
}
