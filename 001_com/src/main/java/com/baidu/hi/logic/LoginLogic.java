/*
 * Drives sign-in and sign-out against the message core and keeps the login's state in one shared
 * instance. login and autoLogin both build a LocalLoginInfo and go through startLogin, which
 * stores it, clears the last result, stamps the start time and hands it to NetManager. The core
 * answers through onLoginStateChanged: on success it syncs the clock and records the account; on
 * failure it sets LOGINFAILD, keeps any verify code and sends UI event 1. onLoginSuccess is called
 * later from outside, once the user database is open. logout and the reset methods clear
 * loginResult, loginRequestSeqs and firstLogin, and dropping loginInfo makes the next autoLogin
 * fall back to the saved user.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.eap.lib.models.CountryInfo;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Login;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.KickoutUserCommand;
import com.baidu.hi.bean.command.LoginReadyCommand;
import com.baidu.hi.bean.command.SetUserCommand;
import com.baidu.hi.bean.command.UserSetStatusCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.UserSetResponse;
import com.baidu.hi.common.AccountEntry;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.LocalLoginListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.local.LocalLoginInfo;
import com.baidu.hi.push.hicore.local.LocalLoginResult;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.push.hicore.local.LocalVerifyCode;
import com.baidu.hi.utils.LocalLogReporter;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.VerifyCodeLoader;
import com.baidu.hi.voice.interactor.VoiceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Signs the user in to the message core and out again. A login hands the account to the core
 * (NetManager); the core reports its state through LocalLoginDispatcher. The
 * user database key arrives after a successful login (CipherDbKeyLogic), which then calls
 * onLoginSuccess: the app is ready, the server is told (login_ready), the latest contacts are
 * asked for, and the public-account (XP) login and the timestamps follow.
 * <p>
 * UI events: 0 login done, 1 login failed (arg1 the server code, obj the text to show); the verify
 * code image arrives as VerifyCodeLoader's event 18.
 */
public class LoginLogic implements CommandListener, LocalLoginListener {
    private static final String TAG = "LoginLogic";

    /** User status sent to the server: 1 online, 4 invisible. */
    private static final int STATUS_ONLINE = 1;
    private static final int STATUS_INVISIBLE = 4;

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there never hands out
     * a half-built instance.
     */
    private static volatile LoginLogic instance;

    /** What the last login handed to the core; null while nobody is signed in. */
    public volatile LocalLoginInfo loginInfo;

    /** Sequences of user:set requests (PersonalInfoLogic) whose answers this listener handles. */
    public final Set<Integer> loginRequestSeqs = Collections.synchronizedSet(new HashSet<Integer>());

    /** Set by the first sync after a login (ConversationStatusUpdateLogic); cleared at logout. */
    public final AtomicBoolean firstLogin = new AtomicBoolean(false);

    /**
     * The answer of the last successful login; startLogin clears it, so it is null while a login
     * is pending and after a failed one.
     */
    private volatile LocalLoginResult loginResult;

    /** The account the login screen took for the last login (its input and password). */
    private volatile UserAccount loginAccount;

    /** elapsedRealtime when the last login was handed to the core. */
    private volatile long loginStartElapsed;

    /**
     * What a web page hands to the login screen: the kind of account, the kind of input (tel,
     * email, ...), the input itself and, for tel, the country code.
     */
    public static class LoginInputData {
        private String accountType;
        private String inputType;
        private String data;
        private String countryCode;

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public String getInputType() {
            return inputType;
        }

        public void setInputType(String inputType) {
            this.inputType = inputType;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
    }

    /**
     * Receives the countries a phone number may come from.
     */
    public interface CountryListCallback {
        void onGotSuccess(List<CountryInfo> countries);
    }

