/*
 * Drives FShareActivity, the shared-file page, through the file set with the static setFShareFile
 * before each screen opens. One test checks that a finished download whose file is missing turns
 * into NOT_EXISTED and that a progress callback swaps the buttons for pause and cancel. Another
 * checks that a document opens in another app through a content: URI. retryTheFailedDownload runs
 * a loopback HttpServer that answers the sign request and then the file bytes; it drives the retry
 * either by tapping the button or by a login success while the server was down. The After method
 * tears down the open screen and clears the static file.
 */
package com.baidu.hi.file.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.Constant;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.logic.LoginLogic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A shared file from a chat: a downloaded file whose local copy is gone can't be opened and
 * becomes a download again; a transfer's progress report switches the page to the running
 * transfer with its pause and cancel buttons. A failed download offers a retry, which fetches the
 * file again (sign, then the bytes) to the end; a sign-in fetches a small one again by itself. A
 * downloaded document opens in the app the user picks, as a content: address.
 */
@RunWith(RobolectricTestRunner.class)
public class FShareTest {

    /** Above the size that starts a transfer by itself. */
    private static final long SIZE = 100L * 1024 * 1024;

    /** The screen a test opened; the file is static, so a screen left open takes the next test's events. */
    private ActivityController<FShareActivity> shown;

    @After
    public void clearFile() {
        if (shown != null) {
            // The screen is taken through pause, stop and destroy so it stops receiving events
            // before the static file is cleared.
            shown.pause().stop().destroy();
        }
        FShareActivity.setFShareFile(null);
    }

