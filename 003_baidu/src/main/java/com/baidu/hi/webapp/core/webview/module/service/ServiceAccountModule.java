/*
 * Exposes login, session, current-account, country-code and user-lookup operations to web pages
 * through the JS bridge under the "service" / "account" module names. Each bridge method wraps its
 * params in a BridgeCallHelper and answers through success or fail. selectCountryCode and
 * loadUserInfo reply at once, then deliver the real result later by registering the helper under a
 * listener name and calling executeJsFunction with that name, from a picker callback or a
 * background task. loadUserInfo builds its payload with createResultJSONObj for users or
 * addPublicAccountInfo for public accounts, and the latter depends on a locally cached avatar file
 * that is downloaded on demand.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.activities.CountrySelectActivity;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.core.webview.presenters.AccountInfo;
import com.baidu.hi.webapp.utils.HiModule;
import com.baidu.hi.webapp.utils.BridgeCallHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ServiceAccountModule extends HiModule {

    public static final String LISTENER_SELECT_COUNTRY = "LISTENER_SELECT_COUNTRY";

    public static final String LISTENER_LOAD_USER_INFO = "LISTENER_LOAD_USER_INFO";

    private static final String TAG = "ServiceAccountModule";

    @JSBridgeMethod
    public void gotoLogin(JBMap params) {
        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(params);
        String data = bridgeCallHelper.getDataString();
        LoginLogic.LoginInputData inputData = paraseLoginInputData(data);
        if (inputData == null) {
            bridgeCallHelper.fail("invalid parameter");
            return;
        }

        if (getWebSupport().gotoLogin(inputData)) {
            bridgeCallHelper.success();
        } else {
            bridgeCallHelper.fail("already logined");
        }
    }

    /**
     * Returns null unless accountType, inputType and inputDetail.data are all non-empty, and a
     * null parse result or a missing inputDetail also gives null. For inputType "tel", a missing
     * or empty countryCode falls back to "+86": e.g.
     * {"accountType":"a","inputType":"tel","inputDetail":{"data":"123"}} yields data "123" with
     * country code "+86".
     */
    private LoginLogic.LoginInputData paraseLoginInputData(String data) {
        JSONObject json = JSON.parseObject(data);
        LoginLogic.LoginInputData inputData = null;
        if (json != null) {
            inputData = new LoginLogic.LoginInputData();
            inputData.setAccountType(json.getString("accountType"));
            if (TextUtils.isEmpty(inputData.getAccountType())) {
                return null;
            }
            inputData.setInputType(json.getString("inputType"));
            if (TextUtils.isEmpty(inputData.getInputType())) {
                return null;
            }
            JSONObject inputDetail = json.getJSONObject("inputDetail");
            if (inputDetail != null) {
                inputData.setData(inputDetail.getString("data"));
                if (TextUtils.isEmpty(inputData.getData())) {
                    return null;
                }
                if ("tel".equals(inputData.getInputType())) {
                    inputData.setCountryCode(inputDetail.getString("countryCode"));
                    if (TextUtils.isEmpty(inputData.getCountryCode())) {
                        inputData.setCountryCode("+86");
                    }
                }
                return inputData;
            }
        }
        return null;
    }

    @JSBridgeMethod
    public void login(JBMap params) {
        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(params);
        try {
            getWebSupport().loginPassportNormal();
            bridgeCallHelper.success();
        } catch (Exception e) {
            bridgeCallHelper.fail(e.getMessage());
        }
    }

    @JSBridgeMethod
    public void getSessionId(JBMap params) {
        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(params);
        try {
            // The helper is registered under this listener name before the request starts, so it
            // is already in place when the request runs.
            registerJsFunction("LISTENER_EE_SESSION_GET", bridgeCallHelper);
            // Unlike the other methods this uses org.json; data that is not JSON object text
            // throws here and the call fails with the exception message.
            org.json.JSONObject jsonObject = new org.json.JSONObject(bridgeCallHelper.getDataString());
            getWebSupport().getSessionId(jsonObject);
            bridgeCallHelper.success();
        } catch (Exception ex) {
            LogUtil.E(TAG, "---ee.session.get  无法转成jsonObject--" + ex.getMessage());
            bridgeCallHelper.fail("ee session get exceptionexception: " + ex.getMessage());
        }
    }

    @JSBridgeMethod
    public void get(JBMap params) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(params);
        AccountInfo info = new AccountInfo();
        info.setImid(AccountUtil.getInstance().getCurrentUserId());
        info.setCorpId(AccountUtil.getInstance().getCorpId());
        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        if (userInfo != null) {
            info.setName(userInfo.getDisplayName());
            info.setBaiduId(userInfo.account);
        }
        bridgeCallHelper.success(JSON.toJSONString(info));
    }

    @JSBridgeMethod
    public void selectCountryCode(JBMap params) {
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(params);
        // Without a context the call fails before any listener is registered or picker opened.
        if (getContext() == null) {
            bridgeCallHelper.fail("Context Error");
            return;
        }

        // Registered before the picker opens, so the listener's executeJsFunction call can reach
        // this call's registered helper.
        registerJsFunction(LISTENER_SELECT_COUNTRY, bridgeCallHelper);
        CountrySelectActivity.CountrySelectListener listener = new CountrySelectActivity.CountrySelectListener() {
            @Override
            public void selectCountry(String countryName, String countryCode) {
                Map<String, String> result = new HashMap<>();
                result.put("countryName", countryName);
                result.put("countryCode", countryCode);
                executeJsFunction(LISTENER_SELECT_COUNTRY, "none", result);
            }
        };

        CountrySelectActivity.selectCountryCode(getContext(), listener);
        // "getting" only acknowledges that the picker was launched; the chosen name and code
        // arrive later through LISTENER_SELECT_COUNTRY.
        bridgeCallHelper.success("getting");
    }

    @JSBridgeMethod
    public void loadUserInfo(JBMap params) {
        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(params);
        try {
            registerJsFunction(LISTENER_LOAD_USER_INFO, bridgeCallHelper);
            JSONObject jsonObject = JSONObject.parseObject(bridgeCallHelper.getDataString());
            // Both values arrive as strings. Null data, a missing key or non-numeric text throws
            // here, and the catch below turns that into a failure response.
            final long userId = Long.parseLong(jsonObject.getString("userId"));
            final long userType = Long.parseLong(jsonObject.getString("userType"));
            // The lookup runs on the TaskExecutor, so the success reply below is sent before the
            // result, which reaches the page through LISTENER_LOAD_USER_INFO.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject resultObj;
                    // A userType of 1 is looked up among users in LoginSession; any other value is
                    // treated as a public account id.
                    if (userType == 1) {
                        UserInfo2 userInfo = LoginSession.getInstance().findUser(userId);
                        if (userInfo != null) {
                            resultObj = createResultJSONObj(
                                    200, userInfo.imid,
                                    userInfo.getDisplayName(), userInfo.avatar);
                        } else {
                            // An unknown user produces code 400 carrying only the requested id.
                            resultObj = createResultJSONObj(400, userId, null, null);
                        }
                        executeJsFunction(LISTENER_LOAD_USER_INFO, "none", resultObj);
                        return;
                    }
                    // When no public account is found, the result has the same 400 shape as an
                    // unknown user.
                    PublicAccount pubAccount = PublicAccountLogic.getInstance().findAccount(userId);
                    if (pubAccount != null) {
                        resultObj = new JSONObject();
                        addPublicAccountInfo(resultObj, pubAccount);
                    } else {
                        resultObj = createResultJSONObj(400, userId, null, null);
                    }
                    executeJsFunction(LISTENER_LOAD_USER_INFO, "none", resultObj);
                }
            });
            bridgeCallHelper.success();
        } catch (Exception e) {
            LogUtil.E(TAG, "loadUserInfo  无法转成jsonObject" + e.getMessage());
            bridgeCallHelper.fail("loadUserInfo exception: " + e.getMessage());
        }
    }

    /**
     * With code 200, user_id is written as a string along with the name and picture. With any
     * other code, only a numeric user_id is written: e.g. (400, 42, null, null) gives
     * {"code":400,"user_id":42}.
     */
    JSONObject createResultJSONObj(int code, long userId, String userName, String userPic) {
        JSONObject resultObj = new JSONObject();
        resultObj.put("code", code);
        if (code == 200) {
            resultObj.put("user_id", String.valueOf(userId));
            resultObj.put("user_name", userName);
            resultObj.put("user_pic", userPic);
        } else {
            resultObj.put("user_id", userId);
        }
        return resultObj;
    }

    /**
     * Fills resultObj in place. Code 200 with id, name and picture is written only when
     * getPubAccountHeadPath returns a cached file path; otherwise the code is 400.
     */
    void addPublicAccountInfo(JSONObject resultObj, PublicAccount pubAccount) {
        if (pubAccount != null) {
            String pubAccountHeadPath = getPubAccountHeadPath(pubAccount.getHeadUrl(), pubAccount.getAccountId());
            if (pubAccountHeadPath != null) {
                resultObj.put("code", 200);
                resultObj.put("user_id", pubAccount.getAccountId());
                resultObj.put("user_name", pubAccount.getName());
                resultObj.put("user_pic", pubAccountHeadPath);
            } else {
                resultObj.put("code", 400);
            }
            resultObj.put("user_pic", pubAccount.getHeadUrl());
        } else {
            resultObj.put("code", 400);
        }
    }

    /**
     * 如果公共账号没有头像，就从网络获取。
     */
    private String getPubAccountHeadPath(String headUrl, long accountId) {
        // The cache file name is the account id plus ".jpg" under Constant.YB, e.g. account 42
        // maps to Constant.YB + "42.jpg".
        String headPath = Constant.YB + accountId + ".jpg";
        File headFile = new File(headPath);
        // A download is attempted only when a URL is present and no cached file exists yet.
        if (headUrl != null && !headFile.exists()) {
            HttpClientMgr.getInstance().downloadFile(
                    headUrl,
                    Constant.YB,
                    accountId + ".jpg",
                    null, null);
        }
        // Existence is checked again after the download call, so the path is returned only if the
        // file is present at that moment, otherwise null.
        if (headFile.exists()) {
            return headPath;
        }
        return null;
    }

    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "account"};
    }
}