    private LoginLogic() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside stops two threads that both saw null from each creating one.
     */
    public static LoginLogic getInstance() {
        if (instance == null) {
            synchronized (LoginLogic.class) {
                if (instance == null) {
                    instance = new LoginLogic();
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ state

    /**
     * Whether someone is signed in. With allowSaved, the saved account that did not sign out and
     * can sign in again by itself (imid and token kept) counts too.
     */
    public boolean isLoggedIn(boolean allowSaved) {
        // Signed in now needs both the LOGIN_READLY status and a current account; either alone is
        // not enough.
        if (HiApplication.getAppStatus2() == HiApplication.AppStatus.LOGIN_READLY
                && AccountManager.getInstance().getCurrentAccount() != null) {
            return true;
        }
        if (!allowSaved) {
            return false;
        }
        // The saved user counts only with a positive imid and a non-empty token; imid 0 or an
        // empty token means it cannot sign in by itself.
        UserInfo2 last = LoginSession.getInstance().getLoginUser();
        return last != null && last.imid > 0 && !TextUtils.isEmpty(last.getToken());
    }

    /** Whether the login screen has to be shown first (see isLoggedIn). */
    public boolean needLogin(boolean allowSaved) {
        return !isLoggedIn(allowSaved);
    }

    /**
     * Same answer as needLogin, as is isNotLoggedIn below.
     */
    public boolean isLoginRequired(boolean allowSaved) {
        return needLogin(allowSaved);
    }

    public boolean isNotLoggedIn(boolean allowSaved) {
        return needLogin(allowSaved);
    }

    public LocalLoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * The saved sign-in of an account name, or null when it was never signed in here.
     */
    public AccountEntry findLoginAccount(String account) {
        // An empty name returns null without asking LoginSession.
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        UserInfo2 user = LoginSession.getInstance().findUser(account);
        if (user == null) {
            return null;
        }
        // The imid goes in as its decimal string, e.g. 12345 becomes "12345".
        return new AccountEntry(account, String.valueOf(user.imid), user.getToken(), user.lastLoginTime);
    }

    // ------------------------------------------------------------------ signing in

    /**
     * Signs in with an account typed in (or known): loginType is how it signs in (6 a Baidu
     * account from the passport page), savedCredentials that the password is the remembered one.
     */
    public void login(UserAccount account, int loginType, boolean savedCredentials) {
        // A null account leaves loginInfo and the app status untouched.
        if (account == null) {
            return;
        }
        // The mode is stored on the account itself, which recordAccount later writes to the users
        // table.
        account.loginMode = loginType;
        LocalLoginInfo info = new LocalLoginInfo();
        // The text the user typed wins; the stored account name is used only when nothing was
        // typed.
        info.account = TextUtils.isEmpty(account.inputAccount) ? account.account : account.inputAccount;
        info.password = account.getPassword();
        info.newUserName = account.newUsername;
        info.bdussLogin = account.getBduss();
        info.stoken = account.getStoken();
        info.autoLogin = savedCredentials;
        LocalLoginInfo previous = loginInfo;
        // A typed code is used only when the previous try got an image (previous.vCode, set by
        // onLoginFailed); otherwise it is dropped and no vCode is sent.
        if (!TextUtils.isEmpty(account.vCode) && previous != null && previous.vCode != null) {
            // The code the user read off the image answers the image the last try got.
            LocalVerifyCode code = previous.vCode;
            // The same LocalVerifyCode object is reused and changed, so the earlier info sees the
            // typed code too, and the image's url goes along with the answer.
            code.code = account.vCode;
            info.vCode = code;
        }
        // Kept so recordAccount can store this account once the core reports success; autoLogin
        // never sets it.
        loginAccount = account;
        startLogin(info);
    }

    /**
     * Opens the login screen with what a web page filled in.
     */
    public void login(Activity activity, LoginInputData data) {
        // The four values travel as extras for the login screen; a null value is put as null.
        Intent intent = new Intent(activity, Login.class);
        intent.putExtra("login_account_type", data.getAccountType());
        intent.putExtra("login_input_type", data.getInputType());
        intent.putExtra("login_input", data.getData());
        intent.putExtra("login_country_code", data.getCountryCode());
        activity.startActivity(intent);
    }

    /**
     * Signs in again with the last login, as an automatic login (after the core restarts, the
     * link comes back or the session expires). Without a last login in this process, the saved
     * account is used; without either nothing happens.
     */
    public void autoLogin(boolean auto) {
        // A last login from this process is reused as the same object, so the changes below alter
        // loginInfo's own fields.
        LocalLoginInfo info = loginInfo;
        if (info == null) {
            UserInfo2 saved = LoginSession.getInstance().getCachedUser();
            // Without a token the saved user cannot sign in by itself, so nothing starts and the
            // app status stays as it is.
            if (saved == null || TextUtils.isEmpty(saved.getToken())) {
                LogUtil.d(TAG, "autoLogin: no account to sign in");
                return;
            }
            info = new LocalLoginInfo();
            info.account = saved.account;
            info.password = saved.getPassword();
            info.bdussLogin = saved.getBduss();
            info.stoken = saved.getStoken();
        }
        // vCode is cleared because an automatic login has nobody to read an image; any code kept
        // from a failed try is dropped.
        info.autoLogin = auto;
        info.vCode = null;
        startLogin(info);
    }

    public void relogin(boolean auto) {
        autoLogin(auto);
    }

    private void startLogin(LocalLoginInfo info) {
        // Stored before the core is called, so onLoginStateChanged and refreshVerifyCode see this
        // login even if the core answers at once.
        loginInfo = info;
        // Cleared so getLoginResult never returns an earlier login's answer while this one runs.
        loginResult = null;
        // Start time for syncServerTime, which passes it with the end time to ServerTimeManager.
        loginStartElapsed = SystemClock.elapsedRealtime();
        HiApplication.setAppStatus(HiApplication.AppStatus.CONNECTING);
        // When the core refuses the login it is failed here: status LOGINFAILD and UI event 1 with
        // arg1 0 and the generic text.
        if (!NetManager.getInstance().login(info)) {
            LogUtil.e(TAG, "login: the core took no login");
            HiApplication.setAppStatus(HiApplication.AppStatus.LOGINFAILD);
            UIEvent.getInstance().sendEvent(1, 0, 0,
                    HiApplication.context.getString(R.string.login_failed), null);
        }
    }

    /**
     * Asks for a fresh verify code image for the login that waits for one.
     */
    public void refreshVerifyCode() {
        // Only a login that failed with an image (vCode with a url) can fetch it again; otherwise
        // UI event 23 is sent.
        LocalLoginInfo info = loginInfo;
        if (info != null && info.vCode != null && !TextUtils.isEmpty(info.vCode.url)) {
            VerifyCodeLoader.getInstance().downloadVerifyCode(info.vCode.url, false);
        } else {
            UIEvent.getInstance().sendEvent(23);
        }
    }

    @Override
    public void onLoginStateChanged(LocalLoginState state, long err, LocalLoginResult result) {
        // A null state is ignored.
        if (state == null) {
            return;
        }
        LocalLoginState.state_enum value = state.toStateEnum();
        // Success needs both LS_LOGGEDIN and an err that maps to SUCCESS; LS_LOGGEDIN with any
        // other code falls through to the failure path below.
        if (value == LocalLoginState.state_enum.LS_LOGGEDIN && StausCode.valueOf((int) err) == StausCode.SUCCESS) {
            // The user database key follows; CipherDbKeyLogic then calls onLoginSuccess.
            loginResult = result;
            // Clock first, then the account; onLoginSuccess is not called from here.
            syncServerTime(result);
            recordAccount(result);
            return;
        }
        // LS_UNLOGIN always means failure; states other than the three handled are ignored.
        if (value == LocalLoginState.state_enum.LS_LOGGEDIN || value == LocalLoginState.state_enum.LS_UNLOGIN) {
            onLoginFailed(err, result);
        } else if (value == LocalLoginState.state_enum.LS_OFFLINE) {
            LocalLoginInfo info = loginInfo;
            // All three must hold: a login exists, it was not automatic, and the app still waits
            // in CONNECTING. An automatic login going offline, for example, only sets OFFLINE.
            if (info != null && !info.autoLogin
                    && HiApplication.getAppStatus2() == HiApplication.AppStatus.CONNECTING) {
                // A login the user started ended without reaching the server: the login screen
                // stops waiting and says so.
                onLoginFailed(err, result);
            } else {
                HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
                // The link is down: the recent list's bar shows what the network is like.
                ConversationStatusUpdateLogic.getInstance().endTunnelConnect(false);
            }
        }
    }

    /**
     * Sets the server clock from the login answer: its time (seconds, or milliseconds when it is
     * that large) plus half the time the login took.
     */
    private void syncServerTime(LocalLoginResult result) {
        // No time, or an empty one, leaves the clock and serverTimeCorrect as they are.
        if (result == null || TextUtils.isEmpty(result.serverTime)) {
            return;
        }
        try {
            // trim allows spaces around the digits; other text throws and is only logged.
            long time = Long.parseLong(result.serverTime.trim());
            // Values below 10^11 are taken as seconds: 1,000,000,000 becomes 1,000,000,000,000 ms,
            // while a value already in ms is left alone.
            if (time < 100000000000L) {
                time *= 1000L;
            }
            ServerTimeManager.getInstance().syncServerTime(loginStartElapsed, SystemClock.elapsedRealtime(), time);
            // Set only after a parsed time was passed on; a bad value leaves it unchanged.
            TimestampLogic.serverTimeCorrect = true;
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "server time: " + result.serverTime);
        }
    }

    /**
     * Records the account the login screen took (its input and password) under the id the login
     * result gives, as the signed-in one: in the users table and the saved sign-ins. An automatic
     * login signs in an account that is recorded already.
     */
    private void recordAccount(LocalLoginResult result) {
        // Only login(UserAccount, ...) sets this and nothing clears it, so it is null only when no
        // account was taken in this process; then nothing is recorded.
        UserAccount account = loginAccount;
        if (account == null) {
            return;
        }
        // The imid comes from the result, replacing whatever the account held.
        account.imid = Long.parseLong(result.imid);
        // Wall-clock time here, unlike the elapsed time used for the server clock.
        account.lastLoginTime = System.currentTimeMillis();
        // Without a bduss in the answer the account keeps the one it signed in with.
        if (result.loginAckExt != null && !TextUtils.isEmpty(result.loginAckExt.bduss)) {
            // The session the server gives (bduss_login) is the token a later start signs in with.
            account.setBduss(result.loginAckExt.bduss);
            account.saveUuapCookie();
        }
        // The row is written and marked signed in first, then LoginSession learns the account and
        // makes its imid current.
        UserDbUtil.getInstance().insertUser(account);
        UserDbUtil.getInstance().setUserLogin(account.imid);
        LoginSession.getInstance().addUser(account);
        LoginSession.getInstance().setCurrentImid(account.imid);
    }

    private void onLoginFailed(long err, LocalLoginResult result) {
        LogUtil.w(TAG, "login failed: " + err);
        // Set before any verify code is handled, so the status shows failure even when an image
        // follows.
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGINFAILD);
        LocalLoginInfo info = loginInfo;
        // An image url in the result means a verify code is asked for; the object is kept on
        // loginInfo so the next login(UserAccount, ...) answers it and refreshVerifyCode can fetch
        // it again.
        if (result != null && result.vCode != null && !TextUtils.isEmpty(result.vCode.url)) {
            // With no loginInfo the image is still fetched, but nothing holds its vCode for the
            // answer.
            if (info != null) {
                info.vCode = result.vCode;
            }
            VerifyCodeLoader.getInstance().downloadVerifyCode(result.vCode.url, false);
        }
        // Code 463 picks the wrong-password text; every other code, the image case too, gets the
        // generic text, and event 1 carries the code as arg1.
        String text = err == 463
                ? HiApplication.context.getString(R.string.login_error_wrong_password)
                : HiApplication.context.getString(R.string.login_failed);
        UIEvent.getInstance().sendEvent(1, (int) err, 0, text, null);
    }

    /**
     * The rest of a login once the user database is open: the app is ready, the server learns it
     * (login_ready), the first page of latest contacts is asked for (its answer starts the sync),
     * the account's last login is stored, then the public-account login and the timestamps start;
     * the log reporter learns the user and the voice stack starts. The user's stored message
     * settings become HiApplication.userInfo, which the notifications read.
     */
    public void onLoginSuccess(LocalLoginResult result) {
        // Set before the status turns LOGIN_READLY, so code reacting to the ready status finds the
        // settings in place.
        HiApplication.userInfo = SettingLogic.getInstance().getUserInfo();
        HiApplication.setAppStatus(HiApplication.AppStatus.LOGIN_READLY);
        LocalLoginInfo info = loginInfo;
        // Tells the server whether this was an automatic login; a null loginInfo counts as not
        // automatic.
        NetManager.getInstance().send(new LoginReadyCommand(info != null && info.autoLogin));
        // Messages a restart left "sending" are reset and sent again.
        TaskExecutor.getInstance().execute(new ResetPendingTask(MessageManager.getInstance()));
        // A null result gives log id 0, both here and to the public-account login below.
        ConversationLogic.getInstance().startLatestContacts(result == null ? 0 : result.logId);
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            LoginSession.getInstance().updateLastLoginTime(account.imid, System.currentTimeMillis());
        }
        XPLoginLogic.getInstance().startLogin(result == null ? 0 : result.logId);
        TimestampLogic.getInstance().requestTimestamp();
        LocalLogReporter.getInstance().reportUserInfo();
        VoiceEngine.getInstance().startWork(HiApplication.context);
        UIEvent.getInstance().sendEvent(0);
    }

    // ------------------------------------------------------------------ signing out

    /**
     * Signs out: the core drops the link, the account stays saved but no longer signed in, and
     * the voice stack stops.
     */
    public void logout() {
        // The account is taken before the core is told to sign out, and LoginSession then marks
        // that imid as signed out.
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        NetManager.getInstance().logout();
        if (account != null) {
            LoginSession.getInstance().onLogout(account.imid);
        }
        resetLoginState();
        // Dropping loginInfo means a later autoLogin can only use the saved user.
        loginInfo = null;
        HiApplication.setAppStatus(HiApplication.AppStatus.OFFLINE);
        VoiceEngine.getInstance().stopWork(false);
    }

    /** Forgets the state of the current login (results and pending answers). */
    public void resetLoginState() {
        loginResult = null;
        // Pending user:set requests are forgotten, so a late answer or timeout for one sends no
        // event.
        loginRequestSeqs.clear();
        firstLogin.set(false);
    }

    /** Forgets the login entirely, as after a crash: the next start signs in from scratch. */
    public void resetLogin() {
        // Unlike logout, the core, the app status and the voice stack are left alone.
        resetLoginState();
        loginInfo = null;
    }

    // ------------------------------------------------------------------ status and sessions

    /**
     * Shows the user invisible (or online again) to the others.
     */
    public void setInvisible(boolean invisible) {
        // The local copy changes at once, before any server answer; without a current account only
        // the request is sent.
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            account.isHide = invisible;
            account.userStatus = invisible ? STATUS_INVISIBLE : STATUS_ONLINE;
        }
        NetManager.getInstance().send(new UserSetStatusCommand(invisible ? STATUS_INVISIBLE : STATUS_ONLINE, null));
    }

