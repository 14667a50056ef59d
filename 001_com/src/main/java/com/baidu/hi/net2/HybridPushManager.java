/*
 * Picks one vendor push channel (Huawei, Xiaomi or OPPO) from the device manufacturer and drives
 * it through the app's login lifecycle. onLoginSuccess initialises the channel. The receiver then
 * reports a token through onGetToken, which stores it, sends a LOGIN UserSetDeviceCommand to the
 * server and applies the notification sound and vibrate flags. onLogout and enablePush(false) send
 * a LOGOUT or DISABLE command with the stored token and deinitialise the channel. On any other
 * manufacturer pushType, pushClient and deviceType stay null and most public methods do nothing,
 * though onPushMessage still parses messages and sends a heartbeat.
 */
package com.baidu.hi.net2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.UserSetDeviceCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.UserSetDeviceResponse;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.AppSetting;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.DeviceInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.VoipPushEntity;
import com.baidu.hi.voice.interactor.VoipPushInteractor;
import com.baidu.hi.widget.MessageBox;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 混合推送通道管理类
 */

public class HybridPushManager {

    /**
     * Holds the last token from onGetToken, which the logout and disable commands and deinit
     * reuse. It stays null until a non-empty token has arrived.
     */
    private String token;

    /**
     * Declared volatile so that the double-checked locking in getInstance gives other threads a
     * fully built instance.
     */
    private static volatile HybridPushManager instance;

    /**
     * Null when the manufacturer is none of the three handled ones, and that null is what the
     * early-return guards test.
     */
    private HYBRID_PUSH_TYPE pushType;

    private PushChannel pushClient;

    /**
     * The device type sent in every UserSetDeviceCommand, chosen together with pushType and
     * pushClient in the constructor.
     */
    private UserSetDeviceCommand.DEVICE_TYPE deviceType;

    /**
     * True between a channel init (onLoginSuccess) and a deinit (onLogout or disablePush).
     * enablePush compares against it to skip changes that would do nothing.
     */
    private boolean pushEnabled;

    /**
     * Sound and vibrate default to on. onGetToken applies them each time a token arrives, and the
     * two setter methods below change them.
     */
    private boolean notifySound = true;
    private boolean notifyVibrate = true;

    private HybridPushManager() {
        // The manufacturer is matched ignoring case, so HUAWEI and Huawei both select the Huawei
        // channel. The branches are tried in order and at most one applies.
        if ("huawei".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
            pushType = HYBRID_PUSH_TYPE.HUAWEI;
            pushClient = new HuaweiPushManager();
            deviceType = UserSetDeviceCommand.DEVICE_TYPE.TYPE_HUAWEI_NEW;
        } else if ("xiaomi".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
            pushType = HYBRID_PUSH_TYPE.XIAOMI;
            pushClient = new XiaomiPushManager();
            deviceType = UserSetDeviceCommand.DEVICE_TYPE.TYPE_XIAOMI;
        } else if ("oppo".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
            pushType = HYBRID_PUSH_TYPE.OPPO;
            pushClient = new OppoPushClient();
            deviceType = UserSetDeviceCommand.DEVICE_TYPE.TYPE_OPPO;
        }

        LogUtil.i("HybridPushManager", "init hybrid push manager, type:" + pushType);
    }

