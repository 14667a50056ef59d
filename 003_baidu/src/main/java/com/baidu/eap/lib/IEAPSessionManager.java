/*
 * Contract for the SDK's session manager. The login calls report success as a boolean or fail with
 * AuthException, and the account-and-password form hands out the secret message through index 0 of
 * its array argument, which a later login call takes back. The getters marked Nullable may return
 * null when the data is not there.
 */
package com.baidu.eap.lib;

import android.support.annotation.Nullable;

import com.baidu.eap.lib.internal.AuthService;
import com.baidu.eap.lib.models.CaptchaInfo;
import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.eap.lib.models.Session;

import java.util.List;

/**
 * The SDK's session: login, logout, and what the current session holds. Implemented by
 * internal.SessionManager; reached through AuthSdk or EapComponentFactory.
 */
public interface IEAPSessionManager {

    /** Kinds of outside token a third-party login hands in; the ordinal is sent as thirdType. */
    enum ThirdPartyTokenType {
        BDUSS
    }

    /** Optional login settings; countryCode is sent only for loginType 256 (phone login). */
    class LoginOptions {
        public String vcodeKey;
        public String verifyCode;
        public boolean rememberMe;
        public int loginType;
        public String countryCode;
    }

    AppConfig getConfig();

    AuthService getTicketHandler();

    /** Logs in with the secret message kept from an earlier login. */
    boolean login(String account, String secretMessage, LoginOptions options) throws AuthException;

    /** Logs in with account and password; secretMessage[0] gets the new secret message. */
    boolean loginWithAccountAndSecrets(String account, String password, String[] secretMessage,
            LoginOptions options) throws AuthException;

    void logout(String from);

    /** Ends the local session at once, without asking the server, telling listeners the reason. */
    void forceLogout(String reason);

    @Nullable
    CaptchaInfo getCaptchaInfo(String username) throws AuthException;

    @Nullable
    Session getSession();

    @Nullable
    List<CountryInfo> getCountries() throws AuthException;

    @Nullable
    String getAccountName();
}
