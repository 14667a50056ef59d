/*
 * Opens two pages in CommonWebView with the core service bound, and checks when ProxyManager takes
 * a local port and what its ProxyChecker accepts. Before any page opens, the account is given a
 * corp id and marked authed and BEEP-authenticated, the white list gets a host suffix, and the
 * manager is marked usable. A page outside the white list leaves the port at 0, while a listed
 * page sets it between 10000 and 49999.
 */
package com.baidu.hi.proxy.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Collections;

/**
 * A web page of a white-listed host, opened by a corp- and BEEP-authenticated account, goes
 * through the local proxy: the manager picks a free port for it, and its checker accepts only the
 * web view's requests that come from that port on this machine with the proxy's user agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {

    /** The page opens in the program's web view, with the message core bound. */
    private static void open(Application app, String url) {
        // The core binder is registered for bindService, so the web view's bind to the core
        // service resolves in-process.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, CommonWebView.class);
        intent.putExtra("common_webview_intent_url", url);
        // setup takes the screen through create, start and resume, and idling the main looper runs
        // what it posted, so the port is set by the time the caller reads it.
        Robolectric.buildActivity(CommonWebView.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whiteListedPageGetsALocalPortThatOnlyTheProxysRequestsMatch() {
        Application app = RuntimeEnvironment.getApplication();
        // The account is inserted only when none is current, which avoids a second insert for the
        // same imid.
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            UserAccount me = new UserAccount("me", "pw", true);
            me.imid = 4004L;
            me.account = "me";
            UserDbUtil.getInstance().insertUser(me);
            UserDbUtil.getInstance().setUserLogin(4004L);
        }
        UserAccount me = AccountManager.getInstance().getCurrentAccount();
        me.setCorpId(7L);
        me.setAuthed(true);
        me.setBeepAuth(true);
        // The entry begins with a dot, so it is matched as a suffix: only hosts that end with it
        // count.
        WhiteListManager.getInstance().setWhiteList(Collections.singletonList(".corp.example"));
        ProxyManager proxy = ProxyManager.getInstance();
        proxy.setUsable(true);

        open(app, "https://corp.example.org/page");
        // The first host contains the listed name but doesn't end with it, so no port is taken and
        // the port stays 0.
        assertEquals(0, proxy.port);

        open(app, "https://oa.corp.example/page");
        int port = proxy.port;
        // A listed host gets a port in the range [10000, 50000).
        assertTrue(port >= 10000 && port < 50000);

        ProxyChecker checker = proxy.getProxyChecker();
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        // The proxy's user agent is the package name with the port appended directly, with no
        // separator.
        String agent = app.getPackageName() + port;
        // A request matches only from the loopback address, either with the proxy's port or with
        // no port, and with that exact agent. Another port, a named host, or the bare package name
        // as the agent are all rejected.
        assertTrue(checker.matchesLocalProxy(loopback + ":" + port, agent));
        assertTrue(checker.matchesLocalProxy(loopback, agent));
        assertFalse(checker.matchesLocalProxy(loopback + ":" + (port + 1), agent));
        assertFalse(checker.matchesLocalProxy("oa.corp.example", agent));
        assertFalse(checker.matchesLocalProxy(loopback + ":" + port, app.getPackageName()));
    }
}
