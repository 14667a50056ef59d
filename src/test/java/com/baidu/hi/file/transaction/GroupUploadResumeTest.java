/*
 * Resumes a group multipart upload whose only part is already stored with its etag, and checks
 * that the transaction sends just the complete request. A loopback HttpServer records every
 * request as its URI plus body and answers 200 with code 0 only on the complete path; every other
 * request gets a 404 with no body. The IM host and the BOS endpoint are both pointed at that
 * server, and the finally block restores them and stops the server. The stored upload is written
 * through ShareFileDBUtil and FilePartDBUtil, and a new FShareFile with only the same fileId is
 * then run so the upload id and etag can come only from the stored rows.
 */
package com.baidu.hi.file.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.file.db.FilePartDBUtil;
import com.baidu.hi.file.db.ShareFileDBUtil;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.FShareFilePart;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.http.HttpClientMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
 * A group upload whose every part went up but whose complete request failed is resumed: the
 * complete request is sent with the stored parts, so the file is finished on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupUploadResumeTest {

    /**
     * Holds the file being uploaded; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resumingAfterAllPartsSendsTheCompleteRequest() throws IOException {
        // The transaction needs the core bound and a signed-in user row, so both are set up before
        // any request.
        PeopleScreens.bindCore();
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        // The handler runs on the server's own threads, so the list is synchronized for the test
        // thread that reads it.
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // The whole body is read before answering so the recorded request includes the
                // JSON sent with it.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
                boolean complete = exchange.getRequestURI().getPath().endsWith("/group/set/completemultipartupload");
                // Only the complete request ends with a 200 and {"code":0}; a 404 on any other
                // path makes an unexpected part upload or lookup fail the run, and the request
                // count below exposes it.
                byte[] out = complete ? "{\"code\":0}".getBytes(StandardCharsets.UTF_8) : new byte[0];
                // A length of -1 tells HttpServer to send no body; a length of 0 would mean a
                // chunked reply instead.
                exchange.sendResponseHeaders(complete ? 200 : 404, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        String local = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // Requests for the im.example host are rewritten to this server under /im, so group file
        // calls reach the recorder.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\""
                + local + "/im\"}]}");
        // BOS part uploads are sent to the same local server.
        BosConfig.setEndpoint(local);
        try {
            File plan = tmp.newFile("plan.pdf");
            Files.write(plan.toPath(), "the group's plan".getBytes(StandardCharsets.UTF_8));
            // What the first run stored: the upload's ids and its one part, put with its etag.
            FShareFile stored = new FShareFile();
            stored.fileId = "g1";
            stored.uploadId = "u1";
            stored.url = local + "/bucket/g1";
            stored.filePath = plan.getPath();
            // The stored file row carries the upload id u1 that the resumed run has to send.
            ShareFileDBUtil.getInstance().saveFile(stored);
            FShareFilePart part = new FShareFilePart(1);
            part.setFileId("g1");
            part.setUploadId("u1");
            part.setSign("psign");
            // The stored etag e1 must reappear in the complete request's part list.
            part.setETag("e1");
            part.setSize(plan.length());
            FilePartDBUtil.getInstance().save(part);

            // This object has no uploadId or url; the transaction must fill them from the stored
            // row matched by fileId g1.
            FShareFile file = new FShareFile();
            file.fileId = "g1";
            file.filePath = plan.getPath();
            file.targetId = 77L;
            file.targetType = 2;
            // A one-element array lets the anonymous listener hand the result back to the test
            // method.
            final TRANSACTION_CODE[] result = new TRANSACTION_CODE[1];
            GroupUploadMultipartFileTransaction upload = new GroupUploadMultipartFileTransaction(file, false);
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
            // run() is called on the test thread, so the result is set once it returns.
            upload.run();

            assertEquals(requests.toString(), TRANSACTION_CODE.SUCCESS, result[0]);
            // Exactly one request means no part was sent again before the complete request.
            assertEquals(requests.toString(), 1, requests.size());
            // The group id 77 in the query comes from targetType 2's targetId.
            assertTrue(requests.get(0), requests.get(0).contains("gid=77&fid=g1&upid=u1"));
            assertTrue(requests.get(0), requests.get(0).contains("\"eTag\":\"e1\""));
        } finally {
            // The endpoint and the host replacement are global, so they are reset even when an
            // assertion fails.
            BosConfig.setEndpoint(Constant.BOS_ENDPOINT);
            HttpClientMgr.getInstance().setHostReplacement("{}");
            server.stop(0);
        }
    }
}
