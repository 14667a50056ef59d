/*
 * Binds the plugin-facing common service the way a plugin would, then checks what its id, param
 * and help calls return as the host's state changes. The core service is created first and its
 * binder registered for bindService, so any bind to it during the test resolves to that binder.
 * The common service's onBind result is wrapped by the AIDL Stub.asInterface. The id answer
 * depends on two conditions in turn: first a signed-in account, then the application's status.
 */
package com.baidu.hi.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a plugin learns by binding the host's common service: the signed-in account only while the
 * program is online, and the current app's details (none while no app has been opened).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCommonServiceTest {

    @Test
    public void pluginSeesAccountWhileOnlineAndNoAppBeforeOneIsOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        IPluginCommonService service = IPluginCommonService.Stub.asInterface(Robolectric
                .setupService(PluginCommonService.class).onBind(new Intent(app, PluginCommonService.class)));

        // With no account stored yet, the id call answers the marker account_null.
        assertEquals("account_null", service.getBaiduId());

        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        // With an account stored but the status CONNECTING, the answer is not_online; only
        // LOGIN_READLY yields the account name, me.
        HiApplication.setAppStatus(HiApplication.AppStatus.CONNECTING);
        assertEquals("not_online", service.getBaiduId());
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
        assertEquals("me", service.getBaiduId());

        // No app has been opened, so the returned param exists but is empty: agent id 0 and no
        // name, and getItHelp gives 0.
        PluginParam param = service.getParm();
        assertNotNull(param);
        assertEquals(0L, param.getAgentId());
        assertNull(param.getName());
        assertEquals(0L, service.getItHelp());
    }
}
