/*
 * Signs a user in, binds CoreService, and points the list server's host at a loopback HTTP server
 * that gives every request the same answer and logs the full request URI. Each test opens
 * LuckyMoneyActivity on the records and advances the main looper until the list holds its header
 * and both packets. It then checks the query sent and the views. The second test also taps the
 * header's switch and waits for the sent list, so the server is called twice and sees the received
 * query first.
 */
package com.baidu.hi.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.http.HttpClientMgr;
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

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The records of lucky money received and sent: each list asks the lucky money server for its
 * first page of 15, and shows the totals and the packets the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyListsTest {

    /**
     * The imid of the signed-in user.
     */
    private static final long ME = 5005L;

    private HttpServer server;
    /**
     * Filled on the server thread and read on the test thread, always under its own lock.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Binding CoreService from the app returns the binder of the service Robolectric set up
        // here.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The passport cookie the sign-in stored, as the users table keeps it.
        me.uuapCookie = "\"BDUSS\"=\"bduss-of-me\";";
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        // The user is stored, marked logged in and made the session's current user before any
        // screen opens.
        LoginSession.getInstance().setCurrentImid(ME);

        // Port 0 takes any free loopback port; the port actually used is read back for the host
        // mapping.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (requests) {
                    // The URI is kept with its query string, since the query is what tells
                    // received records from sent ones.
                    requests.add(exchange.getRequestURI().toString());
                }
                // Money is in cents: total 350 is shown as 3.50, and the first share of 300 as
                // 3.00. The first packet, m1, is marked best and has status 3 and packet type 2,
                // in chat 900 of type 2. The second, m2, has status 2 and packet type 1, in a
                // one-to-one chat with 7007.
                byte[] out = ("{\"status\":{\"code\":0,\"msg\":\"ok\"},\"total_count\":2,\"best_count\":1,"
                        + "\"total_money\":350,\"items\":["
                        + "{\"money_id\":\"m1\",\"sender_uid\":6006,\"sender_name\":\"Li Lei\",\"money\":300,"
                        + "\"op_time\":1700000000000,\"best\":true,\"chat_id\":900,\"chat_type\":2,"
                        + "\"money_status\":3,\"packet_type\":2,\"from_type\":2,\"from_id\":900},"
                        + "{\"money_id\":\"m2\",\"sender_uid\":7007,\"sender_name\":\"Han Mei\",\"money\":50,"
                        + "\"op_time\":1700000100000,\"chat_id\":7007,\"chat_type\":1,"
                        + "\"money_status\":2,\"packet_type\":1,\"from_type\":1,\"from_id\":7007}]}")
                        .getBytes(StandardCharsets.UTF_8);
                // The length sent is the exact byte count of the answer.
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The lucky money list server's host is sent to the loopback server.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"ext2.im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "\"}]}");
    }

    @After
    public void tearDown() {
        // An empty mapping undoes the redirect, the server stops without waiting, and the database
        // caches are dropped.
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
        BaseDao.clearAllDbCache();
    }

    /**
     * Up to 1000 rounds of running 50 ms of main-looper work and sleeping 10 ms of real time; on
     * timeout it just returns, and the asserts report.
     */
    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 1000 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * A condition polled by waitFor until it holds.
     */
    private interface Check {
        boolean done();
    }

    @Test
    public void receivedRecordsShowTheTotalsAndThePacketsGot() throws InterruptedException {
        // ALL_LUCKY_MONEY_FRAGMENT opens the received records first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyMoneyActivity.class)
                .putExtra(LuckyMoneyActivity.FRAGMENT_KEY, LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT);
        LuckyMoneyActivity screen = Robolectric.buildActivity(LuckyMoneyActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(com.baidu.hi.push.R.id.lucky_money_detail_list);
        waitFor(new Check() {
            @Override
            public boolean done() {
                // More than 2 rows means the header and both packets have arrived.
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });

        synchronized (requests) {
            assertEquals(1, requests.size());
            // querytype=1 asks for received packets, first page, 15 to a page.
            assertTrue(requests.get(0), requests.get(0).startsWith("/luckymoney/queryuser?querytype=1&pageno=1&pagesize=15"));
        }
        TextView total = (TextView) screen.findViewById(com.baidu.hi.push.R.id.lucky_money_num);
        // total_money 350 is shown as 3.50.
        assertEquals("3.50", total.getText().toString());
        // The summary header and the two packets.
        assertEquals(3, list.getAdapter().getCount());
        // Measuring and laying out makes the ListView create its rows, so getChildAt works; row 0
        // is the header and row 1 the first packet.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView firstName = (TextView) list.getChildAt(1).findViewById(com.baidu.hi.push.R.id.lucky_money_list_item_me);
        // A received row names the sender.
        assertEquals("Li Lei", firstName.getText().toString());
        TextView firstAmount = (TextView) list.getChildAt(1).findViewById(com.baidu.hi.push.R.id.lucky_money_num);
        // The row's amount is the item string filled with 3.00, the 300 of m1.
        assertEquals(String.format(screen.getString(com.baidu.hi.push.R.string.lucky_money_item_num), "3.00"),
                firstAmount.getText().toString());
    }

    @Test
    public void sentRecordsGetTheSentPage() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyMoneyActivity.class)
                .putExtra(LuckyMoneyActivity.FRAGMENT_KEY, LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT);
        LuckyMoneyActivity screen = Robolectric.buildActivity(LuckyMoneyActivity.class, intent).setup().get();
        // The records fragment is found by its constant used as a tag; its headerView holds the
        // switch.
        AllLuckyMoneyFragment records = (AllLuckyMoneyFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(LuckyMoneyActivity.ALL_LUCKY_MONEY_FRAGMENT));
        final ListView received = (ListView) screen.findViewById(com.baidu.hi.push.R.id.lucky_money_detail_list);
        waitFor(new Check() {
            @Override
            public boolean done() {
                return received.getAdapter() != null && received.getAdapter().getCount() > 2;
            }
        });

        // The switch in the received records' head row opens the sent records.
        records.headerView.findViewById(com.baidu.hi.push.R.id.lucky_money_record_switch).performClick();
        // Runs the posted switch to the sent records.
        shadowOf(Looper.getMainLooper()).idle();
        // The sent page's list has the same id, so it is looked up again after the switch.
        final ListView list = (ListView) screen.findViewById(com.baidu.hi.push.R.id.lucky_money_detail_list);
        waitFor(new Check() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });

        // After the switch, the sent records fragment is on top.
        assertEquals(LuckyMoneyActivity.ALL_SENDED_LUCKY_MONEY_FRAGMENT, screen.getTopFragment());
        synchronized (requests) {
            assertEquals(2, requests.size());
            // The second request, querytype=2, asks for the sent packets' first page.
            assertTrue(requests.get(1), requests.get(1).startsWith("/luckymoney/queryuser?querytype=2&pageno=1&pagesize=15"));
        }
        TextView total = (TextView) screen.findViewById(com.baidu.hi.push.R.id.lucky_money_num);
        // The same answer gives the same 3.50 total.
        assertEquals("3.50", total.getText().toString());
        TextView count = (TextView) screen.findViewById(com.baidu.hi.push.R.id.lucky_money_extra);
        // The sent count is filled with total_count, 2.
        assertEquals(String.format(screen.getString(com.baidu.hi.push.R.string.lucky_money_record_send), 2),
                count.getText().toString());
        // The summary header and the two packets sent: a random one, all got, and a normal one.
        assertEquals(3, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View first = list.getChildAt(1);
        // packet_type 2 gives the first row the random-packet title.
        assertEquals(screen.getString(com.baidu.hi.push.R.string.lucky_money_send_title_random),
                ((TextView) first.findViewById(com.baidu.hi.push.R.id.lucky_money_list_item_me)).getText().toString());
        assertEquals(String.format(screen.getString(com.baidu.hi.push.R.string.lucky_money_item_num), "3.00"),
                ((TextView) first.findViewById(com.baidu.hi.push.R.id.lucky_money_num)).getText().toString());
        // money_status 3 shows the first row as all taken.
        assertEquals(screen.getString(com.baidu.hi.push.R.string.lucky_money_finish),
                ((TextView) first.findViewById(com.baidu.hi.push.R.id.lucky_money_extra)).getText().toString());
        // packet_type 1 gives the second row the normal-packet title.
        assertEquals(screen.getString(com.baidu.hi.push.R.string.lucky_money_send_title_normal),
                ((TextView) list.getChildAt(2).findViewById(com.baidu.hi.push.R.id.lucky_money_list_item_me)).getText().toString());
    }
}
