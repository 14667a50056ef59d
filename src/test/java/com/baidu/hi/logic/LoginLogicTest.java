/*
 * Calls LocalLoginDispatcher.dispatchLoginState twice with the same LocalLoginState(4): once with
 * autoLogin false and once with it true. It then checks HiApplication's status and the messages a
 * main-looper Handler catches through UIEvent. The test installs its own LocalLoginInfo on
 * LoginLogic so autoLogin can be switched between the two halves. No core is signed in; the
 * dispatcher is called directly.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.net2.LocalLoginDispatcher;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.utils.UIEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The message core's answer to a login, as the core connection hands it on (LocalLoginDispatcher).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogicTest {

    /**
     * A login the user started that the core ends offline (it never reached the server) is a
     * failed login: the login screen stops waiting. An automatic login ending offline only leaves
     * the app offline, with nothing shown.
     */
    @Test
    public void loginEndingOfflineFailsOnlyWhenTheUserStartedIt() {
        // Collects the text of each message whose what is 1; the first half expects exactly one,
        // the login_failed string.
        final List<String> failures = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    failures.add((String) msg.obj);
                }
            }
        };
        UIEvent.getInstance().addHandler(screen);
        LocalLoginInfo info = new LocalLoginInfo();
        // Makes LoginLogic read the test's own info object, so changing info.autoLogin below
        // changes what the dispatch sees.
        LoginLogic.getInstance().loginInfo = info;

        info.autoLogin = false;
        // The status is set to CONNECTING before each dispatch, so the end status comes from that
        // dispatch and not from the earlier half.
        HiApplication.setAppStatus(HiApplication.AppStatus.CONNECTING);
        LocalLoginDispatcher.getInstance().dispatchLoginState(new LocalLoginState(4), -1, null);
        // Runs queued main-looper work so the handler has received any message before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HiApplication.AppStatus.LOGINFAILD, HiApplication.getAppStatus2());
        assertEquals(1, failures.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), failures.get(0));

        info.autoLogin = true;
        HiApplication.setAppStatus(HiApplication.AppStatus.CONNECTING);
        LocalLoginDispatcher.getInstance().dispatchLoginState(new LocalLoginState(4), -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HiApplication.AppStatus.OFFLINE, HiApplication.getAppStatus2());
        // The count is still 1, so the automatic login added no failure message.
        assertEquals(1, failures.size());
        UIEvent.getInstance().removeHandler(screen);
        LoginLogic.getInstance().resetLogin();
    }
}
