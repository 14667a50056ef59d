/*
 * Runs a whole video download against a loopback HTTP server. setUp stores a user in the user
 * database and the login session so a current account exists, starts the server, and points both
 * the host replacement and BosConfig's endpoint at it; tearDown restores both, stops the server
 * and clears database caches. The server logs every request as path, body and Authorization
 * header, answers the sign request and the storage fetch, and gives 404 for anything else. The
 * test builds a video message, runs DownloadCluster on the test thread, then checks the saved file
 * and the two requests in order.
 */
package com.baidu.hi.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.http.HttpClientMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
 * A video received in a chat is downloaded: the program asks the file share server for the
 * video's signed address (sender and file id), fetches the bytes with that sign and keeps the
 * video as an mp4 on the message's video entity.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadClusterTest {

    /**
     * The signed-in user's id; SENDER is the chat's other side and must appear in the sign
     * request.
     */
    private static final long ME = 4004L;
    private static final long SENDER = 4005L;
    /**
     * The exact bytes the storage path serves, which the saved file must equal.
     */
    private static final byte[] VIDEO = "a short video of some bytes".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The user is written to the database, marked logged in and made current in the session,
        // so any step that needs a current account finds ME.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);

        // Port 0 lets the system pick a free port, which is read back below from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // Reads the whole request body before answering so it can be logged.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                requests.add(path + " " + body.toString("UTF-8")
                        + " auth=" + exchange.getRequestHeaders().getFirst("Authorization"));
                byte[] out;
                int status = 200;
                // The sign request arrives under the /im prefix that the host replacement adds;
                // its url and sign fields steer the next request.
                if (path.startsWith("/im/fshare/") && path.endsWith("/user/get/download")) {
                    out = ("{\"code\":0,\"fid\":\"vf1\",\"url\":\"/bucket/vf1\",\"sign\":\"vsign\",\"fsz\":"
                            + VIDEO.length + "}").getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/bucket/vf1")) {
                    // Answers as partial content with the full video bytes.
                    status = 206;
                    out = VIDEO;
                } else {
                    status = 404;
                    out = new byte[0];
                }
                // For this server a length of -1 means no body is sent, while 0 would mean a
                // chunked body, so empty replies use -1.
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        String local = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // The file share server's host and the storage endpoint are set to the loopback server.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\""
                + local + "/im\"}]}");
        // Storage requests resolve against the loopback server, so the sign's url "/bucket/vf1"
        // lands on the handler above.
        BosConfig.setEndpoint(local);
    }

    @After
    public void tearDown() {
        // Restores the shared endpoint and host mapping so later tests in the same process don't
        // reach the stopped server.
        BosConfig.setEndpoint(Constant.BOS_ENDPOINT);
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
        // Drops the database caches that hold the user inserted in setUp.
        BaseDao.clearAllDbCache();
    }

    @Test
    public void aChatVideoIsSignedFetchedAndKeptAsMp4() throws IOException {
        VideoEntity video = new VideoEntity();
        video.fid = "vf1";
        video.originalVideoUrl = "clip";
        video.checksum = "mp4";
        // Matches the size the sign reply reports as fsz.
        video.videoSize = VIDEO.length;
        ChatMessage2 message = new ChatMessage2();
        message.msgType = 1;
        message.displayMsgType = 44;
        // from supplies the sender that the sign request must carry.
        message.from = SENDER;
        message.setVideoEntity(video);

        // Run as the chat's video item (or the picture wall) runs it on a worker thread.
        new DownloadCluster(message, false).run();

        // After run returns, the entity has downloadState 1 and a local path whose file name ends
        // in the fid plus ".mp4".
        assertEquals(1, video.downloadState);
        assertNotNull(video.localPath);
        assertTrue(video.localPath, video.localPath.endsWith("vf1.mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(video.localPath).toPath()));
        // requests[0] is the sign request carrying fid and sender; requests[1] is the fetch of the
        // signed url, with the sign passed as Authorization.
        assertTrue(requests.toString(), requests.get(0).startsWith("/im/fshare/"));
        assertTrue(requests.get(0), requests.get(0).contains("\"fid\":\"vf1\""));
        assertTrue(requests.get(0), requests.get(0).contains("\"sender\":" + SENDER));
        assertTrue(requests.get(1), requests.get(1).startsWith("/bucket/vf1 ") && requests.get(1).endsWith("auth=vsign"));
    }
}
