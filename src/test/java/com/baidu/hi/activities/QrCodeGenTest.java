/*
 * Checks that the my-card screen builds its link and sends it to be shortened, with a loopback
 * HTTP server in place of the real host. setUp signs in, starts the server on a free port and
 * points the shared HTTP client's host replacement at it. tearDown undoes both before signing out.
 * The test waits until the server has recorded a shortening request. It then compares the sent URL
 * with the one QrCodeLogic builds and parses the sealed part back to the card's type and id.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.openapis.model.QrParseResult;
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
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My QR code card: the screen builds my card's link (type, id and account, sealed) and has it
 * shortened before it is drawn as a code. (Drawing the code is done by the QR plug-in, which is
 * not part of this program.) The screen is an xhdpi one: the round head on the card has half of
 * hw_1 (1dp) as its radius, which rounds to 0 px below xhdpi and stops the card being drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class QrCodeGenTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler thread adds to it while the test thread polls it
     * in waitFor.
     */
    private final List<String> shortened = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        PeopleScreens.signIn();
        // Port 0 lets the system pick a free port, read back when the replacement endpoint is
        // built; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The whole request body is read before any reply is sent.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                // Only shortening requests are recorded. Every other path still gets the same JSON
                // answer, so other requests the screen makes also receive a 200.
                if (exchange.getRequestURI().getPath().endsWith("/shorturl/create")) {
                    shortened.add(body.toString("UTF-8"));
                }
                byte[] out = "{\"short_url\":\"http://s.example/q1\"}".getBytes(StandardCharsets.UTF_8);
                // The length passed is the exact byte count of the reply, so the client knows
                // where the body ends.
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // Requests for im.example are redirected to the loopback server under an /im prefix. This
        // is why the handler matches only the end of the path.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/im\"}]}");
    }

    @After
    public void tearDown() {
        // The HTTP client is a shared instance, so the replacement is reset to an empty map to
        // keep it from reaching later tests.
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
        PeopleScreens.signOut();
    }

    @Test
    public void myCardLinkIsBuiltAndShortened() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeGen.class)
                .putExtra("type", 1).putExtra("imid", PeopleScreens.ME);
        QrCodeGen screen = Robolectric.buildActivity(QrCodeGen.class, intent).setup().get();
        // Shortening happens off the test thread; waitFor polls until the first request has
        // arrived.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !shortened.isEmpty();
            }
        });

        // Exactly one request is expected, so the screen must not shorten the link twice.
        assertEquals(1, shortened.size());
        // The request body is JSON whose url field holds the full card link.
        String link = JSONObject.parseObject(shortened.get(0)).getString("url");
        assertNotNull(link);
        assertEquals(QrCodeLogic.getInstance().buildQrUrl(1, PeopleScreens.ME, "me"), link);
        // The link opens back to me when scanned.
        String sealed = link.substring(link.indexOf("p=") + 2, link.indexOf("&v="));
        // The sealed part is the text between "p=" and "&v=". For "...p=XYZ&v=1" it is "XYZ",
        // which parseQrContent must turn back into type 1 and the signed-in user's id.
        QrParseResult scanned = QrCodeLogic.getInstance().parseQrContent(sealed);
        assertEquals(1, scanned.type);
        assertEquals(PeopleScreens.ME, scanned.imid);
        // The screen stays open after the link is shortened.
        assertFalse(screen.isFinishing());
    }
}
