package com.baidu.hi.eapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.SearchEappEvent;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The more-apps page lists the apps the app list service offers that this user hasn't got yet.
 */
@RunWith(RobolectricTestRunner.class)
public class EappMoreTest {

    private static EappEntity eapp(long agentId, String name) {
        EappEntity eapp = new EappEntity();
        eapp.setAgentId(agentId);
        eapp.setName(name);
        return eapp;
    }

    @Test
    public void listsOfferedAppsTheUserHasNotGot() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        EappDao.getInstance().saveEapp(eapp(11L, "Mail"));

        EappMoreActivity screen = Robolectric.buildActivity(EappMoreActivity.class).setup().get();
        // The user's apps are read on a worker thread before the list is asked for.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }

        // The app list service's answer.
        List<EappEntity> offered = new ArrayList<>();
        offered.add(eapp(11L, "Mail"));
        offered.add(eapp(12L, "Travel"));
        SearchEappEvent answer = new SearchEappEvent();
        answer.setPage(1);
        answer.setResult(offered);
        answer.setLast(true);
        HiApplication.getInstance().postEvent(answer);
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter listed = ((ListView) screen.findViewById(R.id.eapp_ltv)).getAdapter();
        assertEquals(1, listed.getCount());
        assertEquals("Travel", ((EappEntity) listed.getItem(0)).getName());
    }

    /**
     * Tapping add on an offered web app (over Wi-Fi) asks the app service to add it; the app the
     * service answers with is stored among the user's apps, ready to open.
     */
    @Test
    public void addingAnOfferedAppStoresItAmongTheUsersApps() throws Exception {
        signInOnWifi();
        final List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                synchronized (requests) {
                    requests.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                }
                byte[] out = "{\"agent_id\":12,\"name\":\"Travel\",\"android_type\":0,\"frame_type\":1,\"frame_url\":\"https://travel.example/\"}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The app service's host is sent to the loopback server.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "\"}]}");
        try {
            EappEntity travel = eapp(12L, "Travel");
            travel.setAppType(1);
            tapAddOnOffered(travel);
            EappEntity added = null;
            for (int i = 0; i < 600 && (added == null || added.getState() != 5); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
                added = EappDao.getInstance().getEappByAgentId(12L);
            }

            synchronized (requests) {
                assertTrue(requests.toString(), requests.contains("/eapp/app/add {\"agent_id\":12}"));
            }
            assertNotNull(added);
            assertEquals("Travel", added.getName());
            assertEquals(5, added.getState());
        } finally {
            HttpClientMgr.getInstance().setHostReplacement("{}");
            server.stop(0);
            BaseDao.clearAllDbCache();
        }
    }

    /**
     * Tapping add on an offered native app that is not on the device (over Wi-Fi) asks the user
     * once whether to install it.
     */
    @Test
    public void addingANativeAppNotOnTheDeviceAsksOnce() throws Exception {
        signInOnWifi();

        EappEntity travel = eapp(12L, "Travel");
        travel.setMobileInstallType(3);
        EappMoreActivity screen = tapAddOnOffered(travel);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(screen.isFinishing());
    }

    /**
     * Tapping download on a listed native app that is not on the device (over Wi-Fi) asks the user
     * once whether to get it from the market.
     */
    @Test
    public void downloadingANativeAppNotOnTheDeviceAsksOnce() throws Exception {
        signInOnWifi();

        EappEntity travel = eapp(12L, "Travel");
        travel.setMobileInstallType(3);
        travel.setState(1);
        EappMoreActivity screen = tapAddOnOffered(travel);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(screen.isFinishing());
    }

    /** Signs the user in, with the message core bound and the device on Wi-Fi. */
    private static void signInOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the screen, lets the search offer the app, and taps the add button of its row. */
    private static EappMoreActivity tapAddOnOffered(EappEntity eapp) throws InterruptedException {
        EappMoreActivity screen = Robolectric.buildActivity(EappMoreActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        List<EappEntity> offered = new ArrayList<>();
        offered.add(eapp);
        SearchEappEvent answer = new SearchEappEvent();
        answer.setPage(1);
        answer.setResult(offered);
        answer.setLast(true);
        HiApplication.getInstance().postEvent(answer);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) screen.findViewById(R.id.eapp_ltv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.eapp_detail_downbtn).performClick();
        return screen;
    }
}
