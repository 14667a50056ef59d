/*
 * Serves as the single entry point host apps call to initialize the wallet, pay, bind cards, check
 * passwords, run real-name auth, query or change the pre-cashier pay method, and open H5 or native
 * modules. Most operations follow one path: ask WalletLoginHelper whether a user is logged in, run
 * its login flow first if not, then hand the request to the BaiduPay singleton and report the
 * outcome through the caller's callback. The string-based JSON entry points parse a request
 * object, forward it to a typed overload of the same name, and wrap the answer in a {"result",
 * "cnt":{"data": base64}} envelope built by buildResultJson and buildErrorResponse. The lazily
 * created singleton holds the application context, security listener and login domain. Payments
 * read appContext, so initWallet must run before them. Routing state for the remote-pay and
 * pre-cashier flags lives in PayDataCache, and each pay entry sets or resets it before continuing.
 */
package com.baidu.wallet.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.android.minipay.api.MiniBaiduWallet;
import com.baidu.android.minipay.api.MiniPayCallBack;
import com.baidu.android.pay.BindBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.apollon.armor.SafePay;
import com.baidu.apollon.beans.IBeanResponseCallback;
import com.baidu.apollon.statistics.PayStatisticsUtil;
import com.baidu.apollon.utils.Base64Utils;
import com.baidu.apollon.utils.ChannelUtils;
import com.baidu.apollon.utils.CheckUtils;
import com.baidu.apollon.utils.FileCopyUtils;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.JsonUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.apollon.utils.support.Base64;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.BindType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.baidu.sapi2.utils.enums.Switch;
import com.baidu.wallet.BaiduWalletServiceController;
import com.baidu.wallet.BaiduWalletServicePluginMap;
import com.baidu.wallet.base.remotepay.RemotePayStatUtils;
import com.baidu.wallet.base.controllers.PayController;
import com.baidu.wallet.base.nopassauth.OtpTokenUtils;
import com.baidu.wallet.base.statistics.StatServiceEvent;
import com.baidu.wallet.base.statistics.StatSettings;
import com.baidu.wallet.base.statistics.SyncHttpImpl;
import com.baidu.wallet.core.BaseActivity;
import com.baidu.wallet.core.DebugConfig;
import com.baidu.wallet.core.beans.BeanConstants;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.BaiduWalletUtils;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.paysdk.api.BaiduPay;
import com.baidu.wallet.paysdk.api.BindCardEntry;
import com.baidu.wallet.paysdk.beans.PayBeanFactory;
import com.baidu.wallet.paysdk.beans.GetWalletInterfaceBean;
import com.baidu.wallet.paysdk.datamodel.CardAddResponse;
import com.baidu.wallet.paysdk.datamodel.PayRequest;
import com.baidu.wallet.paysdk.datamodel.PrecashierCreateOrderResponse;
import com.baidu.wallet.paysdk.datamodel.SdkInitResponse;
import com.baidu.wallet.paysdk.datamodel.WalletInterfaceResponse;
import com.baidu.wallet.paysdk.precashier.IDefaultPayMethodCallback;
import com.baidu.wallet.paysdk.precashier.IModifyPayTypeCallback;
import com.baidu.wallet.paysdk.precashier.PrecashierModifyPayTypeDefaultData;
import com.baidu.wallet.paysdk.precashier.PrecashierModifyPayTypeManager;
import com.baidu.wallet.paysdk.precashier.beans.PrecashierBeanFactory;
import com.baidu.wallet.paysdk.precashier.beans.PrecashierDefaultPayTypeBean;
import com.baidu.wallet.paysdk.storage.PayDataCache;
import com.baidu.wallet.paysdk.storage.PayPreferenceManager;
import com.baidu.wallet.paysdk.ui.BindCardPreCheckActivity;
import com.baidu.wallet.rnauth.RNAuthCallBack;
import com.baidu.wallet.router.LocalRouter;
import com.baidu.wallet.router.RouterCallback;
import com.baidu.wallet.router.RouterRequest;
import com.baidu.wallet.utils.BdWalletUtils;
import com.baidu.wallet.utils.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWalletFacade mostly by delegating to other singletons; its own logic is login
 * gating, parameter shaping and result envelope building.
 */
public class BaiduWalletDelegate implements IWalletFacade {

    /**
     * Real-name auth grades, where a larger number is a higher grade: low 1, medium 2, high 3.
     */
    public static final int RNAUTH_HIGH_GRADE = 3;

    public static final int RNAUTH_LOW_GRADE = 1;

    public static final int RNAUTH_MEDIUM_GRADE = 2;

    /**
     * 打开扫一扫界面
     */
    public static final int WALLET_REQUEST_CODE_O2OSCANNER = 1;

    /**
     * 上传错误信息
     */
    public static final int WALLET_REQUEST_CODE_FEEDBACK = 2;

    /**
     * Also used as the bean tag for wallet interface requests, so removeAllBeans(logTag) in
     * getWalletOuterInterface cancels any earlier request of that kind.
     */
    static final String logTag = BaiduWalletDelegate.class.getSimpleName();

    /**
     * A tag separate from logTag, so cancelling pending pay-method beans leaves wallet interface
     * beans running, and the reverse.
     */
    static final String getPayMethodBeanTag = logTag + ".getPayMethod";

    /**
     * Preference key for interface data cached for logged-out use. Logged-in data is stored under
     * the per-user suffix from PayPreferenceManager.getPpKey instead.
     */
    private static String unloginDataKey = "wallet_interface_unlogindata";

    /**
     * 应用上下文
     */
    private Context appContext;

    /**
     * 在wallet.init传进来的securityListener
     **/
    private ISecurityListener securityListener;

    /**
     * Read and set only by initStatisticsOnce, so the statistics module is initialized from there
     * at most once per process.
     */
    private boolean statisticsInited;

    /**
     * Stays null until initSapiAccount or setPassDomain assigns it. Once it is non-null,
     * initSapiAccount skips configuring the account SDK altogether.
     */
    private Domain passDomain;

    /**
     * Private so that all callers share the instance from getInstance.
     */
    private BaiduWalletDelegate() {
    }

    private static BaiduWalletDelegate instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards. All state in
     * this class is therefore process-wide.
     */
    public static BaiduWalletDelegate getInstance() {
        if (instance == null) {
            instance = new BaiduWalletDelegate();
        }
        return instance;
    }

    /**
     * 安全检测
     */
    public Pair<Integer, Object> checkSecurityEvn() {
        // Returns the listener's verdict, or null when initWallet was called without a security
        // listener.
        if (securityListener != null) {
            return securityListener.onCheck();
        }
        return null;
    }

    /**
     * Builds the failure envelope. With error_code "10001" and error_msg "bad", data is the base64
     * of {"errCode":"10001","des":"bad"} and result is 1.
     */
    private String buildErrorResponse(String error_code, String error_msg) {
        Map<String, Object> response = new HashMap<String, Object>();
        JSONObject errorObject = null;
        if (!TextUtils.isEmpty(error_code)) {
            errorObject = new JSONObject();
            try {
                errorObject.put("errCode", error_code);
                errorObject.put("des", error_msg);
            } catch (JSONException e) {
                LogUtil.e(logTag, "error", e);
            }
        }
        // When error_code is empty no JSON object is built, so the raw bytes of error_msg are
        // base64-encoded as data instead.
        response.put("data",
                Base64Utils.encodeToString(errorObject != null ? errorObject
                        .toString().getBytes() : error_msg.getBytes()));
        return buildResultJson(response, false);
    }

