/*
 * Wallet calls that web pages make through the JS bridge land here, and each call reports its
 * outcome to the page through a BridgeCallHelper built from the incoming param. The navigation
 * calls hand off to the web support object and report success at once. Payment instead registers
 * three persistent listeners that close over one helper, so the result reaches the page only when
 * the wallet side fires one of them. Token auth answers from an asynchronous callback. The risk
 * call gathers user type, device data and a root probe into a JSON object for the page.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeFunction;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.JSMap;
import com.baidu.hi.luckymoney.channel.core.device.ChannelDeviceInfo;
import com.baidu.hi.luckymoney.logic.LuckyMoneyAuthManager;
import com.baidu.hi.luckymoney.logic.MailSapiInit;
import com.baidu.hi.luckymoney.logic.Response;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.io.DataOutputStream;

public class ServiceWalletModule extends HiModule {
    private static final String TAG = "ServiceWalletModule";

    public static final String LISTENER_WALLET_LISTENER = "LISTENER_WALLET_LISTENER";
    public static final String LISTENER_WALLET_SUCCESS = "LISTENER_WALLET_SUCCESS";
    public static final String LISTENER_WALLET_FAIL = "LISTENER_WALLET_FAIL";

    @Override
    public String[] getMultiModule() {
        // Both names returned here are the module names this bridge module is listed under.
        return new String[] {"service" , "wallet"};
    }

    /**
     * 钱包首页
     */
    @JSBridgeMethod
    public void main(JBMap param) {
        BridgeCallHelper callHelper = new BridgeCallHelper(param);

        LogUtil.d(TAG, "WebApp::walletMain");
        // Success is sent as soon as the wallet home is requested, without waiting on anything the
        // wallet screen does.
        getWebSupport().walletMain();
        callHelper.success();
    }

    /**
     * 查询余额
     */
    @JSBridgeMethod
    public void balance(JBMap param) {

        LogUtil.d(TAG, "WebApp::walletBalance");
        BridgeCallHelper callHelper = new BridgeCallHelper(param);
        getWebSupport().walletBalance();
        callHelper.success();
    }

    /**
     * 跳转页面
     */
    @JSBridgeMethod
    public void browse(JBMap param) {

        LogUtil.d(TAG, "WebApp::walletBalance");
        BridgeCallHelper callHelper = new BridgeCallHelper(param);

        String dataString = callHelper.getDataString();
        // Without a data payload nothing is opened and the page gets a failure.
        if (TextUtils.isEmpty(dataString)) {
            callHelper.fail();
            return;
        }

        // The payload must be a JSON object; if it has no "url" key, getString yields null and
        // that null is passed on to walletBrowse.
        JSONObject urlData = JSON.parseObject(dataString);
        String url = urlData.getString("url");
        getWebSupport().walletBrowse(url);
        callHelper.success();
    }

    /**
     * 支付
     */
    @JSBridgeMethod
    public void pay(JBMap param) {
        LogUtil.d(TAG, "WebApp::pay");
        final BridgeCallHelper callHelper = new BridgeCallHelper(param);

        // All three listeners are registered before walletPay starts and share the one callHelper.
        // The general and success listeners both report success, and the fail listener reports
        // failure.
        registerJsFunction(LISTENER_WALLET_LISTENER, new JSMap() {
            @JSBridgeFunction(isPersistent = true)
            public void onBridgeCalled(JBMap param) {
                LogUtil.i(TAG, "onPayWithParam .....");
                callHelper.success();
            }
        });

        registerJsFunction(LISTENER_WALLET_SUCCESS, new JSMap() {
            @JSBridgeFunction(isPersistent = true)
            public void onBridgeCalled(JBMap param) {
                LogUtil.i(TAG, "onPayWithParam .....");
                callHelper.success();
            }
        });

        registerJsFunction(LISTENER_WALLET_FAIL, new JSMap() {
            @JSBridgeFunction(isPersistent = true)
            public void onBridgeCalled(JBMap param) {
                callHelper.fail();
            }
        });

        // For data {"orderInfo":"abc"}, "abc" is used. If data does not parse to an object or
        // lacks that key, the orderInfo entry of the param itself is read instead.
        String orderInfo = param.getString("data");

        JSONObject orderJson = JSON.parseObject(orderInfo);
        if(orderJson != null && orderJson.containsKey("orderInfo")){
            orderInfo = orderJson.getString("orderInfo");
        }else{
            orderInfo = param.getString("orderInfo");
        }

        // No success or fail is sent here; the page learns the payment result only through the
        // listeners registered above.
        getWebSupport().walletPay(orderInfo);
    }

    /**
     * 获取用户token
     */
    @JSBridgeMethod
    public void auth(JBMap param) {

        // The wallet is initialised before the token request.
        WalletManager.getInstance().initWallet(getContext());
        LuckyMoneyAuthManager.getInstance().requestToken(getContext(), new MailSapiInit.MailSapiCallback() {
            @Override public void onSuccess(String token) {
                LogUtil.d(TAG, "BIWebApp SapiTokenStatus " + token);
                // The helper is built inside the callback from the captured param, so the page is
                // answered only once the token request returns.
                BridgeCallHelper helper = new BridgeCallHelper(param);
                // A token that comes back empty is treated as a failure even though the request
                // itself succeeded.
                if (!TextUtils.isEmpty(token)) {
                    helper.success();
                } else {
                    helper.fail();
                }
            }

            @Override public void onFailure(Response response) {
                super.onFailure(response);
                LogUtil.d(TAG, "BIWebApp SapiTokenStatus onResponse " + response.getMessage());
                BridgeCallHelper helper = new BridgeCallHelper(param);
                helper.fail();
            }
        });
    }


    /**
     * Returns true if "su" can be started and exits normally.
     */
    private boolean getRootAhth() {
        // Spawns "su", writes "exit" to it and waits for it to end. Exit code 0 gives true, any
        // other code or any exception gives false. The stream and process are released in finally
        // on both paths.
        Process process = null;
        DataOutputStream os = null;
        try {
            String cmd = "su";
            process = Runtime.getRuntime().exec(cmd);
            os = new DataOutputStream(process.getOutputStream());
            // Sending exit makes the su shell end by itself, so waitFor can return instead of
            // waiting on an open shell.
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.D("*** DEBUG ***", "Unexpected error - Here is what I know: " + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final String RISK_USERTYPE  = "userType";
    private static final String RISK_USERAGENT  = "userAgent";
    private static final String RISK_ISROOT  = "isRoot";
    private static final String RISK_CUID  = "cuid";
    private static final String RISK_VERSION  = "version";

    /**
     * Collects user and device information used for risk control.
     */
    @JSBridgeMethod
    public void riskparams(JBMap param) {
        LogUtil.d(TAG, "WebApp::riskparams");
        BridgeCallHelper helper = new BridgeCallHelper(param);
        JSONObject veinfo = new JSONObject();
        // Enterprise users are sent as 1, all others as 2.
        int usertype = EappManager.getInstance().isEnterpriseUser() ? 1 : 2;
        ChannelDeviceInfo info = ChannelDeviceInfo.getInstance(HiApplication.context);
        String ua = info.getUserAgent();
        // The root probe blocks this call until the su process ends.
        int isRoot = getRootAhth() ? 1 : 0;
        String cuid = info.getCuid();
        veinfo.put(RISK_USERTYPE, usertype);
        veinfo.put(RISK_USERAGENT, ua);
        veinfo.put(RISK_ISROOT, isRoot);
        veinfo.put(RISK_CUID, cuid);
        veinfo.put(RISK_VERSION, "2");


        // The collected fields go back to the page as the success payload, with version fixed at
        // "2".
        helper.success(veinfo);
    }


}
