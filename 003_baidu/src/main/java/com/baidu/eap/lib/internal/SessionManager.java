/*
 * Manages the login session of the configured account. A login builds a Ticket and authenticates
 * it through AuthService off the main thread. On success it stores the returned Session in the
 * SessionHolder and notifies the SessionListener. Logout clears the holder and notifies the
 * listener while the server logout runs on its own thread. Every read or change of the stored
 * session except getSessionId goes through one lock object, and getSession first waits for the
 * boot thread started by didInit.
 */
package com.baidu.eap.lib.internal;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.baidu.bpit.android.servicelocator.InitializingComponent;
import com.baidu.bpit.android.utils.DigestUtils;
import com.baidu.bpit.android.utils.TestConfigs;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.SessionListener;
import com.baidu.eap.lib.a.a.a.SecretHolder;
import com.baidu.eap.lib.b.Logger;
import com.baidu.eap.lib.models.CaptchaInfo;
import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.eap.lib.models.Session;
import com.baidu.eap.lib.models.Ticket;

import java.util.List;

public class SessionManager extends SessionManagerBase implements InitializingComponent {
    /**
     * The monitor for session state. Java monitors are reentrant, so methods holding it can call
     * each other, as logout does with onReceiveLogout and clearSession.
     */
    private final Object lock = new byte[0];
    BootThread bootThread;

    public SessionManager(Context context, AppConfig config, AuthService ticketHandler,
            SessionHolder sessionHolder, SessionListener receiver, SecretHolder cipher,
            BootThread bootThread) {
        super(context, config, ticketHandler, sessionHolder, receiver, cipher);
        this.bootThread = bootThread;
    }

    /**
     * Called only by acceptNewSession, which already holds the lock and passes a non-null session.
     */
    private void storeSession(@Nullable Session session) {
        synchronized (lock) {
            SessionHolder sessionHolder = getSessionHolder();
            //overwrite what ever stored previously
            sessionHolder.clearSession();
            sessionHolder.setSession(session);
        }
    }

