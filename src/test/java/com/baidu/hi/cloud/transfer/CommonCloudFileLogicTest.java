/*
 * Runs CommonCloudFileLogic's download and upload against a JDK HttpServer on the loopback
 * address. The server fakes both the file server's sign and success calls and the storage bucket.
 * Before each test the HTTP client's host replacement and the storage endpoint are pointed at that
 * server, and afterwards both are set back. The handler logs every request as one line of method,
 * path, body, Authorization and Range, so tests can check the order and content of calls.
 * Transfers finish on another thread, so each test blocks on a latch that the listener's onResult
 * releases.
 */
package com.baidu.hi.cloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.cloud.entity.CloudFileTask;
import com.baidu.hi.common.Constant;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.http.HttpClientMgr;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A cloud file (a synced sticker, say) is downloaded: the program asks the file server for the
 * file's download sign, fetches the bytes from the storage address it names with that sign, and
 * tells the task's listener its progress and the result. A local file is uploaded the other way
 * round: sign, the bytes put to the storage address, then the file server told it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonCloudFileLogicTest {

    /**
     * The content is 19 bytes in UTF-8, so the download is expected to ask for the range
     * bytes=0-18, and the storage answer returns exactly these bytes.
     */
    private static final byte[] CONTENT = "cloud sticker bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Volatile because the server thread writes the PUT body and the test thread reads it.
     */
    private volatile byte[] uploaded;
    /**
     * Synchronized because the handler adds entries on the server's threads while the test thread
     * reads them.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void openServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // base address is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // The whole request body is read before answering, so PUT and POST bodies appear
                // in the request log.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path + " " + body.toString("UTF-8")
                        + " auth=" + exchange.getRequestHeaders().getFirst("Authorization")
                        + " range=" + exchange.getRequestHeaders().getFirst("Range"));
                byte[] out;
                int status;
                // File server calls are matched by suffix, because the host replacement puts them
                // under /files. Storage objects are matched by exact path.
                if (path.endsWith("/usercloudfile/GetDownloadSign")) {
                    status = 200;
                    // The sign answer names fid cf1, the object path /bucket/cf1, the sign the GET
                    // must send back as Authorization, and the file size.
                    out = ("{\"code\":0,\"fid\":\"cf1\",\"url\":\"/bucket/cf1\",\"sign\":\"sign-1\",\"fsz\":"
                            + CONTENT.length + "}").getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/bucket/cf1")) {
                    // 206 Partial Content is the status for an answer to a ranged GET.
                    status = 206;
                    out = CONTENT;
                } else if (path.endsWith("/usercloudfile/GetUploadSign")) {
                    status = 200;
                    out = "{\"code\":0,\"fid\":\"up1\",\"url\":\"/bucket/up1\",\"sign\":\"sign-2\"}"
                            .getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/bucket/up1")) {
                    // Keeps the PUT body so the test can compare it with the local file; the
                    // answer carries an ETag header.
                    uploaded = body.toByteArray();
                    exchange.getResponseHeaders().add("ETag", "\"etag-1\"");
                    status = 200;
                    out = new byte[0];
                } else if (path.endsWith("/usercloudfile/SetUploadSuccess")) {
                    status = 200;
                    out = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = new byte[0];
                }
                // For HttpServer a length of -1 means no body follows, while 0 would mean a
                // chunked body, so empty answers pass -1.
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        String local = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // The file server's host and the storage endpoint are set to the loopback server.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"files.example\",\"endpoint\":\""
                + local + "/files\"}]}");
        BosConfig.setEndpoint(local);
    }

    @After
    public void closeServer() {
        // Restores the built-in storage endpoint and an empty replacement map, so later tests in
        // the run do not call this stopped server.
        BosConfig.setEndpoint(Constant.BOS_ENDPOINT);
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
    }

    @Test
    public void aCloudFileIsSignedFetchedAndReported() throws InterruptedException, IOException {
        final CountDownLatch done = new CountDownLatch(1);
        final TRANSACTION_CODE[] result = new TRANSACTION_CODE[1];
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        CloudFileTask task = new CloudFileTask();
        task.setFid("cf1");
        task.setFileMd5("0123456789abcdef0123456789abcdef");
        task.setFileName("sticker");
        task.setFileType("gif");
        task.setFileSize(CONTENT.length);
        // The path ends in a separator; the file is expected in this folder as name.type, here
        // sticker.gif.
        task.setFilePath(tmp.getRoot().getPath() + File.separator);
        task.setTransferListener(new CloudTransferListener() {
            @Override
            public void onResult(TRANSACTION_CODE code, CloudFileTask t) {
                result[0] = code;
                done.countDown();
            }

            @Override
            public void onProgress(int percent, CloudFileTask t) {
                progress.add(percent);
            }
        });

        CommonCloudFileLogic.getInstance().download(Collections.singletonList(task));

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(TRANSACTION_CODE.SUCCESS, result[0]);
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(tmp.getRoot(), "sticker.gif").toPath()));
        assertTrue(progress.toString(), progress.contains(100));
        // First request: the sign POST through the replaced host, with fid cf1 in its JSON body.
        assertTrue(requests.toString(), requests.get(0).startsWith("POST /files/usercloudfile/GetDownloadSign"));
        assertTrue(requests.get(0), requests.get(0).contains("\"fid\":\"cf1\""));
        assertTrue(requests.get(1), requests.get(1).startsWith("GET /bucket/cf1"));
        // Second request: the storage GET, authorized with sign-1 and asking for the whole file;
        // with 19 bytes the range is bytes=0-18.
        assertTrue(requests.get(1), requests.get(1).contains("auth=sign-1 range=bytes=0-" + (CONTENT.length - 1)));
    }

    @Test
    public void aLocalFileIsSignedPutAndAnnounced() throws InterruptedException, IOException {
        File local = tmp.newFile("mine.gif");
        Files.write(local.toPath(), CONTENT);
        CloudFileTask task = new CloudFileTask();
        // Only the path is set; the upload is expected to fill in the fid from the server and the
        // size from the file.
        task.setFilePath(local.getPath());

        assertEquals(requests.toString(), TRANSACTION_CODE.SUCCESS, upload(task));
        // The server's file id is handed back on the task.
        assertEquals("up1", task.getFid());
        assertEquals(CONTENT.length, task.getFileSize());
        assertArrayEquals(CONTENT, uploaded);
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /files/usercloudfile/GetUploadSign"));
        // The local file's name is sent as the fn field of the sign request.
        assertTrue(requests.get(0), requests.get(0).contains("\"fn\":\"mine.gif\""));
        assertTrue(requests.get(1), requests.get(1).startsWith("PUT /bucket/up1"));
        assertTrue(requests.get(1), requests.get(1).contains("auth=sign-2"));
        // Third request: success is announced for fid up1, after the PUT.
        assertTrue(requests.get(2), requests.get(2).startsWith("POST /files/usercloudfile/SetUploadSuccess"));
        assertTrue(requests.get(2), requests.get(2).contains("\"fid\":\"up1\""));
    }

    @Test
    public void aLocalFileOverFiveMegabytesIsReportedTooLarge() throws InterruptedException, IOException {
        File local = tmp.newFile("big.gif");
        // 5 * 1024 * 1024 + 1 = 5242881 bytes, one byte over 5 MiB.
        Files.write(local.toPath(), new byte[5 * 1024 * 1024 + 1]);
        CloudFileTask task = new CloudFileTask();
        task.setFilePath(local.getPath());

        // Files over 5 MB are not sent; the task's listener hears so, and nothing goes out.
        assertEquals(TRANSACTION_CODE.FILE_SIZE, upload(task));
        // No request reached the server, so the size limit is applied before any sign is asked
        // for.
        assertTrue(requests.toString(), requests.isEmpty());
    }

    /** Uploads the task as the sticker sync does and waits for its listener's result. */
    private static TRANSACTION_CODE upload(CloudFileTask task) throws InterruptedException {
        // The listener runs on another thread, so a latch and a one-element array carry its result
        // back to this method.
        final CountDownLatch done = new CountDownLatch(1);
        final TRANSACTION_CODE[] result = new TRANSACTION_CODE[1];
        task.setTransferListener(new CloudTransferListener() {
            @Override
            public void onResult(TRANSACTION_CODE code, CloudFileTask t) {
                result[0] = code;
                done.countDown();
            }

            @Override
            public void onProgress(int percent, CloudFileTask t) {
            }
        });

        CommonCloudFileLogic.getInstance().upload(Collections.singletonList(task));
        // Fails the test if no result arrives within 30 seconds, rather than returning a null
        // code.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }
}
