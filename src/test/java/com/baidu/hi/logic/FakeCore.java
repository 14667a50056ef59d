/*
 * Implements the core service's binder stub in-process, so that logic tests can drive the
 * program's network layer. bind registers this object with Robolectric as the service behind
 * CoreService. NetManager's startCoreService then connects to it and registers its CoreCallback
 * here. Commands the program sends collect in sent, and serverAnswers builds a packet and pushes
 * it into that callback as received bytes. signIn must come before a test's body and signOut after
 * it, because NetManager, the login session and the caches outlive each test.
 */
package com.baidu.hi.logic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.ipc.ICoreService;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The message core as the logic tests see it: the system binds it for the program, it keeps
 * the commands the program sends, and hands server packets back through the program's callback.
 */
final class FakeCore extends ICoreService.CoreServiceStub {

    /**
     * Every command the program sent, in order; synchronized because it may be written from other
     * threads, and lastSent locks it while scanning.
     */
    final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by registerCallback once NetManager connects; volatile so that a test thread sees a
     * value written on another thread. serverAnswers throws a NullPointerException if it runs
     * before this is set.
     */
    private volatile CoreCallback callback;

    static final long ME = 4004L;

    /**
     * The signed-in user, as the login leaves it, with a fresh core bound to the program and
     * the program's HTTP requests answered 404 on this machine.
     */
    static FakeCore signIn() throws Exception {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(ME);
        // Every URL and body gets a null answer.
        LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return null;
            }
        });
        // Bound last, once the user and the session exist.
        return bind();
    }

    /**
     * Each test starts from empty databases (the cached ones close with the test), with the
     * program's own HTTP client and no core bound.
     */
    static void signOut() {
        // Undoes signIn in reverse order: the core first, then the HTTP hook, then stored data and
        // the friend cache.
        NetManager.getInstance().close("test over");
        LocalHttp.uninstall();
        BaseDao.clearAllDbCache();
        FriendCache.getInstance().clear();
    }

    /**
     * Binds a fresh core to the program, as the system does when NetManager binds the service.
     * NetManager outlives a test, so the core an earlier test bound is let go first.
     */
    static FakeCore bind() {
        NetManager.getInstance().close("a fresh core for the test");
        Application app = RuntimeEnvironment.getApplication();
        FakeCore core = new FakeCore();
        // From now on, Robolectric hands this core to any bindService for CoreService's component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        NetManager.getInstance().startCoreService();
        // Runs the main looper so the connection NetManager requested completes before bind
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return core;
    }

    /** The last command sent whose text contains the given part; null if none. */
    String lastSent(String part) {
        synchronized (sent) {
            // Scans from the newest entry, so a command sent more than once returns its latest
            // copy.
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i).contains(part)) {
                    return sent.get(i);
                }
            }
        }
        return null;
    }

    /** The sequence number a sent command carries (its first line: "name version R seq"). */
    static String seqOf(String command) {
        // Splits the first line on single spaces and takes the fourth field, so "contact 4.0 R 12"
        // gives "12"; a line with fewer than four fields throws ArrayIndexOutOfBoundsException.
        return command.split("\r?\n")[0].split(" ")[3];
    }

    /** A server packet ("head" lines, then the body) as the core receives it. */
    void serverAnswers(String head, String body) throws Exception {
        // A blank line separates head and body; a null body leaves the packet ending in that blank
        // line.
        String text = head + "\r\n\r\n" + (body == null ? "" : body);
        byte[] packet = text.getBytes(Charset.forName("UTF-8"));
        callback.onReceiveBytes(packet, packet.length, 0L);
    }

    /** Lets the program's worker threads and the main looper run until the check holds. */
    static void waitFor(Check check) throws InterruptedException {
        // At most 500 rounds of 20 ms of looper time plus 10 ms of real sleep, about 5 seconds; it
        // returns without failing when the check never holds, so the caller's asserts report it.
        for (int i = 0; i < 500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A final idle runs whatever the last round posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Check {
        boolean done();
    }

    @Override public void registerCallback(CoreCallback callback) { this.callback = callback; }
    @Override public void unregisterCallback(CoreCallback callback) { }
    @Override public int getState() { return 1; }
    @Override public void login(LocalLoginInfo info) { }
    @Override public void reconnect(LocalLoginInfo info) { }
    @Override public void logout() { }
    @Override public void cancel() { }
    @Override public void updateStatus(String status, long resourceId) { }

    @Override
    public boolean sendMessage(String msg, int msgType, long seq, long resourceId) {
        // Keeps only the text and reports success; the seq argument is not stored, so tests read
        // it from the text with seqOf.
        sent.add(msg);
        return true;
    }

    @Override public boolean submitIds(List<String> ids, long resourceId) { return false; }
    @Override public int exchangeData(byte[] in, byte[] out, int startPos, int length) { return 0; }
    @Override public long getTimestamp() { return 0; }
    @Override public long getAccountId(String account) { return 0; }
    @Override public String getCoreVersion() { return null; }
    @Override public void setAccount(String account) { }
    @Override public void setToken(String token) { }
}
