/*
 * A singleton that watches Wi-Fi connectivity with a broadcast receiver and, while Wi-Fi stays
 * connected, runs a check that repeats every j.P milliseconds on its Handler. b() registers the
 * receiver and reads the current state at once, and c() unregisters it and resets every flag. Each
 * check may call into other singletons and reposts itself only while connected and enabled. d()
 * and e() switch the enabled flag.
 */
package com.baidu.location.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.baidu.location.f_2;
import com.baidu.location.data.j;

public class i {

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls a(), so the
     * checks run on that thread.
     */
    private i() {
        handler = new Handler();
        checker = new i.CheckRunnable();
    }

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static i a() {
        synchronized (i.class) {
            if (instance == null) {
                instance = new i();
            }
            return instance;
        }
    }

    /**
     * If the lookup throws, state stays UNKNOWN and counts as disconnected.
     */
    private void f() {
        NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
        try {
            state = ((ConnectivityManager) f_2.getServiceContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
        }
        if (NetworkInfo.State.CONNECTED == state) {
            // Only a change to connected acts: a repeated connected report returns here, and a new
            // connection posts the checker unless one is already queued.
            if (connected) {
                return;
            }
            connected = true;
            if (!scheduled) {
                handler.postDelayed(checker, j.P);
                scheduled = true;
            }
        } else {
            // This leaves a posted checker in the queue, and its next run sees connected false and
            // stops.
            connected = false;
        }
    }

    private void g() {
        com.baidu.location.d.h.a().m();

        com.baidu.location.d.h.a().i();
    }

    public void b() {
        synchronized (this) {

            // It starts only while serving and only once, so a second call while started does
            // nothing.
            if (f_2.isServing && !started) {
                // 注册广播
                try {
                    receiver = new WifiStateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    f_2.getServiceContext().registerReceiver(receiver, filter);
                    registered = true;
                    // Checks the state right away, so a Wi-Fi link that is already up starts the
                    // checker.
                    f();
                } catch (Exception e) {
                }

                // These are set even if registration threw, so c() still tries to unregister.
                enabled = true;
                started = true;
            }

        }
    }

    public void c() {

        synchronized (this) {
            // Removes any checker still posted; b() posts it again once Wi-Fi is connected.
            if (started) {
                try {
                    f_2.getServiceContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                }

                enabled = false;
                started = false;
                handler.removeCallbacks(checker);
                scheduled = false;
                connected = false;
                receiver = null;
            }
        }
    }

    public void d() {
        // Does nothing before b() has started the watcher.
        if (!started) {
            return;
        }
        enabled = true;

        // Posts only when nothing is queued, and the checker stops at its next run if Wi-Fi is
        // down.
        if (!scheduled && enabled) {
            handler.postDelayed(checker, j
                    .P);
            scheduled = true;
        }

    }

    public void e() {
        // Cancels nothing queued; the queued checker just does not repost after its next run.
        enabled = false;
    }

    private static i instance = null;

    // 执行延时任务
    final Handler handler;

    // 监听wifi连接广播
    private WifiStateReceiver receiver = null;

    // wifi是否连接上面
    private boolean connected = false;

    // 是否注册wifi变化广播
    private boolean registered = false;

    // 加入handler队列
    private boolean scheduled = false;

    // 循环执行的条件
    private boolean enabled = true;

    // 是否已启动
    private boolean started = false;

    // 周期执行的检查任务
    private CheckRunnable checker;

    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || handler == null) {
                return;
            }
            f();
        }
    }

    private class CheckRunnable implements Runnable {

        @Override
        public void run() {
            // The refresh in g() is skipped when this value equals 1.
            int i = com.baidu.location.a.h.a().d();
            if (connected && d.a().e()
                    && com.baidu.location.d.h.a().d() && i != 1) {
                g();
            }
            if (connected) {
                // This runs on each tick while connected, whatever the conditions above.
                g.a().c();
            }
            if (connected && enabled) {
                handler.postDelayed(this,
                        j.P);
                // scheduled tracks whether this runnable is queued, and clearing it lets d() or a
                // new connection post it again.
                scheduled = true;
            } else {
                scheduled = false;
            }
        }
    }
}
