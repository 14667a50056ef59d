/*
 * Singleton facade over the bound core service: every outgoing packet, status update and login,
 * and the native helper calls, go through it. A command takes the path sendCommand, then
 * CommandTimeoutManager registration, then send, then coreService.sendMessage; a stored message
 * instead goes to FailRetryManager, which calls back into send through PushSender. coreService and
 * coreBound are shared state, guarded by this instance's monitor, while the volatile loginState is
 * read without the lock. A call that finds no coreService starts binding the service and does not
 * keep its own data, so that data is not sent. Native helpers use one HiCoreNative created on
 * first use.
 */
package com.baidu.hi.net2;

import android.content.Context;
import android.content.Intent;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.logic.DatabaseEncryption;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.push.hicore.ipc.ICoreService;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The command channel to the message server. Commands are serialized and handed to the core
 * service (ICoreService), which keeps the connection; answers come back through
 * NetCallbackHandler, are matched to their command by CommandTimeoutManager, parsed and dispatched
 * to the CommandListeners by ResponseDispatcher, and acknowledged to FailRetryManager.
 */
public class NetManager implements Connection, PushSender, NetCallbackHost {

    /**
     * Double-checked locking in getInstance needs this to be volatile, so that no thread sees a
     * half-built instance.
     */
    private static volatile NetManager instance;

    /**
     * Sequence numbers for packets sent without a command object, such as resent stored messages.
     */
    private static final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Cleared by close; every use of it in this class sits inside synchronized(this), so a
     * concurrent close cannot null it in the middle of a call.
     */
    ICoreService coreService;
    /**
     * Read under the lock in startCoreService and close, but without the lock in isAppStarted.
     */
    boolean coreBound;
    /**
     * 1 while logged in, 0 otherwise; written by NetCallbackHandler.
     */
    volatile int loginState = 0;

    final NetCallbackHandler callbackStub;
    final CommandTimeoutManager commandTimeoutManager;
    final ResponseDispatcher responseParser;
    final FailRetryManager failRetryManager;
    private final RetryControl retryControl;
    private final CoreServiceConnection serviceConnection;
    private NetDetectCallbackAdapter netDetectCallback;
    private HiCoreNative hiCoreNative;
    private String username;

    public static NetManager getInstance() {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    /**
     * The collaborators are final fields and are set before the init task is queued on
     * TaskExecutor, so that task sees all of them built; each collaborator gets this manager
     * through the narrow interface it needs.
     */
    private NetManager() {
        callbackStub = new NetCallbackHandler(this);
        commandTimeoutManager = new CommandTimeoutManager(this);
        responseParser = new ResponseDispatcher();
        failRetryManager = new FailRetryManager(this);
        retryControl = new RetryControl(this);
        serviceConnection = new CoreServiceConnection(this);
        TaskExecutor.getInstance().execute(new NetManagerInitTask(this));
    }

    /**
     * getAndIncrement returns the value before the increment: the first call gives 1, the next
     * gives 2.
     */
    public static int nextSequenceId() {
        return sequence.getAndIncrement();
    }

    /**
     * Binds the core service, starting it if it is not running. The connection is completed in
     * CoreServiceConnection, which then starts the automatic login.
     */
    public void startCoreService() {
        Context context = HiApplication.context;
        // Without an application context nothing can be bound, so the call does nothing.
        if (context == null) {
            return;
        }
        synchronized (this) {
            if (coreBound && coreService != null) {
                return;
            }
        }
        Intent intent = new Intent(context, CoreService.class);
        // startService keeps the service alive beyond this binding. If it throws a
        // RuntimeException, that is only logged and the bind below still runs, since
        // BIND_AUTO_CREATE creates the service by itself.
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            LogUtil.w("NetManager", "CoreOpt::startService", e);
        }
        boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtil.w("NetManager", "CoreOpt::bind core service: " + result);
    }

