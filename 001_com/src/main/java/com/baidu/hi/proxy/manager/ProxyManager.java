package com.baidu.hi.proxy.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.CommonWebView;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.entity.json.ApsPluginEntity;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.plugin.ApsPluginCallback;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.plugin.PluginInstalledCallback;
import com.baidu.hi.proxy.event.WebErrorEvent;
import com.baidu.hi.proxy.event.WebFocusRefreshEvent;
import com.baidu.hi.proxy.event.WebRefreshEvent;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringMapUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity;
import com.baidu.hi.webapp.utils.PluginResultCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Random;

public class ProxyManager {

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile ProxyManager instance = null;

    private final Random random = new Random(System.currentTimeMillis());
    /**
     * Port sent to the plugin. It is 0 until findAvailablePort first picks one; after that
     * setProxy reuses it, and the checker compares against it.
     */
    int port;
    private ProxyChecker proxyChecker;
    /**
     * Set before the plugin's init call so later setProxy calls skip init; reset to false when
     * init reports error code -2, so the next setProxy tries init again.
     */
    boolean isInit;
    /**
     * Proxy switch read from preferences when the singleton is built; while it is off,
     * WhiteListManager.isInWhiteList returns false, which makes checkAndApplyProxy clear the
     * proxy.
     */
    private boolean usable = true;

    private ProxyManager() {
    }

    public static ProxyManager getInstance() {
        if (instance == null) {
            synchronized (ProxyManager.class) {
                if (instance == null) {
                    instance = new ProxyManager();
                    instance.usable = PreferenceUtil.isProxyUsable();
                    instance.initProxyChecker();
                }
            }
        }
        return instance;
    }

    private void initProxyChecker() {
        proxyChecker = new ProxyChecker() {
            @Override
            public boolean matchesLocalProxy(String host, String userAgent) {
                // The user agent must be the package name followed directly by the port; for port
                // 23456 that is the package name plus "23456".
                boolean portOk = userAgent.equals(HiApplication.context.getPackageName() + port);
                boolean ipOk = false;
                if (host.contains(":")) {
                    ipOk = host.equals("127.0.0.1" + ":" + port);
                } else {
                    ipOk = host.equals("127.0.0.1");
                }
                if (portOk && ipOk) {
                    return true;
                }
                return false;
            }
        };
    }

