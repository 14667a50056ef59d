/*
 * Starts a local HTTP server with two paths: /old answers with a redirect to /su that carries the
 * same query, and /su answers with a 2000-item array built from the query. The test points the
 * worker at /old and checks that the listener gets the whole array in a single call.
 */
package com.baidu.browser.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for what is typed come from the suggestion server in one piece, whatever size the
 * answer is sent in, and after the server's redirect.
 */
@RunWith(RobolectricTestRunner.class)
public class BdSuggestionWorkerTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free loopback port, so runs don't clash; base is built
        // from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/old", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The query is copied into the redirect so the worker's wd=news reaches /su.
                exchange.getResponseHeaders().add("Location", "/su?" + exchange.getRequestURI().getQuery());
                // A length of -1 sends the 302 with no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        server.createContext("/su", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder body = new StringBuilder("[");
                for (int i = 0; i < 2000; i++) {
                    // Each item is the query plus its index, from "wd=news0" to "wd=news1999",
                    // which makes a body of about 27,000 bytes.
                    body.append(i == 0 ? "" : ",").append("\"").append(exchange.getRequestURI().getQuery())
                            .append(i).append("\"");
                }
                byte[] bytes = body.append("]").toString().getBytes("utf-8");
                // The exact length is declared up front, so the body goes out with a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void wholeAnswerReachesTheListenerAfterTheRedirect() throws Exception {
        final CountDownLatch received = new CountDownLatch(1);
        final String[] answer = new String[1];
        BdSuggestionWorker worker = new BdSuggestionWorker();
        worker.setSuggestionListener(new ISuggestionListener() {
            @Override
            public void onSuggestionReceived(byte[] data) {
                answer[0] = new String(data);
                received.countDown();
            }
        });

        worker.start(base + "/old?wd=news");

        assertTrue(received.await(10, TimeUnit.SECONDS));
        // Checking both ends and the count proves that nothing was cut off or split across calls;
        // the items hold no commas, so splitting on commas counts them.
        assertTrue(answer[0].startsWith("[\"wd=news0\",\"wd=news1\""));
        assertTrue(answer[0].endsWith("\"wd=news1999\"]"));
        assertEquals(2000, answer[0].split(",").length);
    }
}
