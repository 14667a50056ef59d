/*
 * The test serves a plugin file from a local HTTP server and downloads it with one dispatcher. It
 * pauses that download partway, then starts the same url and file again with a new dispatcher. The
 * server records each Range header and holds back the rest of the first response until the test
 * has paused, so the file on disk is always partial at that point. The test then checks that the
 * second request asked from the kept length and that the finished file equals the served bytes.
 */
package com.baidu.searchbox.aps.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A plugin file is downloaded into the app's files; one paused and started again after the
 * program itself started anew goes on from the bytes it kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadDispatcherTest {

    /**
     * In openServer each byte is set to its index cast to byte, so content depends on position;
     * index 300 holds 44. A resume from the wrong offset therefore shows up as a content mismatch.
     */
    private final byte[] plugin = new byte[100000];
    /**
     * The server's handler thread adds to this list while the test reads it, so the list is
     * synchronized; entry 1 is the second request's header.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The test counts this latch down after pausing, which lets the server send the rest of the
     * first response.
     */
    private final CountDownLatch paused = new CountDownLatch(1);
    private HttpServer server;
    private String url;

    @Before
    public void openServer() throws IOException {
        for (int i = 0; i < plugin.length; i++) {
            plugin[i] = (byte) i;
        }
        // Port 0 binds a free loopback port; the url is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                // The header is expected as "bytes=N-". The code drops the prefix and the trailing
                // dash, so "bytes=40000-" gives 40000.
                int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
                // The file is sent without a length (chunked), as some servers do.
                exchange.sendResponseHeaders(from == 0 ? 200 : 206, 0);
                OutputStream os = exchange.getResponseBody();
                try {
                    // A request from 0 first gets only bytes 0 to 39999; a later request gets
                    // everything from its start to the end.
                    int upTo = from == 0 ? 40000 : plugin.length;
                    os.write(plugin, from, upTo - from);
                    os.flush();
                    if (upTo < plugin.length) {
                        // The rest only goes out once the user has paused.
                        paused.await(10, TimeUnit.SECONDS);
                        os.write(plugin, upTo, plugin.length - upTo);
                    }
                    os.close();
                } catch (Exception e) {
                    // If writing fails or the wait is interrupted, the exchange is closed.
                    exchange.close();
                }
            }
        });
        server.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/plugin.apk";
    }

    @After
    public void closeServer() {
        server.stop(0);
    }

    /**
     * The flags are volatile because the download callbacks may arrive on other threads than the
     * test's. onFailed also sets done, so waiting ends on failure, and the byte check then reports
     * it.
     */
    private static class Result implements DownloadCallback {
        volatile boolean paused;
        volatile boolean done;

        @Override public void onStart(String url) {
        }

        @Override public void onCancel(String url) {
        }

        @Override public void onFailed(String url, String msg) {
            done = true;
        }

        @Override public void onSuccess(String url, File file, int downloadedSize, int totalSize, int speed) {
            done = true;
        }

        @Override public void onPause(String url, int downloadedSize, int totalSize, int speed) {
            paused = true;
        }

        @Override public void onProgress(String url, int downloadedSize, int totalSize, int speed) {
        }
    }

    /**
     * The loop polls up to 300 rounds, each advancing the main looper by 50 ms and sleeping 10 ms.
     * done chooses whether to wait for the done flag or the paused flag, and the loop returns
     * silently when rounds run out.
     */
    private static void waitFor(Result result, boolean done) throws InterruptedException {
        for (int i = 0; i < 300 && (done ? !result.done : !result.paused); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void aPausedDownloadGoesOnAfterARestartFromTheBytesKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "aps/download");
        dir.mkdirs();
        File file = new File(dir, "com.example.plugin_1.apk");

        DownloadDispatcher first = new DownloadDispatcher(app);
        Result before = new Result();
        first.start(url, null, file, before);
        // The test waits until some bytes reach the file before pausing, so the kept size is above
        // zero.
        for (int i = 0; i < 300 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        first.pause(url);
        paused.countDown();
        waitFor(before, false);
        assertTrue(before.paused);
        long kept = file.length();
        // The kept size is strictly between 0 and the full 100000 bytes, because the server
        // withholds the rest until after the pause.
        assertTrue(String.valueOf(kept), kept > 0 && kept < plugin.length);

        // The program starts anew and the download is started again.
        Result after = new Result();
        // A fresh dispatcher on the same url and file stands for the restarted program.
        new DownloadDispatcher(app).start(url, null, file, after);
        waitFor(after, true);

        // The second request must start exactly at the kept length; an earlier offset would
        // rewrite bytes and a later one would leave a gap.
        assertEquals("bytes=" + kept + "-", ranges.get(1));
        assertArrayEquals(plugin, Files.readAllBytes(file.toPath()));
    }
}
