/*
 * Runs a local HTTP server whose handler holds every answer until a latch is released. This lets
 * the test queue a file, try the same file again while the first download is still waiting, and
 * only then let the bytes flow. A listener records events and percentages, which may arrive from
 * another thread. A second latch wakes the test once the file is received or an error ends the
 * download.
 */
package com.baidu.hi.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
 * The download manager (app packages, web app updates): a file download is queued once per group
 * and address, reports its start and progress, and when the file is saved tells the listener it
 * has been received and leaves the queue, so it can be asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * The folder the downloaded file is saved into; the rule deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Counted down once by the test. Until then every request blocks in the handler, for at most
     * 20 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * 40000 bytes, each set to the low byte of its index, so the saved file is compared byte for
     * byte against known content.
     */
    private final byte[] content = new byte[40000];

    @Before
    public void openServer() throws IOException {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port on the loopback address; the test reads it
        // back from the server to build the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The answer waits until the test has tried to queue the same file again.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Declaring the full length up front gives the client a known total for the
                // 40000-byte body.
                exchange.sendResponseHeaders(200, content.length);
                OutputStream os = exchange.getResponseBody();
                os.write(content);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void closeServer() {
        server.stop(0);
    }

    @Test
    public void aQueuedDownloadReportsProgressAndIsDoneOnce() throws InterruptedException, IOException {
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/apps/42.zip";
        // Synchronized lists, because listener calls may come from the download's thread while the
        // test reads the lists.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch received = new CountDownLatch(1);
        DownloadListener<Long> listener = new DownloadListener<Long>() {
            @Override
            public void onStart(Long info, String u, int total) {
                events.add("start " + info);
            }

            @Override
            public void onProgress(Long info, String u, int percent) {
                progress.add(percent);
            }

            @Override
            public void onResult(Long info, String u, boolean success) {
                events.add("result " + success);
            }

            @Override
            public void onReceive(Long info, String u, String val) {
                events.add("received " + info);
                // Both onReceive and onError release the wait, so a failed download ends in failed
                // assertions instead of a 30-second wait.
                received.countDown();
            }

            @Override
            public void onError(Long info, String u, int error) {
                events.add("error " + error);
                received.countDown();
            }
        };
        DownloadManager manager = new DownloadManager();
        // The duplicate task below uses the same group string "eapp@42" and the same URL. The info
        // value 42 is handed back in every listener call.
        GroupDownloadTask<Long> task = new GroupDownloadTask<>(42L, "eapp@42", url, "42.zip", tmp.getRoot().getPath());
        task.setListener(listener);

        assertTrue(manager.enqueue(task));
        // The same file asked for again while it downloads is not started twice.
        GroupDownloadTask<Long> again = new GroupDownloadTask<>(42L, "eapp@42", url, "42.zip", tmp.getRoot().getPath());
        again.setListener(listener);
        // Refused, because the first task is still held in the server handler, which has not been
        // released yet.
        assertFalse(manager.enqueue(again));
        // Only now may the server answer, so the duplicate check above always ran while the first
        // download was pending.
        release.countDown();

        assertTrue(received.await(30, TimeUnit.SECONDS));
        assertEquals("start 42", events.get(0));
        // The event list is used as the failure message, so a stray error or result event shows up
        // when the last event isn't the receive.
        assertEquals(events.toString(), "received 42", events.get(events.size() - 1));
        assertTrue(progress.toString(), progress.contains(100));
        assertArrayEquals(content, Files.readAllBytes(new File(tmp.getRoot(), "42.zip").toPath()));

        // Done, it leaves the queue (just after the listener is told): asking again starts a new
        // download.
        boolean restarted = false;
        // The task leaves the queue only after onReceive returns, so the test retries up to 100
        // times at 50 ms (about 5 seconds) until enqueue accepts the same task again.
        for (int i = 0; i < 100 && !restarted; i++) {
            restarted = manager.enqueue(again);
            Thread.sleep(50);
        }
        assertTrue(restarted);
    }
}
