/*
 * Runs one custom-sticker sync end to end against a loopback HTTP server. setUp signs a user in
 * and renders a small red PNG as the sticker's file. It also points the program's HTTP host
 * replacement and BOS endpoint at the server. The test starts the list sync and feeds a list_sync
 * answer straight into CloudListChannel. It then checks the stored sticker row and polls for the
 * downloaded file. The server answers the download-sign request, serves the PNG at the bucket path
 * and answers 404 to anything else, recording each request's path and body. tearDown restores both
 * endpoints and drops cached databases.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.list.CloudListChannel;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.crypto.CryptoUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.EmotionDBUtil;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.utils.ExpressionHelper;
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
 * The custom stickers kept in the cloud list: the list's sync answer is stored as sticker rows,
 * and each listed sticker's file is downloaded from the cloud into the custom faces' folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomStickerSyncLogicTest {

    /**
     * The signed-in user's imid; setUp registers it in the user database and in the login session.
     */
    private static final long ME = 4004L;
    /**
     * Serves as the list item's unique_id, the stored sticker's md5 and the downloaded file's
     * name.
     */
    private static final String MD5 = "0f0e0d0c0b0a09080706050403020100";

    private HttpServer server;
    private byte[] picture;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // These bytes are both what the server serves and what the downloaded file must equal;
        // their length also goes into the list item's size field.
        picture = png.toByteArray();

        // Port 0 lets the system pick a free port; the real port is read back from
        // server.getAddress() below.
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
                requests.add(path + " " + body.toString("UTF-8"));
                byte[] out;
                int status = 200;
                // Matched by suffix because the host replacement puts a /files prefix in front;
                // the answer's url names /bucket/sf1, the path that serves the picture below.
                if (path.endsWith("/usercloudfile/GetDownloadSign")) {
                    out = "{\"code\":0,\"fid\":\"sf1\",\"url\":\"/bucket/sf1\",\"sign\":\"s\"}".getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/bucket/sf1")) {
                    // The whole picture is sent under status 206, and the final byte comparison
                    // needs the download to accept that.
                    status = 206;
                    out = picture;
                } else {
                    status = 404;
                    out = new byte[0];
                }
                // A length of -1 tells HttpExchange that no body follows, which is used for the
                // empty 404 answer; otherwise the exact byte count is announced.
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        String local = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // Requests for the replaced domain are sent to this server under /files.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"files.example\",\"endpoint\":\""
                + local + "/files\"}]}");
        // BOS downloads go to the server's root, so the bucket path is matched exactly.
        BosConfig.setEndpoint(local);
    }

    @After
    public void tearDown() {
        // Both settings are global and outlive the test, so they are put back before later tests
        // run.
        BosConfig.setEndpoint(Constant.BOS_ENDPOINT);
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
        BaseDao.clearAllDbCache();
    }

    @Test
    public void aSyncedStickerIsStoredAndItsFileDownloaded() throws InterruptedException, IOException {
        // The sticker list is synced when the peer lists refresh.
        CustomStickerSyncLogic.getInstance().startListSync();

        // Becomes the item's data attribute once base64-encoded; its fid sf1 is what the
        // download-sign request must carry.
        String data = "{\"fid\":\"sf1\",\"type\":\"png\",\"size\":\"" + picture.length + "\"}";
        BaseResponse head = new BaseResponse();
        head.superCommand = "user";
        head.command = "list_sync";
        head.type = "A";
        head.seq = 1;
        head.statusCode = StausCode.SUCCESS;
        // The item's id 7 becomes the stored cid and its unique_id becomes the md5, as the asserts
        // below check.
        head.xml = "<list list_type=\"2\" timestamp=\"5\" flag=\"1\" mode=\"list\">"
                + "<sequence list=\"7\"/>"
                + "<item id=\"7\" unique_id=\"" + MD5 + "\" data=\"" + CryptoUtil.base64EncodeUtf8(data) + "\"/>"
                + "</list>";
        // Fed directly as a response with a null second argument; the row is read right after
        // without waiting, so it is stored during this call.
        CloudListChannel.getInstance().onResponse(new ListSyncResponse(head), null);

        // The sticker is stored from the list's item: its place in the list and the cloud file
        // that holds it, still to be downloaded.
        CustomEmotion stored = EmotionDBUtil.getInstance().getEntityMapByMd5().get(MD5);
        assertNotNull(stored);
        assertEquals(7L, stored.getCid());
        assertEquals("sf1", stored.getFid());
        assertEquals(1, stored.getStatus());

        // Its file is fetched from the cloud into the custom faces' folder.
        File file = new File(ExpressionHelper.CUSTOM_FACE_DIR + MD5 + ".png");
        // Polls at most 300 times at 50 ms, about 15 seconds, because the download finishes on
        // another thread; it stops as soon as the file reaches the picture's size.
        for (int i = 0; i < 300 && file.length() < picture.length; i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
        // The first request the server saw carries the sticker's fid in its body.
        assertTrue(requests.toString(), requests.get(0).contains("\"fid\":\"sf1\""));
    }
}
