/*
 * Signs a user in and binds CoreService in setUp, then starts a loopback HttpServer that records
 * each request's path and body and answers with canned JSON. Host replacement sends both lucky
 * money domains to that server, so the activity's real HTTP calls land there. The tests open
 * LuckyMoneyActivity with a fragment key and a parcelable packet. Answers arrive on other threads,
 * so each wait alternates idling Robolectric's main looper with real sleeps. tearDown clears the
 * replacement, stops the server and drops cached DB rows so the next test starts clean.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;
import com.baidu.hi.push.R;
import com.baidu.hi.push.hicore.CoreService;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A like packet's details page, opened from the chat: refreshed, it shows the like button to a
 * user who got a share; liking sends the like for that packet and chat, and the page then shows
 * the second like and no button.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyLikeTest {

    /**
     * The signed-in user's imid; it also appears as the uid in DETAIL's open_items, which is what
     * tells the page this user got a share of 30.
     */
    private static final long ME = 5005L;

    /**
     * Shared packet detail appended to both canned answers; its money_id m55 and chat (to_id 900,
     * to_type 2) match the packet the like test opens.
     */
    private static final String DETAIL = "\"detail\":{\"money_id\":\"m55\",\"sender_uid\":6006,"
            + "\"sender_name\":\"Li Lei\",\"total_count\":5,\"remain_count\":3,\"total_money\":1000,"
            + "\"remain_money\":700,\"to_id\":900,\"to_type\":2,\"packet_type\":3,\"msg\":\"Like me\","
            + "\"money_status\":2,\"like_status\":1,\"open_items\":[{\"uid\":5005,\"name\":\"me\",\"money\":30,"
            + "\"open_time\":1700000000}]}";

    private HttpServer server;
    /**
     * Written from the server's handler threads and read on the test thread, so every access is
     * synchronized on the list.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the service's binder to its component, so that any bindService call for
        // CoreService gets this binder without a real service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The user is stored, marked as logged in, added to the session and made current, so
        // requests go out as ME.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The passport cookie the sign-in stored, as the users table keeps it.
        me.uuapCookie = "\"BDUSS\"=\"bduss-of-me\";";
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);

        // Port 0 lets the system pick a free port; the real port is read back from getAddress()
        // below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The whole request body is read before answering, so the recorded entry holds the
                // full JSON that was sent.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                synchronized (requests) {
                    requests.add(path + " " + body.toString("UTF-8"));
                }
                // Paths ending in /like get like_count 2 and like_active false; any other path,
                // such as the refresh's querydetail, gets like_count 1 and like_active true.
                String answer = path.endsWith("/like")
                        ? "{\"status\":{\"code\":0},\"money\":50,\"like_active\":false,\"like_more\":false,"
                                + "\"like_count\":2," + DETAIL + "}"
                        : "{\"status\":{\"code\":0},\"money\":30,\"like_active\":true,\"like_more\":true,"
                                + "\"like_count\":1," + DETAIL + "}";
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                // The content length is the UTF-8 byte count, not the string's character count.
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The lucky money servers' hosts are sent to the loopback server.
        String endpoint = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        // Both original domains map to the same loopback endpoint.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"ext.im.example\",\"endpoint\":\""
                + endpoint + "\"},{\"ori_domain\":\"ext2.im.example\",\"endpoint\":\"" + endpoint + "\"}]}");
    }

    @After
    public void tearDown() {
        // Replaces the mapping with an empty one so later tests reach their own hosts.
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
        BaseDao.clearAllDbCache();
    }

    /**
     * Tries up to 1500 rounds of 50 ms looper time plus 20 ms of real sleep, which is about 30 s
     * of wall time at most; it returns quietly on timeout, so callers assert afterward.
     */
    private static void waitFor(View view, int visibility) throws InterruptedException {
        for (int i = 0; i < 1500 && view.getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void likingAPacketSendsTheLikeAndShowsTheNewLikeCount() throws InterruptedException {
        // The packet's money id and chat match DETAIL, and its empty detail list leaves the page
        // to fill itself from the refresh.
        LuckyMoneyDetailsEvent packet = new LuckyMoneyDetailsEvent();
        packet.setMoneyId("m55");
        packet.setFromChatType(2);
        packet.setFromChatId(900L);
        packet.setStatus(2);
        packet.setDetailItems(new com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsItem[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyMoneyActivity.class)
                .putExtra(LuckyMoneyActivity.FRAGMENT_KEY, LuckyMoneyActivity.ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT)
                .putExtra(LuckyMoneyActivity.PARCELABLE_KEY, packet);
        LuckyMoneyActivity screen = Robolectric.buildActivity(LuckyMoneyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity tags the fragment with its fragment constant written as a string.
        LuckyMoneyLikeDetailFragment page = (LuckyMoneyLikeDetailFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(LuckyMoneyActivity.ENVELOPE_LIKE_DETAIL_LINKED_FRAGMENT));

        // The user pulls the page down to refresh it.
        page.onRefresh();
        View likeSection = page.getView().getRootView().findViewById(R.id.lucky_money_like);
        // Waits for the refresh answer to make the like section visible.
        waitFor(likeSection, View.VISIBLE);
        View likeButton = page.getView().getRootView().findViewById(R.id.like_btn);
        assertEquals(View.VISIBLE, likeSection.getVisibility());
        // The user got a share and has a like left (like_active, one like of two, three shares left).
        assertEquals(View.VISIBLE, likeButton.getVisibility());
        assertTrue(likeButton.isEnabled());

        // The user taps the like button.
        likeButton.performClick();
        // The like state text is the signal that the like answer was applied; the loop below waits
        // until it reads the second-like string.
        final TextView likeState = (TextView) page.getView().getRootView().findViewById(R.id.like_state_time);
        final String second = screen.getString(com.baidu.hi.email.R.string.lucky_money_like_state_time_two);
        for (int i = 0; i < 1500 && !second.contentEquals(likeState.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        synchronized (requests) {
            // Exactly two requests are allowed, the refresh and then the like, so no extra calls
            // may slip in.
            assertEquals(requests.toString(), 2, requests.size());
            assertTrue(requests.get(0), requests.get(0).startsWith("/luckymoney/querydetail "));
            String like = requests.get(1);
            assertTrue(like, like.startsWith("/luckymoney/like "));
            assertTrue(like, like.contains("\"money_id\":\"m55\""));
            // The like names the user by imid and carries the chat that the packet came from (type
            // 2, id 900).
            assertTrue(like, like.contains("\"name\":\"" + ME + "\""));
            assertTrue(like, like.contains("\"from_type\":2"));
            assertTrue(like, like.contains("\"from_id\":900"));
        }
        assertEquals(second, likeState.getText().toString());
        // The like answer's like_active false leaves no like to give, so the button must be gone.
        assertEquals(View.GONE, likeButton.getVisibility());
    }

    @Test
    public void aLikePacketThatIsGoneOffersItsDetailsAndOneThatIsTakenDoesNot() {
        // Response code 10 must show the expired text and keep the action visible; code 12 must
        // show the finished text and hide the action, and neither may close the screen.
        LuckyMoneyActivity gone = openLikePacketCover(10);
        assertEquals(gone.getString(com.baidu.hi.R.string.lucky_money_envelope_expired),
                ((TextView) gone.findViewById(R.id.summary)).getText().toString());
        assertEquals(View.VISIBLE, gone.findViewById(R.id.action).getVisibility());
        assertFalse(gone.isFinishing());

        LuckyMoneyActivity taken = openLikePacketCover(12);
        assertEquals(taken.getString(com.baidu.hi.R.string.like_lucky_money_finish),
                ((TextView) taken.findViewById(R.id.summary)).getText().toString());
        assertEquals(View.INVISIBLE, taken.findViewById(R.id.action).getVisibility());
        assertFalse(taken.isFinishing());
    }

    /** Opens the cover of a like packet whose try-open the server answered with the given code. */
    private static LuckyMoneyActivity openLikePacketCover(int responseCode) {
        LuckyMoneyTryOpenEvent packet = new LuckyMoneyTryOpenEvent();
        packet.setMoneyId("m56");
        packet.setFromChatType(2);
        packet.setFromChatId(900L);
        packet.setDisplayName("Li Lei");
        packet.setResponseCode(responseCode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyMoneyActivity.class)
                .putExtra(LuckyMoneyActivity.FRAGMENT_KEY, LuckyMoneyActivity.ENVELOPE_LIKE_FRAGMENT)
                .putExtra(LuckyMoneyActivity.PARCELABLE_KEY, packet);
        // setup() creates the activity, and idle() then runs what it posted so the summary and
        // action are filled before the caller reads them.
        LuckyMoneyActivity screen = Robolectric.buildActivity(LuckyMoneyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
