/*
 * Answers page-script calls about the browser user's account. dispatch matches a method name to
 * one of three actions: report login status, post a login task, or send user details. Status and
 * details go back to the page through runJsCallback, as a script built around the callback name.
 * Unknown method names get no reply.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.content.Context;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.RegexUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号数据相关jsapi
 */
public class LoginJsApi extends JsFeature {

    /**
     * 用户是否已登录
     *
     * @return true：已登录
     * false：未登录
     */
    private boolean isLoggedIn() {
        return BdSailor.getInstance().getSailorClient().isLogin();
    }

    /**
     * 进行登录操作
     */
    private void doLogin(final String aParams) {
        // Login runs as a posted task carrying this feature and the raw parameters, and no
        // callback is run here.
        RegexUtil.postTask(new LoginRunnable(this, aParams));
    }

    /**
     * 发送用户登录信息
     */
    private void sendLoginUserInfo(String callbackUrl) {
        JSONObject jsResult = new JSONObject();
        JSONObject userinfo = new JSONObject();
        try {
            boolean loginStatus = isLoggedIn();
            jsResult.putOpt("error", loginStatus ? 1 : 0);
            jsResult.putOpt("errormsg", "");
            Context context = BdSailorPlatform.getInstance().getAppContext();
            LoginUserInfo loginUserInfo = BdSailor.getInstance().getSailorClient().getLoginUserInfo(context);

            // userinfo is added only when the user is logged in and the client returns details;
            // otherwise the page gets just error and errormsg.
            if (loginStatus && loginUserInfo != null) {
                userinfo.putOpt("username", loginUserInfo.getUserName());
                userinfo.putOpt("uid", loginUserInfo.getUid());
                userinfo.putOpt("cuid", loginUserInfo.getCuid());
                userinfo.putOpt("userimg", loginUserInfo.getUserImg());
                jsResult.putOpt("userinfo", userinfo);
            }
            String script = RegexUtil.buildJsonCallback(callbackUrl, jsResult.toString());
            runJsCallback(script);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo(String callbackUrl) {
        sendLoginUserInfo(callbackUrl);
    }

    @Override
    public void dispatch(String method, String aParams, String callback) {
        if ("getLoginStatus".equals(method)) {
            // 发送用户登录状态信息.
            String loginStatus = isLoggedIn() ? "1" : "0";
            // For a logged-in user the callback receives 1 wrapped in single quotes; otherwise it
            // receives 0.
            String script = RegexUtil.buildQuotedCallback(callback, loginStatus, "'");
            runJsCallback(script);
        } else if ("login".equals(method)) {
            doLogin(aParams);
        } else if ("getUserInfo".equals(method)) {
            getUserInfo(callback);
        }
    }
}
