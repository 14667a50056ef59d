/*
 * Wraps Baidu Wallet SDK calls behind one lazily created instance: initialising the wallet,
 * paying, opening the wallet and balance pages, real-name auth and logout. setApplicationId must
 * be called first, because every launch, auth, logout and init method reads applicationId, and an
 * id containing "duenergy" turns each of those into a no-op. walletLoggedIn becomes true after a
 * launch or payment call. It decides whether doPay passes the BDUSS token and whether logoutWallet
 * calls the SDK. SDK exceptions are logged and printed, never rethrown.
 */
package com.baidu.hi.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.android.pay.PayCallBack;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.lightapp.base.LightAppWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 钱包常用接口的包装类。
 *
 */
public class WalletManager {

    /**
     * 单例模式
     */
    private static volatile WalletManager instance;

    /**
     * 判断百度钱包是否完成初始化
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);
    
    /**
     * 钱包登陆的回调
     */
    private WalletCallback walletCallback;

    /**
     * 标记钱包是否tryLogin.
     */
    private boolean walletLoggedIn = false;

    /**
     * 和application id 有关的flavor名字，用于判别
     */
    private String applicationId;

    private WalletManager() {
    }

    /**
     * 单例获取方法。
     *
     * @return instance
     */
    public static WalletManager getInstance() {
        // Double-checked locking on a volatile field, so only one instance is created across
        // threads.
        if (instance == null) {
            synchronized (WalletManager.class) {
                if (instance == null) {
                    instance = new WalletManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户bduss登录凭证。
     */
    public static String getUserBduss() {
        // Returns "" when no user is logged in.
        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        String bduss = "";

        if (userInfo != null) {
            bduss = userInfo.getBduss();
        }

        // When the stored BDUSS is empty, the current user's cookies are parsed and the value is
        // read again.
        if (TextUtils.isEmpty(bduss) && userInfo != null) {
            AccountUtil.getInstance().getCurrentUser().parseCookies();

            bduss = userInfo.getBduss();
        }

        return bduss;
    }

    /**
     * 拉起钱包收款
     *
     * @param context activity上下文
     * @param orderInfo 订单信息
     * @param callBack 支付状态回调接口
     */
    public void doPay(Context context, String orderInfo, PayCallBack callBack) {
        // Shared guard: for a "duenergy" application id the call returns before touching the SDK.
        if (applicationId.contains("duenergy")) {
            return;
        }

        WalletLogger.logd("WalletManager start doPay");
        try {
            Map<String, String> userLoginInfo = new HashMap<>();
            // The token is sent only after an earlier launch set the flag, so the first payment
            // goes without login info.
            if (isWalletLoggedIn()) {
                userLoginInfo.put("userType", "0");
                userLoginInfo.put("tokenValue", getUserBduss());
            }

            BaiduWallet.getInstance().doPay(context, orderInfo, callBack, userLoginInfo);
            // Reached only when the SDK call did not throw.
            walletLoggedIn = true;
        } catch (Exception e) {
            WalletLogger.logException("startDoPay", e);
            e.printStackTrace();
        }
    }

    /**
     * 钱包支付结果的回调
     */
    public interface PayResultListener {
        void onResult(int resultCode, String resultMsg);
    }

    /**
     * 拉起钱包收款, reporting the wallet's result code and message to the listener.
     */
    public void pay(Context context, String orderInfo, final PayResultListener listener) {
        // Adapts the SDK callback to PayResultListener; a null listener just drops the result.
        doPay(context, orderInfo, new PayCallBack() {
            @Override
            public void onPayResult(int stateCode, String payDesc) {
                if (listener != null) {
                    listener.onResult(stateCode, payDesc);
                }
            }

            @Override
            public boolean isHideLoadingDialog() {
                return false;
            }
        });
    }

    /**
     * 标记是否开启了百度钱包
     *
     * @return true：是 false：否
     */
    public boolean isWalletLoggedIn() {
        return walletLoggedIn;
    }

    /**
     * 登出钱包
     */
    public void logoutWallet() {
        if (applicationId.contains("duenergy")) {
            return;
        }

        WalletLogger.logd("WalletManager logoutWallet.");
        try {
            // The SDK logout runs only if a launch in this process set the flag.
            if (!isWalletLoggedIn()) {
                WalletLogger.logd("WalletManager has already logged out wallet ...");
                return;
            }

            WalletLogger.logd("WalletManager logout wallet ...");
            AccountManager.getInstance(HiApplication.context).logout();
        } catch (Exception e) {
            WalletLogger.logException("logoutWallet", e);
            e.printStackTrace();
        }
    }

    /**
     * 拉起钱包主页面
     *
     * @param activity activity上下文
     */
    public void startWallet(Context activity) {
        if (applicationId.contains("duenergy")) {
            return;
        }

        WalletLogger.logd("WalletManager startWallet.");
        try {
            BaiduWallet.getInstance().startWallet(activity);
            walletLoggedIn = true;
        } catch (Exception e) {
            WalletLogger.logException("startWallet", e);
            e.printStackTrace();
        }
    }

    /**
     * 拉起钱包余额页面
     *
     * @param activity activity上下文
     */
    public void startWalletBalance(Context activity) {
        if (applicationId.contains("duenergy")) {
            return;
        }

        WalletLogger.logd("WalletManager start WalletBallence.");
        try {
            // Opens the balance service page with no extra parameters.
            BaiduWallet.getInstance().gotoWalletService(activity, WalletServiceCode.BALANCE.getType(), null);
            walletLoggedIn = true;
        } catch (Exception e) {
            WalletLogger.logException("startWalletBallence", e);
            e.printStackTrace();
        }
    }

    /**
     * 钱包实名认证入口
     *
     * @param activity activity上下文
     * @param rnReqMap 请求map
     */
    public void doRNAuth(Context activity, Map<String, String> rnReqMap) {
        if (applicationId.contains("duenergy")) {
            return;
        }

        WalletLogger.logd("WalletManager start doRNAuth.");
        try {
            BaiduWallet.getInstance().doRNAuth(activity, rnReqMap, new RNAuthCallback() {
                @Override
                public void onAuthResult(RNAuthResult request) {
                }
            });
        } catch (Exception e) {
            WalletLogger.logException("doRNAuth", e);
            e.printStackTrace();
        }
        // Set even when the SDK call threw, unlike the other launch methods.
        walletLoggedIn = true;
    }

    /**
     * 初始化百度钱包
     *
     * @param activity activity上下文
     */
    public void initWallet(Context activity) {
        // compareAndSet lets only the first call proceed; later calls return even if that first
        // call hit the duenergy guard or failed.
        if (!isInitialized.compareAndSet(false, true)) {
            return;
        }

        if (applicationId.contains("duenergy")) {
            return;
        }

        WalletLogger.logd("WalletManager initWallet ...");
        if (walletCallback != null) {
            WalletLogger.logd("WalletManager has already initialized Wallet ...");
            return;
        }

        WalletLogger.logd("WalletManager real initWallet ...");
        try {
            walletCallback = new WalletCallback(activity);
            BaiduWallet.getInstance().initWallet(walletCallback, activity, "hi");
            LightAppWrapper.getInstance().initLightApp(walletCallback);
            // 前导环境设置
            if (Constant.ENV_TYPE != 1) {
                return;
            }

            WalletLogger.logd("WalletManager set qa mode ...");
            BaiduWallet.getInstance().setDebugOn(activity, true);
        } catch (Exception e) {
            WalletLogger.logException("initWallet", e);
            e.printStackTrace();
        }
    }

    /**
     * 必须调用这个方法，否则上面的相关方法无法使用。
     *
     * @param applicationId 当前运行包的applicationId
     */
    public void setApplicationId(@NonNull String applicationId) {
        this.applicationId = applicationId;
    }
}