    //初始化代理插件
    private void initPluginProxy() {
        ApsPluginEntity apsPluginEntity = new ApsPluginEntity();
        apsPluginEntity.setMethodName("init");
        apsPluginEntity.setInstalledFinish(false);
        apsPluginEntity.setCancelFinish(false);
        apsPluginEntity.setPackageName("com.baidu.hi.proxyplugin");
        // init is sent with an error callback, an install-success callback and a listener through
        // which the plugin queries the app.
        HiPluginImpl.getInstance().proxyPlugin(HiApplication.context, "init", null, new ApsPluginCallback(BaseActivity.getTopActivity(), apsPluginEntity, new PluginResultCallback<Integer>() {
            @Override
            public void call(Integer errorCode) {
                if (errorCode == -2) {
                    isInit = false;
                }
            }
        }, new PluginInstalledCallback() {
            @Override
            public void installedSuccess() {
                // After a successful install, a focus refresh event is posted on the main thread
                // half a second later.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebFocusRefreshEvent event = new WebFocusRefreshEvent();
                        HiApplication.getInstance().postEvent(event);
                    }
                }, 500);
            }
        }), new InvokeListener() {
            @Override
            public String onExecute(String action) {
                UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
                // Actions are space-separated: the first word picks the command and the second,
                // when present, is its argument. For example, "getHisign abc" returns the
                // signature built from "abc". Unknown actions, a missing argument and the case
                // with no current account all yield an empty string.
                String[] params = action.split(" ");
                switch (params[0]) {
                    case "getImid":
                        if (userAccount != null) {
                            return userAccount.imid + "";
                        } else {
                            return "";
                        }
                    case "getDeviceId":
                        if (userAccount != null) {
                            return PreferenceUtil.getDeviceId();
                        } else {
                            return "";
                        }
                    case "getTGT":
                        if (userAccount != null) {
                            return userAccount.getTgt();
                        } else {
                            return "";
                        }
                    case "getBDUSS":
                        if (userAccount != null) {
                            Map<String, String> cookieMap = StringMapUtil.StringToMap(userAccount.getCookieString());
                            // Accounts with login type 4 keep their session under the HIUSS cookie
                            // key, and all others under BDUSS; if the key is absent the result is
                            // null.
                            if (userAccount.getLoginType() != 4) {
                                return cookieMap.get("BDUSS");
                            } else {
                                return cookieMap.get("HIUSS");
                            }
                        } else {
                            return "";
                        }
                    case "getHisign":
                        if (params.length > 1) {
                            return HiSignUtil.buildHiSign(params[1]);
                        } else {
                            return "";
                        }
                    case "userIsBduss":
                        if (userAccount != null) {
                            return (userAccount.getLoginType() != 4) + "";
                        } else {
                            return "";
                        }
                    case "inWhiteList":
                        if (params.length > 1) {
                            boolean isWebMatch = WhiteListManager.getInstance().isInWhiteList(params[1]);
                            return isWebMatch + "";
                        } else {
                            return "";
                        }
                    case "isCorpAuthed":
                        if (userAccount != null) {
                            return userAccount.isCorpAuthed() + "";
                        } else {
                            return "";
                        }
                    case "updateTGT":
                        // Held on the class lock so overlapping updateTGT requests run one at a
                        // time; the TGT-invalid flow starts only when the top activity is a web
                        // view screen that is not finishing.
                        synchronized (ProxyManager.class) {
                            Activity activity = BaseActivity.getTopActivity();
                            if ((activity instanceof HiAppActivity || activity instanceof CommonWebView)
                                    && activity.isFinishing()) {
                                return "";
                            }
                            if (activity instanceof HiAppActivity || activity instanceof CommonWebView) {
                                BeepLogic.getInstance().onTgtInvalid(activity != null ? activity : HiApplication.context);
                            }
                        }
                        // Event-style actions break out of the switch and return an empty string
                        // below.
                        break;
                    case "refreshWebView":
                        WebRefreshEvent event = new WebRefreshEvent(false);
                        HiApplication.getInstance().postEvent(event);
                        break;
                    case "ottoWebError":
                        if (params.length > 1) {
                            WebErrorEvent webErrorEvent = new WebErrorEvent(params[1]);
                            HiApplication.getInstance().postEvent(webErrorEvent);
                        }
                        break;
                    case "proxy_url":
                        return Constant.PROXY_URL;
                }
                return "";
            }
        });
    }

    //获取可用端口
    private int findAvailablePort() {
        do {
            // nextFloat lies in [0, 1), so the port falls in 10000 to 49999; for example, 0.25
            // gives 20000.
            port = (int) (10000 + (random.nextFloat() * 40000));
            try {
                // Opening and closing the socket right away only checks that the port is free at
                // this moment. On IOException the loop draws another random port, with no cap on
                // attempts.
                ServerSocket serverSocket = new ServerSocket(port);
                serverSocket.close();
                LogUtil.E("ProxyManager", "---getNextAvailablePort---" + port);
                break;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } while (true);
        return port;
    }

    //开启proxy
    private void setProxy() {
        if (!isInit) {
            //首次调用代理插件，初始化一次
            isInit = true;
            initPluginProxy();
        }
        // A port is probed only while port is still 0; later calls send the stored one.
        HiPluginImpl.getInstance().proxyPlugin(HiApplication.context, "setProxy", (port == 0 ? findAvailablePort() : port) + "", null, null);
    }

    public ProxyChecker getProxyChecker() {
        return proxyChecker;
    }

    //关闭proxy
    public void clearProxy() {
        HiPluginImpl.getInstance().proxyPlugin(HiApplication.context, "clearProxy", null, null, null);
    }

    /**
     * showBind decides whether an account without beep auth is sent into the TGT-invalid flow;
     * with no current account nothing happens.
     */
    public void checkAndApplyProxy(Context context, String url, boolean showBind) {
        UserAccount userAccount = AccountManager.getInstance().getCurrentAccount();
        if (userAccount != null) {
            LogUtil.E("ProxyManager", "--inProxy--" + url
                    + "|beep认证：" + userAccount.isBeepAuth()
                    + "|二次认证：" + userAccount.isCorpAuthed()
                    + "|代理开关：" + getInstance().isUsable()
                    + "|白名单：" + (WhiteListManager.getInstance().getWhiteList() == null ? 0 : WhiteListManager.getInstance().getWhiteList().size()));
            // isInWhiteList is also false when the account is not corp-authed or the proxy switch
            // is off, so each of those cases turns the proxy off too.
            if (!WhiteListManager.getInstance().isInWhiteList(url)) {
                clearProxy();
                return;
            }
            if (userAccount.isBeepAuth()) {
                setProxy();
            } else {
                if (showBind) {
                    BeepLogic.getInstance().onTgtInvalid(context);
                }
            }
        }
    }


    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public boolean isUsable() {
        return usable;
    }
}
