/*
 * Wraps the Sapi passport SDK behind a lazily created singleton. setApplicationId must be called
 * before init and the other account calls, since they call contains on applicationId. When that id
 * contains "duenergy", initialization, stoken lookup, biometric setup, logout and web login sync
 * all return early without touching the SDK. init runs once: it registers share and login
 * listeners, then builds the SDK configuration for the given domain and language. The domain kept
 * by setDomain is separate state, only read back by getDomain.
 */
package com.baidu.hi.sapi2.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.fsg.api.BaiduRIM;
import com.baidu.hi.utils.LogUtil;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountManager.ReceiveShareListener;
import com.baidu.sapi2.SapiAccountManager.SilentShareListener;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.SapiCallBack;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.LoginStatusChangeCallback;
import com.baidu.sapi2.result.TplStokenResult;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.Language;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HiSapiManager {

    private static final String TAG = "HiSapiManager";

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile HiSapiManager mInstance = null;

    public static HiSapiManager getInstance() {
        if (mInstance == null) {
            synchronized (HiSapiManager.class) {
                if (mInstance == null) {
                    mInstance = new HiSapiManager();
                }
            }
        }
        return mInstance;
    }
    private static final String APPLICATION_ID_DUENERGY = "duenergy";
    /**
     * Flipped once by init; later init calls are ignored.
     */
    private AtomicBoolean isInitialized = new AtomicBoolean(false);
    /**
     * Only stored and returned; init takes its own domain argument instead of reading this.
     */
    private Domain domain;
    private String applicationId;

    /**
     * 初始化 sapi 配置
     *
     * @param context
     * @param cloudName
     */
    private void initSapiAccountManager(Context context, Domain cloudName) {
        // Skips reconfiguration when the SDK already runs in an environment with the same enum
        // name as cloudName, so repeated calls with one domain init the SDK once.
        SapiConfiguration configuration = SapiAccountManager.getInstance()
                .getConfignation();
        if (configuration != null && configuration.environment != null &&
                configuration.environment.name().equals(cloudName.name())) {
            return;
        }

        SapiConfiguration.Builder builder = new SapiConfiguration.Builder(context)
                .setProductLineInfo(HiSapiUtils.PASS_TPL, HiSapiUtils.PASS_APPID, HiSapiUtils.PASS_SIGN_KEY)
                .setRuntimeEnvironment(cloudName.forceHttps(true))
                .sofireSdkConfig(HiSapiUtils.PASS_SOFIRE_APPKEY, HiSapiUtils.PASS_SOFIRE_SECKEY, HiSapiUtils.PASS_SOFIRE_HOSTID);

        // Locale.CHINA.getLanguage() is "zh", so any Chinese locale, including regional variants,
        // selects CHINESE and every other language selects ENGLISH.
        String lanCodeStr = context.getResources().getConfiguration().locale.getLanguage();
        Language language;
        // 设置 Android 客户端本地会话语言; 中文 or English
        if (lanCodeStr.equals(Locale.CHINA.getLanguage())) {
            language = Language.CHINESE;
        } else {
            language = Language.ENGLISH;
        }

        SapiConfiguration newConfiguration = builder.setLanguage(language)
                .debug(true)
                .build();

        SapiAccountManager.getInstance().init(newConfiguration);

        // If the SDK already holds a logged-in session after init, the login state is pushed to
        // web pages at once.
        if (SapiAccountManager.getInstance().isLogin()) {
            // 通知网页登录态
            SapiAccountManager.getInstance().getAccountService().webLogin(context);
        }
    }

    public Domain getDomain() {
        return domain;
    }

    /**
     * Reads the stoken for one tpl using the current bduss session. The callback bodies are empty,
     * so only the map returned synchronously is used; null comes back for the duenergy id, a
     * missing account service, a null map, a tpl absent from the map, or any exception.
     */
    public String getStokenByTPL(String tpl) {

        if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
            return null;
        }

        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        SapiAccountService sapiAccountService = SapiAccountManager.getInstance().getAccountService();
        if (null == sapiAccountService) {
            return null;
        }

        List<String> tepls = new LinkedList<>();
        tepls.add(tpl);
        SapiCallBack<TplStokenResult> stokenCallback = new SapiCallBack<TplStokenResult>() {
            @Override
            public void onSuccess(TplStokenResult result) {
            }

            @Override
            public void onFailure(TplStokenResult result) {
            }
        };
        try {
            Map<String, String> result = sapiAccountService.getTplStoken(stokenCallback, bduss, tepls);
            if (null == result) {
                return null;
            }
            return result.get(tpl);
        } catch (Exception e) {
            LogUtil.APSE(TAG, "getStoken error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 初始化方案，注意只执行一次
     */
    public void init(Context appContext, @NonNull Domain cloudName) {
        // compareAndSet lets only the first caller proceed. The flag is set even when the duenergy
        // id returns early, so a later init does nothing.
        if (isInitialized.compareAndSet(false, true)) {
            if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
                return;
            }
            // Listeners are registered before the SDK configuration is built.
            HiSapiManager.getInstance().registerShareListeners(appContext);
            HiSapiManager.getInstance().initSapiAccountManager(appContext, cloudName);
        }
    }

    /**
     * The given appId is passed to the RIM SDK under the "rimid" extra.
     */
    public void initBioManager(Context appContext, String appId) {
        if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
            return;
        }

        Map<String, String> extras = new HashMap<>();
        extras.put("rimid", appId);
        BaiduRIM.getInstance().initRIM(appContext, extras);
    }

    /**
     * 返回当前是否已经登录
     *
     * @return
     */
    public boolean isLogin() {
        return SapiAccountManager.getInstance().isLogin();
    }

    /**
     * 退出登录
     * 在退出前检查是否已经登录
     */
    public void logout() {
        if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
            return;
        }
        // The SDK logout is called only when a session exists.
        if (isLogin()) {
            SapiAccountManager.getInstance().logout();
        }
    }

    /**
     * 注册静默分享、接收分享及登录状态变化的监听
     *
     * @param context
     */
    public void registerShareListeners(Context context) {
        if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
            return;
        }
        // The silent share and logout callbacks do nothing; the receive-share listener supplies
        // empty content and PASS_TPL as the source.
        SapiAccountManager.registerSilentShareListener(new SilentShareListener() {
            @Override
            public void onComplete() {
            }
        });

        SapiAccountManager.registerReceiveShareListener(new ReceiveShareListener() {
            @Override
            public String getShareContent() {
                return "";
            }

            @Override
            public String getSource() {
                return HiSapiUtils.PASS_TPL;
            }
        });

        PassportSDK.setLoginStatusChangeCallback(new LoginStatusChangeCallback() {
            @Override
            public void onAccountLogout() {
            }
        });
    }

    /**
     * 向IM全局传递一个domain
     *
     * @param domain
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    /**
     * 同步网页的登录态
     */
    public void syncLoginStatus() {
        // Pulls the web login state into the native session; both callbacks are empty, so the
        // outcome is not acted on.
        if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
            return;
        }
        SapiAccountService sapiAccountService = SapiAccountManager.getInstance().getAccountService();
        if (sapiAccountService != null) {
            sapiAccountService.web2NativeLogin(new SapiCallBack<Void>() {
                @Override
                public void onSuccess(Void _void) {

                }

                @Override
                public void onFailure(Void _void) {

                }
            });
        }
    }

    /**
     * 通知登录态
     *
     * @param context
     */
    public void webLogin(Context context) {
        if (applicationId.contains(APPLICATION_ID_DUENERGY)) {
            return;
        }
        SapiAccountManager.getInstance().getAccountService().webLogin(context);
    }

    /**
     * Must be set before init and the other account calls.
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
