/*
 * A bound and started service that owns one HiCoreClient and one KeepAliveManager for its whole
 * life. Remote clients reach them only through the ICoreService stub returned by onBind. Each stub
 * method null-checks its arguments, then forwards to the client, the keep-alive manager or
 * LoginStateCache. Connectivity broadcasts become onNetworkChanged codes, and a regained
 * connection also goes to the keep-alive manager. onCreate builds the keep-alive manager before
 * anything that uses it, and onDestroy tears things down starting with the receiver.
 */
package com.baidu.hi.push.hicore;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.ipc.ICoreService;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogUtil;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hosts the message core: one HiCoreClient session kept alive by a KeepAliveManager. Clients
 * bind and talk to it through ICoreService; the core's login results and received data go back
 * to every registered CoreCallback. A connectivity change is passed to the session and triggers
 * an immediate heartbeat.
 */
public class CoreService extends Service {

    /**
     * Serializes broadcasts over callbacks; beginBroadcast and finishBroadcast cannot nest.
     */
    public final Lock callbackLock = new ReentrantLock();
    /**
     * RemoteCallbackList keys its entries by binder and drops a client whose process dies, so a
     * crashed client needs no cleanup here.
     */
    public final RemoteCallbackList<CoreCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Created with the service and never replaced; the stub and the receiver share this one
     * instance.
     */
    private final HiCoreClient heartbeatSender = new HiCoreClient();
    private KeepAliveManager keepAliveManager;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and the absence of an active network both count as
            // disconnected.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            boolean connected = info != null && info.isConnected();
            LogUtil.d("CoreService", "connectivity changed, connected: " + connected);
            // Connected maps to 0 and disconnected to 1; only a regained connection goes on to the
            // keep-alive manager.
            heartbeatSender.onNetworkChanged(connected ? 0 : 1);
            if (connected) {
                keepAliveManager.onConnectivityChanged();
            }
        }
    };

    private final ICoreService.CoreServiceStub binder = new ICoreService.CoreServiceStub() {
        @Override
        public void registerCallback(CoreCallback callback) {
            // A null callback is ignored instead of being handed to RemoteCallbackList.
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(CoreCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public int getState() {
            LocalLoginState state = LoginStateCache.getInstance().getLoginState();
            // With no cached login state the service reports 0.
            return state != null ? state.state : 0;
        }

        @Override
        public void login(LocalLoginInfo loginInfo) {
            if (loginInfo != null) {
                heartbeatSender.loginIfNeeded(loginInfo);
            }
        }

        @Override
        public void reconnect(LocalLoginInfo loginInfo) {
            if (loginInfo != null) {
                heartbeatSender.doLogin(loginInfo);
            }
        }

        @Override
        public void logout() {
            heartbeatSender.logout();
        }

        @Override
        public void cancel() {
            heartbeatSender.cancel();
        }

        /**
         * The client's app status (for example LOGIN_READLY) restarts the keep-alive cycle.
         */
        @Override
        public void updateStatus(String status, long resourceId) {
            // Only the keep-alive manager hears this; the session itself is not told.
            keepAliveManager.restartKeepAlive(status);
        }

        @Override
        public boolean sendMessage(String msg, int msgType, long seq, long resourceId) {
            // A null message returns false without touching the session; seq is passed through
            // unchanged.
            return msg != null && heartbeatSender.sendMessage(msg, msgType, seq);
        }

        @Override
        public boolean submitIds(List<String> ids, long resourceId) {
            return ids != null && heartbeatSender.sendBatchMessage(ids, resourceId);
        }

        /**
         * startPos selects encryption (0) or decryption, length is the key.
         */
        @Override
        public int exchangeData(byte[] inBuf, byte[] outBuf, int startPos, int length) {
            if (inBuf == null || outBuf == null) {
                // -1 means a buffer is missing; otherwise the client's own return value comes back
                // as it is.
                return -1;
            }
            return heartbeatSender.encryptOrDecrypt(inBuf, outBuf, startPos, length);
        }

        @Override
        public long getTimestamp() {
            return heartbeatSender.nextLogId();
        }

        @Override
        public long getAccountId(String account) {
            return heartbeatSender.relocateIp(account);
        }

        @Override
        public String getCoreVersion() {
            return heartbeatSender.getConnectionStat();
        }

        @Override
        public void setAccount(String account) {
            LocalLoginInfo info = LoginStateCache.getInstance().getLoginInfo();
            if (info != null) {
                // Edits the cached login info in place and starts no login; when nothing is
                // cached, the account is dropped.
                info.account = account;
            }
        }

        @Override
        public void setToken(String token) {
            heartbeatSender.loginPublicAccount(token, 0);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The keep-alive manager must exist before init, which receives it, and before the
        // receiver is registered, because onReceive uses it.
        keepAliveManager = new KeepAliveManager(this, heartbeatSender);
        heartbeatSender.init(this, keepAliveManager, HostReplacement.getInstance());
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // again with a null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps any further connectivity change from reaching the keep-alive
        // manager after it has been stopped and released.
        unregisterReceiver(connectivityReceiver);
        keepAliveManager.stopKeepAlive();
        keepAliveManager.release();
        heartbeatSender.destroySession();
        // kill() unregisters every callback, and any later register on the list fails.
        callbacks.kill();
        super.onDestroy();
    }
}