    /** Signs one of the user's other sessions out (its device). */
    public void kickoutPeer(ClientInfo peer) {
        // A null peer sends nothing.
        if (peer == null) {
            return;
        }
        NetManager.getInstance().send(new KickoutUserCommand(AccountManager.getInstance().getCurrentUid(), peer));
    }

    /** Signs the desktop session out. */
    public void exitDesktop(ClientInfo desktop) {
        // The desktop is signed out with the same command as any other session.
        kickoutPeer(desktop);
    }

    /**
     * Fetches the countries a phone number may come from; callback gets them on a worker thread,
     * or an empty list when they can't be had.
     */
    public void requestCountryList(final CountryListCallback callback) {
        // Runs on TaskExecutor's thread, so the fetch never blocks the caller; the callback runs
        // there too.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CountryInfo> countries = null;
                // Any exception, like a null result, gives an empty list, so the callback always
                // runs once with a non-null list.
                try {
                    countries = com.baidu.eap.lib.internal.EapComponentFactory.getInstance().getSessionManager()
                            .getTicketHandler().fetchCountryList();
                } catch (Exception e) {
                    LogUtil.e(TAG, "requestCountryList", e);
                }
                callback.onGotSuccess(countries == null ? new ArrayList<CountryInfo>() : countries);
            }
        });
    }

    // ------------------------------------------------------------------ server answers

    @Override
    public List<String> getCommandNames() {
        // Answers and timeouts of these commands reach onResponse and onCommandTimeout;
        // login_ready is listed by its key rather than its name.
        List<String> names = new ArrayList<>();
        names.add(SetUserCommand.getCommandName());
        names.add(KickoutUserCommand.getCommandName());
        names.add(LoginReadyCommand.getCommandKey());
        return names;
    }

    /**
     * A user:set the user asked for (registered in loginRequestSeqs) tells the profile screens
     * whether it went through: 36885 done, 35 failed.
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // remove returns true only for a registered sequence, so each request sends at most one
        // event, whichever of answer or timeout comes first; other user:set answers pass through.
        if (response instanceof UserSetResponse && loginRequestSeqs.remove(response.seq)) {
            if (response.statusCode == StausCode.SUCCESS) {
                UIEvent.getInstance().sendEvent(36885);
            } else {
                UIEvent.getInstance().sendEvent(35);
            }
        }
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        // A timed-out request counts as failed and sends event 35.
        if (command != null && loginRequestSeqs.remove(command.seq)) {
            UIEvent.getInstance().sendEvent(35);
        }
    }
}
