/*
 * Serves the picture wall from a loopback HTTP server that records every request's path and body.
 * It answers delete paths with code 200 and every other path with the same two-picture list, and
 * the program's server host is pointed at it through the HTTP client's host replacement. The test
 * opens the wall for chat 4005, waits for pictures, enters selection mode and ticks one. It
 * confirms the delete in the dialog, then checks that the recorded delete request names that
 * picture and chat, and that only that picture left the wall.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.PictureWallEntity;
import com.baidu.hi.http.HttpClientMgr;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat's picture wall lists the chat's pictures from the server; pictures picked in selection
 * mode and deleted are removed on the server and from the wall.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureWallActivityTest {

    /**
     * Every list request gets these same two pictures, so after one is deleted the wall still
     * holds the other.
     */
    private static final String PICTURES = "{\"code\":200,\"picture\":["
            + picture("p1", "f1", "11") + "," + picture("p2", "f2", "12") + "]}";

    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, so every access below holds its
     * lock.
     */
    private final List<String> requests = new ArrayList<>();

    /**
     * fid is used both as f_id and as the md5 in other_info's escaped XML.
     */
    private static String picture(String picId, String fid, String msgId) {
        return "{\"pic_id\":\"" + picId + "\",\"f_id\":\"" + fid + "\",\"file_exten\":\"jpg\",\"file_type\":\"2\","
                + "\"s_basemsgid\":\"" + msgId + "\",\"s_msgid2\":\"1\",\"upload_time\":\"1700000000\","
                + "\"from_user\":\"4005\",\"to_chat_id\":\"4005\",\"to_chat_type\":\"1\","
                + "\"other_info\":\"<msg><img md5=\\\"" + fid + "\\\" /></msg>\"}";
    }

    @Before
    public void setUp() throws IOException {
        PeopleScreens.signIn();
        // Port 0 lets the system pick a free port, which is read back below for the endpoint.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // Reads the whole body before answering, so the recorded request is complete.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                synchronized (requests) {
                    requests.add(path + " " + body.toString("UTF-8"));
                }
                // Any path containing /del/ gets the bare success answer.
                byte[] out = (path.contains("/del/") ? "{\"code\":200}" : PICTURES).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The program's server host is sent to the loopback server.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/wall\"}]}");
    }

    @After
    public void tearDown() {
        // "{}" removes the replacement before the server stops, so later tests are not sent to a
        // closed port.
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
        PeopleScreens.signOut();
    }

    /**
     * Depth-first search that returns the first shown TextView with exactly this text, or null.
     * Hidden views with the same text are skipped.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at laid-out rows, and returns the first checkbox that is visible, or null.
     */
    private static View firstCheckbox(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.image_selected_checkbox);
            if (box != null && box.getVisibility() == View.VISIBLE) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void aPickedPictureIsDeletedOnTheServerAndFromTheWall() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureWallActivity.class)
                .putExtra("chat_id", 4005L).putExtra("chat_type", 1);
        final PictureWallActivity screen = Robolectric.buildActivity(PictureWallActivity.class, intent).setup().get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !screen.pictureWallAdapter.isEmpty();
            }
        });

        // The forward button switches the wall into selection mode, which is asserted just below.
        screen.findViewById(R.id.navibar_layout).findViewById(R.id.bt_forward).performClick();
        PeopleScreens.idle();
        // The grid lays out its cells on a real screen size.
        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 1080, 1920);
        assertTrue(screen.pictureWallAdapter.isSelectionMode());
        firstCheckbox(screen.recyclerView).performClick();
        // The picture behind the ticked box, kept so its pic_id can be matched in the delete
        // request.
        final PictureWallEntity picked = screen.pictureWallAdapter.getCheckedItems().get(0);

        // The tools row's delete button (tag 3).
        screen.findViewById(R.id.bottom_layout).findViewWithTag(3).performClick();
        // The dialog binds its buttons once it is shown (its show listener runs on the looper).
        PeopleScreens.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        findByText(confirm.getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !screen.pictureWallAdapter.contains(picked);
            }
        });

        String deleted = null;
        synchronized (requests) {
            // The last matching request is the one kept.
            for (String request : requests) {
                if (request.contains("/picture/del/pictureviewer")) {
                    deleted = request;
                }
            }
        }
        assertTrue(requests.toString(), deleted != null);
        assertTrue(deleted, deleted.contains("\"pic_id\":\"" + picked.getPicId() + "\""));
        // The chat id is sent as a number, unquoted.
        assertTrue(deleted.contains("\"to_chat_id\":4005"));
        assertFalse(screen.pictureWallAdapter.contains(picked));
        // The other picture is still on the wall.
        assertFalse(screen.pictureWallAdapter.isEmpty());
    }
}
