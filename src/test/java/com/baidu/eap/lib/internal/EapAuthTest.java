/*
 * Starts a JDK HttpServer on a free local port before each test and points the SDK's debug base
 * URL at it, then calls the SDK's session manager and ticket handler directly. ApiServer answers
 * requests in order from a queue of JSON bodies, which each test fills before making its call. It
 * records every path and posted body so the test can check what was sent. The server is stopped
 * after each test.
 */
package com.baidu.eap.lib.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.NeedCaptchaException;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.models.Session;
import com.baidu.eap.lib.models.Ticket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The sign-in SDK against a small HTTP server on this machine: login with the server's clock,
 * captcha and logout answers, the session it keeps and broadcasts, the config file, and a server
 * that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class EapAuthTest {

    /** Answers each request with the next queued JSON body and keeps what was posted. */
    static class ApiServer implements HttpHandler {
        /**
         * Consumed from the front, one reply per request; a test adds every reply it needs before
         * the call that sends them.
         */
        final LinkedList<String> replies = new LinkedList<>();
        final List<String> paths = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads the whole request body before answering; read returns -1 at the end, which
            // ends the loop.
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            // The handler runs on the server's thread while the test thread reads these lists, so
            // updates are made under the handler's lock.
            synchronized (this) {
                paths.add(exchange.getRequestURI().getPath());
                bodies.add(buffer.toString("UTF-8"));
            }
            String reply;
            synchronized (this) {
                // With the queue empty, every request gets code 500, so a test that queued too few
                // replies sees a server error.
                reply = replies.isEmpty() ? "{\"code\":500}" : replies.removeFirst();
            }
            byte[] out = reply.getBytes("UTF-8");
            // The length is the byte count, not the character count, so multi-byte text in a reply
            // still fits.
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    private Context app;
    private HttpServer server;
    private ApiServer api;
    private SessionManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new ApiServer();
        // Port 0 lets the system choose a free port; baseUrl reads it back from the running
        // server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", api);
        server.start();
        // The SDK as the program's start set it up; its server setting points here.
        manager = (SessionManager) AuthSdk.getSessionManager();
        new AppConfig.EapConfigEditor(manager.getConfig()).setDebugBaseUrl(baseUrl());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /**
     * Builds the success reply a login expects: tokens, account, uid 7, and an sMsg that the login
     * hands back as the pair's second value.
     */
    private static String success(String loginToken, String eapToken) {
        return "{\"code\":200,\"data\":{\"loginToken\":\"" + loginToken + "\",\"eapToken\":\""
                + eapToken + "\",\"account\":\"alice\",\"uid\":7,\"sMsg\":\"secret-msg\"}}";
    }

    /**
     * Hex of the SHA-1 digest, two lowercase digits per byte and 40 characters in all; used to
     * predict the session id.
     */
    private static String sha1Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void loginRetriesOnceOnTheServerClockWhenToldTheClockIsOff() throws Exception {
        // A server clock one minute ahead of this machine's.
        long serverTime = System.currentTimeMillis() + 60000;
        // The first reply refuses with code 445 and the server's time, and the second succeeds, so
        // two requests must reach the server.
        api.replies.add("{\"code\":445,\"msg\":\"clock\",\"data\":{\"serverTime\":" + serverTime + "}}");
        api.replies.add(success("lt", "et"));

        Pair<Session, String> result = manager.getTicketHandler().login(new Ticket("alice", "pw"));

        assertEquals(2, api.paths.size());
        // The retried request goes to the login path, and its form body carries appKey.
        assertEquals("/eap-cas-person/user/login", api.paths.get(1));
        assertTrue(api.bodies.get(1).contains("appKey="));
        assertEquals("lt", result.first.getLoginToken());
        assertEquals("et", result.first.getEapToken());
        assertEquals(7, result.first.getUid());
        // The second value of the pair is the reply's sMsg.
        assertEquals("secret-msg", result.second);
    }

    @Test
    public void loginTheServerWantsACaptchaForRaisesNeedCaptchaWithItsKey() throws Exception {
        // Code 403 with a captchaKey: the key, msg and type are copied into NeedCaptchaException.
        api.replies.add("{\"code\":403,\"msg\":\"type the code\",\"type\":1,\"captchaKey\":\"ck9\"}");

        try {
            manager.getTicketHandler().login(new Ticket("alice", "pw"));
            fail("a login that needs a captcha must not succeed");
        } catch (NeedCaptchaException e) {
            assertEquals("ck9", e.getCaptchaKey());
            assertEquals("type the code", e.getLocalizedMessage());
            assertEquals(1, e.getErrorMessageType());
        }
    }

    @Test
    public void serverThatCannotBeReachedGivesTheNetworkErrorMessage() throws Exception {
        // Binding port 0 and closing it at once leaves a port nothing listens on, so connecting is
        // refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        try {
            // Only this test points at the closed port; setUp sets the base URL again before every
            // test.
            new AppConfig.EapConfigEditor(manager.getConfig()).setDebugBaseUrl("http://localhost:" + closedPort + "/");
            manager.getTicketHandler().fetchCountryList();
            fail("no country list without a server");
        } catch (AuthException e) {
            // A connection failure becomes an AuthException with code -1, the localized
            // network-error string as its message, and no logout.
            assertEquals(-1, e.getCode());
            assertEquals(app.getString(R.string.alert_network_error), e.getLocalizedMessage());
            assertFalse(e.shouldLogout());
        }
    }

    @Test
    public void configFileOverridesOnlyTheSettingsItHolds() throws Exception {
        File file = File.createTempFile("eap-config", ".json");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // The file sets only debugBaseUrl and secretKey under eap, so every other setting should
        // stay as it was.
        out.write("{\"eap\":{\"debugBaseUrl\":\"http://localhost:9/\",\"secretKey\":\"s2\"}}".getBytes("UTF-8"));
        out.close();
        AppConfig config = manager.getConfig();
        // Read before loading so the unchanged public key URI can be compared afterwards.
        String pubKeyUri = config.getPubKeyUri();

        assertTrue(ConfigFileReader.loadConfig(new AppConfig.EapConfigEditor(config), app,
                Uri.fromFile(file).toString()));
        // The file's debugBaseUrl lands in config.baseUrl.
        assertEquals("http://localhost:9/", config.baseUrl);
        assertEquals("s2", config.getAppSecret());
        assertEquals(pubKeyUri, config.getPubKeyUri());

        // A missing file makes loadConfig return false and leaves the values from the earlier load
        // in place, such as secret s2.
        assertFalse(ConfigFileReader.loadConfig(new AppConfig.EapConfigEditor(config), app,
                Uri.fromFile(new File(file.getPath() + ".missing")).toString()));
        assertEquals("s2", config.getAppSecret());
    }

    @Test
    public void sessionOfTheAccountIsKeptAndBroadcastUntilTheServerEndsIt() throws Exception {
        assertTrue(AuthSdk.isInit());
        // The config's account id; only a session accepted under this id is kept and broadcast.
        String account = manager.getConfig().getAccountId();

        final List<Intent> broadcasts = new ArrayList<>();
        // Listens for both the login and logout actions on the local broadcast manager, which
        // delivers only intents sent through the same manager.
        IntentFilter filter = new IntentFilter("com.baidu.eap.action.DID_LOGIN");
        filter.addAction("com.baidu.eap.action.DID_LOGOUT");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        Session session = new Session();
        session.setAccount("alice");
        session.setLoginToken("lt");
        session.setEapToken("et");
        session.setUid(7);
        // Accepted under the configured account, so this one becomes the current session.
        manager.acceptNewSession(account, session);
        Session other = new Session();
        other.setAccount("bob");
        other.setLoginToken("lt2");
        other.setEapToken("et2");
        other.setUid(8);
        // Accepted under another account id; the checks below show that it neither replaces the
        // current session nor sends a broadcast.
        manager.acceptNewSession("bob", other);
        // Local broadcasts are delivered through the main looper, so it has to be drained before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("lt", manager.getSession().getLoginToken());
        // The session id is the SHA-1 hex of the login token followed by the eap token: "lt" plus
        // "et" gives sha1Hex("ltet").
        assertEquals(sha1Hex("ltet"), manager.getSessionId());
        // A fresh SessionHolder over the same config still reads the token, so the session is kept
        // through the config and not only in the manager.
        assertEquals("et", new SessionHolder(manager.getConfig()).getSession().getEapToken());
        assertEquals(1, broadcasts.size());
        assertEquals("com.baidu.eap.action.DID_LOGIN", broadcasts.get(0).getAction());
        assertEquals("alice", broadcasts.get(0).getStringExtra("account"));

        // The server says the session is gone: the login fails and the local session ends too.
        api.replies.add("{\"code\":401,\"msg\":\"signed in elsewhere\"}");
        try {
            manager.getTicketHandler().login(new Ticket("alice", "pw"));
            fail("a refused login must not succeed");
        } catch (AuthException e) {
            // Code 401 marks the error as one that requires logout.
            assertTrue(e.shouldLogout());
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The manager cleared the session and its id by itself, and sent DID_LOGOUT with the
        // account and the server's msg as the reason.
        assertNull(manager.getSession());
        assertNull(manager.getSessionId());
        assertEquals(2, broadcasts.size());
        assertEquals("com.baidu.eap.action.DID_LOGOUT", broadcasts.get(1).getAction());
        assertEquals("alice", broadcasts.get(1).getStringExtra("account"));
        assertEquals("signed in elsewhere", broadcasts.get(1).getStringExtra("reason"));
    }
}