    /**
     * Decides whether a remote logout applies to the local session. A null remote session always
     * logs out. Otherwise the account must equal the configured one, and both tokens must be
     * non-null and equal to the local ones. For example, a remote session with a different eap
     * token keeps the local session.
     */
    private boolean shouldLogout(Session mine, String rmtAccount, Session rmtSession) {
        if (rmtSession != null) {
            boolean sameAccount = isCurrentAccount(rmtAccount, rmtSession);

            boolean sameLoginToken = mine != null
                    && mine.getLoginToken() != null && mine.getLoginToken().equals(
                    rmtSession.getLoginToken()
            );

            boolean sameEapToken = mine != null
                    && mine.getEapToken() != null && mine.getEapToken().equals(
                    rmtSession.getEapToken()
            );

            if (sameAccount && sameLoginToken && sameEapToken) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * The comparison is null-safe, so two null account ids count as equal.
     */
    private boolean isCurrentAccount(String account, @NonNull Session session) {
        return TextUtils.equals(account, getConfig().getAccountId());
    }

    private void checkNotMainThread() {
        // The check is skipped when test configs are on. Otherwise a call on the UI thread is
        // refused with IllegalThreadStateException.
        if (!TestConfigs.TEST
                && Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalThreadStateException("Must not run in Main(UI) Thread");
        }
    }

    @Override
    public Boolean authenticate(Ticket ticket) throws AuthException {
        checkNotMainThread();
        Pair<Session, String> result = getTicketHandler().login(ticket);
        Session session = result.first;
        String secretMsg = result.second;

        // Success needs a non-null session that reports itself available. On failure, newSession
        // and password are left untouched.
        ticket.success = session != null && session.isAvailable();
        if (ticket.success) {
            ticket.newSession = session;
            ticket.password = null;
            if (ticket.rememberMe) {
                ticket.secretMsg = secretMsg;
                // With remember-me, the secret message from AuthService is also written into the
                // first slot of the caller's array when one is given.
                if (ticket.secretMessageCallback != null
                        && ticket.secretMessageCallback.length > 0) {
                    ticket.secretMsg = secretMsg;
                    ticket.secretMessageCallback[0] = ticket.secretMsg;
                }
            }
        }

        return ticket.success;
    }

    public void acceptNewSession(@NonNull String account, @Nullable Session session) {
        Logger.debug("acceptNewSession " + (session == null ? "null" : ""));
        synchronized (lock) {
            // handleTicket passes the configured id itself, so from there this check passes for
            // any non-null session. The login notification carries the session's own account.
            if (session != null && isCurrentAccount(account, session)) {
                storeSession(session);
                getReceiver().notifyLogin(getConfig().getContext(), session.getAccount());
            }
        }
    }

    public void onReceiveLogout(@NonNull String rmtAccount, @Nullable Session rmtSession,
            @Nullable String accMsg) {
        Logger.debug("onReceiveLogout");

        synchronized (lock) {
            SessionHolder sessionHolder = getSessionHolder();
            // Without a valid local session nothing happens, so repeated logout messages have no
            // further effect.
            if (sessionHolder.hasValidSession() && shouldLogout(sessionHolder.getSession(),
                    rmtAccount, rmtSession)) {
                clearSession(accMsg);
            }
        }
    }

    @Override
    public boolean login(String account, String secretMessage, LoginOptions options)
            throws AuthException {
        Ticket t = new Ticket(account);
        t.secretMsg = secretMessage;
        if (options != null) {
            t.vcodeKey = options.vcodeKey;
            t.verifyCode = options.verifyCode;
            t.rememberMe = options.rememberMe;
            t.loginType = options.loginType;

            // The country code is copied only for login type 256; for other types this method does
            // not set it.
            if (256 == t.loginType) {
                t.countryCode = options.countryCode;
            }
        }

        // Authentication exceptions propagate. The session is stored only when authenticate
        // reports success.
        if (authenticate(t)) {
            handleTicket(t);
        }

        return t.success;
    }

    @Override
    public boolean loginWithAccountAndSecrets(String account, String password,
            String[] secretMessage, LoginOptions options) throws AuthException {

        Ticket t = new Ticket(account, password, secretMessage);
        if (options != null) {
            t.vcodeKey = options.vcodeKey;
            t.verifyCode = options.verifyCode;
            t.rememberMe = options.rememberMe;
            t.loginType = options.loginType;

            if (256 == t.loginType) {
                t.countryCode = options.countryCode;
            }
        }
        // Only this login path sets firstTime.
        t.firstTime = true;

        if (authenticate(t)) {
            handleTicket(t);
        }

        return t.success;
    }

    @Override
    public void logout(String from) {
        Logger.info("logout");
        synchronized (lock) {
            SessionHolder sessionHolder = getSessionHolder();

            if (sessionHolder.hasValidSession()) {
                final Session session = sessionHolder.getSession();

                // A non-empty caller value is recorded as the session's acc token before the
                // server logout receives the session.
                if (session != null && from != null && !from.isEmpty()) {
                    session.setAccToken(from);
                }

                final AuthService authService = getTicketHandler();

                final String reason = getPackageName();
                //make it async
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Server logout failures are only printed, and the local clearing
                            // below does not wait for this call.
                            authService.logout(session);
                        } catch (AuthException e) {
                            e.printStackTrace();
                        }
                    }
                }, "logout").start();

                // This reuses the remote logout path with the local session on both sides, so
                // shouldLogout clears it only when both of its tokens are non-null. The reason
                // sent to listeners is the package name.
                onReceiveLogout(getConfig().getAccountId(), session, reason);
            }
        }
    }

    @Override
    public @Nullable
    CaptchaInfo getCaptchaInfo(String username) throws AuthException {
        return getTicketHandler().fetchCaptcha(username);
    }

    @Override
    public void forceLogout(String reason) {
        // Clears without any token check and notifies listeners even when no session was stored.
        clearSession(reason);
    }

    public void onLoginSucceeded(@NonNull String rmtAccount) {

    }

    protected void clearSession(String accMsg) {
        Logger.info("clearSession");
        synchronized (lock) {
            SessionHolder sessionHolder = getSessionHolder();
            String account = null;
            // Without a valid session the account stays null, but listeners are still notified.
            if (sessionHolder.hasValidSession()) {
                account = sessionHolder.getSession().getAccount();
                sessionHolder.clearSession();
            }
            // The listener runs while the lock is held.
            getReceiver().notifyLogout(getConfig().getContext(), account, accMsg);
        }
    }

    public void handleTicket(Ticket ticket) {
        acceptNewSession(getConfig().getAccountId(), ticket.newSession);
        onLoginSucceeded(ticket.username);
    }

    @Override
    public @Nullable
    Session getSession() {
        Logger.debug("getSession called");
        try {
            // Blocks until the boot thread ends. join returns at once if the thread was never
            // started or has already finished. An interrupt is swallowed, so the lookup still
            // proceeds.
            bootThread.join();
        } catch (InterruptedException e) {
        }

        synchronized (lock) {
            SessionHolder sessionHolder = getSessionHolder();
            if (sessionHolder.hasValidSession()) {
                return sessionHolder.getSession();
            }
        }

        return null;
    }

    @Override
    public void didInit() {
        // A Thread can be started only once, so a second call throws IllegalThreadStateException.
        // The factory makes this call once per successful initialization.
        bootThread.start();
    }

    @Override
    public @Nullable
    List<CountryInfo> getCountries() throws AuthException {
        return getTicketHandler().fetchCountryList();
    }

    @Override
    public @Nullable
    String getAccountName() {
        String accountName = null;
        synchronized (lock) {
            SessionHolder sessionHolder = getSessionHolder();
            if (sessionHolder.hasValidSession()) {
                if (sessionHolder.getSession() != null) {
                    accountName = sessionHolder.getSession().getAccount();
                }
            }
        }

        return accountName;
    }

    @Override
    public @Nullable
    String getSessionId() {
        String id = null;
        SessionHolder sessionHolder = getSessionHolder();
        Session session = sessionHolder.getSession();
        if (session != null && session.getLoginToken() != null
                && session.getEapToken() != null) {
            // The id is the SHA-1 hex digest of the login token followed by the eap token. For
            // example, tokens ab and cd are hashed as abcd. A missing token, or no session, yields
            // null.
            String idContent = session.getLoginToken() + session.getEapToken();
            id = DigestUtils.sha1Hex(idContent);
        }

        return id;
    }

    @Override
    public void start() {
        // This only logs, so the boot thread that calls it ends at once and getSession waits only
        // briefly.
        Logger.info("start");
        return;
    }
}
