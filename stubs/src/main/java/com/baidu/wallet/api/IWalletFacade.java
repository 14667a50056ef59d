// Stand-in for the wallet SDK's facade contract (com.baidu.wallet.api.IWalletFacade), which
// BaiduWalletDelegate implements.
package com.baidu.wallet.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pay.BindBack;
import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.rnauth.RNAuthCallBack;

import java.util.Map;

public interface IWalletFacade {

    void accessWalletEntry(Context context, String args);

    void changePayMethod(Activity activity, String val, IPrecashierCallback callback);

    void checkPwd(Context context, CheckCallBack callBack);

    void doBind(Context context, BindBack bindBack, Map<String, String> param);

    void doBindCardIndependent(Context context, BindBack bindBack, String params);

    void doCheckPwd(Context context, Map<String, String> param, CheckCallBack checkBack);

    void doPay(Context context, String orderInfo, PayCallBack callback);

    void doPay(Context context, String orderInfo, PayCallBack callback, Map<String, String> paramsMap);

    void doRNAuth(Context context, Map<String, String> rnAuthParam, RNAuthCallBack callBack);

    void openH5Module(Context context, String h5Url, boolean showShareBtn);

    void openH5Module(Context context, String h5Url, boolean showShareBtn, Bundle bundle);

    void setDebugOn(Context context, boolean isDebug);

    boolean startWallet(Context context);

    void gotoWalletService(Context context, String resDesc, String title);

    void preOrderPay(Context context, String param, IPrecashierCallback precashierCallback);

    void initWallet(IWalletListener walletListener, Context context, String channelNo,
            ISecurityListener securityListener);

    void initWallet(Context context, String channelNo);

    void initWallet(IWalletListener walletListener, Context appContext, String channelNo);

    String getWalletOuterInterface(Context context, IWalletOuterInterfaceListener listener);

    void getPayMethod(Context context, String param, IPrecashierCallback payCallBack);

    String getBindUrl(String from);

    void initWallet(Context context);
}
