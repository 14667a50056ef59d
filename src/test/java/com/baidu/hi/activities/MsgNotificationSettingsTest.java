/*
 * Before each test, the core binder is registered and account 1001 is stored and signed in. The
 * tests then open the settings screen, flip switches, and check the result through the
 * SettingLogic singleton or through a second copy of the screen. The enter-to-send choice can be
 * read back at once. The push switch saves off the main thread, so its tests poll until the load
 * or the save is done.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message notification settings: the enter-to-send switch stores whether the enter key sends
 * a chat message.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgNotificationSettingsTest {

    /**
     * The same imid is used for the inserted row and for the login mark, so they must stay equal.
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
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
    }

    @Test
    public void theEnterToSendSwitchStoresTheChoice() {
        MsgNotificationSettings screen = Robolectric.buildActivity(MsgNotificationSettings.class).setup().get();
        Switch enterToSend = screen.findViewById(R.id.setting_press_enter_to_send);
        // A freshly signed-in account starts with enter-to-send off.
        assertFalse(enterToSend.isChecked());

        // Calling setChecked with no click is enough to store the choice. Both the getter and the
        // public field are checked, so both must follow the switch.
        enterToSend.setChecked(true);
        assertTrue(SettingLogic.getInstance().isPressEnterSend());
        assertTrue(SettingLogic.getInstance().pressEnterToSend);

        enterToSend.setChecked(false);
        assertFalse(SettingLogic.getInstance().isPressEnterSend());
    }

    /** Opens the screen and lets its load of the stored switches finish. */
    private static MsgNotificationSettings openLoaded() throws InterruptedException {
        // The push switch gets its click listener only after the stored switches have loaded, so a
        // present listener marks the load as done. The loop runs at most 300 rounds of a 10 ms
        // sleep plus a main-looper idle, about 3 seconds.
        MsgNotificationSettings screen = Robolectric.buildActivity(MsgNotificationSettings.class).setup().get();
        Switch push = screen.findViewById(R.id.setting_message_push);
        for (int i = 0; i < 300 && !push.hasOnClickListeners(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void aSavedSwitchIsShownAgainWhenTheScreenReopens() throws InterruptedException {
        MsgNotificationSettings screen = openLoaded();
        Switch push = screen.findViewById(R.id.setting_message_push);
        // The push switch starts checked for this account.
        assertTrue(push.isChecked());
        push.performClick();
        // The save runs off the main thread. This polls for up to about 3 seconds until the user
        // info's push flag turns false.
        for (int i = 0; i < 300 && SettingLogic.getInstance().getUserInfo().push; i++) {
            Thread.sleep(10);
        }
        // The click must not close the screen. The screen is finished by hand before the next one
        // opens.
        assertFalse(screen.isFinishing());
        screen.finish();

        // A new screen reads the stored value again, so an unchecked switch here shows that false
        // was saved and not only held by the first screen's view.
        Switch again = openLoaded().findViewById(R.id.setting_message_push);
        assertFalse(again.isChecked());
    }
}
