/*
 * Runs the device-binding screens under Robolectric with a local HTTP server that always answers
 * with the same tips JSON and records the last path requested. Each screen is built from an
 * intent, and results and next intents are read from the activity shadows instead of a real
 * activity stack. The bind screen receives a ticket bundle at start and returns it unchanged once
 * the confirm step reports OK. The tips request goes over a real socket off the main thread, so
 * that test polls.
 */
package com.baidu.eap.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.internal.TicketBundles;
import com.baidu.eap.lib.models.Ticket;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Binding this device to the account: the captcha screen lets the code be submitted once typed,
 * hands the ticket back when the confirm screen reports OK, and the "phone changed" link fetches
 * the server's tips and opens the error screen with them.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String requestedPath;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestedPath = exchange.getRequestURI().getPath();
                // message1 and message2 are passed on as the error screen's extras of the same
                // names.
                byte[] out = "{\"code\":200,\"message1\":\"Call the help desk\",\"message2\":\"ext. 100\"}"
                        .getBytes("UTF-8");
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

    /**
     * The bind screen reads its ticket from the "ticket" extra, a bundle that TicketBundles makes
     * from a user and a password.
     */
    private BindDeviceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindDeviceActivity.class)
                .putExtra("ticket", TicketBundles.ticketToBundle(new Ticket("alice", "pw")));
        return Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();
    }

    @Test
    public void aConfirmedBindingReturnsTheTicket() {
        BindDeviceActivity screen = open();
        // Submit stays disabled until a captcha has been typed.
        assertFalse(screen.submitButton.isEnabled());
        screen.captchaInput.setText("123456");
        assertTrue(screen.submitButton.isEnabled());

        // The confirm screen shows the server's message and reports OK however it is left.
        Intent confirmIntent = new Intent(screen, BindDeviceConfirmActivity.class).putExtra("message", "Bound");
        BindDeviceConfirmActivity confirm =
                Robolectric.buildActivity(BindDeviceConfirmActivity.class, confirmIntent).setup().get();
        assertEquals("Bound", ((TextView) confirm.findViewById(R.id.textViewInfo)).getText().toString());
        // Clicking confirm finishes the screen with RESULT_OK.
        confirm.findViewById(R.id.buttonConfirm).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // Feeds the confirm result back by hand with request code 1. RESULT_OK makes the bind
        // screen finish and return the same ticket bundle, still holding the password pw.
        screen.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle ticket = shadowOf(screen).getResultIntent().getBundleExtra("ticket");
        assertEquals("pw", ticket.getString("password"));
    }

    @Test
    public void thePhoneChangedLinkOpensTheServersTips() throws InterruptedException {
        BindDeviceActivity screen = open();
        screen.findViewById(R.id.textViewWrongPhone).performClick();
        Intent next = null;
        // The request and its reply run in real time on other threads. Each round therefore
        // advances the looper 50 ms and sleeps 10 ms, for up to 300 rounds, about 3 s of real
        // sleep.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        // The click requested the server's bind error-tips path.
        assertEquals("/policy/bind/errorTips", requestedPath);
        assertEquals(BindDeviceErrorActivity.class.getName(), next.getComponent().getClassName());
        // The action names the case, and the two messages come straight from the server's JSON.
        assertEquals("wrongPhone", next.getAction());
        assertEquals("Call the help desk", next.getStringExtra("message1"));
        assertEquals("ext. 100", next.getStringExtra("message2"));

        // The error screen's back arrow leaves it.
        BindDeviceErrorActivity error = Robolectric.buildActivity(BindDeviceErrorActivity.class, next).setup().get();
        error.findViewById(R.id.imageViewBack).performClick();
        assertTrue(error.isFinishing());
    }

    @Test
    public void theErrorScreenShowsTheTipsItIsGiven() {
        // Built directly without the server, to show that the error screen depends only on its
        // intent.
        Intent tips = new Intent(RuntimeEnvironment.getApplication(), BindDeviceErrorActivity.class)
                .setAction("wrongPhone")
                .putExtra("message1", "Call the help desk")
                .putExtra("message2", "ext. 100");
        BindDeviceErrorActivity error = Robolectric.buildActivity(BindDeviceErrorActivity.class, tips).setup().get();
        assertEquals("Call the help desk", ((TextView) error.findViewById(R.id.textViewContent)).getText().toString());
        assertEquals("ext. 100", ((TextView) error.findViewById(R.id.textViewSubContent)).getText().toString());
    }
}
