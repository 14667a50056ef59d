/*
 * Drives the SDK login screen under Robolectric against a local HTTP server that answers every
 * request with the same successful login. The handler records each path, so an empty list proves
 * no request was made. The first test fills the form one field at a time, clicking after each, and
 * polls until the screen finishes. The second accepts a session straight through the
 * SessionManager and shows the open screen closing on the sign-in broadcast.
 */
package com.baidu.eap.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.internal.SessionManager;
import com.baidu.eap.lib.models.Session;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sign-in SDK's login screen against a small sign-in server on this machine: an empty form
 * is refused without asking the server; a filled one logs in, keeps the session and returns the
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class EapLoginActivityTest {

    private HttpServer server;
    /**
     * Filled on the server's thread and read by the test thread, so writes take the list's lock.
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (paths) {
                    paths.add(exchange.getRequestURI().getPath());
                }
                byte[] out = ("{\"code\":200,\"data\":{\"loginToken\":\"lt\",\"eapToken\":\"et\","
                        + "\"account\":\"alice\",\"uid\":7}}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The program's start set the SDK up; its server setting points here.
        new AppConfig.EapConfigEditor(AuthSdk.getSessionManager().getConfig())
                .setDebugBaseUrl("http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aFilledFormLogsInAndReturnsTheAccount() throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        screen.loginButton.performClick();
        // Username is checked first: with both fields empty, the toast names the missing username.
        assertEquals(screen.getString(R.string.login_error_empty_username), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces count as filled, and the click below trims them in the field.
        screen.usernameField.setText(" alice ");
        screen.loginButton.performClick();
        // Password is checked next, still before any request is made.
        assertEquals(screen.getString(R.string.login_error_empty_password), ShadowToast.getTextOfLatestToast());
        assertTrue(paths.isEmpty());

        screen.passwordField.setText("pw");
        screen.loginButton.performClick();
        assertEquals("alice", screen.usernameField.getText().toString());
        // The login request runs off the main thread, so each round advances the looper 50 ms and
        // sleeps 10 ms, for at most 300 rounds.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        assertFalse(paths.isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the account the server returned, and the SDK now holds the server's
        // login token.
        assertEquals("alice", shadowOf(screen).getResultIntent().getStringExtra("account"));
        assertEquals("lt", ((SessionManager) AuthSdk.getSessionManager()).getSession().getLoginToken());
    }

    /**
     * The SDK's sign-in broadcast reaches an open SDK screen: once the account signs in elsewhere
     * (another screen, the app's own sign-in), the open login screen closes.
     */
    @Test
    public void aSignInElsewhereClosesTheOpenLoginScreen() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(screen.isFinishing());

        Session session = new Session();
        session.setAccount("alice");
        session.setLoginToken("lt-elsewhere");
        session.setEapToken("et-elsewhere");
        session.setUid(7);
        ((SessionManager) AuthSdk.getSessionManager()).acceptNewSession(
                AuthSdk.getSessionManager().getConfig().getAccountId(), session);
        // The accept sends the sign-in broadcast through the main looper, so the looper is drained
        // before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // The screen closed without any request reaching the server.
        assertTrue(paths.isEmpty());
    }
}