    /**
     * Produces {"result":0|1,"cnt":{...}}, with 0 for success and 1 for failure, where cnt is the
     * given map turned into a JSON object. A null map yields null rather than an envelope.
     */
    private String buildResultJson(Map<String, Object> data, boolean success) {
        if (data == null) {
            return null;
        }
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("result", success ? 0 : 1);
            resultObject.put("cnt", new JSONObject(data));
        } catch (JSONException e) {
            LogUtil.e(logTag, "error", e);
        }
        return resultObject.toString();
    }

    /**
     * Turns a module into statistics values [type as a string, link_addr]. A null module gives an
     * empty list, so the event is still sent.
     */
    private ArrayList<String> moduleDataToList(WalletInterfaceResponse.WalletModuleData param) {
        ArrayList<String> list = new ArrayList<String>();
        if (param == null) {
            return list;
        }
        list.add("" + param.type);
        list.add(param.link_addr);
        return list;
    }

    /**
     * Parses args as a WalletModuleData JSON and opens the module it describes. A null context,
     * empty args, a parse error or a missing link_addr each end the call silently, without an
     * event.
     */
    @Override
    public void accessWalletEntry(Context context, String args) {
        if (context == null || TextUtils.isEmpty(args)) {
            return;
        }

        // A JSONException is only printed and leaves param null, which the next check turns into
        // an early return.
        WalletInterfaceResponse.WalletModuleData param = null;
        try {
            param = JsonUtils.fromJson(args,
                    WalletInterfaceResponse.WalletModuleData.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (param == null || param.link_addr == null) {
            return;
        }

        // The event is recorded before dispatch, so it also fires for unknown types that open
        // nothing.
        PayStatisticsUtil.onEventWithValues("accessWalletEntryEvent",
                moduleDataToList(param));

        // Type 1 opens link_addr in the wallet's H5 container through the router, with no title
        // and the share button on. Type 2 hands the link to the login helper's startPage. Type 3
        // treats link_addr as a native service descriptor. Any other type does nothing.
        if (param.type == 1) {// 钱包内H5 模块 1
            LocalRouter.getInstance(context)
                    .route(context,
                            new RouterRequest()
                                    .provider("langbrige")
                                    .action("langbrige_start")
                                    .data("url", param.link_addr)
                                    .data("title", null)
                                    .data("with_anim", param.needAnim())
                                    .data("show_share",true),
                            new RouterCallback() {
                                // The router's result is ignored; the caller gets no feedback from
                                // this method.
                                @Override
                                public void onResult(int resultCode,
                                        HashMap<String, Object> data) {

                                }
                            });
        } else if (param.type == 2) {// H5 模块外链 2
            WalletLoginHelper.getInstance().startPage(param.link_addr);
        } else if (param.type == 3) {// 钱包 native 模块 3
            BaiduWalletServiceController.getInstance().gotoWalletService(
                    context, param.link_addr, "", param.needAnim());
        }
    }

    /**
     * Expects val to be JSON with a "requestInfo" object and an optional "requestInfoExtra"
     * object. The extra entries are merged with putAll, so they overwrite requestInfo keys of the
     * same name. Any exception, from bad JSON, a missing requestInfo or a non-object value, is
     * reported as a 10001 error envelope.
     */
    @Override
    public void changePayMethod(Activity activity, String val,
                                final IPrecashierCallback callback) {
        Map<String, String> requestInfo = new HashMap<String, String>();
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject(val);
            // has() alone would let a JSON null through, so the value is also checked. Without
            // requestInfo the request is rejected by the throw below.
            if (requestObj.has("requestInfo")
                    && requestObj.get("requestInfo") != null) {
                if (requestObj.has("requestInfo")) {
                    JSONObject requestInfoObj = (JSONObject) requestObj
                            .get("requestInfo");
                    if (requestInfoObj != null) {
                        // The cast relies on JsonUtils producing a map whose values the caller
                        // treats as strings.
                        requestInfo = (Map<String, String>) JsonUtils.fromJson(
                                requestInfoObj.toString(), Map.class);
                    }
                }
                if (requestObj.has("requestInfoExtra")) {
                    JSONObject requestInfoExtraObj = requestObj
                            .getJSONObject("requestInfoExtra");
                    if (requestInfoExtraObj != null) {
                        Map<String, String> unencryptedParams = (Map<String, String>) JsonUtils
                                .fromJson(
                                        requestInfoExtraObj.toString(),
                                        Map.class);
                        requestInfo.putAll(unencryptedParams);
                    }
                }
            } else {
                throw new InvalidParameterException("参数非法");
            }
            // "version" chooses the response shape. When the key is absent, "0" selects the
            // field-by-field JSON below.
            String version = "0";
            if(requestInfo.containsKey("version")){
                version = requestInfo.get("version");
            }
            // A final copy is needed because the anonymous callback captures it.
            final String finalVersion = version;
            BaiduWalletDelegate
                    .getInstance()
                    .changePayMethod(activity, requestInfo,
                            new IModifyPayTypeCallback() {

                                @Override
                                public void onPayTypeModified(PrecashierModifyPayTypeDefaultData presetData) {
                                    Map<String, Object> data = new HashMap<String, Object>();
                                    String dataContent="";
                                    // With version "1" the server's original HTTP response is
                                    // passed through unchanged, or "" when no preset data came
                                    // back.
                                    if("1".equals(finalVersion)){
                                        dataContent = presetData != null ? presetData.getOriginalHttpResponse() : "";
                                    }else{
                                        // Other versions get a compact JSON with pay_type, updated
                                        // and balance_amount. Card limits, account number and bank
                                        // name are added only when a card is present. Null
                                        // presetData leaves dataContent as "".
                                        JSONObject paysJson = new JSONObject();
                                        if(presetData != null){
                                            try {
                                                paysJson.put("pay_type",presetData.defaultType);
                                                paysJson.put("updated",presetData.updated);
                                                paysJson.put("balance_amount",presetData.balance_amount);
                                                if(presetData.card != null) {
                                                    paysJson.put("single_quota", presetData.card.single_quota);
                                                    paysJson.put("single_limit", presetData.card.single_limit);
                                                    paysJson.put("day_limit", presetData.card.day_limit);
                                                    paysJson.put("month_limit", presetData.card.month_limit);
                                                    paysJson.put("account_no", presetData.card.account_no);
                                                    paysJson.put("bank_name", presetData.card.bank_name);
                                                }
                                                dataContent = paysJson.toString();
                                            } catch (JSONException e) {
                                                // On a JSON error the exception message becomes the
                                                // payload, still inside a success envelope.
                                                dataContent = e.getLocalizedMessage();
                                            }
                                        }
                                    }

                                    data.put("data",
                                            Base64Utils.encodeToString(dataContent
                                                    .getBytes()));
                                    // The callback is invoked on every modification result, always
                                    // with result 0.
                                    callback.onResult(buildResultJson(data, true));
                                }
                                @Override
                                public void onPayTypeSetted() {
                                }
                            });
        } catch (Exception e) {
            // 10001 is the code this class uses for malformed requests and other unexpected
            // exceptions.
            callback.onResult(buildErrorResponse("10001",
                    e.getLocalizedMessage()));
        }
    }

    /**
     * A fast double click returns without touching modifyPayTypeCallback, so that caller never
     * hears back. The callback is registered on PayController before the manager starts, which is
     * how the manager's outcome reaches it; swapping the two steps could deliver the result to a
     * stale callback.
     */
    public void changePayMethod(Activity activity, Map<String, String> requestInfo,
                                final IModifyPayTypeCallback modifyPayTypeCallback) {
        if (CheckUtils.isFastDoubleClick()) {return;}
        PayStatisticsUtil.onEvent("@changePayMethod");
        PayController.getInstance().setModifyPayTypeCallback(modifyPayTypeCallback);
        PrecashierModifyPayTypeManager.getInstance().getModifyPayType(activity, requestInfo);
    }

    /**
     * Checks the password directly when logged in; otherwise logs in first. If login fails or is
     * cancelled, the callback gets code 2 with the message "cancle".
     */
    @Override
    public void checkPwd(final Context context, final CheckCallBack callBack) {
        // 1. 进行登录
        if (WalletLoginHelper.getInstance().isLogin()) {
            BaiduPay.getInstance().checkPwd(context, callBack);
        } else {
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {

                @Override
                public void onFail(int resultCode, String msg) {
                    if (callBack != null) {
                        callBack.onCheckResult(2, "cancle");
                    }
                }

                @Override
                public void onSuccess(int resultCode, String msg) {
                    // 2. 进行验证支付密码
                    BaiduPay.getInstance().checkPwd(context, callBack);
                }
            });
        }
    }

    /**
     * A null context or param is answered at once with -10 and a null message, after the
     * #onBindResult event. Otherwise the bind proceeds with an empty card type.
     */
    @Override
    public void doBind(Context context, BindBack bindBack,
            Map<String, String> param) {
        if (context == null || param == null) {
            PayStatisticsUtil.onEvent("#onBindResult");
            bindBack.onBindResult(-10, null);
        } else {
            doInnerBind(context, bindBack, param, "");
        }
    }

    /**
     * A null context reports 2 at once. Otherwise bindBack is stored as BaiduPay's external bind
     * callback for the later flow. The pre-check activity is launched only after the card-add
     * request returns a response; a failed request launches nothing and calls no callback here.
     */
    @Override
    public void doBindCardIndependent(Context context, final BindBack bindBack,
                                      final String params) {
        if(context == null){
            if(bindBack != null){
                bindBack.onBindResult(2, null);
            }
            return;
        }
        BaiduPay.getInstance().setBindCardbackExt(bindBack);
        final Intent intent = new Intent();
        intent.setClass(context, BindCardPreCheckActivity.class);
        // The caller's params travel to BindCardPreCheckActivity under "PARAMS_KEY" and are also
        // sent with the card-add request.
        intent.putExtra("PARAMS_KEY", params);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (WalletLoginHelper.getInstance().isLogin()) {
            BaiduPay.getInstance().bindCardOnCardaddReturn(context, new BindCardEntry.OnReturn() {
                @Override
                public void onFailed(int errno, String msg) { }
                @Override
                public void onResponse(CardAddResponse response) {
                    context.startActivity(intent);
                }
            }, BeanRequestCache.BindCategory.Initiative,1,null,params);
        } else {
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {
                @Override
                public void onSuccess(int errno, String msg) {
                    BaiduPay.getInstance().bindCardOnCardaddReturn(context, new BindCardEntry.OnReturn() {
                        @Override
                        public void onFailed(int errno, String msg) { }
                        @Override
                        public void onResponse(CardAddResponse response) {
                            // After a fresh login the launch prefers the loading screen activity
                            // when it is a BaseActivity, so the pre-check screen starts from an
                            // activity. Otherwise it falls back to the original context.
                            Activity actContext = BindCardEntry.getLoadingUi();
                            if(actContext instanceof BaseActivity){
                                ((BaseActivity)actContext).startActivity(intent);
                                return;
                            }
                            context.startActivity(intent);
                        }
                    }, BeanRequestCache.BindCategory.Initiative,1,null,params);
                }

                // A failed or cancelled login reports 2 and clears the stored external callback,
                // so a later bind does not reuse it.
                @Override
                public void onFail(int errno, String msg) {
                    if (bindBack != null) {
                        bindBack.onBindResult(2, "");
                    }
                    BaiduPay.getInstance().clearBindCallbackExt();
                }
            });
        }
    }

    /**
     * 刷地铁卡碰触，转交给NFC sdk处理
     * @param context
     * @param data
     */
    public void doBusCardChargeNFC(Context context, Parcelable data) {
        // SDK level 9 and below is refused with a toast, and nothing is forwarded.
        if (Build.VERSION.SDK_INT <= 9) {
            GlobalUtils.toast(context,
                    ResUtils.getString(context, "wallet_base_low_sdkversion_tip"));
            return;
        }
        BaiduWalletServiceController.getInstance()
                .accessBusCardChargeNFC(context,data);
        // Statistics are initialized after forwarding, and only on the first NFC call that passes
        // the version check.
        initStatisticsOnce(context);
    }

    /**
     * Sets the flag before initializing, so a repeat call skips the work even if initialization
     * throws.
     */
    private void initStatisticsOnce(Context context) {
        if (statisticsInited == false) {
            statisticsInited = true;
            PayStatisticsUtil.initStatisticsModule(context, StatSettings.getInstance(context));
        }
    }

    /**
     * Same login-then-check flow as checkPwd, but with caller parameters. A failed login reports 2
     * with an empty message.
     */
    @Override
    public void doCheckPwd(final Context context,
            final Map<String, String> param, final CheckCallBack checkBack) {
        // 1. 进行登录
        if (WalletLoginHelper.getInstance().isLogin()) {
            BaiduPay.getInstance().doCheckPwd(context, param, checkBack);
        } else {
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {

                @Override
                public void onFail(int resultCode, String msg) {
                    if (checkBack != null) {
                        checkBack.onCheckResult(2, "");
                    }
                }

                @Override
                public void onSuccess(int resultCode, String msg) {
                    // 2. 进行验证支付密码
                    BaiduPay.getInstance().doCheckPwd(context, param, checkBack);
                }
            });
        }
    }

    /**
     * Binds a card after making sure a user is logged in. A failed login reports -5 and records
     * #onBindResult, and only when bindBack is non-null.
     */
    public void doInnerBind(final Context context, final BindBack bindBack,
            final Map<String, String> param, final String cardType) {
        // 1. 首先判断用户是否登录
        if (WalletLoginHelper.getInstance().isLogin()) {
            // 2. 进行绑卡流程
            BaiduPay.getInstance().doBindCardExt(context, bindBack, param, cardType);
        } else {
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {

                @Override
                public void onSuccess(int resultCode, String msg) {
                    // 2. 进行绑卡流程
                    BaiduPay.getInstance().doBindCardExt(context, bindBack, param, cardType);
                }

                @Override
                public void onFail(int resultCode, String msg) {
                    if (bindBack != null) {
                        PayStatisticsUtil.onEvent("#onBindResult");
                        bindBack.onBindResult(-5, null);
                    }
                }
            });
        }
    }

    /**
     * Supplies a fresh mutable HashMap, because the four-argument doPay may write caller identity
     * keys into the map.
     */
    @Override
    public void doPay(Context context, String orderInfo, PayCallBack callback) {
        doPay(context, orderInfo, callback, new HashMap<String, String>());
    }

    /**
     * Chooses between paying now and logging in first. Both paths reach doPayDirect with the same
     * arguments.
     */
    private void payWithLoginCheck(final Context context, final String orderInfo, final PayCallBack callback, final Map<String, String> paramsMap) {
        // 如果此时已经登录传给下一步骤，反之先登录完成后将订单信息传入继续流程
        if (WalletLoginHelper.getInstance().isLogin()) {
            doPayDirect(context, orderInfo, callback, paramsMap);
        } else {
            // 1. 进行登录
            loginAndPay(context, orderInfo, callback, paramsMap);
        }
    }

    /**
     * Reads the stored value, passes it to OtpTokenUtils.syncTime and stores the returned delta
     * back. It is called from the walletInit background thread.
     */
    private void syncServerTime(Context mContext){
        long salt = OtpTokenUtils
                .getmSyncWithServerTime(mContext);
        long deltaTime = OtpTokenUtils.syncTime(salt);
        LogUtil.d(logTag,
                "sync server time: detatime is " + deltaTime);
        OtpTokenUtils.setmSyncWithServerTime(
                mContext, deltaTime);
    }

    /**
     * Records loginStatus "01", then routes on PayDataCache's remote flag. A remote pay records
     * statistics with this app's package and the calling package before handing over. The remote
     * branch reads appContext, so initWallet must have run.
     */
    private void doPayDirect(Context context, String orderInfo, PayCallBack callback, Map<String, String> paramsMap) {
        PayStatisticsUtil.onEventWithValue("loginStatus", "01");

        if(PayDataCache.getInstance().isRemotePay()) {
            PayStatisticsUtil.onEventWithValue("remoteLoginStatus", "01");
            PayStatisticsUtil.onEventWithValues("doRemotePay", RemotePayStatUtils.buildStatValues(orderInfo,
                    new String[]{appContext.getPackageName(), paramsMap.get("key_remote_pkg_name"), "doRemotePay"}));
            BaiduPay.getInstance().doRemotePay(context, orderInfo, callback, paramsMap);
        } else {
            BaiduPay.getInstance().doPay(context, orderInfo, callback, paramsMap);
        }
    }

    /**
     * Records "00" on entry and again on failure. After a successful login it continues exactly as
     * if the user had already been logged in.
     */
    private void loginAndPay(final Context context, final String orderInfo, final PayCallBack callback, final Map<String, String> paramsMap){
        PayStatisticsUtil.onEventWithValue("loginStatus", "00");
        if(PayDataCache.getInstance().isRemotePay()) {
            PayStatisticsUtil.onEventWithValue("remoteLoginStatus", "00");
        }
        WalletLoginHelper.getInstance().login(new ILoginBackListener() {

            @Override
            public void onFail(int resultCode, String msg) {
                // 如果登录失败或者用户取消了登录，那么就只提供一个回调
                PayStatisticsUtil.onEventWithValue("loginStatus", "00");
                if(PayDataCache.getInstance().isRemotePay()) {
                    PayStatisticsUtil.onEventWithValue("remoteLoginStatus", "00");
                }
                // A failed or cancelled login reports code 2. For a remote pay the user is then
                // sent back to the calling app; if that activity is missing, the exception is only
                // printed.
                if (callback != null) {
                    callback.onPayResult(2, "");
                    if(PayDataCache.getInstance().isRemotePay()) {
                        try {
                            backToRemoteApp(context, paramsMap);
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onSuccess(int resultCode, String msg) {
                doPayDirect(context, orderInfo, callback, paramsMap);
            }
        });
    }

    /**
     * The mini SDK path is taken only when three things hold: the server flag rpcPayFirst is "1",
     * the caller set key_mini_enabled to "1", and service 60009 is registered. Every other case
     * clears the remote and pre-cashier flags and runs the full flow. The map is mutated, so
     * callers must pass a modifiable one.
     */
    @Override
    public void doPay(Context context, String orderInfo, PayCallBack callback,@NonNull Map<String, String> paramsMap) {
        if ("1".equals(SdkInitResponse.getInstance().rpcPayFirst)&&
                paramsMap != null && "1".equals(paramsMap.get("key_mini_enabled"))
                && BaiduWalletServicePluginMap.getInstance().isServiceIdExist(60009L)) {
            // If any of the three remote keys is missing, the caller's identity is filled in here.
            // Values already present for keys that get refilled are overwritten.
            if (!(paramsMap.containsKey("key_remote_where_to_back") &&
                    paramsMap.containsKey("key_remote_pkg_name") &&
                    paramsMap.containsKey("key_remote_app_name"))){
                // Index 0 is used as the package name and index 1 as the activity to return to. A
                // null result leaves those two keys unset.
                String foregroundActivityInfo[] = BaiduWalletUtils.getForegroundActivityInfo(context);
                if(foregroundActivityInfo != null) {
                    paramsMap.put("key_remote_pkg_name", foregroundActivityInfo[0]);
                    paramsMap.put("key_remote_where_to_back", foregroundActivityInfo[1]);
                }
                // 添加远程app的名字
                if (context != null){
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        // The label is that of this context's own package. Lookup failures are
                        // printed, and the key stays unset.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
                        if (!TextUtils.isEmpty(appName)) {
                            paramsMap.put("key_remote_app_name", appName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            PayStatisticsUtil.onEvent("miniSdkPay");
            MiniBaiduWallet.getInstance().doPay(context, orderInfo, paramsMap,
                    BeanConstants.CHANNEL_ID, new MiniPayCallBack() {
                @Override
                public void onPayResult(int resultCode, String payDesc) {
                    // Codes 0, 1 and 2 are passed straight to the caller. Code 3 falls back to the
                    // full SDK flow. Any other code is dropped without a callback.
                    if(2 == resultCode || 0 == resultCode || 1 == resultCode){
                        // 成功，失败，取消都进行正常回调
                        callback.onPayResult(resultCode, payDesc);
                    }else if(3 == resultCode){
                        // 失败走后续流程
                        List<String> m = new ArrayList<String>();
                        m.add(Integer.toString(resultCode));
                        m.add(payDesc);
                        PayStatisticsUtil.onEventWithValues("miniSdkPayFail", m);
                        // The fallback applies the same flag reset as the non-mini branch, so the
                        // full flow runs as a local payment outside pre-cashier mode.
                        PayDataCache.getInstance().setIsRemotePay(false);
                        PayDataCache.getInstance().resetFromPrecashier();
                        payWithLoginCheck(context, orderInfo, callback, paramsMap);
                    }
                }

                @Override
                public boolean isHideLoadingDialog() {
                    // False keeps the mini SDK's loading dialog visible.
                    return false;
                }
            });
        } else {
            PayDataCache.getInstance().setIsRemotePay(false);
            PayDataCache.getInstance().resetFromPrecashier();
            payWithLoginCheck(context, orderInfo, callback, paramsMap);
        }
    }

    /**
     * When no modify callback is given, a default one re-enters doPay after clearing the
     * pre-cashier flag, so a changed pay type continues as a normal payment. The flags are set
     * before login, so they already hold when BaiduPay starts. A failed login ends the flow
     * without notifying the caller.
     */
    public void doPrecashierPay(final Context context, final String orderInfo, final PayCallBack callback,
                                final Map<String, String> paramsMap, final PrecashierCreateOrderResponse orderResponse,
                                IModifyPayTypeCallback modifyPayTypeCallback) {
        PayStatisticsUtil.onEvent("@doPreCashierPay");
        // 1.支付前会有修改支付方式的回调
        // 2.修改支付方式后，会回调给调用方，钱包sdk进行后续支付流程
        if(modifyPayTypeCallback == null){
            modifyPayTypeCallback = new IModifyPayTypeCallback() {
                @Override
                public void onPayTypeModified(PrecashierModifyPayTypeDefaultData presetData) {
                    // 修改新的支付方式后回调
                    PayDataCache.getInstance().resetFromPrecashier();
                    doPay(context,orderInfo,callback,paramsMap);
                }
                @Override
                public void onPayTypeSetted() {
                }
            };
        }
        PayController.getInstance().setModifyPayTypeCallback(modifyPayTypeCallback);

        PayDataCache.getInstance().setIsRemotePay(false);
        PayDataCache.getInstance().setFromPreCashier();

        if(WalletLoginHelper.getInstance().isLogin()){
            BaiduPay.getInstance().doPrecashierPay(context, orderInfo, callback, paramsMap, orderResponse);
        }else{
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {
                @Override
                public void onSuccess(int resultCode, String msg) {
                    BaiduPay.getInstance().doPrecashierPay(context, orderInfo, callback, paramsMap, orderResponse);
                }

                @Override
                public void onFail(int resultCode, String msg) {
                }
            });
        }
    }

    /**
     * Does nothing, not even a callback, when context or rnAuthParam is null. A failed login
     * reports -5 with a null message.
     */
    @Override
    public void doRNAuth(final Context context,
            final Map<String, String> rnAuthParam, final RNAuthCallBack callBack) {
        if (context != null && rnAuthParam != null) {
            if (WalletLoginHelper.getInstance().isLogin()) {
                BaiduPay.getInstance().doRNAuth(context, rnAuthParam, callBack);
            } else {
                WalletLoginHelper.getInstance().login(new ILoginBackListener() {

                    @Override
                    public void onFail(int resultCode, String msg) {
                        if (callBack != null) {
                            callBack.onRNAuthResult(-5,
                                    null);
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, String msg) {
                        BaiduPay.getInstance()
                                .doRNAuth(context, rnAuthParam, callBack);
                    }
                });
            }
        }
    }

    /**
     * Returns to the caller's activity named by key_remote_pkg_name and key_remote_where_to_back,
     * and does nothing when either is empty. NEW_TASK allows a non-Activity context, and
     * SINGLE_TOP with CLEAR_TOP reuse an existing instance and drop activities above it.
     * overridePendingTransition(0, 0) turns off the switch animation when an Activity is
     * available.
     */
    private static void backToRemoteApp(Context context, Map<String, String> paramsMap){
        if(context == null )return;
        if(paramsMap != null){
            String remotePkgName = paramsMap.get("key_remote_pkg_name");
            String remoteActName = paramsMap.get("key_remote_where_to_back");
            if (TextUtils.isEmpty(remotePkgName) || TextUtils.isEmpty(remoteActName)) {
                return;
            }
            ComponentName target = new ComponentName(remotePkgName,
                    remoteActName);
            Intent intent = new Intent();
            intent.setComponent(target);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * A null context or empty orderInfo returns before any statistics, without calling back. The
     * entry events are logged before the map is normalized.
     */
    public void doRemotePay(Context context, String orderInfo,
                            PayCallBack callback, Map<String, String> paramsMap) {
        if(context == null || TextUtils.isEmpty(orderInfo)) return;
        PayStatisticsUtil.onEventWithValues("schemePayEnter", buildRemotePayInfo(orderInfo, paramsMap, context));
        RemotePayStatUtils.logRemotePay(context, "enter", orderInfo, paramsMap, context.getPackageName(), "");
        Map<String, String> tmpMap = null;
        // A null paramsMap becomes an empty map, whether or not the user is logged in.
        if (paramsMap == null) {
            tmpMap = new HashMap<String, String>();
        }else{
            tmpMap = paramsMap;
        }
        // The remote flag set here is what makes doPayDirect choose doRemotePay after any login.
        PayDataCache.getInstance().setIsRemotePay(true);
        PayDataCache.getInstance().resetFromPrecashier();
        payWithLoginCheck(context, orderInfo, callback, tmpMap);

    }

    /**
     * Statistics values in this order: sp_no, order_no, this app's package, then the caller's
     * package only when that key exists (blank becomes ""). Exceptions are swallowed, so a partial
     * list may come back.
     */
    private ArrayList<String> buildRemotePayInfo(String orderInfo, Map<String, String> paramsMap, Context context){
        ArrayList<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(orderInfo) && paramsMap == null) return list;
        try {
            list.add(RemotePayStatUtils.getOrderParam(orderInfo, "sp_no"));
            list.add(RemotePayStatUtils.getOrderParam(orderInfo, "order_no"));
            list.add(context.getPackageName());
            if(paramsMap.containsKey("key_remote_pkg_name")){
                String pkgName = paramsMap.get("key_remote_pkg_name");
                if(TextUtils.isEmpty(pkgName)){
                    pkgName = "";
                }
                list.add(pkgName);
            }
        } catch (Exception exception){

        }
        return list;

    }

    /**
     * Null until the three-argument initWallet has run with a non-null context.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Opens with the share button shown.
     */
    public void openH5Module(Context context, String url) {
        openH5Module(context, url, true);
    }

    /**
     * Opens h5Url in the H5 container with no title and the entry animation on; the router result
     * is ignored.
     */
    @Override
    public void openH5Module(Context context, String h5Url, boolean showShareBtn) {
        LocalRouter.getInstance(context).route(context, new RouterRequest().provider("langbrige")
                .action("langbrige_start").data("url", h5Url).data("title", null).data("with_anim", true)
                .data("show_share", showShareBtn), new RouterCallback() {
            @Override
            public void onResult(int resultCode, HashMap<String, Object> data) {
            }
        });
    }

    /**
     * The only overload that passes a caller-chosen title and animation flag.
     */
    public void openH5Module(Context context, String h5Url, String title, boolean with_anim, boolean showShareBtn) {
        LocalRouter.getInstance(context).route(context, new RouterRequest().provider("langbrige")
                .action("langbrige_start").data("url", h5Url).data("title", title).data("with_anim", with_anim)
                .data("show_share", showShareBtn), new RouterCallback() {
            @Override
            public void onResult(int resultCode, HashMap<String, Object> data) {
            }
        });
    }

    /**
     * Like the three-argument form, but also forwards an extra Bundle to the container under
     * "bundle".
     */
    @Override
    public void openH5Module(Context context, String h5Url, boolean showShareBtn, Bundle bundle) {
        LocalRouter.getInstance(context).route(context, new RouterRequest().provider("langbrige")
                .action("langbrige_start").data("url", h5Url).data("title", null).data("with_anim", true)
                .data("show_share", showShareBtn).data("bundle", bundle), new RouterCallback() {
            @Override
            public void onResult(int resultCode, HashMap<String, Object> data) {
            }
        });
    }

    /**
     * Switches DebugConfig between the QA and online environments and sets the release flag to the
     * opposite of isDebug.
     */
    @Override
    public void setDebugOn(Context context, boolean isDebug) {
        if (isDebug) {
            DebugConfig.getInstance(context).changeQA();
        } else {
            DebugConfig.getInstance(context).changeOnline();
        }
        StatSettings statSettings = StatSettings.getInstance(context);
        if(statSettings != null){
            statSettings.setReleaseVesionFlag(!isDebug);
        }
    }

    /**
     * 加载插件，并拉起百度钱包sdk主页
     * @param context 调用者application的上下文环境
     */
    @Override
    public boolean startWallet(Context context) {
        // Records #startWallet, then asks the controller to start the wallet. The two booleans are
        // passed through as true and false.
        PayStatisticsUtil.onEvent("#startWallet");
        return BaiduWalletServiceController.getInstance().startWallet(context, true, false);
    }

    /**
     * 打开百度钱包的各种业务服务
     */
    @Override
    public void gotoWalletService(Context context, String resDesc, String title) {
        // Always opens the service with the animation flag set to true.
        BaiduWalletServiceController.getInstance().gotoWalletService(context, resDesc, title, true);
    }

    /**
     * Registers the listener with the H5 bridge. It routes through appContext, so it must run
     * after the three-argument initWallet has stored that context.
     */
    public void initLangBrige(IWalletListener listener) {
        LocalRouter.getInstance(appContext)
                .route(appContext,
                        new RouterRequest()
                                .provider("langbrige")
                                .action("langbrige_init")
                                .data("wallet_listener", listener),
                        new RouterCallback() {
                            @Override
                            public void onResult(int resultCode,
                                                 HashMap<String, Object> data) {

                            }
                        });
    }

    /**
     * Expects param to be JSON with a string "orderInfo" and an optional "orderInfoExtra" object,
     * which is flattened to URL parameters. An empty param does nothing. Results 0 and 1 become a
     * success envelope with the base64 message, and other codes an error envelope. A pay-type
     * change is reported as code 10000.
     */
    @Override
    public void preOrderPay(Context context, String param, final IPrecashierCallback precashierCallback) {
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject object = new JSONObject(param);
                String orderInfo = null;
                if (object.has("orderInfo") && object.get("orderInfo") != null) {
                    // A non-string orderInfo fails this cast. The catch below turns that into a
                    // 10001 error envelope.
                    orderInfo = (String) object.get("orderInfo");
                } else {
                    throw new InvalidParameterException("参数非法");
                }
                String orderExtra = "";
                if (object.has("orderInfoExtra")) {
                    JSONObject orderInfoExtraObj = object.getJSONObject("orderInfoExtra");
                    if (orderInfoExtraObj != null) {
                        orderExtra = JsonUtil.jsonToURLParams(orderInfoExtraObj, true);
                    }
                }
                final PayCallBack payCallBack = new PayCallBack() {
                    @Override
                    public void onPayResult(int arg0, String arg1) {
                        if (arg0 == 0 || arg0 == 1) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("data", Base64Utils.encodeToString(arg1
                                    .getBytes()));
                            String callBackMessage = buildResultJson(data, true);
                            precashierCallback.onResult(callBackMessage);
                        } else {
                            String callBackMessage = buildErrorResponse(
                                    String.valueOf(arg0), arg1);
                            precashierCallback.onResult(callBackMessage);
                        }
                    }
                    @Override
                    public boolean isHideLoadingDialog() {
                        return false;
                    }
                };
                getInstance().preOrderPay(context, orderInfo, orderExtra,
                        payCallBack, new IModifyPayTypeCallback() {
                            @Override
                            public void onPayTypeModified(PrecashierModifyPayTypeDefaultData presetData) {
                                // A change of the default pay method ends this flow from the
                                // caller's view, signalled through the error envelope with 10000.
                                payCallBack.onPayResult(10000, "默认支付方式变更");
                            }

                            @Override
                            public void onPayTypeSetted() {
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                String callBackMessage = buildErrorResponse("10001",
                        e.getLocalizedMessage());
                if (precashierCallback != null) {
                    precashierCallback.onResult(callBackMessage);
                }
            }
        }
    }

    /**
     * Appends the pre-cashier origin marker unless one is already there. For example, "" gives
     * "order_from=pre_cashdesk", "a=1" gives "a=1&order_from=pre_cashdesk", and "order_from=x"
     * stays unchanged. The test is a substring match on "order_from".
     */
    public void preOrderPay(Context context, String orderInfo,
            String orderInfoExtra, final PayCallBack callback, IModifyPayTypeCallback modifyPayTypeCallback) {
        PayStatisticsUtil.onEvent("@preOrderPay");
        PayController.getInstance().setModifyPayTypeCallback(modifyPayTypeCallback);

        String orderInfoCollect = orderInfoExtra
                + (TextUtils.isEmpty(orderInfoExtra) ? "order_from=pre_cashdesk" :
                (orderInfoExtra.contains("order_from") ? "" : "&order_from=pre_cashdesk"));
        // Marks a local pre-cashier payment before login, so the flags already hold when BaiduPay
        // runs.
        PayDataCache.getInstance().setIsRemotePay(false);
        PayDataCache.getInstance().setFromPreCashier();
        if (WalletLoginHelper.getInstance().isLogin()) {
            PayStatisticsUtil.onEventWithValue("loginStatus", "01");
            BaiduPay.getInstance().preOrderPay(context, orderInfo,
                    orderInfoCollect, callback, new HashMap<String, String>());
        } else {
            // A failed login reports code 2 with an empty message.
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {
                @Override
                public void onFail(int arg0, String arg1) {
                    PayStatisticsUtil.onEventWithValue("loginStatus", "00");
                    if (callback != null) {
                        callback.onPayResult(2, "");
                    }
                }

                @Override
                public void onSuccess(int arg0, String arg1) {
                    PayStatisticsUtil.onEventWithValue("loginStatus", "01");
                    BaiduPay.getInstance().preOrderPay(context, orderInfo,
                            orderInfoCollect, callback,
                            new HashMap<String, String>());
                }
            });
        }
    }

    /**
     * @description 外部再次拉起注册百度钱包的支付界面
     */
    public void reOrderPay(Activity activity) {
        // Reads the cached request before the cache is cleared below. When nothing is cached, the
        // order info and pay source are both "".
        PayRequest payRequest = (PayRequest) BeanRequestCache.getInstance()
                .getBeanRequestFromCache("key_pay_request");
        // orderinfo
        String orderInfo = payRequest != null ? payRequest.mParams : "";
        // pay from
        String payFrom = payRequest != null ? payRequest.getPayFrom() : "";

        PayCallBack payCallback = null;
        payCallback = BaiduPay.getInstance().getPayBack();
        // Clearing the cache and exiting the SDK activities happens before the replay, so doPay
        // starts from a clean screen stack with the same order and callback.
        BeanRequestCache.getInstance().clearPaySdkRequestCache();
        BaseActivity.exitEbpay();
        LogUtil.d(logTag, "orderinfo=" + orderInfo + " ==============callback=" + payCallback);

        Map<String, String> data = new HashMap<String, String>();
        data.put("pay_from", payFrom);
        // A balance-charge payment also carries its amount, taken from the cached request.
        if ("pay_from_balance_charge".equals(payFrom) && payRequest != null) {
            data.put("pay_amount", payRequest.getOrderPrice());
        }
        PayStatisticsUtil.onEventWithValue(StatServiceEvent.EVENT_PAY_TYPE_SETTED_REORDE, orderInfo);
        BaiduWalletDelegate.getInstance().doPay(activity, orderInfo, payCallback, data);
    }

    /**
     * 初始化baidu钱包sdk对象
     * 
     * @param channelNo
     *            渠道号
     * @param context
     *            当前的app容器
     * @param walletListener
     *            百度钱包sdk对应的登录接口对象，由respay的IWalletListener接口进行描述
     */
    @Override
    public void initWallet(IWalletListener walletListener, Context context, String channelNo,
                           ISecurityListener securityListener) {
        // The channel is checked before the listener is stored, so an empty channel leaves
        // securityListener unchanged.
        if (TextUtils.isEmpty(channelNo)) {
            throw new IllegalArgumentException("The channel number can not be empty.");
        }
        this.securityListener = securityListener;
        // Unlike the two-argument form, this path configures neither the account SDK nor a bridge
        // init with a null listener.
        initWallet(walletListener, context, channelNo);
    }

    /**
     * 初始化baidu钱包sdk对象
     *
     * @param channelNo
     *            渠道号
     * @param context
     *            当前的app容器
     */
    @Override
    public void initWallet(Context context, String channelNo) {
        // Sets up in this order: account SDK configuration, core init without a listener, then
        // bridge init without a listener. The bridge call relies on appContext, which the core
        // init has just set.
        if (TextUtils.isEmpty(channelNo)) {
            throw new IllegalArgumentException("The channel number can not be empty.");
        }
        initSapiAccount(context);
        initWallet(null,context,channelNo);
        initLangBrige(null);
    }

    /**
     * Runs only while passDomain is null. The QA and RD environments, matched ignoring case,
     * select their domains and turn on debug; anything else uses the online domain.
     */
    private void initSapiAccount(Context context) {
        if(passDomain == null){
            passDomain = Domain.DOMAIN_ONLINE;
            String environment = DebugConfig.getInstance(context)
                    .getEnvironment();
            boolean test = false;
            if ("QA".equalsIgnoreCase(environment)) {
                test = true;
                passDomain = Domain.DOMAIN_QA;
            } else if ("RD".equalsIgnoreCase(environment)) {
                test = true;
                passDomain = Domain.DOMAIN_RD;
            }

            // The login SDK is set to use explicit social binding, no shared login, SMS login with
            // all three switches on, and a configurable view layout.
            SapiConfiguration.Builder builder = new SapiConfiguration.Builder(context)
                    .setProductLineInfo("bdwalletsdk", "1", "YOUR_APP_SIGN_KEY")
                    .setRuntimeEnvironment(passDomain)
                    .setSocialBindType(BindType.EXPLICIT)
                    .initialShareStrategy(LoginShareStrategy.DISABLED)
                    .smsLoginConfig(new SapiConfiguration.SmsLoginConfig(Switch.ON, Switch.ON,
                            Switch.ON)).configurableViewLayout(Switch.ON).debug(test);
            SapiConfiguration sapiConfiguration = builder.build();
            SapiAccountManager.getInstance().init(sapiConfiguration);
        }
    }

    /**
     * Setting a non-null domain before initialization makes initSapiAccount skip account
     * configuration altogether.
     */
    public void setPassDomain(Domain passDomain){
        this.passDomain = passDomain;
    }


    /**
     * An empty channel throws. A null context returns silently and leaves appContext and the
     * channel unset. Only the application context is kept, so no Activity is held by the
     * singleton.
     */
    @Override
    public void initWallet(IWalletListener walletListener, Context appContext, String channelNo) {
        if (TextUtils.isEmpty(channelNo)) {
            throw new IllegalArgumentException("The channel number can not be empty.");
        }

        if(appContext==null){
            return ;
        }

        this.appContext = appContext.getApplicationContext();
        if (walletListener != null){
            initLangBrige(walletListener);
        }

        WalletLoginHelper.getInstance().init(appContext, walletListener);
        // The channel also forms the SDK version string, for example "BaiduWallet-" + VERSION_NO +
        // "-Android-simplify" for the default channel.
        BeanConstants.CHANNEL_ID = channelNo;
        BeanConstants.SDK_VERSION = "BaiduWallet-" + BeanConstants.VERSION_NO
                + "-Android-" + BeanConstants.CHANNEL_ID;
        ChannelUtils.initBussinessParams(
                BeanConstants.SDK_VERSION, false);
        // Forwards login state changes to WalletLoginHelper and returns false each time.
        PassUtil.registerPassNormalize(new  PassUtil.IPassNormalize(){

            @Override
            public boolean onNormalize(Context appContext, int msgCode,
                    Map<String, String> data) {
                LogUtil.logd("onNormalize ");
                WalletLoginHelper.getInstance().onLoginChanaged(appContext,
                        data);
                return false;
            }
            
        });
        
        // With HCE included, the app's files directory is passed as its library path.
        if(BeanConstants.INCLUDE_HCE){
            LocalRouter.getInstance(appContext.getApplicationContext())
            .route(appContext,
                    new RouterRequest()
                            .provider("hce")
                            .action("setLibPath")
                            .data("libPath",appContext.getApplicationContext().getFilesDir().getAbsolutePath()),
                    new RouterCallback() {
                        @Override
                        public void onResult(int resultCode, HashMap<String, Object> data) {

                        }
                    });
        }

        // Needs the main thread's queue from any thread: myQueue on the main thread, getQueue on
        // API 23+, and reflection on mQueue before that. If reflection fails, queue stays null and
        // WebView initialization is skipped.
        Looper looper = Looper.myLooper();
        MessageQueue queue = null;
        if (Looper.getMainLooper() == looper) {
            queue = Looper.myQueue();
        } else if (Build.VERSION.SDK_INT >= 23) {
            queue = Looper.getMainLooper().getQueue();
        } else {
            Field field = null;
            try {
                field = Looper.class.getDeclaredField("mQueue");
                field.setAccessible(true);
                queue = (MessageQueue) field.get(Looper.getMainLooper());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        final Context finalContext = appContext;
        if (queue != null) {
            // The idle handler runs once the main thread has no pending messages. Returning false
            // removes it after that first run.
            queue.addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    LocalRouter.getInstance(finalContext.getApplicationContext())
                            .route(finalContext,
                                    new RouterRequest().provider("langbrige").action("langbrige_initWebView"),
                                    new RouterCallback() {
                                        @Override
                                        public void onResult(int resultCode, HashMap<String, Object> data) {
                                            LogUtil.d(logTag, "webview init finish");
                                        }
                                    });
                    return false;
                }
            });
        }
        // Finishes initialization off the calling thread. When the plugin exists it waits up to 2
        // seconds on a lock nothing notifies, so the wait acts as a timed pause that an interrupt
        // ends early. If SafePay is not ready, statistics, utilities and time sync are all
        // skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 插件存在时最多等待2秒
                if(BaiduWalletServicePluginMap.getInstance().isPluginExist("sdk_as_plugin")){
                    try {
                        byte[] bs = new byte[0];
                        synchronized (bs) {
                            bs.wait(2000);
                        }
                    } catch (InterruptedException e) {

                    }
                }
                if (!SafePay.getInstance().prepareCompleted()) {
                    return;
                }
                PayStatisticsUtil.initStatisticsModule(finalContext.getApplicationContext(),
                        StatSettings.getInstance(finalContext.getApplicationContext()));
                PayStatisticsUtil.setHttpImpl(new SyncHttpImpl());
                BdWalletUtils.initOnWalletStart(finalContext.getApplicationContext());

                //同步服务器时间
                syncServerTime(finalContext);
            }
        }, "walletInit").start();
    }

    /**
     * 异步请求钱包接口数据
     */
    @Override
    public String getWalletOuterInterface(Context context, final IWalletOuterInterfaceListener listener) {
        // 取消之前的请求
        BeanManager.getInstance().removeAllBeans(logTag);
        final Handler mHandler = new Handler(context.getMainLooper());
        mHandler.removeCallbacksAndMessages(null);
        PayStatisticsUtil.onEventStart("@getWalletOuterInterface");
        // The factory builds the bean for type 525 under logTag, so the cancel call above can
        // reach it next time.
        GetWalletInterfaceBean bean = (GetWalletInterfaceBean)PayBeanFactory
                .getInstance().getBean(context, 525, logTag);
        bean.setResponseCallback(new IBeanResponseCallback() {

            @Override
            public void onBeanExecFailure(int flag, int errorCode, String errMsg) {
                PayStatisticsUtil.onEventEnd("@getWalletOuterInterface", errorCode);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReceived(errorCode, errMsg);
                        }
                    }
                });
            }

            @Override
            public void onBeanExecSuccess(int flag, final Object data, String errMsg) {
                PayStatisticsUtil.onEventEnd("@getWalletOuterInterface", 0);
                WalletInterfaceResponse response = null;
                if (data instanceof WalletInterfaceResponse) {
                    response = (WalletInterfaceResponse) data;
                }

                // Login data is stored base64-encoded under the per-user suffix, only when that
                // suffix is non-empty, and the listener gets the raw JSON with 0. A missing
                // response or missing login data reports -1 with "".
                if(response != null && response.login_data != null){
                    final String loginJson = response.login_data.toString();
                    String encodeData = Base64.encodeBytes(loginJson.getBytes());
                    String suffix = PayPreferenceManager.getPpKey(context);
                    if (!TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(encodeData)) {
                        PayPreferenceManager
                                .setWalletInterfaceData(context, suffix, encodeData);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onReceived(0, loginJson);
                            }
                        }
                    });
                }else{
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onReceived(-1, "");
                            }
                        }
                    });
                }
                // Logged-out data is stored as plain text under unloginDataKey whichever branch
                // ran above.
                if (response != null && response.unlogin_data != null) {
                    PayPreferenceManager
                            .setWalletInterfaceData(context, unloginDataKey, response.unlogin_data.toString());
                }
            }
        });
        // The returned value comes from preferences or the asset. It reflects this request only if
        // the request has already written to the cache.
        bean.execBean();
        String content = "";
        String suffix = PayPreferenceManager.getPpKey(context);
        content = PayPreferenceManager.getWalletInterfaceData(context, suffix, "");
        // Logged in with a non-empty cache: the value is base64-decoded, and a null or failed
        // decode gives "". Logged in with an empty cache falls to the logged-out branch.
        if (WalletLoginHelper.getInstance().isLogin() && !TextUtils.isEmpty(content)) {
            try {
                byte[] decodedData = Base64.decode(content.getBytes());
                if(decodedData != null){
                    content = new String(decodedData);
                } else {
                    content = "";
                }
            } catch (Exception e) {
                content = "";
                e.printStackTrace();
            }
        } else {
            content = PayPreferenceManager.getWalletInterfaceData(context, unloginDataKey, "");
            if (TextUtils.isEmpty(content)) {
                content = readWalletInterfaceAsset(context);
            }
        }
        return content;
    }

    /**
     * Reads walletInterface.cfg from assets. Returns "" for a null context or an IO error. Both
     * streams are closed in finally, including after a successful return.
     */
    private String readWalletInterfaceAsset(Context context) {
        InputStream is = null;
        InputStreamReader reader = null;
        String content = "";
        if (context != null) {
            try {
                is = context.getAssets().open("walletInterface.cfg");
                reader = new InputStreamReader(is);
                content = FileCopyUtils.copyToString(reader);
                return content;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    /**
     * Takes "requestInfo" as a string and passes it on unchanged as bean parameters; a missing
     * requestInfo or bad JSON gives a 10001 error envelope. Result 0 wraps the base64 raw response
     * in a success envelope; other codes become an error envelope.
     */
    @Override
    public void getPayMethod(final Context context, final String param, @NonNull final IPrecashierCallback payCallBack) {
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject(param);
            String requestParam = null;
            if (requestObj.has("requestInfo") && requestObj.get("requestInfo") != null) {
                requestParam = requestObj.getString("requestInfo");
            } else {
                throw new InvalidParameterException("参数非法");
            }
            getInstance().getPayMethod(context, requestParam,
                    new IDefaultPayMethodCallback() {

                        @Override
                        public void onReceived(int result, String data) {
                            String callBackMessage = "";
                            if (result == 0) {
                                Map<String, Object> data2 = new HashMap<String, Object>();
                                data2.put("data",
                                        Base64Utils.encodeToString(data.getBytes()));
                                callBackMessage = buildResultJson(data2, true);
                            } else {
                                callBackMessage = buildErrorResponse(
                                        String.valueOf(result), data);
                            }
                            payCallBack.onResult(callBackMessage);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = buildErrorResponse("10001",
                    e.getLocalizedMessage());
            if (payCallBack != null) {
                payCallBack.onResult(errorMessage);
            }
        }
    }

    /**
     * Cancels pending requests under getPayMethodBeanTag and runs a fresh pay-type request. The
     * callback is invoked directly from the bean callbacks, not posted to mHandler. Success
     * requires a String body whose "ret" is 0; the raw body is then returned with 0.
     */
    public void getPayMethod(Context context, String param, final IDefaultPayMethodCallback callback) {
        BeanManager.getInstance().removeAllBeans(getPayMethodBeanTag);
        final Handler mHandler = new Handler(context.getMainLooper());
        mHandler.removeCallbacksAndMessages(null);
        PayStatisticsUtil.onEventStart("@getPayMethod");
        PrecashierDefaultPayTypeBean bean = (PrecashierDefaultPayTypeBean) (PrecashierBeanFactory
                .getInstance().getBean(context, 1, getPayMethodBeanTag));
        bean.setParams(param);
        bean.setResponseCallback(new IBeanResponseCallback() {

            @Override
            public void onBeanExecFailure(int flag, int errorCode, String errMsg) {
                PayStatisticsUtil.onEventEnd("@getPayMethod", errorCode);
                if (callback != null) {
                    callback.onReceived(errorCode, errMsg);
                }
            }

            @Override
            public void onBeanExecSuccess(int flag, Object data, String errMsg) {
                if (callback == null) {
                    return;
                }
                JSONObject responseObj = null;
                if (data != null && (data instanceof String)) {
                    String rawData = (String) data;
                    try {
                        responseObj = new JSONObject(rawData);
                        if (responseObj != null && responseObj.getInt("ret") == 0) {
                            PayStatisticsUtil.onEventEnd("@getPayMethod", 0);
                            callback.onReceived(0, rawData);
                            return;
                        }
                    } catch (JSONException e) {
                    }
                }
                // Defaults used when the body is not a JSON string: -1 and "". If "ret" parses but
                // "msg" is missing, ret is kept; {"ret":5} yields (5, "") and no end event,
                // because the event follows the msg read.
                int ret = -1;
                String msg = "";
                if (responseObj != null) {
                    try {
                        ret = responseObj.getInt("ret");
                        msg = responseObj.getString("msg");
                        PayStatisticsUtil.onEventEnd("@getPayMethod", ret);
                    } catch (JSONException e) {
                        // 解析失败时使用已取得的值
                    }
                }
                callback.onReceived(ret, msg);
            }
        });
        bean.execBean();
    }

    /**
     * Returns the login URL from the SDK init response for the given origin.
     */
    @Override
    public String getBindUrl(String from) {
        return SdkInitResponse.getInstance().getLoginUrl(from);
    }

    /**
     * Uses "simplify" as the channel, so the two-argument init runs with a non-empty channel.
     */
    @Override
    public void initWallet(Context context) {
        initWallet(context, "simplify");
    }

    /**
     * 调用宿主的native方法
     *
     * @param appid
     * @param callParams
     */
    public void invokeHostNative(String appid, String callParams) {
        // Forwards only when the login helper also implements IWalletInvokeHostListener and appid
        // is non-empty. appid must parse as a long; if it does not, the error is printed and the
        // host is not called.
        if (WalletLoginHelper.getInstance() != null
            && WalletLoginHelper.getInstance() instanceof IWalletInvokeHostListener
            && !TextUtils.isEmpty(appid)) {
            long id;
            try {
                id = Long.parseLong(appid);
                ((IWalletInvokeHostListener) WalletLoginHelper.getInstance()).invokeHostNative(id, callParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
