/*
 * Acts as the app-side singleton front for a bound core service. Commands are serialized and
 * either handed straight to the service or queued in CommandSender, while tracking, retries and
 * native codec calls go to helper objects built in the constructor. bindCoreService starts and
 * binds the service. The connection stores the ICoreService proxy and registers coreCallback,
 * which keeps connectionState current and passes incoming data to CommandSender. Each private
 * service wrapper takes the instance lock and checks coreService; when it is null, the wrapper
 * triggers a rebind and gives up that call instead of waiting. Expired tracked commands are resent
 * on TaskExecutor after RetryControl delays, with a throttled relogin first when the link is down.
 */
package com.baidu.hi.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.config.ChannelConfig;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.DatabaseEncryption;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.remote.ICoreCallback;
import com.baidu.hi.push.hicore.remote.ICoreService;
import com.baidu.hi.utils.AppForegroundState;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NetManager implements NetCallback, RetryCallback, CommandSink {

    /**
     * Process-wide sequence source shared by allocateSequence and nextSequence. The first value
     * handed out is 1, and getAndIncrement wraps to negative values after Integer.MAX_VALUE.
     */
    private static final AtomicInteger sequenceCounter = new AtomicInteger(1);
    /**
     * Set only by onServiceConnected and cleared by onServiceDisconnected or unbindCoreService;
     * bindCoreService reads it to decide whether a rebind is needed.
     */
    boolean bound = false;
    // 1 while the core service reports a live connection
    int connectionState = 0;
    private final RetryControl retryControl;
    final NetHelper netHelper;
    final CommandSender commandSender;
    private final NativeCodec nativeCodec;
    /**
     * elapsedRealtime of the last relogin attempt that passed the 10-second throttle; it starts at
     * 0.
     */
    private long lastLoginRequestTime = 0;
    /**
     * Wall-clock millis of the last heartbeat that passed the 20-second throttle in
     * sendHeartbeatIfDue.
     */
    private long lastHeartbeatTime;
    private NetDetectCallback netDetectCallback = null;
    /**
     * Binder proxy to the core service, read and written under the instance lock. It is null
     * whenever the service is unbound, which makes every wrapper ask for a rebind.
     */
    ICoreService coreService = null;
    final RequestTracker requestTracker;
    /**
     * Registered with the service on connect and removed in unbindCoreService, so the same stub
     * object must be passed to both calls.
     */
    final ICoreCallback coreCallback;
    private final ServiceConnection serviceConnection;
    /**
     * volatile so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile NetManager instance = null;

    /**
     * coreCallback reads commandSender only when the service calls it. It is registered only in
     * onServiceConnected, after a bind that needs the finished instance, so commandSender is set
     * by then.
     */
    private NetManager() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName arg0, final IBinder binder) {
                LogUtil.w("NetManager", "CoreOpt::Service Connected.");
                // Holding the instance lock keeps the wrappers from calling the new proxy before
                // coreCallback has been added.
                synchronized (NetManager.this) {
                    bound = true;
                    coreService = ICoreService.Stub.asInterface(binder);
                    try {
                        // A failure here is only logged and the proxy stays set, so commands can
                        // still be sent, but connection state and incoming data will not arrive
                        // through coreCallback.
                        coreService.addCallback(coreCallback);
                    } catch (Exception e) {
                        LogUtil.e("NetManager", "addNetCallback Exception", e);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(final ComponentName arg0) {
                // Android calls this when the connection to the service is lost; the next wrapper
                // call then sees null and rebinds.
                synchronized (NetManager.this) {
                    coreService = null;
                    bound = false;
                }
            }
        };
        coreCallback = new ICoreCallback.Stub() {
            @Override
            public void onConnected() throws RemoteException {
                connectionState = 1;
            }

            @Override
            public void onDisconnected() throws RemoteException {
                connectionState = 0;
            }

            @Override
            public void onReceive(final String data) throws RemoteException {
                // Null payloads from the service are dropped; anything else goes to CommandSender.
                if (data == null) {
                    return;
                }
                commandSender.disposeUnzippedMsg(data);
            }

        };
        requestTracker = new RequestTracker(this);
        retryControl = new RetryControl(this);
        netHelper = new NetHelper();
        commandSender = new CommandSender(this);
        nativeCodec = new NativeCodec();
    }


    /**
     * The unsynchronized first check skips the lock once the instance exists, and the second check
     * stops two threads that both saw null from building two instances.
     */
    public static NetManager getInstance() {
        if (null == instance) {
            synchronized (NetManager.class) {
                if (null == instance) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }

    /**
     * All values come from one counter, so they are unique across every caller until the int
     * wraps.
     */
    public static int allocateSequence() {
        return sequenceCounter.getAndIncrement();
    }

    @Override
    public void scheduleTask() {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (requestTracker != null) {
                    List<BaseCommand> expired = requestTracker.getExpiredCommands();
                    for (BaseCommand command : expired) {
                        long nextRetryTime = 0;
                        if (command.getRetryTime() == 0) {
                            nextRetryTime = retryControl.getFirstRetryDelay();
                        } else {
                            nextRetryTime = retryControl.getNextRetryDelay();
                        }
                        final BaseCommand retryCommand = command;
                        TaskExecutor.getInstance().schedule(new Runnable() {

                            @Override
                            public void run() {
                                // The link is checked when the delayed task runs, not when it was
                                // scheduled. A down link triggers a throttled relogin, and the
                                // resend still goes out right after it.
                                if (NetManager.this.connectionState != 1) {
                                    reconnect();
                                }
                                LogUtil.w("NetManager", "RetryControl: " + retryCommand.seq);
                                // Resent through sendCommandWithCallback with no listener, so the
                                // command is tracked again under a null listener if it serializes.
                                sendCommand(retryCommand);
                            }

                        }, (int) nextRetryTime);
                    }
                }
            }
        });
    }

    @Override
    public void reconnect() {
        requestLoginThrottled();
    }

    @Override
    public void onCommandTimeout(String message, Exception data) {
        LogUtil.e("NetManager:CommandTimeout", message, data);
    }

    @Override
    public void logCommandTimeout(String message) {
        LogUtil.i("NetManager:CommandTimeout", message);
    }

    @Override
    public int nextSequence() {
        return NetManager.allocateSequence();
    }

    @Override
    public void logRetryControl(String message) {
        LogUtil.i("NetManager:RetryControl", message);
    }

    @Override
    public void onRetryError(String message, Exception data) {
        LogUtil.e("NetManager:RetryControl", message, data);
    }

    @Override
    public void postTask(Runnable task) {
        TaskExecutor.getInstance().post(task);
    }

    public RetryControl getRetryControl() {
        return retryControl;
    }

    public NetHelper getNetHelper() {
        return netHelper;
    }

    /**
     * Returns true at once when already bound with a live proxy; a bound flag with a null proxy is
     * treated as stale and torn down first. The flag is returned right after bindService, and
     * onServiceConnected sets it later, so a fresh bind can report false even when it goes on to
     * connect.
     */
    public boolean bindCoreService() {
        if (bound) {
            if (coreService != null) {
                LogUtil.w("NetManager", "CoreOpt::already bind");
                return true;
            } else {
                LogUtil.w("NetManager", "CoreOpt::unbind service for restart");
                unbindCoreService();
            }

        }
        // Without an application context nothing is started or bound, and the current flag is
        // returned.
        if (HiApplication.context != null) {
            // From Android O on, starting a service while the app is in the background throws
            // IllegalStateException, so the explicit start is skipped then and the bind alone
            // creates the service.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !AppForegroundState.isBackground()) {
                Intent intent = new Intent(HiApplication.context, CoreService.class);
                try {
                    HiApplication.context.startService(intent);
                } catch ( SecurityException e) {
                    LogUtil.w("NetManager", "CoreOpt::startService Exception", e);
                } catch ( IllegalStateException e)  {
                    LogUtil.e("NetManager", "CoreOpt::startService Exception", e);
                }
            }
            try {
                // BIND_AUTO_CREATE creates the service if it is not running. result only says
                // whether the bind request was accepted; the proxy arrives later in
                // onServiceConnected.
                boolean result = HiApplication.context.bindService(
                        new Intent(HiApplication.context, CoreService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);

                LogUtil.w("NetManager", "CoreOpt::Bind Core Service: " + result);
            } catch(SecurityException e) {
                LogUtil.w("NetManager", "CoreOpt::bindService Exception", e);
            }
        }

        return bound;
    }

    /**
     * Stops the started service first and then drops the binding, so the service is left with
     * neither and can be destroyed.
     */
    public void unbindCoreService() {
        if (HiApplication.context != null) {
            Intent intent = new Intent(HiApplication.context, CoreService.class);
            boolean result = HiApplication.context.stopService(intent);
            LogUtil.d("NetManager", "Stop Core Service: " + result);
        }

        // Callback removal and unbinding happen only if a bind was recorded; otherwise only the
        // stop runs.
        if (bound) {
            synchronized (NetManager.this) {
                // coreService is cleared only when removeCallback succeeds; after a
                // RemoteException the old proxy stays set.
                if (coreService != null) {
                    try {
                        coreService.removeCallback(coreCallback);
                        coreService = null;
                    } catch (RemoteException e) {

                    }
                }
            }
            try {
                HiApplication.context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogUtil.e("NetManager", "unbind service exception.");
            }
            // Cleared here by hand because Android does not call onServiceDisconnected for an
            // explicit unbind.
            bound = false;
        }
    }

    /**
     * Example: with the last attempt at 5,000 ms, a call at 12,000 ms is ignored because 7,000 is
     * not above 10,000, and a call at 15,001 ms goes ahead. The timestamp is set before the
     * network check, so an attempt made while offline still blocks attempts for the next 10
     * seconds. Because the field starts at 0, calls in the first 10 seconds after boot are
     * ignored.
     */
    void requestLoginThrottled() {
        long now = SystemClock.elapsedRealtime();
        final long requestInterval = 10 * 1000L;
        if ((now - lastLoginRequestTime) > requestInterval) {
            lastLoginRequestTime = now;
            if (!NetworkUtil.isNetworkConnected(HiApplication.context)) {
                return;
            }
            LoginLogic.getInstance().relogin(true);
        } else {
            LogUtil.d("NetManager", "interval not long enough, ignore the request");
        }

    }

    public void flushSendQueue() {
        commandSender.flush();
    }

    public String getConnectionStatus() {
        return queryConnectionStatus();
    }

    @Override
    public int sendWithType(int connType, String data, int trackId) {
        // 1 selects the XP channel, anything else the IM channel (0)
        if (connType == 1) {
            sendData(data, 1, 0L);
        } else {
            sendData(data, 0, 0L);
        }
        return trackId;
    }

    /**
     * Unlike sendCommandWithCallback, this does not track the command. It serializes the command
     * and queues it in CommandSender with its seq as trackId, the protocol type string and the two
     * id lists. A serialize failure is logged and nothing is queued, yet seq is still returned, so
     * the return value cannot tell the two cases apart.
     */
    public int createAndSendCommand(BaseCommand command, List<String> callIdList,
                                    List<String> delList) {
        int cmdType = 0;
        String commandType = command.protocolType.toString();
        // XP-type commands go on channel 1 and all others on channel 0, the same numbering
        // sendWithType uses.
        if (command.hasXpType()) {
            cmdType = 1;
        } else {
            cmdType = 0;
        }
        String jsonStr = null;
        int trackId = command.seq;
        try {
            jsonStr = command.serialize();
            LogUtil.i("NetManager", jsonStr + "\r\n");
        } catch (Exception e) {
            LogUtil.e("NetManager:Command", "createCommand error.", e);
            return trackId;
        }

        commandSender.enqueue(commandType, cmdType, trackId, jsonStr, callIdList, delList);
        return trackId;
    }

    public int sendCommandWithoutCallback(BaseCommand command) {
        return sendCommandWithCallback(command, null);
    }

    @Override
    public int sendCommand(BaseCommand command) {
        return sendCommandWithoutCallback(command);
    }

    /**
     * One NetDetectCallback is created on first use and reused. Later calls only swap its listener
     * and hand the same object to the codec again.
     */
    public void setNetDetectCallback(NetDetectListener listener) {
        if (null == netDetectCallback) {
            netDetectCallback = new NetDetectCallback(this);
        }
        netDetectCallback.setListener(listener);
        LogUtil.w("NetManager", "setNetDetectCallback");
        nativeCodec.setNetDetectCallback(netDetectCallback);
    }

    /**
     * Serializing up front means that a failure, including one in getLogId, sends nothing and
     * tracks nothing; seq is returned in every case.
     */
    public int sendCommandWithCallback(BaseCommand command, CommandListener listener) {
        String jsonData = null;
        long logId = 0L;
        try {
            logId = command.getLogId();
            jsonData = command.serialize();

        } catch (Exception e) {
            LogUtil.e("NetManager:Command", "createCommand error.", e);
        }
        if (jsonData != null && requestTracker != null) {
            // The command is tracked before the send, so the entry exists before the service could
            // reply. It stays tracked even when the service is unbound and the send is dropped.
            requestTracker.track(command, listener);
            if (command.hasXpType()) {
                sendToService(jsonData, 1,
                        logId, command.getSendTime());
            } else {
                sendToService(jsonData, 0,
                        logId, command.getSendTime());
            }
        }
        return command.seq;
    }

    /**
     * Fills device and app details into the caller's LocalLoginInfo, changing that object in
     * place, then hands it to the service. LoginOpt timing starts, and database encryption is
     * switched off, before the service call, whether or not the login goes through.
     */
    public boolean login(LocalLoginInfo data) {
        LoginOpt loginOpt = new LoginOpt();
        int networkType = NetworkUtil.getNetworkTypeAndSubtype(HiApplication.context);
        loginOpt.start(networkType);
        LoginOpt.setLoginInfo(data);
        DatabaseEncryption.setEnabled(false);
        data.cpu = DeviceInfo.Cpu.getCpuInfo();
        data.brand = DeviceInfo.Brand.getBrand();
        data.deviceId = DeviceInfo.DeviceId.getDeviceId(HiApplication.context);
        data.deviceIdHash = DeviceInfo.DeviceIdHash.hash(data.deviceId, false);
        data.macAddress = DeviceInfo.MacAddress.getMacAddressMd5(HiApplication.context);
        data.osName = DeviceInfo.OsName.getOsName();
        data.osVersion = DeviceInfo.OsVersion.getVersion();
        data.model = DeviceInfo.Model.getModel();
        data.imei = DeviceInfo.Imei.getIMEI(HiApplication.context);
        data.carrier = DeviceInfo.Carrier.getCarrier(HiApplication.context);
        data.sdkVersion = DeviceInfo.SdkVersion.getSDKVersion();
        data.appVersion = DeviceInfo.AppInfoUtil.getAppVersion(HiApplication.context);
        data.channel = ChannelConfig.getChannel(HiApplication.context);
        return loginToService(data);
    }

    /**
     * The native helpers from here on call NativeCodec directly in this process and need no bound
     * service.
     */
    public int matchUniChrBypinyinChar(int[] uniChar, int[] pyLen, byte[] pyChar,
                                       byte[] queryWord, int[] queryParam, int lenParam, int len) {
        LogUtil.w("NetManager", "matchUniChrBypinyinChar");
        return nativeCodec.matchUniChrBypinyinChar(uniChar, pyLen, pyChar, queryWord, queryParam, lenParam, len);
    }

    /**
     * Unlike the aes helpers, this encrypts in the core service, so it returns -1 whenever the
     * service is not bound yet.
     */
    public int encryptData(byte[] itput, byte[] output, int inputLen, int outputLen) {
        return encryptDataInService(itput, output, inputLen, outputLen);
    }

    public int aesDecrypt(byte[] input, int inputLen, byte[] output, int outputLen) {
        LogUtil.w("NetManager", "aesDecrypt");
        return nativeCodec.aesDecrypt(input, inputLen, output, outputLen);
    }

    public int decryptUserKey(byte[] input, byte[] output) {
        LogUtil.w("NetManager", "decryptUserKey");
        return nativeCodec.decryptUserKey(input, output);
    }

    public int getQueryAnalysisCount(int[] query) {
        LogUtil.w("NetManager", "getQueryAnalysisCount");
        return nativeCodec.getQueryAnalysisCount(query);
    }

    public String getUerCode(long s2) {
        LogUtil.w("NetManager", "getUerCode");
        return nativeCodec.getUerCode(s2);
    }

    public int aesEncrypt(byte[] input, int inputLen, byte[] output, int outputLen) {
        LogUtil.w("NetManager", "aesEncrypt");
        return nativeCodec.aesEncrypt(input, inputLen, output, outputLen);
    }

    /**
     * Reflects only the last onConnected or onDisconnected callback from the service; 0 is also
     * the state before any callback has arrived.
     */
    public boolean isConnected() {
        if (connectionState == 1) {
            return true;
        }
        return false;
    }

    public long relocateIpAddress(String ip) {
        return relocateIp(ip);
    }

    public void replaceHost(String hosts) {
        sendHostReplacement(hosts);
    }

    public void logout() {
        logoutFromService();
    }

    public void close(String pos) {
        LogUtil.w("NetManager", pos);
    }

    /**
     * Throttled on wall-clock time to one heartbeat per 20 seconds. The time is set before
     * sending, so a heartbeat dropped because the service is unbound still counts. Starting from
     * 0, the first call always sends.
     */
    public void sendHeartbeatIfDue(String jsonStr) {
        if (System.currentTimeMillis() - lastHeartbeatTime > 20000L) {
            lastHeartbeatTime = System.currentTimeMillis();
            LogUtil.d("NetManager", "Send a heartbeat immediately.");
            sendHeartbeatNow(jsonStr);
        } else {
            LogUtil.d("NetManager", "Already sent heartbeat in recent 20s.");
        }
    }

    public void netDetect(String domain) {
        LogUtil.w("NetManager", "netDetect");
        nativeCodec.netDetect(domain);
    }

    /**
     * Converts the text 10 chars at a time into an 80-byte native buffer, keeps each chunk's
     * output up to its last non-zero byte, then keeps only ASCII letters and spaces. Example: 25
     * chars run as chunks [0,10), [10,20) and [20,25). An exact multiple such as 20 chars adds a
     * third, empty chunk [20,20), and an empty string gives one empty chunk. A null argument
     * throws NullPointerException.
     */
    public String convertHanziToPinyin(String hanziString) {
        final int hanziStringLen = hanziString.length();
        StringBuilder pinyinStringBuffer = new StringBuilder();

        int limit = 10;
        int outputLen = 0;
        for (int i = 0; i < hanziStringLen / limit + 1; i++) {
            int endIndex = (i + 1) * limit;
            if (endIndex > hanziStringLen) {
                endIndex = hanziStringLen;
            }
            String tempString = hanziString.substring(i * limit, endIndex);
            int[] unicodeTable = ContactDataLogic.toCodePoints(tempString);
            int unicodeTableLen = tempString.length();

            byte[] pinyinStringBit = new byte[80];
            // Reset for each chunk, since each chunk gets a fresh buffer.
            outputLen = 0;

            LogUtil.w("NetManager", "convertHanziToPystring");
            nativeCodec.convertHanziToPystring(unicodeTable, unicodeTableLen,
                    pinyinStringBit, " ");
            int len = pinyinStringBit.length;
            // Scans from the end for the last non-zero byte; a chunk that produced no output
            // leaves outputLen at 0 and adds nothing.
            for (int j = len - 1; j >= 0; j--) {
                if (pinyinStringBit[j] != (byte) 0) {
                    outputLen = j + 1;
                    break;
                }
            }

            // Decoded with the platform default charset; the filter below drops any character that
            // is not an ASCII letter or a space.
            String tempPinyinStr = new String(pinyinStringBit).substring(0, outputLen);
            pinyinStringBuffer.append(tempPinyinStr);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pinyinStringBuffer.length(); i++) {
            char c = pinyinStringBuffer.charAt(i);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == ' ') {
                sb.append(String.valueOf(c));
            }
        }
        String pinyinRet = sb.toString();
        LogUtil.D("NetManager", "chWholeString:" + hanziString + " size:" + hanziString.length()
                + "pinyinRet:" + pinyinRet + "size:" + pinyinRet.length());
        return pinyinRet;
    }

    /**
     * Only the uid is logged; the bduss value is passed on to the service as given.
     */
    public boolean loginWithBduss(String bduss, long uid) {
        LogUtil.D("NetManager", "XPLogin"
                + " === uid = " + uid
        );
        return loginToPublicAccount(bduss, uid);
    }

    /**
     * Returns null when the service is not bound, in which case a bind is started instead, or when
     * the remote call throws.
     */
    private String queryConnectionStatus() {
        String ret = null;
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "ser_getConnectionStat: core service is null; "
                            + "try to start service.");
                    bindCoreService();
                } else {
                    ret = coreService.getConnectionStat();
                    LogUtil.w("NetManager", "ser_getConnectionStat: " + ret);
                }
            }
            return ret;
        } catch (Exception e) {
            LogUtil.e("NetManager", "ser_getConnectionStat: exception.", e);
            return null;
        }
    }

    /**
     * true means only that the remote call was made; the service's own boolean result is logged,
     * not returned. With no proxy it starts a bind and returns false, and the data is not kept for
     * later here.
     */
    private boolean sendToService(String jsonData, int cmd, long traceId, long sendTime) {
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "ser_send: core service null; try to restart service.");
                    bindCoreService();
                    return false;
                } else {
                    boolean ret = coreService.send(jsonData, cmd, traceId, sendTime);
                    LogUtil.w("NetManager", "ser_send: desttype:" + cmd
                            + " logId:" + traceId + " result:" + ret
                            + "\n" + jsonData);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.d("NetManager", "ser_send: exception.", e);
            return false;
        }
    }

    /**
     * With no proxy only a bind is started; this method does not retry the logout once the service
     * connects.
     */
    private void logoutFromService() {
        try {
            synchronized (this) {
                if (coreService != null) {
                    coreService.logout();
                    LogUtil.w("NetManager", "ser_logout: true");
                } else {
                    LogUtil.e("NetManager", "ser_logout: core service null");
                    bindCoreService();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "ser_logout: exception.", e);
        }
    }

    /**
     * The request tracker is reset before the service check, so it is reset even when the login
     * cannot be sent.
     */
    private boolean loginToService(LocalLoginInfo info) throws NullPointerException {
        if (requestTracker != null) {
            requestTracker.reset();
        }
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "CoreOpt::ser_login: core service is null; "
                            + "try to restart service.");
                    bindCoreService();
                    return false;
                } else {
                    coreService.login(info);
                    LogUtil.w("NetManager", "CoreOpt::ser_login: true");
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("NetManager", "CoreOpt::ser_login: exception.", e);
            return false;
        }
    }

    /**
     * Sends with sendTime 0, unlike sendCommandWithCallback, which passes the command's send time.
     */
    private boolean sendData(String jsonData, int cmd, long traceId) {
        return sendToService(jsonData, cmd, traceId, 0);
    }

    /**
     * -1 stands for both an unbound service and a remote exception; any other value is what the
     * service returned.
     */
    private int encryptDataInService(byte[] inData, byte[] outData, int inDataLen, int outDataLen)
            throws NullPointerException {
        int ret = -1;
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "ser_encryptData: core service is null; "
                            + "try to restart service.");
                    bindCoreService();
                    return -1;
                } else {
                    ret = coreService.encryptData(inData, outData, inDataLen, outDataLen);
                    LogUtil.w("NetManager", "ser_encryptData: " + ret);
                }
            }
            return ret;
        } catch (Exception e) {
            LogUtil.e("NetManager", "ser_encryptData: exception.", e);
            return -1;
        }
    }

    /**
     * Goes straight to the service with no throttle; sendHeartbeatIfDue is the throttled entry
     * point.
     */
    private void sendHeartbeatNow(String jsonStr) {
        try {
            synchronized (this) {
                if (coreService != null) {
                    coreService.sendHeartbeatNow(jsonStr);
                    LogUtil.w("NetManager", "ser_sendheartbeatnow: true");
                } else {
                    LogUtil.e("NetManager", "ser_sendheartbeatnow: core service null; "
                            + "try to restart service.");
                    bindCoreService();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "ser_sendheartbeatnow: exception.", e);
        }
    }

    /**
     * Returns -1 when the service is unbound, after starting a bind, or when the remote call
     * throws.
     */
    private long relocateIp(String ip) {
        long ret = -1L;
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "relocateIp: core service is null; "
                            + "try to start service.");
                    bindCoreService();
                } else {
                    ret = coreService.relocateIp(ip);
                    LogUtil.w("NetManager", "relocateIp: " + ret);
                }
            }
            return ret;
        } catch (Exception e) {
            LogUtil.e("NetManager", "relocateIp: exception.", e);
            return -1L;
        }
    }

    /**
     * Logs only the length of hosts, 0 for null, and passes null on to the service as it is.
     */
    private void sendHostReplacement(String hosts) {
        try {
            synchronized (this) {
                if (coreService != null) {
                    int len = 0;
                    if (hosts != null) {
                        len = hosts.length();
                    }
                    LogUtil.w("NetManager", "sendHostReplacement: "
                            + "contentLength=" + len);
                    coreService.sendHostReplacement(hosts);
                } else {
                    LogUtil.e("NetManager", "sendHostReplacement: core service is null; "
                            + "try to start service.");
                    bindCoreService();
                }
            }
        } catch (Exception e) {
            LogUtil.e("NetManager", "sendHostReplacement: exception.", e);
        }
    }

    /**
     * Returns true only when the remote call came back without throwing.
     */
    private boolean loginToPublicAccount(String bduss, final long uid) {
        boolean ret = false;
        try {
            synchronized (this) {
                if (coreService == null) {
                    LogUtil.e("NetManager", "ser_login2PublicAccount: core service is null;"
                            + " try to restart service.");
                    bindCoreService();
                    return false;
                } else {
                    coreService.login2PublicAccount(bduss, uid);
                    LogUtil.w("NetManager", "ser_login2PublicAccount: true");
                }
            }
            ret = true;
        } catch (Exception e) {
            LogUtil.e("NetManager", "ser_login2PublicAccount: exception.", e);
        }
        return ret;
    }
}
