/*
 * Runs a whole video upload against a loopback HTTP server that stands in for both the file share
 * server and storage. The handler logs each request as method, URI, body and Authorization header.
 * It chooses its reply from the path and, for upmulti, from the op in the JSON body: init opens
 * upload u1 for file v1; getsign signs part 1 with psign and names /bucket/v1; a PUT to that path
 * keeps the body and returns an ETag; upnotify and share just return code 0. The test writes a
 * small file, runs VideoMultipartUpload on the test thread with a result listener, then checks the
 * outcome and the five requests in their fixed order.
 */
package com.baidu.hi.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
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

/**
 * A compressed video is uploaded for a chat: the file share server opens a multipart upload,
 * signs each part, the part is put to the storage address it names with that sign, the parts are
 * merged and the video is shared to the chat's other side.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMultipartUploadTest {

    /**
     * Small enough to go as a single part; the PUT body must equal it.
     */
    private static final byte[] VIDEO = "compressed video bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread after run; volatile makes
     * the write visible.
     */
    private volatile byte[] put;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void openServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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
                String path = exchange.getRequestURI().getPath();
                String text = body.toString("UTF-8");
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text
                        + " auth=" + exchange.getRequestHeaders().getFirst("Authorization"));
                String answer = null;
                // The same path serves two ops, told apart only by the op field in the body.
                if (path.endsWith("/user/get/upmulti") && text.contains("\"op\":\"init\"")) {
                    answer = "{\"code\":0,\"fid\":\"v1\",\"uploadId\":\"u1\"}";
                } else if (path.endsWith("/user/get/upmulti") && text.contains("\"op\":\"getsign\"")) {
                    // One part entry: part 1, signed psign, to be put under /bucket/v1.
                    answer = "{\"code\":0,\"url\":\"/bucket/v1\",\"parts\":[{\"pn\":1,\"sign\":\"psign\"}]}";
                } else if (path.endsWith("/user/set/upnotify") || path.endsWith("/user/set/share")) {
                    answer = "{\"code\":0}";
                } else if (path.equals("/bucket/v1")) {
                    put = body.toByteArray();
                    // The merge notification later carries this ETag as eTag.
                    exchange.getResponseHeaders().add("ETag", "\"e1\"");
                    // An empty string rather than null, so the PUT gets 200 with no body instead
                    // of 404.
                    answer = "";
                }
                byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                // A null answer means no route matched and gives 404; an empty reply is sent with
                // length -1, meaning no body.
                exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        String local = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\""
                + local + "/im\"}]}");
        // Storage requests go to the loopback server, so the signed url lands on the /bucket/v1
        // branch.
        BosConfig.setEndpoint(local);
    }

    @After
    public void closeServer() {
        // Restores the shared endpoint and host mapping for later tests before stopping the
        // server.
        BosConfig.setEndpoint(Constant.BOS_ENDPOINT);
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
    }

    @Test
    public void aVideoIsSignedPutMergedAndShared() throws IOException {
        File compressed = tmp.newFile("clip.mp4");
        // Only the file's name and bytes matter: the name goes into init as fn and the bytes into
        // the PUT.
        Files.write(compressed.toPath(), VIDEO);
        VideoEntity video = new VideoEntity();
        // A one-element array so the anonymous listener can hand the result code back to the test.
        final TRANSACTION_CODE[] result = new TRANSACTION_CODE[1];
        // The chat's video upload element runs the upload on its worker thread, as here.
        VideoMultipartUpload upload = new VideoMultipartUpload(compressed.getPath(), 4005L, 1, video);
        upload.addListener(new FShareProgressListener() {
            @Override
            public void onTransactionResult(TRANSACTION_CODE code, String msg) {
                result[0] = code;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStart(String msg) {
            }
        });
        // run works synchronously here, so every request and the listener callback have happened
        // by the time it returns.
        upload.run();

        // The full request log is the failure message, to show where the sequence stopped.
        assertEquals(requests.toString(), TRANSACTION_CODE.SUCCESS, result[0]);
        assertEquals("v1", video.fid);
        assertEquals(1, video.state);
        assertArrayEquals(VIDEO, put);
        assertTrue(requests.get(0), requests.get(0).contains("\"fn\":\"clip.mp4\""));
        assertTrue(requests.get(1), requests.get(1).contains("\"uploadId\":\"u1\""));
        // The part PUT carries the part number and upload id in the query and the part sign as
        // Authorization.
        assertTrue(requests.get(2), requests.get(2).startsWith("PUT /bucket/v1?partNumber=1&uploadId=u1 "));
        assertTrue(requests.get(2), requests.get(2).endsWith("auth=psign"));
        assertTrue(requests.get(3), requests.get(3).contains("/user/set/upnotify") && requests.get(3).contains("\"eTag\""));
        assertTrue(requests.get(4), requests.get(4).contains("/user/set/share") && requests.get(4).contains("\"receiver\":4005"));
    }
}
