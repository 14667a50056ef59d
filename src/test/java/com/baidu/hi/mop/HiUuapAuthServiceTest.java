/*
 * Signs a user in through the user database and the app status, confirms that the account manager
 * then sees that user, and asks the bound service for a ticket through its AIDL interface,
 * expecting null.
 */
package com.baidu.hi.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.RemoteException;

import com.baidu.bpit.aidl.uuap.IHiUuapService;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Another app asks for the signed-in user's sign-in ticket: only an app whose signature is on the
 * white list gets one, so an unlisted caller (here, an app with no such signature) gets none even
 * while the user is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class HiUuapAuthServiceTest {

    /**
     * Captured at construction, before the test changes it, so the global app status can be put
     * back after each test and doesn't carry over into others.
     */
    private final HiApplication.AppStatus before = HiApplication.getAppStatus2();

    @After
    public void restoreStatus() {
        HiApplication.setAppStatus(before);
    }

    @Test
    public void callerOffTheWhiteListGetsNoTicket() throws RemoteException {
        UserAccount me = new UserAccount("ann", "secret", true);
        me.imid = 1001L;
        me.account = "ann";
        me.email = "ann@example.com";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
        // These checks show the user really is signed in, so the null ticket below comes from the
        // caller check and not from a missing account.
        UserAccount current = AccountManager.getInstance().getCurrentAccount();
        assertEquals("ann@example.com", current.getEmail());
        assertEquals("secret", current.getPassword());

        // asInterface over the binder returned by onBind calls the service in-process, through the
        // same interface a client app would use.
        IHiUuapService service = IHiUuapService.Stub.asInterface(
                Robolectric.setupService(HiUuapAuthService.class).onBind(new Intent()));

        assertNull(service.getNewHiCipherTicket());
    }
}
