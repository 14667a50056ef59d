/*
 * Wraps a native HiCore environment and session behind one Java object. init reads core.cfg from
 * assets, has HiCoreConfigBuilder turn it into a session config, then creates and starts the
 * session and attaches notify and login callbacks built from the caller's service and keep-alive
 * manager. After that, callers send single or batched messages, encrypt or decrypt data, report
 * network changes and log in. loginIfNeeded uses the shared LoginStateCache to choose between a
 * real login and rebroadcasting the cached state. doLogin copies a LocalLoginInfo into native
 * login, extension and risk structures, and destroySession tears env and session down so init can
 * build them again.
 */
package com.baidu.hi.push.hicore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.baidu.hi.hicore.DirectMessage_T;
import com.baidu.hi.hicore.HiCoreEnv;
import com.baidu.hi.hicore.HiCoreSession;
import com.baidu.hi.hicore.LoginInfoExtension_T;
import com.baidu.hi.hicore.LoginInfo_T;
import com.baidu.hi.hicore.MessageDestinationType;
import com.baidu.hi.hicore.NetworkChange_T;
import com.baidu.hi.hicore.VerifyCode_T;
import com.baidu.hi.hicore.risk_params;
import com.baidu.hi.push.hicore.callback.LogCallback;
import com.baidu.hi.push.hicore.callback.LoginCallback;
import com.baidu.hi.push.hicore.callback.NotifyCallback;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.push.support.ApnTypes;
import com.baidu.hi.utils.ByteUtil;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.List;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Java side of the native HiCore session: config, login, messages, encryption and network changes.
 * Methods that call session without a null check need a successful init first: sendMessage,
 * cancel, dumpSelf, encryptOrDecrypt, doLogin and sendKeepAlive.
 */
public class HiCoreClient {

    /**
     * Read only inside init, when the env is created. Changing it later does not affect an
     * existing env.
     */
    public int logLevel = 1;
    /**
     * When set, sendMessage reports success without posting anything.
     */
    public boolean forceSendTimeout = false;

    static {
        // Loads the native library when this class is first loaded, before any HiCore object is
        // created.
        System.loadLibrary("hicore-jni");
    }

    /**
     * Replaced on every init call and used as the Context for assets, the package manager and the
     * network-type check. Before the first init it is null: readConfigFromAssets then ends in its
     * catch and returns "", getSignHash returns 0, and is3GWap gets a null context.
     */
    private CoreService service = null;
    /**
     * Paired with session, since both are set in init and cleared together in destroySession. env
     * alone can be non-null when init stopped at an empty config.
     */
    private HiCoreEnv env = null;
    /**
     * Most public methods test this field rather than env before calling into native code. It is
     * non-null only between a fully successful init and the next destroySession.
     */
    private HiCoreSession session = null;


    /**
     * Both callbacks are created only by the init call that creates the session. Later init calls
     * keep these instances and the keepAliveManager they were built with.
     */
    private NotifyCallback nofity_callback;
    /**
     * Also passed to session.login in doLogin and used directly by loginIfNeeded for rebroadcasts,
     * so both of those need a successful init first.
     */
    private LoginCallback state_callback;


    /**
     * A null context gives "unknown", so the result is false.
     */
    public static boolean is3GWap(Context context) {
        String apnType = ApnTypes.getNetworkType(context);
        // Matching ignores case, so "3GWAP" and "3gwap" are treated alike. Every other type gives
        // false.
        if (apnType.equalsIgnoreCase("3gwap")) {
            return true;
        }
        return false;
    }

