/*
 * Signs a user into the app through the Passport SDK's web login or registration pages and then
 * hands the resulting session to the app's own login. Both start methods read the SDK's shared
 * session after success. If the session has no username, fillUserName asks the Passport user-info
 * service and may open LoginUN so the user can pick one. Otherwise getStokenAndLogin fetches a
 * ticket for the "im_hi" product and builds a UserAccount for LoginLogic. Several callbacks cast
 * the given Activity to Login, so callers pass a Login screen.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.bpit.android.device.ClientInfoHelper;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Login;
import com.baidu.hi.activities.LoginUN;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.utils.LogUtil;
import com.baidu.mail.utils.LogUtils;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.dto.PassNameValuePair;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebRegDTO;
import com.baidu.sapi2.result.GetTplStokenResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stateless helper: every member is static, and the SDK's session is the only state the flows
 * share.
 */
public class PassportLogic {

    /**
     * 获取Stoken 立刻登录
     *
     * @param account
     * @param activity
     */
    public static void getStokenAndLogin(final SapiAccount account, final Activity activity) {
        // Asynchronous: it returns at once, and the app login starts only from inside the SDK
        // callback.
        LogUtils.e("PassportLogic", "getStokenAndLogin");
        // Only the "im_hi" product is requested, and hiServerLogin reads the ticket back from the
        // result map under that same key.
        List<String> products = Arrays.asList("im_hi");
        // The request is made with the account's bduss, passed as the second argument after the
        // callback.
        SapiAccountManager.getInstance().getAccountService().getTplStoken(new GetTplStokenCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final GetTplStokenResult getTplStokenResult) {
                LogUtils.e("PassportLogic", "getStokenAndLogin onSuccess");
                // Success and failure both continue to the app login; the result only decides
                // whether a token is present.
                hiServerLogin(getTplStokenResult);
            }

            @Override
            public void onFailure(final GetTplStokenResult getTplStokenResult) {
                LogUtils.e("PassportLogic", "getStokenAndLogin onFailure");
                // On failure the result usually has no ticket map, so the app login proceeds with
                // a null token.
                hiServerLogin(getTplStokenResult);
            }

            @Override
            public void onFinish() {
            }

            // Builds the app-side account from the Passport account and starts the app login on
            // whichever thread the SDK uses for its callbacks.
            private void hiServerLogin(final GetTplStokenResult getTplStokenResult) {
                LogUtils.e("PassportLogic", "hiServerLogin");

                String token = null;
                // An empty username or bduss is only logged; the login still goes ahead with those
                // values.
                if (TextUtils.isEmpty(account.username) || TextUtils.isEmpty(account.bduss)) {
                    LogUtil.e("PassportLogic", "getStokenAndLogin: " + account.username + "|bdussEmpty="
                            + TextUtils.isEmpty(account.bduss));
                }
                // Guards both a null result and a missing map, leaving token null in either case.
                if (getTplStokenResult != null && getTplStokenResult.tplStokenMap != null) {
                    token = getTplStokenResult.tplStokenMap.get("im_hi");
                }

                UserAccount userAccount = new UserAccount(account.username, account.bduss, token);
                userAccount.setUid(account.uid);
                // The password is blank because the user has already signed in through Passport.
                userAccount.setPassword("");

                //deviceid
                userAccount.setDeviceId(ClientInfoHelper.getBaiduDeviceId(HiApplication.context));
                // The CUID is set to the device id read just above, so both always hold the same
                // value.
                userAccount.setDeviceType(ClientInfoHelper.getDeviceType());
                userAccount.setCuid(userAccount.getDeviceId());
                // fromPassport, the empty password, login source 5 and the arguments to
                // LoginLogic.login are passed as they are; their meaning belongs to UserAccount
                // and LoginLogic.
                userAccount.fromPassport = true;
                userAccount.setLoginSource(5);

                // The loading state is shown only when the caller is a Login screen; other
                // activities still log in, but without the indicator or the cache clean-up.
                if (activity instanceof Login) {
                    ((Login) activity).showLoginLoading();
                }
                // The cache clean-up thread starts right after this call returns.
                LoginLogic.getInstance().login(userAccount, 6, false);
                if (activity instanceof Login) {
                    ((Login) activity).startCleanWebViewCahceThread();
                }

                // Marks the first login as done as soon as the login request is issued, without
                // waiting for its outcome.
                PreferenceUtil.setFirstLogin(false);

                LogUtils.e("PassportLogic", "hiServerLogin end");
            }
        }, account.bduss, products);
    }

    /**
     * 通过Passport  登录
     *
     * @param activity
     */
    public static void startPassportLogin(final Activity activity) {
        // Sets up a username-style web login that also accepts overseas phone numbers and may
        // prefill a preset account name.
        LogUtils.e("PassportLogic", "gotoPassLogin");
        final PassportSDK instance = PassportSDK.getInstance();

        WebLoginDTO webLoginDTO = new WebLoginDTO();
        // The raw list mixes a constant with PassNameValuePair objects, which is why it is not
        // typed.
        webLoginDTO.loginType = "extra_login_with_username";
        //支持海外手机号
        List extraList = new ArrayList();
        extraList.add(SapiWebView.EXTRA_SUPPORT_OVERSEAS_PHONE_NUMBER);
        //加入预置账号
        if (PreferenceUtil.isPresetAccountEnabled()) {
            // When preset accounts are enabled, activity must be a Login, because this cast is
            // made with no instanceof check.
            List<String> userList = ((Login) activity).demesticUserList;
            if (null != userList && !userList.isEmpty()) {
                // Only the first preset username is prefilled, as the "loginUserName" parameter.
                extraList.add(new PassNameValuePair("loginUserName", userList.get(0)));
                LogUtil.d("PassportLogic", "Preset account:" + userList.get(0));
            }
        }
        webLoginDTO.extraParams = extraList;
        instance.startLogin(new WebAuthListener() {
            @Override
            public void beforeSuccess(final SapiAccount sapiAccount) {
            }

            @Override
            public void onSuccess(final WebAuthResult webAuthResult) {
                LogUtils.e("PassportLogic", "startLogin onSuccess");
                // The username and bduss are read from the SDK's current session, not from
                // webAuthResult.
                SapiAccount session = SapiAccountManager.getInstance().getSession();
                // A session without a bduss cannot be used for the ticket request, so it ends with
                // a toast instead.
                if (session != null && !TextUtils.isEmpty(session.bduss)) {

                    // A session with a bduss but no username goes through fillUserName before any
                    // app login.
                    if (TextUtils.isEmpty(session.username)) {
                        fillUserName(activity);
                    } else {
                        getStokenAndLogin(session, activity);
                    }
                } else {
                    Toast.makeText(activity, "User account or token is empty.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final WebAuthResult webAuthResult) {
                LogUtils.e("PassportLogic", "startLogin onFailure");
                // Every failure except result code -301 shows a toast with the SDK's message; -301
                // fails silently.
                if (webAuthResult.getResultCode() != -301) {
                    Toast.makeText(activity, "登录失败" + webAuthResult.getResultMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, webLoginDTO);
    }

    /**
     * 通过 Passport注册登录
     *
     * @param activity
     */
    public static void startPassportRegister(final Activity activity) {

        // Same success path as startPassportLogin, but it opens mobile-number registration and
        // never adds a preset account.
        final PassportSDK instance = PassportSDK.getInstance();

        WebRegDTO webLoginDTO = new WebRegDTO();
        // The variable is a registration DTO even though it is named like the login one.
        webLoginDTO.regType = "extra_mobile_reg";
        //支持海外手机号
        List extraList = new ArrayList();
        extraList.add(SapiWebView.EXTRA_SUPPORT_OVERSEAS_PHONE_NUMBER);
        webLoginDTO.extraParams = extraList;
        instance.startRegister(new WebAuthListener() {
            @Override
            public void onSuccess(final WebAuthResult webAuthResult) {

                // The newly registered user is read from the SDK session, which the SDK has set by
                // the time success is reported.
                SapiAccount session = SapiAccountManager.getInstance().getSession();

                if (session != null && !TextUtils.isEmpty(session.bduss)) {

                    if (TextUtils.isEmpty(session.username)) {
                        fillUserName(activity);
                    } else {
                        getStokenAndLogin(session, activity);
                    }
                } else {
                    // user account or token is empty
                    Toast.makeText(activity, "User account or token is empty.", Toast.LENGTH_SHORT).show();
                }
            }

            // Registration failures are ignored: no toast, no log.
            @Override
            public void onFailure(final WebAuthResult webAuthResult) {
            }
        }, webLoginDTO);
    }

    /**
     * 通过服务器补充用户名字的逻辑
     *
     * @param activity
     */
    static void fillUserName(final Activity activity) {
        // Reads the session again instead of taking it as a parameter, so it can be called from
        // any flow after the SDK has stored a session.
        LogUtils.e("PassportLogic", "fillUserName");
        SapiAccount session = SapiAccountManager.getInstance().getSession();
        // The username may have been filled in since the caller checked, and in that case this
        // logs in straight away.
        if (session != null && !TextUtils.isEmpty(session.username)) {
            getStokenAndLogin(session, activity);
        } else if (session != null) {
            // call UserInfo API to check whether the user has a username
            SapiAccountManager.getInstance().getAccountService().getUserInfo(
                    new GetUserInfoCallback() {
                        @Override
                        public void onStart() {
                            // Shows loading only on a live screen, and (like onFinish) assumes
                            // activity is a Login.
                            if (activity != null && !activity.isFinishing()) {
                                ((Login) activity).showLoginLoading();
                            }
                        }

                        @Override
                        public void onSuccess(final GetUserInfoResult getUserInfoResult) {
                            // The username is checked in the server's user info, not in the cached
                            // session.
                            if (TextUtils.isEmpty(getUserInfoResult.username)) {

                                Intent intent = new Intent();

                                intent.setClass(activity, LoginUN.class);
                                // Still no username, so LoginUN is opened with request code 256;
                                // the follow-up happens in the calling activity's result handling.
                                activity.startActivityForResult(intent, 256);
                            } else {
                                // The session is read again here rather than reusing the captured
                                // one.
                                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                                getStokenAndLogin(sapiAccount, activity);

                            }
                        }

                        @Override
                        public void onFailure(final GetUserInfoResult getUserInfoResult) {
                            // The toast shows the message followed by the code in brackets;
                            // message "err" with code 7 gives "err(7)".
                            int resultCode = getUserInfoResult.getResultCode();
                            String errMsg = getUserInfoResult.getResultMsg();
                            if (activity != null) {
                                Toast.makeText(activity
                                        , String.format(Locale.getDefault(), "%s(%d)", errMsg, resultCode)
                                        , Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure and clears the loading alert started
                            // in onStart.
                            if (activity != null) {
                                ((Login) activity).closeLoadingAlert();
                            }
                        }

                        @Override
                        public void onBdussExpired(final GetUserInfoResult getUserInfoResult) {
                            // An expired bduss shows only the server message; no new login is
                            // started.
                            String errMsg = getUserInfoResult.getResultMsg();
                            if (activity != null) {
                                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, session.bduss);
        }
    }
}
