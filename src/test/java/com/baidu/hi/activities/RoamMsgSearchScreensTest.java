/*
 * Runs the two message-history search screens under Robolectric, with the network state set
 * through shadows. setUp binds the core service and clears the active network before each test.
 * The offline tests idle the main looper for one second, then check that the no-network GifView
 * shows and the list is hidden. The server-failure test restores a Wi-Fi connection and starts a
 * local HTTP server that answers 500. It points a search host at that server through the HTTP
 * manager's host replacement, and resets the replacement in finally.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.NaviBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * The message-history searches run on the server: with no network, the messages of one chat
 * that match a query (titled with the chat's name) and the "more messages" list of a global
 * search both end in the no-network state instead of a list; when the server fails, the "more
 * messages" list ends in the error state.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamMsgSearchScreensTest {

    /**
     * The application shared by setUp and the tests.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // A null active network means every test starts offline unless it sets a network itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Takes the decor view so the lookups cover the whole window; the no-network view must show
     * with its no-network type while the result list is gone.
     */
    private static void assertNoNetwork(View screen) {
        GifView error = screen.findViewById(R.id.gif_view_no_network);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(GifView.TYPE_NO_NETWORK, error.getCurrentType());
        assertEquals(View.GONE, screen.findViewById(R.id.roam_msg_search_listview).getVisibility());
    }

    @Test
    public void oneChatsMatchesOfflineShowNoNetwork() {
        // Every extra, including count, chatid and type, is passed as a string; name becomes the
        // bar title checked below.
        Intent intent = new Intent(app, MultiRelatedRoamMsgs.class).putExtra("name", "Project team")
                .putExtra("count", "3").putExtra("chatid", "300").putExtra("query", "budget")
                .putExtra("type", "2");
        MultiRelatedRoamMsgs screen = Robolectric.buildActivity(MultiRelatedRoamMsgs.class, intent).setup().get();
        assertEquals("Project team",
                ((NaviBar) screen.findViewById(R.id.navibar_layout)).getTextView().getText().toString());
        // Advancing the main looper by one second lets posted and delayed work run before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNoNetwork(screen.getWindow().getDecorView());
        // The related-messages header is hidden along with the list.
        assertEquals(View.GONE, screen.findViewById(R.id.related_msg).getVisibility());
    }

    @Test
    public void moreMessagesOfAGlobalSearchOfflineShowNoNetwork() {
        Intent intent = new Intent(app, MoreRoamMsgSearchResult.class).putExtra("query", "budget");
        MoreRoamMsgSearchResult screen = Robolectric.buildActivity(MoreRoamMsgSearchResult.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNoNetwork(screen.getWindow().getDecorView());
    }

    @Test
    public void moreMessagesOfAGlobalSearchShowTheErrorWhenTheServerFails() throws Exception {
        // A connected Wi-Fi network makes the screen actually query the server instead of stopping
        // at the offline check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The search server answers every request with a server error.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same handler, so any request the search makes fails.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        // The server was bound to port 0, so the system chose a free port; the mapping sends the
        // search domain to that loopback port.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"search.im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "\"}]}");
        try {
            Intent intent = new Intent(app, MoreRoamMsgSearchResult.class).putExtra("query", "budget");
            MoreRoamMsgSearchResult screen = Robolectric.buildActivity(MoreRoamMsgSearchResult.class, intent).setup().get();
            // The loading overlay takes every touch while the search runs.
            View loading = screen.findViewById(R.id.common_chat_loading_layout);
            assertEquals(View.VISIBLE, loading.getVisibility());
            // Polls up to 200 rounds, each advancing the looper 50 ms and sleeping 25 ms of real
            // time so the HTTP worker can finish, and stops as soon as the overlay hides; that is
            // at most about 5 seconds of real time.
            for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(25);
            }
            assertEquals(View.GONE, loading.getVisibility());
            // The no-network GifView also displays the server failure, with its own type value.
            GifView error = screen.findViewById(R.id.gif_view_no_network);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(6, error.getCurrentType());
            assertEquals(View.GONE, screen.findViewById(R.id.roam_msg_search_listview).getVisibility());
            // A failed search leaves the screen open.
            assertFalse(screen.isFinishing());
        } finally {
            // An empty mapping restores normal host resolution for later tests; stop(0) shuts the
            // server down without waiting, and finally runs both even when an assertion fails.
            HttpClientMgr.getInstance().setHostReplacement("{}");
            server.stop(0);
        }
    }
}
