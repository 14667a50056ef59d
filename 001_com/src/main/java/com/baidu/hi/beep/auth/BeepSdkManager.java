/*
 * Wraps all calls into the BEEP plugin behind one lazily created instance. Each public operation
 * first runs init, which sends the "init" action together with an InvokeListener. The plugin can
 * query that listener for the client, user, device, security and corp values. The operation then
 * sends its own action name and a single-quoted JSON-like argument string through
 * HiPluginImpl.beepPlugin. Answers come back in an InvokeCallback, and dispatchCallback maps their
 * result code onto a BeepListener method: 200 goes to onGestureFound, 400 to onError and 404 to
 * onGestureNotFound.
 */
package com.baidu.hi.beep.auth;

import android.content.Context;

import com.baidu.hi.beep.BeepListener;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.LogUtil;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.searchbox.plugin.api.InvokeCallback;
import com.baidu.searchbox.plugin.api.InvokeListener;

/**
 * 与BEEP sdk 交互的 接口
 */
public class BeepSdkManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed object.
     */
    private static volatile BeepSdkManager instance;

    private BeepSdkManager() {
    }

    public static BeepSdkManager getInstance() {
        // The first null check skips the lock once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (BeepSdkManager.class) {
                if (instance == null) {
                    instance = new BeepSdkManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化
     *
     * @param context
     */
    public boolean init(final Context context) {
        // Always returns true, whatever the plugin does, because the plugin's result arrives later
        // in the callback and is not read. The listener registered here is what answers the
        // plugin's queries.
        HiPluginImpl.getInstance().beepPlugin(context, "init", "1", new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                // the result of the initialization is ignored
            }
        }, new InvokeListener() {

            @Override
            public String onExecute(String action) {
                // The action is split on spaces: the first token picks the query and later tokens
                // are its arguments, e.g. "startEIDVerify 3" gives "startEIDVerify" and "3". A
                // first token that matches no case falls through to the empty-string return.
                String[] strings = action.split(" ");
                switch (strings[0]) {
                    case "clientId":
                        return "hi";
                    case "userName":
                        // Returns the account name up to its first "@", e.g. "name@domain" gives
                        // "name"; a name without "@" is returned whole. It returns an empty string
                        // when there is no current account or it has no name.
                        if (AccountManager.getInstance().getCurrentAccount() == null || AccountManager.getInstance().getCurrentAccount().getAccountName() == null) {
                            return "";
                        }
                        String[] split = AccountManager.getInstance().getCurrentAccount().getAccountName().split("@");
                        return split[0];
                    case "deviceId":
                        // A device id is handed out only while an account is present; otherwise
                        // the answer is empty.
                        if (AccountManager.getInstance().getCurrentAccount() != null) {
                            return PreferenceUtil.getDeviceId();
                        }
                        return "";
                    case "secId":
                        // The zid is fetched only when SAPI reports a login, using the session's
                        // uid. Any exception is logged and answered with an empty string, so this
                        // query never throws back into the plugin.
                        try {
                            if (SapiAccountManager.getInstance().isLogin()) {
                                String uid = SapiAccountManager.getInstance().getSession("uid");
                                String zid = SapiAccountManager.getInstance().getSafeFacade().getZidAndCheckSafe(context, uid, 0);
                                LogUtil.d("BeepSdkManager", "---zid---" + zid);
                                return zid;
                            }
                        } catch (Exception e) {
                            LogUtil.e("BeepSdkManager", "--zid--" + e.getMessage());
                        }
                        return "";
                    case "startEIDVerify":
                        // Acts only when there are exactly two tokens, passing the second as an
                        // int. "startEIDVerify abc" fails in parseInt; that error is caught and
                        // logged. The break then leads to an empty-string answer.
                        String[] parse = action.split(" ");
                        LogUtil.I("BeepSdkManager", "--init--" + parse.length);
                        if (parse.length == 2) {
                            try {
                                BeepLogic.getInstance().forgotPassword(context, Integer.parseInt(parse[1]));
                            } catch (Exception e) {
                                LogUtil.D("BeepSdkManager", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        break;

                    case "log":
                        // The length check keeps a bare "log" from reaching substring, which would
                        // run past the end. "log hello" logs "hello", and "log " logs an empty
                        // string.
                        if (action.length() > "log".length()) {
                            LogUtil.E("BeepSdk", action.substring("log".length() + 1));
                        }
                        break;
                    case "corpId":
                        // Concatenating with "" turns the corp id into its String form for the
                        // plugin.
                        return AccountManager.getInstance().getCorpId() + "";

                }
                // Reached by the startEIDVerify and log cases and by any unknown action, so the
                // plugin always gets a non-null answer.
                return "";
            }
        });

        return true;
    }


    /**
     *
     *认证成功后的回调接口
     * @param fromType 认证的来源
     * @param context
     * @param beepUrl
     * @param listener
     */
    public void afterEidAuthSuccess(int fromType,final Context context, String beepUrl, final BeepListener listener) {
        LogUtil.I("BeepSdkManager", "--afterEIDAuthSuccess--" + fromType + "|" + beepUrl);
        // init runs before every action, so the plugin gets the listener and this Context before
        // any request is handled.
        init(context);
        // With fromType 2 and beepUrl "u", this builds {'fromType':2,'beepUrl':'u'}. The values
        // are inserted as given, and the number is left unquoted.
        HiPluginImpl.getInstance().beepPlugin(context, "afterEIDAuthSuccess", "{'fromType':"+fromType+",'"+"beepUrl"+"':'" + beepUrl + "'}", new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
               dispatchCallback(listener,resultCode,result);
            }
        }, null);

    }

    /**
     * 核对是否设置了手势密码
     *
     * @param context
     * @param listener
     */
    public void checkGesture(final Context context, final BeepListener listener) {

        init(context);

        // gestureExist takes no argument. Its answer reaches the listener only through
        // dispatchCallback.
        HiPluginImpl.getInstance().beepPlugin(context, "gestureExist", null, new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                dispatchCallback(listener,resultCode,result);
            }
        }, null);

    }

    /**
     * 三方应用验证
     *
     * @param context
     * @param title
     * @param agentId
     * @param url
     * @param listener
     */
    public void verifyThirdApp(final Context context, String title, long agentId, String url, final BeepListener listener) { //title 显示在页面上
        LogUtil.I("BeepSdkManager", "--verifyThirdApp--");
        init(context);
        // With title "T", agentId 5 and no url, this builds {'title':'T','param':{'agent_id':5}}.
        // A url "u" adds ,'url':'u' inside param.
        HiPluginImpl.getInstance().beepPlugin(context, "verifyThirdApp", "{'title':'" + title + "','" + "param" + "':{'" + "agent_id" + "':" + agentId +
                (url == null ? "" : ",'url':'" + url + "'") + "}}", new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                //resultCode  200 成功/ 400 异常 /404 未注册手势密钥
                dispatchCallback(listener,resultCode,result);
            }

        }, null);

    }

    /**
     * A null listener drops the result without logging it. Codes other than 200, 400 and 404 are
     * logged, but no listener method is called for them.
     */
    void dispatchCallback(BeepListener listener, int resultCode, String result){
        if (listener == null) {
            return;
        }

        LogUtil.I("BeepSdkManager", "--callBack--" + resultCode + "|" + result);
        switch (resultCode) {
            case 200:
                listener.onGestureFound(result);
                break;
            case 400:
                listener.onError(result);
                break;
            case 404:
                listener.onGestureNotFound(result);
                break;
        }

    }

    /**
     * beep服务器验证
     *
     * @param context
     * @param authId
     * @param appName
     * @param time
     * @param listener
     */
    public void verifyBeepServer(final Context context, String authId, String appName, long time, final BeepListener listener) {
        LogUtil.I("BeepSdkManager", "---" + "verifyBeepServer" + "--" + authId + "|" + appName + "|" + time);
        init(context);


        // With authId "a", appName "n" and time 10, this builds
        // {'authId':'a','thirdName':'n','requestTime':10}. The app name travels under the key
        // thirdName.
        HiPluginImpl.getInstance().beepPlugin(context, "verifyBeepServer", "{'" + "authId" + "':'" + authId + "','"
                + "thirdName" + "':'" + appName + "','" + "requestTime" + "':" + time + "}", new InvokeCallback() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        dispatchCallback(listener,resultCode,result);
                    }
                }, null);
    }


    /**
     * 修改手手势密码页面
     *
     * @param context
     * @param listener
     */
    public void modifyGesture(final Context context, final BeepListener listener) {
        LogUtil.I("BeepSdkManager", "--modifyBeepGesture--");

        init(context);
        HiPluginImpl.getInstance().beepPlugin(context, "modifyBeepGesture", null, new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                dispatchCallback(listener,resultCode,result);
            }
        }, null);


    }

    /**
     * 通过二维码中beepurl来验证beep push
     *
     * @param context
     * @param authId
     * @param appName
     * @param time
     * @param listener
     */
    public void verifyBeepServerWithQrCode(final Context context, String authId, String appName, long time, final BeepListener listener) {
        LogUtil.I("BeepSdkManager", "---" + "verifyBeepServerWithQrCode" + "--" + authId + "|" + appName + "|" + time);
        init(context);


        // The argument has the same shape as in verifyBeepServer; only the action name differs.
        HiPluginImpl.getInstance().beepPlugin(context, "verifyBeepServerWithQrCode", "{'" + "authId" + "':'" + authId + "','"
                + "thirdName" + "':'" + appName + "','" + "requestTime" + "':" + time + "}", new InvokeCallback() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        dispatchCallback(listener,resultCode,result);
                    }
                }, null);
    }

    /**
     * 扫一扫验证
     * @param context
     * @param listener
     */
    public void verifyBeepUrl(final Context context,final BeepListener listener){
        LogUtil.I("BeepSdkManager", "--verifyBeepUrl--");
        init(context);
        // No argument is sent; the answer goes to the listener through dispatchCallback, like the
        // other actions.
        HiPluginImpl.getInstance().beepPlugin(context, "verifyBeepUrl", null, new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                dispatchCallback(listener, resultCode, result);
            }
        }, null);
    }

    /**
     * 解除注册
     * @param context
     * @param listener
     */
    public void unregBeepServer(final Context context, final BeepListener listener)
    {
        LogUtil.I("BeepSdkManager", "--unRegBeepServer--");
        init(context);

        HiPluginImpl.getInstance().beepPlugin(context, "unRegBeepServer", null, new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                dispatchCallback(listener,resultCode,result);
            }
        }, null);
    }

    /**
     * 擦除数据
     *
     * @param context
     * @param listener
     */
    public void wipeBeepData(final Context context, final BeepListener listener) {
        init(context);
        // This is the only action here that is not logged before it is sent.
        HiPluginImpl.getInstance().beepPlugin(context, "wipeBeepData", null, new InvokeCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                dispatchCallback(listener,resultCode,result);
            }
        }, null);
    }


    /**
     * 检查beep相关push
     *
     * @param context
     * @param listener
     */
    public void pullBeepVerifyRequest(final Context context, final BeepListener listener) {
        LogUtil.I("BeepSdkManager", "--pullBeepVerifyRequest--");

        init(context);

        // The result of the pull is delivered by status code through dispatchCallback.
        HiPluginImpl.getInstance().beepPlugin(context, "pullBeepVerifyRequest", null, new InvokeCallback() {

            @Override
            public void onResult(int resultCode, String result) {
                dispatchCallback(listener,resultCode,result);
            }
        }, null);
    }
}
