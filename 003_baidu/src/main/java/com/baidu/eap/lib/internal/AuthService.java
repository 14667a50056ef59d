/*
 * Runs the SDK's account calls. Each public method builds a request from the shared AppConfig,
 * sends it through NetworkClient.execute and turns a successful response into a model: a
 * CaptchaInfo, a Session with a message, or a country list. A response that is not successful
 * becomes an AuthException built from that response. Login and logout pass any caught
 * AuthException through handleAuthException before it reaches the caller. Login also keeps a
 * static clock offset that corrects request timestamps after the server reports a time mismatch.
 */
package com.baidu.eap.lib.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.AuthSdk;
import com.baidu.eap.lib.NeedCaptchaException;
import com.baidu.eap.lib.models.CaptchaInfo;
import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.eap.lib.models.Session;
import com.baidu.eap.lib.models.Ticket;
import com.baidu.eap.lib.network.ApiResponse;
import com.baidu.eap.lib.network.NetworkClient;
import com.baidu.eap.lib.requests.CaptchaRequest;
import com.baidu.eap.lib.requests.CountryInfoRequest;
import com.baidu.eap.lib.requests.LoginRequest;
import com.baidu.eap.lib.requests.LogoutRequest;
import com.baidu.eap.lib.a.a.Encryptor;
import com.baidu.eap.lib.b.Logger;

import java.util.List;

public class AuthService {

    private static final String TAG = AuthService.class.getSimpleName();

    private final AppConfig config;
    private NetworkClient client;
    private Encryptor enc;

    public AuthService(AppConfig config, NetworkClient client, Encryptor encryptor) {
        this.config = config;
        this.client = client;
        this.enc = encryptor;
    }

    /**
     * Rethrows every non-null exception. When the exception asks for logout, it first makes the
     * AuthSdk singleton log out with the exception's localized message; otherwise it only prints
     * the stack trace. A null argument returns without throwing.
     */
    private void handleAuthException(AuthException e) throws AuthException {
        if (e == null)
            return;

        if (e.shouldLogout()) {
            AuthSdk.getInstance().forceLogout(e.getLocalizedMessage());
        } else {
            e.printStackTrace();
        }
        throw e;
    }

    private NetworkClient getClient() {
        return client;
    }

    /**
     * Errors thrown by execute propagate unchanged. A response that arrives but is not successful
     * becomes an AuthException. The returned key comes from the response, not from the argument.
     */
    @Nullable
    public CaptchaInfo fetchCaptcha(String vcodeKey) throws AuthException {
        CaptchaRequest request = new CaptchaRequest(config, vcodeKey);
        CaptchaRequest.Response resp = getClient().execute(request);
        if (resp.isSuccess()) {
            return new CaptchaInfo(resp.imageUrl, resp.vcodeKey);
        } else
            throw new AuthException(getContext(), resp);
    }

    /**
     * A null session is ignored. The outcome is only logged, so an unsuccessful logout response
     * does not throw; only an AuthException from sending reaches the caller, after
     * handleAuthException.
     */
    public void logout(Session session) throws AuthException {
        if (session == null)
            return;
        LogoutRequest logoutRequest = null;
        try {
            logoutRequest = new LogoutRequest(config,
                    session.getAccToken(), session.getEapToken());
            ApiResponse resp = getClient().execute(logoutRequest);
            Logger.debug("Logout " + (resp.isSuccess()?"success":"failed"));
        } catch (AuthException e) { handleAuthException(e); }
    }

    /**
     * Milliseconds to add to the local clock to approximate server time. It is static, so one
     * correction serves every later login in the process.
     */
    private static long serverTimeDiff = 0;

    @NonNull
    public Pair<Session, String> login(Ticket ticket) throws AuthException {
        // At most two attempts are made. A 445 reply with a non-negative server time raises
        // retryCount to 1 and loops once more; a second 445 raises it to 2, ends the loop and
        // returns a pair of nulls. Every other failure throws.
        int retryCount = 0;
        do {
            long currentTime = System.currentTimeMillis();
            LoginRequest loginReq = new LoginRequest(config, ticket, enc, currentTime + serverTimeDiff);
            try {
                LoginRequest.Response resp = getClient().execute(loginReq);
                if (resp.isSuccess()) {
                    Session session = new Session();
                    session.setLoginToken(resp.loginToken);
                    session.setEapToken(resp.eapToken);
                    session.setAccount(resp.account);
                    session.setUid(resp.uid);
                    return new Pair<>(session, resp.sMsg);
                } else {
                    if (resp.getCode() == 445) {
                        if (resp.getServerTime() < 0) {
                            Log.w(TAG, "Fail to retry login using serverTimeDiff: Illegal serverTimeDiff! " +
                                    "Stop and throw");
                            throw new AuthException(getContext(), resp);
                        } else {
                            // Example: a server time of 1000500 against a local time of 1000000
                            // gives an offset of 500, so the retry stamps its request with now +
                            // 500.
                            serverTimeDiff = resp.getServerTime() - System.currentTimeMillis();
                            Log.w(TAG, "Time is not sync with ServerTime, retry using new serverTimeDiff");
                            retryCount++;
                        }
                    } else {
                        if (resp.needCaptchaNextTime())
                            throw new NeedCaptchaException(getContext(), resp, resp.captchaKey);
                        throw new AuthException(getContext(), resp);
                    }
                }
            } catch (AuthException e) { handleAuthException(e); }
        } while (retryCount <= 1);

        return new Pair<>(null, null);
    }

    @Nullable
    public List<CountryInfo> fetchCountryList() throws AuthException {
        CountryInfoRequest request = new CountryInfoRequest(config);
        CountryInfoRequest.Response resp = getClient().execute(request);
        if (resp.isSuccess())
            return resp.countryInfoList;
        else
            throw new AuthException(getContext(), resp);
    }

    protected Context getContext() {
        return config.getContext();
    }
}
