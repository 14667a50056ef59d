/*
 * Wraps Android SharedPreferences as a set of static typed getters and setters spread over several
 * preference files. A process-wide global file holds values that outlive a login. A per-user file
 * and a per-user notification file are named by hashing the signed-in user's id. A few fixed-name
 * files hold task drafts, tutorial share data, version records and low-level request times. The
 * two per-user file names are computed lazily and cached in static fields. resetUserCaches must
 * run when the signed-in user changes, or later calls keep writing into the previous user's files.
 * Most writes use apply, so they return before the data reaches disk.
 */
package com.baidu.hi.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.SyncTimestamp;
import com.baidu.hi.entity.UpdateTime;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.UuidLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * Each method either reads globalPrefs directly or opens a file through getPreferences. Callers
 * pick the store by calling the matching method; the key alone does not decide where a value
 * lives.
 */
public class PreferenceUtil {

    /**
     * The global file name is tied to the running process, so each process keeps its own global
     * values. For example, if the process name lookup falls back to "com.baidu.hi", the file is
     * "com.baidu.hi.global".
     */
    private static final String globalPrefsName =
            getCurProcessName(HiApplication.context) + ".global";

    /**
     * Opened once, when the class is initialised, so HiApplication.context must already be set
     * before any method of this class is first used.
     */
    private static final SharedPreferences globalPrefs =
            HiApplication.context.getSharedPreferences(globalPrefsName, Context.MODE_PRIVATE | 4);

    /**
     * Cached hash-based name of the signed-in user's file. It stays empty until a user with a
     * positive id is present, and getUserPrefsName retries on every call while it is empty.
     */
    private static String userPrefsName = "";
    /**
     * Cached name of the signed-in user's notification file. It follows the same lazy rule as
     * userPrefsName and is cleared together with it in resetUserCaches.
     */
    private static String notificationPrefsName = "";

    /**
     * 设置全局String.
     *
     * @param key   key
     * @param value value
     */
    public static void setGlobalString(final String key, final String value) {
        // Editor changes only take effect once apply is called, so all three steps are needed for
        // the value to be stored.
        SharedPreferences.Editor e = globalPrefs.edit();
        e.putString(key, value);
        e.apply();
    }

    /**
     * 获取全局String.
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 值
     */
    public static String getGlobalString(final String key, final String defaultValue) {
        return globalPrefs.getString(key, defaultValue);
    }

    /**
     * 设置用户的String.
     *
     * @param key   key
     * @param value value
     */
    public static void setUserString(final String key, final String value) {
        getPreferences(getUserPrefsName()).edit().putString(key, value).apply();
    }

    /**
     * 获取用户的String.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return value
     * @see PreferenceUtil#getUserStringOrDefault(String, String)
     */
    public static String getUserString(final String key, final String defaultValue) {
        return getPreferences(getUserPrefsName()).getString(key, defaultValue);
    }

    /**
     * 保存用户的String.
     *
     * @param key  key
     * @param data data
     */
    public static void commitUserString(String key, String data) {
        getPreferences(getUserPrefsName()).edit().putString(key, data).apply();
    }

    /**
     * 设置任务草稿缓存.
     *
     * @param key  key
     * @param data data
     */
    public static void setTodoTaskDraft(String key, String data) {
        getPreferences("todo_task_draft").edit().putString(key, data).apply();
    }

    /**
     * 设置Tutorial分享Key.
     *
     * @param key  key
     * @param data data
     */
    public static void setTutorialShareKey(String key, String data) {
        getPreferences("tutorial_share_key").edit().putString(key, data).apply();
    }

