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
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.SettingDBUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.PushSettings;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message notification settings show the user's stored switches; turning message details off
 * stores it in the user's settings, and the enter-to-send switch stores its choice.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgNotificationSettingsTest {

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
    public void turningDetailsOffIsStoredAndEnterToSendIsKept() throws InterruptedException {
        MsgNotificationSettings screen = Robolectric.buildActivity(MsgNotificationSettings.class).setup().get();
        TextView assistant = screen.findViewById(R.id.switcher_use_assistant);
        // The stored settings are read on a worker thread; the group assistant row shows when done.
        for (int i = 0; i < 200 && assistant.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(screen.getString(R.string.group_assistant_display_no), assistant.getText().toString());
        Switch details = screen.findViewById(R.id.setting_show_message_details);
        assertTrue(details.isChecked());

        details.setChecked(false);
        for (int i = 0; i < 200 && SettingDBUtil.getInstance().getSetting().showDetail; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(SettingDBUtil.getInstance().getSetting().showDetail);

        Switch enterToSend = screen.findViewById(R.id.setting_press_enter_to_send);
        enterToSend.setChecked(true);
        assertTrue(PushSettings.getInstance().isPressEnterSend());
    }
}