    /**
     * Unbinds from the core service when the app closes; the service itself keeps running.
     */
    public void close(String reason) {
        LogUtil.w("NetManager", "close: " + reason);
        Context context = HiApplication.context;
        synchronized (this) {
            // Nothing was bound, so there is nothing to undo. Otherwise the callback is
            // unregistered before unbinding, so the service stops calling into this process's
            // stub.
            if (!coreBound || context == null) {
                return;
            }
            try {
                if (coreService != null) {
                    coreService.unregisterCallback(callbackStub);
                }
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogUtil.e("NetManager", "close exception", e);
            }
            // Cleared even when unregistering or unbinding threw, so the next send or login starts
            // a fresh bind.
            coreService = null;
            coreBound = false;
        }
    }

    /**
     * Takes the host replacement rules (the "domains" mapping); the core's next session connects
     * to the replaced hosts.
     */
    public void replaceHost(String hosts) {
        // Null or empty rule text leaves the current replacements in place.
        if (hosts != null && hosts.length() > 0) {
            HostReplacement.getInstance().parseHostResponse(hosts);
        }
    }

    /**
     * True once the core service is bound and has the callback registered.
     */
    public boolean isAppStarted() {
        return coreBound;
    }

    public boolean isConnected() {
        // loginState is volatile, so this reads the value NetCallbackHandler wrote last without
        // taking the lock.
        return loginState == 1;
    }

    public RetryControl getRetryControl() {
        return retryControl;
    }

    public ResponseDispatcher getDispatcher() {
        return responseParser;
    }

    void setUsername(String username) {
        this.username = username;
    }

    public int send(BaseCommand command) {
        return sendCommand(command, null);
    }

    @Override
    public int sendCommand(BaseCommand command) {
        return sendCommand(command, null);
    }

    /**
     * The command is registered for its answer (and timeout) before it goes out; a command that
     * can't be serialized is not sent. Returns the command's sequence number either way.
     */
    public int sendCommand(BaseCommand command, CommandListener listener) {
        String text;
        try {
            text = command.serialize();
        } catch (Exception e) {
            LogUtil.e("NetManager", "serialize command error: " + command, e);
            // No registration happens on this path, so this command gets neither an onResponse nor
            // an onCommandTimeout.
            return command.seq;
        }
        // Registered before send, so that a reply arriving quickly on the callback thread already
        // finds its command.
        commandTimeoutManager.registerCommand(command, listener);
        send(command.hasXpType() ? 1 : 0, text, command.seq);
        return command.seq;
    }

    /**
     * Sends a message that is stored until its answer arrives and resent after a failure. The
     * start and end keys name the fields that vary between resends and are ignored when two
     * stored messages are compared.
     */
    public int sendCommand(BaseCommand command, List<String> startKeys, List<String> endKeys) {
        String text;
        try {
            text = command.serialize();
        } catch (Exception e) {
            LogUtil.e("NetManager", "serialize command error: " + command, e);
            return command.seq;
        }
        // This path takes no listener and does not register the command with commandTimeoutManager
        // here; the protocol type's string is handed over with the text and the key lists.
        failRetryManager.sendWithRetry(command.protocolType.toString(), command.hasXpType() ? 1 : 0,
                command.seq, text, startKeys, endKeys);
        return command.seq;
    }

    /**
     * Sends a command again under its own sequence number, for a retry the server asked for.
     */
    void resendCommand(BaseCommand command, CommandListener listener) {
        // Reuses command.seq and serializes the command again, so any change made to it since the
        // first send goes out.
        sendCommand(command, listener);
    }

    /**
     * Sends data that was kept while the service was not bound.
     */
    void sendPendingContent(String content) {
        if (content != null && content.length() > 0) {
            // Goes out with seq 0 on the default channel, and nothing is registered for its
            // answer.
            send(0, content, 0);
        }
    }

    @Override
    public int nextSeqId() {
        return nextSequenceId();
    }

