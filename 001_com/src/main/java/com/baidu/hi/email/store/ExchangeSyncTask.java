/*
 * Base for background Exchange Web Services jobs. run looks up the account for the configured
 * user, builds an ExchangeService and, if that succeeds, hands off to the subclass's runRequest.
 * Credentials, and for proxied access the proxy, session cookie and signature, must be set before
 * the task runs, since initService reads them. Results, errors and progress reach a ResultListener
 * through synchronized notify methods, and cancel clears that listener under the same lock. The
 * TaskListener is told when run ends, whether or not the request threw.
 */
package com.baidu.hi.email.store;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.crypto.CryptoUtil;
import com.baidu.hi.crypto.LoginCipher;
import com.baidu.hi.utils.LogUtil;

import java.net.URI;
import java.net.URISyntaxException;

import microsoft.exchange.webservices.data.core.exception.http.EWSHttpException;
import microsoft.exchange.webservices.data.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.core.WebProxy;

import org.apache.commons.httpclient.Cookie;

public abstract class ExchangeSyncTask implements Runnable {

    public interface TaskListener {
        void onTaskFinished(ExchangeSyncTask task);
    }

    public interface ResultListener {
        void onResult(EmailItem emailItem);

        void onError(int errorCode, String message);

        void onProgress(int percentage);
    }

    private static final String TAG = ExchangeSyncTask.class.getSimpleName();
    /**
     * Created anew on each run by initService; cancel stops it only if it already exists.
     */
    ExchangeService exchangeService;
    private boolean mCanceled;

    private ResultListener listener;

    private TaskListener taskListener;

    /**
     * Assigned by run just before initService, so it is available from runRequest on.
     */
    EmailRecord account;

    private String mUser;
    private String mPassword;

    /**
     * Read through getAttempts; nothing in this class changes it.
     */
    int attempts = 0;


    private boolean ready = true;

    private boolean useProxy = false;

    protected String proxyHost = null;

    protected int mProxyPort;

    private String sessionCookie;
    private String hiSign;

    ExchangeSyncTask(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Locking on this waits out any notify call already in progress, so once this returns no
     * listener callback can start.
     */
    private void removeListener() {
        synchronized (this) {
            LogUtil.d(TAG, "Email::DEBUG removeListener");
            listener = null;
        }
    }

    private boolean initService() {
        exchangeService = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        WebCredentials credentials = new WebCredentials(mUser, mPassword);
        exchangeService.setCredentials(credentials);
        try {
            exchangeService.setUrl(new URI("https://exchange.corp.example/EWS/exchange.asmx"));
            // Proxy, cookies and user agent are applied only in proxy mode; a direct connection
            // sends just the credentials.
            if (useProxy) {
                WebProxy proxy = new WebProxy(proxyHost, mProxyPort);
                exchangeService.setWebProxy(proxy);

                exchangeService.setCookie(buildCookies());
                exchangeService.setUserAgent(buildUserAgent());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (EWSHttpException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    void notifyResult(EmailItem emailItem) {
        synchronized (this) {
            LogUtil.d(TAG, "setResult:" + emailItem.getId());
            if (listener != null) {
                listener.onResult(emailItem);
            }
        }
    }

    public void setListener(ResultListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public void setCredentials(String username, String password) {
        // Only the user name passes through StringCodec.decode; the password is stored as given.
        mUser = StringCodec.decode(username);
        mPassword = password;
    }



    protected String buildEncodedRequest(String sessionCookie, String hiSign) {
        // With cookie "abc" and signature "xyz" the plaintext is "t=abc;s=xyz", which LoginCipher
        // encrypts and CryptoUtil base64-encodes; null or empty cipher output, or an encoding
        // exception, yields "".
        String str = "t=" + sessionCookie + ";" + "s=" + hiSign;

        if (!TextUtils.isEmpty(str)) {
            byte encrypt[] = LoginCipher.encryptToBytes(str);
            if (encrypt != null && encrypt.length > 0) {

                try {
                    return CryptoUtil.base64Encode(encrypt);
                } catch (Exception e) {
                    LogUtil.D(TAG, "getEncodedBase64Request", e);
                }
            }
        }
        return "";
    }

    public abstract boolean execute(EmailItem emailItem);

    void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    /**
     * run does not check mCanceled itself; runRequest implementations can poll isCanceled.
     */
    public void cancel() {
        LogUtil.d(TAG, "Email::DEBUG cancel task:" + this);
        removeListener();
        mCanceled = true;
        if (exchangeService != null) {
            exchangeService.stop();
        }
    }


    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    public void setHiSign(String signature) {
        this.hiSign = signature;
    }

    void notifyError(int errorCode, String message) {
        synchronized (this) {
            LogUtil.d(TAG, "Email::DEBUG setError" + errorCode + " " + message);
            if (listener != null) {
                listener.onError(errorCode, message);
            }
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void run() {
        try {
            account = EmailAccountManager.getInstance().getOrCreateAccount(mUser);
            if (initService()) {
                runRequest();
            } else {
                notifyError(3, "设置EWS参数失败");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        if (taskListener != null) {
            taskListener.onTaskFinished(this);
        }
    }

    void setProgress(int percentage) {
        synchronized (this) {
            if (listener != null) {
                listener.onProgress(percentage);
            }
        }
    }


    public void setProxy(String host, int port) {
        proxyHost = host;
        mProxyPort = port;
    }


    abstract void runRequest();

    public boolean isReady() {
        return ready;
    }

    public int getAttempts() {
        return attempts;
    }


    /**
     * Three secure cookies sharing one domain and path: sessionCookie, hiSign and a fixed version
     * "1.0", which matches the "#ver=1.0#" marker in buildUserAgent.
     */
    protected Cookie[] buildCookies() {

        Cookie cookieBDUser = new Cookie();
        cookieBDUser.setDomain(".corp.example");
        cookieBDUser.setName("BDUSS");
        cookieBDUser.setValue(sessionCookie);

        cookieBDUser.setPath("exchange.corp.example:443");
        cookieBDUser.setSecure(true);


        Cookie cookiehisign = new Cookie();
        cookiehisign.setDomain(".corp.example");
        cookiehisign.setName("hisign");
        cookiehisign.setValue(hiSign);

        cookiehisign.setPath("exchange.corp.example:443");
        cookiehisign.setSecure(true);

        Cookie cookiever = new Cookie();
        cookiever.setDomain(".corp.example");
        cookiever.setName("ver");
        cookiever.setValue("1.0");

        cookiever.setPath("exchange.corp.example:443");
        cookiever.setSecure(true);

        return new Cookie[]{cookieBDUser, cookiehisign, cookiever};
    }

    /**
     * Yields "imclient/<versionName>(android;<OS release>)#ver=1.0#<token>", where the token is
     * buildEncodedRequest over the same cookie and signature; a failed package lookup leaves the
     * version part empty.
     */
    protected String buildUserAgent() {

        String version = "";
        try {
            PackageInfo pi = HiApplication.getInstance().getPackageManager().getPackageInfo(HiApplication.getInstance().getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            version = "";
        }

        return "imclient/" + version + "(android;" + Build.VERSION.RELEASE + ")" + "#ver=1.0#"+ buildEncodedRequest(sessionCookie, hiSign);
    }
}
