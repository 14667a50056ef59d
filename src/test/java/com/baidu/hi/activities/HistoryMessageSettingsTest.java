/*
 * Tests the history message settings screen against the real settings database. signIn binds the
 * core service's binder and stores a user row marked as logged in. The test then waits for the
 * screen to load the stored sync state, flips the switch off and reads both flags back from
 * SettingDBUtil at once. It passes only if the write has happened by the time setChecked returns.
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
import com.baidu.hi.db.SettingDBUtil;
import com.baidu.hi.entity.AppSetting;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The history message settings show the stored sync state on one switch, and turning it off
 * stops both the conversation and the message sync in the user's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryMessageSettingsTest {

    /**
     * The imid given both to the stored row and to setUserLogin. The two must match for that row
     * to be the signed-in account.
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
    public void theSyncSwitchShowsAndSetsBothSyncFlags() throws InterruptedException {
        HistoryMessageSettings screen = Robolectric.buildActivity(HistoryMessageSettings.class).setup().get();
        Switch sync = screen.findViewById(R.id.setting_sync);
        // The stored state is read on a worker thread.
        for (int i = 0; i < 1000 && !sync.isChecked(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the loop runs out while the switch is still off, this fails, so the stored state for
        // a new user must be on.
        assertTrue(sync.isChecked());

        sync.setChecked(false);
        AppSetting stored = SettingDBUtil.getInstance().getSetting();
        assertFalse(stored.syncConversation);
        assertFalse(stored.syncMessage);
    }
}