    /**
     * 单例
     *
     * @return
     */
    public static HybridPushManager getInstance() {
        // The first null check skips locking once the instance exists. The second, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (HybridPushManager.class) {
                if (instance == null) {
                    instance = new HybridPushManager();
                }
            }
        }

        return instance;
    }

    /**
     * start hiApp
     */
    private void startHiAppHeartbeat() {
        // Runs after each push message. It sends a heartbeat with the current app status name only
        // when NetManager reports the app already started, and any exception is logged rather than
        // thrown.
        try {
            LogUtil.i("HybridPushManager", "startHiApp.");
            boolean started = NetManager.getInstance().isAppStarted();
            if (started) {
                LogUtil.i("HybridPushManager", "HiApp has already started. Send heartbeat.");
                NetManager.getInstance().sendHeartbeat(HiApplication.getAppStatus2().name());
            }
        } catch (Exception e) {
            LogUtil.e("HybridPushManager", "startHiApp", e);
        }
    }

    /**
     * 设置消息推送中用户信息
     *
     * @param token      通道服务分配的token
     * @param deviceType 设备类型
     */
    private void setLoginDevice(Context context, String token, UserSetDeviceCommand.DEVICE_TYPE deviceType) {

        LogUtil.i("HybridPushManager",  "setLoginDevice. context:" + context + " token:"
                + token + " deviceType:" + deviceType);
        UserSetDeviceCommand.LANGUAGE lang;

        /*取语言的逻辑如下：
        1、首选取设置语言，如果“0”为“跟随系统”，->2，如果是cn，则lang=0，如果是en,lang=1
        2、如果当前文件为default值，则语言取系统语言；如果为zh，则lang=0，如果是en,lang=1，其他的，lang=1
        */
        long itemId = PreferenceUtil.getLanguageIndex();
        // The saved language index selects an entry in the language tag array. Index 0 means
        // follow the system, so that entry is not used in that case.
        String language = context.getResources().getStringArray(R.array.language_tag_array)[(int) itemId];
        // For example, index 0 on a system set to zh gives CN and on fr gives EN. A non-zero index
        // whose tag is zh gives CN, and any other tag gives EN, so every language except Chinese
        // falls back to EN.
        if (itemId == 0) {
            if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                lang = UserSetDeviceCommand.LANGUAGE.CN;
            } else {
                lang = UserSetDeviceCommand.LANGUAGE.EN;
            }
        } else {
            if ("zh".equals(language)) {
                lang = UserSetDeviceCommand.LANGUAGE.CN;
            } else {
                lang = UserSetDeviceCommand.LANGUAGE.EN;
            }
        }

        // Stays null when there is no current AppSetting, and then the command carries no detail
        // preference.
        UserSetDeviceCommand.MessageDetail showDetail = null;
        AppSetting appSetting = SettingLogic.getInstance().getCurrentEntity();
        if (appSetting != null) {
            if (appSetting.showDetail) {
                showDetail = UserSetDeviceCommand.MessageDetail.SHOW;
            } else {
                showDetail = UserSetDeviceCommand.MessageDetail.HIDE;
            }
        }

        //执行登陆指令
        UserSetDeviceCommand command = new UserSetDeviceCommand(token, deviceType,
                UserSetDeviceCommand.CANCEL_TYPE.LOGIN, SettingLogic.getInstance().getDontDisturbRange(), showDetail,
                lang, SettingLogic.getInstance().getOnlinePushSwitch());

        // The command is handed to NetManager and this method does not check any result.
        NetManager.getInstance().sendCommand(command);
    }

    /**
     * 登出时发送消息
     *
     * @param token      通道服务分配的token
     * @param deviceType 设备类型
     */
    private void setLogoutDevice(String token, UserSetDeviceCommand.DEVICE_TYPE deviceType) {
        LogUtil.i("HybridPushManager", "setLoginDevice. token:" + token + " deviceType:" + deviceType);
        // Unlike the LOGIN command built in setLoginDevice, LOGOUT carries an empty don't-disturb
        // range and a null detail and language.
        UserSetDeviceCommand command = new UserSetDeviceCommand(token, deviceType,
                UserSetDeviceCommand.CANCEL_TYPE.LOGOUT, "",
                null, null, SettingLogic.getInstance().getOnlinePushSwitch());
        NetManager.getInstance().sendCommand(command);
    }

    /**
     * 暂停push
     * token信息也要失效
     */
    private void disablePush(Context context) {
        if (pushClient == null
                || pushType == null
                || context == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "onDisablePush, setLogoutDevice, deinitPushManager, pushType:" + pushType);
        // The DISABLE command is sent before the channel is deinitialised. Both use the stored
        // token, which is still null if no token has been received yet.
        setDisableDevice(token, deviceType);
        pushClient.deinit(context, token);
        pushEnabled = false;
    }

    /**
     * 关闭Push时发送消息
     *
     * @param token      通道服务分配的token
     * @param deviceType 设备类型
     */
    private void setDisableDevice(String token, UserSetDeviceCommand.DEVICE_TYPE deviceType) {
        LogUtil.i("HybridPushManager", "setDisableDevice. token:" + token + " deviceType:" + deviceType);
        UserSetDeviceCommand command = new UserSetDeviceCommand(token, deviceType,
                UserSetDeviceCommand.CANCEL_TYPE.DISABLE, "", null,
                null, SettingLogic.getInstance().getOnlinePushSwitch());
        NetManager.getInstance().sendCommand(command);
    }

    /**
     * 设置通知栏声音震动的状态
     */
    private void setNotifySoundAndVibrate(final Context context, boolean enableSound, boolean enableVibrate) {
        if (pushClient == null
                || pushType == null
                || context == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "setNotifySoundAndVibrate, setNotificationType, pushType:" + pushType
                + " enableSound:" + enableSound + " enableVibrate:" + enableVibrate);

        // Builds a bit mask where sound is 1, vibrate is 2 and lights (4) is always set. For
        // example, sound on and vibrate off gives 1 | 4 = 5, and both on gives 7.
        int status = 0;
        if (enableSound) {
            status |= HYBRID_NOTIFY_TYPE.DEFAULT_SOUND.type;
        }
        if (enableVibrate) {
            status |= HYBRID_NOTIFY_TYPE.DEFAULT_VIBRATE.type;
        }
        status |= HYBRID_NOTIFY_TYPE.DEFAULT_LIGHTS.type; //Todo, Please test the lights.

        pushClient.setBadgeCount(context, status);

    }

    /**
     * 设备注册后回去到token后
     * 通知服务器
     */
    public void onGetToken(Context context, String token) {
        LogUtil.i("HybridPushManager", "onGetToken, setLoginDevice, context:" + context
                + " token:" + token + " pushType:" + pushType);

        // Returns on a null context, an unsupported channel or an empty token, leaving the stored
        // token unchanged.
        if (context == null || pushType == null || TextUtils.isEmpty(token)) {
            return;
        }

        // The token is stored before the server call so that later logout and disable commands use
        // it.
        this.token = token;

        // All three channel types send the same LOGIN command. pushType cannot be null here
        // because of the guard above.
        switch (pushType) {
            case XIAOMI:
            case HUAWEI:
            case OPPO:
                setLoginDevice(context, token, deviceType);
                break;
            default:
                break;
        }

        // Re-applies the current sound and vibrate flags on every token, so values stored by
        // saveNotifySoundAndVibrate take effect at this point.
        setNotifySoundAndVibrate(context, notifySound, notifyVibrate);
    }

    /**
     * push消息回调
     */
    public void onPushMessage(Context context, String message) {
        LogUtil.i("HybridPushManager", "onPushMessage, startHiPush, message:" + message + " pushType:" + pushType);
        try {
            // The message is read as JSON with an integer type field. Only type 0 is parsed as a
            // VoIP call, and every message goes on to the notification handling and heartbeat
            // below.
            JSONObject jsonObject = new JSONObject(message);
            int pushtype = jsonObject.getInt("type");
            if (pushtype == 0) {
                LogUtil.i("HybridPushManager", "start parse voip push object");
                VoipPushEntity entity = new VoipPushEntity();
                // A missing voip field throws JSONException, which clears the stored VoIP push
                // instead of keeping a partly filled entity.
                JSONObject voipJson = jsonObject.getJSONObject("voip");
                entity.setType(voipJson.getInt("type"));
                entity.setRaw(voipJson.getString("raw"));
                entity.setCid(voipJson.getLong("cid"));
                entity.setId(voipJson.getLong("id"));
                entity.setUid(voipJson.getLong("uid"));
                VoipPushInteractor.getInstance().setVoipPush(entity);

                //Bring app to top.
                Intent intent = new Intent("android.intent.action.MAIN", null);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
                // an activity. The intent brings MainActivity forward with the light_screen extra
                // set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, MainActivity.class);
                intent.putExtra("light_screen", true);
                context.startActivity(intent);
                LogUtil.i("HybridPushManager", "voipPush type: " + entity.getType());
                LogUtil.i("HybridPushManager", "voipPush id: " + entity.getId());
                LogUtil.i("HybridPushManager", "voipPush cid: " + entity.getCid());
                LogUtil.i("HybridPushManager", "voipPush uid: " + entity.getUid());
            }
        } catch (JSONException e) {
            // Also reached when the message is not JSON or has no type, so any failed parse leaves
            // no VoIP push pending.
            VoipPushInteractor.getInstance().setVoipPush((VoipPushEntity) null);
            LogUtil.i("HybridPushManager", "parse voip push object exception");
        }

        if (pushType != null) {
            switch (pushType) {
                case XIAOMI: //小米需要取消手机栏显示。
                    // On Xiaomi, notifications are cancelled unless the app status is
                    // LOGIN_READLY.
                    if (HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
                        LogUtil.i("HybridPushManager", "onPushMessage, clear notification. Since " + HiApplication.getAppStatus2());
                        MessageBox.getInstance().cancelNotifications();
                    }
                    break;
                case HUAWEI:
                case OPPO:
                    break;
                default:
                    break;
            }
        }

        // Runs for every message, whether or not it parsed.
        startHiAppHeartbeat();
    }

    public void onLoginSuccess(Context context) {
        if (pushClient == null
                || pushType == null
                || context == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "onLoginSuccess, initPushManager, pushType:" + pushType);
        // Only Xiaomi calls prepare after init. There is no default branch, and pushType is
        // non-null after the guard.
        switch (pushType) {
            case HUAWEI:
                pushClient.init(context);
                break;
            case XIAOMI:
                pushClient.init(context);
                pushClient.prepare(context);
                break;
            case OPPO:
                pushClient.init(context);
                break;
        }

        // Marks the channel enabled, so enablePush(true) does nothing until logout or disable.
        pushEnabled = true;
    }

    /**
     * 禁用通知栏提示声音或震动
     */
    public void enableNotifySoundAndVibrate(final Context context, boolean enableSound, boolean enableVibrate) {
        if (pushClient == null
                || pushType == null
                || context == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "enableNotifySoundAndVibrate, setNotificationType, pushType:" + pushType
                + " enableSound:" + enableSound + " enableVibrate:" + enableVibrate);
        //如果无需改变，则直接返回,标记声音或震动。
        if (notifySound == enableSound && notifyVibrate == enableVibrate) {
            LogUtil.i("HybridPushManager", "enableNotifySoundAndVibrate, do not change.");
            return;
        }

        // The flags are stored before the client call, so a later onGetToken re-applies the same
        // choice.
        notifySound = enableSound;
        notifyVibrate = enableVibrate;

        // Uses the same mask as setNotifySoundAndVibrate, so for example both off gives 4 (lights
        // only).
        int status = 0;
        if (enableSound) {
            status |= HYBRID_NOTIFY_TYPE.DEFAULT_SOUND.type;
        }
        if (enableVibrate) {
            status |= HYBRID_NOTIFY_TYPE.DEFAULT_VIBRATE.type;
        }
        status |= HYBRID_NOTIFY_TYPE.DEFAULT_LIGHTS.type; //Todo, Please test the lights.

        pushClient.setBadgeCount(context, status);

    }

    /**
     * 退出
     */
    public void onLogout(Context context, boolean isKickout) {
        if (pushClient == null
                || pushType == null
                || context == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "onLogout, setLogoutDevice, deinitPushManager, "
                + "pushType:" + pushType + " kickout:" + isKickout);

        /*登录已被挤贴，则不发送登出设备指令*/
        if (!isKickout) {
            setLogoutDevice(token, deviceType);
        }

        try{
            // An IllegalArgumentException from deinit is only logged, so pushEnabled is still
            // cleared below. Other exceptions propagate.
            pushClient.deinit(context, token);
        } catch (IllegalArgumentException e){
            LogUtil.e("HybridPushManager", "onLogout", e);
        }
        
        pushEnabled = false;
    }

    /**
     * 是否启动推送功能
     *
     * @param isPush true/false
     */
    public void enablePush(Context context, boolean isPush) {
        if (pushClient == null
                || pushType == null
                || context == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "enablePush, pushType:" + pushType + " enablePush:" + isPush);
        // For example, enablePush(true) right after onLoginSuccess returns here because
        // pushEnabled is already true.
        if (pushEnabled == isPush) {
            LogUtil.i("HybridPushManager", "enablePush, do not change.");
            return;
        }

        // Set before the call, and disablePush or onLoginSuccess then sets it again to the same
        // value.
        pushEnabled = isPush;
        if (!isPush) {
            disablePush(context);
            return;
        }

        // Re-enabling goes through the same channel init as a login. The LOGIN command itself is
        // sent only from onGetToken once a token arrives.
        onLoginSuccess(context);
    }

    /**
     * Stores the flags without calling the channel client, and they are applied on the next
     * onGetToken. A later enableNotifySoundAndVibrate with the same values then returns without
     * touching the client.
     */
    public void saveNotifySoundAndVibrate(boolean notifySound, boolean notifyVibrate) {
        if (pushClient == null
                || pushType == null) {
            return;
        }

        LogUtil.i("HybridPushManager", "saveNotifySoundAndVibrate, setNotificationType, "
                + "enableSound:" + notifySound + " enableVibrate:" + notifyVibrate);
        this.notifySound = notifySound;
        this.notifyVibrate = notifyVibrate;
    }

    /**
     * SDK login command callback.
     *
     * @param baseResponse
     */
    public void onReceiveMessage(@NonNull BaseResponse baseResponse) {
        // Only UserSetDeviceResponse results are examined, and only logged. A failure is not retried
        // here.
        if (baseResponse instanceof UserSetDeviceResponse) {
            LogUtil.i("HybridPushManager", "onReceiveMessage, code:" + baseResponse.statusCode
                    + " pushType:" + pushType);

            if (baseResponse.statusCode != StausCode.SUCCESS) {
                LogUtil.i("HybridPushManager", "onReceiveMessage: setDevice is failed.");
                return;
            }

            LogUtil.i("HybridPushManager", "onReceiveMessage: setDevice is successful.");
        }
    }

    /**
     * The channel chosen in the constructor. Unsupported devices have no value here and use null
     * instead.
     */
    private enum HYBRID_PUSH_TYPE {
        HUAWEI, XIAOMI, OPPO
    }

    private enum HYBRID_NOTIFY_TYPE {
        /**
         * Bit values OR-ed into the notification mask. The value -1 has every bit set.
         */
        DEFAULT_ALL(-1), DEFAULT_SOUND(1), DEFAULT_VIBRATE(1 << 1), DEFAULT_LIGHTS(1 << 2);

        final int type;

        HYBRID_NOTIFY_TYPE(int type) {
            this.type = type;
        }
    }
}