    /**
     * Ignores null and swallows any exception thrown by close.
     */
    public static void closeQuietly(Closeable object) {
        try {
            if (null != object) {
                object.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A single instance is created with the client and handed to every env built in init, so log
     * output from each new env lands in the same callback.
     */
    private LogCallback logCallback = new LogCallback();

    /**
     * Reads core.cfg from assets as UTF-8. Any failure returns "", which buildSessionConfig turns
     * into null.
     */
    private String readConfigFromAssets() {
        // Stays "" unless opening, reading and decoding all succeed. A failure after open still
        // reaches finally, which closes the stream.
        String result = "";
        InputStream in = null;
        try {
            in = service
                    .getApplicationContext()
                    .getResources()
                    .getAssets()
                    .open("core.cfg");
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            LogUtil.e("HiCoreManager", "getFromAssets", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtil.e("HiCoreManager", "getFromAssets", e);
                }
            }
        }
        return result;
    }


    /**
     * Sends an A-record query to a fixed resolver on port 53, not the system resolver. Returns the
     * first A record's address. An unsuccessful lookup returns dn itself. No A record, or an
     * exception, returns "".
     */
    private String resolveHostIp(String dn) {

        // Only assigned when an ARecord is found, and then returned at once. The final return is
        // reached only when the answers held no ARecord or an exception was thrown.
        String ip = "";
        try {
            SimpleResolver resolver = new SimpleResolver();
            resolver.setAddress(new InetSocketAddress("203.0.113.76", 53));

            Lookup lookup = new Lookup(dn, Type.A);
            lookup.setResolver(resolver);
            lookup.run();

            // Lookup reports outcomes such as HOST_NOT_FOUND, TRY_AGAIN or TYPE_NOT_FOUND as
            // result codes rather than exceptions. All of them take this branch and are logged as
            // a warning.
            if (lookup.getResult() != Lookup.SUCCESSFUL) {
                LogUtil.w("HiCoreManager", "DNS查找失败：" + dn);
                return dn;
            }

            Record[] records = lookup.getAnswers();
            // Answers may mix record types, for example a CNAME before the address. Non-A records
            // are skipped and the first ARecord wins, so answers [CNAME, A first, A second] return
            // the first address in text form.
            for (Record answer : records) {
                if (answer instanceof ARecord) {
                    ARecord record = (ARecord) answer;
                    ip = record.getAddress().getHostAddress();
                    LogUtil.i("HiCoreManager", "连接地址X：" + record.getAddress());
                    return ip;
                }
            }
        } catch (Exception e) {
            LogUtil.e("HiCoreManager", "getInetSocketAddress", e);
        }
        return "";
    }

    /**
     * Returns null when no session exists.
     */
    public String getConnectionStat() {
        if (session != null) {
            return session.get_connection_stat();
        }

        return null;
    }

    /**
     * Returns -1 when no session exists.
     */
    public long nextLogId() {

        if (session != null) {
            return session.next_logid();
        }

        return -1;
    }

    /**
     * Order: the session deinitializes, the env destroys it, then the env deinitializes. Both
     * fields are cleared so a later init builds a new env and session.
     */
    void destroySession() {
        LogUtil.d("HiCoreManager", "initHicore ");
        // When init stopped at an empty config, session is null and this method does nothing,
        // leaving env set.
        if (session != null) {
            session.deinitSession();
            // With a null env the session is still deinitialized but never passed to
            // destroySession. Both fields are cleared in either case.
            if (env != null) {
                env.destroySession(session);
                env.deinitEnv();
            }
            session = null;
            env = null;
        }
    }

    /**
     * Hash of the first signing certificate. It returns 0 when there is no service or context, or
     * on any failure, including an empty or null signature array.
     */
    int getSignHash() {
        if (service != null) {
            Context ctx = service.getApplicationContext();
            if (ctx != null) {
                PackageManager packageManager = ctx.getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;
                    Signature s = signatures[0];
                    // Signature.hashCode is computed from the signature bytes, so the value stays
                    // the same for every build signed with the same certificate.
                    int hashCode = s.hashCode();
                    return hashCode;
                } catch (Exception e) {
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Builds the env and session only while session is null. Repeat calls only replace service and
     * ignore the other arguments. If the config is empty, the env is kept but session stays null,
     * and the next call creates a new env.
     */
    public void init(CoreService service, KeepAliveManager keepAliveManager, HostReplacement hostReplacement) {
        LogUtil.d("HiCoreManager", "initHicore ");
        this.service = service;
        if (session == null) {

            env = new HiCoreEnv();

            env.set_log_callback(logCallback);


            env.initEnv("");

            env.enableLog(logLevel);

            String assetsConfig = readConfigFromAssets();
            LogUtil.e("HiCoreManager", "get assetConfig " + assetsConfig);
            HiCoreConfigBuilder hiCoreConfigBuilder = new HiCoreConfigBuilder();
            // The raw asset text is only one input. The builder also gets the service and
            // hostReplacement, and its return value, not the asset, is what createSession
            // receives.
            String config = hiCoreConfigBuilder.buildSessionConfig(this.service, assetsConfig, hostReplacement);
            // TextUtils.isEmpty is true for both null and "", so a missing asset and a builder
            // failure end the same way: env stays set, session stays null, and no callbacks are
            // created.
            if (TextUtils.isEmpty(config)) {
                LogUtil.e("HiCoreManager", "get config error", null);
                return;
            }
            LogUtil.e("HiCoreManager", "get config " + config);
            session = env.createSession(config);
            session.initSession();

            // The callbacks are registered only after initSession.
            nofity_callback = new NotifyCallback(service, keepAliveManager);
            state_callback = new LoginCallback(service, keepAliveManager);

            session.set_notify_callback(nofity_callback);

            session.set_state_callback(state_callback);

        }
    }


    /**
     * Returns false if the text cannot be encoded as UTF-8. destinationType 0 is default, 1 is
     * public account and 2 is batch default. Any other value is ILLEGAL. logid 0 selects the
     * overload without a log id.
     */
    public boolean sendMessage(String message, int destinationType, long logid) {
        if (forceSendTimeout) {
            LogUtil.d("HiCoreManager", "forcesendtimeout");
            return true;
        }

        DirectMessage_T dm = new DirectMessage_T();

        Charset charset = Charset.forName("UTF-8");
        CharsetEncoder encoder = charset.newEncoder();
        // A fresh encoder is made per call, since CharsetEncoder objects carry state. canEncode is
        // false for text such as an unpaired surrogate, and then nothing is posted.
        boolean can_encode = encoder.canEncode(message);
        if (can_encode) {
            ByteBuffer bb = charset.encode(CharBuffer.wrap(message));
            // limit is the encoded byte count. Copying exactly that many bytes keeps any spare
            // buffer capacity out of the message.
            byte[] msgBytes = new byte[bb.limit()];
            bb.get(msgBytes, 0, msgBytes.length);
            dm.setBuf(msgBytes);
            dm.setUlen(msgBytes.length);
        } else {
            return false;
        }

        // Codes outside 0, 1 and 2 are not rejected here. The message is still posted, tagged
        // Destination_ILLEGAL.
        MessageDestinationType type =MessageDestinationType.Destination_ILLEGAL;
        if (destinationType == 1) {
            type = MessageDestinationType.Destination_PUBLIC_ACCOUNT;
        } else if (destinationType == 0) {
            type = MessageDestinationType.Destination_DEFAULT;
        } else if(destinationType == 2){
            type = MessageDestinationType.Destination_BATCH_DEFAULT;
        }

        if (logid != 0) {
            // The boolean comes straight from the session. Only the encode check and
            // forceSendTimeout are decided on the Java side.
            return session.postMessageWithType(dm, type, logid);
        }

        return session.postMessageWithType(dm, type);
    }

    public void cancel() {
        // Only asks the session to cancel the login. LoginStateCache and the callbacks are left as
        // they are.
        session.cancelLogin();
    }

    /**
     * isEncrypt 0 encrypts and any other value decrypts. Both always use the public-account
     * destination. A negative result is logged and returned unchanged.
     */
    public int encryptOrDecrypt(byte[] message, byte[] out, int isEncrypt, int key) {

        int ret = 0;

        if (isEncrypt == 0) {
            // The whole message array is always passed with its length. out is passed through
            // without any size check, and the same key goes to either call.
            ret = session.encryptData(message, message.length, MessageDestinationType.Destination_PUBLIC_ACCOUNT, out, key);
        } else {
            ret = session.decryptData(message, message.length, MessageDestinationType.Destination_PUBLIC_ACCOUNT, out, key);
        }
        if (ret < 0) {
            LogUtil.e("HiCoreManager", "encryptData: encrypt error: " + ret, null);
        }
        return ret;
    }

    /**
     * When no login is needed, the cached result's status is set to 0 and the cached state is
     * rebroadcast. This way listeners get an answer in both cases.
     */
    public void loginIfNeeded(LocalLoginInfo loginInfo) {

        if (needsLogin(loginInfo)) {

            doLogin(loginInfo);

        } else {
            LogUtil.d("HiCoreManager", "noooo neeeeeed to login");
            // Both the result and its extension are checked before isRealLogin is cleared. A
            // cached state with no result is therefore still broadcast, with a null result.
            if (LoginStateCache.getInstance().getLoginResult() != null
                    && LoginStateCache.getInstance().getLoginResult().loginAckExt != null) {
                LoginStateCache.getInstance().getLoginResult().loginAckExt
                        .isRealLogin = 0;
            }
            // state_callback is only set by a successful init, so this branch also needs init
            // first, even though it makes no session call.
            state_callback.broadcastLoginState(LoginStateCache.getInstance().getLoginState(),
                    LoginStateCache.getInstance().getErrorCode(),
                    LoginStateCache.getInstance().getLoginResult());
        }

    }

    public void dumpSelf() {
        session.dumpSelf();
    }

    /**
     * A non-auto login always logs in. An auto login is skipped only when equal info is cached
     * with a result and the state is LS_LOGGEDIN. Every true result also replaces the cached info
     * with nli.
     */
    boolean needsLogin(LocalLoginInfo nli) {
        boolean needsLogin = false;
        // Example: autoLogin true, cached info equal to nli, a cached result present and state
        // LS_LOGGEDIN gives false and leaves the cache untouched. The same case in any other state
        // gives true and stores nli again.
        if (nli.autoLogin) {
            if (LoginStateCache.getInstance().getLoginInfo() == null || LoginStateCache.getInstance().getLoginResult() == null) {
                LoginStateCache.getInstance().setLoginInfo(nli);
                needsLogin = true;
            } else {
                // Equality here is LocalLoginInfo.equals, so that class decides which fields count
                // toward a cache match.
                if (!LoginStateCache.getInstance().getLoginInfo().equals(nli)) {
                    LoginStateCache.getInstance().setLoginInfo(nli);
                    needsLogin = true;
                } else {
                    if (LoginStateCache.getInstance().getLoginState().toStateEnum() == LocalLoginState.state_enum.LS_LOGGEDIN) {
                        needsLogin = false;
                    } else {
                        LoginStateCache.getInstance().setLoginInfo(nli);
                        needsLogin = true;
                    }
                }
            }
        } else {
            LoginStateCache.getInstance().setLoginInfo(nli);
            needsLogin = true;
        }

        return needsLogin;
    }

    /**
     * The three structures are kept as fields, so the last login's native objects stay referenced
     * by this client until the next doLogin replaces them.
     */
    LoginInfo_T loginInfo;
    LoginInfoExtension_T loginInfoExtension;
    risk_params riskParams;


    /**
     * Only loginInfo is passed to session.login, so the risk params must be attached to the
     * extension, and the extension to loginInfo, before that call. Values are copied from
     * localLoginInfo as they are, without checks, so nulls reach the native setters unchanged.
     */
    public void doLogin(LocalLoginInfo localLoginInfo) {
        loginInfo = new LoginInfo_T();
        loginInfo.setAccount(localLoginInfo.account);
        loginInfo.setAuto_login(localLoginInfo.autoLogin);
        loginInfo.setNewUserName(localLoginInfo.newUserName);
        loginInfo.setPassword(localLoginInfo.password);
        loginInfo.setBind_device_id(localLoginInfo.clientKey);

        // A verify code is attached only when its code is non-null. Otherwise it is set to null.
        if (localLoginInfo.vCode != null && localLoginInfo.vCode.code != null) {
            VerifyCode_T vc = new VerifyCode_T();
            vc.setV_code(localLoginInfo.vCode.code);
            vc.setV_period(localLoginInfo.vCode.period);
            vc.setV_time(localLoginInfo.vCode.time);
            vc.setV_url(localLoginInfo.vCode.url);
            loginInfo.setV_code(vc);
        } else {
            loginInfo.setV_code(null);
        }

        loginInfo.setDevice(localLoginInfo.device);

        // On 3gwap the backup IP comes from resolveHostIp. It may be "" or the host name itself.
        if (is3GWap(service)) {
            String ip = resolveHostIp("g1.im.example");
            LogUtil.d("HiCoreManager", "3gwap, use ip=" + ip);
            loginInfo.setBackup_ip(ip);
        } else {
            loginInfo.setBackup_ip("");
            LogUtil.d("HiCoreManager", "use default ip");
        }

        // 0 when the signature could not be read.
        int signhash = getSignHash();

        loginInfoExtension = new LoginInfoExtension_T();

        LogUtil.d("HiCoreManager", "cacheip=" + localLoginInfo.cacheIp + " " +
                "cachePort=" + localLoginInfo.cachePort + " hash=" + signhash + " lidtype=" + localLoginInfo.lidType);

        loginInfoExtension.setCache_ip(localLoginInfo.cacheIp);
        loginInfoExtension.setCache_port(localLoginInfo.cachePort);
        loginInfoExtension.setSign_hash(signhash);
        loginInfoExtension.setLidtype(localLoginInfo.lidType);
        loginInfoExtension.setBduss_login(localLoginInfo.bdussLogin);
        loginInfoExtension.setPtoken(localLoginInfo.ptoken);
        loginInfoExtension.setStoken(localLoginInfo.stoken);
        loginInfoExtension.setType(localLoginInfo.type);
        loginInfoExtension.setUid(localLoginInfo.uid);
        loginInfoExtension.setHitoken(localLoginInfo.hiToken);
        // Names differ between the two sides: sessionId feeds is_dpass, extraToken feeds pc_code
        // and, further down, platform feeds verify_info. Keep these pairs when adding or renaming
        // fields.
        loginInfoExtension.setIs_dpass(localLoginInfo.sessionId);
        loginInfoExtension.setDevice_id(localLoginInfo.deviceId);
        loginInfoExtension.setDevice_id_type(localLoginInfo.deviceType);
        loginInfoExtension.setPc_code(localLoginInfo.extraToken);
        loginInfoExtension.setHiuss(localLoginInfo.hiUss);

        riskParams = new risk_params();

        riskParams.setCpu(localLoginInfo.cpu);
        riskParams.setDisk_size(localLoginInfo.diskSize);
        riskParams.setFile_system(localLoginInfo.fileSystem);
        riskParams.setIp(localLoginInfo.ipAddress);
        riskParams.setMac(localLoginInfo.macAddress);
        riskParams.setMem_size(localLoginInfo.memSize);
        riskParams.setOs_version(localLoginInfo.osVersion);
        riskParams.setWifi(localLoginInfo.wifiStatus);
        riskParams.setModel(localLoginInfo.model);
        riskParams.setImei(localLoginInfo.imei);
        riskParams.setDevice_sn(localLoginInfo.deviceSn);
        riskParams.setSdk_version(localLoginInfo.sdkVersion);
        riskParams.setApp_version(localLoginInfo.appVersion);

        loginInfoExtension.setRiskparms(riskParams);
        loginInfoExtension.setVerify_info(localLoginInfo.platform);

        loginInfo.setExt(loginInfoExtension);
        loginInfo.setAppid(localLoginInfo.appId);

        // state_callback receives the outcome. It is the same instance loginIfNeeded uses to
        // rebroadcast cached state.
        session.login(loginInfo, state_callback);
    }

    /**
     * 0 means connected and any other value means disconnected. Nothing is sent without a session.
     */
    public void onNetworkChanged(int networkState) {
        if (session != null) {
            switch (networkState) {
                case 0:
                    NetworkChange_T networkChange_T = NetworkChange_T.NW_CONNECTED;
                    session.networkChanged(networkChange_T);
                    break;
                default:
                    networkChange_T = NetworkChange_T.NW_DISCONNECTED;
                    session.networkChanged(networkChange_T);
                    break;
            }
        }
    }

    /**
     * The cast keeps only the low 32 bits. Returns 0 without a session.
     */
    public int getSeq() {
        if (session != null) {
            // Example: a seq of 4294967297 (2^32 + 1) comes back as 1, and 2^31 comes back as
            // -2147483648.
            return (int) session.seq();
        }
        return 0;
    }

    /**
     * Returns -1 without a session.
     */
    public long relocateIp(String ip) {
        if (session != null) {
            return session.relocate_ip(ip);
        } else {
            return -1;
        }
    }

    public void logout() {
        // Before init or after destroySession this does nothing and reports nothing.
        if (session != null) {
            session.logout();
        }
    }

    /**
     * An empty list returns false. A single message goes through sendMessage with destination 0
     * and no log id, and true is returned. Otherwise the layout is a 4-byte count, then a 4-byte
     * length plus UTF-8 bytes for each message. Example: ["a","bc"] takes 4+4+1+4+2 = 15 bytes.
     */
    public boolean sendBatchMessage(List<String> message, long logid) {

        // size() on a null list throws, so callers must pass a list, even an empty one.
        if (message.size() <= 0) {
            return false;
        }

        if (message.size() == 1) {
            String msg = message.get(0);
            sendMessage(msg, 0, 0);
            return true;
        }

        Charset charset = Charset.forName("UTF-8");
        CharsetEncoder encoder = charset.newEncoder();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baos);
        // Writes into a ByteArrayOutputStream do not throw, so the IOException catch only
        // satisfies DataOutputStream's signature. A string that fails canEncode is logged and
        // skipped while the rest are still written.
        try {
            // ByteUtil.intToBytes supplies the 4-byte form of each integer. The byte order is
            // whatever that method uses.
            stream.write(ByteUtil.intToBytes(message.size()));
            for (String msg : message) {
                boolean can_encode = encoder.canEncode(msg);
                if (can_encode) {
                    ByteBuffer bb = charset.encode(CharBuffer.wrap(msg));
                    byte[] msgBytes = new byte[bb.limit()];
                    bb.get(msgBytes, 0, msgBytes.length);
                    stream.write(ByteUtil.intToBytes(msgBytes.length));
                    stream.write(msgBytes);
                } else {
                    LogUtil.e("HiCoreManager", "encode error:" + msg, null);
                }
            }
        } catch (IOException e) {
            LogUtil.e("HiCoreManager", "", e);
        }

        // The bytes are taken before closing. Closing a ByteArrayOutputStream has no effect, and
        // DataOutputStream writes straight through without buffering, so nothing is lost by this
        // order.
        byte[] out = baos.toByteArray();
        closeQuietly(baos);
        closeQuietly(stream);

        // logid 0 selects the overload without a log id.
        if (logid != 0) {
            return session.postBatchMessage(out, out.length, logid);
        }
        return session.postBatchMessage(out, out.length);
    }

    public void sendKeepAlive() {
        LogUtil.i("HiCoreManager", "sendKeepAlive");
        session.sendKeepAlive();
    }

    /**
     * The token is encoded with the platform default charset, which is UTF-8 on Android. A null
     * token throws. logId 0 selects the overload without a log id. Nothing happens without a
     * session.
     */
    public void loginPublicAccount(String token, long logId) {

        if (session != null) {
            if (logId == 0) {
                session.loginToPublicAccount(token.getBytes(), token.getBytes().length);
            } else {
                session.loginToPublicAccount(token.getBytes(), token.getBytes().length, logId);
            }
        }
    }

}
