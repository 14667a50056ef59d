/*
 * Starts a JDK HttpServer on a loopback port chosen by the system. Its single handler records each
 * request's method, URI and body, the x-td-client header and the full header set, then replies
 * with the current status and answer. Tests call HttpClientMgr's synchronous get and post with a
 * Result listener and compare what the server saw with what the listener got. The volatile fields
 * are written on the test thread and read on the server's threads, while the record list is
 * updated under a lock on requests. The last test binds the core service and switches the app
 * status to compare signed and unsigned requests.
 */
package com.baidu.hi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP requests as the program makes them through HttpClientMgr, against a loopback server:
 * the caller's headers and body go out, the answer reaches the listener, and failures
 * are retried or reported as the client's rules say.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientMgrTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<String> headerValues = new ArrayList<>();
    /**
     * status and answer are set by a test before a request and read on the server's handler
     * thread, so they are volatile.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"code\":0}";
    private volatile Headers lastHeaders;

    @Before
    public void setUp() throws IOException {
        // The static context points at the test application before its package manager is changed
        // below.
        HiApplication.context = RuntimeEnvironment.getApplication();
        // The build gives the app its version name; every request carries it in X-Client-Ver.
        shadowOf(HiApplication.context.getPackageManager())
                .getInternalMutablePackageInfo(HiApplication.context.getPackageName()).versionName = "5.2.1";
        // Port 0 lets the system pick a free port, and url() reads the real port back. A backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // The whole body is read before replying, so the recorded line holds everything
                // the client posted.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                // The request line, the x-td-client value and the header set are recorded together
                // under one lock, so they stay in step.
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                            + " " + body.toString("UTF-8"));
                    headerValues.add(exchange.getRequestHeaders().getFirst("x-td-client"));
                    lastHeaders = exchange.getRequestHeaders();
                }
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                // The length sent is the exact byte count of the answer, so the client reads the
                // full body and stops.
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    /**
     * Keeps only the last call: received stays null and failCode stays 0 unless receive or fail
     * runs.
     */
    static class Result implements MessageListener {
        String received;
        int failCode;

        @Override
        public void receive(String json) {
            received = json;
        }

        @Override
        public void fail(int code, String response) {
            failCode = code;
        }
    }

    @Test
    public void postSendsTheCallersHeaderAndBodyAndDeliversTheAnswer() {
        Result result = new Result();
        // postSync calls the listener before it returns, so the checks can follow directly.
        HttpClientMgr.getInstance().postSync(url("/todo/list"), "{\"num\":200}",
                new HttpHeader[] {new HttpHeader("x-td-client", "android")}, result);

        assertEquals("{\"code\":0}", result.received);
        assertEquals(1, requests.size());
        assertEquals("POST /todo/list {\"num\":200}", requests.get(0));
        assertEquals("android", headerValues.get(0));
    }

    @Test
    public void getEncodesItsParametersIntoTheQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b");
        params.put("n", "1");
        Result result = new Result();
        HttpClientMgr.getInstance().getSync(url("/search"), params, null, result);

        // The LinkedHashMap keeps q before n, the space in "a b" is encoded as '+', and a GET has
        // no body, so the recorded line ends in a space.
        assertEquals("GET /search?q=a+b&n=1 ", requests.get(0));
        assertEquals("{\"code\":0}", result.received);
    }

    @Test
    public void serverErrorsAreRetriedThreeTimesThenReported() {
        // With status 500 the server sees 4 requests, the first plus three retries. Then fail
        // reports 500 and receive never runs.
        status = 500;
        Result result = new Result();
        HttpClientMgr.getInstance().postSync(url("/send"), "x", null, result);

        assertEquals(4, requests.size());
        assertEquals(500, result.failCode);
        assertNull(result.received);
    }

    @Test
    public void forbiddenIsReportedAtOnceWithoutRetry() {
        // 403 is reported after the first request, with no retry.
        status = 403;
        Result result = new Result();
        HttpClientMgr.getInstance().postSync(url("/send"), "x", null, result);

        assertEquals(1, requests.size());
        assertEquals(403, result.failCode);
    }

    @Test
    public void unreachableServerFailsWithMinusOne() {
        // The server is stopped before the request, so nothing is recorded and the listener gets
        // -1.
        server.stop(0);
        Result result = new Result();
        HttpClientMgr.getInstance().postSync(url("/send"), "x", null, result);

        assertEquals(-1, result.failCode);
        assertTrue(requests.isEmpty());
    }
    @Test
    public void signedInRequestCarriesTheSessionCookieAndSignAndEveryRequestTheDeviceHeaders() {
        // An account is created only when none is current, so an already signed-in account is
        // reused.
        if (AccountManager.getInstance().getCurrentAccount() == null) {
            UserAccount me = new UserAccount("me", "pw", true);
            me.imid = 4004L;
            me.account = "me";
            UserDbUtil.getInstance().insertUser(me);
            UserDbUtil.getInstance().setUserLogin(4004L);
        }
        // The core service is bound, as once signed in: it signs the request.
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        NetManager.getInstance().startCoreService();
        // Idling the main looper lets the service connection started by startCoreService complete
        // before the request.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored cookie has quotes around its name and value. The request's Cookie header
        // below has them removed and device_id appended.
        AccountManager.getInstance().getCurrentAccount().uuapCookie = "\"BDUSS\"=\"abc\";";
        // The signed request is made while the status is CONNECTION_OK. The finally block puts it
        // back to OFFLINE even if the post throws, so later requests go out unsigned.
        HiApplication.setAppStatus(HiApplication.AppStatus.CONNECTION_OK);
        try {
            HttpClientMgr.getInstance().postSync(url("/signed"), "x", null, new Result());
        } finally {
            HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        }
        // lastHeaders is kept now, because the next request replaces it.
        Headers signed = lastHeaders;

        assertEquals("BDUSS=abc;device_id=" + PreferenceUtil.getDeviceId(), signed.getFirst("Cookie"));
        assertTrue(signed.getFirst("hisign").startsWith("android#"));
        assertEquals("5.2.1", signed.getFirst("X-Client-Ver"));
        assertTrue(signed.getFirst("User-Agent").startsWith("imapp_android_int "));
        assertTrue(signed.getFirst("X-Client-OS").endsWith(android.os.Build.VERSION.RELEASE));

        // While OFFLINE the request carries neither Cookie nor hisign, but it still carries the
        // version header.
        HttpClientMgr.getInstance().postSync(url("/offline"), "x", null, new Result());
        Headers offline = lastHeaders;
        assertFalse(offline.containsKey("Cookie"));
        assertFalse(offline.containsKey("hisign"));
        assertEquals("5.2.1", offline.getFirst("X-Client-Ver"));
    }
}