    @Test
    public void aMissingDownloadCannotBeOpenedAndProgressShowsTheTransfer() {
        Application app = signIn();

        FShareFile file = new FShareFile();
        file.fileId = "f-1";
        file.msgId = "msg-1";
        file.fileName = "report.pdf";
        file.fileSize = SIZE;
        file.fileStatus = FILE_STATUS.FINISHED;
        file.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        // The gone directory is never created, so the path points at nothing.
        file.filePath = app.getFilesDir() + "/gone/report.pdf";
        FShareActivity.setFShareFile(file);

        FShareActivity screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen checks the local file and turns FINISHED into NOT_EXISTED when the
        // file is missing.
        assertEquals(FILE_STATUS.NOT_EXISTED, file.fileStatus);
        Button fileButton = screen.findViewById(R.id.file_button);
        assertEquals(View.VISIBLE, fileButton.getVisibility());
        assertEquals(screen.getString(R.string.fshare_result_open_fail), fileButton.getText().toString());

        // The progress callback is matched by msgId, so msg-1 targets this file; 40 is a
        // percentage.
        screen.onProgress("msg-1", 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_pause).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_status_cancel).getVisibility());
        assertEquals(View.GONE, fileButton.getVisibility());
        // The text shows 40 percent of SIZE, 104857600 * 40 / 100 = 41943040 bytes with one
        // decimal, then the file's full readable length.
        assertEquals(screen.getString(R.string.fshare_status_download_processing,
                FileUtil.formatSizeOneDecimal(SIZE * 40 / 100), file.getFileReadableLength()),
                ((TextView) screen.findViewById(R.id.file_status)).getText().toString());
    }

    /** A downloaded document opens in the app the user picks over the plugin, as a content: address. */
    @Test
    public void aDownloadedDocumentOpensInAnotherAppAsAContentAddress() throws Exception {
        Application app = signIn();
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Pdf");
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, views);
        File pdf = new File(Constant.FSHARE_DOWNLOAD_DIR + "plan.pdf");
        pdf.getParentFile().mkdirs();
        // The file must exist under the download directory, or the screen would show the
        // open-failed state seen in the first test.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));

        FShareFile file = new FShareFile();
        file.fileId = "f-3";
        file.msgId = "msg-3";
        file.fileName = "plan.pdf";
        file.fileSize = pdf.length();
        file.fileStatus = FILE_STATUS.FINISHED;
        file.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        file.filePath = pdf.getPath();
        FShareActivity.setFShareFile(file);

        FShareActivity screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        Button fileButton = screen.findViewById(R.id.file_button);
        assertEquals(screen.getString(R.string.fshare_button_open), fileButton.getText().toString());
        fileButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice dialog's list is found by walking its decor view, because the dialog is not
        // reached through the screen.
        ListView choices = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Entry 1 of plugin_click_item is the choice that hands the file to another app instead of
        // the plugin.
        assertEquals(screen.getResources().getStringArray(R.array.plugin_click_item)[1], choices.getItemAtPosition(1));
        shadowOf(choices).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        // A content scheme means the file is passed through a content provider, not as a file:
        // path.
        assertEquals("content", opened.getData().getScheme());
        assertEquals("application/pdf", opened.getType());
        // The page stays open behind the viewer.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedDownloadIsRetriedToTheEnd() throws IOException, InterruptedException {
        // The tap path: the server is up from the start and the retry button starts the download.
        retryTheFailedDownload("f-2", true);
    }

    /**
     * A sign-in (UI event 0) starts a failed small transfer of the open screen again: the screen's
     * own start fails while the service is away (another file, as the first is stored done).
     */
    @Test
    public void aSignInStartsTheFailedDownloadAgain() throws IOException, InterruptedException {
        // The sign-in path: a different fid is used, as the test's own comment explains.
        retryTheFailedDownload("f-4", false);
    }

    /**
     * With tap false, away starts true and the server answers 503 to everything until the screen's
     * own attempt has failed; then the server comes back and a login success must restart the
     * transfer.
     */
    private void retryTheFailedDownload(final String fid, boolean tap) throws IOException, InterruptedException {
        final byte[] content = "the notes, fetched again".getBytes(StandardCharsets.UTF_8);
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        final AtomicBoolean away = new AtomicBoolean(!tap);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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
                // Each request is recorded as its path and body; the first one is checked for the
                // fid at the end.
                requests.add(path + " " + body.toString("UTF-8"));
                byte[] out;
                int status = 200;
                // While away, every request gets a 503 with no body, whatever its path.
                if (away.get()) {
                    status = 503;
                    out = new byte[0];
                } else if (path.endsWith("/user/get/download")) {
                    // The sign reply points at /bucket/<fid> relative to the BOS endpoint, and its
                    // fsz is the content length, 24 bytes.
                    out = ("{\"code\":0,\"fid\":\"" + fid + "\",\"url\":\"/bucket/" + fid + "\",\"sign\":\"s\",\"fsz\":"
                            + content.length + "}").getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/bucket/" + fid)) {
                    // The file bytes come back as 206 partial content, the status a ranged
                    // download expects.
                    status = 206;
                    out = content;
                } else {
                    status = 404;
                    out = new byte[0];
                }
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        String local = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // Sign requests for im.example go to this server under /im.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\""
                + local + "/im\"}]}");
        // File bytes are fetched from the same server.
        BosConfig.setEndpoint(local);
        try {
            signIn();

            FShareFile file = new FShareFile();
            file.fileId = fid;
            file.msgId = "msg-2";
            file.fileName = "notes.txt";
            file.fileSize = content.length;
            file.targetType = 1;
            file.targetId = 1002L;
            file.creatorId = 1002L;
            // A FAILED download opens with the retry button, as the next assertion checks;
            // filePath is left unset and is filled in by the download.
            file.fileStatus = FILE_STATUS.FAILED;
            file.loadType = FILE_LOAD_TYPE.DOWNLOAD;
            FShareActivity.setFShareFile(file);

            FShareActivity screen = open();
            shadowOf(Looper.getMainLooper()).idle();
            Button fileButton = screen.findViewById(R.id.file_button);
            assertEquals(screen.getString(R.string.fshare_button_retry), fileButton.getText().toString());

            if (tap) {
                fileButton.performClick();
            } else {
                // Waits for at least one request and a FAILED status, for at most 600 rounds of 50
                // ms emulated time and 10 ms real sleep, so the retry below starts from a failed
                // run.
                for (int i = 0; i < 600 && (requests.isEmpty() || file.fileStatus != FILE_STATUS.FAILED); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                    Thread.sleep(10);
                }
                assertEquals(FILE_STATUS.FAILED, file.fileStatus);
                // The server is brought back before the login so the restarted run can succeed.
                away.set(false);
                LoginLogic.getInstance().onLoginSuccess(null);
            }
            // Same bounded wait, now for FINISHED; the assertion after it reports a timeout as a
            // failure.
            for (int i = 0; i < 600 && file.fileStatus != FILE_STATUS.FINISHED; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertEquals(FILE_STATUS.FINISHED, file.fileStatus);
            // The bytes written to the path the download chose must equal what the server sent.
            assertArrayEquals(content, Files.readAllBytes(new File(file.filePath).toPath()));
            // Request 0 is the sign request, and its JSON body names the file.
            assertTrue(requests.toString(), requests.get(0).contains("\"fid\":\"" + fid + "\""));
        } finally {
            // Both settings are global and are reset even when an assertion fails.
            BosConfig.setEndpoint(Constant.BOS_ENDPOINT);
            HttpClientMgr.getInstance().setHostReplacement("{}");
            server.stop(0);
        }
    }

    private FShareActivity open() {
        // The controller is kept so the After method can take this screen down.
        shown = Robolectric.buildActivity(FShareActivity.class).setup();
        return shown.get();
    }

    /** The system hands the program its message core; the account is the signed-in row. */
    private static Application signIn() {
        // The core service's real binder is registered so the screen's bind succeeds; the user row
        // with imid 1001 is stored and marked signed in.
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);
        return app;
    }

    /**
     * Depth-first search of a view tree that returns the first ListView found, or null if there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