    @Override
    public void send(int isXpType, String body, int seq) {
        try {
            // Holding the lock across the binder call keeps close from unbinding mid-send, but
            // other callers of this monitor wait until the call returns.
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "send: core service is null; start it.");
                    // The packet is not kept: binding starts, and the data must be sent again
                    // after the service is connected.
                    startCoreService();
                    return;
                }
                // The last argument is always 0 from this class; result is only logged, so a
                // refused send is not retried here.
                boolean result = coreService.sendMessage(body, isXpType, seq, 0);
                LogUtil.w("NetManager", "send: type:" + isXpType + " seq:" + seq + " result:" + result + "\n" + body);
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "send exception", e);
        }
    }

    /**
     * Tells the core the app's status; the core restarts its keep-alive cycle with it.
     */
    public void sendHeartbeat(String status) {
        try {
            synchronized (this) {
                if (coreService != null) {
                    coreService.updateStatus(status, 0);
                } else {
                    startCoreService();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "sendHeartbeat exception", e);
        }
    }

    /**
     * Logs in to the public-account (XP) channel with the login cookie.
     */
    public void sendXPLogin(String cookie, long logId) {
        // logId is used only in this log line; the cookie goes to the core as its token.
        LogUtil.D("NetManager", "XPLogin logId = " + logId);
        try {
            synchronized (this) {
                if (coreService != null) {
                    coreService.setToken(cookie);
                } else {
                    startCoreService();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "sendXPLogin exception", e);
        }
    }

    public void logout() {
        // loginState is cleared before notifyCommandTimeouts, so anything that call sets off
        // already sees isConnected() as false.
        loginState = 0;
        commandTimeoutManager.notifyCommandTimeouts();
        try {
            synchronized (this) {
                if (coreService != null) {
                    coreService.logout();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "logout exception", e);
        }
    }

    /**
     * Fills the device and app details into the login data (changed in place) and hands it to the
     * core, which logs in. False when the core service is not bound yet: it is started, and logs
     * in itself once connected.
     */
    public boolean login(LocalLoginInfo data) {
        Context context = HiApplication.context;
        new LoginOpt().start(NetworkUtil.getNetworkTypeAndSubtype(context));
        LoginOpt.setLoginInfo(data);
        // Database encryption is turned off for each login.
        DatabaseEncryption.setEnabled(false);
        // The caller's object is filled before the service check, so it is changed even when the
        // method returns false.
        data.cpu = DeviceInfo.Cpu.getCpuInfo();
        data.deviceId = DeviceInfo.DeviceId.getDeviceId(context);
        data.macAddress = DeviceInfo.MacAddress.getMacAddressMd5(context);
        data.osVersion = DeviceInfo.OsVersion.getVersion();
        data.model = DeviceInfo.Model.getModel();
        data.imei = DeviceInfo.Imei.getIMEI(context);
        data.sdkVersion = DeviceInfo.SdkVersion.getSDKVersion();
        data.appVersion = DeviceInfo.AppInfoUtil.getAppVersion(context);
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "login: core service is null; start it.");
                    startCoreService();
                    return false;
                }
                coreService.login(data);
            }
            // True only means the request reached the core; the login state itself is written
            // later by NetCallbackHandler.
            return true;
        } catch (Exception e) {
            LogUtil.e("NetManager", "login exception", e);
            return false;
        }
    }

    public String getConnectionStat() {
        try {
            synchronized (this) {
                if (coreService != null) {
                    // The core's version string; null when the service is absent or the call
                    // fails.
                    return coreService.getCoreVersion();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "getConnectionStat exception", e);
        }
        return null;
    }

    /**
     * Encrypts data with the core's session key; mode 0 encrypts, any other value decrypts.
     * Returns the length written to out, or -1 when the service is not there.
     */
    public int compress(byte[] data, byte[] out, int mode, int key) {
        try {
            synchronized (this) {
                if (coreService != null) {
                    return coreService.exchangeData(data, out, mode, key);
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "compress exception", e);
        }
        // -1 also covers a RemoteException or other failure of the call, which is caught and
        // logged.
        return -1;
    }

    /**
     * Decrypts the user key with the core; returns the length written to out.
     */
    public int convertKey(byte[] input, byte[] out) {
        // Goes to the in-process native helper, not the bound service, so it needs no connection.
        return getNative().decryptUserKey(input, out);
    }

    /**
     * The watermark text of a screenshot: the user code of the uid.
     */
    public String buildScreenshotText(long uid) {
        return getNative().getUserCode(uid);
    }

    /**
     * Converts Chinese characters to pinyin in chunks of 10, keeping only ASCII letters and
     * spaces.
     */
    public String toPinyin(String hanzi) {
        if (hanzi == null) {
            // Null gives an empty string; an empty string skips the loop and also gives an empty
            // string.
            return "";
        }
        StringBuilder pinyin = new StringBuilder();
        // At most 10 characters go to the native converter at a time, into an 80-byte buffer of 8
        // bytes per character; for example, 23 characters run as chunks of 10, 10 and 3.
        final int limit = 10;
        for (int start = 0; start < hanzi.length(); start += limit) {
            String chunk = hanzi.substring(start, Math.min(start + limit, hanzi.length()));
            int[] unicode = new int[chunk.length()];
            for (int i = 0; i < chunk.length(); i++) {
                // Each UTF-16 char is widened to its code value, so a surrogate pair is passed as
                // two separate values.
                unicode[i] = chunk.charAt(i);
            }
            byte[] out = new byte[80];
            getNative().convertHanziToPinyin(unicode, unicode.length, out, " ");
            // The whole buffer is scanned, so unused zero bytes and any digits or punctuation are
            // dropped by the filter. The separator spaces are kept, but no space is added between
            // chunks.
            for (byte b : out) {
                char c = (char) (b & 0xff);
                if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == ' ') {
                    pinyin.append(c);
                }
            }
        }
        return pinyin.toString();
    }

    /**
     * Hands the login DNS list (the optimized server addresses) to the core, which relocates its
     * connection to them; null clears it.
     */
    public void setDnsConfig(String config) {
        try {
            synchronized (this) {
                if (coreService != null) {
                    // null is sent as an empty string; the returned long is only logged.
                    long ret = coreService.getAccountId(config == null ? "" : config);
                    LogUtil.w("NetManager", "setDnsConfig: " + ret);
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "setDnsConfig exception", e);
        }
    }

    /**
     * Matches search text against pinyin with the core's tables; see NetCodec.
     */
    public int encode(int[] qids, int[] uids, byte[] pureUris, byte[] para, int[] used, int mode, int flag) {
        return getNative().matchUnicharByPinyin(qids, uids, pureUris, para, used, mode, flag);
    }

    public int queryState(int[] coded) {
        return getNative().getQueryAnalysisCount(coded);
    }

    public void setNetStatusListener(NetStatusListener listener) {
        // The adapter is created and registered with the native layer once; later calls only swap
        // the listener it forwards to.
        if (netDetectCallback == null) {
            netDetectCallback = new NetDetectCallbackAdapter(this);
            getNative().setNetDetectCallback(netDetectCallback);
        }
        netDetectCallback.setListener(listener);
    }

    public void netDetect(String params) {
        getNative().netDetect(params);
    }

    /**
     * After the contact list of a login is loaded, the messages whose sending failed are sent
     * again.
     */
    public void onLatestContactsLoaded() {
        // Runs on TaskExecutor, so the caller's thread does not wait for the resends.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                failRetryManager.resendAllFailed();
            }
        });
    }

    /**
     * The core reported that the login expired: the commands still waiting time out and the
     * client logs in again.
     */
    void onLoginExpired() {
        loginState = 0;
        commandTimeoutManager.notifyCommandTimeouts();
        LoginLogic.getInstance().autoLogin(true);
    }

    /**
     * Synchronized on the instance, the same monitor held around coreService calls, so the first
     * native call can wait behind a binder call in progress.
     */
    private synchronized HiCoreNative getNative() {
        if (hiCoreNative == null) {
            hiCoreNative = new HiCoreNative();
        }
        return hiCoreNative;
    }

    /**
     * Called by RetryControl when an ack never comes: it starts the same automatic login as an
     * expired session.
     */
    @Override
    public void relogin() {
        LoginLogic.getInstance().autoLogin(true);
    }

    @Override
    public void log(String message) {
        LogUtil.i("NetManager:RetryControl", message);
    }

    @Override
    public void logError(String message, Exception e) {
        LogUtil.e("NetManager", message, e);
    }

    /**
     * Listener calls raised by the timeout timer run on the shared TaskExecutor, not on the timer
     * thread.
     */
    @Override
    public void post(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    @Override
    public void onTimeoutNotified() {
        LogUtil.w("NetManager", "command timeout, connected: " + isConnected());
    }

    @Override
    public void logInfo(String message) {
        LogUtil.i("NetManager:CommandTimeout", message);
    }
}