    /**
     * 获取用户的String.
     *
     * @param key          key
     * @param defaultValue default Value
     * @return value
     */
    public static String getUserStringOrDefault(final String key, final String defaultValue) {
        // Starts from the caller's default so that the default is also returned on the branch
        // where no preferences object is obtained.
        String value = defaultValue;
        SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
        if (sharedPreferences != null) {
            value = sharedPreferences.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * 获取用户的String.
     *
     * @param key          String
     * @param defaultValue String
     * @return String
     */
    private static String getSafeUserString(final String key, final String defaultValue) {
        String name = getUserPrefsName();
        // Returns an empty string, not defaultValue, when no user is signed in. getObject
        // therefore sees "" rather than null in that state.
        if (TextUtils.isEmpty(name) || AccountUtil.getInstance().getCurrentUser() == null) {
            return "";
        }

        return TextUtils.isEmpty(name) ? "" : getPreferences(name).getString(key, defaultValue);
    }

    /**
     * 设置用户的String.
     *
     * @param key   String
     * @param value String
     */
    private static void setSafeUserString(final String key, final String value) {
        String name = getUserPrefsName();
        // Nothing is written while no user is signed in, so a value set before login is dropped
        // rather than stored under an empty file name.
        if (AccountUtil.getInstance().getCurrentUser() == null || TextUtils.isEmpty(name)) {
            return;
        }
        SharedPreferences.Editor edit = getPreferences(name).edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * 设置通知字符串.
     *
     * @param key   String
     * @param value String
     */
    public static void setNotificationString(final String key, final String value) {
        SharedPreferences.Editor editor = getPreferences(getNotificationPrefsName()).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 获取通知字符串.
     *
     * @param key          String
     * @param defaultValue String
     * @return String
     */
    public static String getNotificationString(final String key, final String defaultValue) {
        // An empty or null key short-circuits to "" without opening the notification file.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getPreferences(getNotificationPrefsName()).getString(key, defaultValue);
    }

    /**
     * 追加通知字符串.
     *
     * @param key    String
     * @param addVal String
     */
    public static void appendNotificationString(final String key, final String addVal) {
        // Builds a '|'-separated list. If the stored value is "a", appending "b" stores "a|b". If
        // nothing is stored yet, the result is just "b", with no leading separator.
        String curVal = getNotificationValue(key);
        // getNotificationValue returns "" for a missing key, so curVal is never null here and the
        // concatenation never produces the text "null".
        String value = curVal + ((TextUtils.isEmpty(curVal)) ? addVal : "|" + addVal);
        setNotificationString(key, value);
    }

    /**
     * 设置版本记录字符串.
     *
     * @param key   String
     * @param value String
     */
    public static void setVersionRecordString(final String key, final String value) {
        SharedPreferences.Editor editor = getPreferences("version_record").edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 用户的自定义偏好设置.
     *
     * @param key   key
     * @param value value
     */
    public static void setUserPref(final String key, String value) {
        // Same effect as setUserString: a string in the per-user file.
        SharedPreferences sharedPref = getPreferences(getUserPrefsName());
        sharedPref.edit().putString(key, value).apply();
    }

    /**
     * 获取通知Long.
     *
     * @param key          String
     * @param defaultValue long
     * @return long
     */
    public static long getNotificationLong(final String key, long... defaultValue) {
        try {
            //设置默认值
            long value = (defaultValue != null && defaultValue.length != 0) ? defaultValue[0] :
                    0;
            // getLong throws ClassCastException if the key holds a non-long value. The catch below
            // then returns 0 instead of the caller's default.
            return getPreferences(getNotificationPrefsName()).getLong(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设置MsgCancel.
     *
     * @param msgCancelConfig MsgCancelConfig
     */
    public static void saveMsgCancelConfig(final MsgCancelConfig msgCancelConfig) {
        // Synchronising on the class object keeps two saves of the cancel configuration from
        // interleaving. It does not exclude other methods of this class, which do not lock.
        synchronized (PreferenceUtil.class) {
            LogUtil.I("PreferenceUtil",
                    "saveMsgCancelConfig:: msgCancelConfig" + msgCancelConfig);
            // A null configuration is logged but leaves the stored XML unchanged; it does not
            // clear it.
            if (msgCancelConfig != null) {
                getPreferences(getUserPrefsName()).edit().putString("msg_cancel_time_limit",
                        msgCancelConfig.toXml()).apply();
            }
        }
    }

    /**
     * 设置用户boolean.
     *
     * @param key   String
     * @param value Boolean
     */
    public static void setUserBoolean(final String key, final Boolean value) {
        // The Boolean is auto-unboxed for putBoolean, so passing null throws a
        // NullPointerException.
        getPreferences(getUserPrefsName()).edit().putBoolean(key, value).apply();
    }

    /**
     * 获取用户boolean.
     *
     * @param key          String
     * @param defaultValue Boolean
     * @return boolean
     */
    public static boolean getUserBoolean(final String key, final Boolean defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
        // getPreferences returns the Context's preferences object, so this null branch is a
        // fallback that returns the caller's default unchanged.
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 设置语音输入切换引导的全局boolean.
     *
     * @param isAudioInputSwitchGuideShow boolean
     */
    public static void setAudioInputSwitchGuide(final boolean isAudioInputSwitchGuideShow) {
        setGlobalBoolean("audio_input_switch_guide", isAudioInputSwitchGuideShow);
    }

    /**
     * 获取全局boolean.
     *
     * @return boolean
     */
    public static boolean isAudioInputSwitchGuideShown() {
        // Defaults to true, so the guide counts as to-be-shown until
        // setAudioInputSwitchGuide(false) has been stored.
        return getGlobalBoolean("audio_input_switch_guide", true);
    }

    /**
     * 设置app退出状态.
     *
     * @param status int
     */
    public static void setAppQuitStatus(int status) {
        setGlobalInt("app_quit_status", status);
    }

    /**
     * 设置全局的自动translation key.
     *
     * @param key int
     */
    public static void setAutoTranslateKey(int key) {
        getPreferences(getUserPrefsName()).edit().putInt("auto_translate_key", key).apply();
    }

    /**
     * 置主动translation翻译数量.
     *
     * @param count int
     */
    public static void setActiveTranslateCount(int count) {
        getPreferences(getUserPrefsName()).edit().putInt("active_translate_count", count).apply();
    }

    /**
     * 设置translation的language index.
     *
     * @param index int
     */
    public static void setTranslateLanguageIndex(int index) {
        getPreferences(getUserPrefsName()).edit().putInt("translate_language_index", index).apply();
    }

    /**
     * 设置用户所有缓存信息 int.
     *
     * @param rsaEnable int
     */
    public static void setCachedUserInt(int rsaEnable) {
        // This value goes to LoginSession, keyed by the current user id, instead of a preference
        // file here.
        LoginSession.getInstance().setUserInt(AccountUtil.getInstance().getCurrentUserId(), rsaEnable);
    }

    /**
     * 保存软键盘的高度.
     *
     * @param height int
     * @return boolean
     */
    public static boolean saveSoftKeyboardHeight(int height) {
        // Uses commit rather than apply, so the write is synchronous and the boolean result
        // reports whether it reached disk.
        return getPreferences(getUserPrefsName()).edit().putInt("current_soft_keyboard_height", height).commit();
    }

    /**
     * 获取软键盘的高度.
     *
     * @param default_height int
     * @return int
     */
    public static int getVerticalSpacing(int default_height) {
        // Reads back the keyboard height saved by saveSoftKeyboardHeight under the same key, or
        // the caller's default if none was saved.
        return getPreferences(getUserPrefsName()).getInt("current_soft_keyboard_height", default_height);
    }

    /**
     * 设置红包的likeNum.
     *
     * @param likeNum int
     */
    public static void setLikeCountLimit(int likeNum) {
        getPreferences(getUserPrefsName()).edit().putInt("lucky_money_like_num_config", likeNum).apply();
    }

    /**
     * 设置红包的randomNum.
     *
     * @param randomNum int
     */
    public static void setRandomCountLimit(int randomNum) {
        getPreferences(getUserPrefsName()).edit().putInt("lucky_money_random_num_config", randomNum).apply();
    }

    /**
     * 设置红包的总金额.
     *
     * @param totalMoney totalMoney
     */
    public static void setTotalMoneyLimit(int totalMoney) {
        // Integer division by 100 truncates. For example, 20050 is stored as 200, and any value
        // below 100 is stored as 0. getLuckyMoneyMaxAmount reads this scaled value back.
        totalMoney = totalMoney / 100;
        getPreferences(getUserPrefsName()).edit().putInt("lucky_money_total_money_config", totalMoney).apply();
    }

    /**
     * 设置红包的单个金额.
     *
     * @param singleMoney int
     */
    public static void setPersonMoneyLimit(int singleMoney) {
        // Same truncating division as setTotalMoneyLimit. For example, 250 is stored as 2,
        // matching the unit of getLuckyMoneySingleMoney's default of 200.
        singleMoney = singleMoney / 100;
        getPreferences(getUserPrefsName()).edit().putInt("lucky_money_single_money_config",
                singleMoney).apply();
    }

    /**
     * 设置红包的单个最小金额.
     *
     * @param singleMoneyMin int
     */
    public static void setLikePersonMoneyMin(int singleMoneyMin) {
        // Stored as a float after dividing by 100.0F, so fractions are kept. For example, 1
        // becomes 0.01, which matches the default in getLuckyMoneyLikeSingleMoneyMin.
        getPreferences(getUserPrefsName()).edit().putFloat("lucky_money_like_single_money_min_config",
                singleMoneyMin / 100.0F).apply();
    }

    /**
     * 设置tab的索引。.
     *
     * @param index int
     */
    public static void setFriendPage(final int index) {
        getPreferences(getUserPrefsName()).edit().putInt("contact_friend_tab_index", index).apply();
    }

    /**
     * 设置激活时间设置.
     *
     * @param f2fCreateActiveTime int
     */
    public static void setF2fCreateActiveTime(final int f2fCreateActiveTime) {
        setGlobalInt("f2f_create_active_time", f2fCreateActiveTime);
    }

    /**
     * 设置联动设备的GUID.
     *
     * @param deviceLinkage int
     */
    public static void setDeviceLinkageGuid(int deviceLinkage) {
        setGlobalInt("device_linkage_guid", deviceLinkage);
    }

    /**
     * 设置搜索主题的开关设置.
     *
     * @param switchFlag int
     */
    public static void setTopicSwitch(int switchFlag) {
        setGlobalInt("unity_search_topic_switch", switchFlag);
    }

    /**
     * 设置建议外的新的数量，确保不小于0.
     *
     * @param newNumExceptSuggested int
     */
    public static void setNewNumExceptSuggested(int newNumExceptSuggested) {
        // Negative counts are clamped, so -3 is stored as 0 and the getter never sees a negative
        // value written through this setter.
        if (newNumExceptSuggested < 0) {
            newNumExceptSuggested = 0;
        }
        setGlobalInt("new_num_except_suggested", newNumExceptSuggested);
    }

    /**
     * 设置lanaguage index.
     *
     * @param index long
     */
    public static void setLanguageIndex(long index) {
        setGlobalLong("language_index", index);
        LogUtil.d("PreferenceUtil", "set language index =" + index);
    }

    /**
     * 保存上一次网络请求获取我的EAPP应用列表的成功时间戳.
     *
     * @param time long
     */
    public static void setEappRefreshTime(long time) {
        getPreferences(getUserPrefsName()).edit().putLong("last_get_eapp_timestamp", time).apply();
    }

    /**
     * 保存上一次网络请求获取预下载应用列表的成功时间戳.
     *
     * @param time long
     */
    public static void setLastPreDownloadTime(long time) {
        getPreferences(getUserPrefsName()).edit().putLong("last_pre_download_timestamp", time).apply();
    }

    /**
     * 设置最后升级时间.
     *
     * @param version long
     */
    public static void setUpgradeTime(long version) {
        // Kept as a decimal string in the global file rather than a long. A value of 42 is stored
        // as "42" and must be read back with a string getter.
        setGlobalString("upgrade_time", "" + version);
    }

    /**
     * 保存最后获取配置的时间，存放在全局.
     *
     * @param curTime long
     */
    public static void setLogoUpdateTime(long curTime) {
        setGlobalLong("last_get_config_time", curTime);
    }

    /**
     * 清除指定用户的本地缓存.
     *
     * @param clearUserID long
     */
    public static void clearUserTimestamp(final long clearUserID) {
        // Ids of zero or below are ignored. Otherwise the target user's whole per-user file, found
        // by hashing the id the same way as getUserPrefsName, is cleared, not just the timestamps.
        if (clearUserID > 0) {
            String clearUserName = "";
            try {
                // HashUtil.hash is applied to the decimal form of the id, so this name matches the
                // one getUserPrefsName computes for the same user.
                clearUserName = com.baidu.hi.utils.HashUtil.hash(String.valueOf(clearUserID));
            } catch (Exception e) {
                LogUtil.e("PreferenceUtil", "clearUserTimestamp -- > Get user preference name fail. ");
            }

            // The hash can fail; the catch above only logs it, and clearing still proceeds with
            // clearUserName as it then stands.
            getPreferences(clearUserName).edit().clear().apply();
            LogUtil.E("PreferenceUtil", "clearUserTimestamp: " + clearUserID);
        }
    }

    /**
     * 所有主题的最新更新时间戳.
     *
     * @param timestampTopic long
     */
    public static void setTopicTimestamp(long timestampTopic) {
        // A zero timestamp is ignored, so it cannot overwrite a stored value; the getter's default
        // of 0 then stands only for "never set".
        if (timestampTopic != 0) {
            SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
            edit.putLong("timestamp_latest_topic", timestampTopic);
            edit.apply();
        }
    }

    /**
     * todo任务中未完成任务的最旧的添加时间戳.
     *
     * @param timestampUnfinishedTaskTail long
     */
    public static void setTimestampUnfinishedTaskTail(long timestampUnfinishedTaskTail) {
        // Zero is skipped here. forceSetTimestampUnfinishedTaskTail is the variant that can store
        // 0 to reset the tail.
        if (0 != timestampUnfinishedTaskTail) {
            SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
            edit.putLong("timestamp_unfinished_task_tail", timestampUnfinishedTaskTail);
            edit.apply();
        }
    }

    /**
     * todo任务中已完成任务的最旧的添加时间戳.
     *
     * @param timestampFinishedTaskTail long
     */
    public static void setTimestampFinishedTaskTail(long timestampFinishedTaskTail) {
        // Zero is skipped here. Use forceSetTimestampFinishedTaskTail to store 0 explicitly.
        if (0 != timestampFinishedTaskTail) {
            SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
            edit.putLong("timestamp_finished_task_tail", timestampFinishedTaskTail);
            edit.apply();
        }
    }

    /**
     * 未完成任务强行设置时间戳.
     *
     * @param unfinishedTaskTail long
     */
    public static void forceSetTimestampUnfinishedTaskTail(long unfinishedTaskTail) {
        // Unlike setTimestampUnfinishedTaskTail, it writes any value, including 0.
        SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
        edit.putLong("timestamp_unfinished_task_tail", unfinishedTaskTail);
        edit.apply();
    }

    /**
     * 已完成任务设置时间戳.
     *
     * @param finishedTaskTail long
     */
    public static void forceSetTimestampFinishedTaskTail(long finishedTaskTail) {
        // Unlike setTimestampFinishedTaskTail, it writes any value, including 0.
        SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
        edit.putLong("timestamp_finished_task_tail", finishedTaskTail);
        edit.apply();
    }

    /**
     * 设置复制图片时间戳.
     *
     * @param timestampCopyImage long
     */
    public static void setCopyImageTime(long timestampCopyImage) {
        // A zero time is not written, so getClipboardImageTime keeps returning the previous
        // non-zero value.
        if (timestampCopyImage != 0) {
            SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
            edit.putLong("timestamp_copyimage", timestampCopyImage);
            edit.apply();
        }
    }

    /**
     * 弹出图片的时间戳.
     *
     * @param timestampPopupImage long
     */
    public static void setPopupImageTime(long timestampPopupImage) {
        // Written under the key "timestamtp_popupimage", spelled exactly as getPopupImageTime
        // reads it. Both must change together if the key is renamed.
        if (timestampPopupImage != 0) {
            SharedPreferences.Editor edit = getPreferences(getUserPrefsName()).edit();
            edit.putLong("timestamtp_popupimage", timestampPopupImage);
            edit.apply();
        }
    }

    /**
     * 系统服务器时间，只保存更大的值.
     *
     * @param sysServerTimestamp long
     */
    public static void saveEventTimestamp(long sysServerTimestamp) {
        // Writes only for a positive timestamp while a user is signed in, so values received
        // before login are dropped.
        if (sysServerTimestamp > 0L && AccountUtil.getInstance().getCurrentUser() != null && 
                getUserPrefsName() != null) {
            SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
            // The stored value only moves forward. If 1000 is stored, a later 900 is ignored and
            // 1100 replaces it. The default of 0 lets the first positive value through.
            if (sysServerTimestamp > sharedPreferences.getLong("sys_server_timestamp", 0)) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putLong("sys_server_timestamp", sysServerTimestamp);
                edit.apply();
            }
        }
    }

    /**
     * 返回群应用的时间戳.
     *
     * @param groupId long
     * @return Long
     */
    public static Long getGroupAppLm(long groupId) {
        SharedPreferences preferences = getPreferences(getUserPrefsName());
        // Each group has its own key built from the shared prefix. For example, group 77 uses
        // "group_app_lm@77". clearGroupAppLm relies on this prefix.
        return preferences.getLong("group_app_lm@" + groupId, 0);
    }

    /**
     * erp相关.
     *
     * @param pineventChangedSession long
     */
    public static void savePinSyncTimestamp(long pineventChangedSession) {
        getPreferences(getUserPrefsName()).edit().putLong("ERP_PINEVENT_CHANGED_SESSION_SP_NAME",
                pineventChangedSession).apply();
    }

    /**
     * 设置开启app时的时间戳.
     *
     * @param appEnterClickTimestamp long
     */
    public static void setAppEnterClickTimestamp(long appEnterClickTimestamp) {
        setGlobalLong("app_enter_click_timestamp", appEnterClickTimestamp);
    }

    /**
     * 设置权限时间.
     *
     * @param isAuth boolean
     */
    public static void setAuthedTime(boolean isAuth) {
        SharedPreferences.Editor pred = getPreferences(getUserPrefsName()).edit();
        // true records the current wall-clock time and false records 0. isAuthExpired treats 0 as
        // expired, because 0 falls on a day that is not today.
        pred.putLong("authed_time", isAuth ?
                System.currentTimeMillis() : 0).apply();
    }

    /**
     * 标记是否已经清理cookie.
     *
     * @param isCleanCookie boolean
     */
    public static void setCleanCookie(boolean isCleanCookie) {
        setUserBoolean("isCleanCookie_5_7_0", isCleanCookie);
    }

    /**
     * 设置todo入口标记.
     *
     * @param isTodoEntranceEnabled boolean
     */
    public static void setTodoEntranceFlag(boolean isTodoEntranceEnabled) {
        // Skips the write when no user is signed in. isTodoEntranceEnabled applies the same check
        // and then reports false.
        if(AccountUtil.getInstance().getCurrentUser() == null || 
                getUserPrefsName() == null) {
            return;
        }
        SharedPreferences sharedPref = getPreferences(getUserPrefsName());
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("timestamp_todo_entrance", isTodoEntranceEnabled);
        edit.apply();
    }

    /**
     * 设置是否需要设置账号.
     *
     * @param needFromCloudLogin boolean
     */
    public static void setNeedSetAccount(boolean needFromCloudLogin) {
        // Written to the global file, because the flag has to be read before any user file exists.
        // isNeedSetAccount defaults to true when the flag is absent.
        SharedPreferences.Editor edit = globalPrefs.edit();
        edit.putBoolean("needSetAccount", needFromCloudLogin);
        edit.apply();
    }

    /**
     * 设置为企业用户.
     *
     * @param isEnterpriseAgent 是否是企业用户
     */
    public static void setEnterpriseAgent(boolean isEnterpriseAgent) {
        SharedPreferences sharedPref = getPreferences(getUserPrefsName());
        sharedPref.edit().putBoolean("enterprise_agent", isEnterpriseAgent).apply();
    }

    /**
     * 设置语音记录的guid.
     *
     * @param isGuide boolean
     */
    public static void setVoipRecordGuid(boolean isGuide) {
        setGlobalBoolean("voip_record_guid", isGuide);
    }

    /**
     * 设置已同意个人隐私协议.
     *
     * @param isPermitted boolean
     */
    public static void setPrivacyAgreed(boolean isPermitted) {
        // Stores the agreement time, or 0 to withdraw it. isPrivacyAgreed compares this time
        // against the current clock.
        setUserLongPref("user_privacy_agreement", isPermitted ? System.currentTimeMillis() : 0l);
    }

    /**
     * 到账号实体类中保存cookie信息.
     *
     * @param userInfo UserInfo2 用户信息
     */
    public static void saveAccountCookies(final UserInfo2 userInfo) {
        // Both cookies are stored in LoginSession under the user's imid, not in a preference file.
        // The hiaccount cookie is read through its getter while the uuap cookie is a public field.
        LoginSession.getInstance().saveCookie("uuap_cookie", userInfo.uuapCookie, userInfo.imid);
        LoginSession.getInstance().saveCookie("hiaccount_cookie", userInfo.getHiaccountCookie(), userInfo.imid);
    }

    /**
     * 设置用户float数据.
     *
     * @param key          key
     * @param defaultValue value
     */
    public static void setUserFloat(final String key, final float defaultValue) {
        SharedPreferences sharedPref = getPreferences(getUserPrefsName());
        // The parameter named defaultValue is the value actually stored.
        sharedPref.edit().putFloat(key, defaultValue).apply();
    }


    /**
     * 获取用户float数据.
     *
     * @param key          key
     * @param defaultValue default value
     * @return float
     */
    public static float getUserFloat(final String key, final float defaultValue) {
        float value = defaultValue;
        SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
        if (sharedPreferences != null) {
            value = sharedPreferences.getFloat(key, defaultValue);
        }
        return value;
    }

    /**
     * 获取用户保存的JSON对象.
     *
     * @param key key
     * @return T
     */
    @Nullable
    public static <T> T getObject(final String key, final Class<T> clazz) {
        // Missing keys yield null and thus a null result. When no user is signed in,
        // getSafeUserString returns "", which is passed on to JSON.parseObject.
        String value = getSafeUserString(key, null);
        T t = null;
        if (value != null) {
            // fastjson maps the JSON text onto clazz. The text normally comes from putObject,
            // which writes JSON.toJSONString output under the same key.
            t = JSON.parseObject(value, clazz);
        }
        return t;
    }

    /**
     * 保存用户的信息.
     *
     * @param userInfo UserInfo2
     */
    public static void saveUserInfo(final UserInfo2 userInfo) {
        // Merges into the cached entry for the same imid when one exists; otherwise the new user
        // is added as given.
        UserInfo2 cachedUserInfo = LoginSession.getInstance().findUser(userInfo.imid);
        if (cachedUserInfo == null) {
            LoginSession.getInstance().addUser(userInfo);
        } else {
            // 保存用户的account
            if (!TextUtils.isEmpty(userInfo.account)) {
                cachedUserInfo.account = userInfo.account;
            }
            if (!TextUtils.isEmpty(userInfo.getUsedAccount())) {
                cachedUserInfo.setUsedAccount(userInfo.getUsedAccount());
            }
            // The password flows both ways. A new non-empty password replaces the cached one, and
            // an empty incoming password is filled from the cache, so the caller's object ends up
            // holding it too.
            if (!TextUtils.isEmpty(userInfo.getPassword())) {
                cachedUserInfo.setPassword(userInfo.getPassword());
            } else if (!TextUtils.isEmpty(cachedUserInfo.getPassword())) {
                userInfo.setPassword(cachedUserInfo.getPassword());
            }
            // These fields are copied unconditionally, so values such as isLogin and lastLoginTime
            // always take the incoming values, even defaults.
            cachedUserInfo.setUserType(userInfo.getUserType());
            cachedUserInfo.imid = userInfo.imid;
            cachedUserInfo.isLogin = userInfo.isLogin;
            cachedUserInfo.loginMode = userInfo.loginMode;
            cachedUserInfo.lastLoginTime = userInfo.lastLoginTime;
            cachedUserInfo.isRememberPassword = userInfo.isRememberPassword;
            cachedUserInfo.userName = userInfo.userName;
            cachedUserInfo.loginSource = userInfo.loginSource;
            if (userInfo.uuapCookie != null) {
                cachedUserInfo.uuapCookie = userInfo.uuapCookie;
            }
            if (userInfo.getHiaccountCookie() != null) {
                cachedUserInfo.setHiaccountCookie(userInfo.getHiaccountCookie());
            }
            if (!TextUtils.isEmpty(userInfo.getUid())) {
                cachedUserInfo.setUid(userInfo.getUid());
            }
            if (!TextUtils.isEmpty(userInfo.getDeviceId())) {
                cachedUserInfo.setDeviceId(userInfo.getDeviceId());
            }
            if (!TextUtils.isEmpty(userInfo.getAuthToken())) {
                cachedUserInfo.setAuthToken(userInfo.getAuthToken());
            }
            if (!TextUtils.isEmpty(userInfo.getAuthKey())) {
                cachedUserInfo.setAuthKey(userInfo.getAuthKey());
            }
            if (userInfo.getAccToken() != null) {
                cachedUserInfo.setAccToken(userInfo.getAccToken());
            }
            if (userInfo.getSessionKey() != null) {
                cachedUserInfo.setSessionKey(userInfo.getSessionKey());
            }
            if (userInfo.getHiuss() != null) {
                cachedUserInfo.setHiuss(userInfo.getHiuss());
            }
            // updateUser is only needed on this branch; the new-user branch already stored the
            // object through addUser.
            LoginSession.getInstance().updateUser(cachedUserInfo);
        }

        // Caps the saved users. When a sixth user makes the count 6, one oldest entry is removed.
        // Only one entry is removed per call.
        if (LoginSession.getInstance().getUserCount() > 5) {
            LoginSession.getInstance().removeOldestUser();
        }
        LogUtil.d("PreferenceUtil", "保存成功！");
    }

    /**
     * 删除user数据.
     *
     * @param key User key
     */
    public static void removeUserValue(final String key) {
        getPreferences(getUserPrefsName()).edit().remove(key).apply();
    }

    /**
     * 成功请求低阶接口时间记录.
     *
     * @param key key
     * @return long 时间
     */
    public static long getLowRequestSuccessTime(String key) {
        // The fixed file "low_request_succest_at" is shared by all users. setLowRequestSuccessTime
        // writes it under the same spelling, and a missing key reads as 0.
        return getPreferences("low_request_succest_at").getLong(key, 0);
    }

    /**
     * 获取任务草稿缓存.
     *
     * @param key key
     * @return String data
     */
    @Nullable
    public static String getTodoTaskDraft(String key) {
        // Drafts live in a fixed-name file, not in the user's file, so they are not cleared by
        // clearUserTimestamp. A missing draft is null.
        return getPreferences("todo_task_draft").getString(key, null);
    }

    /**
     * 获取Tutorial分享内容.
     *
     * @param key key
     * @return String data
     */
    @Nullable
    public static String getTutorialShareKey(String key) {
        return getPreferences("tutorial_share_key").getString(key, null);
    }

    /**
     * add saved list user.
     *
     * @param usersJson user json
     */
    static void addSavedUserList(final String usersJson) {
        // A null list is ignored, so the saved list cannot be erased through this method.
        // getSavedUserList returns "" until a list is saved.
        if (usersJson != null) {
            setGlobalString("username_list", usersJson);
            LogUtil.d("PreferenceUtil", "addSavedUserList::" + usersJson);
        }
    }

    /**
     * 获取SharedPreferences.
     *
     * @param name 名称
     * @return SharedPreferences
     */
    private static SharedPreferences getPreferences(final String name) {
        // Every user-scoped method funnels through here. Android caches the SharedPreferences
        // object per name, so repeated calls do not reread the file each time.
        return HiApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 清除缓存数据.
     *
     * @param key 名称
     */
    public static void clearUserString(String key) {
        // Stores null through setSafeUserString. On Android, putString with null removes the key,
        // and nothing happens when no user is signed in.
        setSafeUserString(key, null);
    }

    /**
     * 获取通知值.
     *
     * @param key key
     * @return String
     */
    static String getNotificationValue(String key) {
        // Unlike getNotificationString, this variant has no caller default. A missing key and an
        // empty key both return "", which appendNotificationString relies on.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return getPreferences(getNotificationPrefsName()).getString(key, "");
    }

    /**
     * 获取通知的int值.
     *
     * @param key key
     * @return int
     */
    public static int getNotificationInt(String key) {
        try {
            // -1 is the default, and setNotificationInt never stores a negative value, so -1
            // reliably means "not set". A type mismatch is caught and also yields -1.
            return getPreferences(getNotificationPrefsName()).getInt(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 从记录中获取版本号.
     *
     * @param key key
     * @return String
     */
    public static String getVersionRecordString(final String key) {
        return getPreferences("version_record").getString(key, "");
    }

    /**
     * 从记录中获取版本号,int类型.
     *
     * @param key key
     * @return int
     */
    public static int getVersionRecordInt(final String key) {
        return getPreferences("version_record").getInt(key, 0);
    }

    /**
     * 删除user数据key.
     *
     * @param key key
     */
    public static void removeUserKey(String key) {
        getPreferences(getUserPrefsName()).edit().remove(key).apply();

    }

    /**
     * 获取用户的String.
     *
     * @param key String
     * @return String
     */
    public static String getUserStringNoDefault(final String key) {
        return getPreferences(getUserPrefsName()).getString(key, null);
    }

    /**
     * 删除user数据Entry.
     *
     * @param key String
     */
    public static void removeUserEntry(final String key) {
        getPreferences(getUserPrefsName()).edit().remove(key).apply();
    }

    /**
     * 获取用户int数据.
     *
     * @param key String
     * @return int
     */
    public static int getUserInt(final String key) {
        // A missing key reads as 0; use getUserIntOrMinusOne when 0 is a meaningful stored value.
        return getPreferences(getUserPrefsName()).getInt(key, 0);
    }

    /**
     * 设置联系人部门请求最新版本号.
     *
     * @param contactTreeDeptVersion String
     */
    public static void saveDeptTreeVersion(String contactTreeDeptVersion) {
        getPreferences(getUserPrefsName()).edit().putString("contact_tree_dept_request_version",
                contactTreeDeptVersion).apply();
    }

    /**
     * 判断当前版本是否有特定的flag.
     *
     * @param key String
     * @return boolean
     */
    public static boolean hasVersionedFlag(String key) {
        String versionName;
        try {
            // The flag key embeds the installed versionName, so a flag set under one app version
            // reads as false after an update changes the version name.
            versionName = HiApplication.context.getPackageManager().getPackageInfo(
                    HiApplication.context.getPackageName(), 0).versionName;
            // The stored key is key + "_" + versionName, built the same way as in
            // setVersionedFlag.
            return getPreferences(getUserPrefsName()).getBoolean(key + "_" + versionName,
                    false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取用户int数据，默认是-1.
     *
     * @param key String
     * @return int
     */
    public static int getUserIntOrMinusOne(String key) {
        return getPreferences(getUserPrefsName()).getInt(key, -1);
    }

    /**
     * 清除用户的某种flag.
     */
    public static void clearUserFlag(String key) {
        getPreferences(getUserPrefsName()).edit().putBoolean(key, false).apply();
    }

    /**
     * 获取用户的某种flag.
     *
     * @return boolean
     */
    public static boolean isUserFlagEnabled(String key) {
        // Defaults to true, so a flag counts as enabled until clearUserFlag stores false for it.
        return getPreferences(getUserPrefsName()).getBoolean(key, true);
    }

    /**
     * 首次调用时设置用户flag并返回true，之后返回false.
     *
     * @return boolean
     */
    public static boolean markUserFlagOnce(@NonNull String key) {
        // Returns true on the first call for a key and false afterwards, within the same user
        // file. This holds because the true value is queued with apply before returning.
        SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
        if (!sharedPreferences.getBoolean(key, false)) {
            sharedPreferences.edit().putBoolean(key, true).apply();
            return true;
        }else {
            return false;
        }
    }

    /**
     * 获取用户的long参数.
     *
     * @return long
     */
    public static Long getUserLong(String key) {
        return getPreferences(getUserPrefsName()).getLong(key, 0);
    }

    /**
     * 设置sim槽的deviceId以及槽号.
     *
     * @param newDeviceId String
     */
    public static void saveSimSlot(String newDeviceId) {
        // An empty or null device id is stored as given, which getDeviceId and getSavedSimSlot
        // then treat as no slot entry.
        if (TextUtils.isEmpty(newDeviceId)) {
            getPreferences(getUserPrefsName()).edit().putString("sim_slot_device_id", newDeviceId).apply();
            return;
        }
        int slotNumber = UuidLogic.getInstance().findSimSlot(newDeviceId);
        // A slot lookup result of -2 stores an empty string, so the entry counts as absent.
        if (slotNumber == -2) {
            getPreferences(getUserPrefsName()).edit().putString("sim_slot_device_id", "").apply();
            return;
        }
        // Stored as "deviceId,slot". For example, device "abc" in slot 1 becomes "abc,1".
        // getDeviceId reads the part before the comma, and getSavedSimSlot reads the part after
        // it.
        getPreferences(getUserPrefsName()).edit().putString("sim_slot_device_id", newDeviceId + "," + slotNumber).apply();
    }

    /**
     * 设置流量状态.
     *
     * @param status String
     */
    public static void setHolyCardStatus(String status) {
        PreferenceUtil.setGlobalString("data_free_status", status);
    }

    /**
     * 清除所有全局数据.
     */
    public static void clearAll() {
        // Clears only this process's global file. Per-user and fixed-name files are untouched.
        globalPrefs.edit().clear().apply();
        LogUtil.E("PreferenceUtil", "clear all global timestamp");
    }

    public static void setI18nVersionParams(String className) {
        setGlobalString("i18n_version_params", className);
        LogUtil.d("PreferenceUtil", "set i18n standard vesion =" + className);
    }

    public static int getAccountType(String account) {
        // One global entry per account string, keyed "acc_type_" + account. saveAccountType writes
        // it, and an unknown account reads as 0.
        int type = globalPrefs.getInt("acc_type_" + account, 0);
        LogUtil.d("PreferenceUtil", "MobileLogin::getAccountType name: " + account + " type: " + type);
        return type;
    }

    public static boolean hasGlobalFlag(String key) {
        return globalPrefs.getBoolean(key, false);
    }

    public static void removeGlobalValue(String key) {
        globalPrefs.edit().remove(key).apply();
    }

    public static String getGlobalStringOrEmpty(String key) {
        return globalPrefs.getString(key, "");
    }

    public static void setEappListMd5(String md5) {
        // Null or empty input is normalised to "", so getEappListMd5 never returns null for a
        // value written here.
        if (TextUtils.isEmpty(md5))
            md5 = "";
        SharedPreferences.Editor es = getPreferences(PreferenceUtil.getUserPrefsName()).edit();
        es.putString("eapp_list_md5", md5);
        es.apply();
    }

    public static void setEappListSubMd5(String md5) {
        if (TextUtils.isEmpty(md5))
            md5 = "";
        SharedPreferences.Editor es = getPreferences(PreferenceUtil.getUserPrefsName()).edit();
        es.putString("eapp_list_sub_md5", md5);
        es.apply();
    }

    public static long getGlobalLong(String key) {
        return globalPrefs.getLong(key, 0);
    }

    public static void setAudioTipsUids(String details) {
        getPreferences(PreferenceUtil.getUserPrefsName()).edit().putString("AUDIO_SYSTEM_MSG_SHOW_DETAIL", details).apply();
    }

    public static void putObject(String key, Object obj) {
        String value = JSON.toJSONString(obj);
        PreferenceUtil.setSafeUserString(key, value);
    }

    /**
     * setGlobalBoolean.
     *
     * @param key   key
     * @param value value
     */
    public static void setGlobalBoolean(final String key, final boolean value) {
        SharedPreferences.Editor e = globalPrefs.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    /**
     * setGlobalLong.
     *
     * @param key   key
     * @param value value
     */
    public static void setGlobalLong(final String key, final long value) {
        SharedPreferences.Editor e = globalPrefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    public static boolean getGlobalBoolean(String key, boolean defaultValue) {
        return globalPrefs.getBoolean(key, defaultValue);
    }

    public static long getGlobalLongOrDefault(String key, long defaultValue) {
        return globalPrefs.getLong(key, defaultValue);
    }

    /**
     * While no user is signed in, this returns true regardless of defaultValue, unlike
     * getSafeUserString, which returns "".
     */
    public static boolean getSafeUserBoolean(String key, boolean defaultValue) {
        String name = getUserPrefsName();
        if (TextUtils.isEmpty(name) || AccountUtil.getInstance().getCurrentUser() == null) {
            return true; //特殊场景判断
        }
        return TextUtils.isEmpty(name) ? true : getPreferences(name).getBoolean(key, defaultValue);
    }

    public static String getCountryCode() {
        // Defaults to "86" when no country code has been saved with setCountryCode.
        String code = globalPrefs.getString("latest_country_code", "86");
        LogUtil.d("PreferenceUtil", "get latest country code =" + code);
        return code;
    }

    private static String getCurProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes the
        // ActivityManager reports.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppInfos = mActivityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null. In that case, or when no pid matches, the fixed
        // fallback name is used.
        if (runningAppInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppInfos) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "com.baidu.hi";
    }

    public static String getDeviceId() {

        // The sim-slot entry, when present, takes precedence over the device id computed by
        // UuidLogic.
        String simSlots = PreferenceUtil.getPreferences(getUserPrefsName()).getString("sim_slot_device_id", "");
        // Without a sim-slot entry, the id is derived by UuidLogic from the signed-in user's local
        // device id and account. Both are null when nobody is signed in.
        if (TextUtils.isEmpty(simSlots)) {

            UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
            UuidLogic uuidLogic = UuidLogic.getInstance();
            Context context = HiApplication.context;

            String hiaccount = user != null ? user.account : null;
            String deviceId = user != null ? user.getLocalDeviceId() : null;

            return uuidLogic.hashUuid(context, deviceId, hiaccount);
        }
        // The text before the first comma is the device id. For "abc,1" this returns "abc", and
        // for "abc" with no comma it returns "abc" as well.
        return simSlots.split(",")[0];
    }

    public static void setGroupAppLm(long lm, long groupId) {
        // Negative values are ignored, while 0 is stored, so the 0 default in getGroupAppLm cannot
        // tell "never set" from a stored 0.
        if (lm < 0) {
            return;
        }
        SharedPreferences preferences = getPreferences(getUserPrefsName());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("group_app_lm@" + groupId, lm);
        editor.apply();
    }

    /**
     * setUserLong.
     */
    public static void setUserLong(String key, long value) {
        getPreferences(getUserPrefsName()).edit().putLong(key, value).apply();
    }

    /**
     * 有登录用户时设置用户boolean.
     */
    public static void setSafeUserBoolean(String key, boolean value) {
        String name = getUserPrefsName();
        // Does nothing until a user is signed in and the user file name has been resolved.
        if (AccountUtil.getInstance().getCurrentUser() == null || TextUtils.isEmpty(name)) {
            return;
        }
        SharedPreferences.Editor edit = getPreferences(name).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * 获取用户的Long.
     *
     * @param key          String
     * @param defaultValue long
     * @return long
     */
    public static long getUserLongWithDefault(final String key, long defaultValue) {
        return getPreferences(getUserPrefsName()).getLong(key, defaultValue);
    }


    /**
     * 保存账户类型.
     *
     * @param account account
     * @param type    type
     */
    public static void saveAccountType(String account, int type) {
        LogUtil.d("PreferenceUtil", "MobileLogin::saveAccountType name: " + account + " type: " + type);
        // Writes the value that getAccountType reads, under the global key "acc_type_" + account.
        setGlobalInt("acc_type_" + account, type);
    }

    /**
     * 设置一个版本内需要针对账号操作一次的flag.
     *
     * @param key String
     */
    public static void setVersionedFlag(String key, boolean setToTrue) {
        String versionName;
        try {
            versionName = HiApplication.context.getPackageManager().getPackageInfo(
                    HiApplication.context.getPackageName(), 0).versionName;
            // If the package lookup fails, nothing is written and the exception is only printed.
            getPreferences(getUserPrefsName()).edit().putBoolean(key + "_" + versionName,
                    setToTrue).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全局int值修改.
     *
     * @param key   String
     * @param value int
     */
    public static void setGlobalInt(String key, int value) {
        SharedPreferences.Editor e = globalPrefs.edit();
        e.putInt(key, value);
        e.apply();
    }

    /**
     * 设置用户long数据.
     *
     * @param key   String
     * @param value long
     */
    public static void setUserLongPref(String key, long value) {
        getPreferences(getUserPrefsName()).edit().putLong(key, value).apply();
    }

    /**
     * getGlobalInt.
     *
     * @param key      key
     * @param defValue defValue
     * @return int
     */
    public static int getGlobalInt(String key, int defValue) {
        return globalPrefs.getInt(key, defValue);
    }

    /**
     * 保存请求低阶接口的成功时间记录.
     *
     * @param key key
     * @param time 时间
     */
    public static void setLowRequestSuccessTime(String key, long time) {
        getPreferences("low_request_succest_at").edit().putLong(key, time).apply();
    }

    /**
     * 获取用户Long.
     *
     * @param key          String
     * @param defaultValue long
     * @return long
     */
    public static long getUserLongOrDefault(final String key, final long defaultValue) {
        long value = defaultValue;
        SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
        if (sharedPreferences != null) {
            value = sharedPreferences.getLong(key, defaultValue);
        }
        return value;
    }

    /**
     * 设置通知int.
     *
     * @param key   String
     * @param value int
     */
    public static void setNotificationInt(final String key, final int value) {
        // Empty keys and negative values are dropped. This keeps -1 free to mean "not set" for
        // getNotificationInt.
        if (!TextUtils.isEmpty(key) && value >= 0) {
            SharedPreferences.Editor editor = getPreferences(PreferenceUtil.getNotificationPrefsName()).edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * getNotificationInt.
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @return int
     */
    public static int getNotificationIntSafe(String key, int defaultValue) {
        try {
            // On a type mismatch, this returns -1 from the catch below rather than the caller's
            // defaultValue.
            return getPreferences(getNotificationPrefsName()).getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置用户的long.
     *
     * @param key          String
     * @param defaultValue long
     */
    public static void setSafeUserLong(String key, long defaultValue) {
        String name = getUserPrefsName();
        // No write happens without a signed-in user. The parameter named defaultValue is the value
        // stored.
        if (AccountUtil.getInstance().getCurrentUser() == null || TextUtils.isEmpty(name)) {
            return;
        }
        SharedPreferences.Editor edit = getPreferences(name).edit();
        edit.putLong(key, defaultValue);
        edit.apply();
    }

    /**
     * 获取用户的long.
     *
     * @param key          String
     * @param defaultValue long
     * @return long
     */
    public static long getSafeUserLong(final String key, final long defaultValue) {
        String name = getUserPrefsName();
        // Returns 0, not defaultValue, when no user is signed in.
        if (TextUtils.isEmpty(name) || AccountUtil.getInstance().getCurrentUser() == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return getPreferences(name).getLong(key, defaultValue);
    }

    /**
     * 设置版本记录int.
     *
     * @param key   String
     * @param value int
     */
    public static void setVersionRecordInt(final String key, final int value) {
        SharedPreferences.Editor editor = getPreferences("version_record").edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getI18nVersionParams() {
        String className = "Login";
        try {
            // The value is normally a string. If an int was stored under the same key, getString
            // throws ClassCastException and the int branch maps it instead.
            className = globalPrefs.getString("i18n_version_params", className);
        } catch (ClassCastException e) {
            String tmp = null;
            // Int values 0 and 3 map to fixed class names. Any other int, or -1 when the key is
            // missing, falls back to "Login".
            switch (globalPrefs.getInt("i18n_version_params", -1)) {
                case 0:
                    tmp = "PassportLogic";
                    break;
                case 3:
                    tmp = "HiAccountLoginFragment_phone";
                    break;
                default:
                    tmp = className;
            }
            className = tmp;
        }
        LogUtil.d("PreferenceUtil", "get i18n standard vesion =" + className);
        return className;
    }

    public static void clearLoginData() {
        // Removing several keys through one editor applies all removals together in a single
        // apply.
        SharedPreferences.Editor e = globalPrefs.edit();
        e.remove("latest_demestic_user_name");
        e.remove("latest_forign_user_name");
        e.remove("latest_demestic_password");
        e.remove("latest_forign_password");
        e.remove("latest_forign_national_flag");
        e.apply();
    }

    public static int getAppQuitStatus() {
        return globalPrefs.getInt("app_quit_status",
                0);
    }

    public static String getEappListMd5() {
        SharedPreferences sp = getPreferences(PreferenceUtil.getUserPrefsName());
        return sp.getString("eapp_list_md5", "");
    }

    public static String getEappListSubMd5() {
        SharedPreferences sp = getPreferences(PreferenceUtil.getUserPrefsName());
        return sp.getString("eapp_list_sub_md5", "");
    }

    public static long getEappRefreshTime() {
        return getPreferences(PreferenceUtil.getUserPrefsName()).getLong("last_get_eapp_timestamp", 0);
    }

    public static long getLastPreDownloadTime() {
        return getPreferences(PreferenceUtil.getUserPrefsName()).getLong("last_pre_download_timestamp", 0);
    }

    public static long getWebviewCacheVersion() {
        return getPreferences(PreferenceUtil.getUserPrefsName()).getLong("SHOULD_DELETE_WEBCACHE", 0);
    }

    public static void updateWebviewCacheVersion() {
        getPreferences(PreferenceUtil.getUserPrefsName()).edit().putLong("SHOULD_DELETE_WEBCACHE", 1).apply();
    }

    public static long getLastConfigUpdateTime() {
        return getGlobalLong("last_get_config_time");
    }

    /**
     * 获取MsgCancel.
     *
     * @return MsgCancelConfig
     */
    public static MsgCancelConfig getMsgCancelConfig() {
        MsgCancelConfig msgCancelConfig;
        msgCancelConfig = new MsgCancelConfig();
        // When nothing is stored, or an empty string is stored, the default MsgCancelConfig built
        // above is returned instead of parsing.
        String msgCancelConfigXml = getPreferences(getUserPrefsName()).getString("msg_cancel_time_limit", null);
        LogUtil.I("PreferenceUtil",
                "getMsgCancelConfig:: msgCancelConfigXml" + msgCancelConfigXml);
        if (msgCancelConfigXml != null && msgCancelConfigXml.length() != 0) {
            msgCancelConfig = MsgCancelConfig.parseXml(msgCancelConfigXml);
        }
        return msgCancelConfig;
    }

    public static void clearAccountData() {
        // Removes the cached account input, password and remember/hide choices in one apply; other
        // global keys are kept.
        SharedPreferences.Editor editor = globalPrefs.edit();
        editor.remove("cache_user_account");
        editor.remove("cache_user_input_account");
        editor.remove("cache_user_password");
        editor.remove("cache_user_isremember");
        editor.remove("cache_user_ishide");
        editor.apply();
    }


    public static long getLoginTimestamp() {
        // Reads "timestamp_topic", the same key getSyncTimestamps uses for topicTimestamp, with -1
        // when unset.
        return getPreferences(getUserPrefsName()).getLong("timestamp_topic", -1l);
    }


    public static int getAutoTranslateKey() {
        return getPreferences(getUserPrefsName()).getInt("auto_translate_key", 0);
    }

    public static int getActiveTranslateCount() {
        return getPreferences(getUserPrefsName()).getInt("active_translate_count", 0);
    }


    public static String getAudioTipsUids() {
        // The default is a JSON array holding two empty strings, so callers that parse the value
        // get a two-element array even before anything is saved.
        return getPreferences(PreferenceUtil.getUserPrefsName()).getString("AUDIO_SYSTEM_MSG_SHOW_DETAIL", "[\"\",\"\"]");
    }


    public static int getTranslateLanguageIndex() {
        return getPreferences(getUserPrefsName()).getInt("translate_language_index", 0);
    }

    public static boolean isAuthExpired() {
        long authTime = getPreferences(getUserPrefsName()).getLong("authed_time", 0);
        // Expired unless the stored time falls on today's date in the device's time zone. For
        // example, authorising yesterday at 23:59 counts as expired just after midnight.
        return !DateUtils.isToday(authTime);
    }

    public static boolean isCleanCookie() {
        // Defaults to true, so cookie clearing counts as already done until setCleanCookie(false)
        // is stored.
        return getUserBoolean("isCleanCookie_5_7_0", true);
    }


    public static SyncTimestamp getSyncTimestamps() {
        SyncTimestamp timestamps = new SyncTimestamp();
        // Each field reads -1 when its key was never saved. putTimestamp and save write these same
        // keys.
        timestamps.userTimestamp = getPreferences(getUserPrefsName()).getLong("timestamp_user", -1);
        timestamps.friendTimestamp = getPreferences(getUserPrefsName()).getLong("timestamp_friend", -1);
        timestamps.teamTimestamp = getPreferences(getUserPrefsName()).getLong("timestamp_team", -1);
        timestamps.blockTimestamp = getPreferences(getUserPrefsName()).getLong("timestamp_block", -1);
        timestamps.groupTimestamp = getPreferences(getUserPrefsName()).getLong("timestamp_group", -1);
        timestamps.topicTimestamp = getPreferences(getUserPrefsName()).getLong("timestamp_topic", -1);
        return timestamps;
    }

    /**
     * The saved sync timestamps as TimestampLogic compares them with a new timestamp answer; -1
     * where one was never saved.
     */
    public static UpdateTime getUpdateTime() {
        // Reads the same six keys as getSyncTimestamps, into an UpdateTime object instead.
        UpdateTime time = new UpdateTime();
        time.queryUserTime = getPreferences(getUserPrefsName()).getLong("timestamp_user", -1);
        time.friendTime = getPreferences(getUserPrefsName()).getLong("timestamp_friend", -1);
        time.teamTime = getPreferences(getUserPrefsName()).getLong("timestamp_team", -1);
        time.blockTime = getPreferences(getUserPrefsName()).getLong("timestamp_block", -1);
        time.groupTime = getPreferences(getUserPrefsName()).getLong("timestamp_group", -1);
        time.topicTime = getPreferences(getUserPrefsName()).getLong("timestamp_topic", -1);
        return time;
    }

    /**
     * 获取保存的列表用户.
     *
     * @return String
     */
    @NonNull
    static String getSavedUserList() {
        String usersJson = globalPrefs.getString("username_list", "");
        LogUtil.d("PreferenceUtil", "getSavedUserList: " + usersJson);
        return usersJson;
    }

    public static long getTopicTimestamp() {
        return getPreferences(getUserPrefsName()).getLong("timestamp_latest_topic", 0);
    }

    /**
     * todo任务中未完成任务的时间戳.
     *
     * @return long
     */
    public static long getTimestampUnfinishedTaskTail() {
        return getPreferences(getUserPrefsName()).getLong("timestamp_unfinished_task_tail", 0);
    }


    /**
     * todo任务中已完成任务的最旧的时间戳.
     *
     * @return long
     */
    public static long getTimestampFinishedTaskTail() {
        return getPreferences(getUserPrefsName()).getLong("timestamp_finished_task_tail", 0);
    }
    
    /**
     * 从缓存中获取todo入口标记.
     *
     * @return boolean
     */
    public static boolean isTodoEntranceEnabled() {
        boolean isTodoEntranceEnabled = false;
        // Returns false without a signed-in user, which is the same result as an unset flag.
        if (AccountUtil.getInstance().getCurrentUser() != null && 
                getUserPrefsName() != null) {
            SharedPreferences sharedPrefs = getPreferences(getUserPrefsName());
            isTodoEntranceEnabled =  sharedPrefs.getBoolean("timestamp_todo_entrance", false);
        }

        return isTodoEntranceEnabled;
    }



    /**
     * 获取复制图片时间戳.
     *
     * @return long
     */
    public static long getClipboardImageTime() {
        return getPreferences(getUserPrefsName()).getLong("timestamp_copyimage", 0);
    }


    public static void resetUserCaches() {
        // Clearing both names forces the next per-user call to hash the then-current user's id.
        // Without this call, a switch of user would keep using the previous user's files.
        userPrefsName = "";
        notificationPrefsName = "";
    }

    public static long getLanguageIndex() {
        long index = globalPrefs.getLong("language_index", 0L);
        LogUtil.d("PreferenceUtil", "get language index=" + index);
        return index;
    }

    /**
     * 获取语言码.
     * @return String
     */
    public static String getLanguageTag() {
        long index = getLanguageIndex();
        // The stored index is used directly as a position in the language_tag_array resource. The
        // default of 0 selects the first tag, and an index past the array's end throws.
        return HiApplication.context.getResources()
                .getStringArray(R.array.language_tag_array)[(int) index];
    }

    /**
     * setUserInt.
     *
     * @param key   key
     * @param value value
     */
    public static void setUserInt(String key, int value) {
        getPreferences(getUserPrefsName()).edit().putInt(key, value).apply();
    }

    /**
     * 设置通知的long.
     *
     * @param key   key
     * @param value long
     */
    public static void setNotificationLong(final String key, final long value) {
        // Like setNotificationInt, this skips empty keys and negative values.
        if (!TextUtils.isEmpty(key) && value >= 0L) {
            SharedPreferences.Editor editor = getPreferences(PreferenceUtil.getNotificationPrefsName()).edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }


    /**
     * 获取弹出图片时间戳.
     *
     * @return long
     */
    public static long getPopupImageTime() {
        return getPreferences(getUserPrefsName()).getLong("timestamtp_popupimage", 0);
    }

    /**
     * 获取用户的参数设置文件名.
     *
     * @return String
     */
    private static String getUserPrefsName() {
        // Computes the name only while it is empty. The name then stays fixed for the process
        // until resetUserCaches clears it.
        if (TextUtils.isEmpty(userPrefsName)) {
            UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
            // With no user, or an imid of 0 or below, no name is computed and "" is returned. The
            // next call tries again.
            long currentUserId = user != null ? user.imid : 0;
            if (currentUserId > 0) {
                try {
                    // The name is the hash of the decimal imid, the same derivation
                    // clearUserTimestamp uses for an arbitrary user id.
                    userPrefsName = com.baidu.hi.utils.HashUtil.hash(String.valueOf(currentUserId));
                } catch (Exception e) {
                    LogUtil.e("PreferenceUtil", "Get user preference name fail. ");
                }
            }
        }
        return userPrefsName;
    }

    /**
     * getSysServerTimestamp.
     *
     * @return long
     */
    public static long getSysServerTimestamp() {
        long sysServerTimestamp = 0L;
        // Reads 0 while no user is signed in, the same as when the key was never written.
        if (AccountUtil.getInstance().getCurrentUser() != null && 
                getUserPrefsName() != null) {
            SharedPreferences sharedPreferences = getPreferences(getUserPrefsName());
            sysServerTimestamp = sharedPreferences.getLong("sys_server_timestamp", 0);
        }
        return sysServerTimestamp;
    }

    /**
     * 获取对应用户的通知参数设置文件名.
     *
     * @return String
     */
    private static String getNotificationPrefsName() {
        if (TextUtils.isEmpty(notificationPrefsName)) {
            // Takes the id from getCurrentUserId rather than from the user object that
            // getUserPrefsName uses.
            long currentUserId = AccountUtil.getInstance().getCurrentUserId();
            if (currentUserId > 0) {
                try {
                    // Appends the literal "notification" before hashing. For id 123 the input is
                    // "123notification", which keeps this file separate from the user's main file.
                    notificationPrefsName = com.baidu.hi.utils.HashUtil.hash(
                            String.valueOf(currentUserId) + "notification");
                } catch (Exception e) {
                    LogUtil.e("PreferenceUtil", "Get user preference name fail. ");
                }
            }
        }
        return notificationPrefsName;
    }

    /**
     * 获取联系人部门请求最新版本号.
     *
     * @return String
     */
    public static String getDeptTreeVersion() {
        return getPreferences(getUserPrefsName()).getString("contact_tree_dept_request_version", "");
    }

    /**
     * 是否需要设置账号.
     *
     * @return boolean
     */
    public static boolean isNeedSetAccount() {
        return globalPrefs.getBoolean("needSetAccount", true);
    }

    /**
     * 获取红包的likeNum.
     *
     * @return int
     */
    public static int getLuckyMoneyLikeNum() {
        // Defaults to 500 when the server has not set a limit through setLikeCountLimit.
        return getPreferences(PreferenceUtil.getUserPrefsName()).getInt("lucky_money_like_num_config",
                500);
    }

    /**
     * 获取红包的likeRandomNum.
     *
     * @return int
     */
    public static int getLuckyMoneyMaxNum() {
        return getPreferences(PreferenceUtil.getUserPrefsName()).getInt("lucky_money_random_num_config",
                100);
    }

    /**
     * 获取红包的总钱数.
     *
     * @return int
     */
    public static int getLuckyMoneyMaxAmount() {
        // The default of 20000 is in the same divided-by-100 unit that setTotalMoneyLimit stores.
        return getPreferences(PreferenceUtil.getUserPrefsName()).getInt("lucky_money_total_money_config",
                20000);
    }

    /**
     * 获取最大单个红包的钱数.
     *
     * @return int
     */
    public static int getLuckyMoneySingleMoney() {
        return getPreferences(PreferenceUtil.getUserPrefsName())
                .getInt("lucky_money_single_money_config", 200);
    }

    /**
     * 获取单个最低金额.
     *
     * @return float
     */
    public static float getLuckyMoneyLikeSingleMoneyMin() {
        return getPreferences(PreferenceUtil.getUserPrefsName()).getFloat(
                "lucky_money_like_single_money_min_config",
                0.01f);
    }

    /**
     * 获取tab的索引.
     *
     * @return int
     */
    public static int getFriendPage() {
        return getPreferences(PreferenceUtil.getUserPrefsName()).getInt("contact_friend_tab_index", 0);
    }

    /**
     * 获取f2f主动创建的时间.
     *
     * @return int
     */
    public static int getF2fCreateActiveTime() {
        // Defaults to 30 when setF2fCreateActiveTime has never stored a value.
        return getGlobalInt("f2f_create_active_time", 30);
    }

    /**
     * 清除群APP最近的时间.
     */
    public static void clearGroupAppLm() {
        SharedPreferences preferences = getPreferences(getUserPrefsName());
        // The keys are snapshotted first and the removals are queued on a separate editor, so the
        // map is not modified while being iterated.
        Map<String, ?> map = preferences.getAll();
        SharedPreferences.Editor editor = getPreferences(getUserPrefsName()).edit();
        for (String key : map.keySet()) {
            // indexOf(...) == 0 matches keys that start with the prefix, so only the per-group
            // entries written by setGroupAppLm are removed.
            if (key.indexOf("group_app_lm@") == 0) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * 获取是否为企业用户.
     *
     * @return boolean
     */
    public static boolean isEnterpriseAgent() {
        // Defaults to true, so the user counts as an enterprise agent until false is explicitly
        // stored.
        return getPreferences(getUserPrefsName()).getBoolean("enterprise_agent", true);
    }

    /**
     * 关闭beep提示.
     */
    public static void disableBeepGuide() {
        getPreferences(getUserPrefsName()).edit().putBoolean("beep_guide", false).apply();
    }

    /**
     * 获取erp相关时间记录.
     *
     * @return Long
     */
    public static Long getPinSyncTimestamp() {
        return getPreferences(getUserPrefsName()).getLong("ERP_PINEVENT_CHANGED_SESSION_SP_NAME", 0);
    }


    /**
     * 从deviceId中获取槽号.
     *
     * @return String
     */
    public static String getSavedSimSlot() {
        String simSlots = getPreferences(getUserPrefsName()).getString("sim_slot_device_id", "");
        // Returns null without a saved entry. Otherwise it returns the text after the first comma;
        // for "abc,1" that is "1".
        if (TextUtils.isEmpty(simSlots)) {
            return null;
        }
        return simSlots.split(",")[1];
    }

    /**
     * 清除电话语音cancel tip.
     */
    public static void clearCancelCallAllTips() {
        getPreferences(PreferenceUtil.getUserPrefsName()).edit().remove("chat_call_tips_cancel").apply();
    }

    /**
     * 获取流量状态.
     *
     * @return String
     */
    public static String getHolyCardStatus() {
        // Null when setHolyCardStatus has never stored a status.
        return PreferenceUtil.getGlobalString("data_free_status", null);
    }

    /**
     * 从全局获取时间戳.
     *
     * @return long
     */
    public static long getAppEnterClickTimestamp() {
        return getGlobalLongOrDefault("app_enter_click_timestamp", 0L);
    }

    /**
     * 从全局获取设备联动的guid.
     *
     * @return int
     */
    public static int getDeviceLinkageGuid() {
        return getGlobalInt("device_linkage_guid", 0);
    }

    /**
     * 从全局获取主题搜索开关.
     *
     * @return int
     */
    public static int getUnitySearchTopicSwitch() {
        return getGlobalInt("unity_search_topic_switch", 0);
    }

    /**
     * 从全局获取语音记录的指引.
     *
     * @return boolean
     */
    public static boolean isVoipRecordEnabled() {
        return getGlobalBoolean("voip_record_guid", false);
    }

    /**
     * 是否在一天内同意过个人隐私协议.
     *
     * @return boolean
     */
    public static boolean isPrivacyAgreed() {
        // True only if agreement was stored less than 24 * 3600 * 1000 = 86,400,000 ms ago. A
        // stored 0 makes the difference the full current time, so the result is false.
        return System.currentTimeMillis()
                - getUserLongOrDefault("user_privacy_agreement", 0l) < 24 * 3600 * 1000;
    }

    /**
     * 获取全局int.
     *
     * @return int
     */
    public static int getNewNumExceptSuggested() {
        return getGlobalInt("new_num_except_suggested", 0);
    }

    /**
     * 保存int数据.
     *
     * @param key   key
     * @param value int
     */
    public static void saveUserInt(String key, int value) {
        getPreferences(getUserPrefsName()).edit().putInt(key, value).apply();
    }

    /**
     * 保存long值.
     *
     * @param key   key
     * @param value long
     */
    public static void saveUserLongValue(String key, long value) {
        getPreferences(getUserPrefsName()).edit().putLong(key, value).apply();
    }

    /**
     * 设置当前使用的国家码.
     *
     * @param code String
     */
    public static void setCountryCode(String code) {
        setGlobalString("latest_country_code", code);
        LogUtil.d("PreferenceUtil", "save country code =" + code);
    }

    // ------------------------------------------------------------------ plain values of the app
    // The put and get below without "user" in their names keep app-wide values (configuration
    // from the server, database keys, one-off flags) in the global store.

    public static void putString(final String key, final String value) {
        // The put/get aliases in this section all delegate to the global-file helpers above, so
        // values they write are shared across users and survive logout.
        setGlobalString(key, value);
    }

    public static String getString(final String key) {
        return getGlobalString(key, null);
    }

    public static String getString(final String key, final String defaultValue) {
        return getGlobalString(key, defaultValue);
    }

    public static void putLong(final String key, final long value) {
        setGlobalLong(key, value);
    }

    /**
     * 获取全局long.
     *
     * @param key          key
     * @param defaultValue 默认值，不给时为0
     * @return 值
     */
    public static long getLong(final String key, final long... defaultValue) {
        // Same optional-default pattern as getNotificationLong: no extra argument reads with
        // default 0.
        long value = (defaultValue != null && defaultValue.length != 0) ? defaultValue[0] : 0;
        return getGlobalLongOrDefault(key, value);
    }

    /**
     * put, putLong and setGlobalLong all write the same global long; only the method name differs.
     */
    public static void put(final String key, final long value) {
        putLong(key, value);
    }

    public static void putInt(final String key, final int value) {
        setGlobalInt(key, value);
    }

    public static void setInt(final String key, final int value) {
        // setInt, saveInt and putInt all write the same global int entry through setGlobalInt.
        putInt(key, value);
    }

    public static void saveInt(final String key, final int value) {
        putInt(key, value);
    }

    public static int getInt(final String key) {
        return getGlobalInt(key, 0);
    }

    public static int getInt(final String key, final int defaultValue) {
        return getGlobalInt(key, defaultValue);
    }

    public static int getIntValue(final String key) {
        return getInt(key);
    }

    public static void putBoolean(final String key, final boolean value) {
        setGlobalBoolean(key, value);
    }

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return getGlobalBoolean(key, defaultValue);
    }

    public static void putPreference(final String key, final boolean value) {
        putBoolean(key, value);
    }

    public static boolean getPreference(final String key, final boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /** A flag set with putBoolean(key, true); unset until then. */
    public static boolean isFlagSet(final String key) {
        // Defaults to false, so a key counts as set only after putBoolean(key, true). clearFlag
        // removes the key instead of storing false.
        return getBoolean(key, false);
    }

    public static void clearFlag(final String key) {
        // Removing the key means isFlagSet returns false and getBoolean returns the caller's
        // default afterwards.
        remove(key);
    }

    public static void remove(final String key) {
        // removeString, removeInt and clearFlag all end here, removing the key from the global
        // file whatever its type.
        removeGlobalValue(key);
    }

    public static void removeString(final String key) {
        remove(key);
    }

    public static void removeInt(final String key) {
        remove(key);
    }

    public static void putAppString(final String key, final String value) {
        setGlobalString(key, value);
    }

    public static String getAppString(final String key, final String defaultValue) {
        return getGlobalString(key, defaultValue);
    }

    /** Values kept with the version records, as the server's update version is. */
    public static void putValue(final String key, final String value) {
        // Stored in the fixed "version_record" file, not the global file. getValue reads it back
        // with "" for a missing key.
        setVersionRecordString(key, value);
    }

    public static String getValue(final String key) {
        return getVersionRecordString(key);
    }

    /** The device the corp authenticated for this app. */
    public static void saveAuthedDeviceId(final String deviceId) {
        setGlobalString("authed_device_id", deviceId);
    }

    public static void setFirstLogin(final boolean firstLogin) {
        setGlobalBoolean("first_login", firstLogin);
    }

    /** The preset accounts are offered until the first login has been made. */
    public static boolean isPresetAccountEnabled() {
        // Reads the "first_login" flag written by setFirstLogin, with true as the default before
        // any value has been stored.
        return getGlobalBoolean("first_login", true);
    }

    public static boolean isProxyUsable() {
        // Defaults to true until false is stored under "proxy_usable".
        return getGlobalBoolean("proxy_usable", true);
    }

    // ------------------------------------------------------------------ values of the signed-in user

    /** Saves one of the sync timestamps that getSyncTimestamps reads back. */
    public static void putTimestamp(final String key, final long timestamp) {
        // Writes into the per-user file, so it must run after login. Keys such as "timestamp_user"
        // are the ones getSyncTimestamps reads back with a -1 default.
        getPreferences(getUserPrefsName()).edit().putLong(key, timestamp).apply();
    }

    public static void save(final String key, final long timestamp) {
        putTimestamp(key, timestamp);
    }

    public static void setLastCopyTime(final long time) {
        getPreferences(getUserPrefsName()).edit().putLong("last_copy_time", time).apply();
    }

    public static void setTodoLastUpdate(final long lastUpdate) {
        getPreferences(getUserPrefsName()).edit().putLong("todo_last_update", lastUpdate).apply();
    }

    public static long getTodoLastUpdate() {
        return getPreferences(getUserPrefsName()).getLong("todo_last_update", 0);
    }

    public static long getMaxOfflineMsgId() {
        return getPreferences(getUserPrefsName()).getLong("max_offline_msg_id", 0);
    }

    public static long getPinChatTimestamp(final String chatKey) {
        // Each chat key has its own entry "pin_chat_timestamp@" + chatKey. A chat without a stored
        // entry reads 0.
        return getPreferences(getUserPrefsName()).getLong("pin_chat_timestamp@" + chatKey, 0);
    }

    public static void savePinChatTimestamp(final String chatKey, final long timestamp) {
        getPreferences(getUserPrefsName()).edit().putLong("pin_chat_timestamp@" + chatKey, timestamp).apply();
    }

    /** 0 until the guide for transferring calls to the hi box has been shown. */
    public static int getHiboxGuideState() {
        // setHiboxGuideState writes the same key.
        return getPreferences(getUserPrefsName()).getInt("hibox_guide_state", 0);
    }

    public static void setHiboxGuideState(final int state) {
        getPreferences(getUserPrefsName()).edit().putInt("hibox_guide_state", state).apply();
    }

    public static int getShowTtsTimes() {
        return getPreferences(getUserPrefsName()).getInt("show_tts_times", 0);
    }

    public static void setShowTtsTimes(final int times) {
        getPreferences(getUserPrefsName()).edit().putInt("show_tts_times", times).apply();
    }

    public static int getTtsClickTimes() {
        return getPreferences(getUserPrefsName()).getInt("tts_click_times", 0);
    }

    // ------------------------------------------------------------------ document plugins

    /** The state of the plugin that opens documents of a package; -1 when none is saved. */
    public static int getPluginState(final String packageName) {
        // -1 marks "none saved". hasPluginState checks the same key with contains, which also
        // distinguishes a stored -1.
        return getPreferences(getUserPrefsName()).getInt("plugin_open_mode@" + packageName, -1);
    }

    public static boolean hasPluginState(final String packageName) {
        return getPreferences(getUserPrefsName()).contains("plugin_open_mode@" + packageName);
    }

    public static void setPluginOpenMode(final String packageName, final int mode) {
        // Shares the key with getPluginState and hasPluginState. The remember choice below uses a
        // separate "plugin_remember_choice@" key that no method shown here reads.
        getPreferences(getUserPrefsName()).edit().putInt("plugin_open_mode@" + packageName, mode).apply();
    }

    public static void setPluginRememberChoice(final String packageName, final boolean remember) {
        getPreferences(getUserPrefsName()).edit().putBoolean("plugin_remember_choice@" + packageName, remember)
                .apply();
    }
}
